package com.syrorio.srv.security;

/**
 * A group of users known to the server (table AgGroup).
 */
public class AgGroup extends AgPrincipal
{
	/**
	 * Never equal to an AgUser with the same qualified name, since equals compares classes.
	 */
	public AgGroup(String name, String realm, String authority)
	{
		super(name, realm, authority);
	}
}
