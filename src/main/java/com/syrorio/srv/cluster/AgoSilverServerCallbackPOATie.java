/*
 * Server-side CORBA tie that unmarshals incoming requests and calls the AgoSilverServerCallback
 * installed through setTarget. _invoke maps the operation name to an index through methodTable,
 * reads the arguments in the order the caller wrote them, calls the target and builds the reply.
 * The interface methods forward directly to the same target, and thisObject, orb and
 * _all_interfaces pass through to the servant base. setTarget must be called before any request is
 * handled, because every path dereferences target.
 */
package com.syrorio.srv.cluster;

import com.syrorio.cachemgr.api.AgiClientCacheNotification;
import com.syrorio.jbroker.POA.ServantDelegate;

import java.rmi.Remote;
import java.util.HashMap;
import java.util.Map;

import javax.rmi.CORBA.Tie;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.UnknownException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/** 
 * POA tie dispatching incoming CORBA requests to an AgoSilverServerCallback.
 */ 

public class AgoSilverServerCallbackPOATie extends Servant implements Tie, AgiClientCacheNotification {

    /**
     * setTarget casts to this class, so passing any other Remote type throws ClassCastException.
     */
    private AgoSilverServerCallback target;


    /**
     * Only these four operation names are dispatched. The overloaded invalidate uses distinct
     * encoded names, so the single-string and string-array forms map to different indices.
     */
    private static Map methodTable = new HashMap();

    static {
                methodTable.put("shutdownClient", new java.lang.Integer(0));
        methodTable.put("invalidate__CORBA_WStringValue__java_io_Serializable", new java.lang.Integer(1));
        methodTable.put("invalidate__org_omg_boxedRMI_CORBA_seq1_WStringValue__java_io_Serializable", new java.lang.Integer(2));
        methodTable.put("ping", new java.lang.Integer(3));
          }

    /**
     * A single repository id, returned by _all_interfaces for every object id.
     */
    private static final String[] typeIds = {
        "RMI:com.syrorio.cachemgr.api.AgiClientCacheNotification:0000000000000000", 
    };

    public AgoSilverServerCallbackPOATie () {}

    public AgoSilverServerCallbackPOATie(Remote target) {
        setTarget(target);
    }

    public org.omg.CORBA.Object thisObject() {
        return _this_object();
    }

    public ORB orb(){
        return _orb();
    }

    /**
     * Assumes the delegate is a ServantDelegate; any other delegate type throws
     * ClassCastException.
     */
    public void orb(ORB orb) {
        ((ServantDelegate)_get_delegate()).orb(this, orb);
    }

    /**
     * Empty; deactivating the tie releases nothing and leaves the target set.
     */
    public synchronized void deactivate(){
    }

    public void setTarget(Remote target) {
        this.target = (AgoSilverServerCallback)target;
    }

    public java.rmi.Remote getTarget() {
        return target;
    }

    public org.omg.CORBA.portable.OutputStream _invoke(String method,
                                org.omg.CORBA.portable.InputStream _in,
                                org.omg.CORBA.portable.ResponseHandler reply) {

        org.omg.CORBA_2_3.portable.InputStream in = (org.omg.CORBA_2_3.portable.InputStream)_in;
        org.omg.CORBA_2_3.portable.OutputStream out = null;
        try {

            Integer methodIdx = (Integer)methodTable.get(method);
            // An unknown name raises BAD_OPERATION, which is a SystemException and is therefore
            // rethrown unchanged by the first catch.
            if(methodIdx == null) throw new BAD_OPERATION(method);

            switch(methodIdx.intValue()) {
                                case 0: {

                    target.shutdownClient();
                    out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();

                    } break;
                // The string must be read before the any value, matching the order in which the
                // client marshalled them; swapping the reads would misinterpret the stream.
                case 1: {
                    // read and convert parameters
                    java.lang.String url= (java.lang.String)
                        ((org.omg.CORBA_2_3.portable.InputStream)in).read_value(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
                          java.io.Serializable param= (java.io.Serializable)
                        javax.rmi.CORBA.Util.readAny(in);

                    // invoke the implementation via the target
                    target.invalidate(
                          url,
                          param
                    );

                    // create and initialize the response
                    out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();

                    } break;
                // The array class is resolved once through classForName and cached in a static
                // field for later calls.
                case 2: {
                    // read and convert parameters
                    java.lang.String []urls= (java.lang.String [])
                        ((org.omg.CORBA_2_3.portable.InputStream)in).read_value(stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass);
                          java.io.Serializable param= (java.io.Serializable)
                        javax.rmi.CORBA.Util.readAny(in);

                    // invoke the implementation via the target
                    target.invalidate(
                          urls,
                          param
                    );

                    // create and initialize the response
                    out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();

                    } break;
                // The reply must be created before the result is written to it; ping's int is sent
                // as a CORBA long, which is 32 bits.
                case 3: {
                    // read and convert parameters
                    java.io.Serializable param= (java.io.Serializable)
                        javax.rmi.CORBA.Util.readAny(in);

                    // invoke the implementation via the target
                    int _telResult =
                    target.ping(
                          param
                    );

                    // create and initialize the response
                    out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();

                    // write the result to the output stream
                    out.write_long(_telResult);

                    } break;
            }

            return out;

        } catch(SystemException _telBe) {
            // CORBA system exceptions pass to the ORB as they are.
            throw _telBe;
        } catch(Throwable ex) {
            // Any other failure, including a RemoteException thrown by the target, is wrapped in
            // UnknownException.
            throw new UnknownException(ex);
        }

    }

// Implementation of interface: AgiClientCacheNotification


    public void shutdownClient(
    ) throws java.rmi.RemoteException
    {
        target.shutdownClient();
    }

    public void invalidate(
    java.lang.String url,     java.io.Serializable param
    ) throws java.rmi.RemoteException
    {
        target.invalidate(url, param);
    }

    public void invalidate(
    java.lang.String[] urls,     java.io.Serializable param
    ) throws java.rmi.RemoteException
    {
        target.invalidate(urls, param);
    }

    public int ping(
    java.io.Serializable param
    ) throws java.rmi.RemoteException
    {
        return target.ping(param);
    }


    public String[] _all_interfaces(POA poa, byte[] oid) {
        return typeIds;
    }

    /**
     * These are filled lazily by _invoke on first use.
     */
    static Class stringClass; 
    static Class stringArrayClass; 
    static Class classForName(String className) { 
        try { 
            return Class.forName(className); 
        } catch (ClassNotFoundException ex) { 
            // A missing core class cannot be recovered from here, so it is reported as
            // NoClassDefFoundError.
            throw new NoClassDefFoundError(ex.getMessage()); 
        } 
    } 
}
