/*
 * Provides a one-row inspector editor like AgfTextPopup with an added delete button. The text
 * field writes typed text to the bound property, the popup button asks the property to run an
 * editor, and the delete button writes a fixed marker string to the property. initViewForm must
 * bind the row cursor and property before any edit or click. m_inSetDisplay is shared by
 * displayValue and the text-change handler so that values shown by the code are not written back.
 * m_deleted, once set by a delete click, makes typedValue drop every later typed edit. The state
 * fields are protected so that subclasses such as AgfTextPopupDelValidation can reuse them.
 */
package com.syrorio.rt.inspector;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.event.AgiPropertyValidationListener;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.jform.AgcJTextField;
import com.syrorio.rt.tview.AgiViewForm;
import com.syrorio.rt.tview.TViewValueDescProperty;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgoValidationException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JButton;

/**
 * Class to edit a String Property
 */
public class AgfTextPopupDel extends AgfForm implements AgiViewForm, ActionListener, AgiPropertyValidationListener {

    protected String  				m_title;
    protected String  				m_expClass;
    protected Object  				m_arg;
    /**
     * Set by the delete click; nothing in these classes clears it, so for the rest of this
     * instance's life typed text is not saved.
     */
    protected boolean				m_deleted;
    /**
     * True only while displayValue sets the text, so the change handler can ignore updates made by
     * the code itself.
     */
    protected boolean				m_inSetDisplay;

    /**
     * Row cursor and property bound by initViewForm; all reads and writes of the value in this
     * class go through them.
     */
    private AgiRowCursor			m_row;
    private TViewValueDescProperty 	m_prop;


    public AgcJTextField  DisplayText;
    public JButton  PopupButton;
    public JButton  DeleteButton;

    /**
     * Constructs a generic form.
     */
    public AgfTextPopupDel(){

        // construct the form components and attach all it's event listeners
        try {
            this.setTransparent(true);
            this.setBackground(Color.lightGray);
            this.setBackgroundImageMode( 2 );
            this.agData.setDataMode( 3 );

            this.agDataMgr.setAutomaticValidationUI( true );

            this.setName("AgfTextPopupDel");
            this.setBounds(10, 10, 160, 20);

            // construct the component
            DisplayText =  new AgcJTextField();
            DisplayText.setName("DisplayText");
            // Initial layout across the 160-pixel form: text field 0 to 126, popup button 126 to
            // 143, delete button 143 to 160.
            DisplayText.setBounds(0, 0, 126, 20);
            DisplayText.setFont(new Font("SansSerif", Font.PLAIN, 11));
            DisplayText.setHorizontalAlignment(2);
            DisplayText.setMargin(new Insets(0, 0, 0, 0));
            DisplayText.setEditable(true);
            DisplayText.setForeground(Color.black);
            DisplayText.setBackground(Color.white);
            DisplayText.setMaxLength(java.lang.Integer.MAX_VALUE);
            DisplayText.setMinLength(java.lang.Integer.MAX_VALUE);

            // construct the component
            PopupButton =  new JButton();
            PopupButton.setName("PopupButton");
            PopupButton.setBounds(126, 0, 17, 20);
            PopupButton.setContentAreaFilled(true);
            PopupButton.setBorderPainted(true);
            PopupButton.setMargin(new Insets(0, 0, 0, 0));
            PopupButton.setHorizontalAlignment(AbstractButton.CENTER);
            PopupButton.setVerticalAlignment(AbstractButton.CENTER);
            PopupButton.setHorizontalTextPosition(AbstractButton.LEFT);
            PopupButton.setVerticalTextPosition(AbstractButton.CENTER);
            // Placeholder captions; formLoaded replaces this one and the delete button's with
            // PvrInspector strings 28 and 27.
            PopupButton.setText("...");
            PopupButton.setFont(new Font("SansSerif", Font.PLAIN, 11));

            // construct the component
            DeleteButton =  new JButton();
            DeleteButton.setName("DeleteButton");
            DeleteButton.setBounds(143, 0, 17, 20);
            DeleteButton.setContentAreaFilled(true);
            DeleteButton.setBorderPainted(true);
            DeleteButton.setMargin(new Insets(0, 0, 0, 0));
            DeleteButton.setHorizontalAlignment(AbstractButton.CENTER);
            DeleteButton.setVerticalAlignment(AbstractButton.CENTER);
            DeleteButton.setHorizontalTextPosition(AbstractButton.LEFT);
            DeleteButton.setVerticalTextPosition(AbstractButton.CENTER);
            DeleteButton.setText("X");
            DeleteButton.setFont(new Font("SansSerif", Font.PLAIN, 11));

        } catch ( Exception e ) {
            // Only printed; the setup calls below still run.
            AGC.printStackTrace(e);
        }
        this.addControls();
        this.addBindings();
        // Tab order follows the left-to-right layout.
        Component tmp[] = {DisplayText, PopupButton, DeleteButton};
        this.setUserDefinedTabOrder(tmp);
        this.formLoaded();
    }

    /**
     * Method to add all controls for the form to the content pane.
     */
    protected void addAllFormControls(){

        add( DisplayText );
        add( PopupButton );
        // Both buttons report to this form, where actionPerformed tells them apart by source.
        PopupButton.addActionListener( this );
        add( DeleteButton );
        DeleteButton.addActionListener( this );

    }

		/**
		 * Method to add data bindings, and any initial dependencies.
		 */
		protected void addBindings(){

				this.agDataMgr.addValidationEvent( DisplayText, "Text" );

				this.addExpDependencies();
		}

