package com.syrorio.rt.jform;

import com.syrorio.rt.event.AgiPrePopupListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.form.PvJComboBox;

import java.util.Vector;

/**
 * An extension of PvJComboBox that allows intervention prior to the popup appearing
 * to allow specific implementations of PvJComboBox a chance to update the model before
 * the popup appears on the screen.
 *
 */
public class PvJComboBoxEx extends PvJComboBox
{
	/**
	 * Override this method to call firePrePopupEvent event before passing control
	 * to the super implementation.
	 */
	protected void engagePopup()
	{
		// Calls arriving within 50 ms of m_time are dropped, so listeners do not fire and the
		// popup does not open.
		if (System.currentTimeMillis() - m_time < 50)
		{
			// Ignore calls arriving within 50 ms of m_time
			return;
		}
		firePrePopupEvent();
		super.engagePopup();
	}

	/**
	 * Add a listener for this event.
	 *
	 * @param l Listener
	 */
	public void addPrePopupListener(AgiPrePopupListener l)
	{
		if (m_listeners == null)
		{
			m_listeners	= new Vector();
		}
		// A listener is kept only once however often it is added.
		if (!m_listeners.contains(l))
		{
			m_listeners.addElement(l);
		}
	}

	/**
	 * Remove a listener for this event.
	 *
	 * @param l Listener
	 */
	public void removePrePopupListener(AgiPrePopupListener l)
	{
		if (m_listeners != null)
		{
			m_listeners.removeElement(l);
		}
	}

	/**
	 * Fires a <B>prePopup</B> event to all interested listeners.
	 *
	 * @return Returns true if the event was consumed
	 */
	public boolean firePrePopupEvent()
	{
		int		count;

		if (m_listeners != null
		&&	((count = m_listeners.size()) > 0))
		{
			AgiPrePopupListener	l;
			AgoEvent			event;

			// All listeners receive the same event, so any one of them consuming it makes the
			// result true.
			event	= new AgoEvent(this, 0, null);
			Vector	listeners = (Vector)m_listeners.clone();
			for(int i = 0;i < count;i++)
			{
				l	= (AgiPrePopupListener)listeners.elementAt(i);
				l.prePopup(event);
			}
			return event.wasConsumed();
		}
		else
		{
			return false;
		}
	}

	/**
	 * Stores the engagePopup listeners
	 */
	private transient Vector	m_listeners;
}
