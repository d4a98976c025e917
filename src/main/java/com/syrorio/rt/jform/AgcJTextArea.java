package com.syrorio.rt.jform;

import com.syrorio.rt.event.AgiBindable;
import com.syrorio.rt.form.AgiHelpInfo;
import com.syrorio.rt.form.FormRsrc;
import com.syrorio.rt.util.Misc;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;

/**
 * A text area whose Text property change fires when the text is set
 * or when focus is lost, not as each character is typed.
 */
public class AgcJTextArea extends JTextArea implements AgiBindable, AgiHelpInfo {
public static final int NO_LIMIT = Integer.MAX_VALUE;
public static final String PROPNAME_TEXT = "Text";

/**
 * Create a new JTextArea.
 */
public AgcJTextArea() {
    super();
    // process focus events directly on this component
    enableEvents(AWTEvent.FOCUS_EVENT_MASK);

    // Starts as "", matching empty text, so the first focus loss on an empty area fires nothing.
    m_lastValue = "";
}

public boolean getEmptyStringIsNull() {
    return m_emptyStringIsNull;
}

public void setEmptyStringIsNull(boolean emptyStringIsNull) {
    m_emptyStringIsNull = emptyStringIsNull;
    // Keeps the stored value in the same form _getValue returns, so switching the mode alone does
    // not fire a change on the next focus loss.
    if (emptyStringIsNull && "".equals(m_lastValue)) {
        m_lastValue = null;
    }
    else if (!emptyStringIsNull && m_lastValue == null) {
        m_lastValue = "";
    }
}

public int getMaxLength() {
    return m_maxLength;
}

public int getMinLength() {
    return m_minLength;
}

public void setMaxLength(int maxLength) {
    m_maxLength = maxLength;
}

public void setMinLength(int minLength) {
    m_minLength = minLength;
}

/**
 * Get the current text. Fire a value changed event.
 */
private void acceptText() {
    firePropertyChange(_getValue());
}

/**
 * Get the current string.
 * null if empty string and EmptyStringIsNull is true
 */
private Object _getValue() {
    String text = getText();
    if ("".equals(text) && m_emptyStringIsNull) {
        return null;
    }
    else {
        return text;
    }
}

/**
 * Start the field. Does not do anything.
 */
public void start() {
}


/**
 * Stop the field. Does not do anything.
 */
public void stop() {
}

/**
 * Release resources held by this field. Does nothing.
 */
public void close() {
}

/**
 * Set the text. Set to the empty string if null is supplied.
 *
 *@param text The new text.
 */
public void setText(String text) {
    // Programmatic setText always fires a change when the value differs.
    _setText(text,
        false    // fire a property change
        );
}

/**
 * Process focus events and fire a Text property change when focus is lost
 * and the value has changed.
 *
 *@param event The focus event
 */
protected void processFocusEvent(FocusEvent event) {

    // Text typed by the user is published only when focus is lost, not per keystroke.
    if (event.getID() == FocusEvent.FOCUS_LOST) {
        acceptText();
    }
    super.processFocusEvent(event);
}

/**
 * Set the text. Set to the empty string if null is supplied.
 *
 *@param text The new text.
 *@param suppressFire True to skip firing a property change.
 */
private void _setText(String text, boolean suppressFire) {
    if (text == null) {
        text = "";
    }
    // Text is replaced only when it differs, so equal text does not reset the document and caret.
    if (!Misc.equals(getText(), text)) {
        super.setText(text);
    }
    if (!suppressFire) {
        firePropertyChange(_getValue());
    }
}
/**
 * Sent when the textarea value has changed to a different value.
 *
 *@param newValue The value of the textarea now.
 */
private void firePropertyChange(Object newValue) {
    // Fires only when the value differs from the last one fired, so repeated focus losses with the
    // same text stay silent.
    if (!Misc.equals(newValue, m_lastValue)) {
        Object oldValue = m_lastValue;
        m_lastValue = newValue;
        firePropertyChange(PROPNAME_TEXT, oldValue, newValue);
    }
}


/**
 * Validate the length of the value against MaxLength and MinLength.
 * A null value always passes.
 * @param propertyName The property to validate. null validates all.
 * @param value The value to validate.
 * @return The user->string error message or null if the condition is ok.
 * @see com.syrorio.rt.event.AgiValidationControl
 */
public String validateValue(String propertyName, Object value) {
    if (propertyName == null || propertyName.equalsIgnoreCase("Text")) {
        // nothing to check for nulls
        if (value == null) {
            return null;
        }
        // check sizes
        int length = value.toString().length();
        // NO_LIMIT turns each check off; both limits default to it. The length is of the value's
        // toString form.
        if (m_maxLength != NO_LIMIT && length > m_maxLength) {
            return FormRsrc.getIC().buildMessage(20,
                Integer.toString(m_maxLength), null);
        }
        if (m_minLength != NO_LIMIT && length < m_minLength) {
            return FormRsrc.getIC().buildMessage(21,
                Integer.toString(m_minLength), null);
        }
    }

    return null;
}

// accept the values from the gui.
public void acceptValues() {
    acceptText();
}

public String getHelpInfo() {
    return m_helpString;
}

public void setHelpInfo(String helpString) {
    m_helpString = helpString;
}

/**
 * Returns the context-sensitive help string associated with this object.
 *
 *@return the help string.
 */

public String getHelpString(){
    return m_helpString;
}


private String m_helpString;
private int m_maxLength = NO_LIMIT;
private int m_minLength = NO_LIMIT;

private boolean m_emptyStringIsNull;

private Object m_lastValue;
}
