package com.syrorio.rt.rteditor;
import com.syrorio.rt.inspector.AgiEditablePropertyBag;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the editing state of one page: the caret and the selection end, drag and hit-detection
 * results, the current styles and the undo stack. Every getter below reads through m_Cursor.
 */
public class RTCommandHandler
{
    public RTPage        m_Page                  =  null;
    public RTCursor      m_Cursor                =  null;
    public RTCursor      m_SelectTo              =  null;
    public RTCursor      m_TempCursor            =  null;
    public RTFontStyleInfo m_CurrentFontStyleInfo =  null;
    public RTParagraphStyleInfo m_CurrentParagraphStyleInfo = null;

    public RTOpStack     m_OpStack               =  null;
    // mouse drag info
    public static final int DRAGGING_NONE            = 0;
    public static final int DRAGGING_SELECTION       = 1;
    public static final int DRAGGING_SELECTTO        = 2;
    public static final int DRAGGING_TABLEEDGE       = 3;
    public static final int DRAGGING_IMAGE           = 4;
    public static final int DRAGGING_FRAME           = 5; // for frames
    public static final int DRAGGING_CONTAINER       = 6; // for control
    public static final int DRAGGING_UNITRESIZER     = 7; //For all other units which can be resized(eg: Image, Applet, Control, etc.)
    public static final int DRAGGING_FROM_OUTSIDE    = 8;

    /**
     * Values for m_SelectingFrom; the other constant groups are separate value sets, so equal
     * numbers across groups do not mean the same thing.
     */
    public static final int SELECTING_FROM_CHAR      = 1;
    public static final int SELECTING_FROM_WORD      = 2;

    public static final int DETECTING_CURSOR         = 0;
    public static final int DETECTING_SELECTTO       = 1;

    public static final int DETECTED_NONE            = 0;
    public static final int DETECTED_UNIT            = 1;
    public static final int DETECTED_TABLEEDGE       = 2;
    public static final int DETECTED_SELECTION       = 3;
    public static final int DETECTED_TWISTIE         = 4;
    public static final int DETECTED_CONTAINER       = 5; // for control
    public static final int DETECTED_UNITRESIZER     = 6; //For all other units which can be resized(eg: Image, Applet, Control,)

    // selection types
    public static final int SELECTING_NONE           = 0;
    public static final int SELECTING_TEXT           = 1;
    public static final int SELECTING_CELLS          = 2;
    public static final int SELECTING_IMAGE          = 3;
    public static final int SELECTING_FRAME          = 4;
    public static final int SELECTING_LINE           = 5;

    // cursor shapes
    public static final int CURSOR_I                 = 0;
    public static final int CURSOR_BOX               = 1;
    public static final int CURSOR_HIDDEN            = 2;

    public static final int PROP_CURSOR              = 1;
    public static final int PROP_SELECTION           = 2;

    // error codes
    public static final int ERROR_MOVETO               = 1;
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
    public static final int RELAYOUT_INDEX           = 2;
    public static final int RELAYOUT_FULL            = 6;

    // resizer handle positions
    public static final int RS_NW                    = 1;
    public static final int RS_N                     = 2;
    public static final int RS_NE                    = 3;
    public static final int RS_E                     = 4;
    public static final int RS_SE                    = 5;
    public static final int RS_S                     = 6;
    public static final int RS_SW                    = 7;
    public static final int RS_W                     = 8;

    /**
     * m_DraggingType takes a DRAGGING_* value, and DRAGGING_NONE means no drag is in progress.
     */
    public int           m_DraggingType           =  DRAGGING_NONE;
    public int           m_DraggingXPos           =  0;
    public int           m_DraggingYPos           =  0;
    public RTUnit        m_DraggingUnit           =  null;
    public boolean       m_DraggingStarted        =  false;

