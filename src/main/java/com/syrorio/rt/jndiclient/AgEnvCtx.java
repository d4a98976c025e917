/*
 * Keeps one static map of environment entries shared by every AgEnvCtx instance and resolves names
 * against it. init installs the caller's map and pulls out the name-prefix entry. The static add
 * methods then store plain objects, URLs or mail stubs, and return false until init has run.
 * lookup_Ex turns AgNameClassPair values into lookups on a new InitialContext, turns MailStub
 * values into mail Sessions, and returns anything else as stored.
 */
package com.syrorio.rt.jndiclient;

import com.syrorio.rt.jndi.AgCtx;
import com.syrorio.rt.jndi.AgNameClassPair;

import java.net.URL;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class AgEnvCtx extends AgCtx {

    private static Map m_vals = null;
    public static final String NAME_PREFIX = "_AG_NAME_PREFIX_";
    /**
     * Read directly by AgSubEnvCtx, so both contexts build remote names with the same prefix.
     */
    protected static String m_namePrefix = null;


    public Object lookup_Ex(String name) throws NamingException {
        Object ret = m_vals.get(name);


        if (ret instanceof AgNameClassPair) {
            String jndiname = ((AgNameClassPair) ret).getClassName();

            // Names starting with JDBC/ skip the prefix and go to InitialContext unchanged.
            if (jndiname.startsWith("JDBC/")) {
                Context ctx = new InitialContext();
                return ctx.lookup(jndiname);
            }

            // Names with any of the three listed scheme prefixes are used as-is; for example, with
            // prefix "x/" a stored "Orders" becomes "x/Orders".
            if (!(jndiname.startsWith("iiop://"))
                    && !(jndiname.startsWith("corbaname:"))
                    && !(jndiname.startsWith("sssw://")))
                jndiname = new StringBuffer().append(m_namePrefix == null ? "" : m_namePrefix)
                        .append(jndiname).toString();

            Context ctx = new InitialContext();
            return ctx.lookup(jndiname);
        } else if (ret instanceof MailStub) {
            MailStub mail = (MailStub) ret;
            // Session.getInstance builds a new Session on each lookup, so callers never share one.
            return Session.getInstance(mail.m_props, mail.m_auth);
        } else
            return ret;
    }


    public boolean contains(String name) {
        if (hasInit())
            return m_vals.containsKey(name);
        else
            return false;
    }


    /**
     * A null name or object is rejected; an existing name is overwritten by Map.put.
     */
    public static boolean add(String name, Object obj) {
        if (name == null || obj == null)
            return false;

        if (m_vals != null) {
            m_vals.put(name, obj);
            return true;
        } else
            return false;
    }


    public static boolean addURLResource(String name, String url)
            throws Exception {
        if (m_vals != null) {
            // A malformed URL throws before put, so nothing is stored.
            m_vals.put(name, new URL(url));
            return true;
        } else
            return false;
    }


    public static boolean addMailResource(String name, Properties props,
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


    public static boolean hasInit() {
        if (m_vals == null)
            return false;
        else
            return true;
    }


    public static void init(Map hash) {
        m_vals = hash;
        // The prefix is read before it is removed so it never shows up as an ordinary entry; the
        // removal changes the caller's own map, since the map is stored by reference.
        m_namePrefix = (String) m_vals.get(NAME_PREFIX);
        m_vals.remove(NAME_PREFIX);
    }


    private void DEBUGDump() {
        Object keys[] = m_vals.keySet().toArray();

        for (int i = 0; i < keys.length; i++)
            System.out.println(new StringBuffer().append("key: ").append(keys[i])
                    .append("  value: ").append(m_vals.get(keys[i])).toString());
    }
}
