/*
 * Serializes EJBObject and EJBHome references, choosing the format by the stream's runtime class.
 * On the ORB's GIOP value streams the stub itself is written, then read back and narrowed. On any
 * other object stream the reference goes out as an IOR string from the ORB singleton and comes
 * back through string_to_object and narrow. Writer and reader must use the same kind of stream,
 * since one format writes a String and the other an object.
 */
package com.syrorio.rt.ejb;

import com.syrorio.orb.util.AgoOrbSingleton;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.spi.HandleDelegate;
import javax.rmi.PortableRemoteObject;

public class AgoEJBHandleDelegate implements HandleDelegate 
{
    /**
     * Loaded on the first read that needs them through classForName, then reused.
     */
    static Class ejbObjectClass;
    static Class ejbHomeClass;

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the read methods
     * can call it inline inside a conditional expression.
     */
    static Class classForName(String className) 
    {
        try 
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) 
        {
            throw new NoClassDefFoundError(e.getMessage());
        } 
    }

    public void writeEJBObject( javax.ejb.EJBObject obj, java.io.ObjectOutputStream os )
        throws java.io.IOException 
    {
        
        if ((java.lang.Object)os instanceof com.syrorio.jbroker.GIOP.obv.ObjectOutputStream )
            this.writeStub( obj, (com.syrorio.jbroker.GIOP.obv.ObjectOutputStream)(java.lang.Object)os );
        else
        {
            // obj is cast to org.omg.CORBA.Object to stringify it, so a reference that is not a
            // CORBA object throws ClassCastException here.
            String ior = AgoOrbSingleton.getOrbSingleton().getOrb().object_to_string((org.omg.CORBA.Object)obj);
            os.writeObject(ior);
        }

     }

    public javax.ejb.EJBObject readEJBObject( ObjectInputStream is )
        throws java.io.IOException, ClassNotFoundException 
    {
        if ((java.lang.Object)is instanceof com.syrorio.jbroker.GIOP.obv.ObjectInputStream )
            return (EJBObject)this.readStub( (com.syrorio.jbroker.GIOP.obv.ObjectInputStream)(java.lang.Object)is, ejbObjectClass == null ? ( ejbObjectClass = classForName("javax.ejb.EJBObject")) : ejbObjectClass);
        else
         {
            // The stream must hold a String at this point, as written by the non-GIOP branch of
            // writeEJBObject.
            String ior = (String)is.readObject();
            // The IOR string is resolved and narrowed to EJBObject.
            return (javax.ejb.EJBObject)PortableRemoteObject.narrow(AgoOrbSingleton.getOrbSingleton().getOrb().string_to_object(ior), ejbObjectClass == null ? ( ejbObjectClass = classForName("javax.ejb.EJBObject")) : ejbObjectClass);
        }
    }

    public void writeEJBHome(EJBHome obj, ObjectOutputStream os )
        throws java.io.IOException 
    {
        if ((java.lang.Object)os instanceof com.syrorio.jbroker.GIOP.obv.ObjectOutputStream )
            this.writeStub( obj, (com.syrorio.jbroker.GIOP.obv.ObjectOutputStream)(java.lang.Object)os );
        else
        {
            String ior = AgoOrbSingleton.getOrbSingleton().getOrb().object_to_string((org.omg.CORBA.Object)obj);
            os.writeObject(ior);
        }
    }

    public EJBHome readEJBHome( ObjectInputStream is )
        throws java.io.IOException, ClassNotFoundException 
    {
        if ((java.lang.Object)is instanceof com.syrorio.jbroker.GIOP.obv.ObjectInputStream )
            return (EJBHome)this.readStub( (com.syrorio.jbroker.GIOP.obv.ObjectInputStream)(java.lang.Object)is, ejbHomeClass == null ? (ejbHomeClass = classForName("javax.ejb.EJBHome")) : ejbHomeClass);
        else
        {
            String ior = (String)is.readObject();
            // Same IOR path as readEJBObject, but it narrows to EJBHome using the separately
            // cached class.
            return (EJBHome)PortableRemoteObject.narrow(AgoOrbSingleton.getOrbSingleton().getOrb().string_to_object(ior), ejbHomeClass == null ? (ejbHomeClass = classForName("javax.ejb.EJBHome")) : ejbHomeClass);
        }
    }

    private void writeStub(java.lang.Object stub, com.syrorio.jbroker.GIOP.obv.ObjectOutputStream os)
        throws java.io.IOException 
    {
        // The stub is written as a value, leaving its encoding to the GIOP stream.
        os.writeObject(stub);
    }

    private java.lang.Object readStub( com.syrorio.jbroker.GIOP.obv.ObjectInputStream is, Class stubClass) 
        throws java.io.IOException, ClassNotFoundException 
    {
        // Narrowing to stubClass makes the casts in readEJBObject and readEJBHome succeed for
        // remote stubs read from the stream.
        java.lang.Object obj = is.readObject();
        return PortableRemoteObject.narrow(obj,stubClass);
    }
}