    /**
     * m_DetectionMode takes a DETECTING_* value, m_DetectedType a DETECTED_* value, and
     * m_SelectingFrom a SELECTING_FROM_* value.
     */
    public int           m_DetectionMode          =  DETECTING_CURSOR;
    public int           m_DetectedType           =  DETECTED_NONE;
    public int           m_SelectingFrom          =  SELECTING_FROM_CHAR;
    public RTBlock       m_DetectedBlock          =  null;
    public RTUnit        m_DetectedUnit           =  null;
    public int           m_DetectedWordPos        =  0;
    public RTBlock       m_DetectedContainer      =  null; // for control
    public RTTableBlock  m_DetectedTable          =  null;
    public int           m_DetectedTableEdge      =  0;
    public RTParagraphBreak m_DetectedTwistie     =  null;
    public int           m_DetectedResizer        =  0;
    public int           m_DetectedResizerX1, m_DetectedResizerY1, m_DetectedResizerX2, m_DetectedResizerY2, m_DetectedResizerXOffset, m_DetectedResizerYOffset;


    //control info
    public RTBlock         m_DraggingContainer = null;
    public int             m_Resizer;
    public RTUnit          m_ResizeUnit = null;
    public RTBlock         m_ResizeUnitBlock = null;
    public int             m_ResizeBoxX1 = 0, m_ResizeBoxY1 = 0, m_ResizeBoxX2 = 0, m_ResizeBoxY2 = 0;
    public int             m_ResizeXOffset = 0;
    public int             m_ResizeYOffset = 0;
    public int             m_DragBoxX1 = 0, m_DragBoxY1 = 0, m_DragBoxX2 = 0, m_DragBoxY2 = 0;

    public RTTableBlock  m_TableBeingResized      =  null;
    public int           m_EdgeBeingResized;
    /**
     * Holds one of the SELECTING_* selection types; 0 is SELECTING_NONE.
     */
    public int           m_Selecting              =  0;
    public int           m_SelectionBeginRow      =  0;
    public int           m_SelectionBeginColumn   =  0;
    public int           m_SelectionEndRow        =  0;
    public int           m_SelectionEndColumn     =  0;
    public RTUnit        m_ActivatedUnit          =  null;


    // last caret position and shape
    public int           m_CursorX                =  0;
    public int           m_CursorY                =  0;
    public int           m_CursorWidth            =  0;
    public int           m_CursorHeight           =  0;
    public int           m_CursorLineNumber       =  0;
    public int           m_CursorColumnNumber     =  0;
    public int           m_CursorShape            =  0;

    public int           m_LastCommand            =  0;
    public int           m_LastX                  =  0;

    public int           m_RelayoutScope          =  0;
    public int           m_RelayoutBeginUnitIndex =  999;
    public RTUnit        m_RelayoutBeginUnit      =  null;

    // Error
    public int           m_ErrorCode              =  0;
    public Throwable     m_LastThrowable          = null;

    public boolean       m_SmartIndenting         =  false;

    public Vector        m_CustomLines            =  new Vector();
    public Hashtable     m_CustomDrawnLines       =  new Hashtable();

    private RTList       m_Objects                =  new RTList();
    private int          m_BufferLen              =  256;
    private char[]       m_Buffer                 =  new char[m_BufferLen];

    public boolean m_MouseDown = false;

    private boolean m_AppliedFontStyle = false;
    /**
     * Static, so one clipboard object is shared by every handler and page in the process.
     */
    private static RTTransferable m_internalClipdata = new RTTransferable();

    /**
     * The order matters: the cursor is moved to the page start first, and only then is m_SelectTo
     * copied from it. Both cursors therefore begin at the same place, which gives an empty
     * selection.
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

    /**
     * Assumes the cursor always points at a unit; the getters below make the same assumption about
     * m_Cursor.m_Unit.
     */
    public int getUnitType ()
    {
        return (m_Cursor.m_Unit.m_Type);
    }

    /**
     * Returns 0 for a non-word unit as well as for an empty word; only the reported
     * ERROR_TYPE_MISMATCH separates the two.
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
     * Copies at most bufsize chars but returns the full word length. With a 10-char word and
     * bufsize 4, only buf[0..3] is filled and 10 is returned, so a return above bufsize means the
     * copy was truncated. buf must hold at least min(length, bufsize) chars.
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
     * Unlike getParagraphStyle, this does not query the cursor. It returns the handler's own
     * current style object, which may differ from the text at the cursor.
     */
    public RTFontStyleInfo getFontStyle ()
    {
        return (m_CurrentFontStyleInfo);
    }

    public RTParagraphStyleInfo getParagraphStyle ()
    {
        return (m_Cursor.getParagraphStyle());
    }

