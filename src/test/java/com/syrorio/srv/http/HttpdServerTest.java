/*
 * Runs one HttpdProcess for the whole class. @BeforeClass starts it after assumeDatabase and after
 * writing the watch file into its directory, and @AfterClass stops it. The tests speak HTTP
 * through one shared client, or a raw socket, and check the side effects in the database through
 * HttpdProcess.connect or in the server's output through waitFor and command. Resource paths come
 * from name(), so tests that share the server do not meet on a stored path. Changes to resources
 * carry the admin login built by HttpdProcess.basic, while reads go unauthenticated.
 */
package com.syrorio.srv.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the running HTTP server, one server for all: serving stored resources, logging
 * users in, sessions, property changes and the watcher.
 */
public class HttpdServerTest
{
	private static HttpdProcess g_server;
	private static HttpClient g_client;

	@BeforeClass
	public static void start() throws Exception
	{
		HttpdProcess.assumeDatabase();
		g_server = new HttpdProcess();
		// threads and sessions, to a file of its own
		Files.write(new File(g_server.m_dir, "watch").toPath(),
			("3\n" + new File(g_server.m_dir, "watch.out").getPath() + "\n").getBytes());
		g_server.start(false);
		g_client = g_server.client();
	}

	@AfterClass
	public static void stop()
	{
		// g_server is still null if assumeDatabase or the constructor threw in start, and then
		// there is nothing to stop.
		if (g_server != null)
			g_server.stop();
	}

	private static String name(String ext)
	{
		// The name is "t", then the current nanoTime, then the extension, so each call gives a new
		// path.
		return "t" + System.nanoTime() + ext;
	}

	private static HttpResponse send(HttpRequest.Builder req) throws Exception
	{
		return g_server.send(g_client, req);
	}

	private static HttpResponse put(String path, String content) throws Exception
	{
		// The Content-Type sent here is the one that servesAStoredResource expects back on the
		// GET.
		return send(g_server.request(path).header("Authorization", HttpdProcess.basic("admin", "admin"))
			.header("Content-Type", "text/plain").PUT(BodyPublishers.ofString(content)));
	}

	@Test
	public void servesAStoredResource() throws Exception
	{
		String path = "/" + name(".txt");
		// A PUT to a new path answers 201; putReplacesAndDeleteRemoves shows that a PUT to an
		// existing path answers 204.
		assertEquals(201, put(path, "hello world").statusCode());
		HttpResponse r = send(g_server.request(path));
		assertEquals(200, r.statusCode());
		assertEquals("hello world", r.body());
		assertEquals("text/plain", r.headers().firstValue("Content-Type").get());
		// the access log has the request
		try (Connection conn = HttpdProcess.connect();
				PreparedStatement st = conn.prepareStatement(
					"SELECT Status FROM AgAccessLog WHERE Method=? AND URL LIKE ?")) {
			st.setString(1, "GET");
			// The URL is matched with a leading wildcard, so the row is found whatever comes
			// before the path in the logged URL.
			st.setString(2, "%" + path);
			ResultSet rs = st.executeQuery();
			assertTrue(rs.next());
			assertEquals(200, rs.getInt(1));
		}
	}

	@Test
	public void unknownResourceIs404() throws Exception
	{
		HttpResponse r = send(g_server.request("/" + name(".html")));
		assertEquals(404, r.statusCode());
		assertTrue(r.body().toString().contains("404 Not Found"));
	}

	@Test
	public void changesAskForALogin() throws Exception
	{
		String path = "/" + name(".txt");
		// With no Authorization header, the server answers 401 with the Basic realm challenge. A
		// wrong password is also 401, and the final 404 shows that neither attempt stored
		// anything.
		HttpResponse r = send(g_server.request(path).PUT(BodyPublishers.ofString("x")));
		assertEquals(401, r.statusCode());
		assertEquals("Basic realm=\"Application Server\"", r.headers().firstValue("WWW-Authenticate").get());
		r = send(g_server.request(path).header("Authorization", HttpdProcess.basic("admin", "wrong"))
			.PUT(BodyPublishers.ofString("x")));
		assertEquals(401, r.statusCode());
		assertEquals(404, send(g_server.request(path)).statusCode());
	}

