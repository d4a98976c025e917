package com.syrorio.srv.api;

import com.syrorio.srv.busobj.AgiServerEventProducer;
import com.syrorio.srv.resources.AgInvokerResource;
import com.syrorio.srv.security.AgUser;
import java.util.Enumeration;
import javax.servlet.http.HttpServletRequest;

/**
 * The server as seen by business objects and loggers, bound to one session: its databases, its
 * cluster and the server event listeners.
 */
public interface AgiServer extends AgiServerEventProducer
{
	/** The database of this name, or null. */
	public AgiDatabase getDatabase(String name);

	/** Enumeration of AgiDatabase, the server's own database first. */
	public Enumeration getDatabases();

	/** The cluster producer, or null when the server is not in a cluster. */
	public AgiCluster getClusterProducer();

	/** Unique name of the session this server object is bound to. */
	public String getUniqueName();

	/** The Invoker resource, which runs servlets; handed to servlet requests. */
	public AgInvokerResource getServletInvoker();

	/**
	 * Each fire method tells the business objects listening for that server event.
	 */
	public void fireServerStartListeners();

	public void fireServerStopListeners();

	public void fireServerDeactivatingListeners();

	public void fireServerDeactivatedListeners();

	/**
	 * Tells the error listeners of x, an AgoCacheMgrCommException for example.
	 */
	public void fireServerErrorListeners(Exception x);

	/** Tells the login listeners; false when one of them refuses the login. */
	public boolean fireUserLoginListeners(AgUser user, HttpServletRequest req);
}
