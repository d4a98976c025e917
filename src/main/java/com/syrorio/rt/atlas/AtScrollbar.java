package com.syrorio.rt.atlas;

import com.syrorio.rt.util.AtTimer;
import com.syrorio.rt.util.AtiTimerListener;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A lightweight scrollbar component.
 */
       
public class       AtScrollbar
              extends JComponent
           implements Adjustable,
                      AtiTimerListener
{
   //=======================================================================
   //SECTION 0. Data Members
   //=======================================================================

   /**
    * The orientation of the scrollbar.
    */

   public static final int HORIZONTAL = 0;

   /**
    * The orientation of the scrollbar.
    */

   public static final int VERTICAL   = 1;

   private int            m_orientation;
   private int            m_visibleamount;
   private int            m_maxrange;
   private int            m_minvalue;
   private int            m_value;
   private int            m_unitincrement;
   private int            m_blockincrement;

   private int            m_maxvalue;          // m_maxrange-m_visibleamount.
   private int            m_thumbsz;           // no thumb if: m_minvalue>=m_maxvalue

   private transient Vector m_listeners;

   // these are the dimensions of the button/track areas
   // and thumb.

   private transient Rectangle m_topbutton     = new Rectangle();
   private transient Rectangle m_shaft         = new Rectangle();
   private transient Rectangle m_dragshaft     = new Rectangle(); // so we can drag off
   private transient Rectangle m_bottombutton  = new Rectangle();
   private transient Rectangle m_thumb         = new Rectangle();
   private transient Rectangle m_damage        = new Rectangle();
   private transient Rectangle m_tempdraw      = new Rectangle();

   private transient int       m_trackwidth;        // the width of all the tracks/buttons
   private transient int       m_tracklength;       // length of drag-area w/o buttons
   private transient int       m_buttonheight; 

   private transient int       m_trackmode;         // what we're tracking
   private transient int       m_oldvalue;          // saved value for thumb-drag
   private transient int       m_adjusty;           // for thumb

   private transient int       m_lastx;
   private transient int       m_lasty;
   private transient AtTimer    m_timer;
   private transient boolean    m_timerfinished; 

   private static final int      DELAY_UNTIL_REPEAT = 250;
   private static final int      REPEAT_INTERVAL = 75;

   private static final int      DRAW_NO_ARROW = 0;
   private static final int      DRAW_DEC_ARROW = 1;
   private static final int      DRAW_INC_ARROW = 2;

   //=======================================================================
   //SECTION 1. Constructors/startup
   //=======================================================================
   /**
    * Construct a scroll bar.
    */

   public AtScrollbar( int orientation )
   {
      setOpaque( true );
      m_orientation = validOrientation( orientation );
      setBackground( Color.lightGray );

      setValues( 0, 10, 0, 100 );
      m_unitincrement = 1;
      m_blockincrement = 10;

      m_timer = new AtTimer( this, 0, null );

      enableEvents( AWTEvent.MOUSE_EVENT_MASK +
                    AWTEvent.MOUSE_MOTION_EVENT_MASK );
   }

   //-----------------------------------------------------------------------
   //POINT 1.1 -- (C) overrides
   //-----------------------------------------------------------------------
   // the button/track geometry depends on our size, so these messages
   // are forwarded to doLayout().
   //-----------------------------------------------------------------------

   public void validate()
   {
      doLayout();
      super.validate();
   }

   public void addNotify( )
   {
      super.addNotify();
      doLayout();
   }

   public void reshape( int x, int y, int width, int height )
   {
      super.reshape( x, y, width, height );
      doLayout();
   }

   //=======================================================================
   //SECTION 2. Generic peer-delegate stuff
   //=======================================================================
   // Lots of code for dealing with the orientation of the scrollbar
   //=======================================================================

   private int validOrientation( int orientation )
   {
      return( orientation == HORIZONTAL ) ? HORIZONTAL : VERTICAL;
   }

   /**
    * Get the orientation.
    */

   public int getOrientation()
   {
      return m_orientation;
   }

   /**
    * Get the preferred size of the scrollbar.
    */

   public Dimension getPreferredSize()
   {
      return ( m_orientation == VERTICAL ) ? 
                        new Dimension( 16, 100 ) :
                        new Dimension( 100, 16 );
   }

   /**
    * Set the orientation. The orientation is not changed.
    */

   public void setOrientation( int orientation )
   {
      // The orientation is fixed at construction; this call has no effect.
      if( validOrientation( orientation ) == m_orientation )
         return;
   }

   //=======================================================================
   //SECTION 3. Adjustible impl.
   //=======================================================================
   // Constant-Data Accessors
   //=======================================================================
   /**
    * Get the current value of the scrollbar.
    */

   public int getValue()
   {
      return m_value;
   }

   /**
    * Get the amount represented by the height of the scroll bar.
    */

   public int getVisibleAmount()
   {
      return m_visibleamount;
   }

   /**
    * Get the minimum value of the scrollbar.
    */

   public int getMinimum()
   {
      return m_minvalue;
   }

   /**
    * Get the maximum value of the scrollbar.
    */

   public int getMaximum()
   {
      return m_maxrange;
   }

   /**
    * Set the current value of the scrollbar. Ignore values < 0.
    * Call setValues to handle everything. We don't fire events.
    */

   public void setValue( int value )
   {
      // Negative values are ignored, not clamped. No adjustment event is fired from this path.
      if( value >= 0 )
         setValues( value, m_visibleamount, m_minvalue, m_maxrange );
   }

   /**
    * Set the amount represented by the height of the scroll bar. Call
    * setValues.
    */

   public void setVisibleAmount( int visibleAmount )
   {
      setValues( m_value, visibleAmount, m_minvalue, m_maxrange );
   }

   /**
    * Set the minimum value of the scrollbar. Call setValues.
    */

   public void setMinimum( int minimum )
   {
      setValues( m_value, m_visibleamount, minimum, m_maxrange );
   }

   /**
    * Set the maximum value of the scrollbar. Call setValues.
    */

   public void setMaximum( int maximum )
   {
      setValues( m_value, m_visibleamount, m_minvalue, maximum );
   }

   /**
    * Convenience method to call several accessors. Call _setValues, passing a
    * mutable rectangle.
    */

   public void setValues( int value, int visibleAmount, int minimum,
                          int maximum )
   {
      Rectangle simuldraw = resetDamageRect();

      _setValues( value, visibleAmount, minimum, maximum, simuldraw );

      paintDamageNow( simuldraw );
   }

   /**
    * Set the value, and fire an adjustment event if it changed.
    */

   private void _setValue( int val, int source, Rectangle simuldraw )
   {
      int oldvalue = m_value;
      // Events are fired only for real changes after clamping. A request beyond the limits that
      // leaves the value where it was fires nothing.
      if( val == m_value )
         return;

      _setValues( val, m_visibleamount, m_minvalue, m_maxrange, simuldraw );

      if( m_value != oldvalue )
         fireAdjustmentEvent( source, m_value );
   }

   /**
    * Validate values.
    */

   private void _setValues( int value, int vis,  int min,  int max,
                            Rectangle simuldraw )
   {
      int changed = 0;
      boolean oldenabled = showEnabled();

      //----------------------------------------------------------------
      // correct or calculate the values
      //----------------------------------------------------------------

      int visibleamount = Math.max( 0, vis );
      if( visibleamount != m_visibleamount )
      {
         m_visibleamount = visibleamount;
         changed = 1;
      }

      if( m_minvalue != min )
      {
         m_minvalue = min;
         changed = 1;
      }

      if( m_maxrange != max )
      {
         m_maxrange = max;
         changed = 1;
      }
      // store fully-modified variables
      m_maxvalue = m_maxrange - m_visibleamount;
      // The value is clamped to min..max-visible. Min is applied last, so it wins when the visible
      // amount exceeds the range.
      int dummy = Math.max( m_minvalue, Math.min( m_maxvalue, value ));
      if( m_value != dummy )
      {
         m_value = dummy;
         changed = 1;
      }
      //----------------------------------------------------------------
      // if anything changed, add the old and new thumb to the damage
      //----------------------------------------------------------------
      
      if( changed != 0 )
      {
         //-- keep old draw-area (calcThumbRect will modify)
         unionRect( simuldraw, m_thumb );
         calcThumbRect();
         unionRect( simuldraw, m_thumb );

         // notice if enabled-ness also changed
         if( oldenabled != showEnabled() )
            unionRect( simuldraw, m_dragshaft );
      }
   }

   /**
    * Set the unit increment for this scrollbar.
    */

   public synchronized void setUnitIncrement( int val )
   {
      m_unitincrement = val;
   }

   /**
    * Get the unit increment for this scrollbar.
    */

   public int getUnitIncrement()
   {
      return m_unitincrement;
   }

   /**
    * Set the block increment for this scrollbar.
    */

   public void setBlockIncrement( int val )
   {
      m_blockincrement = val;
   }

   /**
    * Get the block increment for this scrollbar.
    */

   public int getBlockIncrement()
   {
      return m_blockincrement;
   }

   //=======================================================================
   //SECTION 4. Adjustment listener handling
   //=======================================================================
   // all of this is very simple.
   //=======================================================================
   /**
    * Add an adjustment listener.
    */

   public void addAdjustmentListener( AdjustmentListener l )
   {
      if( m_listeners == null )
         m_listeners = new Vector();
      if( !m_listeners.contains( l ))
         m_listeners.addElement( l );
   }

   /**
    * Remove an adjustment listener.
    */

   public void removeAdjustmentListener( AdjustmentListener l )
   {
      if( m_listeners != null )
         m_listeners.removeElement( l );
   }

   /**
    * Fire an adjustiment event.
    */

   protected void fireAdjustmentEvent( int type, int value )
   {
      int count;
      if(        m_listeners == null
              || (count = m_listeners.size()) <= 0 )
         return;

      AdjustmentEvent e = new AdjustmentEvent( this, 
                                               AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                               type, value );
      Vector listeners = (Vector)m_listeners.clone();

      for( int i=0; i<count; i++ )
         ((AdjustmentListener)listeners.elementAt( i )).adjustmentValueChanged( e );
   }

   //=======================================================================
   //SECTION 5. Drawing and all that
   //=======================================================================
   //POINT 5.1 Layout methods and drawing geometry
   //POINT 5.2 Paint
   //POINT 5.3 Internal thingies
   //=======================================================================

   /**
    * Layout the buttons, shaft and thumb of the scrollbar.
    */

   public void doLayout()
   {
      // geometry is computed as for a vertical scrollbar; horizontal
      // ones are rotated when drawn.

      Dimension size = getSize();
      int trackwidth, tracklength;

      if( m_orientation == HORIZONTAL )
      {
         trackwidth = size.height;
         tracklength = size.width;
      }
      else
      {
         trackwidth = size.width;
         tracklength = size.height;
      }

      m_buttonheight = trackwidth;
      // The two square buttons take the track width each; a bar shorter than two widths gets a
      // negative track length.
      m_tracklength = tracklength - 2 * m_buttonheight;
      m_trackwidth = trackwidth;

      m_topbutton.setBounds( 0, 0, m_trackwidth, m_buttonheight );
      m_bottombutton.setBounds( 0, tracklength - m_buttonheight, 
                                m_trackwidth, m_buttonheight );
      m_thumb.x = 0;
      m_thumb.width = m_trackwidth;
      m_shaft.setBounds( 0, m_buttonheight, m_trackwidth, m_tracklength );
      // The drag area is three track-widths wide and spans the full length, so a drag can stray
      // sideways off the bar without being cancelled.
      m_dragshaft.setBounds( -m_trackwidth, 0, 3 * m_trackwidth, tracklength );
      calcThumbRect();
   }

   /**
    * Calculate the thumb-rect. The thumb is empty if showEnabled is false.
    */

   private void calcThumbRect()
   {
      if( showEnabled())
      {
         int len = m_maxrange - m_minvalue;
         if( len <= 0 )
            len = 1;
         // The thumb is at least 8 pixels long. Its length is the track scaled by visible/range,
         // e.g. track 68, visible 10 and range 100 give 6, which is raised to 8.
         m_thumbsz = Math.max( 8, m_tracklength * m_visibleamount / len );
         // This is never zero here, because showEnabled requires m_maxvalue > m_minvalue.
         int shaftpixels = m_maxvalue - m_minvalue;
         // At the maximum value the thumb is pinned to the end of the track. Elsewhere the
         // position is rounded to nearest: 2*(free pixels)*(offset) + range, divided by 2*range.
         int pos = ( m_value == m_maxvalue )
                                     ? m_tracklength - m_thumbsz + 1   // +1 ensures whole track drawn
                                     : ( 2 * ( m_tracklength - m_thumbsz ) *
                                       ( m_value - m_minvalue ) + shaftpixels )/( 2 * shaftpixels );
         m_thumb.setBounds( 0, m_shaft.y + pos, m_trackwidth, m_thumbsz );
      }
      else
         m_thumb.setBounds( 0, 0, 0, 0 );
   }

   private boolean showEnabled() { return isEnabled() && ( m_maxvalue > m_minvalue ); }

   ///////////////// This complex machinery needed to deal with orientation changes.

   //-----------------------------------------------------------------------
   //POINT 5.1 -- Layout methods and drawing geometry
   //-----------------------------------------------------------------------
   // We draw everything the old vertical way, then rotate it after we draw

   /**
    * Rotate a vertical-layout rect into the actual orientation and union it
    * into the damage rect.
    */

   private void unionRect( Rectangle z, Rectangle a )
   {
      if( m_orientation == VERTICAL )
         unionRect( z, a.x, a.y, a.width, a.height );
      else
         unionRect( z, a.y, a.x, a.height, a.width );
   }

   /**
    * Union a rectangle with another in place.
    */

   private static void unionRect( Rectangle z, int minx, int miny, int width,
                                  int height )
   {
      if(        width <= 0
              || height <= 0 )
         return;     // the added rectangle is empty, so union is the non-empty

      if(        z.width <= 0
              || z.height <= 0 )                // union is the added rectangle
         z.setBounds( minx, miny, width, height );
      else
      {
         int maxx = minx + width;
         int maxy = miny + height;
         int zminx = z.x;
         int zminy = z.y;
         minx = Math.min( zminx, minx );
         miny = Math.min( zminy, miny );
         maxx = Math.max( zminx + z.width, maxx );
         maxy = Math.max( zminy + z.height, maxy );

         z.setBounds( minx, miny, maxx - minx, maxy - miny );
      }
   }

   //-----------------------------------------------------------------------
   //POINT 5.2 -- Paint
   //-----------------------------------------------------------------------

   /**
    * Paint the buttons, the shaft and the thumb.
    */

   public void paintComponent( Graphics g )
   {
      boolean enabled = showEnabled();

      paintButton( g, m_topbutton, 1, m_trackmode == 1, enabled );
      paintButton( g, m_bottombutton, 2, m_trackmode == 2, enabled );

      Color scrollbar_color = SystemColor.scrollbar;

      // Modes 4 and 5 darken the part of the shaft that is being paged through. m_shaft is changed
      // temporarily and restored afterwards, because it is shared geometry.
      if ( m_trackmode == 4 )
      {
         int original_y = m_shaft.y;
         int original_height = m_shaft.height;

         g.setColor( SystemColor.controlDkShadow );
         m_shaft.height = m_thumb.y - original_y;
         orientAndFillRect( g, m_shaft );
         
         g.setColor( scrollbar_color );
         m_shaft.y = m_thumb.y + m_thumb.height;
         m_shaft.height = original_y + original_height - m_shaft.y;
         orientAndFillRect( g, m_shaft );
         
         m_shaft.y = original_y;
         m_shaft.height = original_height;
      } 
      else if ( m_trackmode == 5 )
      {
         int original_y = m_shaft.y;
         int original_height = m_shaft.height;

         g.setColor( scrollbar_color );
         m_shaft.height = m_thumb.y - original_y;
         orientAndFillRect( g, m_shaft );
         
         g.setColor( SystemColor.controlDkShadow );
         m_shaft.y = m_thumb.y + m_thumb.height;
         m_shaft.height = original_y + original_height - m_shaft.y;
         orientAndFillRect( g, m_shaft );
         
         m_shaft.y = original_y;
         m_shaft.height = original_height;
      } 
      else 
      {
         g.setColor( scrollbar_color );
         orientAndFillRect( g, m_shaft );
      }

      if( enabled )
         paintButton( g, m_thumb, 0, false, enabled );
   }

   /**
    * Fill the shaft rectangle, rotated for the horizontal orientation.
    */

   private void orientAndFillRect( Graphics g, Rectangle r )
   {
      // This always fills m_shaft, whatever the r argument holds.
      if ( m_orientation == VERTICAL )
         g.fillRect( m_shaft.x, m_shaft.y, m_shaft.width, m_shaft.height );
      else
         g.fillRect( m_shaft.y, m_shaft.x, m_shaft.height, m_shaft.width );
   }

   private static final Color[] upcolors = { 
      SystemColor.controlHighlight, SystemColor.controlDkShadow, SystemColor.controlLtHighlight, SystemColor.controlShadow 
   };

   private static final Color[] dncolors = { 
      SystemColor.controlDkShadow, SystemColor.controlHighlight,
      SystemColor.controlShadow, SystemColor.controlLtHighlight 
   };

   private static final int TRACK_NONE = 0;
   
   private static final int TRACK_DEC_BUTTON = 1;
   
   private static final int TRACK_INC_BUTTON = 2;
   
   private static final int TRACK_THUMB = 3;

   /**
    * Track the area before the thumb
    */
   private static final int TRACK_DEC_ELEVATOR = 4;

   /**
    * Track the area after the thumb
    */
   private static final int TRACK_INC_ELEVATOR = 5;

   /**
    * Paint a button or the thumb.
    */

   private void paintButton( Graphics g, Rectangle r, int arrow_dir, boolean down, boolean enabled )
   {
      // orienting by hand is too complicated. Copy the rectangle, correct
      // everything, and draw it correctly.
      if( m_orientation == HORIZONTAL )
      {
         m_tempdraw.setBounds( r.y, r.x, r.height, r.width );
         r = m_tempdraw;
      }

      getBackground();
      g.setColor( SystemColor.control );
      g.fillRect( r.x, r.y, r.width, r.height );

      ////////////////////////////Draw Edge///////////////////////////////////
      
      Color[] colors = down ? dncolors : upcolors;

      g.setColor( colors[0] );
      int lowx = r.x;
      int lowy = r.y;
      int highx = lowx + r.width - 1;
      int highy = lowy + r.height - 1;

      g.drawLine( lowx, lowy, highx, lowy );
      g.drawLine( lowx, lowy + 1, lowx, highy );

      g.setColor( colors[1] );
      g.drawLine( lowx, highy, highx, highy );
      g.drawLine( highx, lowy, highx, highy );

      g.setColor( colors[2] );
      g.drawLine( lowx + 1, lowy + 1, highx - 1, lowy + 1 );
      g.drawLine( lowx + 1, lowy + 1, lowx + 1, highy - 1);

      g.setColor( colors[3] );
      g.drawLine( lowx + 1, highy - 1, highx - 1, highy - 1 );
      g.drawLine( highx - 1, lowy + 1, highx - 1, highy - 1 );

      if( arrow_dir == 0 )
      { return; }

      ///////////////////////////////Draw Arrow//////////////////////////////////

      // this draws the arrow parallel to the direction of movement.
      
      int buttonHeight = r.width;
      int buttonWidth = r.height;

      // The arrow is 60% of the button's shorter side. Half of that is the number of rows drawn,
      // each row widening or narrowing by one pixel on each side.
      int arrow_width = (int )Math.min( buttonHeight * 0.6, buttonWidth * 0.6 );

      int x_center = buttonHeight / 2 - 1;

      int y_center = ( buttonWidth - (arrow_width >> 1))>>1; // box-center

      if( down )
      {
         // When the button is pressed the arrow shifts one pixel to look pushed in.
         x_center++;
         y_center++;
      }

      int y_increment = 1;
      int startx = 0;

      if( arrow_dir == 2 )
      {
         y_increment = -1;
         startx = (arrow_width >> 1) - 1;
      }
      
      if( showEnabled() )
         g.setColor( Color.black );
      else
         g.setColor( Color.gray );
      
      for( int row=0; row < arrow_width >> 1; row++, startx += y_increment )
      {
         if( m_orientation == VERTICAL )
            g.drawLine( lowx + x_center - startx, lowy + y_center + row,
                        lowx + x_center + startx, lowy + y_center + row );
         else
            g.drawLine( lowx + y_center + row, lowy + x_center - startx,
                        lowx + y_center + row, lowy + x_center + startx );
      }
   }

   //-----------------------------------------------------------------------
   //POINT 5.3 -- Mouse and Timing logic
   //-----------------------------------------------------------------------


   /**
    * timeExpired -- handle the timer for this widget.
    */

   public void timeExpired( AtTimer t )
   {
      m_timer.stop();
      
      Rectangle simuldraw = resetDamageRect();
      handleTrackCycle( simuldraw );
      paintDamageNow( simuldraw );

      // keep repeating until the mouse goes up

      if( !m_timerfinished )
         m_timer.start( REPEAT_INTERVAL );
   }

   public void processMouseEvent( MouseEvent e )
   { processAnyMouseEvent( e ); super.processMouseEvent( e ); }

   public void processMouseMotionEvent( MouseEvent e )
   { processAnyMouseEvent( e ); super.processMouseMotionEvent( e ); }

   private void processAnyMouseEvent( MouseEvent e )
   {
      int x,y;

      Rectangle simuldraw = resetDamageRect();

      // convert to the vertical layout: y runs along the track
      if( m_orientation == HORIZONTAL )	{ y=e.getX(); x=e.getY(); }
      else { x=e.getX(); y=e.getY(); }

      switch( e.getID())
      {
         case MouseEvent.MOUSE_PRESSED:
            doMouseDown( x, y, simuldraw );
            break;

		 case MouseEvent.MOUSE_RELEASED:
			// Stops both the pending timer and any restart from a timeExpired that is already
			// running.
			m_timerfinished = true;		// disallow future timers
			m_timer.stop();				// kill old timer
			m_trackmode = 0; // TRACK_NONE
			unionRect( simuldraw, m_dragshaft );
			break;

         case MouseEvent.MOUSE_DRAGGED:
            m_lastx = x;
            m_lasty = y;
            handleTrackCycle( simuldraw );
            break;
      }

      paintDamageNow( simuldraw );
   }

   private void doMouseDown( int x, int y, Rectangle r )
   {

      int start = 0;

      //---- accept event

      if( m_topbutton.contains( x, y ))
      {
         m_trackmode = 1;		// TRACK_DEC_BUTTON
         start = DELAY_UNTIL_REPEAT;
         unionRect( r, m_topbutton );
      }
      else if( m_bottombutton.contains( x, y ))
      {
         m_trackmode = 2;		// TRACK_INC_BUTTON
         start = DELAY_UNTIL_REPEAT;
         unionRect( r, m_bottombutton);
      }
      else if( m_thumb.contains( x, y ))
      {
         m_trackmode = 3;		// TRACK_THUMB
         m_adjusty = m_thumb.y - y;
         m_oldvalue = m_value;
         m_lastx = x; m_lasty = y;
         // A thumb drag returns before the timer is started; only the buttons and the shaft
         // auto-repeat.
         return;					// no timer for thumb-drag
      }
      else if( m_shaft.contains( x, y ))
      {
         if( y < m_thumb.y )
            m_trackmode = 4;    // TRACK_DEC_ELEVATOR;
         else
            m_trackmode = 5;    // TRACK_INC_ELEVATOR;

         start = DELAY_UNTIL_REPEAT;
         unionRect( r, m_shaft );
      }
      else
         m_trackmode = 0;	// TRACK_NONE

      m_lastx = x; m_lasty = y;

      //---- Start repeating timer if something to repeat
      if( start != 0 )
         m_timerfinished = false;

      handleTrackCycle( r );

      if(        start != 0
              && !m_timerfinished )
         m_timer.start( start );
   }

   /**
    * Do the next repetition of the moving.
    */

   private void handleTrackCycle( Rectangle r )
   {
      switch( m_trackmode )
      {
         case TRACK_DEC_BUTTON:	// 1
	        if( m_value > m_minvalue )
               _setValue( m_value - m_unitincrement,
                          AdjustmentEvent.UNIT_DECREMENT, r );
	        break;
         case TRACK_INC_BUTTON:	// 2
	        if( m_value < m_maxvalue )
               _setValue( m_value + m_unitincrement,
                         AdjustmentEvent.UNIT_INCREMENT, r );
	        break;

      case TRACK_THUMB:
	     int newval;

         // Outside the widened drag area the thumb snaps back to the value it had when the drag
         // began.
         if( m_dragshaft.contains( m_lastx, m_lasty ) )
         {
            // Dragging maps the pointer back to a value, the inverse of calcThumbRect, rounded the
            // same way. m_adjusty keeps the grab point inside the thumb fixed.
            int shaftpix = m_tracklength - m_thumbsz;
            //--- Set value to dragcursy
            newval = m_minvalue + ( 2 * ( m_lasty + m_adjusty - m_shaft. y ) *
                             ( m_maxvalue - m_minvalue ) + shaftpix ) /
                           ( 2 * shaftpix );
         }
         else
            newval = m_oldvalue;

         _setValue( newval, AdjustmentEvent.TRACK, r );
         break;

        case TRACK_DEC_ELEVATOR:
           if(        m_dragshaft.contains( m_lastx, m_lasty )
                   && m_value > m_minvalue 
                   && m_lasty < m_thumb.y )
              _setValue( m_value - m_blockincrement,
                        AdjustmentEvent.BLOCK_DECREMENT, r );
            break;

        case TRACK_INC_ELEVATOR:
           if(        m_dragshaft.contains( m_lastx, m_lasty )
                   && m_value < m_maxvalue 
                   && m_lasty > ( m_thumb.y + m_thumb.height ))
              _setValue( m_value + m_blockincrement,
                        AdjustmentEvent.BLOCK_INCREMENT, r );
            break;
        }
        paintDamageNow( r );
    }

    //=======================================================================
    //SECTION 5. Damage-painting guts
    //=======================================================================
    //POINT 5.1 -- Allocations
    //POINT 5.2 -- Painting
    //=======================================================================

    //-----------------------------------------------------------------------
    //POINT 5.1 -- Allocation stuff
    //-----------------------------------------------------------------------

   /**
    * Reset, and get the damage-rect. Return a rect with width==height==0;
    * the shared rect is taken until paintDamageNow hands it back.
    */

   private Rectangle resetDamageRect()
   {
      // Takes the shared rectangle and clears the field so that nested callers, such as
      // handleTrackCycle inside a mouse event, allocate their own instead of clobbering it.
      Rectangle a = m_damage;
      if( a == null )
         a = new Rectangle();
      else
         a.setBounds( 0, 0, 0, 0 );

      m_damage = null;
      return a;
   }

   /**
    * Paint a damage rect, and throw it away. You should only paint damage away
    * through this routine
    */

   private void paintDamageNow( Rectangle a )
   {
      if( !a.isEmpty())
      {
         // get a fresh graphics object on every draw, and dispose it
         // afterwards, since it keeps the clipping information.

         Graphics g = getGraphics();
         if( g != null )
         {
            // The clip limits painting to the damaged area. A new Graphics is used every time
            // because the clip stays on it.
            g.setClip( a.x, a.y, a.width, a.height );
            paint( g );
            g.dispose();
         }
      }

      // The shared damage rectangle is handed back only if no other one was returned first. A
      // nested reset and paint pair within one event then gets a fresh rectangle.
      if( m_damage == null )
         m_damage = a;
   }

}
