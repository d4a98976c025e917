/*
 * Text field that reports its content as a bound property and checks optional length limits.
 * Content is committed through acceptText, which runs when ENTER posts an action, when focus is
 * lost and when acceptValues is called. Each commit compares _getValue() with m_lastValue and
 * fires a property change only when they differ. Subclasses can veto keystrokes through acceptKey,
 * supply a different value through _getValue and rename the property through getValuePropertyName.
 */
package com.syrorio.rt.jform;

import com.syrorio.rt.atlas.AtFocusManager;
import com.syrorio.rt.event.AgiBindable;
import com.syrorio.rt.form.AgiHelpInfo;
import com.syrorio.rt.form.FormRsrc;
import com.syrorio.rt.util.Misc;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * AgcJTextField mimics java.awt.TextField.
 * It is a base class for other client controls.
 */
public class AgcJTextField extends JTextField implements AgiBindable, AgiHelpInfo, AtFocusManager.AtiSelectAll
{
    public static final String PROPNAME_TEXT = "Text";
    public static final String PROPNAME_VALUE = "Value";
    public static final int NO_LIMIT = Integer.MAX_VALUE;

    public AgcJTextField()
    {
        // Enabling these event types makes the process*Event overrides below run even when no
        // listener of that kind is registered.
        enableEvents(AWTEvent.KEY_EVENT_MASK |
                     AWTEvent.FOCUS_EVENT_MASK |
                     AWTEvent.ACTION_EVENT_MASK);
        // Starts equal to the empty text's value, so a first commit of an unchanged empty field
        // fires nothing.
        m_lastValue = "";
    }


    // Property Access Methods

    public boolean getEmptyStringIsNull() { return m_emptyStringIsNull; }
    public void setEmptyStringIsNull(boolean emptyStringIsNull)
    {
        m_emptyStringIsNull = emptyStringIsNull;
        // Keeps m_lastValue in the same form _getValue() now returns for empty text; otherwise the
        // next commit of an untouched empty field would compare "" with null and fire a spurious
        // change.
        if ( emptyStringIsNull && "".equals(m_lastValue) )
        {
            m_lastValue = null;
        }
        else if ( ! emptyStringIsNull && m_lastValue == null )
        {
            m_lastValue = "";
        }
    }

    public int getMaxLength() { return m_maxLength; }
    public int getMinLength() { return m_minLength; }
    public void setMaxLength(int maxLength) { m_maxLength = maxLength; }
    public void setMinLength(int minLength) { m_minLength = minLength; }


    // Methods to be overridden by subclass

    protected void acceptText()
    {
        firePropertyChange(_getValue());
    }

    protected boolean acceptKey(char keyChar, int keyCode, int modifiers)
    {
        // Default accepts every key; subclasses return false to drop a KEY_TYPED or KEY_PRESSED
        // event (see processKeyEvent).
        return true;
    }

    protected Object _getValue()
    {
        String text = getText();
        if ( "".equals(text) && m_emptyStringIsNull )
        {
            return null;
        }
        return text;
    }

    /**
     * @sssw.ignore
     */
    public void start() {}

    /**
     * @sssw.ignore
     */
    public void stop() {}

    /**
     * @sssw.ignore
     */
    public void close() {}


    // Interface code

    public void setText(String s)
    {
        _setText(s,false);
    }

    protected void _setText(String s, boolean fireEvent)
    {
        if ( s == null )
        {
            s = "";
        }

        // Calling super.setText only on a real difference avoids needless document events when the
        // same text is set again.
        if ( ! Misc.equals(getText(),s) )
        {
            super.setText(s);
        }

        // A false flag (the plain setText path) reports the new value at once; a true flag leaves
        // m_lastValue alone, so the change is reported by the next acceptText.
        if ( !fireEvent )
        {
            firePropertyChange(_getValue());
        }
    }

