/*
 * Builds a form that asks for an attribute name and a value, with each label placed above its text
 * field. The constructor creates and adds the controls, routes the OK and Cancel clicks to
 * actionPerformed, sets tab order and the default and cancel buttons, and finishes with
 * formLoaded, which loads captions from RTResources. init then gives the attribute store and
 * initial text. OK rejects empty or reserved names and otherwise closes with both strings; Cancel
 * closes with null.
 */
package com.syrorio.rt.rtcontrol;

import com.syrorio.rt.application.AgaApplication;
import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.form.AgcLabel;
import com.syrorio.rt.form.AgcRectangle;
import com.syrorio.rt.form.AgcTextField;
import com.syrorio.rt.gui.AgoColorManager;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.rteditor.RTAttributeStore;
import com.syrorio.rt.rteditor.RTResources;
import com.syrorio.rt.util.AGC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * RTfSpecifyAttribute customer form.
 */
public class RTfSpecifyAttribute_MD extends RTfSpecifyAttributeBase implements ActionListener
{    
    /**
     * Filled in by init and consulted only in validateControls for the reserved-name test; it
     * remains null until init is called.
     */
    private RTAttributeStore    m_attrstore;

    public AgcLabel m_attributelabel;
    public AgcTextField m_attribute;
    public AgcLabel m_valuelabel;
    public AgcTextField m_value;
    public AgcButtonImage m_ok;
    public AgcButtonImage m_cancel;
    public AgcRectangle m_rect;
    
    /**
     * This is the Form constructor.
     */
    public RTfSpecifyAttribute_MD()
    {
        // A failure while building controls is printed and swallowed, so the constructor still
        // runs addControls and formLoaded afterwards.
        try
        {
            setTransparent(false);
            setBackground(AgoColorManager.getColor(224,224,224));
            setBackgroundImageMode(2);
            agData.setDataMode(3);
            agDataMgr.setAutomaticValidationUI(true);
            setName("RTfSpecifyAttribute_MD");
            // The form is 335 by 130. Each field is 305 wide from x 15, ending at x 320, and sits
            // 20 pixels below its label: y 25 under y 5, and y 75 under y 55.
            setBounds(10,10,335,130);
            m_attributelabel = new AgcLabel();
            m_attributelabel.setName("m_attributelabel");
            m_attributelabel.setBounds(15,5,310,20);
            m_attributelabel.setText("Attribute name:");
            m_attributelabel.setBorderStyle(0);
            m_attributelabel.setTransparent(true);
            m_attributelabel.setTextStyle(0);
            m_attributelabel.setForeground(Color.black);
            m_attributelabel.setTextShadowColor(Color.darkGray);
            m_attributelabel.setTextHighlightColor(Color.gray);
            m_attributelabel.setBackground(Color.lightGray);
            m_attributelabel.setJustification(0);
            m_attributelabel.setWordWrap(false);
            m_attributelabel.setFont(new Font("Helvetica",Font.PLAIN,11));
            m_attribute = new AgcTextField();
            m_attribute.setName("m_attribute");
            m_attribute.setBounds(15,25,305,20);
            m_attribute.setFont(new Font("Helvetica",Font.PLAIN,11));
            m_attribute.setEditable(true);
            m_attribute.setForeground(Color.black);
            m_attribute.setBackground(Color.white);
            m_attribute.setMaxLength(Integer.MAX_VALUE);
            m_attribute.setMinLength(Integer.MAX_VALUE);
            m_valuelabel = new AgcLabel();
            m_valuelabel.setName("m_valuelabel");
            m_valuelabel.setBounds(15,55,315,20);
            m_valuelabel.setText("Value:");
            m_valuelabel.setBorderStyle(0);
            m_valuelabel.setTransparent(true);
            m_valuelabel.setTextStyle(0);
            m_valuelabel.setForeground(Color.black);
            m_valuelabel.setTextShadowColor(Color.darkGray);
            m_valuelabel.setTextHighlightColor(Color.gray);
            m_valuelabel.setBackground(Color.lightGray);
            m_valuelabel.setJustification(0);
            m_valuelabel.setWordWrap(false);
            m_valuelabel.setFont(new Font("Helvetica",Font.PLAIN,11));
            m_value = new AgcTextField();
            m_value.setName("m_value");
            m_value.setBounds(15,75,305,20);
            m_value.setFont(new Font("Helvetica",Font.PLAIN,11));
            m_value.setEditable(true);
            m_value.setForeground(Color.black);
            m_value.setBackground(Color.white);
            m_value.setMaxLength(Integer.MAX_VALUE);
            m_value.setMinLength(Integer.MAX_VALUE);
            m_ok = new AgcButtonImage();
            m_ok.setName("m_ok");
            // OK covers x 195 to 255 and Cancel covers x 255 to 335, so the buttons touch and
            // Cancel ends at the form's right edge. The trailing spaces in the captions are
            // replaced in formLoaded.
            m_ok.setBounds(195,110,60,21);
            m_ok.setText("OK ");
            m_ok.setForeground(Color.white);
            m_ok.setFont(new Font("Helvetica",Font.BOLD,16));
            m_ok.setHoverMode(true);
            m_ok.setHoverTextColor(Color.black);
            m_ok.setBezeled(false);
            m_ok.setTransparent(true);
            m_cancel = new AgcButtonImage();
            m_cancel.setName("m_cancel");
            m_cancel.setBounds(255,110,80,21);
            m_cancel.setText("Cancel ");
            m_cancel.setForeground(Color.white);
            m_cancel.setFont(new Font("Helvetica",Font.BOLD,16));
            m_cancel.setHoverMode(true);
            m_cancel.setHoverTextColor(Color.black);
            m_cancel.setBezeled(false);
            m_cancel.setButtonGroup("DefaultButtonGroup");
            m_cancel.setTransparent(true);
            m_rect = new AgcRectangle();
            m_rect.setName("m_rect");
            // A strip 335 wide from y 109 to 130 behind the button row; formLoaded colours it
            // together with both buttons.
            m_rect.setBounds(0,109,335,21);
            m_rect.setColor(Color.lightGray);
            m_rect.setBorderStyle(0);
            m_rect.setText("");
            m_rect.setFont(new Font("Helvetica",Font.PLAIN,11));
            m_rect.setForeground(Color.black);
            m_rect.setTransparent(false);
        }
        catch (Exception ex)
        {
            AGC.printStackTrace(ex);
        }
        // The controls must already exist when addControls runs, and formLoaded comes last so its
        // resource captions win over the literals.
        addControls();
        addBindings();
        // Tab order runs name field, value field, OK, Cancel, leaving out the labels and the
        // strip.
        Component tabOrder[] = {m_attribute,m_value,m_ok,m_cancel};
        setUserDefinedTabOrder(tabOrder);
        setDefaultButton(m_ok);
        setCancelButton(m_cancel);
        formLoaded();
    }

