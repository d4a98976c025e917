// Stand-in for the compatibility test harness's login hook interface.
package com.sun.cts.porting;

public interface CTSLoginContextInterface {
    void login(String targetServer) throws Exception;

    void login(String targetServer, String keystore, String keyPass) throws Exception;

    void login(String user, String password) throws Exception;
}