	@Test
	public void putReplacesAndDeleteRemoves() throws Exception
	{
		String path = "/" + name(".txt");
		assertEquals(201, put(path, "one").statusCode());
		assertEquals(204, put(path, "two").statusCode());
		assertEquals("two", send(g_server.request(path)).body());
		// An unauthenticated DELETE is refused, and the resource stays until the authenticated
		// DELETE that follows.
		assertEquals(401, send(g_server.request(path).DELETE()).statusCode());
		HttpResponse r = send(g_server.request(path).header("Authorization", HttpdProcess.basic("admin", "admin"))
			.DELETE());
		assertEquals(204, r.statusCode());
		assertEquals(404, send(g_server.request(path)).statusCode());
	}

	@Test
	public void postCreatesInADirectory() throws Exception
	{
		String path = "/" + name(".txt");
		HttpResponse r = send(g_server.request(path).header("Authorization", HttpdProcess.basic("admin", "admin"))
			.header("Content-Type", "text/plain").POST(BodyPublishers.ofString("posted")));
		assertEquals(201, r.statusCode());
		// The Location header of a POST gives back the created path.
		assertEquals(path, r.headers().firstValue("Location").get());
		assertEquals("posted", send(g_server.request(path)).body());
	}

	@Test
	public void optionsTellsTheMethods() throws Exception
	{
		HttpResponse r = send(g_server.request("/SilverStream/").method("OPTIONS", BodyPublishers.noBody()));
		assertEquals(200, r.statusCode());
		// This directory's Allow list leaves out PUT and POST, while the server-wide Public list
		// below includes them.
		assertEquals("GET, HEAD, DELETE, OPTIONS", r.headers().firstValue("Allow").get());
		// the server itself
		try (Socket s = new Socket("127.0.0.1", g_server.m_port)) {
			// The "*" request target is written by hand on a plain socket. Connection: close makes
			// the server end the stream, so readAllBytes returns.
			s.getOutputStream().write("OPTIONS * HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n"
				.getBytes(StandardCharsets.ISO_8859_1));
			String reply = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
			assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\n"));
			assertTrue(reply, reply.contains("\r\nPublic: GET, HEAD, PUT, POST, LINK, UNLINK, DELETE, OPTIONS\r\n"));
		}
	}

	@Test
	public void headSendsTheHeaderOnly() throws Exception
	{
		String path = "/" + name(".txt");
		assertEquals(201, put(path, "twelve bytes").statusCode());
		HttpResponse r = send(g_server.request(path).method("HEAD", BodyPublishers.noBody()));
		assertEquals(200, r.statusCode());
		// "twelve bytes" has 12 characters, so HEAD reports a Content-Length of 12 with an empty
		// body.
		assertEquals("12", r.headers().firstValue("Content-Length").get());
		assertEquals("", r.body());
	}

	@Test
	public void sessionKeepsItsLogin() throws Exception
	{
		HttpResponse r = send(g_server.request("/"));
		String cookie = r.headers().firstValue("Set-Cookie").get();
		assertTrue(cookie, cookie.startsWith("JSESSIONID="));
		// Cutting at the first ';' drops the cookie's attributes and leaves the "JSESSIONID=value"
		// pair to send back.
		String session = cookie.substring(0, cookie.indexOf(';'));
		// the session goes on: no new cookie
		r = send(g_server.request("/").header("Cookie", session));
		assertFalse(r.headers().firstValue("Set-Cookie").isPresent());
		// a user logged in on the session stays logged in
		String path = "/" + name(".txt");
		r = send(g_server.request(path).header("Cookie", session)
			.header("Authorization", HttpdProcess.basic("admin", "admin")).PUT(BodyPublishers.ofString("a")));
		assertEquals(201, r.statusCode());
		// This PUT has no Authorization header, yet it replaces the resource, because the session
		// already holds the login.
		r = send(g_server.request(path).header("Cookie", session).PUT(BodyPublishers.ofString("b")));
		assertEquals(204, r.statusCode());
		// another session is not
		r = send(g_server.request(path).PUT(BodyPublishers.ofString("c")));
		assertEquals(401, r.statusCode());
	}

