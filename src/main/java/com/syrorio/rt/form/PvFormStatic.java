package com.syrorio.rt.form;

import com.syrorio.rt.gui.PvIC;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

class PvFormStatic
{
	/**
	 * Initialized once when the class loads, from FormRsrc.
	 */
	private static PvIC m_IC = FormRsrc.getIC();

	// get image for user
    public static Image getImage(int index)
    {
    	return m_IC.getImage(index);
    }

	// map a rectangle to the coordinates of a container
	public static void mapToContainer(Rectangle r, Component control,
		Container container)
	{
		// Measured from the control's parent, because r is expressed in the parent's coordinates.
		// Both components must be showing on screen, or getLocationOnScreen throws.
		Point a = control.getParent().getLocationOnScreen();
		Point b = container.getLocationOnScreen();
        // This shifts r by the difference between the parent and container origins. For example,
        // with the parent at (100,50) and the container at (120,80), r moves by (-20,-30).
        r.translate(a.x - b.x, a.y - b.y);
	}

}   // end of PvFormStatic class
