/*
 * Runs the client's HTTP session against the shared test server, and is skipped when no test
 * database is named. Each test works from a fresh cookie store and restores the global state
 * afterwards: the previous cookie handler, no default Authenticator, and AGC set up again on the
 * application root saved before the test. The session must log in before it can return the remote
 * user and before presentation information is asked for.
 */
package com.syrorio.srv.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgiUser;
import com.syrorio.rt.util.AgoSystemException;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.rt.util.AgrServerSession;

import java.io.File;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.URL;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client's HTTP session (AgRuntime.connect) against the server's session resource: open,
 * login, the user and his groups, the presentation information of forms and views (404 for
 * unknown ones and unknown databases), ping and close.
 */
public class SessionExchangeTest
{
	private File m_root;
	/**
	 * Swapped in while the test object is built, so restore() can put the handler from before this
	 * test back.
	 */
	private CookieHandler m_cookies = ClientJobsServer.freshCookies();

	@Before
	public void saveRoot()
	{
		// Saved before AgRuntime.init runs with this root, so restore() can set AGC up again on
		// the same root.
		m_root = AGC.getApplicationRoot();
	}

	@After
	public void restore()
	{
		Authenticator.setDefault(null);
		CookieHandler.setDefault(m_cookies);
		AGC.initFromApplication(null, m_root, null);
	}

	@Test
	public void sessionOpensLogsInAndNamesPresentations() throws Exception
	{
		ClientJobsServer server = ClientJobsServer.shared();
		// The login callback ignores its title, error, name and masks arguments and answers every
		// prompt with admin/admin.
		AgRuntime.init(null, m_root, new String[0], (t, e, n, m) -> new AgoUserLoginInfo("admin", "admin"), null, false);
		AgrServerSession s = AgRuntime.connect(new URL(server.url() + "/any/path"));
		assertTrue(s.getServerUUID().length() > 0);
		assertEquals("RMI-IIOP", s.getServerRemoteMethodProtocol());
		assertTrue(s.getServerNamingServicePort() > 0);
		assertTrue(s.loginUser());
		AgiUser user = (AgiUser) s.getRemoteUser();
		assertEquals("admin", user.getName());
		assertTrue(Collections.list(user.enumerateGroups()).contains("Administrators"));

		String db = server.url() + "/Silvermaster";
		// Width and height come from CJPerson's Bounds [10, 10, 410, 310] as 410 - 10 = 400 and
		// 310 - 10 = 300; a null database still gives the master database's URL first.
		assertArrayEquals(new String[] { db, ClientJobsForm.class.getName(), "400", "300",
			db + "/SilverStream/Classes/Jars/cjforms.jar" }, s.getRunPresentationInfo(null, "CJPerson", "Form"));
		// CJView stores no ClassName and no Jars, so its class is generated from its path and the
		// jar entry is empty.
		assertArrayEquals(new String[] { db, "com.syrorio.gen.views.CJView", "300", "200", "" },
			s.getRunPresentationInfo("Silvermaster", "CJView", "View"));
		// Three misses, each expected to be 404: an unknown name, a form asked for as a view, and
		// an unknown database.
		for (String[] missing : new String[][] { { null, "Nope", "Form" }, { null, "CJPerson", "View" },
				{ "NoSuchDb", "CJPerson", "Form" } }) {
			try {
				s.getRunPresentationInfo(missing[0], missing[1], missing[2]);
				fail("found " + missing[1]);
			} catch (Exception e) {
				assertEquals(404, AgoSystemException.getStatus(e));
			}
		}
		assertTrue(s.isServerAlive(true));
		s.close();
	}
}
