/*
 * Runs editor commands asynchronously: postCommand appends commands, merging bursts of view, image
 * and mouse updates, and starts a short event timer. When that timer fires, timeExpired lets the
 * page owning the head command process its commands, which are taken with getCommand only while
 * the head belongs to that page. After each batch, every registered page gets onIdle, and the
 * caret timer restarts while focus is held. Command records are reused through a recycle list, and
 * addRef and decRef track the pages that share the queue.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.util.AtTimer;
import com.syrorio.rt.util.AtiTimerListener;

/*
 * This is an internal class, not supposed to be instantiated from outside RTEditor Package.
 */
class RTCommandQueue implements AtiTimerListener
{
    private Thread m_Thread = null;

	/**
	 * Number of addRef calls minus decRef calls; isEndReached needs it to reach zero along with an
	 * empty queue.
	 */
	private int m_RefCount = 0;
	/**
	 * Finished command records waiting for reuse by newCommand, so posting does not allocate once
	 * records have been recycled.
	 */
	private RTList m_RecycleQueue = new RTList();
	private RTList m_Queue = new RTList();
	private RTList m_Pages = new RTList(); // for idle processing
	/**
	 * The record most recently returned by getCommand is recycled only when the next one is taken
	 * or its page is released, so the caller can still read it while handling it.
	 */
	private RTCommand m_LastCommand = null; // pending recycle...
    private AtTimer m_caretTimer = null;
    private AtTimer m_eventTimer = null;
    private boolean m_gotFocus = false;
    private static final int CARET_PERIOD = 250;
    private static final int EVENT_PERIOD = 10; //msecs.



    RTCommandQueue()
    {
        // The caret timer only drives onIdle, and is started only while the editor has focus.
        m_caretTimer = new AtTimer(this, CARET_PERIOD, null);
        m_caretTimer.stop();

        // The event timer is started on each post and fires after EVENT_PERIOD to process queued
        // commands.
        m_eventTimer = new AtTimer(this, EVENT_PERIOD, this);
        m_eventTimer.stop();

    }

    /**
     * Runs under the queue lock, so posts from several threads keep their order.
     */
    public synchronized void postCommand(RTPage doc,
        int code, int arg1, int arg2, Object arg3, int cmdid)
    {
        if (code==RTCommand.LOST_FOCUS)
          m_gotFocus = false;
        else if (code==RTCommand.GOT_FOCUS)
          m_gotFocus = true;


        // Only these four high-frequency codes are merged, and only with the last queued command,
        // so for example two MOUSE_DRAG posts for the same page in a row leave one command holding
        // the second post's arguments and id.
        if (code == RTCommand.SET_VIEW_ORIGIN
            || code == RTCommand.REFRESH_IMAGES
            || code == RTCommand.MOUSE_DRAG
            || code == RTCommand.MOUSE_MOVE)
        {
            // reduce
            if (m_Queue.last != null)
            {
                RTCommand old_cmd = (RTCommand)m_Queue.last;
                if (old_cmd.m_Code == code && old_cmd.m_Page == doc)
                {
                    old_cmd.m_Arg1 = arg1;
                    old_cmd.m_Arg2 = arg2;
                    old_cmd.m_Arg3 = arg3;
                    old_cmd.m_Id = cmdid;
                    return;
                }
            }
        }

        RTCommand cmd = newCommand(doc, code, arg1, arg2, arg3, cmdid);
        m_Queue.addElement(cmd);
        // Each new command restarts the event timer and pauses the caret timer until the queue has
        // been worked.
        m_eventTimer.start(EVENT_PERIOD);
        m_caretTimer.stop();

    }

    /**
     * Called by both timers; the caret timer only triggers idle work, while the event timer
     * processes the page at the head of the queue.
     */
    public void timeExpired(AtTimer t)
    {
        RTPage nextTarget=null;

        if (t == m_caretTimer)
        {
            this.onIdle();
            return;
        }

        // The event timer is stopped before processing and restarted below only if commands
        // remain.
        m_eventTimer.stop();

        try
        {
            nextTarget = this.peekNextTarget();
            if (nextTarget != null)
              nextTarget.processCommands();
        }
        catch (Throwable throwable)
        {
            // A failure in command processing is logged rather than thrown, so the timer callback
            // keeps running and later commands are still handled.
            throwable.printStackTrace(System.err);

            if (nextTarget!=null)
            {
                System.out.println("Rich text possibly corrupted: trying to recover...");
                try
                {

                     // Sets bits 2 and 4 of the relayout scope and forces a relayout of the
                     // failing page to rebuild its layout after the error.
                     nextTarget.m_CommandHandler.m_RelayoutScope |= 6;
                     nextTarget.m_CommandHandler.doRelayout();

                }
                catch (Throwable err2)
                {
                    System.out.println("Failed to recover fully.");
                    err2.printStackTrace(System.err);
                }
            }
        }

        // Idle work runs after each batch whether or not processing failed.
        this.onIdle();

        // Commands for another page, or ones posted meanwhile, get another timer round.
        if (this.peekNextTarget() != null)
          m_eventTimer.start(EVENT_PERIOD);

        if (m_gotFocus)
          m_caretTimer.start(CARET_PERIOD);

    }

