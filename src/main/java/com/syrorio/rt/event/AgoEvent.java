package com.syrorio.rt.event;

import java.util.EventObject;

/**
 * A numbered event with an argument, that listeners may consume.
 */
public class AgoEvent extends EventObject
{
	private int m_id;
	private Object m_argument;
	private boolean m_consumed;

	public AgoEvent(Object source, int id, Object argument)
	{
		super(source);
		m_id = id;
		m_argument = argument;
	}

	public int getID()
	{
		return m_id;
	}

	public Object getArgument()
	{
		return m_argument;
	}

	/** Marks the event handled. */
	public void consume()
	{
		// Consuming does not stop delivery; later listeners still get the event and may check
		// wasConsumed.
		m_consumed = true;
	}

	public boolean wasConsumed()
	{
		return m_consumed;
	}
}
