package com.syrorio.rt.gui;

import com.syrorio.rt.atlas.AtBorder;
import com.syrorio.rt.atlas.AtImageHelper;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A classic 3D border.
 */
public class PvBorderImage3DBackground extends AtBorder
{
    /**
     * Constructor
     * @param raised true=raised border, false=lowered
     */
    public PvBorderImage3DBackground(boolean raised)
    {
        m_raised = raised;
    }

    /**
     * Constructor
     * @param raised true=raised border, false=lowered
     * @param atBottom true to use the lower panel border images
     */
    public PvBorderImage3DBackground(boolean raised, boolean atBottom)
    {
        m_raised = raised;
        m_atBottom = atBottom;
    }

    public PvBorderImage3DBackground(boolean raised, boolean atBottom, boolean halfSize)
    {
        m_raised = raised;
        m_atBottom = atBottom;
        m_halfSize = halfSize;
    }

    // ------------------------------------------------------------------------
    //
    // Implementation of AtBorder
    //
    // ------------------------------------------------------------------------

    /**
     * @see AtBorder#getLeftMargin
     */
    public int getLeftMargin()
    {
        return BORDER_SIZE;
    }
    /**
     * @see AtBorder#getRightMargin
     */
    public int getRightMargin()
    {
        return BORDER_SIZE;
    }
    /**
     * @see AtBorder#getTopMargin
     */
    public int getTopMargin()
    {
        return BORDER_SIZE;
    }
    /**
     * @see AtBorder#getBottomMargin
     */
    public int getBottomMargin()
    {
        return BORDER_SIZE;
    }
    /**
     * Paints the border for the specified component with the
     * specified position and size, and with this border.
     * @param c the component for which this border is being painted
     * @param g the paint graphics
     * @param x the x position of the painted border
     * @param y the y position of the painted border
     * @param width the width of the painted border
     * @param height the height of the painted border
     */
    public void drawBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        prepareBorderImages(c, width, height);
        if (m_imagetop != null)
            g.drawImage(m_imagetop,    x,          y,                       c);
        if (m_imageleft != null)
            g.drawImage(m_imageleft,   x,          y + BORDER_SIZE,        c);
        if (m_imageright != null)
            g.drawImage(m_imageright,  x + width - BORDER_SIZE, y + BORDER_SIZE, c);
        if (m_imagebottom != null)
            g.drawImage(m_imagebottom, x,          y + height - BORDER_SIZE, c);
    }

    // ------------------------------------------------------------------------
    //
    // Image preparation
    //
    // ------------------------------------------------------------------------


    /**
     * Prepares the four border images according to component width and height.
     * This method will cache the prepared
     * border images, so the image source of each border image will not be
     * consulted unless the component width or height change.
     * @param c the component for which this border is being prepared
     * @param width the component's width
     * @param height the component's height
     */
    private void prepareBorderImages ( Component c, int width, int height)
    {
        // Check if we already perpared it.
        if (width == m_width && height == m_height)
            return;

        m_width = width;
        m_height = height;

        Image imageCenter = SysImages.getImage(18);
        Image imageTopEdge, imageSide, imageCorner;
        if (m_atBottom)
        {
            imageTopEdge = SysImages.getImage(21);
            imageSide = SysImages.getImage(22);
            imageCorner = SysImages.getImage(24);
        }
        else
        {
            imageTopEdge = SysImages.getImage(20);
            imageSide = SysImages.getImage(19);
            imageCorner = SysImages.getImage(17);
            if (m_halfSize)
                imageCenter = SysImages.getImage(23);
        }

        // Blocks until the images load, because they are drawn immediately into offscreen buffers.
        AtImageHelper.waitForComplete(imageTopEdge, null);
        AtImageHelper.waitForComplete(imageCenter, null);
        AtImageHelper.waitForComplete(imageSide, null);
        AtImageHelper.waitForComplete(imageCorner, null);

        int x;

        // Top and bottom edge.
        m_imagetop = c.createImage(width, BORDER_SIZE);
        m_imagebottom = c.createImage(width, BORDER_SIZE);
        Graphics g1 = m_imagetop.getGraphics();
        Graphics g2 = m_imagebottom.getGraphics();
        // Tiles the 50-pixel edge image across the width. The last tile is clipped by the buffer
        // edge.
        for (x = 0; x < width; x += HBORDER_LENGTH)
        {
            g1.drawImage(m_raised ? imageTopEdge : imageCenter, x, 0, null);
            g2.drawImage(m_raised ? imageCenter : imageTopEdge, x, 0, null);
        }
        if (m_raised)
            g1.drawImage(imageCorner, width - 3, 0, null);
        else
            g2.drawImage(imageCorner, 0, -(HBORDER_LENGTH-3), null);
        g1.dispose();
        g2.dispose();

        // Left and right edge.
        int y;
        // The side strips exclude the top and bottom strips. For example, height 20 gives 14 rows.
        int currentHeight = height -2 * BORDER_SIZE;
        // At heights of 6 or less, the side images are not rebuilt. Old ones from a larger size
        // may remain and be drawn.
        if (currentHeight > 0)
        {
            m_imageleft = c.createImage(BORDER_SIZE, currentHeight);
            m_imageright = c.createImage(BORDER_SIZE, currentHeight);
            g1 = m_imageleft.getGraphics();
            g2 = m_imageright.getGraphics();
            for (y = 0; y < currentHeight; y += VBORDER_LENGTH)
            {
                // A raised border uses the corner image for the right side and a lowered border
                // uses it for the left, so the shading flips.
                g1.drawImage(m_raised ? imageSide : imageCorner, 0, y, null);
                g2.drawImage(m_raised ? imageCorner : imageSide, 0, y, null);
            }
        }
        // If currentHeight <= 0, these dispose the top and bottom graphics a second time.
        g1.dispose();
        g2.dispose();
    }

    // The size of the edge image.
    private final static int HBORDER_LENGTH = 50;
    private final static int VBORDER_LENGTH = 1192;
    private final static int BORDER_SIZE = 3;

    // The orientation of the border: raised or lowered.
    private boolean m_raised;
    // Images for the borders.
    private Image m_imagetop;
    private Image m_imageleft;
    private Image m_imageright;
    private Image m_imagebottom;

    /**
     * The most recently cached component width.
     */
    private int m_width;

    /**
     * The most recently cached component height.
     */
    private int m_height;

    private boolean m_atBottom;
    private boolean m_halfSize;
}
