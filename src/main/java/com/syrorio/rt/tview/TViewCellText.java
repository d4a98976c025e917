/*
 * Lays out and paints one non-editable, formatted text value in a columnar row cell. reformat
 * builds a font scaled by the row's point delta, reads the value through the column's value
 * descriptor and turns it into a display string. It then computes the cell height and may widen
 * the column to fit the text. Measuring and painting both go through the font's drawString: with
 * null graphics and flag 0x80 it only fills in the rectangle's size. draw paints the stored string
 * into bounds that the cell keeps, and subclasses with editing controls add the control's height
 * to height().
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.util.AgFormat;
import com.syrorio.rt.util.AgFormatDesc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class builds the layout for a TView cell containing a Text String
 * TViewCellText does not have an associated visible field
 */

public class TViewCellText extends TViewCell
{
    public TViewCellText(AgoColumnText columnformat,
        TViewRowColumnar row, int cellindex)
    {
        super(columnformat, row, cellindex);
    }

    /**
     * A band with a nonzero font-scale point delta marks this cell as scaling; reformat reads the
     * flag to pick the font's upper size limit.
     */
    public void init(TViewRowColumnar row, int cellindex)
    {
        m_scalingFont =
            ((AgoBandFormat)row.getBandFormat()).getFontScalePointDelta() != 0;
        super.init(row, cellindex);
    }

    public void prepareForReuse()
    {
        super.prepareForReuse();
        m_font = null;
        m_value = null;
        m_valuestring = null;
    }

    public void reformat()
    {
        super.reformat();

	AgoColumnText columnformat = (AgoColumnText)getColumnFormat();
        
        // The identifier is cloned so that scaling does not change the column format's own font
        // identifier.
        AgoFontIdentifier fontFormat =
            (AgoFontIdentifier)columnformat.getFontIdentifier().clone();

        // Scaling is clamped between the column's minimum point size and an upper limit: the
        // column maximum in scaling bands, otherwise the font's current size, so a non-scaling
        // band can never enlarge the font.
        fontFormat.scale(
            row().getFontScalePointDelta(),
            columnformat.getMinPointSize(),
            m_scalingFont
                ? columnformat.getMaxPointSize()
                : fontFormat.getSize());

        m_font = GC.getFontManager().create(fontFormat);

        m_value = null;
        m_valuestring = null;
        TViewValueDesc valuedesc;
        // With no descriptor or a null value, the display string stays null, and draw then paints
        // nothing.
        if ((valuedesc = columnformat.getValueDesc()) != null)
        {
            if ((m_value = valuedesc.getValue(row())) != null)
                m_valuestring = getDisplayValue(m_value, columnformat);
        }

        // Height comes before the width check; both depend on the font and display string set
        // above.
        computeHeight();
        adjustWidthForContent();
    }

    /**
     * Formats the cell's current value: a String is returned as it is, other values go through the
     * column's format descriptor, or through AgFormat.format with a null descriptor when the
     * column has none.
     */
    protected String getDisplayValue(Object value, AgoColumnBase format)
    {
        if (value instanceof String)
            return (String)m_value;
            
        AgFormatDesc formatdesc;
        if ((formatdesc = ((AgoColumnText)format).getFormatDesc())
            == null)
        {
            return AgFormat.format(m_value, null);
        }
        return formatdesc.format(m_value);
    }

    /**
     * Only ever widens the column, never narrows it. For example, text measuring 140 pixels in a
     * 100-pixel column sets the display width to 140, brings the grid bands at this cell index to
     * 140 and resizes the view display.
     */
    public void adjustWidthForContent()
    {
        AgoColumnText columnformat =
            (AgoColumnText)getColumnFormat();
        if (!columnformat.getAdjustWidthForContent())
            return; // no adjustment needed

        int contentWidth = getContentWidth();
        if (contentWidth > getDisplayWidth())
        {
            // Content won't fit in available space; allocate more room.
            columnformat.setDisplayWidth(contentWidth);

            AgoBandFormat.synchronizeGridBands(
                row().viewDisplay().viewFormat(),
                (AgoBandFormat)row().getBandFormat(),
                cellIndex(),
                contentWidth,
                row().viewDisplay().view().designMode());
            row().viewDisplay().resize(false);
        }
    }

