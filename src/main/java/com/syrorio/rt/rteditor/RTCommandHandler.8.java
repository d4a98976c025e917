package com.syrorio.rt.rteditor;
import java.util.Vector;

public class RTCommandHandler
{
    public RTPage m_Page = null;
    public RTCursor m_Cursor = null;
    public RTCursor m_SelectTo = null;
    public RTCursor m_TempCursor = null;
    public RTFontStyleInfo m_CurrentFontStyleInfo = null;
    public RTParagraphStyleInfo m_CurrentParagraphStyleInfo = null;
    public RTOpStack m_OpStack = null;
    public int m_Selecting = 0;
    public RTUnit m_ActivatedUnit = null;
    public int m_RelayoutScope = 0;

    /**
     * Scratch space for removeHead and newWordUnit in setFontStyleOnChars. Its contents hold only
     * until the next call writes to it.
     */
    private char[] m_Buffer = new char[256];
    /**
     * setFontStyleOnCursor goes past updating m_CurrentFontStyleInfo only when this is true.
     */
    private boolean m_AppliedFontStyle = false;

    // ---------------------------------------------------------------------
    // Other editing functions
    // ---------------------------------------------------------------------

    private void setFontStyleOnChars(RTFontStyleInfo info, int mask)
    {
        // Only a selection inside one unit can be split here.
        if (m_Cursor.m_Unit != m_SelectTo.m_Unit)
        {
            notifyError(6);
            return;
        }

        // Split unit into smaller units across the selection and format
        // around the appropriate portion.

        m_CurrentFontStyleInfo.copy(m_Cursor.m_Unit.m_FontStyle);
        m_CurrentFontStyleInfo.copyProperties(info, mask);
        RTFontStyle newstyle = m_Page.getFontStyle(m_Cursor.getParagraph(), m_CurrentFontStyleInfo);

        // Return before beginCommand if the merged style is already the unit's, so no command is
        // opened.
        if (newstyle == m_Cursor.m_Unit.m_FontStyle)
            return;

        beginCommand(1302);

        int begin_wordpos, end_wordpos;
        boolean cursor_first;

        // Order the ends so begin_wordpos <= end_wordpos, whichever direction the selection was
        // made.
        if (m_Cursor.m_WordPos < m_SelectTo.m_WordPos)
        {
            begin_wordpos = m_Cursor.m_WordPos;
            end_wordpos = m_SelectTo.m_WordPos;
            cursor_first = true;
        }
        else
        {
            begin_wordpos = m_SelectTo.m_WordPos;
            end_wordpos = m_Cursor.m_WordPos;
            cursor_first = false;
        }

        // Split the unit in the middle.

        RTWordUnit tail;
        tail = (RTWordUnit)m_Cursor.m_Unit.cloneUnit(m_Cursor.m_Block);
        // The tail keeps the characters from end_wordpos on, and the body is then built from the
        // first end_wordpos characters in m_Buffer. For "abcdefgh" with ends at 2 and 5, the tail
        // is "fgh" and the body is "abcde".
        tail.removeHead(m_Buffer, end_wordpos);
        // Read the style here, before the tail may be released below; the head and body are built
        // with it too.
        RTFontStyle oldstyle = tail.m_FontStyle;

        // Drop the tail if it is dispensable.

        if (tail.isDispensable()){
            tail.release();
            tail = null;
        }

        RTWordUnit body;
        body = RTWordUnit.newWordUnit(m_Buffer,end_wordpos, oldstyle);

        RTWordUnit head;

        if (begin_wordpos > 0)
        {
            // m_Buffer is shared scratch, so the head is cut from the body and rebuilt right away.
            // Continuing the example, the body becomes "cde" and the head "ab".
            body.removeHead(m_Buffer, begin_wordpos);
            head = RTWordUnit.newWordUnit(m_Buffer, begin_wordpos, oldstyle);
        }
        else
            head = null;


        body.setFontStyle(newstyle);

        // The original unit is deleted before its pieces are inserted in text order.
        deleteUnit();

        if (head != null)
            insertUnit(head);

        insertUnit(body);

        if (tail != null)
        {
            // The extra step back over the tail lets the step below land on the body.
            insertUnit(tail);
            m_Cursor.gotoPrevUnit();
        }

        m_Cursor.gotoPrevUnit();
        m_SelectTo.copyFrom(m_Cursor);

        // Keep the selection's direction: the end that came first stays on the body, and the other
        // moves one unit past it.
        if (cursor_first)
            m_SelectTo.gotoNextUnit();
        else
            m_Cursor.gotoNextUnit();

        markSelection();

        notifyChange(2);

        endCommand();

        // OR keeps relayout flags already set.
        m_RelayoutScope |= 6;
    }


