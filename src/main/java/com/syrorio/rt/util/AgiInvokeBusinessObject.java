package com.syrorio.rt.util;

import java.io.IOException;

/**
 * Something that can invoke a server-side agent (business object) for the client.
 */
public interface AgiInvokeBusinessObject
{
	/**
	 * @param agent      "database:[package.]agentName"
	 * @param arguments  the argument passed to the agent, or null
	 * @return the agent's result
	 */
	Object invokeAgent(String agent, Object arguments) throws AgoUnrecoverableSystemException, IOException;
}
