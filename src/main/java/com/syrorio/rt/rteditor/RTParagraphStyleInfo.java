/*
 * Holds one paragraph's style values in public fields, together with the bit mask m_Properties
 * that marks which fields were set explicitly rather than left at their defaults. reset() restores
 * defaults only where a field's bit is clear. copyProperties() copies chosen fields and sets or
 * clears each bit by comparing the copied value with its default. computeProperties() resolves the
 * final style for a paragraph break in a fixed order: template values first, then list type and
 * level from the template name, then parent scope properties, then table-cell alignment and
 * wrapping. equals() compares every value field and the mask, while hashCode() sums only integers
 * that equals() also compares.
 */
package com.syrorio.rt.rteditor;

import java.util.Arrays;

// ----------------------------------------------------------------------------
// 
// class RTParagraphStyleInfo
// 
// An RTParagraphStyleInfo is used to group paragraph-related
// properties together.  They can be loaded from or saved
// to paragraph style templates.
// 
public class RTParagraphStyleInfo
{
	// This is what a "property bag" looks like.

	// Type and Style constants are used with Level and Enumeration.
	public static final int TYPE_BLOCKQUOTE = 0;
	/**
	 * List type values held in m_ListType; computeProperties picks one from the template name, so
	 * template "OL" gives TYPE_OL (1).
	 */
	public static final int TYPE_OL = 1;
	public static final int TYPE_UL = 2;
	public static final int TYPE_DIR = 3;
	public static final int TYPE_MENU = 4;
	public static final int TYPE_COLLAPSABLE = 5;
	public static final int TYPE_COLLAPSABLEBODY = 6;
	public static final int TYPE_DT = 7;
	public static final int TYPE_DD = 8;
	
	/**
	 * Numbering style values for m_ListStyle.
	 */
	public static final int STYLE_1 = 0;
	public static final int STYLE_A = 1;
	public static final int STYLE_a = 2;
	public static final int STYLE_I = 3;
	public static final int STYLE_i = 4;
	/**
	 * The bullet styles reuse the values 0 to 2 of STYLE_1, STYLE_A and STYLE_a, so an m_ListStyle
	 * value alone does not tell the two sets apart.
	 */
	public static final int STYLE_DISC = 0;
	public static final int STYLE_CIRCLE = 1;
	public static final int STYLE_SQUARE = 2;

	/**
	 * Its bit, 0x80, lies outside the values 0 to 4 that the other style constants use.
	 */
	public static final int STYLE_SECONDPARAGRAPH = 0x80;

	// HRStyle flags
	public static final int HRSTYLE_PERCENT = 0x00;
	/**
	 * Units, alignment and line are packed as bits of m_HRStyle; a cleared bit means percent units
	 * and centre alignment, which is why both of those constants are 0.
	 */
	public static final int HRSTYLE_PIXEL = 0x01;
	public static final int HRSTYLE_ALIGNLEFT = 0x02;
	public static final int HRSTYLE_ALIGNCENTER = 0x00;
	public static final int HRSTYLE_ALIGNRIGHT = 0x04;
	public static final int HRSTYLE_SOLIDLINE = 0x08;

	/**
	 * Masks for reading one field out of m_HRStyle: for 0x0B (solid line, align left, pixel), 0x0B
	 * & HRSTYLE_UNITSMASK is 1 (pixels) and 0x0B & HRSTYLE_ALIGNMENTMASK is 0x02 (left).
	 */
	public static final int HRSTYLE_UNITSMASK = 0x01;
	public static final int HRSTYLE_ALIGNMENTMASK = 0x06;

	// Property flags
	public static final int TEMPLATE = 0x01;
	/**
	 * Each flag is a distinct bit naming one field; m_Properties ORs together the bits of
	 * explicitly set fields, and the copy and inherit methods take masks built from the same bits.
	 */
	public static final int ALIGNMENT = 0x02;
	public static final int LEFTINDENTATION = 0x04;
	public static final int RIGHTINDENTATION = 0x08;
	public static final int FIRSTLINEINDENTATION = 0x10;
	public static final int LINEHEIGHT = 0x20;
	public static final int LINESPACINGBEFORE = 0x40;
	public static final int LINESPACING = 0x80;
	public static final int LINESPACINGAFTER = 0x100;
	public static final int WORDWRAP = 0x200;
	public static final int CARRYOVER = 0x400;
	public static final int LISTTYPE = 0x800;
	public static final int LISTINDENT = 0x1000;
	public static final int LISTLEVEL = 0x2000;
	public static final int LISTSTYLE = 0x4000;
	public static final int TABSTOPS = 0x8000;
	public static final int HRWIDTH = 0x10000;
	public static final int HRHEIGHT = 0x20000;
	public static final int HRSTYLE = 0x40000;
	public static final int HRCOLOR = 0x80000;
	public static final int NAME = 0x100000;
	public static final int PROGRAMMABLE = 0x200000;
	/**
	 * Covers every flag bit up to PROGRAMMABLE (0x200000); ALL ^ flag clears one bit, e.g. ALL ^
	 * ALIGNMENT is 0xfffffd.
	 */
	public static final int ALL = 0xffffff;

