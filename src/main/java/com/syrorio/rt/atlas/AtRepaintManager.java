package com.syrorio.rt.atlas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.DebugGraphics;
import javax.swing.JComponent;
import javax.swing.RepaintManager;

public class AtRepaintManager extends RepaintManager
{
    /**
     * One shared instance is installed; calling this again reinstalls the same manager.
     */
    public static void install()
	{
	if(g_instance == null)
	    g_instance = new AtRepaintManager();
	
	RepaintManager.setCurrentManager(g_instance);
	}

    //  Right now, all we are doing is forwarding the dirty
    //  requests sent to a JComponent to the most heavyweight
    //  ancestor.
    public void addDirtyRegion(JComponent c,
			       int x, int y, int w, int h)
	{
	findHeavyweight(c, x, y, w, h, false);
	}
    
    /**
     * Dirty regions are passed on as repaints of heavyweight ancestors, so there is nothing queued
     * to paint here.
     */
    public void paintDirtyRegions()
	{
	}

    public static void paintImmediately(Component c,
					int x, int y, int w, int h)
	{
	// Does nothing until install has been called.
	if(g_instance != null)
	    g_instance._paintImmediately(c, x, y, w, h);
	}
    
    public void _paintImmediately(Component c,
				  int x, int y, int w, int h)
	{
        // On the event dispatch thread the heavyweight ancestor
        // paints right away; elsewhere only a repaint is queued.
        boolean immediate = Thread.currentThread().getName().startsWith("AWT-EventQueue-");

	findHeavyweight(c, x, y, w, h, immediate);
	}

    public void findHeavyweight(Component c,
				int x, int y, int w, int h,
				boolean immediate)
	{
        // Empty or negative areas are ignored.
        if(c != null && w > 0 && h > 0)
            {
	    if(c.isShowing())
		{
		if(m_print)
		    System.out.println((immediate ? "@@@ _paintImmediately(" : "=== addDirtyRegion(") +
				       c.getClass().getName() + "(" + c.getName() + ")" +
				       " [" + x + ", " + y + ", " + w + ", " + h + "]");
		
		synchronized(this)
		    {
		    Component heavy = c;
		    
		    // .. Only apply the changes if this component
		    // or one of its ancestors is a valid heavy peer.
		    while(heavy != null)
			{
			// A hidden ancestor or one without a peer cancels the request.
			if(!heavy.isVisible() || !heavy.isDisplayable())
			    return;

			// Make sure it intersects with the parent.
			if (x < 0)
			    { w += x; x = 0; }
			if (y < 0)
			    { h += y; y = 0; }
			
			if (x + w > heavy.getWidth())
			    w = heavy.getWidth()  - x;
			if (y + h > heavy.getHeight())
			    h = heavy.getHeight() - y;
			
			// Stop if there is no visible area left.
			if (w <= 0 || h <= 0)
			    return;
			
			// Lightweight levels add their offset and hand the region to their parent; the first
			// component with a real peer gets the paint.
			if (heavy.isLightweight())
			    {    // Adjust coords for the heavy parent
			    x += heavy.getX();
			    y += heavy.getY();
			    }
			else
			    break;  // found!
			
			heavy = heavy.getParent();
			}
		    if(heavy != null)
			{
			if(m_print)
			    System.out.println((immediate ? "     PaintFrom(" : "     appliedTo(") +
					       heavy.getClass().getName() + "(" + heavy.getName() + ")" +
					       " [" + x + ", " + y + ", " + w + ", " + h + "]");
			
			if(immediate)
			    {
			    // The heavyweight is painted under a clip limited to the region, and the graphics
			    // are always disposed.
			    Graphics g = heavy.getGraphics();
			    
			    g.setClip(x, y, w, h);
			    
			    try {
				heavy.paint(g);
				}
			    finally
				{
				g.dispose();
				}
			    }
			else if(heavy instanceof JComponent)
			    {
			    // A Swing component with a native peer of its own (the toolkit's hidden text
			    // component) paints itself on the event thread; its repaint would come back here.
			    Component self = heavy;
			    Rectangle r = new Rectangle(x, y, w, h);
			    EventQueue.invokeLater(() -> findHeavyweight(self, r.x, r.y, r.width, r.height, true));
			    }
			else
			    heavy.repaint(x, y, w, h);
			}
		    }
		}
	    }
	}

    public boolean isDoubleBufferingEnabled()
	{
	// No double buffering while debugging graphics
	// or while already painting.
	return(!m_debug && !m_painting && super.isDoubleBufferingEnabled());
	}
    
