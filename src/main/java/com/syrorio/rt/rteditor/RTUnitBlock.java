/*
 * Wraps a single aligned RTUnit as a block so that it can be positioned, drawn and hit-tested like
 * other blocks, and it hands drawing and detection to that unit.
 */
package com.syrorio.rt.rteditor;

class RTUnitBlock extends RTBlock
{
    // data members

    public RTUnit m_Unit = null;

    // data methods

    public RTUnitBlock( RTPage page, RTBlock parent_block )
    {
        super( page, parent_block );
        m_Type = RTUnitTypes.UNITBLOCK;
    }

    // operations

    public RTBlock cloneBlock( RTBlock parent_block )
    {
        RTUnitBlock unit_block = new RTUnitBlock( m_Page, parent_block );
        unit_block.copyFrom( this );
        return unit_block;
    }

    protected void copyFrom( RTUnitBlock unit_block )
    {
       super.copyFrom( unit_block );
       // The clone shares the same unit instance rather than cloning it.
       m_Unit = unit_block.m_Unit;
    }

    public void setAbsOffset( int parent_absox, int parent_absoy )
    {
        // For example, a parent offset of 100 plus a relative offset of 8 gives 108.
        m_AbsXOffset = parent_absox + m_RelXOffset;
        m_AbsYOffset = parent_absoy + m_RelYOffset;
    }

    public void invalidateRect( int x, int y, int w, int h )
    {
        // Ignores the rectangle and marks the whole block as invalid, and draw clears the mark.
        m_Invalidated = true;
    }


    public void draw( RTGraphics graphics )
    {
        m_Unit.draw( graphics, m_AbsXOffset, m_AbsYOffset );
        m_Invalidated = false;
    }

    public void detectObject( RTCommandHandler c, int mod_x, int mod_y )
    {
        // Reports the parent block as the container of the detected unit.
        c.setDetectedUnit( m_ParentBlock, m_Unit, 0 );
    }
}
