package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiTimerListener;
import com.syrorio.rt.util.AtTimer;
import com.syrorio.rt.util.AtiTimerListener;

import java.util.EventObject;
import java.util.Vector;

/**
 *  This an additional AGC Java Foundation class that is specifically
 * for timer controls.
 *
 */
public class AgcTimer extends PvInvisibleControlBase implements AtiTimerListener
{
  /**
   *  Constructs a control object of class Timer. The interval property is set to 1
   * second.
   */
  public AgcTimer()
  {			
  // Created with interval 0 and stopped at once, so the timer only runs after startTimer;
  // m_interval holds the real interval.
  m_timer = new AtTimer(this, 0, null);
    m_timer.stop();
  }

  /**
   *  Sets the interval of the timer event in seconds. The interval is how often a
   * Timer event occurs. For example, a 5-second interval ensures a 5-second delay
   * between Timer events.
   *
   * @param interval The interval of the timer event in seconds.
   */
  public void setInterval(double interval)
  {
    // Stored as whole milliseconds, truncated: 1.5 s becomes 1500, 0.0004 s becomes 0.
    m_interval = (int)(interval * 1000);
    // A running timer is restarted with the new interval; otherwise the new interval applies
    // from the next startTimer.
    if (m_timer.isActive())
      startTimer();
  }

  /**
   *  Gets the interval of the timer event in seconds
   *
   * @return the interval of the timer event in seconds
   */
  public double getInterval()
  {
    return m_interval / 1000.0;
  }

  /**
   *  Starts the timer.
   *
   * @see #stopTimer()
   */
  public void startTimer()
  {
      m_timer.start(m_interval);
  }

  /**
   *  Stops the timer.
   * @see #startTimer()
   */
  public void stopTimer()
  {
    m_timer.stop();
  }

  /**
   *  Stops the timer running, remembering whether it was active.
   * @see #start()
   */
  public void stop()
  {
    // Records whether the timer was running so start() resumes only timers that were active.
    m_internalStopped = m_timer.isActive();
    stopTimer();
  }

  /**
   *  Restarts the timer if it was active when stop() was called.
   */
  public void start()
  {
    if (m_internalStopped)
      startTimer();
  }
  
  /**
   *  Timer event.
   */
  public void timeExpired(AtTimer t)
  {
    fireTimerEvent();
  }
  
  public void addAgiTimerListener(AgiTimerListener listener)
  {
    if (m_timerListeners == null)
    {
      m_timerListeners = new Vector();
    }
    // Removing first keeps each listener registered once and moves it to the end.
    m_timerListeners.removeElement(listener);
    m_timerListeners.addElement(listener);
  }

  public void removeAgiTimerListener(AgiTimerListener listener)
  {
    if (m_timerListeners != null)
    {
      m_timerListeners.removeElement(listener);
    }
  }

  protected void fireTimerEvent()
  {
    int count;
    // Size is read once, so listeners added during dispatch are not called for this event; all
    // share one event object.
    if (m_timerListeners != null && (count = m_timerListeners.size()) > 0)
    {
      EventObject event = new EventObject(this);
      Vector listeners = (Vector)m_timerListeners.clone();
      for (int i = 0; i < count; ++i)
      {
        ((AgiTimerListener)listeners.elementAt(i)).timeIntervalExpired(event);
      }
    }
  }


  private int m_interval = 1000;
  private boolean m_internalStopped;
  private AtTimer m_timer;
  private Vector m_timerListeners;
}
