/*
 * Resolves URLs whose file part names a resource held by the BeanLoader. The constructor turns the
 * URL's file into a resource name without a leading slash, and connect looks that name up.
 * getContent and getInputStream call connect first whenever the inherited connected flag is false.
 * getInputStream returns the looked-up object when it is already a stream, and otherwise asks the
 * BeanLoader for a stream under the same name.
 */
package com.syrorio.des.impl.bean;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AgJarResourceConnection extends URLConnection
{
   /**
    * Off by default; while it is false, debug() prints nothing.
    */
   private static boolean debug = false;
   private Object m_resource;
   private String m_name;

   /**
    *    AgJarResourceConnection constructor
    **/
   protected AgJarResourceConnection(URL u)
      throws java.net.MalformedURLException,
             java.io.IOException
   {
      super(u);
      debug("AgJarResourceConnection(" + u + ")");
      m_name = u.getFile();
      // A file of "/images/a.gif" becomes "images/a.gif", so the name handed to the BeanLoader
      // never starts with a slash.
      if (m_name.startsWith("/"))
         m_name = m_name.substring(1);
      debug(" name: " + m_name);
   }


   /**
    *    Look up the requested resource in the BeanLoader.
    **/
   public void connect()
      throws java.io.IOException
   {
      debug("Looking for " + m_name + " in BeanLoader");
      Object o = BeanLoader.getBeanLoader().getJarResource(m_name);
      if (o == null)
      {
         debug("Invalid resource name");
         // An unknown name leaves m_resource null, so getContent then returns null.
         m_resource = null;
         return;
      }
      debug("Found resource " + o);
      m_resource = o;
   }


   /**
    *    Retrieve the resource requested for this connection
    **/
   public Object getContent()
      throws java.io.IOException
   {
      if (! connected)
         connect();

      return(m_resource);
   }


   /**
    *    Retrieve the URL source as an InputStream
    **/
   public InputStream getInputStream()
      throws java.io.IOException
   {
      if (! connected)
         connect();

      if (m_resource instanceof InputStream)
         return((InputStream)m_resource);

      return(BeanLoader.getBeanLoader().getJarResourceAsStream(m_name));
   }

   private void debug(String msg)
   {
      if (debug)
         System.err.println(msg);
   }
}
