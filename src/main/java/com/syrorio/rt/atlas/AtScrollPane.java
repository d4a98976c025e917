package com.syrorio.rt.atlas;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A scroll-pane container.<br>
 * <br>
 * This AtPanel doesn't really scroll -- it moves the origin of the child
 * component added with the "Primary" constraint, and sets up the scrollers
 * handed to it by its AtBorderPanelLayout.
 */
       
public class       AtScrollPane
              extends AtPanel
           implements AgiScrollable
{
   //=======================================================================
   //SECTION 0. Data Members
   //=======================================================================
   private Component   m_primary;
   private Point       m_origin;
   private Adjustable  m_hscroll;
   private Adjustable  m_vscroll;

   //=======================================================================
   //SECTION 1. Constructors
   //=======================================================================
   /**
    * Construct a scroll pane with an AtBorderPanelLayout.
    */

   public AtScrollPane()
   {
      // The layout calls back into this pane for scroll info, so the override must be registered
      // before any layout runs.
      AtBorderPanelLayout layout = new AtBorderPanelLayout();
      setLayout( layout );
      layout.setScrollableOverride( this );
   }

   //=======================================================================
   //SECTION 2. Element Management
   //=======================================================================
   /**
    * Put component in the container.<br>
    */

   protected void addImpl( Component comp, Object constraint, int idx )
   {
      if( "Primary".equals( constraint ))
      {
         // Adding a second "Primary" child replaces the tracked one and resets the origin to zero.
         m_primary = comp;
         m_origin = new Point( 0, 0 );
      }
      super.addImpl( comp, constraint, idx );
   }

   //=======================================================================
   //SECTION 3. Method Overrides
   //=======================================================================
   /**
    * The layout manager is asking for the panel's scrolling information.
    */

   public int getScrollableInfo( Dimension sz, Point neworigin )
   {
      if( m_primary == null )
         return 0;

      Dimension d = m_primary.getPreferredSize();
      int flags = 0;
      // Bit 2 asks for a horizontal scroller and bit 1 for a vertical one; 0 means the child fits
      // in both directions.
      if( sz.width < d.width )
         flags |= 2;
      if( sz.height < d.height )
         flags |= 1;

      // The origin is clamped to 0..(preferred - viewport); the lower bound wins when the child
      // fits, so a 300-wide child in a 400 viewport gives origin 0. The clamped value is stored
      // back so later scroll calls start from it.
      neworigin.x = m_origin.x = limit( m_origin.x, 0, d.width - sz.width );
      neworigin.y = m_origin.y = limit( m_origin.y, 0, d.height - sz.height );
      return flags;
   }

   /**
    * After the layout manager has sized the scroll bars, it calls this method
    * to set their parameters.
    */

   public void setScrollers( Adjustable vscroller, Adjustable hscroller )
   {
      // Does nothing until a child has been added with the "Primary" constraint; the scroll
      // methods below rely on that child and on these scrollers being set.
      if( m_primary == null )
         return;

      Dimension d = m_primary.getPreferredSize();
      Dimension sz = m_primary.getSize();

      m_hscroll = hscroller;
      if( null != hscroller )
      {
         // Set before the range so that the later setValue is clamped against the new visible
         // amount.
         hscroller.setVisibleAmount( sz.width - m_origin.x );
         hscroller.setMinimum( 0 );
         hscroller.setMaximum( d.width + 10 );
         hscroller.setValue( m_origin.x );
         // A block step is four fifths of the visible amount, e.g. 400 visible gives 320.
         hscroller.setBlockIncrement(( sz.width - m_origin.x ) * 4 / 5 );
         hscroller.setUnitIncrement( 10 );
      }

      m_vscroll = vscroller;
      if( null != vscroller )
      {
         vscroller.setVisibleAmount( sz.height - m_origin.y );
         vscroller.setMinimum( 0 );
         vscroller.setMaximum( d.height + 10);
         vscroller.setValue( m_origin.y );
         vscroller.setBlockIncrement(( sz.height - m_origin.y ) * 4 / 5 );
         vscroller.setUnitIncrement( 10 );
      }
   }

   /**
    * The value of the horizontal scrollbar has changed (the user has clicked an
    * arrow or dragged the thumb). Move or resize the primary object.
    */

   public void scrollXTo( int eventType, int pos )
   {
      m_origin.x = pos;
      Rectangle b = m_primary.getBounds();
      // The child is moved left by pos and widened by the same amount so its right edge stays put.
      // From x=-20, width 420, scrolling to 50 gives x=-50, width 450.
      m_primary.setBounds( -pos, b.y, b.width + b.x + pos, b.height );
      m_hscroll.setBlockIncrement( m_hscroll.getBlockIncrement());
   }

   public void scrollYTo( int eventType, int pos )
   {
      m_origin.y = pos;
      Rectangle b = m_primary.getBounds();
      m_primary.setBounds( b.x, -pos, b.width, b.height + b.y + pos );
      m_vscroll.setBlockIncrement( m_vscroll.getBlockIncrement());
   }
   
   //=======================================================================
   //SECTION 4. Internal Thingies
   //=======================================================================
   /**
    * Verify that a number is between two limits.
    */

   private int limit( int value, int bottom, int top )
   { return Math.max( bottom, Math.min( top, value )); }
}
