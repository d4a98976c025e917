package com.syrorio.rt.atlas;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Scrollbar;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

/**
 * A lightweight panel.  This panel has the following features:
 * <ul>
 *   <li> Itself is always  a lightweight component.<br>
 *   <li> It supplies an {@link AtHelper} interface to enable atlas
 *        functionality.<br>
 *   <li> It can optionally display a background image.<br>
 * </ul>
 */
public class AtPanel extends JPanel 
  implements AtiControl, AgiPaintable
{
    public static final int BGIMAGE_DRAW_NORMAL   = 0;
    public static final int BGIMAGE_DRAW_CENTERED = 1;
    public static final int BGIMAGE_DRAW_TILED    = 2;
    public static final int BGIMAGE_DRAW_STRETCH  = 3;

    /** Constructs an AtPanel. */
    public AtPanel()
	{
	super();
	// With a null layout, children keep the bounds they are given.
	setLayout(null);
	m_helper = new AtHelper(this, false);
	enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK |
		     AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

    public boolean isOptimizedDrawingEnabled()
	{
	// Children may overlap, so drawing is never optimized.
	return(false);
	}

    // The helper gets the first look at every event;
    // only unhandled events go to the normal dispatching.
    public final void processEvent(AWTEvent e)
	{
	if(m_helper.preprocessEvent(e) == false)
	    super.processEvent(e);
	}

    // Most keys have to be handled via preprocessKeyEvents.
    public boolean preprocessKeyEvent(KeyEvent k)
	{
	return(AtHelper.preprocessKey(this, k));
	}

    // This control is not keyboard focus traversable.
    public boolean isFocusTraversable()
        {
        return(false);
        }

    public boolean showToolTip(Point pos, Container ftop, Point ftpos)
	{
	return(false);
	}

    public boolean hideToolTip(Container ftop)
	{
	return(false);
	}
    
    public void doAtCommand(int which, Object param)
	{
	AtHelper.defAtCommandHandler(this, which, param);
	}

    public void enableAtCommands(AtCommandStateMgr cmdstate)
	{
	}

    public final AtHelper getHelper()
	{
	return(m_helper);
	}

    public final void paintBorder(Graphics g)
	{
	super.paintBorder(g);
	}

    // This paints the optional background
    // image and invokes a clientPaint method
    // that can be overridden to paint the 
    // foreground.  For performance, the foreground
    // painters should use the clip to optimize
    // their painting.
    public final void paintComponent(Graphics g)
	{
	g.getClipBounds(m_cliprect);

	// If we're supposed to be opaque, make sure
	// we clean the clip bounds since
	// there may be garbage under us.       
	Color bgcolor = null;
	// A transparent panel passes a null color, so nothing is filled here or behind the image.
	if(isOpaque())
	    bgcolor = getBackground();
	if(bgcolor != null)
	    {
	    g.setColor(bgcolor);
	    g.fillRect(m_cliprect.x, m_cliprect.y,
	 	       m_cliprect.width, m_cliprect.height);
	    }

	if(m_bgimage != null)
	    {
	    // An image that failed to load is dropped, so the error is reported once and later paints
	    // skip it.
	    int loaderr = checkImage(m_bgimage, null) & ImageObserver.ERROR;
	    if(loaderr != 0)
		{
		System.out.println("ERROR: Unable to load Background Image for: " + this);
		m_bgimage = null;
		}
	    else
		AtImageHelper.drawImage(g,
                                    getWidth(), getHeight(), m_bgimage, m_bgimagemode,
                                    bgcolor, this);
	    }

	// Default Color is the foreground color.
	g.setColor(getForeground());
	clientPaint(g, m_cliprect);
	}

    public void drawTiledImage(Graphics g, Image img, Color bgcolor, Rectangle r)
	{
	AtImageHelper.drawTiledImage(g, img, r, bgcolor, this);
	}

    public void paintImmediately(int x, int y, int width, int height)
	{
	if(RepaintManager.currentManager(this) instanceof AtRepaintManager)
	    AtRepaintManager.paintImmediately(this, x, y, width, height);
	else
	    super.paintImmediately(x, y, width, height);
	}
    
    public void paintImmediately(Rectangle r)
	{
	if(r == null)
	    paintImmediately(0, 0, getWidth(), getHeight());
	else
	    paintImmediately(r.x, r.y, r.width, r.height);
	}
    
    // Paints the given area right away instead of
    // waiting for a queued repaint.
    public void paintNow(Rectangle changerect)
	{
	paintImmediately(changerect);
	}

    // Override this method to provide "foreground" painting.
    // It automatically gets invoked by the paintComponent 
    // method, which is the only one that should do the lightweight
    // painting.  The clip region is also provided.  The graphics 
    // color is initialized to the default foreground color.
    public void clientPaint(Graphics g, Rectangle cliprect)
	{
	clientPaint(g);
	}

    public void clientPaint(Graphics g)
	{
	}
        
    // Transparency by default is just the
    // opposite aspect of Opaque.
    public void setTransparent(boolean settrans)
	{
	setOpaque(!settrans);
	}

    public boolean getTransparent()
	{
	// Notice that Opaque is the oposite of Transparency.
	return(!isOpaque());
	}

    // The background image feature of
    // Atlas Controls is provided.
    public void setBackgroundImage(Image bgimage)
	{
	m_bgimage = bgimage;
	if(m_bgimage != null)
	    prepareImage(m_bgimage, this);
	repaint();
	}

    public Image getBackgroundImage()
	{
	return(m_bgimage);
	}

    // The Background Image Drawing Mode
    // can be set.
    public void setBackgroundImageMode(int mode)
	{
	m_bgimagemode = mode;
	repaint();
	}

    public int getBackgroundImageMode()
	{
	return(m_bgimagemode);
	}

    // UI flag 32 turns off the child peer adjustments.
    private static boolean fixup()
	{
	// Flag 32 set turns off every child peer adjustment in this class.
	return(!AtHelper.getUIFlag(32) ? true : false);
	}
    
    // When this container moves, the child peers
    // are adjusted to the new location.
    public void reshape(int x, int y, int width, int height)
	{
	// Only a change of position moves child peers; a pure resize does not.
	boolean shifting = (x != getX() || y != getY());
	super.reshape(x, y, width, height);

	// Without a peer there are no child peers to move yet.
	if(shifting && isDisplayable() && fixup())
	    AtHelper.adjustChildPeerLocations(this, true);
	}

    // A visibility change also updates the child peers.
    public void show()
	{
	// Visibility is sampled before the call, so a show on an already visible panel does nothing
	// extra.
	boolean visibilitychange = !isVisible();
	super.show();
	
	// Child peers are shown only when the whole ancestor chain is showing.
	if(visibilitychange && isDisplayable() && fixup() && isShowing())
	    AtHelper.adjustChildPeerVisibility(this, true, true);
	}
    
    public void hide()
	{
	boolean visibilitychange = isVisible();
	super.hide();
	
	if(visibilitychange && isDisplayable() && fixup())
	    AtHelper.adjustChildPeerVisibility(this, true, false);
	}
    
    protected void addImpl(Component comp, Object constraints, int index)
	{
	// A child panel is left to its own handling, and before a peer exists plain adding is enough.
	if(fixup() && !(comp instanceof AtPanel) && isDisplayable())
 	    {
 	    boolean wasvisible = comp.isVisible();
 	    
 	    // The component is hidden while it is added, so its peer does not show at a stale location
 	    // before the adjustment.
 	    comp.hide();
 	    super.addImpl(comp, constraints, index);
 	    AtHelper.adjustChildPeerLocations(this, false);
 	    // The visibility the caller set is restored, not forced to visible.
 	    comp.setVisible(wasvisible);
 	    }
	else
	    super.addImpl(comp, constraints, index);
	}
    
    public void addNotify()
	{
	// With fixups off, peers are created without hiding anything.
	if(!fixup())
	    super.addNotify();
	else
	    {
	    ArrayList hiddenlist = new ArrayList();
	    // Heavyweight children stay hidden while peers are created and moved, then only those that
	    // were visible are shown again.
	    hideHeavyChildren(hiddenlist);
	    
	    super.addNotify();
	    
	    AtHelper.adjustChildPeerLocations(this, false);
	    
	    showHeavyChildren(hiddenlist);
	    }
	}
   
    // During an addNotify, we make sure that *all* heavyweight 
    // children are invisible.  We must keep track of which ones were 
    // visible though.
    private void hideHeavyChildren(ArrayList hiddenlist)
	{
	for(int cndx = 0; cndx < getComponentCount(); cndx++)
	    {
	    Component thecomp = getComponent(cndx);
	    if(thecomp.isVisible() && isHeavyweight(thecomp))
		{
		thecomp.hide();
		hiddenlist.add(thecomp);
		}
	    }
	}

   private static void showHeavyChildren(ArrayList hiddenlist)
	{
	for(int cndx = 0; cndx < hiddenlist.size(); cndx ++)
	    ((Component)hiddenlist.get(cndx)).show();
	}

    /**
     * Only the listed AWT component types count as heavyweight; any other component, Swing or not,
     * counts as lightweight.
     */
    private static boolean isHeavyweight(Component comp)
	{
	if(comp instanceof Button ||
	   comp instanceof Canvas ||
	   comp instanceof Checkbox ||
	   comp instanceof Choice ||
	   comp instanceof Label ||
	   comp instanceof List ||
	   comp instanceof Panel ||
	   comp instanceof Scrollbar ||
	   comp instanceof ScrollPane ||
	   comp instanceof TextComponent ||
	   comp instanceof Window)
	    return(true);

	if(comp instanceof JComponent)
	    return(false);

	return(false);
	}

    // Simulate an Event-Time MouseEvent
    public void deliverMouseEvent(MouseEvent e)
        {
	processMouseEvent(e);
        }

    // Simulate an Event-Time MouseMotionEvent
    public void deliverMouseMoveEvent(MouseEvent e)
        {
	processMouseMotionEvent(e);
        }

   public boolean imageUpdate(Image img, int flags,
			      int x, int y, int width, int height)
	{
	// Repaint on new frames; further updates are wanted
	// only for images this panel owns.
	if((flags & ImageObserver.FRAMEBITS) != 0)
	    {
	    // The repaint is requested within 50 ms.
	    repaint(50);  // Paint ASAP
	    // Returning true keeps animation frames coming only for the background image.
	    if(ownedImage(img))
		return(true);
	    else
		return(false);
	    }
	else
	    {
	    // Keep receiving updates until the image is complete or aborted.
	    boolean more = (flags & (ImageObserver.ABORT | ImageObserver.ALLBITS)) == 0;
	    
	    if(!more)
		repaint(50);  // Paint ASAP
	    return(more);
	    }
	}
    
    protected boolean ownedImage(Image img)
	{
	// Compared by identity, not by equality.
	return(img == m_bgimage);
	}
    
    private Rectangle m_cliprect = new Rectangle();
    private AtHelper m_helper;
    private Image m_bgimage;
    private int m_bgimagemode;
}
