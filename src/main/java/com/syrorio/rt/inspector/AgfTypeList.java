/*
 * Provides a small in-place editor with a combo box and an "X" button for choosing a property's
 * data type in a tree view. formLoaded fills the combo box with pairs of a type name and a
 * one-character code. initViewForm must run before any user edit, because it binds the editor to a
 * row and a TViewValueDescProperty. After that, a combo box change writes the chosen code to that
 * property for that row, and the delete button writes the DELETE_PROPERTY sentinel. The m_inDlg
 * and m_deleted flags stop programmatic updates, and anything after a delete, from writing back.
 */
package com.syrorio.rt.inspector;

import com.syrorio.rt.event.AgiPropertyValidationListener;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.jform.AgcJComboBox;
import com.syrorio.rt.jform.AgoDisplayValue;
import com.syrorio.rt.tview.AgiViewForm;
import com.syrorio.rt.tview.TViewValueDescProperty;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgoValidationException;
import com.syrorio.rt.util.Misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.plaf.basic.BasicBorders;

/**
 * In-place editor for choosing a property's data type
 */
public class AgfTypeList extends AgfForm implements AgiViewForm,
ActionListener, AgiPropertyValidationListener
{

    /**
     * Each code is paired by index with m_typenames, so both arrays must keep the same length and
     * order, 19 entries each.
     */
    private static char[] m_values =
    { 'z', 'b', 'B', 'y', 'c', 'Z', 'D', 'd', 'f', 'i', 'L', 'l', 'N', 'X',
        's', 'S', 't', 'T', 'U' };
    private static String[] m_typenames =
    { "Blob", "Boolean", "Byte", "Bytearray", "Char", "Clob", "Date", "Double",
        "Float", "Int", "Link", "Long", "Numeric", "Other", "Short", "String",
        "Time", "Timestamp", "Uuid" };
    private String m_selectedtype;
    /**
     * Holds the last chosen or initial code, starting at "S", the code paired with "String".
     */
    private String m_selectedvalue = "S";
    private String m_valuestring; // Handy order string, from m_values
    /**
     * Stays true while the form itself fills or sets the combo box, so a valueChanged arriving
     * then returns early instead of writing to m_prop.
     */
    private boolean m_inDlg = false;
    /**
     * Once set, it is never cleared, so every later combo box change is ignored.
     */
    private boolean m_deleted = false;
    private AgiRowCursor m_row;
    private TViewValueDescProperty m_prop;
    
    
    public JButton DeleteButton;
    public AgcJComboBox Combobox1;
    
         
    public AgfTypeList()
    {
        try 
        {
            setTransparent(true);
            setBackground(Color.lightGray);
            setBackgroundImageMode(2);
            agData.setDataMode(3);
            agDataMgr.setAutomaticValidationUI(true);

            setName("AgfTypeList");
            // The delete button's right edge, x 79 plus width 17, ends at 96, one pixel inside
            // this 97-wide form; doLayout keeps that gap.
            setBounds(10,10,97,27);
            
            DeleteButton = new JButton();
            DeleteButton.setName("DeleteButton");
            DeleteButton.setBounds(79,2,17,20);
            DeleteButton.setContentAreaFilled(true);
            DeleteButton.setBorderPainted(true);
            DeleteButton.setMargin(new Insets(0, 0, 0, 0));
            DeleteButton.setHorizontalAlignment(0);
            DeleteButton.setVerticalAlignment(0);
            DeleteButton.setHorizontalTextPosition(2);
            DeleteButton.setVerticalTextPosition(0);
            DeleteButton.setText("X");
            DeleteButton.setFont(new Font("SansSerif", 0, 11));
            
            Combobox1 = new com.syrorio.rt.jform.AgcJComboBox();
            Combobox1.setName("Combobox1");
            Combobox1.setBounds(0,3,75,20);
            Combobox1.setFont(new Font("SansSerif", 0, 11));
            DefaultComboBoxModel Combobox1Model = new DefaultComboBoxModel();
            // This empty model is replaced by the populated one in formLoaded, which runs at the
            // end of the constructor.
            Combobox1.setModel(Combobox1Model);
        } catch (Exception e){
            // Construction errors are only printed, and setup continues with the controls and
            // bindings that follow.
            AGC.printStackTrace(e);
        }
        addControls();
        addBindings();
        Component[] tabOrder = { Combobox1,DeleteButton  };
        setUserDefinedTabOrder(tabOrder);
        formLoaded();
    }
    

    
    protected void addAllFormControls()
    {
        add(DeleteButton);
        // Registering this form is what routes delete clicks into actionPerformed.
        DeleteButton.addActionListener(this);
        add(Combobox1);
    }
    
    protected void addBindings()
    {
        // Registers the combo box's "Value" with the data manager for validation events.
        agDataMgr.addValidationEvent(Combobox1,"Value");
        addExpDependencies();
    }

    public void actionPerformed(ActionEvent evt)
    {
        Object src = evt.getSource();
        if( src == DeleteButton )
        {
            handle_DeleteButton_actionPerformed(evt);
            return;
        }
        // Any source other than the delete button goes to AgfForm's own handler.
        super.actionPerformed(evt);
    }

    public void valueChanged(AgoPropertyChangeEvent evt)
    {
        Object src = evt.getSource();
        if( src == Combobox1 )
        {
            handle_Combobox1_valueChanged(evt);
            return;
        }
    }

    /**
     * Performs no checks and never throws, so every combo box value passes validation.
     */
    public void validationTest(AgoPropertyChangeEvent evt)
    throws AgoValidationException
    {
    }
    
    public void validationFailed(AgoPropertyChangeEvent evt)
    throws AgoValidationException
    {
    }
    
    /**
     * Handle Combobox1 ValueChanged event
     */
    private void handle_Combobox1_valueChanged(AgoPropertyChangeEvent evt)
    {
        if(m_deleted)
            return;
        
        String value = (String)Combobox1.getValue();
        if( value != null )
        {
            // Skips changes caused by this form's own calls, and also re-entrant changes triggered
            // while m_prop.setValue below is running.
            if( m_inDlg )
                return;
            
            m_selectedvalue = value;
            m_inDlg = true;
            m_prop.setValue(m_row,value);
            m_inDlg = false;
        }
        
    }
    
    protected void formLoaded()
    {
        DeleteButton.setMargin(PropertyEditor.POPUP_BUTTON_MARGIN);
        Combobox1.setBorder(new BasicBorders.FieldBorder(Color.darkGray, Color.black, Color.lightGray, Color.white));
        // The row count of 19 equals the number of type codes, so the whole list shows without
        // scrolling.
        Combobox1.setMaximumRowCount(19);
        m_valuestring = new String(m_values);
        m_inDlg = true;
        Vector v = new Vector();
        for (int i = 0; i < m_values.length; i++)
        {
            String itemText = m_typenames[i];
            // Cuts the i-th code out of m_valuestring as a one-character string; for example, i =
            // 1 gives "b", shown as "Boolean".
            Object itemValue = new String(m_valuestring.substring(i, i+1));
            AgoDisplayValue displayValue = new AgoDisplayValue(itemText, itemValue);
            v.addElement(displayValue);
        }
        DefaultComboBoxModel m = new DefaultComboBoxModel(v);
        Combobox1.setModel(m);
        m_inDlg = false;
    }
    
    /**
     * Keeps the delete button at the right edge and stretches the combo box
     * to fill the remaining width.
     */
    public void doLayout ()
    {
        Dimension size = getSize();
        Rectangle delButtonBounds = DeleteButton.getBounds();
        Rectangle textBounds = Combobox1.getBounds();

        // Worked example: the form widens to 150 with the button at x 79 and width 17, so dx = 150
        // - 96 = 54, the button moves to x 133, and the combo box grows from 75 to 129.
        int dx = size.width - (delButtonBounds.x + delButtonBounds.width);
        DeleteButton.setLocation(delButtonBounds.x + dx, delButtonBounds.y);
        Combobox1.setSize(textBounds.width + dx, textBounds.height);
    }
    
    
    /**
     * Handle DeleteButton ActionPerformed event
     */
    private void handle_DeleteButton_actionPerformed(ActionEvent evt)
    {
        // The flag is set before the write, so any combo box change triggered by the delete does
        // not write a new type afterwards.
        m_deleted = true;
        m_prop.setValue(m_row,AgiEditablePropertyBag.DELETE_PROPERTY);
    }

    /**
     * Stores the initial value, if any. Always returns true.
     */
    public boolean init(String propertyName, Object initialValue, Object arg)
    {
        // A non-null value that is not a String throws ClassCastException here.
        if( initialValue != null ) m_selectedvalue = (String)initialValue;
        return true;
    }
    
    /**
     * Associates this inplace control with a particular row in the tree view
     * representation and shows the row's current value.
     */
    public void initViewForm(AgiRowCursor row, Object data)
    {
        m_inDlg = true;
        m_row = row;
        // The caller must pass an Object[] whose first element is the row's
        // TViewValueDescProperty.
        Object[] userData = (Object[])data;
        m_prop = (TViewValueDescProperty)userData[0];
        String initValue = (String)m_prop.getValue(m_row);
        if (Misc.emptyString(initValue))
            initValue = "Boolean";
        Combobox1.setValue(initValue);
        m_inDlg = false;
    }

}
