/*
 * Paragraph style tied to a page that caches its hash code and computes each line's indentation
 * and text width.
 */
package com.syrorio.rt.rteditor;

class RTParagraphStyle extends RTParagraphStyleInfo {

    private int m_HashCode;

    public RTParagraphStyle(RTPage page, RTParagraphStyleInfo style) {
        super(page);
        m_HashCode = 0;
        copy(style);
    }

    public int hashCode() {
        // Zero means not yet computed, so a style whose real hash is zero recomputes it on every
        // call.
        if (m_HashCode == 0)
            m_HashCode = super.hashCode();
        return m_HashCode;
    }

    public void computeBounds(RTLine line) {
        // Indent is list indent times level, one step less for list types 7 and 8, clamped to
        // 0..IdealWidth-64. Example: indent 20 at level 2 gives 40. The first line also subtracts
        // the first-line indentation.
        m_LeftIndentation = 0;
        if (m_ListLevel != 0) {
            m_LeftIndentation +=  m_ListIndent * m_ListLevel;
            if (m_ListType==7 || m_ListType==8)
                m_LeftIndentation -= m_ListIndent;
        }
        if (m_LeftIndentation > line.m_IdealWidth-64)
            m_LeftIndentation = line.m_IdealWidth-64;
        if (m_LeftIndentation < 0)
            m_LeftIndentation = 0;
        if (line.m_FirstParagraphLine)
            line.m_IdealTextWidth = line.m_IdealWidth -
                m_FirstLineIndentation - m_LeftIndentation - m_RightIndentation;
        else
            line.m_IdealTextWidth = line.m_IdealWidth -
                m_LeftIndentation - m_RightIndentation;
    }
}
