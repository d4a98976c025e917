package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiValidationFailureListener;
import com.syrorio.rt.util.AgFormat;
import com.syrorio.rt.util.AgParse;
import com.syrorio.rt.util.AgiValueHelperCallback;
import com.syrorio.rt.util.AgoValueHelper;

/**
 * Text field holding a typed value
 *
 */
public class AgcValueField extends AgcTextField implements AgiValueHelperCallback
{
	private AgoValueHelper m_helper;

	/**
	 * Constructor
	 */
	public AgcValueField(int datatype)
	{
		super();
		// getValuePropertyName() runs here, during construction, so a subclass override runs
		// before that subclass's own fields are set. The int datatype is narrowed to char, so only
		// its low 16 bits reach the helper: 65 becomes 'A', and 65601 wraps to the same 'A'.
		m_helper = new AgoValueHelper(this, (char)datatype, getValuePropertyName());
	}

	/**
	 * Constructor
	 */
	public AgcValueField(String name, int x, int y, int width, int height, int datatype)
	{
		super(name, x, y, width, height);
		m_helper = new AgoValueHelper(this, (char)datatype, getValuePropertyName());
	}

	/**
	 * Return the display pattern specified for the field
	 */
	public String getDisplayPattern()
	{
		return m_helper.getDisplayPattern();
	}

	/**
	 * Set a display pattern for the field
	 */
	public void setDisplayPattern(String displaypattern)
	{
		m_helper.setDisplayPattern(displaypattern);
	}

	/**
	 * Return the display style for the field
	 */
	public int getDisplayStyle()
	{
		return m_helper.getDisplayStyle();
	}

	/**
	 * Set the display style for the field
	 */
	public void setDisplayStyle(int style)
	{
		m_helper.setDisplayStyle(style);
	}

	protected void acceptText()
	{
	    // The helper takes the text first, and then the superclass's accept handling runs.
	    m_helper.acceptText();
	    super.acceptText();
	}

	/**
	 * Set the value of the field
	 *
	 * @param value The new value
	 */
	protected void _setValue(Object value, int changeSource)
	{
	    m_helper._setValue(value, changeSource);
	}

	/**
	 * Get the value of the field
	 *
	 * @return The value of the field.
	 */
	protected Object _getValue()
	{
	    return m_helper._getValue();
	}

	/**
	 * Return the name of the value property
	 */
	protected String getValuePropertyName()
	{
		// The constructors pass this name to the helper once, so an override takes effect only
		// through construction.
		return "Value";
	}

	/**
	 * Add an event listener for when invalid user input has been detected.
	 * @param vfl a <code>ValidationFailureListener</code> value
     */
    public void addValidationFailureListener(AgiValidationFailureListener vfl)
	{
	    m_helper.addValidationFailureListener(vfl);
	}
    /**
     * The inverse of <code>addValidationFailureListener</code>
     */
	public void removeValidationFailureListener(AgiValidationFailureListener vfl)
	{
	    m_helper.removeValidationFailureListener(vfl);
	}

	/**
	 * Formats a value using AgFormat.
	 */
	public String format(Object val, String pattern, int newType, int oldType)
	{
		String result = AgFormat.format(val, pattern, newType, oldType);

		return result;
	}

	/**
	 * Parses a string using AgParse.
	 */
	public Object parse(int newType, String value, String pattern, int newStyle, int oldStyle) throws IllegalArgumentException
	{
		// An IllegalArgumentException from AgParse reaches the caller unchanged.
		Object result = AgParse.parse(newType, value, pattern, newStyle, oldStyle);

		return result;
	}
}
