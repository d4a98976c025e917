package com.syrorio.rt.application;

import com.syrorio.rt.atlas.AtDialog;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.form.AgfForm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowListener;

/**
 * A convenience subclass of {@link AtDialog} for showing forms and
 * components in a dialog.
 */
public class AgaDialog extends AtDialog {
    /**
     * The class currently being shown.
     * Used to try to break infinite recursions.
     */
    private static Class m_lastclass;

    /**
     * shows a form in a dialog and waits for the user to close it
     *
     * @param forcontainer parent frame or window
     * @param theform the form subclass to show in the dialog
     * @param title title for the dialog.
     * @return object which the dialog wants to return after it is closed
     *
     */
    public static Object showFormModally(Container forcontainer,
            AgfForm theform,
            String title) {
        // Throws when popups are disabled, so nothing is shown.
        AgfAlert.checkPopups("form", title);
        return showComponent (forcontainer, theform, null, title,
                true, false, -1, -1, null);
    }

    /**
     * shows a component in a dialog and waits for the user to close it
     *
     * @param forcontainer parent frame or window
     * @param thecomp the component to show in the dialog
     * @param title title for the dialog.
     * @return object which the dialog wants to return after it is closed
     *
     */
    public static Object showComponentModally(Container forcontainer,
            Component thecomp,
            String title) {
        AgfAlert.checkPopups(null, title);
        return showComponent (forcontainer, null, thecomp, title,
                true, false, -1, -1, null);
    }

    /**
     * shows a form or component in a dialog
     *
     * @param forcontainer parent frame or window
     * @param theform the form to show, or null to show thecomp
     * @param thecomp the component to show in the dialog
     * @param title title for the dialog.
     * @param modal is the dialog modal true/false.
     * @param resizable is dialog resizeable true/false.
     * @param xloc the location that the new dialog should be placed. -1,-1 is
     * autocenter the window relative to its parent.
     * @param yloc the location that the new dialog should be placed. -1,-1 is
     * autocenter the window relative to its parent.
     * @return object which the dialog wants to return after it is closed
     */
    public static Object showComponent(Container forcontainer,
            AgfForm theform,
            Component thecomp,
            String title,
            boolean modal,
            boolean resizable,
            int xloc,
            int yloc) {
        AgfAlert.checkPopups(null, title);
        return showComponent (forcontainer, theform, thecomp, title,
                modal, resizable, xloc, yloc, null);
    }

    /**
     * internal
     */
    public static Object showComponent(Container forcontainer,
            AgfForm theformi,
            Component thecompi,
            String title,
            boolean modal,
            boolean resizable,
            int xloc,
            int yloc,
            AgaDialog adialog) {
        // The public overloads have already run this check. It is repeated here for callers that
        // use this overload directly.
        AgfAlert.checkPopups(null, title);

        // find the enclosing dialog or frame
        while (forcontainer != null && !(forcontainer instanceof Dialog) &&
                !(forcontainer instanceof Frame)) {
            // Walks up until it reaches a Dialog or a Frame. If neither is found, forcontainer
            // ends up null and the dialog is created with no owner.
            forcontainer = forcontainer.getParent();
        }

        // preserve this information for nested calls.
        Class oldclass = m_lastclass;

        // One of theformi or thecompi must be non-null, otherwise this throws.
        final Class newclass = theformi != null ? theformi.getClass() :
            thecompi.getClass();
        Object returnval = null;

        // if this class is already being shown, just return.
        if (m_lastclass == null || !newclass.equals(m_lastclass)) {
            try {

                m_lastclass = newclass;

                // create new dialog if needed.
                if (adialog == null) {
                    if (forcontainer instanceof Dialog) {
                        adialog = new AgaDialog((Dialog)forcontainer, title, modal);
                    }
                    else {
                        // Also used when forcontainer is null.
                        adialog = new AgaDialog((Frame)forcontainer, title, modal);
                    }
                }

                // decide if form is resizable.
                adialog.setResizable (resizable);

                // location.
                if (xloc == -1 && yloc == -1) {
                    AtHelper.setAutoCenterMode(adialog, true);
                }
                else {
                    AtHelper.setAutoCenterMode (adialog, false);
                    adialog.setLocation(xloc, yloc);
                }

                WindowListener listener = null;
                Component comp = thecompi;
                // For a form, its component is shown and the form is told which window owns it. A
                // plain component gets window events only if it implements WindowListener.
                if (theformi != null) {
                    comp = theformi.getComponent();
                    theformi.setTopLevelWindow(adialog);
                }
                else if (comp instanceof WindowListener )
                    listener = (WindowListener) comp;
                returnval = adialog.show(comp, listener);
            }
            finally {
                // Restored even if show throws, so a failed dialog does not block later dialogs of
                // the same class.
                m_lastclass = oldclass;
            }
        }
        return returnval;
    }

    /**
     * Creates a new {@link AgaDialog} with the specified Frame owner, title,
     * and modality, in the center of its parent.
     */
    public AgaDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        setResizable (false);
        AtHelper.setAutoCenterMode(this, true);
    }

    /**
     * Creates a new {@link AgaDialog} with the specified Dialog owner, title,
     * and modality, in the center of its parent.
     */
    public AgaDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        setResizable (false);
        AtHelper.setAutoCenterMode(this, true);
    }
}
