package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiPickerListener;
import com.syrorio.rt.event.AgoEvent;

import java.util.Vector;

/**
 *  This class provides a generic implementation for managing picker listeners
 *  and forwarding events to them.
 */
public class AgoPickerSupport {

    /** Reference to the source object. */
    private transient Object m_source;
    /** The listeners being managed. */
    private transient Vector m_listeners;

    /**
     *  Constructs an instance of this class, noting the associated source object.
     *
     * @param source The source control.
     */
    public AgoPickerSupport(Object source) {
        m_source = source;
    }

    /**
     *  Adds a listener.
     *
     * @param listener The listener to add.
     */
    public void addPickerListener(AgiPickerListener listener) {
        if (m_listeners == null)
            m_listeners = new Vector();
        // A listener already registered is not added a second time.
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
    public void removePickerListener(AgiPickerListener listener) {
        if (m_listeners != null)
            m_listeners.removeElement(listener);
    }

    /**
     * Forwards the given popup event to all current listeners as a picker event.
     * Cancel events are discarded; the argument is passed on with this object's
     * source.
     * @param e the popup event
     */
    public void forwardPopupEvent(AgoEvent e) {
        int id = e.getID();
        // Cancels are never forwarded to picker listeners.
        if (id == AgiPopup.CANCELLED)
            return; // discard

        // The forwarded event gets id -1; whether it is accepted or changed is expressed only by
        // which listener method is called.
        if (m_listeners != null)
            emitEvents(new AgoEvent(m_source, -1, e.getArgument()), id == AgiPopup.SELECTION_ACCEPTED);
    }

    /**
     * Fires off the given picker event to all listeners.
     *
     * @param argument the event argument
     * @param accept flag indicating whether changed or accepted event is to be fired
     *
     * There is no return value!
     */
    public void firePickerEvent(Object argument, boolean accept) {
        int count;

        if (m_listeners == null || (count = m_listeners.size()) <= 0)
            return;

        AgoEvent e = new AgoEvent(m_source, -1, argument);
        emitEvents(e, accept);
    }

    /**
     * Fires the given event to all listeners.
     * @param e The event
     * @param accept         flag indicating whether changed or accepted event is to be fired
     *
     * There is no return value!
     */
    private void emitEvents(AgoEvent e, boolean accept) {
        // The size is read on each pass, so listeners removed during dispatch shorten the loop.
        for (int i = 0; i < m_listeners.size(); i++) {
            AgiPickerListener listener = (AgiPickerListener) m_listeners.elementAt(i);

            if (accept)
                listener.pickerSelectionAccepted(e);
            else
                listener.pickerSelectionChanged(e);
        }
    }
}
