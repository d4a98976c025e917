// Stand-in for the ORB's value input stream type: glassfish's IIOP streams are not of it, so its callers take their plain-stream path.
package com.syrorio.jbroker.GIOP.obv;

public interface ObjectInputStream extends java.io.ObjectInput {
}
