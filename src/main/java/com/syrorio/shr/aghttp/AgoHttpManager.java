package com.syrorio.shr.aghttp;

import com.syrorio.rt.util.AgiUserLogin;
import com.syrorio.rt.util.AgoUserLoginInfo;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

/**
 * Process-wide settings of the runtime's HTTP connections: the proxy server and the login
 * prompt answering the servers' Basic authentication challenges. Both are handed on to the
 * JDK (proxy system properties, default Authenticator).
 */
public class AgoHttpManager
{
	/**
	 * Sends all http and https requests through the given proxy ("http://host:port").
	 */
	public static void setProxyServer(URL proxy)
	{
		String host = proxy.getHost();
		// A proxy URL without a port means port 80.
		String port = String.valueOf(proxy.getPort() == -1 ? 80 : proxy.getPort());
		// These system properties are read by the JDK's URL connections; both schemes use the same
		// proxy.
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", port);
	}

	/**
	 * Answers authentication challenges by asking the login handler. A second challenge for the
	 * same server and realm in a row means the answer was refused, so stored credentials are
	 * not offered again. A cancelled prompt ends the request with
	 * AgoLoginCancelledRuntimeException.
	 */
	public static void setUserLogin(final AgiUserLogin login)
	{
		Authenticator.setDefault(new Authenticator()
		{
			private String m_lastKey;

			protected PasswordAuthentication getPasswordAuthentication()
			{
				String key = getRequestingHost() + ":" + getRequestingPort() + "/" + getRequestingPrompt();
				// A challenge with the same host, port and realm prompt as the last one counts as
				// a retry.
				boolean retry = key.equals(m_lastKey);
				m_lastKey = key;
				AgoUserLoginInfo info = login.prompt(getRequestingHost() + ":" + getRequestingPort(), getRequestingPrompt(), null, retry);
				if (info == null)
				{
					// Forgetting the key makes the next prompt after a cancel a fresh one, not a
					// retry.
					m_lastKey = null;
					throw new AgoLoginCancelledRuntimeException();
				}
				// A null password is sent as an empty one.
				return new PasswordAuthentication(info.username,
					(info.password == null ? "" : info.password).toCharArray());
			}
		});
	}
}
