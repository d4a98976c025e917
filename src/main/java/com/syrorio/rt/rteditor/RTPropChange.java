package com.syrorio.rt.rteditor;

/**
 * Records one property change as a name with its old and new values. The values are stored as
 * given, without copying.
 */
public class RTPropChange extends RTElement
{
	/**
	 * Property that was changed
	 */
	public String m_Property;

	/**
	 * Old value of property
	 */
	public Object m_OldValue;

	/**
	 * New value of property
	 */
	public Object m_NewValue;

	
	/**
	 * Construct a property change
	 */
	public RTPropChange(String p_Property, Object p_OldValue, Object p_NewValue)
	{
		m_Property = p_Property;
		m_OldValue = p_OldValue;
		m_NewValue = p_NewValue;
	}
	

} // end of RTPropChange
