/*
 * An abstract Swing border whose four margin getters define its insets and its total width and
 * height, with painting delegated to drawBorder. Subclasses supply the margins and the drawing.
 * paintBorder and getBorderInsets adapt them to the Border interface, and the border reports
 * itself opaque.
 */
package com.syrorio.rt.atlas;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/*
 * Encapsulates the logic required to draw a border in the 2C window system
 */
public abstract class AtBorder implements javax.swing.border.Border
{
public abstract void drawBorder( Component c, Graphics ctx,
    int x, int y, int w, int h);

public abstract int getLeftMargin();

public abstract int getRightMargin();

public abstract int getTopMargin();

public abstract int getBottomMargin();

public int getBorderHeight() { return getTopMargin()+getBottomMargin(); }

public int getBorderWidth() { return getLeftMargin()+getRightMargin(); }

public void paintBorder( Component c, Graphics g, int x, int y, int width, int height)
  {
  drawBorder( c, g, x, y, width, height);
  }

  /**
   * 
   * @see javax.swing.border.Border#getBorderInsets(Component)
   */
  public Insets getBorderInsets( Component c)
    {
    // Insets take top, left, bottom, right in that order.
    Insets i = new Insets(getTopMargin(), getLeftMargin(), getBottomMargin(), getRightMargin());
    return i;
    }

  public boolean isBorderOpaque()
    {
    return true;
    }
}
