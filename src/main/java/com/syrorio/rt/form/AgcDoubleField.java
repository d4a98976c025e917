/*
 * A numeric value field whose value can be read as a primitive double, with null giving 0.0, or as
 * a Double, and whose key filter lets only number characters through.
 */
package com.syrorio.rt.form;

import java.awt.event.KeyEvent;

public class AgcDoubleField extends AgcValueField{

    public AgcDoubleField() {
        super(100);
    }

    public AgcDoubleField(String name, int x, int y, int width, int height) {
	super(name, x, y, width, height, 100);
    }

    public double getValue() {
        Number doubleValue = (Number)_getValue();
        // A null value reads as 0.0, so an empty field and a zero look the same here.
        if (doubleValue == null) return 0.0;
	
        return doubleValue.doubleValue(); 
    }

    public void setValue(double value) {
        _setValue(new Double(value), 2);
    }

    public Double getDoubleValue() {
        Object obj = _getValue();
        // Other Number types are converted to a new Double, and null is returned as is.
        if (obj == null || obj instanceof Double) {
            return (Double)obj;
        } else {
            Number nbr = (Number)obj;
            return new Double (nbr.doubleValue());
        }
    }

    public void setDoubleValue(Double value) {
        _setValue(value, 2);
    }

    protected boolean acceptKey(char keychar, int code, int modifiers) {
        // Keys with no character, control or non-ASCII characters, and Ctrl, Meta or Alt
        // keystrokes pass; printable ASCII passes only if it is a digit, sign, '.', ',', space,
        // 'e' or 'E', so 'a' is rejected.
        if (keychar == 0xFFFF) return true;	
        if (keychar < 32 || keychar > 126) return true;
	if ((modifiers & (KeyEvent.CTRL_MASK | KeyEvent.META_MASK |
				KeyEvent.ALT_MASK)) != 0) return true;
        return ("-+0123456789., eE".indexOf(keychar) >= 0);
    }
}