	/**
	 * Defaults restored by reset() and compared against by copyProperties() to decide whether a
	 * field counts as explicitly set.
	 */
	public static final String m_DefaultTemplate = null;
	public static final int m_DefaultAlignment = 0;
	public static final int m_DefaultLeftIndentation = 0;
	public static final int m_DefaultRightIndentation = 0;
	public static final int m_DefaultFirstLineIndentation = 0;
	/**
	 * The only nonzero spacing default, so copying a value of 0 here sets the LINESPACINGBEFORE
	 * bit, while copying 12 clears it.
	 */
	public static final int m_DefaultLineSpacingBefore = 12;
	public static final int m_DefaultLineHeight = 0;
	public static final int m_DefaultLineSpacing = 0;
	public static final int m_DefaultLineSpacingAfter = 0;

	public static final boolean m_DefaultWordWrap = true;			// word wrap is on by default
	public static final boolean m_DefaultCarryOver = true;			// carry over logical style
	public static final int m_DefaultListType = TYPE_BLOCKQUOTE;
	public static final int m_DefaultListIndent = 48;
	public static final int m_DefaultListLevel = 0;
	public static final int m_DefaultListStyle = STYLE_1;
	/**
	 * A null array stands for no tab stops.
	 */
	public static final int[] m_DefaultTabStops = null;

	public static final int m_DefaultHRWidth = 90;
	public static final int m_DefaultHRHeight = 2;
	public static final int m_DefaultHRStyle = HRSTYLE_ALIGNCENTER;
	/**
	 * copyProperties() tests the HR color against this instance with !=, not by value.
	 */
	public static final RTColor m_DefaultHRColor = RTColor.DARKGRAY;

	public static final String m_DefaultName = null;
	public static final boolean m_DefaultProgrammable = false;
	
	// "Public" fields.
	//
	public RTPage m_Page = null;
	/**
	 * Bits of the property flags for fields holding explicit values; reset() keeps those fields
	 * and computeProperties() uses the mask to decide which inherited values may overwrite them.
	 */
	public int m_Properties = 0;
	public String m_Template = RTParagraphStyleInfo.m_DefaultTemplate;
	public int m_Alignment = m_DefaultAlignment;
	public int m_LeftIndentation = m_DefaultLeftIndentation;
	public int m_RightIndentation = m_DefaultRightIndentation;
	public int m_FirstLineIndentation = m_DefaultFirstLineIndentation;
	public int m_LineSpacingBefore = m_DefaultLineSpacingBefore;
	public int m_LineHeight = m_DefaultLineHeight;
	public int m_LineSpacing = m_DefaultLineSpacing;
	public int m_LineSpacingAfter = m_DefaultLineSpacingAfter;
	public boolean m_WordWrap = m_DefaultWordWrap;
	public boolean m_CarryOver = m_DefaultCarryOver;
	public int m_ListType = m_DefaultListType;
	public int m_ListIndent = m_DefaultListIndent;
	public int m_ListLevel = m_DefaultListLevel;
	public int m_ListStyle = m_DefaultListStyle;
	public int[] m_TabStops = m_DefaultTabStops;

	public int m_HRWidth = m_DefaultHRWidth;
	public int m_HRHeight = m_DefaultHRHeight;
	public int m_HRStyle = m_DefaultHRStyle;
	public RTColor m_HRColor = m_DefaultHRColor;

	public String m_Name = m_DefaultName;
	public boolean m_Programmable = m_DefaultProgrammable;

	// Tag stack, copied along with the other properties in copy().
	public RTTagStack m_TagStack = new RTTagStack();


	public RTParagraphStyleInfo(RTPage p_Page)
	{
		// The mask is cleared before reset() so that every field takes its default.
		m_Page = p_Page;
		m_Properties = 0;
		reset();
	}


