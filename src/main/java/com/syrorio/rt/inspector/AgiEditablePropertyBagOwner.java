package com.syrorio.rt.inspector;

import com.syrorio.rt.util.AgiUndoChain;

import java.beans.PropertyChangeListener;
import java.util.Vector;

public interface AgiEditablePropertyBagOwner extends PropertyChangeListener
{
	
	/**
	 * Returns the property bags that edits are applied to.
	 */
	public Vector getSelectedPropertyBags(Object context);
	
	public AgiUndoChain getUndoChain();
	
	/**
	 * Returns 'true' if the same tab pane should be kept.
	 */
	boolean keepSameTabPane();
		
}
