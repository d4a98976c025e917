package com.syrorio.rt.application;

import com.syrorio.rt.atlas.AtBorderPanelLayout;
import com.syrorio.rt.atlas.AtFrame;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.form.AgiHelpProcessor;

import java.awt.Component;
import java.awt.Container;

/**
 * AgaFrames are top-level windows that contain a primary component.
 */
public class AgaFrame extends AtFrame implements AgiHelpProcessor {

    /**
     * Optional. While it is null, processHelp reports that help was not handled.
     */
    private AgiHelpProcessor m_helpProcessorProxy;

/* ************************************************************************* *
 * ******************************* Constructors ******************************* *
 * ************************************************************************* */

    /**
     * Shows the given form in a frame with the given title.
     * @param  theForm the form subclass to show in the frame
     * @param  title title for the frame.
     * @return The frame that was opened
     *
     */
    public static AgaFrame showForm(AgfForm theForm, String title) {
        return AgaFrame.showComponent(null, theForm, title, true, -1, -1);
    }

    /**
     * Shows the given component in a frame with the given title.
     * @param  comp   the component
     * @param  title  the title
     * @return The frame that was opened
     */
    public static AgaFrame showComponent(Component comp, String title) {
        return AgaFrame.showComponent(comp, null, title, true, -1, -1);
    }

    /**
     * Shows the given component in a frame with the given title.
     * @param comp   The component to show. If NULL, theForm must be non-NULL.
     * @param theform The form to show. If NULL, comp must be non-NULL.
     * @param title   The title
     * @param resizable is frame resizeable true/false.
     * @param xloc The location that the new frame should be placed. -1,-1 is
     *        autocenter the window.
     * @param yloc The location that the new frame should be placed. -1,-1 is
     *        autocenter the window.
     * @return The frame that was opened
     */
    public static AgaFrame showComponent(
        Component comp, AgfForm theform,
        String title,
        boolean resizable,
        int xloc, int yloc)
    {
        // The constructor turns on auto-centering. It stays on unless a location is given.
        AgaFrame frame = new AgaFrame(title);
        frame.setResizable(resizable);

        // location.
        if(xloc != -1 || yloc != -1){
            AtHelper.setAutoCenterMode(frame, false);
            frame.setLocation(xloc, yloc);
        }

        // When a form is given, its component replaces comp. One of the two must be non-null.
        if (null != theform) {
            comp = theform.getComponent();
            theform.setTopLevelWindow(frame);
        }

        frame.addPrimaryComponent(comp);

        AtHelper.sizeAndShowWindow(frame, null);

        return frame;
    }

    /**
     * Constructs a new AgaFrame with the given title.
     * No popup check is done in this method.
     *
     * @param title The title
     */
    public AgaFrame(String title) {
        super(title);
        AtHelper.setAutoCenterMode(this, true);
    }

/* ************************************************************************* *
 * ******************************** Operations ******************************* *
 * ************************************************************************* */

    /**
     * Adds the given component as a primary component to the frame, placed
     * in a border layout.
     * @param primaryComp The component.
     */
    public void addPrimaryComponent(Component primaryComp) {

        final Container c = getContentPane();
        // Replaces the layout on each call. The component is added under the "Primary" constraint.
        c.setLayout(new AtBorderPanelLayout());
        c.add("Primary", primaryComp);
    }

    // AgiHelpProcessor interface

    public boolean processHelp(Object locData, String form) {
        // Returns false when there is no proxy.
        if (m_helpProcessorProxy == null) return false;

        return m_helpProcessorProxy.processHelp(locData, form);
    }

    /** Sets the delegate that does the real help processing. */
    public void setHelpProcessorProxy(AgiHelpProcessor helpprocessormodule) {
        m_helpProcessorProxy = helpprocessormodule;
    }
}
