/*
 * Serves component-environment names. "HandleDelegate" yields a freshly loaded delegate instance,
 * and every other name falls through to the superclass lookup.
 */
package com.syrorio.rt.jndiclient;

import com.syrorio.rt.jndi.AgCtx;

import java.util.Dictionary;
import java.util.Hashtable;

import javax.ejb.spi.HandleDelegate;
import javax.naming.NamingException;

public class JavaCompCtx extends AgCtx {

    /**
     * Static, so init replaces the dictionary for every instance.
     */
    private static Dictionary m_vals = new Hashtable();


    public static void init(Dictionary hash) {
        m_vals = hash;
    }


    protected Object lookup_Ex(String name) throws NamingException {
        Object retObj = null;
        // The class is loaded through the thread's context class loader on each lookup. A missing
        // class, a failed instantiation or a failed cast is reported as a NamingException carrying
        // the original message.
        if(name.equals("HandleDelegate")) {
			Class cls = null;
			String handleDelegateClass = "com.syrorio.rt.ejb.AgoEJBHandleDelegate";
			ClassLoader ldr = Thread.currentThread().getContextClassLoader();
			
			try {
	            cls = Class.forName(handleDelegateClass,true, ldr);         
	            retObj = (HandleDelegate)cls.newInstance();
	        }
	        catch (Exception ex) {
				ex.printStackTrace();
				throw new NamingException(ex.getMessage());
			}
		} else {
			retObj=super.lookup_Ex(name);
		}

        return retObj;
    }
}
