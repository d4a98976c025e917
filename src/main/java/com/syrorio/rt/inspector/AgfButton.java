package com.syrorio.rt.inspector;

import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.tview.AgiViewForm;
import com.syrorio.rt.tview.TViewValueDescProperty;
import com.syrorio.rt.util.AgiRowCursor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JButton;

/**
 * Inspector cell showing a button labelled with the column's Msg (or the value). A click sets the
 * property to the column's Argument, or to TRUE when there is none.
 */
public class AgfButton extends AgfForm implements AgiViewForm
{
    public JButton Button;

    protected AgiRowCursor m_row;
    protected TViewValueDescProperty m_prop;
    protected Hashtable m_properties;

    public AgfButton()
    {
        setTransparent(true);
        setName(getClass().getSimpleName());
        setBounds(10, 10, 160, 20);
        // Button is created before addControls() and formLoaded() run, because the formLoaded() of
        // subclasses styles it through setLinkLook().
        Button = new JButton();
        Button.setName("Button");
        Button.setBounds(0, 0, 160, 20);
        Button.setMargin(new Insets(0, 2, 0, 2));
        Button.setFont(new Font("SansSerif", Font.PLAIN, 11));
        addControls();
        formLoaded();
    }

    protected void addAllFormControls()
    {
        add(Button);
        // The form itself receives the click, and actionPerformed routes it to pressed().
        Button.addActionListener(this);
    }

    public void actionPerformed(ActionEvent evt)
    {
        // Actions from any other source keep the form's own handling.
        if (evt.getSource() == Button)
            pressed();
        else
            super.actionPerformed(evt);
    }

    /**
     * Shows the button as a link: underlined blue text without a border.
     */
    protected void setLinkLook()
    {
        Button.setBorderPainted(false);
        // Without a border or a filled content area, only the text shows.
        Button.setContentAreaFilled(false);
        Button.setForeground(Color.blue);
        Button.setHorizontalAlignment(JButton.LEFT);
        Button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // JButton has no underline setting of its own, so the underline comes from a derived font.
        Hashtable attrs = new Hashtable();
        attrs.put(java.awt.font.TextAttribute.UNDERLINE, java.awt.font.TextAttribute.UNDERLINE_ON);
        Button.setFont(Button.getFont().deriveFont(attrs));
    }

    protected void pressed()
    {
        // initViewForm must have run first, because it sets m_properties, m_prop and m_row.
        Object arg = m_properties.get("Argument");
        m_prop.setValue(m_row, arg == null ? Boolean.TRUE : arg);
    }

    public void doLayout()
    {
        // The button fills the whole cell at every layout. The constructor's bounds only apply
        // until then.
        Button.setSize(getSize());
    }

    public void initViewForm(AgiRowCursor row, Object inf)
    {
        // inf is { value desc, Msg text, Hashtable of Argument, Argument2, Title, Msg, Property }
        Object[] data = (Object[])inf;
        m_row = row;
        m_prop = (TViewValueDescProperty)data[0];
        // The column's properties are kept for pressed() and for subclasses that read Argument,
        // Argument2 and Property.
        m_properties = (Hashtable)data[2];
        // The column's Msg labels the button; without one the property's value does.
        Object text = (data[1] == null || "".equals(data[1])) ? m_prop.getValue(row) : data[1];
        // A null value shows as an empty label.
        Button.setText(text == null ? "" : text.toString());
    }
}
