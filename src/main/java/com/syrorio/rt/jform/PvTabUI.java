/*
 * Exposes the basic tabbed pane UI's protected shadow, dark shadow and highlight colours and
 * content border insets to package code; setColors leaves any colour passed as null unchanged.
 */
package com.syrorio.rt.jform;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

class PvTabUI extends BasicTabbedPaneUI {

  public void setColors(Color ls, Color ss, Color ds) {
    if (ls != null) {
      lightHighlight = ls;
    }
    if (ss != null) {
      shadow = ss;
    }
    if (ds != null) {
      darkShadow = ds;
    }
  }

  Color getShadowColor() {
    return shadow;
  }

  Color getDarkShadowColor() {
    return darkShadow;
  }

  Color getLightHighlightColor() {
    return lightHighlight;
  }

  void setContentBorderInsets(Insets i) {
    contentBorderInsets = i;
  }
}