    public void resize()
    {
        computeHeight();
    }

    /**
     * Without word wrap the height is one line of the font. With word wrap the text is measured at
     * the current display width starting from height 0, and the height the font returns in the
     * rectangle is used.
     */
    private void computeHeight()
    {
	AgoColumnText columnformat = (AgoColumnText)getColumnFormat();
        // 0x20: word wrap alignment flag
        if ((columnformat.getAlignment() & 0x20) == 0)
            m_height = m_font.getMaxHeight();
        else
        {
            // 0x80: compute the box size only
            int alignment =
                (columnformat.getAlignment()   |
                0x80);

            Rectangle rect = new Rectangle(0, 0, getDisplayWidth(), 0);

            // Draw with no graphic context, just get box size
            m_font.drawString(
                null,      // graphics
                null,      // window
                null,      // color
                null,      // background color
                m_valuestring,
                rect,
                alignment);

            m_height = rect.height;
        }
    }

    public void draw(Graphics graphicscontext, int x, int y, int height,
	Rectangle boundingrect, boolean hidecaret)
    {
        // prepare
        super.draw(graphicscontext, x, y, height, boundingrect, hidecaret);

        getDisplayWidth();

        AgoColumnText columnformat = (AgoColumnText)getColumnFormat();
        Color color;

        if (m_valuestring == null)
            return;

        // The text box reaches one pixel above and below the given height and is stored even when
        // there is no graphics context.
        m_bounds.reshape(x, y - 1, getDisplayWidth(), height + 2);

        // Draw text

        if (graphicscontext == null)
            return;

        int alignment = columnformat.getAlignment();
        color = columnformat.getColor(row());
        // A disabled cell replaces the column colour with gray.
        if (stateDisable())
            color = Color.gray;
        m_font.drawString(
            graphicscontext,
            null,      // window
            color,
            null,      // background color
            m_valuestring,
            m_bounds,
            alignment);
    }

    public Object value()
    {
	return m_value;
    }

    public PvFontInstance font()
    {
        return m_font;
    }

    public String getValue()
    {
        return m_valuestring;
    }

    public void setValue(String newstring)
    {
        m_valuestring = newstring;
    }

    public int height()
    {
        return super.height() + m_height;
    }

    /**
     * Wrapped or multi-line text reports the current display width, so adjustWidthForContent never
     * widens those columns. Other text is measured on one line, one font line high, and the width
     * the font returns is used.
     */
    public int getContentWidth()
    {
        AgoColumnText columnformat =
            (AgoColumnText)getColumnFormat();

        int alignment = columnformat.getAlignment();
        // 0x20 and 0x40: wrapped or multi-line text
        if ((alignment & 0x20) != 0
            || (alignment & 0x40) != 0)
        {
            return getDisplayWidth();
        }

        // Measure how many pixels this requires.
        alignment |= 0x80;
        Rectangle rect = new Rectangle(0, 0, 0, m_font.getMaxHeight());
        // Draw with no graphic context, just get box size
        m_font.drawString(
            null,      // graphics
            null,      // window
            null,      // color
            null,      // background color
            m_valuestring,
            rect,
            alignment);

        return rect.width;
    }

    public String toString()
    {
        return super.toString() + " value '" + m_valuestring + "'";
    }

    /**
     * This is still iffy, as the focus owner must be the columnar
     * selection, not just anything that looks like it's within the view.
     */
    protected boolean focusIsInView()
    {
        // Reports no focus when nothing has focus; it is true when the focus owner lies inside the
        // view or has no parent.
        Component focusowner = AtHelper.getCurrentFocus();
        if (focusowner == null)
            return false;
        if (AtHelper.isDescendent(
            row().viewDisplay().view(),
            focusowner))
        {
            return true;
        }
        if (focusowner.getParent() == null)
            return true;

        return false;
    }

    private PvFontInstance m_font;
    private Object m_value;
    private String m_valuestring;
    private int m_height;
    /**
     * The same rectangle is reshaped on each draw.
     */
    private Rectangle m_bounds = new Rectangle();
    private boolean m_scalingFont;
}
