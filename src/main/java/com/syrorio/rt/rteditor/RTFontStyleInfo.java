package com.syrorio.rt.rteditor;

import java.awt.GraphicsEnvironment;

/**
 * Style properties for a run of text, with a bit in m_Properties per property set explicitly;
 * values whose bit is clear are implicit and may be overwritten by reset or inheritance.
 */
public class RTFontStyleInfo
{

	// Properties for which there is a specified value
	public static final int TEMPLATE = 1;
	/**
	 * Each flag is a distinct power of two so flags can be combined and tested with bitwise
	 * operators; a new property needs the next free bit below 0x1000000 to stay inside ALL.
	 */
	public static final int FACE = 2;
	public static final int SIZE = 4;
	public static final int COLOR = 8;
	public static final int BOLD = 16;
	public static final int ITALIC = 32;
	public static final int UNDERLINE = 64;
	public static final int STRIKETHROUGH = 128;
	public static final int SUPERSCRIPT = 256;
	public static final int SUBSCRIPT = 512;
	public static final int BLINK = 1024;
	public static final int ANCHOR = 2048;
	public static final int BACKGROUNDCOLOR = 4096;
	public static final int ANCHORTARGET = 8192;
	public static final int NAME = 16384;
	public static final int PROGRAMMABLE = 32768;
	public static final int ANCHORNAME = 65536;

	/**
	 * Covers bits 0 to 23, a superset of the seventeen flags in use, so ALL & ~X clears exactly
	 * flag X.
	 */
	public static final int ALL = 0xFFFFFF;

	/**
	 * Styles carrying an anchor or anchor target are left out of the cache by worthCaching.
	 */
	public static final int NOTWORTHCACHING_BITS = ANCHOR | ANCHORTARGET;

	// Various default values for style properties
	public static final String TIMESROMAN = "TimesRoman";
	public static final String COURIER = "Courier";
	public static final String HELVETICA = "Helvetica";

	/**
	 * The defaults match the field initializers below, so a fresh object already holds every
	 * default.
	 */
	public static final String m_DefaultTemplate = null;
	public static final String m_DefaultFace = null;
	public static final int m_DefaultSize = 0;
	public static final RTColor m_DefaultColor = null;
	public static final boolean m_DefaultBold = false;
	public static final boolean m_DefaultItalic = false;
	public static final boolean m_DefaultUnderline = false;
	public static final boolean m_DefaultStrikethrough = false;
	public static final boolean m_DefaultSuperscript = false;
	public static final boolean m_DefaultSubscript = false;
	public static final boolean m_DefaultBlink = false;
	public static final String m_DefaultAnchor = null;
	public static final RTColor m_DefaultBackgroundColor = null;
	public static final String m_DefaultAnchorTarget = null;
	public static final String m_DefaultName = null;
	public static final boolean m_DefaultProgrammable = false;
	public static final String m_DefaultAnchorName = null;

	// Page on which the style class is located
	public RTPage m_Page = null;

	// Bit flag of properties that have been
	// explicitly set in this Scope.
	public int m_Properties = 0;

	// The properties, which may or may not be explicitly set 
	// depending on m_Properties
	public String m_Template = null;
	public String m_Face = null;
	public int m_Size = 0;
	public RTColor m_Color = null;
	public boolean m_Bold = false;
	public boolean m_Italic = false;
	public boolean m_Underline = false;
	public boolean m_Strikethrough = false;
	public boolean m_Superscript = false;
	public boolean m_Subscript = false;
	public boolean m_Blink = false;
	public String m_Anchor = null;
	public RTColor m_BackgroundColor = null;
	public String m_AnchorTarget = null;
	public String m_Name = null;
	public boolean m_Programmable = false;
	public String m_AnchorName = null;

	public RTTagStack m_TagStack = new RTTagStack();

	/** 
	    * Create an RTFontStyleInfo.
	    */
	public RTFontStyleInfo(RTPage page)
	{
		m_Page = page;
	}

