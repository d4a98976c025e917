package com.syrorio.rt.form;

import com.syrorio.rt.util.Misc;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/*
 * ====================================================================
 * CLASS: AgcIntegerField
 * ====================================================================
 */
/**
 * This class represents a PowerView integer input field.
 */
public class AgcIntegerField extends AgcValueField {
    /**
     * Integer.MAX_VALUE doubles as "no limit" for both minimum and maximum, so it can never be
     * used as a real bound.
     */
    public static final int NO_LIMIT = Integer.MAX_VALUE;

    /*==================== METHODS ====================*/

    /**
     * Construct an AgcIntegerField object.
     */
    public AgcIntegerField() {
        super(108);
    }

    /**
     * Construct an AgcIntegerField object with the specified properties.
     *
     * @param name
     *            the name of the object
     * @param x
     *            the x position of the object
     * @param y
     *            the y position of the object
     * @param width
     *            the width of the object
     * @param height
     *            the height of the object
     */
    public AgcIntegerField(String name, int x, int y, int width, int height) {
        super(name, x, y, width, height, 108);
    }

    /**
     * Get the value of the object, or 0 if the value is null.
     *
     * @return current value of the object
     */
    public int getValue() {
        Number n = (Number) _getValue();
        if (n == null)
            return (0);
        return (n.intValue());
    }

    /**
     * For integer types, get the value of the object. Returns null if the value is null.
     *
     * @return current value of the object
     */
    public Integer getIntegerValue() {
        Object n = _getValue();
        if (n == null)
            return null;
        if (n instanceof Integer)
            return (Integer) n;
        return new Integer(((Number) n).intValue());
    }

    /**
     * For integer types, set the value to the specified Integer object.
     *
     * @param n
     *            the value, maybe null
     */
    public void setIntegerValue(Integer n) {
        _setValue(n, 2);
    }

    /**
     * Set the value of the integer field.
     *
     * @param value
     *            the integer value
     */
    public void setValue(int value) {
        _setValue(Misc.getInteger(value), 2);
    }

    /**
     * Get the maximum value that is allowed for this object. A value of Integer.MAX_VALUE indicates that no maximum is specified.
     *
     * @return value of the object
     */
    public int getMaxValue() {
        return (m_maxValue);
    }

    /**
     * Get the minimum value that is allowed for this object. A value of Integer.MAX_VALUE indicates that no minimum is specified.
     *
     * @return value of the object
     */
    public int getMinValue() {
        return (m_minValue);
    }

    /**
     * Set the maximum value that is allowed for this object.
     *
     * @param value
     *            the maximum value, use Integer.MAX_VALUE for no maximum
     */
    public void setMaxValue(int value) {
        m_maxValue = value;
    }

    /**
     * Set the minimum value that is allowed for this object.
     *
     * @param value
     *            the minimum value, use Integer.MAX_VALUE for no minimum
     */
    public void setMinValue(int value) {
        m_minValue = value;
    }

    /**
     * PRIVATE: Validate the specified value to see if it is okay and return an error message if not. A value outside the limits is
     * set to the nearest limit and a message is returned. NOTE: This is private to the framework.
     */
    public String validateValue(String propertyname, Object value) {
        // A null property name is treated as the value property. Out-of-range values are changed
        // to the nearest limit and also reported, e.g. max 10 and value 15 sets 10 and returns the
        // message for 10.
        if (propertyname == null || propertyname.equalsIgnoreCase(getValuePropertyName())) {
            // no value
            if (value == null)
                return null;

            // get the int value
            int v = ((Number) value).intValue();

            // clamp to the limits
            if (m_maxValue != NO_LIMIT && v > m_maxValue) {
                _setValue(Misc.getInteger(m_maxValue), 2);
                return (FormRsrc.getIC().buildMessage(18, Integer.toString(m_maxValue), null));
            }

            // The maximum is checked first, so with min greater than max a too-large value is set
            // to the maximum.
            if (m_minValue != NO_LIMIT && v < m_minValue) {
                _setValue(Misc.getInteger(m_minValue), 2);
                return (FormRsrc.getIC().buildMessage(19, Integer.toString(m_minValue), null));
            }
        }

        // everything ok
        return null;
    }

    /**
     * Return true if the key can be handled by the field, false if not. This method can be overriden to provide custom filters on the keys that are allowed to be handled by the field.
     *
     * @param keychar
     *            the character of the key, or Character.CHAR_UNDEFINED if no character
     * @param keycode
     *            the key code for the char, if there is no character, only the code can be used
     * @param modifiers
     *            the modifiers
     */
    protected boolean acceptKey(char keychar, int keycode, int modifiers) {
        // always accept non-printable characters
        if (keychar == KeyEvent.CHAR_UNDEFINED)
            return true;
        // Characters outside printable ASCII, 32 to 126, are let through unfiltered.
        if (keychar < 32 || keychar > 126)
            return true;

        // let control and alt characters go through
        if ((modifiers & (InputEvent.CTRL_MASK | InputEvent.ALT_MASK | InputEvent.META_MASK)) != 0)
            return true;

        // only allow numbers
        return "-+0123456789., ".indexOf(keychar) >= 0;
    }

    /*==================== MEMBER VARIABLES ====================*/

    // values
    private int m_maxValue = NO_LIMIT; // the maximum value allowed for this object
    private int m_minValue = NO_LIMIT; // the minimum value allowed for this object
}
