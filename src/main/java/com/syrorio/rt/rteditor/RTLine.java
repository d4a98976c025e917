/*
 * Lays out, draws and hit-tests one line of a text block, which holds either a run of units or one
 * embedded block. Lines come from a static pool through newLine, which resets every field, and go
 * back through release. The layout code sets m_ParagraphStyle and calls initLineSpacing, then
 * feeds units through putUnit, putOversizeUnit or putBlockUnit, which grow m_Width and m_Height.
 * setAbsOffset then places the line. The units form one chain that runs on into the next line, so
 * drawContent, locateCursor, locateUnit and detectObject all walk it from m_FirstUnit. They use
 * the same computeIndentedAbsOffset start and baseline, so drawn, cursor and hit positions agree.
 */
package com.syrorio.rt.rteditor;

class RTLine extends RTElement {
    /**
     * Values for m_Type: putOversizeUnit sets OVERSIZE, putBlockUnit sets BLOCKWRAP or BLOCKCLEAR,
     * and putUnit stops growing height and descent on the two block types.
     */
    static final int NORMAL = 0;
    static final int OVERSIZE = 1;
    static final int BLOCKWRAP = 2;
    static final int BLOCKCLEAR = 3;
    boolean m_Invalidated = true;
    int m_Type = 0;
    RTPage m_Page = null;
    RTTextBlock m_ParentBlock = null;
    RTParagraphStyle m_ParagraphStyle = null;
    boolean m_FirstParagraphLine = false;
    RTBlock m_FlowAroundBlock = null;
    RTBlock m_EmbeddedBlock = null;
    /**
     * Absolute offsets are the parent's absolute offsets plus the relative ones, and only
     * setAbsOffset recomputes them.
     */
    int m_AbsXOffset = 0;
    int m_AbsYOffset = 0;
    int m_RelXOffset = 0;
    int m_RelYOffset = 0;
    /**
     * m_IdealTextWidth is the limit that putUnit tests fits against, while m_IdealWidth is used
     * for alignment of rules and for highlight extents.
     */
    int m_IdealWidth = 0;
    int m_IdealTextWidth = 0;
    int m_Width = 0;
    int m_Height = 0;
    /**
     * Largest descent of any unit added so far; units are raised by it so that descenders stay
     * above the line-spacing gap.
     */
    int m_TextDescent = 0;
    /**
     * Widest single unit, or under NOBR the widest unbroken NOBR run, since that run cannot be
     * split.
     */
    int m_MaxUnitWidth = 0;
    RTUnit m_FirstUnit = null;
    /**
     * Drawn right-aligned just before the text start on the first line of a type 1 list paragraph.
     */
    String m_OrderedListIndexString = null;
    /**
     * Set by initLineSpacing and added into every height candidate in the put methods, so it must
     * be set before units are added.
     */
    int m_CombinedLineSpacing = 0;
    boolean m_CurrentNOBR = false;
    /**
     * Width added since NOBR was last switched on; setNOBR(true) zeroes it.
     */
    int m_CurrentNOBRWidth = 0;
    boolean m_Hidden = false;
    boolean m_Collapsed = false;
    int s_Width = 0;
    int s_Height = 0;
    RTBlock s_CurrentBlock = null;
    RTUnit s_CurrentUnit = null;

    
    /**
     * The embedded block gets the parent's offsets rather than this line's absolute ones, because
     * it carries its own relative offset. For example, a parent at (100,200) with a relative
     * offset of (10,30) puts the line at (110,230).
     */
    void setAbsOffset(int parent_absox, int parent_absoy) {
        m_AbsXOffset = parent_absox + m_RelXOffset;
        m_AbsYOffset = parent_absoy + m_RelYOffset;
        if(m_EmbeddedBlock != null) {
            m_EmbeddedBlock.setAbsOffset(parent_absox, parent_absoy);
        }
    }
    
    /**
     * Shifts the embedded block's relative Y by the same amount as the line's, since putBlockUnit
     * copied it from the block. Absolute offsets stay stale until setAbsOffset runs again.
     */
    void adjustYOffset(int adjustment) {
        m_RelYOffset += adjustment;
        if(m_EmbeddedBlock != null) {
            m_EmbeddedBlock.m_RelYOffset += adjustment;
        }
        m_Invalidated = true;
    }
    
    /**
     * The rectangle is not tested against this line; the whole line is marked and the rectangle is
     * passed on to any embedded block.
     */
    void invalidateRect(int x, int y, int w, int h) {
        m_Invalidated = true;
        if(m_EmbeddedBlock != null) {
            m_EmbeddedBlock.invalidateRect(x, y, w, h);
        }
    }
    