    public static void paint(Graphics g, AgiPaintable pc, Rectangle cliprect)
	{
	if(g_instance != null)
	    g_instance._paint(g, pc, cliprect);
	}

    private void _paint(Graphics g, AgiPaintable pc, Rectangle cliprect)
	{	
	// If the window is being painted, then we
	// clip the coming clip to only what is within
	// the outer edges of the contents of the window
	// so that we don't hit any paints outside of 
	// the insets.
	if(pc instanceof Window)
	    clipToContents((Window)pc, cliprect);

        // In debug mode painting goes through DebugGraphics instead of an offscreen buffer.
        boolean doublebuffered = !m_debug && isDoubleBufferingEnabled();
	
	Image image = null;
	Graphics ig = null;
	int xoffs = cliprect.x;
	int yoffs = cliprect.y;

	try {
	    if(m_print)
		{
		System.out.println("\n%% " + (++m_paintid) + " %%% Paint " +
				   pc.getClass().getName() +
				   ", clip: " + r2s(cliprect) + " ---");
		}
	    
	    if(doublebuffered)
		{
		// The offscreen buffer is tied to a component
		// that still has a peer.
		if(m_offscreenComponent == null ||
		   !m_offscreenComponent.isDisplayable())
		    {
		    m_offscreenComponent = (Component)pc;
		    getOffscreenBuffer(m_offscreenComponent, 1, 1);
		    }
		
		image = getOffscreenBuffer(m_offscreenComponent,
					   cliprect.width, cliprect.height);
		ig = image.getGraphics();
		// After the translation, callers draw in component coordinates while the buffer holds only
		// the clip area, so clip x=10 maps to buffer x=0.
		ig.translate(-cliprect.x, -cliprect.y);
		ig.setClip(cliprect);

		// Clear the damage in the double buffer first.
		Color initbg = ((Component)pc).getBackground();
		// With no background color, the damage is filled red.
		ig.setColor(initbg != null ? initbg : Color.red);
		ig.fillRect(xoffs, yoffs, cliprect.width, cliprect.height);
		}
	    else if(m_debug)
		{
		Graphics dg = g.create();
		DebugGraphics idg = new DebugGraphics(dg);

		idg.setDebugOptions(DebugGraphics.LOG_OPTION);
		ig = idg;
		}
	    else
		ig = g;

	    m_painting = true;

	    doPaint(ig, pc, cliprect);
	    }
	finally {
	    if(doublebuffered)
		{
		// The buffer is copied out even when painting throws, so the screen still gets whatever
		// was drawn.
		g.drawImage(image, xoffs, yoffs, (Component)pc);
		ig.dispose();
		}

	    if(m_debug)
		ig.dispose();

	    m_painting = false;

	    if(m_print)
		{
		System.out.println("\n%% " + m_paintid + " %%% EndPaint " +
				   pc.getClass().getName() +
				   ", clip: " + r2s(cliprect) + " ---");
		}
	    }
	}

    private void doPaint(Graphics g, AgiPaintable pc, Rectangle cliprect)
	{
	walkFrontToBack((Container)pc, cliprect, 0, 0,
			((Component)pc).getWidth(), ((Component)pc).getHeight());
	
	// For all components on the repaint stack, 
	// call paint on the JComponents,
	// paintComponent on the AgiPaintables, and 
	// paint on the others.
	for(RepaintNode node = topOfStack();
	    node != null;
	    node = topOfStack())
	    {
	    g.translate(node.m_xoffset, node.m_yoffset);
	    g.setClip(node.m_rect);
	    
	    if(node.m_jc != null)
		{
		if(m_print)
		    {
		    System.out.println("@@ PAINTj: " +
				       node.m_component.getClass().getName() +
				       " at: [" + node.m_xoffset + ", " + node.m_yoffset + "]" +				       
				       ", damage: " + r2s(node.m_rect));
		    }
		node.m_jc.paint(g);
		}
	    else if(node.m_pc != null)
		{
		if(m_print)
		    {
		    System.out.println("@@ PAINTa: " +
				       node.m_component.getClass().getName() +
				       " at: [" + node.m_xoffset + ", " + node.m_yoffset + "]" +				       
				       ", damage: " + r2s(node.m_rect));
		    }
		node.m_pc.paintComponent(g);
		node.m_pc.paintBorder(g);
		}
	    else
		{
		if(m_print)
		    {
		    System.out.println("@@ PAINTc: " +
				       node.m_component.getClass().getName() +
				       " at: [" + node.m_xoffset + ", " + node.m_yoffset + "]" +				       
				       ", damage: " + r2s(node.m_rect));
		    }
		node.m_component.paint(g);
		}
	    g.translate(-node.m_xoffset, -node.m_yoffset);
	    
	    // Get the node off the list.
	    popNode();
	    }
	// Now we always pop out everything until we're sure that the stack is clean.
	while(topOfStack() != null)
	    popNode();
	}
    
