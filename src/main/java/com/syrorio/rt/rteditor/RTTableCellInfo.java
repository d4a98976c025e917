/*
 * Holds the editable properties of one table cell plus its model bounds and minimum sizes, with
 * whole copies through the copy constructor and copyFrom and selective copies through a bit mask.
 * Each mask constant selects one property or a group: BACKGROUND moves colour and image URL
 * together, BOUNDS moves left, top, width and height, and MINWIDTH and MINHEIGHT move a value
 * together with its unit. Cell blocks keep one instance and replace it on each change. The
 * property bag edits a copy and submits it with a mask naming the changed group.
 */
package com.syrorio.rt.rteditor;

public class RTTableCellInfo extends RTElement
{
    // Cell properties mask
    public static final int BACKGROUND        = 0x00000001;
    public static final int LEFTMARGIN        = 0x00000002;
    public static final int RIGHTMARGIN       = 0x00000004;
    public static final int TOPMARGIN         = 0x00000008;
    public static final int BOTTOMMARGIN      = 0x00000010;
    public static final int VERTICALALIGNMENT = 0x00000020;
    public static final int HORIZONTALALIGNMENT   = 0x00000040;
    public static final int NOWRAPTEXT        = 0x00000080;
    public static final int HEADERCELL        = 0x00000100;
    public static final int CUSTOMATTRIBUTES  = 0x00000200;
    public static final int BOUNDS            = 0x00000400;
    public static final int MINWIDTH          = 0x00000800;
    public static final int MINHEIGHT         = 0x00001000;
    public static final int NAME              = 0x00002000;
    public static final int PROGRAMMABLE      = 0x00004000;
    /**
     * Sets the low 24 bits, so it includes every flag above; copyProperties with ALL copies every
     * field, the same set as copyFrom.
     */
    public static final int ALL               = 0x00FFFFFF;

    // table cell properties
    public String     m_Name = null;
    public boolean      m_Programmable = false;
    /**
     * Null means the cell has no colour of its own, and the cell block then falls back to its
     * image or the table background when drawing.
     */
    public RTColor      m_BackgroundColor = null;
    /**
     * When non-null, the owning cell block resolves an image for it through the page.
     */
    public String m_BackgroundImageURL = null;
    public int          m_LeftMargin = 0;
    public int          m_RightMargin = 0;
    public int          m_TopMargin = 0;
    public int          m_BottomMargin = 0;
    /**
     * The cell block treats 9 as bottom and 6 as middle; every other value, this default included,
     * lays lines out from the top.
     */
    public int          m_VerticalAlignment = 4;
    public int          m_HorizontalAlignment = 0;  // cell horiz alignment
    public boolean      m_NoWrapText = false;
    public boolean      m_HeaderCell = false;
    /**
     * Shared by reference when copied, not duplicated.
     */
    public RTTag        m_CustomAttributes = null;

    // table cell model
    public int          m_Left = 0;
    public int          m_Top = 0;
    public int          m_Width = 0;
    public int          m_Height = 0;
    /**
     * Acts as a floor for the cell block's computed minimum width and its content width.
     */
    public int          m_MinWidth = 0;
    /**
     * Compared in equals and copied with MINWIDTH, but not read by the cell block.
     */
    public int          m_MinWidthUnit = 1;
    public int          m_MinHeight = 0;
    public int          m_MinHeightUnit = 1;

    /**
     * Starts from the field defaults: no name, no background, zero margins and zero minimums.
     */
    public RTTableCellInfo()
    {
    }

    /**
     * A shallow copy: the colour, strings and custom attribute tag are shared with the source.
     */
    public RTTableCellInfo(RTTableCellInfo tableCellInfo)
    {
        // copy all properties
        copyFrom(tableCellInfo);
    }

    /**
     * Compares style and minimum-size fields only; custom attributes and the bounds m_Left, m_Top,
     * m_Width and m_Height are ignored, so two cells at different positions with the same style
     * are equal.
     */
    public boolean equals(Object obj)
    {
        RTTableCellInfo tableCellInfo = (RTTableCellInfo)obj;

        if (this == obj) return true;

        if (!RTPage.equalStrings(m_Name, tableCellInfo.m_Name) ||
            m_Programmable != tableCellInfo.m_Programmable ||
            !RTPage.equalColors(m_BackgroundColor, tableCellInfo.m_BackgroundColor) ||
            !RTPage.equalStrings(m_BackgroundImageURL, tableCellInfo.m_BackgroundImageURL) ||
            m_LeftMargin != tableCellInfo.m_LeftMargin ||
            m_RightMargin != tableCellInfo.m_RightMargin ||
            m_TopMargin != tableCellInfo.m_TopMargin ||
            m_BottomMargin != tableCellInfo.m_BottomMargin ||
            m_VerticalAlignment != tableCellInfo.m_VerticalAlignment ||
            m_HorizontalAlignment != tableCellInfo.m_HorizontalAlignment ||
            m_NoWrapText != tableCellInfo.m_NoWrapText ||
            m_HeaderCell != tableCellInfo.m_HeaderCell ||
            m_MinWidth != tableCellInfo.m_MinWidth ||
            m_MinWidthUnit != tableCellInfo.m_MinWidthUnit ||
            m_MinHeight != tableCellInfo.m_MinHeight ||
            m_MinHeightUnit != tableCellInfo.m_MinHeightUnit)
        {
             return false;
        }

        return true;
    }

