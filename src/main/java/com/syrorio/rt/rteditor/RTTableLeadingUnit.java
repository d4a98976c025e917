/*
 * Unit subtype whose constructor sets fixed type and attribute codes; cloneUnit keeps the font
 * style and current attributes.
 */
package com.syrorio.rt.rteditor;

class RTTableLeadingUnit extends RTUnit
{
	RTTableLeadingUnit(RTFontStyle font_style)
	{
		super(font_style);
		this.m_Type = 16;
		this.m_Attributes = 2;
	}

	RTUnit cloneUnit(RTBlock block)
	{
		RTUnit unit = new RTTableLeadingUnit(this.m_FontStyle);
		unit.m_Attributes = this.m_Attributes;
		return unit;
	}
}
