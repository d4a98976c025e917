package com.syrorio.rt.rteditor;

import java.awt.event.MouseEvent;

public class RTCommandHandler {

    /**
     * Normalizes the internal codes 1801-1812 to their public forms first. View, page and settings
     * codes are then handled before any activated unit sees them. After that, codes below 100 move
     * the cursor, codes below 200 extend the selection, and everything else is an editing or mouse
     * command.
     */
    private void dispatchCommand( RTCommand command ) {

        String saveLastModifiedDate = null;
        int modifiers;
        // The paragraph style is copied before any command runs. m_AppliedFontStyle is cleared on
        // every dispatch and is set again only when the code arrives as 1801.
        m_CurrentParagraphStyleInfo.copy(getParagraphStyle());
        m_AppliedFontStyle = false;

        // Replace these internal-use-only virtual commands by their correct form
        switch (command.m_Code) {
        // 1801 is the only internal code that also records that a font style was applied; its
        // public form 1302 does not set the flag.
        case 1801:
            m_AppliedFontStyle = true;
            command.m_Code = 1302; break;

        case 1802:
            command.m_Code = 1303; break;

        case 1803:
            command.m_Code = 1304; break;

        case 1804:
            command.m_Code = 1305; break;

        case 1805:
            command.m_Code = 1306; break;

        case 1806:
            command.m_Code = 1307; break;

        case 1807:
            command.m_Code = 1308; break;

        case 1808:
            command.m_Code = 1309; break;

        case 1809:
            command.m_Code = 1326; break;

        case 1810:
            command.m_Code = 1327; break;

        case 1811:
            command.m_Code = 1310; break;

        case 1812:
            command.m_Code = 1366; break;

        default:
            break;
        }

        // Every case in this switch returns, so an activated unit can never intercept view, page
        // or settings commands.
        switch (command.m_Code) {

            // Global commands
            case 901:
                m_Page.m_ViewOriginX = command.m_Arg1;
                m_Page.m_ViewOriginY = command.m_Arg2;
                return;

            case 902:
                m_Page.resizeView(command.m_Arg1, command.m_Arg2);
                m_Page.m_CompleteRefresh = true;
                // Relayout scope bits: bit 1 asks for a partial relayout of the cursor block, bit
                // 2 asks for index strings to be recalculated, and bit 2 or 4 forces a full
                // relayout. Or-ing in 6 therefore requests both a full relayout and an index
                // recalculation.
                m_RelayoutScope |= 6;
                return;

            case 904:
                m_Page.onGotFocus();
                return;

            case 905:
                m_Page.onLostFocus();
                return;

            case 906:
                m_Page.m_CompleteRefresh = true;
                return;

            case 907:
                m_RelayoutScope |= 6;
                RTImage bg_img = (RTImage)command.m_Arg3;
                // A full refresh is needed only when the changed image is this page's own
                // background. The same image is still passed up so the parent page can make its
                // own check.
                if (bg_img == m_Page.m_BackgroundImage)
                    m_Page.m_CompleteRefresh = true;
                if (m_Page.m_ParentPage != null)
                    m_Page.m_ParentPage.doCommand(907, 0,0, bg_img);
                return;

            // Page commands
            case 1601:
                if (m_Selecting != 0)
                    endSelection();
                m_RelayoutScope |= 6;
                m_Page.newPage();
                m_SmartIndenting = false;
                return;

            case 1602:
            case 1603:
            case 1604:
            case 1605:
            case 1613:
                // Loading ends any kind of selection and clears the undo stack. onPageConstructed
                // runs last, after the new page is in place.
                if (m_Selecting != 0)
                    endSelection();
                m_RelayoutScope |= 6;
                m_Page.loadPage(command.m_Code,command.m_Arg3);
                m_OpStack.clear();
                m_SmartIndenting = false;
                onPageConstructed();
                return;

            case 1611:
                // For 1611 the page is saved with its last-modified date cleared. The old value is
                // put back only if the save fails, so on success the date stays null.
                saveLastModifiedDate = m_Page.m_LastModifiedDate;
                m_Page.m_LastModifiedDate = null;
                // fall through
            case 1606:
            case 1607:
            case 1608:
            case 1609:
            case 1612:
                // Saving ends only selection states 1 and 2, whereas loading ends any nonzero
                // state.
                if (m_Selecting == 1 || m_Selecting == 2)
                    endSelection();
                m_RelayoutScope |= 6;

                m_Page.savePage(command.m_Code, (String)command.m_Arg3);

                // Arg1 equal to 1503 asks for the undo stack to be cleared after the save, and
                // this happens only when no error was recorded.
                if (m_ErrorCode == 0) {
                    // don't clear undo stack when an error has occured,
                    // this way we can repair our error, and save again.
                    if (command.m_Arg1 == 1503)
                        m_OpStack.clear();
                }
                else {
                    if (saveLastModifiedDate != null)
                        m_Page.m_LastModifiedDate = saveLastModifiedDate;
                }
                return;

            // Settings
            case 1701:
                m_Page.m_Mode = command.m_Arg1;
                return;

            case 1702:
                if (command.m_Arg1 == 0)
                    m_Page.m_ReadOnly = false;
                else
                    m_Page.m_ReadOnly = true;
                return;

            case 1703:
                if (command.m_Arg1 == 0)
                    m_Page.m_Transparent = false;
                else
                    m_Page.m_Transparent = true;
                return;

            case 1704:
                if (command.m_Arg1 == 0)
                    m_SmartIndenting = false;
                else
                    m_SmartIndenting = true;
                return;
        }

        // Give activated edit unit first dibs on the command.
        if (m_ActivatedUnit != null) {
            // If the unit declines the command, the mouse-down flag is cleared; otherwise the
            // check further down would silently drop every editing command.
            if (m_ActivatedUnit.doCommand(command)) {
                return;
            }
            else {
                // The unit did not handle this command
                m_MouseDown = false;
            }
        }

        // Process the command
        if (command.m_Code < 100) {
            // Cursor movements
            if (m_RelayoutScope != 0)
                doRelayout();
            // When the cursor is in a type 2 block inside a type 6 block and sits on a selectable
            // box, cursor movement is ignored.
            if (m_Cursor.m_Block.m_Type == 2 &&
                m_Cursor.m_Block.m_ParentBlock.m_Type == 6 &&
                m_Cursor.m_Unit.isSelectableBox())
            {
                // Cursor movement not allowed in Cell next to table
                return;
            }

            moveTo(command.m_Code, command.m_Arg1);

            // Landing on an image unit selects that image, and this requires a full relayout.
            if (m_Cursor.m_Unit.m_Type == 4) {
                RTImageUnit image_unit = (RTImageUnit)m_Cursor.m_Unit;
                selectImageUnit(image_unit);
                m_RelayoutScope |= 6;
            }
        }
        else if (command.m_Code < 200) {
            // Selection movements
            selectTo(command.m_Code, command.m_Arg1);
        }
        else {
            switch (command.m_Code) {

                // Find and replace
                case 201:
                    find((RTSearchInfo)command.m_Arg3);
                    return;

                case 301:
                    selectWordUnit();
                    return;

                case 2001:
                    m_MouseDown = true;
                    MouseEvent me = (MouseEvent)command.m_Arg3;
                    if (me != null) modifiers = me.getModifiers();
                    else modifiers = 0;
                    onMouseDown(command.m_Arg1,command.m_Arg2, modifiers);
                    return;

                case 2002:
                    onMouseDrag(command.m_Arg1,command.m_Arg2);
                    return;

                case 2003:
                    m_MouseDown = false;
                    onMouseUp(false ,command.m_Arg1,command.m_Arg2);
                    return;

                case 2004:
                    m_MouseDown = false;
                    onMouseUp(true ,command.m_Arg1,command.m_Arg2);
                    return;

                case 2005:
                    onMouseMove(command.m_Arg1,command.m_Arg2);
                    return;

                case 2006:
                    m_MouseDown = false;
                    return;

                default:
                    // Unlisted codes from 200 to 999 are reported and dropped. Codes of 1000 and
                    // above are dropped silently while the mouse is held down.
                    if (command.m_Code < 1000) {
                        System.out.println("Internal error: Unknown command code: "+command.m_Code);
                        return;
                    }

                    // Don't edit page while we're busy selecting text
                    if (m_MouseDown)
                        return;
            }

            // Ok, we're at a point where the command has to be an editing
            // command. Depending on the command determine the scope that
            // needs to be relayed-out.
            if (m_Selecting != 0) {
                // Editing while a selection is active needs a full relayout.
                m_RelayoutScope |= 6;
            }
            else {
                m_RelayoutScope |= 1;
                // The relayout start only ever moves backward, to two units before the cursor. For
                // example, with the start index at its initial 999 and the cursor at index 10, it
                // becomes 8; a later edit at index 12 leaves it at 8.
                if (m_RelayoutBeginUnitIndex >= m_Cursor.m_UnitIndex-2) {
                    m_RelayoutBeginUnitIndex = m_Cursor.m_UnitIndex-2;
                    m_RelayoutBeginUnit = (RTUnit)m_Cursor.m_Unit.prev.prev;
                }
            }

            switch (command.m_Code) {
                // Editing commands
                case 1101:
                    insertChar((char)command.m_Arg1);
                    return;

                case 1102:
                    insertSpace();
                    return;

                case 1103:
                    m_RelayoutScope |= 2;
                    insertParagraphBreak();
                    // In mode 3 the horizontal view origin goes back to 0 after a break.
                    if (m_Page.m_Mode == 3)
                        m_Page.m_ViewOriginX = 0;
                    return;

                case 1132:
                    m_RelayoutScope |= 2;
                    // In mode 3 a line break is inserted as a paragraph break.
                    if (m_Page.m_Mode == 3)
                        insertParagraphBreak();
                    else
                        insertLineBreak();
                    if (m_Page.m_Mode == 3)
                        m_Page.m_ViewOriginX = 0;
                    return;

                case 1104:
                    m_RelayoutScope |= 6;
                    // Mark the image as newly inserted
                    RTImageInfo imginfo = (RTImageInfo)command.m_Arg3;
                    // The image info must be flagged before insertion, because the same object is
                    // passed on to insertImageUnit.
                    imginfo.m_NewInsert = true;
                    insertImageUnit((RTImageInfo)command.m_Arg3);
                    return;


                case 1115:
                    insertTab();
                    return;

                case 1117:
                    insertTabUnit();
                    return;

                case 1116:
                    insertShiftTab();
                    return;

                case 1105:
                    insertTableUnit((RTTableInfo)command.m_Arg3, null);
                    return;

                case 1106:
                    m_RelayoutScope |= 6;
                    insertTagUnit((String)command.m_Arg3);
                    return;

                case 1107:
                    m_RelayoutScope |= 6;
                    insertControlUnit((RTControlInfo)command.m_Arg3);
                    return;

                case 1120:
                    m_RelayoutScope |= 6;
                    insertSubPage((RTSubPageInfo)command.m_Arg3);
                    return;

                case 1118:
                    m_RelayoutScope |= 6;
                    insertRawHTMLUnit((String)command.m_Arg3);
                    return;

                case 1119:
                    // Arg3 must be an array holding the extender at index 0 and the unit instance
                    // at index 1.
                    Object[] extender_and_unit_instance = (Object[])command.m_Arg3;
                    m_RelayoutScope |= 6;
                    insertCustomUnit((AgiHTMLExtender)extender_and_unit_instance[0],
                                     (AgiHTMLUnit)extender_and_unit_instance[1]);
                    return;

                case 1110:
                    insertString((String)command.m_Arg3);
                    m_RelayoutScope |= 6;
                    return;

                case 1111:
                    insertFrame();
                    m_RelayoutScope |= 6;
                    return;

                case 1121:
                    insertLayout();
                    m_RelayoutScope |= 6;
                    return;

                case 1122:
                    insertTabPanel();
                    m_RelayoutScope |= 6;
                    return;

                case 1123:
                    m_RelayoutScope |= 6;
                    insertView(command.m_Arg1, (AgiHTMLExtender)command.m_Arg3);
                    return;

                case 1201:
                    deleteObject();
                    return;

                case 1202:
                    deleteWord();
                    return;

                case 1203:
                    deletePrevObject();
                    return;

                case 1204:
                    deleteWordToEnd();
                    return;

                case 1205:
                    deleteWordToBegin();
                    return;

                case 1301:
                    char[] word = (char[])command.m_Arg3;
                    setWord(word, command.m_Arg1);
                    return;

                case 1302:
                    setFontStyle((RTFontStyleInfo)command.m_Arg3, command.m_Arg1);
                    return;

                case 1303:
                    m_RelayoutScope |= 6;
                    setParagraphStyle((RTParagraphStyleInfo)command.m_Arg3, command.m_Arg1);
                    return;

                case 1304:
                    m_RelayoutScope |= 6;
                    setImageProperties((RTImageInfo)command.m_Arg3);
                    return;

                case 1305:
                    m_RelayoutScope |= 6;
                    setCustomTagProperties((String)command.m_Arg3);
                    return;

                case 1306:
                    m_RelayoutScope |= 6;
                    setControlProperties((RTControlInfo)command.m_Arg3);
                    return;

                case 1366:
                    m_RelayoutScope |= 6;
                    setSubPageProperties((RTSubPageInfo)command.m_Arg3);
                    return;

                case 1307:
                    m_RelayoutScope |= 6;
                    setTableCellProperties((RTTableCellInfo)command.m_Arg3,
                                            command.m_Arg1);
                    return;

                case 1308:
                    m_RelayoutScope |= 6;
                    setTableProperties((RTTableInfo)command.m_Arg3);
                    return;

                case 1309:
                    setPageProperties((RTPageInfo)command.m_Arg3);
                    return;

                case 1363:
                    m_RelayoutScope |= 6;
                    setUnitProperty((RTPropChange)command.m_Arg3);
                    return;

                case 1311:
                    toggleBold();
                    return;

                case 1312:
                    toggleItalic();
                    return;

                case 1313:
                    toggleUnderline();
                    return;

                case 1343:
                    toggleHighlight();
                    return;

                case 1364:
                    m_RelayoutScope |= 6;
                    appendRow();
                    return;

                case 1365:
                    m_RelayoutScope |= 6;
                    appendColumn();
                    return;

                case 1321:
                    m_RelayoutScope |= 6;
                    insertRow();
                    return;

                case 1322:
                    m_RelayoutScope |= 6;
                    insertColumn();
                    return;

                case 1323:
                    m_RelayoutScope |= 6;
                    deleteRow();
                    return;

                case 1324:
                    m_RelayoutScope |= 6;
                    deleteColumn();
                    return;

                case 1325:
                    m_RelayoutScope |= 6;
                    spanCell(command.m_Arg1, command.m_Arg2);
                    return;

                case 1338:
                    m_RelayoutScope |= 6;
                    mergeCells();
                    return;

                case 1341:
                    m_RelayoutScope |= 6;
                    splitCell();
                    return;

                case 1329:
                    m_RelayoutScope |= 6;
                    incrementFontSize();
                    return;

                case 1330:
                    m_RelayoutScope |= 6;
                    decrementFontSize();
                    return;

                case 1331:
                    m_RelayoutScope |= 6;
                    alignLeft();
                    return;

                case 1332:
                    m_RelayoutScope |= 6;
                    alignCenter();
                    return;

                case 1333:
                    m_RelayoutScope |= 6;
                    alignRight();
                    return;

                case 1340:
                    m_RelayoutScope |= 6;
                    alignNone();
                    return;

                case 1334:
                    m_RelayoutScope |= 6;
                    setBulletList();
                    return;

                case 1335:
                    m_RelayoutScope |= 6;
                    setNumberList();
                    return;

                case 1339:
                    m_RelayoutScope |= 6;
                    setBlockquote();
                    return;

                case 1336:
                    m_RelayoutScope |= 6;
                    indent();
                    return;

                case 1337:
                    m_RelayoutScope |= 6;
                    unindent();
                    return;

                case 1342:
                    m_RelayoutScope |= 6;
                    setRawHTML((String)command.m_Arg3);
                    return;

                case 1344:
                    // Arg3 must be a non-null Boolean, since it is unboxed directly.
                    setErrorLine(((Boolean)command.m_Arg3).booleanValue());
                    return;

                case 1345:
                    setNormalText();
                    return;

                case 1346:
                    m_RelayoutScope |= 1;
                    return;

                case 1347:
                    m_RelayoutScope |= 6;
                    notifyUndoableChange((AgiHTMLUndoable)command.m_Arg3);
                    return;

                case 1348:
                    makeProgrammable();
                    return;

                case 1349:
                case 1350:
                case 1351:
                case 1352:
                case 1353:
                case 1354:
                    alignLayoutSelection(command.m_Code);
                    return;

                case 1355:
                case 1356:
                case 1357:
                case 1358:
                case 1359:
                case 1360:
                case 1361:
                case 1362:
                    distributeLayoutSelection(command.m_Code, command.m_Arg1);
                    return;

                case 1109:
                    insertHR();
                    return;

                case 1113:
                    insertReadOnlyParagraph(command.m_Arg1, (String)command.m_Arg3);
                    m_RelayoutScope |= 6;
                    return;

                case 1114:
                    insertTable(command.m_Arg1,command.m_Arg2);
                    return;

                case 1401:
                    cutSelection();
                    return;

                case 1402:
                    copySelection();
                    return;

                case 1403:
                    m_RelayoutScope |= 6;
                    // Modes 3 and 4 paste plain text; all other modes paste HTML.
                    if (m_Page.m_Mode!=3 && m_Page.m_Mode!=4)
                        pasteHTML();
                    else
                        pasteASCII();
                    return;

                case 1404:
                    m_RelayoutScope |= 6;
                    replaceAll((RTSearchInfo)command.m_Arg3);
                    return;

                case 1405:
                    m_RelayoutScope |= 6;
                    replaceString((String)command.m_Arg3);
                    return;

                case 1406:
                    m_RelayoutScope |= 6;
                    pasteHTML();
                    return;

                case 1407:
                    m_RelayoutScope |= 6;
                    pasteASCII();
                    return;

                // Undo:
                case 1501:
                    m_RelayoutScope |= 6;
                    undo();
                    m_Page.m_LastCommandCode = 0;
                    return;

                case 1502:
                    m_RelayoutScope |= 6;
                    redo();
                    return;

                case 1503:
                    clearUndo();
                    return;

                case 1504:
                    canUndo((RTReturnArg)command.m_Arg3);
                    return;

                case 1505:
                    canRedo((RTReturnArg)command.m_Arg3);
                    return;

                case 1506:
                    // When a master undo chain exists, undo goes through it and any exception is
                    // discarded. No relayout scope is set here, unlike 1501.
                    if (m_Page.m_MasterUndoChain != null)
                        try { m_Page.m_MasterUndoChain.undo(); }
                        catch(Exception e) { }
                    else
                        undo();
                    return;

                case 1507:
                    if (m_Page.m_MasterUndoChain != null)
                        try { m_Page.m_MasterUndoChain.redo(); }
                        catch(Exception e) { }
                    else
                        redo();
                    return;

                case 1705:
                    m_RelayoutScope |= 6;
                    addCustomLine(command.m_Arg1, command.m_Arg3);
                    return;
                case 1706:
                    m_RelayoutScope |= 6;
                    removeCustomLine(command.m_Arg1);
                    return;
                case 1707:
                    m_RelayoutScope |= 6;
                    removeAllCustomLines();
                    return;

                default:
                    System.out.println("Internal error: Unknown command code: "+command.m_Code);
                    break;
            }
        }
    }

