/*
 * A property editor dialog that lists the name/value entries of an attribute store in a two-column
 * view and lets the user add, modify or remove entries. init receives the store as its initial
 * value, builds the prompt text and the header and main band formats, and binds the view to the
 * store's cursor. Add and Modify open a modal specify-attribute form and write the returned
 * name/value pair into the store; Remove deletes the row under the view's cursor, and each of
 * these then reloads the view. Changes reach the store as each action completes, while OK passes
 * the store to closeDialog and Cancel passes null. Modify and Remove start disabled and are
 * enabled by a selection change in the view.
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

/**
 * Extended Attributes dialog.  This dialog handles the add/modify/remove of
 * extended attributes held in an attribute store.
 */
public class RTfExtendedAttributes_LG extends PropertyValueEditor implements ActionListener, AgiViewListener {

   private String m_propname;
   /**
    * Store being edited, assigned in init; the add, modify and OK handlers and the view's cursor
    * all depend on it, so init must run before the dialog is used.
    */
   private RTAttributeStore m_attrstore;

////////////////////////////////////////////////////////////////////////////////
//
//   Formlet definitions
//
////////////////////////////////////////////////////////////////////////////////

   public AgcLabel		  m_text;
   /**
    * Bound to the store's cursor in init; its current cursor decides which row Modify and Remove
    * act on.
    */
   public AgcView		  m_attributes;
   public AgcButtonText  m_add;
   public AgcButtonText  m_modify;
   /**
    * Modify and Remove are created disabled so neither can act before a row has been selected in
    * the view.
    */
   public AgcButtonText  m_remove;
   public AgcButtonImage m_ok;
   public AgcButtonImage m_cancel;
   public AgcRectangle	  m_rect;

////////////////////////////////////////////////////////////////////////////////
//
//   Assembly methods
//
////////////////////////////////////////////////////////////////////////////////
   
	public RTfExtendedAttributes_LG(){
		// Any exception while building the controls is printed and construction goes on, so
		// controls after the failing one would stay unassigned.
		try{
			setTransparent(false);
			setBackground(AgoColorManager.getColor(224,224,224));
			setBackgroundImageMode(2);
			agData.setDataMode(3);
			agDataMgr.setAutomaticValidationUI(true);
			setName("RTfExtendedAttributes_LG");
			setBounds(10,10,595,340);

			m_text= new AgcLabel();
			m_text.setName("m_text");
			m_text.setBounds(10,10,575,155);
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
			m_text.setFont(new Font("Helvetica",0,18));

			m_attributes= new AgcView();
			m_attributes.setName("m_attributes");
			m_attributes.setBounds(65,181,300,130);

			m_add= new AgcButtonText();
			m_add.setName("m_add");
			m_add.setBounds(380,181,155,25);
			// These captions are placeholders; formLoaded replaces them and the OK/Cancel captions
			// with resource strings.
			m_add.setText("Add...");
			m_add.setFont(new Font("Helvetica",0,11));

			m_modify= new AgcButtonText();
			m_modify.setName("m_modify");
			m_modify.setBounds(380,221,155,25);
			m_modify.setEnabled(false);
			m_modify.setText("Modify...");
			m_modify.setFont(new Font("Helvetica",0,11));

			m_remove= new AgcButtonText();
			m_remove.setName("m_remove");
			m_remove.setBounds(380,261,155,25);
			m_remove.setEnabled(false);
			m_remove.setText("Remove");
			m_remove.setFont(new Font("Helvetica",0,11));

			m_ok= new AgcButtonImage();
			m_ok.setName("m_ok");
			m_ok.setBounds(375,321,100,21);
			m_ok.setText("OK ");
			m_ok.setForeground(Color.white);
			m_ok.setFont(new Font("Helvetica",Font.BOLD,16));
			m_ok.setHoverMode(true);
			m_ok.setHoverTextColor(Color.black);
			m_ok.setBezeled(false);
			m_ok.setTransparent(true);

			m_cancel= new AgcButtonImage();
			m_cancel.setName("m_cancel");
			m_cancel.setBounds(475,321,120,21);
			m_cancel.setText("Cancel ");
			m_cancel.setForeground(Color.white);
			m_cancel.setFont(new Font("Helvetica",Font.BOLD,16));
			m_cancel.setHoverMode(true);
			m_cancel.setHoverTextColor(Color.black);
			m_cancel.setBezeled(false);
			m_cancel.setTransparent(true);

			m_rect= new AgcRectangle();
			m_rect.setName("m_rect");
			m_rect.setBounds(0,319,595,21);
			m_rect.setColor(AgoColorManager.getColor(173,190,206));
			m_rect.setBorderStyle(0);
			m_rect.setText("");
			m_rect.setFont(new Font("Helvetica",0,11));
			m_rect.setForeground(Color.black);
			m_rect.setTransparent(false);

		}catch(Exception e){AGC.printStackTrace(e);}

		addControls();
		addBindings();

		// The view comes last in tab order although it sits left of the buttons, so focus starts
		// on Add.
		Component tabOrder [] = {m_add, m_modify, m_remove, m_ok, m_cancel, m_attributes};
   	setUserDefinedTabOrder(tabOrder);
		setDefaultButton(m_ok);
		setCancelButton(m_cancel);
				
		// Runs last so its resource captions and dialog colours override the literal values set
		// above.
		formLoaded();
	}

