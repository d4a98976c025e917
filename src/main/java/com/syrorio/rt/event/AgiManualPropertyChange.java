package com.syrorio.rt.event;

import java.beans.PropertyChangeListener;

/**
 * A control that reports its value change only when asked to (for instance an editor that
 * would otherwise fire on every keystroke).
 */
public interface AgiManualPropertyChange
{
	/**
	 * Listeners hear the change only when fireManualPropertyChange is called, not on every edit.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	/** Fires the pending property change, if the value changed since it was last reported. */
	public void fireManualPropertyChange();
}
