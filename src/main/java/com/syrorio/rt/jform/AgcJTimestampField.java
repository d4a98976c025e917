package com.syrorio.rt.jform;

import java.sql.Timestamp;

/**
 * JComponent that displays a Timestamp value.
 */
public class AgcJTimestampField extends AgcJValueField
{
    /**
     * @sssw.ignore
     */

    public AgcJTimestampField()
    {
        // 'T' picks Timestamp, distinct from the lowercase 't' used for Time.
        super('T');
    }


    // Methods from JDBC approved datatype

    public Timestamp getValue()
    {
        // The cast fails if the stored value is not a Timestamp.
        return (Timestamp) _getValue();
    }
    public void setValue(Timestamp value)
    {
        _setValue(value);
    }

}
