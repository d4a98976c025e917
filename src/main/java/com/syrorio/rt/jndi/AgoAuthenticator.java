package com.syrorio.rt.jndi;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Mail authenticator of a mail resource reference: answers with the "mail.user" and
 * "mail.password" properties of the reference.
 */
public class AgoAuthenticator extends Authenticator
{
	private Properties m_props;

	public AgoAuthenticator(Properties props)
	{
		m_props = props;
	}

	protected PasswordAuthentication getPasswordAuthentication()
	{
		// The properties are read on each request, so changes apply to the next authentication. A
		// missing property gives null.
		return new PasswordAuthentication(m_props.getProperty("mail.user"), m_props.getProperty("mail.password"));
	}
}
