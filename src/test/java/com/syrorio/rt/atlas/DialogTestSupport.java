package com.syrorio.rt.atlas;

/**
 * What the tests that answer a modal dialog share. A dialog shown off the event thread is showing
 * before its modal loop starts, and a close that comes in between is lost: show never returns.
 */
public class DialogTestSupport
{
	/** Waits up to ten seconds for shower, the thread that shows a modal dialog, to wait in its loop. */
	public static void awaitModalLoop(Thread shower) throws InterruptedException
	{
		for (int i = 0; i < 200; i++)
		{
			for (StackTraceElement e : shower.getStackTrace())
			{
				if (e.getClassName().equals("java.awt.WaitDispatchSupport"))
					return;
			}
			Thread.sleep(50);
		}
	}
}