     private void setFontStyleOnObject(RTFontStyleInfo info, int mask)
    {

        // Select just the unit at the cursor, format it, then collapse the selection back onto the
        // cursor.
        m_SelectTo.copyFrom(m_Cursor);
        m_SelectTo.gotoNextUnit();
        markSelection();
        setFontStyleOnUnits(info, mask);
        m_SelectTo.copyFrom(m_Cursor);
        endSelection();
    }

    private void setFontStyleOnLayout(RTFontStyleInfo info, int mask)
    {
        RTLayoutBlock layout = (RTLayoutBlock)getTableBlock();

        // Without a cell selection in the layout there is nothing to format.
        if (!layout.isSelecting())
            return;

        // The loop points m_Cursor at each cell in turn, and this copy restores it afterwards.
        m_TempCursor.copyFrom(m_Cursor);

        // Iterate through all units in these cells.

        beginCommand(1302);

        Vector cells = layout.getSelectedCells();
        int n = cells.size();

        for (int i = 0; i < n; i++)
        {
            RTTableCellBlock cell = (RTTableCellBlock)cells.elementAt(i);

            m_Cursor.m_Block = cell;
            m_Cursor.visitFirstParagraph();

            RTFontStyleCollection oldstyles = new RTFontStyleCollection();
            cell.captureFontStyle(oldstyles);

            RTParagraphBreak paragraph;
            // The cast expects each cell to start with a paragraph break. That break supplies the
            // paragraph for the following units until the next break.
            paragraph = (RTParagraphBreak)m_Cursor.m_Block.m_Units.first;

            for (RTUnit unit = (RTUnit)cell.m_Units.first; unit != null; unit = (RTUnit)unit.next)
            {
                // Get style from old one and apply properties to it.

                m_CurrentFontStyleInfo.copy(unit.m_FontStyle);
                m_CurrentFontStyleInfo.copyProperties(info, mask);
                unit.setFontStyle(m_Page.getFontStyle(paragraph, m_CurrentFontStyleInfo));

                if (unit.m_Type == 5){
                    // Nested tables are restyled through setTableFontStyle with the same info and
                    // mask.
                    setTableFontStyle(((RTTableUnit)unit).m_TableBlock, info, mask );
                }

                // The paragraph changes only after the break itself is styled, so a later break is
                // styled against the paragraph before it.
                if (unit.m_Type == 2)
                    paragraph = (RTParagraphBreak)unit;
            }

            RTFontStyleCollection newstyles = new RTFontStyleCollection();
            cell.captureFontStyle(newstyles);
            // Each cell's before and after snapshots go to doSetFontStyle, all inside one command.
            doSetFontStyle(oldstyles, newstyles);
        }

        m_Cursor.copyFrom(m_TempCursor);
        endCommand();

        // Layout runs once for all cells, after endCommand.
        layout.layout();

        m_RelayoutScope |= 6;
    }

    private void setFontStyleOnCursor(RTFontStyleInfo info, int mask)
    {
        // The current style takes the properties even when the method returns early below.
        m_CurrentFontStyleInfo.copyProperties(info, mask);

        // Only go further once a font style has been applied.

        if (!m_AppliedFontStyle)
            return;

        // If the unit under the cursor carries this property, select the whole run and apply the style to it.
        if ((mask == 2048) || (mask == 8192))
        {
            RTFontStyle unit_font_style = m_Cursor.m_Unit.m_FontStyle;

            // Only bit 2048 is tested, for mask 2048 and 8192 alike. A unit without it keeps its
            // style, and the change stays only in m_CurrentFontStyleInfo.
            if ((unit_font_style.m_Properties & 2048) == 0)
                return;

            selectTextByType(2048);
            // This re-enters setFontStyle with the whole run now marked as the selection.
            setFontStyle(info, mask);
        }
    }

