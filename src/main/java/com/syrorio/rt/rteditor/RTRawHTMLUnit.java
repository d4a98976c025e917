/*
 * Holds a raw HTML string as an inline unit in the rich-text layout and copies it verbatim when
 * cloned. In an editable page the unit is a fixed "..." placeholder, 20 wider than that text in
 * the system font; on a read-only page it has zero size and draws nothing.
 */
package com.syrorio.rt.rteditor;

class RTRawHTMLUnit extends RTUnit
{
	String m_RawHTML = "";

	RTRawHTMLUnit(RTFontStyle font_style)
	{
		super(font_style);
		m_Type = 11;
		m_Attributes = 5;
		m_Width = RTFontStyle.getSystemFontWidth("...") + 20;
		m_Height = RTFontStyle.getSystemFontHeight();
		if (font_style.m_Page.m_ReadOnly)
		{
			m_Width = 0;
			m_Height = 0;
		}
	}

	RTUnit cloneUnit(RTBlock block)
	{
		RTRawHTMLUnit unit = new RTRawHTMLUnit(m_FontStyle);
		unit.m_RawHTML = m_RawHTML;
		return unit;
	}

	String getRawHTML()
	{
		return m_RawHTML;
	}

	void setRawHTML(String html)
	{
		m_RawHTML = html;
	}

	void draw(RTGraphics graphics, int x, int y)
	{
		if (m_FontStyle.m_Page.m_ReadOnly)
			return;
		graphics.draw3DHexagon(x, y, m_Width, m_Height,
			RTColor.LIGHTYELLOW, RTColor.LIGHTGREY, RTColor.BLACK);
		graphics.drawColoredSystemText("...", x + 5, y + m_Height - 3,
			RTColor.BLACK);
		if (m_Selected)
			m_Line.drawInverseRect(graphics, x, m_Width);
	}

    void setFontStyle(RTFontStyle font_style)
	{
		// A unit that noModify() protects keeps its old font style.
		if (noModify())
			return;
		m_FontStyle = font_style;
    }
}
