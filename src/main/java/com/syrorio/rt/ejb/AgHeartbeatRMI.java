package com.syrorio.rt.ejb;

import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.rt.util.AgiRemoteSession;
import com.syrorio.rt.util.AgiTimerHandler;

public class AgHeartbeatRMI 
	implements AgiTimerHandler
{
	/**
	 * 240000 ms, that is 4 minutes. Used when the session reports a maximum inactive interval of
	 * zero.
	 */
	private static final int DEFAULT_INTERVAL = 240000;
	/**
	 * One timer manager is shared by all instances and created by the first one. It is a daemon,
	 * so it does not keep the JVM alive.
	 */
	private static AgTimerManager m_timermgr = null;

	// inst data
	private int m_interval;
	private Object m_timer;
	private AgiRemoteSession m_session;
	private boolean m_alive;

	public AgHeartbeatRMI(AgiRemoteSession session)
	{
		m_session = session;
		m_alive = true;

		if (m_timermgr == null)
		{
			m_timermgr = new AgTimerManager("ClientHeartbeatRMI");
			m_timermgr.setDaemon(true);
			m_timermgr.start();
		}
		m_timer = m_timermgr.allocateTimer(this, m_session);
		// The first heartbeat is sent at construction, not after one interval.
		this.start();
	}
	public void start()
	{
		// check to see if we are running
		if (m_timer != null) {
			// Send a heartbeat right away.
			this.doHeartbeat();
		}
	}
	public void stop()
	{
		// check to see if we are running
		if (m_timer != null) {
			// stop the timer
			m_timermgr.recallTimer(m_timer);
			m_timer = null;
			m_interval = -1;
		}
	}
	public void handleTimerEvent(Object data, long time)
	{
		if (data == m_session) {
			this.doHeartbeat();
		}
	}
	public boolean isServerAlive()
	{
		return m_alive;
	}

	/**
	 * This does the heartbeat against the session and checks the timeout
	 * to set it up again
	 */
	private void doHeartbeat()
	{
		if (m_session == null) {
			return;
		}

		try {
			// Half the session's inactivity limit, in ms. For example, 600 s gives 300000 ms, so
			// two beats fall inside each window.
			int interval = (m_session.getMaxInactiveInterval() * 1000) / 2;
			m_alive = true;

			if (interval == 0) {
				interval = DEFAULT_INTERVAL;
			}
			if (interval != m_interval) {
				m_interval = interval;
				m_timermgr.recallTimer(m_timer);
			}
			// Registered on every beat, so each timer event schedules the next one.
			m_timermgr.registerTimer(m_interval, m_timer);
		} catch (Exception thatweignore) {
			// Any failure marks the server dead and skips re-registration, so heartbeats stop
			// until start() is called again.
			m_alive = false;
		}
	}
}
