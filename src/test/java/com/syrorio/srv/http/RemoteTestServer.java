/*
 * Builds a minimal server for tests of remote objects. start reserves a free port, installs a JAAS
 * configuration that sends every login to UserModule, and starts the ORB of the shipped platform
 * file on that port. It then builds an httpd object, fills its private fields by reflection and
 * only then exports its remote objects. stop shuts the ORB down and puts back the JAAS
 * configuration that start saved. All state is in static fields, so a second start replaces the
 * first one's.
 */
package com.syrorio.srv.http;

import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.orb.util.AgoOrbPlatformMgr;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.resources.AgUserManager;
import com.syrorio.srv.security.AgGroup;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.trans.AgTransactionManager;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * For tests: the server's remote objects (server, sessions, user transaction) exported on the
 * ORB platform of config/orbplatforms.dbl, with its naming service on a free loopback port. The
 * server is the httpd object with only what its remote objects use: properties, timer, user
 * manager (logging in through a JAAS module that knows one user, alice with password secret
 * in the group staff, instead of the database) and session manager.
 */
public class RemoteTestServer
{
	private static int g_port;
	private static httpd g_server;
	private static Configuration g_config;

	public static httpd start() throws Exception
	{
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// naming service can bind that port.
		ServerSocket s = new ServerSocket(0);
		g_port = s.getLocalPort();
		s.close();
		// Saved because setConfiguration is JVM-wide; stop restores it.
		g_config = Configuration.getConfiguration();
		Configuration.setConfiguration(new Configuration() {
			// Returns the same single REQUIRED entry with no options whatever application name is
			// asked, so every login context uses UserModule.
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry(UserModule.class.getName(),
					AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap()) };
			}
		});
		// Only the platform entry named glassfish is used; its properties are changed below before
		// its ORB is initialized.
		AgiOrbPlatform platform = AgoOrbPlatformMgr.initialize("config/orbplatforms.dbl").getPlatform("glassfish");
		Properties props = platform.getProps();
		props.setProperty("com.syrorio.srv.hostName", "127.0.0.1");
		props.setProperty("com.syrorio.srv.nameServicePort", String.valueOf(g_port));
		if (!platform.getOrbInit().initialize(props))
			throw new IllegalStateException("the ORB did not start");
		AgTransactionManager.initialize();

		g_server = new httpd();
		// The server's own properties name the same naming-service port as the ORB.
		DaemonProperties dp = new DaemonProperties();
		dp.setProperty("com.syrorio.srv.nameServicePort", String.valueOf(g_port));
		AgTimerManager timer = new AgTimerManager();
		// A daemon thread, so the timer cannot keep the JVM alive after the tests.
		timer.setDaemon(true);
		timer.start();
		set("m_props", dp);
		set("m_timer", timer);
		set("m_orbPlatform", platform);
		set("m_userManager", new AgUserManager(g_server));
		set("m_sessmgr", new SilverSessionManager(g_server));
		// Comes last, once every field that the remote objects use has been set.
		g_server.initializeRemoteObjects();
		return g_server;
	}

	public static void stop()
	{
		AgoOrbSingleton.getOrbSingleton().shutdown(false);
		Configuration.setConfiguration(g_config);
	}

	/** The port of the naming service. */
	public static int port()
	{
		return g_port;
	}

	/**
	 * Writes a private field declared on httpd into g_server, so g_server must already exist; a
	 * wrong name throws NoSuchFieldException.
	 */
	static void set(String field, Object value) throws Exception
	{
		Field f = httpd.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(g_server, value);
	}

	/**
	 * Login module that knows one user. login checks the name and password from the callback
	 * handler, commit adds the user as a principal of the subject, and logout removes it again.
	 */
	public static class UserModule implements LoginModule
	{
		private Subject m_subject;
		private CallbackHandler m_handler;
		private AgUser m_user;

		public void initialize(Subject subject, CallbackHandler handler, Map shared, Map options)
		{
			m_subject = subject;
			m_handler = handler;
		}

		public boolean login() throws LoginException
		{
			NameCallback nc = new NameCallback("user: ");
			PasswordCallback pc = new PasswordCallback("password: ", false);
			try {
				// A failure of the handler, such as a callback type it cannot handle, becomes a
				// LoginException, so the caller sees a failed login.
				m_handler.handle(new Callback[] { nc, pc });
			} catch (Exception ex) {
				throw new LoginException(ex.toString());
			}
			// Any other name or password fails, with the given name as the message.
			if (!"alice".equals(nc.getName()) || !"secret".equals(new String(pc.getPassword())))
				throw new FailedLoginException(nc.getName());
			// The group list is fixed by overriding enumerateGroups: one group, staff, built fresh
			// on each call.
			m_user = new AgUser("alice", null, null) {
				public Enumeration enumerateGroups() {
					Vector v = new Vector();
					v.addElement(new AgGroup("staff", null, null));
					return v.elements();
				}
			};
			return true;
		}

		public boolean commit()
		{
			// Runs after a login that succeeded, which set m_user.
			m_subject.getPrincipals().add(m_user);
			return true;
		}

		public boolean abort()
		{
			return true;
		}

		public boolean logout()
		{
			m_subject.getPrincipals().remove(m_user);
			return true;
		}
	}
}