    private void selectTextByType(int mask)
    {
        m_SelectTo.copyFrom(m_Cursor);

        // Walk back while the unit carries the bit. gotoPrevUnit returning false stops the walk at
        // the first unit.
        while(((m_Cursor.m_Unit.m_FontStyle.m_Properties & mask) != 0) &&
              m_Cursor.gotoPrevUnit())
        {
        }

        // If the walk stepped onto a unit without the bit, move forward to the run's first unit.
        // If it stopped at the start on a unit with the bit, it stays there.
        if ((m_Cursor.m_Unit.m_FontStyle.m_Properties & mask) == 0)
            m_Cursor.gotoNextUnit();

        // SelectTo ends on the first unit past the run that lacks the bit, or on the last unit.
        while(((m_SelectTo.m_Unit.m_FontStyle.m_Properties & mask) != 0) &&
              m_SelectTo.gotoNextUnit())
        {
        }

        markSelection();
    }

    private void setParagraphStyle(RTParagraphStyleInfo info, int mask)
    {
        // m_Selecting picks the scope: 5 is a line, 2 is cells, 1 is units, and anything else is
        // the cursor's paragraph.
        if (m_Selecting == 5)
            setParagraphStyleOnLine(info, mask);

        else if (m_Selecting == 2)
            setParagraphStyleOnCells(info, mask);

        else if (m_Selecting == 1)
            setParagraphStyleOnUnits(info, mask);

        else
            setParagraphStyleOnCursor(info, mask);
    }

    private void setParagraphStyleOnCells(RTParagraphStyleInfo info, int mask)
    {
        // Both ends have to be table cells of the same table.

        if ((m_Cursor.m_Block.m_Type != 2) ||
            (m_SelectTo.m_Block.m_Type != 2))
        {
            notifyError(6);
            return;
        }

        if (m_Cursor.m_Block.m_ParentBlock != m_SelectTo.m_Block.m_ParentBlock)
        {
            notifyError(6);
            return;
        }

        // Remember the cursor's block to restore it after visiting the cells.

        RTTextBlock cursor_block;

        cursor_block = m_Cursor.m_Block;

        // Go through all the cells, the paragraph styles of those paragraphs.

        beginCommand(1303);

        for (RTTableCellBlock cell = firstSelectedCell(); cell != null; cell = nextSelectedCell(cell))
        {
            m_Cursor.m_Block = cell;
            m_Cursor.visitFirstParagraph();

            // Capture format before.

            RTFontStyleCollection oldstyles = new RTFontStyleCollection();
            cell.captureFontStyle(oldstyles);


            // Set style.

            RTParagraphBreak paragraph;
            paragraph = (RTParagraphBreak)cell.m_Units.first;


            for (RTUnit unit = (RTUnit)cell.m_Units.first; unit != null; unit = (RTUnit)unit.next)
            {

                if (unit.m_Type == 2)
                {
                    paragraph = (RTParagraphBreak)unit;

                    // Base new one on old one thru copy, then apply properties.

                    m_CurrentParagraphStyleInfo.copy(paragraph.m_ParagraphStyle);
                    m_CurrentParagraphStyleInfo.copyProperties(info, mask);

                    paragraph.setParagraphProperties(m_Cursor.m_Block, m_CurrentParagraphStyleInfo);

                }
                // Every unit, the break included, re-derives its font style from its paragraph
                // after the paragraph properties change.
                unit.setFontStyle(m_Page.getFontStyle(paragraph, unit.m_FontStyle));
            }


            // Capture format after and update the op stack.

            RTFontStyleCollection newstyles = new RTFontStyleCollection();
            cell.captureFontStyle(newstyles);

            doSetFontStyle(oldstyles, newstyles);
        }

        // Restore the cursor's block and put both ends at block home.
        m_Cursor.m_Block = cursor_block;
        m_Cursor.gotoBlockHome();
        m_SelectTo.gotoBlockHome();
        markSelection();

        notifyChange(2);
        endCommand();

        m_RelayoutScope |= 6;
    }