	/*
	 * Permit processing of one page exclusively.
	 */

	public synchronized RTPage peekNextTarget()
	{
		// Only the head command's page may be processed, which keeps commands for different pages
		// in their posted order.
		if (m_Queue.first == null)
			return null;
		RTCommand cmd = (RTCommand)m_Queue.first;
		return cmd.m_Page;
	}

	/**
	 * True once no page holds a reference and no command remains queued.
	 */
	public boolean isEndReached()
	{
		return (m_RefCount==0 && m_Queue.first == null);
	}

	/*
	 * Permit getting of message only for specified page to avoid active wait-ing.
	 */

	public synchronized RTCommand getCommand(RTPage page)
	{
		// Returns null when the queue is empty or the head belongs to another page, so a page's
		// processing loop stops at the first foreign command.
		RTCommand cmd = (RTCommand)m_Queue.first;
		if (cmd == null)
			return null;
		if (cmd.m_Page != page)
			return null;

		// Recycling the previous record only now keeps the one returned by the last call valid
		// until this call.
		if (m_LastCommand != null)
			recycleCommand(m_LastCommand);
		m_Queue.removeFirstElement();
		m_LastCommand = cmd;
		return cmd;
	}

	/*
	 * private methods
	 */

	private boolean waitNotification()
	{
		try {
			// Waits on the queue lock for at most 500 ms and must be called while holding that
			// lock.
			this.wait(500L); // check every 500 msec.
			return true;
		}
		catch(InterruptedException e)
		{
			System.out.println("Interrupted exception encounterd!!!");
			return false;
		}
	}

	/*
	 * Call each page's onIdle() event handler and let it do its own job.
	 */

	private void onIdle()
	{
		// A failing page is logged and skipped so the remaining pages still get their idle call.
		RTPage page = (RTPage)m_Pages.first;
		while (page != null)
		{
            try
            {
		        page.onIdle();
            }
            catch (Throwable err)
            {
                err.printStackTrace(System.err); // Avoid terminating the RTE Processing.
            }
			page = (RTPage)page.next;
		}
	}


	/**
	 * Registers the page for idle calls and counts it as a user of the queue.
	 */
	public synchronized void addRef(RTPage doc)
	{

		m_Pages.addElement(doc);
		m_RefCount++;
	}

	/**
	 * Also recycles the page's last handed-out command so the recycle list does not hold the page;
	 * commands still queued for the page stay in the queue.
	 */
	public synchronized void decRef(RTPage doc)
	{
		m_Pages.removeElement(doc);

		if (m_LastCommand != null && m_LastCommand.m_Page == doc)
		{
			recycleCommand(m_LastCommand);
			m_LastCommand = null;
		}

		m_RefCount--;

	}

	/**
	 * Takes a record from the recycle list when one exists and overwrites all six fields, so
	 * nothing from its previous use survives.
	 */
	private RTCommand newCommand(RTPage doc,
		int code, int arg1, int arg2, Object arg3, int cmdid)
	{
		RTCommand cmd;
		if (m_RecycleQueue.first != null)
			cmd = (RTCommand)m_RecycleQueue.removeFirstElement();
		else
			cmd = new RTCommand();
		cmd.m_Page = doc;
		cmd.m_Code = code;
		cmd.m_Arg1 = arg1;
		cmd.m_Arg2 = arg2;
		cmd.m_Arg3 = arg3;
		cmd.m_Id = cmdid;
		return cmd;
	}

	/**
	 * Clears the page and object references but keeps the stale int fields, which newCommand
	 * overwrites before reuse.
	 */
	private void recycleCommand(RTCommand cmd)
	{
		cmd.m_Page = null;
		m_RecycleQueue.addElement(cmd);
		cmd.m_Arg3 = null;
	}
}