    int computeIndentedAbsOffset() {
        int x = m_AbsXOffset + m_ParagraphStyle.m_LeftIndentation;
        if(m_FirstParagraphLine) {
            x += m_ParagraphStyle.m_FirstLineIndentation;
        }
        // Lines as wide as or wider than the ideal text width get no alignment shift, so the shift
        // is never negative.
        if(m_Width < m_IdealTextWidth) {
            if(m_ParagraphStyle.m_Alignment == 3) {
                x += (m_IdealTextWidth - m_Width)/2;
            } else if(m_ParagraphStyle.m_Alignment == 2) {
                x += (m_IdealTextWidth - m_Width);
            }
        }
        // The 16 px here is also the reach of the twistie hit zone in detectObject.
        if(m_Page.m_Mode == 3) {
            x += 16; //Indent all lines to support bullet/digit detection
        }
        return x;
    }
    
    /**
     * Must run before any put method, because they compare each unit's height plus
     * m_CombinedLineSpacing against m_Height.
     */
    void initLineSpacing(int initial_line_height) {
        m_CombinedLineSpacing = computeCombinedLineSpacing();
        m_Height = m_CombinedLineSpacing + initial_line_height;
    }
    
    /**
     * Adds extra spacing only on a first paragraph line whose previous line is not the block's
     * first line. The extra is the larger of this style's spacing-before and the previous style's
     * spacing-after. Example: before 6, after 10, line spacing 2 gives 12.
     */
    int computeCombinedLineSpacing() {
        int added_spacing = 0;
        if(m_Page.m_Mode == 3) {
            return(m_ParagraphStyle.m_LineSpacing);
        }
        // A line with no previous line at all also gets only the plain line spacing.
        if(m_FirstParagraphLine && prev != null) {
            RTLine prev_line = (RTLine)prev;
            if(prev_line.prev == null) { //skip spacing before/after on first line of block
                return(m_ParagraphStyle.m_LineSpacing);
            }
            added_spacing = m_ParagraphStyle.m_LineSpacingBefore;
            // The larger value wins; before and after spacing are never summed.
            if(prev_line.m_ParagraphStyle != null && prev_line.m_ParagraphStyle.m_LineSpacingAfter > added_spacing) {
                added_spacing = prev_line.m_ParagraphStyle.m_LineSpacingAfter;
            }
            if(m_ParagraphStyle.m_ListLevel > 0) { //Remove addtl spacing for list paragraphs
                // Consecutive list paragraphs with equal nonzero type, level and style get no
                // extra spacing, nor do adjacent types 7 and 8 in either order.
                if(
                        prev_line.m_ParagraphStyle.m_ListLevel == m_ParagraphStyle.m_ListLevel &&
                        prev_line.m_ParagraphStyle.m_ListType == m_ParagraphStyle.m_ListType &&
                        prev_line.m_ParagraphStyle.m_ListStyle == m_ParagraphStyle.m_ListStyle &&
                        m_ParagraphStyle.m_ListType != 0
                ) {
                    added_spacing = 0;
                }
                if(
                        m_ParagraphStyle.m_ListType == 8 &&
                        prev_line.m_ParagraphStyle.m_ListType == 7
                ) {
                    added_spacing = 0;
                }
                if(
                        m_ParagraphStyle.m_ListType == 7 &&
                        prev_line.m_ParagraphStyle.m_ListType == 8
                ) {
                    added_spacing = 0;
                }
            }
        }
        return(m_ParagraphStyle.m_LineSpacing + added_spacing);
    }
    
    /**
     * Example: top 100, height 24, line spacing 4 gives a baseline of 120.
     */
    int computeBaseLine() {
        return(m_AbsYOffset + m_Height - m_ParagraphStyle.m_LineSpacing);
    }
    
