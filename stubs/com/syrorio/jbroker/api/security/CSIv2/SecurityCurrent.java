// Stand-in for the ORB's CSIv2 SecurityCurrent (initial reference "SecurityCurrent"): makes client security contexts and holds the auth callback.
package com.syrorio.jbroker.api.security.CSIv2;

import com.syrorio.jbroker.api.security.SecurityException;

import org.omg.CORBA.LocalObject;

public class SecurityCurrent extends LocalObject {
    private AuthCallback m_callback;

    /** The callback asked for credentials when a target requires them. */
    public synchronized void setAuthCallback(AuthCallback callback) {
        m_callback = callback;
    }

    public SecurityContext newContext() {
        return new SecurityContext();
    }

    public InitialContextToken createInitialContextToken(String user, String password, String realm)
        throws SecurityException {
        if (user == null || user.length() == 0)
            throw new SecurityException("a user name is required");
        return new InitialContextToken(user, password, realm);
    }
}
