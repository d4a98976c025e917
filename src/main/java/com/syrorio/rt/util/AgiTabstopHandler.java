package com.syrorio.rt.util;

import java.awt.Component;

/**
 * A container that gives the tab order of its children.
 */
public interface AgiTabstopHandler
{
	/** The children in tab order, or null when none of them takes the focus by tabbing. */
	public Component[] getTabOrder();
}
