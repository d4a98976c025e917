package com.syrorio.srv.cluster;

import com.syrorio.srv.sql.AgConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the cluster and load balancer tests share: the ORB and naming settings, peer programs in
 * JVMs of their own, free loopback ports and the test database (its JDBC URL in the system
 * property syrorio.test.db or the environment variable SYRORIO_TEST_DB, e.g.
 * jdbc:postgresql://127.0.0.1:5432/silvertest?user=postgres).
 */
public class ClusterTestSupport
{
	/** The naming: URL contexts for corbaname: and sssw: names (as in jndi.properties). */
	public static final String URL_PKGS = "com.syrorio.rt.jndiclient";

	/** The ORB gives up connecting to a peer that is not there after about a second. */
	public static final String CONNECT_TIMEOUTS = "100:1000:100:500";

	/**
	 * The tables connect empties before each test.
	 */
	static final String[] CLUSTER_TABLES = { "AgCluster", "AgServer", "AgClusterEnv", "AgCacheMgrGroup",
		"AgCacheMgr", "AgLoadMgrGroup", "AgLoadMgr", "AgDispatcherMgrGrp", "AgDispatcherMgr" };

	/** Settings this JVM's ORB and naming need (all on loopback); call before the ORB starts. */
	public static void setUpOrb()
	{
		// Everything stays on loopback, so peers in other JVMs reach this one at 127.0.0.1.
		System.setProperty("com.syrorio.srv.hostName", "127.0.0.1");
		System.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		System.setProperty("java.naming.factory.url.pkgs", URL_PKGS);
		System.setProperty("com.sun.corba.ee.transport.ORBTCPConnectTimeouts", CONNECT_TIMEOUTS);
	}

	public static int freePort() throws IOException
	{
		// Port 0 lets the system choose. The socket closes before returning, so the port is free,
		// not held, when the caller uses it.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			return s.getLocalPort();
		}
	}

	public static String testDB()
	{
		String url = System.getProperty("syrorio.test.db");
		// The system property wins, and an empty one counts as unset. The result is null when
		// neither is set.
		return (url == null || url.length() == 0) ? System.getenv("SYRORIO_TEST_DB") : url;
	}

	/** The user named in the test database's URL (user=...), else postgres. */
	public static String testDBUser()
	{
		String url = testDB();
		// testDB must not be null here. For ...?user=postgres&ssl=true this gives postgres.
		int i = url.indexOf("user=");
		if (i < 0)
			return "postgres";
		String user = url.substring(i + 5);
		return (user.indexOf('&') < 0) ? user : user.substring(0, user.indexOf('&'));
	}

	/** A connection to the test database, with the schema loaded and the cluster tables empty. */
	public static AgConnection connect() throws Exception
	{
		AgConnection conn = new AgConnection(DriverManager.getConnection(testDB()));
		Statement st = conn.createStatement();
		try
		{
			// If this query fails, the schema is taken as missing and the whole schema script
			// runs.
			st.executeQuery("SELECT COUNT(*) FROM AgCluster").close();
		}
		catch (Exception e)
		{
			try (InputStream in = ClusterTestSupport.class.getResourceAsStream("/com/syrorio/srv/ambry/schema.sql"))
			{
				st.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		for (int i = 0; i < CLUSTER_TABLES.length; i++)
			st.executeUpdate("DELETE FROM " + CLUSTER_TABLES[i]);
		// Server property rows with ClusterID 0 are kept.
		st.executeUpdate("DELETE FROM AgServerProps WHERE ClusterID <> 0");
		st.close();
		return conn;
	}

	/** A program run in a JVM of its own on the test class path; keeps its output lines. */
	public static class Peer
	{
		private final Process m_proc;
		private final List m_lines = new ArrayList();

		public Peer(File dir, String mainClass, String... args) throws IOException
		{
			// The peer gets the same loopback and naming settings setUpOrb gives this JVM, but not
			// the connect timeouts.
			List cmd = new ArrayList(Arrays.asList(new String[] {
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true",
				"-Djava.naming.factory.url.pkgs=" + URL_PKGS,
				"-Dcom.syrorio.srv.hostName=127.0.0.1",
				"-Dcom.sun.corba.ee.ORBServerHost=127.0.0.1",
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				mainClass }));
			cmd.addAll(Arrays.asList(args));
			// stderr joins stdout so waitFor sees both, and a pipe that is always read cannot fill
			// and stall the peer.
			ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
			if (dir != null)
				pb.directory(dir);
			m_proc = pb.start();
			final String tag = mainClass.substring(mainClass.lastIndexOf('.') + 1);
			// Reads until the process ends, echoes each line tagged with the main class's simple
			// name, and wakes waitFor.
			Thread t = new Thread(tag + "-output") {
				public void run() {
					try (BufferedReader r = new BufferedReader(new InputStreamReader(m_proc.getInputStream())))
					{
						for (String line; (line = r.readLine()) != null;)
						{
							System.out.println("[" + tag + "] " + line);
							synchronized (m_lines)
							{
								m_lines.add(line);
								m_lines.notifyAll();
							}
						}
					}
					catch (IOException e)
					{
					}
				}
			};
			// A daemon, so the reader never keeps the test JVM from exiting.
			t.setDaemon(true);
			t.start();
		}

		/** The first output line containing text, waiting up to ms for it; null when none came. */
		public String waitFor(String text, long ms) throws InterruptedException
		{
			long end = System.currentTimeMillis() + ms;
			synchronized (m_lines)
			{
				// seen keeps its count across waits, so each line is checked only once.
				for (int seen = 0;;)
				{
					for (; seen < m_lines.size(); seen++)
					{
						if (((String) m_lines.get(seen)).indexOf(text) >= 0)
							return (String) m_lines.get(seen);
					}
					long left = end - System.currentTimeMillis();
					if (left <= 0)
						return null;
					// Wakes on a new line or when the time left runs out, and a spurious wakeup
					// only loops again.
					m_lines.wait(left);
				}
			}
		}

		/** The exit code, or -1 when the program still runs after ms. */
		public int waitExit(long ms) throws InterruptedException
		{
			return m_proc.waitFor(ms, TimeUnit.MILLISECONDS) ? m_proc.exitValue() : -1;
		}

		public void stop()
		{
			// destroy does not wait for the process to end.
			m_proc.destroy();
		}
	}
}
