package com.syrorio.rt.util;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A user name and password, as entered in a login prompt or given on the command line.
 * Passed by value to the server's remote session objects.
 */
public class AgoUserLoginInfo implements Serializable
{
	public String username;
	public String password;

	public AgoUserLoginInfo(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	/**
	 * From Basic credentials: Base64 of "user:password" (ISO-8859-1). Without a colon the whole
	 * text is the user name and the password is empty.
	 */
	public AgoUserLoginInfo(String base64)
	{
		// Surrounding spaces are trimmed; text that is not Base64 throws IllegalArgumentException.
		String s = new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.ISO_8859_1);
		// Splits at the first colon, so "a:b:c" gives user "a" and password "b:c".
		int idx = s.indexOf(':');
		username = (idx == -1) ? s : s.substring(0, idx);
		password = (idx == -1) ? "" : s.substring(idx + 1);
	}

	/**
	 * The value of an HTTP Authorization header for these credentials.
	 */
	String getBasicAuthorization()
	{
		// A null password is sent as empty.
		String s = username + ":" + (password == null ? "" : password);
		// Characters outside ISO-8859-1 are sent as '?'.
		return "Basic " + Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.ISO_8859_1));
	}
}