    private void firePropertyChange(Object newValue)
    {
        // m_lastValue is updated before firing, so a listener that reads the field sees the new
        // value. Example: last "" and new "abc" fires (name, "", "abc"); committing "abc" again
        // fires nothing.
        if ( ! Misc.equals(newValue,m_lastValue) )
        {
            Object oldValue = m_lastValue;
            m_lastValue = newValue;
            firePropertyChange(getValuePropertyName(),oldValue,newValue);
        }
    }

    protected String getValuePropertyName()
    {
        return "Text";
    }

    public String validateValue(String propertyName, Object value)
    {
        // The property name is matched case-insensitively, and a null name is treated as this
        // field's own value property; any other property passes unchecked.
        if ( propertyName != null && ! propertyName.equalsIgnoreCase(getValuePropertyName()) )
        {
            return null;
        }

        if ( value == null )
        {
            return null;
        }

        // Any value is measured by its toString() length. With max 5, "abcdef" (length 6) returns
        // message 20 with "5"; with min 3, "ab" returns message 21 with "3". The maximum is tested
        // first, and NO_LIMIT switches either test off.
        int length = value.toString().length();

        if ( m_maxLength != NO_LIMIT && length > m_maxLength )
        {
            return FormRsrc.getIC().buildMessage(20,Integer.toString(m_maxLength),null);
        }

        if ( m_minLength != NO_LIMIT && length < m_minLength )
        {
            return FormRsrc.getIC().buildMessage(21,Integer.toString(m_minLength),null);
        }

        return null;
    }

    public void acceptValues()
    {
        acceptText();
    }


    // Interface to java.awt.TextField

    public void processKeyEvent(KeyEvent ev)
    {
        // Key-released events always pass through; typed and pressed events reach the superclass
        // only when acceptKey allows them, and otherwise they are consumed so the text stays
        // unchanged.
        if ( ev.getID() != KeyEvent.KEY_TYPED &&
             ev.getID() != KeyEvent.KEY_PRESSED ||
             acceptKey(ev.getKeyChar(),ev.getKeyCode(),ev.getModifiers()) )
        {
            super.processKeyEvent(ev);
        }
        else
        {
            ev.consume();
        }
    }

    public void postActionEvent()
    {
        // Action listeners run before the commit, so they see the old m_lastValue and the value
        // property change comes after them.
        super.postActionEvent();
        acceptText();
    }

    public void processFocusEvent(FocusEvent ev)
    {
        if ( ev.getID() == FocusEvent.FOCUS_LOST )
        {
            // Committing before super.processFocusEvent makes the value change reach listeners
            // before any focus listener learns of the loss.
            acceptText();
        }

        super.processFocusEvent(ev);
    }

    // A pressed ENTER key is turned into an action event here

    protected void processComponentKeyEvent(KeyEvent ev)
    {
        // postActionEvent both notifies action listeners and commits the text through acceptText.
        if ( ev.getID() == KeyEvent.KEY_PRESSED &&
             ev.getKeyCode() == KeyEvent.VK_ENTER )
        {
            postActionEvent();
            // With action listeners the field's own ENTER binding would post the action again;
            // without them ENTER goes on to the default button.
            if ( getActionListeners().length > 0 )
            {
                ev.consume();
            }
        }
        else
        {
            super.processComponentKeyEvent(ev);
        }
    }


    // Interface to AgiHelpInfo

    public String getHelpInfo()
    {
        return m_helpString;
    }

    public void setHelpInfo(String helpString)
    {
        m_helpString = helpString;
    }

    public String getHelpString()
    {
        return m_helpString;
    }


    // Data

    private int m_maxLength = NO_LIMIT;
    /**
     * NO_LIMIT is the default for both limits, so validateValue checks no length until a setter is
     * called.
     */
    private int m_minLength = NO_LIMIT;
    private boolean m_emptyStringIsNull;

    /**
     * Last value reported through a property change; this is the reference every commit compares
     * against.
     */
    private Object m_lastValue;
    /**
     * Returned by both getHelpInfo and getHelpString.
     */
    private String m_helpString;
}
