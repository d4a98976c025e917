/*
 * Runs a dialog that edits the extended attributes of an RTAttributeStore. init receives the
 * store, writes a word-wrapped prompt and builds a two-column view over the store's cursor. Add
 * and Modify both open the shared attribute specification form modally and write the name/value
 * pair it returns into the store. Remove deletes the view's current row. Modify and Remove start
 * disabled and are enabled only while the view has a current data cursor. All edits go straight
 * into the store given to init; OK then closes with that store as the result and Cancel closes
 * with null.
 */
package com.syrorio.rt.rtcontrol;

import com.syrorio.rt.application.AgaDialog;
import com.syrorio.rt.atlas.AtBorder;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.PvBorderLine3D;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.rteditor.RTAttributeStore;
import com.syrorio.rt.rteditor.RTResources;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoColumnText;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.tview.TViewValueDescConstant;
import com.syrorio.rt.tview.TViewValueDescProperty;
import com.syrorio.rt.util.DataCursor;

import java.awt.Color;
import java.awt.Insets;

public class RTfExtendedAttributes_MD extends com.syrorio.rt.inspector.PropertyValueEditor implements java.awt.event.ActionListener, com.syrorio.rt.event.AgiViewListener {
  /**
   * Property name passed to init, kept alongside the store.
   */
  private String m_propname;
  /**
   * Store being edited, set in init; the view reads its rows from this store's cursor, and add,
   * modify and remove change it directly.
   */
  private RTAttributeStore m_attrstore;
  public com.syrorio.rt.form.AgcLabel m_text;
  public com.syrorio.rt.form.AgcView m_attributes;
  public com.syrorio.rt.form.AgcButtonText m_add;
  public com.syrorio.rt.form.AgcButtonText m_modify;
  public com.syrorio.rt.form.AgcButtonText m_remove;
  public com.syrorio.rt.form.AgcButtonImage m_ok;
  public com.syrorio.rt.form.AgcButtonImage m_cancel;
  public com.syrorio.rt.form.AgcRectangle m_rect;