    void drawContent(RTGraphics graphics) {
        if(m_Hidden) {
            return;
        }
        int bg_width = m_ParentBlock.m_Width + 64;
        if(bg_width < m_ParentBlock.m_IdealWidth) {
            bg_width = m_ParentBlock.m_IdealWidth;
        }
        // An embedded block replaces all unit and list-marker drawing for the line.
        if(m_EmbeddedBlock != null) {
            m_EmbeddedBlock.draw(graphics);
            return;
        }
        if(m_FlowAroundBlock != null) {
            bg_width -= m_FlowAroundBlock.m_Width;
            if(m_FlowAroundBlock.m_Alignment == 2) {
                bg_width = m_IdealWidth; //Allow complete left flow on paragraphs
            }
        }
        if(m_FirstUnit == null) {
            return; //Empty paragraph
        }
        int baseoffset = computeIndentedAbsOffset();
        int baseline = m_AbsYOffset + m_Height - m_ParagraphStyle.m_LineSpacing;
        // The midline is used only to centre a horizontal rule.
        int midline = m_AbsYOffset + (m_Height/2);
        RTUnit unit = m_FirstUnit;
        int x = baseoffset;
        // The chain continues into later lines, so the loop stops at the first unit owned by
        // another line.
        while(unit != null && unit.m_Line == this) { //Support dragging of cursor to end of line
            // A type 6 unit that would cross the line's right edge ends the drawing of the line.
            if(unit.m_Type == 6 && x + unit.m_Width > m_AbsXOffset + m_Width) {
                break;
            } 
            // The background fills the full line height and is painted before the unit so the unit
            // lands on top.
            if(unit.m_FontStyle.m_BackgroundColor != null) {
                graphics.drawColorBackground(x, m_AbsYOffset, unit.m_Width, m_Height, unit.m_FontStyle.m_BackgroundColor);
            }
            // The unit's top sits at baseline minus its height minus the line descent. Example:
            // baseline 120, height 14, descent 3 gives 103.
            unit.draw(graphics, x, baseline - unit.m_Height - m_TextDescent);
            x += unit.m_Width;
            unit = (RTUnit)unit.next;
        }
        //Draw BULLET/DIGIT/TWISTIE/HR if necessary
        if(m_FirstParagraphLine) {
            // Markers sit in the indentation, 12 px left of the text start and 12 px above the
            // baseline.
            if(
                    m_ParagraphStyle.m_ListType == 2 ||
                    m_ParagraphStyle.m_ListType == 3 ||
                    m_ParagraphStyle.m_ListType == 4
            ) {
                // Style bit 0x80 hides the marker, bit 2 draws a filled square, bit 1 an outlined
                // circle, and otherwise a filled circle, each 7 by 7.
                if((m_ParagraphStyle.m_ListStyle & 0x80) != 0) { //List styled hidden
                } else if((m_ParagraphStyle.m_ListStyle & 2) != 0) {
                    graphics.fillRect(baseoffset - 12, baseline - 12, 7, 7);
                } else if((m_ParagraphStyle.m_ListStyle & 1) != 0) {
                    graphics.drawOval(baseoffset - 12, baseline - 12, 7, 7);
                } else {
                    graphics.fillOval(baseoffset - 12, baseline - 12, 7, 7);
                }
            } else if(m_ParagraphStyle.m_ListType == 1) {
                if(m_OrderedListIndexString != null && (m_ParagraphStyle.m_ListStyle & 0x80) == 0) { //List styled hidden
                    // The string ends at the text start: with a text start of 60 and a string
                    // width of 14 it is drawn at 46.
                    graphics.drawText(m_Page.m_DefaultFontStyle, m_OrderedListIndexString, baseoffset - m_Page.m_DefaultFontStyle.getTextWidth(m_OrderedListIndexString), baseline - m_Page.m_DefaultFontStyle.m_TextDescent);
                }
            } else if(m_ParagraphStyle.m_ListType == 5) {
                // A box spans 8 px each way with a horizontal bar. The vertical bar, drawn only
                // when m_Collapsed is set, makes it a plus.
                int x1 = baseoffset - 12;
                int y1 = baseline - 12;
                int x2 = x1 + 8;
                int y2 = y1 + 8;
                int ym = y1 + 4;
                int xm = x1 + 4;
                graphics.drawLine(x1, y1, x1, y2);
                graphics.drawLine(x1, y1, x2, y1);
                graphics.drawLine(x1, y2, x2, y2);
                graphics.drawLine(x2, y1, x2, y2);
                graphics.drawLine(x1 + 2, ym, x2 - 2, ym);
                if(m_Collapsed) {
                    graphics.drawLine(xm, y1 + 2, xm, y2 - 2);
                }
            } else if(m_ParagraphStyle.m_Template != null){
                //Draw and highlight template items...
                String template = m_ParagraphStyle.m_Template;
                if(template.equalsIgnoreCase("HR")) {
                    // The unit before a paragraph's first unit is taken to be its paragraph break,
                    // whose selection drives the highlight below.
                    RTParagraphBreak pbreak = (RTParagraphBreak)m_FirstUnit.prev;
                    //Compute x1,x2 for the rule
                    int x1 = 0;
                    int x2 = 0;
                    int w = 0;
                    // With HRStyle bit 1 set, m_HRWidth is in pixels; otherwise it is a percentage
                    // of the ideal width. Bit 2 aligns left, bit 4 aligns right, and otherwise the
                    // rule is centred. Example: ideal 400 at 50 percent gives w 200, and centring
                    // gives x1 = absolute x + 100.
                    if((m_ParagraphStyle.m_HRStyle & 1) != 0) {
                        w = m_ParagraphStyle.m_HRWidth;
                    } else {
                        w = (m_IdealWidth * m_ParagraphStyle.m_HRWidth) / 100; 
                    }
                    if((m_ParagraphStyle.m_HRStyle & 2) != 0) {
                        x1 = m_AbsXOffset;
                    } else if((m_ParagraphStyle.m_HRStyle & 4) != 0) {
                        x1 = m_AbsXOffset + m_IdealWidth - w;
                    } else {
                        x1 = m_AbsXOffset + ((m_IdealWidth - w)/2);
                    }
                    x2 = x1 + w;
                    // Clamps both ends so the rule never leaves the line's ideal extent.
                    if(x1 < m_AbsXOffset) {
                        x1 = m_AbsXOffset;
                    }
                    if(x2 >= m_AbsXOffset + m_IdealWidth) {
                        x2 = m_AbsXOffset + m_IdealWidth;
                    }
                    //Draw the line
                    int y1 = midline - (m_ParagraphStyle.m_HRHeight/2);
                    graphics.setColor(m_ParagraphStyle.m_HRColor);
                    // The rule is drawn as one line per pixel row, m_HRHeight rows centred on the
                    // midline.
                    for(int i = 0; i < m_ParagraphStyle.m_HRHeight; i++) {
                        graphics.drawLine(x1, y1 + i, x2, y1 + i);
                    }
                    if(pbreak.m_Selected || 
                        (m_FirstUnit == m_Page.m_CommandHandler.m_Cursor.m_Unit)
                    ) {
                        // The highlight reaches 2 px left of the rule and 3 px past its right end.
                        drawInverseRect(graphics, x1 -2, (x2 - x1)+5);
                    }
                    // A clear bit 8 adds a grey shadow row directly under the last rule row.
                    if((m_ParagraphStyle.m_HRStyle & 8) == 0) {
                        //Draw shadow
                        graphics.setColor(RTColor.LIGHTGREY);
                        graphics.drawLine(x1, y1 + m_ParagraphStyle.m_HRHeight, x2, y1 + m_ParagraphStyle.m_HRHeight);
                    }
                }
            }
        }
    }
    
