/*
 * Records the font styles used for text as run-length entries, then replays them. add folds a
 * repeat of the last plain entry's style into its count, while addParagraph always starts an entry
 * that carries a paragraph style. After reset, getNext and getNextParagraph walk the entries in
 * the order they were added.
 */
package com.syrorio.rt.rteditor;

class RTFontStyleCollection extends RTElement
{
	private RTList m_Collection = new RTList();
	private RTFontStyleCollectable m_CurrentCollectable = null;
	private	int	m_CurrentIndex = 0;

	public RTFontStyleCollection()
	{
	}

	/**
	 * Only the list is cleared; call reset afterwards so the cursor drops any removed entry.
	 */
	public void init()
	{
		m_Collection.removeAllElements();
	}

	public void addParagraph(
		RTFontStyle			fontStyle,
		RTParagraphStyle	paragraphStyle
		)
	{
		RTFontStyleCollectable fontStyleCollectable;

		fontStyleCollectable = new RTFontStyleCollectable();
		fontStyleCollectable.m_FontStyle      = fontStyle;
		fontStyleCollectable.m_ParagraphStyle = paragraphStyle;
		fontStyleCollectable.m_Count = 1;

		m_Collection.addElement( fontStyleCollectable );
	}

	public void add(RTFontStyle fontStyle)
	{
		RTFontStyleCollectable fontStyleCollectable = null;

		fontStyleCollectable =	(RTFontStyleCollectable )
								m_Collection.last;

		// Merge only with a plain entry holding the same style object (identity); entries from
		// addParagraph are never extended.
		if(		( fontStyleCollectable != null )
			&&	( fontStyleCollectable.m_FontStyle == fontStyle )
			&&	( fontStyleCollectable.m_ParagraphStyle == null ) )
		{
			++ fontStyleCollectable.m_Count;
			return;
		}

		fontStyleCollectable = new RTFontStyleCollectable();
		fontStyleCollectable.m_FontStyle = fontStyle;
		fontStyleCollectable.m_Count = 1;

		m_Collection.addElement( fontStyleCollectable );
	}

	public void reset()
	{
		m_CurrentCollectable = (RTFontStyleCollectable )m_Collection.first;
		m_CurrentIndex = 0;
	}

	public boolean hasMore()
	{
		if( m_CurrentCollectable != null )
			return true;

		return false;
	}

	/**
	 * Returns each entry's style count times before moving on: adding A, A, B yields A, A, B, then
	 * null.
	 */
	public RTFontStyle getNext()
	{
		RTFontStyle fontStyle = null;

		if( m_CurrentCollectable == null )
			return fontStyle;

		fontStyle = m_CurrentCollectable.m_FontStyle;

		++ m_CurrentIndex;

		if( m_CurrentIndex >= m_CurrentCollectable.m_Count )
		{
			m_CurrentIndex = 0;
			m_CurrentCollectable = (RTFontStyleCollectable )
									m_CurrentCollectable.next;
		}

		return fontStyle;
	}

	/**
	 * Takes the whole current entry and advances whatever the count; hasMore() must be true, since
	 * the current entry is dereferenced.
	 */
	public RTFontStyleCollectable getNextParagraph()
	{
		RTFontStyleCollectable paragraphStyle = m_CurrentCollectable;

		m_CurrentCollectable = (RTFontStyleCollectable )m_CurrentCollectable.next;
		m_CurrentIndex = 0;

		return paragraphStyle;
	}
}
