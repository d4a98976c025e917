/*
 * Holds mail properties and an authenticator that the environment contexts turn into a mail
 * Session on lookup.
 */
package com.syrorio.rt.jndiclient;

import java.util.Properties;

import javax.mail.Authenticator;

public class MailStub {

    protected Authenticator m_auth = null;
    protected Properties m_props = null;


    protected MailStub() {
    }
}
