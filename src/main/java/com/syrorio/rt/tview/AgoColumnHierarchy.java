/*
 * Extends the text column with tree-style settings for TViewCellHierarchy cells: an image
 * descriptor with its size, a left margin, a per-level indent, collapse/expand control visibility
 * and enablement, a horizontal rule and double-click toggling. Unlike the other interactive
 * columns, its constructors set no width, tab stop or selectability of their own.
 */
package com.syrorio.rt.tview;

import java.awt.Color;

public final class AgoColumnHierarchy extends AgoColumnText
{
 public AgoColumnHierarchy()
 {
  super();
 }

 public AgoColumnHierarchy(int width, boolean visible, boolean transparent, Color backgroundColor, int borderType)
 {
  super(width, visible, transparent, backgroundColor, borderType);
 }

 public TViewValueDesc getImageDesc()
 {
  return m_imagedesc;
 }

 public final void setImageDesc(TViewValueDesc imagedesc)
 {
  m_imagedesc = imagedesc;
 }

 /**
  * The name is wrapped in a TViewValueDescProperty and replaces any descriptor set through
  * setImageDesc.
  */
 public void setImageName(String imageName)
 {
  m_imagedesc = new TViewValueDescProperty(imageName);
 }

 public int getImageWidth() {
  return m_imagewidth;
 }

 public void setImageWidth(int m_imagewidth) {
  this.m_imagewidth = m_imagewidth;
 }
 public int getImageHeight()
 {
  return m_imageheight;
 }

 public void setImageHeight(int m_imageheight) {
  this.m_imageheight = m_imageheight;
 }

 public int getLeftMargin() {
  return m_leftmargin;
 }

 public void setLeftMargin(int m_leftmargin) {
  this.m_leftmargin = m_leftmargin;
 }

 public int getIndentPixels() {
  return m_indentpixels;
 }

 public void setIndentPixels(int m_indentpixels) {
  this.m_indentpixels = m_indentpixels;
 }

 /**
  * These flags are stored inverted, so the false default of the hide and disable fields means a
  * fresh column shows and enables the control.
  */
 public boolean getShowCollapseExpandControl() {
  return !m_hidecollapseexpandcontrol;
 }

 public void setShowCollapseExpandControl(boolean show) {
  this.m_hidecollapseexpandcontrol = !show;
 }

 public boolean getEnableCollapseExpandControl() {
  return !m_disablecollapseexpandcontrol;
 }
 public void setEnableCollapseExpandControl(boolean enable) {
  this.m_disablecollapseexpandcontrol = !enable;
 }
 public boolean getShowHorizontalRule() {
  return m_showhorizontalrule;
 }
 public void setShowHorizontalRule(boolean m_showhorizontalrule) {
  this.m_showhorizontalrule = m_showhorizontalrule;
 }
 public TViewCell instantiateTViewCell(AgoColumnBase columnformat, TViewRowColumnar row, int cellindex)
 {
  // columnformat must be an AgoColumnHierarchy, or the cast throws ClassCastException.
  return new TViewCellHierarchy((AgoColumnHierarchy)columnformat, row, cellindex);
 }

 public boolean getCollapseExpandOnDoubleClick() {
  return m_collapseexpandondoubleclick;
 }

 public void setCollapseExpandOnDoubleClick(boolean m_collapseexpandondoubleclick) {
  this.m_collapseexpandondoubleclick = m_collapseexpandondoubleclick;
 }

 private TViewValueDesc m_imagedesc;
 private int      m_imagewidth;
 /**
  * Image height defaults to 25 and double-click toggling is on; image width, margin and indent
  * start at 0.
  */
 private int      m_imageheight = 25;
 private int      m_indentpixels;
 private int      m_leftmargin;
 private boolean    m_hidecollapseexpandcontrol;
 private boolean    m_disablecollapseexpandcontrol;
 private boolean    m_showhorizontalrule;
 private boolean    m_collapseexpandondoubleclick = true;
}