	@Test
	public void sessionBegunWithALoginRefusesAnotherPassword() throws Exception
	{
		HttpResponse r = send(g_server.request("/").header("Authorization", HttpdProcess.basic("admin", "admin")));
		String cookie = r.headers().firstValue("Set-Cookie").get();
		String session = cookie.substring(0, cookie.indexOf(';'));
		String path = "/" + name(".txt");
		try {
			r = send(g_server.request(path).header("Cookie", session)
				.header("Authorization", HttpdProcess.basic("admin", "wrong")).PUT(BodyPublishers.ofString("x")));
			// Any response at all fails the test. Only an IOException from a dropped connection
			// passes.
			fail("taken: " + r.statusCode());
		} catch (IOException e) {
			// the server drops the connection of a request that steals the session
		}
		// The path was never created by the refused request.
		assertEquals(404, send(g_server.request(path)).statusCode());
	}

	@Test
	public void takesAPropertyChange() throws Exception
	{
		assertEquals(200, send(g_server.request("/")).statusCode());
		g_server.command("set com.syrorio.srv.disableDirListing true");
		// The server's echo of the change is waited for, up to 30 seconds; waitFor gives an index
		// of 0 or more once the text is found.
		assertTrue(g_server.waitFor("set com.syrorio.srv.disableDirListing = true", 0, 30000) >= 0);
		assertEquals(403, send(g_server.request("/")).statusCode());
		try (Connection conn = HttpdProcess.connect();
				PreparedStatement st = conn.prepareStatement(
					"SELECT PropValue FROM AgServerProps WHERE ServerName=? AND PropName=?")) {
			st.setString(1, "127.0.0.1:" + g_server.m_port);
			st.setString(2, "http-server.com.syrorio.srv.disableDirListing");
			ResultSet rs = st.executeQuery();
			assertTrue(rs.next());
			assertEquals("true", rs.getString(1));
		}
		// With a timeout of 0, waitFor returns the index of the earlier echo. The search for the
		// next echo starts one past it.
		int from = g_server.waitFor("set com.syrorio.srv.disableDirListing = true", 0, 0) + 1;
		g_server.command("set com.syrorio.srv.disableDirListing false");
		assertTrue(g_server.waitFor("set com.syrorio.srv.disableDirListing = false", from, 30000) >= 0);
		assertEquals(200, send(g_server.request("/")).statusCode());
		// a setting fixed while the server runs is refused
		g_server.command("set com.syrorio.srv.port 1");
		assertTrue(g_server.waitFor("set com.syrorio.srv.port: refused", 0, 30000) >= 0);
	}

	@Test
	public void trustsAHostNameOnlyIfItResolvesToTheCaller() throws Exception
	{
		HostnameTrustVerifier clients = new HostnameTrustVerifier("Client");
		clients.initialize("local*");
		// the caller's reverse record claims a trusted name whose addresses are not the caller's
		assertFalse(clients.isTrusted(InetAddress.getByAddress("localhost", new byte[] { 10, 9, 9, 9 })));
	}

	@Test
	public void watcherReports() throws Exception
	{
		File out = new File(g_server.m_dir, "watch.out");
		// The watcher's start line is waited for, up to 90 seconds; its flags match the first line
		// of the watch file.
		assertTrue(g_server.waitFor("Watcher now logging; flags = 3", 0, 90000) >= 0);
		long end = System.currentTimeMillis() + 10000;
		String text = "";
		// The test polls every 200 ms for up to 10 seconds, reading the file only once it exists,
		// until the sessions report has been written.
		while (System.currentTimeMillis() < end && !text.contains("Sessions at")) {
			Thread.sleep(200);
			text = out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1) : "";
		}
		assertTrue(text, text.contains("ClientPool Load Avg is:"));
		assertTrue(text, text.contains("Threads at"));
		assertTrue(text, text.contains("HTTP-Socket-Listener"));
		assertTrue(text, text.contains("Sessions at"));
	}
}
