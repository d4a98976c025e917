package com.syrorio.rt.inspector;

import com.syrorio.rt.application.AgaDialog;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JRootPane;

/**
  A dialog that uses a PvInspectorRootPane, so that the root pane's
  default button is not changed.
 */

class PvInspectorDialog extends AgaDialog
{
  PvInspectorDialog(Frame owner, String title, boolean modal)
  {
    // Construction passes straight to AgaDialog; only the root pane differs.
    super(owner, title, modal);
  }
  
  PvInspectorDialog(Dialog owner, String title, boolean modal)
  {
    super(owner, title, modal);
  }
  
  /**
   * Swing calls this while building the dialog, so the overridden root pane is in place before any
   * default button is set.
   */
  protected JRootPane createRootPane()
  {
    return new PvInspectorRootPane();
  }
}
