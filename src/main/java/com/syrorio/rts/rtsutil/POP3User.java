package com.syrorio.rts.rtsutil;

/**
 * A mail account the server polls: user, password and POP3 host.
 */
public class POP3User
{
	private final String m_user;
	private final String m_password;
	private final String m_host;

	/**
	 * Holds the values as given. All three are final, so an account never changes.
	 */
	public POP3User(String user, String password, String host)
	{
		m_user = user;
		m_password = password;
		m_host = host;
	}

	public String getUser()
	{
		return m_user;
	}

	public String getPassword()
	{
		return m_password;
	}

	public String getHost()
	{
		return m_host;
	}
}
