/*
 * Adds the row cursor and column of a view cell to a validation event.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.util.AgiRowCursor;

public class AgoViewValidationEvent extends AgoValidationEvent
{
    public AgiRowCursor row;
    public int column;
}
