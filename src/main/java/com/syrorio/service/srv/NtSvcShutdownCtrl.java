package com.syrorio.service.srv;

import com.syrorio.service.api.AgiServiceSubject;

/**
 * Stops a program as its service control would: asks it to shut down and waits until it says
 * it has finished.
 */
public class NtSvcShutdownCtrl
{
	private final AgiServiceSubject m_subject;
	private boolean m_complete = false;

	public NtSvcShutdownCtrl(AgiServiceSubject subject)
	{
		m_subject = subject;
	}

	/** Shuts the program down and returns once notifyShutdownComplete was called. */
	public void overseeShutdown()
	{
		// Called outside the lock. The flag keeps a completion signalled before the wait from
		// being lost.
		m_subject.shutdown();
		synchronized (this) {
			while (!m_complete) {
				try {
					wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait early, before completion.
					return;
				}
			}
		}
	}

	public synchronized void notifyShutdownComplete()
	{
		m_complete = true;
		notifyAll();
	}
}
