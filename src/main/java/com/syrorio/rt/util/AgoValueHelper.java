package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiValidationFailureListener;
import com.syrorio.rt.event.AgoPropertyChangeEvent;

import java.util.Vector;

/**
 * Keeps the typed value of a text control: the text shows the value formatted by the display
 * pattern or style, and accepted text is parsed back into the value. Text that does not parse
 * leaves the value as it was and is reported to the validation failure listeners.
 */
public class AgoValueHelper
{
	private AgiValueHelperCallback m_field;
	private char m_type;
	private String m_propertyName;
	private Object m_value;
	private String m_pattern;
	private int m_style = AgFormat.NONE;
	private Vector m_failureListeners = new Vector();

	/**
	 * @param datatype the value's data type letter
	 * @param valuePropertyName the name the control fires value changes under
	 */
	public AgoValueHelper(AgiValueHelperCallback field, char datatype, String valuePropertyName)
	{
		m_field = field;
		m_type = datatype;
		m_propertyName = valuePropertyName;
	}

	public String getDisplayPattern()
	{
		return m_pattern;
	}

	public void setDisplayPattern(String pattern)
	{
		m_pattern = pattern;
		// Shows the current value in the new pattern. The change source is -1, as for every change
		// that is not made through _setValue.
		m_field._setText(getValueString(), -1);
	}

	public int getDisplayStyle()
	{
		return m_style;
	}

	public void setDisplayStyle(int style)
	{
		m_style = style;
		m_field._setText(getValueString(), -1);
	}

	/** @return the value as shown */
	public String getValueString()
	{
		// A null value shows as empty text and format is not called. The style is passed for both
		// of format's style arguments.
		return m_value == null ? "" : m_field.format(m_value, m_pattern, m_style, m_style);
	}

	public Object _getValue()
	{
		return m_value;
	}

	/** Takes the value, converted to the data type, and shows it. */
	public void _setValue(Object value, int changeSource)
	{
		// The value is converted to the data type before it is stored and shown.
		m_value = AgConvert.toType(value, m_type);
		m_field._setText(getValueString(), changeSource);
	}

	/** Parses the control's text into the value. */
	public void acceptText()
	{
		String text = m_field.getText();
		try
		{
			// On success the control's text is replaced by the parsed value, formatted again.
			m_value = m_field.parse(m_type, text, m_pattern, m_style, m_style);
			m_field._setText(getValueString(), -1);
		}
		catch (IllegalArgumentException e)
		{
			// The event carries the old value, which is kept, and the rejected text, which stays
			// in the control. Only IllegalArgumentException is reported here; other exceptions
			// pass through.
			AgoPropertyChangeEvent event = new AgoPropertyChangeEvent(m_field, m_propertyName, m_value, text, 1);
			// Copied to an array so a listener may add or remove listeners while it is being
			// called.
			Object[] listeners = m_failureListeners.toArray();
			for (int i = 0; i < listeners.length; i++)
				((AgiValidationFailureListener) listeners[i]).validationFailed(event, e.getMessage());
		}
	}

	public void addValidationFailureListener(AgiValidationFailureListener listener)
	{
		// A listener is kept once, however often it is added.
		if (!m_failureListeners.contains(listener))
			m_failureListeners.addElement(listener);
	}

	public void removeValidationFailureListener(AgiValidationFailureListener listener)
	{
		m_failureListeners.removeElement(listener);
	}
}
