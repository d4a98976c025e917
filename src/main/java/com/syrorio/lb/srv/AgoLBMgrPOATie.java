/*
 * Receives CORBA requests for the load balancer manager and forwards each of the six AgiLBMgr and
 * AgiLBAdmin operations to an AgoLBMgr. A static table maps the operation name to an index, the
 * arguments are read from the request, and the target's outcome becomes a normal reply, an
 * IOException reply or a CORBA exception.
 */
package com.syrorio.lb.srv;

import com.syrorio.jbroker.POA.ServantDelegate;
import com.syrorio.lb.api.AgiLBMgr;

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

/**
 * POA tie dispatching incoming AgiLBMgr calls to an AgoLBMgr.
 */
public class AgoLBMgrPOATie extends Servant implements Tie, AgiLBMgr
{
	private AgoLBMgr target;

	/**
	 * Index per operation name, matching the cases of the switch in _invoke. An operation added
	 * here also needs a case there, or it gets an empty normal reply without calling the target.
	 */
	private static Map methodTable = new HashMap();
	static
	{
		methodTable.put("registerClient", new Integer(0));
		methodTable.put("notify", new Integer(1));
		methodTable.put("unregisterClient", new Integer(2));
		methodTable.put("initPropFile", new Integer(3));
		methodTable.put("addDispatcherToPropFile", new Integer(4));
		methodTable.put("shutdown", new Integer(5));
	}

	/**
	 * Repository ids of both interfaces this servant answers to, returned for any POA and object
	 * id.
	 */
	private static final String[] ids = {
		"RMI:com.syrorio.lb.api.AgiLBMgr:0000000000000000",
		"RMI:com.syrorio.lb.api.AgiLBAdmin:0000000000000000"
	};

	public AgoLBMgrPOATie()
	{
	}

	public AgoLBMgrPOATie(Remote target)
	{
		setTarget(target);
	}

	public org.omg.CORBA.Object thisObject()
	{
		return _this_object();
	}

	public ORB orb()
	{
		return _orb();
	}

	public void orb(ORB orb)
	{
		((ServantDelegate) _get_delegate()).orb(this, orb);
	}

	public synchronized void deactivate()
	{
	}

	public void setTarget(Remote target)
	{
		// Any target other than an AgoLBMgr fails here with a ClassCastException.
		this.target = (AgoLBMgr) target;
	}

	public Remote getTarget()
	{
		return target;
	}

	public OutputStream _invoke(String method, InputStream _in, ResponseHandler reply)
	{
		org.omg.CORBA_2_3.portable.InputStream in = (org.omg.CORBA_2_3.portable.InputStream) _in;
		org.omg.CORBA_2_3.portable.OutputStream out = null;
		try
		{
			Integer idx = (Integer) methodTable.get(method);
			if (idx == null)
				throw new BAD_OPERATION(method);
			try
			{
				switch (idx.intValue())
				{
				case 0:
					target.registerClient((String) in.read_value(String.class));
					break;
				case 1:
					target.notify((String) in.read_value(String.class));
					break;
				case 2:
					target.unregisterClient((String) in.read_value(String.class));
					break;
				case 3:
					// The port travels as an IDL long, which maps to a 32-bit Java int.
					target.initPropFile(in.read_long());
					break;
				case 4:
					target.addDispatcherToPropFile((String) in.read_value(String.class));
					break;
				case 5:
					target.shutdown();
					break;
				}
				out = (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
			}
			catch (RemoteException e)
			{
				// Rethrown so that the outer Throwable clause wraps it in UnknownException, rather
				// than sending it as an exception reply.
				throw e;
			}
			catch (IOException e)
			{
				// Only IOException, which initPropFile and addDispatcherToPropFile can throw, goes
				// back as a user exception: the reply carries the repository id string followed by
				// the exception value.
				out = (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
				out.write_string("IDL:java/io/IOEx:1.0");
				out.write_value(e);
			}
			return out;
		}
		catch (SystemException e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			throw new UnknownException(e);
		}
	}

	public void registerClient(String meta) throws RemoteException
	{
		target.registerClient(meta);
	}

	public void notify(String meta) throws RemoteException
	{
		target.notify(meta);
	}

	public void unregisterClient(String meta) throws RemoteException
	{
		target.unregisterClient(meta);
	}

	public void initPropFile(int lport) throws RemoteException, IOException
	{
		target.initPropFile(lport);
	}

	public void addDispatcherToPropFile(String host) throws RemoteException, IOException
	{
		target.addDispatcherToPropFile(host);
	}

	public void shutdown() throws RemoteException
	{
		target.shutdown();
	}

	public String[] _all_interfaces(POA poa, byte[] oid)
	{
		return ids;
	}
}