    private void setParagraphStyleOnUnits(RTParagraphStyleInfo info, int mask)
    {
        // Both ends have to be in the same block.

        if (m_Cursor.m_Block != m_SelectTo.m_Block)
        {
            notifyError(6);
            return;
        }

        int cursor_index;
        int cursor_wordpos;
        int selectto_index;
        int selectto_wordpos;

        // Apply the paragraph style to every paragraph in the selection.

        beginCommand(1303);

        RTUnit begin_unit;
        RTUnit end_unit;

        // Both ends share a block, so their unit indexes order them.
        if (m_Cursor.m_UnitIndex <= m_SelectTo.m_UnitIndex)
        {
            begin_unit = m_Cursor.getParagraph();
            end_unit = m_SelectTo.getEndOfParagraph();
        }
        else
        {
            begin_unit = m_SelectTo.getParagraph();
            end_unit = m_Cursor.getEndOfParagraph();
        }

        // end_unit is included in the range of units for the operation in
        // captureFontStyles() below, so "next" it here.

        RTUnit last_paragraph = end_unit;
        end_unit = (RTUnit)end_unit.next;


        // Capture format before.

        RTFontStyleCollection oldstyles = captureFontStyles(begin_unit, end_unit);

        // Set style.

        RTParagraphBreak paragraph = (RTParagraphBreak)begin_unit;

        for (RTUnit unit = begin_unit; unit != end_unit; unit = (RTUnit)unit.next)
        {
            // Paragraph breaks in the range, except the last one, get the new style.
            if ((unit.m_Type == 2) && (unit != last_paragraph))
            {
                paragraph = (RTParagraphBreak)unit;

                // Base new one on old one thru copy, then apply properties.

                m_CurrentParagraphStyleInfo.copy(paragraph.m_ParagraphStyle);
                m_CurrentParagraphStyleInfo.copyProperties(info, mask);
                paragraph.setParagraphProperties(m_Cursor.m_Block, m_CurrentParagraphStyleInfo);

                // The first unit of the range keeps its font style; the others
                // take a font style based on their paragraph.
                if (paragraph != begin_unit)
                    unit.setFontStyle(m_Page.getFontStyle(paragraph, unit.m_FontStyle));
            }
            else
                unit.setFontStyle(m_Page.getFontStyle(paragraph, unit.m_FontStyle));
        }

        // Capture format after and update the op stack.

        RTFontStyleCollection newstyles = captureFontStyles(begin_unit, end_unit);

        // Positions are saved as index and word position because visitLocation moves the cursor to
        // begin_unit for doSetFontStyle. They are restored afterwards.
        cursor_index = m_Cursor.m_UnitIndex;
        cursor_wordpos = m_Cursor.m_WordPos;
        selectto_index = m_SelectTo.m_UnitIndex;
        selectto_wordpos = m_SelectTo.m_WordPos;

        m_Cursor.visitLocation(m_Cursor.m_Block, begin_unit, 0);

        doSetFontStyle(oldstyles, newstyles);

        m_Cursor.gotoLocation(m_Cursor.m_Block, cursor_index, cursor_wordpos);
        // m_Cursor.m_Block is right for SelectTo too, since both ends were checked to share a
        // block.
        m_SelectTo.gotoLocation(m_Cursor.m_Block, selectto_index, selectto_wordpos);

        markSelection();

        notifyChange(2);
        endCommand();
    }

