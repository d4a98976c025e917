package com.syrorio.rt.jform;

import com.syrorio.rt.util.AtTimer;
import com.syrorio.rt.util.AtiTimerListener;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Arrow button that fires PROGRESS action events on press, and repeats them on a timer while the
 * button is held. The base class's own push handling is disabled.
 */
public class AgcJArrowButton extends BasicArrowButton implements AtiTimerListener {
    public static final String ACTION_CLICKED = "CLICKED";
    public static final String ACTION_PROGRESS = "PROGRESS";

    private static final int REPEAT_TIME = 333;

    private int m_direction;
    private boolean m_vertical;
	private boolean m_hovering;
    private int m_repeattime;
	private AtTimer m_timer;
	private boolean m_repeat;
    
    public AgcJArrowButton(int direction, boolean repeat) {
        super(direction);
        m_direction = direction;
		m_vertical = ((m_direction == NORTH) || (m_direction == SOUTH));
		m_repeat = repeat;

		m_repeattime = REPEAT_TIME;

		// These events must be enabled, or the process*Event overrides below would never be
		// called.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
    }

	/**
	 * void setRepeatTime()
	 * Sets the repeat time in milliseconds
	 */
	public void setRepeatTime(int ms) {
		// Zero or a negative value restores the 333 ms default instead of being rejected.
		if (ms <= 0) {
			m_repeattime = REPEAT_TIME;
		} else {
			m_repeattime = ms;
	   }
    }

	/**
	 * int getRepeatTime()
	 * Gets the repeat time in milliseconds
	 */
	public int getRepeatTime() {
		return m_repeattime;
    }

	/**
	 * void timeExpired()
	 * Called when the timer interval has elapsed
	 */
	public void timeExpired(AtTimer t) {
		click();
    }

	/**
	 * void processMouseEvent()
	 * Handles mouse events, noting states and starting repeat
	 */
	public void processMouseEvent(MouseEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_ENTERED:
			m_hovering = true;
            break;

		case MouseEvent.MOUSE_EXITED:
			m_hovering = false;
            break;

		case MouseEvent.MOUSE_PRESSED:
			// Hovering is set again here, so the first click fires even if no MOUSE_ENTERED event
			// was seen.
			m_hovering = true;
			click();
			if (m_timer == null) {
				// The timer is created on first press and reused on later presses.
				m_timer = new AtTimer(this, 0, null);
            }
			if (m_repeat) {
				m_timer.start(m_repeattime);
			}
            break;

		case MouseEvent.MOUSE_RELEASED:	
			stopTimer();
            break;
        }

		super.processMouseEvent(e);
    }

	/**
	 * void processMouseMotionEvent()
	 * Handles mouse motion events, stopping the timer when the mouse moves
	 */
	public void processMouseMotionEvent(MouseEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_MOVED:
			// Any mouse movement stops the repeat, not only leaving the button.
			stopTimer();
            break;
        }

		super.processMouseMotionEvent(e);
    }

	/**
	 * void processFocusEvent()
	 * Handles focus events, stopping the timer if focus lost
	 */
	public void processFocusEvent(FocusEvent e) {
		switch (e.getID()) {
		case FocusEvent.FOCUS_LOST:
			stopTimer();
            break;
        }

		super.processFocusEvent(e);
    }

	/**
	 * Left empty so that no second action is fired on top of the one sent by click().
	 */
	protected void buttonPushed(Object e) {
		// we will handle this ourselves
	}

	/**
	 * void click()
	 * Fires a progress action event while hovering and enabled
	 */
	private void click() {
		// Timer ticks after the mouse has left or the button was disabled fire nothing.
		if (m_hovering && isEnabled()) {
			ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_PROGRESS);
			fireActionPerformed(ae);
       }
    }

	/**
	 * void stopTimer()
	 * Stop the timer
	 */
	private void stopTimer() {
		if (m_timer != null) {
			m_timer.stop();
       }
    }
}
