/*
 * Holds one shared table of default paragraph and font style templates, keyed by upper-case tag
 * names and built when the static instance is created. Lookups upper-case the requested name and
 * fall back to the P or SPAN template for unknown names. Each template starts as a new info
 * object; only the fields that differ are set, and bits are OR-ed into m_Properties.
 */
package com.syrorio.rt.rteditor;

import java.util.Hashtable;

class RTDefaultStyleTable {

	/**
	 * Created during class initialization, so the tables exist before getDefaultStyleTable is
	 * first called.
	 */
	public static RTDefaultStyleTable m_DefaultStyleTable = new RTDefaultStyleTable();

	public Hashtable	m_ParagraphStyleTemplates;
	public Hashtable	m_FontStyleTemplates;
		
	public String m_DefaultFixedFont;

	public RTDefaultStyleTable() {
		m_ParagraphStyleTemplates = new Hashtable();
		m_FontStyleTemplates = new Hashtable();

		// initFontStyles reads this face, so it must be set before that call, as it is here.
		m_DefaultFixedFont = "Courier";	
		
		initParagraphStyles();
		initFontStyles();
	}

	/**
	 * Example: "pre" finds the PRE template, and an unknown "ul" returns P. The shared template
	 * object itself is returned, so changing it affects every later lookup.
	 */
	public RTParagraphStyleInfo getParagraphStyle(String control_name) {
		String name = control_name.toUpperCase();

		RTParagraphStyleInfo info;
	
		info = (RTParagraphStyleInfo)m_ParagraphStyleTemplates.get(name);
		if (info == null)
			info = (RTParagraphStyleInfo)m_ParagraphStyleTemplates.get("P");

		return info;
	}

	public RTFontStyleInfo getFontStyle(String control_name) {
		String name = control_name.toUpperCase();

		RTFontStyleInfo info;
	
		info = (RTFontStyleInfo)m_FontStyleTemplates.get(name);
		if (info == null) 
			info = (RTFontStyleInfo)m_FontStyleTemplates.get("SPAN");

		return info;
	}

	private void initParagraphStyles() {
		RTParagraphStyleInfo pinfo = addPSInfo("P");	

		pinfo = addPSInfo("BR");
	
		pinfo = addPSInfo("ADDRESS");

		pinfo = addPSInfo("BLOCKQUOTE");

		pinfo = addPSInfo("DIV");

		pinfo = addPSInfo("DFN");

		// LISTING, PLAINTEXT, PRE and XMP turn off word wrap and set bit 0x200.
		pinfo = addPSInfo("LISTING");
		pinfo.m_WordWrap = false;
		pinfo.m_Properties |= 0x200;


		pinfo = addPSInfo("PLAINTEXT");
		pinfo.m_WordWrap = false;
		pinfo.m_Properties |= 0x200;

		pinfo = addPSInfo("PRE");
		pinfo.m_WordWrap = false;
		pinfo.m_Properties |= 0x200;

		pinfo = addPSInfo("XMP");
		pinfo.m_WordWrap = false;
		pinfo.m_Properties |= 0x200;

		// H1 to H7 clear carry-over and set bit 0x400.
		pinfo = addPSInfo("H1");
		pinfo.m_CarryOver = false;
		pinfo.m_Properties |= 0x400;

		pinfo = addPSInfo("H2");
		pinfo.m_CarryOver = false;
		pinfo.m_Properties |= 0x400;

		pinfo = addPSInfo("H3");
		pinfo.m_CarryOver = false;
		pinfo.m_Properties |= 0x400;

		pinfo = addPSInfo("H4");
		pinfo.m_CarryOver = false;
		pinfo.m_Properties |= 0x400;

		pinfo = addPSInfo("H5");
		pinfo.m_CarryOver = false;
		pinfo.m_Properties |= 0x400;


		pinfo = addPSInfo("H6");
		pinfo.m_CarryOver = false;
		pinfo.m_Properties |= 0x400;

		pinfo = addPSInfo("H7");
		pinfo.m_CarryOver = false;
		pinfo.m_Properties |= 0x400;

		pinfo = addPSInfo("JAVACODE");
		pinfo.m_LineSpacing = 1;
		pinfo.m_Properties |= 0x80;
	}


