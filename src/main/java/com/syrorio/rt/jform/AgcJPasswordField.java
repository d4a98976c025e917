package com.syrorio.rt.jform;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.event.AgiBindable;
import com.syrorio.rt.form.FormRsrc;
import com.syrorio.rt.util.Misc;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

/**
 * A subclass of JPasswordField that fits with the expression-based update scheme.
 */
public class AgcJPasswordField extends JPasswordField implements AgiBindable {
	/**
	 * Set once the Enter binding has been handled, whether or not the UI flag kept it.
	 */
	protected boolean m_enterKeyUnbound; // no need to do this more than once

	public static final String PROPNAME_TEXT = "Text";
	
	  protected void unbindEnterKey()
	  {
		// Remove the Enter key binding, unless the UI flag says to keep it;
		// the data is accepted when focus leaves the field.
		if(!m_enterKeyUnbound)
		{
			if(!AtHelper.getUIFlag(64))
			{
				KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
				getKeymap().removeKeyStrokeBinding(stroke);
			}
			
			m_enterKeyUnbound = true;
		}
	  }
	  
	public AgcJPasswordField()
	{
		unbindEnterKey();
		enableEvents(AWTEvent.FOCUS_EVENT_MASK);
		m_lastValue = "";
	}
	
	/**
	 * Returns true if empty string characters should map to null values
	 */
	public boolean getEmptyStringIsNull()
	{
		return m_emptyStringIsNull;
	}

	/**
	 * Keeps the last fired value consistent with the mapping, so switching modes alone fires no
	 * spurious change between "" and null.
	 */
	public void setEmptyStringIsNull(boolean emptyStringIsNull)
	{
		m_emptyStringIsNull = emptyStringIsNull;
		if(m_emptyStringIsNull && "".equals(m_lastValue))
			{m_lastValue = null;}
		else if(!m_emptyStringIsNull && m_lastValue == null)
			{m_lastValue = "";}
	}

	/**
	 * Get the maximum length allowed in the text field.  This is a design-time attribute,
	 * not the same as the size of the field.  It lets us put stricter limits on the data
	 * enterable than the actual underlying column definitions, when it makes sense.
	 */
	public int getMaxLength()
	{
		return m_maxLength;
	}

	/**
	 * Get the minimum length allowed in the text field.
	 */
	public int getMinLength()
	{
		return m_minLength;
	}

	public void setMaxLength(int maxLength)
	{
		m_maxLength = maxLength;
	}

	public void setMinLength(int minLength)
	{
		m_minLength = minLength;
	}

	/**
	 * Called when it's time to accept value changes.
	 */
	protected void acceptText()
	{
		firePropertyChange(_getValue());
	}
	
	/**
	 * Allows a particular key press to be filtered or not.
	 * Override to do complete fine-grained tracking of keys.
	 *
	 * @param keyChar the character representing the current key
	 * @param keyCode the constant representing the current key
	 * @param modifiers any modifiers that are present along with the keyCode
	 * @return <b>true</b> to allow the keypress to be entered; <b>false</b> to ignore it.
	 */
	protected boolean acceptKey(char keyChar, int keyCode, int modifiers)
	{
		return true;
	}
	
	/**
	 * Returns the actual value encapsulated by the text field- preferred over {@link #getText() }
	 *
	 * @return the actual value assigned to the field, or null if the text is empty and
	 * empty strings map to null
	 */
	protected Object _getValue()
	{
		String strValue = getText();
		if("".equals(strValue) && m_emptyStringIsNull)
			{return null;}
		return strValue;
	}
	

	public String getHelpInfo()
	{
		return AtHelper.getHelpInfo(this);
	}

	public void setHelpInfo(String helpstr)
	{
		AtHelper.setHelpInfo(this, helpstr);
	}
	
	public void start() {}
	public void stop() {}
	
	public void close()
	{
	}
	
	/**
	 * Sets the text of the field.
	 */
	public void setText(String t)
	{
		_setText(t, false);
	}

	/**
	 * Null is stored as "". When keepListeners is true the text changes without firing the
	 * property change.
	 */
	protected void _setText(String t, boolean keepListeners)
	{
		if(t == null)
			{t = "";}

		if(!Misc.equals(getText(), t))
			{super.setText(t);}
		if(!keepListeners)
			{firePropertyChange(_getValue());}
	}

	/**
	 * Accepts the text when the field loses focus.
	 */
	protected void processFocusEvent(FocusEvent fe)
	{
		if(fe.getID() == FocusEvent.FOCUS_LOST)
			{acceptText();}
		super.processFocusEvent(fe);
	}

	/**
	 * Fires only when the value differs from the last fired one, including a change between null
	 * and "".
	 */
	private void firePropertyChange(Object newValue)
	{
		if(!Misc.equals(newValue, m_lastValue))
		{
			Object oldValue = m_lastValue;
			m_lastValue = newValue;
			firePropertyChange(getValuePropertyName(), oldValue, newValue);
		}
	}
	
	/**
	 * Returns the name of the component's value.
	 *
	 * @return the name of value property for this component
	 */
	protected String getValuePropertyName()
	{
		return PROPNAME_TEXT;
	}

	// AgiBindable implementation: enforce the minimum and maximum length restrictions.
	public String validateValue(String propertyName, Object newValue)
	{
		if(propertyName==null || propertyName.equalsIgnoreCase( getValuePropertyName() ) )
		{
			if(newValue==null)  // null values always valid to facilitate sql nulls
				{return null;}
				
			// Default toString method will probably need overriding for non Strings.
			int length = newValue.toString().length();
			if(m_maxLength != Integer.MAX_VALUE && length > m_maxLength)
				{return FormRsrc.getIC().buildMessage(20, Integer.toString(m_maxLength), null);}
			else if(m_minLength != Integer.MAX_VALUE && length < m_minLength)
				{return FormRsrc.getIC().buildMessage(21, Integer.toString(m_minLength), null);}
		}
		
		return null;
	}
	
	public void acceptValues()
	{
		acceptText();
	}

	private int m_maxLength 				= Integer.MAX_VALUE;
	private int m_minLength					= Integer.MAX_VALUE;
	private boolean m_emptyStringIsNull;

	private Object m_lastValue;

	public final static int NO_LIMIT = Integer.MAX_VALUE;	
}
