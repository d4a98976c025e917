/*
 * Holds client data sources in one static table shared by all instances, filled by bind and read
 * by lookup_Ex.
 */
package com.syrorio.rt.jndiclient;

import com.syrorio.rt.jndi.AgCtx;
import com.syrorio.rt.util.AgoClientDataSource;

import java.util.Hashtable;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public class AgJDBCCtx extends AgCtx {

    /**
     * Hashtable refuses null keys, so bind with a null name throws NullPointerException.
     */
    private static Hashtable m_datasource = new Hashtable();

    public static final String JDBC_URL = "silverstream.ctss.jdbc_url";
    public static final String JDBC_DRIVER = "silverstream.ctss.jdbc_driver";


    /**
     * Names that were never bound raise NameNotFoundException instead of returning null.
     */
    protected Object lookup_Ex(String name) throws NamingException {
        if (m_datasource.containsKey(name))
            return m_datasource.get(name);
        else
            throw new NameNotFoundException(name);
    }


    /**
     * Rebinding a name replaces its earlier data source.
     */
    public static void bind(String name, String jdbcurl, String jdbcdriver,
            String usr, String pwd) throws Exception {
        m_datasource.put(name, new AgoClientDataSource(jdbcdriver, jdbcurl,
                usr, pwd));
    }
}
