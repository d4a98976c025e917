/*
 * Client-side RMI-IIOP proxy for the AgiRemoteUserTransaction interface, which lets callers begin,
 * commit, roll back, mark rollback-only, time out and query transactions named by a string, and
 * obtain a new remote transaction object. Each method first tries a same-process servant through
 * _servant_preinvoke and _servant_postinvoke, copying results and exceptions with Util.copyObject.
 * Failing that, it marshals the arguments, invokes the request and unmarshals the reply, turning
 * CORBA user exceptions into the declared Java exceptions and system exceptions into RMI
 * exceptions. Class objects needed for marshalling are loaded on first use and cached in static
 * fields shared by all methods.
 */
package com.syrorio.rt.ejb;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;
import javax.transaction.HeuristicMixedException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.OutputStream;

/**
 * Extending Stub gives access to the ORB delegate (request, invoke, servant lookup), and
 * implementing the interface lets callers use this object in place of the remote one.
 */
public class _AgiRemoteUserTransaction_Stub extends Stub implements AgiRemoteUserTransaction {

    /**
     * The single repository ID names the remote interface in RMI form, and the ORB uses it to
     * identify this reference's type.
     */
    private static final String[] ids = new String[] {
            "RMI:com.syrorio.rt.ejb.AgiRemoteUserTransaction:0000000000000000" };

    /**
     * Returns the shared static array itself, not a copy.
     */
    public String[] _ids() {
        return ids;
    }

