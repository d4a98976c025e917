/*
 * Adds no settings beyond the base column's width, visibility, transparency, background color and
 * border type, and creates TViewCellSpacer cells for rows.
 */
package com.syrorio.rt.tview;

import java.awt.Color;

public final class AgoColumnSpacer extends AgoColumnBase
{
 public AgoColumnSpacer()
 {
  super();
 }

 public AgoColumnSpacer(int width, boolean visible, boolean transparent, Color backgroundColor, int borderType)
 {
  super(width, visible, transparent, backgroundColor, borderType);
 }

 public TViewCell instantiateTViewCell(AgoColumnBase columnformat, TViewRowColumnar row, int cellindex)
 {
  return new TViewCellSpacer((AgoColumnSpacer)columnformat, row, cellindex);
 }
}
