package com.syrorio.rt.event;

import com.syrorio.rt.util.AgiRowCursor;

import java.beans.PropertyChangeEvent;

/**
 * A property change that also tells where the change came from (1: typed in by the user,
 * through a child control) and may carry a value corrected by a listener.
 */
public class AgoPropertyChangeEvent extends PropertyChangeEvent
{
	private int m_changeSource;
	/**
	 * Transient: a corrected value is not serialized.
	 */
	private transient Object m_correctedValue;

	public AgoPropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue,
		int changeSource)
	{
		super(source, propertyName, oldValue, newValue);
		m_changeSource = changeSource;
	}

	/**
	 * A change of a cell of a view: the cell is at column colindex of row rowindex of rowcursor.
	 */
	public AgoPropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue,
		int colindex, boolean userCaused, AgiRowCursor rowcursor, int rowindex)
	{
		// userCaused maps to change source 1, otherwise 0.
		this(source, propertyName, oldValue, newValue, userCaused ? 1 : 0);
	}

	public int getChangeSource()
	{
		return m_changeSource;
	}

	/** The value a listener put in place of the new value, or null. */
	public Object getCorrectedValue()
	{
		// null means no correction, so a correction to null looks the same as none.
		return m_correctedValue;
	}

	public void setCorrectedValue(Object value)
	{
		m_correctedValue = value;
	}
}
