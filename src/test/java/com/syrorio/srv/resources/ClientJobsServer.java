package com.syrorio.srv.resources;

import static org.junit.Assume.assumeTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * For the client jobs' tests: the HTTP server started with config/httpd.sh in a process of its
 * own on 127.0.0.1, on the PostgreSQL database that SYRORIO_TEST_DB names (a JDBC URL loaded
 * with the server's schema; login in SYRORIO_TEST_DB_USER and SYRORIO_TEST_DB_PASSWORD, else in
 * the URL); tests are skipped without it. One shared server serves the tests of a run and ends
 * with the VM. It holds what the jobs ask for: the table cj_person (Ann 31, Bo 25, Cy 40), the
 * user cjuser (password cjpass), the business object ClientJobsAgent, the forms CJPerson (its
 * Table and a control store "List") and CJPopup with their jar cjforms.jar, and the view CJView.
 */
public class ClientJobsServer
{
	public static final String USER = "cjuser", PASSWORD = "cjpass";

	private static ClientJobsServer g_shared;

	private final int m_port;
	private Process m_proc;
	private final List m_lines = new ArrayList();

	private ClientJobsServer() throws IOException
	{
		// Port 0 lets the system pick a free port; the socket is closed so the server can bind it.
		m_port = freePort();
	}

	private static int freePort() throws IOException
	{
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	static String env(String name)
	{
		String v = System.getenv(name);
		// An empty variable counts as unset.
		return (v == null || v.length() == 0) ? null : v;
	}

	private static String urlParam(String name)
	{
		String url = env("SYRORIO_TEST_DB");
		// Needs SYRORIO_TEST_DB to be set.
		int q = url.indexOf('?');
		// Values come back as written, e.g. "...?user=u&password=p" gives "u" for user.
		for (String p : (q < 0) ? new String[0] : url.substring(q + 1).split("&")) {
			if (p.startsWith(name + "="))
				return p.substring(name.length() + 1);
		}
		return null;
	}

	static String dbUser()
	{
		String u = env("SYRORIO_TEST_DB_USER");
		// The order is the variable, then the URL's user, then "postgres".
		return (u != null) ? u : (urlParam("user") != null) ? urlParam("user") : "postgres";
	}

	static String dbPassword()
	{
		String p = env("SYRORIO_TEST_DB_PASSWORD");
		return (p != null) ? p : (urlParam("password") != null) ? urlParam("password") : "";
	}

	public static Connection connect() throws Exception
	{
		return DriverManager.getConnection(env("SYRORIO_TEST_DB"), dbUser(), dbPassword());
	}

	/** The shared server, started on first use; skips the test without a test database. */
	public static synchronized ClientJobsServer shared() throws Exception
	{
		// assumeTrue makes JUnit skip the test rather than fail it.
		assumeTrue("SYRORIO_TEST_DB names no test database", env("SYRORIO_TEST_DB") != null);
		if (g_shared == null) {
			// The database is prepared before the server starts. Presentations come after, since
			// they are PUT over HTTP.
			prepareDatabase();
			g_shared = start("");
			g_shared.storePresentations();
			// Stops the process when the VM ends; nothing else stops the shared server.
			Runtime.getRuntime().addShutdownHook(new Thread(g_shared::stop));
		}
		return g_shared;
	}

	/** A server of its own, with more lines of properties (the caller stops it). */
	public static ClientJobsServer start(String moreProps) throws Exception
	{
		assumeTrue("SYRORIO_TEST_DB names no test database", env("SYRORIO_TEST_DB") != null);
		ClientJobsServer s = new ClientJobsServer();
		s.run(moreProps);
		return s;
	}

	public String url()
	{
		return "http://127.0.0.1:" + m_port;
	}

	private void run(String moreProps) throws Exception
	{
		File dir = Files.createTempDirectory("cjserver").toFile();
		int ns = freePort(), https = freePort();
		String id = "http-server.";
		String props = id + "com.syrorio.srv.host=127.0.0.1\n" + id + "com.syrorio.srv.port=" + m_port + "\n"
			+ id + "com.syrorio.srv.https.port=" + https + "\n" + id + "com.syrorio.srv.nameServicePort=" + ns + "\n"
			+ id + "Jdbc.URL=" + env("SYRORIO_TEST_DB") + "\n" + id + "DB.User=" + dbUser() + "\n"
			+ id + "DB.Passwd=" + dbPassword() + "\n" + id + "com.syrorio.srv.commandshell=false\n"
			+ id + "com.syrorio.srv.httpdwatcher=" + new File(dir, "watch").getPath() + "\n" + moreProps;
		for (String line : Files.readAllLines(new File("config/httpd.props").toPath())) {
			int eq = line.indexOf('=');
			// Adds the lines of httpd.props whose key is not set yet, so the values above and
			// moreProps win, and a repeated key keeps its first value. The leading "\n" makes a
			// key match only at the start of a line.
			if (!line.startsWith("#") && eq > 0 && !("\n" + props).contains("\n" + line.substring(0, eq) + "="))
				props += line + "\n";
		}
		File propFile = new File(dir, "httpd.props");
		Files.write(propFile.toPath(), props.getBytes(StandardCharsets.ISO_8859_1));
		ProcessBuilder pb = new ProcessBuilder("bash", "config/httpd.sh", "-p", propFile.getPath())
			.redirectErrorStream(true);
		// Under Surefire the test class path is used, so the server sees the test classes (agent
		// and forms).
		pb.environment().put("CLASSPATH", System.getProperty("surefire.test.class.path",
			System.getProperty("java.class.path")));
		m_proc = pb.start();
		// Echoes and collects the server's lines and wakes the waiting start.
		Thread t = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(m_proc.getInputStream()))) {
				for (String line; (line = r.readLine()) != null;) {
					System.out.println("[httpd " + m_port + "] " + line);
					synchronized (m_lines) {
						m_lines.add(line);
						m_lines.notifyAll();
					}
				}
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
		// Waits up to 120 s for " started." and fails early if the process dies. The 1 s wait lets
		// both be checked even without new lines.
		long end = System.currentTimeMillis() + 120000;
		synchronized (m_lines) {
			while (!String.join("\n", m_lines).contains(" started.")) {
				if (System.currentTimeMillis() > end || !m_proc.isAlive())
					throw new IllegalStateException("the server did not start");
				m_lines.wait(1000);
			}
		}
	}