    /**
     * Writes the cursor geometry into the handler. Column numbers count word units by their
     * m_Length and other units as one. Example: words of length 5 and 3 before the cursor unit
     * give column 9, plus the word position.
     */
    void locateCursor(RTCommandHandler handler, RTCursor cursor) {
        if(cursor.m_Unit == null) {
            handler.m_CursorX = 0;
            handler.m_CursorY = 0;
            handler.m_CursorHeight = 0;
            handler.m_CursorWidth = 0;
            handler.m_CursorLineNumber = 0;
            return;
        }
        int x;
        int baseline;
        RTUnit last_unit = null;
        int column_number = 1;
        if(m_EmbeddedBlock != null) {
            // Shape 1 for block types 8, 7 and 3, and shape 2 while a type 6 layout block is
            // selecting. Other types leave the handler's previous shape in place.
            if(m_EmbeddedBlock.m_Type == 8 || m_EmbeddedBlock.m_Type == 7 || m_EmbeddedBlock.m_Type == 3) {
                handler.m_CursorShape = 1;
            } else if(m_EmbeddedBlock.m_Type == 6) {
                RTLayoutBlock layout = (RTLayoutBlock)m_EmbeddedBlock;
                if(layout.isSelecting()) {
                    handler.m_CursorShape = 2;
                } else {
                    handler.m_CursorShape = 1;
                }
            }
            // The cursor covers the block below the line-spacing gap.
            handler.m_CursorY = m_EmbeddedBlock.m_AbsYOffset + m_ParagraphStyle.m_LineSpacing;
            handler.m_CursorX = m_EmbeddedBlock.m_AbsXOffset;
            handler.m_CursorHeight = m_Height - m_ParagraphStyle.m_LineSpacing;
            handler.m_CursorWidth = m_Width;
            if(cursor.m_Unit.m_Type == 16) {
                handler.m_CursorWidth = 1;
            }
            // Moves the cursor to 2 px inside the line's right edge.
            if(cursor.m_Unit.m_Type == 3 || cursor.m_Unit.m_Type == 2) { //Table cell and row breaks
                handler.m_CursorX = handler.m_CursorX + m_Width - 2;
                handler.m_CursorWidth = 1;
            }
            if(cursor.m_Unit.isSelectableBox()) {
                handler.m_CursorShape = 1;
            }
            return;
        }
        x = computeIndentedAbsOffset();
        baseline = computeBaseLine();
        RTUnit unit = m_FirstUnit;
        // Walks the same x positions as drawContent. If the chain ends before the cursor unit, the
        // cursor is zeroed as if it had no unit.
        while(unit != cursor.m_Unit) {
            x += unit.m_Width;
            if(unit.m_Type == 1) {
                RTWordUnit word = (RTWordUnit)unit;
                column_number += word.m_Length;
            } else {
                column_number++;
            }
            unit = (RTUnit)unit.next;
            if(unit == null) {
                handler.m_CursorX = 0;
                handler.m_CursorY = 0;
                handler.m_CursorHeight = 0;
                handler.m_CursorWidth = 0;
                handler.m_CursorLineNumber = 0;
                return;
            }
        }
        handler.m_CursorX = x;
        // Uses the same formula as drawContent so the cursor lines up with the drawn unit.
        handler.m_CursorY = baseline - unit.m_Height - m_TextDescent;
        if(unit.isSelectableBox()) { //Selected element is a box
            handler.m_CursorHeight = unit.m_Height + unit.m_Descent;
            handler.m_CursorShape = 1;
            // Box units inside a type 2 block whose parent is type 6 get shape 2 instead of 1.
            if(m_ParentBlock.m_Type == 2 && m_ParentBlock.m_ParentBlock.m_Type == 6) {
                handler.m_CursorShape = 2;
            }
        } else {
            handler.m_CursorHeight = unit.m_Height;
            handler.m_CursorShape = 0;
        }
        handler.m_CursorWidth = unit.m_Width;
        handler.m_CursorLineNumber = getElementIndex();
        if(unit.m_Type == 1) {
            RTWordUnit word = (RTWordUnit)unit;
            // Inside a word, x moves to the character at m_WordPos and the column advances by the
            // same position.
            handler.m_CursorX += word.computeXOffset(cursor.m_WordPos);
            column_number += cursor.m_WordPos;
        }
        handler.m_CursorColumnNumber = column_number;
        // Clips the cursor top to the line top. Example: line top 100, cursor Y 96, height 20
        // gives Y 100 and height 16.
        if(handler.m_CursorY < m_AbsYOffset) {
            handler.m_CursorHeight -= m_AbsYOffset - handler.m_CursorY;
            handler.m_CursorY = m_AbsYOffset;
        }
    }
    
