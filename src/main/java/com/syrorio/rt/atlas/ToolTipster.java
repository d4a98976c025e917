package com.syrorio.rt.atlas;

import com.syrorio.rt.util.AtTimer;
import com.syrorio.rt.util.AtiTimerListener;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Method;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

//
// Handles the generic tasks of showing and hiding a tooltip for registered components.
// The tip text is asked from the component itself through its getToolTipText() method.
//
public class  ToolTipster implements AtiTimerListener, MouseMotionListener, MouseListener {
	/**
	 * One shared instance serves every registered component, so only one tip is tracked at a time
	 * across all windows.
	 */
	static private ToolTipster 	m_tipster;

	private AtTimer				m_timer;						// this is the timer we use for timing out the component
	private Point				m_lastpt	= new Point(0,0);	// this is location of the last mouse position
	private Component			m_lasttarget;					// this is the component that consumed the last mouse position
	private MouseEvent			m_lastevent;					// this is the last mouse movement event
	private String				m_lasttext;
	private int					m_state		= S_IDLE;			// current state of the ToolTipster
	private int					m_lastinput;					// last input received by the state machine (one of the I_ values)
	private AtToolTipCanvas		m_tip;							// this is the current component that is actually showing the tool-tip

	private static final int 	S_IDLE 		= 0;	// in the idle state, no tip is showing and no timer is running
	private static final int 	S_WAIT 		= 1;	// waiting for the time-out before showing the tip
	private static final int 	S_SHOWN 	= 2;	// the tip is showing
	private static final int 	S_HIDING 	= 3;	// the mouse left the target; when the timer expires, we hide the tip

	private static final int 	I_MDOWN 	= 0;	// different input events for the state machine
	private static final int 	I_MUP 		= 1;
	private static final int 	I_MMOVE 	= 2;
	private static final int 	I_KEY 	 	= 3;
	private static final int 	I_TIMER	 	= 4;		// and finally the timer ticking away

	// number of pixels the mouse may move before the tip start point is reset
	//
	private static final int 	MAX_MOTION	= 2;

	private static final int 	WAIT_TO_SHOW_TIME = 500;	// the time we wait before going from the wait state to show-tip
	private static final int 	WAIT_TO_HIDE_TIME = 4000;	// how long the tip stays shown
	private static final int 	WAIT_TO_IDLE_TIME = 100;	// and from hide to idle state

	private static final int 	NO_CHANGE 	= -1;	// constant to indicate when a wait time should not change from the current time set

	private static final int 	ANY_BUTTON_MASK 
		= MouseEvent.BUTTON1_MASK | MouseEvent.BUTTON2_MASK | MouseEvent.BUTTON3_MASK;

	private static final String[] states = { "IDLE  ", "WAIT  ", "SHOWN ", "HIDING" };
	private static final String[] inputs = { "MDOWN: ", "MUP  : ", "MMOVE: ", "KEY  : ", "TIMER: "};

	//
	//Convenience function so that you don't have to have anything to do with the ToolTipster, 
	// that is, so you don't have to explicitly add or remove mouse listeners to use the ToolTipster.
	// Just call this funtion with your component and you are all set to go as long as your component
	// actually implements a getToolTipText() function.
	//
	public static void registerComponent ( Component c )
	{
		// Lazily created on first registration; unregisterComponent before any registration does
		// nothing.
		if ( null == m_tipster )
			m_tipster 	= new ToolTipster ();

		// remove any existing listeners, then add it
		c.removeMouseListener ( m_tipster );
		// Removing first keeps a second registration of the same component from adding duplicate
		// listeners and getting each event twice.
		c.removeMouseMotionListener ( m_tipster );

		c.addMouseListener ( m_tipster );
		c.addMouseMotionListener ( m_tipster );
	}

	public static void unregisterComponent ( Component c ) 
	{
		if ( null != m_tipster )
		{
			c.removeMouseListener ( m_tipster );
			c.removeMouseMotionListener ( m_tipster );
		}
	}

	ToolTipster ()
	{
		// The initial delay is replaced on every setState call that passes a nonzero hold time.
		m_timer = new AtTimer( this, WAIT_TO_SHOW_TIME, null );
	}
	
	public void mouseClicked ( MouseEvent me )
	{
	}

	public void mousePressed ( MouseEvent me )
	{		
		m_lastinput	= I_MDOWN;
		// Any button press hides a showing tip and cancels a pending one; the timer is stopped
		// because hold time is 0.
		setState( S_IDLE, 0 );
	}

