package com.syrorio.rt.gui;

import com.syrorio.rt.atlas.AtBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * A bezel border that is drawn raised, lowered or grooved.
 */
public class PvBorderBezel extends AtBorder
{

    /**
     * @see AtBorder#getLeftMargin
     */
    public int getLeftMargin()
    {
        return LM;
    }
    /**
     * @see AtBorder#getTopMargin
     */
    public int getTopMargin()
    {
        return TM;
    }
    /**
     * @see AtBorder#getRightMargin
     */
    public int getRightMargin()
    {
        return RM;
    }
    /**
     * @see AtBorder#getBottomMargin
     */
    public int getBottomMargin()
    {
        return BM;
    }

    /**
     * These margins are public, mutable and static, so a change affects every instance.
     */
    public static int LM = 2;
    public static int RM = 2;
    public static int TM = 2;
    public static int BM = 2;

    /**
     * Values for the bezel type. Any other value makes drawBorder paint nothing.
     */
    public static final int RAISED  = 0;
    public static final int LOWERED = 1;
    public static final int GROOVED = 2;

    static final Color gray218 = new Color(218, 218, 218);
    static final Color gray165 = new Color(165, 165, 165);
    static final Color gray143 = new Color(143, 143, 143);

    public PvBorderBezel(int bezeltype, Color color)
    {
        // The highlight and shadow colors are derived from the one color given; color must not be
        // null.
        this(bezeltype, color, color.brighter(), color.darker());
    }

    public PvBorderBezel(int bezeltype, Color basecolor, Color brightcolor, Color darkcolor)
    {
        m_bezeltype = bezeltype;
        m_basecolor = basecolor;
        m_brightcolor = brightcolor;
        m_darkcolor = darkcolor;
    }

    /**
     * Paints the border for the specified component with the
     * specified position and size, according to the bezel type.
     * @param c the component for which this border is being painted
     * @param g the paint graphics
     * @param x the x position of the painted border
     * @param y the y position of the painted border
     * @param width the width of the painted border
     * @param height the height of the painted border
     */
    public void drawBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        switch (m_bezeltype)
        {
            case RAISED :
                drawBezel(g, x, y, width, height, true);
                break;
            case LOWERED :
                drawBezel(g, x, y, width, height, false);
                break;
            case GROOVED :
                drawGroovedBezel(g, x, y, width, height);
                break;
        }
    }

    public void drawBezel(Graphics g, int x, int y, int width, int height,
                          boolean raised)
    {
        // Zero width or height paints nothing. Negative sizes are not rejected.
        if (width == 0 || height == 0)
            return;

        // Outer ring, top and left edges. Raised uses the base color, lowered uses the dark color.
        g.setColor(raised ? m_basecolor : m_darkcolor);
        g.fillRect(x, y, width-1, 1);
        g.fillRect(x, y+1, 1, height-1);

        // Outer bottom and right edges span the full size, so they cover the corners that the top
        // and left edges leave out.
        g.setColor(raised ? Color.black : m_brightcolor);
        g.fillRect(x, y+height-1, width, 1);
        g.fillRect(x+width-1, y, 1, height);

        // Moves in one pixel for the inner ring. The colors are swapped relative to the outer
        // ring, giving a two-pixel bezel that matches the margins of 2.
        x++;
        y++;
        width -= 2;
        height -= 2;

        g.setColor(!raised ? Color.black : m_brightcolor);
        g.fillRect(x, y, width-1, 1);
        g.fillRect(x, y+1, 1, height-1);

        g.setColor(!raised ? m_basecolor : m_darkcolor);
        g.fillRect(x, y+height-1, width, 1);
        g.fillRect(x+width-1, y, 1, height);
    }

    // Draw a grooved bezel.
    public void drawGroovedBezel(Graphics g, int x, int y, int width, int height)
    {
        if (width == 0 || height == 0)
            return;

        // The bright rectangle is offset by one pixel under the dark one, so each edge looks like
        // an etched groove.
        g.setColor(m_brightcolor);
        g.drawRect( x+1, y+1, width-2, height-2 );

        // Create dots on top-right and bottom-left of the rectangle.
        oneDot( g, x+width-2, y );
        oneDot( g, x, y+height-2 );

        g.setColor(m_darkcolor);
        g.drawRect( x, y, width-2, height-2 );
    }

    private void oneDot(Graphics g, int x, int y)
    {
        g.drawLine( x, y, x+1, y+1 );
    }

    private int m_bezeltype;
    private Color m_basecolor;
    private Color m_brightcolor;
    private Color m_darkcolor;
}
