/*
 * Shows three toggle buttons in a view row that edit an integer paragraph-alignment code held in a
 * row property. The view calls initViewForm with the row cursor and an array whose first element
 * is the property descriptor, and that call sets the buttons' states from the current code. Each
 * button then writes its own code, or 0 if that code is already set, back through the descriptor.
 * initViewForm must run before any click, because the handlers use m_row and m_prop.
 */
package com.syrorio.rt.rtcontrol;

import com.syrorio.rt.rteditor.RTResources;
import com.syrorio.rt.tview.TViewValueDescProperty;
import com.syrorio.rt.util.AgiRowCursor;

public class RTfParagraphAlignment extends com.syrorio.rt.form.AgfForm
 implements com.syrorio.rt.tview.AgiViewForm, java.awt.event.ActionListener {
  /**
   * Row cursor and property descriptor supplied by initViewForm; both stay null until that call.
   */
  private AgiRowCursor m_row;
  private TViewValueDescProperty m_prop;
  public com.syrorio.rt.form.AgcButtonImage m_leftalign;
  public com.syrorio.rt.form.AgcButtonImage m_centeralign;
  public com.syrorio.rt.form.AgcButtonImage m_rightalign;

  public RTfParagraphAlignment() {
    try {
      // set this container's properties
      setTransparent(true);
      setBackground(java.awt.Color.lightGray);
      setBackgroundImageMode(2);
      agData.setDataMode(3);
      agDataMgr.setAutomaticValidationUI(true);
      // create controls
      setName("RTfParagraphAlignment");
      setBounds(10, 10, 71, 23 );
      m_leftalign = new com.syrorio.rt.form.AgcButtonImage();
      m_leftalign.setName("m_leftalign");
      m_leftalign.setBounds(0,0,23,23);
      m_leftalign.setFont(new java.awt.Font("Helvetica", 0, 12));
      m_leftalign.setButtonGroup("DefaultButtonGroup");
      m_leftalign.setTransparent(true);
      m_centeralign = new com.syrorio.rt.form.AgcButtonImage();
      m_centeralign.setName("m_centeralign");
      m_centeralign.setBounds(24,0,23,23);
      m_centeralign.setFont(new java.awt.Font("Helvetica", 0, 12));
      m_centeralign.setButtonGroup("DefaultButtonGroup");
      m_centeralign.setTransparent(true);
      m_rightalign = new com.syrorio.rt.form.AgcButtonImage();
      m_rightalign.setName("m_rightalign");
      m_rightalign.setBounds(48,0,23,23);
      m_rightalign.setFont(new java.awt.Font("Helvetica", 0, 12));
      m_rightalign.setButtonGroup("DefaultButtonGroup");
      m_rightalign.setTransparent(true);
    } catch(Exception ex) {
      com.syrorio.rt.util.AGC.printStackTrace(ex);
    }

    addControls();
    addBindings();

    // set up custom tab-list
    java.awt.Component[] tabOrder = { m_leftalign, m_centeralign, m_rightalign };
    setUserDefinedTabOrder(tabOrder);

    // form-loaded hook
    formLoaded();
  }

  protected void addAllFormControls() {
    add(this.m_leftalign);
    this.m_leftalign.addActionListener(this);

    add(this.m_centeralign);
    this.m_centeralign.addActionListener(this);

    add(this.m_rightalign);
    this.m_rightalign.addActionListener(this);
  }

  protected void addBindings() {
    // add explicit dependencies
    addExpDependencies();
  }

  // event handler methods
  public void actionPerformed(java.awt.event.ActionEvent evt) {
    // Dispatches by source identity; a source that is not one of the three buttons goes to the
    // superclass.
    Object src = evt.getSource();
    if (src == this.m_rightalign) {
      handle_m_rightalign_actionPerformed(evt); return;
    }
    if (src == this.m_centeralign) {
      handle_m_centeralign_actionPerformed(evt); return;
    }
    if (src == this.m_leftalign) {
      handle_m_leftalign_actionPerformed(evt); return;
    }
    super.actionPerformed(evt);
  }

  protected void formLoaded() {
    // Button images are loaded from the resource IC by index as the final step of the constructor,
    // after the controls are added.
    m_leftalign.setImageFromRsrc(RTResources.getIC(), 6);
    m_centeralign.setImageFromRsrc(RTResources.getIC(), 8);
    m_rightalign.setImageFromRsrc(RTResources.getIC(), 10);
  }

  private void handle_m_rightalign_actionPerformed(java.awt.event.ActionEvent evt) {
    // Toggles right alignment: any other code becomes 2, and 2 becomes 0. For example, 1 becomes
    // 2, and a second click clears it to 0. The value must be a non-null Integer or the cast and
    // unboxing fail.
    int oldvalue = ((Integer) m_prop.getValue(m_row)).intValue();
    int newvalue;
    if (oldvalue != 2)
      newvalue = 2;
    else
      newvalue = 0;

    // Only the row property is written here; the buttons' pressed states are left as they are.
    m_prop.setValue(m_row, com.syrorio.rt.util.Misc.getInteger(newvalue));
  }

  private void handle_m_centeralign_actionPerformed(java.awt.event.ActionEvent evt) {

    // Same toggle with code 3: 0, 1 or 2 becomes 3, and 3 becomes 0.
    int oldvalue = ((Integer) m_prop.getValue(m_row)).intValue();
    int newvalue;
    if (oldvalue != 3)
      newvalue = 3;
    else
      newvalue = 0;

    m_prop.setValue(m_row, com.syrorio.rt.util.Misc.getInteger(newvalue));
  }

  private void handle_m_leftalign_actionPerformed(java.awt.event.ActionEvent evt) {
    // Same toggle with code 1: 1 returns to 0, and any other code becomes 1.
    int oldvalue = ((Integer) m_prop.getValue(m_row)).intValue();
    int newvalue;
    if (oldvalue != 1)
      newvalue = 1;
    else
      newvalue = 0;

    m_prop.setValue(m_row, com.syrorio.rt.util.Misc.getInteger(newvalue));
  }

  public void initViewForm(AgiRowCursor cursor, Object data) {
    m_row = cursor;
    // data must be an Object[] whose first element is a TViewValueDescProperty; any other shape
    // throws a cast or index exception.
    Object[] userData = (Object[]) data;
    m_prop = (TViewValueDescProperty) userData[0];
    // init the UI for the row (1 = left, 3 = center, 2 = right, 0 = none)
    int alignment = ((Integer) m_prop.getValue(m_row)).intValue();

    // Only the button whose code matches is pressed, and for 0 or any unknown code none of them
    // is.
    m_leftalign.setState(alignment == 1);
    m_centeralign.setState(alignment == 3);
    m_rightalign.setState(alignment == 2);
  }
}