    public int getSelectionType ()
    {
        return m_Selecting;
    }

    public RTTableBlock getTableBlock()
    {
        RTTableUnit table_unit = getTableUnit();
        if (table_unit == null)
        {

            return (null);
        }
        return (table_unit.m_TableBlock);
    }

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
        // Null both when the unit is not an image and when the image has no map.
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

    public int getCustomTagVersion ()
    {
        RTUnit unit = m_Cursor.m_Unit;

        // unit type 6: custom tag
        if (unit.m_Type != 6)
        {
            // 0 doubles as the answer for any unit that is not a custom tag.
            return (0);
        }

        RTTagUnit tag = (RTTagUnit) (m_Cursor.m_Unit);

        return (tag.m_VersionID);
    }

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
    public RTFrameInfo getFrameInfo ()
    {
        RTUnit unit = m_Cursor.m_Unit;

        // unit type 9: frame
        if (unit.m_Type != 9)
            return (null);

        // Returns the frame unit's last stored frame info, not a freshly built one.
        return (((RTFrameUnit) unit).m_LastFrameInfo);
    }

    public RTFrameUnit getFrameUnit()
    {
        RTUnit unit = m_Cursor.m_Unit;
        if (unit.m_Type != 9)
            return null;
        return (RTFrameUnit)unit;
    }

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
     * Returns the font style at the start of the selection: the earlier of the two cursors for
     * text, or the first selected cell for cell selections. Any other selection type falls back to
     * the style at the cursor.
     */
    public RTFontStyleInfo getSelectionFontStyle()
    {
        if (m_Selecting == SELECTING_TEXT)
        {
            // Only unit indexes are compared; when they are equal, the unit under m_Cursor is
            // used.
            if (m_Cursor.m_UnitIndex <= m_SelectTo.m_UnitIndex)
                return (m_Cursor.m_Unit.m_FontStyle);
            else

                return (m_SelectTo.m_Unit.m_FontStyle);


        }
        else if (m_Selecting == SELECTING_CELLS)
        {
            if (m_Cursor.m_Block == firstSelectedCell())
                return (m_Cursor.m_Unit.m_FontStyle);
            else

                return (m_SelectTo.m_Unit.m_FontStyle);
        }
        return m_Cursor.getFontStyle();
    }

    public Object getCustomPageProperty(String propName)
    {
        // A null unit addresses the page as a whole. A page without a default extender yields null
        // here, false from the setter and null from the bag getter.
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
     * Only call this and the two methods below when the cursor is on a table unit or inside a
     * table cell; the result of getTableUnit is used without a null check.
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
     * A custom unit (type 15) is represented to the extender by its m_UnitInstance; every other
     * unit type is passed as itself. The getter and setter below follow the same rule, so the keys
     * stay consistent.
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
     * Returns the block type of the table block, or 0 when the cursor is neither on a table nor
     * inside a cell.
     */
    public int getTableType()
    {
        RTTableUnit tableunit = getTableUnit();
        if (tableunit == null)
            return 0;


        return tableunit.m_TableBlock.m_Type;
    }


    /**
     * A table is found either because the cursor sits on the table unit itself, or because the
     * cursor is inside a cell. In the cell case the cell's parent block is cast to RTTableBlock.
     * Returns null when neither holds.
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
     * Uses the same two lookups as getTableUnit and reads the table info from the table block.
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
        // A cursor with no block gives -1 from this method and from getCurrentBlockHeight.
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
        // A command type of 0 means the stack has nothing to undo; canRedo uses the same
        // convention.
        return m_OpStack.getLastUndoCommandType() == 0 ? false : true;

    }

    public boolean canRedo()
    {
        return m_OpStack.getLastRedoCommandType() == 0 ? false : true;
    }

    /**
     * Checks the activated unit, not the unit under the cursor. Only an activated frame unit (type
     * 9) can report true.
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
     * m_LastCommand is updated only after dispatchCommand returns, so while a command is running
     * m_LastCommand still holds the code of the previous command and handlers can compare against
     * it.
     */
    public void doCommand(RTCommand command)
    // Description: dispatches the command and records it as the last command.
    {
        dispatchCommand (command);

        m_LastCommand = command.m_Code;
    }

}
