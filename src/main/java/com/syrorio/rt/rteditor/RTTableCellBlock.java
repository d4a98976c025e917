/*
 * Represents one table cell as a text block that also owns a separate cell unit, a cell-properties
 * record, and its grid position and span. Property changes enter through setTableCellProperties,
 * which swaps in a fresh RTTableCellInfo, recomputes margins, refreshes the background and
 * paragraph units, then relays out. Every layout path here ends in applyMinDimension, so content
 * and allocated sizes never fall below the configured minimums. Relayouts report back to the
 * parent through onCellChanged. The parent block is cast to RTTableBlock in drawing, margins and
 * relayout, so a cell has to sit inside a table block.
 */
package com.syrorio.rt.rteditor;

class RTTableCellBlock extends RTTextBlock
{
    // units stored in m_Units(RTTextBlock)
    RTTableCellUnit  m_TableCellUnit  = null;
    RTTableCellInfo  m_CellInfo       = null; // cell properties
    boolean          m_Selected       = false;

    int              m_RowIndex       = 0;    // start row
    int              m_ColumnIndex    = 0;    // start column
    int              m_RowSpan        = 1;    // row span
    int              m_ColumnSpan     = 1;    // column span
    /**
     * Recomputed by computeMinWidth as the widest unit plus right indentation over all lines, then
     * raised to the cell's configured minimum if smaller.
     */
    int              m_MinWidth       = 0;    // min width through min text extent width
    /**
     * Widest laid-out line, set only by computeMaxWidth; the layout methods here do not refresh
     * it.
     */
    int              m_MaxWidth       = 0;
    /**
     * Resolved through the page from the cell info's image URL in setTableCellProperties; copyFrom
     * shares the same object rather than loading a new one.
     */
    RTImage          m_BackgroundImage = null;


    /**
     * Starts at row 0, column 0 with a one-by-one span, and m_CellInfo stays null until copyFrom
     * or setTableCellProperties assigns it; setAbsOffset, draw and computeMargins all read it, so
     * one of those must run first.
     */
    RTTableCellBlock(RTPage page, RTBlock parent_block)
    {
        super(page, parent_block);
        m_Type = 2;  // block type

        // add table-cell unit
        m_TableCellUnit = new RTTableCellUnit(page.getDefaultFontStyle(), this);
    }

    /**
     * The clone is built under the given parent, which must be a table block because copyFrom ends
     * with a relayout that reads the parent.
     */
    public RTBlock cloneBlock(RTBlock parent_block)
    {        
        RTTableCellBlock cb = new RTTableCellBlock(m_Page, parent_block);
        cb.copyFrom(this);
        return cb;
    }

    /**
     * Text content comes from the superclass copy; the clone then gets its own RTTableCellInfo and
     * its own cell unit, replacing the one its constructor made.
     */
    protected void copyFrom(RTTableCellBlock source)
    {
        super.copyFrom(source);

        // copy m_CellInfo
        m_CellInfo = new RTTableCellInfo(source.m_CellInfo);

        // copy cell unit
        m_TableCellUnit = (RTTableCellUnit)source.m_TableCellUnit.cloneUnit(this);

        // copy cell model
        m_Selected = source.m_Selected;
        m_RowIndex = source.m_RowIndex;          
        m_ColumnIndex = source.m_ColumnIndex;      
        m_RowSpan = source.m_RowSpan;           
        m_ColumnSpan = source.m_ColumnSpan;        
        m_MinWidth = source.m_MinWidth;
        m_MaxWidth = source.m_MaxWidth;
        m_BackgroundImage = source.m_BackgroundImage;

        // Calls the superclass relayout directly, bypassing this class's override, so cloning
        // neither applies minimum dimensions nor notifies the parent table; the block is only
        // flagged for redraw.
        super.relayout();
        m_Invalidated = true;
    }

