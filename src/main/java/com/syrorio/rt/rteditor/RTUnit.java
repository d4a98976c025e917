package com.syrorio.rt.rteditor;

import java.awt.Graphics;

abstract class RTUnit extends RTElement implements AgiHTMLUnit
{
    // constants
    static final int CONTEXT_RESERVEDWORD = 1;
    static final int CONTEXT_STRING = 2;
    static final int CONTEXT_COMMENT = 4;

    /**
     * These are bit flags for m_Attributes, and NOMODIFY is NODELETE and NOINSERT combined
     * (0x0006).
     */
    static final int NOSPLIT = 0x0001;
    static final int NODELETE = 0x0002;
    static final int NOINSERT = 0x0004;
    static final int NOMODIFY = NODELETE | NOINSERT;

    // member data
    RTFontStyle m_FontStyle = null;
    int m_Attributes = 0;
    /**
     * Holds one of the RTUnitTypes unit codes, which isSelectableBox and onAutoRenamed switch on.
     */
    int m_Type = 0;
    String m_Name = null;
    AgiHTMLExtender m_Extender = null;

    int m_Width = 0;
    /**
     * Holds the ascent (text height minus descent), not the full height, and getAscent returns it
     * as is.
     */
    int m_Height = 0;
    int m_Descent = 0;
    /**
     * Zero makes getBlock return null, and any other value makes it return a separate RTUnitBlock.
     */
    int m_Alignment = 0;

    RTUnitBlock m_UnitBlock = null;
    boolean m_Selected = false;
    RTLine m_Line = null;
    int m_LexicalContext = 0;
    boolean m_Error = false;

    // data methods

    RTUnit( RTFontStyle font_style )
    {
        m_FontStyle = font_style;
        // For example, a text height of 14 with a descent of 3 gives m_Height 11. setFontStyle
        // repeats this same calculation.
        m_Height = m_FontStyle.m_TextHeight - m_FontStyle.m_TextDescent;
        m_Descent = m_FontStyle.m_TextDescent;
    }

    abstract RTUnit cloneUnit( RTBlock new_parent_block );

    void setAttributes( int a )
    {
        m_Attributes = a;
    }

    // methods

    void draw( RTGraphics g, int x, int y )
    {
        // The base draw only paints the selection highlight, so a selected unit needs m_Line set.
        if (m_Selected) m_Line.drawInverseRect( g, x, m_Width );
    }

    boolean noInsert()
    {
        return (m_Attributes & NOINSERT) != 0;
    }

    boolean noDelete()
    {
        return (m_Attributes & NODELETE) != 0;
    }

    /**
     * True if either flag is set, so attributes 0x0002 (NODELETE alone) already count as
     * no-modify.
     */
    boolean noModify()
    {
        return (m_Attributes & NOMODIFY) != 0;
    }

    boolean noSplit()
    {
        return (m_Attributes & NOSPLIT) != 0;
    }

    boolean isSelectableBox()
    {
        // Only these seven unit types are treated as selectable boxes.
        if (m_Type == RTUnitTypes.CONTROLUNIT ||
            m_Type == RTUnitTypes.TAGUNIT     ||
            m_Type == RTUnitTypes.RAWHTMLUNIT ||
            m_Type == RTUnitTypes.TAGUNIT_NOBR ||
            m_Type == RTUnitTypes.TAGUNIT_nNOBR ||
            m_Type == RTUnitTypes.CUSTOMUNIT  ||
            m_Type == RTUnitTypes.SUBPAGEUNIT) return true;
        return false;
    }

    boolean doCommand( RTCommand c )
    {
        return false;
    }

    void setFontStyle( RTFontStyle f )
    {
        // Units that are protected against deletion or insertion ignore font changes, which
        // applyFontStyle gets around by clearing m_Attributes for the duration of the call.
        if (noModify()) return;

        m_FontStyle = f;
        m_Height = m_FontStyle.m_TextHeight - m_FontStyle.m_TextDescent;
        m_Descent = m_FontStyle.m_TextDescent;
    }

    String getRawHTML()
    {
        return null;
    }

    void setRawHTML( String s )
    {
    }

    RTBlock getBlock( RTBlock parent_block )
    {
        // An unaligned unit also drops any cached block, so later calls build a fresh one.
        if (m_Alignment == 0)
        {
            m_UnitBlock = null;
            return m_UnitBlock;
        }

        // The cached block is reused, and its page, parent, alignment and size are reset on every
        // call so that it matches the unit's current measurements.
        if (m_UnitBlock == null)
            m_UnitBlock = new RTUnitBlock( parent_block.m_Page, parent_block );
        else
        {
            m_UnitBlock.m_Page = parent_block.m_Page;
            m_UnitBlock.m_ParentBlock = parent_block;
        }
        m_UnitBlock.m_Unit = this;
        m_UnitBlock.m_Alignment = m_Alignment;
        m_UnitBlock.m_Width = m_Width;
        m_UnitBlock.m_Height = m_Height;

        return m_UnitBlock;
    }

    /**
     * Resets every field to its initial value and drops the references to the font style,
     * extender, block and line.
     */
    void release()
    {
        m_FontStyle = null;
        m_Attributes = 0;
        m_Type = 0;
        m_Name = null;
        m_Extender = null;
        m_Width = 0;
        m_Height = 0;
        m_Descent = 0;
        m_Alignment = 0;
        m_UnitBlock = null;
        m_Selected = false;
        m_Line = null;
        m_LexicalContext = 0;
        m_Error = false;
    }

    // extender methods

