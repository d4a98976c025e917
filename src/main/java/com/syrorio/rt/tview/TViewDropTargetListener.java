/*
 * Drop callbacks for a view; apart from exit, each one receives the AWT event, a view selection
 * identifier and a clone or reject-drop flag.
 */
package com.syrorio.rt.tview;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

public interface TViewDropTargetListener {
    void dropEnter(DropTargetDragEvent dropevent, TViewSelectionIdentifier selectionid, boolean clone);
    void dropOver(DropTargetDragEvent dropevent, TViewSelectionIdentifier selectionid, boolean rejectdrop);
    void dropExit(DropTargetEvent dropevent);
    void drop(DropTargetDropEvent dropevent, TViewSelectionIdentifier selectionid, boolean rejectdrop);
}
