package com.syrorio.rt.rteditor;

/**
 * RichText unit for a tab character
 */
class RTTabUnit extends RTUnit
{


	RTTabUnit(RTFontStyle font_style)
	{
		super(font_style);
		m_Type= 10;
	}

	/**
	 * The clone takes only the font style.
	 */
	RTUnit cloneUnit(RTBlock block)
	{
		RTTabUnit	tabunit=	new RTTabUnit(m_FontStyle);
		return tabunit;
	}

}
