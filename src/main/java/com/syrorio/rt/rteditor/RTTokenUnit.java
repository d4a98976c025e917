/*
 * Represents a single-character unit, type 8, measured from its font style when created and again
 * whenever the style changes. draw chooses a color by a fixed priority and highlights the unit
 * when it is selected. cloneUnit builds a fresh unit from the same character and style, then
 * copies attributes, name and extender.
 */
package com.syrorio.rt.rteditor;

//***********************************************************************************************
//**** RTTokenUnit
//***********************************************************************************************

class RTTokenUnit 		extends RTUnit
{
	char 		  	m_Token 		= 0;
	
	//*******************************************************************************************
	//***** RTTokenUnit -
	//*******************************************************************************************

	RTTokenUnit(char token, RTFontStyle font_style)
	{
		super(font_style);
		m_Type = 8;
		m_Token = token;
		measureUnit();
	}

	//*******************************************************************************************
	//***** cloneUnit
	//*******************************************************************************************

	RTUnit 
		cloneUnit(RTBlock block)
	{
		// Building through the constructor means the clone is measured against m_FontStyle on
		// creation.
		RTTokenUnit		unit = new RTTokenUnit(m_Token, m_FontStyle);

		unit.m_Attributes	= m_Attributes;
		unit.m_Name			= m_Name;
		unit.m_Extender		= m_Extender;
		return unit;
	}

	//*******************************************************************************************
	//***** draw
	//*******************************************************************************************

	void 
		draw(RTGraphics graphics, int x, int y)
	{
		// Priority runs noModify gray, then m_Error red, then lexical-context bit 4 green, then
		// bit 2 brown, and only with none of these is the plain style used; a unit with both bits
		// set draws green.
		if (noModify()) m_FontStyle.drawColored(graphics, m_Token, x, y, m_Width, RTColor.GRAY);
		else if (m_Error) m_FontStyle.drawColored(graphics, m_Token, x, y, m_Width, RTColor.RED);
		else if ((m_LexicalContext & 4) != 0)
		{
			m_FontStyle.drawColored(graphics, m_Token, x, y, m_Width, RTColor.GREEN);
		}
		else if ((m_LexicalContext & 2) != 0)
		{
			m_FontStyle.drawColored(graphics, m_Token, x, y, m_Width, RTColor.BROWN);
		}
		else m_FontStyle.draw(graphics, m_Token, x, y, m_Width);

		// The selection highlight covers the unit's width and is drawn only when the unit is on a
		// line.
		if (m_Selected && m_Line != null) 
		{ 
                       m_Line.drawInverseRect(graphics, x, m_Width); 
		}
	}

	//*******************************************************************************************
	//***** measureUnit -
	//*******************************************************************************************

	private void 
		measureUnit()
	{
		m_Width		= m_FontStyle.getTextWidth(m_Token);
		// Height excludes the descent, so m_Height plus m_Descent equals the style's m_TextHeight.
		m_Height 	= m_FontStyle.m_TextHeight - m_FontStyle.m_TextDescent;
		m_Descent	= m_FontStyle.m_TextDescent;
	}

	//*******************************************************************************************
	//***** setFontStyle -
	//*******************************************************************************************

	void 
		setFontStyle(RTFontStyle font_style) 
	{
		// Re-measures because width and height depend on the font style.
		super.setFontStyle(font_style);
		measureUnit();	
	}

}
