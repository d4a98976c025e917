package com.syrorio.srv.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syrorio.srv.daemon.DaemonProperties;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The session manager's expiry rule: its thread drops a session that has been idle for longer
 * than its inactive interval (the server's session time-out, in seconds) plus half a second. A
 * session that is busy or has no time-out stays, and a time-out under 30 s ends the session as
 * soon as it goes idle. An ended session leaves the manager and is parked free for reuse. Idle starts are set back instead of waiting a minute.
 */
public class SessionExpiryTest
{
	@Test
	public void idleSessionsExpireAfterTheSessionTimeOut() throws Exception
	{
		httpd server = new httpd();
		set(server, "m_props", new DaemonProperties());
		set(server, "m_session_time_out", Integer.valueOf(60000));
		SilverSessionManager mgr = new SilverSessionManager(server);
		// With a 60 000 ms time-out, the thread waits 30 000 ms between rounds.
		assertEquals(30000L, mgr.m_wait);

		SilverSession expired = idle(mgr);
		SilverSession recent = idle(mgr);
		SilverSession forever = mgr.connectSession(null);
		forever.setMaxInactiveInterval(-1);
		mgr.markBusy(forever, null);
		mgr.markIdle(forever, null);
		SilverSession busy = mgr.connectSession(null);
		mgr.markBusy(busy, null);
		assertEquals(60, expired.getMaxInactiveInterval());

		long now = System.currentTimeMillis();
		// 60 600 ms idle is past 60 s plus 0.5 s (60 500 ms); 50 000 ms is not.
		expired.m_idleTime = now - 60600;
		recent.m_idleTime = now - 50000;
		// An hour idle, but an interval of -1 never expires.
		forever.m_idleTime = now - 3600000;

		SilverSession shortLived = mgr.connectSession(null);
		// 10 s is under 30 s, so markIdle ends the session at once, with no thread running.
		shortLived.setMaxInactiveInterval(10);
		mgr.markBusy(shortLived, null);
		mgr.markIdle(shortLived, null);
		assertNull(mgr.findSession(shortLived.toString()));
		assertTrue(shortLived.isStateFree());

		String id = expired.toString();
		// The wait is shortened after construction so the thread checks every 20 ms.
		mgr.m_wait = 20;
		mgr.setDaemon(true);
		mgr.start();
		try
		{
			// Polls for at most 250 × 20 ms = 5 s.
			for (int i = 0; i < 250 && (mgr.findSession(id) != null || !expired.isStateFree()); i++)
				Thread.sleep(20);
			assertNull(mgr.findSession(id));
			assertTrue(expired.isStateFree());
			assertSame(recent, mgr.findSession(recent.toString()));
			assertSame(forever, mgr.findSession(forever.toString()));
			assertSame(busy, mgr.findSession(busy.toString()));
			assertTrue(recent.isStateIdle() && busy.isStateBusy());
		}
		finally
		{
			// In finally, so the thread stops even when an assertion fails.
			mgr.shutdown();
		}
	}

	private static SilverSession idle(SilverSessionManager mgr) throws Exception
	{
		SilverSession sess = mgr.connectSession(null);
		mgr.markBusy(sess, null);
		mgr.markIdle(sess, null);
		return sess;
	}

	private static void set(httpd server, String field, Object value) throws Exception
	{
		// Sets private fields of httpd through reflection, without starting a server.
		Field f = httpd.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(server, value);
	}
}
