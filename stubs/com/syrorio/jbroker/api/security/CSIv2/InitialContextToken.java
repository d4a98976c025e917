// Stand-in for the ORB's CSIv2 InitialContextToken: a GSSUP user name, password and target realm.
package com.syrorio.jbroker.api.security.CSIv2;

import java.nio.charset.StandardCharsets;

public final class InitialContextToken {
    final byte[] m_user;
    final byte[] m_password;
    final byte[] m_target;

    InitialContextToken(String user, String password, String target) {
        m_user = user.getBytes(StandardCharsets.UTF_8);
        m_password = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
        m_target = (target == null ? "" : target).getBytes(StandardCharsets.UTF_8);
    }
}