    void updateExtender( String name, boolean programmable )
    {
        // A programmable unit with a null or empty name ends up unnamed and without an extender. A
        // non-programmable unit keeps whatever name it is given.
        if (programmable && (name == null || name.equalsIgnoreCase( "" )))
        {
            m_Name = null;
            setProgrammable( false );
            return;
        }
        setName( name );
        setProgrammable( programmable );
    }

    String getName()
    {
        return m_Name;
    }

    void setName( String name )
    {
        // When the name is equal to the current one, as judged by RTPage.equalStrings, nothing
        // changes and the extender is not notified.
        if (RTPage.equalStrings( name, m_Name )) return;
        m_Name = name;
        if (m_Extender != null)
            m_Extender.notifyBuiltInTypeRename( this, name );
    }

    boolean getProgrammable()
    {
        return m_Extender != null;
    }

    void setProgrammable( boolean programmable )
    {
        if (programmable)
        {
            // Reaches the page through m_FontStyle, so it needs a font style to be set.
            setExtender( m_FontStyle.m_Page.getDefaultHTMLExtender() );
        } else
        {
            setExtender( null );
        }
    }

    AgiHTMLExtender getExtender()
    {
        return m_Extender;
    }

    void setExtender( AgiHTMLExtender extender )
    {
        // Setting the same extender again does nothing, which avoids a duplicate insert
        // notification.
        if (extender == m_Extender) return;

        if (extender != null)
        {
            m_Extender = extender;
            // The name the extender returns replaces m_Name.
            m_Name = m_Extender.notifyBuiltInTypeInsert( m_Type, this, m_Name ); // name may be autogenerated
        }
        else
        {
            // When detaching, the previous extender, if there is one, is told about the delete.
            if (m_Extender != null) m_Extender.notifyDelete( this );
            m_Extender = null;
        }
    }

    void notifyInsert()
    {
        // The old reference is kept so that a rename can be detected below.
        String name = m_Name;

        if (m_Extender != null)
        {
            m_Name = m_Extender.notifyInsert( this ); // name may be autogenerated
        }
        else if (m_Name != null)
        {
            // With no extender, the name is made unique by appending "2" until it is free, so a
            // taken "x" becomes "x2", and if that is taken too it becomes "x22".
            while (m_FontStyle.m_Page.m_ToplevelBlock.isUsedName( m_Name ))
            {
                // this name is already taken! choose another
                m_Name = m_Name + "2";
            }
        }

        // This compares references, not contents, so a returned string that is equal to the old
        // name but is a different object still triggers onAutoRenamed.
        if (name != m_Name)
            onAutoRenamed( name, m_Name );
    }

    void onAutoRenamed( String oldname, String newname )
    {
        // Each cast relies on m_Type matching the subclass, and the new name is mirrored into that
        // subclass's style or info object.
        switch (m_Type)
        {
        default:
            break;
        case RTUnitTypes.PARAGRAPHBREAK:
        {
            RTParagraphBreak pb = (RTParagraphBreak) this;
            pb.m_ParagraphStyle.m_Name = m_Name;
            break;
        }
        case RTUnitTypes.TABLEUNIT:
        {
            RTTableUnit tu = (RTTableUnit) this;
            tu.m_TableBlock.m_TableInfo.m_Name = m_Name;
            break;
        }
        case RTUnitTypes.TABLECELLUNIT:
        {
            RTTableCellUnit cu = (RTTableCellUnit) this;
            cu.m_CellBlock.m_CellInfo.m_Name = m_Name;
            break;
        }
        }
    }


    void notifyUndelete()
    {
        // Does nothing when no extender is attached, and the same holds for notifyDelete.
        if (m_Extender != null) m_Extender.notifyUndelete( this );
    }

    void notifyDelete()
    {
        if (m_Extender != null) m_Extender.notifyDelete( this );
    }

    // methods

    void measureUnit( int w, int h )
    {
        // by default does nothing
    }

    // AgiHTMLUnit implementation

    public void setEditor( AgiHTMLEditor e )
    {
    }

    public AgiHTMLUnit cloneUnit( AgiHTMLBlock parent_block )
    {
        return null;
    }


    public int getAscent()
    {
        return m_Height;
    }

    public int getDescent()
    {
        return m_Descent;
    }

    public int getWidth()
    {
        return m_Width;
    }


    public void layout( int width, int height )
    {
    }

    public void setFontStyle( AgiHTMLFontStyle f )
    {
    }

    public void draw( Graphics g )
    {

    }


    /**
     * Ignores resize_mode and delegates to the four-argument overload.
     */
    public void resize( int w, int h, int max_x, int max_y, int resize_mode )
    {
        resize( w, h, max_x, max_y );
    }

    public void resize( int w, int h, int max_x, int max_y )
    {
        // by default it cannot be resized
    }

    public String getDOMName()
    {
        return null;
    }

    public String[] getDOMEvents()
    {
        return null;
    }

    public String[] getDOMMethods()
    {
        return null;
    }

    public String[] getDOMProperties()
    {
        return null;
    }

    Object getProperty( String s )
    {
        return null;
    }

    Object setProperty( String s, Object p )
    {
        return null;
    }

    /**
     * Adds the current style to the collection, and applyFontStyle later reads styles back with
     * getNext.
     */
    void captureFontStyle( RTFontStyleCollection collection )
    {
        collection.add( m_FontStyle );
    }

    void applyFontStyle( RTFontStyleCollection collection )
    {
        // attributes are ignored here so that the user can use
        // undo to get back the attribs when they are in doubt
        int sav_attr = m_Attributes;
        m_Attributes = 0;
        setFontStyle( collection.getNext() );
        // The saved protection flags are restored after the style is applied.
        m_Attributes = sav_attr;
    }

    boolean isValid()
    {
        return true;
    }
}
