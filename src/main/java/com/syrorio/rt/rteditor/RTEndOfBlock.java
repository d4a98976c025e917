/*
 * A unit of type 3 that ends a block; getEndOfParagraph stops on it.
 */
package com.syrorio.rt.rteditor;

class RTEndOfBlock extends RTUnit {
    public RTEndOfBlock(RTFontStyle font_style) {
        super(font_style);
        m_Type = 3;
    }

    /**
     * The copy shares the same font style object and copies the name, extender and attributes.
     */
    public RTUnit cloneUnit(RTBlock block) {
    		RTUnit	unit	= new RTEndOfBlock(m_FontStyle);
    
        unit.m_Name = m_Name;
        unit.m_Extender = m_Extender;
        unit.m_Attributes = m_Attributes;

        return unit;   	
    }
}