	/** 
	    * Reset the properties to their default values.
	    * Does not change the explicit properties in m_Properties.
	    */
	public void reset()
	{
		// Only properties whose bit is clear are touched; explicit values survive a reset.
		if ((m_Properties & TEMPLATE) == 0) {
			m_Template = m_DefaultTemplate;
		}

		if ((m_Properties & FACE) == 0) {
			m_Face = m_DefaultFace;
		}

		if ((m_Properties & SIZE) == 0) {
			m_Size = 0;
		}

		if ((m_Properties & COLOR) == 0) {
			m_Color = m_DefaultColor;
		}

		if ((m_Properties & BOLD) == 0) {
			m_Bold = false;
		}

		if ((m_Properties & ITALIC) == 0) {
			m_Italic = false;
		}

		if ((m_Properties & UNDERLINE) == 0) {
			m_Underline = false;
		}

		if ((m_Properties & STRIKETHROUGH) == 0) {
			m_Strikethrough = false;
		}

		if ((m_Properties & SUPERSCRIPT) == 0) {
			m_Superscript = false;
		}

		if ((m_Properties & SUBSCRIPT) == 0) {
			m_Subscript = false;
		}

		if ((m_Properties & BLINK) == 0) {
			m_Blink = false;
		}

		if ((m_Properties & ANCHOR) == 0) {
			m_Anchor = m_DefaultAnchor;
		}

		if ((m_Properties & BACKGROUNDCOLOR) == 0) {
			m_BackgroundColor = m_DefaultBackgroundColor;
		}

		if ((m_Properties & ANCHORTARGET) == 0) {
			m_AnchorTarget = m_DefaultAnchorTarget;
		}

		if ((m_Properties & NAME) == 0) {
			m_Name = m_DefaultName;
		}

		if ((m_Properties & PROGRAMMABLE) == 0) {
			m_Programmable = false;
		}

		if ((m_Properties & ANCHORNAME) == 0) {
			m_AnchorName = m_DefaultAnchorName;
		}

	}

	/** 
	    * Provide a hashcode function, combining the property flags
	    * with some of the property values.
	    */

	public int hashCode()
	{
		// Only m_Properties and the explicit values of m_Name, m_Color, m_Face, m_Size and the
		// seven boolean flags feed the hash; every other property is left out.
		int code = m_Properties;
		if ((m_Properties & NAME) != 0 && null != m_Name) {
			code = code ^ m_Name.hashCode();
		}
		if ((m_Properties & COLOR) != 0 && null != m_Color) {
			code = code ^ m_Color.hashCode();
		}
		if ((m_Properties & FACE) != 0 && null != m_Face) {
			code = code ^ m_Face.hashCode();
		}
		// Size is XORed in directly, so size 12 flips bits 2 and 3 of the code.
		if ((m_Properties & SIZE) != 0) {
			code = code ^ m_Size;
		}
		// Each boolean is a single bit near the top of the int, e.g. bold gives 2 << 28 =
		// 0x20000000.
		code = code
		    ^ ((m_Bold && (m_Properties & BOLD) != 0 ? 2 << 28 : 0)
			| (m_Italic && (m_Properties & ITALIC) != 0 ? 2 << 27 : 0)
			| (m_Underline && (m_Properties & UNDERLINE) != 0 ? 2 << 25 : 0)
			| (m_Strikethrough && (m_Properties & STRIKETHROUGH) != 0 ? 2 << 24 : 0)
			| (m_Superscript && (m_Properties & SUPERSCRIPT) != 0 ? 2 << 23 : 0)
			| (m_Subscript && (m_Properties & SUBSCRIPT) != 0 ? 2 << 21 : 0)
			| (m_Blink && (m_Properties & BLINK) != 0 ? 2 << 20 : 0));
		return code;
	}

	/** 
	    * Provide an equals function.  Since the properties
	    * can be both explicit and implicit, which
	    * effectively boost the complexity of the Scope by
	    * a factor of 2^17, it is very easy to get confused
	    * about whether a property is implicit or explicit.
	    * Use extreme caution when implementing or using
	    * the equals fuction in your code.
	    */

