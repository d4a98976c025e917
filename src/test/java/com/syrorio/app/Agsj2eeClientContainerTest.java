/*
 * Runs the application client in separate JVMs and checks the line its main class prints. One path
 * runs the container against RemoteTestServer, with the client jar's contents given as a directory
 * ahead of the test class path. The other runs it through the runner, which fetches a descriptor
 * and jars from a local HTTP server, saves them under a root directory and then runs the client.
 * Two tests instead call private container and runner methods by reflection, in process, to check
 * environment binding and repeated downloads. The server and client directory are made once for
 * the class.
 */
package com.syrorio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.jndiclient.AgEnvCtx;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgiRemoteServer;
import com.syrorio.srv.http.RemoteTestServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The J2EE application client started as its users start it, in a process of its own, against
 * the server's remote objects on loopback: it logs in, binds the client jar's runtime descriptor
 * into java:comp/env and runs the jar's main class with the application's arguments; started
 * through its runner, it first downloads the client jar and the jars it uses (from a stand-in
 * for the server's HTTP side).
 */
public class Agsj2eeClientContainerTest
{
	/**
	 * Holds the client directory, built jars, each child's output and download roots; JUnit
	 * deletes it after the class.
	 */
	@ClassRule
	public static TemporaryFolder g_tmp = new TemporaryFolder();

	/** The contents of the client jar. */
	private static File g_client;

	@BeforeClass
	public static void startServer() throws Exception
	{
		RemoteTestServer.start();
		g_client = g_tmp.newFolder("client");
		File meta = new File(g_client, "META-INF");
		meta.mkdir();
		// The descriptor names ClientMain as main class, two env entries without a declared type
		// and an EJB reference. ClientMain prints what it finds under these names.
		Files.write(new File(meta, "runtime-descriptor.xml").toPath(), ("<application-client>"
			+ "<main-class>" + ClientMain.class.getName() + "</main-class>"
			+ "<env-entry><env-entry-name>greetingString</env-entry-name>"
			+ "<env-entry-value>hello</env-entry-value></env-entry>"
			+ "<env-entry><env-entry-name>limits/maxInteger</env-entry-name>"
			+ "<env-entry-value>42</env-entry-value></env-entry>"
			+ "<ejb-ref><ejb-ref-name>ejb/Server</ejb-ref-name><ejb-link>SilverStream-Server</ejb-link></ejb-ref>"
			+ "</application-client>").getBytes(StandardCharsets.UTF_8));
	}

	@AfterClass
	public static void stopServer()
	{
		RemoteTestServer.stop();
	}

	private static String runClient(String password) throws Exception
	{
		// The directory comes first on the child's class path so its META-INF descriptor is found.
		// After host, database and jar name, "one" and "two" are application arguments. The -as_
		// options are for the container, as the expected "args=[one, two]" shows.
		return run(g_client + File.pathSeparator, Agsj2eeClientContainer.class, "127.0.0.1", "db", "client.jar",
			"one", "two", "-as_username=alice", "-as_password=" + password,
			"-as_nameserviceport=" + RemoteTestServer.port());
	}

	/** Runs main of the class in a process of its own, with cp before the class path of the tests. */
	private static String run(String cp, Class main, String... args) throws Exception
	{
		// The child uses the same JRE and class path as the tests.
		List cmd = new ArrayList(Arrays.asList(new String[] { System.getProperty("java.home") + "/bin/java",
			"-cp", cp + System.getProperty("java.class.path"), main.getName() }));
		cmd.addAll(Arrays.asList(args));
		File out = g_tmp.newFile();
		// Stdout and stderr go to one file so assertion messages show all output.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		// After 60 seconds the child is killed. Whatever it wrote is still returned, so a hang
		// fails with its output instead of blocking the run.
		if (!p.waitFor(60, TimeUnit.SECONDS))
			p.destroyForcibly();
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void clientLogsInAndRunsWithItsEnvironment() throws Exception
	{
		String out = runClient("secret");
		// server=3.0 is what versionCheck returned over the remote connection, so the line proves
		// the login and the ejb/Server lookup both worked.
		assertTrue(out, out.contains("args=[one, two] greeting=hello max=42 server=3.0"));
		assertTrue(out, !out.contains("Unable to verify client credentials"));
	}

	@Test
	public void runnerDownloadsTheClientAndRunsIt() throws Exception
	{
		File jar = new File(g_tmp.getRoot(), "client.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// The jar holds only the descriptor. ClientMain itself loads from the test class path,
			// since run gets an empty prefix.
			out.putNextEntry(new JarEntry(Agsj2eeClientContainer.RUNTIME_DESCRIPTOR));
			out.write(Files.readAllBytes(new File(g_client, Agsj2eeClientContainer.RUNTIME_DESCRIPTOR).toPath()));
		}
		File util = new File(g_tmp.getRoot(), "util.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(util))) {
			// This single entry lets ClientMain print util=true only when util.jar is on its class
			// loader.
			out.putNextEntry(new JarEntry("util.txt"));
		}
		final Map files = new HashMap();
		// These are the paths the runner requests. The .car text names the client jar and the jar
		// it uses, and the session reply carries the remote test server's port.
		files.put("/db/SilverStream/Objectstore/Jars/Client.car", ("ClientJarName = \"client.jar\"\n"
			+ "usesJars { el { AgXMLValue = \"util.jar\" } }\n").getBytes(StandardCharsets.UTF_8));
		files.put("/db/SilverStream/Classes/Jars/client.jar", Files.readAllBytes(jar.toPath()));
		files.put("/db/SilverStream/Classes/Jars/util.jar", Files.readAllBytes(util.toPath()));
		files.put("/SilverStream/Session", ("s1\nu1\n0\n" + RemoteTestServer.port() + "\nRMI-IIOP\n")
			.getBytes(StandardCharsets.UTF_8));
		// Port 0 picks a free port, read back through getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = (byte[]) files.get(ex.getRequestURI().getPath());
				boolean head = "HEAD".equals(ex.getRequestMethod());
				// Unknown paths get 404 and HEAD gets headers with length -1 and no body. Every
				// reply has the same Last-Modified.
				ex.getResponseHeaders().set("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
				ex.sendResponseHeaders((body == null) ? 404 : 200, (body == null || head) ? -1 : body.length);
				if (body != null && !head)
					ex.getResponseBody().write(body);
				ex.close();
			}
		});
		http.start();
		try {
			File root = g_tmp.newFolder("root");
			String out = run("", RunnerMain.class, "127.0.0.1:" + http.getAddress().getPort(), "db", "Client.car",
				"one", "two", "-AS_ROOT=" + root, "-as_username=alice", "-as_password=secret");
			assertTrue(out, out.contains("args=[one, two] greeting=hello max=42 server=3.0 util=true"));
			// Downloaded jars must land under lib in the root given by -AS_ROOT.
			assertTrue(new File(root, "lib/client.jar").isFile() && new File(root, "lib/util.jar").isFile());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void runnerDownloadsAnUnchangedJarOnce() throws Exception
	{
		// Counts GET requests only; HEAD requests are answered but not counted.
		final AtomicInteger gets = new AtomicInteger();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				boolean head = "HEAD".equals(ex.getRequestMethod());
				if (!head)
					gets.incrementAndGet();
				ex.getResponseHeaders().set("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
				ex.sendResponseHeaders(200, head ? -1 : 3);
				if (!head)
					ex.getResponseBody().write(new byte[] { 'j', 'a', 'r' });
				ex.close();
			}
		});
		http.start();
		try {
			// downloadJar is private and static, so it is made accessible and invoked with a null
			// receiver.
			Method download = Agsj2eeClientContainerRunner.class.getDeclaredMethod("downloadJar",
				String.class, URL.class, String.class, boolean.class);
			download.setAccessible(true);
			String root = g_tmp.newFolder().getPath();
			URL url = new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/db/client.jar");
			// The second call meets the same Last-Modified, so exactly one GET is expected.
			download.invoke(null, root, url, "client.jar", true);
			download.invoke(null, root, url, "client.jar", true);
			assertEquals(1, gets.get());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void envEntryIsBoundAsItsDeclaredType() throws Exception
	{
		// Sets up the java: namespace that initializeNameSpace binds into and InitialContext
		// reads.
		AgEnvCtx.init(new Hashtable());
		Method init = Agsj2eeClientContainer.class.getDeclaredMethod("initializeNameSpace", Element.class);
		init.setAccessible(true);
		init.invoke(null, new SAXBuilder().build(new StringReader("<application-client><env-entry>"
			+ "<env-entry-name>retries</env-entry-name><env-entry-type>java.lang.Integer</env-entry-type>"
			+ "<env-entry-value>3</env-entry-value></env-entry></application-client>")).getRootElement());
		// The env-entry-type makes the value an Integer rather than the text "3".
		assertEquals(Integer.valueOf(3), new InitialContext().lookup("java:comp/env/retries"));
	}

	@Test
	public void refusedLoginStillRunsTheClient() throws Exception
	{
		// The container reports the refused login yet still runs the main class.
		String out = runClient("wrong");
		assertTrue(out, out.contains("Unable to verify client credentials"));
		assertTrue(out, out.contains("args=[one, two]"));
	}

	/** The client jar's main class: prints its arguments and environment entries. */
	public static class ClientMain
	{
		public static void main(String[] args) throws Exception
		{
			InitialContext ctx = new InitialContext();
			AgiRemoteServer server = (AgiRemoteServer) PortableRemoteObject.narrow(
				ctx.lookup("java:comp/env/ejb/Server"), AgiRemoteServer.class);
			AgVersionNumber version = server.versionCheck(AgVersionNumber.CUR_VALUE);
			// Everything is printed on one line so each test can match it with contains.
			System.out.println("args=" + Arrays.asList(args)
				+ " greeting=" + ctx.lookup("java:comp/env/greetingString")
				+ " max=" + ((Integer) ctx.lookup("java:comp/env/limits/maxInteger")).intValue()
				+ " server=" + version
				+ " util=" + (Thread.currentThread().getContextClassLoader().getResource("util.txt") != null));
		}
	}

	/** Starts the client the way a client launcher does. */
	public static class RunnerMain
	{
		public static void main(String[] args)
		{
			// The runner's Integer result becomes the process exit code.
			System.exit(Agsj2eeClientContainerRunner.runJ2EEClient(Boolean.TRUE, args).intValue());
		}
	}
}
