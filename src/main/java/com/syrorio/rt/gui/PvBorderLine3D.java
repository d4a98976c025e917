package com.syrorio.rt.gui;

import com.syrorio.rt.atlas.AtBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * A classic 3D border.
 */
public class PvBorderLine3D extends AtBorder
{
    /**
     * The color to use for the light side of the shadow.
     */
    public static final Color LIGHT_COLOR = new Color(232, 232, 232);

    /**
     * The color to use for the dark side of the shadow.
     */
    public static final Color DARK_COLOR = new Color(100, 100, 100);

    /**
     * Constructor, creating a raised border with the default colors.
     */
    public PvBorderLine3D()
    {
        this(LIGHT_COLOR, DARK_COLOR, true);
    }

    /**
     * Constructor, creating a raised border with colors derived from the base color.
     */
    public PvBorderLine3D(Color basecolor)
    {
        this(basecolor.brighter(), basecolor.darker(), true);
    }

    /**
     * Constructor, creating a border with the default colors.
     */
    public PvBorderLine3D(boolean raised)
    {
        this(LIGHT_COLOR, DARK_COLOR, raised);
    }

    /**
     * Constructor
     * @param raised Border orientation, true=raised, false=lowered.
     */
    public PvBorderLine3D(Color lightcolor, Color darkcolor, boolean raised)
    {
        m_lightcolor = lightcolor;
        m_darkcolor = darkcolor;
        m_raised = raised;
    }

    // ------------------------------------------------------------------------
    //
    // Object interface
    //
    // ------------------------------------------------------------------------

    /**
     * Sets the base color to be used.
     * @param basecolor the color to use.
     */
    public void setBaseColor(Color basecolor)
    {
        // Derives both colors from the base; basecolor must not be null. The orientation is
        // unchanged.
        m_darkcolor = basecolor.darker();
        m_lightcolor = basecolor.brighter();
    }

    /**
     * @return Color the color used for the light part.
     */
    public Color getLightColor() { return m_lightcolor; }

    /**
     * Sets the color to be used for the light part.
     * @param color the color to use for the light part.
     */
    public void setLightColor(Color color)
    {
        m_lightcolor = color;
    }

    /**
     * @return the color used for the dark part.
     */
    public Color getDarkColor() { return m_darkcolor; }

    /**
     * Sets the color to be used for the dark part.
     * @param color the color to use for the dark part.
     */
    public void setDarkColor(Color color)
    {
        m_darkcolor = color;
    }

    /**
     * @return boolean the orientation of the border, true=raised false=lowered
     */
    public boolean getRaised() { return m_raised; }
    /**
     * Sets the orientation of the border.
     * @param raised true=raised, false=lowered border.
     */
    public void setRaised(boolean raised)
    {
        m_raised = raised;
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
        // Always a one-pixel border, whatever the colors or orientation.
        return 1;
    }
    /**
     * @return the size of the border
     */
    public int getRightMargin()
    {
        return 1;
    }
    /**
     * @return the size of the border
     */
    public int getTopMargin()
    {
        return 1;
    }
    /**
     * @return the size of the border
     */
    public int getBottomMargin()
    {
        return 1;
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
    public void drawBorder(Component c,
                           Graphics g,
                           int x,
                           int y,
                           int width,
                           int height)
    {
        // Control the x and y accordingly to support Graphics.drawLine().
        int right = x + width - 1;
        // Clamps so that a zero or negative width or height still yields a valid one-pixel
        // coordinate.
        if (right < x)
            right = x;

        int bottom = y + height - 1;
        if (bottom < y)
            bottom = y;

        // Draw the shadows.
        g.setColor(m_raised ? m_lightcolor : m_darkcolor);
        // Top and left lines stop one pixel short, so the corners belong to the second color.
        g.drawLine(x, y, right - 1, y);
        g.drawLine(x, y, x, bottom - 1);
        // Raised gives light top-left and dark bottom-right; lowered swaps them.
        g.setColor(m_raised ? m_darkcolor : m_lightcolor);
        // The bottom line spans the full width, including both bottom corners.
        g.drawLine(x, bottom, right, bottom);
        g.drawLine(right, y, right, bottom - 1);
    }

    // The color to use for the light part of the border.
    private Color m_lightcolor;

    // The color to use for the dark part of the border.
    private Color m_darkcolor;

    // The orientation of the border.
    private boolean m_raised;
}
