package com.syrorio.rt.util;

/**
 * A control that can be told not to ask about unsaved changes when its form closes.
 */
public interface AgiDisableCloseMessage
{
	void disableCloseMessage();
}
