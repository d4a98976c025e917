package com.syrorio.rt.form;

/** Interface implemented by controls, forms and the like that want
  * to participate in VALID processing. */
public interface AgiValidation {
	/**
	 *	Notify validation event
	 *	@param event The event.
	 */   
	public void valid(AgoValidationEvent event);
}
