/*
 * Gives a property editor its bag owner and class loader.
 */
package com.syrorio.rt.inspector;

public interface AgiPropertyEditorOwner
{

	public AgiEditablePropertyBagOwner getPropertyBagOwner();
	
	public ClassLoader getClassLoader();

}
