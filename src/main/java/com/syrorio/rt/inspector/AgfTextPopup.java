/*
 * Provides a one-row inspector editor for a single property: an editable text field that writes
 * each typed change straight to the bound property, and a button that asks the property to run a
 * popup editor. initViewForm binds the row cursor and property, and it must run before any edit or
 * click, since both handlers dereference m_prop. displayValue and the text-change handler share
 * the m_inSetDisplay flag, so a value shown by the code is not echoed back into the property.
 * doLayout keeps the button pinned to the right edge and stretches the text field to fill the
 * rest.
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
public class AgfTextPopup extends AgfForm implements AgiViewForm, ActionListener, AgiPropertyValidationListener {

    /**
     * True only while displayValue is setting the text, so handle_DisplayText_valueChanged can
     * tell updates made by the code from typing.
     */
    private boolean m_inSetDisplay;
    /**
     * Row cursor and property set by initViewForm; every read and write of the edited value goes
     * through this pair.
     */
    private AgiRowCursor				m_row;
    private TViewValueDescProperty 		m_prop;


    public JButton  PopupButton;
    public AgcJTextField  DisplayText;

    // other instance data
    private String  				m_title;
    /**
     * Editor class name taken from the "Argument2" setting and passed in the popup editor request.
     */
    private String  				m_expClass;
    private Object  				m_value;
    /**
     * Value of the "Argument" setting, passed unchanged as the popup editor's argument.
     */
    private Object  				m_arg;

    /**
     * Constructs a generic form.
     */
    public AgfTextPopup(){

        // construct the form components and attach all it's event listeners
        try {
            this.setTransparent(true);
            this.setBackground(Color.lightGray);
            this.setBackgroundImageMode( 2 );
            this.agData.setDataMode( 3 );

            this.agDataMgr.setAutomaticValidationUI( true );

            this.setName("AgfTextPopup");
            this.setBounds(10, 10, 160, 20);

            // construct the component
            PopupButton =  new JButton();
            PopupButton.setName("PopupButton");
            PopupButton.setBounds(143, 0, 17, 20);
            PopupButton.setContentAreaFilled(true);
            PopupButton.setBorderPainted(true);
            PopupButton.setMargin(new Insets(0, 0, 0, 0));
            PopupButton.setHorizontalAlignment(AbstractButton.CENTER);
            PopupButton.setVerticalAlignment(AbstractButton.CENTER);
            PopupButton.setHorizontalTextPosition(AbstractButton.LEFT);
            PopupButton.setVerticalTextPosition(AbstractButton.CENTER);
            // Placeholder caption; formLoaded replaces it with PvrInspector.getString(28).
            PopupButton.setText("900");
            PopupButton.setFont(new Font("SansSerif", Font.PLAIN, 12));

            // construct the component
            DisplayText =  new AgcJTextField();
            DisplayText.setName("DisplayText");
            DisplayText.setBounds(0, 0, 143, 20);
            DisplayText.setFont(new Font("SansSerif", Font.PLAIN, 11));
            DisplayText.setHorizontalAlignment(2);
            DisplayText.setMargin(new Insets(0, 0, 0, 0));
            DisplayText.setEditable(true);
            DisplayText.setForeground(Color.black);
            DisplayText.setBackground(Color.white);
            DisplayText.setMaxLength(java.lang.Integer.MAX_VALUE);
            DisplayText.setMinLength(java.lang.Integer.MAX_VALUE);

        } catch ( Exception e ) {
            // A failure here is only printed; the calls after the try still run with whatever
            // components were built.
            AGC.printStackTrace(e);
        }
        this.addControls();
        this.addBindings();
				Component tmp[] = {DisplayText, PopupButton};
				// Tab moves from the text field to the button.
				this.setUserDefinedTabOrder(tmp);
				this.formLoaded();
    }

    /**
     * Method to add all controls for the form to the content pane.
     */
    protected void addAllFormControls(){

        add( PopupButton );
        // Registers this form so actionPerformed can route button clicks; the text field gets no
        // action listener here.
        PopupButton.addActionListener( this );
        add( DisplayText );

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
        // Clicks from any other source fall through to the base form's handling.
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
        // Both Value and Text changes count as typing; the guard drops the change events raised
        // while displayValue sets the text itself.
        if (("Value".equals(prop) || "Text".equals(prop)) && !m_inSetDisplay)
	        typedValue();
    }

    /**
     * Performed when a <b>PopupButton</b> button is clicked.
     */
    private void handle_PopupButton_actionPerformed ( ActionEvent e ){
        PropertyValueEditorInfo info = new PropertyValueEditorInfo();

        info.m_EditorClassName = m_expClass;
        info.m_PropertyName = m_title;
        // Fetched fresh from the property rather than from the text field, so the editor starts
        // from the stored value.
        info.m_InitialValue = m_prop.getValue(m_row);
        info.m_Arg = m_arg;
        info.m_ParentFrame = AtHelper.getWindow(getComponent());

        // hand the editor request to the property; any result comes back in m_Result
        m_prop.setValue(m_row, info);

        // A null result leaves both the text field and the property unchanged.
        if (info.m_Result != null)
        {
            // Shown first under the display guard so the text change does not trigger typedValue,
            // then written once explicitly on the next line.
            displayValue(info.m_Result);
            m_prop.setValue(m_row, info.m_Result);
        }
    }

    /**
     * Method to handle any initialization that is required after form is loaded
     */
    protected void formLoaded(){
    		PopupButton.setMargin(PropertyEditor.POPUP_BUTTON_MARGIN);
        this.PopupButton.setText(PvrInspector.getString(28));
    }

    /**
     * Method used to handle layout
     */
    public void doLayout(){
      Dimension size = this.getSize();
      Rectangle popupButtonBounds = PopupButton.getBounds();
      Rectangle displayTextBounds = DisplayText.getBounds();

      // dx is how far the button's right edge sits from the form's right edge. With the initial
      // layout (button at 143, width 17, form 160) it is 0; widening the form to 200 gives dx =
      // 40, which moves the button to 183 and makes the text field 183 wide. Because it starts
      // from the current bounds, a later call with no size change gives 0.
      int dx = size.width - (popupButtonBounds.x + popupButtonBounds.width);

      PopupButton.setLocation(popupButtonBounds.x + dx, popupButtonBounds.y);
      DisplayText.setSize(displayTextBounds.width + dx, displayTextBounds.height);
    }

    /**
     * Method that saves off the text box value to the data property.
     */
    protected void typedValue()
    {
    	// Writes the raw text as a String, whatever type the property held before.
    	m_prop.setValue(m_row, DisplayText.getText());
    }

    /**
     * Displays the value in the textbox.
     */
    protected void displayValue(Object value)
    {
    	try
    	{
    		m_inSetDisplay = true;
    		// Null clears the field; any other value is shown through toString.
    		DisplayText.setText(value == null ? null : value.toString());
    	}
    	finally
    	{
    		// Cleared in finally so an exception in setText cannot leave later typing ignored.
    		m_inSetDisplay = false;
    	}
    }

    public void initViewForm(AgiRowCursor row, Object inf)
    {
        m_row = row;

        // inf must be an Object[] of at least three entries: index 0 holds the property and index
        // 2 a Hashtable of settings; index 1 is not read here.
        Object[] data = (Object[])inf;
        m_prop = (TViewValueDescProperty)data[0];

        Hashtable properties = (Hashtable)data[2];
        m_arg = properties.get("Argument");
        m_expClass = (String)properties.get("Argument2");
        // The "Property" setting becomes the property name given to the popup editor.
        m_title = (String)properties.get("Property");

        // Shows the current value under the display guard, so initialisation does not write it
        // back.
        displayValue(m_prop.getValue(m_row));
    }
}