  /**
   * Builds every control with fixed pixel bounds inside a 520 by 290 form, and the captions set
   * here are placeholders that formLoaded replaces. An exception during setup is only printed, so
   * the constructor goes on with whatever controls were created.
   */
  public RTfExtendedAttributes_MD() {
    try {
      // set this container's properties
      setTransparent(false);
      setBackground(com.syrorio.rt.gui.AgoColorManager.getColor(224, 224, 224));
      setBackgroundImageMode(2);
      agData.setDataMode(3);
      agDataMgr.setAutomaticValidationUI(true);
      // create controls
      setName("RTfExtendedAttributes_MD");
      setBounds(10, 10, 520, 290 );
      m_text = new com.syrorio.rt.form.AgcLabel();
      m_text.setName("m_text");
      m_text.setBounds(10,10,500,120);
      m_text.setText("");
      m_text.setBorderStyle(0);
      m_text.setTransparent(true);
      m_text.setTextStyle(0);
      m_text.setForeground(com.syrorio.rt.gui.AgoColorManager.getColor(140, 173, 198));
      m_text.setTextShadowColor(java.awt.Color.darkGray);
      m_text.setTextHighlightColor(java.awt.Color.gray);
      m_text.setBackground(java.awt.Color.lightGray);
      m_text.setJustification(0);
      m_text.setWordWrap(true);
      m_text.setFont(new java.awt.Font("Helvetica", 0, 18));
      m_attributes = new com.syrorio.rt.form.AgcView();
      m_attributes.setName("m_attributes");
      m_attributes.setBounds(35,145,300,110);
      m_add = new com.syrorio.rt.form.AgcButtonText();
      m_add.setName("m_add");
      m_add.setBounds(385,145,110,25);
      m_add.setText("Add...");
      m_add.setFont(new java.awt.Font("Helvetica", 0, 11));
      m_modify = new com.syrorio.rt.form.AgcButtonText();
      m_modify.setName("m_modify");
      m_modify.setBounds(385,185,110,25);
      // Modify and Remove stay disabled until a selection change reports a current row, so
      // modifyViewEntry is not reached without a cursor to read.
      m_modify.setEnabled(false);
      m_modify.setText("Modify...");
      m_modify.setFont(new java.awt.Font("Helvetica", 0, 11));
      m_remove = new com.syrorio.rt.form.AgcButtonText();
      m_remove.setName("m_remove");
      m_remove.setBounds(385,225,110,25);
      m_remove.setEnabled(false);
      m_remove.setText("Remove");
      m_remove.setFont(new java.awt.Font("Helvetica", 0, 11));
      m_ok = new com.syrorio.rt.form.AgcButtonImage();
      m_ok.setName("m_ok");
      m_ok.setBounds(380,270,60,21);
      m_ok.setText("OK ");
      m_ok.setForeground(java.awt.Color.white);
      m_ok.setFont(new java.awt.Font("Helvetica", 1, 16));
      m_ok.setHoverMode(true);
      m_ok.setHoverTextColor(java.awt.Color.black);
      m_ok.setBezeled(false);
      m_ok.setTransparent(true);
      m_cancel = new com.syrorio.rt.form.AgcButtonImage();
      m_cancel.setName("m_cancel");
      m_cancel.setBounds(440,270,80,21);
      m_cancel.setText("Cancel ");
      m_cancel.setForeground(java.awt.Color.white);
      m_cancel.setFont(new java.awt.Font("Helvetica", 1, 16));
      m_cancel.setHoverMode(true);
      m_cancel.setHoverTextColor(java.awt.Color.black);
      m_cancel.setBezeled(false);
      m_cancel.setTransparent(true);
      m_rect = new com.syrorio.rt.form.AgcRectangle();
      m_rect.setName("m_rect");
      m_rect.setBounds(0,269,520,21);
      m_rect.setColor(com.syrorio.rt.gui.AgoColorManager.getColor(173, 190, 206));
      m_rect.setBorderStyle(0);
      m_rect.setText("");
      m_rect.setFont(new java.awt.Font("Helvetica", 0, 11));
      m_rect.setForeground(java.awt.Color.black);
      m_rect.setTransparent(false);
    } catch(Exception ex) {
      com.syrorio.rt.util.AGC.printStackTrace(ex);
    }

    // Controls are added and bound before the tab order and the default and cancel buttons are
    // set, and formLoaded runs last so it can restyle controls that are already in place.
    addControls();
    addBindings();

    // set up custom tab-list
    java.awt.Component[] tabOrder = { m_add, m_modify, m_remove, m_ok, m_cancel, m_attributes };
    // The attribute view comes last in the tab order, after all the buttons, even though it sits
    // left of them on screen.
    setUserDefinedTabOrder(tabOrder);

    setDefaultButton(m_ok);
    setCancelButton(m_cancel);

    // form-loaded hook
    formLoaded();
  }

  /**
   * Adds each control to the form, registers this form as action listener of the five buttons and
   * as view listener of m_attributes, and gives m_text and m_rect no listener.
   */
  protected void addAllFormControls() {
    add(this.m_text);

    add(this.m_attributes);
    this.m_attributes.addAgiViewListener(this);

    add(this.m_add);
    this.m_add.addActionListener(this);

    add(this.m_modify);
    this.m_modify.addActionListener(this);

    add(this.m_remove);
    this.m_remove.addActionListener(this);

    add(this.m_ok);
    this.m_ok.addActionListener(this);

    add(this.m_cancel);
    this.m_cancel.addActionListener(this);

    add(this.m_rect);
  }

  protected void addBindings() {
    // add explicit dependencies
    addExpDependencies();
  }

  // event handler methods
  public void actionPerformed(java.awt.event.ActionEvent evt) {
    // Dispatches by comparing the source with each button by identity; any other source falls
    // through to the superclass handler.
    Object src = evt.getSource();
    if (src == this.m_ok) {
      handle_m_ok_actionPerformed(evt); return;
    }
    if (src == this.m_cancel) {
      handle_m_cancel_actionPerformed(evt); return;
    }
    if (src == this.m_add) {
      handle_m_add_actionPerformed(evt); return;
    }
    if (src == this.m_modify) {
      handle_m_modify_actionPerformed(evt); return;
    }
    if (src == this.m_remove) {
      handle_m_remove_actionPerformed(evt); return;
    }
    super.actionPerformed(evt);
  }