	/**
	 * Restores the default of each field whose bit in m_Properties is clear and keeps the explicit
	 * ones; m_Page and m_TagStack are not touched.
	 */
	public void reset()
	{

		if ((m_Properties & TEMPLATE) == 0)
			m_Template = RTParagraphStyleInfo.m_DefaultTemplate;
		if ((m_Properties & ALIGNMENT) == 0)
			m_Alignment = RTParagraphStyleInfo.m_DefaultAlignment;
		if ((m_Properties & LEFTINDENTATION) == 0)
			m_LeftIndentation = RTParagraphStyleInfo.m_DefaultLeftIndentation;
		if ((m_Properties & RIGHTINDENTATION) == 0)
			m_RightIndentation = RTParagraphStyleInfo.m_DefaultRightIndentation;
		if ((m_Properties & FIRSTLINEINDENTATION) == 0)
			m_FirstLineIndentation = RTParagraphStyleInfo.m_DefaultFirstLineIndentation;
		if ((m_Properties & LINESPACINGBEFORE) == 0)
			m_LineSpacingBefore = RTParagraphStyleInfo.m_DefaultLineSpacingBefore;

		if ((m_Properties & LINEHEIGHT) == 0)
			m_LineHeight = RTParagraphStyleInfo.m_DefaultLineHeight;
		if ((m_Properties & LINESPACING) == 0)
			m_LineSpacing = RTParagraphStyleInfo.m_DefaultLineSpacing;
		if ((m_Properties & LINESPACINGAFTER) == 0)
			m_LineSpacingAfter = RTParagraphStyleInfo.m_DefaultLineSpacingAfter;
		if ((m_Properties & WORDWRAP) == 0)
			m_WordWrap = RTParagraphStyleInfo.m_DefaultWordWrap;
		if ((m_Properties & CARRYOVER) == 0)
			m_CarryOver = RTParagraphStyleInfo.m_DefaultCarryOver;
		if ((m_Properties & LISTTYPE) == 0)
			m_ListType = RTParagraphStyleInfo.m_DefaultListType;
		if ((m_Properties & LISTINDENT) == 0)
			m_ListIndent = RTParagraphStyleInfo.m_DefaultListIndent;
		if ((m_Properties & LISTLEVEL) == 0)
			m_ListLevel = RTParagraphStyleInfo.m_DefaultListLevel;
		if ((m_Properties & LISTSTYLE) == 0)
			m_ListStyle = RTParagraphStyleInfo.m_DefaultListStyle;

		if ((m_Properties & TABSTOPS) == 0)
			m_TabStops = RTParagraphStyleInfo.m_DefaultTabStops;

		if ((m_Properties & HRWIDTH) == 0)
			m_HRWidth = RTParagraphStyleInfo.m_DefaultHRWidth;
		if ((m_Properties & HRHEIGHT) == 0)
			m_HRHeight = RTParagraphStyleInfo.m_DefaultHRHeight;
		if ((m_Properties & HRSTYLE) == 0)
			m_HRStyle = RTParagraphStyleInfo.m_DefaultHRStyle;
		if ((m_Properties & HRCOLOR) == 0)
			m_HRColor = RTParagraphStyleInfo.m_DefaultHRColor;

		if ((m_Properties & NAME) == 0)
			m_Name = RTParagraphStyleInfo.m_DefaultName;
		if ((m_Properties & PROGRAMMABLE) == 0)
			m_Programmable = RTParagraphStyleInfo.m_DefaultProgrammable;
	}


	/**
	 * Sums the eleven integer fields that equals() also compares, so equal objects hash alike; a
	 * default object gives 12 + 48 = 60 (spacing before plus list indent).
	 */
	public int hashCode()
	{
		return m_Alignment + m_LeftIndentation + m_RightIndentation + m_FirstLineIndentation + m_LineSpacingAfter + m_LineHeight + m_LineSpacing + m_LineSpacingBefore + m_ListType + m_ListLevel + m_ListIndent;
	}


