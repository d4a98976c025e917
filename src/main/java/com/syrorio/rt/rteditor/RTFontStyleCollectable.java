/*
 * One run entry: a font style, an optional paragraph style, and its repeat count.
 */
package com.syrorio.rt.rteditor;

class RTFontStyleCollectable extends RTElement
{
	public RTParagraphStyle m_ParagraphStyle = null;
	public RTFontStyle		m_FontStyle = null;
	public	int				m_Count = 0;
}
