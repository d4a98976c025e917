/*
 * Keeps a per-instance map of environment entries and resolves them like AgEnvCtx. It still
 * prefixes remote names with AgEnvCtx's static name prefix. JDBC names are answered from
 * AgJDBCCtx's static table rather than from InitialContext.
 */
package com.syrorio.rt.jndiclient;

import com.syrorio.rt.jndi.AgCtx;
import com.syrorio.rt.jndi.AgNameClassPair;

import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class AgSubEnvCtx extends AgCtx {

    private Map m_vals = null;


    public Object lookup_Ex(String name) throws NamingException {
        Object ret = m_vals.get(name);

        if (ret instanceof AgNameClassPair) {
            String jndiname = ((AgNameClassPair) ret).getClassName();

            // For example, "JDBC/Orders" is cut after the first slash to "Orders" and looked up in
            // AgJDBCCtx, which throws NameNotFoundException if it is not bound.
            if (jndiname.startsWith("JDBC/")) {
                AgJDBCCtx ctx = new AgJDBCCtx();
                return ctx.lookup_Ex(jndiname
                        .substring(jndiname.indexOf("/") + 1));
            }

            if (!(jndiname.startsWith("iiop://"))
                    && !(jndiname.startsWith("corbaname:"))
                    && !(jndiname.startsWith("sssw://")))
                jndiname = new StringBuffer().append(
                        AgEnvCtx.m_namePrefix == null ? "" : AgEnvCtx.m_namePrefix).append(jndiname)
                        .toString();

            Context ctx = new InitialContext();
            return ctx.lookup(jndiname);
        } else if (ret instanceof MailStub) {
            MailStub mail = (MailStub) ret;
            return Session.getInstance(mail.m_props, mail.m_auth);
        } else
            return ret;
    }


    public AgSubEnvCtx() {
        // Starting with an empty Hashtable makes hasInit true right after construction; Hashtable
        // also makes add with a null name or object throw rather than return false.
        init(new Hashtable());
    }


    public boolean contains(String name) {
        if (hasInit())
            return m_vals.containsKey(name);
        else
            return false;
    }


    public boolean add(String name, Object obj) {
        if (m_vals != null) {
            m_vals.put(name, obj);
            return true;
        } else
            return false;
    }


    public boolean addURLResource(String name, String url) throws Exception {
        if (m_vals != null) {
            m_vals.put(name, new URL(url));
            return true;
        } else
            return false;
    }


    public boolean addMailResource(String name, Properties props,
            Authenticator auth) {
        if (m_vals != null) {
            MailStub mail = new MailStub();
            mail.m_props = props;
            mail.m_auth = auth;

            m_vals.put(name, mail);
            return true;
        } else
            return false;
    }


    public boolean hasInit() {
        if (m_vals == null)
            return false;
        else
            return true;
    }


    /**
     * Only strips the prefix key; the prefix itself always comes from AgEnvCtx.
     */
    public void init(Map hash) {
        m_vals = hash;
        m_vals.remove(AgEnvCtx.NAME_PREFIX);
    }
}