    private void setParagraphStyleOnCursor(RTParagraphStyleInfo info, int mask)
    {
        // Cursor and selection end have to be on the same unit.

        if (m_Cursor.m_Unit != m_SelectTo.m_Unit)
        {
            notifyError(6);
            return;
        }

        int cursor_index;
        int cursor_wordpos;
        int selectto_index;
        int selectto_wordpos;

        // Apply the paragraph style to the paragraph at the cursor.

        beginCommand(1303);

        RTUnit begin_unit;
        RTUnit end_unit;

        begin_unit = m_Cursor.getParagraph();
        end_unit = m_Cursor.getEndOfParagraph();

        // end_unit is included in the range of units for the operation in
        // captureFontStyles() below, so "next" it here.

        RTUnit last_paragraph = end_unit;
        end_unit = (RTUnit)end_unit.next;


        // Capture format before.

        RTFontStyleCollection oldstyles = captureFontStyles(begin_unit, end_unit);

        // Set style.

        RTParagraphBreak paragraph = (RTParagraphBreak)begin_unit;

        for (RTUnit unit = begin_unit; unit != end_unit; unit = (RTUnit)unit.next)
        {
            // Paragraph breaks in the range, except the last one, get the new style.
            if ((unit.m_Type == 2) && (unit != last_paragraph))
            {
                paragraph = (RTParagraphBreak)unit;

                // Base new one on old one thru copy, then apply properties.

                m_CurrentParagraphStyleInfo.copy(paragraph.m_ParagraphStyle);
                m_CurrentParagraphStyleInfo.copyProperties(info, mask);
                paragraph.setParagraphProperties(m_Cursor.m_Block, m_CurrentParagraphStyleInfo);

                // The first unit of the range keeps its font style; the others
                // take a font style based on their paragraph.
                if (paragraph != begin_unit)
                    unit.setFontStyle(m_Page.getFontStyle(paragraph, unit.m_FontStyle));
            }
            else
                unit.setFontStyle(m_Page.getFontStyle(paragraph, unit.m_FontStyle));
        }

        // Capture format after and update the op stack.

        RTFontStyleCollection newstyles = captureFontStyles(begin_unit, end_unit);

        cursor_index = m_Cursor.m_UnitIndex;
        cursor_wordpos = m_Cursor.m_WordPos;
        selectto_index = m_SelectTo.m_UnitIndex;
        selectto_wordpos = m_SelectTo.m_WordPos;

        m_Cursor.visitLocation(m_Cursor.m_Block, begin_unit, 0);

        doSetFontStyle(oldstyles, newstyles);

        m_Cursor.gotoLocation(m_Cursor.m_Block, cursor_index, cursor_wordpos);
        m_SelectTo.gotoLocation(m_Cursor.m_Block, selectto_index, selectto_wordpos);

        endCommand();
    }

    private void setParagraphStyleOnLine(RTParagraphStyleInfo info, int mask)
    {
        // The paragraph break is the unit in front of the cursor.

        int cursor_index;
        int cursor_wordpos;

        beginCommand(1303);

        RTUnit begin_unit;
        RTUnit end_unit;

        // The unit before the cursor must be a paragraph break, or the cast below fails. end_unit
        // is exclusive, so only that break is captured.
        begin_unit = (RTUnit)m_Cursor.m_Unit.prev;
        end_unit = m_Cursor.m_Unit;

        // Capture format before.

        RTFontStyleCollection oldstyles = captureFontStyles(begin_unit, end_unit);

        // Set style.

        RTParagraphBreak paragraph = (RTParagraphBreak)begin_unit;

        // Base new one on old one thru copy, then apply properties.

        m_CurrentParagraphStyleInfo.copy(paragraph.m_ParagraphStyle);
        m_CurrentParagraphStyleInfo.copyProperties(info, mask);
        // Only the break's paragraph properties change here; the font styles of the line's units
        // are not re-derived.
        paragraph.setParagraphProperties(m_Cursor.m_Block, m_CurrentParagraphStyleInfo);

        // Capture format after and update the op stack.

        RTFontStyleCollection newstyles = captureFontStyles(begin_unit, end_unit);

        cursor_index = m_Cursor.m_UnitIndex;
        cursor_wordpos = m_Cursor.m_WordPos;

        m_Cursor.visitLocation(m_Cursor.m_Block, begin_unit, 0);

        doSetFontStyle(oldstyles, newstyles);

        m_Cursor.gotoLocation(m_Cursor.m_Block, cursor_index, cursor_wordpos);

        endCommand();
    }

