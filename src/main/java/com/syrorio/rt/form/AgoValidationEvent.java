/*
 * Holds a control's old and new value under validation, with a message and a FAIL or SUCCEED
 * disposition.
 */
package com.syrorio.rt.form;

public class AgoValidationEvent
{
    public static final int FAIL = 1;
    public static final int SUCCEED = 2;

    public AgiControl control;
    public Object lastValue; 
    public Object newValue; 
    public String message;
    public int disposition;

}
