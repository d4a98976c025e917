package com.syrorio.srv.api;

import java.io.Serializable;

/**
 * The server as seen by the cluster manager and its callbacks.
 */
public interface AgiSilverServer
{
	/** The server name in the cluster: host, or host:port. */
	public String getName();

	/** The AgiOrbPlatform the server runs on, or null. */
	public Object getServerOrbPlatform();

	/** This server's cluster record when the database places it in a cluster, else null. */
	public Object isServerInCluster(Object dbConn);

	/** The cluster environment read by isServerInCluster, or null. */
	public Object getServerClusterEnv();

	/**
	 * Tells the resource at url, with param, that it is no longer valid.
	 */
	public void invalidateResource(String url, Serializable param);

	/**
	 * Same as invalidateResource, for several urls at once.
	 */
	public void invalidateResources(String[] urls, Serializable param);

	/**
	 * Tells the resources whether the server is in a cluster.
	 */
	public void setResourcesInServerCluster(boolean isInCluster);

	public void shutdown();
}
