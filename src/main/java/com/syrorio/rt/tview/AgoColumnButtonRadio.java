/*
 * Describes a radio-button column: it holds the font, text color, bound value descriptor, label
 * text, a group name and the value a pressed button stands for, and creates TViewCellButtonRadio
 * cells. The pressed value is given either as a constant or as the name of a property, and each of
 * these two setters clears the other. Plain setters build matching TViewValueDescConstant or
 * TViewValueDescProperty objects. Descriptor setters copy a plain value back only for those two
 * descriptor kinds.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.gui.AgoFontIdentifier;

import java.awt.Color;
import java.awt.Font;

public class AgoColumnButtonRadio extends AgoColumnBase
{
 public AgoColumnButtonRadio()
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

 public AgoColumnButtonRadio(int width, boolean visible, boolean transparent, Color backgroundColor, int borderType)
 {
  super(width, visible, transparent, backgroundColor, borderType);

  m_fontid = new AgoFontIdentifier("Helvetica", Font.PLAIN, 11);
  m_color = Color.black;

  setTabstop(true);
  setSelectable(true);
 }

 /**
  * A null propertyName, fontid or textColor leaves the current setting in place, while alignment
  * is always applied. For a non-null name, the final binding is the TViewValueDescProperty built
  * by setPropertyName.
  */
 public void initColumnRadioProperty(String propertyName, AgoFontIdentifier fontid, Color textColor, int alignment)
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

  // The result of getValue(null) is cast to String, so a constant must hold a String or null.
  if (valuedesc instanceof TViewValueDescProperty || valuedesc instanceof TViewValueDescConstant)
   m_propertyName = (String)m_valuedesc.getValue(null);
 }

 public final Object getPressedValue()
 {
  return m_pressedValue;
 }

 public final void setPressedValue(Object value)
 {
  // Rebuilds the descriptor as a constant and clears m_pushedPropertyName, so afterwards
  // getPressedValuePropertyName returns null.
  m_pushedvaluedesc = new TViewValueDescConstant(value);

  m_pressedValue = value;
  m_pushedPropertyName = null;
 }

 public final String getPressedValuePropertyName()
 {
  return m_pushedPropertyName;
 }

 public final void setPressedValuePropertyName(String propertyName)
 {
  // The mirror of setPressedValue: it binds to a property and clears m_pressedValue, so only one
  // of the two plain fields is non-null after either call.
  m_pushedvaluedesc = new TViewValueDescProperty(propertyName);

  m_pushedPropertyName = propertyName;
  m_pressedValue = null;
 }

 public final TViewValueDesc getPushedValueDesc()
 {
  return m_pushedvaluedesc;
 }

 public final void setPushedValueDesc(TViewValueDesc pushedvaluedesc)
 {
  m_pushedvaluedesc = pushedvaluedesc;

  // Even a constant descriptor's value is cast into m_pushedPropertyName, so it must be a String
  // or null. m_pressedValue is not cleared here.
  if (pushedvaluedesc instanceof TViewValueDescProperty || pushedvaluedesc instanceof TViewValueDescConstant)
   m_pushedPropertyName = (String)pushedvaluedesc.getValue(null);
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

  if (textvaluedesc instanceof TViewValueDescProperty || textvaluedesc instanceof TViewValueDescConstant)
   m_text = (String)textvaluedesc.getValue(null);
 }

 public final String getGroup()
 {
  return m_group;
 }

 public final void setGroup(String group)
 {
  m_group = group;
 }

 public TViewCell instantiateTViewCell(AgoColumnBase columnformat, TViewRowColumnar row, int cellindex)
 {
  // columnformat must be an AgoColumnButtonRadio, or the cast throws ClassCastException.
  return new TViewCellButtonRadio((AgoColumnButtonRadio)columnformat, row, cellindex);
 }

 private AgoFontIdentifier m_fontid;
 private Color        m_color;
 private TViewValueDesc   m_valuedesc;
 /**
  * Defaults to constant TRUE, while m_pressedValue and m_pushedPropertyName both start null.
  */
 private TViewValueDesc   m_pushedvaluedesc = new TViewValueDescConstant(Boolean.TRUE);
 private TViewValueDesc   m_textvaluedesc;
 private String        m_group;
 private String        m_propertyName = null;
 private String        m_pushedPropertyName = null;
 private String        m_text;
 private Object        m_pressedValue = null;
}
