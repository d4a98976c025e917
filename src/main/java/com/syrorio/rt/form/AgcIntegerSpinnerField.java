/*
 * A composite integer input that places an AgcIntegerField text field and an AgcSpinner side by
 * side in one panel. Text edits, spinner steps and the field's own property changes all feed two
 * tracked values: m_lastvalue, the last committed value, and m_lastmodvalue, the pending value
 * while the user types or spins. handleModified fires value-changing events for pending edits, and
 * handleValueChanged fires property-change events once the field reports a change. Key, mouse and
 * focus events from the inner field are repackaged with this panel as their source and passed to
 * the panel's inherited processing. Value, limits, formatting and selection are held by the field
 * and delegated to it.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiValueChangingListener;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.util.AgiTabstopHandler;
import com.syrorio.rt.util.Misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This class represents a PowerView integer input field with a spinner.
 *
 */
public class AgcIntegerSpinnerField extends PvBasePanel implements TextListener, AgiValueChangingListener, PropertyChangeListener, KeyListener, MouseListener, MouseMotionListener, FocusListener,
        AgiTabstopHandler {
    public static final String PROPNAME_VALUE = "Value";
    public static final int NO_LIMIT = Integer.MAX_VALUE;

    public AgcIntegerSpinnerField() {
        setTransparent(true);
        // setForeground, setBackground and setFont also call createField, so whichever runs first
        // creates the field and later calls reuse that same instance.
        createField();
        add(m_field);
        m_spinner = new AgcSpinner(true);
        add(m_spinner.getComponent());
        validate();
        // Listeners are registered only after both children exist and are laid out, so no callback
        // can reach a null m_field or m_spinner.
        m_spinner.addAgiValueChangingListener(this);
        m_field.addPropertyChangeListener(this);
        m_field.addTextListener(this);
        m_field.addKeyListener(this);
        m_field.addMouseListener(this);
        m_field.addMouseMotionListener(this);
        m_field.addFocusListener(this);
        m_increment = 1;
        // The committed value starts as 0, not null, so an empty field whose getIntegerValue
        // returns null counts as different on its first property change and fires an event.
        m_lastvalue = m_lastmodvalue = Misc.getInteger(0);

        // tabstops
        m_tabstops = new Component[1];
        m_tabstops[0] = m_field;
    }

    private void createField() {
        // Idempotent: the field is built at most once, however many setters call this.
        if (m_field == null)
            m_field = new AgcIntegerField();
    }

    // PRIVATE: propagate the focus event
    // NOTE: This is private to the framework
    protected void processFocusEvent(FocusEvent event) {
        super.processFocusEvent(event);
        // The panel is not focus-traversable itself, so any focus it receives is handed straight
        // to the text field.
        if (event.getID() == FocusEvent.FOCUS_GAINED)
            m_field.requestFocus();
    }

    public boolean isFocusTraversable() {
        return false;
    }

    public Component[] getTabOrder() {
        return m_tabstops;
    }

    public void doLayout() {
        Rectangle b = bounds();
        int w = b.width;
        int h = b.height;
        // The spinner is the narrower of 60% of the height and 40% of the width. For 100x20 that
        // is min(12, 40) = 12, so the field is 88 wide and the spinner sits at x=88, y=2, 12x16.
        // For 20x20 it is min(12, 8) = 8.
        int spinnerWidth = Math.min((int) (h * 0.6), (int) (w * 0.4));
        m_field.reshape(0, 0, w - spinnerWidth, h);
        m_spinner.setBounds(w - spinnerWidth, 2, spinnerWidth, h - 4);
    }

    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        m_field.setEnabled(enable);
        m_spinner.setEnabled(enable);
    }

    /**
     * Set the amount to change the spinner on each click.
     *
     * @param increment
     *            the amount to change the spinner on each click
     */
    public void setIncrement(int increment) {
        m_increment = increment;
    }

    /**
     * Get the amount to change the spinner on each click.
     *
     * @return the amount to change the spinner on each click
     */
    public int getIncrement() {
        return m_increment;
    }

    // Receive a propertyChange event from the field and report a value
    // change if the value differs from the last one.
    public void propertyChange(PropertyChangeEvent event) {
        handleValueChanged();
    }

    // text has been modified for a textlistener
    public void textValueChanged(TextEvent event) {
        // Each text edit reports the field's current parsed value as pending; fromSpinner is
        // false, so the typed text is left as it is.
        handleModified(getIntegerValue(), false);
    }

    // Receive a AgiValueChangingEvent for the spinner
    // Note: The event cancelled flag is ignored.
    public void valueChanging(AgoPropertyChangeEvent event) {
        Object source = event.getSource();
        if (source == m_spinner) {
            // A CLICKED event only makes the field accept its current text; it does not step the
            // value.
            if ("CLICKED".equals(event.getPropertyName())) {
                m_field.acceptText();
            } else {
                // get the change for the spinner
                int dir = ((Integer) event.getNewValue()).intValue();
                // Only the sign of the spinner's value is used, so each event moves the value by
                // exactly one increment.
                if (dir == 0)
                    return;

                // get the new integer
                int newValue;
                if (dir > 0) {
                    // getValue returns 0 for an empty field, so spinning from empty starts at 0. A
                    // step that would pass a limit is dropped, not clamped: with max 10, value 9
                    // and increment 5, 14 > 10 and the value stays 9. Integer.MAX_VALUE means no
                    // limit.
                    newValue = getValue() + m_increment;
                    if (getMaxValue() != Integer.MAX_VALUE && newValue > getMaxValue())
                        return;
                } else {
                    newValue = getValue() - m_increment;
                    if (getMinValue() != Integer.MAX_VALUE && newValue < getMinValue())
                        return;
                }

                // handle modification
                handleModified(Misc.getInteger(newValue), true);
            }
        }
    }

    public void addAgiValueChangingListener(AgiValueChangingListener listener) {
        m_helper.addValueChangingListener(listener);
    }

    public void removeAgiValueChangingListener(AgiValueChangingListener listener) {
        m_helper.removeValueChangingListener(listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        m_helper.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        m_helper.removePropertyChangeListener(listener);
    }

    // handle modification of the value - notify listeners of the
    // change if necessary
    private void handleModified(Integer value, boolean fromSpinner) {
        // The comparison is against the committed value, not the pending one, so a pending value
        // that returns to the committed value fires nothing and leaves m_lastmodvalue unchanged.
        if (!Misc.equals(m_lastvalue, value)) {
            m_lastmodvalue = value;
            if (fromSpinner)
                m_field._setText(value.toString(), -1);
            // The event carries the committed value as old and the pending value as new, with
            // change source 1.
            m_helper.fireValueChangingEvent(PROPNAME_VALUE, m_lastvalue, m_lastmodvalue, 1);
        }
    }

    // handle value change - notify listeners of the change if necessary
    private void handleValueChanged() {
        Integer value = getIntegerValue();
        if (!Misc.equals(m_lastvalue, value)) {
            // The old value is captured before the overwrite so the event reports what was
            // committed before. Both tracked values are then set equal, which ends any pending
            // edit.
            Integer oldvalue = m_lastvalue;
            m_lastvalue = value;
            m_lastmodvalue = m_lastvalue;
            m_helper.firePropertyChangeEvent(PROPNAME_VALUE, oldvalue, m_lastvalue, 1);
        }
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Revalidating after a resize makes doLayout resize the field and spinner to the new
        // bounds.
        validate();
    }

    public void setSize(int width, int height) {
        super.setSize(width, height);
        validate();
    }

    public boolean getEditable() {
        return m_field.getEditable();
    }

    public void setEditable(boolean b) {
        m_field.setEditable(b);
    }

    public Color getTextColor() {
        return getForeground();
    }

    public Color getForeground() {
        // The foreground is read from the field's text color, not from the panel, so getTextColor
        // and getForeground always agree with what is drawn.
        return m_field.getTextColor();
    }

    public void setTextColor(Color color) {
        setForeground(color);
    }

    public void setForeground(Color color) {
        createField();
        m_field.setForeground(color);
    }

    public Color getBackgroundColor() {
        return getBackground();
    }

    public void setBackgroundColor(Color backgroundcolor) {
        setBackground(backgroundcolor);
    }

    public void setBackground(Color backgroundcolor) {
        // The background is set on both the field and the panel, so the area around the spinner
        // matches the field.
        createField();
        m_field.setBackground(backgroundcolor);
        super.setBackground(backgroundcolor);
    }

    public void select(int start, int end) {
        m_field.select(start, end);
    }

    public void selectAll() {
        m_field.selectAll();
    }

    public int getSelectionStart() {
        return m_field.getSelectionStart();
    }

    public int getSelectionEnd() {
        return m_field.getSelectionEnd();
    }

    public String getSelectedText() {
        return m_field.getSelectedText();
    }

    public String getText() {
        return m_field.getText();
    }

    public void setText(String value) {
        m_field.setText(value);
    }

    public String getDisplayPattern() {
        return m_field.getDisplayPattern();
    }

    public void setDisplayPattern(String pattern) {
        m_field.setDisplayPattern(pattern);
    }

    public int getDisplayStyle() {
        return m_field.getDisplayStyle();
    }

    public void setDisplayStyle(int style) {
        m_field.setDisplayStyle(style);
    }

    public int getValue() {
        return m_field.getValue();
    }

    public void setValue(int value) {
        m_field.setValue(value);
    }

    public Integer getIntegerValue() {
        return m_field.getIntegerValue();
    }

    public void setIntegerValue(Integer value) {
        m_field.setIntegerValue(value);
    }

    public int getMaxValue() {
        return m_field.getMaxValue();
    }

    public int getMinValue() {
        return m_field.getMinValue();
    }

    public void setMaxValue(int value) {
        m_field.setMaxValue(value);
    }

    public void setMinValue(int value) {
        m_field.setMinValue(value);
    }

    public void setToolTipText(String text) {
        super.setToolTipText(text);
        // Set on every part, since the mouse can rest over either child.
        m_field.setToolTipText(text);
        m_spinner.setToolTipText(text);
    }

    public void setFont(Font f) {
        super.setFont(f);
        createField();
        m_field.setFont(f);
    }

    // access to the internal fields
    protected AgcIntegerField _getTextField() {
        return m_field;
    }

    protected AgcSpinner _getSpinner() {
        return m_spinner;
    }

    public Dimension getPreferredSize() {
        // The preferred size is the field's alone; doLayout then takes the spinner's width out of
        // that space.
        return m_field.getPreferredSize();
    }

    public void keyPressed(KeyEvent e) {
        // Every key, mouse and focus callback below follows this pattern, so to code on the panel
        // the events look as if they came from the panel itself.
        super.processKeyEvent(PvControlHelper.repackageKeyEvent(e, this));
    }

    public void keyTyped(KeyEvent e) {
        super.processKeyEvent(PvControlHelper.repackageKeyEvent(e, this));
    }

    public void keyReleased(KeyEvent e) {
        super.processKeyEvent(PvControlHelper.repackageKeyEvent(e, this));
    }

    public void mousePressed(MouseEvent e) {
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseReleased(MouseEvent e) {
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseClicked(MouseEvent e) {
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseEntered(MouseEvent e) {
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseExited(MouseEvent e) {
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseMoved(MouseEvent e) {
        super.processMouseMotionEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseDragged(MouseEvent e) {
        super.processMouseMotionEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void focusGained(FocusEvent e) {
        super.processFocusEvent(PvControlHelper.repackageFocusEvent(e, this));
    }

    public void focusLost(FocusEvent e) {
        super.processFocusEvent(PvControlHelper.repackageFocusEvent(e, this));
    }

    private AgcIntegerField m_field;
    private AgcSpinner m_spinner;
    private int m_increment;
    private Integer m_lastvalue;
    private Integer m_lastmodvalue;
    /**
     * Holds only m_field, as filled in by the constructor.
     */
    private Component[] m_tabstops; // array of transient components that are part of the containing form's tab order
}