	public void mouseReleased ( MouseEvent me )
	{
	}

	public void mouseEntered ( MouseEvent me ) 		
	{ 
		mouseMoved ( me );	// just re-use what we already have here for mouse movement
	}

	public void mouseExited ( MouseEvent me ) 		
	{ 
		// Leaving while still waiting cancels outright, but leaving a shown tip goes through
		// HIDING so that returning within 100 ms can keep it up.
		if ( m_state == S_WAIT )
			setState( S_IDLE, 0 );

		if ( m_state == S_SHOWN )
			setState( S_HIDING, WAIT_TO_IDLE_TIME );
	}

	public void mouseDragged ( MouseEvent me )
	{
	}


	public void mouseMoved ( MouseEvent me ) 
	{ 

		Component target 	= me.getComponent();
		int last_x 		= me.getX();
		int last_y 		= me.getY();
		
		// Mouse moves don't matter if you are holding any of the buttons
		if ( (me.getModifiers() & ANY_BUTTON_MASK) != 0 )
			return;

		m_lastinput = I_MMOVE;

		// The tip canvas itself gets our listeners while shown, so moves over it are translated
		// into the coordinates of the component that owns the tip.
		if ( target instanceof AtToolTipCanvas )
		{
			me 		= SwingUtilities.convertMouseEvent ( target, me, m_lasttarget );
			last_x 	= me.getX();
			last_y 	= me.getY();
			
			// the mouse is no longer over the last target, so go back to idle
			if ( !m_lasttarget.contains( last_x, last_y ) )
			{
				setState( S_IDLE, 0 );
				return;
			}

			// From here on the move is treated as if it happened over the owning component, so the
			// tip does not hide just because the mouse covered it.
			target = m_lasttarget;
		}

		// Kept for getToolTipText(MouseEvent), which is called later from the timer with this
		// event.
		m_lastevent = me;

		// The start point of the tip is reset when the mouse is over a different component
		// or has moved more than MAX_MOTION pixels away from the last saved point.
		//
		boolean need_reset	= target != m_lasttarget ||
								Math.abs ( last_x - m_lastpt.x ) > MAX_MOTION ||
								Math.abs ( last_y - m_lastpt.y ) > MAX_MOTION;

		if ( m_state == S_IDLE )
		{
			// if we went from not over something to over something, we are waiting to show the tip
			//
			if ( need_reset )
			{
				saveLastTarget( target, last_x, last_y );
				setState( S_WAIT, WAIT_TO_SHOW_TIME );
			}
		}
		else
		if ( m_state == S_WAIT )
		{
			// the mouse moved while waiting, so start waiting again from the new position
			//
			if ( need_reset )
			{
				saveLastTarget( target, last_x, last_y );
				setState( S_WAIT, WAIT_TO_SHOW_TIME );
			}
		}
		else
		if ( m_state == S_SHOWN )
		{
			// moving to a different component starts hiding the tip; moving over the same
			// component restarts the time the tip stays shown.
			//
			if ( target != m_lasttarget )
				setState( S_HIDING, WAIT_TO_IDLE_TIME );
			else
			if ( need_reset )
			{
				saveLastTarget( target, last_x, last_y );
				// Passing S_SHOWN again calls beginShowing, which redraws only if the text
				// changed, and restarts the 4000 ms hold.
				setState( S_SHOWN, WAIT_TO_HIDE_TIME );
			}
		}
		else
		if ( m_state == S_HIDING )
		{
			// if the mouse comes back over the same component, show the tip again
			//
			if ( need_reset && target == m_lasttarget )
			{	
				saveLastTarget( target, last_x, last_y );
				setState( S_SHOWN, WAIT_TO_HIDE_TIME );
			}
		}
	}

	/**
	 * WAIT moves to SHOWN after 500 ms; SHOWN and HIDING both fall back to IDLE when their hold
	 * expires.
	 */
	public void timeExpired ( AtTimer t )
	{
		m_lastinput = I_TIMER;

		if ( m_state == S_WAIT )
			setState( S_SHOWN, WAIT_TO_HIDE_TIME );
		else
		if ( m_state == S_SHOWN )
			setState( S_IDLE, 0 );
		else
		if ( m_state == S_HIDING )
			setState( S_IDLE, 0 );
	}

