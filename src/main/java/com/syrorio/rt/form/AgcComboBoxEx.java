package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiPrePopupListener;
import com.syrorio.rt.event.AgoEvent;

import java.util.Vector;

/**

    This class was added to supply late-bound developers a method
    for hooking into the popup-over opening, and designers a
    chance to respond and populate the list.
**/

public class AgcComboBoxEx extends AgcComboBox
{

    // Method we overrode.
    protected void engagePopup()
    {
	// The same 50 ms guard as in the base class. It is repeated here so that the pre-popup
	// listeners are not called for a click that will be ignored.
	if (System.currentTimeMillis() - m_time < 50)
	    return;

	// Listeners run before the popup opens, so they can fill the list. Whether the event was
	// consumed is not checked here, so the popup opens regardless.
	firePrePopupEvent();
	super.engagePopup();
    }

    /*
     * Pre-Popup Event Listeners
     */
    public void addPrePopupListener(AgiPrePopupListener listener)
    {
	// Duplicate registrations are ignored, so a listener is called only once per event.
	if (m_listeners == null)
	    m_listeners = new Vector();

	if (!m_listeners.contains(listener))
	    m_listeners.addElement(listener);
    }

    public void removePrePopupListener(AgiPrePopupListener listener)
    {
	if (m_listeners != null)
	    m_listeners.removeElement(listener);
    }

    // Returns TRUE if the event was consumed, which we translate as
    // CANCELLED.
    public boolean firePrePopupEvent()
    {
	int count;

	// The listeners are copied before the loop, so one that removes itself during the loop
	// neither shifts the others nor causes an index error.
	if (m_listeners != null && (count = m_listeners.size()) > 0)
	{
	    AgoEvent event = new AgoEvent(this, 0, null);
	    Vector listeners = (Vector)m_listeners.clone();

	    for (int i = 0; i < count; i++)
	    {
		AgiPrePopupListener listener = (AgiPrePopupListener)listeners.elementAt(i);
		listener.prePopup(event);
	    }

	    return event.wasConsumed();
	}

	return false;
    }

    /*
     * Private Components
     */

    private transient Vector m_listeners;
}
