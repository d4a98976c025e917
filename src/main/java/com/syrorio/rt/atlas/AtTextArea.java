package com.syrorio.rt.atlas;

import java.awt.AWTEvent;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * java.awt.TextArea with support for the Atlas help and tooltip systems.
 */
 
public class AtTextArea extends TextArea
								implements AtiControl
{
	//*************************************************************************
	//Section 0: Data Members
	//*************************************************************************
	
	private String m_tooltiptext;

	//*************************************************************************
	//Section 1: Constructors
	//*************************************************************************

	/**
	* Construct a default TextArea, with no text, no rows and no columns.
	* Just like the real one, but uses our event-processor
	*/

	public AtTextArea()
	{
		this( 0, 0);
	}

	/**
	* Construct a TextArea with rows, and no value and no scrollbars.
	* Just like the real one, but uses our event-processor 
	*/

	public AtTextArea( int rows, int cols)
	{
		this( "", rows, cols, SCROLLBARS_NONE);
	}

	/**
	* Construct a TextArea with preset value
	* Just like the real one, but uses our event-processor 
	*/

	public AtTextArea( String value, int rows, int cols, int scrollbars )
	{
		super( value, rows, cols, scrollbars );
		enableEvents ( AWTEvent.FOCUS_EVENT_MASK +
					   AWTEvent.MOUSE_EVENT_MASK +
					   AWTEvent.MOUSE_MOTION_EVENT_MASK + 
					   AWTEvent.KEY_EVENT_MASK );
		// Created after the superclass constructor; processEvent dereferences it, so no events may
		// be processed before this point.
		m_helper = new AtHelper(this, false);					   
	}

	//*************************************************************************
	//Section 2: Event processing
	//*************************************************************************

	//-------------------------------------------------------------------------
	// processEvent -- process help and tooltip events
	//-------------------------------------------------------------------------

	/**
	 * Message sent to cause the event to be dispatched to the component.
	 */

	public final void processEvent(AWTEvent e)
	{
		// The helper sees every event first. Returning true consumes it, so the normal TextArea
		// handling is skipped.
		if( !m_helper.preprocessEvent(e) )
			super.processEvent(e);
	}

	public boolean preprocessKeyEvent(KeyEvent e)
	{
		boolean swal;
		// A plain Enter is not swallowed, so it reaches the text area as a newline. Ctrl+Enter and
		// other keys go to the shared helper.
		if(e.getID() == KeyEvent.KEY_PRESSED
				&& e.getKeyCode() == KeyEvent.VK_ENTER && !e.isControlDown())
			swal = false;// We DONT swallow a plain enter
		else
			swal = AtHelper.preprocessKey(this, e);
		return swal;
	}
	

	//*************************************************************************
	//Section 3: Focus Management
	//*************************************************************************	 

	public boolean isFocusTraversable()
	{
		return true;
	}

	//*************************************************************************
	//Section 3.5: Help
	//*************************************************************************	
	
	public String getToolTipText()
	{
		return m_tooltiptext;
	}	

	public String getToolTipText(MouseEvent e)
	{
		return getToolTipText();
	}

	public void setToolTipText( String text )
	{
		m_tooltiptext = text;
		// A null text also removes the component from the tooltip registry, rather than only
		// leaving the text empty.
		if( text == null )
			ToolTipster.unregisterComponent( this );
		else
			ToolTipster.registerComponent( this );
	}

	//*************************************************************************
	//Section 4: AtiControl Methods
	//*************************************************************************

	public void doAtCommand(int id, Object data)
	{
		AtHelper.defAtCommandHandler(this, id, data);
    }

	public void enableAtCommands(AtCommandStateMgr statemgr)
	{
    }

	//*************************************************************************
	//Section 5: RequestFocus ideas
	//*************************************************************************

	private static boolean REQUEST_FOCUS_ENABLED = true;
	
	private AtHelper m_helper;

	public void setRequestFocusEnabled(boolean enabled)
	{
		// This field is static, so the setting applies to every AtTextArea instance, not just this
		// one.
		REQUEST_FOCUS_ENABLED = enabled;
	}

	public boolean isRequestFocusEnabled()
	{
	 	return REQUEST_FOCUS_ENABLED;
	}

	public void requestFocus()
	{
		if(isRequestFocusEnabled())
			super.requestFocus();
	}
	
	public void grabFocus()
	{
		// Unlike requestFocus, this ignores the enabled flag.
		super.requestFocus();
	}
	
	public void deliverMouseEvent(MouseEvent e)
	{
		processMouseEvent(e);
	}

	public void deliverMouseMoveEvent(MouseEvent e)
	{
		processMouseMotionEvent(e);
	} 
	
	public final AtHelper getHelper()
	{
		return m_helper;
	}
}
