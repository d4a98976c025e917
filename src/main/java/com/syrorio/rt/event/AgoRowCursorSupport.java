/*
 * Holds the row cursor listeners of one source; fireRowCursorEvent builds a single event naming
 * that source and hands it to each listener in the order added.
 */
package com.syrorio.rt.event;

import java.util.Vector;

/**
 * Keeps the AgiRowCursorListeners of a row cursor and fires its events.
 */
public class AgoRowCursorSupport
{
	private Object m_source;
	private Vector m_listeners = new Vector();

	public AgoRowCursorSupport(Object source)
	{
		m_source = source;
	}

	public void addAgiRowCursorListener(AgiRowCursorListener listener)
	{
		if (!m_listeners.contains(listener))
			m_listeners.addElement(listener);
	}

	public void removeAgiRowCursorListener(AgiRowCursorListener listener)
	{
		m_listeners.removeElement(listener);
	}

	public void fireRowCursorEvent(int id, Object argument)
	{
		AgoEvent event = new AgoEvent(m_source, id, argument);
		// Looping over a snapshot lets a listener add or remove listeners from rowCursorChanged
		// without disturbing the current round.
		Object[] listeners = m_listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((AgiRowCursorListener) listeners[i]).rowCursorChanged(event);
	}
}
