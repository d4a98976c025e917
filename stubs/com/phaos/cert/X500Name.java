// Stand-in for the Phaos certificate library's X500Name: a distinguished name held as a JDK X500Principal.
package com.phaos.cert;

import javax.security.auth.x500.X500Principal;

public class X500Name {
    private final X500Principal m_name;

    X500Name(X500Principal name) {
        m_name = name;
    }

    public String toString() {
        return m_name.getName();
    }
}