    private Rectangle m_childrect = new Rectangle();
    private boolean m_painting;

    // Here we walk the tree in order and add repaint nodes
    // for all components under the cliprect.
    void walkFrontToBack(Container thecontainer, Rectangle cliprect, int clipx, int clipy,
			 int clipw, int cliph)
	{
	synchronized (thecontainer.getTreeLock())
            {
	    // Offsets accumulate across the recursion and must start at zero for each walk.
	    m_yoffset = 0;
	    m_xoffset = 0;
	    walkTheTree(thecontainer, cliprect, clipx, clipy,
			clipw, cliph, true);
	    }
	}

    boolean walkTheTree(Container thecontainer, Rectangle dmgrect,
			int clipx, int clipy,
			int clipw, int cliph,
			boolean frontsearch)
	{
	int cwidth = thecontainer.getWidth();
	int cheight = thecontainer.getHeight();
	
	if(thecontainer.isVisible()) 
	    {
	    int numchildren = thecontainer.countComponents();

	    int chndx;
	    int endndx;
	    int incr;

	    if(frontsearch)
		{
		chndx = 0;
		// The extra index stands for the container itself, visited after its children, which lie
		// in front of it.
		endndx = numchildren + 1;  // +1 for the container itself
		incr = 1;
		}
	    else
		{
		chndx = numchildren;
		endndx = -1;
		incr = -1;
		}
	    
	    for(; chndx != endndx; chndx += incr)
		{
		Component comp;
		
		if(chndx != numchildren)
		    {
		    comp = thecontainer.getComponent(chndx);
		    
		    if (!comp.isVisible())
			continue;
		    
		    // See if the children bounds intersect with the paint rect.
		    m_childrect.setBounds(comp.getX(), comp.getY(),
					  comp.getWidth(), comp.getHeight());
		    }
		else
		    {
		    comp = thecontainer;
		    m_childrect.setBounds(0, 0, cwidth, cheight);
		    }
		
		int thisxoffset = m_childrect.x;
                int thisyoffset = m_childrect.y;

		// Child Damage rect cannot grow any larger
		// than its parent...
		AtHelper.intersect(m_childrect, dmgrect, m_childrect);
		
                // Lastly, intersect with the clip rect.
                AtHelper.intersect(m_childrect,
				   clipx, clipy,
				   clipw, cliph,
				   m_childrect);

		if(!m_childrect.isEmpty())
		    {
		    // Walk the child trees also if there is a need.
		    dmgrect.x -= thisxoffset;
		    dmgrect.y -= thisyoffset;
		    m_childrect.x -= thisxoffset;
		    m_childrect.y -= thisyoffset;
		    m_xoffset += thisxoffset;
		    m_yoffset += thisyoffset;
		    
		    boolean opaque = true;
		    
		    // Lightweight child containers are walked into; their own background is pushed when
		    // they visit themselves.
		    if (comp instanceof Container &&
			comp != thecontainer &&
			comp.isLightweight())
			{
			// Recurse into a lightweight component.
			if(walkTheTree((Container)comp, dmgrect,
				       m_childrect.x, m_childrect.y,
				       m_childrect.width, m_childrect.height,
				       frontsearch))
			    return(true);
			}
		    else
			{
			if(comp instanceof AgiPaintable)
			    opaque = ((AgiPaintable)comp).isOpaque();
			else if(comp instanceof JComponent)
			    opaque = ((JComponent)comp).isOpaque();
			
			// Heavyweight children paint through their own peers, though an opaque one still
			// removes its area from the damage.
			if(comp != thecontainer && !comp.isLightweight())
			    {
			    // Don't paint heavyweight peers from here.
			    }
			else
			    {
			    if(m_print)
				{
				System.out.println(".. Push " +
						   comp.getClass().getName() +
						   " at: [" + m_xoffset + ", " + m_yoffset + "]" +
						   ", chdamage: " + r2s(m_childrect));
				}
			    pushNode(comp, m_childrect, m_xoffset, m_yoffset); 
			    }
				
			// An opaque component removes its area from the damage.
			if(opaque)
			    {
			    AtHelper.subtract(dmgrect, m_childrect, dmgrect);

			    if(m_print)
				{
				System.out.println(".. Opaque! reduced damage to: " + r2sp(dmgrect));
				}
			    
			    // Once opaque components cover all the damage, nothing further back needs
			    // painting, so the whole walk stops.
			    if(dmgrect.isEmpty())
				return(true);
			    }
			}
		    
		    // Adjust back.
		    dmgrect.x += thisxoffset;
		    dmgrect.y += thisyoffset;
		    m_xoffset -= thisxoffset;
		    m_yoffset -= thisyoffset;
		    }
		}
	    }
	
	// Some damage is still left.
	return(false);
	}

