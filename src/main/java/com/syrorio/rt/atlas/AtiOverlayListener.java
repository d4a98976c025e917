package com.syrorio.rt.atlas;

import java.awt.Component;
import java.awt.Graphics;

/**
 * AtiOverlayListener interface is used by the Atlas RepaintManager to allow
 * components to custom paint or overpaint operations at the end of a repaint
 * cycle.
 *
 */
public interface AtiOverlayListener
    {
    /**
     * Perform a "custom" paint operation on whatever the component wants.
     *
     * @param component Component to paint on.
     * @param g Graphics to use for the painting.
     */
    public void paintOverlay(Component component, Graphics g);
    }
