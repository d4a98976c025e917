/*
 * Wraps a table block in a unit so that a table can sit inside the unit stream; measuring,
 * resizing, font style capture and apply, insert and delete notices, and validity checks are all
 * passed on to the block. Because these methods use m_TableBlock without a null check,
 * createTableBlock or cloneUnit must set the block before any of them runs.
 */
package com.syrorio.rt.rteditor;

class RTTableUnit extends RTUnit
{
  /**
   * Unit and block point at each other; createTableBlock and cloneUnit both set the block's
   * m_TableUnit back-link.
   */
  RTTableBlock m_TableBlock;
  
  RTTableUnit( RTFontStyle font_style )
  {
    super(font_style);
    m_TableBlock = null;
    m_Attributes = 4;
    m_Type      = 5;
  }

  /**
   * Clones the block under the given parent and points the new block back at the new unit; the
   * extender is shared, not cloned, and is told about the clone.
   */
  RTUnit cloneUnit( RTBlock block )
  {
    RTTableUnit table_unit = new RTTableUnit(m_FontStyle);
    table_unit.m_TableBlock = (RTTableBlock) m_TableBlock.cloneBlock(block);
    table_unit.m_TableBlock.m_TableUnit = table_unit;
    table_unit.m_Attributes = m_Attributes;
    table_unit.m_Name = m_Name;
    table_unit.m_Extender = m_Extender;
    if ( m_Extender != null )
      m_Extender.notifyBuiltInTypeClone( this, table_unit );
    return table_unit;
  }
  
  void draw( RTGraphics graphics, int position_x, int position_y )
  {
    // intentionally empty
  }
   
  /**
   * Returns an existing block unchanged, so the info is applied only on the first call.
   */
  RTTableBlock createTableBlock( RTBlock parent, RTTableInfo info )
  {
    if ( m_TableBlock != null )
      return m_TableBlock;
    m_TableBlock = newTableBlock( info.m_Type, parent.m_Page, parent );
    m_TableBlock.m_TableUnit = this;
    m_TableBlock.initTableProperties( info );
    return m_TableBlock;
  }

  void measureUnit( int available_width, int available_height )
  {
    m_TableBlock.layoutFull( available_width );
  }
  
  /**
   * Type 4, 1 and 2 select the view, layout and tab panel blocks; any other type gives a plain
   * RTTableBlock.
   */
  RTTableBlock newTableBlock( int type, RTPage page, RTBlock parent )
  {
    switch ( type )
    {
    case 4:
      return new RTViewBlock( page, parent, this );
    case 1:
      return new RTLayoutBlock( page, parent, this );
    case 2:
      return new RTTabPanelBlock( page, parent, this );
    }
    return new RTTableBlock( page, parent, this );
  }

  public void resize( int width, int height, int fullwidth, int fullheight, int resizer )
  {
    m_TableBlock.doResize( width, height, fullwidth, fullheight, resizer );
  }

  void captureFontStyle( RTFontStyleCollection collection )
  {
    super.captureFontStyle( collection );
    m_TableBlock.captureFontStyle( collection );
  }

  void applyFontStyle( RTFontStyleCollection collection )
  {
    super.applyFontStyle( collection );
    m_TableBlock.applyFontStyle( collection );
  }

  void notifyInsert()
  {
    super.notifyInsert();
    m_TableBlock.notifyInsert();
  }

  void notifyDelete()
  {
    super.notifyDelete();
    m_TableBlock.notifyDelete();
  }
  
  void notifyUndelete()
  {
    super.notifyUndelete();
    m_TableBlock.notifyUndelete();
  }

  boolean isValid()
  {
    return m_TableBlock.isValid();
  }
  
}