    private Rectangle m_contentsRect = new Rectangle();

    // Stack of nodes to paint, and the free list of reusable nodes.
    RepaintNode m_last;
    RepaintNode m_cachelast;

    private void clipToContents(Window thewindow, Rectangle cliprect)
	{
	Insets insets = thewindow.getInsets();
	    
	// Here, we're only working on the interior of contents for windows.
	m_contentsRect.x = insets.left;
	m_contentsRect.y = insets.top;
	
	// The contents rectangle is the window size less the insets on both sides.
	m_contentsRect.width = thewindow.getWidth() - insets.left - insets.right;
	m_contentsRect.height = thewindow.getHeight() - insets.top - insets.bottom;
	
	Rectangle.intersect(cliprect, m_contentsRect, cliprect);
	}

    private static String r2s(Rectangle r)
	{
	return("[" + r.x + ", " + r.y + ", " + r.width + "x" + r.height + "]");
	}

    private String r2sp(Rectangle r)
	{
	return("[" + (r.x + m_xoffset) + ", " + (r.y + m_yoffset) + ", " +
	       r.width + "x" + r.height + "]");
	}

    private RepaintNode pushNode(Component thecomp, Rectangle dmgrect, int xoffset, int yoffset)
	{
	RepaintNode node;

	if(m_cachelast != null)
	    {
	    node = m_cachelast;
	    m_cachelast = node.m_prev;
	    }
	else
	    node = new RepaintNode(); 
	
	node.init(thecomp, dmgrect, xoffset, yoffset);
	
	// Nodes of descendants whose damage is fully covered
	// by this container's damage are removed from the stack.
	if(node.m_pc == null && node.m_component instanceof Container)
	    {
	    Container cont = (Container)node.m_component;
	    RepaintNode prev = null;
	    RepaintNode rn = m_last;

	    while(rn != null)
		{
		if(cont.isAncestorOf(rn.m_component))
		    {
		    RepaintNode next = rn.m_prev;
		    Rectangle r = rn.m_rect;
		    // The descendant's rectangle is converted into this container's coordinates for the
		    // containment test.
		    if(dmgrect.contains(r.x + rn.m_xoffset - xoffset,
					r.y + rn.m_yoffset - yoffset,
					r.width, r.height))
			{
			if(m_print)
			    {
			    System.out.println(".. Remove " +
					       rn.getClass().getName() +
					       " at: [" + rn.m_xoffset + ", " + rn.m_yoffset + "]");
			    }
			removeNode(rn, prev);
			}
		    else
			prev = rn;
		    rn = next;
		    }
		else
		    {
		    prev = rn;
		    rn = rn.m_prev;
		    }
		}
	    }

	node.m_prev = m_last;
	m_last = node;

	return(node);
	}

    private RepaintNode topOfStack()
	{
	return(m_last);
	}

    private void removeNode(RepaintNode cur, RepaintNode prev)
	{
	if(prev == null)
	    {
	     m_last = cur.m_prev;   
	    }
	else
	    {
	    prev.m_prev = cur.m_prev;
	    }

	freeNode(cur);
	}
    
    private void popNode()
	{
	RepaintNode cur = m_last;

	// Running out of nodes here means pushes and pops are out of step.
	if(cur == null)
	    throw new RuntimeException("RepaintStack Underflow!");

	m_last = cur.m_prev;
	freeNode(cur);
	}

    private void freeNode(RepaintNode cur)
	{
	cur.m_prev = m_cachelast;
        m_cachelast = cur;

	// Since we don't delete the nodes, we need to reset
	// them before they can be put back on the list.
	cur.reset();	
	}
    
    private static AtRepaintManager g_instance;

    private boolean m_print = AtHelper.getDebugFlag(16);
    private boolean m_debug = AtHelper.getDebugFlag(2048);

    private int m_paintid = 0;

    private Component m_offscreenComponent = null;

    private int m_xoffset;
    private int m_yoffset;
}