    /**
     * The text block's images load first, then the cell background if one is set.
     */
    void loadImages()
    {
        super.loadImages();

        if (m_BackgroundImage != null)
            m_BackgroundImage.loadImage();        
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  layout
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    public void setAbsOffset(int parent_absox, int parent_absoy)
    {
        // The previous position is kept so that a redraw is flagged only when the absolute
        // position actually moves.
        int old_absox = m_AbsXOffset;
        int old_absoy = m_AbsYOffset;

        m_AbsXOffset = parent_absox + m_RelXOffset;
        m_AbsYOffset = parent_absoy + m_RelYOffset;

        // have offset changed
        if (old_absox != m_AbsXOffset || old_absoy != m_AbsYOffset)
            m_Invalidated = true;

        // b_top is m_AbsYOffset for top aligned cells, otherwise it is
        // adjusted for bottom or middle alignment
        int b_top = m_AbsYOffset;
        // Free vertical space is allocated height minus content height minus both margins; e.g.
        // m_Height 100, m_ActualHeight 40 and margins 5 and 5 leave 50, so bottom alignment moves
        // lines down 50. Any other alignment value, including the default, leaves lines at the
        // top.
        if (m_CellInfo.m_VerticalAlignment == 9)  // bottom
        {
            b_top = m_AbsYOffset + (m_Height - m_ActualHeight - m_TopMargin - m_BottomMargin);
        }
        else if (m_CellInfo.m_VerticalAlignment == 6)  // middle
        {
            // Middle alignment takes half the free space with integer division, so the example's
            // 50 gives 25 and a gap of 51 also gives 25.
            b_top = m_AbsYOffset + (m_Height - m_ActualHeight - m_TopMargin - m_BottomMargin) / (int)2;
        }

        // set abs xy offset for all child text lines, using the adjusted top
        RTLine aline = (RTLine)m_TextLines.first;
        // Every line gets the block's x offset and the aligned top, so all lines shift by the same
        // amount.
        while (aline != null)
        {
            aline.setAbsOffset(m_AbsXOffset, b_top);
            aline = (RTLine)aline.next;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  draw
    //
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public void draw(RTGraphics graphics)
    {
        // draw background if m_CellInfo.m_BackgroundColor is not transparent
        if (m_CellInfo.m_BackgroundColor != null)
        {
            graphics.drawColorBackground(m_AbsXOffset, m_AbsYOffset, m_Width, m_Height, m_CellInfo.m_BackgroundColor);
        }
        else if (m_BackgroundImage != null)
        {
            graphics.drawImageBackground(m_AbsXOffset, m_AbsYOffset, m_Width, m_Height, m_BackgroundImage);
        }
        else // no color background, check color background of parent table
        {
            // Reached only when the cell has neither colour nor image; the fallback order is cell
            // colour, cell image, table colour, table image, and when none is set no background is
            // painted.
            RTTableInfo pitable = ((RTTableBlock)m_ParentBlock).m_TableInfo;
            if (pitable.m_BackgroundColor != null)
                graphics.drawColorBackground(m_AbsXOffset, m_AbsYOffset, m_Width, m_Height, pitable.m_BackgroundColor);
            else // no color background, check image background of parent table
            {
                // The table's image comes from the generic RTBlock field, while its colour comes
                // from RTTableInfo.
                RTBlock pitableblk = (RTBlock)m_ParentBlock;
                if (pitableblk.m_BackgroundImage != null)
                    graphics.drawImageBackground(m_AbsXOffset, m_AbsYOffset, m_Width, m_Height, pitableblk.m_BackgroundImage);
            }
        }

        // Text is drawn after the background so it paints on top.
        super.draw(graphics);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  detectObject
    //
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public void detectObject(RTCommandHandler cmd_handler, int x, int y)
    {
        super.detectObject(cmd_handler, x, y);
        
        // Compares against content height, not allocated height, so a click in the empty area
        // below the text counts; e.g. offset 100, content 40 and y 150 qualifies when nothing was
        // hit (detected type 0).
        if (y > m_AbsYOffset + m_ActualHeight && cmd_handler.m_DetectedType == 0)
        {
            // this is a hack to enable user click below row of text in a cell and
            // set current unit to the end-row unit
            cmd_handler.setDetectedUnit(this, (RTUnit)m_Units.last, 0);
        }
    }

    ///////////////////////////////////
    //
    // computeMinWidth()
    //
    ///////////////////////////////////
    
    void computeMinWidth()
    {
        RTLine aline;

        // Restarts from zero, so a cell with no lines ends at the configured minimum.
        m_MinWidth = 0;

        aline = (RTLine)m_TextLines.first;

        while (aline != null)
        {
            // A line cannot wrap narrower than its widest single unit plus the right indentation
            // it keeps; e.g. a unit of 80 with indentation 10 needs 90.
            if (aline.m_MaxUnitWidth + aline.m_ParagraphStyle.m_RightIndentation > m_MinWidth)
                m_MinWidth = aline.m_MaxUnitWidth + aline.m_ParagraphStyle.m_RightIndentation;

            aline = (RTLine)aline.next;
        }

        // The configured minimum acts as a floor over the value derived from content.
        if (m_MinWidth < m_CellInfo.m_MinWidth)
            m_MinWidth = m_CellInfo.m_MinWidth;
    }

    ///////////////////////////////////
    //
    // computeMaxWidth()
    //
    ///////////////////////////////////
    
    void computeMaxWidth()
    {
        RTLine aline;
        // With no lines the result stays 0; unlike computeMinWidth, no configured minimum is
        // applied.
        m_MaxWidth = 0;

        aline = (RTLine)m_TextLines.first;

        while (aline != null)
        {
            if (aline.m_Width > m_MaxWidth)
            {
                m_MaxWidth = aline.m_Width;
            }
            aline = (RTLine)aline.next;
        }
    }

    ///////////////////////////////////
    //
    // setTableCellProperties
    //
    ///////////////////////////////////

    RTTableCellInfo setTableCellProperties(RTTableCellInfo table_cell_info, int table_cell_mask)
    {
        // The old info object is only replaced, never modified, so returning it lets the caller
        // restore the previous state.
        RTTableCellInfo old_cell_info = m_CellInfo;                     // save old cell properties
        // The extender is updated from the incoming name and programmable flag whether or not the
        // mask includes NAME or PROGRAMMABLE.
        m_TableCellUnit.updateExtender(table_cell_info.m_Name, 
            table_cell_info.m_Programmable); // update extender

        // 1. copy old properties into m_CellInfo
        m_CellInfo = new RTTableCellInfo(old_cell_info);

        // 2. copy table_cell_info to m_CellInfo
        m_CellInfo.copyProperties(table_cell_info, table_cell_mask);

        // 3. recompute left, right, top and bottom margins of the cell
        computeMargins();

        // 4. set new cell color
        m_BackgroundColor = m_CellInfo.m_BackgroundColor;

        // The image is looked up again through the page on every call and cleared when no URL is
        // set.
        if (m_CellInfo.m_BackgroundImageURL != null)
        {
            RTImageInfo ii = new RTImageInfo();
            ii.m_URL = m_CellInfo.m_BackgroundImageURL;
            m_BackgroundImage = m_Page.getImage(ii);
        }
        else
        {
            m_BackgroundImage = null;
        }

        // 5. run through all existing cell units and notify them of modifications
        RTUnit aunit = (RTUnit)m_Units.first;
        while (aunit != null)
        {
            // Paragraph breaks reapply their current style against this block, and sub-page units
            // are told their parent block changed, before the relayout that follows.
            if (aunit.m_Type == 2)  // paragraph break
            {
                RTParagraphBreak apunit = (RTParagraphBreak)aunit;  // reapply paragraph properties
                apunit.setParagraphProperties(apunit.getBlock(), apunit.m_ParagraphStyle);
            }
            else if (aunit.m_Type == 18)  // sub page
            {
                RTSubPageUnit subpageunit = (RTSubPageUnit)aunit;
                subpageunit.notifyParentBlockChange(this);
            }

            aunit = (RTUnit)aunit.next;
        }

        // 6. relayout block
        relayout();

        // 7. return the old table-cell properties
        return old_cell_info;        
    }

    ///////////////////////////////////
    //
    // computeMargins
    //
    ///////////////////////////////////
    
    void computeMargins()
    {
        // set margins
        int table_cell_padding = ((RTTableBlock)m_ParentBlock).m_TableInfo.m_CellPadding;

        // Each side is the cell's own margin plus the table's cell padding; e.g. margin 4 with
        // padding 2 gives 6, and these totals feed the alignment arithmetic in setAbsOffset.
        m_LeftMargin = m_CellInfo.m_LeftMargin+table_cell_padding;
        m_RightMargin = m_CellInfo.m_RightMargin+table_cell_padding;
        m_TopMargin = m_CellInfo.m_TopMargin+table_cell_padding;
        m_BottomMargin = m_CellInfo.m_BottomMargin+table_cell_padding;
    }

    ///////////////////////////////////
    //
    // layout
    //
    ///////////////////////////////////

    public void layout(int ideal_width)
    {
        // Text is laid out first so lines exist for computeMinWidth, then the minimum dimensions
        // are applied.
        super.layout(ideal_width);
        computeMinWidth();
        applyMinDimension();
    }

    /**
     * Sets the subblock flag before laying out and leaves m_MinWidth at its previous value.
     */
    void layoutFullNoComputeMinWidth(int ideal_width)
    {
        m_LayoutSubblocks = true;
        super.layout(ideal_width);
        applyMinDimension();
    }

    void relayout()
    {
        // Unlike the two-argument form, this does not recompute m_MinWidth; the table is notified
        // last, once sizes are final.
        super.relayout();
        m_Invalidated = true;
        applyMinDimension();
        ((RTTableBlock)m_ParentBlock).onCellChanged(this);
    }

    void relayout(RTUnit unit1, RTUnit unit2)
    {
        // Relays out only the span between the two units, then recomputes m_MinWidth over all
        // lines, applies minimums and notifies the table.
        super.relayout(unit1, unit2);
        computeMinWidth();
        m_Invalidated = true;
        applyMinDimension();
        ((RTTableBlock)m_ParentBlock).onCellChanged(this);
    }

    /**
     * Raises content size to the configured minimums, then grows allocated size to at least
     * content size; e.g. content height 30, minimum 50 and allocated 40 give 50 for both. Nothing
     * is ever shrunk.
     */
    private void applyMinDimension()
    {
        // apply min height and min width after layout
        if (m_ActualHeight < m_CellInfo.m_MinHeight)
            m_ActualHeight = m_CellInfo.m_MinHeight;

        if (m_ActualWidth < m_CellInfo.m_MinWidth)
            m_ActualWidth = m_CellInfo.m_MinWidth;

        if (m_Width < m_ActualWidth)
            m_Width = m_ActualWidth;

        if (m_Height < m_ActualHeight)
            m_Height = m_ActualHeight;
    }

    boolean isUsedName(String name)
    {
        // The cell's own name counts as used; otherwise the text block's search decides.
        if (RTPage.equalStrings(name, m_CellInfo.m_Name))
            return true;
        else
            return super.isUsedName(name);
    }

    /////////////////////////////////////
    //
    // notifyInsert/Delete/Undelete
    //
    /////////////////////////////////////

    void notifyInsert()
    {
        // Each notification goes to the text block first, then to the separately held cell unit.
        super.notifyInsert();
        m_TableCellUnit.notifyInsert();
    }

    void notifyDelete()
    {
        super.notifyDelete();
        m_TableCellUnit.notifyDelete();
    }

    void notifyUndelete()
    {
        super.notifyUndelete();
        m_TableCellUnit.notifyUndelete();
    }
}
