/*
 * Describes a check-box column: it holds the font, text color, bound value descriptor, label text
 * and the values used for the checked and unchecked states, and creates the TViewCellButtonCheck
 * cells that use them. Each plain-value setter also builds a matching TViewValueDescConstant or
 * TViewValueDescProperty. Each descriptor setter copies a plain value back only for those two
 * descriptor kinds. Both constructors make the column a tab stop and selectable, with a plain
 * 11-point Helvetica font in black.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.gui.AgoFontIdentifier;

import java.awt.Color;
import java.awt.Font;

public class AgoColumnButtonCheck extends AgoColumnBase
{
 public AgoColumnButtonCheck()
 {
  super();

  // Only the no-argument constructor forces a width of 50; the other constructor keeps the width
  // passed to the base class.
  setWidth(50);
  m_fontid = new AgoFontIdentifier("Helvetica", Font.PLAIN, 11);
  m_color = Color.black;

  setTabstop(true);
  setSelectable(true);
 }

 public AgoColumnButtonCheck(int width, boolean visible, boolean transparent, Color backgroundColor, int borderType)
 {
  super(width, visible, transparent, backgroundColor, borderType);

  m_fontid = new AgoFontIdentifier("Helvetica", Font.PLAIN, 11);
  m_color = Color.black;

  setTabstop(true);
  setSelectable(true);
 }

 /**
  * A null propertyName, fontid or textColor leaves the current binding, font or color in place,
  * while alignment is always applied. For a non-null name, the column ends up bound to a new
  * TViewValueDescProperty for that name, and getPropertyName returns it.
  */
 public void initColumnCheckProperty(String propertyName, AgoFontIdentifier fontid, Color textColor, int alignment)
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
 }

 public final AgoFontIdentifier getFontIdentifier()
 {
  return m_fontid;
 }

 public final void setFontIdentifier(AgoFontIdentifier fontid)
 {
  m_fontid = fontid;
 }

    public final Color getColor()
 {
  return m_color;
 }

    public final void setColor(Color color)
 {
  m_color = color;
 }

 public final String getPropertyName()
 {
  return m_propertyName;
 }

 public final void setPropertyName(String propertyName)
 {
  m_valuedesc = new TViewValueDescProperty(propertyName);

  m_propertyName = propertyName;
 }

 public final TViewValueDesc getValueDesc()
 {
  return m_valuedesc;
 }

 public final void setValueDesc(TViewValueDesc valuedesc)
 {
  m_valuedesc = valuedesc;

  // For these two descriptor kinds, whatever getValue(null) returns is cast to String, so it must
  // be a String or null. Any other descriptor kind leaves m_propertyName unchanged.
  if (valuedesc instanceof TViewValueDescProperty || valuedesc instanceof TViewValueDescConstant)
   m_propertyName = (String)m_valuedesc.getValue(null);
 }

 public final Object getCheckedValue()
 {
  return m_checkedValue;
 }

 public final void setCheckedValue(Object value)
 {
  // Keeps the descriptor and the plain value in step. setCheckedValueDesc replaces only the
  // descriptor, so getCheckedValue keeps its earlier value after that call.
  m_checkedvaluedesc = new TViewValueDescConstant(value);

  m_checkedValue = value;
 }

 public final TViewValueDesc getCheckedValueDesc()
 {
  return m_checkedvaluedesc;
 }

 public final void setCheckedValueDesc(TViewValueDesc checkedvaluedesc)
 {
  m_checkedvaluedesc = checkedvaluedesc;
 }

 public final Object getUncheckedValue()
 {
  return m_uncheckedValue;
 }

 public final void setUncheckedValue(Object value)
 {
  m_uncheckedvaluedesc = new TViewValueDescConstant(value);

  m_uncheckedValue = value;
 }

 public final TViewValueDesc getUncheckedValueDesc()
 {
  return m_uncheckedvaluedesc;
 }

 public final void setUncheckedValueDesc(TViewValueDesc uncheckedvaluedesc)
 {
  m_uncheckedvaluedesc = uncheckedvaluedesc;
 }

 public final String getDisplayText()
 {
  return m_text;
 }

 public final void setDisplayText(String text)
 {
  m_textvaluedesc = new TViewValueDescConstant(text);

  m_text = text;
 }

 public final TViewValueDesc getTextValueDesc()
 {
  return m_textvaluedesc;
 }

 public final void setTextValueDesc(TViewValueDesc textvaluedesc)
 {
  m_textvaluedesc = textvaluedesc;

  // The value is cast to String, so a constant holding anything else fails here. Other descriptor
  // kinds leave m_text unchanged.
  if (textvaluedesc instanceof TViewValueDescProperty || textvaluedesc instanceof TViewValueDescConstant)
   m_text = (String)textvaluedesc.getValue(null);
 }

 public TViewCell instantiateTViewCell(AgoColumnBase columnformat, TViewRowColumnar row, int cellindex)
 {
  // columnformat must be an AgoColumnButtonCheck, or the cast throws ClassCastException.
  return new TViewCellButtonCheck((AgoColumnButtonCheck)columnformat, row, cellindex);
 }

 private AgoFontIdentifier m_fontid;
 private Color        m_color;
 private TViewValueDesc   m_valuedesc;
 private String        m_propertyName = null;
 private String        m_text;
 private TViewValueDesc   m_textvaluedesc;
 /**
  * The descriptors default to constant TRUE and FALSE, but m_checkedValue and m_uncheckedValue
  * stay null until their setters run, so a fresh column returns null from getCheckedValue.
  */
 private TViewValueDesc   m_checkedvaluedesc = new TViewValueDescConstant(Boolean.TRUE);
 private Object        m_checkedValue = null;
 private TViewValueDesc   m_uncheckedvaluedesc = new TViewValueDescConstant(Boolean.FALSE);
 private Object        m_uncheckedValue = null;
}