    public void setImageProperties(RTImageInfo info)
    {
        if (m_Cursor.m_Unit.m_Type != 4)
        {
            notifyError(3);
            return;
        }

        beginCommand(1304);
        m_OpStack.newOp().doSetImageProperties(m_Cursor, info);
        // The image just changed becomes the activated unit.
        m_ActivatedUnit = m_Cursor.m_Unit;
        endCommand();
    }

    public void setImageMapAreaProperties(RTImageMapArea new_info)
    {
        if (m_Cursor.m_Unit.m_Type != 4)
        {
            notifyError(3);
            return;
        }

        RTImageUnit image_unit = (RTImageUnit)m_Cursor.m_Unit;
        RTImageMapArea selected_area = image_unit.m_ImageMap.getSelectedArea();

        if (selected_area == null)
            return;

        beginCommand(1326);
        m_OpStack.newOp().doSetImageMapAreaProperties(m_Cursor, selected_area, new_info);
        endCommand();
    }

    public void insertImageMapArea(RTImageMapArea area)
    {
        if (m_Cursor.m_Unit.m_Type != 4)
        {
            notifyError(3);
            return;
        }

        beginCommand(1133);
        m_OpStack.newOp().doInsertImageMapArea(m_Cursor, area);
        endCommand();
    }

    public void deleteImageMapArea(RTImageMapArea area)
    {
        if (m_Cursor.m_Unit.m_Type != 4)
        {
            notifyError(3);
            return;
        }

        beginCommand(1133);
        m_OpStack.newOp().doDeleteImageMapArea(m_Cursor, area);
        endCommand();
    }

    private void setCustomTagProperties(String html)
    {
        if (m_Cursor.m_Unit.m_Type != 6)
        {
            notifyError(3);
            return;
        }

        beginCommand(1305);
        m_OpStack.newOp().doSetRawHTML(m_Cursor, html);
        endCommand();
    }

    private void setRawHTML(String html)
    {
        beginCommand(1342);
        m_OpStack.newOp().doSetRawHTML(m_Cursor, html);
        endCommand();
    }

    private void setControlProperties(RTControlInfo info)
    {
        if (m_Cursor.m_Unit.m_Type != 7)
        {
            notifyError(3);
            return;
        }

        beginCommand(1306);
        m_OpStack.newOp().doSetPresentationProperties(m_Cursor, info);
        endCommand();
    }

    private void setSubPageProperties(RTSubPageInfo info)
    {
        if (m_Cursor.m_Unit.m_Type != 18)
        {
            notifyError(3);
            return;
        }

        beginCommand(1366);
        m_OpStack.newOp().doSetSubPageProperties(m_Cursor, info);
        endCommand();
    }

    public void setTableCellProperties(RTTableCellInfo info, int mask)
    {
        // With m_Selecting at 2 every selected cell changes; otherwise only the cursor's cell
        // does.
        if (m_Selecting == 2)
            setTableCellPropertiesOnCells(info, mask);

        else
            setTableCellPropertiesOnCell(info, mask);
    }

    private void setTableCellPropertiesOnCells(RTTableCellInfo info, int mask)
    {
        // Both ends have to be table cells of the same table.

        if ((m_Cursor.m_Block.m_Type != 2) ||
            (m_SelectTo.m_Block.m_Type != 2))
        {
            notifyError(6);
            return;
        }

        if (m_Cursor.m_Block.m_ParentBlock != m_SelectTo.m_Block.m_ParentBlock)
        {
            notifyError(6);
            return;
        }

        // Remember the cursor's block to restore it after visiting the cells.

        RTTextBlock cursor_block;

        cursor_block = m_Cursor.m_Block;

        // Set the properties on every selected cell.

        beginCommand(1302);

        for (RTTableCellBlock cell = firstSelectedCell(); cell != null; cell = nextSelectedCell(cell))
        {
            m_Cursor.m_Block = cell;
            m_Cursor.visitFirstParagraph();

            // There is one op per cell, all inside one command.
            m_OpStack.newOp().doSetCellProperties(m_Cursor, info, mask);
        }

        m_Cursor.m_Block = cursor_block;
        m_Cursor.gotoBlockHome();
        m_SelectTo.gotoBlockHome();
        markSelection();

        notifyChange(2);
        endCommand();

        m_RelayoutScope |= 6;
    }

