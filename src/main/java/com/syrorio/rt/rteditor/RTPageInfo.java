/*
 * Page-wide settings for background, base font, link colours, title, document base, custom HTML,
 * style sheet, script and processor fields, with defaults set by the field initializers. It
 * extends RTElement, so it can sit in an RTList.
 */
package com.syrorio.rt.rteditor;

public class RTPageInfo extends RTElement
{
	public final static int BGNONE = 0;
	public final static int COLORBG = 1;
	public final static int IMAGEBG = 2;

	public final static RTColor DEFAULT_BACKGROUND_COLOR = RTColor.WHITE;
	public final static RTColor DEFAULT_LINK_COLOR = RTColor.BLUE;
	public final static RTColor DEFAULT_VLINK_COLOR = RTColor.PURPLE;
	public final static RTColor DEFAULT_ALINK_COLOR = RTColor.RED;
	public final static RTColor DEFAULT_TEXT_COLOR = RTColor.BLACK;

	public int m_BackgroundType = COLORBG;
	public RTColor m_BackgroundColor = DEFAULT_BACKGROUND_COLOR;
	public String m_BackgroundImage = null;
	public int m_BaseFontSize = 3;
	public RTColor m_BaseFontColor = DEFAULT_TEXT_COLOR;
	public String m_BaseFontFace = "TimesRoman";

	public RTColor m_LinkColor = DEFAULT_LINK_COLOR;
	public RTColor m_VLinkColor = DEFAULT_VLINK_COLOR;
	public RTColor m_ALinkColor = DEFAULT_ALINK_COLOR;

	public String m_DocBase = null;
	public String m_LinkTarget = null;

	public String m_Title = null;
	public String m_CustomHTML = null;
	public RTTag m_BackgroundSound = null;
	public String m_EmbeddedStyleSheet = null;
	public String m_JavaScript = null;
	public RTTag m_CustomAttributes = null;
	public boolean m_InstallClasses = false;

	public int m_State = 0;
	public int m_ProcessorMethod = 0;
	public int m_ProcessorType = 0;
	public String m_ProcessorAction = null;
	public String m_ProcessorTarget = null;

	public RTPageInfo() {}

	/**
	 * Starts from the field defaults, then takes every value from info through copyFrom.
	 */
	public RTPageInfo( RTPageInfo info )
	{
		copyFrom( info );
	}

	/**
	 * Copies every field declared in this class by reference, so RTColor and RTTag objects end up
	 * shared with info; the inherited prev and next links are left as they were.
	 */
	public void copyFrom( RTPageInfo info )
	{
		m_BackgroundType = info.m_BackgroundType;
		m_BackgroundColor = info.m_BackgroundColor;
		m_BackgroundImage = info.m_BackgroundImage;
		m_BackgroundSound = info.m_BackgroundSound;

		m_BaseFontSize = info.m_BaseFontSize;
		m_BaseFontColor = info.m_BaseFontColor;
		m_BaseFontFace = info.m_BaseFontFace;

		m_LinkColor = info.m_LinkColor;
		m_VLinkColor = info.m_VLinkColor;
		m_ALinkColor = info.m_ALinkColor;

		m_DocBase = info.m_DocBase;
		m_LinkTarget = info.m_LinkTarget;

		m_Title = info.m_Title;
		m_CustomHTML = info.m_CustomHTML;
		m_CustomAttributes = info.m_CustomAttributes;
		m_InstallClasses = info.m_InstallClasses;

		m_EmbeddedStyleSheet = info.m_EmbeddedStyleSheet;
		m_JavaScript = info.m_JavaScript;

		m_State = info.m_State;
		m_ProcessorMethod = info.m_ProcessorMethod;
		m_ProcessorType = info.m_ProcessorType;
		m_ProcessorAction = info.m_ProcessorAction;
		m_ProcessorTarget = info.m_ProcessorTarget;
	}

	/**
	 * The first call stores html as it is; later calls add a newline before it, so appending "a"
	 * and then "b" gives "a" and "b" on two lines.
	 */
	public void appendCustomHTML( String html )
	{
		if ( m_CustomHTML == null )
			m_CustomHTML = html;
		else
			m_CustomHTML = m_CustomHTML + '\n' + html;
	}
}