	/**
	 * Compares every value field and the m_Properties mask, so two objects with the same values
	 * but different explicit bits are unequal; m_Page and m_TagStack are not compared.
	 */
	public boolean equals(Object p_Obj)
	{
		if (this == p_Obj)
			return true;
		// An argument that is null or of another type is never equal.
		if (!(p_Obj instanceof RTParagraphStyleInfo))
			return false;
		RTParagraphStyleInfo info = (RTParagraphStyleInfo) p_Obj;
		// Template, HR color and name go through RTPage helpers rather than ==.
		if ( !RTPage.equalStrings(m_Template, info.m_Template) )
			return false;
		if ( !RTPage.equalColors(m_HRColor, info.m_HRColor) )
			return false;
		if ( !RTPage.equalStrings(m_Name, info.m_Name) )
			return false;

		// The mask is compared along with the values.
		boolean result = m_Alignment == info.m_Alignment &&
  					m_LeftIndentation == info.m_LeftIndentation &&
  					m_RightIndentation == info.m_RightIndentation &&
  					m_FirstLineIndentation == info.m_FirstLineIndentation &&
  					m_LineSpacingBefore == info.m_LineSpacingBefore &&
  					m_LineHeight == info.m_LineHeight &&
  					m_LineSpacing == info.m_LineSpacing &&
  					m_LineSpacingAfter == info.m_LineSpacingAfter &&
  					m_WordWrap == info.m_WordWrap &&
		      			m_CarryOver == info.m_CarryOver &&
		      			m_ListIndent == info.m_ListIndent &&
  					m_ListType == info.m_ListType &&
  					m_ListLevel == info.m_ListLevel &&
  					m_ListStyle == info.m_ListStyle &&
  					m_HRWidth == info.m_HRWidth &&
  					m_HRHeight == info.m_HRHeight &&
  					m_HRStyle == info.m_HRStyle &&
  					m_Properties == info.m_Properties &&
  					m_Programmable == info.m_Programmable;

		if (!result)
			return false;

		// Tab stops are equal when both are null or both hold the same values.
		if (!Arrays.equals(m_TabStops, info.m_TabStops))
			return false;

		return true;
	}


	/**
	 * Copies every field and the flag mask. m_Page is not copied, and the tab stops are given a
	 * fresh array so the two objects never share one.
	 */
	public void copy(RTParagraphStyleInfo p_Info)
	{
		m_Template = p_Info.m_Template;
		m_Alignment = p_Info.m_Alignment;
		m_LeftIndentation = p_Info.m_LeftIndentation;
		m_RightIndentation = p_Info.m_RightIndentation;
		m_FirstLineIndentation = p_Info.m_FirstLineIndentation;
		m_LineSpacingBefore = p_Info.m_LineSpacingBefore;
		m_LineHeight = p_Info.m_LineHeight;
		m_LineSpacing = p_Info.m_LineSpacing;
		m_LineSpacingAfter = p_Info.m_LineSpacingAfter;
		m_WordWrap = p_Info.m_WordWrap;
		m_CarryOver = p_Info.m_CarryOver;
		m_ListType = p_Info.m_ListType;
		m_ListIndent = p_Info.m_ListIndent;
		m_ListLevel = p_Info.m_ListLevel;
		m_ListStyle = p_Info.m_ListStyle;

		m_HRWidth = p_Info.m_HRWidth;
		m_HRHeight = p_Info.m_HRHeight;
		m_HRStyle = p_Info.m_HRStyle;
		m_HRColor = p_Info.m_HRColor;

		m_Name = p_Info.m_Name;
		m_Programmable = p_Info.m_Programmable;

		if (p_Info.m_TabStops != null)
			m_TabStops = p_Info.m_TabStops.clone();
		else
			m_TabStops = null;

		// The mask comes across with the values, so a later reset() on this object keeps the
		// copied explicit values instead of replacing them with defaults.
		m_Properties = p_Info.m_Properties;

		m_TagStack.copyFrom(p_Info.m_TagStack);
	}


