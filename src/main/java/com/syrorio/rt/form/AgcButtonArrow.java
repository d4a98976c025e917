package com.syrorio.rt.form;

import com.syrorio.rt.util.AtTimer;
import com.syrorio.rt.util.AtiTimerListener;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

/**
 * Button that draws an arrow and repeats its action while held down.
 */
public class AgcButtonArrow extends AgcButtonRaw
                            implements AtiTimerListener
{
    public static final int LEFT    = 1;
    public static final int RIGHT   = 2;
    public static final int UP      = 3;
    public static final int DOWN    = 4;

    /**
     * Action fired when the mouse button is released over the Arrow.
     */
    public static final String ACTION_CLICKED = "CLICKED";
    /**
     * Action fired when the Arrow is pressed and when the repeat timer expires.
     */
    public static final String ACTION_PROGRESS = "PROGRESS";

    /**
     * Creates an arrow button pointing in the given direction.
     */
    public AgcButtonArrow(int direction, boolean scrolling) {
        setBezeled( true );
        m_direction = direction;
        // Up and down arrows draw horizontal rows stacked vertically; left and right swap the x
        // and y axes.
        m_vertical = m_direction == UP || m_direction == DOWN;
        m_repeattime = REPEAT_TIME;
        enableEvents( AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK );
    }


    /**
     * Paints the content of the Button (i.e. Arrow) Control.
     */
    protected void drawContents( Graphics g, boolean pushed ) {
        Rectangle r = bounds();
        int ww = m_vertical ? r.width : r.height;
        int hh = m_vertical ? r.height : r.width;

        /* The arrow is sized to 60% of the smaller dimension. */
        int dimension = (int)Math.min(ww * 0.6, hh * 0.6);


        /* Center the arrow horizontally and vertically */
        int x = (ww / 2) - 1;
        // Centers the arrow's height of dimension/2 lines in the hh span.
        int y = (hh - (dimension / 2)) / 2;
        if ( pushed ) {
            // A pushed arrow shifts one pixel down and right to look pressed.
            x++;
            y++;
        }

        int inc = 1;
        int startWidth = 0;
        // Up and left start at the tip with half-width 0 and widen; down and right start wide and
        // narrow to the tip.
        if (m_direction == DOWN || m_direction == RIGHT) {
            inc = -1;
            startWidth = (dimension / 2) - 1;
        }


        if ( isEnabled() ) {
            g.setColor( Color.black );
        } else {
            g.setColor( Color.gray );
        }

        for(int i = 0; i < (dimension / 2); i++) {
            //--- Flip the x and y start/end points depending on the direction
            if (m_vertical)
                g.drawLine(x - startWidth, y + i,   //--- Start point
                           x + startWidth, y + i);  //--- End point
            else
                g.drawLine(y + i, x - startWidth, y + i, x + startWidth);
            startWidth += inc;
        }
    }

    /**
     * Controls the speed of auto-repeat when the user holds down the
     * mouse button. The default is REPEAT_TIME (333ms), which is 3 times
     * per second.
     *
     * @param milliseconds repeat time in milliseconds; values of 0 or less restore the default
     */
    public void setRepeatTime(int milliseconds) {
        // Values of 0 or less fall back to REPEAT_TIME.
        if (milliseconds <= 0)
            m_repeattime = REPEAT_TIME;
        else
            m_repeattime = milliseconds;
    }
    
    /**
     * Returns the number of milliseconds this Button is waiting between Events.
     */
    public int getRepeatTime() {
        return m_repeattime;
    }

    public void timeExpired( AtTimer timer ) {
        //--- Repeat the action while the user holds the button down
        click(ACTION_PROGRESS);
    }

    public void processMouseEvent( MouseEvent e )
    {
        switch ( e.getID() )
        {
            case MouseEvent.MOUSE_PRESSED:
                // Setting hovering here lets click fire on press even if no MOUSE_ENTERED arrived
                // first.
                m_hovering = true;
                click(ACTION_PROGRESS);
                if(m_timer == null)
                    m_timer = new AtTimer( this, 0, null);
                // The first PROGRESS fires at once on press; timeExpired repeats it every
                // m_repeattime ms.
                m_timer.start( m_repeattime );
                break;
            case MouseEvent.MOUSE_RELEASED:
                // CLICKED fires only when still hovering, so a release after leaving the arrow
                // fires nothing.
                click(ACTION_CLICKED);
                stopTimer();
                break;
            case MouseEvent.MOUSE_ENTERED:
                m_hovering = true;
                break;
            case MouseEvent.MOUSE_EXITED:
                m_hovering = false;
                break;
        }
        super.processMouseEvent(e);
    }

    public void processMouseMotionEvent( MouseEvent e )
    {
        switch ( e.getID() )
        {
            case MouseEvent.MOUSE_MOVED:
                //--- Stop when the mouse moves over the button
                stopTimer();
                break;
        }
        super.processMouseMotionEvent(e);
    }

    public void processFocusEvent( FocusEvent e )
    {
        switch ( e.getID() )
        {
            case FocusEvent.FOCUS_LOST:
                //--- Stop when focus is lost
                stopTimer();
                break;
        }
        super.processFocusEvent(e);
    }

    /**
     *  Does nothing; the arrow reports its actions through fireActionEvent.
     */
    protected void buttonPushed( Object value )
    {
        /* Do nothing */
    }

    private void click( String action ) {
        // Nothing fires while the arrow is disabled or the pointer is outside it.
        if ( m_hovering && isEnabled() )
            fireActionEvent( action );
    }

    private void stopTimer() {
        if ( m_timer != null )
            m_timer.stop();
    }
    private boolean m_vertical = true;
    private AtTimer m_timer;
    private boolean m_hovering;
    private int m_direction;
    private int m_repeattime;
    private static final int REPEAT_TIME = 333;
}
