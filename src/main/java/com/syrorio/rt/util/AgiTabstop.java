package com.syrorio.rt.util;

/**
 * A component that takes the focus itself when tabbing reaches it.
 */
public interface AgiTabstop
{
	public void grabTabstopFocus();
}
