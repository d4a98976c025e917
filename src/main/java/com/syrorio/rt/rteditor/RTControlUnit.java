/*
 * A layout unit that shows an embedded control, owning an RTControl built from a control
 * description and the page of its font style. Measuring uses the control's presentation size, as
 * an absolute size plus padding or as a percentage of the space offered. Drawing is passed to the
 * control, and property changes go through setControlProperties, which returns the previous
 * description for undo.
 */
package com.syrorio.rt.rteditor;

class RTControlUnit extends RTUnit
{

	boolean m_Active = false;
	RTControl m_Control = null;
        RTControlInfo m_ControlInfo = null;
	private RTList m_Content = new RTList();


	RTControlUnit(RTControlInfo control, RTFontStyle fontstyle)
	{
		super(fontstyle);
		m_Type = 7;
		m_Attributes = 4;
		// The control is created on the page of the font style, so the font style must already
		// belong to a page.
		m_Control = new RTControl(m_FontStyle.m_Page, control, this);
		m_ControlInfo = m_Control;

	}

	/**
	 * The clone gets its own RTControl built from this unit's control, so later property changes
	 * on one unit do not reach the other.
	 */
	RTUnit cloneUnit(RTBlock block)
	{
		RTControlUnit new_unit = new RTControlUnit(m_Control, m_FontStyle);
		new_unit.m_Attributes = m_Attributes;
		new_unit.m_Name = m_Name;

		new_unit.m_Extender = m_Extender;
		// The extender is shared and told about the clone so it can copy its own state.
		if (m_Extender != null)
			m_Extender.notifyBuiltInTypeClone(this, new_unit);

		return new_unit;
	}

	void draw(RTGraphics g, int x, int y)
	{
		m_Control.draw(g, x, y, m_Width, m_Height);
	}

	/**
	 * Returns a snapshot of the previous properties, or defaults if there was no control, so the
	 * caller can restore them. The passed object is stored as m_ControlInfo and has its percentage
	 * sizes modified in place.
	 */
	RTControlInfo setControlProperties(RTControlInfo control)
	{
		m_ControlInfo = control;
		RTControlInfo oldcontrol = new RTControlInfo(m_FontStyle.m_Page);
		if (m_Control != null)
			oldcontrol.copy(m_Control);

		// percentage sizes are capped at 100
		if (control.m_PresentationWidthUnit == 2
			&& control.m_PresentationWidth > 100)
			control.m_PresentationWidth = 100;
		if (control.m_PresentationHeightUnit == 2
			&& control.m_PresentationHeight > 100)
			control.m_PresentationHeight = 100;
		if (m_Control == null)
			m_Control = new RTControl(m_FontStyle.m_Page, control, this);
		else
			m_Control.setProperties(control);
                // Measures again at once so the unit's width, height and alignment match the new
                // properties.
                measureUnit(0, 0); // restretch
                updateExtender(control.m_Name, control.m_Programmable);
		return oldcontrol;
	}

	/**
	 * A percentage size is scaled against the offered space minus 4, for example 50 percent of a
	 * maxwidth of 404 gives 50*400/100 = 200, and an absolute size gets 2 of padding, so 100
	 * becomes 102.
	 */
	void measureUnit(int maxwidth, int maxheight)
	{
		if (m_Control == null)
			return;
		m_Width = m_Control.m_PresentationWidth;
		m_Height = m_Control.m_PresentationHeight;
		// + padding
		if (m_Control.m_PresentationWidthUnit == RTControlInfo.AGPRESENTATION) m_Width = m_Width * (maxwidth - 4) / 100;
		else m_Width += 2;
		if (m_Control.m_PresentationHeightUnit == RTControlInfo.AGPRESENTATION) m_Height = m_Height * (maxheight - 4) / 100;
		else m_Height += 2;
		m_Alignment = m_Control.m_PresentationAlignment;
		m_Descent = 0;
	}

	void setFontStyle(RTFontStyle fontstyle)
	{
		// A font change is ignored when noModify() reports the unit as unchangeable.
		if (noModify())
			return;
		m_FontStyle = fontstyle;
	}

	/**
	 * Keeps the control's name in step with the unit's new name after an automatic rename.
	 */
	void onAutoRenamed(String oldname, String newname)
	{
		if (m_Control!=null)
		  m_Control.m_Name = newname;
	}
}
