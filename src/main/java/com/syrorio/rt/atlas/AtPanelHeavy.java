package com.syrorio.rt.atlas;

import java.awt.Graphics;
import java.awt.Panel;

import javax.swing.RepaintManager;

/**
 * The AtPanelHeavy class is a heavyweight component that
 * is basically a Panel with paint overrides.  It is
 * heavyweight so that lightweight components can nest
 * within it.
 *
 * It turns our heavyweight paint requests into lightweight
 * paint requests through the AtRepaintManager.
 */
public class AtPanelHeavy extends Panel 
  implements AgiPaintable
{
    /** Constructs an AtPanelHeavy. */
    public AtPanelHeavy()
	{

	}

    // Painting goes through the AtRepaintManager
    // when it is installed.
   public final void paint(Graphics g)
	{
	RepaintManager rm = RepaintManager.currentManager(this);
	if(rm instanceof AtRepaintManager)
	    {
	    // The clip is given in this panel's coordinates, and the manager paints the lightweight
	    // children inside it.
	    AtRepaintManager.paint(g, this, g.getClipBounds());
	    }
	else
	    super.paint(g);
	}

    // Paints without clearing the background first.
    public void update(Graphics g)
	{
	paint(g);
	}

    public void paintComponent(Graphics g)
	{

	}
    
    public void paintBorder(Graphics g)
	{

	}
    
    // We are always opaque so that nothing 
    // that we are above needs to paint 
    // before we paint.
    public boolean isOpaque()
	{
	// Being opaque stops the tree walk from painting anything that lies behind this panel.
	return(true);
	}

}