	public boolean equals(Object object)
	{

		if (null == object || !(object instanceof RTFontStyleInfo)) {
			return false;
		}
		RTFontStyleInfo fis = (RTFontStyleInfo) object;

		// Identity is checked after the type test, so a null or foreign object never reaches it.
		if (this == object) {
			return true;
		}

		// Differing explicit sets mean inequality even if every value matches; implicit values are
		// never compared.
		if (m_Properties != fis.m_Properties) {
			return false;
		}

		if ((m_Properties & TEMPLATE) != 0
		    && !RTPage.equalStrings(m_Template, fis.m_Template)) {
			return false;
		}

		if ((m_Properties & FACE) != 0
		    && !RTPage.equalStrings(m_Face, fis.m_Face)) {
			return false;
		}

		if ((m_Properties & SIZE) != 0 && m_Size != fis.m_Size) {
			return false;
		}

		if ((m_Properties & COLOR) != 0
		    && !RTPage.equalColors(m_Color, fis.m_Color)) {
			return false;
		}

		if ((m_Properties & BOLD) != 0 && m_Bold != fis.m_Bold) {
			return false;
		}

		if ((m_Properties & ITALIC) != 0 && m_Italic != fis.m_Italic) {
			return false;
		}

		if ((m_Properties & UNDERLINE) != 0 && m_Underline != fis.m_Underline) {
			return false;
		}

		if ((m_Properties & STRIKETHROUGH) != 0
		    && m_Strikethrough != fis.m_Strikethrough) {
			return false;
		}

		if ((m_Properties & SUPERSCRIPT) != 0
		    && m_Superscript != fis.m_Superscript) {
			return false;
		}

		if ((m_Properties & SUBSCRIPT) != 0
		    && m_Subscript != fis.m_Subscript) {
			return false;
		}

		if ((m_Properties & BLINK) != 0 && m_Blink != fis.m_Blink) {
			return false;
		}

		if ((m_Properties & ANCHOR) != 0
		    && !RTPage.equalStrings(m_Anchor, fis.m_Anchor)) {
			return false;
		}

		if ((m_Properties & BACKGROUNDCOLOR) != 0
		    && !RTPage.equalColors(m_BackgroundColor, fis.m_BackgroundColor)) {
			return false;
		}

		if ((m_Properties & ANCHORTARGET) != 0
		    && !RTPage.equalStrings(m_AnchorTarget, fis.m_AnchorTarget)) {
			return false;
		}

		if ((m_Properties & NAME) != 0
		    && !RTPage.equalStrings(m_Name, fis.m_Name)) {
			return false;
		}

		if ((m_Properties & PROGRAMMABLE) != 0
		    && m_Programmable != fis.m_Programmable) {
			return false;
		}

		if ((m_Properties & ANCHORNAME) != 0
		    && !RTPage.equalStrings(m_AnchorName, fis.m_AnchorName)) {
			return false;
		}

		// The tag stacks must match as well, whatever the property flags say.
		if (!m_TagStack.equals(fis.m_TagStack)) {
			return false;
		}

		// It's a match
		return true;
	}

	/** 
	    * Populate an RTFontStyleInfo with the properties of another, including
	    * both explicit and implicit.
	    *
	    * @param fis  RTFontStyleInfo object to copy the properties of.
	    */
	public void copy(RTFontStyleInfo fis)
	{
		m_Template = fis.m_Template;
		m_Face = fis.m_Face;
		m_Size = fis.m_Size;
		m_Color = fis.m_Color;
		m_Bold = fis.m_Bold;
		m_Italic = fis.m_Italic;
		m_Underline = fis.m_Underline;
		m_Strikethrough = fis.m_Strikethrough;
		m_Superscript = fis.m_Superscript;
		m_Subscript = fis.m_Subscript;
		m_Blink = fis.m_Blink;
		m_Anchor = fis.m_Anchor;
		m_BackgroundColor = fis.m_BackgroundColor;
		m_AnchorTarget = fis.m_AnchorTarget;
		m_Name = fis.m_Name;
		m_Programmable = fis.m_Programmable;
		m_AnchorName = fis.m_AnchorName;

		// Flags are copied verbatim, so explicit and implicit status carry over with the values.
		m_Properties = fis.m_Properties;

		m_TagStack.copyFrom(fis.m_TagStack);
	}