    /**
     * Returns the drawn left x of a unit; unit_to_find is expected to be reachable from
     * m_FirstUnit through next.
     */
    int locateUnit(RTUnit unit_to_find) {
        int x;
        int baseline;
        RTUnit last_unit = null;
        x = computeIndentedAbsOffset();
        baseline = computeBaseLine();
        RTUnit unit = m_FirstUnit;
        while(unit != unit_to_find) {
            x += unit.m_Width;
            unit = (RTUnit)unit.next;
        }
        return(x);
    }
    
    /**
     * Hit-tests by x along the line; targety matters only for resize handles. The next line's
     * first unit marks the end of this line's units and is null on the last line.
     */
    void detectObject(RTCommandHandler handler, int targetx, int targety) {
        int x;
        int baseline;
        RTUnit prev_unit = null;
        RTUnit last_unit = null;
        if(m_EmbeddedBlock != null) {
            m_EmbeddedBlock.detectObject(handler, targetx, targety);
            return;
        }
        if(m_FirstUnit == null) {
            return;
        }
        x = computeIndentedAbsOffset();
        baseline = computeBaseLine();
        if(next != null) {
            RTLine next_line = (RTLine)next;
            last_unit = next_line.m_FirstUnit;
        }
        RTUnit unit = m_FirstUnit;
        // Left of the text start: a hit within 16 px on a type 5 first line reports the twistie
        // (the paragraph break). Any other hit there reports the line's first unit.
        if(targetx <= x) {
            if(m_FirstParagraphLine && m_ParagraphStyle.m_ListType == 5) {
                if(x - targetx < 16) {
                    handler.setDetectedTwistie((RTParagraphBreak)m_FirstUnit.prev);
                    return;
                }
            }
            //Return start of line if mouse is to the left of a line with an element
            handler.setDetectedUnit(m_ParentBlock, unit, 0);
            return;
        }
        // Right of the line reports the unit before the next line's first unit, with a word at its
        // last index (length 6 gives 5). On the last line it reports the final unit of the chain.
        if(targetx > x + m_Width) { //No point in searching inside this line
            //Return last element of line if mouse is to the right/underneath a line with an element
            if(last_unit != null) { //Detect at end of this line, just before the next line's first unit
                unit = (RTUnit)last_unit.prev;
                int wordpos;
                if(unit.m_Type == 1) {
                    RTWordUnit word = (RTWordUnit)unit;
                    wordpos = word.m_Length - 1;
                } else {
                    wordpos = 0;
                }
                handler.setDetectedUnit(m_ParentBlock, unit, wordpos);
            } else {
                while(unit.next != null) {
                    unit = (RTUnit)unit.next;
                }
                handler.setDetectedUnit(m_ParentBlock, unit, 0);
            }
            return;
        }
        // x becomes each unit's right edge in turn, and the first unit whose right edge reaches
        // targetx is the hit.
        while(unit != last_unit) {
            x += unit.m_Width;
            if(targetx <= x) { //Found it!
                if(unit.m_Type == 1) {
                    RTWordUnit word = (RTWordUnit)unit;
                    // Passes the offset from the word's left edge: left 100 and target 112 give
                    // computeWordPos(12).
                    int wordpos = word.computeWordPos(targetx - (x - unit.m_Width));
                    handler.setDetectedUnit(m_ParentBlock, unit, wordpos);
                } else {
                    if(unit.m_Type == 8 || unit.m_Type == 10) {
                        //Pick the unit or its successor depending on which half was hit
                        if(x - targetx > unit.m_Width/2) {
                            handler.setDetectedUnit(m_ParentBlock, unit, 0);
                        } else {
                            handler.setDetectedUnit(m_ParentBlock, (RTUnit)unit.next, 0);
                        }
                    } else {
                        //Support drag sizing
                        if(unit == handler.m_Cursor.m_Unit && unit.isSelectableBox()) {
                            int edge = 0;
                            int x1, x2, y1, y2;
                            int resizexoffset = 0;
                            int resizeyoffset = 0;
                            x2 = x;
                            x1 = x2 - unit.getWidth();
                            y1 = baseline - m_TextDescent - unit.getAscent();
                            y2 = baseline - m_TextDescent + unit.getDescent();
                            int x1b = x1 + 4;
                            int x2b = x2 - 4;
                            int y1b = y1 + 4;
                            int y2b = y2 - 4;
                            // Edge codes run clockwise from top-left: 1 top-left, 2 top, 3
                            // top-right, 4 right, 5 bottom-right, 6 bottom, 7 bottom-left, 8 left.
                            // 0 means the interior, which falls through to a plain hit. Offsets
                            // are the grabbed edge minus the pointer position.
                            if(targetx < x1b) { //Left (anchor right)
                                resizexoffset = x1 - targetx;
                                if(targety < y1b) {
                                    edge = 1;
                                    resizeyoffset = y1 - targety;
                                } else if(targety > y2b) {
                                    edge = 7;
                                    resizeyoffset = y2 - targety;
                                } else {
                                    edge = 8;
                                }
                            } else if(targetx > x2b) { //Right (anchor left)
                                resizexoffset = x2 - targetx;
                                if(targety < y1b) {
                                    edge = 3;
                                    resizeyoffset = y1 - targety;
                                } else if(targety > y2b) {
                                    edge = 5;
                                    resizeyoffset = y2 - targety;
                                } else {
                                    edge = 4;
                                }
                            } else { //Already in the middle
                                if(targety < y1b) { //Top (anchor bottom)
                                    edge = 2;
                                    resizeyoffset = y1 - targety;
                                } else if(targety > y2b) { //Bottom (anchor top)
                                    edge = 6;
                                    resizeyoffset = y2 - targety;
                                }
                            }
                            if(edge != 0) {
                                handler.setDetectedUnitResizer(m_ParentBlock, unit, edge, x1, y1, x2, y2, resizexoffset, resizeyoffset);
                                return;
                            }
                        }
                        handler.setDetectedUnit(m_ParentBlock, unit, 0);
                    }
                }
                return;
            }
            prev_unit = unit;
            unit = (RTUnit)unit.next;
        }
        // Reached when the units end before targetx, as with an oversize line whose width includes
        // the right indentation. The last unit is reported, at its last character for words.
        unit = prev_unit;
        //Return end of line when nothing matches
        if(unit.m_Type != 1) {
            handler.setDetectedUnit(m_ParentBlock, unit, 0);
        } else {
            RTWordUnit word = (RTWordUnit)unit;
            int wordpos = word.m_Length - 1;
            handler.setDetectedUnit(m_ParentBlock, unit, wordpos);
        }
    }
    
