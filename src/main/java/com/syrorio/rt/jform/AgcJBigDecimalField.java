/*
 * Numeric value field that returns its value as a BigDecimal and limits typed printable characters
 * to those a number can contain.
 */
package com.syrorio.rt.jform;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;

/**
 * This class implements Platform-functional BigDecimalField
 */
public class AgcJBigDecimalField extends AgcJValueField {
    
	public AgcJBigDecimalField() {
        super('N');
    }

    public BigDecimal getValue() {
        Object o = _getValue();
        if (o != null && !(o instanceof BigDecimal)) {
            // Other Number types go through double, so the result is the exact binary value of
            // that double.
            o = new BigDecimal(((Number)o).doubleValue());
        }
        return (BigDecimal)o;
    }

    public void setValue(BigDecimal value) {
        _setValue(value);
    }

    protected boolean acceptKey(char ch, int keyCode, int modifiers) {
        if (ch == KeyEvent.CHAR_UNDEFINED) {
            return true;
        }
 	    // Printable ASCII must be in VALID_CHARS unless Meta, Alt or Ctrl is held; other
 	    // characters, such as control keys, pass.
 	    if (ch >= ' ' && ch <= '~') {
 		    if ((modifiers & (KeyEvent.META_MASK | KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK)) != 0) {
                return true;
            }
 		    return VALID_CHARS.indexOf(ch) >= 0;
 	    }
        return true;
    }

    private static final String VALID_CHARS = "-+0123456789., eE";
}
