/*
 * Reads and writes the properties of the editor's current table for a property inspector, turning
 * each property name into an integer code through a static map. getProperty reads straight from
 * the editor's live RTTableInfo. setProperty changes one field on a copy of it, sends the copy as
 * the argument of an editor command, and waits for that command id. Names missing from the map go
 * to the page command handler's custom table property methods. Three instance fields carry state
 * between calls: the selected column, and the last nonzero table and column width units, which are
 * reused when a "specify width" flag is switched back on. updateControlState enables or disables
 * dependent inspector controls from the same table info.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyEditor;
import com.syrorio.rt.inspector.PropertyValueEditorInfo;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

import java.awt.Color;
import java.util.Hashtable;

public class RTTablePropertyBag extends RTPropertyBag
{
  /**
   * Property codes used both as map values and as switch labels in getProperty and setProperty, so
   * each must be distinct; within this class the gaps between the groups are not used for
   * anything.
   */
  public static final int TABLE_NAME_ID           = 0;
  public static final int TABLE_ALIGNMENT_ID      = 1;
  public static final int TABLE_CELLPADDING_ID    = 2;
  public static final int TABLE_CELLSPACING_ID    = 3;
  public static final int TABLE_SPECIFYMINWIDTH_ID = 4;
  public static final int TABLE_MINWIDTH_ID      = 5;
  public static final int TABLE_MINWIDTHUNITS_ID = 6;
  public static final int TABLE_SPECIFYMINHEIGHT_ID = 7;
  public static final int TABLE_MINHEIGHT_ID     = 8;
  public static final int TABLE_MINHEIGHTUNITS_ID = 9;
  public static final int TABLE_COLNUMBER_ID     = 10;
  public static final int TABLE_SPECIFYCOLWIDTH_ID = 11;
  public static final int TABLE_COLMINWIDTH_ID   = 12;
  public static final int TABLE_COLMINWIDTHUNITS_ID = 13;

  public static final int TABLE_BGTRANSPARENT_ID = 14;
  public static final int TABLE_BGCOLOR_ID       = 15;
  public static final int TABLE_BGIMAGE_ID       = 16;
  public static final int TABLE_BORDERSIZE_ID    = 17;
  public static final int TABLE_BORDERCOLOR_ID   = 18;
  public static final int TABLE_EXTENDEDATTR_ID  = 19;
  public static final int TABLE_PROGRAMMABLE_ID  = 20;
  public static final int TABLE_INACTIVEBGTRANSPARENT_ID = 21;
  public static final int TABLE_INACTIVEBGCOLOR_ID       = 22;
  public static final int TABLE_INACTIVEBGIMAGE_ID       = 23;

  public static final int VIEW_SMOOTHSCROLLING_ID = 30;
  public static final int VIEW_SCROLLING_ID       = 31;
  public static final int VIEW_ROWSELECT_ID       = 32;
  public static final int VIEW_PAGEROWCOUNT_ID    = 33;
  public static final int VIEW_LIMITROWCOUNT_ID   = 34;

  public static final int LAYOUT_SHOWGRID_ID      = 40;
  public static final int LAYOUT_SNAPTOGRID_ID    = 41;
  public static final int LAYOUT_GRIDSIZE_ID      = 42;

  public static final int TAB_MODE_ID             = 43;

  /**
   * Shared by all instances and filled once by the static block below; any name not found here is
   * treated as a custom table property and delegated to the command handler.
   */
  private static Hashtable PropTable = new Hashtable();

  /**
   * One-based number of the column whose width properties the inspector shows; the per-column
   * arrays are indexed with m_CurrentColumn - 1, so column 1 is array slot 0.
   */
  private int m_CurrentColumn = 1;
  /**
   * Last nonzero table min-width unit read by getProperty, starting at 2; setProperty stores it
   * back when TableSpecifyMinWidth is turned on, so switching the flag off and on keeps the
   * earlier unit rather than a fixed one.
   */
  private int m_ShownTableWidthUnit = 2;
  /**
   * Same role as m_ShownTableWidthUnit but for the selected column's min-width unit, starting at
   * 1; it is shared across columns, so the unit last seen on one column is reused when another
   * column's width is switched on.
   */
  private int m_ShownColumnWidthUnit = 1;
  /**
   * Each name maps to exactly one code; adding a property needs a new constant, an entry here and
   * a case in both switches, or getProperty returns null and setProperty returns false for it.
   */
  static
  {
    PropTable.put( "Name",                 new Integer(TABLE_NAME_ID) );
    PropTable.put( "Programmable",         new Integer(TABLE_PROGRAMMABLE_ID) );
    PropTable.put( "TableAlignment",       new Integer(TABLE_ALIGNMENT_ID) );
    PropTable.put( "TableCellPadding",     new Integer(TABLE_CELLPADDING_ID) );
    PropTable.put( "TableCellSpacing",     new Integer(TABLE_CELLSPACING_ID) );
    PropTable.put( "TableSpecifyMinWidth", new Integer(TABLE_SPECIFYMINWIDTH_ID) );
    PropTable.put( "TableMinWidth",        new Integer(TABLE_MINWIDTH_ID) );
    PropTable.put( "TableMinWidthUnits",   new Integer(TABLE_MINWIDTHUNITS_ID) );
    PropTable.put( "TableSpecifyMinHeight",new Integer(TABLE_SPECIFYMINHEIGHT_ID) );
    PropTable.put( "TableMinHeight",       new Integer(TABLE_MINHEIGHT_ID) );
    PropTable.put( "TableMinHeightUnits",  new Integer(TABLE_MINHEIGHTUNITS_ID) );
    PropTable.put( "TableColNumber",       new Integer(TABLE_COLNUMBER_ID) );
    PropTable.put( "TableSpecifyColWidth", new Integer(TABLE_SPECIFYCOLWIDTH_ID) );
    PropTable.put( "TableColMinWidth",     new Integer(TABLE_COLMINWIDTH_ID) );
    PropTable.put( "TableColMinWidthUnits",new Integer(TABLE_COLMINWIDTHUNITS_ID) );
    PropTable.put( "TableBGTransparent",   new Integer(TABLE_BGTRANSPARENT_ID) );
    PropTable.put( "TableBGColor",         new Integer(TABLE_BGCOLOR_ID) );
    PropTable.put( "TableBGImage",         new Integer(TABLE_BGIMAGE_ID) );
    PropTable.put( "TableBorderSize",      new Integer(TABLE_BORDERSIZE_ID) );
    PropTable.put( "TableBorderColor",     new Integer(TABLE_BORDERCOLOR_ID) );
    PropTable.put( "TableExtendedAttr",    new Integer(TABLE_EXTENDEDATTR_ID) );
    PropTable.put( "TableInactiveBGTransparent",   new Integer(TABLE_INACTIVEBGTRANSPARENT_ID) );
    PropTable.put( "TableInactiveBGColor",         new Integer(TABLE_INACTIVEBGCOLOR_ID) );
    PropTable.put( "TableInactiveBGImage",         new Integer(TABLE_INACTIVEBGIMAGE_ID) );
    PropTable.put( "ViewSmoothScrolling",       new Integer(VIEW_SMOOTHSCROLLING_ID) );
    PropTable.put( "ViewScrolling",        new Integer(VIEW_SCROLLING_ID) );
    PropTable.put( "ViewRowSelect",        new Integer(VIEW_ROWSELECT_ID) );
    PropTable.put( "ViewPageRowCount",     new Integer(VIEW_PAGEROWCOUNT_ID) );
    PropTable.put( "ViewLimitRowCount",    new Integer(VIEW_LIMITROWCOUNT_ID) );
    PropTable.put( "LayoutShowGrid",       new Integer(LAYOUT_SHOWGRID_ID) );
    PropTable.put( "LayoutSnapToGrid",     new Integer(LAYOUT_SNAPTOGRID_ID) );
    PropTable.put( "LayoutGridSize",       new Integer(LAYOUT_GRIDSIZE_ID) );
    PropTable.put( "TabMode",              new Integer(TAB_MODE_ID) );
  }

  public RTTablePropertyBag( RTEditor editor )
  {
    super( editor );
  }

  /**
   * Passes the fixed selector 3 to the environment and returns whatever descriptor ID the
   * environment gives back for it.
   */
  protected int getDescInfoID()
  {
    RTiEnvironment env = m_Editor.getEnvironment();
    return env.getDescInfoID( 3 );
  }

  /**
   * Starts from the base metadata and attaches one three-element argument array to TableBGImage:
   * the editor's base URL followed by two TRUE flags; the reader of these arguments depends on
   * that order.
   */
  public AgMetaData getPropertyMetaData()
    throws AgoException
  {
    AgMetaData pi = super.getPropertyMetaData();
    Object arg[] = new Object[3];
    arg[0] = m_Editor.getBaseWebbaseURL();
    arg[1] = Boolean.TRUE;
    arg[2] = Boolean.TRUE;
    setPropertyArg( pi, "TableBGImage", arg );
    return pi;
  }

  /**
   * Returns null when the editor has no table info; otherwise reads the live info object without
   * copying it. Several cases also update this bag's state as a side effect, so reading a property
   * is not always free of effects.
   */
  public Object getProperty( String name )
  {
    RTTableInfo info;
    Object retobj = null;
    if ( m_Editor.isTableInfoAvailable() )
      info = m_Editor.getTableInfo();
    else
      return null;
    Integer propcode = (Integer)PropTable.get( name );
    if ( propcode == null )
    {
      retobj = m_Editor.m_Page.m_CommandHandler.getCustomTableProperty( name );
    }
    else
    {
      int code = propcode.intValue();
      switch( code )
      {
        case TABLE_NAME_ID:
        {
          retobj = info.m_Name;
        }
        break;
        case TABLE_PROGRAMMABLE_ID:
        {
          retobj = new Boolean( info.m_Programmable );
        }
        break;
        case TABLE_ALIGNMENT_ID:
        {
          retobj = new Integer( info.m_Alignment );
        }
        break;
        case TABLE_CELLPADDING_ID:
        {
          retobj = new Integer( info.m_CellPadding );
        }
        break;
        case TABLE_CELLSPACING_ID:
        {
          retobj = new Integer( info.m_CellSpacing );
        }
        break;
        // The minimum width counts as specified exactly when its unit is nonzero; unit 0 is how
        // "no minimum width" is stored, so there is no separate flag field.
        case TABLE_SPECIFYMINWIDTH_ID:
        {
          if ( info.m_TableMinWidthUnit == 0 )
            retobj = Boolean.FALSE;
          else
            retobj = Boolean.TRUE;
        }
        break;
        case TABLE_MINWIDTH_ID:
        {
          retobj = new Integer( info.m_TableMinWidth );
        }
        break;
        // Remembers the unit for setProperty; e.g. reading unit 2 sets m_ShownTableWidthUnit to 2,
        // then turning TableSpecifyMinWidth off stores 0 and turning it on again stores 2. A unit
        // of 0 leaves the remembered value unchanged.
        case TABLE_MINWIDTHUNITS_ID:
        {
          if ( info.m_TableMinWidthUnit != 0 )
            m_ShownTableWidthUnit = info.m_TableMinWidthUnit;
          retobj = new Integer( info.m_TableMinWidthUnit );
        }
        break;
        case TABLE_SPECIFYMINHEIGHT_ID:
        {
          if ( info.m_TableMinHeightUnit == 0 )
            retobj = Boolean.FALSE;
          else
            retobj = Boolean.TRUE;
        }
        break;
        case TABLE_MINHEIGHT_ID:
        {
          retobj = new Integer( info.m_TableMinHeight );
        }
        break;
        case TABLE_MINHEIGHTUNITS_ID:
        {
          retobj = new Integer( info.m_TableMinHeightUnit );
        }
        break;
        // Pulls the selected column back when the table now has fewer columns; e.g. column 5 in a
        // three-column table becomes 3. The clamp happens only when TableColNumber is read, not in
        // the other per-column cases.
        case TABLE_COLNUMBER_ID:
        {
          if ( m_CurrentColumn > info.m_ColumnCount )
            m_CurrentColumn = info.m_ColumnCount;
          retobj = new Integer( m_CurrentColumn );
        }
        break;
        // Like the table flag above, a column min width counts as specified when its unit at slot
        // m_CurrentColumn - 1 is nonzero.
        case TABLE_SPECIFYCOLWIDTH_ID:
        {
          int index = m_CurrentColumn - 1;
          if ( info.m_ColumnMinWidthUnits[index] == 0 )
            retobj = Boolean.FALSE;
          else
            retobj = Boolean.TRUE;
        }
        break;
        case TABLE_COLMINWIDTH_ID:
        {
          int index = m_CurrentColumn - 1;
          retobj = new Integer( info.m_ColumnMinWidths[index] );
        }
        break;
        // Records a nonzero unit for the selected column so TableSpecifyColWidth can reuse it
        // later; a unit of 0 is returned as is but not remembered.
        case TABLE_COLMINWIDTHUNITS_ID:
        {
          int index = m_CurrentColumn - 1;
          if ( info.m_ColumnMinWidthUnits[index] != 0 )
            m_ShownColumnWidthUnit = info.m_ColumnMinWidthUnits[index];
          retobj = new Integer( info.m_ColumnMinWidthUnits[index] );
        }
        break;
        // Transparent means neither a color nor an image is set; setProperty keeps the two
        // mutually exclusive, so at most one of them is normally non-null.
        case TABLE_BGTRANSPARENT_ID:
        {
          if ( info.m_BackgroundColor == null && info.m_BackgroundImageURL == null )
            retobj = Boolean.TRUE;
          else
            retobj = Boolean.FALSE;
        }
        break;
        case TABLE_BGCOLOR_ID:
        {
          RTColor c;
          if ( info.m_BackgroundColor != null )
          {
            c = info.m_BackgroundColor;
            retobj = c.m_ColorInstance;
          }
          else
          {
            // With no table color, the page background color is shown, or white when the page has
            // no background color.
            RTPageInfo pinfo = m_Editor.getPageInfo();
            retobj = ( pinfo.m_BackgroundColor != null ? pinfo.m_BackgroundColor : RTColor.WHITE ).m_ColorInstance;
          }
        }
        break;
        case TABLE_BGIMAGE_ID:
        {
          retobj = info.m_BackgroundImageURL;
        }
        break;
        case TABLE_BORDERSIZE_ID:
        {
          retobj = new Integer( info.m_BorderWidth );
        }
        break;
        // Returns null rather than a default color when no border color is stored.
        case TABLE_BORDERCOLOR_ID:
        {
          if ( info.m_BorderColor != null )
            retobj = info.m_BorderColor.m_ColorInstance;
          else
            retobj = null;
        }
        break;
        // Gives the inspector the current store or a new empty one when the table has no custom
        // attributes; either way the store is bound to this bag before it is returned.
        case TABLE_EXTENDEDATTR_ID:
        {
          RTAttributeStore store;
          if ( info.m_CustomAttributes != null )
            store = info.m_CustomAttributes.getAttributeStore();
          else
            store = new RTAttributeStore();
          store.setPropertyBag( this );
          retobj = store;
        }
        break;
        // Same rule as TableBGTransparent, applied to the inactive background fields.
        case TABLE_INACTIVEBGTRANSPARENT_ID:
        {
          if ( info.m_InactiveBackgroundColor == null && info.m_InactiveBackgroundImageURL == null )
            retobj = Boolean.TRUE;
          else
            retobj = Boolean.FALSE;
        }
        break;
        // Falls back to the page background color, or white, exactly as the active background case
        // does.
        case TABLE_INACTIVEBGCOLOR_ID:
        {
          RTColor c;
          if ( info.m_InactiveBackgroundColor != null )
          {
            c = info.m_InactiveBackgroundColor;
            retobj = c.m_ColorInstance;
          }
          else
          {
            RTPageInfo pinfo = m_Editor.getPageInfo();
            retobj = ( pinfo.m_BackgroundColor != null ? pinfo.m_BackgroundColor : RTColor.WHITE ).m_ColorInstance;
          }
        }
        break;
        case TABLE_INACTIVEBGIMAGE_ID:
        {
          retobj = info.m_InactiveBackgroundImageURL;
        }
        break;
        case VIEW_SMOOTHSCROLLING_ID:
        {
          retobj = new Boolean( info.m_SmoothScrolling );
        }
        break;
        case VIEW_SCROLLING_ID:
        {
          retobj = new Boolean( info.m_Scrolling );
        }
        break;
        case VIEW_ROWSELECT_ID:
        {
          retobj = new Boolean( info.m_RowSelect );
        }
        break;
        case VIEW_PAGEROWCOUNT_ID:
        {
          retobj = new Integer( info.m_PageRowCount );
        }
        break;
        case VIEW_LIMITROWCOUNT_ID:
        {
          retobj = new Boolean( info.m_LimitRowCount );
        }
        break;
        case LAYOUT_SHOWGRID_ID:
        {
          retobj = new Boolean( info.m_ShowGrid );
        }
        break;
        case LAYOUT_SNAPTOGRID_ID:
        {
          retobj = new Boolean( info.m_SnapToGrid );
        }
        break;
        case LAYOUT_GRIDSIZE_ID:
        {
          retobj = new Integer( info.m_GridSize );
        }
        break;
        // Tab mode is stored as an int; only the value 1 reads as TRUE, and any other value reads
        // as FALSE.
        case TAB_MODE_ID:
        {
          if ( info.m_TabMode == 1 )
            retobj = new Boolean(true);
          else
            retobj = new Boolean(false);
        }
        break;
        // Not reached for any name in the map, since every mapped code has its own case; retobj
        // would stay null.
        default:
        {
        }
      }
    }
    return retobj;
  }

  /**
   * Returns false when no table info exists, when checkName rejects a new name, or when the custom
   * handler refuses an unmapped name. The value is cast to the type each property expects, so a
   * value of the wrong type throws ClassCastException before any command is sent.
   */
  public boolean setProperty( String name, Object value )
  {
    PropertyValueEditorInfo edinfo = null;
    boolean handled = true;
    boolean forceupdate = false;
    // Copying first means the live table info is never edited in place; changes reach the editor
    // only through the command sent at the end.
    RTTableInfo info = new RTTableInfo();
    if ( m_Editor.isTableInfoAvailable() )
      info.copyFrom( m_Editor.getTableInfo() );
    else
    {
      return false;
    }
    // Only the two image cases use edinfo: they open the value editor with it and return true
    // without sending any command.
    if ( value instanceof PropertyValueEditorInfo )
      edinfo = ((PropertyValueEditorInfo)value);
    Integer propcode = (Integer)PropTable.get( name );
    if ( propcode == null )
    {
      return m_Editor.m_Page.m_CommandHandler.setCustomTableProperty( name, value );
    }
    else
    {
      int code = propcode.intValue();
      switch( code )
      {
        // Setting the current name again returns true without sending a command; otherwise the new
        // name must pass checkName first, and a rejected name returns false with nothing changed.
        case TABLE_NAME_ID:
        {
          if ( RTPage.equalStrings( (String)value, info.m_Name ) )
          {
            System.out.println( "internal error, setProperty invoked with identical value" );
            return true;
          }
          else
          {
            if ( !checkName( (String)value ) )
              return false;
            info.m_Name = (String)value;
          }
        }
        break;
        case TABLE_PROGRAMMABLE_ID:
        {
          info.m_Programmable = ((Boolean)value).booleanValue();
        }
        break;
        case TABLE_ALIGNMENT_ID:
        {
          info.m_Alignment = ((Integer)value).intValue();
        }
        break;
        case TABLE_CELLPADDING_ID:
        {
          info.m_CellPadding = ((Integer)value).intValue();
        }
        break;
        case TABLE_CELLSPACING_ID:
        {
          info.m_CellSpacing = ((Integer)value).intValue();
        }
        break;
        // Turning the flag on restores the remembered unit, and turning it off stores unit 0.
        // forceupdate selects command 1308 instead of 1807 below.
        case TABLE_SPECIFYMINWIDTH_ID:
        {
          if ( ((Boolean)value).booleanValue() )
            info.m_TableMinWidthUnit = m_ShownTableWidthUnit;
          else
            info.m_TableMinWidthUnit = 0;
          forceupdate = true;
        }
        break;
        case TABLE_MINWIDTH_ID:
        {
          info.m_TableMinWidth = ((Integer)value).intValue();
        }
        break;
        case TABLE_MINWIDTHUNITS_ID:
        {
          info.m_TableMinWidthUnit = ((Integer)value).intValue();
        }
        break;
        // Unlike the width flag, turning the height flag on always stores unit 1, because no
        // height unit is remembered.
        case TABLE_SPECIFYMINHEIGHT_ID:
        {
          if ( ((Boolean)value).booleanValue() )
            info.m_TableMinHeightUnit = 1;
          else
            info.m_TableMinHeightUnit = 0;
          forceupdate = true;
        }
        break;
        case TABLE_MINHEIGHT_ID:
        {
          info.m_TableMinHeight = ((Integer)value).intValue();
        }
        break;
        case TABLE_MINHEIGHTUNITS_ID:
        {
          info.m_TableMinHeightUnit = ((Integer)value).intValue();
        }
        break;
        // Selecting a column only changes this bag's state: numbers above the column count are
        // ignored and the old selection kept. updateProperties lets the inspector read the
        // per-column values again, and because handled stays true, command 1807 is still sent with
        // the unchanged copy.
        case TABLE_COLNUMBER_ID:
        {
          int colnum = ((Integer)value).intValue();
          if ( colnum <= info.m_ColumnCount )
            m_CurrentColumn = colnum;
          m_Editor.updateProperties( false, true );
        }
        break;
        // Writes the slot of the currently selected column; the remembered column unit is reused
        // when the flag is turned on.
        case TABLE_SPECIFYCOLWIDTH_ID:
        {
          int index = m_CurrentColumn - 1;
          if ( ((Boolean)value).booleanValue() )
            info.m_ColumnMinWidthUnits[index] = m_ShownColumnWidthUnit;
          else
            info.m_ColumnMinWidthUnits[index] = 0;
          forceupdate = true;
        }
        break;
        case TABLE_COLMINWIDTH_ID:
        {
          int index = m_CurrentColumn - 1;
          info.m_ColumnMinWidths[index] = ((Integer)value).intValue();
        }
        break;
        case TABLE_COLMINWIDTHUNITS_ID:
        {
          int index = m_CurrentColumn - 1;
          info.m_ColumnMinWidthUnits[index] = ((Integer)value).intValue();
        }
        break;
        // Turning transparency off seeds the table color with the page color, or white, which is
        // the same color getProperty shows for an unset TableBGColor, so the displayed color does
        // not change when it becomes real.
        case TABLE_BGTRANSPARENT_ID:
        {
          if ( ((Boolean)value).booleanValue() )
          {
            info.m_BackgroundColor = null;
            info.m_BackgroundImageURL = null;
            forceupdate = true;
          }
          else
          {
            RTPageInfo pinfo = m_Editor.getPageInfo();
            RTColor c = pinfo.m_BackgroundColor;
            if ( c == null )
              c = RTColor.WHITE;
            info.m_BackgroundColor = c;
            info.m_BackgroundImageURL = null;
            forceupdate = true;
          }
        }
        break;
        // Setting a color clears any background image, keeping color and image mutually exclusive.
        case TABLE_BGCOLOR_ID:
        {
          info.m_BackgroundColor = new RTColor( (Color)value );
          info.m_BackgroundImageURL = null;
          forceupdate = true;
        }
        break;
        // A non-empty URL sets the image and clears the color; a null or empty string clears only
        // the image and leaves any color as it was.
        case TABLE_BGIMAGE_ID:
        {
          if ( edinfo != null )
          {
            editPropertyValue( 1, name, edinfo );
            return true;
          }
          else
          {
            String imageurl = (String)value;
            if ( imageurl != null && imageurl.length() > 0 )
            {
              info.m_BackgroundImageURL = imageurl;
              info.m_BackgroundColor = null;
            }
            else
              info.m_BackgroundImageURL = null;
            forceupdate = true;
          }
        }
        break;
        case TABLE_BORDERSIZE_ID:
        {
          info.m_BorderWidth = ((Integer)value).intValue();
        }
        break;
        case TABLE_BORDERCOLOR_ID:
        {
          info.m_BorderColor = new RTColor( (Color)value );
        }
        break;
        // Wraps the edited store in a new tag, keeping the previous tag's name when one existed,
        // so the name survives attribute edits.
        case TABLE_EXTENDEDATTR_ID:
        {
          RTTag tag = new RTTag();
          if ( info.m_CustomAttributes != null )
            tag.setName( info.m_CustomAttributes.getName() );
          tag.setAttributeStore( (RTAttributeStore)value );
          info.m_CustomAttributes = tag;
        }
        break;
        // Only TRUE changes anything; FALSE leaves the inactive background as it was, and command
        // 1807 is then sent with the unchanged copy.
        case TABLE_INACTIVEBGTRANSPARENT_ID:
        {
          if ( ((Boolean)value).booleanValue() )
          {
            info.m_InactiveBackgroundColor = null;
            info.m_InactiveBackgroundImageURL = null;
            forceupdate = true;
          }
        }
        break;
        case TABLE_INACTIVEBGCOLOR_ID:
        {
          info.m_InactiveBackgroundColor = new RTColor( (Color)value );
          info.m_InactiveBackgroundImageURL = null;
          forceupdate = true;
        }
        break;
        case TABLE_INACTIVEBGIMAGE_ID:
        {
          if ( edinfo != null )
          {
            editPropertyValue( 1, name, edinfo );
            return true;
          }
          else
          {
            String imageurl = (String)value;
            if ( imageurl != null && imageurl.length() > 0 )
            {
              info.m_InactiveBackgroundImageURL = imageurl;
              info.m_InactiveBackgroundColor = null;
            }
            else
              info.m_InactiveBackgroundImageURL = null;
            forceupdate = true;
          }
        }
        break;
        case VIEW_SMOOTHSCROLLING_ID:
        {
          info.m_SmoothScrolling = ((Boolean)value).booleanValue();
        }
        break;
        case VIEW_SCROLLING_ID:
        {
          info.m_Scrolling = ((Boolean)value).booleanValue();
        }
        break;
        case VIEW_ROWSELECT_ID:
        {
          info.m_RowSelect = ((Boolean)value).booleanValue();
        }
        break;
        // Setting the page row count also resets the table min height to 0.
        case VIEW_PAGEROWCOUNT_ID:
        {
          info.m_PageRowCount = ((Integer)value).intValue();
          info.m_TableMinHeight = 0;
        }
        break;
        case VIEW_LIMITROWCOUNT_ID:
        {
          info.m_LimitRowCount = ((Boolean)value).booleanValue();
        }
        break;
        case LAYOUT_SHOWGRID_ID:
        {
          info.m_ShowGrid = ((Boolean)value).booleanValue();
        }
        break;
        case LAYOUT_SNAPTOGRID_ID:
        {
          info.m_SnapToGrid = ((Boolean)value).booleanValue();
        }
        break;
        case LAYOUT_GRIDSIZE_ID:
        {
          info.m_GridSize = ((Integer)value).intValue();
        }
        break;
        case TAB_MODE_ID:
        {
          if ( ((Boolean)value).booleanValue() )
          {
            info.m_TabMode = 1;
          }
          else
          {
            info.m_TabMode = 0;
          }
        }
        break;
        // handled becomes false only here, which skips the command and makes setProperty return
        // false.
        default:
        {
          handled = false;
        }
      }
      // The whole modified copy is the command argument. Changes that set forceupdate (specify
      // flags, background color or image, transparency) use 1308, and all others use 1807. The
      // method returns only after waitForCommand returns for that command id.
      if ( handled )
      {
        int cmd;
        if ( forceupdate )
          cmd = 1308;
        else
          cmd = 1807;
        int cmdid = m_Editor.doCommand( cmd, 0, 0, info );
        m_Editor.waitForCommand( cmdid );
      }
      return handled;
    }
  }

  /**
   * Does nothing when no table info exists. For table type 8 the page row count and scrolling
   * controls follow LimitRowCount; other types go through updateProgrammable with the table name
   * instead. After that, the width controls are enabled only while their unit is nonzero, matching
   * the specify flags in getProperty.
   */
  public void updateControlState( PropertyEditor editor, Object cookie )
  {
    if ( !m_Editor.isTableInfoAvailable() )
      return;
    RTTableInfo info = m_Editor.getTableInfo();
    int index = m_CurrentColumn - 1;
    if ( m_Editor.getTableType() == 8 )
    {
      if ( info.m_LimitRowCount )
      {
        editor.enableControl( cookie, "ViewPageRowCount", true );
        editor.enableControl( cookie, "ViewScrolling", true );
      }
      else
      {
        editor.enableControl( cookie, "ViewPageRowCount", false );
        editor.enableControl( cookie, "ViewScrolling", false );
      }
    }
    else
      updateProgrammable( editor, cookie, info.m_Name );

    if ( info.m_TableMinWidthUnit == 0 )
    {
      editor.enableControl( cookie, "TableMinWidth", false );
      editor.enableControl( cookie, "TableMinWidthUnits", false );
    }
    else
    {
      editor.enableControl( cookie, "TableMinWidth", true );
      editor.enableControl( cookie, "TableMinWidthUnits", true );
    }
    // Uses m_CurrentColumn as it stands, without the clamp applied when TableColNumber is read.
    if ( info.m_ColumnMinWidthUnits[index] == 0 )
    {
      editor.enableControl( cookie, "TableColMinWidth", false );
      editor.enableControl( cookie, "TableColMinWidthUnits", false );
    }
    else
    {
      editor.enableControl( cookie, "TableColMinWidth", true );
      editor.enableControl( cookie, "TableColMinWidthUnits", true );
    }
  }

  public String getPropertyEditorTitle()
  {
    return RTResources.getString( 3 );
  }

  public String getExtendedAttributeTag()
  {
    return "TABLE";
  }

  /**
   * An attribute is reserved when its name is in RTTag's list of reserved table attributes, with
   * the check done by isStringInList.
   */
  public boolean isReservedAttribute( String attrname )
  {
    return isStringInList( attrname, RTTag.m_ReservedTableAttributes );
  }

  /**
   * Always false, so callers are told the metadata never changes for this bag.
   */
  public boolean propertyMetaDataHasChanged()
  {
    return false;
  }

}
