// Stand-in for the ORB's value output stream type: glassfish's IIOP streams are not of it, so its callers take their plain-stream path.
package com.syrorio.jbroker.GIOP.obv;

public interface ObjectOutputStream extends java.io.ObjectOutput {
}
