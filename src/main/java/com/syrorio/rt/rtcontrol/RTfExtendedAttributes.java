/*
 * Builds a dialog that edits the extended attributes held in an RTAttributeStore, which a property
 * editor receives as its initial value. init stores the store, writes the prompt, builds a
 * two-band view format (constant header texts over AttributeName/Value property columns) and binds
 * the view to the store's cursor. Add, Modify and a double click each run the
 * attribute-specification form modally through specifyAttribute, which writes the returned pair
 * into the store and reloads the view. Remove deletes the row at the view's cursor. OK ends the
 * dialog with the store as its result and Cancel ends it with null. Button and view events are
 * routed by source identity through actionPerformed and the view listener methods.
 */
package com.syrorio.rt.rtcontrol;

import com.syrorio.rt.application.AgaDialog;
import com.syrorio.rt.atlas.AtBorder;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.event.AgiViewListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.form.AgcButtonText;
import com.syrorio.rt.form.AgcLabel;
import com.syrorio.rt.form.AgcRectangle;
import com.syrorio.rt.form.AgcView;
import com.syrorio.rt.gui.AgoColorManager;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.PvBorderLine3D;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.inspector.PropertyValueEditor;
import com.syrorio.rt.rteditor.RTAttributeStore;
import com.syrorio.rt.rteditor.RTResources;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoColumnText;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.tview.TViewValueDescConstant;
import com.syrorio.rt.tview.TViewValueDescProperty;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RTfExtendedAttributes extends PropertyValueEditor
                                   implements ActionListener,
                                              AgiViewListener
{
  private String m_propname;
  /**
   * Set only by init; every button handler and modifyViewEntry dereference it, so init must run
   * before the dialog is used.
   */
  private RTAttributeStore m_attrstore;

  public AgcLabel m_text;
  public AgcView m_attributes;
  public AgcButtonText m_add;
  public AgcButtonText m_modify;
  public AgcButtonText m_remove;
  public AgcButtonImage m_ok;
  public AgcButtonImage m_cancel;
  public AgcRectangle m_rect;


  public RTfExtendedAttributes()
  {
    // Any exception while building the widgets is only printed, and construction carries on, so
    // later steps can meet fields that are still null.
    try
    {
      setTransparent(false);
      setBackground(AgoColorManager.getColor(224,224,224));
      setBackgroundImageMode(2);
      agData.setDataMode(3);
      agDataMgr.setAutomaticValidationUI(true);
      setName("RTfExtendedAttributes");
      setBounds(10,10,430,240);


      m_text = new AgcLabel();
    
        m_text.setName("m_text");
        m_text.setBounds(10,10,405,75);
        m_text.setText("");
        m_text.setBorderStyle(0);
        m_text.setTransparent(true);
        m_text.setTextStyle(0);
        m_text.setForeground(AgoColorManager.getColor(140,173,198));
        m_text.setTextShadowColor(Color.darkGray);
        m_text.setTextHighlightColor(Color.gray);
        m_text.setBackground(Color.lightGray);
        m_text.setJustification(0);
        m_text.setWordWrap(true);
        m_text.setFont(new Font("Helvetica",Font.PLAIN,18));



      m_attributes = new AgcView();
    
        m_attributes.setName("m_attributes");
        m_attributes.setBounds(10,100,300,100);



      m_add = new AgcButtonText();
    
        m_add.setName("m_add");
        m_add.setBounds(325,100,90,25);
        m_add.setText("Add...");
        m_add.setFont(new Font("Helvetica",Font.PLAIN,11));



      m_modify = new AgcButtonText();
    
        m_modify.setName("m_modify");
        m_modify.setBounds(325,135,90,25);
        // Modify and Remove start disabled and are enabled only by the selection handler once the
        // view reports a cursor.
        m_modify.setEnabled(false);
        m_modify.setText("Modify...");
        m_modify.setFont(new Font("Helvetica",Font.PLAIN,11));



      m_remove = new AgcButtonText();
    
        m_remove.setName("m_remove");
        m_remove.setBounds(325,170,90,25);
        m_remove.setEnabled(false);
        m_remove.setText("Remove");
        m_remove.setFont(new Font("Helvetica",Font.PLAIN,11));



      m_ok = new AgcButtonImage();
    
        m_ok.setName("m_ok");
        m_ok.setBounds(310,220,50,21);
        m_ok.setText("OK");
        m_ok.setForeground(Color.white);
        m_ok.setFont(new Font("Helvetica",Font.BOLD,16));
        m_ok.setHoverMode(true);
        m_ok.setHoverTextColor(Color.black);
        m_ok.setBezeled(false);
        m_ok.setTransparent(true);



      m_cancel = new AgcButtonImage();
    
        m_cancel.setName("m_cancel");
        m_cancel.setBounds(360,220,70,21);
        m_cancel.setText("Cancel");
        m_cancel.setForeground(Color.white);
        m_cancel.setFont(new Font("Helvetica",Font.BOLD,16));
        m_cancel.setHoverMode(true);
        m_cancel.setHoverTextColor(Color.black);
        m_cancel.setBezeled(false);
        m_cancel.setTransparent(true);



      m_rect = new AgcRectangle();
    
        m_rect.setName("m_rect");
        m_rect.setBounds(0,219,430,21);
        m_rect.setColor(AgoColorManager.getColor(173,190,206));
        m_rect.setBorderStyle(0);
        m_rect.setText("");
        m_rect.setFont(new Font("Helvetica",Font.PLAIN,11));
        m_rect.setForeground(Color.black);
        m_rect.setTransparent(false);


    }
    catch(Exception ex)
    { 
      AGC.printStackTrace(ex); 
    }

    // These run after every widget exists, because registering controls and their listeners needs
    // the fields assigned above.
    addControls();
    addBindings();

    // Focus order starts at Add and puts the attribute view last, after OK and Cancel.
    java.awt.Component[] tabOrder = { m_add, m_modify, m_remove,
                                      m_ok, m_cancel,
                                      m_attributes };
    setUserDefinedTabOrder(tabOrder); 

    setDefaultButton(m_ok);
    setCancelButton(m_cancel);
    // formLoaded replaces the button captions set above with resource strings, so those literals
    // do not reach the user.
    formLoaded(); 
  }

	
	protected void addAllFormControls()
	{
  
    add(m_text);
    add(m_attributes);
    // Only the attribute view gets this form as its view listener, which is why the view handlers
    // check for m_attributes alone.
    m_attributes.addAgiViewListener(this);
    add(m_add);
    m_add.addActionListener(this);
    add(m_modify);
    m_modify.addActionListener(this);
    add(m_remove);
    m_remove.addActionListener(this);
    add(m_ok);
    m_ok.addActionListener(this);
    add(m_cancel);
    m_cancel.addActionListener(this);
    add(m_rect);
  }

	
	protected void addBindings()
	{
  
    addExpDependencies();
  }


	/**
	 * Dispatch compares the event source by identity against each button; any other source falls
	 * through to the superclass handler.
	 */
	public void actionPerformed(ActionEvent evt)
  {
    Object src = evt.getSource();
   
    if (src == m_ok)
    {
      handle_m_ok_actionPerformed(evt);
      return;
    }
    if (src == m_cancel)
    {
      handle_m_cancel_actionPerformed(evt);
      return;
    }
    if (src == m_add)
    {
      handle_m_add_actionPerformed(evt);
      return;
    }
    if (src == m_modify)
    {
      handle_m_modify_actionPerformed(evt);
      return;
    }
    if (src == m_remove)
    {
      handle_m_remove_actionPerformed(evt);
      return;
    }
    super.actionPerformed(evt); 
  }

	
	public void viewSelectionChange(AgoEvent evt)
  {
    Object src = evt.getSource();
   
    if (src == m_attributes)
    {
      handle_m_attributes_viewSelectionChange(evt);
      return;
    }
  }

	
	public void viewDoubleClick(AgoEvent evt)
  {
    Object src = evt.getSource();
   
    if (src == m_attributes)
    {
      handle_m_attributes_viewDoubleClick(evt);
      return;
    }
  }

	
	/**
	 * Expand, collapse, resize and header clicks need no handling here, but the listener interface
	 * requires the methods.
	 */
	public void viewRowExpand(AgoEvent evt)
  {}

	
	public void viewRowCollapse(AgoEvent evt)
  {}

	
	public void viewColumnResize(AgoEvent evt)
  {}

	
	public void viewHeaderRowClick(AgoEvent evt)
  {}


	/**
	 * A failed delete is reported through Assert.condition instead of being thrown, and the view
	 * is reloaded in both cases so it matches the cursor again.
	 */
	private void handle_m_remove_actionPerformed(ActionEvent evt)
  {
    DataCursor c = m_attributes.dataCursor();
    try
    {
      c.delete();
    }
    catch (Exception e)
    {
      Assert.condition("Error deleting row:\n\t" +e);
    }
    m_attributes.reload();
  }


	/**
	 * Add, Modify and Remove have already written their changes into the store by this point; OK
	 * only picks the store as the dialog result.
	 */
	private void handle_m_ok_actionPerformed(ActionEvent evt)
  {
    closeDialog(m_attrstore);
  }


	/**
	 * The view reports a cursor or null; a non-null cursor enables both row buttons, and they are
	 * disabled again only when a later selection change finds none.
	 */
	private void handle_m_attributes_viewSelectionChange(AgoEvent evt)
  {
    DataCursor c = m_attributes.dataCursor();
    if (c != null)
    {
      m_modify.setEnabled(true);
      m_remove.setEnabled(true);
    }
    else
    {
      m_modify.setEnabled(false);
      m_remove.setEnabled(false);
    }
  }


	private void handle_m_attributes_viewDoubleClick(AgoEvent evt)
  {
    modifyViewEntry();
  }


	private void handle_m_modify_actionPerformed(ActionEvent evt)
  {
    modifyViewEntry();
  }


	protected void formLoaded()
  { 
    agDialog.setDialogSystemColors(m_rect, m_ok, m_cancel);
    // Set options to locale specific string
    m_add.setText(RTResources.getString(112));
    m_modify.setText(RTResources.getString(113));
    m_remove.setText(RTResources.getString(114));
    m_ok.setText(RTResources.getString(110));
    m_cancel.setText(RTResources.getString(111));
  }


	private void handle_m_cancel_actionPerformed(ActionEvent evt)
  {
    // Null as the dialog result marks a cancel, although the store has already received any edits
    // made while the dialog was open.
    closeDialog(null);
  }


	private void handle_m_add_actionPerformed(ActionEvent evt)
  {
    // Null name and value tell the specification form it is creating a new entry rather than
    // editing one.
    RTfSpecifyAttributeBase specifyattr = RTfSpecifyAttribute.getForm();
    specifyattr.init(m_attrstore, null, null);

    specifyAttribute(specifyattr);
  }


	/**
	 * initialValue must be an RTAttributeStore: another type throws ClassCastException, and null
	 * fails at getPropertyBag. The result is always true.
	 */
	public boolean init(
		String propertyName,
		Object initialValue,
		Object arg)
	{
    m_propname = propertyName;
    m_attrstore = (RTAttributeStore)initialValue;

    PvIC ic = RTResources.getIC();
    String tag = m_attrstore.getPropertyBag().getExtendedAttributeTag();
    // Message 44 is filled with the store's extended attribute tag and becomes the label text
    // above the view.
    String prompt = ic.buildMessage(44, tag, null);

    m_text.setText(prompt);

    // Initialize the TView in the form
    //
    // Create the view format
    AgoViewFormat viewformat = new AgoViewFormat();
    AgoFontIdentifier fontid = new AgoFontIdentifier("Helvetica",
                                                     0,
                                                     11);
    AtBorder headerborder = new PvBorderLine3D();
    Color headerbackground = new Color(224,224,224);

    // available TView space
    Insets bInsets = m_attributes.getBorder().
                                  getBorderInsets(m_attributes);
    // Usable width is the view's width less its border insets. For example, if the border insets
    // total 4 and the spacer is 2 with indent 0, then 300 − 4 = 296, minus 8 gives 288, and each
    // column is 144.
    int displaywidth = m_attributes.getSize().width -
                       (bInsets.left + bInsets.right);

    // gross spacer for the columns
    AgoBandFormat bandformat = new AgoBandFormat("Header");
    // subtract out spacers as the header only has two columns
    displaywidth -= (((bandformat.getColumnSpacer() * 4) +
                      bandformat.getIndent()));
    // get the size of each column
    int colsize = displaywidth / 2;

    // header column
    AgoColumnText columnformat = new AgoColumnText();
    columnformat.setWidth(colsize);
    columnformat.setFontIdentifier(fontid);
    String header = RTResources.getString(45);
    // Header cells show constant resource texts rather than row data; string 45 heads the name
    // column and 46 heads the value column.
    columnformat.setValueDesc(new TViewValueDescConstant(header));
    columnformat.setColor(java.awt.Color.darkGray);
    columnformat.setBackgroundColor(headerbackground);
    columnformat.setBorder(headerborder);

    bandformat.appendColumnFormat(columnformat);

    // header column
    columnformat = new AgoColumnText();
    columnformat.setWidth(colsize);
    columnformat.setFontIdentifier(fontid);
    header = RTResources.getString(46);
    columnformat.setValueDesc(new TViewValueDescConstant(header));
    columnformat.setColor(java.awt.Color.darkGray);
    columnformat.setBackgroundColor(headerbackground);
    columnformat.setBorder(headerborder);

    // share a grid identifier between the header and main bands
    bandformat.setGridIdentifier("any random object");

    bandformat.appendColumnFormat(columnformat);

    viewformat.setHeaderBandFormat(bandformat);

    // main band
    bandformat = new AgoBandFormat("Main");

    columnformat = new AgoColumnText();
    columnformat.setWidth(colsize);
    columnformat.setFontIdentifier(fontid);
    // The property names "AttributeName" and "Value" must match the names modifyViewEntry reads
    // from the cursor.
    columnformat.setValueDesc(new TViewValueDescProperty("AttributeName"));

    bandformat.appendColumnFormat(columnformat);
    // last column occupies remaining space
    columnformat = new AgoColumnText();
    columnformat.setAdjustWidthForContent(false);
    columnformat.setFontIdentifier(fontid);
    columnformat.setValueDesc(new TViewValueDescProperty("Value"));

    bandformat.appendColumnFormat(columnformat);

    // This must be the same identifier value given to the header band so the two bands share one
    // grid.
    bandformat.setGridIdentifier("any random object");

    viewformat.appendBandFormat(bandformat);

    // allow column resizing
    viewformat.setResizable(true);

    // now init the view with the cursor and format
    m_attributes.initView(m_attrstore.getCursor(), viewformat);

    return true;    
  }


	private void specifyAttribute(RTfSpecifyAttributeBase specifyattr)
  {
    String title = RTResources.getString(47);
    // The form's result is expected to be a String array holding the name at index 0 and the value
    // at index 1; null means nothing is written.
    String[] result = (String[])AgaDialog.showFormModally(AtHelper.getFrame(getComponent()), specifyattr, title);

    if (result != null)
      m_attrstore.setProperty(result[0], result[1]);

    // always reload the view
    m_attributes.reload();
  }


	/**
	 * Reached from Modify and from a double click. Nothing happens when the view reports no cursor,
	 * as in the selection handler, and both properties are cast to String.
	 */
	private void modifyViewEntry()
  {
    // get the values from the current location in the view
    DataCursor c = m_attributes.dataCursor();
    if (c == null)
      return;
    // Both cursor properties are cast to String, so a non-string value in the store throws
    // ClassCastException here.
    String attrname = (String)c.getProperty("AttributeName");
    String value = (String)c.getProperty("Value");

    RTfSpecifyAttributeBase specifyattr = RTfSpecifyAttribute.getForm();
    // Passing the current name and value makes the specification form open pre-filled with the
    // selected row.
    specifyattr.init(m_attrstore, attrname, value);

    specifyAttribute(specifyattr);
  }


}
