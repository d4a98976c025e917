package com.syrorio.rt.tview;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class builds the layout for an empty spacer cell in a TView.
 */

public final class TViewCellSpacer extends TViewCell
{
    /**
     * A spacer has no value of its own and paints only what the base cell paints.
     */
    public TViewCellSpacer(AgoColumnSpacer columnformat,
        TViewRowColumnar row, int cellindex)
    {
        super(columnformat, row, cellindex);
    }

    public void draw(Graphics g, int x, int y, int height,
        Rectangle boundingrect, boolean hidecaret)
    {
        super.draw(g, x, y, height, boundingrect, hidecaret);
    }
}
