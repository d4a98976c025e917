package com.syrorio.rt.rteditor;

/** The RTSubPageInfo class represents a sub page info object.
*/
public class RTSubPageInfo extends RTElement {

	/** Page in HTML mode.
	*/
	public static final int TYPE_URL = 1603;
	/** Page in Text Mode.
	*/
	public static final int TYPE_TEXT = 1604;

	/** Constructor.
	*/
	public RTSubPageInfo(){
	}

	/** Type. TYPE_URL or TYPE_TEXT.
	*/
	public int m_ValueType = TYPE_URL;
	public Object m_Value = null;
	/** Specifies whether the subpage HTML contents will be embedded into 
		this page's table. This works only on text page.
	*/
	public boolean m_EmbedHTMLInTable = true;
	/** Specifies whether this subpage will be generated in HTML generation. 
		This works only on text page.
	*/
	public boolean m_EnableHTMLGeneration = true;

	/** RTPage. If a page is inserted, this is effective in HTML mode.
	*/
	public RTPage m_Page = null;

	/** Copy the value from an another subpageinfo.
		@param another subpageinfo
	*/
	public void copyFrom(RTSubPageInfo info) {
		m_ValueType = info.m_ValueType;
		// m_Value and m_Page are shared with the source object, not duplicated.
		m_Value = info.m_Value;
		m_EmbedHTMLInTable = info.m_EmbedHTMLInTable;
		m_EnableHTMLGeneration = info.m_EnableHTMLGeneration;
		m_Page = info.m_Page;
	}
}
