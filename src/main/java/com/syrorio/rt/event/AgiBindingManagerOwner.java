package com.syrorio.rt.event;

import com.syrorio.rt.util.AgoValidationException;

/**
 * What owns an AgoBindingManager, such as a form: it validates as a whole and shows failures.
 */
public interface AgiBindingManagerOwner
{
	/**
	 * The manager that validates this owner's controls. It calls doValidationFailedUI only when
	 * automatic validation UI is on.
	 */
	public AgoBindingManager getAgoBindingManager();

	/** @return the owner whose data this one's may stand in for, or null */
	public AgiBindingManagerOwner getProxyParent();

	/** Throws when the owner as a whole is not valid. */
	public void globalValidationTest() throws AgoValidationException;

	/** Called when the global validation failed; throwing replaces the failure message. */
	public void globalValidationFailed(AgoPropertyChangeEvent event) throws AgoValidationException;

	/** Shows the failure message to the user. */
	public void doValidationFailedUI(String message);
}