	/**
	 * Copies only the fields selected in p_Properties and leaves the others and their bits alone;
	 * each copied field's bit is set when the new value differs from its default and cleared when
	 * it equals it, so copying LineSpacingBefore 12 clears the bit and copying 0 sets it.
	 */
	public void copyProperties(RTParagraphStyleInfo p_Info, int p_Properties)
	{
		// For efficiency it assumes that the fields that are not
		// selected have already been initialized.
		//
		if ((p_Properties & TEMPLATE) != 0)
		{
			m_Template = p_Info.m_Template;
			// The default is null, so any non-null template sets TEMPLATE, and null clears it.
			if (m_Template != RTParagraphStyleInfo.m_DefaultTemplate)
				m_Properties |= TEMPLATE;
			else
				m_Properties &= (ALL ^ TEMPLATE);
		}
		if ((p_Properties & ALIGNMENT) != 0)
		{
			m_Alignment = p_Info.m_Alignment;
			if (m_Alignment != RTParagraphStyleInfo.m_DefaultAlignment)
				m_Properties |= ALIGNMENT;
			else
				m_Properties &= (ALL ^ ALIGNMENT);
		}
		if ((p_Properties & LEFTINDENTATION) != 0)
		{
			m_LeftIndentation = p_Info.m_LeftIndentation;
			if (m_LeftIndentation != RTParagraphStyleInfo.m_DefaultLeftIndentation)
				m_Properties |= LEFTINDENTATION;
			else
				m_Properties &= (ALL ^ LEFTINDENTATION);
		}
		if ((p_Properties & RIGHTINDENTATION) != 0)
		{
			m_RightIndentation = p_Info.m_RightIndentation;
			if (m_RightIndentation != RTParagraphStyleInfo.m_DefaultRightIndentation)
				m_Properties |= RIGHTINDENTATION;
			else
				m_Properties &= (ALL ^ RIGHTINDENTATION);
		}
		if ((p_Properties & FIRSTLINEINDENTATION) != 0)
		{
			m_FirstLineIndentation = p_Info.m_FirstLineIndentation;
			if (m_FirstLineIndentation != RTParagraphStyleInfo.m_DefaultFirstLineIndentation)
				m_Properties |= FIRSTLINEINDENTATION;
			else
				m_Properties &= (ALL ^ FIRSTLINEINDENTATION);
		}
		if ((p_Properties & LINESPACINGBEFORE) != 0)
		{
			m_LineSpacingBefore = p_Info.m_LineSpacingBefore;
			if (m_LineSpacingBefore != RTParagraphStyleInfo.m_DefaultLineSpacingBefore)
				m_Properties |= LINESPACINGBEFORE;
			else
				m_Properties &= (ALL ^ LINESPACINGBEFORE);
		}
		if ((p_Properties & LINEHEIGHT) != 0)
		{
			m_LineHeight = p_Info.m_LineHeight;
			if (m_LineHeight != RTParagraphStyleInfo.m_DefaultLineHeight)
				m_Properties |= LINEHEIGHT;
			else
				m_Properties &= (ALL ^ LINEHEIGHT);
		}
		if ((p_Properties & LINESPACING) != 0)
		{
			m_LineSpacing = p_Info.m_LineSpacing;
			if (m_LineSpacing != RTParagraphStyleInfo.m_DefaultLineSpacing)
				m_Properties |= LINESPACING;
			else
				m_Properties &= (ALL ^ LINESPACING);
		}
		if ((p_Properties & LINESPACINGAFTER) != 0)
		{
			m_LineSpacingAfter = p_Info.m_LineSpacingAfter;
			if (m_LineSpacingAfter != RTParagraphStyleInfo.m_DefaultLineSpacingAfter)
				m_Properties |= LINESPACINGAFTER;
			else
				m_Properties &= (ALL ^ LINESPACINGAFTER);
		}
		if ((p_Properties & WORDWRAP) != 0)
		{
			m_WordWrap = p_Info.m_WordWrap;
			if (m_WordWrap != RTParagraphStyleInfo.m_DefaultWordWrap)
				m_Properties |= WORDWRAP;
			else
				m_Properties &= (ALL ^ WORDWRAP);
		}
		if ((p_Properties & CARRYOVER) != 0)
		{
			m_CarryOver = p_Info.m_CarryOver;
			if (m_CarryOver != RTParagraphStyleInfo.m_DefaultCarryOver)
				m_Properties |= CARRYOVER;
			else
				m_Properties &= (ALL ^ CARRYOVER);
		}
		if ((p_Properties & LISTTYPE) != 0)
		{
			m_ListType = p_Info.m_ListType;
			if (m_ListType != RTParagraphStyleInfo.m_DefaultListType)
				m_Properties |= LISTTYPE;
			else
				m_Properties &= (ALL ^ LISTTYPE);
		}
		if ((p_Properties & LISTINDENT) != 0)
		{
			m_ListIndent = p_Info.m_ListIndent;
			if (m_ListIndent != RTParagraphStyleInfo.m_DefaultListIndent)
				m_Properties |= LISTINDENT;
			else
				m_Properties &= (ALL ^ LISTINDENT);
		}
		if ((p_Properties & LISTLEVEL) != 0)
		{
			m_ListLevel = p_Info.m_ListLevel;
			if (m_ListLevel != RTParagraphStyleInfo.m_DefaultListLevel)
				m_Properties |= LISTLEVEL;
			else
				m_Properties &= (ALL ^ LISTLEVEL);
		}
		if ((p_Properties & LISTSTYLE) != 0)
		{
			m_ListStyle = p_Info.m_ListStyle;
			if (m_ListStyle != RTParagraphStyleInfo.m_DefaultListStyle)
				m_Properties |= LISTSTYLE;
			else
				m_Properties &= (ALL ^ LISTSTYLE);
		}
		if ((p_Properties & TABSTOPS) != 0)
		{
			// A null source array leaves both m_TabStops and the TABSTOPS bit as they were.
			if (p_Info.m_TabStops != null)
			{
				m_TabStops = new int[p_Info.m_TabStops.length];
				for (int i = 0; i < m_TabStops.length; i++)
					m_TabStops[i] = p_Info.m_TabStops[i];

				// The fresh array is never the null default, so this branch always sets TABSTOPS.
				if (m_TabStops != RTParagraphStyleInfo.m_DefaultTabStops)
					m_Properties |= TABSTOPS;
				else
					m_Properties &= (ALL ^ TABSTOPS);
			}
		}
		if ((p_Properties & HRWIDTH) != 0)
		{
			m_HRWidth = p_Info.m_HRWidth;
			if (m_HRWidth != RTParagraphStyleInfo.m_DefaultHRWidth)
				m_Properties |= HRWIDTH;
			else
				m_Properties &= (ALL ^ HRWIDTH);
		}
		if ((p_Properties & HRHEIGHT) != 0)
		{
			m_HRHeight = p_Info.m_HRHeight;
			if (m_HRHeight != RTParagraphStyleInfo.m_DefaultHRHeight)
				m_Properties |= HRHEIGHT;
			else
				m_Properties &= (ALL ^ HRHEIGHT);
		}
		if ((p_Properties & HRSTYLE) != 0)
		{
			m_HRStyle = p_Info.m_HRStyle;
			if (m_HRStyle != RTParagraphStyleInfo.m_DefaultHRStyle)
				m_Properties |= HRSTYLE;
			else
				m_Properties &= (ALL ^ HRSTYLE);
		}
		if ((p_Properties & HRCOLOR) != 0)
		{
			m_HRColor = p_Info.m_HRColor;
			// Compared by reference with the default color instance.
			if (m_HRColor != RTParagraphStyleInfo.m_DefaultHRColor)
				m_Properties |= HRCOLOR;
			else
				m_Properties &= (ALL ^ HRCOLOR);
		}
		if ((p_Properties & NAME) != 0)
		{
			m_Name = p_Info.m_Name;
			if (m_Name != RTParagraphStyleInfo.m_DefaultName)
				m_Properties |= NAME;
			else
				m_Properties &= (ALL ^ NAME);
		}
		if ((p_Properties & PROGRAMMABLE) != 0)
		{
			m_Programmable = p_Info.m_Programmable;
			// The default is false, so the bit simply follows the flag.
			if (m_Programmable)
				m_Properties |= PROGRAMMABLE;
			else
				m_Properties &= (ALL ^ PROGRAMMABLE);
		}
	}


