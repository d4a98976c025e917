package com.syrorio.rt.event;

/**
 * A component that fires private events to AgiPrivateListeners, at once or posted.
 */
public interface AgiPrivateEventProducer
{
	/**
	 * Posted events go through firePrivateEvent later, so listeners added by then receive them
	 * too.
	 */
	public void addAgiPrivateListener(AgiPrivateListener listener);

	public void removeAgiPrivateListener(AgiPrivateListener listener);

	/** Delivers the event now; returns whether a listener consumed it. */
	public boolean firePrivateEvent(int eventid, Object argument);

	/** Delivers the event later, from the event dispatch thread. */
	public void postPrivateEvent(int eventid, Object argument);
}
