package com.syrorio.srv.resources;

import com.syrorio.srv.http.httpd;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.security.AnonUser;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

/**
 * Logs users in to the server through its login configuration (SSSW): by name and
 * password, or by the name of a client certificate the SSL layer already trusts. Gives the
 * anonymous user for requests without a login.
 */
public class AgUserManager {
	private AgUser m_anonymous = new AnonUser();

	public AgUserManager(httpd server) {
	}

	/** The user of requests without a login. */
	public AgUser getAnonymous() {
		return m_anonymous;
	}

	/** A login with name ("realm:authority\name" or shorter) and password. */
	public AgLoginContext getLoginContext(String userName, String password) throws LoginException {
		// A null password is passed as an empty one.
		final char[] pwd = (password == null) ? new char[0] : password.toCharArray();
		// Only name and password callbacks are answered; any other makes the login fail with
		// UnsupportedCallbackException.
		AgLoginContext lc = new AgLoginContext(AgLoginContext.CONFIG, callbacks -> {
			for (int i = 0; i < callbacks.length; i++) {
				Callback cb = callbacks[i];
				if (cb instanceof NameCallback)
					((NameCallback) cb).setName(userName);
				else if (cb instanceof PasswordCallback)
					((PasswordCallback) cb).setPassword(pwd);
				else
					throw new UnsupportedCallbackException(cb);
			}
		});
		// login throws LoginException on failure, so the returned context is always logged in.
		lc.login();
		return lc;
	}

	/**
	 * The login of a certificate user (qualified name, e.g. "CERT:cn=..."); the chain was
	 * checked against the trusted CAs by the SSL layer, so the user only has to be known.
	 */
	public AgLoginContext getLoginContext(String qualifiedName, byte[][] certChain) throws LoginException {
		// A missing or empty chain fails before any login is attempted.
		if (certChain == null || certChain.length == 0)
			throw new LoginException("No certificate for " + qualifiedName);
		AgLoginContext lc = new AgLoginContext(qualifiedName);
		lc.login();
		return lc;
	}
}
