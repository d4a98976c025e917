package com.syrorio.rt.gui;

import com.syrorio.rt.atlas.AtBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class PvBorderShadow extends AtBorder
{
    /**
     * Constructor, creating a shadow border with offsets of 2 pixels and no background.
     */
    public PvBorderShadow()
    {
        this(2, null);
    }

    /**
     * Constructor, creating a shadow border with a 1 pixel thick shadow.
     */
    public PvBorderShadow(int offsets, Color backgroundColor)
    {
        this(Color.lightGray, Color.black, new Color(162, 162, 162), 1, offsets, backgroundColor);
    }

    /**
     * Constructor
     * @param topLeft the color of the top and left lines
     * @param bottomRight the color of the bottom and right lines
     * @param shadow the color of the shadow
     * @param shadowThickness the thickness of the shadow
     * @param offsets the extra margin on each side
     * @param backgroundColor the fill color, or null for none
     */
    public PvBorderShadow(Color topLeft, Color bottomRight, Color shadow, int shadowThickness, int offsets, Color backgroundColor)
    {
        m_topLeft = topLeft;
        m_bottomRight = bottomRight;
        m_shadow = shadow;
        m_shadowThickness = shadowThickness;
        m_offsets = offsets;
        m_backgroundColor = backgroundColor;
    }

    // ------------------------------------------------------------------------
    //
    // Implementation of AtBorder
    //
    // ------------------------------------------------------------------------

    /**
     * @return the size of the border
     */
    public int getLeftMargin()
    {
        return 1 + m_offsets;
    }

    /**
     * @return the size of the border
     */
    public int getTopMargin()
    {
        return 1 + m_offsets;
    }

    /**
     * @return the size of the border
     */
    public int getRightMargin()
    {
        // The right and bottom margins also reserve room for the shadow; the top and left have
        // only the line.
        return 1 + m_shadowThickness + m_offsets;
    }

    /**
     * @return the size of the border
     */
    public int getBottomMargin()
    {
        return 1 + m_shadowThickness + m_offsets;
    }

    /**
     * Paints the border for the specified component with the specified position and size, and
     * with this border.
     * @param c the component for which this border is being painted
     * @param g the paint graphics
     * @param x the x position of the painted border
     * @param y the y position of the painted border
     * @param width the width of the painted border
     * @param height the height of the painted border
     */
    public void drawBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        // Control the x and y accordingly to support Graphics.drawLine().
        int right = x + width - getRightMargin() + m_offsets;
        int bottom = y + height - getBottomMargin() + m_offsets;

        // The background fills the whole area first, so the lines and shadow paint over it.
        if (m_backgroundColor != null) {
            g.setColor(m_backgroundColor);
            g.fillRect(x, y, width, height);
        }

        g.setColor(m_topLeft);
        // These lines run to x+width and y+height, one pixel past the painted area.
        g.drawLine(x, y, x + width, y);
        g.drawLine(x, y, x, y + height);

        g.setColor(m_bottomRight);
        g.drawLine(x + 1, bottom, right, bottom);
        g.drawLine(right, y + 1, right, bottom);

        g.setColor(m_shadow);
        // The shadow is shifted by one pixel and keeps the full width, so it also extends past the
        // area by that pixel plus the offsets.
        g.fillRect(x + 1, bottom + 1, width, m_shadowThickness);
        g.fillRect(right + 1, y + 1, m_shadowThickness, height);
    }

    private Color m_topLeft, m_bottomRight;

    // The color to use for the shadow.
    private Color m_shadow;

    // The thickness of the shadow.
    private int m_shadowThickness;

    private int m_offsets;

    private Color m_backgroundColor;
}
