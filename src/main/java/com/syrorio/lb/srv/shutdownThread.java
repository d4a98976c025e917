package com.syrorio.lb.srv;

/**
 * Stops the load balancer manager off the caller's thread.
 */
class shutdownThread extends Thread
{
	private AgoRMILBMgrSvr m_server;

	shutdownThread(AgoRMILBMgrSvr server)
	{
		// The name makes the thread easy to recognize in thread dumps.
		super("LoadBalancer-Shutdown");
		m_server = server;
	}

	public void run()
	{
		m_server.cleanup();
	}
}
