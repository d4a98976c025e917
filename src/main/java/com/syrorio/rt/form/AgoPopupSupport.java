package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiPopupListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.util.AtEventPoster;

import java.util.Vector;

/**
 *  This class provides a generic implementation for managing popup listeners
 *  and forwarding events to them.
 */
public class AgoPopupSupport extends AtEventPoster {
    /**
     * The pended event; events other than selection changes are posted so
     * that they show up at the end of the current queue.
     */
    private transient AgoEvent m_finalevent;

    ///////////////////////////////////////////////////////////////////////////
    // Member variables.
    ///////////////////////////////////////////////////////////////////////////
    /** Reference to the source object. */
    private transient Object m_source;
    /** The listeners being managed. */
    private transient Vector m_listeners;

    /**
     *  Constructs an instance of this class, noting the associated source object.
     *
     * @param source The source control.
     */
    public AgoPopupSupport(Object source) {
        // The listener list is created lazily on the first add.
        m_source = source;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Listeners.
    ///////////////////////////////////////////////////////////////////////////

    /**
     *  Adds a listener.
     *
     * @param listener The listener to add.
     *
     * There is no return value!
     */
    public void addPopupListener(AgiPopupListener listener) {
        if (m_listeners == null)
            m_listeners = new Vector();
        if (!m_listeners.contains(listener))
            m_listeners.addElement(listener);
    }

    /**
     *  Removes a listener.
     *
     * @param listener The listener to remove.
     *
     * There is no return value!
     */
    public void removePopupListener(AgiPopupListener listener) {
        if (m_listeners != null)
            m_listeners.removeElement(listener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Firing methods.
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Forwards the given event to all current listeners with this object's
     * source. Cancel events are discarded.
     * @param e the popup event
     */
    public void firePassthruEvent(AgoEvent e) {
        int id = e.getID();
        if (id == AgiPopup.CANCELLED)
            return; // discard

        if (m_listeners != null)
            emitEvents(new AgoEvent(m_source, id, e.getArgument()));
    }

    /**
     * Fires off the given popup event to all listeners.
     *
     * @param id the event id
     * @param argument the event argument
     */
    public void firePopupEvent(int id, Object argument) {
        int count;

        // With no listeners nothing is created or posted.
        if (m_listeners == null || (count = m_listeners.size()) <= 0)
            return;

        AgoEvent e = new AgoEvent(m_source, id, argument);

        // Selection changes are delivered at once; cancel and accept are posted and arrive later
        // through eventReceived.
        if (id == AgiPopup.SELECTION_CHANGED)
            emitEvents(e);
        else
            postFinalEvent(e);
    }

    /**
     * Fires the given event to all listeners.
     * @param e the event
     */
    private void emitEvents(AgoEvent e) {
        for (int i = 0; i < m_listeners.size(); i++) {
            AgiPopupListener listener = (AgiPopupListener) m_listeners.elementAt(i);

            switch (e.getID()) {
            case AgiPopup.CANCELLED:
                listener.popupCancelled(e);
                break;
            case AgiPopup.SELECTION_CHANGED:
                listener.popupSelectionChanged(e);
                break;
            case AgiPopup.SELECTION_ACCEPTED:
                listener.popupSelectionAccepted(e);
                break;
            }
        }
    }

    /**
     * Posts the event to be dispatched at the end of the message queue;
     * it is delivered to the listeners from eventReceived().
     */
    private void postFinalEvent(AgoEvent e) {
        // Only one pending event is kept, so a second post before delivery replaces the first.
        m_finalevent = e;
        post();
    }

    /**
     *  Forwards the posted event to the listeners.
     */
    public void eventReceived() {
        // Runs when the posted event is dispatched and delivers the most recently stored final
        // event.
        emitEvents(m_finalevent);
    }
}
