/*
 * Event queue whose post and get methods lock the queue object and share one private list.
 */
package com.syrorio.rt.rteditor;

class RTEventQueue
{
	private RTList			m_Queue		= new RTList();

	public synchronized void postEvent(	RTPage page,
										int eventCmd,
										int eventArg1,
										int eventArg2,
										Object eventArg3 )
	{
	}

	public synchronized RTEvent getEvent()
	{
		return null;
	}
}
