/*
 * Builds the client's initial naming context from parsed metadata, binding name/value pairs taken
 * from a linked chain of metadata nodes.
 */
package com.syrorio.rt.jndiclient;

import com.syrorio.rt.jndi.AgInitCtx;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.MetaDataParser;

import javax.naming.CompoundName;
import javax.naming.InvalidNameException;
import javax.naming.NamingException;

public class AgInitClientCtx extends AgInitCtx {

    /**
     * All setup is delegated to the superclass init with the given metadata.
     */
    public AgInitClientCtx(AgMetaData meta) throws NamingException {
        super.init(meta);
    }


    /**
     * Binds the Name and Value of the first node, then walks getNextMetaData until it returns
     * null, binding each node the same way.
     */
    private void bindEnvironmentVars(AgMetaData meta) throws NamingException,
            InvalidNameException {
        AgMetaData current = meta;

        bind(new CompoundName((String) meta.getProperty("Name"), null), meta
                .getProperty("Value"));

        // recurse thru any items in the chain of meta data
        while ((current = current.getNextMetaData()) != null) {

            bind(new CompoundName((String) current.getProperty("Name"), null),
                    current.getProperty("Value"));

        }
    }


    /**
     * Starts the runtime, parses a namespace file, builds the context and binds one entry; any
     * failure is printed rather than rethrown.
     */
    public static void main(String[] args) {
        try {
            AgRuntime.init(null);
            AgMetaData meta = MetaDataParser
                    .fromFile("V:\\dev\\Resources\\ServerNameSpace.xml");
            AgInitClientCtx ctx = new AgInitClientCtx(meta);

            ctx.bind("java:comp/env/foo", "foo");
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

}