    /**
     * Walks the top-level units and selects each type 9 unit in turn, so the cursor ends on the
     * last one found; if there is none, the cursor is left where it was.
     */
    private void onPageConstructed() {
        // Select frame units on load
        RTTextBlock block = m_Page.m_ToplevelBlock;

        RTUnit ut = (RTUnit)block.m_Units.first;
        while (ut != null) {
            if (ut.m_Type == 9) {
                m_Cursor.gotoLocation(block,ut,0);
                selectFrameUnit((RTFrameUnit)m_Cursor.m_Unit);
            }
            ut = (RTUnit)ut.next;
        }
    }

    /**
     * Applies the accumulated relayout scope and then resets it. When the container is not
     * showing, this returns before the reset, so requested bits carry over to the next visible
     * relayout.
     */
    public void doRelayout() {

        // Don't bother wasting time on relayout when inactive
        if (!m_Page.m_Container.isShowing())
            return;

        // First compute lexical contexts
        if (m_Page.m_Mode == 3)
            computeLexicalContext();

        // Recalculate index strings
        if ( (m_RelayoutScope & 2) != 0 )
            m_Cursor.m_Block.recalcIndexStrings();

        // Do relayout
        if ((m_RelayoutScope & 6) != 0) {
            // A full relayout takes precedence; the partial path runs only when bit 1 is the sole
            // bit set.
            m_Page.m_ToplevelBlock.relayoutFull();
            if (m_Page.m_Mode == 3)
                refreshCustomLines();
        }
        else if ((m_RelayoutScope & 1) != 0) {
            // With no recorded start unit, the partial relayout begins at the first unit of the
            // cursor's block.
            if (m_RelayoutBeginUnit == null)
                m_Cursor.m_Block.relayout((RTUnit)m_Cursor.m_Block.m_Units.first,m_Cursor.m_Unit);
            else
                m_Cursor.m_Block.relayout(m_RelayoutBeginUnit,m_Cursor.m_Unit);
        }
        // If the cursor has no unit, or its unit has no predecessor, the cursor is moved to the
        // unit after the block's first one. The word position is reset and the page is fully laid
        // out again.
        if (m_Cursor.m_Unit == null || m_Cursor.m_Unit.prev == null) {
            // If the unit this cursor is pointing to is null or in a wrong way,
            // move it to a position where it sits OK.
            System.out.println("Warning: Unit for some reason null out! Try to recover...");
            m_Cursor.m_Unit = (RTUnit)m_Cursor.m_Block.m_Units.first.next;
            m_Cursor.m_UnitIndex = m_Cursor.m_Unit.getElementIndex();
            m_Cursor.m_WordPos = 0;
            m_Page.m_ToplevelBlock.relayoutFull();
            m_Page.m_CompleteRefresh = true;
        }
        // A cursor unit with no line is re-indexed and the page is fully laid out again.
        if (m_Cursor.m_Unit.m_Line == null) {
            // The unit a cursor points to has to be associated with a line;
            // recompute its index and lay out the page again.
            System.out.println("Warning: Cursor misaligned! Try to recover...");
            m_Cursor.m_UnitIndex = m_Cursor.m_Unit.getElementIndex();
            m_Page.m_ToplevelBlock.relayoutFull();
            m_Page.m_CompleteRefresh = true;
        }
        // Reset state
        m_RelayoutScope = 0;
        // The next partial relayout starts two units before the cursor, matching the index rule
        // used when edits are dispatched. If prev.prev is null, the partial relayout falls back to
        // the first unit of the block.
        m_RelayoutBeginUnit = (RTUnit)m_Cursor.m_Unit.prev.prev;
        m_RelayoutBeginUnitIndex = m_Cursor.m_UnitIndex-2;
    }

    public RTPage    m_Page = null;
    public RTCursor  m_Cursor = null;
    public RTParagraphStyleInfo m_CurrentParagraphStyleInfo = null;
    public RTOpStack m_OpStack = null;
    /**
     * 0 means no selection. Loading ends any nonzero state; saving ends only states 1 and 2.
     */
    public int m_Selecting = 0;
    public RTUnit m_ActivatedUnit = null;
    public int m_RelayoutScope = 0;
    /**
     * 999 serves as a high starting value, so the first edit always lowers it to the cursor
     * position.
     */
    public int m_RelayoutBeginUnitIndex = 999;
    public RTUnit  m_RelayoutBeginUnit = null;

    public int m_ErrorCode = 0;

    public boolean m_SmartIndenting = false;
    public boolean m_MouseDown = false;

    private boolean m_AppliedFontStyle = false;

}
