/*
 * Shows a type label and a name label side by side in a view row, both filled from one row
 * property. initViewForm takes the property descriptor from the first element of its data array
 * and expects the property's value to be a String array of type then name. doLayout keeps the type
 * label's width and stretches only the name label over the rest of the form.
 */
package com.syrorio.rt.rtcontrol;

import com.syrorio.rt.tview.TViewValueDescProperty;
import com.syrorio.rt.util.AgiRowCursor;

import java.awt.Dimension;
import java.awt.Rectangle;

public class RTfPresentationName extends com.syrorio.rt.form.AgfForm implements com.syrorio.rt.tview.AgiViewForm {
  public com.syrorio.rt.form.AgcLabel m_presentationtype;
  public com.syrorio.rt.form.AgcLabel m_presentationname;

  public RTfPresentationName() {
    try {
      // set this container's properties
      setTransparent(true);
      setBackground(java.awt.Color.lightGray);
      setBackgroundImageMode(2);
      agData.setDataMode(3);
      agDataMgr.setAutomaticValidationUI(true);
      // create controls
      setName("RTfPresentationName");
      setBounds(10, 10, 250, 20 );
      m_presentationtype = new com.syrorio.rt.form.AgcLabel();
      m_presentationtype.setName("m_presentationtype");
      m_presentationtype.setBounds(0,0,60,20);
      m_presentationtype.setText("");
      m_presentationtype.setBorderStyle(0);
      m_presentationtype.setTransparent(true);
      m_presentationtype.setTextStyle(0);
      m_presentationtype.setForeground(java.awt.Color.black);
      m_presentationtype.setTextShadowColor(java.awt.Color.darkGray);
      m_presentationtype.setTextHighlightColor(java.awt.Color.gray);
      m_presentationtype.setBackground(java.awt.Color.lightGray);
      m_presentationtype.setJustification(1);
      m_presentationtype.setWordWrap(false);
      m_presentationtype.setFont(new java.awt.Font("Helvetica", 0, 11));
      m_presentationname = new com.syrorio.rt.form.AgcLabel();
      m_presentationname.setName("m_presentationname");
      m_presentationname.setBounds(60,0,190,20);
      m_presentationname.setText("");
      m_presentationname.setBorderStyle(0);
      m_presentationname.setTransparent(true);
      m_presentationname.setTextStyle(0);
      m_presentationname.setForeground(java.awt.Color.black);
      m_presentationname.setTextShadowColor(java.awt.Color.darkGray);
      m_presentationname.setTextHighlightColor(java.awt.Color.gray);
      m_presentationname.setBackground(java.awt.Color.lightGray);
      m_presentationname.setJustification(0);
      m_presentationname.setWordWrap(false);
      m_presentationname.setFont(new java.awt.Font("Helvetica", 1, 11));
    } catch(Exception ex) {
      com.syrorio.rt.util.AGC.printStackTrace(ex);
    }

    addControls();
    addBindings();

    // set up custom tab-list
    java.awt.Component[] tabOrder = new java.awt.Component[0];
    // An empty custom tab order leaves both labels out of the tab list.
    setUserDefinedTabOrder(tabOrder);

    // form-loaded hook
    formLoaded();
  }

  protected void addAllFormControls() {
    add(this.m_presentationtype);
    add(this.m_presentationname);
  }

  protected void addBindings() {
    // add explicit dependencies
    addExpDependencies();
  }

  public void doLayout() {
    // The name label's width becomes the form width minus the type label's width, with its height
    // unchanged. With the 250-pixel form and the 60-pixel type label it is 190 wide, which matches
    // the constructor's bounds. Its position is left as set in the constructor.
    Dimension size = getSize();
    Rectangle rtype = this.m_presentationtype.getBounds();
    Rectangle rname = this.m_presentationname.getBounds();

    this.m_presentationname.setSize(size.width - rtype.width, rname.height);
  }

  public void initViewForm(AgiRowCursor cursor, Object data) {
    Object[] userData = (Object[]) data;
    TViewValueDescProperty prop = (TViewValueDescProperty) userData[0];
    // The value must be a String array with at least two entries; index 0 fills the type label and
    // index 1 the name label.
    String[] names = (String[]) prop.getValue(cursor);
    m_presentationtype.setText(names[0]);
    m_presentationname.setText(names[1]);
  }
}
