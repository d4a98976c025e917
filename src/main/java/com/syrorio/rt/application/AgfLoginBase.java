package com.syrorio.rt.application;

import com.syrorio.rt.form.AgfForm;

/**
 * Base class for GUI Login dialogs.
 * Subclasses should implement the abstract init
 * method under their own responsibility.
 */

public abstract class AgfLoginBase extends AgfForm
{
	/**
	 * Initializes the newly created form. 
	 */
	public abstract void init( String addr, String realm, String username );
	

}
