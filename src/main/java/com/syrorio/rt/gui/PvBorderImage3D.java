package com.syrorio.rt.gui;

import com.syrorio.rt.atlas.AtBorder;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

/**
 * A classic 3D border.
 */
public class PvBorderImage3D extends AtBorder implements ImageObserver
{
    /**
     * Constructor, creating a raised border of the specified size.
     * @param borderimage image of the border pattern
     * @param bordersize thickness of the border in pixels
     */
    public PvBorderImage3D(Image borderimage, int bordersize)
    {
        this(borderimage, bordersize, true);
    }

    /**
     * Constructor
     * @param borderimage image of the border pattern
     * @param bordersize thickness of the border in pixels
     * @param raised true=bordersize pixels raised, false=bordersize lowered
     */
    public PvBorderImage3D(Image borderimage, int bordersize, boolean raised)
    {
        m_image = borderimage;
        m_bordersize = bordersize;
        m_raised = raised;
    }

    // ------------------------------------------------------------------------
    //
    // Properties
    //
    // ------------------------------------------------------------------------

    /**
     * @return Image ximp source used to create the border.
     */
    public Image getImage() { return m_image; }
    /**
     * Sets the image source used to create the border.
     * @param image ximp image source used to create the border.
     */
    public void setImage(Image image)
    {
        m_image = image;
        invalidatePreparedImages();
    }
    /**
     * @return int the thickness of the border in pixels.
     */
    public int getBorderSize() { return m_bordersize; }

    /**
     * Sets the thickness of the border in pixels.
     * @param bordersize the thickness of the border in pixels.
     */
    public void setBorderSize(int bordersize)
    {
        m_bordersize = bordersize;
        invalidatePreparedImages();
    }

    /**
     * @return boolean orientation of the border.
     */
    public boolean getRaised() { return m_raised; }

    /**
     * Sets the orientation of the border.
     * @param raised true=raised border, false=lowered.
     */

    public void setRaised(boolean raised)
    {
        m_raised = raised;
        invalidatePreparedImages();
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
        return m_bordersize;
    }
    /**
     * @see AtBorder#getRightMargin
     */
    public int getRightMargin()
    {
        return m_bordersize;
    }
    /**
     * @see AtBorder#getTopMargin
     */
    public int getTopMargin()
    {
        return m_bordersize;
    }
    /**
     * @see AtBorder#getBottomMargin
     */
    public int getBottomMargin()
    {
        return m_bordersize;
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
        // No image means nothing is drawn and nothing is prepared.
        if (m_image == null)
            return;

        prepareBorderImages(c, width, height);
        g.drawImage(m_imagetop,    x,          y,                       c);
        g.drawImage(m_imageleft,   x,          y + m_bordersize,        c);
        // The side images start below the top strip; the bottom strip covers the full width.
        g.drawImage(m_imageright,  x + width - m_bordersize, y + m_bordersize, c);
        g.drawImage(m_imagebottom, x,          y + height - m_bordersize, c);
    }

    // ------------------------------------------------------------------------
    //
    // Image preparation
    //
    // ------------------------------------------------------------------------

    /**
     * Invalidates any prepared images.
     */
    private final synchronized void invalidatePreparedImages()
    {
        // Only clears the flag. The old images stay until the next prepare call replaces them.
        m_prepared = false;
    }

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
        // The source is read before the cache test, so m_image must not be null here.
        ImageProducer imp = m_image.getSource();

        // Images are rebuilt only when the size changes or after an invalidation from a setter.
        if (m_prepared && width == m_width && height == m_height)
            return;

        m_width = width;
        m_height = height;

        // Create an image producer for each border image, and convert that
        // to an image using the default toolkit.
        ImageProducer impImageProducer;

        // top
        impImageProducer = new AgoBorderImageSource(imp, width, height,
                                                    m_bordersize,
                                                    AgoBorderImageSource.TOP,
                                                    m_raised);
        m_imagetop = Toolkit.getDefaultToolkit().createImage(impImageProducer);

        // left
        impImageProducer = new AgoBorderImageSource(imp, width, height,
                                                    m_bordersize,
                                                    AgoBorderImageSource.LEFT,
                                                    m_raised);
        m_imageleft = Toolkit.getDefaultToolkit().createImage(impImageProducer);

        // right
        impImageProducer = new AgoBorderImageSource(imp, width, height,
                                                    m_bordersize,
                                                    AgoBorderImageSource.RIGHT,
                                                    m_raised);
        m_imageright = Toolkit.getDefaultToolkit().createImage(impImageProducer);

        // bottom
        impImageProducer = new AgoBorderImageSource(imp, width, height,
                                                    m_bordersize,
                                                    AgoBorderImageSource.BOTTOM,
                                                    m_raised);
        m_imagebottom = Toolkit.getDefaultToolkit().createImage(impImageProducer);

        // Keeps the component so the asynchronous observer callbacks can request repaints. It is
        // cleared once the chain ends.
        m_component = c;
        // Starts a chain that prepares the images one at a time: top, left, bottom, right. Each
        // image starts loading only after the previous one finishes.
        prepareNextImage(null);
        m_prepared = true;
    }

    private void prepareNextImage(Image img)
    {
        // The chain goes forward only for images it knows. The last image ends it and drops the
        // component reference; images from an earlier chain are ignored.
        if (img == null)
            m_component.prepareImage(m_imagetop, this);
        else if (img == m_imagetop)
            m_component.prepareImage(m_imageleft, this);
        else if (img == m_imageleft)
            m_component.prepareImage(m_imagebottom, this);
        else if (img == m_imagebottom)
            m_component.prepareImage(m_imageright, this);
        else if (img == m_imageright)
            m_component = null;
    }

    // ------------------------------------------------------------------------
    //
    // Implementation of ImageObserver Interface
    //
    // ------------------------------------------------------------------------

    public boolean imageUpdate
    (
        Image img, int infoflags, int x, int y, int width, int height
    )
    {
        // On completion, error or abort, the component repaints and the next image is started.
        // Returning false stops further updates for this image.
        if ((infoflags & (ERROR | ABORT | ALLBITS)) != 0)
        {
            // m_component may already be null if a stale callback arrives after the chain ended.
            if (m_component != null)
                m_component.repaint();
            prepareNextImage(img);

            return false;
        }

        return true;
    }

    // The ximp image describing the border.
    private Image m_image = null;

    // The size, in pixels, of the border.
    private int m_bordersize;

    // The orientation of the border: raised or lowered.
    private boolean m_raised;

    // --------------------------------------------


    // The four border images that are derived from each instance of
    // PvBorderImage3D, based upon the component width and height.
    private Image m_imagetop;
    private Image m_imageleft;
    private Image m_imageright;
    private Image m_imagebottom;

    private Component m_component;

    /**
     * This flag indicates whether or not the four private images (top, left,
     * right, bottom) have been prepared with respect to the current width and
     * height values.
     */
    private boolean m_prepared;

    /**
     * The most recently cached component width.
     */
    private int m_width;

    /**
     * The most recently cached component height.
     */
    private int m_height;
}
