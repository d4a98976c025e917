package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiRowCursorListener;
import com.syrorio.rt.event.AgiRowSetListener;

/**
 * Tells listeners when its row set changes and when its cursor moves.
 */
public interface AgiRowSetEventProducer
{
	public void addAgiRowSetListener(AgiRowSetListener listener);

	public void removeAgiRowSetListener(AgiRowSetListener listener);

	public void addAgiRowCursorListener(AgiRowCursorListener listener);

	public void removeAgiRowCursorListener(AgiRowCursorListener listener);
}