	/**
	 * Order matters: template values must already be in the fields before the template name sets
	 * list type and level, and the mask returned by the parent scope decides whether a table cell
	 * may replace the alignment.
	 */
	public void computeProperties(RTParagraphBreak p_ParaBreak)
	{
		// Holds this object's explicit bits plus those of its template; m_Properties itself is not
		// widened here.
		int resulting_props = inheritClassProperties(this, p_ParaBreak);

		// Names are matched ignoring case; each list name sets the list type, raises a level of 0
		// to 1 and marks both bits as explicit, so template "ul" with level 0 ends as TYPE_UL at
		// level 1, while an unlisted name leaves type and level as they were.
		if (m_Template != null)
		{
			if (m_Template.equalsIgnoreCase("BLOCKQUOTE"))
			{
				m_ListType = TYPE_BLOCKQUOTE;
				if (m_ListLevel == 0)
					m_ListLevel = 1;

				m_Properties |= LISTTYPE | LISTLEVEL;
			}
			else if (m_Template.equalsIgnoreCase("UL"))
			{
				m_ListType = TYPE_UL;
				if (m_ListLevel == 0)
					m_ListLevel = 1;

				m_Properties |= LISTTYPE | LISTLEVEL;
			}
			else if (m_Template.equalsIgnoreCase("DIR"))
			{
				m_ListType = TYPE_DIR;
				if (m_ListLevel == 0)
					m_ListLevel = 1;

				m_Properties |= LISTTYPE | LISTLEVEL;
			}
			else if (m_Template.equalsIgnoreCase("MENU"))
			{
				m_ListType = TYPE_MENU;
				if (m_ListLevel == 0)
					m_ListLevel = 1;

				m_Properties |= LISTTYPE | LISTLEVEL;
			}
			else if (m_Template.equalsIgnoreCase("OL"))
			{
				m_ListType = TYPE_OL;
				if (m_ListLevel == 0)
					m_ListLevel = 1;

				m_Properties |= LISTTYPE | LISTLEVEL;
			}
			else if (m_Template.equalsIgnoreCase("DT"))
			{
				m_ListType = TYPE_DT;
				if (m_ListLevel == 0)
					m_ListLevel = 1;

				m_Properties |= LISTTYPE | LISTLEVEL;
			}
			else if (m_Template.equalsIgnoreCase("DD"))
			{
				m_ListType = TYPE_DD;
				if (m_ListLevel == 0)
					m_ListLevel = 1;

				m_Properties |= LISTTYPE | LISTLEVEL;
			}
			else if (m_Template.equalsIgnoreCase("COLLAPSABLE"))
			{
				m_ListType = TYPE_COLLAPSABLE;
				if (m_ListLevel == 0)
					m_ListLevel = 1;

				m_Properties |= LISTTYPE | LISTLEVEL;
			}
			else if (m_Template.equalsIgnoreCase("COLLAPSABLEBODY"))
			{
				m_ListType = TYPE_COLLAPSABLEBODY;
				if (m_ListLevel == 0)
					m_ListLevel = 1;

				m_Properties |= LISTTYPE | LISTLEVEL;
			}
			else if (m_Template.equalsIgnoreCase("P"))
			{
				// Need to insure not inherited
				m_ListType = TYPE_BLOCKQUOTE;
				// No bits are set, so a reset() of this object would restore the same defaults.
				m_ListLevel = 0;
			}
		}
		else
		{
			// Without a template the paragraph is forced out of any list, with no bits set.
			m_ListLevel = 0;
			m_ListType = TYPE_BLOCKQUOTE;
		}

		// The parent scope receives this object and the mask so far and returns the updated mask,
		// which the table-cell test below relies on.
		RTParagraphBreak parentScope = p_ParaBreak.getParentScope();
		if (parentScope != null)
			resulting_props = parentScope.inheritScopeProperties(this, resulting_props);

		// Check to see if we are in an RTTableCellBlock.  If so, check
		// for a horizontal alignment mismatch, and add if necessary.
		RTBlock block = p_ParaBreak.getBlock();

		if (block == null)
		{
			// With no block the table-cell adjustments are skipped.
			System.out.println("Block == null!");
			return;
		}

		int block_type = block.m_Type;

		// block type 2 is a table cell block
		if (block_type == 2)
		{
			RTTableCellBlock cellBlock = (RTTableCellBlock)block;

			// A nonzero cell alignment applies only when no template, scope or explicit setting
			// supplied ALIGNMENT; a cell with no-wrap text turns word wrap off whatever the flags
			// say.
			if (cellBlock.m_CellInfo.m_HorizontalAlignment != 0)
			{
				if ((resulting_props & ALIGNMENT) == 0)
					m_Alignment = cellBlock.m_CellInfo.m_HorizontalAlignment;
			}

			if (cellBlock.m_CellInfo.m_NoWrapText)
				m_WordWrap = false;

		}
		// block type 1 may be linked to a parent table cell block
		else if (block_type == 1)
		{
			// A block of type 1 takes the same treatment from a linked parent that is a table cell
			// block.
			if (block.m_LinkedParentBlock != null)
			{
				if (block.m_LinkedParentBlock.m_Type == 2)
				{
					RTTableCellBlock cellBlock = (RTTableCellBlock)block.m_LinkedParentBlock;

					if (cellBlock.m_CellInfo.m_HorizontalAlignment != 0)
					{
						if ((resulting_props & ALIGNMENT) == 0)
							m_Alignment = cellBlock.m_CellInfo.m_HorizontalAlignment;
					}
					if (cellBlock.m_CellInfo.m_NoWrapText)
						m_WordWrap = false;

				}
			}
		}
	}


