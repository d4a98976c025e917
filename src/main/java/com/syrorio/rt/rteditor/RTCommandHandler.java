/*
 * Executes numbered editor commands against one page of blocks that hold linked lists of units.
 * doCommand hands each command to dispatchCommand. That method rewrites alias codes, handles view,
 * file and settings codes itself, and offers the rest to an activated unit. It then routes by
 * range: cursor moves (below 100), selection moves (below 200), search and mouse handling, and
 * edits. m_Cursor is the caret or anchor, m_SelectTo is the selection end, and m_Selecting is the
 * selection kind. Edits run between beginCommand and endCommand and change units only through
 * m_OpStack ops, which undo and redo replay; m_RelayoutScope bits queue layout work for
 * doRelayout.
 */
package com.syrorio.rt.rteditor;
import com.syrorio.rt.inspector.AgiEditablePropertyBag;
import java.util.Hashtable;
import java.util.Vector;
import java.awt.event.MouseEvent;
import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.util.AGC;

/**
 * The handler passes itself to detectObject and locateCursor calls on blocks and lines, and reads
 * the m_Detected fields and m_CursorX or m_CursorY right after those calls. Its public fields and
 * setDetected methods are therefore the channel those calls report through. Many comparisons below
 * use the literal values of the constants declared here; for example m_DraggingType 2 is
 * DRAGGING_SELECTTO and m_Selecting 3 is SELECTING_IMAGE.
 */
public class RTCommandHandler
{
    //------------------------------------------------------------------------
    //                                                                  fields
    //------------------------------------------------------------------------
    // visible
    // page associated with command handler
    public RTPage        m_Page                  =  null;
    // Position in the content
    //
    // editing cursor object
    public RTCursor      m_Cursor                =  null;
    // Other position info
    //
    // select-to cursor object
    public RTCursor      m_SelectTo              =  null;
    /**
     * Scratch cursor. Moves and selection steps save m_Cursor or m_SelectTo here first and copy it
     * back when the move fails. indentCode and unindentCode use it to swap the two ends and to
     * restore the caret after editing.
     */
    public RTCursor      m_TempCursor            =  null;
    // cached font style information at cursor
    public RTFontStyleInfo m_CurrentFontStyleInfo =  null;
    // cached paragraph style information at cursor
    public RTParagraphStyleInfo m_CurrentParagraphStyleInfo = null;

    /**
     * Every edit made through newOp() is recorded here between a begin-command op and an
     * end-command op. Undo, redo and the canUndo checks read the last command types from it, where
     * 0 means there is nothing to undo or redo.
     */
    public RTOpStack     m_OpStack               =  null;
    // mouse drag info
    public static final int DRAGGING_NONE            = 0;
    /**
     * Values of m_DraggingType. onMouseDown and startDragFromOutside set it, and onMouseUp resets
     * it to DRAGGING_NONE at its end. The code compares against the literals, so case 2 in
     * onMouseDrag is DRAGGING_SELECTTO and case 7 is DRAGGING_UNITRESIZER.
     */
    public static final int DRAGGING_SELECTION       = 1;
    public static final int DRAGGING_SELECTTO        = 2;
    public static final int DRAGGING_TABLEEDGE       = 3;
    public static final int DRAGGING_IMAGE           = 4;
    public static final int DRAGGING_FRAME           = 5; // for frames
    public static final int DRAGGING_CONTAINER       = 6; // for control
    public static final int DRAGGING_UNITRESIZER     = 7; //For all other units which can be resized(eg: Image, Applet, Control, etc.)
    public static final int DRAGGING_FROM_OUTSIDE    = 8;

    /**
     * Values of m_SelectingFrom. selectWordUnit sets 2 so that later drags in selectToPos snap the
     * selection end to word boundaries, and endSelection puts it back to 1.
     */
    public static final int SELECTING_FROM_CHAR      = 1;
    public static final int SELECTING_FROM_WORD      = 2;

    /**
     * Values of m_DetectionMode. selectToPos sets DETECTING_SELECTTO only for its own detectObject
     * call and puts DETECTING_CURSOR back right after it.
     */
    public static final int DETECTING_CURSOR         = 0;
    public static final int DETECTING_SELECTTO       = 1;

    /**
     * Values of m_DetectedType. setDetectedUnit gives 1, or 3 when the hit unit is already
     * selected; setDetectedTableEdge gives 2, setDetectedTwistie 4, setDetectedContainer 5 and
     * setDetectedUnitResizer 6. detectObject resets the value to 0 before each hit test.
     */
    public static final int DETECTED_NONE            = 0;
    public static final int DETECTED_UNIT            = 1;
    public static final int DETECTED_TABLEEDGE       = 2;
    public static final int DETECTED_SELECTION       = 3;
    public static final int DETECTED_TWISTIE         = 4;
    public static final int DETECTED_CONTAINER       = 5; // for control
    public static final int DETECTED_UNITRESIZER     = 6; //For all other units which can be resized(eg: Image, Applet, Control,)

    // selection types
    public static final int SELECTING_NONE           = 0;
    /**
     * Values of m_Selecting. markSelection only produces 0, 1 or 2. selectImageUnit sets 3 and
     * selectFrameUnit sets 4. A click on a horizontal-rule line, or an undo or redo step reporting
     * it, sets 5.
     */
    public static final int SELECTING_TEXT           = 1;
    public static final int SELECTING_CELLS          = 2;
    public static final int SELECTING_IMAGE          = 3;
    public static final int SELECTING_FRAME          = 4;
    public static final int SELECTING_LINE           = 5;

    // cursor shapes
    public static final int CURSOR_I                 = 0;
    public static final int CURSOR_BOX               = 1;
    public static final int CURSOR_HIDDEN            = 2;

    /**
     * Codes passed to notifyChange: 1 after the caret moves, 2 after the selection changes.
     */
    public static final int PROP_CURSOR              = 1;
    public static final int PROP_SELECTION           = 2;

    // error codes
    public static final int ERROR_MOVETO               = 1;
    /**
     * Values stored in m_ErrorCode by notifyError. The calls use the literals, so notifyError(7)
     * on a read-only position is ERROR_NOMODIFY, and the check for 11 after loading a sub-page is
     * ERROR_OPEN_PAGE.
     */
    public static final int ERROR_SELECTTO             = 2;
    public static final int ERROR_TYPE_MISMATCH        = 3;
    public static final int ERROR_CANNOT_DELETE        = 4;
    public static final int ERROR_NOTHING_SELECTED     = 5;
    public static final int ERROR_WRONG_SELECTION_TYPE = 6;
    public static final int ERROR_NOMODIFY             = 7;
    public static final int ERROR_CANNOTMERGE          = 8;
    public static final int ERROR_CANNOTSPLIT          = 9;
    public static final int ERROR_CANNOTINSERT         = 10;
    public static final int ERROR_OPEN_PAGE            = 11;
    public static final int ERROR_SAVE_PAGE            = 12;

    // relayout scopes
    public static final int RELAYOUT_PARTIAL         = 1;
    /**
     * Bits of m_RelayoutScope. FULL is 6, so it also carries the INDEX bit 2. doRelayout
     * recalculates index strings when bit 2 is set and lays out the whole page when bit 2 or bit 4
     * is set, so an INDEX request alone still gets a full layout. Bit 1 alone gives a partial
     * relayout of the caret block.
     */
    public static final int RELAYOUT_INDEX           = 2;
    public static final int RELAYOUT_FULL            = 6;

    // resizer handle positions
    public static final int RS_NW                    = 1;
    /**
     * Resize handle ids held in m_Resizer. onResizeSelectedUnit moves the box edges a handle
     * names; for example RS_NE (3) moves the right edge x2 and the top edge y1, and RS_W (8) moves
     * only the left edge x1.
     */
    public static final int RS_N                     = 2;
    public static final int RS_NE                    = 3;
    public static final int RS_E                     = 4;
    public static final int RS_SE                    = 5;
    public static final int RS_S                     = 6;
    public static final int RS_SW                    = 7;
    public static final int RS_W                     = 8;

    /**
     * Drag state, set on mouse down and cleared at the end of onMouseUp. For DRAGGING_SELECTION
     * and DRAGGING_FROM_OUTSIDE the position fields hold the last pointer position seen by
     * onMouseDrag.
     */
    public int           m_DraggingType           =  DRAGGING_NONE;
    public int           m_DraggingXPos           =  0;
    public int           m_DraggingYPos           =  0;
    public RTUnit        m_DraggingUnit           =  null;
    public boolean       m_DraggingStarted        =  false;

    // During the detection process, this block, unit and wordpos index
    // are tracked, so that once the detection is over, a fast movement
    // of the cursor can be made.
    // Many of the detectXXXX functions can determine a lot more than the actual
    // detected object. For example they might also determine e.g. which
    // block, unit and wordpos index is behind the coordinates.
    public int           m_DetectionMode          =  DETECTING_CURSOR;
    /**
     * Results of the last hit test. detectObject clears only m_DetectedType, so the block, unit
     * and other fields keep their old values after a miss. Read them only when the type says they
     * were set.
     */
    public int           m_DetectedType           =  DETECTED_NONE;
    public int           m_SelectingFrom          =  SELECTING_FROM_CHAR;
    public RTBlock       m_DetectedBlock          =  null;
    public RTUnit        m_DetectedUnit           =  null;
    /**
     * Character offset inside m_DetectedUnit. setDetectedUnit sets it to 1 when it moves a hit
     * from the first unit of a list to the unit after it.
     */
    public int           m_DetectedWordPos        =  0;
    public RTBlock       m_DetectedContainer      =  null; // for control
    /* Table columns */
    public RTTableBlock  m_DetectedTable          =  null;
    public int           m_DetectedTableEdge      =  0;
    public RTParagraphBreak m_DetectedTwistie     =  null;
    /* Image and Table resizing */
    /* Resize Handle properties */
    public int           m_DetectedResizer        =  0;
    /**
     * Box corners and pointer offsets reported with a resizer hit. initResizer copies them into
     * the m_Resize and m_DragBox fields when the resize drag starts.
     */
    public int           m_DetectedResizerX1, m_DetectedResizerY1, m_DetectedResizerX2, m_DetectedResizerY2, m_DetectedResizerXOffset, m_DetectedResizerYOffset;


    //control info
    public RTBlock         m_DraggingContainer = null;
    /**
     * State of a unit resize in progress, captured by initResizer at mouse down: the handle id,
     * the unit and its block, and the unit box as it was before the drag.
     */
    public int             m_Resizer;
    public RTUnit          m_ResizeUnit = null;
    public RTBlock         m_ResizeUnitBlock = null;
    public int             m_ResizeBoxX1 = 0, m_ResizeBoxY1 = 0, m_ResizeBoxX2 = 0, m_ResizeBoxY2 = 0;
    /**
     * Added to each pointer position during a resize, so the dragged edge keeps the distance it
     * had from the pointer when the handle was grabbed.
     */
    public int             m_ResizeXOffset = 0;
    public int             m_ResizeYOffset = 0;
    /**
     * The box as currently dragged. onResizeSelectedUnit recomputes it from the original
     * m_ResizeBox fields on every call, so successive moves do not accumulate. doResizeUnit takes
     * the final width and height from it.
     */
    public int             m_DragBoxX1 = 0, m_DragBoxY1 = 0, m_DragBoxX2 = 0, m_DragBoxY2 = 0;

    /**
     * Table and column edge, captured by dragEdgeBegin at mouse down and applied by dragEdgeDone
     * at mouse up.
     */
    public RTTableBlock  m_TableBeingResized      =  null;
    // this column width is adjusted
    public int           m_EdgeBeingResized;
    /**
     * 0 means no selection. Loading ends any nonzero state; saving ends only states 1 and 2.
     */
    // 0 = not selecting
    // 1 = selecting words
    // 2 = selecting table cells
    // 3 = activated image unit
    public int           m_Selecting              =  0;
    // row of top-left of selection
    public int           m_SelectionBeginRow      =  0;
    // column of top-left of selection
    public int           m_SelectionBeginColumn   =  0;
    // row of bottom-right of selection
    public int           m_SelectionEndRow        =  0;
    // column of bottom-right of selection
    public int           m_SelectionEndColumn     =  0;
    // activated unit
    public RTUnit        m_ActivatedUnit          =  null;


    // last caret position and shape
    public int           m_CursorX                =  0;
    /**
     * Caret box from the last locateCursor. gotoPrevLine and gotoNextLine read m_CursorX after
     * locating, the screen moves and selectToPos read m_CursorY, and locateCursor zeroes all four
     * when the selection end has no laid-out line.
     */
    public int           m_CursorY                =  0;
    public int           m_CursorWidth            =  0;
    public int           m_CursorHeight           =  0;
    public int           m_CursorLineNumber       =  0;
    public int           m_CursorColumnNumber     =  0;
    public int           m_CursorShape            =  0;

    /**
     * Code of the previous command. doCommand writes it only after dispatch returns, so while a
     * command runs this still holds the command before it. That is how the line moves tell a run
     * of vertical moves from a fresh one.
     */
    public int           m_LastCommand            =  0;
    /**
     * Horizontal target for vertical moves. It stays unchanged across consecutive up and down
     * moves, so the caret returns to its column after crossing a shorter line.
     */
    public int           m_LastX                  =  0;

    // relayout
    public int           m_RelayoutScope          =  0;
    /**
     * Unit index where a partial relayout starts. The initial 999 only needs to be large, so that
     * the first edit's check in dispatchCommand lowers it to two units before the caret.
     * doRelayout resets it the same way afterwards.
     */
    public int           m_RelayoutBeginUnitIndex =  999;
    /**
     * Unit two places before the caret when the current edit run started. Partial relayout runs
     * from here up to the caret unit, or from the first unit of the block when this is null.
     */
    public RTUnit        m_RelayoutBeginUnit      =  null;

    // Error
    public int           m_ErrorCode              =  0;
    public Throwable     m_LastThrowable          = null;

    /**
     * Set by command 1704. When true, insertParagraphBreak copies the leading tab units of the old
     * paragraph into the new one and adds one more after a '{' token.
     */
    public boolean       m_SmartIndenting         =  false;

    // Pairs of line number and draw object
    public Vector        m_CustomLines            =  new Vector();
    /**
     * m_CustomLines is a flat list of pairs: an Integer line number followed by its draw object,
     * as added by addCustomLine. refreshCustomLines rebuilds this table from it, mapping the
     * RTLine found for each number to its draw object.
     */
    public Hashtable     m_CustomDrawnLines       =  new Hashtable();

    //
    // clipboard
    //
    // objects extracted from a selection
    private RTList       m_Objects                =  new RTList();
    // buffer
    private int          m_BufferLen              =  256;
    /**
     * Scratch characters for building word units. splitWord and setFontStyleOnChars receive word
     * heads into it through removeHead, single-character inserts write slot 0, and setWord
     * reallocates it at twice the needed length when a word is longer than m_BufferLen.
     */
    private char[]       m_Buffer                 =  new char[m_BufferLen];

    /**
     * True between mouse down and mouse up. While it is set, editing codes of 1000 and above are
     * ignored. An activated unit that declines a command clears it.
     */
    public boolean m_MouseDown = false;

    /**
     * Set only when the command arrived as alias 1801. setFontStyleOnCursor goes beyond updating
     * the cached style only when this is true.
     */
    private boolean m_AppliedFontStyle = false;
    /**
     * Static, so one instance is shared by every handler. The drag copy and move paths copy into
     * it and paste from it without putting it on the system clipboard, while the cut and copy
     * commands build a new RTTransferable each time.
     */
    private static RTTransferable m_internalClipdata = new RTTransferable();

    /**
     * All three cursors and the op stack are bound to this page. The caret starts at the page
     * begin and m_SelectTo is copied from it, so the handler starts with an empty selection.
     */
    public RTCommandHandler(RTPage page)
    {
        m_Page                     =  page;
        m_Cursor                   =  new RTCursor(page);
        m_SelectTo                 =  new RTCursor(page);
        m_TempCursor               =  new RTCursor(page);
        m_OpStack                  =  new RTOpStack(page);
        m_CurrentFontStyleInfo     =  new RTFontStyleInfo(page);
        m_CurrentParagraphStyleInfo =   new RTParagraphStyleInfo(page);
        m_Cursor.gotoPageBegin();
        m_SelectTo.copyFrom(m_Cursor);
    }

    public int getUnitType ()
    {
        return (m_Cursor.m_Unit.m_Type);
    }

    /**
     * Reports ERROR_TYPE_MISMATCH and returns 0 when the caret is not on a word unit. Otherwise it
     * returns the length of the whole word, not the part after the caret.
     */
    public int getWordLen ()
    {
        // unit type 1: word
        if (m_Cursor.m_Unit.m_Type != 1)
        {
            notifyError (ERROR_TYPE_MISMATCH);
            return 0;
        }

        RTWordUnit word = (RTWordUnit) (m_Cursor.m_Unit);
        return (word.m_Length);
    }

    /**
     * Copies at most bufsize characters of the word at the caret into buf but returns the full
     * word length, so a caller can detect truncation. For example, a 10-character word with
     * bufsize 4 fills 4 slots and returns 10. A non-word unit gives ERROR_TYPE_MISMATCH and 0.
     */
    public int getWord (char[] buf, int bufsize)
    {
        int copylen = 0;

        // unit type 1: word
        if (m_Cursor.m_Unit.m_Type != 1)
        {
            notifyError (ERROR_TYPE_MISMATCH);
            return 0;
        }

        RTWordUnit word = (RTWordUnit) (m_Cursor.m_Unit);

        copylen = word.m_Length;

        if (copylen > bufsize)
            copylen = bufsize;

        for (int i = 0; i < copylen; i++)
        {
            buf[i] = word.m_Chars[i];
        }

        return (word.m_Length);
    }

    /**
     * Returns the cached style. It follows the caret or the selection start, but
     * setFontStyleOnCursor also stores pending properties in it, so it can differ from the style
     * of the unit under the caret.
     */
    public RTFontStyleInfo getFontStyle ()
    {
        return (m_CurrentFontStyleInfo);
    }

    /**
     * Unlike getFontStyle, this reads the paragraph style live from the caret position rather than
     * from a cached copy.
     */
    public RTParagraphStyleInfo getParagraphStyle ()
    {
        return (m_Cursor.getParagraphStyle());
    }

    public int getSelectionType ()
    {
        return m_Selecting;
    }

    /**
     * Null unless the caret is on a table unit or inside a table cell, the two cases getTableUnit
     * recognizes.
     */
    public RTTableBlock getTableBlock()
    {
        RTTableUnit table_unit = getTableUnit();
        if (table_unit == null)
        {

            return (null);
        }
        return (table_unit.m_TableBlock);
    }

    /**
     * Returns the image info of the unit under the caret, or null when that unit is not an image.
     */
    public RTImageInfo getImageProperties ()
    {
        RTUnit unit = m_Cursor.m_Unit;


        // unit type 4: image
        if (unit.m_Type != 4)
        {

            return (null);
        }

        RTImageUnit image = (RTImageUnit) (m_Cursor.m_Unit);

        return (image.m_Image);
    }
    // Image Map

    public RTImageMapArea getImageMapArea()
    {
        // Null when the caret unit is not an image, when the image has no map, or when the map
        // reports no selected area.
        RTUnit unit = m_Cursor.m_Unit;
        // unit type 4: image
        if (unit.m_Type != 4)
        {
            return null;
        }

        RTImageUnit image = (RTImageUnit) unit;
        RTImageMap map = image.m_ImageMap;
        if (map == null)
            return null;
        return map.getSelectedArea();
    }

    public Vector getCustomTagProperties ()
    {
        RTUnit unit = m_Cursor.m_Unit;

        // unit type 6: custom tag
        if (unit.m_Type != 6)
        {
            return (null);
        }

        RTTagUnit tag = (RTTagUnit) (m_Cursor.m_Unit);

        return (tag.m_Vector);
    }

    /**
     * Returns 0 instead of a version when the caret unit is not a custom tag.
     */
    public int getCustomTagVersion ()
    {
        RTUnit unit = m_Cursor.m_Unit;

        // unit type 6: custom tag
        if (unit.m_Type != 6)
        {
            return (0);
        }

        RTTagUnit tag = (RTTagUnit) (m_Cursor.m_Unit);

        return (tag.m_VersionID);
    }

    /**
     * Delegates to the unit under the caret whatever its type; unlike the typed getters around it,
     * there is no type check.
     */
    public Object getUnitProperty(String prop)
    {
        return m_Cursor.m_Unit.getProperty (prop);
    }

    public RTControlInfo getControlProperties()
    {

        RTUnit unit = m_Cursor.m_Unit;
        // unit type 7: control
        if (unit.m_Type != 7)
            return null;

        RTControlUnit control = (RTControlUnit)(m_Cursor.m_Unit);
        return (control.m_Control);
    }
    public RTSubPageInfo getSubPageProperties ()
    {
        RTUnit unit = m_Cursor.m_Unit;
        // unit type 18: sub page
        if (unit.m_Type != 18)
            return null;
        RTSubPageUnit subpage_unit = (RTSubPageUnit)(unit);
        return subpage_unit.m_Info;
    }
    /**
     * Returns the frame unit's m_LastFrameInfo, or null when the caret unit is not a frame.
     */
    public RTFrameInfo getFrameInfo ()
    {
        RTUnit unit = m_Cursor.m_Unit;

        // unit type 9: frame
        if (unit.m_Type != 9)
            return (null);

        return (((RTFrameUnit) unit).m_LastFrameInfo);
    }

    public RTFrameUnit getFrameUnit()
    {
        RTUnit unit = m_Cursor.m_Unit;
        if (unit.m_Type != 9)
            return null;
        return (RTFrameUnit)unit;
    }

    /**
     * For a frame unit at the caret, returns whichever sub-frame the frame reports as selected;
     * null for other units.
     */
    public RTSubFrame getSubFrame()
    {
        RTUnit unit = m_Cursor.m_Unit;

        if (unit.m_Type != 9)
            return null;

        RTFrameUnit frame_unit = (RTFrameUnit)unit;
        return frame_unit.getSelectedSubFrame();
    }


    public String getRawHTML()
    {
        RTUnit unit = m_Cursor.m_Unit;
        return unit.getRawHTML();
    }

    /**
     * Reads the block around the caret, not a unit: null unless that block is a table cell.
     */
    public RTTableCellInfo getTableCellProperties ()
    {

        // block type 2: table cell
        if (m_Cursor.m_Block.m_Type != 2)
        {
            return (null);
        }

        RTTableCellBlock cell = (RTTableCellBlock) (m_Cursor.m_Block);

        return (cell.m_CellInfo);
    }

    /**
     * Gives the style a formatting command should start from. For a text selection it takes the
     * unit at whichever end has the smaller unit index. For a cell selection it takes the unit at
     * whichever end sits in the first selected cell. Otherwise it takes the caret style.
     */
    public RTFontStyleInfo getSelectionFontStyle()
    {
        if (m_Selecting == SELECTING_TEXT)
        {
            if (m_Cursor.m_UnitIndex <= m_SelectTo.m_UnitIndex)
                return (m_Cursor.m_Unit.m_FontStyle);
            else

                return (m_SelectTo.m_Unit.m_FontStyle);


        }
        else if (m_Selecting == SELECTING_CELLS)
        {
            // Compares by identity with the cell firstSelectedCell finds, the one covering the
            // top-left corner of the selected rectangle. That call also recomputes the m_Selection
            // row and column bounds as a side effect.
            if (m_Cursor.m_Block == firstSelectedCell())
                return (m_Cursor.m_Unit.m_FontStyle);
            else

                return (m_SelectTo.m_Unit.m_FontStyle);
        }
        return m_Cursor.getFontStyle();
    }

    /**
     * The page-level property calls pass null where the table and unit variants pass the table or
     * unit. They answer null or false when the page has no default extender.
     */
    public Object getCustomPageProperty(String propName)
    {
        AgiHTMLExtender extender = m_Page.getDefaultHTMLExtender();
        if (extender == null)
            return null;

        return extender.getProperty (null, propName);
    }

    public boolean setCustomPageProperty(String propName, Object value)
    {
        AgiHTMLExtender extender = m_Page.getDefaultHTMLExtender();
        if (extender == null)
            return false;

        return extender.setProperty (null, propName, value);
    }

    public AgiEditablePropertyBag getCustomPagePropertyBag()
    {
        AgiHTMLExtender extender = m_Page.getDefaultHTMLExtender();
        if (extender == null)
            return null;

        return extender.getPropertyBag(null);
    }

    /**
     * Expects the caret on a table unit or in a cell, since the result of getTableUnit is
     * dereferenced. The extender comes from the table unit, not from the page.
     */
    public Object getCustomTableProperty(String prop)
    {
        RTTableUnit tableunit = getTableUnit();
        AgiHTMLExtender extender = tableunit.getExtender();
        if (extender == null)
            return null;

        return extender.getProperty(tableunit, prop);

    }

    public boolean setCustomTableProperty(String propname, Object value)
    {
        RTTableUnit tableunit = getTableUnit();
        AgiHTMLExtender extender = tableunit.getExtender();
        if (extender == null)
            return false;

        return extender.setProperty(tableunit, propname, value);

    }

