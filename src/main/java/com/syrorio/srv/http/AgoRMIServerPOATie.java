/*
 * Receives RMI-IIOP requests for the remote server interface and forwards them to an AgoRMIServer
 * target. _invoke looks up the operation name in a static table filled once by the static
 * initializer, reads the arguments from the request stream in declaration order, calls the target,
 * and writes either a normal reply or an exception reply made of a repository id string followed
 * by the exception value. Class objects for the value types are loaded on first use and cached in
 * static fields shared by every instance. The target must be set through the constructor or
 * setTarget before any request arrives, because every dispatch case and every interface method
 * dereferences it.
 */
package com.syrorio.srv.http;

import com.syrorio.jbroker.POA.ServantDelegate;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgiRemoteServer;
import com.syrorio.rt.util.AgiRemoteSession;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.rt.util.AgoVersionUnsupportedException;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Locale;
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

public class AgoRMIServerPOATie extends Servant
	implements Tie, AgiRemoteServer {
    
    //
    // Constructors
    //
    
    public AgoRMIServerPOATie() {
    }
    
    public AgoRMIServerPOATie(Remote target) {
        // Same path as setTarget, so a Remote that is not an AgoRMIServer fails with
        // ClassCastException during construction.
        setTarget(target);
    }
    
    
    //
    // Tie methods
    //
    
    public org.omg.CORBA.Object thisObject() {
        return _this_object();
    }
    
    public synchronized void deactivate() {
    }
    
    public ORB orb() {
        return _orb();
    }
    
    /**
     * Hands the ORB to the servant's delegate, which must be a ServantDelegate or the cast throws.
     */
    public void orb(ORB orb) {
        ((ServantDelegate)_get_delegate()).orb(this, orb);
    }
    
    public void setTarget(Remote target) {
        // The cast ties this servant to AgoRMIServer implementations only; any other Remote raises
        // ClassCastException here.
        this.target = (AgoRMIServer)target;
    }
    
    public Remote getTarget() {
        return target;
    }
    
    public OutputStream _invoke(String method,
        InputStream _in,
        ResponseHandler reply) 
    {
        org.omg.CORBA_2_3.portable.InputStream in =
        (org.omg.CORBA_2_3.portable.InputStream)_in;
        org.omg.CORBA_2_3.portable.OutputStream out = null;
        
            try {
                
                
                // Use the method name to dispatch
                // to the correct method.
                //
                
                Integer methodIndex = (Integer)methodTable.get(method);
                // An unknown operation becomes BAD_OPERATION; being a SystemException, the outer
                // catch rethrows it unchanged instead of wrapping it.
                if (methodIndex == null) {
                    throw new BAD_OPERATION(method);
                }
                
                // Indexes come only from methodTable, which holds 0 to 5, and each of those values
                // has its own case below.
                switch (methodIndex.intValue()) {
                    
                    // Read-only properties travel under the IDL attribute form, so getNamespaceURL
                    // arrives as _get_namespaceURL and takes no arguments.
                    case 0: // _get_namespaceURL
                        {
                            String result = target.getNamespaceURL();
                            
                            out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
                            // The expected class is cached lazily: the first call loads
                            // java.lang.String through loadClass and stores it in stringClass,
                            // later calls reuse the stored Class.
                            out.write_value(result,
                               (stringClass == null)
                                    ? stringClass = loadClass("java.lang.String")
                                    : stringClass);
                        }
                        break;
                    
                    case 1: // method getSession
                        {
                            try {
                            
                            // Arguments must be read in the order the client wrote them, login
                            // info first and locale second, or the stream is misread.
                            AgoUserLoginInfo arg0 =
                                (AgoUserLoginInfo)in.read_value(
                                    (agoUserLoginInfoClass == null)
                                        ? agoUserLoginInfoClass = loadClass("com.syrorio.rt.util.AgoUserLoginInfo")
                                        : agoUserLoginInfoClass);
                            Locale arg1 =
                                (Locale)in.read_value(
                                    (localeClass == null)
                                        ? localeClass = loadClass("java.util.Locale")
                                        : localeClass);
                            AgiRemoteSession result = target.getSession(arg0, arg1);
                            
                            out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
                                // The session is written as an object reference, not a value, so
                                // the client receives a remote stub for it.
                                Util.writeRemoteObject(out, result);
                            } catch (AgoApiException ex) {
                                // Only the declared AgoApiException is turned into a user
                                // exception reply; the repository id is written first so the
                                // client can pick the exception type before reading the value.
                                // Other throwables fall through to the outer catch.
                                out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createExceptionReply();
                                out.write_string("IDL:com/syrorio/rt/util/AgoApiEx:1.0");
                                out.write_value((Serializable)ex);
                            }
                        }
                        break;
                    
                    case 2: // method versionCheck
                        {
                            try {
                                AgVersionNumber arg0 =
                                    (AgVersionNumber)in.read_value(
                                        (agVersionNumberClass == null)
                                            ? agVersionNumberClass =
                                                loadClass("com.syrorio.rt.util.AgVersionNumber")
                                                : agVersionNumberClass);
                                
                                AgVersionNumber result =
                                    target.versionCheck(arg0);
                                
                                out =
                                    (org.omg.CORBA_2_3.portable.OutputStream)
                                        reply.createReply();
                                // The same cached AgVersionNumber class serves both as the
                                // argument type and as the reply type.
                                out.write_value(
                                    (Serializable)result,
                                    (agVersionNumberClass == null)
                                        ? agVersionNumberClass =
                                            loadClass("com.syrorio.rt.util.AgVersionNumber")
                                        : agVersionNumberClass);
                            } catch (AgoVersionUnsupportedException ex) {
                                // A version the target rejects is reported with its own repository
                                // id, distinct from the AgoApiEx id used by the other cases.
                                out =
                                    (org.omg.CORBA_2_3.portable.OutputStream)
                                        reply.createExceptionReply();
                                out.write_string("IDL:com/syrorio/rt/util/AgoVersionUnsupportedEx:1.0");
                                out.write_value((Serializable)ex);
                            }
                        }
                        break;
                        
                    case 3: // method getAnonymousSession
                        {
                            try
                            {
	                            Locale arg0 =
	                                (Locale)in.read_value(
	                                    (localeClass == null)
	                                        ? localeClass = loadClass("java.util.Locale")
	                                        : localeClass);
	                            AgiRemoteSession result = target.getAnonymousSession(arg0);
	                            
	                            out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
	                            
	                            Util.writeRemoteObject(out, result);
                            } 
                            catch (AgoApiException ex) 
                            {
	                            out =
    	                        	(org.omg.CORBA_2_3.portable.OutputStream)
        	                            reply.createExceptionReply();
            	                out.write_string("IDL:com/syrorio/rt/util/AgoApiEx:1.0");
                	            out.write_value((Serializable)ex);	                            
                            }
                        }
                        break;

                    case 4: // method verifyClientCredentials
                        {
                            try
                            {
	                            // Both strings are read as values with the shared stringClass,
	                            // user name first and password second, then the locale.
	                            String userName =
	                                (String)in.read_value(
	                                    (stringClass == null)
	                                        ? stringClass = loadClass("java.lang.String")
	                                        : stringClass);
	
	                            String password =
	                                (String)in.read_value(
	                                    (stringClass == null)
	                                        ? stringClass = loadClass("java.lang.String")
	                                        : stringClass);
	
	                            Locale locale =
	                                (Locale)in.read_value(
	                                    (localeClass == null)
	                                        ? localeClass = loadClass("java.util.Locale")
	                                        : localeClass);
                            
	                            boolean result =
	                                target.verifyClientCredentials(
	                                    userName, password, locale);
	
	                            out =
	                                (org.omg.CORBA_2_3.portable.OutputStream)
	                                    reply.createReply();
	                            // The result is a primitive, so it is written directly with no
	                            // value header or class.
	                            out.write_boolean(result);
                            }
                            catch (AgoApiException ex) 
                            {
                                out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createExceptionReply();
                                out.write_string("IDL:com/syrorio/rt/util/AgoApiEx:1.0");
                                out.write_value((Serializable)ex);                             	
                            }
                        }
                        break;
                    
                    case 5: // _get_csiv2RealmMap
						{
	                        // The map is written as a value with java.util.Map as the declared
	                        // type; a map that is not Serializable fails the cast and ends up
	                        // wrapped by the Throwable catch.
	                        Map result = target.getCsiv2RealmMap();
	                        out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
	                        out.write_value((Serializable)result, 
	                        	(mapClass == null) 
	                        	? mapClass = loadClass("java.util.Map") 
	                        	: mapClass
	                        );
						}
                        break;

                }
            }catch (SystemException ex) {
                // System exceptions, including BAD_OPERATION from the lookup above, reach the ORB
                // as they are.
                throw ex;
            } catch (Throwable ex) {
                // Anything else, such as runtime errors from the target, NoClassDefFoundError from
                // loadClass or cast failures, is wrapped in UnknownException so the ORB can return
                // it to the client as a system exception.
                throw new UnknownException(ex);
            }
        
        // The returned stream is the one created by the ResponseHandler, either the normal reply
        // or the exception reply.
        return out;
    }
    
    //
    // Methods for Servants
    //
    
    public String[] _all_interfaces(POA poa, byte[] objectId) {
        // Ignores both arguments and reports the single repository id; code that creates
        // references from this servant takes entry 0 of this array.
        return _ids;
    }
    
    
    //
    // Methods from remote interface
    //
    
    public String getNamespaceURL() throws RemoteException {
        // Direct calls on the tie bypass the ORB and delegate straight to the target.
        return target.getNamespaceURL();
    }

    public AgiRemoteSession getSession(AgoUserLoginInfo loginInfo, Locale locale)
        throws AgoApiException, RemoteException {
        return target.getSession(loginInfo, locale);
        
    }

    public AgVersionNumber versionCheck(AgVersionNumber clientVersion)
        throws AgoVersionUnsupportedException, RemoteException {
        return target.versionCheck(clientVersion);
        
    }

    public AgiRemoteSession getAnonymousSession(Locale locale)
        throws AgoApiException, RemoteException {
        return target.getAnonymousSession(locale);
    }
    
    public boolean verifyClientCredentials(String username, String password, Locale locale)
    	throws AgoApiException, RemoteException
    {
    		return target.verifyClientCredentials(username, password, locale);
    }
    
    public Map getCsiv2RealmMap() throws RemoteException
    {
		return target.getCsiv2RealmMap();
    }	
    
    
    //
    // Workhorse method for loading classes.
    //

    static Class loadClass(String className) {
        try {
            // Class.forName resolves the name with the class loader that loaded this class.
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // Missing classes are raised as an Error, so the lazy lookups in _invoke need no
            // checked exception handling; _invoke then wraps it in UnknownException.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    

    
    //
    // Static fields
    //
    
    static Class stringClass;
    /**
     * These Class caches start null and are filled on first use by _invoke.
     */
    static Class agoUserLoginInfoClass;
    static Class localeClass;
    static Class agVersionNumberClass;
    static Class mapClass;
    /**
     * Maps operation names to the case indexes of _invoke; written only in the static block and
     * read on each request.
     */
    static private Map methodTable = new HashMap();
    /**
     * RMI repository id form: RMI, the interface name, then a hash, which here is all zeros.
     */
    static private final String[] _ids = new String[] {
        "RMI:com.syrorio.rt.util.AgiRemoteServer:0000000000000000"
    };
    
    //
    //  Pre-load the method index table.
    //
    
    static {
        // Keys must match exactly the operation names the client ORB sends; a mismatch yields
        // BAD_OPERATION.
        methodTable.put("_get_namespaceURL", new Integer(0));
        methodTable.put("getSession", new Integer(1));
        methodTable.put("versionCheck", new Integer(2));
        methodTable.put("getAnonymousSession", new Integer(3));
        methodTable.put("verifyClientCredentials", new Integer(4));
		methodTable.put("_get_csiv2RealmMap", new Integer(5));
    }
    
    
    //
    // Private fields
    //
    
    private AgoRMIServer target;
}