    /**
     * Switching on restarts the run width; switching off keeps it, so m_MaxUnitWidth already holds
     * the finished run.
     */
    void setNOBR(boolean nobr) {
        m_CurrentNOBR = nobr;
        if(m_CurrentNOBR) {
            m_CurrentNOBRWidth = 0;
        }
    }
    
    boolean isNoWordWrapLine() {
        return(m_Page.m_Mode == 3 || !m_ParagraphStyle.m_WordWrap);
    }
    
    /**
     * Returns false when the unit does not fit, leaving width and height unchanged. On the
     * wrapping path unit.m_Line is set to this even then. The no-wrap path always accepts.
     */
    boolean putUnit(RTUnit unit) {
        if(m_CurrentNOBR || isNoWordWrapLine()) {
            //Add all units under NOBR unless we hit a NOBR off
            if(unit.m_Type == 10) {
                // Widens the unit to the next multiple of the page tab indent: width 50 with
                // indent 32 gives 14, ending at 64.
                unit.m_Width = m_Page.m_TabIndent - m_Width % m_Page.m_TabIndent;
            }
            if(unit.m_Type == 13) {
                setNOBR(false); //Turn off
            }
            if(unit.m_Type == 17) {
                setNOBR(false); //Terminate ongoing NOBR
            }
            m_Width += unit.m_Width;
            m_CurrentNOBRWidth += unit.m_Width;
            if(unit.m_Descent > m_TextDescent) {
                m_TextDescent = unit.m_Descent;
            }
            // Height only grows, to the tallest unit plus combined spacing plus the largest
            // descent.
            if((unit.m_Height + m_CombinedLineSpacing + m_TextDescent) > m_Height) {
                m_Height = (unit.m_Height + m_CombinedLineSpacing + m_TextDescent);
            }
            if(m_FirstUnit == null) {
                m_FirstUnit = unit;
            }
            unit.m_Line = this;
            if(m_CurrentNOBRWidth > m_MaxUnitWidth) {
                m_MaxUnitWidth = m_CurrentNOBRWidth;
            }
            return(true);
        }
        //All units on this line reach this second test
        unit.m_Line = this;
        if(unit.m_Type == 10) {
            // Uses the paragraph's list indent as the stop step: width 30 with indent 24 gives 18.
            // The unit is refused if that passes the ideal text width.
            unit.m_Width = m_ParagraphStyle.m_ListIndent - m_Width % m_ParagraphStyle.m_ListIndent;
            if(unit.m_Width + m_Width > m_IdealTextWidth) {
                return(false);
            }
        } else if(unit.m_Type == 1) {
            RTWordUnit word_unit = (RTWordUnit)unit;
            int unit_width = 0;
            // An undelimited word is measured together with the following word units up to the
            // first delimited one or the first non-word unit, so a run breaks only at a delimiter.
            // Example: widths 20 and 25 give a test of 45. Only this unit is added.
            if(word_unit.isDelimited()) {
                unit_width = unit.m_Width;
            } else {
                //Compute width for a set of words
                RTUnit current_unit = unit;
                do {
                    if(current_unit.m_Type != 1) {
                        break;
                    }
                    word_unit = (RTWordUnit)current_unit;
                    unit_width += word_unit.m_Width;
                    if(word_unit.isDelimited()) {
                        break;
                    }
                    current_unit = (RTUnit)current_unit.next;
                } while(current_unit != null);
            }
            if(unit_width + m_Width > m_IdealTextWidth) {
                return(false);
            }
        } else if(unit.m_Type == 16) {
            //Turns on NOBR which will take over above
            setNOBR(true);
        } else {
            // Zero-width units always fit.
            if(unit.m_Width != 0 && unit.m_Width + m_Width > m_IdealTextWidth) {
                return(false);
            }
        }
        if(unit.m_Type == 12) {
            setNOBR(true); //Start a sub NOBR
        }
        m_Width += unit.m_Width;
        if(unit.m_Width > m_MaxUnitWidth) {
            m_MaxUnitWidth = unit.m_Width;
        }
        // Block lines keep the height taken from their block.
        if(m_Type != BLOCKWRAP && m_Type != BLOCKCLEAR) {
            if(unit.m_Descent > m_TextDescent) {
                m_TextDescent = unit.m_Descent;
            }
            if((unit.m_Height + m_CombinedLineSpacing + m_TextDescent) > m_Height) {
                m_Height = (unit.m_Height + m_CombinedLineSpacing + m_TextDescent);
            }
        }
        if(m_FirstUnit == null) {
            m_FirstUnit = unit;
        }
        return(true);
    }
    