    private void setTableCellPropertiesOnCell(RTTableCellInfo info, int mask)
    {
        if (m_Cursor.m_Block.m_Type != 2)
        {
            notifyError(3);
            return;
        }

        beginCommand(1307);
        m_OpStack.newOp().doSetCellProperties(m_Cursor, info, mask);
        endCommand();
    }

    public void setTableProperties(RTTableInfo info)
    {
        // Accepted when the cursor is inside a cell block or on a table unit.
        if ((m_Cursor.m_Block.m_Type != 2) &&
             (m_Cursor.m_Unit.m_Type != 5))
        {
            notifyError(3);
            return;
        }

        beginCommand(1308);
        m_OpStack.newOp().doSetTableProperties(m_Cursor, info);
        endCommand();

        m_RelayoutScope |= 6;
    }

    private void setPageProperties(RTPageInfo info)
    {
        beginCommand(1309);
        m_OpStack.newOp().doSetPageProperties(m_Cursor, info);
        endCommand();
    }

    private void setUnitProperty(RTPropChange propchange)
    {
        beginCommand(1363);
        m_OpStack.newOp().doSetUnitProperty(m_Cursor, propchange);
        endCommand();
    }

    public void setFrameProperties(RTFrameInfo info)
    {
        beginCommand(1327);
        m_OpStack.newOp().doSetFrameProperties(m_Cursor, info);
        endCommand();
    }

    // ---------------------------------------------------------------------
    // Format application conveniences
    // ---------------------------------------------------------------------

    private void toggleBold()
    {
        RTFontStyleInfo info = new RTFontStyleInfo(m_Page);

        // Start from the current style so only the masked property, 16 here, changes.
        info.copy(m_CurrentFontStyleInfo);

        if (info.m_Bold)
            info.m_Bold = false;
        else
            info.m_Bold = true;

        setFontStyle(info, 16);
    }

    public void toggleItalic()
    {
        RTFontStyleInfo info = new RTFontStyleInfo(m_Page);

        info.copy(m_CurrentFontStyleInfo);

        if (info.m_Italic)
            info.m_Italic = false;
        else
            info.m_Italic = true;

        setFontStyle(info, 32);
    }

    private void toggleUnderline()
    {
        RTFontStyleInfo info = new RTFontStyleInfo(m_Page);

        info.copy(m_CurrentFontStyleInfo);

        if (info.m_Underline)
            info.m_Underline = false;
        else
            info.m_Underline = true;

        setFontStyle(info, 64);
    }

    private void toggleHighlight()
    {
        RTFontStyleInfo info = new RTFontStyleInfo(m_Page);

        info.copy(m_CurrentFontStyleInfo);

        // A null background means no highlight. Any color counts as on and is cleared.
        if (info.m_BackgroundColor == null)
            info.m_BackgroundColor = RTColor.YELLOW;
        else
            info.m_BackgroundColor = null;

        setFontStyle(info, 4096);
    }

    private void setNormalText()
    {
        RTFontStyleInfo info = new RTFontStyleInfo(m_Page);

        info.copy(m_Page.m_DefaultFontStyle);

        // 16777215 is 0xFFFFFF, so every property under the low 24 mask bits is copied from the
        // page default.
        setFontStyle(info, 16777215);
    }

    private void incrementFontSize()
    {
        RTFontStyleInfo info = new RTFontStyleInfo(m_Page);
        int size;

        info.copy(m_CurrentFontStyleInfo);

        // An unset size counts as HTML size 3, and 7 is the ceiling. Size 3 becomes 4, and size 7
        // returns unchanged.
        if (info.m_Size == 0)
            size = 3;

        else
            size = RTFontStyleInfo.toHTMLSize(info.m_Size);

        if (size == 7)
            return;

        size++;

        info.m_Size = RTFontStyleInfo.toPointSize(size);
        setFontStyle(info, 4);
    }

}
