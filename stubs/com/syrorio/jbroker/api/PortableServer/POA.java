// Stand-in for the ORB's POA type: the standard org.omg POA.
package com.syrorio.jbroker.api.PortableServer;

public interface POA extends org.omg.PortableServer.POA {
}
