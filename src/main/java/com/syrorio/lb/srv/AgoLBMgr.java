package com.syrorio.lb.srv;

import com.syrorio.lb.api.AgiLBMgr;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;

/**
 * The load balancer manager bound as "SilverStream-LoadBalancer": takes the registrations,
 * changes and removals of the cluster's servers (their ClusterServer metadata text) and hands
 * them to the dispatcher callback; keeps its property file (Registry = port, one Dispatcher
 * { Name = "host:port" } per dispatcher) and shuts the manager down.
 */
public class AgoLBMgr implements AgiLBMgr
{
	private AgoRMILBMgrSvr m_server;
	private AgoDPCallback m_DP;
	private String m_propFile;

	AgoLBMgr(AgoRMILBMgrSvr server, AgoDPCallback dp, String propFile)
	{
		m_server = server;
		m_DP = dp;
		m_propFile = propFile;
	}

	public void registerClient(String meta) throws RemoteException
	{
		// The name is parsed first, so text without a Name is refused and no dispatcher is told.
		String name = getClientName(meta);
		AgoRMILBMgrSvr.dbg(AgoRMILBMgrSvr.dbgl, "=> registering " + name);
		m_DP.clientChanged(name, meta, AgoDPCallback.REGISTER);
	}

	public void notify(String meta) throws RemoteException
	{
		m_DP.clientChanged(getClientName(meta), meta, AgoDPCallback.NOTIFY);
	}

	public void unregisterClient(String meta) throws RemoteException
	{
		String name = getClientName(meta);
		AgoRMILBMgrSvr.dbg(AgoRMILBMgrSvr.dbgl, "=> unregistering " + name);
		m_DP.clientChanged(name, meta, AgoDPCallback.UNREGISTER);
	}

	/** Starts a new property file: the manager listens on lport and knows no dispatcher. */
	public synchronized void initPropFile(int lport) throws RemoteException, IOException
	{
		AgMetaData meta = new AgMetaData();
		// Overwrites any existing file, dropping the dispatchers it listed.
		meta.setProperty("Registry", new Integer(lport));
		MetaDataStreamer.toFile(meta, m_propFile);
	}

	/** Adds the dispatcher "host:port" to the property file, unless it names it already. */
	public synchronized void addDispatcherToPropFile(String host) throws RemoteException, IOException
	{
		AgMetaData meta = new AgMetaData();
		try
		{
			// A missing file starts from empty metadata. An unparsable one fails with IOException
			// instead of being overwritten.
			if (new File(m_propFile).exists())
				meta = MetaDataParser.fromFile(m_propFile);
		}
		catch (MalformedMetaDataException x)
		{
			throw new IOException(LoadBalancerRsrc.getIC().buildMessage(20, m_propFile, x.getMessage()));
		}
		// A dispatcher already named in the file leaves the file untouched.
		if (null != meta.findChild("Dispatcher", "Name", host))
			return;
		AgMetaData dp = new AgMetaData("Dispatcher");
		dp.setProperty("Name", host);
		meta.appendTail(dp);
		MetaDataStreamer.toFile(meta, m_propFile);
	}

	public void shutdown() throws RemoteException
	{
		m_server.shutdown();
	}

	/** The Name of the server that the metadata text describes. */
	static String getClientName(String meta) throws RemoteException
	{
		String name = null;
		try
		{
			// The text is turned into bytes with the default charset.
			name = MetaDataParser.fromStream(new ByteArrayInputStream(meta.getBytes())).getStringValue("Name");
		}
		catch (Exception x)
		{
			throw new RemoteException(LoadBalancerRsrc.getIC().buildMessage(19, x.toString(), null));
		}
		if (null == name)
			throw new RemoteException(LoadBalancerRsrc.getIC().buildMessage(19, meta, null));
		// Lower case makes names that differ only in case the same server.
		return name.toLowerCase();
	}
}
