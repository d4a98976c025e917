// Stand-in for the cache manager's refusal of a server whose catalog is not the cluster's.
package com.syrorio.cachemgr.api;

import java.rmi.RemoteException;

public class AgoRemoteCatalogMismatchException extends RemoteException {
}
