/*
 * Checks the harness login hook against a local test server. Class setup starts the server and
 * installs a process-wide JAAS configuration before any test runs. One test logs a user in with a
 * right and a wrong password, and the other points the hook at an empty PKCS12 keystore through
 * system properties.
 */
package com.syrorio.rt.cts;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.app.AgClientLoginConfig;
import com.syrorio.rt.util.AgoClientPKCS12Info;
import com.syrorio.srv.http.RemoteTestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.HashMap;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The test harness's login hook: a user logs in through JAAS (checked by the server), a client
 * certificate is taken from a PKCS12 file.
 */
public class CTSLoginContextTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception
	{
		// The server must be running before its port is read for the client configuration.
		RemoteTestServer.start();
		final Configuration client = new AgClientLoginConfig("127.0.0.1", RemoteTestServer.port());
		Configuration.setConfiguration(new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				// The name "SSSW" gets one REQUIRED server user module with no options. Every
				// other name is passed on to the client login configuration.
				return !"SSSW".equals(name) ? client.getAppConfigurationEntry(name)
					: new AppConfigurationEntry[] { new AppConfigurationEntry(
						RemoteTestServer.UserModule.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap()) };
			}
		});
	}

	@AfterClass
	public static void stopServer()
	{
		RemoteTestServer.stop();
	}

	@Test
	public void userLogsInThroughTheServer() throws Exception
	{
		new CTSLoginContext().login("alice", "secret");
		try {
			// The first login must succeed. This one must throw LoginException, or fail() ends the
			// test.
			new CTSLoginContext().login("alice", "wrong");
			fail("a wrong password is refused");
		} catch (LoginException ex) {
		}
	}

	@Test
	public void certificateComesFromPKCS12File() throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// Loading with nulls creates an empty keystore, and storing it with "pw" gives a file that
		// opens with that same password.
		ks.load(null, null);
		File file = m_tmp.newFile("client.p12");
		try (FileOutputStream out = new FileOutputStream(file)) {
			ks.store(out, "pw".toCharArray());
		}
		System.setProperty("cts.pkcs12.file", file.getPath());
		System.setProperty("cts.pkcs12.password", "pw");
		try {
			new CTSLoginContext().login("127.0.0.1", null, null);
		} finally {
			// The properties are cleared in the finally block, so later tests in the same JVM
			// never see them, even when login throws.
			System.clearProperty("cts.pkcs12.file");
			System.clearProperty("cts.pkcs12.password");
		}
		assertTrue(AgoClientPKCS12Info.getClientPKCS12Info().ifSet());
	}
}
