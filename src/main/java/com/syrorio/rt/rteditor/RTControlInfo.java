/*
 * Holds the description of an embedded control (its name, URL, HTML tag, helper and presentation
 * size, units and alignment), and copy transfers it between instances. RTControlUnit reads the
 * size units to decide between percentage and absolute sizing.
 */
package com.syrorio.rt.rteditor;

import java.net.URL;

public class RTControlInfo extends RTElement
{

	/**
	 * Unit value that RTControlUnit treats as a percentage of the available space, compared
	 * against the width and height unit fields.
	 */
	public static final int AGPRESENTATION = 2;
	public static final int AGPRESENTATION_FORM = 0;
	public static final int AGPRESENTATION_VIEW = 1;

	public String m_Name = null;
	public boolean m_Programmable = false;
	public RTPage m_Page = null;
	public URL m_PageURL = null;
	public String m_Substitution = null;
	public RTTag m_HTMLTag = null;
	public URL m_PresentationURL = null;
	public int m_PresentationType = 0;
	public String m_PresentationSubType = null;
	public boolean m_SpecifySize = false;
	public int m_PresentationWidth = 0;
	public int m_PresentationWidthUnit = 0;
	public int m_PresentationHeight = 0;
	public int m_PresentationHeightUnit = 0;
	public int m_PresentationAlignment = 0;
	public boolean m_usePlugIn = true;
	public boolean m_includeHTMLEdit = true;
	public Object m_Helper = null;

	/**
	 * With a null page the page URL stays null instead of being taken from the page's context
	 * base.
	 */
	public RTControlInfo(RTPage page)
	{
		m_Page = page;
		if (page != null)
			m_PageURL = m_Page.getContextBase();
	}

	/**
	 * Copies every descriptive field but not m_Page, so a copy keeps its own page, and object
	 * fields such as m_HTMLTag and m_Helper end up shared rather than duplicated.
	 */
	public void copy(RTControlInfo inc)
	{
		m_Name = inc.m_Name;
		m_Programmable = inc.m_Programmable;
		m_PageURL = inc.m_PageURL;
		m_Substitution = inc.m_Substitution;
		m_HTMLTag = inc.m_HTMLTag;
		m_Helper = inc.m_Helper;
		m_PresentationURL = inc.m_PresentationURL;
		m_PresentationType = inc.m_PresentationType;
		m_PresentationSubType = inc.m_PresentationSubType;
		m_SpecifySize = inc.m_SpecifySize;
		m_PresentationWidth = inc.m_PresentationWidth;
		m_PresentationWidthUnit = inc.m_PresentationWidthUnit;
		m_PresentationHeight = inc.m_PresentationHeight;
		m_PresentationHeightUnit = inc.m_PresentationHeightUnit;
		m_PresentationAlignment = inc.m_PresentationAlignment;
		m_usePlugIn = inc.m_usePlugIn;
		m_includeHTMLEdit = inc.m_includeHTMLEdit;
	}
}
