package com.syrorio.srv.resources;

/**
 * A resource of the store cannot be made: its class is unknown or is no resource, or the
 * store cannot be read.
 */
public class InvalidResourceException extends Exception {
	/**
	 * Only a message is kept, not the cause.
	 */
	public InvalidResourceException(String msg) {
		super(msg);
	}
}
