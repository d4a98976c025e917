package com.syrorio.rt.jform;

import com.syrorio.rt.event.AgiBindable;
import com.syrorio.rt.form.AgiHelpInfo;
import com.syrorio.rt.form.FormRsrc;
import com.syrorio.rt.util.Misc;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;

import javax.swing.JEditorPane;

/**
 * <b>AgcJEditorPane</b> is a specialized version of <b>JEditorPane</b>
 * that provides length validation and fires a <i>Text</i> property change
 * when its input is accepted.
 *
 */
public class AgcJEditorPane
extends JEditorPane
implements AgiBindable, AgiHelpInfo {
    /** Alternative to using Integer.MAX_VALUE as the max length to indicate
      * that there is no maximum limit that needs to be enforced.
      *
      * <p class=relatedItem>This same value can be used to indicate that
      * there is no lower limit that needs to be enforced.</p>
      *
      */
    public static final int         NO_LIMIT=Integer.MAX_VALUE;
    
    /** Identifies changes to the <i>Text</i> property.
      *
      */
    public static final String      PROPNAME_TEXT="Text";
    
    /** Creates a new <b>AgcJEditorPane</b> instance.
      *
      */
    public AgcJEditorPane() {
        super();
        
        // Focus events must be enabled so that processFocusEvent runs and text is accepted on
        // focus loss.
        enableEvents(AWTEvent.FOCUS_EVENT_MASK);
        
        m_lastValue = "";
    }

    /** On input, does the string consisting of zero characters get
      * converted to the <i>null</i> value?
      *
      */
    public boolean getEmptyStringIsNull() {
        return(m_emptyStringIsNull);
    }
    
    /** Specifies how an empty string gets handled when accepting input. If
      * the empty string is to be treated as the <i>null</i> value, set this
      * to <i>true</i>; otherwise, set this to <i>false</i>.
      *
      */
    public void setEmptyStringIsNull(boolean b) {
        m_emptyStringIsNull = b;

        // Keeps m_lastValue in the same form _getValue now produces, so switching modes alone does
        // not count as a change.
        if((b) && ("".equals(m_lastValue))) {
            m_lastValue = null;
        }
        else if((!b) && (m_lastValue==null)) {
            m_lastValue = "";
        }
    }
    
    /** Returns the maximum number of characters that can be entered.
      *
      * <p class="relatedItem">If unbounded (no limiting exists),
      * {@link #NO_LIMIT} will be returned.</p>
      *
      */
    public int getMaxLength() {
        return(m_maxLength);
    }
    
    /** Returns the minimum number of characters that can be entered.
      *
      * <p class="relatedItem">If unbounded (no limiting exists),
      * {@link #NO_LIMIT} will be returned.</p>
      *
      */
    public int getMinLength() {
        return(m_minLength);
    }

    public void setMaxLength(int length) {
        m_maxLength = length;
    }

    public void setMinLength(int length) {
        m_minLength = length;
    }

    private void acceptText() {
        firePropertyChange(_getValue());
    }
    
    private Object _getValue() {
        String s=getText();

        // With empty-as-null on, "" is reported as null; otherwise the text is returned unchanged,
        // never null.
        if(("".equals(s)) && (m_emptyStringIsNull)) {
            return(null);
        }
        else {
            return(s);
        }
    }

    public void start() {
    }
    
    public void stop() {
    }
    
    public void close() {
    }
    
    public void setText(String text) {
        _setText(text, false);
    }

    /**
     * A null text is stored as "", and the Text event fires only if the accepted value differs
     * from m_lastValue.
     */
    private void _setText(String text, boolean suppressPropertyChangeEvent) {
        if(text == null)
            text = "";

        String currText = getText();
        // Skips super.setText when the text is unchanged, leaving the document untouched.
        if(Misc.equals(currText, text) == false) {
            super.setText(text);
        }

        if(!suppressPropertyChangeEvent)
            firePropertyChange(_getValue());
    }

    /**
      * Accepts the current text when focus is lost.
      */
    protected void processFocusEvent(FocusEvent event) {
    	// Text is accepted before the superclass sees FOCUS_LOST, so listeners get the Text change
    	// before the focus-lost notice.
    	if(event.getID() == FocusEvent.FOCUS_LOST) {
    		acceptText();
    	}

    	super.processFocusEvent(event);
    }

    /**
     * m_lastValue is updated before firing, so a listener that reads or resets the value sees the
     * new one and does not refire.
     */
    private void firePropertyChange(Object newvalue) {
        if(Misc.equals(newvalue, m_lastValue) == false) {
            Object lastValue=m_lastValue;

            m_lastValue = newvalue;

            firePropertyChange(PROPNAME_TEXT, lastValue,  newvalue);
        }
    }

    /** Validates a data value.
      *
      */
    public String validateValue(String propertyname, Object value) {
        // A null property name validates as Text; a null value always passes.
        if((propertyname==null) || (propertyname.equalsIgnoreCase(PROPNAME_TEXT))) {
            if(value == null) {
                return(null); //handles nullability
            }

            String text = value.toString();
            int len = text.length();

            //MAX LENGTH
            if((m_maxLength != NO_LIMIT) && (len > m_maxLength)) {
                return(FormRsrc.getIC().buildMessage(20, Integer.toString(m_maxLength), null));
            }

            //MIN LENGTH
            if((m_minLength != NO_LIMIT) && (len < m_minLength)) {
                return(FormRsrc.getIC().buildMessage(21, Integer.toString(m_minLength), null));
            }
        }
        
        return(null);
    }
    
    /** Forces any outstanding value input to be accepted.
      *
      */
    public void acceptValues() {
        acceptText();
    }

    public String getHelpInfo() {
        return m_helpString;
    }

    public void setHelpInfo(String helpInfo) {
        m_helpString = helpInfo;
    }
    
    public String getHelpString() {
        return m_helpString;
    }

    private String          m_helpString;
    
    private int             m_maxLength=NO_LIMIT;
    private int             m_minLength=NO_LIMIT;

    private boolean         m_emptyStringIsNull;
    private Object          m_lastValue;
}
