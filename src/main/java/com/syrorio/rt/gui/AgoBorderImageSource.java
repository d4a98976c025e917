/*
 * Renders one side of a bevelled border as an image. It consumes a source image and tiles it
 * across the rectangle that the chosen side occupies within a width by height frame. It then
 * lightens or darkens the tiled pixels in a gradient and republishes them to its own consumers.
 * The constructor fixes the side's rectangle and starts the source feeding this object, and
 * setDimensions computes the horizontal tiling. setPixels and processRow fill m_pixels row by row,
 * and imageComplete applies the effect and broadcasts once the source reports a static image.
 * Consumers that attach after that point receive the finished pixels at once.
 */
package com.syrorio.rt.gui;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.Assert;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AgoBorderImageSource implements ImageProducer, ImageConsumer
{
    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int BOTTOM = 2;
    public static final int RIGHT = 3;
    
    private int           m_bordersize;
    private boolean       m_raised;
    private int           m_left;
    private int           m_top;
    private int           m_width;
    private int           m_height;
    private int           m_bottom;
    private int           m_right;
    private int           m_whichborder;
    /**
     * Finished ARGB pixels of the side's rectangle, row-major with a stride of m_width.
     */
    private int[]         m_pixels;
    private int[]         m_scanline;
    private boolean       m_processing;
    private Hashtable     m_props;
    /**
     * Horizontal tiling set in setDimensions: the tile index and column where m_left falls, how
     * many pixels that first partial tile supplies, and the tile index and remainder column at
     * m_right.
     */
    private int           m_leftcycle;
    private int           m_leftoffset;
    private int           m_leftcount;
    private int           m_rightcycle;
    private int           m_rightcount;
    private int           m_firstinset;
    private int           m_deltainset;
    private ImageProducer m_imagesource;
    private int           m_imagewidth;
    private int           m_imageheight;
    private Vector        m_consumers;
    /**
     * Set once the effect has been applied; from then on new consumers are served directly from
     * m_pixels.
     */
    private boolean       m_complete;
    
    public AgoBorderImageSource(ImageProducer imagesource, int width, int height, int bordersize, int side, boolean raised)
    {
        m_raised        = raised;
        m_bordersize    = bordersize;
        m_whichborder   = side;
        m_imagesource   = imagesource;
        m_firstinset    = 0;
        m_deltainset    = 0;

        // For width 100, height 50 and size 4: TOP is 100 by 4 at the origin, BOTTOM is 100 by 4
        // at row 46, LEFT is 4 by 42 at (0,4) and RIGHT is 4 by 42 at (96,4), so the horizontal
        // bands own the corners.
        switch(side)
        {
            case AgoBorderImageSource.TOP:       // TOP
                m_left     = 0;
                m_top      = 0;
                m_width    = width;
                m_height   = m_bordersize;
                m_firstinset = 1;
                m_deltainset = 1;
                break;
            case AgoBorderImageSource.LEFT:      // LEFT
                m_left     = 0;
                m_top      = m_bordersize;
                m_width    = m_bordersize;
                m_height   = height - (2 * m_bordersize);
                break;
            case AgoBorderImageSource.BOTTOM:    // BOTTOM
                m_left     = 0;
                m_top      = height - m_bordersize;
                m_width    = width;
                m_height   = m_bordersize;
                m_firstinset = 1;
                m_deltainset = 1;
                break;
            case AgoBorderImageSource.RIGHT:     // RIGHT
                m_left     = width - m_bordersize;
                m_top      = m_bordersize;
                m_width    = m_bordersize;
                m_height   = height - (2 * m_bordersize);
                break;
        }

        m_right  = m_left + m_width;
        m_bottom = m_top + m_height;
        m_pixels = new int[m_width*m_height];
        // Production starts last because the source may call setDimensions and setPixels before
        // the constructor returns, and they read the fields set above.
        imagesource.startProduction(this);
    }

    public synchronized void addConsumer(ImageConsumer ic)
    {
        if(m_consumers == null)
        {
            m_consumers = new Vector();
        }

        // Duplicates are ignored; a new consumer is told the size of the side's rectangle, not of
        // the full frame.
        if(-1 == m_consumers.indexOf(ic))
        {
            m_consumers.addElement(ic);
            ic.setDimensions(m_width, m_height);
        }
    }

    public synchronized boolean isConsumer(ImageConsumer ic)
    {
        return((m_consumers != null) && (-1 != m_consumers.indexOf(ic)));
    }

    public synchronized void removeConsumer(ImageConsumer ic)
    {
        if(m_consumers != null)
        {
            // The vector is dropped once empty so the broadcast methods return early.
            if(m_consumers.removeElement(ic) && m_consumers.isEmpty())
            {
                m_consumers = null;
            }
        }
    }

    // Interfaces:
    public void startProduction(ImageConsumer ic)
    {
        addConsumer(ic);
        // Before the source finishes, a consumer only registers and gets its pixels later from
        // broadcastPixels.
        if(m_complete)
        {
            sendPixels(ic);
        }
    }

    public void requestTopDownLeftRightResend(ImageConsumer ic)
    {
        sendPixels(ic);
    }

    // Interfaces:
    public void imageComplete(int status)
    {
        // A finished frame of a multi-frame source is ignored so the source keeps feeding; only a
        // final status ends the exchange.
        if(status == ImageConsumer.SINGLEFRAMEDONE)
        {
            return;
        }

        // Detaching first means no further rows arrive after the effect has been applied.
        m_imagesource.removeConsumer(this);

        // Error and abort statuses are forwarded to the consumers and no pixels are sent.
        if(status != ImageConsumer.STATICIMAGEDONE)
        {
            broadcastImageComplete(status);
        }
        else if(m_processing)
        {
            applyEffect();
            m_complete = true;
            broadcastPixels();
        }
        else
        {
            applyEffect();
            m_complete = true;
            broadcastPixels();
        }
    }

    private void broadcastImageComplete(int status)
    {
        ImageConsumer ic;
        Vector v;
        int    count;

        if(m_consumers == null)
        {
            return;
        }

        // Iterating a clone lets a consumer remove itself inside imageComplete without disturbing
        // the loop.
        v = (Vector) m_consumers.clone();

        for(count = v.size(); count-- > 0;)
        {
            ic = (ImageConsumer) v.elementAt(count);
            ic.imageComplete(status);
        }
    }

    /**
     * Nothing to record: each setPixels call converts through the model it is given.
     */
    public void setColorModel(ColorModel model)
    {
    }

    public void setDimensions(int width, int height)
    {
        m_imagewidth  = width;
        m_imageheight = height;
        m_scanline    = new int[width];

        // Cycle the source image along scanlines from
        // m_left to m_right
        m_leftcycle  = m_left / m_imagewidth;
        // Example: a TOP band of width 100 over a 32-pixel tile gives leftoffset 0, leftcount 32,
        // rightcycle 3 and rightcount 4, so processRow copies 32, 32, 32, then 4 pixels; a band at
        // left 30 with width 4 gives leftoffset 30, leftcount 2, rightcycle 1, rightcount 2.
        m_leftoffset = m_left % m_imagewidth;
        m_leftcount  = Math.min(m_imagewidth - m_leftoffset, m_width);

        m_rightcycle  = m_right / m_imagewidth;
        m_rightcount  = m_right % m_imagewidth;
    }

    public void setHints(int hints)
    {
        if((hints & (ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS)) == (ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS))
        {
            m_processing = true;
        }
    }

    public void setProperties(Hashtable props)
    {
        Object k;

        m_props = (Hashtable) props.clone();

        for(Enumeration e = props.keys(); e.hasMoreElements();)
        {
            k = e.nextElement();
            props.get(k);
        }

    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] bpixels, int off, int scansize)
    {
        setPixels(x, y, w, h, model, off, scansize, bpixels, null);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] ipixels, int off, int scansize)
    {
        setPixels(x, y, w, h, model, off, scansize, null, ipixels);
    }

    private void setPixels(int x, int y, int w, int h, ColorModel model, int off, int scansize, byte[] bpixels, int[] ipixels)
    {
        int ip;
        int row;
        int rowoffset;

        // Tiling relies on whole source rows starting at column 0; partial rectangles fail these
        // assertions.
        Assert.isTrue(x == 0, "Expected Complete Scan Line");
        Assert.isTrue(w == m_imagewidth, "Expected Complete Scan Line");

        rowoffset = off;
        for(row = y; row < y + h; row++)
        {
            // convert indexed color image into rgb32.
            if(bpixels != null)
            {
                for(ip = 0; ip < m_imagewidth; ip++)
                {
                    // The mask turns the signed byte into a palette index from 0 to 255.
                    m_scanline[ip] = model.getRGB(0xFF & bpixels[rowoffset + ip]);
                }
            }
            else
            {
                System.arraycopy(ipixels, rowoffset, m_scanline, 0, m_imagewidth);
            }

            // Each source row repeats every m_imageheight rows and only copies inside the band are
            // kept: for a LEFT band from row 4 to 46 and a 16-row tile, source row 2 lands on rows
            // 18 and 34.
            for(int cycle = row; cycle < m_bottom; cycle += m_imageheight)
            {
                if(cycle >= m_top)
                {
                    processRow(m_scanline, cycle);
                }
            }

            rowoffset += scansize;
        }
    }

    private void processRow(int[] pixels, int row)
    {
        int leftcycle = m_leftcycle;
        // row is in frame coordinates, so m_top is subtracted to find the band row.
        int ix = (row - m_top) * m_width;

        try
        {
            System.arraycopy(pixels, m_leftoffset, m_pixels, ix, m_leftcount);

            // The band lies inside one tile, so the first copy already filled the row.
            if(leftcycle == m_rightcycle)return;

            ix += m_leftcount;
            while(++leftcycle < m_rightcycle)
            {
                System.arraycopy(pixels, 0, m_pixels, ix, m_imagewidth);
                ix += m_imagewidth;
            }

            // A zero remainder means m_right falls on a tile edge and the last whole tile ended
            // the row.
            if(m_rightcount == 0)return;

            System.arraycopy(pixels, 0, m_pixels, ix, m_rightcount);
        }
        catch(Exception e)
        {
            AGC.printStackTrace(e);
        }
    }

    private synchronized void broadcastPixels()
    {
        if(m_consumers == null)
        {
            return;
        }

        Vector v = (Vector) m_consumers.clone();

        for(int count = v.size(); count-- > 0;)
        {
            ImageConsumer ic = (ImageConsumer) v.elementAt(count);
            sendPixels(ic);
        }
    }

    private void sendPixels(ImageConsumer ic)
    {
        // Output uses the default ARGB model because m_pixels already holds converted values.
        ColorModel model = ColorModel.getRGBdefault();

        ic.setProperties(m_props);
        ic.setColorModel(model);
        ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
        // The whole band goes in one call with scansize m_width, followed by a final static-image
        // status.
        ic.setPixels(0, 0, m_width, m_height, model, m_pixels, 0, m_width);
        ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
    }

    private void applyEffect()
    {
        // Percentages climb by 20 from 8 over the first half of the band and fall by 20 after it:
        // size 4 gives 8, 28, 48, 28 and size 6 gives 8, 28, 48, 68, 48, 28; overshoots reset to
        // 90 or 10.
        int   value = 8;
        int[] percent = new int[m_bordersize];
        int   pct;
        int   x, y;
        int   index;

        for(index = 0; index < m_bordersize; index++)
        {
            if(index < (m_bordersize / 2))
            {
                percent[index] = value;
                if((value += 20) > 100)value = 90;
            }
            else
            {
                percent[index] = value;
                if((value -= 20) < 0)value = 10;
            }
        }

        boolean invert = false;

        if(m_whichborder == AgoBorderImageSource.TOP)
        {
            for(y = 0; y < m_bordersize; y++)
            {
                for(index = (y * m_width), x = 0; x < m_width; x++, index++)
                {
                    invert = false;
                    // Left of the diagonal x equals y the percentage comes from x, giving a mitred
                    // corner; the right corner mirrors it using m_width minus x and the opposite
                    // shade.
                    if(x < y)
                    {
                        pct = percent[x % m_bordersize];
                    }
                    else if(m_width - x < y)
                    {
                        invert = true;
                        pct = percent[(m_width - x) % m_bordersize];
                    }
                    else
                    {
                        pct = percent[y % m_bordersize];
                    }

                    // Raised lightens the top band and sunken darkens it; invert flips this in the
                    // right corner, where the top meets the darker right side.
                    if(m_raised ^ invert)
                    {
                        m_pixels[index] = lighter(m_pixels[index], pct);
                    }
                    else
                    {
                        m_pixels[index] = darker(m_pixels[index], pct);
                    }
                }
            }
        }
        else if(m_whichborder == AgoBorderImageSource.BOTTOM)
        {
            for(y = 0; y < m_bordersize; y++)
            {
                // Rows are counted up from the band's last row, so y 0 is the outer edge, as in
                // the TOP band.
                for(index = ((m_height - 1 - y) * m_width), x = 0; x < m_width; x++, index++)
                {
                    invert = false;
                    if(x < y)
                    {
                        pct = percent[x % m_bordersize];
                        invert = true;
                    }
                    else if(m_width - x < y)
                    {
                        pct = percent[(m_width - x) % m_bordersize];
                    }
                    else
                    {
                        pct = percent[y % m_bordersize];
                    }

                    // Shading is opposite to the top: raised darkens, and the left corner flips to
                    // match the lighter left side.
                    if(m_raised ^ invert)
                    {
                        m_pixels[index] = darker(m_pixels[index], pct);
                    }
                    else
                    {
                        m_pixels[index] = lighter(m_pixels[index], pct);
                    }
                }
            }
        }
        else if(m_whichborder == AgoBorderImageSource.LEFT)
        {
            for(y = 0; y < m_height; y++)
            {
                for(index = (y * m_width), x = 0; x < m_bordersize; x++, index++)
                {
                    if(m_raised)
                    {
                        m_pixels[index] = lighter(m_pixels[index], percent[x]);
                    }
                    else
                    {
                        m_pixels[index] = darker(m_pixels[index], percent[x]);
                    }
                }
            }
        }
        else if(m_whichborder == AgoBorderImageSource.RIGHT)
        {
            for(y = 0; y < m_height; y++)
            {
                // Walks leftward from the outermost column so percent[x] is measured from the
                // outer edge, mirroring LEFT.
                for(index = (y * m_width) + (m_width - 1), x = 0; x < m_bordersize; x++, index--)
                {
                    if(m_raised)
                    {
                        m_pixels[index] = darker(m_pixels[index], percent[x]);
                    }
                    else
                    {
                        m_pixels[index] = lighter(m_pixels[index], percent[x]);
                    }
                }
            }
        }
    }

    private final int lighter(int pixel, int percent)
    {
        int r, g, b, a;

        if(percent < 0)
        {
            percent = 0;
        }
        else if(percent > 100)
        {
            percent = 100;
        }

        // Channels are scaled by (100 + percent)/100 and capped at 255: at 28 a channel of 100
        // becomes 128 and 200 becomes 255; alpha is kept.
        percent += 100;
        a = ((pixel >> 24) & 0xFF);
        if((r = (percent * ((pixel >> 16) & 0xFF)) / 100) > 255)r = 255;
        if((g = (percent * ((pixel >> 8) & 0xFF)) / 100) > 255)g = 255;
        if((b = (percent * ((pixel >> 0) & 0xFF)) / 100) > 255)b = 255;
        return((a << 24) | (r << 16) | (g << 8) | (b << 0));
    }

    private final int darker(int pixel, int percent)
    {
        int r, b, a, g;

        if(percent < 0)
        {
            percent = 0;
        }
        else if(percent > 100)
        {
            percent = 100;
        }

        // Channels are scaled by (100 - percent)/100, so at 28 a channel of 200 becomes 144; alpha
        // is kept.
        percent = 100 - percent;
        a = ((pixel >> 24) & 0xFF);
        r = ((((pixel >> 16) & 0xFF) * percent) / 100);
        g = ((((pixel >> 8) & 0xFF) * percent) / 100);
        b = ((((pixel >> 0) & 0xFF) * percent) / 100);
        return((a << 24) | (r << 16) | (g << 8) | (b << 0));
    }
}