    public void copyFrom(RTTableCellInfo tableCellInfo)
    {
        m_Name = tableCellInfo.m_Name;
        m_Programmable = tableCellInfo.m_Programmable;
        m_BackgroundColor = tableCellInfo.m_BackgroundColor;
        m_BackgroundImageURL = tableCellInfo.m_BackgroundImageURL;
        m_LeftMargin = tableCellInfo.m_LeftMargin;
        m_RightMargin = tableCellInfo.m_RightMargin;
        m_TopMargin = tableCellInfo.m_TopMargin;
        m_BottomMargin = tableCellInfo.m_BottomMargin;
        m_VerticalAlignment = tableCellInfo.m_VerticalAlignment;
        m_HorizontalAlignment = tableCellInfo.m_HorizontalAlignment;
        m_NoWrapText = tableCellInfo.m_NoWrapText;
        m_HeaderCell = tableCellInfo.m_HeaderCell;
        m_CustomAttributes = tableCellInfo.m_CustomAttributes;
        m_Left = tableCellInfo.m_Left;
        m_Top = tableCellInfo.m_Top;
        m_Width = tableCellInfo.m_Width;
        m_Height = tableCellInfo.m_Height;
        m_MinWidth = tableCellInfo.m_MinWidth;
        m_MinWidthUnit = tableCellInfo.m_MinWidthUnit;
        m_MinHeight = tableCellInfo.m_MinHeight;
        m_MinHeightUnit = tableCellInfo.m_MinHeightUnit;
    }

    /**
     * Copies only the groups whose bits are set; e.g. LEFTMARGIN | TOPMARGIN (0x0A) changes those
     * two margins and leaves every other field as it was.
     */
    public void copyProperties(RTTableCellInfo tableCellInfo, int tableCellMask)
    {
        if ((tableCellMask & NAME) != 0)
            m_Name = tableCellInfo.m_Name;

        if ((tableCellMask & PROGRAMMABLE) != 0)
            m_Programmable = tableCellInfo.m_Programmable;

        // Colour and URL move together so that a change which clears one of them also carries
        // over.
        if ((tableCellMask & BACKGROUND) != 0)
        {
            m_BackgroundColor = tableCellInfo.m_BackgroundColor;
            m_BackgroundImageURL = tableCellInfo.m_BackgroundImageURL;
        }

        if ((tableCellMask & LEFTMARGIN) != 0)
            m_LeftMargin = tableCellInfo.m_LeftMargin;

        if ((tableCellMask & RIGHTMARGIN) != 0)
            m_RightMargin = tableCellInfo.m_RightMargin;

        if ((tableCellMask & TOPMARGIN) != 0)
            m_TopMargin = tableCellInfo.m_TopMargin;

        if ((tableCellMask & BOTTOMMARGIN) != 0)
            m_BottomMargin = tableCellInfo.m_BottomMargin;

        if ((tableCellMask & VERTICALALIGNMENT) != 0)
            m_VerticalAlignment = tableCellInfo.m_VerticalAlignment;

        if ((tableCellMask & HORIZONTALALIGNMENT) != 0)
            m_HorizontalAlignment = tableCellInfo.m_HorizontalAlignment;

        if ((tableCellMask & NOWRAPTEXT) != 0)
            m_NoWrapText = tableCellInfo.m_NoWrapText;

        if ((tableCellMask & HEADERCELL) != 0)
            m_HeaderCell = tableCellInfo.m_HeaderCell;

        if ((tableCellMask & CUSTOMATTRIBUTES) != 0)
            m_CustomAttributes = tableCellInfo.m_CustomAttributes;

        if ((tableCellMask & BOUNDS) != 0)
        {
            m_Left = tableCellInfo.m_Left;
            m_Top = tableCellInfo.m_Top;
            m_Width = tableCellInfo.m_Width;
            m_Height = tableCellInfo.m_Height;
        }

        if ((tableCellMask & MINWIDTH) != 0)
        {
            m_MinWidth = tableCellInfo.m_MinWidth;
            m_MinWidthUnit = tableCellInfo.m_MinWidthUnit;
        }

        if ((tableCellMask & MINHEIGHT) != 0)
        {
            m_MinHeight = tableCellInfo.m_MinHeight;
            m_MinHeightUnit = tableCellInfo.m_MinHeightUnit;
        }
    }
}
