/*
 * Configures a tab-stop, selectable column whose TViewCellForm cells get a height, a form class
 * name and an opaque user object from it. None of these values is checked or interpreted here.
 */
package com.syrorio.rt.tview;

public class AgoColumnForm extends AgoColumnBase
{
 public AgoColumnForm()
 {
  super();

  setTabstop(true);
  setSelectable(true);
 }

 public int getHeight()
 {
  return m_height;
 }

 public void setHeight(int height)
 {
  m_height = height;
 }

 public String getFormClass()
 {
  return m_formclass;
 }

 public void setFormClass(String formclass)
 {
  m_formclass = formclass;
 }

 public final Object getUserData()
 {
  return m_userData;
 }

 public final void setUserData(Object userData)
 {
  m_userData = userData;
 }

 public TViewCell instantiateTViewCell(AgoColumnBase columnformat, TViewRowColumnar row, int cellindex)
 {
  return new TViewCellForm((AgoColumnForm)columnformat, row, cellindex);
 }

 private int m_height;
 private String m_formclass;
 private Object m_userData;
}
