package com.syrorio.rt.jform;

import java.sql.Time;

/**
 * JComponent that displays a Time value.
 */
public class AgcJTimeField extends AgcJValueField
{
    /**
     * @sssw.ignore
     */

    public AgcJTimeField()
    {
        // The character passed selects the Time datatype for value parsing and formatting.
        super('t');
    }


    // Methods from JDBC approved datatype

    public Time getValue()
    {
        // The cast fails if the stored value is not a Time.
        return (Time) _getValue();
    }
    public void setValue(Time value)
    {
        _setValue(value);
    }

}
