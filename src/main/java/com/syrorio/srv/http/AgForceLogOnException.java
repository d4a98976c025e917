/*
 * An HTTP exception that carries no reply: it passes a null Reply to its parent.
 */
package com.syrorio.srv.http;

public class AgForceLogOnException extends HTTPException {

  public AgForceLogOnException()
  {
    super((Reply)null);
  }
}
