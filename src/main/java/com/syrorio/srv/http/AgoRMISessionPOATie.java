/*
 * Serves a session object over CORBA/RMI-IIOP. The ORB calls _invoke with an operation name, which
 * the static _mtable turns into a case number. That case reads the arguments from the request
 * stream, forwards the call to the AgoRMISession held in _target, and writes the result or a
 * declared exception to a reply stream. The target must be set, through the one-argument
 * constructor or setTarget, before any request arrives. The AgiRemoteSession methods forward
 * straight to the same target for callers in the same process, and the Class objects used for
 * value marshalling are looked up once and cached in static fields shared by all instances.
 */
package com.syrorio.srv.http;

import com.syrorio.jbroker.POA.ServantDelegate;
import com.syrorio.rt.util.AgiRemoteSession;

import java.util.Map;

import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public class AgoRMISessionPOATie extends Servant implements Tie, AgiRemoteSession {

    /**
     * Receives every call. It stays null after the no-argument constructor until setTarget runs,
     * and a request made meanwhile fails with a NullPointerException that _invoke turns into
     * UnknownException.
     */
    private AgoRMISession _target;

    public AgoRMISessionPOATie () {
    }

    public AgoRMISessionPOATie (java.rmi.Remote remote) {
        setTarget (remote);
    }

    public org.omg.CORBA.Object thisObject () {
        return this._this_object();
    }

    public ORB orb () {
        return this._orb();
    }

    /**
     * Hands the ORB to the delegate and assumes the delegate installed on this servant is a
     * ServantDelegate; any other delegate makes the cast throw ClassCastException.
     */
    public void orb (ORB orb) {
        ((ServantDelegate) this._get_delegate()).orb(this, orb);
    }

    public synchronized void deactivate () {
    }

    public void setTarget (java.rmi.Remote remote) {
        // A Remote that is not an AgoRMISession throws ClassCastException here, while null is
        // accepted and clears the target.
        _target = (AgoRMISession) remote;
    }

    public java.rmi.Remote getTarget () {
        return _target;
    }

    /**
     * Dispatches one request. Unknown operation names raise BAD_OPERATION before the try block, so
     * they reach the ORB unwrapped. CORBA system exceptions from the cases are rethrown as they
     * are, and any other Throwable not handled inside a case becomes UnknownException.
     */
    public OutputStream _invoke (String method, InputStream arg0, ResponseHandler reply)
    {
        org.omg.CORBA_2_3.portable.InputStream in = (org.omg.CORBA_2_3.portable.InputStream) arg0;

        org.omg.CORBA_2_3.portable.OutputStream out = null;
        // For example, a request for "_get_locale" maps to 8 and runs the getLocale case, while
        // "getLocale" itself has no entry and is rejected.
        java.lang.Integer __method = (java.lang.Integer) _mtable.get (method);
        if (__method == null)
            throw new BAD_OPERATION (method);

        try {
            // Every _mtable value lies between 0 and 10 and each has a case, so out is assigned
            // whenever the switch finishes without throwing.
            switch (__method.intValue ()) {

                // public String getGroupNames() throws java.rmi.RemoteException;
                case 0:  {
                    String result;
                    result = this._target.getGroupNames ();
                    out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
                    // The String class is resolved on first use and reused from the static field
                    // afterwards.
                    out.write_value (result, ((stringClass == null) ? (stringClass = classForName ("java.lang.String")) : stringClass));
                    break;
                }

                // public String getServerRemoteMethodProtocol() throws java.rmi.RemoteException;
                case 1:  {
                    String result;
                    result = this._target.getServerRemoteMethodProtocol ();
                    out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
                    out.write_value (result, ((stringClass == null) ? (stringClass = classForName ("java.lang.String")) : stringClass));
                    break;
                }

                // public String getId() throws java.rmi.RemoteException;
                case 2:  {
                    String result;
                    result = this._target.getId ();
                    out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
                    out.write_value (result, ((stringClass == null) ? (stringClass = classForName ("java.lang.String")) : stringClass));
                    break;
                }

                // public java.io.Serializable invokeBusinessObject(String __arg0, java.io.Serializable __arg1) throws Exception,java.rmi.RemoteException;
                case 3:  {

                    // read and unmarshal parameters
                    String __arg0;
                    java.io.Serializable __arg1;
                    try {
                        // Any Exception here, while reading the arguments or during the target
                        // call, ends in the catch below and is sent back as an exception reply.
                        // This includes CORBA system exceptions, since they extend Exception.
                        __arg0 = (String) in.read_value (((stringClass == null) ? (stringClass = classForName ("java.lang.String")) : stringClass));
                        // The second argument travels as a CORBA any, so it is read with
                        // Util.readAny and cast to Serializable. A value of another type throws
                        // ClassCastException, which is also reported through the catch.
                        __arg1 = (java.io.Serializable) Util.readAny (in);

                        // invoke the method
                        java.io.Serializable result;
                        result = this._target.invokeBusinessObject (__arg0, __arg1);

                        // return value
                        out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
                        // The result goes back as an any as well, matching how the argument was
                        // read.
                        Util.writeAny (out, result);
                    }

                            // need to process the exception
                    catch (Exception __ex) {
                        // The exception reply carries a repository id string followed by the
                        // exception object written as a value.
                        out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createExceptionReply ();

                        String _id = "IDL:java/lang/Ex:1.0";
                        out.write_string (_id);
                        out.write_value (__ex);
                    }
                    break;
                }

                // public String getUserName() throws java.rmi.RemoteException;
                case 4:  {
                    String result;
                    result = this._target.getUserName ();
                    out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
                    out.write_value (result, ((stringClass == null) ? (stringClass = classForName ("java.lang.String")) : stringClass));
                    break;
                }

                // public String getUUID() throws java.rmi.RemoteException;
                case 5:  {
                    String result;
                    result = this._target.getUUID ();
                    out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
                    out.write_value (result, ((stringClass == null) ? (stringClass = classForName ("java.lang.String")) : stringClass));
                    break;
                }

                // public int getMaxInactiveInterval() throws java.rmi.RemoteException;
                case 6:  {
                    int result;
                    result = this._target.getMaxInactiveInterval ();
                    out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
                    // A Java int is written as a 32-bit CORBA long.
                    out.write_long (result);
                    break;
                }

                // public void loginUser(com.syrorio.rt.util.AgoUserLoginInfo __arg0) throws com.syrorio.rt.util.AgoUnrecoverableSystemException,com.syrorio.rt.util.AgoSecurityException,java.rmi.RemoteException;
                case 7:  {

                    // read and unmarshal parameters
                    com.syrorio.rt.util.AgoUserLoginInfo __arg0;
                    try {
                        // Only the two declared exceptions get exception replies here. A
                        // RemoteException or runtime exception from loginUser falls through to the
                        // outer handlers.
                        __arg0 = (com.syrorio.rt.util.AgoUserLoginInfo) in.read_value (((userLoginInfoClass == null) ? (userLoginInfoClass = classForName ("com.syrorio.rt.util.AgoUserLoginInfo")) : userLoginInfoClass));
                        // invoke the method
                        this._target.loginUser (__arg0);
                        // return value
                        out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
                    }
                            // need to process any exceptions
                    catch (com.syrorio.rt.util.AgoUnrecoverableSystemException __ex) {

                        // marshal exception
                        out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createExceptionReply ();
                        String _id = "IDL:com/syrorio/rt/util/AgoUnrecoverableSystemEx:1.0";
                        out.write_string (_id);
                        out.write_value (__ex);
                    }
                    catch (com.syrorio.rt.util.AgoSecurityException __ex) {

                        // marshal exception
                        out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createExceptionReply ();
                        String _id = "IDL:com/syrorio/rt/util/AgoSecurityEx:1.0";
                        out.write_string (_id);
                        out.write_value (__ex);
                    }
                    break;
                }

                // public java.util.Locale getLocale() throws java.rmi.RemoteException;
                case 8:  {
                    java.util.Locale result;
                    result = this._target.getLocale ();
                    out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
                    out.write_value (result, ((localeClass == null) ? (localeClass = classForName ("java.util.Locale")) : localeClass));
                    break;
                }

                // public void close() throws java.rmi.RemoteException;
                case 9:  {
                    this._target.close ();
                    // A void operation still needs an empty normal reply so the caller sees
                    // completion.
                    out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
                    break;
                }

                // public int getServerNamingServicePort() throws java.rmi.RemoteException;
                case 10:  {
                    int result;
                    result = this._target.getServerNamingServicePort ();
                    out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
                    out.write_long (result);
                    break;
                }
            }
            // return the result
            return out;
        }
        catch (SystemException ex) {
            // Rethrown unchanged so the ORB reports the original CORBA error rather than wrapping
            // it.
            throw ex;
        }
        catch (Throwable ex) {
            // wrap any other Throwable into an unknown exception
            throw new UnknownException(ex);
        }
    }

    /**
     * These methods forward directly to the target, bypassing marshalling and the exception
     * mapping done in _invoke.
     */
    public String getGroupNames() throws java.rmi.RemoteException {
        return _target.getGroupNames ();
    }

    public String getServerRemoteMethodProtocol() throws java.rmi.RemoteException {
        return _target.getServerRemoteMethodProtocol ();
    }

    public String getId() throws java.rmi.RemoteException {
        return _target.getId ();
    }

    public java.io.Serializable invokeBusinessObject(String __arg0, java.io.Serializable __arg1) throws Exception,java.rmi.RemoteException {
        return this._target.invokeBusinessObject (__arg0, __arg1);
    }

    public String getUserName() throws java.rmi.RemoteException {
        return this._target.getUserName ();
    }

    public String getUUID() throws java.rmi.RemoteException {
        return this._target.getUUID ();
    }

    public int getMaxInactiveInterval() throws java.rmi.RemoteException {
        return this._target.getMaxInactiveInterval ();
    }

    public void loginUser(com.syrorio.rt.util.AgoUserLoginInfo __arg0) throws com.syrorio.rt.util.AgoUnrecoverableSystemException,com.syrorio.rt.util.AgoSecurityException,java.rmi.RemoteException {
        this._target.loginUser (__arg0);
    }

    public java.util.Locale getLocale() throws java.rmi.RemoteException {
        return this._target.getLocale ();
    }

    public void close() throws java.rmi.RemoteException {
        this._target.close ();
    }

    public int getServerNamingServicePort() throws java.rmi.RemoteException {
        return this._target.getServerNamingServicePort ();
    }

    /**
     * Maps wire operation names to case numbers in _invoke. Getters use the _get_ attribute form
     * and other operations use their plain names. The map is filled once in the static block and
     * only read afterwards.
     */
    private static Map _mtable = new java.util.HashMap();

    static {

        // 0 is 'getGroupNames'
        _mtable.put ("_get_groupNames", new java.lang.Integer (0));

        // 1 is 'getServerRemoteMethodProtocol'
        _mtable.put ("_get_serverRemoteMethodProtocol", new java.lang.Integer (1));

        // 2 is 'getId'
        _mtable.put ("_get_id", new java.lang.Integer (2));

        // 3 is 'invokeBusinessObject'
        _mtable.put ("invokeBusinessObject", new java.lang.Integer (3));

        // 4 is 'getUserName'
        _mtable.put ("_get_userName", new java.lang.Integer (4));

        // 5 is 'getUUID'
        _mtable.put ("_get_UUID", new java.lang.Integer (5));

        // 6 is 'getMaxInactiveInterval'
        _mtable.put ("_get_maxInactiveInterval", new java.lang.Integer (6));

        // 7 is 'loginUser'
        _mtable.put ("loginUser", new java.lang.Integer (7));

        // 8 is 'getLocale'
        _mtable.put ("_get_locale", new java.lang.Integer (8));

        // 9 is 'close'
        _mtable.put ("close", new java.lang.Integer (9));

        // 10 is 'getServerNamingServicePort'
        _mtable.put ("_get_serverNamingServicePort", new java.lang.Integer (10));

    }

    /**
     * Repository id list returned for every POA and object id.
     */
    private static final String[] ids = {
            "RMI:com.syrorio.rt.util.AgiRemoteSession:0000000000000000"
    };

    public String[] _all_interfaces(POA poa, byte[] objectId)
    {
        // Returns the shared array itself, so a caller that changes an element changes it for all
        // later calls.
        return ids;
    }

    /**
     * Turns a missing class into NoClassDefFoundError so the lazy lookups can sit inside
     * expressions without a checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Caches filled by the first marshalling call that needs them. The fields are not
     * synchronized, so concurrent first calls may each perform the lookup and store the same
     * Class.
     */
    static Class stringClass;
    static Class userLoginInfoClass;
    static Class localeClass;
}
