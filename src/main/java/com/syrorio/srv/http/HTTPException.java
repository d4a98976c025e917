/*
 * A checked exception that carries the Reply to send for an HTTP error: each constructor stores
 * the given reply for getReply, and passes the message, cause or resource lookup to the
 * superclass.
 */
package com.syrorio.srv.http;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

public class HTTPException extends AgoException
{
  /* The Reply object that we will send in case
     of an HTTP error.
  */
  Reply error = null;

  public Reply getReply()
  {
    return error;
  }

  public HTTPException(String msg, Reply error)
  {
    super(msg);
    this.error = error;
  }

  public HTTPException(Throwable cause, String msg, Reply error)
  {
    super(cause, msg);
    this.error = error;
  }


  public HTTPException(Reply error)
  {
    // The cast picks the superclass constructor that takes a String message, here null.
    super((String)null);
    this.error = error;
  }

  public HTTPException(AgoRsrcMgr rsrcMgr, int msgid, Reply error)
  {
    super(rsrcMgr, msgid);
    this.error = error;
  }

    public HTTPException(Throwable cause, AgoRsrcMgr rsrcMgr, int msgid,
                       String arg1, String arg2, Reply error)
  {
    super(cause, rsrcMgr, msgid, arg1, arg2);
    this.error = error;
  }


}
