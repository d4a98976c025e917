/*
 * AgClusterMgr.connect wraps remote, URL and binding failures in this exception, keeping the
 * cause; the retrying connect catches it, waits and tries again, rethrowing after the last
 * attempt.
 */
package com.syrorio.srv.cluster;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Cache manager could not be connected to
 */

public class AgoCacheMgrConnectException
   extends AgoException
{
   public AgoCacheMgrConnectException(String reason)
   {
      super(reason);
   }

   public AgoCacheMgrConnectException() { }

   public AgoCacheMgrConnectException(Throwable parent, String message)
   {
      super(parent, message);
   }

   /**
    * Passes a null cause and null arguments to the five-argument constructor.
    */
   public AgoCacheMgrConnectException(AgoRsrcMgr rsrcMgr, int msgid)
   {
      this(null, rsrcMgr, msgid, null, null);
   }

   public AgoCacheMgrConnectException(Throwable e, AgoRsrcMgr rsrcMgr, int
msgid, String arg1, String arg2)
   {
      super(e, rsrcMgr, msgid, arg1, arg2);
   }
}