	/**
	 * Fetches the template by name through m_Page, so m_Page must be set whenever m_Template is
	 * non-null; the template pushes its set fields into this object, and the result is this
	 * object's bits ORed with the template's, or just this object's bits when there is no template
	 * or the lookup returns null.
	 */
	private int inheritClassProperties(RTParagraphStyleInfo p_ParaInfo, RTParagraphBreak p_ParaBreak)
	{

    		int result = m_Properties;

	    if (m_Template != null)
	    {
	    	RTParagraphStyleInfo baseClass = m_Page.getParagraphStyleTemplate(m_Template, p_ParaBreak);
	        	if (baseClass != null)
	                {
	                	baseClass.inheritProperties(this, m_Properties);
	        		// record the properties we just inherited
	        		result = result | baseClass.m_Properties;
	                }
	    }
		return result;
    	}

    
	/**
	 * Runs on the template object: each field whose bit is set here and clear in resulting_props
	 * is copied into p_ParaInfo, so a template left indentation of 36 reaches a paragraph lacking
	 * LEFTINDENTATION but not one that has it; template, name and programmable are never passed
	 * on.
	 */
	private void inheritProperties(RTParagraphStyleInfo p_ParaInfo, int resulting_props)
	{
		if ((m_Properties & ALIGNMENT) != 0)
		{
			if ((resulting_props & ALIGNMENT) == 0)
				p_ParaInfo.m_Alignment = m_Alignment;
		}
		if ((m_Properties & LEFTINDENTATION) != 0)
		{
			if ((resulting_props & LEFTINDENTATION) == 0)
				p_ParaInfo.m_LeftIndentation = m_LeftIndentation;
		}
		if ((m_Properties & RIGHTINDENTATION) != 0)
		{
			if ((resulting_props & RIGHTINDENTATION) == 0)
				p_ParaInfo.m_RightIndentation = m_RightIndentation;
		}
		if ((m_Properties & FIRSTLINEINDENTATION) != 0)
		{
			if ((resulting_props & FIRSTLINEINDENTATION) == 0)
				p_ParaInfo.m_FirstLineIndentation = m_FirstLineIndentation;
		}
		if ((m_Properties & LINESPACINGBEFORE) != 0)
		{
			if ((resulting_props & LINESPACINGBEFORE) == 0)
				p_ParaInfo.m_LineSpacingBefore = m_LineSpacingBefore;
		}
		if ((m_Properties & LINEHEIGHT) != 0)
		{
			if ((resulting_props & LINEHEIGHT) == 0)
				p_ParaInfo.m_LineHeight = m_LineHeight;
		}
		if ((m_Properties & LINESPACING) != 0)
		{
			if ((resulting_props & LINESPACING) == 0)
				p_ParaInfo.m_LineSpacing = m_LineSpacing;
		}
		if ((m_Properties & LINESPACINGAFTER) != 0)
		{
			if ((resulting_props & LINESPACINGAFTER) == 0)
				p_ParaInfo.m_LineSpacingAfter = m_LineSpacingAfter;
		}
		if ((m_Properties & WORDWRAP) != 0)
		{
			if ((resulting_props & WORDWRAP) == 0)
				p_ParaInfo.m_WordWrap = m_WordWrap;
		}
		if ((m_Properties & CARRYOVER) != 0)
		{
			if ((resulting_props & CARRYOVER) == 0)
				p_ParaInfo.m_CarryOver = m_CarryOver;
		}
		if ((m_Properties & LISTTYPE) != 0)
		{
			if ((resulting_props & LISTTYPE) == 0)
				p_ParaInfo.m_ListType = m_ListType;
		}
		if ((m_Properties & LISTINDENT) != 0)
		{
			if ((resulting_props & LISTINDENT) == 0)
				p_ParaInfo.m_ListIndent = m_ListIndent;
		}
		if ((m_Properties & LISTLEVEL) != 0)
		{
			if ((resulting_props & LISTLEVEL) == 0)
				p_ParaInfo.m_ListLevel = m_ListLevel;
		}
		if ((m_Properties & LISTSTYLE) != 0)
		{
			if ((resulting_props & LISTSTYLE) == 0)
				p_ParaInfo.m_ListStyle = m_ListStyle;
		}
		if ((m_Properties & TABSTOPS) != 0)
		{
			if ((resulting_props & TABSTOPS) == 0)
			{
				// The paragraph gets its own array, so later edits to it do not reach the
				// template's; a null template array is passed on as null.
				if (m_TabStops != null)
				{
					p_ParaInfo.m_TabStops = new int[m_TabStops.length];
					for (int i = 0; i < m_TabStops.length; i++)
						p_ParaInfo.m_TabStops[i] = m_TabStops[i];
				}
				else
					p_ParaInfo.m_TabStops = null;
			}
		}
		if ((m_Properties & HRWIDTH) != 0)
		{
			if ((resulting_props & HRWIDTH) == 0)
				p_ParaInfo.m_HRWidth = m_HRWidth;
		}
		if ((m_Properties & HRHEIGHT) != 0)
		{
			if ((resulting_props & HRHEIGHT) == 0)
				p_ParaInfo.m_HRHeight = m_HRHeight;
		}
		if ((m_Properties & HRSTYLE) != 0)
		{
			if ((resulting_props & HRSTYLE) == 0)
				p_ParaInfo.m_HRStyle = m_HRStyle;
		}
		if ((m_Properties & HRCOLOR) != 0)
		{
			if ((resulting_props & HRCOLOR) == 0)
				p_ParaInfo.m_HRColor = m_HRColor;
		}
    	}

}
// end of RTParagraphStyleInfo
