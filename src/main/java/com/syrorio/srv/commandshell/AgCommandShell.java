package com.syrorio.srv.commandshell;

import com.syrorio.srv.http.httpd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The server's command shell on its console: reads commands from standard input until
 * the input ends. Commands: shutdown, gc, memory, help.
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
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.equals("shutdown")) {
					httpd.forceShutdown();
				} else if (line.equals("gc")) {
					System.gc();
				} else if (line.equals("memory")) {
					Runtime rt = Runtime.getRuntime();
					System.out.println("memory: " + (rt.totalMemory() - rt.freeMemory()) / 1024 + "K used of "
						+ rt.totalMemory() / 1024 + "K, max " + rt.maxMemory() / 1024 + "K");
				} else if (line.length() > 0) {
					System.out.println("commands: shutdown, gc, memory, help");
				}
			}
		} catch (IOException e) {
			// no console
		}
	}
}
