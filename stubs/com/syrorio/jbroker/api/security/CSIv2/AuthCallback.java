// Stand-in for the ORB's CSIv2 AuthCallback: gives the client's credentials for a realm.
package com.syrorio.jbroker.api.security.CSIv2;

public interface AuthCallback {
    SecurityContext getInitialContextToken(String realm, boolean required);
}
