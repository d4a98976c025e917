/*
 * Receives a unit's repaint requests and AgiHTMLUndoable change notifications.
 */
package com.syrorio.rt.rteditor;

public interface AgiHTMLEditor
    {
        void notifyRepaint(AgiHTMLUnit theUnit);
        void notifyUndoableChange(AgiHTMLUndoable change);
    }
