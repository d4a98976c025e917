package com.syrorio.rt.util;

import java.security.Principal;
import java.util.Enumeration;

/**
 * The user a client runs as, with the names of the security groups he belongs to.
 */
public interface AgiUser extends Principal
{
	/**
	 * The group names (Strings), or null when they cannot be had.
	 */
	Enumeration enumerateGroups();
}
