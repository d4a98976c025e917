package com.syrorio.lb.srv;

import com.syrorio.lb.api.AgiDPCallback;
import com.syrorio.lb.api.AgiDPNotification;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AgiTimerHandler;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * The load balancer manager's side of its dispatchers: registers with each dispatcher (found
 * under the lookup name in the naming service at its "host:port"), keeps the registered servers'
 * metadata and passes every server change on to the dispatchers. A dispatcher that cannot be
 * reached is registered again on the timer every RETRY_INTERVAL ms until it answers.
 */
public class AgoDPCallback implements AgiDPCallback, AgiTimerHandler
{
	/**
	 * Kinds of change for clientChanged; only UNREGISTER drops the server's stored text.
	 */
	static final int REGISTER = 0;
	static final int NOTIFY = 1;
	static final int UNREGISTER = 2;

	static final long RETRY_INTERVAL = 10000;

	private String m_lookupName;
	private AgoRMILBMgrSvr m_server;
	/** Dispatcher name (lower case) to the dispatcher, for those registered with. */
	private Hashtable m_dispatchers = new Hashtable();
	/** Names of the dispatchers still to register with. */
	private Vector m_pending = new Vector();
	/** Server name to its metadata text. */
	private Hashtable m_clients = new Hashtable();
	private Object m_retryTimer = null;
	/** Set by the tie this callback is exported through. */
	AgoDPCallbackPOATie m_tie = null;

	public AgoDPCallback(String lookupName, AgoRMILBMgrSvr server)
	{
		m_lookupName = lookupName;
		m_server = server;
	}

	public void AgoDPRegister(String name) throws RemoteException
	{
		String key = name.toLowerCase();
		// Parsed here so a malformed port fails this call; inside connect it would be queued and
		// retried on every timer.
		parsePort(key);
		connect(key);
	}

	/** A registered server registered, changed or left: tells every dispatcher. */
	synchronized void clientChanged(String name, String meta, int what)
	{
		if (UNREGISTER == what)
			m_clients.remove(name);
		else
			m_clients.put(name, meta);

		// A copy is walked because a failing dispatcher is removed from m_dispatchers inside the
		// loop.
		Hashtable dispatchers = (Hashtable) m_dispatchers.clone();
		Enumeration e = dispatchers.keys();
		while (e.hasMoreElements())
		{
			String dpName = (String) e.nextElement();
			AgiDPNotification dp = (AgiDPNotification) dispatchers.get(dpName);
			try
			{
				if (REGISTER == what)
					dp.registerClient(meta);
				else if (NOTIFY == what)
					dp.notify(meta);
				else
					dp.unregisterClient(meta);
			}
			catch (Exception x)
			{
				System.out.println(LoadBalancerRsrc.getIC().buildMessage(8, dpName, x.toString()));
				// Only this dispatcher is dropped; re-registering sends it every stored server
				// text, which covers the missed change.
				lost(dpName);
			}
		}
	}

	/** Registers again with the dispatchers not reached yet. */
	public void handleTimerEvent(Object data, long time)
	{
		Vector names;
		synchronized (this)
		{
			// Cleared before the round so a failing connect arms a fresh timer.
			m_retryTimer = null;
			names = (Vector) m_pending.clone();
		}
		for (int i = 0; i < names.size(); i++)
		{
			try
			{
				connect((String) names.elementAt(i));
			}
			catch (Exception x)
			{
				AgoRMILBMgrSvr.dbg(AgoRMILBMgrSvr.dbgl, "=> dispatcher " + names.elementAt(i) + ": " + x);
			}
		}
	}

	private synchronized void connect(String name) throws RemoteException
	{
		m_pending.removeElement(name);
		try
		{
			AgiDPNotification dp = lookup(name);
			// m_tie must be set by the tie before any connect; without it this throws, and the
			// dispatcher is queued for retry.
			dp.setLoadBalancer((AgiDPCallback) PortableRemoteObject.narrow(m_tie.thisObject(), AgiDPCallback.class));
			Enumeration e = m_clients.elements();
			while (e.hasMoreElements())
				dp.registerClient((String) e.nextElement());
			// Added only once every stored server was sent to it.
			m_dispatchers.put(name, dp);
			AgoRMILBMgrSvr.dbg(AgoRMILBMgrSvr.dbgl, "=> registered with dispatcher " + name);
		}
		catch (RemoteException x)
		{
			lost(name);
			throw x;
		}
		catch (RuntimeException x)
		{
			lost(name);
			throw x;
		}
	}

	/** Drops the dispatcher and arms the timer to register with it again. */
	private void lost(String name)
	{
		m_dispatchers.remove(name);
		if (!m_pending.contains(name))
			m_pending.addElement(name);
		// One timer at a time; handleTimerEvent clears it before retrying every pending name.
		if (null == m_retryTimer)
			m_retryTimer = m_server.getTimerMgr().registerTimer(RETRY_INTERVAL, this, null);
	}

	private AgiDPNotification lookup(String name) throws RemoteException
	{
		int idx = name.indexOf(':');
		String host = (idx < 0) ? name : name.substring(0, idx);
		String url = AgoOrbSingleton.getOrbSingleton().getCorbanameUrl(host, parsePort(name), m_lookupName);
		InitialContext ctx = null;
		try
		{
			ctx = new InitialContext();
			return (AgiDPNotification) PortableRemoteObject.narrow(ctx.lookup(url), AgiDPNotification.class);
		}
		catch (NamingException x)
		{
			throw new RemoteException(LoadBalancerRsrc.getIC().buildMessage(9, url, x.toString()));
		}
		finally
		{
			if (null != ctx)
			{
				// A failing close is ignored so it cannot replace the lookup's result or error.
				try { ctx.close(); } catch (NamingException x) {}
			}
		}
	}

	/** The port of "host:port", -1 (the default naming port) for a bare host. */
	private static int parsePort(String name)
	{
		int idx = name.indexOf(':');
		// "host:1050" gives 1050 and "host" gives -1; a non-numeric port throws
		// NumberFormatException.
		return (idx < 0) ? -1 : Integer.parseInt(name.substring(idx + 1));
	}
}