  public void viewSelectionChange(com.syrorio.rt.event.AgoEvent evt) {
    // Only selection changes coming from m_attributes are handled; the other view callbacks below
    // do nothing.
    Object src = evt.getSource();
    if (src == this.m_attributes) {
      handle_m_attributes_viewSelectionChange(evt); return;
    }
  }

  public void viewDoubleClick(com.syrorio.rt.event.AgoEvent evt) {
  }

  public void viewRowExpand(com.syrorio.rt.event.AgoEvent evt) {
  }

  public void viewRowCollapse(com.syrorio.rt.event.AgoEvent evt) {
  }

  public void viewColumnResize(com.syrorio.rt.event.AgoEvent evt) {
  }

  public void viewHeaderRowClick(com.syrorio.rt.event.AgoEvent evt) {
  }

  private void handle_m_remove_actionPerformed(java.awt.event.ActionEvent evt) {
    // Deletes whichever row the view's data cursor points at; this button is enabled only after a
    // selection gave a non-null cursor.
    com.syrorio.rt.util.DataCursor c = m_attributes.dataCursor();
    try {
      c.delete();
    } catch(Exception e) {
      // A failed delete is reported through Assert.condition with the exception text instead of
      // being rethrown, and the reload below still runs.
      com.syrorio.rt.util.Assert.condition("Error deleting row:\n\t"+e);
    }
    // Reloading makes the view show the store's rows as they are after the deletion.
    m_attributes.reload();
  }

  private void handle_m_ok_actionPerformed(java.awt.event.ActionEvent evt) {
    // Passes the edited store as the dialog result to mark acceptance; the Cancel handler passes
    // null instead.
    closeDialog(m_attrstore);
  }

  private void handle_m_attributes_viewSelectionChange(com.syrorio.rt.event.AgoEvent evt) {
    // Modify and Remove are switched together, both on when the view has a current data cursor and
    // both off when it has none.
    com.syrorio.rt.util.DataCursor c = m_attributes.dataCursor();
    if (c != null) {
      m_modify.setEnabled(true);
      m_remove.setEnabled(true);
    } else {
      m_modify.setEnabled(false);
      m_remove.setEnabled(false);
    }
  }

  private void handle_m_modify_actionPerformed(java.awt.event.ActionEvent evt) {
    modifyViewEntry();
  }

  protected void formLoaded() {
    // return dialog system color to responsible control
    agDialog.setDialogSystemColors(m_rect, m_ok, m_cancel);

    // Replaces the constructor's placeholder captions with strings looked up in RTResources by
    // numeric id.
    m_add.setText(RTResources.getString(112));
    m_modify.setText(RTResources.getString(113));
    m_remove.setText(RTResources.getString(114));
    m_ok.setText(RTResources.getString(110));
    m_cancel.setText(RTResources.getString(111));

  }

  private void handle_m_cancel_actionPerformed(java.awt.event.ActionEvent evt) {
    // A null result tells the caller that nothing was accepted.
    closeDialog(null);
  }

  private void handle_m_add_actionPerformed(java.awt.event.ActionEvent evt) {
    RTfSpecifyAttributeBase specifyattr = RTfSpecifyAttribute.getForm();
    // A null name and a null value give the form an empty starting point for a new attribute,
    // where Modify passes the selected row's values.
    specifyattr.init(m_attrstore, null, null);
    specifyAttribute(specifyattr);
  }

