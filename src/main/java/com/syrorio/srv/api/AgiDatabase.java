package com.syrorio.srv.api;

import java.io.Serializable;

/**
 * A database of the server, through which business objects are invoked.
 */
public interface AgiDatabase
{
	/**
	 * Invokes the named business object without an argument.
	 */
	public Serializable invokeBusinessObject(String name) throws Exception;

	/**
	 * Invokes the named business object, handing it param.
	 */
	public Serializable invokeBusinessObject(String name, Serializable param) throws Exception;

	/** Invokes a business object that acts as a data source. */
	public Serializable invokeDataSourceObject(String name, Serializable param) throws Exception;
}
