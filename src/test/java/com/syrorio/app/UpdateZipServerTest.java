/*
 * Runs the client updater against a jobs server that is started with a property requiring client
 * login. The server serves a one-line zip list and a 7000-byte zip. The test then checks the
 * updater's result lines, the downloaded copy under a temporary root and the recorded
 * last-modified stamp. tearDown undoes the process-wide state the server and updater leave behind:
 * the default Authenticator, the default CookieHandler, the stored login information and the
 * application root.
 */
package com.syrorio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.syrorio.appstub.UpdateZip;
import com.syrorio.rt.application.AgaApplication;
import com.syrorio.rt.util.AGC;
import com.syrorio.srv.resources.ClientJobsServer;

import java.io.File;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client updater against the server, which here asks every client to log in
 * (com.syrorio.srv.client.reqauth): UpdateZip.mainEnt reads the application's zip list
 * (SilverStream/Resources/Resources/App/SilverApplication.txt) and downloads its zip
 * (SilverStream/Classes) with Basic authentication, and reports the zip and the credentials.
 */
public class UpdateZipServerTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Read when the test object is built, before the updater is pointed at another root with
	 * -AS_ROOT, so tearDown can restore the original root.
	 */
	private File m_root = AGC.getApplicationRoot();
	private ClientJobsServer m_server;
	/**
	 * Installed as the default cookie handler in tearDown, so cookies set during the login do not
	 * stay on the process-wide default.
	 */
	private CookieHandler m_cookies = ClientJobsServer.freshCookies();

	@After
	public void tearDown()
	{
		// Stays null if start threw before the assignment, so stop is skipped in that case.
		if (m_server != null)
			m_server.stop();
		Authenticator.setDefault(null);
		CookieHandler.setDefault(m_cookies);
		AgaApplication.clearLoginInformation();
		AGC.initFromApplication(null, m_root, null);
	}

	@Test
	public void fetchesTheApplicationZipsWithBasicAuthentication() throws Exception
	{
		m_server = ClientJobsServer.start("http-server.com.syrorio.srv.client.reqauth=true\n");
		byte[] zip = new byte[7000];
		// One repeated byte throughout, so the byte-for-byte comparison of the saved file catches
		// any short or altered download.
		Arrays.fill(zip, (byte) 'z');
		m_server.put("/SilverStream/Resources/Resources/App/SilverApplication.txt", "text/plain",
			"cjapp.zip\n".getBytes(StandardCharsets.UTF_8));
		m_server.put("/SilverStream/Classes/cjapp.zip", "application/zip", zip);

		File root = m_tmp.getRoot();
		List<String> out = Arrays.asList(UpdateZip.mainEnt(new String[] { m_server.url(), "-AS_ROOT=" + root,
			"-AS_USERNAME=admin", "-AS_PASSWORD=admin" }));
		// The [c] line pairs the listed zip with the Temp-prefixed name it was saved under, which
		// is the file read back from lib below.
		assertTrue(out.toString(), out.contains("[c]cjapp.zip;Tempcjapp.zip"));
		// The reported value is the Basic credential form, Base64 of "user:password", here built
		// from the same user and password passed on the command line.
		assertTrue(out.toString(), out.contains("[a]-AS_BASE64=" + Base64.getEncoder().encodeToString("admin:admin".getBytes())));
		assertTrue(out.toString(), out.contains("[z]"));
		assertArrayEquals(zip, Files.readAllBytes(new File(root, "lib/Tempcjapp.zip").toPath()));
		// TempLastmod.txt records each zip's Last-Modified value by name. The server picks that
		// time, so only the name and the GMT suffix are checked.
		String lastmod = new String(Files.readAllBytes(new File(root, "lib/TempLastmod.txt").toPath()), "UTF-8");
		assertTrue(lastmod, lastmod.contains("cjapp.zip=") && lastmod.contains("GMT"));
	}
}