  /**
   * initialValue must be an RTAttributeStore or the cast throws ClassCastException. Builds the
   * prompt from the store's extended attribute tag, then a view format with a header band of two
   * constant captions and a main band bound to each row's AttributeName and Value properties,
   * attaches it to the store's cursor, and always returns true.
   */
  public boolean init(String propertyName, Object initialValue, Object arg) {
    m_propname = propertyName;
    m_attrstore = (RTAttributeStore) initialValue;
    PvIC ic = RTResources.getIC();

    // init the text
    String tag = m_attrstore.getPropertyBag().getExtendedAttributeTag();
    // Message 44 of the resource IC gets the tag as its argument and becomes the label's text.
    String prompt = ic.buildMessage(44, tag, null);
    m_text.setText(prompt);
    AgoViewFormat viewformat;
    AgoFontIdentifier fontid;
    AtBorder headerborder;
    Color headerbackground;

    // set up view
    viewformat = new AgoViewFormat();
    fontid = new AgoFontIdentifier("Helvetica", 0, 11);
    headerborder = new PvBorderLine3D();
    headerbackground = new Color(224, 224, 224);

    // get usable view size
    Insets bInsets = m_attributes.getBorder().getBorderInsets(m_attributes);
    // Usable width is the view's current width minus its left and right border insets; for the
    // 300-pixel view with 2-pixel insets on each side this would be 296.
    int displaywidth = m_attributes.getSize().width - (bInsets.left+bInsets.right);

    // headers
    AgoBandFormat bandformat = new AgoBandFormat("Header");

    // subtract header spacers
    displaywidth -= (bandformat.getColumnSpacer()*4)+bandformat.getIndent();

    // split the usable width between the two columns
    int colsize = displaywidth/2;

    // Both header columns and the first data column get half of the width that remains. For
    // example, 296 minus four spacers of 2 and no indent leaves 288, so colsize is 144. Integer
    // division drops the odd pixel.
    AgoColumnText columnformat = new AgoColumnText();
    columnformat.setWidth(colsize);
    columnformat.setFontIdentifier(fontid);
    String header = RTResources.getString(45);
    columnformat.setValueDesc(new TViewValueDescConstant(header));

    columnformat.setColor(Color.darkGray);
    columnformat.setBackgroundColor(headerbackground);
    columnformat.setBorder(headerborder);
    bandformat.appendColumnFormat(columnformat);

    columnformat = new AgoColumnText();
    columnformat.setWidth(colsize);
    columnformat.setFontIdentifier(fontid);
    header = RTResources.getString(46);
    columnformat.setValueDesc(new TViewValueDescConstant(header));
    columnformat.setColor(Color.darkGray);
    columnformat.setBackgroundColor(headerbackground);
    columnformat.setBorder(headerborder);
    bandformat.appendColumnFormat(columnformat);
    viewformat.setHeaderBandFormat(bandformat);

    // main data
    bandformat = new AgoBandFormat("Main");
    // The first data column uses the same fixed width as the headers so that names line up under
    // the first caption.
    columnformat = new AgoColumnText();
    columnformat.setWidth(colsize);
    columnformat.setFontIdentifier(fontid);

    columnformat.setValueDesc(new TViewValueDescProperty("AttributeName"));
    bandformat.appendColumnFormat(columnformat);

    columnformat = new AgoColumnText();
    // The value column sizes itself to its content instead of using colsize.
    columnformat.setAdjustWidthForContent(true);
    columnformat.setFontIdentifier(fontid);
    columnformat.setValueDesc(new TViewValueDescProperty("Value"));
    bandformat.appendColumnFormat(columnformat);
    viewformat.appendBandFormat(bandformat);

    // set view resizing
    viewformat.setResizable(true);
    // Binds the view to the store's cursor; the reload calls made after add, modify and remove
    // re-read it.
    m_attributes.initView(m_attrstore.getCursor(), viewformat);

    return true;
  }

  /**
   * Shows the form modally over the frame that holds this editor, titled with resource string 47.
   * A non-null result is cast to a String array and stored with setProperty as name (index 0) and
   * value (index 1), while a null result leaves the store unchanged. The view reloads in both
   * cases.
   */
  private void specifyAttribute(RTfSpecifyAttributeBase specifyattr) {
    String title = RTResources.getString(47);
    String[] result = (String[]) AgaDialog.showFormModally(AtHelper.getFrame(getComponent()), specifyattr, title);
    if (result != null)
      m_attrstore.setProperty(result[0], result[1]);
    m_attributes.reload();
  }

  private void modifyViewEntry() {
    // Needs a non-null cursor, which the enabled state of the Modify button provides; the row's
    // AttributeName and Value are cast to String.
    DataCursor c = m_attributes.dataCursor();

    // get the row
    String attrname = (String) c.getProperty("AttributeName");
    String value = (String) c.getProperty("Value");

    RTfSpecifyAttributeBase specifyattr = RTfSpecifyAttribute.getForm();
    // The selected row's name and value go to the form's init instead of the nulls that Add uses.
    specifyattr.init(m_attrstore, attrname, value);
    specifyAttribute(specifyattr);
  }
}