	/** 
	    * Copy selected properties of another RTFontStyleInfo, marking each
	    * as explicit unless it holds its default value.
	    *
	    * @param fis    RTFontStyleInfo object to copy the properties of.
	    * @param flags  set of bit flags of what properties to set
	    */
	public void copyProperties(RTFontStyleInfo fis, int flags)
	{
		if ((flags & TEMPLATE) != 0) {
			m_Template = fis.m_Template;
			// Reference comparison: with a null default, any non-null template, even an empty
			// string, counts as explicit.
			if (m_Template != m_DefaultTemplate) {
				m_Properties |= TEMPLATE;
			}
			else {
				m_Properties &= ALL & ~TEMPLATE;
			}
		}
		if ((flags & FACE) != 0) {
			m_Face = fis.m_Face;
			// Face is compared with equals so an equal string value counts as the default; a null
			// face falls back to the default and is marked implicit.
			if (m_Face != null) {
				if (!m_Face.equals(m_DefaultFace)) {
					m_Properties |= FACE;
				}
				else {
					m_Properties &= ALL & ~FACE;
				}
			}
			else {
				m_Face = m_DefaultFace;
				m_Properties &= ALL & ~FACE;
			}
		}
		if ((flags & SIZE) != 0) {
			m_Size = fis.m_Size;
			if (m_Size != m_DefaultSize) {
				m_Properties |= SIZE;
			}
			else {
				m_Properties &= ALL & ~SIZE;
			}
		}
		if ((flags & COLOR) != 0) {
			m_Color = fis.m_Color;
			// Any non-null color is explicit; null resets to the default and clears the bit.
			if (m_Color != null) {
				m_Properties |= COLOR;
			}
			else {
				m_Color = m_DefaultColor;
				m_Properties &= ALL & ~COLOR;
			}
		}
		if ((flags & BOLD) != 0) {
			m_Bold = fis.m_Bold;
			if (m_Bold != m_DefaultBold) {
				m_Properties |= BOLD;
			}
			else {
				m_Properties &= ALL & ~BOLD;
			}
		}
		if ((flags & ITALIC) != 0) {
			m_Italic = fis.m_Italic;
			if (m_Italic != m_DefaultItalic) {
				m_Properties |= ITALIC;
			}
			else {
				m_Properties &= ALL & ~ITALIC;
			}
		}
		if ((flags & UNDERLINE) != 0) {
			m_Underline = fis.m_Underline;
			if (m_Underline != m_DefaultUnderline) {
				m_Properties |= UNDERLINE;
			}
			else {
				m_Properties &= ALL & ~UNDERLINE;
			}
		}
		if ((flags & STRIKETHROUGH) != 0) {
			m_Strikethrough = fis.m_Strikethrough;
			if (m_Strikethrough != m_DefaultStrikethrough) {
				m_Properties |= STRIKETHROUGH;
			}
			else {
				m_Properties &= ALL & ~STRIKETHROUGH;
			}
		}
		if ((flags & SUPERSCRIPT) != 0) {
			m_Superscript = fis.m_Superscript;
			if (m_Superscript != m_DefaultSuperscript) {
				m_Properties |= SUPERSCRIPT;
			}
			else {
				m_Properties &= ALL & ~SUPERSCRIPT;
			}
		}
		if ((flags & SUBSCRIPT) != 0) {
			m_Subscript = fis.m_Subscript;
			if (m_Subscript != m_DefaultSubscript) {
				m_Properties |= SUBSCRIPT;
			}
			else {
				m_Properties &= ALL & ~SUBSCRIPT;
			}
		}
		if ((flags & BLINK) != 0) {
			m_Blink = fis.m_Blink;
			if (m_Blink != m_DefaultBlink) {
				m_Properties |= BLINK;
			}
			else {
				m_Properties &= ALL & ~BLINK;
			}
		}
		// Like the other string properties here, anchor uses reference comparison against a null
		// default, so only null clears the bit.
		if ((flags & ANCHOR) != 0) {
			m_Anchor = fis.m_Anchor;
			if (m_Anchor != m_DefaultAnchor) {
				m_Properties |= ANCHOR;
			}
			else {
				m_Properties &= ALL & ~ANCHOR;
			}
		}
		if ((flags & BACKGROUNDCOLOR) != 0) {
			m_BackgroundColor = fis.m_BackgroundColor;
			if (m_BackgroundColor != m_DefaultBackgroundColor) {
				m_Properties |= BACKGROUNDCOLOR;
			}
			else {
				m_BackgroundColor = m_DefaultBackgroundColor;
				m_Properties &= ALL & ~BACKGROUNDCOLOR;
			}
		}
		if ((flags & ANCHORTARGET) != 0) {
			m_AnchorTarget = fis.m_AnchorTarget;
			if (m_AnchorTarget != m_DefaultAnchorTarget) {
				m_Properties |= ANCHORTARGET;
			}
			else {
				m_Properties &= ALL & ~ANCHORTARGET;
			}
		}
		if ((flags & NAME) != 0) {
			m_Name = fis.m_Name;
			if (m_Name != m_DefaultName) {
				m_Properties |= NAME;
			}
			else {
				m_Properties &= ALL & ~NAME;
			}
		}
		if ((flags & PROGRAMMABLE) != 0) {
			m_Programmable = fis.m_Programmable;
			if (m_Programmable != m_DefaultProgrammable) {
				m_Properties |= PROGRAMMABLE;
			}
			else {
				m_Properties &= ALL & ~PROGRAMMABLE;
			}
		}
		if ((flags & ANCHORNAME) != 0) {
			m_AnchorName = fis.m_AnchorName;
			if (m_AnchorName != m_DefaultAnchorName) {
				m_Properties |= ANCHORNAME;
			}
			else {
				m_Properties &= ALL & ~ANCHORNAME;
			}
		}

	}

