/*
 * Exception for a recursion that cannot be followed; it only hands its resource manager and
 * message id to AgoException.
 */
package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Thrown for unfollowable recursions
 */
public class AgoInvalidRecursionException extends AgoException {

    /**
     * Constructor for AgoInvalidRecursionException
     */
    public AgoInvalidRecursionException(AgoRsrcMgr rsrcMgr, int msgid) {
        super(rsrcMgr, msgid);
    }
}
