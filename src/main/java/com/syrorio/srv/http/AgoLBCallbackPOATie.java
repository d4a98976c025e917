/*
 * CORBA servant tie that holds an AgoLBCallback as its target, set through the constructor or
 * setTarget. It gives ORB access through the servant base and its delegate. It reports one fixed
 * repository id as its interface list.
 */
package com.syrorio.srv.http;

import com.syrorio.jbroker.POA.ServantDelegate;
import com.syrorio.lb.api.AgiClientLBNotification;

import java.rmi.Remote;

import javax.rmi.CORBA.Tie;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public class AgoLBCallbackPOATie
    extends Servant
    implements Tie,AgiClientLBNotification {

    public AgoLBCallbackPOATie() {
        super();
    }
    
    public AgoLBCallbackPOATie(Remote r) {
        super();
        setTarget(r);
    }
    
    public org.omg.CORBA.Object thisObject() {
        return _this_object();
    }
    
    public synchronized void deactivate() {

    }
    
    public ORB orb() {
        return _orb();
    }
    
    public void orb(ORB orb) {
        ((ServantDelegate)_get_delegate()).orb(this,orb);
    }
    
    public void setTarget(Remote target) {
        // The cast means any Remote that is not an AgoLBCallback fails with ClassCastException.
        _target = (AgoLBCallback) target;
    }
    
    public Remote getTarget() {
        return _target;
    }
    
    public OutputStream _invoke
	    (String opName, 
		InputStream _in, 
		ResponseHandler reply) {

        org.omg.CORBA_2_3.portable.InputStream in = 
                (org.omg.CORBA_2_3.portable.InputStream) _in;

	return null;
    }                                       
    
    private AgoLBCallback _target;
    private static final String[] __ids = {
    	"RMI:com.syrorio.lb.api.AgiClientLBNotification:0000000000000000"
    };
    
    public String[] _all_interfaces(POA poa, byte[] oid) 
    {
    	// The same single repository id is returned whatever POA or object id is passed.
    	return __ids;
    }
}
