/*
 * Image-column cell that shows one image per row, switching to a caret image when the cell or its
 * row has the caret and a caret image exists. reformat reloads both images from the column's value
 * descriptions and, when the column adjusts to content, widens the column, synchronizes the grid
 * bands and resizes the display. draw fills the background, places the image by the column's
 * alignment bits and clips it to the cell. height and getContentWidth treat an image whose size is
 * still unknown (-1) as adding nothing.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.gui.PvIC;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;

public class TViewCellImage extends TViewCell
{

    // Data

    private Image m_image, m_caretimage;

    // Constructors

    public TViewCellImage(AgoColumnImage format, TViewRowColumnar row, int cellindex)
    {
        super(format, row, cellindex);
    }

    // State maintenance

    public void prepareForReuse()
    {
        super.prepareForReuse();
        m_image = m_caretimage = null;
    }

    // Formatting methods

    public void reformat()
    {
        // reset displayed images
        m_caretimage = m_image = null;
        // fetch the format object
        AgoColumnImage columnformat = (AgoColumnImage) getColumnFormat();
        // fetch images
        setupImages();

        // Change the width of the column to fit the contents, and also
        // change the width of any contiguous band columns to keep the
        // band column and the GridBand in synch
        int newWidth;
        // The column only grows: a 40 px column and a 64 px image give 64, while a smaller content
        // width leaves the column unchanged.
        if (columnformat.getAdjustWidthForContent() && (newWidth = getContentWidth()) > getDisplayWidth())
        {
            columnformat.setDisplayWidth(newWidth);
            boolean designmode = row().viewDisplay().view().designMode();
            // Contiguous band columns get the same width, so the band and its GridBand stay in
            // step.
            AgoBandFormat.synchronizeGridBands(row().viewDisplay().viewFormat(), (AgoBandFormat) row().getBandFormat(), cellIndex(), newWidth, designmode);
            row().viewDisplay().resize(false);
        }

    }

    // fetch the images from the column
    private void setupImages()
    {
        AgoColumnImage columnformat = (AgoColumnImage) getColumnFormat();
        PvIC imageic = row().viewDisplay().getImageIC();
        TViewValueDesc imagedesc;
        Object imageobject;
        if ((imagedesc = columnformat.getImageDesc()) != null)
            if ((imageobject = imagedesc.getValue(row())) != null) m_image = TViewStatic.loadImage(imageic, imageobject);
        if ((imagedesc = columnformat.getCaretImageDesc()) != null)
            if ((imageobject = imagedesc.getValue(row())) != null) m_caretimage = TViewStatic.loadImage(imageic, imageobject);
    }

    // Format and geometric methods

    public void draw(Graphics canvas, int x, int y, int height, Rectangle boundingrect, boolean hidecaret)
    {
        if (canvas == null) return;
        super.draw(canvas, x, y, height, boundingrect, hidecaret);
        AgoColumnImage columnformat = (AgoColumnImage) getColumnFormat();
        int width = getDisplayWidth();
        Image image;
        Color color;
        if (!columnformat.getTransparent() && (color = columnformat.getBackgroundColor()) != null)
        {
            canvas.setColor(color);
            canvas.fillRect(x, y, width, height);
        }
        // nothing to draw without an image
        if ((image = getImage(!hidecaret && (getCaret() || row().getCaret()))) == null) return;

        // Get the alignment and take it from there...

        int alignment = columnformat.getAlignment();
        // Bits 1 and 2 centre or right-align the image, and bits 4 and 8 centre it vertically or
        // put it at the bottom. Offsets apply only when the cell is larger, so an oversized image
        // stays at the top-left. For example, a 100 px cell with a 40 px image and bit 1 gives an
        // x offset of 30.
        if (alignment != 0)
        {
            int hXOffset = 0;
            int hYOffset = 0;

            // Get the image size info.

            int imagewidth = image.getWidth(row().viewDisplay());
            int imageheight = image.getHeight(row().viewDisplay());

            // First, check the horizontal alignment factors.

            if ((alignment & 1) != 0)
            {
                if (width > imagewidth) hXOffset = (width - imagewidth) / 2;
            }
            else if ((alignment & 2) != 0)
            {
                if (width > imagewidth) hXOffset = width - imagewidth;
            }

            // Then, check the vertical alignment factors.

            if ((alignment & 4) != 0)
            {
                if (height > imageheight) hYOffset = (height - imageheight) / 2;
            }
            else if ((alignment & 8) != 0)
            {
                if (height > imageheight) hYOffset = height - imageheight;
            }

            x += hXOffset;
            y += hYOffset;
        }

        // Clip and draw the image
        Shape save = canvas.getClip();
        // The clip starts at the shifted position, so part of an offset image may fall outside it.
        canvas.clipRect(x, y, width, height);
        canvas.drawImage(image, x, y, row().viewDisplay());
        // Restores the previous clip so that later painting on the same canvas is not confined to
        // this cell.
        canvas.setClip(save);
    }

    public Image getImage(boolean iscaret)
    {
        // Loads lazily when reformat has not yet supplied the image.
        if (m_image == null) setupImages();
        return (iscaret && m_caretimage != null) ? m_caretimage : m_image;
    }

    public int height()
    {
        int height = 0;

        if (m_image == null) height = 0;
        else if ((height = m_image.getHeight(row().viewDisplay())) == -1) height = 0;

        return super.height() + height;
    }

    public int getContentWidth()
    {
        int width = 0;
        // The caret image widens the result only when the main image width is known; otherwise the
        // current display width is returned, so reformat never grows the column.
        if (m_image != null && ((width = m_image.getWidth(row().viewDisplay())) != -1))
        {
            int w;
            if (m_caretimage != null && ((w = m_caretimage.getWidth(row().viewDisplay())) != -1) && w > width) width = w;
            return width;
        }
        return getDisplayWidth();
    }
}
