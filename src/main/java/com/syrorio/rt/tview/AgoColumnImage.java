/*
 * Configures an image column whose TViewCellImage cells take an image descriptor, an optional
 * caret image descriptor, a title property name and an image height. The plain property-name
 * setters wrap the name in a TViewValueDescProperty and replace any descriptor set directly.
 */
package com.syrorio.rt.tview;

import java.awt.Color;

public class AgoColumnImage extends AgoColumnBase
{
 public AgoColumnImage()
 {
  super();
 }

 public AgoColumnImage(int width, boolean visible, boolean transparent, Color backgroundColor, int borderType)
 {
  super(width, visible, transparent, backgroundColor, borderType);
 }

 public int getImageHeight()
 {
  return  m_imageheight;
 }

 public void setImageHeight(int imageheight)
 {
  m_imageheight =  imageheight;
 }

 public final boolean getAdjustWidthForContent()
 {
  return m_adjustwidthforcontent;
 }

 public final void setAdjustWidthForContent(boolean adjustwidthforcontent)
 {
  m_adjustwidthforcontent = adjustwidthforcontent;

  // Turning this on fixes the width and sets a display width of 1. Turning it off only clears the
  // flag and leaves both width settings as they were.
  if (adjustwidthforcontent) {
   setWidthIsFixed(true);
   setDisplayWidth(1);
  }
 }

 public String getTitlePropertyName()
 {
  return m_titlepropertyname;
 }

 public void setTitlePropertyName(String titlepropertyname)
 {
  m_titlepropertyname = titlepropertyname;
 }

 public void setPropertyName(String propertyname)
 {
  // Despite the generic name, this sets only the image descriptor.
  m_imagedesc = new TViewValueDescProperty(propertyname);
 }

 public final void setImageDesc(TViewValueDesc imagedesc)
 {
  m_imagedesc = imagedesc;
 }

 public final TViewValueDesc getImageDesc()
 {
  return m_imagedesc;
 }

 public void setCaretPropertyName(String caretpropertyname)
 {
  m_caretimagedesc = new TViewValueDescProperty(caretpropertyname);
 }

 public final void setCaretImageDesc(TViewValueDesc imagedesc)
 {
  m_caretimagedesc = imagedesc;
 }

 public final TViewValueDesc getCaretImageDesc()
 {
  return m_caretimagedesc;
 }

 public TViewCell instantiateTViewCell(AgoColumnBase columnformat, TViewRowColumnar row, int cellindex)
 {
  return new TViewCellImage((AgoColumnImage)columnformat, row, cellindex);
 }

 /**
  * Image height is 25 unless changed, and both descriptors start null.
  */
 private int      m_imageheight = 25;
 private String     m_titlepropertyname;
 private boolean    m_adjustwidthforcontent;
 private TViewValueDesc m_imagedesc;
 private TViewValueDesc m_caretimagedesc;
}