    /**
     * Method used to route <b>actionPerformed</b> events.
     */
    public void actionPerformed( ActionEvent evt ){
        Object source =  evt.getSource();
        if (source == PopupButton) {
            this.handle_PopupButton_actionPerformed(evt);
            return;
        }
        if (source == DeleteButton) {
            this.handle_DeleteButton_actionPerformed(evt);
            return;
        }
        // Any other source goes to the base form.
        super.actionPerformed(evt);
    }

    /**
     * Method used to route <b>valueChanged</b> events.
     */
    public void valueChanged( AgoPropertyChangeEvent evt ){
        Object source =  evt.getSource();
        if (source == DisplayText) {
            this.handle_DisplayText_valueChanged(evt);
            return;
        }
    }

    /**
     * Method used to route <b>validationTest</b> events.
     */
    public void validationTest( AgoPropertyChangeEvent evt ) throws AgoValidationException{
    }

    /**
     * Method used to route <b>validationFailed</b> events.
     */
    public void validationFailed( AgoPropertyChangeEvent evt ) throws AgoValidationException{
    }

    /**
     * Performed when a <b>DisplayText</b> value has changed.
     */
    private void handle_DisplayText_valueChanged ( AgoPropertyChangeEvent e ){
        String prop = e.getPropertyName();
        // Value and Text changes both count as typing unless displayValue is the one changing the
        // text.
        if (("Value".equals(prop) || "Text".equals(prop)) && !m_inSetDisplay)
        	typedValue();
    }

    /**
     * Method to handle any initialization that is required after form is loaded
     */
    protected void formLoaded(){
      DeleteButton.setMargin(PropertyEditor.POPUP_BUTTON_MARGIN);
    	PopupButton.setMargin(PropertyEditor.POPUP_BUTTON_MARGIN);
		this.DeleteButton.setText(PvrInspector.getString(27));
        this.PopupButton.setText(PvrInspector.getString(28));
    }

    /**
     * Method used to handle layout
     */
    public void doLayout(){
      Dimension size = this.getSize();
      Rectangle deleteButtonBounds = DeleteButton.getBounds();
      Rectangle popupButtonBounds = PopupButton.getBounds();
      Rectangle displayTextBounds = DisplayText.getBounds();

      // Offset of the delete button's right edge from the form's right edge. At the starting width
      // of 160 the delete button ends at 143 + 17 = 160, so dx is 0. Widened to 200, dx = 40: the
      // delete button moves to 183, the popup button to 166 and the text field grows to 166,
      // keeping both 17-pixel buttons flush at the right.
      int dx = size.width - (deleteButtonBounds.x + deleteButtonBounds.width);

      DeleteButton.setLocation(deleteButtonBounds.x + dx, deleteButtonBounds.y);
      PopupButton.setLocation(popupButtonBounds.x + dx, popupButtonBounds.y);
      DisplayText.setSize(displayTextBounds.width + dx, displayTextBounds.height);
    }

    /**
     * Performed when a <b>PopupButton</b> button is clicked.
     */
    private void handle_PopupButton_actionPerformed ( ActionEvent e ){
        PropertyValueEditorInfo info = new PropertyValueEditorInfo();

        info.m_EditorClassName = m_expClass;
        info.m_PropertyName = m_title;
        // Read from the property, not the text field, so the editor starts from the stored value.
        info.m_InitialValue = m_prop.getValue(m_row);
        info.m_Arg = m_arg;
        info.m_ParentFrame = AtHelper.getWindow(getComponent());

        // hand the editor request to the property; any result comes back in m_Result
        m_prop.setValue(m_row, info);

        // A null result leaves the field and the property unchanged; otherwise the value is shown
        // under the display guard and then stored.
        if (info.m_Result != null)
        {
        	displayValue(info.m_Result);
            m_prop.setValue(m_row, info.m_Result);
        }
    }

    /**
     * Performed when a <b>DeleteButton</b> button is clicked.
     */
    private void handle_DeleteButton_actionPerformed ( ActionEvent e ){
    	// Set before the write, so typedValue ignores every text change from here on.
    	m_deleted = true;
    	// A fixed marker string stands for the delete and is written as the property value in the
    	// same way as typed text.
    	m_prop.setValue(m_row,"__Ag__[Delete]__");
    }

    /**
     * Displays the value in the textbox.
     */
    protected void displayValue(Object value)
    {
    	try
    	{
    		m_inSetDisplay = true;
    		// The cast means a non-String value throws ClassCastException, while null clears the
    		// field; finally still resets the guard.
    		DisplayText.setText((String)value);
    	}
    	finally
    	{
    		m_inSetDisplay = false;
    	}
    }

    /**
     * Saves the entered text to the property unless it was deleted.
     */
    protected void typedValue()
    {
    	if (!m_deleted)
			m_prop.setValue(m_row, DisplayText.getText());
    }

    public void initViewForm(AgiRowCursor row, Object inf)
    {
        m_row = row;

        // inf must be an Object[] with the property at index 0 and a Hashtable of settings at
        // index 2; index 1 is not read.
        Object[] data = (Object[])inf;
        m_prop = (TViewValueDescProperty)data[0];

        Hashtable properties = (Hashtable)data[2];
        // "Argument" and "Argument2" become the popup editor's argument and class name, and
        // "Property" becomes its property name.
        m_arg = properties.get("Argument");
        m_expClass = (String)properties.get("Argument2");
        m_title = (String)properties.get("Property");

        // Displayed under the guard so initialisation does not write the value back.
        displayValue(m_prop.getValue(m_row));
    }
}
