/*
 * Starts the server in its own process with an RSA certificate, waits until it reports its HTTPS
 * address, then fetches the same listing over HTTPS and over plain HTTP. It checks that both
 * succeed and return identical bodies.
 */
package com.syrorio.srv.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;

/**
 * With an RSA certificate stored for its host name, the server listens for HTTPS too.
 */
public class HttpdHttpsTest
{
	private HttpdProcess m_server;

	@After
	public void stop()
	{
		if (m_server != null)
			m_server.stop();
	}

	@Test
	public void servesHttps() throws Exception
	{
		HttpdProcess.assumeDatabase();
		m_server = new HttpdProcess();
		m_server.start(true);
		// Waits up to 30 s for a console line naming the HTTPS address; -1 means none came or the
		// output ended.
		assertTrue(m_server.waitFor("https://127.0.0.1:" + m_server.m_httpsPort, 0, 30000) >= 0);
		// The client trusts the keystore that start(true) wrote, so the self-made certificate
		// passes the TLS checks.
		HttpClient client = m_server.client();
		HttpResponse r = m_server.send(client, HttpRequest.newBuilder(
			URI.create("https://127.0.0.1:" + m_server.m_httpsPort + "/SilverStream/")).timeout(Duration.ofSeconds(30)));
		assertEquals(200, r.statusCode());
		// the same listing as over HTTP
		HttpResponse plain = m_server.send(client, m_server.request("/SilverStream/"));
		assertEquals(200, plain.statusCode());
		assertTrue(r.body().toString().contains("Session"));
		assertEquals(plain.body().toString(), r.body().toString());
	}
}
