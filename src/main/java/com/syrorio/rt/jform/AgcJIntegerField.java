/*
 * Stores an integer in the AgcJValueField base, reads any stored Number back as an int or an
 * Integer, and adds optional upper and lower bounds. The bounds are plain fields that only
 * validateValue consults. On a violation it overwrites the stored value with the broken bound and
 * returns a resource message naming that bound. Integer.MAX_VALUE is the no-limit marker for both
 * bounds, so it cannot serve as a real limit. acceptKey limits printable keystrokes to digits,
 * signs, separators and space.
 */
package com.syrorio.rt.jform;

import com.syrorio.rt.form.FormRsrc;
import com.syrorio.rt.util.Misc;

import java.awt.event.KeyEvent;

/** <b>AgcJIntegerField</b> is a <b>AgcJValueField</b> specialized for
  * handling instances of <b>Integer</b>.
  *
  */
public class AgcJIntegerField
extends AgcJValueField {
    public static final int NO_LIMIT = Integer.MAX_VALUE;

    public AgcJIntegerField() {
        super('l');
    }
    
    /**
     * An empty field reads as 0, and any other stored Number is narrowed with intValue.
     */
    public int getValue() {
        Number n = (Number) _getValue();

        if(n == null)
            return 0;

        return n.intValue();
    }
    
    /**
     * Keeps null and Integer values as stored, and wraps any other Number's intValue in a new
     * Integer.
     */
    public Integer getIntegerValue() {
        Object n = _getValue();
        if ((n == null) || (n instanceof Integer))
            return (Integer) n;
        
        return new Integer(((Number) n).intValue());
    }
    
    public void setIntegerValue(Integer n) {
        _setValue(n);
    }

    public void setValue(int value) {
        _setValue(Misc.getInteger(value));
    }

    public int getMaxValue() {
        return m_maxValue;
    }

    public int getMinValue() {
        return m_minValue;
    }

    public void setMaxValue(int value) {
        m_maxValue = value;
    }

    public void setMinValue(int value) {
        m_minValue = value;
    }

    /**
     * Checks only the field's value property, or any property when propertyname is null. A null
     * value passes, and a non-null value must be a Number.
     */
    public String validateValue(String propertyname, Object value) {
        if((propertyname==null) || (propertyname.equalsIgnoreCase(getValuePropertyName()))) {
            if(value == null) {
                return(null);
            }

            int v = ((Number) value).intValue();

            // Out-of-range values are clamped to the violated limit
            if((m_maxValue != NO_LIMIT) && (v > m_maxValue)) {
                // The max check wins, so min is tested only when max is not broken; e.g. max 10
                // and value 15 store 10 and return the message built from resource 18 with "10".
                _setValue(Misc.getInteger(m_maxValue));

                return(FormRsrc.getIC().buildMessage(18, Integer.toString(m_maxValue), null));
            }
            else if((m_minValue != NO_LIMIT) && (v < m_minValue)) {
                _setValue(Misc.getInteger(m_minValue));

                return(FormRsrc.getIC().buildMessage(19, Integer.toString(m_minValue), null));
            }
        }

        return null;
    }

    protected boolean acceptKey(char keychar, int keycode, int modifiers) {
        if(keychar == KeyEvent.CHAR_UNDEFINED)
            return true;

        if(keychar < ' ' || keychar > '~')
            return true;
        
        if((modifiers & (KeyEvent.CTRL_MASK|KeyEvent.META_MASK|KeyEvent.ALT_MASK)) != 0) {
            return true;
        }  

        // Unlike the double field, e and E are refused here, while '.', ',' and space still pass.
        return "-+0123456789., ".indexOf(keychar)>=0;
    }

    /**
     * Both bounds default to NO_LIMIT, so validateValue leaves values unchecked until a bound is
     * set.
     */
    private int             m_maxValue=NO_LIMIT;
    private int             m_minValue=NO_LIMIT;

}
