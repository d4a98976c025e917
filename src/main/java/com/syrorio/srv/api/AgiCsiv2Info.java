package com.syrorio.srv.api;

import com.syrorio.jbroker.api.cluster.ClusterPolicyValue;

/**
 * The CSIv2 security settings of a remote object: what it requires of callers and on what
 * transport it is offered.
 */
public interface AgiCsiv2Info
{
	/** True when the object has a security configuration of its own. */
	public boolean hasSecurityConfig();

	/** True when the object is offered over a secure transport. */
	public boolean hasSecureTransportInfo();

	/** Builds the ORB policy for the object on host and port; clusterPolicy may be null. */
	public Object getSecurityPolicy(String host, int port, Object clusterPolicy);

	/** Builds the ORB policy that lists the object's addresses in the cluster. */
	public Object getClusterPolicy(ClusterPolicyValue value);
}
