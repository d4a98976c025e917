/*
 * Holds frame-set display settings as an RTElement and fills them from an RTFrameUnit; the
 * selected frame is kept by its name, not as an object reference.
 */
package com.syrorio.rt.rteditor;

// frame info representation
public class RTFrameInfo extends RTElement
{
	public static final int FRAMEBORDER_DEFAULT = 0;
	public static final int FRAMEBORDER_YES = 1;
	public static final int FRAMEBORDER_NO = 2;

	public RTSubFrameInfo m_RootSubFrameInfo = null;
	public int m_BorderWidth = 1;
	public int m_SubFrameSpacing = 1;
	public RTColor m_SpacingColor = RTColor.GRAY;
	public String m_SelectedFrame = null;
	public int m_FrameBorder = FRAMEBORDER_DEFAULT;

	/**
	 * Copies plain values field by field; m_RootSubFrameInfo is left unchanged by this call.
	 */
	public void copyFrameInfo(RTFrameUnit frameUnit)
	{
		m_BorderWidth = frameUnit.m_BorderWidth;
		m_SubFrameSpacing = frameUnit.m_SubFrameSpacing;
		m_SpacingColor = frameUnit.m_SpacingColor;
		// Only the selected frame's name is kept; a null selection clears the name.
		if (frameUnit.m_SelectedFrame != null) {
			m_SelectedFrame = frameUnit.m_SelectedFrame.m_Name;
		} else {
			m_SelectedFrame = null;
		}
		m_FrameBorder = frameUnit.m_FrameBorder;
	}
}
