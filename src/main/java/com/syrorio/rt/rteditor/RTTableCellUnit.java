/*
 * Provides the unit a table cell block keeps beside its text, tied back to its owning cell;
 * cloning copies attributes, name and extender, and a present extender is told about the copy.
 */
package com.syrorio.rt.rteditor;

class RTTableCellUnit extends RTUnit
{
    RTTableCellBlock m_CellBlock;  // owner of unit

    RTTableCellUnit(RTFontStyle fontStyle, RTTableCellBlock block)
    {
    super(fontStyle);
    m_Type = 20;  // table cell unit
    m_CellBlock = block; 
    }

    RTUnit cloneUnit(RTBlock block)
    {
        RTTableCellUnit cu = new RTTableCellUnit(m_FontStyle, (RTTableCellBlock)block);
        cu.m_Attributes = m_Attributes;
        cu.m_Name = m_Name;
        cu.m_Extender = m_Extender;
        if (m_Extender != null)
            m_Extender.notifyBuiltInTypeClone(this, cu);

        return cu;
    }

}
