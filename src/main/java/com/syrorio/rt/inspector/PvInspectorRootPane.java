package com.syrorio.rt.inspector;

import com.syrorio.rt.atlas.AtRootPane;

import javax.swing.JButton;

/**
  A class to override the root pane's setDefaultButton method so that
  the root pane's default button will not be reset.<br>
 */

class PvInspectorRootPane extends AtRootPane
{
  /**
   * Left empty on purpose: any call to set a default button is dropped, so Enter is not taken over
   * by a button.
   */
  public void setDefaultButton(JButton button)
  {
  }
}
