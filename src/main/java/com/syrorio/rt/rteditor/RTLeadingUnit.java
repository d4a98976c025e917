/*
 * Minimal unit of type 14 with attributes 2; cloning builds a new one from the same font style and
 * copies its attributes.
 */
package com.syrorio.rt.rteditor;

class RTLeadingUnit extends RTUnit {

    RTLeadingUnit(RTFontStyle font_style) {
        super(font_style);
        
        m_Type = 14;
        m_Attributes = 2;    
        
    }

    RTUnit cloneUnit(RTBlock block) {
        RTUnit unit = new RTLeadingUnit(m_FontStyle);
        unit.m_Attributes = m_Attributes;
        return unit;
    }

}
