package com.syrorio.rt.atlas;

import java.awt.AWTEvent;
import java.awt.Choice;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class AtChoice extends Choice implements AtiControl
	{
	private String m_tooltiptext;

  public AtChoice()
    {
    enableEvents( AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
        | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    m_helper = new AtHelper( this, false);
    }

  public final void processEvent( AWTEvent e)
    {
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


  /**
   * Static, so the setting is shared by all AtChoice instances.
   */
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

    if ( isRequestFocusEnabled())
      {
      super.requestFocus();
      }
    }

  /** requests focus unconditionally
  */
  public void grabFocus()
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
  public final AtHelper getHelper()
    {
    return m_helper;
    }

  private AtHelper m_helper;

	public void addNotify()
		{
		super.addNotify();

	 // UI flag 32 turns off the peer repositioning below.
	 if ( !AtHelper.getUIFlag( 32))	
     {
     // Place the peer relative to the nearest heavyweight ancestor,
     // adding the offsets of all lightweight parents.
     
     int px = this.getX();
     int py = this.getY();
     
     // Walks up through lightweight parents, adding their offsets to find the position relative to
     // the native parent.
     for (	 Component p = this.getParent();
         p != null && p.isLightweight();
         p = p.getParent() )
       {
       py += p.getY();
       px += p.getX();
       }

     // Uses the peer's preferred height rather than the component's height.
     setSize( getWidth(), getChoiceHeight( this));
     }
		}

  public static int getChoiceHeight(AtChoice p)
    {
    // Needs a peer, so call this only after addNotify.
    return p.getPreferredSize().height;
    }
	}
