package com.syrorio.rt.util;

import java.util.Hashtable;

/**
 * Runs a query by example: the table maps column names to the values looked for.
 */
public interface AgiRowQuery
{
	/** @return whether the query reached a row */
	public boolean rowQuery(Hashtable qbeTable)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
}
