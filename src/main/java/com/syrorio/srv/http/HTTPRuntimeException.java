/*
 * Unchecked exception whose message reads like "Foo[run]: msg", from the object's class and the
 * method name.
 */
package com.syrorio.srv.http;

public class HTTPRuntimeException extends java.lang.RuntimeException{

  public HTTPRuntimeException(Object o, String mth, String msg){
     super(o.getClass().getName()+"["+mth+"]: "+msg);
  }

}
