/*
 * Turns rich-text units into plain text. Words contribute their characters, paragraph breaks
 * become newlines, tabs become tab characters and token units their single character, while other
 * unit types are dropped. writePage writes a page's top-level block and stores the result on the
 * page, and writeUnits writes any unit list for getValue to return. Output accumulates in one
 * StringBuffer for the writer's lifetime.
 */
package com.syrorio.rt.rteditor;

//***********************************************************************************************
//**** RTTextWriter 
//***********************************************************************************************

class RTTextWriter			implements RTiWriter
{
        private RTPage		m_Page = null;
        private	StringBuffer	m_Text = null;


	//*******************************************************************************************
	//***** RTTextWriter 
	//*******************************************************************************************

	public
		RTTextWriter(RTPage page)
	{
		m_Page	= page;
		m_Text	= new StringBuffer();
	}
	
	//*******************************************************************************************
	//***** writePage
	//*******************************************************************************************
	
	public boolean 
		writePage()
	{
		// The page's value is cleared first and set to the whole buffer text once the block is
		// written.
		m_Page.setValueString(null);
		writeTextBlock(m_Page.m_ToplevelBlock);
		m_Page.setValueString(m_Text.toString());

                return true;
	}	
	
	public void
		writeUnits(RTList units)
	{
		// Unlike writeTextBlock, this writes every unit in order, with no leading-break skip and
		// no noModify filter.
		for (RTUnit unit = (RTUnit)units.first; unit != null; unit = (RTUnit)unit.next)
                {
                        writeUnit(unit);
                }
        }
	

	public String
		getValue()
	{
		return m_Text.toString();
	}
	
	//*******************************************************************************************
	//***** writeTextBlock
	//*******************************************************************************************
	 
	private void
		writeTextBlock(RTTextBlock block)
	{
		RTList	units 	= block.m_Units;
		// Assumes the block holds at least one unit, since start.m_Type is read without a null
		// check.
		RTUnit	start 	= (RTUnit)units.first;

		// skip a leading paragraph break
		if (start.m_Type == 2) start = (RTUnit)start.next;
		
		for (RTUnit unit = start; unit != null; unit = (RTUnit)unit.next) 
                {
                        // Units that report noModify are left out of the text.
                        if (!unit.noModify()) 
                        writeUnit(unit);
                }
        }
	
	
	//*******************************************************************************************
	//***** writeUnit
	//*******************************************************************************************
	
	private void
		writeUnit(RTUnit unit)
	{
		// Type codes match the casts: 1 word, 2 paragraph break, 10 tab, 8 token; any other type
		// writes nothing.
		switch (unit.m_Type)
		{
			case 1	: writeWordUnit((RTWordUnit)unit);		break; 
			case 2	: writeParagraphBreak((RTParagraphBreak)unit);	break;
			case 10	: writeTabUnit((RTTabUnit)unit);		break; 
			case 8	: writeTokenUnit((RTTokenUnit)unit);		break;
			
			default : break;
		}
	}		
	//*******************************************************************************************
	//***** writeWordUnit
	//*******************************************************************************************
	
	private void
		writeWordUnit(RTWordUnit unit)
	{
		// Only the first m_Length chars of m_Chars are used, so a zero-length word adds nothing.
		if (unit.m_Length > 0) { m_Text.append(unit.m_Chars, 0, unit.m_Length); }
	}
	
	//*******************************************************************************************
	//***** writeTokenUnit
	//*******************************************************************************************
		
	private void
		writeTokenUnit(RTTokenUnit unit)
	{
		m_Text.append(unit.m_Token);
	}
	
	
	//*******************************************************************************************
	//***** writeParagraphBreak
	//*******************************************************************************************
	
	private void
		writeParagraphBreak(RTParagraphBreak paragraph)
	{
		m_Text.append('\n');
	}

	//*******************************************************************************************
	//***** writeTabUnit
	//*******************************************************************************************
	
	private void
		writeTabUnit(RTTabUnit unit)
	{
		m_Text.append('\t');
	}
}
