/*
 * Configures an integer spinner column on top of the text column, holding the step size, lower and
 * upper bounds and editability for TViewCellIntegerSpinnerField cells. Each bound exists both as
 * an int and as a value descriptor. The int setters rebuild the descriptor, while the descriptor
 * setters copy back to the int only for a constant holding an Integer.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.gui.AgoFontIdentifier;

import java.awt.Color;

public class AgoColumnIntegerSpinnerField extends AgoColumnText
{
 public AgoColumnIntegerSpinnerField()
 {
  super();

  // Only the no-argument constructor forces a width of 50.
  setWidth(50);

  setTabstop(true);
  setSelectable(true);
 }

 public AgoColumnIntegerSpinnerField(int width, boolean visible, boolean transparent, Color backgroundColor, int borderType)
 {
  super(width, visible, transparent, backgroundColor, borderType);

  setTabstop(true);
  setSelectable(true);
 }

 /**
  * A null propertyName, fontid or textColor leaves the current setting in place, while alignment
  * and editability are always applied.
  */
 public void initColumnSpinnerProperty(String propertyName, AgoFontIdentifier fontid, Color textColor, int alignment, boolean editable)
 {
  if (propertyName != null) {
   TViewValueDescProperty valueDesc = new TViewValueDescProperty(propertyName);
   setValueDesc(valueDesc);
   setPropertyName(propertyName);
  }

  if (fontid != null)
   setFontIdentifier(fontid);

  if (textColor != null)
   setColor(textColor);

  setAlignment(alignment);

  setEditable(editable);
 }

 /**
  * A bare column has m_editable false, but this shortcut makes the column editable.
  */
 public void initColumnSpinnerProperty(String propertyName, AgoFontIdentifier fontid, Color textColor, int alignment)
 {
  initColumnSpinnerProperty(propertyName, fontid, textColor, alignment, true);
 }


 public boolean getEditWhenSelected() {
  return m_editWhenSelected;
 }

 public void setEditWhenSelected(boolean editWhenSelected) {
  m_editWhenSelected = editWhenSelected;
 }

 public void setIncrement(int increment)
 {
  m_increment = increment;
 }

 public int getIncrement()
 {
  return m_increment;
 }

 public final int getMinimumValue()
 {
  return m_minimumValue;
 }

 public final void setMinimumValue(int minimumValue)
 {
  m_minvaluedesc = new TViewValueDescConstant(new Integer(minimumValue));

  m_minimumValue = minimumValue;
 }

 public final TViewValueDesc getMinValueDesc()
 {
  return m_minvaluedesc;
 }

 public final void setMinValueDesc(TViewValueDesc minvaluedesc)
 {
  m_minvaluedesc = minvaluedesc;

  // A property descriptor, or a constant holding a non-Integer, leaves m_minimumValue at its
  // earlier value, so getMinimumValue may then differ from the descriptor. Example: a constant of
  // Integer 5 sets it to 5, while a constant of the String "5" leaves it unchanged.
  if (minvaluedesc instanceof TViewValueDescConstant) {
   Object minVal = minvaluedesc.getValue(null);
   if (minVal instanceof Integer)
    m_minimumValue = ((Integer)minVal).intValue();
  }
 }

 public final int getMaximumValue()
 {
  return m_maximumValue;
 }

 public final void setMaximumValue(int maximumValue)
 {
  m_maxvaluedesc = new TViewValueDescConstant(new Integer(maximumValue));

  m_maximumValue = maximumValue;
 }

 public final TViewValueDesc getMaxValueDesc()
 {
  return m_maxvaluedesc;
 }

 public final void setMaxValueDesc(TViewValueDesc maxvaluedesc)
 {
  m_maxvaluedesc = maxvaluedesc;

  // Same rule as for the minimum: only a constant Integer updates m_maximumValue.
  if (maxvaluedesc instanceof TViewValueDescConstant) {
   Object maxVal = maxvaluedesc.getValue(null);
   if (maxVal instanceof Integer)
    m_maximumValue = ((Integer)maxVal).intValue();
  }
 }

 public final boolean getEditable()
 {
  return m_editable;
 }

 public final void setEditable(boolean editable)
 {
  m_editable = editable;
 }

 public TViewCell instantiateTViewCell(AgoColumnBase columnformat, TViewRowColumnar row, int cellindex)
 {
  return new TViewCellIntegerSpinnerField((AgoColumnIntegerSpinnerField)columnformat, row, cellindex);
 }

 private TViewValueDesc m_maxvaluedesc;
 private TViewValueDesc m_minvaluedesc;
 /**
  * The step defaults to 1, and both bounds start at 0 with null descriptors until a setter runs.
  */
 private int    m_increment = 1;
 private int    m_minimumValue;
 private int    m_maximumValue;
 private boolean  m_editable;
 private boolean  m_editWhenSelected = true;
}
