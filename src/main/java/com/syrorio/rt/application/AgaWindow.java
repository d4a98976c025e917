package com.syrorio.rt.application;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtWindow;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.gui.GC;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;

/**
 * An {@link AgaWindow} is a window without decorations, toolbars,
 * and menus.
 */
public class AgaWindow extends AtWindow {

/* ************************************************************************* *
 * ******************************* Constructors ******************************* *
 * ************************************************************************* */

    /**
     * Shows the given form inside an instance of this class with the given parent.
     * @param parent The parent for this class, usually the main frame of the
     *        application.
     * @param theForm The form to show. Must be non-NULL.
     * @return The window that was opened
     */
    public static AgaWindow showForm(Frame parent, AgfForm theForm) {
        return AgaWindow.showInWindow(parent, null, theForm, -1, -1);
    }

    /**
     * Shows the given component inside an instance of this class with the given parent.
     * @param parent The parent for this class, usually the main frame of the
     *        application.
     * @param comp The component.
     * @return The window that was opened
     */
    public static AgaWindow showComponent(Frame parent, Component comp) {
        return AgaWindow.showInWindow(parent, comp, null, -1, -1);
    }

    /**
     * Shows either the given component or the given form inside an instance
     * of this class with the given parent and at the given location.
     * @param parent The parent for this class, usually the main frame of the
     *        application.
     * @param comp   The component. If NULL, theForm must be non-NULL.
     * @param theform The form. If NULL, comp must be non-NULL.
     * @param xloc The x-position of the new window.
     * @param yloc The y-position of the new window.
     * @return The window that was opened
     */
    public static AgaWindow showInWindow(
            Frame parent, Component comp, AgfForm theform, int xloc, int yloc) {
        // A window without decorations. Sizing and placement are done by hand below, and layout()
        // is overridden to do nothing so they are not undone.
        AgaWindow aWin = new AgaWindow(parent);

        // When a form is given, its component replaces comp. One of the two must be non-null.
        if (null != theform) {
            comp = theform.getComponent();
            theform.setTopLevelWindow(aWin);
        }

        // Shown before it is sized. The bounds set below are applied to the visible window.
        aWin.show();
        // size the window to fit the component.
        Dimension dim = comp.size();
        AtHelper.adjustDimensionforContentSize(aWin, dim);

        // center the window on the screen unless a location is given
        Dimension screenSize = GC.screenSize();
        // Centering happens only when both are -1. Example: a 1024x768 screen and a 400x300 size
        // give x = 312, y = 234.
        if (xloc == -1 && yloc == -1) {
            xloc = (screenSize.width - dim.width) / 2;
            yloc = (screenSize.height - dim.height) / 2;
        }
        aWin.reshape(xloc, yloc, dim.width, dim.height);
        Insets insets = aWin.insets();
        aWin.getContentPane().add(comp);
        // Offsets the component by the window insets so it does not sit under the border.
        comp.move(insets.left, insets.top);
        return aWin;
    }

    /**
     * Creates a new {@link AgaWindow}.
     * @param owner The parent frame.
     */
    public AgaWindow(Frame owner) {
        super(owner);
    }

/* ************************************************************************* *
 * ******************************** Operations ******************************* *
 * ************************************************************************* */

    /**
     * Do nothing so we don't changed our size.
     */
    public void layout()
    {
    }
}
