package com.syrorio.des.impl.bean;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class AgJarResourceHandler extends URLStreamHandler
{
   /**
    *    default constructor
    **/
   public AgJarResourceHandler()
   {
   }


   /**
    *    create a new connection for the requested URL
    **/
   public URLConnection openConnection(URL url)
      throws java.io.IOException
   {
      // Every URL gets a new connection; nothing is looked up until connect or a getter is called.
      return(new AgJarResourceConnection(url));
   }
}
