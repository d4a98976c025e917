package com.syrorio.rt.atlas;

import javax.swing.JRootPane;

public class AtRootPane extends JRootPane {
    public void reshape(int x, int y, int width, int height)
	{
	boolean shifting = (x != getX() || y != getY());
	super.reshape(x, y, width, height);

	// As in AtPanel, UI flag 32 turns off the child peer adjustments.
	boolean fixit = AtHelper.getUIFlag(32) == false;
	
	// After a move, the child peers are adjusted
	// to the new location.
	if(shifting && isDisplayable() && fixit)
	    AtHelper.adjustChildPeerLocations(this, true);	
	}
}
