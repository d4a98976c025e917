/*
 * Holds the row set listeners of one source; fireRowSetEvent builds a single event naming that
 * source and passes it to each listener in the order added.
 */
package com.syrorio.rt.event;

import java.util.Vector;

/**
 * Keeps the AgiRowSetListeners of a row set and fires its events.
 */
public class AgoRowSetSupport
{
	private Object m_source;
	private Vector m_listeners = new Vector();

	public AgoRowSetSupport(Object source)
	{
		m_source = source;
	}

	public void addAgiRowSetListener(AgiRowSetListener listener)
	{
		// Duplicates are ignored, so a listener registered twice is still called once per event.
		if (!m_listeners.contains(listener))
			m_listeners.addElement(listener);
	}

	public void removeAgiRowSetListener(AgiRowSetListener listener)
	{
		m_listeners.removeElement(listener);
	}

	public void fireRowSetEvent(int id, Object argument)
	{
		AgoEvent event = new AgoEvent(m_source, id, argument);
		Object[] listeners = m_listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((AgiRowSetListener) listeners[i]).rowSetChanged(event);
	}
}
