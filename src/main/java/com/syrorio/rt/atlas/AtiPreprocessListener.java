package com.syrorio.rt.atlas;

import java.awt.AWTEvent;

/**
 * Interface for all classes which want to pre-handle AWT events.
 */
public interface AtiPreprocessListener
    {
    /**
     * Pre-process an event.
     *
     * @param event AWT event to be processed
     * @return true if the event has been handled by the listener, false if is should be processed normally
     */
    public boolean preprocessEvent(AWTEvent event);
    }
