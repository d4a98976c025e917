/*
 * Pairs an AgcJIntegerField with an AgcJSpinner in one panel and presents them to the form as a
 * single integer control. Spinner ticks step the field's value by the increment, within the
 * field's limits. Value, limit, text, selection and display settings go straight to the field,
 * which owns all state except the increment and the focus and last-value tracking. Value changes
 * from the field arrive as property change or action events and are re-fired from this panel only
 * when they differ from the value it last reported. Key, mouse and focus events from the children
 * are repackaged with this panel as their source and run through the panel's own processing.
 */
package com.syrorio.rt.jform;

import com.syrorio.rt.form.PvBasePanel;
import com.syrorio.rt.form.PvControlHelper;
import com.syrorio.rt.util.Misc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** <b>AgcJIntegerSpinnerField</b> is a complex component combining an
  * integer field with a spinner that steps its value up and down.
  *
  */
public class AgcJIntegerSpinnerField
extends PvBasePanel
implements PropertyChangeListener, ActionListener, KeyListener, MouseListener, MouseMotionListener, FocusListener {
    /** Identifies changes to a <i>Value</i> property.
      *
      */
    public static final String  PROPNAME_VALUE="Value";

    /** Alternative to using Integer.MAX_VALUE as the max value to indicate
      * that there is no limit.
      *
      */
    public static final int     NO_LIMIT=Integer.MAX_VALUE;
    
    public AgcJIntegerSpinnerField() {
        super();

        setTransparent(true);
        
        createField();

        add(m_field);

        m_spinner = new AgcJSpinner(true);
        add(m_spinner.getComponent());
        
        validate();

        // Listening for spinner presses lets mousePressed turn a first click into a focus request.
        m_spinner.addMouseListener(this);

        m_spinner.addActionListener(this);
        m_field.addActionListener(this);
        // Property changes from the field feed handleValueChanged, which re-fires Value from this
        // panel.
        m_field.addPropertyChangeListener(this);
        m_field.addKeyListener(this);
        m_field.addMouseListener(this);
        m_field.addMouseMotionListener(this);

        m_field.addFocusListener(this);
        
        m_increment = 1;
        // Seeds the last reported value, so the first differing Value from the field triggers a
        // change event.
        m_lastvalue = Misc.ZERO;
        
        m_field.setBackground(Color.white);
    }
    
    /**
     * Creates the field only once. setFont, setForeground and setBackground also call it, so they
     * work even if run before the constructor's own call, while m_field is still null.
     */
    private void createField() {
        if(m_field==null) {
            m_field = new AgcJIntegerField();
        }
    }
    
    /**
      * Overriden in order to pass focus on to the inner field so that keyboard input works.
      */
    protected void processFocusEvent(FocusEvent event) {
        super.processFocusEvent(event);
        
        // Focus given to the panel is handed on to the inner field so that typing reaches it.
        if(event.getID() == FocusEvent.FOCUS_GAINED)
            m_field.requestFocus();
    }
    
    /**
      * Overriden in order to guarantee that we can get a focusGained event
      */
    public boolean isFocusTraversable() {
    	// Returns true unconditionally so the panel itself can receive FOCUS_GAINED and pass it
    	// on.
    	return true;
    }
    
    public void doLayout() {
        Rectangle b = bounds();
        int w = b.width;
        int h = b.height;

        // The spinner width is 60% of the height, capped at 40% of the width. E.g. 100x30 gives
        // min(18, 40) = 18, so the field is 82 wide and the spinner sits at x=82, 18x26, inset 2
        // pixels top and bottom.
        int spinnerWidth = Math.min((int) (h * 0.60), (int) (w * 0.40));
        
        m_field.reshape(0, 0, w - spinnerWidth, h);
        m_spinner.setBounds(w - spinnerWidth, 2, spinnerWidth, h - 4);
    }
    
    public void setEnabled(boolean enable) {
        // Acts only on an actual change, keeping the panel, field and spinner enabled or disabled
        // together.
        if(isEnabled() != enable) {
            super.setEnabled(enable);
            
            m_field.setEnabled(enable);
            
            m_spinner.setEnabled(enable);
        }
    }
    
    public void setIncrement(int increment) {
        m_increment = increment;
    }
    
    public int getIncrement() {
        return(m_increment);
    }

    /**
      * Overriden in order to ensure that certain property change events that are fired by internal
      * components are redirected to be posted by this object and not the internal child components.
      * Properties mapped for redirection purposes: <i>Value</i>.
      */
    public void propertyChange(PropertyChangeEvent event) {
        Object source = event.getSource();
        String prop   = event.getPropertyName();
        
        // Only the field's Value changes are forwarded; other properties and sources are ignored
        // here.
        if(source == m_field) {
            if(PROPNAME_VALUE.equals(prop)) {
                handleValueChanged();
            }
        }
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        String prop= event.getActionCommand();
        
        if(source == m_spinner) {
            // Pressing a spinner button first commits any typed text, so the ticks that follow
            // step from what the user sees.
            if(("UpPushed".equals(prop)) || ("DownPushed".equals(prop))) {
                m_field.acceptText();
            }
            else if(("UpTick".equals(prop)) || ("DownTick".equals(prop))) {
                // Each tick moves by m_increment, and a step that would pass a set limit is
                // dropped, not clamped; e.g. value 9, increment 2 and max 10 give 11, so the tick
                // is ignored and 9 stays.
                int newValue;
                
                if("UpTick".equals(prop)) {
                    newValue = getValue() + m_increment;
                    
                    int maxValue = getMaxValue();
                    
                    if((maxValue != NO_LIMIT) && (newValue > getMaxValue()))
                        return;
                }
                else {
                    newValue = getValue() - m_increment;

                    if((getMinValue() != NO_LIMIT) && (newValue < getMinValue()))
                        return;
                }
                
                // The stepped value is written into the field as text, not through setValue.
                m_field._setText(Integer.toString(newValue), -1);
            }
        }
        else if(source == m_field) {
            // An action event from the field re-checks the value in the same way as a property
            // change.
            handleValueChanged();
        }
    }

    private void handleValueChanged() {
        Integer value=getIntegerValue();
        
        // A repeated value fires nothing. Otherwise m_lastvalue is updated before firing, so the
        // next comparison uses the new value.
        if(Misc.equals(m_lastvalue, value) == false) {
            Integer oldvalue = m_lastvalue;
            
            m_lastvalue = value;
            
            firePropertyChange(PROPNAME_VALUE, oldvalue,  m_lastvalue);
        }
    }
    
    /**
      * Overriden in order to assure that we have the opportunity to validate the spinner.
      */
    public void reshape(int x, int y, int width, int height) {
        super.reshape(x, y, width, height);
        // Validating after a resize makes doLayout run again, so the field and spinner follow the
        // new bounds.
        validate();
    }
    
    /*** EDITABLE CONFIGURATION ***/

    public boolean isEditable() {
        return m_field.isEditable();
    }
    
    public void setEditable(boolean b) {
        m_field.setEditable(b);
    }

    /*** COLOR CONFIGURATION ***/

    public void setForeground(Color color) {
        createField();
        m_field.setForeground(color);
        
        super.setForeground(color);
    }
    
    public void setBackground(Color backgroundcolor) {
        createField();
        m_field.setBackground(backgroundcolor);
        
        super.setBackground(backgroundcolor);
    }

    /*** SELECTION MANAGEMENT ***/
    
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

    /*** INTERNAL TEXT MANAGEMENT ***/

    public String getText() {
        return(m_field.getText());
    }
    
    public void setText(String value) {
        m_field.setText(value);
    }
    
    /*** VALUE HANDLING ***/

    public String getDisplayPattern() {
        return(m_field.getDisplayPattern());
    }

    public void setDisplayPattern(String pattern) {
        m_field.setDisplayPattern(pattern);
    }

    public int getDisplayStyle() {
        return(m_field.getDisplayStyle());
    }

    public void setDisplayStyle(int style) {
        m_field.setDisplayStyle(style);
    }

    /**
     * An empty field reads as 0 here; getIntegerValue returns null instead.
     */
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

    /**
     * The limits live in the field, so both its validateValue clamping and the tick checks in
     * actionPerformed use them.
     */
    public void setMaxValue(int value) {
        m_field.setMaxValue(value);
    }

    public void setMinValue(int value) {
        m_field.setMinValue(value);
    }
    
    public void setFont(Font f) {
        super.setFont(f);
        
        createField();
        m_field.setFont(f);
    }
    
    /*** INTERNAL COMPONENT ACCESS ***/
    
    protected AgcJIntegerField _getTextField() {
        return m_field;
    }
    
    protected AgcJSpinner _getSpinner() {
        return m_spinner;
    }

    /*** SIZING SUPPORT ***/

    /**
      * Overriden to report the preferred size of the inner field.
      */
    public Dimension getPreferredSize() {
        // Reports only the field's preferred size; doLayout then takes the spinner's width out of
        // that space.
        return m_field.getPreferredSize();
    }
    
    /*** OVERRIDEN EVENT HANDLERS ***/
    
    public void keyPressed(KeyEvent e) {
        // Key events from the field are given this panel as their source and run through the
        // panel's own key processing, so listeners added to the panel see them.
        super.processKeyEvent(PvControlHelper.repackageKeyEvent(e, this));
    }
    
    public void keyTyped(KeyEvent e) {
        super.processKeyEvent(PvControlHelper.repackageKeyEvent(e, this));
    }
    
    public void keyReleased(KeyEvent e) {
        super.processKeyEvent(PvControlHelper.repackageKeyEvent(e, this));
    }

    public void mousePressed(MouseEvent e) {
		Object src = e.getSource();
		if(m_spinner.equals(src)) {
			// A press on the spinner while the field lacks focus only moves focus to the field and
			// returns, so that press is not passed on to the panel's mouse listeners.
			if (m_haveFocus == false) {
				m_field.requestFocus();

				return;
			}
		}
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
        // m_haveFocus tracks the inner field's focus for mousePressed; the event is then re-fired
        // as the panel's own.
        m_haveFocus = true;
        
        super.processFocusEvent(PvControlHelper.repackageFocusEvent(e, this));
    }
    
    public void focusLost(FocusEvent e) {
        m_haveFocus = false;

        super.processFocusEvent(PvControlHelper.repackageFocusEvent(e, this));
    }

    
    private AgcJIntegerField        m_field;
    private AgcJSpinner             m_spinner;
    
    /**
     * The step applied per spinner tick; it is 1 unless changed with setIncrement.
     */
    private int                     m_increment;
    
    /**
     * The last Value this panel reported, which handleValueChanged compares against.
     */
    private Integer                 m_lastvalue;

	/**
	 * True while the inner field holds focus.
	 */
	private boolean					m_haveFocus;
    
}