	public void stop()
	{
		if (m_proc != null) {
			// Children go first: destroying a process does not end its descendants, and they can
			// only be found while it runs.
			m_proc.descendants().forEach(ProcessHandle::destroy);
			m_proc.destroy();
		}
	}

	/** The table, the user and the business object the tests use. */
	private static void prepareDatabase() throws Exception
	{
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			// Dropped and created again, so each run starts from a fresh table.
			st.execute("DROP TABLE IF EXISTS cj_person");
			st.execute("CREATE TABLE cj_person (id SERIAL PRIMARY KEY, name VARCHAR(40) NOT NULL, age INTEGER, born DATE)");
			// Delete before insert, so a rerun does not add a second row.
			st.execute("DELETE FROM AgBusinessObject WHERE ClassName='" + ClientJobsAgent.class.getName() + "'");
			st.execute("INSERT INTO AgBusinessObject (ClassName, Kind) VALUES ('" + ClientJobsAgent.class.getName()
				+ "', 'Invoked')");
			st.execute("DELETE FROM AgUser WHERE UserName='" + USER + "'");
			st.execute("INSERT INTO AgUser (UserName, Realm) VALUES ('" + USER + "', 'SSSW')");
		}
		resetPeople();
		setPassword(USER, PASSWORD);
	}

	/** cj_person holds Ann 31 (1990-01-02), Bo 25, Cy 40 again, keys 1 to 3. */
	public static void resetPeople() throws Exception
	{
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			st.execute("DELETE FROM cj_person");
			st.execute("INSERT INTO cj_person (id, name, age, born) VALUES (1, 'Ann', 31, '1990-01-02'),"
				+ " (2, 'Bo', 25, NULL), (3, 'Cy', 40, '1980-05-06')");
			// Moves the sequence to 3 so the next serial key is 4; otherwise the explicit keys 1
			// to 3 would collide.
			st.execute("SELECT setval(pg_get_serial_sequence('cj_person', 'id'), 3)");
		}
	}

	/** Gives a user of the server's realm a password (salt "cj"). */
	public static void setPassword(String user, String password) throws Exception
	{
		// The digest is SHA-256 of "cj" followed by the password, as 64 lower-case hex digits.
		byte[] d = MessageDigest.getInstance("SHA-256").digest(("cj" + password).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : d)
			hex.append(String.format("%02x", b));
		// A user that does not exist updates no row, and no error is raised.
		try (Connection conn = connect();
				PreparedStatement st = conn.prepareStatement("UPDATE AgUser SET Salt='cj', PasswordDigest=? WHERE UserName=?")) {
			st.setString(1, hex.toString());
			st.setString(2, user);
			st.executeUpdate();
		}
	}

	private void storePresentations() throws Exception
	{
		String forms = "/Silvermaster/SilverStream/Meta/Forms/";
		put(forms + "CJPerson", "text/x-silver-metadata", ("ClassName = \"" + ClientJobsForm.class.getName()
			+ "\"\nBounds = [10, 10, 410, 310]\nJars = [\"cjforms.jar\"]\nTable = \"cj_person\"\n"
			+ "Store {\n\tName = \"List\"\n\tTable = \"cj_person\"\n}\n").getBytes(StandardCharsets.UTF_8));
		put(forms + "CJPopup", "text/x-silver-metadata", ("ClassName = \"" + ClientJobsForm.Popup.class.getName()
			+ "\"\nBounds = [0, 0, 200, 100]\nTable = \"cj_person\"\n").getBytes(StandardCharsets.UTF_8));
		put("/Silvermaster/SilverStream/Meta/Views/CJView", "text/x-silver-metadata",
			"Bounds = [0, 0, 300, 200]\n".getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (JarOutputStream out = new JarOutputStream(jar)) {
			// The jar is built from the compiled test classes read through their class loader.
			for (Class c : new Class[] { ClientJobsForm.class, ClientJobsForm.Popup.class }) {
				String name = c.getName().replace('.', '/') + ".class";
				out.putNextEntry(new JarEntry(name));
				try (InputStream in = c.getClassLoader().getResourceAsStream(name)) {
					out.write(in.readAllBytes());
				}
			}
		}
		put("/Silvermaster/SilverStream/Classes/Jars/cjforms.jar", "application/x-jar-file", jar.toByteArray());
	}

	/** PUTs a document as the administrator (keeping none of the server's cookies). */
	public void put(String path, String contentType, byte[] content) throws Exception
	{
		HttpRequest req = HttpRequest.newBuilder(URI.create(url() + path)).header("Content-Type", contentType)
			.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()))
			.PUT(HttpRequest.BodyPublishers.ofByteArray(content)).build();
		// A new client without a cookie handler keeps no cookies.
		int status = HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.discarding()).statusCode();
		// 201 (created) and 204 (replaced) both count as success.
		if (status != 201 && status != 204)
			throw new IOException("PUT " + path + ": " + status);
	}

	/**
	 * Gives the VM a new cookie store, so that no session of an earlier test (cookies are kept per
	 * host, whatever the port) is reused; returns the handler it had.
	 */
	public static CookieHandler freshCookies()
	{
		CookieHandler old = CookieHandler.getDefault();
		// A null store gives an in-memory one; the caller restores the returned handler.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		return old;
	}
}