	/**
	    * Convenience function that calls the two worker
	    * functions to compute all properties.
	    */
	public void computeProperties(RTParagraphBreak pb)
	{
		// Consider class (template) inheritance first
		int tempPropertiesInherited = inheritClassProperties(this, pb);

		// Then scope inheritance
		pb.inheritScopeProperties(this, tempPropertiesInherited);
	}

	/** 
	    * Inherit properties from the template style named by m_Template,
	    * if any, and return the combined set of explicit property flags.
	    */
	private int inheritClassProperties(RTFontStyleInfo fis,
	    RTParagraphBreak pb)
	{
		// Without a template or a resolvable one, only the local explicit flags are returned.
		if (m_Template != null) {
			RTFontStyleInfo fisAncestor = m_Page.getFontStyleTemplate(m_Template,
			    pb);
			if (null != fisAncestor) {
				// take the template's properties not explicitly set here
				fisAncestor.inheritProperties(this, m_Properties);
				return m_Properties | fisAncestor.m_Properties;
			}
		}
		return m_Properties;
	}

	/** 
	    * Inherit the explicit properties of this.
	    *
	    * @param fis       the style info to copy the explicit properties to
	    * @param stopMask  properties that are not copied, e.g. because they
	    * have been explicitly set in the child.
	    *
	    * Only call this function with the ancestor.  Then depending on
	    * each property's bit in m_Properties, the explicit
	    * property is filled.
	    */

