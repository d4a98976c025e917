/*
 * Serves remote calls on the AgiDPAdmin interface by forwarding them to one AgoDispatcherMgr
 * target. The ORB hands each request to _invoke with an operation name, and _mtable maps the two
 * known initPropFile signatures to switch cases. The arguments are read from the stream in
 * declared order, and the target's completion or IOException is written as a normal or exception
 * reply. setTarget must be called, directly or through the one-argument constructor, before a call
 * arrives, since both initPropFile paths dereference _target. The direct initPropFile methods
 * forward the same way without stream handling.
 */
package com.syrorio.srv.dispatchermgr;

import com.syrorio.dispatcher.api.AgiDPAdmin;
import com.syrorio.jbroker.POA.ServantDelegate;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.rmi.CORBA.Tie;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public class AgoDispatcherMgrPOATie extends Servant implements Tie, AgiDPAdmin
{

	public AgoDispatcherMgrPOATie()
	{
	}

	public AgoDispatcherMgrPOATie(Remote remote)
	{
		this.setTarget(remote);
	}

	public org.omg.CORBA.Object thisObject()
	{
		return this._this_object();
	}

	public ORB orb()
	{
		return this._orb();
	}

	/**
	 * Assumes the servant's delegate is a ServantDelegate; any other delegate type throws
	 * ClassCastException.
	 */
	public void orb(ORB orb)
	{
		((ServantDelegate) this._get_delegate()).orb(this, orb);
	}

	public synchronized void deactivate()
	{
	}

	public void setTarget(Remote target)
	{
		// Accepts only an AgoDispatcherMgr: any other Remote throws ClassCastException, and null
		// clears the target.
		_target = (com.syrorio.srv.dispatchermgr.AgoDispatcherMgr) target;
	}
	
	public Remote getTarget()
	{
		return _target;
	}

	private com.syrorio.srv.dispatchermgr.AgoDispatcherMgr _target;

	/**
	 * Maps the mangled operation name that the ORB passes to _invoke onto the case number of the
	 * switch; names absent here are rejected.
	 */
	private static Map _mtable = new HashMap();
	private static final String[] __ids;

	static
	{
		_mtable.put("initPropFile__long__long__long__long__long__long__long__long__long__long__boolean", new Integer(0));
		_mtable.put("initPropFile__long__long__long__long__long__long__long__long__long__long", new Integer(1));
		// The single repository ID that _all_interfaces reports for every POA and object ID.
		__ids = new java.lang.String[] { "RMI:com.syrorio.dispatcher.api.AgiDPAdmin:0000000000000000"};
	}

	public OutputStream _invoke(String method, InputStream in, ResponseHandler reply)
	{
		org.omg.CORBA_2_3.portable.InputStream stream1 = (org.omg.CORBA_2_3.portable.InputStream)in;
		org.omg.CORBA_2_3.portable.OutputStream out = null;
		try
		{
			// An unknown operation raises BAD_OPERATION, which is a SystemException, so the catch
			// below rethrows it unchanged.
			Integer opCode = (Integer)_mtable.get(method);
			if (opCode == null)
			{
				throw new BAD_OPERATION(method);
			}
			switch (opCode.intValue())
			{
				case 0 : // initPropFile__long__long__long__long__long__long__long__long__long__long__boolean
				{
					int port = 0;
					int httpPort_rt = 0;
					int httpPort_des = 0;
					int httpPort_admin = 0;
					int httpsPort_rsa_rt = 0;
					int httpsPort_rsa_des = 0;
					int httpsPort_rsa_admin = 0;
					int httpsPort_dsa_rt = 0;
					int httpsPort_dsa_des = 0;
					int httpsPort_dsa_admin = 0;
					boolean listen_rmi_iiop = false;
					// The eleven arguments must be read in exactly this order, ten longs and then
					// the boolean, to match the operation's parameter order.
					port = stream1.read_long();
					httpPort_rt = stream1.read_long();
					httpPort_des = stream1.read_long();
					httpPort_admin = stream1.read_long();
					httpsPort_rsa_rt = stream1.read_long();
					httpsPort_rsa_des = stream1.read_long();
					httpsPort_rsa_admin = stream1.read_long();
					httpsPort_dsa_rt = stream1.read_long();
					httpsPort_dsa_des = stream1.read_long();
					httpsPort_dsa_admin = stream1.read_long();
					listen_rmi_iiop = stream1.read_boolean();

					try
					{

						_target.initPropFile(port, httpPort_rt, httpPort_des, httpPort_admin, httpsPort_rsa_rt, httpsPort_rsa_des, httpsPort_rsa_admin, httpsPort_dsa_rt, httpsPort_dsa_des, httpsPort_dsa_admin, listen_rmi_iiop);
						out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
					}
					catch(java.io.IOException ex)
					{
						// RemoteException is a subclass of IOException, so a remote failure from
						// the target also lands here. It goes back as an exception reply: the
						// repository ID string first, then the exception value.
						out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createExceptionReply();
						out.write_string("IDL:java/io/IOEx:1.0");
						out.write_value(ex);
					}
				}
				break;

				case 1 : // initPropFile__long__long__long__long__long__long__long__long__long__long
				{
					int port = 0;
					int httpPort_rt = 0;
					int httpPort_des = 0;
					int httpPort_admin = 0;
					int httpsPort_rsa_rt = 0;
					int httpsPort_rsa_des = 0;
					int httpsPort_rsa_admin = 0;
					int httpsPort_dsa_rt = 0;
					int httpsPort_dsa_des = 0;
					int httpsPort_dsa_admin = 0;
					// Works like case 0 without the trailing boolean and calls the ten-argument
					// initPropFile.
					port = stream1.read_long();
					httpPort_rt = stream1.read_long();
					httpPort_des = stream1.read_long();
					httpPort_admin = stream1.read_long();
					httpsPort_rsa_rt = stream1.read_long();
					httpsPort_rsa_des = stream1.read_long();
					httpsPort_rsa_admin = stream1.read_long();
					httpsPort_dsa_rt = stream1.read_long();
					httpsPort_dsa_des = stream1.read_long();
					httpsPort_dsa_admin = stream1.read_long();

					try
					{

						_target.initPropFile(port, httpPort_rt, httpPort_des, httpPort_admin, httpsPort_rsa_rt, httpsPort_rsa_des, httpsPort_rsa_admin, httpsPort_dsa_rt, httpsPort_dsa_des, httpsPort_dsa_admin);
						out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createReply();
					}
					catch(java.io.IOException ex)
					{
						out = (org.omg.CORBA_2_3.portable.OutputStream)reply.createExceptionReply();
						out.write_string("IDL:java/io/IOEx:1.0");
						out.write_value(ex);
					}
				}
				break;

			}
			// out is null only if the switch matches no case, which cannot happen for the opcodes
			// stored in _mtable.
			return out;
		}
		// This is needed to let system (un)marshal exceptions...
		catch (SystemException ex)
		{
			// System exceptions pass through so the ORB marshals them itself; any other Throwable,
			// such as a runtime error from the target, is wrapped in UnknownException.
			throw ex;
		}
		catch (Throwable ex)
		{
			throw new UnknownException(ex);
		}
	}

	public void initPropFile(int port, int httpPort_rt, int httpPort_des, int httpPort_admin, int httpsPort_rsa_rt, int httpsPort_rsa_des, int httpsPort_rsa_admin, int httpsPort_dsa_rt, int httpsPort_dsa_des, int httpsPort_dsa_admin, boolean listen_rmi_iiop) throws RemoteException, IOException
	{
		_target.initPropFile(port, httpPort_rt, httpPort_des, httpPort_admin, httpsPort_rsa_rt, httpsPort_rsa_des, httpsPort_rsa_admin, httpsPort_dsa_rt, httpsPort_dsa_des, httpsPort_dsa_admin, listen_rmi_iiop);
	}
	public void initPropFile(int port, int httpPort_rt, int httpPort_des, int httpPort_admin, int httpsPort_rsa_rt, int httpsPort_rsa_des, int httpsPort_rsa_admin, int httpsPort_dsa_rt, int httpsPort_dsa_des, int httpsPort_dsa_admin) throws RemoteException, IOException
	{
		_target.initPropFile(port, httpPort_rt, httpPort_des, httpPort_admin, httpsPort_rsa_rt, httpsPort_rsa_des, httpsPort_rsa_admin, httpsPort_dsa_rt, httpsPort_dsa_des, httpsPort_dsa_admin);
	}

	public String[] _all_interfaces(POA poa, byte[] oid)
	{
		return __ids;
	}

}
