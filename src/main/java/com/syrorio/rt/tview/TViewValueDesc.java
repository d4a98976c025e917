/*
 * Describes how a column value is obtained; subclasses compute it from a given view row.
 */
package com.syrorio.rt.tview;

public abstract class TViewValueDesc
{
   public abstract Object getValue(TViewRow row);

}
