package com.syrorio.rt.event;

import com.syrorio.rt.util.AgiCommandFilter;

import java.awt.EventQueue;
import java.util.Vector;

/**
 * Keeps the private listeners of a producer and delivers its private events to them,
 * at once or posted to the end of the event queue.
 */
public class AgoPrivateSupport
{
	private transient Object m_source;
	/**
	 * Transient: after deserialization the listeners are gone, and the list stays null until one
	 * is added.
	 */
	private transient Vector m_listeners;

	public AgoPrivateSupport(Object source)
	{
		// source must not be null, since EventObject rejects a null source when an event is built.
		m_source = source;
	}

	public void addPrivateListener(AgiPrivateListener listener)
	{
		if (m_listeners == null)
			m_listeners = new Vector();
		// A listener added twice is still called only once per event.
		if (!m_listeners.contains(listener))
			m_listeners.addElement(listener);
	}

	public void removePrivateListener(AgiPrivateListener listener)
	{
		if (m_listeners != null)
			m_listeners.removeElement(listener);
	}

	/**
	 * Gives one event to every listener; returns whether one of them consumed it.
	 */
	public boolean firePrivateEvent(int id, Object argument)
	{
		if (m_listeners == null || m_listeners.isEmpty())
			return false;
		AgoEvent event = new AgoEvent(m_source, id, argument);
		// A copy, so listeners may add or remove listeners while being called.
		Object[] listeners = m_listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((AgiPrivateListener)listeners[i]).privateEvent(event);
		// Every listener is called, even after one consumed the event.
		return event.wasConsumed();
	}

	/** Has the producer fire the event later, from the event dispatch thread. */
	public static void postPrivateEvent(final AgiPrivateEventProducer producer, final int id, final Object argument)
	{
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				// The producer's listeners at run time get the event; the consumed result is
				// dropped.
				producer.firePrivateEvent(id, argument);
			}
		});
	}

	/** Hands the menu command to the filter later, from the event dispatch thread. */
	public static void postMenuCommand(final AgiCommandFilter filter, final int aid, final Object argument)
	{
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				filter.filterAtCommand(aid, argument);
			}
		});
	}
}
