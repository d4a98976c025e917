package com.syrorio.app;

import com.syrorio.rt.application.AgfLogin;
import com.syrorio.rt.util.AgiCallbackHandlerInitializer;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * The client's default login callback handler: answers the name and password callbacks with the
 * user name and password it was given, and asks the user with the login dialog for those it
 * lacks. A cancelled dialog leaves both unanswered.
 */
public class AgClientCallbackHandler implements AgiCallbackHandlerInitializer
{
	private String m_username;
	private String m_password;

	public void init(String username, String password)
	{
		m_username = username;
		m_password = password;
	}

	/**
	 * Every callback is checked before anything is asked or answered, so an unsupported kind fails
	 * the whole call without showing the dialog.
	 */
	public void handle(Callback[] callbacks) throws UnsupportedCallbackException
	{
		for (int i = 0; i < callbacks.length; i++)
		{
			// TextOutputCallback is accepted but never answered.
			if (!(callbacks[i] instanceof NameCallback) && !(callbacks[i] instanceof PasswordCallback)
					&& !(callbacks[i] instanceof TextOutputCallback))
				throw new UnsupportedCallbackException(callbacks[i]);
		}
		// A missing name or password brings up the dialog, filled in with any known name. A cancel
		// leaves every callback unset. The answers are kept for later calls.
		if (m_username == null || m_password == null)
		{
			String[] login = AgfLogin.showDialog(null, null, null, m_username);
			if (login == null)
				return;
			m_username = login[0];
			m_password = login[1];
		}
		for (int i = 0; i < callbacks.length; i++)
		{
			if (callbacks[i] instanceof NameCallback)
				((NameCallback) callbacks[i]).setName(m_username);
			else if (callbacks[i] instanceof PasswordCallback)
				((PasswordCallback) callbacks[i]).setPassword(m_password.toCharArray());
		}
	}
}
