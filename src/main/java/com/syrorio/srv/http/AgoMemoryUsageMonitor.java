package com.syrorio.srv.http;

import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiMemoryUsageMonitor;
import com.syrorio.srv.api.AgiMemoryUsageNotification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// ==========================================================================
// AgoMemoryUsageMonitor is a class that is responsible for monitoring the
// current state of the memory usage in the server.  In order to determine
// if we're using too much memory we keep track of how much time is spent
// between garbage collections.
// --------------------------------------------------------------------------
/**
 * The AgoMemoryUsageMonitor class uses the {@link AgoGCRateMonitor} to
 * perform additional computation on top of the existing GC cycle data so
 * that we can determine the memory usage level.
 */ 
public class AgoMemoryUsageMonitor 
    implements Runnable, AgiMemoryUsageMonitor
{
  //---- private constants:
  /** The gc rate dividing points (the low-end values for each usage level).
   * This leaves it open to add more levels if the need ever comes up **/
  private static final double[] g_gcRates = new double[] {
    Double.NEGATIVE_INFINITY,
    0,
    10,
    100,
  };
  
  /** How often (in milliseconds) to poll for usage levels **/
  private static final long g_pollInterval = 5000;

  //---- private fields:
  /** The Http Server Object */
  private AgiHttpd m_server;

  /** The list of notification callbacks */
  private List m_notifications;
	 
  /** The current usage level.  This is the last-noted usage level reported
   * by the monitor; it is only ever raised.
   * <P>It is read without synchronization, so it is declared
   * as volatile.</P> **/
  private volatile int m_usageLevel;

  /** Used to execute the actual monitoring activity **/
  private AmbryThread m_thread;

  /** Flag to tell the monitoring thread to shut itself down **/
  private volatile boolean m_shuttingDown;

  /** The rate monitor used by the server to determine the usage level **/
  private AgoGCRateMonitor m_gcMonitor;


// --------------------------------------------------------------------------
// main constructor
// --------------------------------------------------------------------------

  /**
   * Creates a new instance of <code>AgoMemoryUsageMonitor</code>, using the
   * specified <code>AgiHttpd</code> for logging errors raised by memory
   * usage notification callbacks.
   *
   * @param server The controlling Httpd server.
   */ 
  public AgoMemoryUsageMonitor (AgiHttpd server)
  {
    m_server = server;
    m_notifications = new ArrayList();
    // Starts at level 1, so a first computed level of 0 or 1 triggers no notifications.
    m_usageLevel = 1;
    m_shuttingDown = false;
    m_gcMonitor = new AgoGCRateMonitor();
    m_thread = new AmbryThread(this, "Memory-Usage-Monitor");
    // Daemon, so this thread does not keep the JVM alive.
    m_thread.setDaemon(true);
    m_thread.start();
  }

// --------------------------------------------------------------------------
// stops the monitor.
// --------------------------------------------------------------------------
  /**
   * Signals the monitoring thread to stop.
   */
  public synchronized void shutdown ()
  {
    try {
      m_shuttingDown = true;
      // Wakes the monitor thread from waitForWork so it sees the flag without waiting out the
      // poll.
      notify();
    }
    catch (Exception e) {
      // do nothing
    }
  }

// --------------------------------------------------------------------------
// return the current usage state of the system.
// --------------------------------------------------------------------------
  /**
   * Gets the current usage rating for the system.  The usage rating is a 
   * value between 0 and 3; higher values mean garbage collections are
   * happening more often.
   *
   * @return The current usage rating.
   */
  public int getCurrentUsage ()
  {
    return m_usageLevel;
  } 

// --------------------------------------------------------------------------
// register the callback
// --------------------------------------------------------------------------
  /**
   * Registers a callback to recieve notifications about memory usage changes.
   * Callbacks will be invoked in the order in which they are registered.  If
   * an error happens during the callback, it is logged with the
   * <code>AgiHttpd</code> that was used to create this instance.
   *
   * @param callback The callback to register.
   * @see AgiMemoryUsageNotification
   */
  public void registerNotification (AgiMemoryUsageNotification callback)
  {
    // zero is the unconditional usage-level.
    registerNotification(callback, 0);
  }

// --------------------------------------------------------------------------
// register the callback with a specified usage level
// --------------------------------------------------------------------------
  /**
   * Registers a callback to recieve notifications about memory usage changes.
   * Callbacks will be invoked in the order in which they are registered.  If
   * an error happens during the callback, it is logged with the
   * <code>AgiHttpd</code> that was used to create this instance.
   *
   * @param callback The callback to register.
   * @param minLevel The minimum usage level at which the callback will be 
   *                 invoked.
   * @see AgiMemoryUsageNotification
   */
  public synchronized void registerNotification (
      AgiMemoryUsageNotification callback,
      int minLevel)
  {
    // Duplicates are allowed; the same callback can be registered more than once.
    m_notifications.add(new NotificationCallback(callback, minLevel));
  }

// --------------------------------------------------------------------------
// unregister the callback
// --------------------------------------------------------------------------
  /**
   * Unregistes the specified callback; if the request cannot be fulfilled
   * because the specified callback is not registered then an 
   * <code>IllegalArgumentException</code> will be thrown.
   *
   * @param callback The callback to unregister.
   *
   * @exception IllegalArgumentException If <code>callback</code> is not
   *            registered with this instance of 
   *            <code>AgiMemoryUsageMonitor</code>.
   */
  public synchronized void unregisterNotification (
      AgiMemoryUsageNotification callback)
  {
    // go over the existing notifications and remove the object
    for (Iterator iter = m_notifications.iterator(); iter.hasNext();) 
    {
      NotificationCallback cb = (NotificationCallback)iter.next();
      // Only the first matching registration is removed.
      if (cb.m_callback.equals(callback)) 
      {
        iter.remove();
        // done!
        return;
      }
    }
    // couldn't find the object, so signal an exception.
    throw new IllegalArgumentException();
  }

// --------------------------------------------------------------------------
// the monitor thread's runnable -- this method waits for wake-up
// notifications (or for a timeout) to check to see if the monitor should
// update the system state.
// --------------------------------------------------------------------------
  /**
   * This method is run by the background thread.  Each time it wakes up,
   * it recomputes the usage level from the GC cycle tracker.
   */
  public void run ()
  {
    // Loop over until the thread is caught to the shutdown signal.
    while (!m_shuttingDown) 
    {
      // wait until something happens
      waitForWork();
      // Recheck after waking so a shutdown during the wait skips the final update.
      if (!m_shuttingDown) 
      {
         // recalculate the usage state of the server.
         recomputeUsageLevel();
      }
    }
  }

// --------------------------------------------------------------------------
// wait for a wake-up, or for a time-out to occur, so that we are able to 
// update the current state of the usage levels and send any necessary
// notifications out.
// --------------------------------------------------------------------------
  /**
   * Waits until notified or until the poll interval has elapsed.
   */
  private synchronized void waitForWork ()
  {
    m_thread.markIdle("Waiting for work");
    try {
      // Wakes at least every 5 seconds even with no notify.
      wait(g_pollInterval);
    }
    catch (InterruptedException e) {
      // do nothing.
    }
  }

// --------------------------------------------------------------------------
// re-set up the state of the system, if necessary, by checking for level
// differences.
// --------------------------------------------------------------------------
  /**
   * Recomputes the current system usage level, running any necessary 
   * callbacks if the level has increased.
   */
  private void recomputeUsageLevel ()
  {
    // compute the new usage level
    int newUsageLevel = computeUsageLevel();
    // Levels only rise; a falling GC rate never lowers m_usageLevel or notifies.
    int oldUsageLevel = m_usageLevel;

    // only act when the usage level has increased.
    if (newUsageLevel > oldUsageLevel)
    {
      m_thread.markBusy("Running usage notifications");	
      // reset the usage level to that value
      m_usageLevel = newUsageLevel;
      // and run the notification callbacks.
      runNotifications(oldUsageLevel, newUsageLevel);
    }
  }

// --------------------------------------------------------------------------
// compute the new usage level.
// --------------------------------------------------------------------------
  /**
   * Performs calculations on the state of the GC tracker to determine how
   * much usage the process is experiencing.
   *
   * @return A value representing the state of the GC cycle.  The value will
   *         be betwen zero (most efficient) and the max number of states.
   */
  private int computeUsageLevel ()
  {
    // Example: a rate of 50 passes the 0 and 10 limits and stops at 100, giving level 2; Infinity
    // or NaN gives 3.
    double gcRate = m_gcMonitor.getGCRate();
    int usage = 0;
    // keep looping, unless we're at the last usage point or the next usage
		// point is greater than the measured point.
    while ((usage < (g_gcRates.length - 1)) && 
        !(g_gcRates[usage + 1] > gcRate))
       	usage++;
    // 'usage' is now the highest level whose low-end rate is not above
    // the measured rate.
    return usage;
  }

// --------------------------------------------------------------------------
// Run any valid notification callbacks.
// --------------------------------------------------------------------------
  /**
   * Locates all valid notification callbacks, and run any callbacks that
   * would be triggered by the transition between the <code>oldUsageLevel</code>
   * and <code>newUsageLevel</code>.
   *
   * @param oldUsageLevel The previous level of the usage monitor.
   * @param newUsageLevel The current usage level of the monitor.
   */
  private void runNotifications (int oldUsageLevel, int newUsageLevel)
  {
    // The count is taken once; callbacks removed meanwhile give null below and are skipped.
    int notificationCount = getNotificationCount();
    // run each callback one-at-a-time
    for (int i = 0; i < notificationCount; i++)
    {
      NotificationCallback cb = getNotificationCallback(i);
      // Since new is above old here, this holds exactly when newUsageLevel reaches the callback's
      // minimum.
      if ((cb != null) && ((oldUsageLevel >= cb.m_usageLevel) ||
          (newUsageLevel >= cb.m_usageLevel))) 
      {
        try {
          // Callbacks run on the monitor thread outside the lock, so they may register or
          // unregister.
          cb.m_callback.notifyUsageChange(oldUsageLevel, newUsageLevel);
        }
        catch (Exception e) {
          // dump the error to the server.
          m_server.log(e);
        }
      }
    }
  }

// --------------------------------------------------------------------------
// return the number of notifications variables.
// --------------------------------------------------------------------------
  /**
   * Gets the number of currently registered notifications.
   *
   * @return The number of notifications that were registered at the time
   *         of method invokation.
   */
  private synchronized int getNotificationCount ()
  {
    return m_notifications.size();
  }

// --------------------------------------------------------------------------
// get a notification at a certain index.
// --------------------------------------------------------------------------
  /**
   * Gets the notification callback that was registered at the specified
   * index, or <code>null</code> if the index was out of range.
   *
   * @param idx The index of the notification to get.
   * @return The <code>NotificationCallback</code> that was registered at
   *         <code>idx</code>, or <code>null</code> if <code>idx</code> was
   *         out of range.
   */
  private synchronized NotificationCallback getNotificationCallback (int idx)
  {
    // Out-of-range indexes yield null instead of throwing.
    if ((idx >= 0) && (idx < m_notifications.size())) 
    {
      return (NotificationCallback)m_notifications.get(idx);
    }
    else 
    {
      return null;
    }
  }

// ===========================================================================
// The container class for any external usage state notifiers, such as
// caches and similar objects.
// ---------------------------------------------------------------------------
  /**
   * Represents a registered notification of change usage level.
   */
  class NotificationCallback
  {
    AgiMemoryUsageNotification m_callback;
    int m_usageLevel;

    /**
     * Creates a new callback with the specified callback and usage level.
		 *
		 * @param callback The callback to perform.
		 * @param usageLevel The minimal level that the system should be in to
		 *                   allow the callback to run.
		 */
    public NotificationCallback (AgiMemoryUsageNotification callback, 
        int usageLevel)
		{
			m_callback = callback;
			// The level is not range-checked; a value above 3 never fires.
			m_usageLevel = usageLevel;
		}
	}
}

//-----------------------------------------------------------------------------
// end of file
//-----------------------------------------------------------------------------
