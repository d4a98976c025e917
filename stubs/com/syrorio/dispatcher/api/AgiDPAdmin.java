// Stand-in for the dispatcher's administration interface (the dispatcher is another program): writes a server's ports into its property file.
package com.syrorio.dispatcher.api;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AgiDPAdmin extends Remote {
    void initPropFile(int port, int httpPortRt, int httpPortDes, int httpPortAdmin, int httpsPortRsaRt,
        int httpsPortRsaDes, int httpsPortRsaAdmin, int httpsPortDsaRt, int httpsPortDsaDes, int httpsPortDsaAdmin)
        throws RemoteException, IOException;

    void initPropFile(int port, int httpPortRt, int httpPortDes, int httpPortAdmin, int httpsPortRsaRt,
        int httpsPortRsaDes, int httpsPortRsaAdmin, int httpsPortDsaRt, int httpsPortDsaDes, int httpsPortDsaAdmin,
        boolean listenRmiIiop) throws RemoteException, IOException;
}