    /**
     * Always accepts the unit as the line's only content. Its width includes the right
     * indentation, and the line is marked OVERSIZE.
     */
    void putOversizeUnit(RTUnit unit) {
        m_FirstUnit = unit;
        m_MaxUnitWidth = unit.m_Width;
        m_Type = OVERSIZE;
        if(unit.m_Descent > m_TextDescent) {
            m_TextDescent = unit.m_Descent;
        }
        if((unit.m_Height + m_CombinedLineSpacing + m_TextDescent) > m_Height) {
            m_Height = (unit.m_Height + m_CombinedLineSpacing + m_TextDescent);
        }
        m_Width = unit.m_Width + m_ParagraphStyle.m_RightIndentation;
        unit.m_Line = this;
    }

    /**
     * The line takes the block's size and relative Y offset. Alignment 0 or 3 gives BLOCKCLEAR and
     * keeps the line's x offset; any other alignment gives BLOCKWRAP and copies the block's x
     * offset. Setting m_EmbeddedBlock makes the draw and hit methods delegate to the block.
     */
    void putBlockUnit(RTUnit unit, RTBlock block) {
        if(m_FirstUnit == null) {
            m_FirstUnit = unit;
        }
        m_IdealTextWidth = 0; //Not used for nested blocks
        m_MaxUnitWidth = block.m_Width;
        if(block.m_Alignment == 3 || block.m_Alignment == 0) {
            m_Type = BLOCKCLEAR;
        } else {
            m_Type = BLOCKWRAP;
            m_RelXOffset = block.m_RelXOffset;
        }
        m_RelYOffset = block.m_RelYOffset;
        m_Width = block.m_Width;
        m_Height = block.m_Height;
        m_EmbeddedBlock = block;
        unit.m_Line = this;
    }
    
