// Stand-in for the ORB's CipherSuite: an SSL cipher suite of IIOP over SSL, by its registered number.
package com.syrorio.jbroker.api.security;

public final class CipherSuite implements java.io.Serializable {
    private final int m_id;

    public CipherSuite(int id) {
        m_id = id;
    }

    public int getId() {
        return m_id;
    }
}