    /**
     * Takes no arguments, so the remote request carries only the operation name, and the reply
     * holds an object reference.
     */
    public AgiRemoteUserTransaction createRemoteTransaction()
            throws RemoteException {
        // Util.isLocal is true when the servant is reachable in the same ORB, which lets the call
        // skip marshalling entirely.
        if (Util.isLocal(this)) {
            // Null here means no usable local servant for this operation and type, so execution
            // drops through to the remote path. The ternary loads the interface Class on first use
            // and reuses the cached field afterwards.
            ServantObject so = _servant_preinvoke("createRemoteTransaction",
                    _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass == null ?
                            (_AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass = _AgiRemoteUserTransaction_Stub
                                    .loadClass("com.syrorio.rt.ejb.AgiRemoteUserTransaction"))
                            : _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass);
            if (so != null) {
                try {
                    // The result is passed through Util.copyObject so the caller gets the same
                    // by-value or connected-reference semantics as a remote reply.
                    return (AgiRemoteUserTransaction) Util.copyObject(((AgiRemoteUserTransaction) so.servant)
                            .createRemoteTransaction(), _orb());
                } catch (Throwable t) {
                    // The exception is copied like a result, then Util.wrapException turns it into
                    // the form thrown to the client, since this method declares only
                    // RemoteException.
                    t = (Throwable) Util.copyObject(t, _orb());
                    throw Util.wrapException(t);
                } finally {
                    // Runs on success and failure alike, so the servant obtained by preinvoke is
                    // always released.
                    _servant_postinvoke(so);
                }
            }
        }

        // Declared outside the inner try so the finally block can release whichever reply stream
        // was obtained, from _invoke or from an ApplicationException.
        InputStream in = null;
        try {
            try {
                // Passing true requests a reply. No arguments follow, so the stream goes straight
                // to _invoke.
                OutputStream out = (OutputStream) _request("createRemoteTransaction",
                        true);
                in = (InputStream) _invoke(out);
                // read_Object with the interface Class rebuilds a reference of that type from the
                // reply.
                return (AgiRemoteUserTransaction) (in.read_Object(_AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass == null ?
                        (_AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass = _AgiRemoteUserTransaction_Stub
                                .loadClass("com.syrorio.rt.ejb.AgiRemoteUserTransaction"))
                        : _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass));
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();
                // An ApplicationException carries a user exception raised by the servant, and its
                // stream starts at the exception's repository ID.
                String _id = ex.getId();
                // The ID string is consumed to reach the exception body. This operation declares
                // no user exceptions, so any ID becomes an UnexpectedException carrying that ID.
                in.read_string();
                throw new UnexpectedException(_id);
            } catch (RemarshalException _exception) {
                // RemarshalException means the ORB wants the request sent again. The method calls
                // itself, which builds a fresh request and returns that call's result.
                return createRemoteTransaction();
            } finally {
                // Hands the reply stream back to the ORB after a normal return, a user exception
                // or a retry.
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            // CORBA system exceptions, such as communication failures, surface to callers as the
            // matching java.rmi exceptions.
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Same local/remote shape as the other methods, but with no result to read from the reply.
     */
    public void rollback(String txName) throws RemoteException,
            IllegalStateException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("rollback",
                    _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass == null ?
                            (_AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass = _AgiRemoteUserTransaction_Stub
                                    .loadClass("com.syrorio.rt.ejb.AgiRemoteUserTransaction"))
                            : _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass);
            if (so != null) {
                try {
                    ((AgiRemoteUserTransaction) so.servant).rollback(txName);
                } catch (Throwable t) {
                    t = (Throwable) Util.copyObject(t, _orb());
                    // IllegalStateException is unchecked and has no branch of its own here, so
                    // every thrown exception goes through wrapException.
                    throw Util.wrapException(t);
                } finally {
                    _servant_postinvoke(so);
                }
                // This early return is required: without it a successful local rollback would fall
                // through and be sent a second time remotely.
                return;
            }
        }

        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream) _request("rollback", true);
                // The name is written as a value type with the String Class, the way RMI-IIOP
                // marshals java.lang.String arguments, rather than with write_string.
                out.write_value(txName,
                        _AgiRemoteUserTransaction_Stub.stringClass == null ?
                                (_AgiRemoteUserTransaction_Stub.stringClass = _AgiRemoteUserTransaction_Stub
                                        .loadClass("java.lang.String"))
                                : _AgiRemoteUserTransaction_Stub.stringClass);
                in = (InputStream) _invoke(out);
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();
                // With no declared user exceptions, every ID read here ends in
                // UnexpectedException.
                String _id = ex.getId();
                in.read_string();
                throw new UnexpectedException(_id);
            } catch (RemarshalException _exception) {
                // The retry is a complete new call, so its effects and exceptions become this
                // call's outcome.
                rollback(txName);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * The status comes back as a 32-bit int read from the reply.
     */
    public int getStatus(String txName) throws RemoteException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("getStatus",
                    _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass == null ?
                            (_AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass = _AgiRemoteUserTransaction_Stub
                                    .loadClass("com.syrorio.rt.ejb.AgiRemoteUserTransaction"))
                            : _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass);
            if (so != null) {
                try {
                    // A primitive int needs no copying, so the local result is returned directly.
                    return ((AgiRemoteUserTransaction) so.servant)
                            .getStatus(txName);
                } catch (Throwable t) {
                    t = (Throwable) Util.copyObject(t, _orb());
                    throw Util.wrapException(t);
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }

        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream) _request("getStatus", true);
                out.write_value(txName,
                        _AgiRemoteUserTransaction_Stub.stringClass == null ?
                                (_AgiRemoteUserTransaction_Stub.stringClass = _AgiRemoteUserTransaction_Stub
                                        .loadClass("java.lang.String"))
                                : _AgiRemoteUserTransaction_Stub.stringClass);
                in = (InputStream) _invoke(out);
                // An IDL long is 32 bits, which matches Java int exactly.
                return in.read_long();
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                throw new UnexpectedException(_id);
            } catch (RemarshalException _exception) {
                // Returns whatever status the resent request produces.
                return getStatus(txName);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Differs from rollback in decoding the checked NotSupportedException instead of treating
     * every user exception as unexpected.
     */
    public void begin(String txName) throws RemoteException,
            NotSupportedException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("begin",
                    _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass == null ?
                            (_AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass = _AgiRemoteUserTransaction_Stub
                                    .loadClass("com.syrorio.rt.ejb.AgiRemoteUserTransaction"))
                            : _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass);
            if (so != null) {
                try {
                    ((AgiRemoteUserTransaction) so.servant).begin(txName);
                } catch (Throwable t) {
                    t = (Throwable) Util.copyObject(t, _orb());
                    // NotSupportedException is checked and declared, so the copied instance is
                    // rethrown as-is. Anything else is wrapped.
                    if (t instanceof NotSupportedException)
                        throw (NotSupportedException) t;
                    throw Util.wrapException(t);
                } finally {
                    _servant_postinvoke(so);
                }
                return;
            }
        }

        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream) _request("begin", true);
                out.write_value(txName,
                        _AgiRemoteUserTransaction_Stub.stringClass == null ?
                                (_AgiRemoteUserTransaction_Stub.stringClass = _AgiRemoteUserTransaction_Stub
                                        .loadClass("java.lang.String"))
                                : _AgiRemoteUserTransaction_Stub.stringClass);
                in = (InputStream) _invoke(out);
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                // Only this repository ID is decoded. For example, a servant that throws
                // NotSupportedException sends this ID; read_string has already consumed it, and
                // read_value rebuilds the exception object, which is thrown to the caller.
                if (_id.equals("IDL:javax/transaction/NotSupportedEx:1.0"))
                    throw (NotSupportedException) in
                            .read_value(_AgiRemoteUserTransaction_Stub.notSupportedExceptionClass == null ?
                                    (_AgiRemoteUserTransaction_Stub.notSupportedExceptionClass = _AgiRemoteUserTransaction_Stub
                                            .loadClass("javax.transaction.NotSupportedException"))
                                    : _AgiRemoteUserTransaction_Stub.notSupportedExceptionClass);
                else
                    throw new UnexpectedException(_id);
            } catch (RemarshalException _exception) {
                // Resends the whole request, so the transaction name is marshalled again.
                begin(txName);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Mirrors rollback: a single string argument, no result and no decoded user exceptions.
     */
    public void setRollbackOnly(String txName) throws RemoteException,
            IllegalStateException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("setRollbackOnly",
                    _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass == null ?
                            (_AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass = _AgiRemoteUserTransaction_Stub
                                    .loadClass("com.syrorio.rt.ejb.AgiRemoteUserTransaction"))
                            : _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass);
            if (so != null) {
                try {
                    ((AgiRemoteUserTransaction) so.servant)
                            .setRollbackOnly(txName);
                } catch (Throwable t) {
                    t = (Throwable) Util.copyObject(t, _orb());
                    throw Util.wrapException(t);
                } finally {
                    _servant_postinvoke(so);
                }
                // Prevents a completed local call from also being sent remotely.
                return;
            }
        }

        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream) _request("setRollbackOnly", true);
                out.write_value(txName,
                        _AgiRemoteUserTransaction_Stub.stringClass == null ?
                                (_AgiRemoteUserTransaction_Stub.stringClass = _AgiRemoteUserTransaction_Stub
                                        .loadClass("java.lang.String"))
                                : _AgiRemoteUserTransaction_Stub.stringClass);
                in = (InputStream) _invoke(out);
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                throw new UnexpectedException(_id);
            } catch (RemarshalException _exception) {
                setRollbackOnly(txName);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * The only operation with two arguments, so its marshalling order matters.
     */
    public void setTransactionTimeout(String txName, int timeout)
            throws RemoteException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("setTransactionTimeout",
                    _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass == null ?
                            (_AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass = _AgiRemoteUserTransaction_Stub
                                    .loadClass("com.syrorio.rt.ejb.AgiRemoteUserTransaction"))
                            : _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass);
            if (so != null) {
                try {
                    ((AgiRemoteUserTransaction) so.servant)
                            .setTransactionTimeout(txName, timeout);
                } catch (Throwable t) {
                    t = (Throwable) Util.copyObject(t, _orb());
                    throw Util.wrapException(t);
                } finally {
                    _servant_postinvoke(so);
                }
                return;
            }
        }

        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream) _request(
                        "setTransactionTimeout", true);
                // Arguments are written in declaration order, name first, then timeout. The
                // receiving side must read them in that order: for "t1" and 30, the stream holds
                // the "t1" value and then the 32-bit integer 30.
                out.write_value(txName,
                        _AgiRemoteUserTransaction_Stub.stringClass == null ?
                                (_AgiRemoteUserTransaction_Stub.stringClass = _AgiRemoteUserTransaction_Stub
                                        .loadClass("java.lang.String"))
                                : _AgiRemoteUserTransaction_Stub.stringClass);
                // The timeout goes out as a 32-bit IDL long, so the full int range passes
                // unchanged.
                out.write_long(timeout);
                in = (InputStream) _invoke(out);
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                throw new UnexpectedException(_id);
            } catch (RemarshalException _exception) {
                // Retries with the same name and timeout.
                setTransactionTimeout(txName, timeout);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Two checked exceptions get dedicated handling. SecurityException and IllegalStateException
     * are unchecked and take the generic paths.
     */
    public void commit(String txName) throws RemoteException,
            RollbackException, HeuristicMixedException, SecurityException,
            IllegalStateException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("commit",
                    _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass == null ?
                            (_AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass = _AgiRemoteUserTransaction_Stub
                                    .loadClass("com.syrorio.rt.ejb.AgiRemoteUserTransaction"))
                            : _AgiRemoteUserTransaction_Stub.agiRemoteUserTransactionClass);
            if (so != null) {
                try {
                    ((AgiRemoteUserTransaction) so.servant).commit(txName);
                } catch (Throwable t) {
                    t = (Throwable) Util.copyObject(t, _orb());
                    // Each declared checked exception is tested in turn and rethrown unwrapped. An
                    // exception matching neither test goes to wrapException.
                    if (t instanceof RollbackException)
                        throw (RollbackException) t;
                    if (t instanceof HeuristicMixedException)
                        throw (HeuristicMixedException) t;
                    throw Util.wrapException(t);
                } finally {
                    _servant_postinvoke(so);
                }
                return;
            }
        }

        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream) _request("commit", true);
                out.write_value(txName,
                        _AgiRemoteUserTransaction_Stub.stringClass == null ?
                                (_AgiRemoteUserTransaction_Stub.stringClass = _AgiRemoteUserTransaction_Stub
                                        .loadClass("java.lang.String"))
                                : _AgiRemoteUserTransaction_Stub.stringClass);
                in = (InputStream) _invoke(out);
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                // Each recognised ID selects its own exception Class for read_value. Any other ID
                // ends in UnexpectedException.
                if (_id.equals("IDL:javax/transaction/RollbackEx:1.0"))
                    throw (RollbackException) in
                            .read_value(_AgiRemoteUserTransaction_Stub.rollbackExceptionClass == null ?
                                    (_AgiRemoteUserTransaction_Stub.rollbackExceptionClass = _AgiRemoteUserTransaction_Stub
                                            .loadClass("javax.transaction.RollbackException"))
                                    : _AgiRemoteUserTransaction_Stub.rollbackExceptionClass);
                else if (_id.equals("IDL:javax/transaction/HeuristicMixedEx:1.0"))
                    throw (HeuristicMixedException) in
                            .read_value(_AgiRemoteUserTransaction_Stub.heuristicMixedExceptionClass == null ?
                                    (_AgiRemoteUserTransaction_Stub.heuristicMixedExceptionClass = _AgiRemoteUserTransaction_Stub
                                            .loadClass("javax.transaction.HeuristicMixedException"))
                                    : _AgiRemoteUserTransaction_Stub.heuristicMixedExceptionClass);
                else
                    throw new UnexpectedException(_id);
            } catch (RemarshalException _exception) {
                // Resends the commit request. A RollbackException or HeuristicMixedException from
                // the retry reaches the caller the same way.
                commit(txName);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, so the lazy-loading
     * ternaries in every method need no try block. Class.forName resolves names through the loader
     * of this class.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Cached interface Class, null until first needed. It is passed to servant lookup and used to
     * read object references.
     */
    static Class agiRemoteUserTransactionClass;

    /**
     * Cached String Class used to marshal every transaction-name argument.
     */
    static Class stringClass;

    /**
     * Loaded only when begin decodes a NotSupportedException reply.
     */
    static Class notSupportedExceptionClass;

    /**
     * Loaded only when commit decodes a RollbackException reply.
     */
    static Class rollbackExceptionClass;

    /**
     * Loaded only when commit decodes a HeuristicMixedException reply.
     */
    static Class heuristicMixedExceptionClass;
}