    public AgiEditablePropertyBag getCustomTablePropertyBag()
    {
        RTTableUnit tableunit = getTableUnit();
        AgiHTMLExtender extender = tableunit.getExtender();
        if (extender == null)
            return null;

        return extender.getPropertyBag(tableunit);

    }

    /**
     * For a custom unit (type 15) the bag is requested for its m_UnitInstance rather than for the
     * wrapper unit; other units are passed as they are. getCustomUnitProperty and
     * setCustomUnitProperty use the same split.
     */
    public AgiEditablePropertyBag getCustomUnitPropertyBag()
    {
        RTUnit unit = m_Cursor.m_Unit;
        AgiHTMLExtender extender = unit.getExtender();
        if (extender == null)
            return null;

        // unit type 15: custom unit, whose properties live on its instance
        if (unit.m_Type == 15)
        {
            return extender.getPropertyBag (((RTCustomUnit) unit).m_UnitInstance);
        }
        else
        {
            return extender.getPropertyBag (unit);
        }
    }

    public Object getCustomUnitProperty(String prop)
    {
        RTUnit unit = m_Cursor.m_Unit;
        AgiHTMLExtender extender = unit.getExtender();
        if (extender == null)
            return null;

        if (unit.m_Type == 15)
        {
            return extender.getProperty (((RTCustomUnit) unit).m_UnitInstance, prop);
        }
        else
        {
            return extender.getProperty (unit, prop);
        }

    }

    public boolean setCustomUnitProperty(String propname, Object value)
    {
        RTUnit unit = m_Cursor.m_Unit;
        AgiHTMLExtender extender = unit.getExtender();
        if (extender == null)
            return false;

        if (unit.m_Type == 15)
        {
            return extender.setProperty (((RTCustomUnit) unit).m_UnitInstance, propname, value);
        }
        else
        {
            return extender.setProperty (unit, propname, value);
        }

    }
    /**
     * Type of the table block at or around the caret, or 0 outside tables. The delete, cut, copy
     * and font paths treat 6 as a layout and cast the block to RTLayoutBlock.
     */
    public int getTableType()
    {
        RTTableUnit tableunit = getTableUnit();
        if (tableunit == null)
            return 0;


        return tableunit.m_TableBlock.m_Type;
    }


    /**
     * The caret counts as in a table either when it sits on the table unit itself or when its
     * block is a cell. In the second case the table is the cell's parent block, and its
     * m_TableUnit is returned.
     */
    public RTTableUnit getTableUnit()
    {
        RTUnit unit = m_Cursor.m_Unit;

        // unit type 5: table
        if (unit.m_Type == 5)
        {

            return (RTTableUnit) (unit);
        }

        // block type 2: table cell
        if (m_Cursor.m_Block.m_Type == 2)
        {

            RTTableBlock table = (RTTableBlock) (m_Cursor.m_Block.m_ParentBlock);

            return table.m_TableUnit;
        }

        return null;
    }
    /**
     * Covers the same two cases as getTableUnit and returns the table's live m_TableInfo. The row
     * and column commands copy that info before changing anything.
     */
    public RTTableInfo getTableProperties()
    {
        RTUnit unit = m_Cursor.m_Unit;

        // unit type 5: table
        if (unit.m_Type == 5)
        {
            RTTableUnit table_unit = (RTTableUnit) (unit);
            RTTableBlock table = table_unit.m_TableBlock;
            return (table.m_TableInfo);
        }

        // block type 2: table cell
        if (m_Cursor.m_Block.m_Type == 2)
        {
            RTTableBlock table = (RTTableBlock) (m_Cursor.m_Block.m_ParentBlock);
            return (table.m_TableInfo);
        }

        return null;
    }


    public RTCustomUnit getCustomUnit()
    {
        RTUnit unit = m_Cursor.m_Unit;

        if (unit.m_Type == 15)
        {
            return (RTCustomUnit) (unit);
        }

        return null;
    }

    /**
     * 0 means the stack has nothing to undo, which canUndo and command 1504 rely on.
     */
    public int getLastUndoCommandType()
    {
        return m_OpStack.getLastUndoCommandType();
    }

    public int getLastRedoCommandType()
    {
        return m_OpStack.getLastRedoCommandType();
    }

    /*
    Returns the width of the block the cursor is in, or -1 if there is no such block.
    */
    public int getCurrentBlockWidth()
    {
        // -1 signals that the caret has no block.
        if (m_Cursor.m_Block == null)
            return -1;
        else
            return (m_Cursor.m_Block.m_Width);
    }

    public int getCurrentBlockHeight()
    {
        if (m_Cursor.m_Block == null)
            return -1;
        else
            return (m_Cursor.m_Block.m_Height);
    }


    public boolean canUndo()
    {
        return m_OpStack.getLastUndoCommandType() == 0 ? false : true;

    }

    public boolean canRedo()
    {
        return m_OpStack.getLastRedoCommandType() == 0 ? false : true;
    }

    /**
     * False unless the activated unit is a frame (type 9); in that case the frame unit itself
     * decides.
     */
    public boolean canDeleteFrame()
    {
        if (m_ActivatedUnit == null) //not a frame.
            return false;
        if (m_ActivatedUnit.m_Type != 9)
            return false;
        RTFrameUnit frame_unit = (RTFrameUnit) m_ActivatedUnit;
        return frame_unit.canDeleteFrame();
    }


    /**
     * Records the code after dispatch. When an alias was received it stores the rewritten code
     * (1801 is stored as 1302), and during dispatch the line moves can still compare against the
     * previous command.
     */
    public void doCommand(RTCommand command)
    // Description: dispatches the command and records it as the last command.
    {
        dispatchCommand (command);

        m_LastCommand = command.m_Code;
    }

    /**
     * Central router. Codes handled by the early switch return before the activated unit sees
     * anything. After that, cursor and selection codes go by range, and every other code of 1000
     * or above counts as an edit: its relayout scope is recorded and it goes to its handler in the
     * last switch.
     */
    private void dispatchCommand( RTCommand command ) {

        String saveLastModifiedDate = null;
        int modifiers;
        // Snapshot of the caret paragraph style, taken before every command. The alignment, list
        // and indent commands build their new style from this copy.
        m_CurrentParagraphStyleInfo.copy(getParagraphStyle());
        // Cleared for every command and set again only for alias 1801, so setFontStyleOnCursor can
        // tell that alias apart from a plain 1302.
        m_AppliedFontStyle = false;

        // Replace these internal-use-only virtual commands by their correct form
        switch (command.m_Code) {
        // The alias codes 1801 to 1812 are rewritten in place on the command object onto the
        // property-setting codes. For example, 1801 becomes 1302 after raising m_AppliedFontStyle,
        // and 1812 becomes 1366. The caller's command object keeps the rewritten code.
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

        switch (command.m_Code) {

            // Global commands
            case 901:
                // 901 only moves the view origin; nothing is laid out or repainted here.
                m_Page.m_ViewOriginX = command.m_Arg1;
                m_Page.m_ViewOriginY = command.m_Arg2;
                return;

            case 902:
                // 902 resizes the view and asks for both a full repaint and a full relayout.
                m_Page.resizeView(command.m_Arg1, command.m_Arg2);
                m_Page.m_CompleteRefresh = true;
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
                // 907 always schedules a full relayout. It forces a full repaint only when the
                // changed image is this page's background, and it passes the same command up to
                // the parent page.
                m_RelayoutScope |= 6;
                RTImage bg_img = (RTImage)command.m_Arg3;
                if (bg_img == m_Page.m_BackgroundImage)
                    m_Page.m_CompleteRefresh = true;
                if (m_Page.m_ParentPage != null)
                    m_Page.m_ParentPage.doCommand(907, 0,0, bg_img);
                return;

            // Page commands
            case 1601:
                // 1601 clears any selection before replacing the content, so the selection cursors
                // stop marking units of the old content.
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
                // 1602 to 1605 and 1613 load content. The selection is ended first, the undo stack
                // is cleared, and onPageConstructed then selects the frame units of the loaded
                // page.
                if (m_Selecting != 0)
                    endSelection();
                m_RelayoutScope |= 6;
                m_Page.loadPage(command.m_Code,command.m_Arg3);
                m_OpStack.clear();
                m_SmartIndenting = false;
                onPageConstructed();
                return;

            case 1611:
                // 1611 saves without the last-modified date. The value is cleared for the save and
                // put back only when the save reports an error; the code then falls through to the
                // shared save code.
                saveLastModifiedDate = m_Page.m_LastModifiedDate;
                m_Page.m_LastModifiedDate = null;
                // fall through
            case 1606:
            case 1607:
            case 1608:
            case 1609:
            case 1612:
                // Saving ends only text and cell selections; image, frame and line selections stay
                // active across a save.
                if (m_Selecting == 1 || m_Selecting == 2)
                    endSelection();
                m_RelayoutScope |= 6;

                m_Page.savePage(command.m_Code, (String)command.m_Arg3);

                // Success is judged from m_ErrorCode after savePage. On success the undo stack is
                // cleared only when m_Arg1 is 1503, the code of the clear-undo command.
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
                // 1701 to 1704 store page settings. For the boolean ones, any nonzero argument
                // counts as true.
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
            // An activated image, frame or other unit gets the command first and consumes it by
            // returning true. When it declines, the mouse-down flag is cleared so the edit code
            // below is not blocked.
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
            // Pending relayout has already run above, because the line moves read line geometry. A
            // caret in a cell whose table block has type 6 and that sits on a selectable box unit
            // is not moved at all.
            if (m_Cursor.m_Block.m_Type == 2 &&
                m_Cursor.m_Block.m_ParentBlock.m_Type == 6 &&
                m_Cursor.m_Unit.isSelectableBox())
            {
                // Cursor movement not allowed in Cell next to table
                return;
            }

            // Codes below 100 are move codes. A failed move restores the caret and sets
            // ERROR_MOVETO inside moveTo.
            moveTo(command.m_Code, command.m_Arg1);

            // Landing on an image unit activates it as an image selection and requests a full
            // relayout.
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
            // Codes from 200 to 999 handled here return directly. Anything else from 1000 up falls
            // out of this switch into the editing section, unless a mouse button is held.
            switch (command.m_Code) {

                // Find and replace
                case 201:
                    find((RTSearchInfo)command.m_Arg3);
                    return;

                case 301:
                    selectWordUnit();
                    return;

                // 2001 records that a button is down and takes the modifier mask from the AWT
                // MouseEvent in m_Arg3, or 0 when there is none. onMouseDown tests the bit with
                // value 4 of that mask, the value AWT uses for both BUTTON3_MASK and META_MASK.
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
                    // 2003 and 2004 both release the button. They differ only in the control flag,
                    // which makes a dragged selection be copied (2004) instead of moved (2003).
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
                    // Unknown codes below 1000 are reported and dropped. Codes of 1000 and above
                    // are treated as edits but dropped while a mouse button is held.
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
                // Without a selection, an edit needs only a partial relayout starting two units
                // before the caret. Between relayouts the start only moves backwards: with the
                // caret at unit index 10 the start becomes 8, and a later edit at index 15 leaves
                // it at 8.
                m_RelayoutScope |= 1;
                if (m_RelayoutBeginUnitIndex >= m_Cursor.m_UnitIndex-2) {
                    m_RelayoutBeginUnitIndex = m_Cursor.m_UnitIndex-2;
                    // Relies on the caret unit having at least two predecessors in its list.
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
                    // Paragraph breaks also set bit 2, so doRelayout recalculates the block's
                    // index strings.
                    m_RelayoutScope |= 2;
                    insertParagraphBreak();
                    // In mode 3 the horizontal view origin returns to 0 after a new line.
                    if (m_Page.m_Mode == 3)
                        m_Page.m_ViewOriginX = 0;
                    return;

                // 1132 inserts a real paragraph break in mode 3 and a <BR> tag unit in other
                // modes.
                case 1132:
                    m_RelayoutScope |= 2;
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
                    // Command 1104 marks the image as newly inserted. The twistie images of tab
                    // panels go through insertImageUnit directly, with this flag false.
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
                    // Plain tables are inserted with no extender; the view command passes its own
                    // extender instead.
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
                    // 1119 expects m_Arg3 to be a two-element array: the extender first, the unit
                    // instance second.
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
                    // 1301 replaces the word at the caret with the first m_Arg1 characters of the
                    // char array in m_Arg3.
                    char[] word = (char[])command.m_Arg3;
                    setWord(word, command.m_Arg1);
                    return;

                case 1302:
                    // m_Arg1 is the property mask telling setFontStyle which fields of the style
                    // info to apply.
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
                    // 1344 expects a Boolean in m_Arg3. True marks the caret's line as erroneous;
                    // false clears the mark from the whole block.
                    setErrorLine(((Boolean)command.m_Arg3).booleanValue());
                    return;

                case 1345:
                    setNormalText();
                    return;

                case 1346:
                    // 1346 only requests a partial relayout; the scope bookkeeping above has
                    // already run.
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
                    // 1349 to 1354 align the selected items of a layout, and 1355 to 1362
                    // distribute them. Both return quietly when the caret is not on a layout
                    // table.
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
                    // In modes 3 and 4 a paste inserts plain text; in other modes it inserts HTML.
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
                    // After an undo, the page's last command code is reset to 0.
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
                    // 1506 and 1507 go through the page's master undo chain when it is set,
                    // swallowing its exceptions. Otherwise they use this page's own stack.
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
                    // The custom line commands only edit m_CustomLines. doRelayout turns the
                    // entries into per-line draw objects in mode 3.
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
     * Walks the top-level units after a load and selects each frame unit it finds. Each
     * selectFrameUnit call ends the previous selection, so m_ActivatedUnit ends on the last frame
     * and the caret sits on it.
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
     * Consumes m_RelayoutScope. When the container is not showing it returns without clearing the
     * bits, so the requested work stays pending for the next call. In mode 3 the lexical marks are
     * computed before any layout, and bit 2 rebuilds the index strings of the caret block only.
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
            // Bits 2 or 4 lay out the whole top-level block. With only bit 1, the caret block is
            // laid out from m_RelayoutBeginUnit, or from its first unit when none was recorded, up
            // to the caret unit.
            m_Page.m_ToplevelBlock.relayoutFull();
            if (m_Page.m_Mode == 3)
                refreshCustomLines();
        }
        else if ((m_RelayoutScope & 1) != 0) {
            if (m_RelayoutBeginUnit == null)
                m_Cursor.m_Block.relayout((RTUnit)m_Cursor.m_Block.m_Units.first,m_Cursor.m_Unit);
            else
                m_Cursor.m_Block.relayout(m_RelayoutBeginUnit,m_Cursor.m_Unit);
        }
        // Recovery when the caret has lost its unit or sits on the first unit of the list. The
        // caret moves to the second unit with a recomputed index, and the page is laid out and
        // repainted in full.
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
        // A caret unit that layout left without a line gets its index recomputed and one more full
        // layout.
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
        // Restarts partial-relayout tracking two units before the caret, the same offset
        // dispatchCommand uses when an edit begins.
        m_RelayoutBeginUnit = (RTUnit)m_Cursor.m_Unit.prev.prev;
        m_RelayoutBeginUnitIndex = m_Cursor.m_UnitIndex-2;
    }

	/**
	 * One forward pass over the caret block that marks units inside strings (bit 2) and comments
	 * (bit 4) for mode 3. Each unit gets the mode in force when it is reached; the opening quote
	 * and both characters of a comment opener are marked explicitly. bs records a pending
	 * backslash inside a string. For the tokens " \ " ", the first quote opens the string, the
	 * backslash sets bs, the next quote only clears bs, and the last quote closes the string.
	 */
	private void computeLexicalContext()
	{
		final int IN_STRING =	2;
		final int IN_COMMENT =	4;

		int mode = 0;
		boolean bs = false;
		boolean line_comment = false;
	
		// lexical context is only tracked in source mode
		if (m_Page.m_Mode != 3)
			return;

		for (RTUnit unit = (RTUnit)(m_Cursor.m_Block.m_Units.first); unit != null; unit = (RTUnit)(unit.next))
		{
			// Bit 0 belongs to the unit and survives; bits 2 and 4 are recomputed on every pass.
			unit.m_LexicalContext &= 0x1;
			unit.m_LexicalContext |= mode;

			// token unit
			if (unit.m_Type == 8)
			{
				RTTokenUnit tu = (RTTokenUnit)unit;
				if (tu.m_Token == '\\')
				{
					if ((mode & IN_STRING) != 0)
					{
						if (bs)
							bs = false;
						else
							bs = true;
					}
				}
				else if (tu.m_Token == '\"')
				{
					// A quote inside a comment is plain text and does not open a string.
					if ((mode & IN_COMMENT) != 0)
					{
						bs = false;
					}
					else if ((mode & IN_STRING) != 0)
					{
						// Subtracting the bit is the same as clearing it here, since this branch
						// runs only when the bit is set.
						if (bs)
							bs = false;
						else
							mode -= IN_STRING;
					}
					else
					{
						unit.m_LexicalContext |= IN_STRING;
						mode |= IN_STRING;

						bs = false;
					}
				}
				else if (tu.m_Token == '*')
				{
					// '*' right after '/' opens a block comment, but only outside strings and
					// comments. Every token other than a backslash resets the backslash state.
					bs = false;
					if ((mode & (IN_STRING | IN_COMMENT)) == 0)
					{
						RTUnit prev = (RTUnit)(tu.prev);
						if (prev.m_Type == 8)
						{
							RTTokenUnit tmp = (RTTokenUnit)prev;
							if (tmp.m_Token == '/')
							{
								mode |= IN_COMMENT;
								tmp.m_LexicalContext |= IN_COMMENT;
								tu.m_LexicalContext |= IN_COMMENT;
							}
						}
					}
				}
				else if (tu.m_Token == '/')
				{
					bs = false;
					// Outside strings, '/' after '/' starts a line comment unless a comment is
					// already open, and '/' after '*' ends a block comment. The closing slash
					// already received the comment bit at the top of this iteration, so it counts
					// as comment text and the unit after it does not.
					if ((mode & IN_STRING) == 0)
					{
						RTUnit prev = (RTUnit)(tu.prev);
						if (prev.m_Type == 8)
						{
							RTTokenUnit tmp = (RTTokenUnit)prev;
							if (tmp.m_Token == '/')
							{
								if ((mode & IN_COMMENT) == 0)
								{
									tmp.m_LexicalContext |= IN_COMMENT;
									tu.m_LexicalContext |= IN_COMMENT;
									mode |= IN_COMMENT;
									line_comment = true;
								}
							}
							else if (tmp.m_Token == '*')
							{
								if ((mode & IN_COMMENT) != 0)
								{
									mode -= IN_COMMENT;
								}
							}
						}
					}
				}
			}
			// line break ends a line comment
			else if (unit.m_Type == 2)
			{
				// Type 2 units end a line comment; block comments continue across them.
				bs = false;
				if (line_comment)
				{
					mode -= IN_COMMENT;
					line_comment = false;
				}
			}
			else
			{
				bs = false;
			}
		}
	}



	/**
	 * Places the caret box at the selection end, which equals the caret when nothing is selected.
	 * When that position has no laid-out line, it falls back to the block home. If that has no
	 * line either, it reports an empty box at 0,0; otherwise the line locates the caret box.
	 */
	public void locateCursor()
	{
		if (m_Selecting == 0)
		{
			m_SelectTo.copyFrom(m_Cursor);
		}

		if (m_SelectTo.m_Unit == null)
		{
			m_SelectTo.gotoBlockHome();
		}		
		else if (m_SelectTo.m_Unit.m_Line == null)
		{
			m_SelectTo.gotoBlockHome();
		}
			
		if (m_SelectTo.m_Unit.m_Line == null)
		{
			m_CursorX = 0;
			m_CursorY = 0;
			m_CursorWidth = 0;
			m_CursorHeight = 0;
			return;
		}

		m_SelectTo.m_Unit.m_Line.locateCursor(this, m_SelectTo);
	}




	public void refreshCustomLines()
	{
		m_CustomDrawnLines.clear();

		int n = m_CustomLines.size() / 2;
		for (int i = 0; i < n; ++i)
		{
			int linenum = ((Integer)(m_CustomLines.elementAt(i * 2))).intValue();
			Object drawarg = m_CustomLines.elementAt(i * 2 + 1);
			RTLine line = (RTLine)(m_Page.m_ToplevelBlock.m_TextLines.getElementAt(linenum));
			if (line != null)
				m_CustomDrawnLines.put(line, drawarg);
		}
	}


	/**
	 * Null when the line has no custom entry.
	 */
	public Object getCustomLineObject(RTLine line)
	{
		return m_CustomDrawnLines.get(line);
	}




	//----------------------- moving cursor -----------------------

	private void moveTo(int command, int scope)
	{
		// A plain move always drops the selection first. The caret is saved in m_TempCursor and
		// restored with ERROR_MOVETO when the move fails. After a success, the cached font style
		// is taken from the new position.
		if (m_Selecting != 0)
			endSelection();

		m_TempCursor.copyFrom(m_Cursor);
		if (!moveCursor(m_Cursor, command, scope))
		{
			notifyError(1);
			m_Cursor.copyFrom(m_TempCursor);
			return;
		}
		m_CurrentFontStyleInfo.copy(m_Cursor.getFontStyle());
		m_CurrentFontStyleInfo.reset();

		notifyChange(1);
	}

	/**
	 * After a successful move, steps off positions where content must not be split. Odd command
	 * codes are backward moves and even ones forward moves. Outside mode 3, the cursor keeps
	 * stepping in the move's direction until the position can be split or the list ends; in mode 3
	 * the stepping direction is reversed. Code 21 is in neither list and is never adjusted.
	 */
	private boolean moveCursor(RTCursor cursor, int command, int scope)
	{
		if (!moveCursorHelper(cursor, command, scope))
			return false;

		// move the cursor off a noSplit position
		if (cursor.noSplit())
		{
			switch (command)
			{
			// backward commands
			case 1:
			case 3:
			case 5:
			case 7:
			case 9:
			case 11:
			case 13:
			case 15:
			case 19:
			case 101:
			case 103:
			case 105:
			case 107:
			case 109:
			case 111:
			case 113:
			case 115:
			case 119:
				while (cursor.noSplit() && ((m_Page.m_Mode==3) ? cursor.gotoNextUnit() : cursor.gotoPrevUnit()))
					;
				break;
			// forward commands
			case 2:
			case 4:
			case 6:
			case 8:
			case 10:
			case 12:
			case 14:
			case 16:
			case 17:
			case 18:
			case 20:
			case 102:
			case 104:
			case 106:
			case 108:
			case 110:
			case 112:
			case 114:
			case 116:
			case 117:
			case 118:
			case 120:
				while (cursor.noSplit() && ((m_Page.m_Mode==3) ? cursor.gotoPrevUnit() : cursor.gotoNextUnit()))
					;
				break;
			}
		}

		return true;
	}

	/**
	 * Maps movement codes 1 to 21 onto cursor calls. Codes 17, 18, 19, 20 and 21 use scope as a
	 * line number, column number, step count or paragraph number. Any other code returns false,
	 * which moveTo turns into ERROR_MOVETO.
	 */
	private boolean moveCursorHelper(RTCursor cursor, int command, int scope)
	{
		switch (command)
		{
		case 1:
			return cursor.gotoPrevPos();
		case 2:
			return cursor.gotoNextPos();
		case 3:
			return cursor.gotoPrevWordBegin();
		case 4:
			return cursor.gotoNextWordBegin();
		case 5:
			return gotoPrevLine(cursor);
		case 6:
			return gotoNextLine(cursor);
		case 7:
			return cursor.gotoPrevParagraphBegin();
		case 8:
			return cursor.gotoNextParagraphBegin();
		case 9:
			return cursor.gotoLineBegin();
		case 10:
			return cursor.gotoLineEnd();
		case 11:
			return cursor.gotoPageBegin();
		case 12:
			return cursor.gotoPageEnd();
		case 13:
			return gotoPrevScreen(cursor);
		case 14:
			return gotoNextScreen(cursor);
		case 15:
			return gotoScreenFirstPos(cursor);
		case 16:
			return gotoScreenLastPos(cursor);
		case 17:
			// Line and column moves need fresh line geometry, so they force a full relayout before
			// walking.
			m_RelayoutScope |= 6;
			doRelayout();
			m_RelayoutScope |= 6;
			return gotoLineNum(cursor, scope);
		case 18:
			m_RelayoutScope |= 6;
			doRelayout();
			return gotoColumnNum(cursor, scope);
		case 19:
			return gotoPrevNPos(cursor, scope);
		case 20:
			return gotoNextNPos(cursor, scope);
		case 21:
			m_RelayoutScope |= 6;
			return gotoParagraphNum(cursor, scope);
		}
		return false;
	}

	/**
	 * Moves one line up at the remembered x. The caret is located first to get its x, which
	 * becomes m_LastX unless the previous command was also a vertical move (5, 6, 105, 106). From
	 * x 120, an Up lands at the end of a short line at x 40, and a second Up still aims at 120.
	 * Tables are entered and left by probing with tryCursor.
	 */
	private boolean gotoPrevLine(RTCursor cursor)
	{
		RTLine line = cursor.m_Unit.m_Line;
		RTLine prev_line = (RTLine)(line.prev);

		line.locateCursor(this, cursor);

		// keep the remembered x while moving up or down line by line
		if (m_LastCommand != 5 && m_LastCommand != 105 &&
			m_LastCommand != 6 && m_LastCommand != 106)
		{
			m_LastX = m_CursorX;
		}

		// The previous line is the head of its list. At top level the move fails. In a cell below
		// the first row, the cell above is probed 10 pixels over this cell's top. In the first
		// row, the search continues from the line before the table unit.
		if (prev_line.prev == null)
		{
			if (m_Cursor.m_Block.m_Type == 1)
			{
				return false;
			}
			else if (m_Cursor.m_Block.m_Type == 2)
			{
				RTTableCellBlock cell = (RTTableCellBlock)(m_Cursor.m_Block);
				RTTableBlock table = (RTTableBlock)(cell.m_ParentBlock);

				if (cell.m_RowIndex != 0)
				{
					tryCursor(table, cell.m_AbsYOffset - 10);
					if (m_DetectedType != 1)
						return false;

					return cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos);
				}
				else
				{
					RTTableUnit table_unit = table.m_TableUnit;
					prev_line = (RTLine)(table_unit.m_Line.prev);
					if (prev_line == null)
						return false;
				}
			}
			else
			{
				return false;
			}
		}
		else if (prev_line.m_EmbeddedBlock != null && prev_line.m_EmbeddedBlock.m_Type == 3)
		{
			// An embedded table (block type 3) above is entered at its bottom, probed 10 pixels
			// above the table's lower edge.
			RTTableBlock table = (RTTableBlock)(prev_line.m_EmbeddedBlock);
			tryCursor(table, table.m_AbsYOffset + table.m_Height - 10);

			if (m_DetectedType != 1)
				return false;

			return cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos);
		}

		// Plain case: hit-test the previous line at its top edge and the remembered x.
		prev_line.detectObject(this, m_LastX, prev_line.m_AbsYOffset);
		if (m_DetectedType == 0)
			return false;

		return cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos);
	}

