package com.syrorio.rt.rteditor;

/** The RTSubframeInfo class represents a subframe info object.
*/
public class RTSubFrameInfo extends RTElement {

	public static final int NOSPLIT = 0;
	public static final int VSPLIT = 1;
	public static final int HSPLIT = 2;

	public static final int SCROLL_AUTO = 0;
	public static final int SCROLL_YES = 1;
	public static final int SCROLL_NO = 2;

	public static final int FRAMEBORDER_DEFAULT = 0;
	public static final int FRAMEBORDER_YES = 1;
	public static final int FRAMEBORDER_NO = 2;

	/** Constructor.
	*/
	public RTSubFrameInfo() {
	}

	/** Parent RTSubFrameInfo.
	*/
	public RTSubFrameInfo m_ParentFrameInfo = null;
	/** This is used if its parent frame is split into several frames.
	*/
	public int m_Size = 0;
	/**
	 * The default unit code 2 is not tied to any named constant shown here.
	 */
	public int m_SizeUnit = 2;
	/** VSPLIT or HSPLIT or NOSPLIT
	*/
	public int m_Split = NOSPLIT;
	/** Name of the frame.
	*/
	public String m_Name = null;
	public String m_Src = null;
	public boolean m_SpecifyMargins = false;
	public int m_MarginWidth = 0;
	public int m_MarginHeight = 0;
	public int m_Scrolling = SCROLL_AUTO;
	/** Flag specifying "NORESIZE".
	*/
	public boolean m_NoResize = false;
	/** Border-width.
	*/
	public int m_BorderWidth = 0;
	/** Frame border width.
	*/
	public int m_FrameSpacing = 0;
	public int m_FrameBorder = FRAMEBORDER_DEFAULT;
	/** Custom attributes.
	*/
	public RTTag m_CustomAttributes = null;
	/** List of the subframes if this frame is to be split into several subframes.
	*/
	public RTList m_SubFramesInfo = new RTList();

	/** m_SubFrameSizes and m_SubFrameSizeUnits are valid only when this
		frame is split into several subframes and m_CustomAttributes is null.
	*/
	public int[] m_SubFrameSizes = null;
	/**
	 * When set, this is indexed in parallel with m_SubFrameSizes; each getter returns 0 for a null
	 * array or an index past the end.
	 */
	public int[] m_SubFrameSizeUnits = null;

	/** Returns the sizes of subframes that this frame is split into.
		@param the index specifying what frame it is
		@return the size of the frame
	*/
	public int getSize(int index) {
		if (m_SubFrameSizes == null)
			return 0;

		if (m_SubFrameSizes.length <= index)
			return 0;
		else
			return m_SubFrameSizes[index];
	}

	/** Returns the size units of subframes that this frame is split into.
		@param the index specifying what frame it is
		@return the size unit of the frame
	*/
	public int getSizeUnit(int index) {
		if (m_SubFrameSizeUnits == null)
			return 0;

		if (m_SubFrameSizeUnits.length <= index)
			return 0;
		else
			return m_SubFrameSizeUnits[index];
	}

	/** This method copies properties of an another subframe. This is used for modifying properties of a frame.
		@param an another subframe
	*/
	public void copyFrom(RTSubFrameInfo info){
		// Only scalar settings are copied. m_ParentFrameInfo, m_Split, m_SubFramesInfo and the
		// subframe size arrays are left untouched, and m_CustomAttributes is shared rather than
		// duplicated.
		m_Size = info.m_Size;
		m_SizeUnit = info.m_SizeUnit;
		m_Name = info.m_Name;
		m_Src = info.m_Src;
		m_SpecifyMargins = info.m_SpecifyMargins;
		m_MarginWidth = info.m_MarginWidth;
		m_MarginHeight = info.m_MarginHeight;
		m_Scrolling = info.m_Scrolling;
		m_NoResize = info.m_NoResize;
		m_BorderWidth = info.m_BorderWidth;
		m_FrameSpacing = info.m_FrameSpacing;
		m_CustomAttributes = info.m_CustomAttributes;
		m_FrameBorder = info.m_FrameBorder;
	}
}
