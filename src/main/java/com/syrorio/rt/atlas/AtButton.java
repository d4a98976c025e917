/*
 * Adapts an AWT button to the control framework. The constructor enables focus, key and mouse
 * events and creates an AtHelper, and processEvent lets that helper consume events before normal
 * dispatch. Text accessors map onto the button label. Tool-tip text registers or unregisters the
 * button with ToolTipster, and commands go to the shared default handler. The focus-enabled flag
 * is static, so setting it on one button changes it for every AtButton.
 */
package com.syrorio.rt.atlas;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class AtButton extends Button implements AtiControl
	{
	private String m_tooltiptext;

  public AtButton()
    {
    this( "");
    }

  public AtButton( String text)
    {
    super( text);
    enableEvents( AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
        | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

    // processEvent calls this helper for every event, so it has to exist once construction ends.
    m_helper = new AtHelper( this, false);
    }

  /**
  This method also changes access to public.
  */
  public void processActionEvent( ActionEvent e)
    {
    super.processActionEvent( e);
    }

  /**
  The method required by AtiControl
  */
  public void fireActionPerformed( ActionEvent ev)
    {
    processActionEvent( ev);
    }

  public void setText( String text)
    {
    super.setLabel( text);
    }

  public String getText()
    {
    return super.getLabel();
    }

  public final void processEvent( AWTEvent e)
    {
    // A true result means the helper consumed the event, and standard AWT dispatch is skipped.
    if (! m_helper.preprocessEvent( e))
      {
      super.processEvent( e);
      }
    }

  public boolean preprocessKeyEvent( KeyEvent e)
    {
    return AtHelper.preprocessKey( this, e);
    }

  public boolean isFocusTraversable()
    {
    return true;
    }


	public String getToolTipText()
		{
		return m_tooltiptext;
		}

	public String getToolTipText(MouseEvent event)
		{
		return getToolTipText();
		}

	public void setToolTipText(String text)
		{
		m_tooltiptext = text;
		
		// Null text removes the button from tool-tip handling; any other text, even an empty
		// string, registers it.
		if (m_tooltiptext == null)
			ToolTipster.unregisterComponent( this);
		else
			ToolTipster.registerComponent( this);
		}

	/**
	 * @see com.syrorio.rt.atlas.AtiControl#doAtCommand(int, Object)
	 */
	public void doAtCommand(int cmdid, Object userData)
		{
		AtHelper.defAtCommandHandler(this, cmdid, userData);
		}

	/**
	 * @see com.syrorio.rt.atlas.AtiControl#enableAtCommands(AtCommandStateMgr)
	 */
	public void enableAtCommands(AtCommandStateMgr stim)
		{
		// By default does nothing
		}


  private static boolean REQUEST_FOCUS_ENABLED = true;

  public void setRequestFocusEnabled( boolean fl)
    {
    REQUEST_FOCUS_ENABLED = fl;
    }

  public boolean isRequestFocusEnabled()
    {
    return REQUEST_FOCUS_ENABLED;
    }

  /** requests focus only while focus requests are enabled
  */
  public void requestFocus()
    {
    // grabFocus skips this check and always requests focus.
    if ( isRequestFocusEnabled())
      {
      super.requestFocus();
      }
    }

  /** requests focus unconditionally
  */
  public void grabFocus( )
    {
    super.requestFocus();
    }

  /**
  This method is used to simulate the old-fashion 1.1.8 event dispatching.
  */
  public void deliverMouseEvent( MouseEvent e)
    {
    processMouseEvent( e);
    }

  /**
   * This method is used to simulate the old-fashion 1.1.8 event dispatching.
   */
  public void deliverMouseMoveEvent( MouseEvent e)
    {
    processMouseMotionEvent( e);
    }


  /** access method
  */
  public AtHelper getHelper()
    {
    return m_helper;
    }

  private AtHelper m_helper;
  }
