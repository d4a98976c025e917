package com.syrorio.srv.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublishers;

import org.junit.After;
import org.junit.Test;

/**
 * The server restarts and shuts down on its console's commands; what it stored is there after
 * the restart.
 */
public class HttpdRestartTest
{
	private HttpdProcess m_server;

	@After
	public void stop()
	{
		if (m_server != null)
			m_server.stop();
	}

	@Test
	public void restartsAndShutsDown() throws Exception
	{
		HttpdProcess.assumeDatabase();
		m_server = new HttpdProcess();
		m_server.start(false);
		HttpClient client = m_server.client();
		// A nanoTime name keeps the path unique in a database shared across runs.
		String path = "/r" + System.nanoTime() + ".txt";
		assertEquals(201, m_server.send(client, m_server.request(path)
			.header("Authorization", HttpdProcess.basic("admin", "admin"))
			.PUT(BodyPublishers.ofString("kept"))).statusCode());

		// With ms 0 this only finds the start line already seen.
		int started = m_server.waitFor(" started.", 0, 0);
		m_server.command("restart");
		// the server exits asking for a restart and its start script starts it again
		int again = m_server.waitFor(" started.", started + 1, 120000);
		assertTrue(again > started);
		// A shut-down line must come after the first start.
		assertTrue(m_server.waitFor("has shut down", started, 0) > started);
		// The content is read back from the restarted server, so it was kept in the database.
		assertEquals("kept", m_server.send(m_server.client(), m_server.request(path)).body());

		m_server.command("shutdown");
		// The script exits with 0 after shutdown. A null here would mean it still runs after a
		// minute.
		assertEquals(Integer.valueOf(0), m_server.exitValue(60000));
		assertTrue(m_server.waitFor("has shut down", again, 0) > again);
	}
}
