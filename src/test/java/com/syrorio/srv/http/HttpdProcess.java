package com.syrorio.srv.http;

import static org.junit.Assume.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * For tests: the HTTP server started the way its users start it (config/httpd.sh) in a process
 * of its own on 127.0.0.1, with its console on a pipe. Its database is the PostgreSQL database
 * that SYRORIO_TEST_DB names (a JDBC URL; login in SYRORIO_TEST_DB_USER and
 * SYRORIO_TEST_DB_PASSWORD, else in the URL's user and password); tests that need it are skipped
 * without it. The server (of no cluster) gets a property file of its own (free ports, the
 * watcher's file in its folder) and, for HTTPS, an RSA certificate for 127.0.0.1 made with
 * keytool and stored in AgCertificate.
 */
public class HttpdProcess
{
	/**
	 * This is both the keystore and the key password. It is stored with the certificate row and
	 * used again by client().
	 */
	static final String PASSWORD = "changeit";

	final File m_dir;
	final int m_port;
	final int m_httpsPort;
	private Process m_proc;
	/**
	 * Console lines in the order they arrive. The list is also the monitor that waitFor waits on
	 * and the reader thread notifies.
	 */
	private final List m_lines = new ArrayList();
	/**
	 * Set once the console output ends, so waitFor stops waiting for lines that can no longer
	 * come.
	 */
	private boolean m_outputEnded;

	HttpdProcess() throws IOException
	{
		m_dir = Files.createTempDirectory("httpd").toFile();
		// Each port is only known to be free when it is picked. The socket is closed before the
		// server binds it.
		m_port = freePort();
		m_httpsPort = freePort();
	}

	static String db()
	{
		String url = System.getenv("SYRORIO_TEST_DB");
		// An empty value counts as unset.
		return (url == null || url.length() == 0) ? null : url;
	}

	static void assumeDatabase()
	{
		assumeTrue("SYRORIO_TEST_DB names no test database", db() != null);
	}

	private static String urlParam(String name)
	{
		String url = db();
		// Only the query part is read. For example, "...?user=u&password=p" gives u for user and p
		// for password.
		int q = url.indexOf('?');
		if (q >= 0) {
			for (String p : url.substring(q + 1).split("&")) {
				if (p.startsWith(name + "="))
					return p.substring(name.length() + 1);
			}
		}
		return null;
	}

	static String dbUser()
	{
		String u = System.getenv("SYRORIO_TEST_DB_USER");
		// The order is the environment, then the URL, then postgres.
		return (u != null) ? u : (urlParam("user") != null) ? urlParam("user") : "postgres";
	}

	static String dbPassword()
	{
		String p = System.getenv("SYRORIO_TEST_DB_PASSWORD");
		// The order is the environment, then the URL, then an empty password.
		return (p != null) ? p : (urlParam("password") != null) ? urlParam("password") : "";
	}

	/** A connection to the test database, with the server's schema loaded. */
	static Connection connect() throws Exception
	{
		// Callers need a test database (assumeDatabase), because db() is used here and in urlParam
		// without a null check.
		Connection conn = DriverManager.getConnection(db(), dbUser(), dbPassword());
		try (Statement st = conn.createStatement()) {
			try {
				// If the probe of one schema table fails for any reason, the whole schema.sql is
				// run in one execute.
				st.executeQuery("SELECT COUNT(*) FROM AgWebbaseInfo").close();
			} catch (Exception e) {
				try (InputStream in = HttpdProcess.class.getResourceAsStream("/com/syrorio/srv/ambry/schema.sql")) {
					st.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
		}
		return conn;
	}

	static int freePort() throws IOException
	{
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	/**
	 * Writes the property file, stores a certificate for HTTPS (or none) and starts the server;
	 * waits for it.
	 */
	void start(boolean https) throws Exception
	{
		File p12 = new File(m_dir, "server.p12");
		if (https) {
			run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext",
				"SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", p12.getPath(),
				"-storepass", PASSWORD, "-keypass", PASSWORD);
		}
		try (Connection conn = connect()) {
			// a server of no cluster (other tests may leave one in the database)
			try (Statement st = conn.createStatement()) {
				// Clears cluster rows so the server starts alone.
				st.executeUpdate("DELETE FROM AgClusterEnv");
			}
			try (PreparedStatement st = conn.prepareStatement(
					"DELETE FROM AgCertificate WHERE KeyType=? AND HostName=?")) {
				st.setString(1, "RSA");
				st.setString(2, "127.0.0.1");
				st.executeUpdate();
			}
			if (https) {
				try (PreparedStatement st = conn.prepareStatement("INSERT INTO AgCertificate"
						+ " (KeyType, HostName, CertData, Password) VALUES (?, ?, ?, ?)")) {
					st.setString(1, "RSA");
					st.setString(2, "127.0.0.1");
					st.setBytes(3, Files.readAllBytes(p12.toPath()));
					st.setString(4, PASSWORD);
					st.executeUpdate();
				}
			}
		}
		// Every key set here carries the server id prefix http-server.
		String id = "http-server.";
		String props = id + "com.syrorio.srv.host=127.0.0.1\n"
			+ id + "com.syrorio.srv.port=" + m_port + "\n"
			+ id + "com.syrorio.srv.https.port=" + m_httpsPort + "\n"
			+ id + "com.syrorio.srv.https.dsa_port=" + m_httpsPort + "\n"
			+ id + "com.syrorio.srv.https.listen_dsa=false\n"
			+ id + "com.syrorio.srv.nameServicePort=" + freePort() + "\n"
			+ id + "Jdbc.URL=" + db() + "\n"
			+ id + "DB.User=" + dbUser() + "\n"
			+ id + "DB.Passwd=" + dbPassword() + "\n"
			+ id + "com.syrorio.srv.allowCreateOnPost=true\n"
			+ id + "com.syrorio.srv.httpdwatcher=" + new File(m_dir, "watch").getPath() + "\n";
		// the rest as the shipped file has it
		for (String line : Files.readAllLines(new File("config/httpd.props").toPath())) {
			String key = line.indexOf('=') < 0 ? "" : line.substring(0, line.indexOf('='));
			// Copies the shipped line if it is not a comment, has a key (the text before its first
			// '=') and names no key set above. So http-server.com.syrorio.srv.port from the
			// shipped file is dropped in favour of m_port.
			if (!line.startsWith("#") && key.length() > 0 && props.indexOf("\n" + key + "=") < 0
					&& !props.startsWith(key + "="))
				props += line + "\n";
		}
		File propFile = new File(m_dir, "httpd.props");
		// Written as ISO-8859-1, the encoding Properties files are loaded with.
		Files.write(propFile.toPath(), props.getBytes(StandardCharsets.ISO_8859_1));

		ProcessBuilder pb = new ProcessBuilder("bash", "config/httpd.sh", "-p", propFile.getPath())
			.redirectErrorStream(true);
		// The child gets the test class path: surefire's when run under Maven, otherwise this
		// JVM's own.
		pb.environment().put("CLASSPATH",
			System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		m_proc = pb.start();
		// Echoes each console line with the prefix [httpd] and records it for waitFor.
		Thread t = new Thread("httpd-output") {
			public void run() {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(m_proc.getInputStream()))) {
					for (String line; (line = r.readLine()) != null;) {
						System.out.println("[httpd] " + line);
						synchronized (m_lines) {
							m_lines.add(line);
							m_lines.notifyAll();
						}
					}
				} catch (IOException e) {
				}
				// Marked as ended on an IOException as well, so waiters never hang on a dead pipe.
				synchronized (m_lines) {
					m_outputEnded = true;
					m_lines.notifyAll();
				}
			}
		};
		// A daemon thread, so it never keeps the test JVM alive.
		t.setDaemon(true);
		t.start();
		// Allows up to two minutes for the start line.
		if (waitFor(" started.", 0, 120000) < 0)
			throw new IllegalStateException("the server did not start");
	}

	private static void run(String... cmd) throws Exception
	{
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a full pipe cannot block keytool.
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0)
			throw new IOException(cmd[0] + ": " + out);
	}

	/**
	 * The index of the first output line from index from on that contains text; -1 if none came
	 * in ms or the output ended.
	 */
	int waitFor(String text, int from, long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		synchronized (m_lines) {
			// i carries over between waits, so lines already checked are not scanned again.
			for (int i = from;;) {
				for (; i < m_lines.size(); i++) {
					if (((String) m_lines.get(i)).indexOf(text) >= 0)
						return i;
				}
				long left = end - System.currentTimeMillis();
				// With ms 0 only the lines already received are checked, which lets callers use it
				// as an immediate lookup.
				if (left <= 0 || m_outputEnded)
					return -1;
				m_lines.wait(left);
			}
		}
	}

	/** Types a command on the server's console. */
	void command(String line) throws IOException
	{
		OutputStream out = m_proc.getOutputStream();
		// The newline ends the command on the console.
		out.write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/** The exit status of the start script, null if it runs on after ms. */
	Integer exitValue(long ms) throws InterruptedException
	{
		return m_proc.waitFor(ms, TimeUnit.MILLISECONDS) ? Integer.valueOf(m_proc.exitValue()) : null;
	}

	/** Ends the server and its start script, if they still run. */
	void stop()
	{
		if (m_proc != null) {
			// The script's descendants, which include the server, are destroyed first, while they
			// can still be reached through the script.
			m_proc.descendants().forEach(ProcessHandle::destroy);
			m_proc.destroy();
		}
	}

	// === HTTP =================================================================

	/** A client that trusts the server's certificate, if it has one. */
	HttpClient client() throws Exception
	{
		File p12 = new File(m_dir, "server.p12");
		// With no keystore (start(false)) the client is HTTP only.
		if (!p12.exists())
			return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// Trusts exactly the certificate that start made.
		ks.load(Files.newInputStream(p12.toPath()), PASSWORD.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).sslContext(ssl).build();
	}

	HttpRequest.Builder request(String path)
	{
		return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + m_port + path))
			.timeout(java.time.Duration.ofSeconds(30));
	}

	static String basic(String user, String password)
	{
		// Basic credentials are the UTF-8 bytes of user:password, Base64-encoded.
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	HttpResponse send(HttpClient client, HttpRequest.Builder req) throws Exception
	{
		return client.send(req.build(), HttpResponse.BodyHandlers.ofString());
	}
}
