package com.syrorio.srv.commandshell;

import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.ambry.PropertiesHelper;
import com.syrorio.srv.http.httpd;
import com.syrorio.srv.sql.AgConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.naming.InitialContext;

/**
 * The server's command shell on its console: reads commands from standard input until
 * the input ends. Commands: shutdown, restart (the server exits with status 1111 for the
 * script that started it to start it again), set NAME VALUE (changes a property of the
 * running server and stores it with the server's properties in the database), gc, memory, help.
 */
public class AgCommandShell implements Runnable {
	private static AgCommandShell g_shell;

	/** The shell of the process, started on first use. */
	public static synchronized AgCommandShell getCommandShell() {
		if (g_shell == null) {
			g_shell = new AgCommandShell();
			Thread t = new Thread(g_shell, "CommandShell");
			t.setDaemon(true);
			t.start();
		}
		return g_shell;
	}

	public void run() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		try {
			// Ends when standard input closes. A failing command prints its exception and the loop
			// goes on.
			while ((line = in.readLine()) != null) {
				try {
					execute(line.trim());
				} catch (Exception e) {
					System.out.println(line.trim() + ": " + e);
				}
			}
		} catch (IOException e) {
			// no console
		}
	}

	private void execute(String line) throws Exception {
		if (line.equals("shutdown")) {
			server().shutdown();
		} else if (line.equals("restart")) {
			server().restart();
		} else if (line.startsWith("set ")) {
			// E.g. "set a.b  x y" gives key a.b and value "x y". With no value, value is null,
			// which removes the property.
			String arg = line.substring(4).trim();
			int sp = arg.indexOf(' ');
			String key = (sp < 0) ? arg : arg.substring(0, sp);
			String value = (sp < 0) ? null : arg.substring(sp + 1).trim();
			set(server(), key, value);
		} else if (line.equals("gc")) {
			System.gc();
		} else if (line.equals("memory")) {
			Runtime rt = Runtime.getRuntime();
			System.out.println("memory: " + (rt.totalMemory() - rt.freeMemory()) / 1024 + "K used of "
				+ rt.totalMemory() / 1024 + "K, max " + rt.maxMemory() / 1024 + "K");
		} else if (line.length() > 0) {
			System.out.println("commands: shutdown, restart, set NAME [VALUE], gc, memory, help");
		}
	}

	/** The running server, as its naming environment publishes it. */
	private static httpd server() throws Exception {
		// Looked up on each command, so the shell can run before the server has published itself.
		httpd server = (httpd) new InitialContext().getEnvironment().get("SilverStream Server");
		if (server == null)
			throw new IllegalStateException("the server is not started yet");
		return server;
	}

	/** Hands the change to the server's observers; stores it when they take it. */
	private static void set(httpd server, String key, String value) throws Exception {
		// Nothing is written unless every observer accepts the change. A refused change has
		// already been rolled back in memory.
		if (!server.getProperties().putValue(server, key, value)) {
			System.out.println("set " + key + ": refused while the server runs");
			return;
		}
		AmbryWebbase wm = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		AgConnection conn = wm.getConnection();
		try {
			// The full name (identifier.key for a server) is stored, the same name that lookups
			// read first.
			String name = server.getProperties().getPropertyName(server, key);
			PropertiesHelper.storeProperty(conn, PropertiesHelper.getClusterID(conn, server.getName()),
				server.getName(), name, value);
		} finally {
			// The connection is given back even when storing fails.
			wm.releaseConnection(conn);
		}
		System.out.println("set " + key + " = " + value);
	}
}