	public void inheritProperties(RTFontStyleInfo fis, int stopMask)
	{
		// TEMPLATE is never inherited; only the properties from FACE to ANCHORNAME are copied.
		if ((m_Properties & FACE) != 0 && (stopMask & FACE) == 0) {
			// Copies values only; the receiver's m_Properties is left unchanged.
			fis.m_Face = m_Face;
		}
		if ((m_Properties & SIZE) != 0 && (stopMask & SIZE) == 0) {
			fis.m_Size = m_Size;
		}
		if ((m_Properties & COLOR) != 0 && (stopMask & COLOR) == 0) {
			fis.m_Color = m_Color;
		}
		if ((m_Properties & BOLD) != 0 && (stopMask & BOLD) == 0) {
			fis.m_Bold = m_Bold;
		}
		if ((m_Properties & ITALIC) != 0 && (stopMask & ITALIC) == 0) {
			fis.m_Italic = m_Italic;
		}
		if ((m_Properties & UNDERLINE) != 0 && (stopMask & UNDERLINE) == 0) {
			fis.m_Underline = m_Underline;
		}
		if ((m_Properties & STRIKETHROUGH) != 0
		    && (stopMask & STRIKETHROUGH) == 0) {
			fis.m_Strikethrough = m_Strikethrough;
		}
		if ((m_Properties & SUPERSCRIPT) != 0
		    && (stopMask & SUPERSCRIPT) == 0) {
			fis.m_Superscript = m_Superscript;
		}
		if ((m_Properties & SUBSCRIPT) != 0
		    && (stopMask & SUBSCRIPT) == 0) {
			fis.m_Subscript = m_Subscript;
		}
		if ((m_Properties & BLINK) != 0 && (stopMask & BLINK) == 0) {
			fis.m_Blink = m_Blink;
		}
		if ((m_Properties & ANCHOR) != 0 && (stopMask & ANCHOR) == 0) {
			fis.m_Anchor = m_Anchor;
		}
		if ((m_Properties & BACKGROUNDCOLOR) != 0
		    && (stopMask & BACKGROUNDCOLOR) == 0) {
			fis.m_BackgroundColor = m_BackgroundColor;
		}
		if ((m_Properties & ANCHORTARGET) != 0
		    && (stopMask & ANCHORTARGET) == 0) {
			fis.m_AnchorTarget = m_AnchorTarget;
		}
		if ((m_Properties & NAME) != 0 && (stopMask & NAME) == 0) {
			fis.m_Name = m_Name;
		}
		if ((m_Properties & PROGRAMMABLE) != 0
		    && (stopMask & PROGRAMMABLE) == 0) {
			fis.m_Programmable = m_Programmable;
		}
		if ((m_Properties & ANCHORNAME) != 0
		    && (stopMask & ANCHORNAME) == 0) {
			fis.m_AnchorName = m_AnchorName;
		}
	}

	// Utility functions

	/**
	    * Converts HTML font sizes (1-7) to point sizes.
	    */
	public static int toPointSize(int HTMLSize)
	{
		int pointSize;
		// Sizes outside 1 to 7 fall back to 16 points, the same as size 3.
		switch (HTMLSize) {
			case 1:
				pointSize = 9;
				break;
			case 2:
				pointSize = 12;
				break;
			case 3:
				pointSize = 16;
				break;
			case 4:
				pointSize = 20;
				break;
			case 5:
				pointSize = 26;
				break;
			case 6:
				pointSize = 34;
				break;
			case 7:
				pointSize = 44;
				break;
			default:
				pointSize = 16;
				break;
		}
		return pointSize;
	}

	/** 
	    * Converts point sizes to HTML font sizes (1-7).
	    */

	public static int toHTMLSize(int pointSize)
	{
		int HTMLSize;
		// Inverse of toPointSize by ranges: each point size maps to the smallest HTML size whose
		// point value is at least it, e.g. 14 gives 3 and 100 gives 7.
		if (pointSize <= 9) {
			HTMLSize = 1;
		}
		else if (pointSize <= 12) {
			HTMLSize = 2;
		}
		else if (pointSize <= 16) {
			HTMLSize = 3;
		}
		else if (pointSize <= 20) {
			HTMLSize = 4;
		}
		else if (pointSize <= 26) {
			HTMLSize = 5;
		}
		else if (pointSize <= 34) {
			HTMLSize = 6;
		}
		else {
			HTMLSize = 7;
		}

		return HTMLSize;
	}

	/** 
	    * Query the locally available fonts.
	    */
	public static void getFonts()
	{
		GraphicsEnvironment ge = GraphicsEnvironment
		    .getLocalGraphicsEnvironment();
		// The returned font array is discarded; the call only queries the local graphics
		// environment.
		ge.getAllFonts();
	}

	public static boolean worthCaching(RTFontStyleInfo fsi)
	{

		// Caching is refused when either the ANCHOR or ANCHORTARGET bit is explicitly set.
		return (fsi.m_Properties & NOTWORTHCACHING_BITS) == 0;
	}

}
