/*
 * Date field whose value AgcJValueField stores untyped, cast to java.sql.Date on read.
 */
package com.syrorio.rt.jform;

import java.sql.Date;

/**
 * This class implements Platform-functional DateField
 */
public class AgcJDateField extends AgcJValueField {
    public AgcJDateField() {
        super('D');
    }

    public Date getValue() {
        return (Date)_getValue();
    }

    public void setValue(Date date) {
        _setValue(date);
    }
}
