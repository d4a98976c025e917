package com.syrorio.srv.admin;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.srv.api.AgiCluster;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.busobj.ObjectHolder;
import com.syrorio.srv.http.httpd;
import com.syrorio.srv.resources.AgInvokerResource;
import com.syrorio.srv.resources.HTTPResource;
import com.syrorio.srv.security.AgUser;
import java.util.Enumeration;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;

/**
 * The server as a session sees it: its databases, its cluster, and the server events that the
 * business objects registered in the server's object holders listen to.
 */
public class AgoServer implements AgiServer
{
	private final httpd m_server;
	private final AgiSession m_session;

	public AgoServer(httpd server, AgiSession session)
	{
		m_server = server;
		m_session = session;
	}

	AgiSession getSession()
	{
		return m_session;
	}

	public AgiDatabase getDatabase(String name)
	{
		return new AgoDatabase(this, name);
	}

	public Enumeration getDatabases()
	{
		Vector dbs = new Vector();
		Enumeration names = httpd.enumerateKnownWebbaseNames();
		while (names != null && names.hasMoreElements())
			dbs.addElement(new AgoDatabase(this, (String) names.nextElement()));
		return dbs.elements();
	}

	/** Tells the cluster listeners of the servers that join or leave the cluster. */
	public AgiCluster getClusterProducer()
	{
		return new AgiCluster() {
			public void clusterServerStarted(String serverName) {
				if (m_server.clusterMemberStarted(serverName))
					fire(m_server.getClusterObjectHolder(), "clusterServerStarted", serverName);
			}
			public void clusterServerStoped(String serverName) {
				if (m_server.clusterMemberStoped(serverName))
					fire(m_server.getClusterObjectHolder(), "clusterServerStopped", serverName);
			}
		};
	}

	public String getUniqueName()
	{
		return getClass().getName() + ": " + m_server.getName() + ":" + m_server.getServerUUID();
	}

	/** The Invoker resource of the server's resource tree. */
	public AgInvokerResource getServletInvoker()
	{
		String url = AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Invoker", "SilverStream/Invoker");
		try {
			return (AgInvokerResource) HTTPResource.lookupResource(m_server.getRoot(), url);
		} catch (Exception e) {
			throw new AgoApplicationException(e, "No Invoker resource at " + url);
		}
	}

	public void fireServerStartListeners()
	{
		fire(m_server.getServerObjectHolder(), "serverStarted", this);
	}

	public void fireServerStopListeners()
	{
		fire(m_server.getServerObjectHolder(), "serverStopped", this);
	}

	public void fireServerDeactivatingListeners()
	{
		fire(m_server.getServerObjectHolder(), "serverDeactivating", this);
	}

	public void fireServerDeactivatedListeners()
	{
		fire(m_server.getServerObjectHolder(), "serverDeactivated", this);
	}

	public void fireServerErrorListeners(Exception x)
	{
		fire(m_server.getServerObjectHolder(), "serverError", x);
	}

	public boolean fireUserLoginListeners(AgUser user, HttpServletRequest req)
	{
		return fire(m_server.getServerObjectHolder(), "userLogin", new Object[] { user, req });
	}

	public void fireUserLogoutListeners(AgiSession session)
	{
		fire(m_server.getServerObjectHolder(), "userLogout", session);
	}

	/** Hands the event to the holder's listeners; false when one of them refuses it. */
	private boolean fire(ObjectHolder holder, String event, Object arg)
	{
		return (holder == null) ? true : holder.fireEvent(m_session, event, arg);
	}
}
