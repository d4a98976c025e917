// Stand-in for the ORB's CSIv2 SecurityContext: the client credentials sent with requests.
package com.syrorio.jbroker.api.security.CSIv2;

public final class SecurityContext {
    private InitialContextToken m_token;

    SecurityContext() {
    }

    public void setInitialContextToken(InitialContextToken token) {
        m_token = token;
    }
}