	/**
	 * hold_time 0 stops the timer, NO_CHANGE leaves it running as is, and any other value restarts
	 * it with that many milliseconds.
	 */
	private void setState( int state, int hold_time )
	{
		switch ( state )
		{
			default:
				break;

			case S_IDLE: 	
				// Clearing m_lasttarget makes the next move count as a reset, so a new wait starts
				// even at the same spot.
				if ( m_tip != null )
					stopShowing();

				m_tip 		= null;
				m_lasttarget= null;
				m_lasttext	= null;
				break;
			
			case S_SHOWN:
				// The result is ignored, so the state becomes SHOWN and the hide timer runs even
				// when there is no tip text.
				beginShowing();
				break;
		}

		// Set after the switch so that the actions in the switch still see the previous state.
		m_state 	= state;
				
		if ( hold_time == NO_CHANGE )
		{}
		else 
		if ( hold_time == 0 )
			m_timer.stop();
		else
			m_timer.start ( hold_time );
	}


	// remember the target and the mouse position over it
	private void saveLastTarget( Component target, int menu_x, int menu_y )
	{
		m_lasttarget	= target;
		m_lastpt.x		= menu_x;
		m_lastpt.y		= menu_y;
	}

	//
	// This function gets the top level parent Container of the last target and
	// displays the tip over that
	//
	private boolean beginShowing ()
	{
		// A null text shows nothing and leaves any earlier tip canvas in place.
		String tip 		= getTipText( m_lasttarget );
		if ( tip == null )
			return false;

		Container tipparent	= findTooltipContainer( m_lasttarget );

		// The canvas is looked up per top-level container, so moving to another window can return
		// a different canvas.
		AtToolTipCanvas ltip = AtToolTipCanvas.getToolTipCanvas( tipparent );

		// has this changed again? (ie, are we moving over different top level parents)?
		if ( ltip != m_tip )
		{
			// right - we are different now so we need to stop showing in that other place
			stopShowing();
			
			m_tip	= ltip;

			// listen to the tip canvas too, since the mouse may end up over it
			m_tip.addMouseListener ( m_tipster );
			m_tip.addMouseMotionListener ( m_tipster );
		}

		// Skipping equal text avoids moving the tip when the mouse shifts a few pixels over the
		// same component.
		if ( !tip.equals( m_lasttext ) )
		{
			m_lasttext	= tip;

			// and now display the tool tip at the last mouse position
			//
			Point p	= SwingUtilities.convertPoint( m_lasttarget, m_lastpt, m_tip.getParent() );
			m_tip.showToolTip( p.x, p.y, tip );
		}

		return true;
	}

	private static final Class[] g_ttsig = new Class[] { MouseEvent.class };
	
	// use reflection so that any component with a getToolTipText(MouseEvent) or
	// getToolTipText() method can supply the tip text
	//
	private String getTipText ( Component target )
	{
		Class c 			= target.getClass();
		Object o 			= null;

		try
		{
			Method m;

			try
			{
				// The MouseEvent form is tried first, so position-dependent text wins over the
				// no-argument form.
				m 		= c.getMethod( "getToolTipText", g_ttsig );
			}
			catch ( NoSuchMethodException e )
			{
				m 		= null;
			}

			if ( m != null )
				return (String)m.invoke( target, new Object[] { m_lastevent } );
			else
			{
				m 			= c.getMethod( "getToolTipText", null );
				o 			= m.invoke( target, null );
			}
		}
		catch ( Exception e )
		{}

		return (String)o;
	}


	private void stopShowing ()
	{
		if ( m_tip != null )
		{
			// hide the tip and remove ourselves as a listener
			m_tip.hideToolTip();
			m_tip.removeMouseListener ( m_tipster );
			m_tip.removeMouseMotionListener ( m_tipster );
			
			// clear everything out
			m_tip		 = null;
		}
	}

	// find the parent object (window) for the component so we can tack ourselves onto it
	// in case the component is running over a heavyweight OS level component.
	//
	private Container findTooltipContainer ( Component c )
	{
		// Stops at the first Window or Applet; a component with neither above it yields null.
		while	( !( c instanceof Window ) 
			&&  !( c instanceof Applet ) 
			&& 	( c != null ) )
			c 	= c.getParent();

		// Swing top-levels are given their content pane rather than the frame itself.
		if ( c instanceof RootPaneContainer )
			c	= (( RootPaneContainer ) c ).getContentPane();

		return 	(Container)c;
	}
}
