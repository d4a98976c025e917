/*
 * RTUnit of type 21 that records its RTWordUnit members in a Vector and counts as free once that
 * set is empty; a clone gets no words.
 */
package com.syrorio.rt.rteditor;

import java.util.Vector;

class RTNamedText extends RTUnit
{
	Vector m_Words = new Vector();

	RTNamedText( RTFontStyle fontstyle )
	{
		super( fontstyle );
		m_Type = 21;
	}

	RTUnit cloneUnit( RTBlock block )
	{
		RTNamedText unit = new RTNamedText( m_FontStyle );

		unit.m_Attributes = m_Attributes;
		unit.m_Name = m_Name;
		unit.m_Extender = m_Extender;

		if ( m_Extender != null )
			m_Extender.notifyBuiltInTypeClone( this, unit );

		return unit;
	}

	boolean isFree()
	{
		return m_Words.size() == 0;
	}

	boolean manageWordUnit( RTWordUnit word )
	{
		if ( !m_Words.contains( word ) )
		{
			// Once the set is non-empty, a word with neighbours on both sides joins only if one of
			// them is already a member.
			if ( m_Words.size() > 0 && word.prev != null && word.next != null )
			{
				if ( !m_Words.contains( word.prev ) && !m_Words.contains( word.next ) )
					return false;
			}
			m_Words.addElement( word );
		}
		return true;
	}

	void unmanageWordUnit( RTWordUnit word )
	{
		if ( m_Words.contains( word ) )
		{
			m_Words.removeElement( word );
		}
	}
}
