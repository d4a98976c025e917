package com.syrorio.rt.util;

import java.awt.EventQueue;

/**
 * Base of objects that post themselves to the end of the event queue: after post(),
 * eventReceived() is called from the event dispatch thread.
 */
public abstract class AtEventPoster
{
	public void post()
	{
		// Always queued, even on the event dispatch thread, so eventReceived runs after the
		// current event.
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				eventReceived();
			}
		});
	}

	public abstract void eventReceived();
}