	/**
	 * The bits follow one pairing in every entry: 2 wherever the face is set, 4 wherever the size
	 * is set, 0x10 for bold and 0x20 for italic. For example, KBD sets face and bold and ORs in
	 * 0x12.
	 */
	private void initFontStyles() {
		RTFontStyleInfo finfo = addFSInfo("SPAN");

		finfo = addFSInfo("ADDRESS");
		finfo.m_Italic = true;

		finfo.m_Properties |= 0x20;

		finfo = addFSInfo("BLOCKQUOTE");

		finfo = addFSInfo("DIV");

		finfo = addFSInfo("DFN");
		finfo.m_Italic = true;
		finfo.m_Properties |= 0x20;


		finfo = addFSInfo("LISTING");
		finfo.m_Face = m_DefaultFixedFont;
		finfo.m_Size = 14;
		finfo.m_Properties |= 6;


		finfo = addFSInfo("PLAINTEXT");
		finfo.m_Face = m_DefaultFixedFont;
		finfo.m_Properties |= 2;

		finfo = addFSInfo("XMP");
		finfo.m_Face = m_DefaultFixedFont;
		finfo.m_Properties |= 2;

		finfo = addFSInfo("PRE");
		finfo.m_Face = m_DefaultFixedFont;
		finfo.m_Properties |= 2;



		// Heading sizes fall from 34 for H1 to 8 for H7.
		finfo = addFSInfo("H1");
		finfo.m_Bold = true;
		finfo.m_Size = 34;
		finfo.m_Properties |= 0x14;

		finfo = addFSInfo("H2");
		finfo.m_Bold = true;
		finfo.m_Size = 26;
		finfo.m_Properties |= 0x14;

		finfo = addFSInfo("H3");
		finfo.m_Bold = true;
		finfo.m_Size = 16;
		finfo.m_Properties |= 0x14;

		finfo = addFSInfo("H4");
		finfo.m_Bold = true;
		finfo.m_Size = 14;
		finfo.m_Properties |= 0x14;

		finfo = addFSInfo("H5");
		finfo.m_Bold = true;
		finfo.m_Size = 12;
		finfo.m_Properties |= 0x14;

		finfo = addFSInfo("H6");
		finfo.m_Bold = true;
		finfo.m_Size = 10;
		finfo.m_Properties |= 0x14;

		finfo = addFSInfo("H7");
		finfo.m_Bold = true;
		finfo.m_Size = 8;
		finfo.m_Properties |= 0x14;



		finfo = addFSInfo("STRONG");
		finfo.m_Bold = true;
		finfo.m_Properties |= 0x10;


		finfo = addFSInfo("BIG");
		finfo.m_Bold = true;
		finfo.m_Size = 18;
		finfo.m_Properties |= 0x14;


		finfo = addFSInfo("CITE");
		finfo.m_Italic = true;
		finfo.m_Properties |= 0x20;


		finfo = addFSInfo("CODE");
		
		finfo.m_Face = m_DefaultFixedFont;
		finfo.m_Properties |= 2;


		finfo = addFSInfo("EM");
		finfo.m_Italic = true;
		finfo.m_Properties |= 0x20;


		finfo = addFSInfo("KBD");
		finfo.m_Face = m_DefaultFixedFont;
		finfo.m_Bold = true;
		finfo.m_Properties |= 0x12;

		finfo = addFSInfo("SAMP");
		finfo.m_Face = m_DefaultFixedFont;
		finfo.m_Properties |= 2;

		finfo = addFSInfo("SMALL");
		finfo.m_Size = 14;
		finfo.m_Properties |= 4;


		finfo = addFSInfo("TT");
		finfo.m_Face = m_DefaultFixedFont;
		finfo.m_Properties |= 2;


		finfo = addFSInfo("VAR");
		finfo.m_Face = m_DefaultFixedFont;
		finfo.m_Properties |= 2;


		finfo = addFSInfo("JAVACODE");
		finfo.m_Face = m_DefaultFixedFont;
		finfo.m_Size = 12;
		finfo.m_Properties |= 6;

	}

    /**
     * Stores the info under the exact key given, so names must be upper-case to match the lookups;
     * a repeated name replaces the earlier template.
     */
    private RTParagraphStyleInfo addPSInfo(String template)
    {
	 RTParagraphStyleInfo p = new RTParagraphStyleInfo(null);

		m_ParagraphStyleTemplates.put(template, p);	 
		return p;
    }

    private RTFontStyleInfo addFSInfo(String template)
    {
    		
    	RTFontStyleInfo f = new RTFontStyleInfo(null);

    			m_FontStyleTemplates.put(template, f);
    		
    	return f;
    }

    public static RTDefaultStyleTable getDefaultStyleTable() {
    		return	m_DefaultStyleTable;
    }

}
