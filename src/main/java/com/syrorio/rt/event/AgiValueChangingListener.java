package com.syrorio.rt.event;

import java.util.EventListener;

/**
 * Told while a control's value is changing (dragging, spinning, typing), before the change is final.
 */
public interface AgiValueChangingListener extends EventListener
{
	/**
	 * Reports intermediate values; the final value comes as a separate change.
	 */
	public void valueChanging(AgoPropertyChangeEvent event);
}
