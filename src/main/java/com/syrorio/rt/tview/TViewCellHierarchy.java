/*
 * Paints a tree-column cell and handles mouse input on it. Each row is laid out as indentation,
 * then an expand/collapse control ("twistie"), then an optional custom image for the current
 * state, then the text. reformat loads the four state images and the twistie images, and must run
 * before draw, height or getContentWidth, which read them. draw and getContentWidth choose m_image
 * from the row's expanded state and the hover flag in the same way, so painting and measuring use
 * the same layout. Mouse moves set the hover flag and redraw the row, and presses on the control
 * toggle the row through the display, as do double-clicks where the column allows them.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.atlas.AtBorder;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.util.AgoException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.RepaintManager;

public final class TViewCellHierarchy extends TViewCellText
{
    /**
     * Slot indexes into m_images: COLLAPSE is used while the row is expanded, EXPAND while it is
     * collapsed, and the HIGHLIGHT slots while the pointer is over the control.
     */
    private static final int COLLAPSE = 0, EXPAND = 1, HIGHLIGHTCOLLAPSE = 2, HIGHLIGHTEXPAND = 3;

    /**
     * Pixel gap placed before the image area, and again after it when an image is drawn.
     */
    private static final int SPACER = 3;

    // Data

    private Image[] m_images;
    /**
     * The custom image currently shown; it is one of m_images, re-picked from the row state in
     * draw and getContentWidth.
     */
    private Image m_image;
    private Image m_expandimage, m_collapseimage;
    private Image m_highlightexpandimage, m_highlightcollapseimage;
    /**
     * True while the pointer is over the control; it selects the highlight slot and the highlight
     * twistie images.
     */
    private boolean m_highlighttwistie;
    /**
     * Set when the image width was still unknown (-1) during measuring, so the next draw calls
     * adjustWidthForContent again.
     */
    private boolean m_imageWidthMissing;

    // Constructors

    public TViewCellHierarchy(AgoColumnHierarchy columnformat, TViewRowColumnar row, int cellindex)
    {
        super(columnformat, row, cellindex);
    }

    // State maintenance

    public void prepareForReuse()
    {
        super.prepareForReuse();
        m_images[0] = m_images[1] = m_images[2] = m_images[3] = null;
        m_image = null;
    }

    // Formatting methods

    public void reformat()
    {
        m_expandimage = TViewStatic.getImage(3);
        m_collapseimage = TViewStatic.getImage(4);
        m_highlightexpandimage = TViewStatic.getImage(5);
        m_highlightcollapseimage = TViewStatic.getImage(6);
        TViewRowColumnar r = row();
        AgoColumnHierarchy columnformat = (AgoColumnHierarchy) getColumnFormat();
        // fetch images
        if (m_images == null) m_images = new Image[4];
        // Cleared on every reformat so that a row whose description now yields null shows no
        // images left over from an earlier value.
        m_images[0] = m_images[1] = m_images[2] = m_images[3] = null;
        m_image = null;
        TViewValueDesc imagedesc;
        Object imageobject;
        if ((imagedesc = columnformat.getImageDesc()) != null)
        {
            if ((imageobject = imagedesc.getValue(r)) != null)
            {
                PvIC imageic = r.viewDisplay().getImageIC();
                if (imageobject instanceof Object[])
                {
                    // first ends as the lowest slot with a supplied image and missing as the
                    // lowest empty slot; each stays -1 if there is none.
                    int first = -1, missing = -1;
                    // The array must hold at least four entries, because indexes 0 to 3 are read
                    // without a length check; any extra entries are ignored.
                    Object[] objects = (Object[]) imageobject;
                    for (int i = 0; i < 4; i++)
                    {
                        if (objects[i] != null)
                        {
                            if (first == -1) first = i;
                            m_images[i] = TViewStatic.loadImage(imageic, objects[i]);
                        }
                        else if (missing == -1) missing = i;
                    }
                    // Gaps are filled only when at least one image was supplied. For example [A,
                    // null, null, D] gives first=0 and missing=1, then slot 1 takes partner 3 (D)
                    // and slot 2 takes partner 0 (A), ending as [A, D, A, D].
                    if (missing != -1 && first != -1)
                    {
                        int partner, adjacent;
                        // Slots filled earlier in this loop feed later ones. For [null, B, null,
                        // null], slot 0 has an empty partner 2 and takes adjacent 1 (B), then
                        // slots 2 and 3 take their partners 0 and 1, so all four end as B.
                        for (int i = missing; i < 4; i++)
                        {
                            if (m_images[i] == null)
                            {
                                // The partner is the same expand/collapse state with the opposite
                                // highlight.
                                partner = i < 2 ? i + 2 : i - 2; // partner is mirror opposite
                                if (m_images[partner] != null) m_images[i] = m_images[partner];
                                else
                                {
                                    // The adjacent slot is the other state with the same
                                    // highlight, that is i XOR 1.
                                    adjacent = (i & 1) == 1 ? i - 1 : i + 1; // adjacent depends on even odd position
                                    if (m_images[adjacent] != null) m_images[i] = m_images[adjacent];
                                    else m_images[i] = m_images[first]; // fall back to first available
                                }
                            }
                        }
                    }
                }
                else
                {
                    // A single non-array value serves all four states.
                    m_images[0] = m_images[1] = m_images[2] = m_images[3] = TViewStatic.loadImage(imageic, imageobject);
                }
                // Slot 0 is the default until draw or getContentWidth picks the slot for the
                // current state.
                m_image = m_images[0];
            }
        }
        super.reformat();
    }

    public void imageUpdate(Image image, int infoflags, int x, int y, int width, int height)
    {
        if (image == null) return;
        else if (image == m_image)
        {
            // Only notifications for the image currently shown trigger a width recheck; all others
            // are ignored.
            adjustWidthForContent();
        }
    }


    /*
     *  Format and geometric methods
     */

    public void draw(Graphics canvas, int x, int y, int height, Rectangle boundingrect, boolean hidecaret)
    {
        if (canvas == null) return;
        if (m_imageWidthMissing) adjustWidthForContent();
        Color color;
        AgoColumnHierarchy columnformat = (AgoColumnHierarchy) getColumnFormat();
        if (!columnformat.getTransparent() && (color = columnformat.getBackgroundColor()) != null)
        {
            canvas.setColor(color);
            canvas.fillRect(boundingrect.x, boundingrect.y, boundingrect.width, boundingrect.height);
        }

        AtBorder border;
        if ((border = getColumnFormat().getBorder()) != null)
            border.drawBorder(row().viewDisplay(), canvas, boundingrect.x, boundingrect.y, boundingrect.width, boundingrect.height);

        int dx = x, dy = y;
        TViewRowColumnar r = row();
        int width = getDisplayWidth(), indent;
        dx += columnformat.getLeftMargin();
        // Each indent level shifts the content right by the column's indent pixels.
        if ((indent = r.indentLevel()) != 0) dx += indent * columnformat.getIndentPixels();

        // display the twistie if required
        if (columnformat.getShowCollapseExpandControl())
        {
            int imagewidth, imageheight, twistieIndex = 0;
            Image twistieImage;
            if (r.getExpanded())
            {
                twistieIndex = m_highlighttwistie ? HIGHLIGHTCOLLAPSE : COLLAPSE;
                twistieImage = m_highlighttwistie ? m_highlightcollapseimage : m_collapseimage;
            }
            else
            {
                twistieIndex = m_highlighttwistie ? HIGHLIGHTEXPAND : EXPAND;
                twistieImage = m_highlighttwistie ? m_highlightexpandimage : m_expandimage;
            }
            // Switches the custom image so it follows the same expanded and hover state as the
            // twistie.
            m_image = m_images[twistieIndex];
            imagewidth = twistieImage.getWidth(row().viewDisplay());
            imageheight = twistieImage.getHeight(row().viewDisplay());
            if (r.getExpandable())
            {
                int imageY = dy;
                // Centred vertically only when the row is taller than the image; otherwise it is
                // top-aligned.
                if (height > imageheight)
                    imageY += (height - imageheight) / 2;

                // draw an off-screen line first when double buffering is off
                if (!RepaintManager.currentManager(row().viewDisplay()).isDoubleBufferingEnabled()) canvas.drawLine(99999, 99999, 99999, 99999);

                canvas.drawImage(twistieImage, dx, imageY, row().viewDisplay());
            }
            // The twistie width is added even when the row is not expandable and nothing is drawn,
            // so leaf rows line up with their siblings.
            dx += imagewidth;
        }

        // display the image if any
        dx += SPACER;
        if (m_image != null)
        {
            // With a left margin of 2, indent 2 at 16 px and a 9 px twistie, dx is x+46 here; with
            // an image area of 16 the text starts at x+65.
            int actualWidth = actualImageWidth(columnformat);
            int imageX = dx,imageY = dy;
            // Centres a narrower image inside the reserved width.
            if (actualWidth > m_image.getWidth(row().viewDisplay()))
                imageX += (actualWidth - m_image.getWidth(row().viewDisplay())) / 2;
            if (height > m_image.getHeight(row().viewDisplay()))
                imageY += (height - m_image.getHeight(row().viewDisplay())) / 2;

            // draw an off-screen line first when double buffering is off
            if (!RepaintManager.currentManager(row().viewDisplay()).isDoubleBufferingEnabled()) canvas.drawLine(99999, 99999, 99999, 99999);
            canvas.drawImage(m_image, imageX, imageY, row().viewDisplay());

            dx += actualWidth + SPACER;
        }
        // The text gets whatever width is left after the indent, twistie and image.
        Rectangle fontrect = new Rectangle(dx, dy, width - (dx - x), height);
        boolean hassorted = columnformat.getSelectable();
        int alignment = columnformat.getAlignment();
        // Selectable columns set bit 0x10, which drawHorizontalRule reads to widen the gap around
        // the text by 2 px.
        if (hassorted) alignment |= 0x10;
        // Selection colours are used only when the cell has the caret or is selected and the caret
        // is not hidden.
        if ((getCaret() || getSelected()) && (!hidecaret))
        {
            Color selectbackground = null, selectforeground = null;
            if (getSelected())
            {
                // The caret colour is used while the display has focus and a light gray otherwise.
                if (row().viewDisplay().haveFocus()) selectbackground = row().viewFormat().getCaretColor();
                else selectbackground = GC.OurLightGray2;
            }
            if (getCaret()) selectforeground = GC.TViewSelectionColor;
            else
                selectforeground = GC.OurLightGray1;
            font().drawString(canvas, selectbackground, columnformat.getColor(row()), selectforeground, getValue(), fontrect, alignment);
        }
        else
            font().drawString(canvas, null, columnformat.getColor(row()), null, getValue(), fontrect, alignment);

        if (columnformat.getShowHorizontalRule()) drawHorizontalRule(canvas, fontrect, alignment);
    }

    /**
     * Draws a two-tone line (gray, then white one pixel lower) beside the text at the text's
     * vertical position, leaving a gap of space pixels around the string. Bits 1 and 2 choose
     * centred or right-aligned text, with left-aligned text as the default. Bits 4 and 8 choose
     * the middle or the bottom, with the top as the default.
     */
    private final void drawHorizontalRule(Graphics canvas, Rectangle rect, int alignment)
    {
        int x0 = 0, x1 = 0, x2 = 0, x3 = 0, space = 3;
        boolean doFirst = false;
        if ((alignment & 0x10) != 0) space += 2;
        int swidth = font().stringWidth(getValue());
        int height = font().getMaxHeight();
        // Centred example: rect.x=0, width 100, text 40, space 3 gives segments 0 to 27 and 73 to
        // 97.
        if ((alignment & 1) != 0)
        {
            x0 = rect.x;
            x1 = rect.x + (rect.width - swidth) / 2 - space;
            x2 = rect.x + (rect.width - swidth) / 2 + swidth + space;
            x3 = rect.x + rect.width - space;
            doFirst = true;
        }
        else if ((alignment & 2) != 0)
        {
            // Right-aligned text: a single segment runs from the left edge to just before the
            // text.
            x0 = rect.x;
            x1 = rect.x + rect.width - swidth - space;
        }
        else
        {
            // Left-aligned text: a single segment runs from just after the text to near the right
            // edge.
            x0 = rect.x + swidth + space;
            x1 = rect.x + rect.width - space;
        }

        int y = 0;
        if ((alignment & 4) != 0)
        {
            y = rect.y + rect.height / 2 - 1;
        }
        else if ((alignment & 8) != 0)
            y = rect.y + rect.height - height / 2 - 1;
        else y = rect.y + height / 2 - 1;
        canvas.setColor(Color.gray);
        canvas.drawLine(x0, y, x1, y);
        if (doFirst) canvas.drawLine(x2, y, x3, y);
        y++;
        canvas.setColor(Color.white);
        canvas.drawLine(x0, y, x1, y);
        if (doFirst) canvas.drawLine(x2, y, x3, y);
    }

    public int height()
    {
        // Returns the largest of the text height, the current image height, the expand image
        // height when the control is shown, and the collapse image height; width holds the running
        // maximum.
        int height = 0, width = 0;
        AgoColumnHierarchy columnformat = (AgoColumnHierarchy) getColumnFormat();
        if ((height = super.height()) > width) width = height;
        if (m_image != null && (height = m_image.getHeight(row().viewDisplay())) > width) width = height;
        if (columnformat.getShowCollapseExpandControl() && (height = m_expandimage.getHeight(row().viewDisplay())) > width) width = height;
        if ((height = m_collapseimage.getHeight(row().viewDisplay())) > width) width = height;
        return width;
    }

    /**
     * Measures the width draw would use: a fixed 3 px, plus the indent, the twistie, SPACER, the
     * image area with its trailing SPACER, and the text width.
     */
    public int getContentWidth()
    {
        TViewRowColumnar r = row();
        AgoColumnHierarchy columnformat = (AgoColumnHierarchy) getColumnFormat();
        int width = 3, indent;
        if ((indent = r.indentLevel()) != 0) width += indent * columnformat.getIndentPixels();
        Image twistie;
        if (columnformat.getShowCollapseExpandControl())
        {
            int twistieIndex = 0;
            if (r.getExpanded())
            {
                twistieIndex = m_highlighttwistie ? HIGHLIGHTCOLLAPSE : COLLAPSE;
                twistie = m_highlighttwistie ? m_highlightcollapseimage : m_collapseimage;
            }
            else
            {
                twistieIndex = m_highlighttwistie ? HIGHLIGHTEXPAND : EXPAND;
                twistie = m_highlighttwistie ? m_highlightexpandimage : m_expandimage;
            }
            // Uses the same slot choice as draw, so the image width measured here matches what is
            // painted.
            m_image = m_images[twistieIndex];

            if (twistie != null) width += twistie.getWidth(null);
        }
        // display the image if any
        width += SPACER;
        if (m_image != null) width += actualImageWidth(columnformat) + SPACER;
        boolean hassorted = columnformat.getSelectable();
        int alignment = columnformat.getAlignment();
        if (hassorted) alignment |= 0x10;
        // With a null canvas and bit 0x80 set, drawString is relied on to write the text width
        // into fontrect, which is read on the return line.
        alignment |= 0x80;
        Rectangle fontrect = new Rectangle(0, 0, 0, font().getMaxHeight());
        font().drawString(null, null, null, null, getValue(), fontrect, alignment);
        return width + fontrect.width;
    }

    // Events methods

    public void mouseMoved(MouseEvent e, int x, int y)
    {
        // Repaints only when the hover state actually changes, to avoid a redraw on every mouse
        // move.
        boolean highlight = twistieHit(x, y);
        if (highlight != m_highlighttwistie)
        {
            m_highlighttwistie = highlight;
            row().viewDisplay().redrawViewRow(row());
        }
    }

    public void mouseExited(MouseEvent e, int x, int y)
    {
        if (m_highlighttwistie)
        {
            m_highlighttwistie = false;
            row().viewDisplay().redrawViewRow(row());
        }
    }

    public boolean mousePressed(MouseEvent e, int x, int y)
    {
        boolean collapseexpand = false;
        // A hit on the control always toggles; otherwise a double-click toggles only where
        // isRowExpandable allows it.
        if (twistieHit(x, y)) collapseexpand = true;
        else if (e.getClickCount() == 2 && isRowExpandable()) collapseexpand = true;

        if (collapseexpand)
            try
            {
                row().viewDisplay().toggleExpandCollapse(row());
                return true;
            }
            catch (AgoException exception)
            {
                // The failure is passed on as a view event carrying the exception, and false
                // reports the press as unhandled.
                row().viewDisplay().view().firePrivateEvent(15, exception);
                return false;
            }
        return false;
    }

    // query the expandability of the row
    public boolean isRowExpandable()
    {
        // Double-click toggling needs both an expandable row and the column's double-click option.
        if (!row().getExpandable()) return false;
        AgoColumnHierarchy columnformat = (AgoColumnHierarchy) getColumnFormat();
        if (columnformat.getCollapseExpandOnDoubleClick() == false) return false;

        // allow collapse/expand as long as the row is expandable

        return true;
    }

    // query if the twistie has been hit
    public boolean twistieHit(int x, int y)
    {
        Image twistie;
        TViewRowColumnar r = row();
        if (!r.getExpandable()) return false;
        AgoColumnHierarchy columnformat = (AgoColumnHierarchy) getColumnFormat();
        if ((!columnformat.getShowCollapseExpandControl()) || (!columnformat.getEnableCollapseExpandControl())) return false;
        twistie = r.getExpanded() ? m_expandimage : m_collapseimage;
        int indent = r.indentLevel() * columnformat.getIndentPixels();
        int hbuffer = 6;
        // Only x is tested. With indent 32 and a 9 px twistie, a hit is any x from 26 to 47,
        // because hbuffer widens the target by 6 px on each side.
        return (x >= (indent - hbuffer) && x <= (indent + twistie.getWidth(row().viewDisplay()) + hbuffer));
    }

    /**
     * Returns the twistie's indent offset in pixels, or -1 when the row or the column does not
     * offer the control.
     */
    public int getTwistieHit()
    {
        TViewRowColumnar r = row();
        if (!r.getExpandable()) return -1;
        AgoColumnHierarchy columnformat = (AgoColumnHierarchy) getColumnFormat();
        if ((!columnformat.getShowCollapseExpandControl()) || (!columnformat.getEnableCollapseExpandControl())) return -1;
        int indent = r.indentLevel() * columnformat.getIndentPixels();

        return indent;
    }

    private int actualImageWidth(AgoColumnHierarchy format)
    {
        // Without content adjustment, the column's configured image width is used as is.
        if (!format.getAdjustWidthForContent())
        {
            return format.getImageWidth();
        }
        int formatW = format.getImageWidth();
        int imgW = 0;
        if (m_image == null)
        {
            imgW = 0;
        }
        else
        {
            imgW = m_image.getWidth(row().viewDisplay());
            // A width of -1 means the image is not yet loaded; the flag makes draw retry, and it
            // is cleared once a real width arrives.
            if (imgW == -1)
            {
                m_imageWidthMissing = true;
            }
            else if (m_imageWidthMissing)
            {
                m_imageWidthMissing = false;
            }
        }
        // Returns the larger of the real and configured widths: a 20 px image in a 16 px column
        // gives 20, and an unloaded image (-1) gives 16.
        return ((imgW > formatW) ? imgW : formatW);
    }
}
