package com.syrorio.rt.form;

/**
 * Designers only use. Serves as an interface between the designer and the
 * controls loaded within the GUI being designed. Controls sometimes need to
 * respond to this information.
 */
public interface AgiDesignEventFilter {
    /**
     * Value indicating that we want to consume the mouse down event. The
     * control in the design realm should not forward the event.
     */
    int CONSUME     = 0;
    /**
     * Value indicated we need to consume the mouse down, but we still
     * want to put the object into the design time "dragging" state.
     */
    int DESIGN      = 1;
    /**
     * Value indicating that we want to act as if we are not here. The event
     * should be handled as if it originated in the same level as the control
     * being processed.
     */
    int TRANSPARENT = 2;
    /**
     * Value indicating that we want to deliver the event. This will
     * allow the AgoGUIEditor listeners to actually receive the event.
     */
    int DELIVER     = 3;

    /**
     * Method used to eat mouse events during design time.
     * @param x x coordinate of the mouse press event
     * @param y y coordinate of the mouse press event
     * @param modifiers modifiers associated with the mouse press event
     * @param clickCount number of clicks associated with the mouse press event
     * @return int which indicates what to do with an event
     */
    int filterMouseDownEvent(int x, int y, int modifiers, int clickCount);
}
