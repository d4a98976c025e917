/*
 * Configures a tab-stop, selectable column of width 50 that holds the value descriptor for its
 * TViewCellColorPicker cells. The descriptor stays null until setValueDesc runs.
 */
package com.syrorio.rt.tview;

public class AgoColumnColorPicker extends AgoColumnBase
{
 public AgoColumnColorPicker()
 {
  super();

  setWidth(50);

  setTabstop(true);
  setSelectable(true);
 }

 public final TViewValueDesc getValueDesc()
 {
  return m_valuedesc;
 }

 public final void setValueDesc(TViewValueDesc valuedesc)
 {
  m_valuedesc = valuedesc;
 }


 public TViewCell instantiateTViewCell(AgoColumnBase columnformat, TViewRowColumnar row, int cellindex)
 {
  return new TViewCellColorPicker((AgoColumnColorPicker)columnformat, row, cellindex);
 }

 private TViewValueDesc m_valuedesc;
}