    /**
     * Places each control on the form and makes this form the action listener of OK and Cancel,
     * which sends their clicks to actionPerformed.
     */
    protected void addAllFormControls()
    { 
        add(m_attributelabel);
        add(m_attribute);
        add(m_valuelabel);
        add(m_value);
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
     * This method is called when a component is clicked on or a menu item is
     * selected.
     */
    public void actionPerformed(ActionEvent evt)
    {
        // Only the two buttons are handled here, matched by identity; other sources go to the
        // superclass.
        Object src = evt.getSource();
        if (src == m_ok)
            handle_m_ok_actionPerformed(evt);
        else if (src == m_cancel)
            handle_m_cancel_actionPerformed(evt);
        else
            super.actionPerformed(evt);
    }

    /**
     * actionPerformed method for m_ok.
     */
    private void handle_m_ok_actionPerformed(ActionEvent evt)
    {
        // Validation failure leaves the form open, with the error shown and focus in the name
        // field.
        if(validateControls())
        {
            // The array holds the name at index 0 and the value at index 1, read from the fields
            // when OK is pressed.
            String results[] = { m_attribute.getText(), m_value.getText() };
            closeDialog(results);
        }
    }
    
    /**
     * The <code>formLoaded</code> method is called after the Form is constructed
     * and after <code>addControls</code> has been called. It is intended to
     * provide a way to perform any processing necessary to prepare the Form for
     * display.
     */
    protected void formLoaded() // called after addControls()
    {
        // Texts 108 to 111 replace the captions from the constructor, so the visible wording comes
        // from the resources.
        agDialog.setDialogSystemColors(m_rect, m_ok, m_cancel);
        m_attributelabel.setText(RTResources.getString(108));
        m_valuelabel.setText(RTResources.getString(109));
        m_ok.setText(RTResources.getString(110));
        m_cancel.setText(RTResources.getString(111));
    }
    
    /**
     * actionPerformed method for m_cancel.
     */
    private void handle_m_cancel_actionPerformed(ActionEvent evt)
    {
        // Closing with null rather than the two-string array is what distinguishes Cancel from OK.
        closeDialog(null);
    }
    
    /**
     * Initialize this dialog
     * 
     * @param attrstore
     *            The attribute store
     * @param attribute
     *            The attribute to display
     * @param value
     *            The attribute's current value
     */
    public void init(RTAttributeStore attrstore, String attribute, String value)
    {
        // Run this after construction, since it sets text on fields the constructor made. The
        // store must be set before OK validates a non-empty name.
        m_attrstore = attrstore;
        m_attribute.setText(attribute);
        m_value.setText(value);
    }
    
    private boolean validateControls()
    {
        String errmsg = null;
        
        String attrname = m_attribute.getText();
        // Empty means null or zero length only; a name such as " " (length 1) continues to the
        // reserved-name check.
        if(attrname == null || attrname.length() == 0)
        {
            errmsg = RTResources.getString(48);
        }
        else if(m_attrstore.getPropertyBag().isReservedAttribute(attrname))
        {
            // Only a non-empty name that the store's property bag calls reserved gets here;
            // message 49 includes that name.
            PvIC ic = RTResources.getIC();
            errmsg = ic.buildMessage(49, attrname, null);
        }
        
        if(errmsg != null)
        {
            // The error appears over the top-level window and focus moves back to the name field;
            // returning false keeps the form open.
            AgaApplication.displayError(getTopLevelWindow(), errmsg);
            m_attribute.requestFocus();
            return false;
        }
        
        return true;
    }
}
