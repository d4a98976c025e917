package com.syrorio.rt.util;

import java.awt.EventQueue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A repeating timer that calls its listener on the event dispatch thread every period
 * milliseconds until stopped. It starts when made, unless its period is 0. While it runs its
 * thread keeps the program alive, as programs are started from a timer before any window is shown.
 */
public class AtTimer
{
	private AtiTimerListener m_listener;
	private Object m_userObject;
	private Timer m_timer;
	private int m_period;

	public AtTimer(AtiTimerListener listener, int period, Object userObject)
	{
		m_listener = listener;
		m_userObject = userObject;
		m_period = period;
		// A period of 0 or less leaves the timer stopped until start is called.
		if (period > 0)
			start(period);
	}

	/** (Re)starts the timer with the given period; the first call comes after one period. */
	public synchronized void start(int period)
	{
		// Cancels any earlier timer, so one AtTimer never runs two timer threads.
		stop();
		m_period = period;
		final Timer timer = new Timer("AtTimer", false);
		m_timer = timer;
		// One call at a time is queued, and none runs once the timer is stopped or restarted.
		final AtomicBoolean pending = new AtomicBoolean();
		// Timer.schedule rejects a negative delay and a zero period, hence the clamps: start(0)
		// fires at once and then every millisecond.
		timer.schedule(new TimerTask() {
			public void run()
			{
				if (pending.compareAndSet(false, true))
					EventQueue.invokeLater(() -> {
						pending.set(false);
						if (isCurrent(timer))
							m_listener.timeExpired(AtTimer.this);
					});
			}
		}, Math.max(period, 0), Math.max(period, 1));
	}

	private synchronized boolean isCurrent(Timer timer)
	{
		return m_timer == timer;
	}

	public synchronized void stop()
	{
		if (m_timer != null)
			m_timer.cancel();
		m_timer = null;
	}

	public synchronized boolean isActive()
	{
		return m_timer != null;
	}

	/**
	 * The period last given, even while the timer is stopped.
	 */
	public int getPeriod()
	{
		return m_period;
	}

	public Object getUserObject()
	{
		return m_userObject;
	}
}
