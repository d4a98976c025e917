package com.syrorio.srv.security;

import com.syrorio.rt.util.AGC;
import com.syrorio.srv.http.httpd;

/**
 * Windows (NT) domain security for the server's NT realm, which only a Windows host offers.
 */
public class NTSystem
{
	private static boolean g_available = false;

	/** Records whether this host can check NT users; tells the server when it cannot. */
	public static void initialize(httpd server)
	{
		// Decided from the host OS alone. It stays false until initialize runs.
		g_available = AGC.isOS_AnyWindows;
		if (!g_available)
			server.errlog("NT security realm not available on this host; NT users cannot log in.");
	}
}
