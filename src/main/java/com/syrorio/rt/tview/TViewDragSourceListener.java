/*
 * Adds to the AWT drag-source listener a callback that returns the Transferable for a dragged view
 * item, given its selection identifier.
 */
package com.syrorio.rt.tview;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceListener;

public interface TViewDragSourceListener extends DragSourceListener {
    Transferable getDraggable(TViewSelectionIdentifier sourcerowid, Object draggable);
}
