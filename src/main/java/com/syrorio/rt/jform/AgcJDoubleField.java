/*
 * Stores a double in the AgcJValueField base, whose constructor is given 'd'. Stored numbers are
 * read back as a double or a Double, and typed printable characters are limited to those a decimal
 * number can use.
 */
package com.syrorio.rt.jform;

import java.awt.event.KeyEvent;

/** <b>AgcJDoubleField</b> is a <b>AgcJValueField</b> specialized for
  * handling double values.
  *
  */
public class AgcJDoubleField
extends AgcJValueField {
    public AgcJDoubleField()  {
        super('d');
    }

    /**
     * An empty field reads as 0.0, so this form cannot tell empty from zero; getDoubleValue
     * returns null instead.
     */
    public double getValue() {
        Number n = (Number) _getValue();

        if(n==null)
            return 0.0d;

        return n.doubleValue();
    }
    
    public void setValue(double value) {
        _setValue(new Double(value));
    }
    
    /**
     * Returns null or a stored Double unchanged, and wraps any other Number in a new Double; e.g.
     * a stored Integer 3 comes back as 3.0.
     */
    public Double getDoubleValue() {
        Object n = _getValue();
        if ((n == null) || (n instanceof Double))
            return (Double) n;
        
        return new Double(((Number) n).doubleValue());
    }
    
    public void setDoubleValue(Double n) {
        _setValue(n);
    }
    
    protected boolean acceptKey(char keychar, int keycode, int modifiers) {
        if(keychar == KeyEvent.CHAR_UNDEFINED)
            return true;

        if(keychar < ' ' || keychar > '~')
            return true;
        
        if((modifiers & (KeyEvent.CTRL_MASK|KeyEvent.META_MASK|KeyEvent.ALT_MASK)) != 0) { 
            return true; 
        }  

        // Exponent letters pass here along with digits, signs, separators and space; e.g. 'x' is
        // refused.
        return "-+0123456789., eE".indexOf(keychar)>=0;
    }

}
