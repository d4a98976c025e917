package com.syrorio.rt.util;

import javax.swing.Timer;

/**
 * A repeating timer that calls its listener on the event dispatch thread every period
 * milliseconds until stopped. It starts when made.
 */
public class AtTimer
{
	private AtiTimerListener m_listener;
	private Object m_userObject;
	private Timer m_timer;

	public AtTimer(AtiTimerListener listener, int period, Object userObject)
	{
		m_listener = listener;
		m_userObject = userObject;
		m_timer = new Timer(period, e -> m_listener.timeExpired(this));
		m_timer.start();
	}

	/** (Re)starts the timer with the given period; the first call comes after one period. */
	public void start(int period)
	{
		m_timer.stop();
		m_timer.setDelay(period);
		m_timer.setInitialDelay(period);
		m_timer.start();
	}

	public void stop()
	{
		m_timer.stop();
	}

	public boolean isActive()
	{
		return m_timer.isRunning();
	}

	public int getPeriod()
	{
		return m_timer.getDelay();
	}

	public Object getUserObject()
	{
		return m_userObject;
	}
}
