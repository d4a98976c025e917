package com.syrorio.rt.atlas;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JApplet;
import javax.swing.RepaintManager;

public class AtApplet extends JApplet implements AtiControl, AgiPaintable
  {
  private AtPanel m_contentpane;

  /**
   * This first helper is replaced in the constructor, so only the second one is used.
   */
  private AtHelper m_helper = new AtHelper( this, false);

  public AtApplet()
    {
    m_contentpane = new AtPanel();
    setContentPane( m_contentpane);

    m_helper = new AtHelper( this, false);

    m_contentpane.setLayout(null);
    // The content pane uses absolute positioning, so children must set their own bounds.
    m_contentpane.setDoubleBuffered( true);
    }

  public void update( Graphics g)
    {
    // Skips the default clear so the background does not flicker.
    paint( g);
    }

  public final void paint(Graphics graphics)
    {
    	// The static AtRepaintManager.paint is invoked only if the current
    	// RepaintManager is an AtRepaintManager; otherwise a normal
    	// repaint is done.
         RepaintManager repaint = RepaintManager.currentManager(this);
       if (repaint instanceof AtRepaintManager)
           {
           // Paints only the clipped area through the custom manager.
           AtRepaintManager.paint(graphics,this, graphics.getClipBounds());
           }
        else
          {
          super.paint(graphics);
        }
    }

          /**
           * Empty because painting goes through paint and the content pane.
           */
          public void paintComponent(Graphics g)
    {
    }
    
      public void paintBorder(Graphics g)
    {
    }
    
      public boolean isOpaque()
    {
        return true;
    }

  public void setBackgroundImage( Image im)
    {
    m_contentpane.setBackgroundImage( im);
    }

  public void setBackgroundImageMode( int mode)
    {
    m_contentpane.setBackgroundImageMode( mode);
    }

  /**
  This method allows pre-processing of events before passing them
  to the "processXXXEvent" mechanisms.
  */
  public final void processEvent( AWTEvent e)
    {
    // The helper gets first chance at every event; when it returns true, normal dispatch is
    // skipped.
    if (! m_helper.preprocessEvent( e))
      {
      super.processEvent( e);
      }
    }

  /**
    May veto the dispatch of a key event by returning 'true' to indicate
    that the event was consumed.
  */
  public boolean preprocessKeyEvent( KeyEvent e)
    {
    return AtHelper.preprocessKey( this, e);
    }

  public boolean isFocusTraversable()
    {
    // The applet itself never takes focus; its children do.
    return false;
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

	public void setRequestFocusEnabled(boolean fl)
		{
		}

	public boolean isRequestFocusEnabled()
		{
		return true;
		}

	public void grabFocus()
		{
		}

  /** access method
  */
  public final AtHelper getHelper()
    {
    return m_helper;
    }
  
  public void deliverMouseEvent(java.awt.event.MouseEvent e)
    {
    processMouseEvent(e);
    }
  
  public void deliverMouseMoveEvent(java.awt.event.MouseEvent e)
    {
    processMouseMotionEvent(e);
    }

	public boolean imageUpdate( Image img, int infoflags, int x, int y, int w, int h)
		{
		// True while the image is still loading; false once it is complete or aborted.
		boolean result = (infoflags & (ALLBITS|ABORT)) == 0;

		// the image is not complete yet, so ask for a repaint
		if (!result)
			repaint( 50);

		return result;
		}
  }
