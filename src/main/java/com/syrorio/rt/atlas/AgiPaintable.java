package com.syrorio.rt.atlas;

import java.awt.Graphics;

/**
 * This interface is used by our custom RepaintManager.
**/
public interface AgiPaintable
{
    /**
     * Called by the custom RepaintManager to paint the component body.
     */
    public void paintComponent(Graphics g);

    public void paintBorder(Graphics g);

    public boolean isOpaque();
}