	protected void addAllFormControls() {
		add(m_text);
		add(m_attributes);
		// This registration is what routes the view's selection changes to viewSelectionChange.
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
	protected void addBindings(){
		addExpDependencies();
	}


////////////////////////////////////////////////////////////////////////////////
//
//   Event handling
//
////////////////////////////////////////////////////////////////////////////////

	public void actionPerformed(ActionEvent evt){
		// Sources are matched by identity against each button; anything else falls through to the
		// superclass handler.
		Object src = evt.getSource();
		if(src == m_ok){
			handle_m_ok_actionPerformed(evt);
			return;
		}
		if(src == m_cancel){
			handle_m_cancel_actionPerformed(evt);
			return;
		}
		if(src == m_add){
			handle_m_add_actionPerformed(evt);
			return;
		}
		if(src == m_modify){
			handle_m_modify_actionPerformed(evt);
			return;
		}
		if(src == m_remove){
			handle_m_remove_actionPerformed(evt);
			return;
		}
		super.actionPerformed(evt);
	}

	/**
	 * Only selection changes from the attribute view are handled; the other view callbacks below
	 * are left empty.
	 */
	public void viewSelectionChange(AgoEvent evt){
		Object src = evt.getSource();
		if(src == m_attributes){
			handle_m_attributes_viewSelectionChange(evt);
			return;
		}
	}

	public void viewDoubleClick(AgoEvent evt){
	}

	public void viewRowExpand(AgoEvent evt){
	}

	public void viewRowCollapse(AgoEvent evt){
	}

	public void viewColumnResize(AgoEvent evt){
	}

	public void viewHeaderRowClick(AgoEvent evt){
	}

	private void handle_m_remove_actionPerformed(ActionEvent evt) {
		// Called when this event occurs.
		DataCursor c = m_attributes.dataCursor();
		try {
			c.delete();
		} catch (Exception e) {
			Assert.condition("Error deleting row:\n\t" + e);
		}
		// Reload so the view drops the deleted row.
		m_attributes.reload();
	}

	private void handle_m_ok_actionPerformed(ActionEvent evt) {
		// Called when this event occurs.
		closeDialog(m_attrstore);
	}

	private void handle_m_attributes_viewSelectionChange(AgoEvent evt) {
		// Called when this event occurs.
		DataCursor c = m_attributes.dataCursor();
		// A non-null cursor means a row is selected, which is the precondition modifyViewEntry
		// relies on when it reads the row.
		if (c != null) {
			m_modify.setEnabled(true);
			m_remove.setEnabled(true);
		} else {
			m_modify.setEnabled(false);
			m_remove.setEnabled(false);
		}
	}

	private void handle_m_modify_actionPerformed(ActionEvent evt) {
		// Called when this event occurs.
		modifyViewEntry();
	}

	protected void formLoaded(){
		agDialog.setDialogSystemColors(m_rect, m_ok, m_cancel);
		m_add.setText(RTResources.getString(112));
		m_modify.setText(RTResources.getString(113));
		m_remove.setText(RTResources.getString(114));
		m_ok.setText(RTResources.getString(110));
      m_cancel.setText(RTResources.getString(111));
	}

	private void handle_m_cancel_actionPerformed(ActionEvent evt) {
		// Called when this event occurs.
		closeDialog(null);
	}

	private void handle_m_add_actionPerformed(ActionEvent evt) {
		// Called when this event occurs.
		RTfSpecifyAttributeBase	specifyattr = RTfSpecifyAttribute.getForm();
		// Passes a null name and value, whereas modifyViewEntry passes the selected row's pair, so
		// the same form serves both adding and editing.
		specifyattr.init(m_attrstore, null, null);
		specifyAttribute(specifyattr);
	}

	/**
	 * Casts initialValue to RTAttributeStore, so any other type throws ClassCastException here;
	 * returns true once the view is initialised.
	 */
	public boolean init(String propertyName, Object initialValue, Object arg){
		m_propname = propertyName;
		m_attrstore = (RTAttributeStore)initialValue;

		//
		// Construct the text for the label
		//
		PvIC ic = RTResources.getIC();
		String tag = m_attrstore.getPropertyBag().getExtendedAttributeTag();
		// Message 44 is built with the store's extended-attribute tag inserted, and the result
		// becomes the label prompt.
		String prompt = ic.buildMessage(44, tag, null);
		m_text.setText(prompt);

		//
		// Construct the view format
		//
		AgoViewFormat viewformat = new AgoViewFormat();
   	AgoFontIdentifier fontid = new AgoFontIdentifier("Helvetica", 0, 11);
		AtBorder headerborder = new PvBorderLine3D();
   	Color headerbackground = new Color(224, 224, 224);
      Insets bInsets = m_attributes.getBorder().getBorderInsets(m_attributes);
      // Usable width is the view's width minus the left and right border insets.
      int displaywidth = m_attributes.getSize().width - (bInsets.left + bInsets.right);

		// Construct the header band definition
   	AgoBandFormat bandformat = new AgoBandFormat("Header");
		// Four column spacers and the band indent are taken off before halving; for example, 298
		// usable pixels with a spacer of 2 and an indent of 0 gives 290 and a column size of 145,
		// and integer division drops an odd remainder.
		displaywidth -= ((bandformat.getColumnSpacer() * 4) + bandformat.getIndent());
		int colsize = displaywidth / 2;
   	AgoColumnText columnformat = new AgoColumnText();
   	columnformat.setWidth(colsize);
   	columnformat.setFontIdentifier(fontid);
   	String header = RTResources.getString(45);
   	// Header cells show constant resource strings rather than row data.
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

		// Construct the main band definition
   	bandformat = new AgoBandFormat("Main");
   	columnformat = new AgoColumnText();
   	columnformat.setWidth(colsize);
   	columnformat.setFontIdentifier(fontid);
   	// Rows are read through the property names AttributeName and Value, the same names
   	// modifyViewEntry reads from the cursor, so both places must change together.
   	columnformat.setValueDesc(new TViewValueDescProperty("AttributeName"));
		bandformat.appendColumnFormat(columnformat);
   	columnformat = new AgoColumnText();
   	// Only the first main column is fixed at colsize; this one sizes to its content and can be
   	// wider than its header column.
   	columnformat.setAdjustWidthForContent(true);   // No fixed width
   	columnformat.setFontIdentifier(fontid);
   	columnformat.setValueDesc(new TViewValueDescProperty("Value"));
   	bandformat.appendColumnFormat(columnformat);
   	viewformat.appendBandFormat(bandformat);

   	viewformat.setResizable(true);
   	// The view is bound only after both band formats are complete, using the store's cursor as its
   	// data source.
   	m_attributes.initView(m_attrstore.getCursor(), viewformat);
		return true;
	}

////////////////////////////////////////////////////////////////////////////////
//
//   Implementation
//
////////////////////////////////////////////////////////////////////////////////

	private void specifyAttribute(RTfSpecifyAttributeBase specifyattr){
		String title = RTResources.getString(47);
		// The modal form is expected to return a String array holding the name at index 0 and the
		// value at index 1, or null when dismissed.
		String result[] = (String[])AgaDialog.showFormModally(AtHelper.getFrame(getComponent()), specifyattr, title);
		if(result != null){
			// The pair is written into the store immediately, before the outer dialog's OK or
			// Cancel.
			m_attrstore.setProperty(result[0], result[1]);
		}
		// The view is reloaded even when the form returned null, so it always reflects the store's
		// current contents.
		m_attributes.reload();
	}

	private void modifyViewEntry(){

		// Obtain the current row of the view
		DataCursor c = m_attributes.dataCursor();
		// Reads both fields from the selected row; the cursor is not null here only because Modify
		// is enabled solely after a selection reported a cursor.
		String attrname = (String)c.getProperty("AttributeName");
		String value = (String)c.getProperty("Value");

		// Launch the Specify Extended Attribute dialog box
		RTfSpecifyAttributeBase specifyattr = RTfSpecifyAttribute.getForm();
		specifyattr.init(m_attrstore, attrname, value);
		specifyAttribute(specifyattr);
	}
}