    void drawInverseRect(RTGraphics graphics, int x, int width) {
        // Negative line spacing lengthens the highlight by its size: height 20 with spacing -4
        // covers 24.
        if(m_ParagraphStyle.m_LineSpacing >= 0) {
            graphics.drawInverseRect(x, m_AbsYOffset, width, m_Height);
        } else {
            graphics.drawInverseRect(x, m_AbsYOffset, width, m_Height - m_ParagraphStyle.m_LineSpacing);
        }
    }
    
    void drawInverseRectToLineEnd(RTGraphics graphics, int x) {
        // Extends to the ideal width when the line is narrower: absolute x 10, x 60, ideal 300,
        // width 200 gives width 250.
        int drawn = x - m_AbsXOffset;
        if(m_Width < m_IdealWidth) {
            drawInverseRect(graphics, x, m_IdealWidth - drawn);
        } else {
            drawInverseRect(graphics, x, m_Width - drawn);
        }
    }
    
    /**
     * A pool shared by all pages and blocks; released lines wait here for reuse.
     */
    private static RTList m_Lines = new RTList();
    
    /**
     * Takes a pooled line if one exists and resets every field, so no state carries over from its
     * earlier use. The caller still has to set m_ParagraphStyle before spacing or layout.
     */
    static RTLine newLine(RTPage page, RTTextBlock block) {
        RTLine line = null;
        if(m_Lines.first != null) {
            line = (RTLine)m_Lines.removeFirstElement();
        } else {
            line = new RTLine();
        }
        line.prev = null;
        line.next = null;
        line.m_Invalidated = true;
        line.m_Type = NORMAL;
        line.m_Page = page;
        line.m_ParentBlock = block;
        line.m_ParagraphStyle = null;
        line.m_FirstParagraphLine = false;
        line.m_FlowAroundBlock = null;
        line.m_EmbeddedBlock = null;
        line.m_AbsXOffset = 0;
        line.m_AbsYOffset = 0;
        line.m_RelXOffset = 0;
        line.m_RelYOffset = 0;
        line.m_IdealWidth = 0;
        line.m_IdealTextWidth = 0;
        line.m_Width = 0;
        line.m_Height = 0;
        line.m_TextDescent = 0;
        line.m_MaxUnitWidth = 0;
        line.m_FirstUnit = null;
        line.m_OrderedListIndexString = null;
        line.m_CombinedLineSpacing = 0;
        line.m_CurrentNOBR = false;
        line.m_CurrentNOBRWidth = 0;
        line.m_Hidden = false;
        line.m_Collapsed = false;
        line.s_Width = 0;
        line.s_Height = 0;
        line.s_CurrentBlock = null;
        line.s_CurrentUnit = null;
        return(line);
    }
    
    /**
     * The line goes back to the pool at once and may be returned by the next newLine, so no
     * reference to it should be used after this call. Numeric fields keep their values until then.
     */
    void release() {
        m_Lines.addElement(this);
        m_Page = null;
        m_ParentBlock = null;
        m_ParagraphStyle = null;
        m_FlowAroundBlock = null;
        m_EmbeddedBlock = null;
        m_FirstUnit = null;
        s_CurrentBlock = null;
        s_CurrentUnit = null;
    }
}
