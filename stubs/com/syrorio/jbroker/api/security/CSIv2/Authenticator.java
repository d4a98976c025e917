// Stand-in for the ORB's CSIv2 Authenticator: the server side's checker of callers' credentials (glassfish runs no CSIv2 service to call it).
package com.syrorio.jbroker.api.security.CSIv2;

public interface Authenticator {
}
