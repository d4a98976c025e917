/*
 * Receives CORBA requests for the dispatcher callback and forwards its one operation,
 * AgoDPRegister, to an AgoDPCallback target. setTarget also stores this tie in the target, whose
 * connect step sends thisObject() to each dispatcher, so the target must be set before any
 * registration runs.
 */
package com.syrorio.lb.srv;

import com.syrorio.jbroker.POA.ServantDelegate;
import com.syrorio.lb.api.AgiDPCallback;

import java.rmi.Remote;
import java.rmi.RemoteException;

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
 * POA tie dispatching incoming AgiDPCallback calls to an AgoDPCallback, which it tells its tie.
 */
public class AgoDPCallbackPOATie extends Servant implements Tie, AgiDPCallback
{
	private AgoDPCallback target;

	private static final String[] ids = {
		"RMI:com.syrorio.lb.api.AgiDPCallback:0000000000000000"
	};

	public AgoDPCallbackPOATie()
	{
	}

	public AgoDPCallbackPOATie(Remote target)
	{
		setTarget(target);
	}

	public org.omg.CORBA.Object thisObject()
	{
		// This servant's own reference, which the target hands to dispatchers as its callback.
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
		// Any target other than an AgoDPCallback fails here with a ClassCastException.
		this.target = (AgoDPCallback) target;
		this.target.m_tie = this;
	}

	public Remote getTarget()
	{
		return target;
	}

	public OutputStream _invoke(String method, InputStream _in, ResponseHandler reply)
	{
		org.omg.CORBA_2_3.portable.InputStream in = (org.omg.CORBA_2_3.portable.InputStream) _in;
		try
		{
			// Any other operation name is rejected with BAD_OPERATION, which the SystemException
			// clause rethrows unchanged.
			if (!"AgoDPRegister".equals(method))
				throw new BAD_OPERATION(method);
			target.AgoDPRegister((String) in.read_value(String.class));
			return reply.createReply();
		}
		catch (SystemException e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			// Everything else, including a RemoteException from the target, reaches the caller
			// wrapped in UnknownException.
			throw new UnknownException(e);
		}
	}

	public void AgoDPRegister(String name) throws RemoteException
	{
		target.AgoDPRegister(name);
	}

	public String[] _all_interfaces(POA poa, byte[] oid)
	{
		return ids;
	}
}
