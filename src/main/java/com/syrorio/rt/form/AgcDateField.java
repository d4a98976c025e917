/*
 * A value field holding a java.sql.Date; getValue casts the stored value and setValue stores it
 * through the base setter.
 */
package com.syrorio.rt.form;

import java.sql.Date;

public class AgcDateField extends AgcValueField  {

    public AgcDateField() {
        super(68);
    }

    public AgcDateField(String name, int x, int y, int width, int height) {
	super(name, x, y, width, height, 68);
    }

    public Date getValue() {
        return (Date)_getValue();
    }

    public void setValue(Date value) {
        _setValue(value, 2);
    }

}
