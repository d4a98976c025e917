package com.syrorio.srv.http;

// ==========================================================================
// The garbage collection rate monitor.  This class keeps a smoothed
// measure of the time between garbage collections, from which the rate
// of garbage collections per second is derived.
// --------------------------------------------------------------------------
/**
 * The garbage collection rate monitor.
 */
public class AgoGCRateMonitor
{
  //---- private constants:
  /** Alpha value (weight for the smoothing function). **/
  private static final double g_alpha		= 0.5;

  /** Beta value (1 - alpha). **/
  private static final double g_beta		= 0.5;

  /** Threshold value (nuber of milliseconds before recalc) **/
  private static final long g_threshold		= 3000L;

  //---- private fields:
  /** When was the last GC cycle */
  private long m_timeOfLastGC;

  /** The smoothed number of milliseconds between GC cycles */
  private long m_smoothedMsPerGC;


// --------------------------------------------------------------------------
// constructor
// --------------------------------------------------------------------------
  /**
   * Creates a new GC rate monitor.  The monitor will be intialized to the
   * current system time and immediately setup a finalizable object.
   */
  public AgoGCRateMonitor()
  {
    long now = System.currentTimeMillis();

    // Set up the smoothing state
    m_timeOfLastGC = now;
    // Zero marks "no sample yet", so the first interval is taken as is rather than averaged.
    m_smoothedMsPerGC = 0L;

    // And create a new instance of the GCMonitorObject, so that we'll
    // have a notification when GC hits.
    new GCMonitorObject();
  }

// --------------------------------------------------------------------------
// called from the GCMonitorObject.  This will reset the object tracking
// the GC cycles and pass on the new computed information.
// --------------------------------------------------------------------------
  /**
   * Notifies the GC monitor that the old instance of <code>GCMonitorObject->
   * finalize()</code> was called, meaning that the Runtime's Garbage 
   * Collector has completed another iteration.
   *
   * @param timeOfCurrentGC The system timestamp of the GC cycle, as reported
   *                        by <code>System.currentTimeMillis()</code>.
   */
  void notifyGCObjectFinalize (long timeOfCurrentGC)
  {
    // Compute the new smoothing information
    recomputeSmoothedMsPerGC(timeOfCurrentGC);

    // Keep the current GC time for the next callback
    m_timeOfLastGC = timeOfCurrentGC;

    // re-setup the GC hook up
    new GCMonitorObject();
  }

// --------------------------------------------------------------------------
// return the number of hits per second, based on the GCRateMonitor state.
// --------------------------------------------------------------------------
  /**
   * Gets the average number of times that the Runtime's Garbage Collector is 
   * hit per second.
   *
   * @return The number of GC cycles per second, as a decimal number.
   */
  public double getGCRate()
  {
    long now = System.currentTimeMillis();
    // Update the smoothing information if the last time that we update the
    // average was more than threshold ms ago..
    if ((now - m_timeOfLastGC) > g_threshold) 
    {
      recomputeSmoothedMsPerGC(now);
    }
    // Until a first interval is recorded the divisor is 0, and double division gives Infinity
    // rather than throwing.
    return 1000.0 / m_smoothedMsPerGC;
  }

// --------------------------------------------------------------------------
// compute a new averaged state of the amount of time spent between GC
// calls.
// --------------------------------------------------------------------------
  private void recomputeSmoothedMsPerGC (long timeOfCurrentGC)
  {
    // Called by getGCRate with the current time, so a long quiet spell pulls the average up
    // without a GC having happened.
    long timeBetweenGCs = timeOfCurrentGC - m_timeOfLastGC;
    if (m_smoothedMsPerGC == 0L) 
    {
      m_smoothedMsPerGC = timeBetweenGCs;
    }
    else 
    {
      // Equal weights: average 1000 ms and a new gap of 3000 ms give 2000 ms.
      m_smoothedMsPerGC = (long)((g_alpha * m_smoothedMsPerGC 
                                   + g_beta * timeBetweenGCs));
    }
  }

// ===========================================================================
// Monitor object that is used to monitor GC cycles.  Each time that the 
// finalize object is called, we'll recalculate the state of the GC rate.
// ---------------------------------------------------------------------------
  class GCMonitorObject
  {
    /**
     * Relies on the finalizer running after the unreferenced object is collected; each run creates
     * the next watcher.
     */
    public void finalize()
    {
      // Runs on the finalizer thread, while getGCRate may run on another thread, without
      // synchronization.
      notifyGCObjectFinalize(System.currentTimeMillis());
    }
  }
}

//-----------------------------------------------------------------------------
// end of file
//-----------------------------------------------------------------------------
