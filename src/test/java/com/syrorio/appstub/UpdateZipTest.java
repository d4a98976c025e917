/*
 * Starts a loopback HttpServer with two contexts, the zip list and the one zip, both behind a
 * Basic authenticator that accepts a single fixed user and counts rejected requests. The test runs
 * the updater with the matching credentials. It checks the exact result lines and that at least
 * one challenge happened, which shows the credentials were sent in answer to a 401. It also checks
 * the downloaded bytes and the escaped Last-Modified entry. stopServer resets the default
 * Authenticator, the stored login and the application root that the updater changes.
 */
package com.syrorio.appstub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syrorio.rt.application.AgaApplication;
import com.syrorio.rt.util.AGC;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client updater fetches the zip list and the zips from a server that asks for Basic
 * authentication, and reports the zips and the credentials in its result lines.
 */
public class UpdateZipTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private HttpServer m_server;
	private File m_root;
	/**
	 * Counts Failure and Retry results. A request without credentials gets Retry, a 401 challenge,
	 * and wrong credentials get Failure; Success is not counted.
	 */
	private final AtomicInteger m_unauthorized = new AtomicInteger();
	private final byte[] m_zip = new byte[5000];

	@Before
	public void startServer() throws IOException
	{
		// Saved before the updater switches the root, so stopServer can restore it.
		m_root = AGC.getApplicationRoot();
		Arrays.fill(m_zip, (byte) 'z');
		// Port 0 lets the system choose a free port; the test builds its URL from getAddress.
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		BasicAuthenticator auth = new BasicAuthenticator("apps")
		{
			public Result authenticate(HttpExchange ex)
			{
				Result r = super.authenticate(ex);
				if (r instanceof Failure || r instanceof Retry)
					m_unauthorized.incrementAndGet();
				return r;
			}

			public boolean checkCredentials(String user, String pass)
			{
				return "bob".equals(user) && "secret".equals(pass);
			}
		};
		m_server.createContext("/SilverStream/Resources/Resources/App/SilverApplication.txt",
				ex -> reply(ex, "app.zip\n".getBytes("UTF-8"))).setAuthenticator(auth);
		m_server.createContext("/SilverStream/Classes/app.zip", ex ->
		{
			// The value the updater copies into TempLastmod.txt under the zip's name.
			ex.getResponseHeaders().add("Last-Modified", "Sat, 12 Dec 2026 10:00:00 GMT");
			reply(ex, m_zip);
		}).setAuthenticator(auth);
		m_server.start();
	}

	/**
	 * The content length is fixed to the body size before the body is written, and close ends the
	 * exchange.
	 */
	private static void reply(HttpExchange ex, byte[] body) throws IOException
	{
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	@After
	public void stopServer()
	{
		m_server.stop(0);
		Authenticator.setDefault(null);
		AgaApplication.clearLoginInformation();
		AGC.initFromApplication(null, m_root, null);
	}

	@Test
	public void downloadsTheZipsWithBasicAuthentication() throws Exception
	{
		File root = m_tmp.getRoot();
		String[] out = UpdateZip.mainEnt(new String[] {
				"http://127.0.0.1:" + m_server.getAddress().getPort(), "-AS_ROOT=" + root,
				"-AS_USERNAME=bob", "-AS_PASSWORD=secret", "agotherzipname=old.zip;other.zip" });

		List<String> lines = Arrays.asList(out);
		String base64 = Base64.getEncoder().encodeToString("bob:secret".getBytes("UTF-8"));
		// Compares the whole list in order, so an extra, missing or reordered line fails the test.
		assertEquals(Arrays.asList("[c]app.zip;Tempapp.zip", "[a]-AS_BASE64=" + base64, "[z]", "[-]"), lines);
		assertTrue(m_unauthorized.get() > 0);
		assertArrayEquals(m_zip, Files.readAllBytes(new File(root, "lib/Tempapp.zip").toPath()));
		String lastmod = new String(Files.readAllBytes(new File(root, "lib/TempLastmod.txt").toPath()), "UTF-8");
		// The file is written in properties form, where a colon in a value is escaped as a
		// backslash-colon. The value 10:00:00 is therefore stored as 10\:00\:00, which is why the
		// Java literal doubles each backslash.
		assertTrue(lastmod, lastmod.contains("app.zip=Sat, 12 Dec 2026 10\\:00\\:00 GMT"));
	}
}
