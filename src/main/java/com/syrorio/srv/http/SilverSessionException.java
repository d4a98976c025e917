/*
 * Signals session errors. Each constructor forwards to AgoException with a plain message, a
 * resource-manager message ID, or a wrapped cause, filling unused arguments with null, or with 0
 * for the message ID when only a cause is given.
 */
package com.syrorio.srv.http;

class SilverSessionException extends com.syrorio.rt.util.AgoException {

    public SilverSessionException(String msg) {
        super(msg);
    }

    public SilverSessionException(com.syrorio.rt.util.AgoRsrcMgr rsrcMgr, int msgid) {
        super(rsrcMgr, msgid);
    }

    public SilverSessionException(Exception ex) {
        super(ex, null, 0, null, null);
    }

    public SilverSessionException(Exception ex, com.syrorio.rt.util.AgoRsrcMgr rsrcMgr, int msgid) {
        super(ex, rsrcMgr, msgid, null, null);
    }
}
