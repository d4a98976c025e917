package com.syrorio.srv.api;

/**
 * Receives the servers that join or leave the cluster.
 */
public interface AgiCluster
{
	/**
	 * Called with the name of a server that joined the cluster.
	 */
	public void clusterServerStarted(String serverName);

	/**
	 * Called with the name of a server that left the cluster.
	 */
	public void clusterServerStoped(String serverName);
}
