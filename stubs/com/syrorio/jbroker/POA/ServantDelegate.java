// Stand-in for the ORB's servant delegate: the POA delegate of a servant, which also connects it to an ORB.
package com.syrorio.jbroker.POA;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.Servant;

public interface ServantDelegate extends org.omg.PortableServer.portable.Delegate {
    void orb(Servant self, ORB orb);
}