	// probes the table at growing distances left and right of m_LastX until a unit is hit
	private void tryCursor(RTTableBlock table, int y)
	{
		m_DetectedType = 0;
		// Probes at m_LastX + n and, while x stays positive, at m_LastX - n, for n = 0, 10, ...,
		// 1020 (103 rounds), and stops at the first unit hit. With m_LastX 35 the rounds try 35
		// and 35, then 45 and 25, 55 and 15, 65 and 5, and from n = 40 only the right side. When
		// nothing is hit, m_DetectedType is not 1, and callers treat that as failure.
		for (int n = 0; n < 1024; n += 10)
		{
			if (m_DetectedType != 1)
			{
				m_DetectedType = 0;
				table.detectObject(this, m_LastX + n, y);
			}
			if (m_DetectedType != 1)
			{
				int newx = m_LastX - n;
				if (newx > 0)
				{
					m_DetectedType = 0;
					table.detectObject(this, m_LastX - n, y);
				}
			}
			if (m_DetectedType == 1)
				return;
		}
	}

	/**
	 * Mirror of gotoPrevLine, with one difference at the end of the top-level block: the caret
	 * goes to the block end instead of failing.
	 */
	private boolean gotoNextLine(RTCursor cursor)
	{
		RTLine line = cursor.m_Unit.m_Line;
		RTLine next_line = (RTLine)(line.next);

		line.locateCursor(this, cursor);

		// keep the remembered x while moving up or down line by line
		if (m_LastCommand != 5 && m_LastCommand != 105 &&
			m_LastCommand != 6 && m_LastCommand != 106)
		{
			m_LastX = m_CursorX;
		}

		if (next_line.next == null)
		{
			if (m_Cursor.m_Block.m_Type == 1)
			{
				return cursor.gotoBlockEnd();
			}
			else if (m_Cursor.m_Block.m_Type == 2)
			{
				RTTableCellBlock cell = (RTTableCellBlock)(m_Cursor.m_Block);
				RTTableBlock table = (RTTableBlock)(cell.m_ParentBlock);

				// A cell is in the last row when its row index plus its row span equals the row
				// count. A cell at row 1 spanning 2 rows in a 3-row table gives 1 + 2 = 3, so the
				// caret leaves the table through the line after the table unit.
				if (cell.m_RowIndex + cell.m_RowSpan != table.m_TableInfo.m_RowCount)
				{
					tryCursor(table, cell.m_AbsYOffset + cell.m_Height + 10);
					if (m_DetectedType != 1)
						return false;

					return cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos);
				}
				else
				{
					RTTableUnit table_unit = table.m_TableUnit;
					next_line = (RTLine)(table_unit.m_Line.next);
					if (next_line == null)
						return false;					
				}
			}
			else
			{
				return false;
			}
		}
		else if (next_line.m_EmbeddedBlock != null && next_line.m_EmbeddedBlock.m_Type == 3)
		{
			RTTableBlock table = (RTTableBlock)(next_line.m_EmbeddedBlock);
			tryCursor(table, table.m_AbsYOffset + 10);

			if (m_DetectedType != 1)
				return false;

			return cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos);
		}


		next_line.detectObject(this, m_LastX, next_line.m_AbsYOffset);
		if (m_DetectedType == 0)
			return false;

		return cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos);
	}

	/**
	 * Page up targets x 0 at the caret's y minus the view height, clamped to 0. With the caret at
	 * y 900 and a 400-pixel view it aims at y 500. If that point hits nothing, it falls back to
	 * one line up.
	 */
	private boolean gotoPrevScreen(RTCursor cursor)
	{
		RTLine line = cursor.m_Unit.m_Line;

		line.locateCursor(this, cursor);

		int x = 0;
		int y = m_CursorY - m_Page.m_ViewHeight;
		if (y < 0)
			y = 0;

		if (gotoPos(cursor, x, y))
			return true;

		return gotoPrevLine(cursor);
	}

	/**
	 * Page down targets the caret's y plus the view height. At or beyond the page height the caret
	 * goes to the page end; a miss falls back to one line down.
	 */
	private boolean gotoNextScreen(RTCursor cursor)
	{
		RTLine line = cursor.m_Unit.m_Line;
		line.locateCursor(this, cursor);

		int x = 0;
		int y = m_CursorY + m_Page.m_ViewHeight;
		if (y >= m_Page.m_Height)
			return cursor.gotoPageEnd();

		if (gotoPos(cursor, x, y))
			return true;

		return gotoNextLine(cursor);
	}

	/**
	 * Targets the top of the visible area at x 0, falling back to one line up.
	 */
	private boolean gotoScreenFirstPos(RTCursor cursor)
	{
		int x = 0;
		int y = m_Page.m_ViewOriginY;

		if (gotoPos(cursor, x, y))
			return true;

		return gotoPrevLine(cursor);
	}

	/**
	 * Targets the bottom-right of the visible area: x 2048 is a far-right probe, and y is 2 pixels
	 * above the view's lower edge.
	 */
	private boolean gotoScreenLastPos(RTCursor cursor)
	{
		int x = 2048;
		int y = m_Page.m_ViewOriginY + m_Page.m_ViewHeight - 2;
		if (y >= m_Page.m_Height)
			return cursor.gotoPageEnd();

		if (gotoPos(cursor, x, y))
			return true;

		return gotoNextLine(cursor);
	}

	private boolean gotoLineNum(RTCursor cursor, int line)
	{
		cursor.gotoPageBegin();
		for (int i = 1; i < line; ++i)
		{
			if (!gotoNextLine(cursor))
				return false;
		}
		return true;
	}

	/**
	 * Columns are 1-based positions from the start of the current line, so column 5 takes four
	 * single-position steps.
	 */
	private boolean gotoColumnNum(RTCursor cursor, int column)
	{
		cursor.gotoLineBegin();
		for (int i = 1; i < column; ++i)
		{
			if (!cursor.gotoNextPos())
				return false;
		}
		return true;
	}

	/**
	 * Stops with false at the first step that fails, leaving the cursor part way; moveTo then
	 * restores the saved caret.
	 */
	private boolean gotoPrevNPos(RTCursor cursor, int scope)
	{
		for (int i = 0; i < scope; ++i)
		{
			if (!cursor.gotoPrevPos())
				return false;
		}
		return true;
	}

	private boolean gotoNextNPos(RTCursor cursor, int scope)
	{
		for (int i = 0; i < scope; ++i)
		{
			if (!cursor.gotoNextPos())
				return false;
		}
		return true;
	}

	/**
	 * Paragraph numbers are 1-based from the page begin.
	 */
	private boolean gotoParagraphNum(RTCursor cursor, int paranum)
	{
		cursor.gotoPageBegin();
		for (int i = 1; i < paranum; ++i)
		{
			if (!cursor.gotoNextParagraphBegin())
				return false;
		}
		return true;
	}


	//-------------------------- extending selection --------------------------
	private void selectTo(int command, int scope)
	{
		// Selection moves keep m_Cursor as the anchor and move only m_SelectTo. An existing
		// selection is unmarked but its end is kept, so the next step extends it; without a
		// selection, the end starts at the caret.
		if (m_Selecting != 0)
			clearSelection();
		else
			m_SelectTo.copyFrom(m_Cursor);

		// A selection cannot start at a position that must not be split.
		if (m_Cursor.noSplit())
		{
			notifyError(2);
			return;
		}

		// m_SelectTo is saved so each failure path below can put it back. Selection codes are the
		// move codes plus 100, so 106 extends by one line down through move 6.
		m_TempCursor.copyFrom(m_SelectTo);
		// select commands map onto the move commands 100 below them
		if (!moveCursor(m_SelectTo, command - 100, scope))
		{
			notifyError(2);
			m_SelectTo.copyFrom(m_TempCursor);
		}

		// An end that lands on unsplittable content is rejected and restored.
		if (m_SelectTo.noSplit())
		{
			notifyError(2);
			m_SelectTo.copyFrom(m_TempCursor);
		}		

		// Both ends must be in one block or in cells of one table. When the end lands in a cell of
		// a table embedded directly in the caret's block, it is placed on the table unit and
		// stepped one unit back or forward with the command's direction, so the whole table joins
		// the text selection.
		if (m_Cursor.m_Block != m_SelectTo.m_Block)
		{
			if (m_SelectTo.m_Block.m_Type == 2 && m_SelectTo.m_Block.m_ParentBlock.m_ParentBlock == m_Cursor.m_Block)
			{
				m_SelectTo.gotoLocation(m_Cursor.m_Block, ((RTTableBlock)(m_SelectTo.m_Block.m_ParentBlock)).m_TableUnit, 0);
				switch (command)
				{
				// backward commands
				case 101:
				case 103:
				case 105:
				case 107:
				case 109:
				case 111:
				case 113:
				case 115:
				case 119:
					m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit)(m_SelectTo.m_Unit.prev), 0);
					break;
				// forward commands
				case 102:
				case 104:
				case 106:
				case 108:
				case 110:
				case 112:
				case 114:
				case 116:
				case 117:
				case 118:
				case 120:
					m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit)m_SelectTo.m_Unit.next, 0);					
					break;
				}
				markSelection();
				notifyChange(2);
				return;
			}
			else if (m_Cursor.m_Block.m_Type == 2 && m_SelectTo.m_Block.m_Type == 2 && m_Cursor.m_Block.m_ParentBlock == m_SelectTo.m_Block.m_ParentBlock)
			{
				// Two cells of the same table give a cell selection, which markSelection detects
				// from the different blocks.
				markSelection();
				notifyChange(2);
				return;
			}

			// Any other cross-block end is refused and the previous end restored.
			notifyError(2);
			m_SelectTo.copyFrom(m_TempCursor);
			return;
		}

		markSelection();
		notifyChange(2);
	}

	/**
	 * Derives the selection kind from the two cursors: same block gives 1, different blocks give
	 * 2, and identical unit and offset give 0. It overwrites kinds 3, 4 and 5, marks the range,
	 * and reloads the cached font style through getSelectionFontStyle.
	 */
	private void markSelection()
	{
		if (m_Cursor.m_Block == m_SelectTo.m_Block)
			m_Selecting = 1;
		else
			m_Selecting = 2;
			
		if (m_Cursor.m_Unit == m_SelectTo.m_Unit && m_Cursor.m_WordPos == m_SelectTo.m_WordPos)
			m_Selecting = 0;
			
		if (m_Selecting == 2)
			markCellsSelection();
		else if (m_Selecting == 1)
			markTextSelection();		

		m_CurrentFontStyleInfo.copy(getSelectionFontStyle());
		m_CurrentFontStyleInfo.reset();			
	}

	/**
	 * Relies on firstSelectedCell to set the row and column bounds that nextSelectedCell reads.
	 */
	private void markCellsSelection()
	{
		for (RTTableCellBlock cell = firstSelectedCell(); cell != null; cell = nextSelectedCell(cell))
		{
			cell.m_Selected = true;
			cell.invalidate();
		}
	}

	/**
	 * Orders the two ends by unit index. It flags units from the begin unit up to but not
	 * including the end unit and invalidates their lines. For a begin at offset 2 of "hello" and
	 * an end at offset 3 of "world", the begin word gets offset 2 and length 3, words in between
	 * are selected whole, and "world" gets offset 0 and length 3. An end at offset 0 leaves the
	 * end unit unselected.
	 */
	private void markTextSelection()
	{
		RTUnit unit = null;
		RTWordUnit word = null;
		RTBlock block = m_Cursor.m_Block;
		RTUnit begin_unit = null;
		int begin_wordpos;
		RTUnit end_unit = null;
		int end_wordpos;

		if (m_Cursor.m_Block.m_Type == 2)
			((RTTableCellBlock)(m_Cursor.m_Block)).invalidate();

		if (m_Cursor.m_UnitIndex < m_SelectTo.m_UnitIndex)
		{
			begin_unit = m_Cursor.m_Unit;
			begin_wordpos = m_Cursor.m_WordPos;
			end_unit = m_SelectTo.m_Unit;
			end_wordpos = m_SelectTo.m_WordPos;
		}
		else if (m_Cursor.m_UnitIndex > m_SelectTo.m_UnitIndex)
		{
			begin_unit = m_SelectTo.m_Unit;
			begin_wordpos = m_SelectTo.m_WordPos;
			end_unit = m_Cursor.m_Unit;
			end_wordpos = m_Cursor.m_WordPos;		
		}
		else
		{
			// Equal indexes mean both ends share one unit, which this branch treats as a word. The
			// selected characters are the span between the two offsets.
			begin_unit = end_unit = m_Cursor.m_Unit;
			if (m_Cursor.m_WordPos < m_SelectTo.m_WordPos)
			{
				begin_wordpos = m_Cursor.m_WordPos;
				end_wordpos = m_SelectTo.m_WordPos;
			}
			else
			{
				begin_wordpos = m_SelectTo.m_WordPos;
				end_wordpos = m_Cursor.m_WordPos;		
			}
			word = (RTWordUnit)begin_unit;
			word.m_SelectionCharOffset = begin_wordpos;
			word.m_SelectionCharLength = end_wordpos - begin_wordpos;
			word.m_Selected = true;
			if (word.m_Line != null)
				word.m_Line.m_Invalidated = true;
			return;
		}

		for (unit = begin_unit; unit != end_unit; unit = (RTUnit)(unit.next))
		{
			unit.m_Selected = true;
			if (unit.m_Line != null)
				unit.m_Line.m_Invalidated = true;

			// word unit
			if (unit.m_Type == 1)
			{
				word = (RTWordUnit)unit;
				word.m_SelectionCharLength = word.m_Length;
			}
		}



		// Replaces the full length the loop gave the begin word with the part from its offset to
		// its end.
		if (begin_unit.m_Type == 1)
		{
			word = (RTWordUnit)begin_unit;
			word.m_SelectionCharOffset = begin_wordpos;
			word.m_SelectionCharLength = word.m_Length - begin_wordpos;
		}
		if (end_unit.m_Type == 1 && end_wordpos != 0)
		{
			word = (RTWordUnit)end_unit;
			word.m_Selected = true;
			word.m_SelectionCharOffset = 0;
			word.m_SelectionCharLength = end_wordpos;
		}
	}

	/**
	 * Besides unmarking, drops the activated unit and returns to no selection with character-wise
	 * extension. clearSelection alone leaves m_Selecting and the activated unit as they were.
	 */
	public void endSelection()
	{
		clearSelection();
		m_ActivatedUnit = null;
		m_Selecting = 0;
		m_SelectingFrom = 1;
	}

	/**
	 * Only unmarks the units or cells of the current kind. Both cursors and m_Selecting stay
	 * unchanged, which lets selectTo and selectToPos mark a new range from the same anchor.
	 */
	public void clearSelection() {
		if (m_Selecting == 3) {
			clearImageSelection();
		} else if (m_Selecting == 4) {
			clearFrameSelection();
		} else if (m_Selecting == 2) {
			clearCellsSelection();
		} else if (m_Selecting == 1) {
			clearTextSelection();
		} else if (m_Selecting == 5) {
			clearLineSelection();
		}
	}

	/**
	 * The image is deactivated only when the caret still sits on it. In both cases the activated
	 * unit is dropped and a full relayout requested.
	 */
	private void clearImageSelection() {
		if (m_Cursor.m_Unit.m_Type != 4) {
			m_ActivatedUnit = null;
			m_RelayoutScope |= 6;
			return;
		}
		((RTImageUnit) m_Cursor.m_Unit).m_Activated = false;
		m_Cursor.m_Unit.m_Line.m_Invalidated = true;
		m_RelayoutScope |= 6;
		m_ActivatedUnit = null;
	}

	private void clearFrameSelection() {
		if (m_Cursor.m_Unit.m_Type != 9) {
			m_ActivatedUnit = null;
			m_RelayoutScope |= 6;
			return;
		}
		((RTFrameUnit) m_Cursor.m_Unit).m_Activated = false;
		m_Cursor.m_Unit.m_Line.m_Invalidated = true;
		m_RelayoutScope |= 6;
		m_ActivatedUnit = null;
	}

	/**
	 * Clears every flagged cell of the caret cell's table, rather than walking the selected
	 * rectangle.
	 */
	private void clearCellsSelection() {
		RTTableBlock table = (RTTableBlock) m_Cursor.m_Block.m_ParentBlock;
		if (table == null) {
			return;
		}
		for (RTTableCellBlock cell = (RTTableCellBlock) table.m_CellBlocks.first; cell != null; cell =
				(RTTableCellBlock) cell.next) {
			if (cell.m_Selected) {
				cell.m_Selected = false;
				cell.invalidate();
			}
		}
	}

	/**
	 * Uses the same ordering as markTextSelection, but also clears the end unit.
	 */
	private void clearTextSelection() {
		RTBlock block = m_Cursor.m_Block;
		if (m_Cursor.m_Block.m_Type == 2) {
			((RTTableCellBlock) m_Cursor.m_Block).invalidate();
		}
		RTUnit begin_unit;
		RTUnit end_unit;
		if (m_Cursor.m_UnitIndex <= m_SelectTo.m_UnitIndex) {
			begin_unit = m_Cursor.m_Unit;
			end_unit = m_SelectTo.m_Unit;
		} else {
			begin_unit = m_SelectTo.m_Unit;
			end_unit = m_Cursor.m_Unit;
		}
		RTUnit unit = begin_unit;
		for (; unit != end_unit; unit = (RTUnit) unit.next) {
			unit.m_Selected = false;
			if (unit.m_Line != null) {
				unit.m_Line.m_Invalidated = true;
			}
		}
		end_unit.m_Selected = false;
		if (end_unit.m_Line != null) {
			end_unit.m_Line.m_Invalidated = true;
		}
	}

	private void clearLineSelection() {
		m_RelayoutScope |= 6;
	}

	/**
	 * Computes the selected rectangle from the cells holding the two cursors and stores it in the
	 * m_Selection row and column fields. It returns the cell covering the rectangle's top-left
	 * corner, counting spans. With the caret cell at (3,1) and the end cell at (1,4), the
	 * rectangle covers rows 1 to 3 and columns 1 to 4, and a cell at (0,1) spanning two rows
	 * covers its corner. Both cursors must be in cells of one table.
	 */
	private RTTableCellBlock firstSelectedCell() {
		RTTableCellBlock cell = null;
		RTTableBlock table = (RTTableBlock) m_Cursor.m_Block.m_ParentBlock;
		RTTableCellBlock cell1 = (RTTableCellBlock) m_Cursor.m_Block;
		RTTableCellBlock cell2 = (RTTableCellBlock) m_SelectTo.m_Block;
		if (cell1.m_RowIndex <= cell2.m_RowIndex) {
			m_SelectionBeginRow = cell1.m_RowIndex;
			m_SelectionEndRow = cell2.m_RowIndex;
		} else {
			m_SelectionBeginRow = cell2.m_RowIndex;
			m_SelectionEndRow = cell1.m_RowIndex;
		}
		if (cell1.m_ColumnIndex <= cell2.m_ColumnIndex) {
			m_SelectionBeginColumn = cell1.m_ColumnIndex;
			m_SelectionEndColumn = cell2.m_ColumnIndex;
		} else {
			m_SelectionBeginColumn = cell2.m_ColumnIndex;
			m_SelectionEndColumn = cell1.m_ColumnIndex;
		}
		for (cell = (RTTableCellBlock) table.m_CellBlocks.first; cell != null; cell =
				(RTTableCellBlock) cell.next) {
			if (cell.m_RowIndex <= m_SelectionBeginRow
					&& (cell.m_RowIndex + cell.m_RowSpan) > m_SelectionBeginRow
					&& cell.m_ColumnIndex <= m_SelectionBeginColumn
					&& (cell.m_ColumnIndex + cell.m_ColumnSpan) > m_SelectionBeginColumn) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * Scans the rectangle row by row from the given cell. With rows 1 to 2 and columns 1 to 3, the
	 * cell after (1,3) is looked up at (2,1). Positions where getCell gives null are skipped. The
	 * walk ends when the current cell is at or past the bottom-right corner or the row passes the
	 * last one.
	 */
	private RTTableCellBlock nextSelectedCell(RTTableCellBlock cell) {
		RTTableCellBlock next_cell = null;
		RTTableBlock table = (RTTableBlock) cell.m_ParentBlock;
		int row = cell.m_RowIndex;
		int column = cell.m_ColumnIndex;
		if (row >= m_SelectionEndRow && column >= m_SelectionEndColumn) {
			return null;
		}
		// Scans row by row within the begin and end columns, skipping positions where getCell
		// gives null, and stops past the end row.
		while (next_cell == null) {
			column++;
			if (column > m_SelectionEndColumn) {
				row++;
				column = m_SelectionBeginColumn;
			}
			if (row > m_SelectionEndRow) {
				return null;
			}
			next_cell = table.getCell(row, column);
		}
		return next_cell;
	}

	/**
	 * Searches from the caret, which is restored when nothing is found. On a match, the found text
	 * becomes a text selection of the search string's length. A forward search advances the caret
	 * past the match and leaves m_SelectTo at its start; a backward search advances m_SelectTo
	 * instead. m_FoundMatch records the result for replaceAll.
	 */
	private boolean find(RTSearchInfo search_info) {
		if (m_Selecting != 0) {
			endSelection();
		}
		m_TempCursor.copyFrom(m_Cursor);
		// Both arrays hold the same characters; the matchers take the length from one and compare
		// against the other.
		char[] search_string = search_info.m_SearchString.toCharArray();
		char[] match_string = search_info.m_SearchString.toCharArray();
		boolean found = this.findLoop(search_info, search_string, match_string);
		if (!found) {
			m_Cursor.copyFrom(m_TempCursor);
		} else {
			m_SelectTo.copyFrom(m_Cursor);
			for (int i = 0; i < search_string.length; i++) {
				if (search_info.m_FindForward) {
					m_Cursor.gotoNextPos();
				} else {
					m_SelectTo.gotoNextPos();
				}
			}
			this.markSelection();
			this.notifyChange(2);
		}
		search_info.m_FoundMatch = found;
		return found;
	}

	/**
	 * Tests the caret position, then moves one position at a time in the search direction until a
	 * match or until the cursor can move no further. A backward search steps back once before the
	 * first test, so the position at the caret itself is not tested.
	 */
	private boolean findLoop(RTSearchInfo search_info, char[] search_string, char[] match_string) {
		boolean match = false;
		boolean moved = true;
		if (!search_info.m_FindForward) {
			moved = m_Cursor.gotoPrevPos();
		}
		while (moved) {
			if (search_info.m_WholeWordOnly) {
				match =
						matchWord(search_string, match_string, search_info.m_CaseSensitive);
			} else {
				match =
						matchString(search_string, match_string, search_info.m_CaseSensitive);
			}
			if (match) {
				break;
			}
			if (search_info.m_FindForward) {
				moved = m_Cursor.gotoNextPos();
			} else {
				moved = m_Cursor.gotoPrevPos();
			}
		}
		return match;
	}

	/**
	 * Whole-word matching applies only at the start of a word unit. The word matches when it is
	 * the search text exactly, without a trailing space, or the search text followed by exactly
	 * one space. Searching "cat" matches the words "cat" and "cat " but not "cats" or "concat".
	 */
	private boolean matchWord(char[] search_string, char[] match_string, boolean case_sensitive) {
		if (m_Cursor.m_Unit.m_Type != 1) {
			return false;
		}
		if (m_Cursor.m_WordPos != 0) {
			return false;
		}
		RTWordUnit word = (RTWordUnit) m_Cursor.m_Unit;
		if (word.m_Length == match_string.length) {
			if (word.m_Chars[word.m_Length - 1] == ' ') {
				return false;
			}
			for (int i = 0; i < match_string.length; i++) {
				if (case_sensitive) {
					if (search_string[i] != word.m_Chars[i]) {
						return false;
					}
					continue;
				} else {
					if (Character.toUpperCase(search_string[i]) != Character
							.toUpperCase(word.m_Chars[i])) {
						return false;
					}
					continue;
				}
			}
			return true;
		}
		if (word.m_Length == match_string.length + 1) {
			if (word.m_Chars[word.m_Length - 1] != ' ') {
				return false;
			}
			for (int i = 0; i < match_string.length; i++) {
				if (case_sensitive) {
					if (search_string[i] != word.m_Chars[i]) {
						return false;
					}
					continue;
				} else {
					if (Character.toUpperCase(search_string[i]) != Character
							.toUpperCase(word.m_Chars[i])) {
						return false;
					}
					continue;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Matches character by character from the caret across consecutive word, token (type 8) and
	 * type 10 units. A token contributes its character and a type 10 unit a tab, and any other
	 * unit on the way makes the match fail. In mode 3, "a.b" can match the word "a", the token '.'
	 * and the word "b".
	 */
	private boolean matchString(char[] search_string, char[] match_string, boolean case_sensitive) {
		RTWordUnit word = null;
		int i = 0;
		int len = match_string.length;
		RTUnit unit = m_Cursor.m_Unit;
		int wordpos = m_Cursor.m_WordPos;
		if (!(unit.m_Type == 1 || unit.m_Type == 8 || unit.m_Type == 10)) {
			return false;
		}
		for (;;) {
			char c;
			if (unit.m_Type == 1) {
				word = (RTWordUnit) unit;
				// The first character is read at the caret offset, which must lie inside the word.
				c = word.m_Chars[wordpos];
			} else if (unit.m_Type == 8) {
				c = ((RTTokenUnit) unit).m_Token;
			} else if (unit.m_Type == 10) {
				c = '\t';
			} else {
				return false;
			}
			if (case_sensitive) {
				if (search_string[i] != c) {
					return false;
				}
			} else if (Character.toUpperCase(search_string[i]) != Character.toUpperCase(c)) {
				return false;
			}
			i++;
			if (i == len) {
				return true;
			}
			// Moves to the next unit after the last character of a word, or after each
			// single-character unit, resetting the offset to 0.
			wordpos++;
			if (unit.m_Type == 1) {
				if (wordpos == word.m_Length) {
					unit = (RTUnit) unit.next;
					if (!(unit.m_Type == 1 || unit.m_Type == 8 || unit.m_Type == 10)) {
						return false;
					}
					wordpos = 0;
				}
			} else if (unit.m_Type == 10) {
				unit = (RTUnit) unit.next;
				if (!(unit.m_Type == 1 || unit.m_Type == 8 || unit.m_Type == 10)) {
					return false;
				}
				wordpos = 0;
			} else if (unit.m_Type == 8) {
				unit = (RTUnit) unit.next;
				if (!(unit.m_Type == 1 || unit.m_Type == 8 || unit.m_Type == 10)) {
					return false;
				}
				wordpos = 0;
			}
		}
	}

	/**
	 * Selects the whole word at the caret. The anchor goes back to the word start and the end to
	 * the next word start, one position less when the word is delimited. It then switches to
	 * word-wise extension with a DRAGGING_SELECTTO drag, so a following drag extends by words.
	 */
	private void selectWordUnit() {
		if (m_Selecting != 0) {
			clearSelection();
		} else {
			m_SelectTo.copyFrom(m_Cursor);
		}
		if (m_Cursor.m_Unit.m_Type != 1) {
			notifyError(6);
			return;
		}
		if (m_Cursor.m_WordPos != 0) {
			m_Cursor.gotoPrevWordBegin();
		}
		m_SelectTo.gotoNextWordBegin();
		RTWordUnit word = (RTWordUnit) m_Cursor.m_Unit;
		// The delimiter test is made on the caret's word after moving back to its start.
		if (word.isDelimited()) {
			m_SelectTo.gotoPrevPos();
		}
		this.markSelection();
		m_SelectingFrom = 2;
		m_DraggingType = 2;
	}

	/**
	 * Hit-tests the click point and starts the drag that matches what was hit. A click with the
	 * modifier bit 4 on an existing cell selection changes nothing. A click anywhere except inside
	 * the current selection ends that selection first.
	 */
	private void onMouseDown(int x, int y, int modifiers) {
		m_DraggingStarted = false;
		m_DraggingUnit = null;
		m_Page.onGotFocus();
		m_Page.detectObject(x, y);
		if (m_Selecting == 2 && (modifiers & 4) != 0) {
			return;
		}
		if (m_DetectedType != 3) {
			endSelection();
		}
		switch (m_DetectedType) {
			case 1:
				// Selectable box units start a DRAGGING_SELECTION drag, which can move the box
				// itself on release.
				if (m_DetectedUnit.isSelectableBox()) {
					moveToPos(x, y);
					m_DraggingType = 1;
					m_DraggingXPos = x;
					m_DraggingYPos = y;
					m_DraggingUnit = m_DetectedUnit;
				} else {
					// Other units place the caret and start a selection drag. Images and frames
					// are activated instead and get their own drag types. A paragraph break
					// directly after a break with the HR template becomes a line selection (kind
					// 5).
					m_SelectingFrom = 1;
					m_DraggingType = 2;
					moveToPos(x, y);
					if (m_DetectedUnit.m_Type == 4) {
						m_DraggingType = 4;
						selectImageUnit((RTImageUnit) m_DetectedUnit);
						m_RelayoutScope |= 6;
					} else if (m_DetectedUnit.m_Type == 9) {
						m_DraggingType = 5;
						selectFrameUnit((RTFrameUnit) m_DetectedUnit);
						m_RelayoutScope |= 6;
					} else if (m_DetectedUnit.m_Type == 2) {
						if (m_DetectedUnit.prev != null
								&& ((RTUnit) m_DetectedUnit.prev).m_Type == 2) {
							RTParagraphBreak pbreak = (RTParagraphBreak) m_DetectedUnit.prev;
							if (pbreak.m_ParagraphStyle.m_Template != null
									&& pbreak.m_ParagraphStyle.m_Template.equalsIgnoreCase("HR")) {
								m_Selecting = 5;
								m_RelayoutScope |= 6;
							}
						}
					}
				}
				break;
			// Table edge: a column resize drag starts unless modifier bit 4 is held.
			case 2:
				if ((modifiers & 4) != 0) {
					break;
				}
				m_DraggingType = 3;
				m_DraggingXPos = x;
				m_DraggingYPos = y;
				dragEdgeBegin(x, y);
				break;
			// Pressing inside the selection prepares to drag it, except when modifier bit 4 is
			// held or the caret is on a table unit.
			case 3:
				if ((modifiers & 4) != 0 || m_Cursor.m_Unit != null
						&& m_Cursor.m_Unit.m_Type == 5) {
					break;
				}
				m_DraggingType = 1;
				m_DraggingXPos = x;
				m_DraggingYPos = y;
				break;
			// A twistie click flips the collapsed state of its paragraph break and assigns the
			// full relayout scope outright instead of adding to it.
			case 4:
				if ((modifiers & 4) != 0) {
					break;
				}
				if (m_DetectedTwistie.m_Collapsed) {
					m_DetectedTwistie.m_Collapsed = false;
				} else {
					m_DetectedTwistie.m_Collapsed = true;
				}
				m_RelayoutScope = 6;
				break;
			// Containers receive their own mouse events for the rest of the drag.
			case 5:
				m_DraggingType = 6;
				m_DraggingContainer = m_DetectedContainer;
				m_DraggingContainer.onMouseDown(x, y, modifiers);
				break;
			case 6:
				m_DraggingType = 7;
				initResizer();
				break;
		}
	}

	/**
	 * For DRAGGING_SELECTION and DRAGGING_FROM_OUTSIDE, a drag only stores the pointer; the drop
	 * happens in onMouseUp. Image and frame drags ignore motion here.
	 */
	private void onMouseDrag(int x, int y) {
		m_DraggingStarted = true;
		switch (m_DraggingType) {
			case 1:
			case 8:
				m_DraggingXPos = x;
				m_DraggingYPos = y;
				break;
			case 2:
				selectToPos(x, y);
				break;
			case 3:
				m_DraggingXPos = x;
				m_DraggingYPos = y;
				dragEdgeContinue(x, y);
				break;
			case 6:
				m_DraggingContainer.onMouseDrag(x, y);
				break;
			case 7:
				onResizeSelectedUnit(x, y);
				break;
		}
	}

	/**
	 * Builds the dragged box from the original box, moving only the edges the handle controls,
	 * using the pointer plus the grab offset. With the RS_SE handle, a box (10,10)-(110,60), zero
	 * offsets and the pointer at (150,90), the drag box becomes (10,10)-(150,90).
	 */
	private void onResizeSelectedUnit(int x, int y) {
		int rx = x + m_ResizeXOffset;
		int ry = y + m_ResizeYOffset;
		int x1 = m_ResizeBoxX1;
		int y1 = m_ResizeBoxY1;
		int x2 = m_ResizeBoxX2;
		int y2 = m_ResizeBoxY2;
		switch (m_Resizer) {
			case 1:
				x1 = rx;
				y1 = ry;
				break;
			case 2:
				y1 = ry;
				break;
			case 3:
				x2 = rx;
				y1 = ry;
				break;
			case 4:
				x2 = rx;
				break;
			case 5:
				x2 = rx;
				y2 = ry;
				break;
			case 6:
				y2 = ry;
				break;
			case 7:
				x1 = rx;
				y2 = ry;
				break;
			case 8:
				x1 = rx;
				break;
		}
		m_DragBoxX1 = x1;
		m_DragBoxY1 = y1;
		m_DragBoxX2 = x2;
		m_DragBoxY2 = y2;
	}

	private int checkBound(int givenvalue, int lb, int ub) {
		int value = givenvalue;
		if (value <= lb) {
			value = lb + 1;
		}
		if (value >= ub) {
			value = ub - 1;
		}
		return value;
	}

	/**
	 * Finishes whichever drag was started. A selection drag released inside the view on a unit
	 * that is not a selectable box moves the selection there, or copies it when the control flag
	 * is set. Released elsewhere in the view it only places the caret, and outside the view it
	 * only requests relayout. The drag state is reset at the end in every case.
	 */
	private void onMouseUp(boolean control, int x, int y) {
		switch (m_DraggingType) {
			case 1:
				if (x >= m_Page.m_ViewOriginX && x <= (m_Page.m_ViewOriginX + m_Page.m_ViewWidth)
						&& y >= m_Page.m_ViewOriginY
						&& y <= (m_Page.m_ViewOriginY + m_Page.m_ViewHeight)) {
					detectObject(x, y);
					if (m_DetectedType != 1 || m_DetectedUnit.isSelectableBox()) {
						moveToPos(x, y);
					} else {
						// A dragged box unit is first turned into a one-unit selection so the move
						// or copy has content to carry.
						if (m_DraggingUnit != null) {
							this.selectUnit();
						}
						if (control) {
							copySelectionTo(x, y);
						} else {
							moveSelectionTo(x, y);
						}
						m_RelayoutScope |= 6;
					}
					m_RelayoutScope |= 6;
				} else {
					m_RelayoutScope |= 6;
				}
				break;
			// A selection drag ends by moving the caret out of read-only content in mode 3 when
			// nothing ended up selected.
			case 2:
				onClickedToPos();
				break;
			case 3:
				dragEdgeDone(x, y);
				m_RelayoutScope |= 6;
				break;
			case 4:
				m_RelayoutScope |= 6;
				break;
			case 5:
				m_RelayoutScope |= 6;
				break;
			case 6:
				m_DraggingContainer.onMouseUp(control, x, y);
				break;
			case 7:
				doResizeUnit(x, y);
				break;
			case 8:
				moveToPos(x, y);
				break;
		}
		m_DraggingType = 0;
		m_DraggingStarted = false;
	}

	/**
	 * Commits the resize. The last drag box gives the new size, so (10,10)-(150,90) gives 140 by
	 * 80. The block size is passed as the full size, or the view size when the unit's block is the
	 * top-level one without a parent.
	 */
	private void doResizeUnit(int x, int y) {
		onResizeSelectedUnit(x, y);
		m_RelayoutScope |= 6;
		int width = m_DragBoxX2 - m_DragBoxX1;
		int height = m_DragBoxY2 - m_DragBoxY1;
		int full_width = m_ResizeUnitBlock.m_Width;
		int full_height = m_ResizeUnitBlock.m_Height;
		if (m_ResizeUnitBlock.m_ParentBlock == null) {
			full_width = m_Page.m_ViewWidth;
			full_height = m_Page.m_ViewHeight;
		}
		m_ResizeUnit.resize(width, height, full_width, full_height, m_Resizer);
	}

	/**
	 * Acts only in mode 3, with no selection and the caret on unsplittable content. On the first
	 * lines (element index 2 or less) the caret steps forward, and further down it steps back,
	 * until it is splittable or can move no further.
	 */
	private void onClickedToPos() {
		if (m_Selecting == 0 && m_Cursor.noSplit()) {
			if (m_Page.m_Mode == 3) {
				if (m_Cursor.m_Unit.m_Line.getElementIndex() <= 2) {
					while (m_Cursor.noSplit()) {
						if (!m_Cursor.gotoNextPos()) {
							break;
						}
					}
				} else {
					while (m_Cursor.noSplit()) {
						if (!m_Cursor.gotoPrevPos()) {
							break;
						}
					}
				}
			}
		}
	}

	private void onMouseMove(int x, int y) {}

	/**
	 * Places the caret at a point and ends any selection. A miss leaves the caret unchanged, and a
	 * failed placement restores it with ERROR_MOVETO.
	 */
	public void moveToPos(int x, int y) {
		if (m_Selecting != 0) {
			endSelection();
		}
		detectObject(x, y);
		if (m_DetectedType == 0) {
			return;
		}
		m_TempCursor.copyFrom(m_Cursor);
		if (!m_Cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos)) {
			notifyError(1);
			m_Cursor.copyFrom(m_TempCursor);
			return;
		}
		m_CurrentFontStyleInfo.copy(m_Cursor.getFontStyle());
		m_CurrentFontStyleInfo.reset();
		notifyChange(1);
	}

	private void selectToPos(int x, int y)
	{
		// Extends a drag selection to a point. Detection runs in DETECTING_SELECTTO mode, and the
		// mode is put back immediately after, so only this hit test sees it.
		if (m_Selecting!=0)
			clearSelection();

		if (m_Cursor.noSplit())  // Cannot split Read-only content
		{
			// Cannot split for selecting (Editing can't occur here)
			notifyError(2);
			return;
		}

		m_DetectionMode = 1;

		detectObject(x, y); // Toplevel block retains m_x/y coordinates for us

		m_DetectionMode = 0;
		m_TempCursor.copyFrom(m_SelectTo);

		// Positions the cursor in the block that detected the coordinates
		if (m_DetectedType != 0)
		{
			// Need to do this special check since Current Container gets selected with
			// a click on the image
			if ((m_DetectedType == 5) &&
				(m_Cursor.m_Block.m_ParentBlock != null)  	&&
				((m_Cursor.m_Block.m_ParentBlock.m_Type == 6) ||
				 (m_Cursor.m_Block.m_ParentBlock.m_Type == 7)))
			{
				// A container hit while the caret is in a cell whose parent block has type 6 or 7
				// selects to the end of that cell.
				m_SelectTo.gotoLocation(m_Cursor.m_Block,
							   (RTUnit)(m_Cursor.m_Block.m_Units.last),
							   0);
				markSelection();
				notifyChange(2);
				return;
			}

			// A failed placement keeps the previous end.
			if (!m_SelectTo.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos))
			{
				notifyError(2);
				m_SelectTo.copyFrom(m_TempCursor);
			}
		}

		// In word-wise mode, an end inside a word moves to that word's end, one position back when
		// the word is delimited.
		if ((m_SelectingFrom == 2) && (m_SelectTo.m_WordPos != 0))
		{
			RTWordUnit  word = (RTWordUnit)(m_SelectTo.m_Unit);

			// We have used the cursorpos in the word to determine which word
			// to highlight. So we need to now determine which end of the word
			// (begin/end) to position the cursor  into

			m_SelectTo.gotoNextWordBegin();

			// If the word is delimited, then ::nextWordBegin will position the
			// new cursorpos 1 word further
			if (word.isDelimited())
				m_SelectTo.gotoPrevPos();
		}


		// The end must not land on unsplittable content. In mode 3 it is walked one position at a
		// time: backwards when the point is below the caret's y and forwards when above, restoring
		// the previous end if the walk hits a boundary. In other modes the previous end is simply
		// restored.
		if (m_SelectTo.noSplit()) // Cannot split Read-only block
		{
			if (m_Page.m_Mode == 3)
			{
				// Step the selection end towards the cursor, position by
				// position, until it no longer refers to read-only content.
				do
				{
					if (m_SelectTo.noSplit())
					{
						// determine position relative to the cursor
						if (y > m_CursorY)
							// Below cursor, so need to use prev
							{
							if (!m_SelectTo.gotoPrevPos())
								{
								// this situation happens when you try and
								// select in order to delete but hit <bof>
								notifyError(2);
								m_SelectTo.copyFrom(m_TempCursor);
								break;
								}
							}
						else
							// Above cursor, so use Next
							{
							if (!m_SelectTo.gotoNextPos())
								{
								notifyError(2);
								m_SelectTo.copyFrom(m_TempCursor);
								break;
								}
                            }

					}
					else
					{
						break;
					}
				}
				while (true);
			}
			else
			{
				notifyError(2);
				m_SelectTo.copyFrom(m_TempCursor);
			}
		}

		// If where we are and where we want to go are in different blocks,
		// what we do gets complicated.
		if (m_Cursor.m_Block != m_SelectTo.m_Block)
		{
			// if this is a difference in where we are due to Table editing
			// turn into block marking, or deny
			if ((m_SelectTo.m_Block.m_Type == 2) &&
				(m_SelectTo.m_Block.m_ParentBlock.m_ParentBlock == m_Cursor.m_Block))

				{
				// An end inside a table embedded in the caret's block moves to the unit after the
				// table unit, so the selection stays text and covers the whole table.
				m_SelectTo.gotoLocation(m_Cursor.m_Block, (RTUnit)(((RTTableBlock)(m_SelectTo.m_Block.m_ParentBlock)).m_TableUnit.next), 0);
				markSelection();
				notifyChange(2);
				return;
				}

			// otherwise highlight part within each cell, and mark selected cell.
			if ((m_Cursor.m_Block.m_Type == 2) &&
				(m_SelectTo.m_Block.m_Type == 2) &&
				(m_Cursor.m_Block.m_ParentBlock == m_SelectTo.m_Block.m_ParentBlock))
				{
				// In a type 7 parent the end is clamped to the end of the caret's own cell, giving
				// a text selection within one cell. In other tables the two cells form a cell
				// selection.
				if (m_Cursor.m_Block.m_ParentBlock.m_Type == 7)
					{
					// Select to the end of the current cell
					m_SelectTo.gotoLocation(m_Cursor.m_Block, (RTUnit)(m_Cursor.m_Block.m_Units.last), 0);
					markSelection();
					notifyChange(2);
					return;
					}


				// Select the rest of the cell you're in and
				// don't worry about moving on.

				markSelection();
				notifyChange(2);
				return;

				}


			// Ends in unrelated blocks are refused.
			notifyError(2);
			m_SelectTo.copyFrom(m_TempCursor);
			return;
		}

		// An end on a table unit moves past it, so the table is included.
		if (m_SelectTo.m_Unit.m_Type == 5)
			{
			// Put the selection end past a unit of this type.
			m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit)(m_SelectTo.m_Unit.next), 0);
			}


		markSelection();
		notifyChange(2);
    }





	/**
	 * Makes the image at the caret the activated unit and an image selection of exactly one unit.
	 * m_SelectTo is placed on the next unit by hand, updating index and unit together without a
	 * gotoLocation call.
	 */
	public void selectImageUnit(RTImageUnit image_unit)
	{
		if (m_Selecting != 0)
			endSelection();

		m_SelectTo.copyFrom(m_Cursor);

		m_SelectTo.m_UnitIndex = m_SelectTo.m_UnitIndex + 1;
		m_SelectTo.m_Unit = (RTUnit)(m_SelectTo.m_Unit.next);
		image_unit.m_Activated = true;
		m_ActivatedUnit = image_unit;
		m_Selecting = 3;

		notifyChange(2);
    }



	/**
	 * Same as selectImageUnit for frames, with selection kind 4.
	 */
	private void selectFrameUnit(RTFrameUnit frame_unit)
	{
		if (m_Selecting != 0)
			endSelection();

		m_SelectTo.copyFrom(m_Cursor);

		m_SelectTo.m_UnitIndex = m_SelectTo.m_UnitIndex + 1;
		m_SelectTo.m_Unit = (RTUnit)(m_SelectTo.m_Unit.next);
		frame_unit.m_Activated = true;
		m_ActivatedUnit = frame_unit;
		m_Selecting = 4;

		notifyChange(2);
    }



    // Toplevel detection of objects
    //
    public void detectObject(int x, int y)
    {
        // Clearing the type first makes a miss read as DETECTED_NONE instead of the previous
        // result. On a hit, the top-level block reports through the setDetected methods.
        m_DetectedType = 0;
        m_Page.m_ToplevelBlock.detectObject(this, x, y);
    }


    // Move cursor to detected object. This method directly uses the DetectedXX
    // instance variables
    //
    private boolean gotoPos(RTCursor cursor, int x, int y)
    {
        // Hit-tests the point and moves the given cursor to the unit found; returns false on a
        // miss or a failed placement.
        detectObject(x, y);
        if (m_DetectedType == 0)
            return false;

      return (cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos));
    }


	/**
	 * Records a unit hit. A type 14 unit is replaced by the unit after it. A hit on the first unit
	 * of a list, which has no predecessor, moves to the next unit at offset 1. The hit becomes
	 * DETECTED_SELECTION when the unit, taken after the type 14 step but before the first-unit
	 * step, is already selected.
	 */
	public void setDetectedUnit(RTBlock block, RTUnit unit, int wordpos)
	{
		if (unit.m_Type == 14)
			// In this case we select the next unit
			unit = (RTUnit)(unit.next);

	    m_DetectedType    = 1;
	    m_DetectedBlock      	= block;
	    m_DetectedUnit      	= unit;
	    m_DetectedWordPos      	= wordpos;

		if (m_DetectedUnit.prev == null)
		{
			// This unit is the first unit in the Current Box. Thus we are selecting
			// the beginning of the Box.
			m_DetectedUnit      = (RTUnit)(m_DetectedUnit.next);
			m_DetectedWordPos   = 1;
		}

		if (unit.m_Selected)
			m_DetectedType = 3;

	}


	/**
	 * Records a hit on a resize handle, together with the unit box and the pointer's offset from
	 * the handle; initResizer consumes them.
	 */
	public void setDetectedUnitResizer(RTBlock  block, RTUnit unit, int resizer, int x1, int y1, int x2, int y2, int resizexoffset, int resizeyoffset)
	{
  	m_DetectedType = 6;
	m_DetectedBlock      = block;
	m_DetectedUnit       = unit;

	m_DetectedResizer    = resizer;
	m_DetectedResizerX1  = x1;
	m_DetectedResizerY1  = y1;
	m_DetectedResizerX2  = x2;
	m_DetectedResizerY2  = y2;

	m_DetectedResizerXOffset  = resizexoffset;
	m_DetectedResizerYOffset  = resizeyoffset;
	}


	/**
	 * Copies the resize hit into the resize state. The drag box starts equal to the original box,
	 * so a release without motion keeps the same size.
	 */
	private void initResizer()
	{
	m_ResizeUnitBlock = m_DetectedBlock;
	m_ResizeUnit      = m_DetectedUnit;
	m_Resizer         = m_DetectedResizer;
	m_ResizeBoxX1     = m_DetectedResizerX1 ;
	m_ResizeBoxX2     = m_DetectedResizerX2;
	m_ResizeBoxY1     = m_DetectedResizerY1;
	m_ResizeBoxY2     = m_DetectedResizerY2;

	m_DragBoxX1		  = m_DetectedResizerX1;
	m_DragBoxX2		  = m_DetectedResizerX2;
	m_DragBoxY1		  = m_DetectedResizerY1;
	m_DragBoxY2		  = m_DetectedResizerY2;

	m_ResizeXOffset = m_DetectedResizerXOffset;
	m_ResizeYOffset = m_DetectedResizerYOffset;
	}

	/**
	 * column is the index of the edge the drag will resize.
	 */
	public void setDetectedTableEdge(RTTableBlock table, int column)
	{
      m_DetectedType       = 2;
      m_DetectedTable      = table;
      m_DetectedTableEdge  = column;
    }



	public void setDetectedTwistie(RTParagraphBreak pbreak)
	{
      m_DetectedType       = 4;
      m_DetectedTwistie    = pbreak;
    }


	public void setDetectedContainer(RTBlock container)
	{
     m_DetectedType      = 5;
     m_DetectedContainer = container;
    }


	// Remember the table and column edge being dragged.
	//
	private void dragEdgeBegin(int x, int y)
	{
		m_TableBeingResized  = m_DetectedTable;
		m_EdgeBeingResized   = m_DetectedTableEdge;
	}

	private void dragEdgeContinue(int x, int y)
	{
	}


	/**
	 * Applies the column edge drag. The cells are laid out, the column width is changed at pointer
	 * x, and the table's resulting absolute widths are written back through setTableProperties so
	 * the change is recorded for undo. The caret is parked on the table unit for that call, which
	 * setTableProperties accepts, and then returns to its previous unit and offset.
	 */
	private void dragEdgeDone(int x, int y)
	{
		m_TableBeingResized.layoutCells();
		m_TableBeingResized.onColumnWidthChanged(m_EdgeBeingResized, x);

        //
        // Set the Cursor out of our Column Block, since it is possible it
        // is affected by the following change in layout
        //

        RTUnit eu = m_Cursor.m_Unit;
        RTBlock eb = m_Cursor.m_Block;
        int ewp = m_Cursor.m_WordPos;

	    m_Cursor.gotoLocation(m_TableBeingResized.m_ParentBlock,
							m_TableBeingResized.m_TableUnit,
							0);

		RTTableInfo tbi = new RTTableInfo(m_TableBeingResized.m_TableInfo);
		m_TableBeingResized.getAbsSpecWidths(tbi);
		setTableProperties(tbi);

		m_Cursor.gotoLocation(eb, eu, ewp);

	}


	/**
	 * Copies the selection to the drop point as one command 2102. The copy goes into the shared
	 * internal clip before moveToPos, because moving the caret ends the selection. A destination
	 * cell is laid out after the command closes, and with a type 14 unit at the caret,
	 * clearSelectedUnit collapses the selection at the end.
	 */
	private void copySelectionTo(int x, int y)
	{
		RTTableCellBlock destcell = null;
		boolean selecting_unit = false;

		if (m_Cursor.m_Unit.m_Type == 14)
			selecting_unit = true;


		if (m_Page.m_ReadOnly)
		{
			notifyError(7);
			return;
		}

		copySelectionNC(m_internalClipdata);
		moveToPos(x,y);

		beginCommand(2102);

		pasteSelectionNC(m_internalClipdata);

		if (m_Cursor.m_Block.m_Type == 2)
			// Can't do with Cursor at the moment
			destcell = (RTTableCellBlock)(m_Cursor.m_Block);

		endCommand();

		if (destcell != null)
			destcell.relayout();

		if (selecting_unit)
			clearSelectedUnit();

	}



	/**
	 * Moves the selection as one command 2101. The selection is cut into the internal clip, the
	 * caret goes to the hit recorded by onMouseUp's detectObject, and the clip is pasted there.
	 * When the target cannot be reached, the command is still closed. Source and destination cells
	 * are laid out after the command.
	 */
	private void moveSelectionTo(int x, int y)
	{
      RTTableCellBlock srccell = null;
      RTTableCellBlock destcell = null;

      if (m_Page.m_ReadOnly)
	  {
		notifyError(7);
		return;
	  }

	  beginCommand(2101);

	  if (m_Cursor.m_Block.m_Type == 2)
		// Can't do with Cursor at the moment
		srccell = (RTTableCellBlock)(m_Cursor.m_Block);

      cutSelectionNC(m_internalClipdata);

      // The m_Detected fields still describe the release point, since the cut does not hit-test.
      m_TempCursor.copyFrom(m_Cursor);
      if (!m_Cursor.gotoLocation(m_DetectedBlock, m_DetectedUnit, m_DetectedWordPos))
	  {
		notifyError(1);
		m_Cursor.copyFrom(m_TempCursor);
		endCommand();
		return;
	  }

      //
      // Now we have to reset the Font style to the Font style *BEFORE* the
      // cut selection with which we want to place the pasted data
      //

      m_CurrentFontStyleInfo.copy(getSelectionFontStyle());
      m_CurrentFontStyleInfo.reset();

      notifyChange(1);

      pasteSelectionNC(m_internalClipdata);

      if (m_Cursor.m_Block.m_Type == 2)
		// Can't do with Cursor at the moment
		destcell = (RTTableCellBlock)(m_Cursor.m_Block);

	  endCommand();

	  if (srccell != null)
		srccell.relayout();

	  if (destcell != null)
			destcell.relayout();

    }


    //-----------------------------------------------------------------
    // This method handles typing regular characters at the current
    // cursor position
    //
    // The following cases are handled:
    //
    //  1) Insert char in the current/prev word
    //  2) Insert a new word with the char in it
    //  3) Split the current word to put in a new char
    //
    //-----------------------------------------------------------------
    private void insertChar(char c)
    {

		RTUnit prev_unit = null;
		RTWordUnit replace_word = null;
		RTWordUnit word = null;
		RTWordUnit prev_word = null;
		RTWordUnit new_word = null;
		int wordpos = 0;

		// Read-only positions refuse typing with ERROR_NOMODIFY before any command is opened.
		if (m_Cursor.noInsert())
			{
			notifyError(7);
			return;
			}

		if ((m_Page.m_Mode == 3) && (!Character.isDigit(c)) && (!Character.isLowerCase(c)) && (!Character.isUpperCase(c)) && (c != '_'))
			{
	 		// If you're not one of the allowed characters then you are a de-limiter.
			insertTokenUnit(c);
			return;
			}

		beginCommand(1101);

		if (m_Selecting != 0)
    	{
     		deleteSelection();
      		mergeWords();
    	}

		//
		// Test if we can simply insert char, maybe after a replaceUnit
		//
		
		if ((m_Cursor.m_Unit.m_Type != 1) ||
	 		(m_Cursor.m_WordPos == 0))
		{
			prev_unit = (RTUnit)(m_Cursor.m_Unit.prev);
			if (prev_unit.m_Type == 1)
			{
				prev_word = (RTWordUnit) prev_unit;
				if (prev_word.m_FontStyle.equals(m_CurrentFontStyleInfo) && (!prev_word.isDelimited()))
				{
					// 1) Insert char in prev word
					replace_word = (RTWordUnit) prev_word.cloneUnit(m_Cursor.m_Block);
					replace_word.appendChar(c);
					m_Cursor.gotoPrevUnit();
					replaceUnit(replace_word);
					m_Cursor.gotoNextUnit();

					endCommand();
					return;
				}
			}	
		}

	    //
	    // Outside a word, the character always needs a new word
		// to be inserted at the current cursor position
	    //

		if (m_Cursor.m_Unit.m_Type != 1)
		{
			// Create a new word of this character
			// And insert it in/before the current unit
			m_Buffer[0] = c;
			word = RTWordUnit.newWordUnit(m_Buffer,
					      1,
					      m_Page.getFontStyle(m_Cursor.getParagraph(),
								  m_CurrentFontStyleInfo));

			insertUnit(word);

			endCommand();
			return;

		}

		//
		// The cursor is INSIDE a word. We can safely cast it to word unit.
		//

		word = (RTWordUnit)(m_Cursor.m_Unit);

		//
		// is the current text matching our format?
		//

		if (m_CurrentFontStyleInfo.equals(word.m_FontStyle))
		{
			//
			// 1) Insert character just before cursor.
			//

			replace_word = (RTWordUnit) word.cloneUnit(m_Cursor.m_Block);
			replace_word.insertChar(m_Cursor.m_WordPos, c);

			wordpos = m_Cursor.m_WordPos;
			// Move one further than the inserted char
			replaceUnit(replace_word);
			m_Cursor.m_WordPos = wordpos + 1;
			endCommand();
			return;
		}

		//
		// The format of the current word does not match the current font style.
		// Split the current word at the cursor.
		//

		splitWord();

		//
		// Create a new word of this character
		// And insert it at the cursor position
		//

		m_Buffer[0] = c;

		new_word = RTWordUnit.newWordUnit(m_Buffer,
							  1,
							  m_Page.getFontStyle(m_Cursor.getParagraph(),
							  m_CurrentFontStyleInfo));
		insertUnit(new_word);

		endCommand();		
	}


	private void insertSpace()
	{
		RTWordUnit replace_word = null;
		RTWordUnit prev_word = null;
		int condition = 0;

		if  (m_Cursor.noInsert())
			{
			notifyError(7);
			return;
			}

		if (m_Page.m_Mode == 3)
			{
			// In code mode a space is inserted as a token unit
			insertTokenUnit(' ');
			return;
 			}


		if ((m_CurrentParagraphStyleInfo.m_Template != null) && (m_CurrentParagraphStyleInfo.m_Template.equalsIgnoreCase("PRE")))
			{
			// In preformatted text a space is inserted as a token unit
			insertTokenUnit(' ');
			return;
 			}


		if ((m_Selecting == 0) && (m_Cursor.m_Unit.m_Type == 1))
		{
			//
			// Remove the space coming in case we already have space
			// Only do this in case of empty selection,(as this can vaporize selection)
			//
			// This strategy facilitates the way selection typing means delete selection and type over.
			//
			RTWordUnit word = (RTWordUnit)(m_Cursor.m_Unit);
      		if ((word.m_Chars[m_Cursor.m_WordPos] == ' '))
			{
	       		// Skip over the next space
	       		m_Cursor.gotoNextPos();
	       		return;
	  		}
     	}



		//
		// We "process" at most 1 space for one press of space-bar
		// i.e. 3 spaces => enter space 3x or press insertSpace method 3x
		//
		beginCommand(1102);

   		if (m_Selecting!=0)
    		{
     		deleteSelection();
      		mergeWords();
    		}

		RTUnit prev_unit = (RTUnit)(m_Cursor.m_Unit.prev);

		//
		// Here we have quite a complex checks for pre-required conditions.
		//
		// With the help of condition we can perform the "real" insertSpace actions
		// in a modular way
		//

		if ((prev_unit.m_Type == 1) && (m_Cursor.m_WordPos == 0))
		{
			//
			// Cursor is at the start of a unit that follows a word.
			// We simply insert a space at the Word-boundary
			//
			prev_word = (RTWordUnit) prev_unit;

			if (prev_word.isDelimited())
			{
				//
				// Inserting a space beside a delimiter.
				// We don't want a word starting with a delimiter.
				// Insert a &nbsp; instead.
				//
				if (prev_word.m_FontStyle.equals(m_CurrentFontStyleInfo))
				{
		 			insertChar((char)160);
		 			endCommand();
		 			return;
				}
				else
				{
					// Create a new word of this character
					// And insert it in/before the current unit
					m_Buffer[0] = ' ';
					RTWordUnit word = RTWordUnit.newWordUnit(m_Buffer,
									 1,
									 m_Page.getFontStyle(m_Cursor.getParagraph(),
									 m_CurrentFontStyleInfo));

					insertUnit(word);
					endCommand();
					return;
				}	
			}
			else
			{
				if (prev_word.m_FontStyle.equals(m_CurrentFontStyleInfo))
				{
					condition = 1;
				}
				else
				{
					// Create a new word of this character
					// And insert it in/before the current unit
					m_Buffer[0] = ' ';
					RTWordUnit word = RTWordUnit.newWordUnit(m_Buffer,
									       1,
									       m_Page.getFontStyle(m_Cursor.getParagraph(),
									       m_CurrentFontStyleInfo));

					insertUnit(word);
					endCommand();
					return;
				}
			}
		}
	
		if (m_Cursor.m_Unit.m_Type == 1 && (m_Cursor.m_WordPos != 0))
		{
	    	//
	    	// The cursor is inside a Word
	    	//
	    	condition = 2;
		}
	
		if (condition == 0)
		{
			if (prev_unit.m_Type != 1)
			{
				//
				// Add new word after a non-word unit
				//
				m_Buffer[0] = ' ';
				RTWordUnit word = RTWordUnit.newWordUnit(m_Buffer,
								       1,
								       m_Page.getFontStyle(m_Cursor.getParagraph(),
								       m_CurrentFontStyleInfo));
				insertUnit(word);
			}
			endCommand();
			return;
		}
	
		if (condition == 1)
		{
	    	//
	    	// Append the space to the previous word
	    	//
	    	replace_word = (RTWordUnit) prev_word.cloneUnit(m_Cursor.m_Block);
	    	replace_word.appendChar(' ');
	    	m_Cursor.gotoPrevUnit();
	    	replaceUnit(replace_word);

	    	m_Cursor.gotoNextUnit();
	    	endCommand();
	    	return;
		}
	
	

		//
		// Cursor is inside a word
		//

		splitWord();
		m_Cursor.gotoPrevUnit(); // Go to the unit that needed the split
		replace_word = (RTWordUnit)(m_Cursor.m_Unit.cloneUnit(m_Cursor.m_Block));
    	replace_word.appendChar(' ');

    	replaceUnit(replace_word);
    	m_Cursor.gotoNextUnit();

		endCommand();
		return;
	}


	private void insertTab()
	{
	if (m_Page.m_Mode == 3)
	   {
	   if (m_Selecting == 1)
		indentCode();
	   else
	   	{
		insertTabUnit();
		}
	   return;
	   }

	if ((m_CurrentParagraphStyleInfo.m_Template != null) && (m_CurrentParagraphStyleInfo.m_Template.equalsIgnoreCase("PRE")))
	   {
	   insertTabUnit();
	   return;
	   }

    if ((m_Cursor.m_Block != null) && (m_Cursor.m_Block.m_Type == 2))
	{
		m_RelayoutScope |= 6;
		m_Cursor.gotoNextCell();
	}
	else
	{
		// Run only when we hit tab at the beginning of a line

		RTUnit unit = (RTUnit)(m_Cursor.m_Unit.prev);

		if ((unit != null) && (unit.m_Type == 2))
		{
        	indent();
        	m_RelayoutScope |= 6;
		}
	}

	}


    // ------------------------------------------------------------------
    // Indenting a selection
    // ------------------------------------------------------------------
    //
    // Assumes that no partial paragraphs are selected
    //
	private void indentCode()
	{
		if (m_SelectTo.m_UnitIndex < m_Cursor.m_UnitIndex)
		{
			m_TempCursor.copyFrom(m_SelectTo);
			m_SelectTo.copyFrom(m_Cursor);
			m_Cursor.copyFrom(m_TempCursor);
		}

		RTUnit firstp = m_Cursor.getParagraph();
		RTUnit lastp  = m_SelectTo.getParagraph();

		m_TempCursor.copyFrom(m_Cursor);

		beginCommand(1117);
		RTUnit unit = firstp;
		for ( ; unit != lastp; unit = (RTUnit)(unit.next))
		{
			if (unit.m_Type == 2)
			{
		        m_Cursor.gotoLocation(m_Cursor.m_Block,
					      (RTUnit)(unit.next),
					      0);
		        RTTabUnit tabunit = new RTTabUnit(m_Page.getFontStyle(m_Cursor.getParagraph(),
					    	  m_CurrentFontStyleInfo));
		        tabunit.m_Selected = true; // Make selected
				insertUnit(tabunit);
			}
		}

		m_Cursor.gotoLocation(m_Cursor.m_Block,
					  (RTUnit)(unit.next),
					  0);

		RTTabUnit tabunit = new RTTabUnit(m_Page.getFontStyle(m_Cursor.getParagraph(),
						 m_CurrentFontStyleInfo));

		tabunit.m_Selected = true; // Make selected
		insertUnit(tabunit);

		endCommand();

		m_Cursor.copyFrom(m_TempCursor);
    }

    private void unindentCode()
    {
        RTUnit  firstp,lastp;
        if (m_SelectTo.m_UnitIndex<m_Cursor.m_UnitIndex) {
            m_TempCursor.copyFrom(m_SelectTo);
            m_SelectTo.copyFrom(m_Cursor);
            m_Cursor.copyFrom(m_TempCursor);
        }
        firstp = m_Cursor.getParagraph();
        lastp = m_SelectTo.getParagraph();
        RTUnit unit;
        // first loop through and make sure it can be unindented.
        // then if ok, group all these together as one big action
        for (unit=firstp;unit!=lastp;unit=(RTUnit)unit.next) {
            if (unit.m_Type==2) {
                RTUnit next_unit = (RTUnit)unit.next;
                if (next_unit.m_Type==10)
                    continue;
                else
                    return;
            }
        }
        RTUnit next_unit = (RTUnit)unit.next;
        if (next_unit.m_Type!=10)
            return;
        m_TempCursor.copyFrom(m_Cursor);
        beginCommand(1117);
        for (unit=firstp;unit!=lastp;unit=(RTUnit)unit.next) {
            if (unit.m_Type==2) {
                m_Cursor.gotoLocation(m_Cursor.m_Block, (RTUnit)unit.next,0);
                deleteUnit();
            }
        }
        m_Cursor.gotoLocation(m_Cursor.m_Block, (RTUnit)unit.next,0);
        deleteUnit();
        endCommand();
        m_Cursor.gotoLocation(m_Cursor.m_Block, firstp,0);
    }

    private void insertTabUnit()
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1117);
        if (m_Selecting!=0)
            deleteSelection();

        // insert the character
        splitWord();
        RTTabUnit tabunit = new RTTabUnit(
            m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo));
        insertUnit(tabunit);
        endCommand();
    }

    private void insertShiftTab()
    {
        if (m_Page.m_Mode==3) {
            if (m_Selecting==1) {
                unindentCode();
                return;
            }
            return;
        }

        if (m_Cursor.m_Block!=null && 
            m_Cursor.m_Block.m_Type==2)
        {
            m_RelayoutScope|=6;
            m_Cursor.gotoPrevCell();
        }
        else
        {
            RTUnit unit = (RTUnit)m_Cursor.m_Unit.prev;
            if (unit!=null && unit.m_Type==2) 
            {
                unindent();
                m_RelayoutScope|=6;
            }
        }
    }

    private void insertParagraphBreak()
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1103);
        if (m_Selecting!=0)
            deleteSelection();

        // insert the character
        splitWord();
        RTParagraphBreak prev_paragraph = m_Cursor.getParagraph();
        RTParagraphBreak paragraph = new RTParagraphBreak(
            m_Page.getFontStyle(prev_paragraph,m_CurrentFontStyleInfo));
        insertUnit(paragraph);

        if (prev_paragraph.m_ParagraphStyle.m_CarryOver)
        {
            // keep using same paragraph style
            RTParagraphStyleInfo info = new RTParagraphStyleInfo(m_Page);
            info.copy(prev_paragraph.m_ParagraphStyle);
            info.m_Name=null;
            info.m_Programmable=false;
            paragraph.setParagraphProperties(m_Cursor.m_Block, info);
        } else {
            // make a copy of the paragraph style,
            RTParagraphStyleInfo info = new RTParagraphStyleInfo(m_Page);
            info.copy(prev_paragraph.m_ParagraphStyle);
            info.m_Name=null;
            info.m_Programmable=false;
            info.m_Properties&=0x7800;
            // if copyback, put original template back
            if ((info.m_Properties&0x800)!=0)
            {
                info.m_Properties|=1;
                switch (info.m_ListType)
                {
                  case 0:
                    info.m_Template = "BLOCKQUOTE";
                    break;
                  case 1:
                    info.m_Template = "OL";
                    break;
                  case 2:
                    info.m_Template = "UL";
                    break;
                  case 3:
                    info.m_Template = "DIR";
                    break;
                  case 4:
                    info.m_Template = "MENU";
                    break;
                  case 5:
                    info.m_Template = "COLLAPSABLE";
                    break;
                  case 6:
                    info.m_Template = "COLLAPSABLEBODY";
                    break;
                  case 7:
                    info.m_Template = "DT";
                    break;
                  case 8:
                    info.m_Template = "DD";
                    break;
                }
            }
            info.reset();
            paragraph.setParagraphProperties(m_Cursor.m_Block, info);
            setParagraphStyleOnNextParagraph(info);
        }

        // if in def-term or def-defn, handle this specially.
        int list_type = prev_paragraph.m_ParagraphStyle.m_ListType;
        if (prev_paragraph.m_ParagraphStyle.m_ListType!=0) {
            if (list_type==7) {
                // set next paragraph as dd
                paragraph.m_ParagraphStyle.m_Template="DD";
                paragraph.m_ParagraphStyle.m_ListType=8;
                paragraph.m_ParagraphStyle.m_ListLevel++;
            } else if (list_type==8) {
                paragraph.m_ParagraphStyle.m_Template="DT";
                paragraph.m_ParagraphStyle.m_ListType=7;
                paragraph.m_ParagraphStyle.m_ListLevel--;
                if (paragraph.m_ParagraphStyle.m_ListLevel<=1)
                    paragraph.m_ParagraphStyle.m_ListLevel=1;
            }
            if (list_type==5) {
                // set next paragraph as collapse body
                paragraph.m_ParagraphStyle.m_Template="COLLAPSABLEBODY";
                paragraph.m_ParagraphStyle.m_ListType=6;
                paragraph.m_ParagraphStyle.m_ListLevel++;
            }
        }

        if (m_SmartIndenting)
        {
            // if there any tab units at the beginning of original paragraph,
            // include them on the second paragraph.
            int tabcount = 0;
            RTUnit unit;
            for (unit=(RTUnit)prev_paragraph.next;
                 unit.m_Type==10;unit=(RTUnit)unit.next)
                tabcount++;
            for (int i=0;i<tabcount;i++)
                insertTabUnit();

            // if last character before caret is a '{',
            // insert an additional tab.
            unit = (RTUnit)paragraph.prev;
            if (unit.m_Type==8)
            {
                RTTokenUnit token_unit = (RTTokenUnit)unit;
                if (token_unit.m_Token=='{')
                    insertTabUnit();
            }
        }
        
        endCommand();
    }

    private void insertLineBreak()
    {
        insertTagUnit("<BR>");
        m_Cursor.gotoNextPos();
    }

    // reset the font styles of the paragraph at the cursor to the page default
    // as one undoable change
    public void setParagraphStyleOnNextParagraph(RTParagraphStyleInfo info)
    {
        // select current paragraph rec
        RTUnit begin_unit = m_Cursor.getParagraph();
        RTUnit end_unit = m_Cursor.getEndOfParagraph();
        end_unit = (RTUnit)end_unit.next;
        RTFontStyleCollection oldstyles = captureFontStyles(begin_unit,end_unit);

        RTParagraphBreak paragraph = (RTParagraphBreak)begin_unit;

        // set every unit after the paragraph break to the default font style
        for (RTUnit unit=begin_unit;unit!=end_unit;unit=(RTUnit)unit.next)
            if (unit!=begin_unit)
                unit.setFontStyle(m_Page.m_DefaultFontStyle);

        // record the change and restore the cursor and selection
        int cursor_index = m_Cursor.m_UnitIndex;
        int cursor_wordpos = m_Cursor.m_WordPos;
        int selectto_index = m_SelectTo.m_UnitIndex;
        int selectto_wordpos = m_SelectTo.m_WordPos;
        m_Cursor.visitLocation(m_Cursor.m_Block, begin_unit, 0);
        RTFontStyleCollection newstyles = captureFontStyles(begin_unit,end_unit);
        doSetFontStyle(oldstyles,newstyles);
        m_Cursor.gotoLocation(m_Cursor.m_Block,cursor_index,cursor_wordpos);
        m_SelectTo.gotoLocation(m_Cursor.m_Block,selectto_index,selectto_wordpos);
    }

    private void insertImageUnit(RTImageInfo info)
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1104);
        if (m_Selecting!=0)
            deleteSelection();

        // make sure it will have a leading unit, so doesnt mess up the backspace
        // practice: include leading unit as a single action when inserting image.
        splitWord();
        RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo);
        RTImageUnit image = new RTImageUnit(info,font_style,false);
        image.createImageBlock(m_Cursor.m_Block);
        insertUnit(new RTLeadingUnit(font_style));
        insertUnit(image);
        endCommand();
        m_Cursor.gotoPrevPos();
        selectImageUnit(image);
    }

    private void insertTableUnit(RTTableInfo info, AgiHTMLExtender extender)
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1105);
        if (m_Selecting!=0)
            deleteSelection();

        // a table has to start a new paragraph.
        splitWord();
        RTUnit prev_unit = (RTUnit)m_Cursor.m_Unit.prev;
        if (prev_unit.m_Type!=2)
        {
            RTParagraphBreak prev_paragraph = m_Cursor.getParagraph();
            RTParagraphBreak table_paragraph = new RTParagraphBreak(
                m_Page.getFontStyle(prev_paragraph,m_CurrentFontStyleInfo));
            insertUnit(table_paragraph);
        }
        RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo);
        insertUnit(new RTTableLeadingUnit(font_style));

        RTTableUnit table = new RTTableUnit(m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo));
        table.createTableBlock(m_Cursor.m_Block, info);
        table.setAttributes(4);
        insertUnit(table);
        endCommand();
    }

    private void insertTagUnit(String html)
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1106);
        if (m_Selecting!=0)
            deleteSelection();

        // remember, there must always be one leading unit ahead of a
        // control unit, so the backspace key can back up to it.         
        splitWord();
        RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo);
        RTTagUnit tag_unit = new RTTagUnit(font_style);
        tag_unit.setRawHTML(html);
        insertUnit(new RTLeadingUnit(font_style));
        insertUnit(tag_unit);
        endCommand();
        m_Cursor.gotoPrevPos();
    }

    private void insertControlUnit(RTControlInfo info)
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1107);
        if (m_Selecting!=0)
            deleteSelection();

        // remember, there must always be one leading unit ahead of a
        // control unit, so the backspace key can back up to it.         
        splitWord();
        RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo);
        RTControlUnit control_unit = new RTControlUnit(info,font_style);
        insertUnit(new RTLeadingUnit(font_style));
        insertUnit(control_unit);
        endCommand();
        m_Cursor.gotoPrevPos();
    }

    private void insertTokenUnit(char c)
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1108);
        if (m_Selecting!=0)
            deleteSelection();
        // split word first before adding unit
        splitWord();
        // insert the token unit
        RTTokenUnit token_unit = new RTTokenUnit(c,
            m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo));
        insertUnit(token_unit);
        endCommand();
    }

	private void insertHR()
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1109);
        if (m_Selecting!=0)
            deleteSelection();
        // split word first before adding unit
        splitWord();
	
		RTParagraphBreak prev_paragraph = m_Cursor.getParagraph();
		RTParagraphBreak hr_paragraph = new RTParagraphBreak(
			m_Page.getFontStyle(prev_paragraph,m_CurrentFontStyleInfo));
		hr_paragraph.setAttributes(2);
		insertUnit(hr_paragraph);
		// paragraph holding the hr tag
		RTParagraphStyleInfo hr_info=new RTParagraphStyleInfo(m_Page);
		hr_info.m_Template="HR";
		hr_info.m_Properties|=1;	
		hr_paragraph.setParagraphProperties(m_Cursor.m_Block,hr_info);
		// normal paragraph after it
		RTParagraphBreak paragraph = new RTParagraphBreak(
			m_Page.getFontStyle(hr_paragraph,m_CurrentFontStyleInfo));
		paragraph.setParagraphProperties(m_Cursor.m_Block,
		                    m_Page.m_DefaultParagraphStyle);
        paragraph.setAttributes(7);
		insertUnit(paragraph);
		endCommand();
		
	}

    private void insertString(String s)
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1110);
        for (int i=0;i<s.length();i++)
        {
            char c = s.charAt(i);
            if (c=='\n' || c=='\r' || c=='\n')
                insertParagraphBreak();
            else if (c=='\t')
                insertTabUnit();
            else
                insertChar(c);
        }
        endCommand();
    }

    private void insertFrame()
    {
        RTList units = m_Page.m_ToplevelBlock.m_Units;
        if (units.count>2)
        {
            RTList garbages = new RTList();
            units.removeElementsAfter(units.first,units.count-2,garbages);
        }

        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1111);
        if (m_Selecting!=0)
            deleteSelection();

        // split word first before adding unit
        splitWord();
        RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo);
        RTFrameUnit frame_unit = new RTFrameUnit(font_style);
        frame_unit.setExtender(m_Page.getDefaultHTMLExtender());
        insertUnit(new RTLeadingUnit(font_style));
        insertUnit(frame_unit);
        endCommand();
        m_Cursor.gotoPrevPos();
        selectFrameUnit((RTFrameUnit)m_Cursor.m_Unit);
        m_RelayoutScope|=6;
        clearUndo();
    }

    private void insertReadOnlyParagraph(int mode, String s)
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        insertString(s);
        insertParagraphBreak();
        if (mode==1)
            m_Cursor.m_Unit.setAttributes(7);
        RTUnit unit = (RTUnit)m_Cursor.m_Unit.prev;
        unit.setAttributes(7);
        for (unit=(RTUnit)unit.prev;unit!=null;unit=(RTUnit)unit.prev)
            if (unit.m_Type==2) {
                unit.setAttributes(
                    unit.m_Attributes|2);
                break;
            } else
                unit.setAttributes(7);
    }

    private void insertTable(int row_count, int column_count)
    {
        RTTableInfo info = new RTTableInfo();
        info.constructDefaultInfo(row_count,column_count);
        insertTableUnit(info,null);
    }

    private void gotoLastTable()
    {
        while (m_Cursor.m_Unit.m_Type!=5)
        {
            m_Cursor.gotoPrevUnit();
        }
    }

    private void insertLayout()
    {
        RTTableInfo info = new RTTableInfo();
        int row_count=1, column_count=1;
        info.constructDefaultInfo(row_count,column_count);
        info.m_Type = 1;
        info.m_CellPadding = 0;
        info.m_CellSpacing = 0;
        info.m_BorderWidth = 0;
        info.m_TableMinWidth = 600;
        info.m_TableMinWidthUnit = 1;
        info.m_TableMinHeight = 200;
        info.m_TableMinHeightUnit = 1;
        info.m_Alignment = 0;
        info.m_SnapToGrid=false;
        info.m_ShowGrid=true;
        info.m_GridSize=20;
        insertTableUnit(info,null);
    }

    private void insertTabPanel()
    {
        beginCommand(1122);
        int tabcount = 3;

        RTTableInfo info = new RTTableInfo();
        
        info.constructDefaultInfo(2,tabcount);
        for (int i=0;i<tabcount;i++)
        {
            info.m_ColumnMinWidths[i]=40;
            info.m_ColumnMinWidthUnits[i]=1;
        }

        info.m_Type = 2;
        info.m_TableMinWidth = 600;
        info.m_TableMinWidthUnit = 1;
        info.m_TableMinHeight = 200;
        info.m_TableMinHeightUnit = 1;
        info.m_Alignment = 0;

        // when inserting the table, the first cell selected is
        // the pos where the cursor was inserted.
        insertTableUnit(info,null);

        // go back to the table
        gotoLastTable();
        for (int i=0;i<tabcount;i++)
        {                           
            m_Cursor.gotoCell(0,i);
            initTab(i==0);
        }
        endCommand();
    }
    
    private void initTab(boolean selected)
    {
        RTTableCellBlock cell = (RTTableCellBlock)m_Cursor.m_Block;
        RTTableCellInfo cellinfo = cell.m_CellInfo;
        cellinfo.m_NoWrapText = true;
        cell.setTableCellProperties(cellinfo, 
            128);
        insertTwistie();
        if (selected) {
            RTImageUnit image_unit = (RTImageUnit)m_Cursor.m_Unit;
            image_unit.selectImage(1);
        }
    }
    
    private void insertTwistie()
    {
        RTImageInfo info = new RTImageInfo();
        String S3ImagesPath = AGC.getImagesPath();
        info.m_URL = "/"+S3ImagesPath+"tabicon1.gif";
        info.m_SelectedSrc = "/"+S3ImagesPath+"tabicon2.gif";
        info.m_NewInsert=false;
        insertImageUnit(info);
    }
    
    private void insertView(int columncount, AgiHTMLExtender extender)
    {
        RTTableInfo info = new RTTableInfo();
        
        if (columncount==0) {
            columncount = 3;
        }

        info.constructDefaultInfo(2,columncount);

        info.m_Type = 4;
        info.m_Scrolling = true;
        for (int i=0;i<columncount;i++)
        {
            info.m_ColumnMinWidths[i]=80;
            info.m_ColumnMinWidthUnits[i]=1;
        }

        info.m_TableMinWidth = columncount*80;
        info.m_TableMinWidthUnit = 1;
        info.m_TableMinHeight = 200;
        info.m_TableMinHeightUnit = 1;
        info.m_Alignment = 0;

        // when inserting the table, the first cell selected is
        // the pos where the cursor was inserted.
        insertTableUnit(info,extender);

        // go back to the table
        gotoLastTable();
        RTTableUnit table_unit = (RTTableUnit)m_Cursor.m_Unit;

        // fetch the table properties, apply them again and make
        // the view programmable
        info = getTableProperties();
        setTableProperties(info);

        makeProgrammable();
        RTTableUnit tableunit = (RTTableUnit)m_Cursor.m_Unit;
        RTTableBlock table = tableunit.m_TableBlock;
        table.m_TableInfo.m_Name = tableunit.m_Name;
        table.m_TableInfo.m_Programmable = true;
    }
    
    private void insertParagraphBreakIfNotLayout() {}

    private void insertSubPage(RTSubPageInfo info) {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }

        if (info.m_ValueType==1603
            && info.m_Value.equals(m_Page.getContextBase()))
        {
            showErrorInsertSubPageRecursively();
            return;
        }

        info.m_Page = m_Page.loadSubPage(info.m_ValueType,info.m_Value);
        if (m_Page.m_CommandHandler.m_ErrorCode==11)
        {
            System.out.println("ERROR LOADING PAGE!!!");
            return;
        }

        // make sure that we dont end up with
        // recursive, circular reference to documents
        RTSubPageUnit recursive_unit = info.m_Page.getSubPageUnit(m_Page.getContextBase());
        if (recursive_unit!=null) {
            showErrorInsertSubPageRecursively();
            return;
        }

        beginCommand(1120);
        if (m_Selecting!=0)
            deleteSelection();

        // remember, there must always be one leading unit ahead of a
        // sub-page unit, so the backspace key can back up to it.
        splitWord();
        RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo);
        RTSubPageUnit subpage_unit = new RTSubPageUnit(info,font_style);
        insertUnit(new RTLeadingUnit(font_style));
        insertUnit(subpage_unit);
        endCommand();
        m_Cursor.gotoPrevPos();
        makeProgrammable();
        subpage_unit.notifyParentBlockChange(m_Cursor.m_Block);
    }

    private void showErrorInsertSubPageRecursively() {
        
        AgfAlert.showAlert(AtHelper.getWindow(m_Page.m_Container), RTResources.getString(132));
    }

	//------------------------------------------------------------------------
	//                                                                insertRawHTML
	//------------------------------------------------------------------------
	private void insertRawHTMLUnit(String html)
	{
		if (m_Cursor.noInsert()) {
			notifyError(7);
			return;
		}
		beginCommand(1108);

		// delete selection
		if (m_Selecting != 0) {
			deleteSelection();
		}
		
		// ensure cursor stand on a ELEMENT unit.
		splitWord();

		// create new insert unit
		RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(), m_CurrentFontStyleInfo);
		RTRawHTMLUnit raw_html_unit = new RTRawHTMLUnit(font_style);
		raw_html_unit.setRawHTML(html);
		
		// insert to cursor location
		insertUnit(new RTLeadingUnit(font_style));
		insertUnit(raw_html_unit);
		endCommand();
		
		// retreat cursor from ELEMENT domain.
		m_Cursor.gotoPrevPos();
	}
	
	//------------------------------------------------------------------------
	//                                                              insertCustom
	//------------------------------------------------------------------------
	private void insertCustomUnit
	(
		AgiHTMLExtender extender,
		AgiHTMLUnit		unit_instance
	)
	{
		if (m_Cursor.noInsert()) {
			notifyError(7);
			return;
		}
		beginCommand(1119);

		// delete selection
		if (m_Selecting != 0) {
			deleteSelection();
		}
		
		// ensure cursor stand on a ELEMENT unit.
		splitWord();

		// create new insert unit
		RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(), m_CurrentFontStyleInfo);
		RTCustomUnit custom_unit = new RTCustomUnit(extender, unit_instance, font_style);
		
		// insert to cursor location
		insertUnit(new RTLeadingUnit(font_style));
		insertUnit(custom_unit);
		endCommand();
		
		// retreat cursor from ELEMENT domain.
		m_Cursor.gotoPrevPos();
	}

	//------------------------------------------------------------------------
	//                                                              deleteObject
	//------------------------------------------------------------------------
	// delete the object at cursor, or the current selection
	public void deleteObject()
	{
		if (m_Page.m_ReadOnly) {
			notifyError(7);
			return;
		}
		if (m_Selecting == 1) {
			if (m_Cursor.noSplit()|| m_SelectTo.noSplit()) {
				notifyError(7);
				return;
			}
		}
		else if (m_Selecting == 5) {
			// nothing to check for this selection kind
		}
		else if (m_Selecting == 3) {
			endSelection();
		}
		else {
			// special case 1: delete this unit together with the next one
			if (m_Cursor.m_Unit.m_Type == 16) {
				beginCommand(1201);
				deleteUnits(2);
				endCommand();
				return;
			}

			// special case 2: delete a table
			if (m_Cursor.m_Unit.m_Type == 5) {
				// for a layout with selected content, delete that selection only.
				int tabletype = getTableType();
				if (tabletype == 6) {
					RTLayoutBlock layout = (RTLayoutBlock)((RTTableUnit)m_Cursor.m_Unit).m_TableBlock;
					if (layout.isSelecting()) {
						beginCommand(1201);
						layout.deleteSelection(this);
						endCommand();
						return;
					}
				}
				// otherwise delete the table unit together with the unit before it
				m_Cursor.gotoLocation(m_Cursor.m_Block, (RTUnit)m_Cursor.m_Unit.prev, 0);
				beginCommand(1201);
				deleteUnits(2);
				endCommand();
				return;
			}

			if (m_Cursor.noDelete()) {
				notifyError(7);
				return;
			}			
		}

		// check if the unit can be deleted
		if (m_Cursor.m_Unit.m_Type == 3 && m_Selecting == 0) {
			notifyError(4);
			return;
		}
				
		// delete selection
		beginCommand(1201);
		if (m_Selecting != 0) {
			deleteSelection();
			// delete a leading unit if any
			RTUnit prev_unit = (RTUnit)m_Cursor.m_Unit.prev;
			if (prev_unit.m_Type == 14) {
				m_Cursor.gotoPrevUnit();
				deleteUnit();
			}
			mergeWords();
			endCommand();
			return;
		}
		
		// delete the char at cursor within the current word
		if (m_Cursor.m_Unit.m_Type == 1) {
			RTWordUnit replace_word = (RTWordUnit)m_Cursor.m_Unit.cloneUnit(m_Cursor.m_Block);
			int wordpos = m_Cursor.m_WordPos;
			replace_word.deleteChar(wordpos);
			// if word becomes dispensable, delete whole unit.
			if (replace_word.isDispensable()) {
				deleteUnit();
				replace_word.release();
			}
			// word pos remains the same
			else {
				replaceUnit(replace_word);
				m_Cursor.m_WordPos = wordpos;
				// change to a new word at wordend
				if (m_Cursor.m_WordPos == replace_word.m_Length) {
					m_Cursor.m_Unit = (RTUnit)replace_word.next;
					m_Cursor.m_UnitIndex++;
					m_Cursor.m_WordPos = 0;
				}
			}
			mergeWords();
			endCommand();
			return;
		}

		// delete unit
		deleteUnit();

		// delete a leading unit if any
		RTUnit prev_unit = (RTUnit)m_Cursor.m_Unit.prev;
		if (prev_unit.m_Type == 14) {
			m_Cursor.gotoPrevUnit();
			deleteUnit();
		}

		// merge affected words, empty units will be deleted.
		mergeWords();

		// reset font style info
		m_CurrentFontStyleInfo.copy(m_Cursor.getFontStyle());
		m_CurrentFontStyleInfo.reset();
		notifyChange(1);
		
		endCommand();
	}
	
	//------------------------------------------------------------------------
	//                                                              deleteSelection
	private void deleteSelection()
	{
		if (m_Selecting == 2) {
			deleteCellsSelection();
		}
		else if (m_Selecting == 1) {
			if (m_Cursor.m_Unit == m_SelectTo.m_Unit && m_Cursor.m_Unit.m_Type == 1)
				deleteCharsSelection();
			else
				deleteUnitsSelection();
		}
		else if (m_Selecting == 5) {
			deleteLineSelection();
		}
		m_Selecting = 0;
	}

	private void deleteCellsSelection()
	{
		// delete each cell's selection
		RTTableCellBlock first_cell = firstSelectedCell();
		RTTableBlock table = (RTTableBlock) first_cell.m_ParentBlock;
		for (RTTableCellBlock cell = first_cell; cell != null; cell = nextSelectedCell(cell)) {
			cell.m_Invalidated = true;
			cell.m_Selected = false;
			m_Cursor.m_Block = cell;
			m_Cursor.gotoBlockHome();
			int count = cell.m_Units.count - 2; // two units of the cell stay
			if (count > 0)
				deleteUnits(count);
		}
		// reset cell size
		table.relayout();
		// cursor location: the first cell
		m_Cursor.m_Block = first_cell;
		m_Cursor.gotoBlockHome();
	}
	
	// delete all selected units
	private void deleteUnitsSelection()
	{
		RTBlock block = m_Cursor.m_Block;
		RTUnit begin_unit, end_unit;
		int begin_wordpos, end_wordpos, begin_index, end_index;
		// ensure proper between begin and end order.
		if (m_Cursor.m_UnitIndex <= m_SelectTo.m_UnitIndex) {
			begin_unit = m_Cursor.m_Unit;
			begin_wordpos = m_Cursor.m_WordPos;
			end_unit = m_SelectTo.m_Unit;
			end_wordpos = m_SelectTo.m_WordPos;
		}
		else {
			begin_unit = m_SelectTo.m_Unit;
			begin_wordpos = m_SelectTo.m_WordPos;
			end_unit = m_Cursor.m_Unit;
			end_wordpos = m_Cursor.m_WordPos;
		}
		// split at begin position
		m_Cursor.gotoLocation(block, begin_unit, begin_wordpos);
		splitWord();
		begin_index = m_Cursor.m_UnitIndex;
		begin_unit = m_Cursor.m_Unit;
		// split at end position
		m_Cursor.gotoLocation(block, end_unit, end_wordpos);
		splitWord();
		end_index = m_Cursor.m_UnitIndex;
		// restore position
		m_Cursor.gotoLocation(block, begin_unit, 0);

		// delete units in between
		int count = end_index - begin_index;
		deleteUnits(count);
	}
	
	// delete chars if selected in a word unit
	private void deleteCharsSelection()
	{
		int begin_wordpos, end_wordpos;
		if (m_Cursor.m_WordPos < m_SelectTo.m_WordPos) {
			begin_wordpos = m_Cursor.m_WordPos;
			end_wordpos = m_SelectTo.m_WordPos;
		} else {
			begin_wordpos = m_SelectTo.m_WordPos;
			end_wordpos = m_Cursor.m_WordPos;
		}
		RTWordUnit word = (RTWordUnit)m_Cursor.m_Unit.cloneUnit(m_Cursor.m_Block);
		word.deleteChars(begin_wordpos, (end_wordpos - begin_wordpos));
		replaceUnit(word);
		m_Cursor.m_WordPos = begin_wordpos;
	}
	
	// delete the unit before cursor together with the unit at cursor
	private void deleteLineSelection()
	{
		m_Cursor.gotoPrevPos();
		deleteUnits(2);
	}
	
	//------------------------------------------------------------------------
	//                                                              deleteWord
	private void deleteWord()
	{
		if (m_Cursor.noDelete()) {
			notifyError(7);
			return;
		}
		if (m_Selecting != 0) {
			notifyError(4);
			return;
		}
		if (m_Cursor.m_Unit.m_Type != 1) {
			notifyError(4);
			return;
		}
		// delete the word unit
		beginCommand(1201);
		deleteUnit();
		
		// merge affected words, empty units will be deleted.
		mergeWords();
		
		// reset font style info
		m_CurrentFontStyleInfo.copy(m_Cursor.getFontStyle());
		m_CurrentFontStyleInfo.reset();
		notifyChange(1);
		
		endCommand();
	}

	//------------------------------------------------------------------------
	//                                                           deleteWordToEnd
	private void deleteWordToEnd()
	{
		if (m_Cursor.noDelete()) {
			notifyError(7);
			return;
		}
		if (m_Selecting != 0) {
			notifyError(4);
			return;
		}
		if (m_Cursor.m_Unit.m_Type != 1) {
			notifyError(4);
			return;
		}
		beginCommand(1201);
		splitWord();
		deleteWord();
		endCommand();
	}
	
	//------------------------------------------------------------------------
	//                                                         deleteWordToBegin
	private void deleteWordToBegin()
	{
		if (m_Cursor.noDelete()) {
			notifyError(7);
			return;
		}
		if (m_Selecting != 0) {
			notifyError(4);
			return;
		}
		if (m_Cursor.m_Unit.m_Type != 1) {
			notifyError(4);
			return;
		}
		beginCommand(1201);
		if (m_Cursor.m_WordPos == 0) {
			deleteWord();
		}
		// split word & delete previous word
		else {
			splitWord();
			m_Cursor.gotoPrevUnit();
			deleteUnit();
		}
		endCommand();		
	}
	
	//------------------------------------------------------------------------
	//                                                              delPrevObj
	private void deletePrevObject()
	{
		if (m_Selecting != 0)
			deleteObject();
		else if (m_Cursor.gotoPrevPos())
			if (m_Cursor.noSplit())
				m_Cursor.gotoNextPos();
			else {
				// record the affected scope of deletion
				m_RelayoutScope |= 1;
				if (m_RelayoutBeginUnitIndex >= m_Cursor.m_UnitIndex - 2) {
					m_RelayoutBeginUnitIndex = m_Cursor.m_UnitIndex - 2;
					m_RelayoutBeginUnit = (RTUnit)m_Cursor.m_Unit.prev.prev;
				}
				deleteObject();
			}
	}
	
	//------------------------------------------------------------------------
	//                                                                setWord
	private void setWord(char[] word, int len)
	{
		if (m_Cursor.noModify()) {
			notifyError(7);
			return;
		}
		if (m_Selecting != 0) {
			notifyError(3);
			return;
		}
		if (m_Cursor.m_Unit.m_Type != 1) {
			notifyError(3);
			return;
		}
		beginCommand(1301);
		if (len > m_BufferLen) {
			m_Buffer = new char[len * 2];
			m_BufferLen = len * 2;
		}
		for (int i = 0; i < len; i++)
			m_Buffer[i] = word[i];
		RTWordUnit new_word = RTWordUnit.newWordUnit(m_Buffer, len, m_Page.getFontStyle(m_Cursor.getParagraph(), m_CurrentFontStyleInfo));
		replaceUnit(new_word);
		endCommand();
	}
	
	//------------------------------------------------------------------------
	//                                                              setFontStyle
	private void setFontStyle(RTFontStyleInfo info, int mask)
	{
		if (m_Selecting == 2) {
			setFontStyleOnCells(info, mask);
		}
		else if (m_Selecting == 1) {
			if (m_Cursor.m_Unit == m_SelectTo.m_Unit && m_Cursor.m_Unit.m_Type == 1)
				setFontStyleOnChars(info, mask);
			else
				setFontStyleOnUnits(info, mask);
		}
		else if (m_Cursor.m_Unit.m_Type == 15)
			setFontStyleOnObject(info, mask);
		else if (m_Cursor.m_Unit.m_Type == 5) {
			int tabletype = getTableType();
			if (tabletype == 6)
				setFontStyleOnLayout(info, mask);
			else
				setFontStyleOnCursor(info, mask);
		}
		else
			setFontStyleOnCursor(info, mask);
	}
	
	public void setTableFontStyle(RTTableBlock table, RTFontStyleInfo info, int mask)
	{
		for (RTTableCellBlock cell = (RTTableCellBlock)table.m_CellBlocks.first; cell != null; cell = (RTTableCellBlock)cell.next) {
			RTParagraphBreak paragraph = (RTParagraphBreak)cell.m_Units.first;
			for (RTUnit unit = (RTUnit)cell.m_Units.first; unit != null; unit = (RTUnit)unit.next) {
				m_CurrentFontStyleInfo.copy(unit.m_FontStyle);
				m_CurrentFontStyleInfo.copyProperties(info, mask);
				unit.setFontStyle(m_Page.getFontStyle(paragraph, m_CurrentFontStyleInfo));
				if (unit.m_Type == 5)
					setTableFontStyle(((RTTableUnit)unit).m_TableBlock, info, mask);
				if (unit.m_Type == 2)
					paragraph = (RTParagraphBreak)unit;
			}
		}
	}
	
	//------------------------------------------------------------------------
	//                                                              setFontStyle
	private void setFontStyleOnCells(RTFontStyleInfo info, int mask)
	{
		RTCursor temp_cursor = new RTCursor(m_Page);
		temp_cursor.copyFrom(m_Cursor);
		RTCursor temp_selectto = new RTCursor(m_Page);
		temp_selectto.copyFrom(m_SelectTo);
		
		// check range: both cursor & selectto are on table cell blocks.
		if (m_Cursor.m_Block.m_Type != 2
		|| m_SelectTo.m_Block.m_Type != 2) {
			notifyError(6);
			return;
		}		
		if (m_Cursor.m_Block.m_ParentBlock != m_SelectTo.m_Block.m_ParentBlock) {
			notifyError(6);
			return;
		}
		
		// ok to change font styles of selected cells
		RTTextBlock cursor_block = m_Cursor.m_Block;
		beginCommand(1302);
		for (RTTableCellBlock cell = firstSelectedCell(); cell != null; cell = nextSelectedCell(cell)) { 
			// for each cell
			m_Cursor.m_Block = cell;
			m_Cursor.visitFirstParagraph();
			RTFontStyleCollection oldstyles = new RTFontStyleCollection();
			cell.captureFontStyle(oldstyles);
			RTParagraphBreak paragraph = (RTParagraphBreak)m_Cursor.m_Block.m_Units.first;
			for (RTUnit unit = (RTUnit)cell.m_Units.first; unit != null; unit = (RTUnit)unit.next) {
				m_CurrentFontStyleInfo.copy(unit.m_FontStyle);
				m_CurrentFontStyleInfo.copyProperties(info, mask);
				unit.setFontStyle(m_Page.getFontStyle(paragraph, m_CurrentFontStyleInfo));
				if (unit.m_Type == 5)
					setTableFontStyle(((RTTableUnit)unit).m_TableBlock, info, mask);
				if (unit.m_Type == 2)
					paragraph = (RTParagraphBreak)unit;
			}
			RTFontStyleCollection newstyles = new RTFontStyleCollection();
			cell.captureFontStyle(newstyles);
			
			// capture old & new styles for undo/redo
			doSetFontStyle(oldstyles, newstyles);
		}
		m_Cursor.m_Block = cursor_block;
		
		// restore cursor & selectto
		m_Cursor.copyFrom(temp_cursor);
		m_SelectTo.copyFrom(temp_selectto);
		
		markSelection();
		notifyChange(2);
		endCommand();
		m_RelayoutScope |= 6;
	}
	
	private void setFontStyleOnUnits(RTFontStyleInfo info, int mask)
	{
		// check range: both cursor & selectto are in same block.
		RTBlock block = m_Cursor.m_Block;
		if (m_Cursor.m_Block != m_SelectTo.m_Block) {
			notifyError(6);
			return;
		}
		
		// ok to change font styles of selected units
		beginCommand(1302);
		RTUnit begin_unit, end_unit;
		int begin_wordpos, end_wordpos, begin_index, end_index;
		boolean cursor_first;
		// ensure proper between begin and end order.
		if (m_Cursor.m_UnitIndex <= m_SelectTo.m_UnitIndex) {
			begin_unit = m_Cursor.m_Unit;
			begin_wordpos = m_Cursor.m_WordPos;
			begin_index = m_Cursor.m_UnitIndex;
			end_unit = m_SelectTo.m_Unit;
			end_wordpos = m_SelectTo.m_WordPos;
			cursor_first = true;
		}
		else {
			begin_unit = m_SelectTo.m_Unit;
			begin_wordpos = m_SelectTo.m_WordPos;
			begin_index = m_SelectTo.m_UnitIndex;
			end_unit = m_Cursor.m_Unit;
			end_wordpos = m_Cursor.m_WordPos;
			cursor_first = false;
		}
		// split begin position, if begin is not a embed object.
		m_Cursor.gotoLocation(block, begin_unit, begin_wordpos);
		if (m_Cursor.m_Unit.m_Type != 15) {
			splitWord();
			begin_index = m_Cursor.m_UnitIndex;
			begin_unit = m_Cursor.m_Unit;
		}
		begin_index = m_Cursor.m_UnitIndex;
		begin_unit = m_Cursor.m_Unit;
		// split at end position
		m_Cursor.gotoLocation(block, end_unit, end_wordpos);
		splitWord();
		end_index = m_Cursor.m_UnitIndex;
		end_unit = m_Cursor.m_Unit;
		// restore position
		m_Cursor.gotoLocation(block, begin_unit, 0);
		
		// capture pre-styles of the units
		RTFontStyleCollection oldstyles = captureFontStyles(begin_unit, end_unit);
		
		// set new style
		RTParagraphBreak paragraph = m_Cursor.getParagraph();
		for (RTUnit unit = begin_unit; unit != end_unit; unit = (RTUnit)unit.next) {
			m_CurrentFontStyleInfo.copy(unit.m_FontStyle);
			m_CurrentFontStyleInfo.copyProperties(info, mask);
			unit.setFontStyle(m_Page.getFontStyle(paragraph, m_CurrentFontStyleInfo));
			if (unit.m_Type == 5)
				setTableFontStyle(((RTTableUnit)unit).m_TableBlock, info, mask);
			if (unit.m_Type == 2)
				paragraph = (RTParagraphBreak)unit;
		}
		// capture new styles
		RTFontStyleCollection newstyles = captureFontStyles(begin_unit, end_unit);

		// do command for undo/redo
		doSetFontStyle(oldstyles, newstyles);
		
		// merge words
		m_Cursor.gotoLocation(block, end_index, 0);
		mergeWords();
		end_unit = m_Cursor.m_Unit;
		end_wordpos = m_Cursor.m_WordPos;
		m_Cursor.gotoLocation(block, begin_index, 0);
		if (m_Cursor.m_Unit != end_unit) {
			mergeWords();
			begin_unit = m_Cursor.m_Unit;
			begin_wordpos = m_Cursor.m_WordPos;
		}
		else {
			mergeWords();
			begin_unit = m_Cursor.m_Unit;
			begin_wordpos = m_Cursor.m_WordPos;
			end_unit = m_Cursor.m_Unit;
			end_wordpos += m_Cursor.m_WordPos;
		}
		// set cursor & selection
		if (cursor_first) {
			m_Cursor.gotoLocation(block, begin_unit, begin_wordpos);
			m_SelectTo.gotoLocation(block, end_unit, end_wordpos);
		}
		else {
			m_Cursor.gotoLocation(block, end_unit, end_wordpos);
			m_SelectTo.gotoLocation(block, begin_unit, begin_wordpos);
		}
		markSelection();

		notifyChange(2);
		endCommand();
		m_RelayoutScope |= 6;
	}

    // ---------------------------------------------------------------------
    // Other editing functions
    // ---------------------------------------------------------------------

    private void setFontStyleOnChars(RTFontStyleInfo info, int mask)
    {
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

        if (newstyle == m_Cursor.m_Unit.m_FontStyle)
            return;

        beginCommand(1302);

        int begin_wordpos, end_wordpos;
        boolean cursor_first;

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
        tail.removeHead(m_Buffer, end_wordpos);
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
            body.removeHead(m_Buffer, begin_wordpos);
            head = RTWordUnit.newWordUnit(m_Buffer, begin_wordpos, oldstyle);
        }
        else
            head = null;


        body.setFontStyle(newstyle);

        deleteUnit();

        if (head != null)
            insertUnit(head);

        insertUnit(body);

        if (tail != null)
        {
            insertUnit(tail);
            m_Cursor.gotoPrevUnit();
        }

        m_Cursor.gotoPrevUnit();
        m_SelectTo.copyFrom(m_Cursor);

        if (cursor_first)
            m_SelectTo.gotoNextUnit();
        else
            m_Cursor.gotoNextUnit();

        markSelection();

        notifyChange(2);

        endCommand();

        m_RelayoutScope |= 6;
    }


     private void setFontStyleOnObject(RTFontStyleInfo info, int mask)
    {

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

        if (!layout.isSelecting())
            return;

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
            paragraph = (RTParagraphBreak)m_Cursor.m_Block.m_Units.first;

            for (RTUnit unit = (RTUnit)cell.m_Units.first; unit != null; unit = (RTUnit)unit.next)
            {
                // Get style from old one and apply properties to it.

                m_CurrentFontStyleInfo.copy(unit.m_FontStyle);
                m_CurrentFontStyleInfo.copyProperties(info, mask);
                unit.setFontStyle(m_Page.getFontStyle(paragraph, m_CurrentFontStyleInfo));

                if (unit.m_Type == 5){
                    setTableFontStyle(((RTTableUnit)unit).m_TableBlock, info, mask );
                }

                if (unit.m_Type == 2)
                    paragraph = (RTParagraphBreak)unit;
            }

            RTFontStyleCollection newstyles = new RTFontStyleCollection();
            cell.captureFontStyle(newstyles);
            doSetFontStyle(oldstyles, newstyles);
        }

        m_Cursor.copyFrom(m_TempCursor);
        endCommand();

        layout.layout();

        m_RelayoutScope |= 6;
    }

    private void setFontStyleOnCursor(RTFontStyleInfo info, int mask)
    {
        m_CurrentFontStyleInfo.copyProperties(info, mask);

        // Only go further once a font style has been applied.

        if (!m_AppliedFontStyle)
            return;

        // If the unit under the cursor carries this property, select the whole run and apply the style to it.
        if ((mask == 2048) || (mask == 8192))
        {
            RTFontStyle unit_font_style = m_Cursor.m_Unit.m_FontStyle;

            if ((unit_font_style.m_Properties & 2048) == 0)
                return;

            selectTextByType(2048);
            setFontStyle(info, mask);
        }
    }

    private void selectTextByType(int mask)
    {
        m_SelectTo.copyFrom(m_Cursor);

        while(((m_Cursor.m_Unit.m_FontStyle.m_Properties & mask) != 0) &&
              m_Cursor.gotoPrevUnit())
        {
        }

        if ((m_Cursor.m_Unit.m_FontStyle.m_Properties & mask) == 0)
            m_Cursor.gotoNextUnit();

        while(((m_SelectTo.m_Unit.m_FontStyle.m_Properties & mask) != 0) &&
              m_SelectTo.gotoNextUnit())
        {
        }

        markSelection();
    }

    private void setParagraphStyle(RTParagraphStyleInfo info, int mask)
    {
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
                unit.setFontStyle(m_Page.getFontStyle(paragraph, unit.m_FontStyle));
            }


            // Capture format after and update the op stack.

            RTFontStyleCollection newstyles = new RTFontStyleCollection();
            cell.captureFontStyle(newstyles);

            doSetFontStyle(oldstyles, newstyles);
        }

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

        cursor_index = m_Cursor.m_UnitIndex;
        cursor_wordpos = m_Cursor.m_WordPos;
        selectto_index = m_SelectTo.m_UnitIndex;
        selectto_wordpos = m_SelectTo.m_WordPos;

        m_Cursor.visitLocation(m_Cursor.m_Block, begin_unit, 0);

        doSetFontStyle(oldstyles, newstyles);

        m_Cursor.gotoLocation(m_Cursor.m_Block, cursor_index, cursor_wordpos);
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

        begin_unit = (RTUnit)m_Cursor.m_Unit.prev;
        end_unit = m_Cursor.m_Unit;

        // Capture format before.

        RTFontStyleCollection oldstyles = captureFontStyles(begin_unit, end_unit);

        // Set style.

        RTParagraphBreak paragraph = (RTParagraphBreak)begin_unit;

        // Base new one on old one thru copy, then apply properties.

        m_CurrentParagraphStyleInfo.copy(paragraph.m_ParagraphStyle);
        m_CurrentParagraphStyleInfo.copyProperties(info, mask);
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

        setFontStyle(info, 16777215);
    }

    private void incrementFontSize()
    {
        RTFontStyleInfo info = new RTFontStyleInfo(m_Page);
        int size;

        info.copy(m_CurrentFontStyleInfo);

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

	

	//
	// commands
	//

	private void decrementFontSize() {
		RTFontStyleInfo	fontstyleinfo = new RTFontStyleInfo(m_Page);
		fontstyleinfo.copy(m_CurrentFontStyleInfo);
		int size;
		if (fontstyleinfo.m_Size == 0)
			size = 3;
		else
			size = RTFontStyleInfo.toHTMLSize(fontstyleinfo.m_Size);
		if (size == 1)
			return;
		size--;
		fontstyleinfo.m_Size = RTFontStyleInfo.toPointSize(size);
		setFontStyle(fontstyleinfo, 4);
	}
	
	private void alignNone() {
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		parastyleinfo.m_Alignment = 0;
		setParagraphStyle(parastyleinfo, 2);
	}

	private void alignLeft() {
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		parastyleinfo.m_Alignment = 1;
		setParagraphStyle(parastyleinfo, 2);
	}

	private void alignRight() {
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		parastyleinfo.m_Alignment = 2;
		setParagraphStyle(parastyleinfo, 2);
	}

	private void alignCenter() {
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		parastyleinfo.m_Alignment = 3;
		setParagraphStyle(parastyleinfo, 2);
	}
	
	private void setBulletList() {
		//
		// if not currently a list, create the list at l1
		//
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		if (parastyleinfo.m_ListLevel == 0) {
			parastyleinfo.m_ListLevel++;
			parastyleinfo.m_Template = "UL";
			parastyleinfo.m_ListType = 2;
			setParagraphStyle(parastyleinfo, 10241);
		} else {
			parastyleinfo.m_ListType = 2;
			parastyleinfo.m_Template = "UL";
			parastyleinfo.m_ListStyle = 0;
			setParagraphStyle(parastyleinfo, 18433);
		}
	}

	private void setNumberList() {
		//
		// if not currently a list, create the list at l1
		//
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		if (parastyleinfo.m_ListLevel == 0) {
			parastyleinfo.m_ListLevel++;
			parastyleinfo.m_Template = "OL";
			parastyleinfo.m_ListType = 1;
			setParagraphStyle(parastyleinfo, 10241);
		} else {
			parastyleinfo.m_ListType = 1;
			parastyleinfo.m_Template = "OL";
			parastyleinfo.m_ListStyle = 0;
			setParagraphStyle(parastyleinfo, 18433);
		}
	}

	private void setBlockquote() {
		//
		// if not currently a list, create the list at l1
		//
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		if (parastyleinfo.m_ListLevel == 0) {
			parastyleinfo.m_ListLevel++;
			parastyleinfo.m_Template = "BLOCKQUOTE";
			parastyleinfo.m_ListType = 0;
			setParagraphStyle(parastyleinfo, 10241);
		} else {
			parastyleinfo.m_ListType = 0;
			parastyleinfo.m_Template = "BLOCKQUOTE";
			setParagraphStyle(parastyleinfo, 2049);
		}
	}

	private void indent() {
		//
		// if not currently a list, create the list at l1
		//
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);
		
		if (parastyleinfo.m_ListLevel == 0) {
			parastyleinfo.m_ListLevel++;
			parastyleinfo.m_Template = "BLOCKQUOTE";
			parastyleinfo.m_ListType = 0;
			setParagraphStyle(parastyleinfo, 10241);
		} else {
			parastyleinfo.m_ListLevel++;
			setParagraphStyle(parastyleinfo, 8192);
		}
	}
	
	private void unindent() {
		//
		// if in code mode
		//
		if (m_Page.m_Mode == 3) {
			unindentCode();
			return;
		}
		
		//
		// acts on lists only
		//
		RTParagraphStyleInfo	parastyleinfo = new RTParagraphStyleInfo(m_Page);
		parastyleinfo.copy(m_CurrentParagraphStyleInfo);

		if (parastyleinfo.m_ListLevel > 1) {
			if (parastyleinfo.m_ListType == 6) {
				parastyleinfo.m_ListLevel--;
				parastyleinfo.m_Template = "COLLAPSABLE";
				parastyleinfo.m_ListType = 5;
				setParagraphStyle(parastyleinfo, 10241);
				
			} else {
				parastyleinfo.m_ListLevel--;
				setParagraphStyle(parastyleinfo, 8192);
			}
		} else {
			parastyleinfo.m_ListLevel = 0;
			parastyleinfo.m_Template = null;
			parastyleinfo.m_ListType = 0;
			
			setParagraphStyle(parastyleinfo, 10241);
		}
	}
	
	private void insertRowHelper(boolean force_append) {
		if (m_Cursor.m_Block.m_Type != 2 && m_Cursor.m_Unit.m_Type != 5) {
			notifyError(3);
			return;
		}
		
		RTTableInfo			old_table_info = getTableProperties();
		RTTableInfo			new_table_info = new RTTableInfo(old_table_info);
		
		if (force_append)
			new_table_info.appendRow();
		else if (m_Cursor.m_Unit.m_Type != 5) {
			RTTableCellBlock	cell = (RTTableCellBlock) m_Cursor.m_Block;
			new_table_info.insertRow(cell.m_RowIndex);
		} else
			new_table_info.appendRow();
		
		setTableProperties(new_table_info);
	}
	
	private void appendRow() {
		insertRowHelper(true);
	}
	
	private void insertRow() {
		insertRowHelper(false);
	}

	public void insertColumnHelper(boolean force_append) {
		if (m_Cursor.m_Block.m_Type != 2 && m_Cursor.m_Unit.m_Type != 5) {
			notifyError(3);
			return;
		}
		
		RTTableBlock		table = getTableUnit().m_TableBlock;
		
		// move cursor onto the table unit
		if (force_append && m_Cursor.m_Unit.m_Type != 5)
			m_Cursor.gotoLocation(table.m_ParentBlock, table.m_TableUnit, 0);
		
		RTTableInfo			old_table_info = getTableProperties();
		RTTableInfo			new_table_info = new RTTableInfo(old_table_info);
		int					index;
		
		if (m_Cursor.m_Unit.m_Type != 5) {
			RTTableCellBlock	cell = (RTTableCellBlock) m_Cursor.m_Block;
			index = cell.m_ColumnIndex;
			new_table_info.insertColumn(cell.m_ColumnIndex);
		} else {
			index = old_table_info.m_ColumnCount;
			new_table_info.appendColumn();
		}
		
		//
		// if in a tab panel, give every column the same minimum width
		//
		if (table.m_Type == 7) {
			for (int i = 0; i < new_table_info.m_ColumnCount; i++) {
				new_table_info.m_ColumnMinWidths[i] = 40;
				new_table_info.m_ColumnMinWidthUnits[i] = 1;
			}
		}
		
		setTableProperties(new_table_info);

		//
		// if in a tab panel, open up the tab we just created
		//
		if (table.m_Type == 7) {
			m_Cursor.gotoCell(0, index);
			initTab(true);

			RTTabPanelBlock	tabpanel = (RTTabPanelBlock) table;
			tabpanel.selectTab(index);
		}
	}
	
	public void appendColumn() {
		insertColumnHelper(true);
	}
	
	public void insertColumn() {
		insertColumnHelper(false);
	}
	
	private void deleteRow() {
		if (m_Cursor.m_Block.m_Type != 2) {
			notifyError(3);
			return;
		}
		
		RTTableCellBlock		cell = (RTTableCellBlock) m_Cursor.m_Block;
		RTTableInfo				old_table_info = getTableProperties();
		RTTableInfo				new_table_info = new RTTableInfo(old_table_info);
		
		new_table_info.deleteRow(cell.m_RowIndex);
		
		RTTableBlock			table = (RTTableBlock) cell.m_ParentBlock;
		RTTableUnit				table_unit = table.m_TableUnit;
		RTBlock					table_parent_block = (RTTextBlock) table.m_ParentBlock;

		m_Cursor.gotoLocation(table_parent_block, table_unit, 0);
		setTableProperties(new_table_info);
	}
	
	private void deleteColumn() {
		if (m_Cursor.m_Block.m_Type != 2) {
			notifyError(3);
			return;
		}
		
		RTTableCellBlock		cell = (RTTableCellBlock) m_Cursor.m_Block;
		RTTableInfo				old_table_info = getTableProperties();
		RTTableInfo				new_table_info = new RTTableInfo(old_table_info);
		
		new_table_info.deleteColumn(cell.m_ColumnIndex);
		
		RTTableBlock			table = (RTTableBlock) cell.m_ParentBlock;
		RTTableUnit				table_unit = table.m_TableUnit;
		RTBlock					table_parent_block = (RTTextBlock) table.m_ParentBlock;

		m_Cursor.gotoLocation(table_parent_block, table_unit, 0);
		setTableProperties(new_table_info);
	}

	private void spanCell(int rowspan, int colspan) {
		if (m_Cursor.m_Block.m_Type != 2) {
			notifyError(3);
			return;
		}
		
		RTTableCellBlock		cell = (RTTableCellBlock) m_Cursor.m_Block;
		RTTableInfo				old_table_info = getTableProperties();
		RTTableInfo				new_table_info = new RTTableInfo(old_table_info);
		
		new_table_info.spanCell(cell.m_RowIndex, cell.m_ColumnIndex, rowspan, colspan);
		
		RTTableBlock			table = (RTTableBlock) cell.m_ParentBlock;
		RTTableUnit				table_unit = table.m_TableUnit;
		RTBlock					table_parent_block = (RTTextBlock) table.m_ParentBlock;

		m_Cursor.gotoLocation(table_parent_block, table_unit, 0);
		setTableProperties(new_table_info);
	}
	
	private void mergeCells() {
		if (m_Selecting != 2)
			return;

		if (!canMergeCells()) {
			notifyError(8);
			return;
		}
		
		RTTableCellBlock		cursor_cell = (RTTableCellBlock) m_Cursor.m_Block;
		RTTableInfo				old_table_info = getTableProperties();
		RTTableInfo				new_table_info = new RTTableInfo(old_table_info);
		
		RTTableCellBlock		cell = firstSelectedCell();
		int						cellid = cell.m_BlockID;
		
		for (cell = firstSelectedCell(); cell != null; cell = nextSelectedCell(cell)) {
			for (int i = 0; i < new_table_info.m_CellIDs.length; i++) {
				if (new_table_info.m_CellIDs[i] == cell.m_BlockID)
					new_table_info.m_CellIDs[i] = cellid;
			}
		}
		
		endSelection();
		
		RTTableBlock			table = (RTTableBlock) cursor_cell.m_ParentBlock;
		RTTableUnit				table_unit = table.m_TableUnit;
		RTBlock					table_parent_block = (RTTextBlock) table.m_ParentBlock;

		m_Cursor.gotoLocation(table_parent_block, table_unit, 0);
		setTableProperties(new_table_info);
	}
	
	public boolean canMergeCells() {
		if (m_Selecting != 2)
			return false;
		
		for (RTTableCellBlock cell = firstSelectedCell(); cell != null; cell = nextSelectedCell(cell)) {
			if (cell.m_RowSpan != 1 || cell.m_ColumnSpan != 1)
				return false;
		}
		
		return true;
	}
	
	public boolean canSplitCell() {
		if (m_Cursor.m_Block.m_Type != 2) {
			notifyError(3);
			return false;
		}
		
		if (m_Selecting != 0)
			return false;
		
		RTTableCellBlock		cell = (RTTableCellBlock) m_Cursor.m_Block;
		if (cell.m_RowSpan == 1 && cell.m_ColumnSpan == 1)
			return false;

		return true;
	}
	
	private void splitCell() {
		if (m_Cursor.m_Block.m_Type != 2) {
			notifyError(3);
			return;
		}
		
		if (!canSplitCell()) {
			notifyError(9);
			return;
		}
		
		RTTableCellBlock		cell = (RTTableCellBlock) m_Cursor.m_Block;
		RTTableInfo				old_table_info = getTableProperties();
		RTTableInfo				new_table_info = new RTTableInfo(old_table_info);
		boolean					first_cell_passed = false;

		for (int i = 0; i < new_table_info.m_CellIDs.length; i++) {
			if (new_table_info.m_CellIDs[i] == cell.m_BlockID) {
				if (!first_cell_passed)
					first_cell_passed = true;
				else
					new_table_info.m_CellIDs[i] = 0;
			}
		}
		
		RTTableBlock			table = (RTTableBlock) cell.m_ParentBlock;
		RTTableUnit				table_unit = table.m_TableUnit;
		RTBlock					table_parent_block = (RTTextBlock) table.m_ParentBlock;

		m_Cursor.gotoLocation(table_parent_block, table_unit, 0);
		setTableProperties(new_table_info);
	}
	
	//
	// help methods
	//
	
	private boolean selectUnit() {
		if (m_Cursor.m_Unit == null)
			return false;
		
		if (!m_Cursor.m_Unit.isSelectableBox())
			return false;
			
		m_Selecting = 1;
		m_SelectTo.copyFrom(m_Cursor);
		m_Cursor.gotoPrevUnit();
		m_SelectTo.gotoNextUnit();
		return true;
	}

	private void clearSelectedUnit() {
		m_Cursor.gotoNextUnit();
		m_SelectTo.copyFrom(m_Cursor);
	}

	//
	// copy/cut commands
	//
	
	private void cutSelection() {
		if (m_Page.m_ReadOnly) {
			notifyError(7);
			return;
		}
		
		if (m_Selecting == 0) {
			if (m_Cursor.m_Unit.m_Type == 16) {
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else if (m_Cursor.m_Unit.m_Type == 5) {
				int			tabletype = getTableType();
				if (tabletype == 6) {
					RTLayoutBlock	layout = (RTLayoutBlock) ((RTTableUnit) m_Cursor.m_Unit).m_TableBlock;
					if (layout.isSelecting()) {
						beginCommand(1401);
						RTTransferable		transferable = new RTTransferable();
						layout.copySelection(this, transferable);
						transferable.putOnClipboard();
						layout.deleteSelection(this);
						endCommand();
						return;
					}
				}
					
				m_Cursor.gotoLocation(m_Cursor.m_Block, (RTUnit) m_Cursor.m_Unit.prev, 0);
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else { 
				if (!selectUnit()) {
					notifyError(5);
					return;
				}
			}
		} else if (m_Selecting == 3) {
			m_Selecting = 1;

			RTImageUnit		image = (RTImageUnit) m_Cursor.m_Unit;
			image.m_Activated = false;
			
			m_SelectTo.copyFrom(m_Cursor);
			m_SelectTo.gotoNextUnit();
			m_Cursor.gotoPrevUnit();
			
			markSelection();
			m_ActivatedUnit = null;
		}
		
		beginCommand(1401);
		
		RTTransferable		transferable = new RTTransferable();
		copySelectionNC(transferable);
		transferable.putOnClipboard();
		deleteSelection();

		endCommand();
	}

	private void cutSelectionNC(RTTransferable transferable) {
		if (m_Selecting == 0) {
			if (m_Cursor.m_Unit.m_Type == 16) {
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else if (m_Cursor.m_Unit.m_Type == 5) {
				m_Cursor.gotoLocation(m_Cursor.m_Block, (RTUnit) m_Cursor.m_Unit.prev, 0);
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else { 
				if (!selectUnit()) {
					notifyError(5);
					return;
				}
			}
		}
		
		if (m_Page.m_ReadOnly) {
			notifyError(7);
			return;
		}
		
		copySelectionNC(transferable);
		deleteSelection();
	}

	private void copySelection() {
		boolean			selecting_unit = false;
		
		if (m_Selecting == 0) {
			if (m_Cursor.m_Unit.m_Type == 16) {
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else if (m_Cursor.m_Unit.m_Type == 5) {
				int			tabletype = getTableType();
				if (tabletype == 6) {
					RTLayoutBlock	layout = (RTLayoutBlock) ((RTTableUnit) m_Cursor.m_Unit).m_TableBlock;
					if (layout.isSelecting()) {
						beginCommand(1401);
						RTTransferable		transferable = new RTTransferable();
						layout.copySelection(this, transferable);
						transferable.putOnClipboard();
						endCommand();
						return;
					}
				}
					
				m_Cursor.gotoLocation(m_Cursor.m_Block, (RTUnit) m_Cursor.m_Unit.prev, 0);
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else { 
				if (!selectUnit()) {
					notifyError(5);
					return;
				}
			}
			selecting_unit = true;
		} else if (m_Selecting == 3) {
			m_Selecting = 1;

			RTImageUnit		image = (RTImageUnit) m_Cursor.m_Unit;
			image.m_Activated = false;
			
			m_SelectTo.copyFrom(m_Cursor);
			m_SelectTo.gotoNextUnit();
			m_Cursor.gotoPrevUnit();
			
			markSelection();
		}

		RTTransferable		transferable = new RTTransferable();
		copySelectionNC(transferable);
		transferable.putOnClipboard();

		if (selecting_unit)
			clearSelectedUnit();
	}

	private void copySelectionNC(RTTransferable transferable) {
		//
		// nothing selected case
		//
		if (m_Selecting == 0) {
			if (m_Cursor.m_Unit.m_Type == 16) {
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else if (m_Cursor.m_Unit.m_Type == 5) {
				m_Cursor.gotoLocation(m_Cursor.m_Block, (RTUnit) m_Cursor.m_Unit.prev, 0);
				m_SelectTo.copyFrom(m_Cursor);
				m_SelectTo.gotoLocation(m_SelectTo.m_Block, (RTUnit) m_SelectTo.m_Unit.next.next, 0);
				markSelection();
			} else { 
				if (!selectUnit()) {
					notifyError(5);
					return;
				}
			}
		}

		//
		// selecting table cells case
		//
		if (m_Selecting == 2) {
			copyCellsSelection(transferable);
			
		//
		// selecting words case
		//
		} else if (m_Selecting == 1) {
			// check to see if we are selecting a partial word
			if (m_Cursor.m_Unit == m_SelectTo.m_Unit && m_Cursor.m_Unit.m_Type == 1)
				copyCharsSelection(transferable);
			else
				copyUnitsSelection(transferable);
		}	
	}
	
	private void copyCellsSelection(RTTransferable transferable) {
		cloneCellsSelection();
		
		RTTableCellBlock		cell = (RTTableCellBlock) m_Objects.first;
		while (cell != null) {
			cell.m_RowIndex -= m_SelectionBeginRow;
			cell.m_ColumnIndex -= m_SelectionBeginColumn;
			cell = (RTTableCellBlock) cell.next;
		}

		int							rowcount = m_SelectionEndRow - m_SelectionBeginRow + 1;
		int							columncount = m_SelectionEndColumn - m_SelectionBeginColumn + 1;
		transferable.setCellsClip(m_Page, m_Objects, rowcount, columncount);
	}
	
	private void copyUnitsSelection(RTTransferable transferable) {
		RTUnit						begin_unit;
		int							begin_wordpos;
		RTUnit						end_unit;
		int							end_wordpos;

		if (m_Cursor.m_UnitIndex <= m_SelectTo.m_UnitIndex) {
			begin_unit = m_Cursor.m_Unit;
			begin_wordpos = m_Cursor.m_WordPos;
			end_unit = m_SelectTo.m_Unit;
			end_wordpos = m_SelectTo.m_WordPos;
		} else {
			begin_unit = m_SelectTo.m_Unit;
			begin_wordpos = m_SelectTo.m_WordPos;
			end_unit = m_Cursor.m_Unit;
			end_wordpos = m_Cursor.m_WordPos;
		}

		cloneUnitsSelection(m_Cursor.m_Block, begin_unit, begin_wordpos, end_unit, end_wordpos);
		
		if (begin_wordpos != 0)
			((RTWordUnit) m_Objects.first).cutHead(begin_wordpos);
		
		if (end_wordpos != 0)
			((RTWordUnit) m_Objects.last).cutTail(end_wordpos);

		transferable.setUnitsClip(m_Page, m_Objects);
	}

  // Clipboard stuff
  private void copyCharsSelection(RTTransferable destination)
  {
    RTWordUnit word_unit = (RTWordUnit)m_Cursor.m_Unit.cloneUnit(m_Cursor.m_Block);
    m_Objects.addElement(word_unit);

    int begin_wordpos, end_wordpos;
    if (m_Cursor.m_WordPos < m_SelectTo.m_WordPos) {
      begin_wordpos = m_Cursor.m_WordPos;
      end_wordpos = m_SelectTo.m_WordPos;
    }
    else {
      begin_wordpos = m_SelectTo.m_WordPos;
      end_wordpos = m_Cursor.m_WordPos;
    }

    word_unit.cutTail(end_wordpos);
    word_unit.cutHead(begin_wordpos);

    destination.setUnitsClip(m_Page, m_Objects);
  }

  private void cloneCellsSelection()
  {
    RTTableBlock table = (RTTableBlock)m_Cursor.m_Block.m_ParentBlock;
    RTTableCellBlock cell = firstSelectedCell();
    while (cell != null) {
      RTTableCellBlock clone_cell = (RTTableCellBlock)cell.cloneBlock(table);
      m_Objects.addElement(clone_cell);
      cell = nextSelectedCell(cell);
    }
  }

  private void cloneUnitsSelection(RTBlock block, RTUnit begin_unit, int begin_wordpos, RTUnit end_unit, int end_wordpos)
  {
    m_Objects.releaseAllElements();

    RTUnit unit = begin_unit;
    while (unit != end_unit) {
      RTUnit clone_unit = unit.cloneUnit(block);
      m_Objects.addElement(clone_unit);
      unit = (RTUnit)unit.next;
    }

    if (end_wordpos != 0) {
      RTUnit clone_unit = end_unit.cloneUnit(block);
      m_Objects.addElement(clone_unit);
    }
  }

  public void pasteSelection(RTTransferable source, int encoding)
  {
    if (m_Cursor.noInsert()) {
      notifyError(7);
      return;
    }
    if (m_Cursor.noSplit()) {
      notifyError(7);
      return;
    }

    int type = source.getContentType();

    if (type == 2) {
      beginCommand(1403);
      pasteUnitsSelection(source, encoding);
      endCommand();
      return;
    }

    if (type == 1) {
      if (m_Cursor.m_Block.m_ParentBlock != null && m_Cursor.m_Block.m_ParentBlock.m_Type == 6) {
        RTLayoutBlock layout = (RTLayoutBlock)m_Cursor.m_Block.m_ParentBlock;
        beginCommand(1403);
        layout.pasteMultipleSelections(this, source);
        endCommand();
      }
      else {
        pasteCellsSelection(source, true);
      }
      return;
    }
  }

  private void pasteSelectionNC(RTTransferable source)
  {
    if (m_Selecting != 0)
      endSelection();

    int type = source.getContentType();

    if (type == 2) {
      pasteUnitsSelection(source, 1);
      return;
    }

    if (type == 1) {
      pasteCellsSelection(source, false);
      return;
    }
  }

  private void pasteUnitsSelection(RTTransferable source, int encoding)
  {
    boolean intra_word = false;

    if (m_Selecting != 0)
      deleteSelection();

    RTBlock block = m_Cursor.m_Block;
    splitWord();
    int begin_index = m_Cursor.m_UnitIndex;

    source.getContent(m_Objects, m_Page, block, encoding);

    insertUnits();

    mergeWords();

    RTUnit end_unit = m_Cursor.m_Unit;
    int end_wordpos = m_Cursor.m_WordPos;
    m_Cursor.gotoLocation(block, begin_index, 0);
    if (m_Cursor.m_Unit == end_unit)
      intra_word = true;
    mergeWords();
    if (intra_word)
      m_Cursor.m_WordPos += end_wordpos;
    else
      m_Cursor.gotoLocation(block, end_unit, end_wordpos);
  }

  public void pasteCellsSelection(RTTransferable source, boolean command)
  {
    new RTList();

    if (m_Cursor.m_Block.m_Type != 2) {
      AgfAlert.showAlert(AtHelper.getWindow(m_Page.m_Container), RTResources.getString(133));
      return;
    }

    RTTableCellBlock cursor_cell = (RTTableCellBlock)m_Cursor.m_Block;
    RTTableBlock table = (RTTableBlock)cursor_cell.m_ParentBlock;
    int cursor_row = cursor_cell.m_RowIndex;
    int cursor_column = cursor_cell.m_ColumnIndex;
    RTTableCellBlock cell;

    for (cell = (RTTableCellBlock)source.getFirstCell(); cell != null; cell = (RTTableCellBlock)cell.next) {
      int row = cell.m_RowIndex + cursor_row;
      int column = cell.m_ColumnIndex + cursor_column;
      RTTableCellBlock old_cell = table.getCell(row, column);
      if (old_cell == null) {
        System.out.println("Warning: unmatch cell spanning");
        return;
      }
      if (old_cell.m_RowSpan != cell.m_RowSpan || old_cell.m_ColumnSpan != cell.m_ColumnSpan) {
        System.out.println("Warning: unmatch cell spanning.");
        return;
      }
    }

    if (command)
      beginCommand(1403);

    if (m_Selecting != 0)
      deleteSelection();

    for (cell = (RTTableCellBlock)source.getFirstCell(); cell != null; cell = (RTTableCellBlock)cell.next) {
      int row = cell.m_RowIndex + cursor_row;
      int column = cell.m_ColumnIndex + cursor_column;
      RTTableCellBlock old_cell = table.getCell(row, column);

      m_Cursor.m_Block = old_cell;
      m_Cursor.gotoBlockHome();
      int count = old_cell.m_Units.count - 2; // 2 is for BOL and EOL
      if (count > 0) {
        deleteUnits(count);
      }

      if (m_Objects.count != 0)
        m_Objects.releaseAllElements();

      RTUnit unit = (RTUnit)cell.m_Units.first;
      while (unit != null) {
        RTUnit clone_unit = unit.cloneUnit(old_cell);
        m_Objects.addElement(clone_unit);
        unit = (RTUnit)unit.next;
      }
      m_Objects.removeFirstElement();
      m_Objects.removeLastElement();

      insertUnits();

      old_cell.setTableCellProperties(cell.m_CellInfo, 16752639);
    }

    m_Cursor.m_Block = cursor_cell;
    m_Cursor.gotoBlockHome();

    if (command)
      endCommand();
  }

  private void pasteASCII()
  {
    pasteSelection(RTTransferable.getTransferable(), 2);
  }

  private void pasteHTML()
  {
    pasteSelection(RTTransferable.getTransferable(), 1);
  }

  // Searching stuff
  private void replaceAll(RTSearchInfo search_info)
  {
    beginCommand(1404);

    if (search_info.m_FoundMatch && m_Selecting != 0)
      replaceStringNC(search_info.m_ReplaceString);

    while (find(search_info))
      replaceStringNC(search_info.m_ReplaceString);

    endCommand();
  }

  private void replaceString(String replace_string)
  {
    beginCommand(1405);
    replaceStringNC(replace_string);
    endCommand();
  }

  private void replaceStringNC(String replace_string)
  {
    char c = (char)0;
    char[] buffer = m_Buffer;
    if (m_Selecting != 0)
      deleteSelection();
    splitWord();

    int begin_index = m_Cursor.m_Unit.getElementIndex();
    int wordlen = 0;
    for (int i = 0; i < replace_string.length(); ++i) {
      char prev_c = c;
      c = replace_string.charAt(i);
      if (m_Page.m_Mode == 3 && !Character.isDigit(c) && !Character.isLowerCase(c) && !Character.isUpperCase(c) && c != '_') {
        if (wordlen > 0) {
          RTWordUnit new_word = RTWordUnit.newWordUnit(buffer, wordlen, m_Page.getFontStyle(m_Cursor.getParagraph(), m_Cursor.getFontStyle()));
          m_Objects.addElement(new_word);
          wordlen = 0;
        }
        m_Objects.addElement(new RTTokenUnit(c, m_Page.getFontStyle(m_Cursor.getParagraph(), m_Cursor.getFontStyle())));
      }
      else if (!((m_Page.m_Mode == 1 || m_Page.m_Mode == 2) && c == ' ' && prev_c == ' ')) {
        buffer[wordlen] = c;
        ++wordlen;
        if (c == ' ') {
          RTWordUnit new_word = RTWordUnit.newWordUnit(buffer, wordlen, m_Page.getFontStyle(m_Cursor.getParagraph(), m_Cursor.getFontStyle()));
          m_Objects.addElement(new_word);
          wordlen = 0;
        }
      }
    }
    if (wordlen > 0) {
      RTWordUnit new_word = RTWordUnit.newWordUnit(buffer, wordlen, m_Page.getFontStyle(m_Cursor.getParagraph(), m_Cursor.getFontStyle()));
      m_Objects.addElement(new_word);
    }

    insertUnits();

    mergeWords();

    RTUnit end_unit = m_Cursor.m_Unit;
    int end_wordpos = m_Cursor.m_WordPos;
    m_Cursor.gotoLocation(m_Cursor.m_Block, end_unit, end_wordpos);
    if (begin_index != m_Cursor.m_UnitIndex) {
      int index = m_Cursor.m_Unit.getElementIndex();
      m_Cursor.gotoLocation(m_Cursor.m_Block, begin_index, 0);
      mergeWords();
      m_Cursor.gotoLocation(m_Cursor.m_Block, index, end_wordpos);
    }
    else {
      m_Cursor.m_WordPos = 0;
      mergeWords();
      m_Cursor.m_WordPos += end_wordpos;
    }

    m_Cursor.m_Block.invalidate();
  }

  // Undo/redo stuff
  public void undo()
  {
    int command_code = getLastUndoCommandType();
    undoHelper();
    while (m_Page.areCombinableCommands(getLastUndoCommandType(), command_code))
      undoHelper();
    m_CurrentFontStyleInfo.copy(m_Cursor.getFontStyle());
    m_CurrentFontStyleInfo.reset();
  }

  private void undoHelper()
  {
    int selection;
    if (m_Selecting != 0)
      endSelection();
    selection = m_OpStack.undo(m_Cursor, m_SelectTo);
    if (selection == 1 || selection == 2)
      markSelection();
    else if (selection == 5)
      m_Selecting = 5;
  }

  public void redo()
  {
    int command_code = getLastRedoCommandType();
    redoHelper();
    while (m_Page.areCombinableCommands(getLastRedoCommandType(), command_code))
      redoHelper();
    m_CurrentFontStyleInfo.copy(m_Cursor.getFontStyle());
    m_CurrentFontStyleInfo.reset();
  }

  private void redoHelper()
  {
    int selection;
    if (m_Selecting != 0)
      endSelection();
    selection = m_OpStack.redo(m_Cursor, m_SelectTo);
    if (selection == 1 || selection == 2)
      markSelection();
    else if (selection == 5)
      m_Selecting = 5;
  }

  private void clearUndo()
  {
    m_OpStack.clear();
  }

  private void canUndo(RTReturnArg retarg)
  {
    if (m_OpStack.getLastUndoCommandType() != 0)
      retarg.m_BooleanValue = true;
    else
      retarg.m_BooleanValue = false;
  }

  private void canRedo(RTReturnArg retarg)
  {
    if (m_OpStack.getLastRedoCommandType() != 0)
      retarg.m_BooleanValue = true;
    else
      retarg.m_BooleanValue = false;
  }

  public void notifyUndoableChange(AgiHTMLUndoable undoable)
  {
    beginCommand(1347);
    newOp().doExtendedUnitAction(m_Cursor, undoable);
    endCommand();
  }

  private void setErrorLine(boolean state)
  {
    RTUnit unit = m_Cursor.m_Unit;
    if (!state) {
      unit = (RTUnit)m_Cursor.m_Block.m_Units.first;
      while (unit != null) {
        unit.m_Error = state;
        unit = (RTUnit)unit.next;
      }
    }
    else {
      while (unit != unit.m_Line.m_FirstUnit)
        unit = (RTUnit)unit.prev;
      while (unit != null && unit.m_Type != 2) {
        unit.m_Error = state;
        unit = (RTUnit)unit.next;
      }
    }

    m_RelayoutScope |= 6;
  }

  private void removeAllCustomLines()
  {
    m_CustomLines.removeAllElements();
  }

  private void addCustomLine(int linenum, Object drawobj)
  {
    m_CustomLines.addElement(new Integer(linenum));
    m_CustomLines.addElement(drawobj);
  }

  private void removeCustomLine(int linenum)
  {
    int index;
    Integer lineobj = new Integer(linenum);
    while ((index = m_CustomLines.indexOf(lineobj)) != -1) {
      m_CustomLines.removeElementAt(index + 1);
      m_CustomLines.removeElementAt(index);
    }
  }

  public boolean canMakeProgrammable()
  {
    RTUnit unit = m_Cursor.m_Unit;
    if (unit == null)
      return false;
    if (unit.getExtender() != null)
      return false;
    if (m_Page.getHTMLExtender(unit.m_Type) != null)
      return true;
    return false;
  }

  private void makeProgrammable()
  {
    RTUnit unit = m_Cursor.m_Unit;
    if (unit == null)
      return;
    AgiHTMLExtender extender = m_Page.getHTMLExtender(unit.m_Type);
    unit.setExtender(extender);
  }

  public void alignLayoutSelection(int command)
  {
    RTUnit unit = m_Cursor.m_Unit;
    if (unit.m_Type != 5)
      return;
    RTTableBlock table_block = ((RTTableUnit)unit).m_TableBlock;
    if (table_block.m_Type != 6)
      return;
    RTLayoutBlock layout = (RTLayoutBlock)table_block;
    switch (command) {
    case 1349:
      layout.doAlign(1);
      break;

    case 1350:
      layout.doAlign(3);
      break;

    case 1351:
      layout.doAlign(2);
      break;

    case 1352:
      layout.doAlign(4);
      break;

    case 1353:
      layout.doAlign(6);
      break;

    case 1354:
      layout.doAlign(9);
      break;
    }
  }

  public void distributeLayoutSelection(int command, int spacing)
  {
    RTUnit unit = m_Cursor.m_Unit;
    if (unit.m_Type != 5)
      return;
    RTTableBlock table_block = ((RTTableUnit)unit).m_TableBlock;
    if (table_block.m_Type != 6)
      return;
    RTLayoutBlock layout = (RTLayoutBlock)table_block;
    switch (command) {
    case 1355:
      layout.doDistribute(256, spacing);
      break;

    case 1356:
      layout.doDistribute(257, spacing);
      break;

    case 1357:
      layout.doDistribute(259, spacing);
      break;

    case 1358:
      layout.doDistribute(258, spacing);
      break;

    case 1359:
      layout.doDistribute(256, spacing);
      break;

    case 1360:
      layout.doDistribute(513, spacing);
      break;

    case 1361:
      layout.doDistribute(515, spacing);
      break;

    case 1362:
      layout.doDistribute(514, spacing);
      break;
    }
  }

  public RTFontStyleCollection captureFontStyles(RTUnit begin_unit, RTUnit end_unit)
  {
    RTFontStyleCollection collection = new RTFontStyleCollection();
    collection.init();

    RTUnit unit = begin_unit;
    while (unit != end_unit) {
      unit.captureFontStyle(collection);
      unit = (RTUnit)unit.next;
    }

    return collection;
  }

  public void applyFontStyles(RTFontStyleCollection collection)
  {
    RTUnit unit = m_Cursor.m_Unit;

    collection.reset();
    while (collection.hasMore()) {
      unit.applyFontStyle(collection);
      unit = (RTUnit)unit.next;
    }
  }

  // Low level editing stuff
  private void beginCommand(int command)
  {
    newOp().doBeginCommand(m_Cursor, m_SelectTo, m_Selecting, command);
  }

  private void endCommand()
  {
    newOp().doEndCommand(m_Cursor, m_SelectTo, m_Selecting);
  }

  private void deleteUnit()
  {
    newOp().doDeleteUnits(m_Cursor, 1);
  }

  private void insertUnit(RTUnit unit)
  {
    m_Objects.addElement(unit);
    newOp().doInsertUnits(m_Cursor, m_Objects);
  }

  private void insertUnits()
  {
    newOp().doInsertUnits(m_Cursor, m_Objects);
  }

  private void replaceUnit(RTUnit unit)
  {
    m_Objects.addElement(unit);
    newOp().doReplaceUnits(m_Cursor, m_Objects);
  }

  private void replaceUnits()
  {
    newOp().doReplaceUnits(m_Cursor, m_Objects);
  }

  private void deleteUnits(int count)
  {
    newOp().doDeleteUnits(m_Cursor, count);
  }

  private void doSetFontStyle(RTFontStyleCollection oldstyles, RTFontStyleCollection newstyles)
  {
    newOp().doSetFontStyle(m_Cursor, oldstyles, newstyles);
  }

  private RTOp newOp()
  {
    return m_OpStack.newOp();
  }

  // Joins the word at the cursor with the preceding word of the same font style
  private void mergeWords()
  {
    RTCursor cursor = m_Cursor;
    RTUnit unit = cursor.m_Unit;
    RTUnit prev_unit = (RTUnit)unit.prev;
    if (unit.m_Type != 1)
      return;
    if (cursor.m_WordPos != 0)
      return;
    RTWordUnit word = (RTWordUnit)unit;
    if (prev_unit.m_Type != 1)
      return;
    if (prev_unit.m_FontStyle != unit.m_FontStyle)
      return;
    RTWordUnit prev_word = (RTWordUnit)prev_unit;
    if (prev_word.isDelimited()) {
      if (word.m_Length == 1 && word.isDelimited())
        deleteUnit();
      return;
    }
    int offset = prev_word.m_Length;
    RTWordUnit merged_word = (RTWordUnit)word.cloneUnit(cursor.m_Block);
    merged_word.addHead(prev_word.m_Chars, offset);
    deleteUnit();
    cursor.gotoPrevUnit();
    replaceUnit(merged_word);
    cursor.m_WordPos = offset;
  }

  // Splits the word at the cursor position into a head and a tail word
  private void splitWord()
  {
    RTCursor cursor = m_Cursor;
    if (cursor.m_Unit.m_Type == 15) {
      cursor.gotoNextPos();
      return;
    }
    if (cursor.m_Unit.m_Type != 1)
      return;
    if (cursor.m_WordPos == 0)
      return;
    RTWordUnit tail_word = (RTWordUnit)cursor.m_Unit.cloneUnit(cursor.m_Block);
    tail_word.removeHead(m_Buffer, cursor.m_WordPos);
    RTWordUnit head_word = RTWordUnit.newWordUnit(m_Buffer, cursor.m_WordPos, tail_word.m_FontStyle);
    if (tail_word.isDispensable()) {
      replaceUnit(head_word);
      cursor.gotoNextUnit();
      tail_word.release();
    }
    else {
      replaceUnit(tail_word);
      insertUnit(head_word);
    }
  }

  public void assertCursorValid()
  {
    m_Cursor.assertValid();
  }

  public void resetCursor()
  {
    m_Cursor.gotoPageBegin();
    m_SelectTo.copyFrom(m_Cursor);
  }

  private void notifyChange(int prop_code)
  {
  }

  private void notifyError(int error_code)
  {
    m_ErrorCode = error_code;
  }

  void startDragFromOutside()
  {
    m_DraggingType = 8;
  }

  boolean needDragFeedback()
  {
    return m_DraggingType == 1 || m_DraggingType == 8;
  }

}
