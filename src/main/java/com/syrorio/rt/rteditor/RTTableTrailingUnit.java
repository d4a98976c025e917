/*
 * Marks the end of a table in the unit stream with type 17 and attributes 5; a clone copies only
 * the font style and the attribute flags.
 */
package com.syrorio.rt.rteditor;

class RTTableTrailingUnit extends RTUnit
{
  RTTableTrailingUnit( RTFontStyle font_style )
  {
    super(font_style);
    m_Type      = 17;
    m_Attributes = 5;
  }

  RTUnit cloneUnit( RTBlock block )
  {
    RTUnit unit = new RTTableTrailingUnit( m_FontStyle );
    unit.m_Attributes = m_Attributes;
    return unit;
  }
}
