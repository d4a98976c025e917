package com.syrorio.rt.util;

import java.util.PriorityQueue;

/**
 * A thread that runs one-shot timers: a timer, got from allocateTimer or registerTimer,
 * calls its handler on this thread once its time has come. Recalling it disarms it.
 */
public class AgTimerManager extends Thread
{
	private final PriorityQueue m_queue = new PriorityQueue();
	private long m_sequence;
	private boolean m_stopped;

	public AgTimerManager()
	{
		super("Timer Manager");
	}

	public AgTimerManager(String name)
	{
		super(name);
	}

	/** Makes a timer for the handler and data, not armed yet; arm it with registerTimer(ms, timer). */
	public Object allocateTimer(AgiTimerHandler handler, Object data)
	{
		return new Entry(handler, data);
	}

	/** Arms the timer to expire ms milliseconds from now, replacing an earlier arming. */
	public synchronized void registerTimer(long ms, Object timer)
	{
		Entry entry = (Entry)timer;
		// The entry is taken out before m_when changes, because the queue's order depends on
		// m_when and an entry changed inside the queue would be misplaced.
		m_queue.remove(entry);
		entry.m_when = System.currentTimeMillis() + ms;
		// Breaks ties between equal times, in the order the timers were armed.
		entry.m_sequence = m_sequence++;
		m_queue.add(entry);
		// Wakes run so it recomputes its wait, since this timer may now be due earlier.
		notifyAll();
	}

	/** Makes a timer and arms it; returns it for recallTimer. */
	public Object registerTimer(long ms, AgiTimerHandler handler, Object data)
	{
		Object timer = allocateTimer(handler, data);
		registerTimer(ms, timer);
		return timer;
	}

	/** Disarms the timer; a timer not armed (or null) is ignored. */
	public synchronized void recallTimer(Object timer)
	{
		if (timer != null)
			m_queue.remove(timer);
	}

	/** Ends the thread; armed timers never expire. */
	public synchronized void stopTimerManager()
	{
		m_stopped = true;
		m_queue.clear();
		notifyAll();
	}

	public void run()
	{
		while (true)
		{
			Entry due;
			synchronized (this)
			{
				while (true)
				{
					if (m_stopped)
						return;
					Entry first = (Entry)m_queue.peek();
					// wait(0) waits until notified, so an empty queue sleeps until a timer is
					// armed or the manager stops.
					long wait = first == null ? 0 : first.m_when - System.currentTimeMillis();
					if (first != null && wait <= 0)
					{
						due = (Entry)m_queue.poll();
						break;
					}
					try
					{
						wait(wait);
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
			}
			// The handler runs outside the lock, so it may register or recall timers.
			try
			{
				// The handler gets the time the timer was due, which may be earlier than now.
				due.m_handler.handleTimerEvent(due.m_data, due.m_when);
			}
			catch (Exception e)
			{
				// The exception is only logged, so one failing handler does not end the thread.
				AGC.printStackTrace(e);
			}
		}
	}

	private static final class Entry implements Comparable
	{
		final AgiTimerHandler m_handler;
		final Object m_data;
		long m_when;
		long m_sequence;

		Entry(AgiTimerHandler handler, Object data)
		{
			m_handler = handler;
			m_data = data;
		}

		public int compareTo(Object o)
		{
			Entry other = (Entry)o;
			if (m_when != other.m_when)
				return m_when < other.m_when ? -1 : 1;
			return Long.compare(m_sequence, other.m_sequence);
		}
	}
}
