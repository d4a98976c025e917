/*
 * A table block in which row index 2 is a detail area that can be hidden. isVisible and
 * isBorderVisible hide that row's cells, computeTableHeight leaves the last row out, and draw
 * paints a background behind the detail region before the normal table drawing. A click that hits
 * nothing inside is attributed to the table unit.
 */
package com.syrorio.rt.rteditor;

class RTViewBlock extends RTTableBlock
{
    private boolean          m_DetailVisible = false; // true when detail space shows
    private RTTableCellBlock m_TwistieCell = null;

    // data methods

    RTViewBlock( RTPage p, RTBlock pb, RTTableUnit tu )
    {
	super( p, pb, tu );

        m_Type = RTUnitTypes.VIEWBLOCK;
	// Overrides the field initializer, so views start with the detail area showing.
	m_DetailVisible = true;
    }

    // methods
    RTTableBlock newTableBlock( RTPage p, RTBlock pb )
    {
	return new RTViewBlock( p, pb, null );
    }

    void draw( RTGraphics g )
    {
	// draw background of the detail area
	int x = m_TableInfo.m_BorderWidth;
	int w = m_Width - 2*m_TableInfo.m_BorderWidth;
        // The detail region starts two cell spacings above the origin of row 2.
        int y = computeRowOriginY(2)-2*m_TableInfo.m_CellSpacing;
	int h = m_Height - y-m_TableInfo.m_BorderWidth-m_TableInfo.m_CellSpacing;
	int absx = (m_AbsXOffset+x);
	int absy = (m_AbsYOffset+y);

	// A zero or negative height paints nothing, and a background colour takes priority over an
	// image.
	if (h>0){
	    if (m_TableInfo.m_BackgroundColor != null)
		g.drawColorBackground( absx, absy, w, h, m_TableInfo.m_BackgroundColor );
	    else if (m_BackgroundImage != null)
		g.drawImageBackground( absx, absy, w, h, m_BackgroundImage );
	}

	super.draw( g );
    }

    void detectObject( RTCommandHandler c, int mod_x, int mod_y )
    {
	super.detectObject( c, mod_x, mod_y );
	// If nothing inside the table was detected, the table unit itself is selected.
	if (c.m_DetectedType == 0)
	    c.setDetectedUnit( m_ParentBlock, m_TableUnit, 0  );
    }

    protected void copyFrom( RTTableBlock tlb )
    {
        super.copyFrom( tlb );

	RTViewBlock vb = (RTViewBlock) tlb;
	m_DetailVisible = vb.m_DetailVisible;
    }


    boolean isVisible( RTTableCellBlock c )
    {
	if (c.m_RowIndex != 2) return true;
	return m_DetailVisible;
    }

    boolean isBorderVisible( RTTableCellBlock c )
    {
	if (c.m_RowIndex != 2) return true;
	return m_DetailVisible;
    }

    void ownerDraw( RTTableCellBlock c, RTGraphics g )
    {
	// the title cell is not drawn
	if (c.m_RowIndex == 1 && c.m_ColumnIndex == 0) return;
    }

    protected void computeTableHeight()
    {
	int rc = m_TableInfo.m_RowCount;
	// Hiding the detail drops the last row. For example, with rows of 20, 20 and 50, a border of 1
	// and spacing of 2, the height is 40+2+6+4=52.
	if (m_DetailVisible == false) rc--;
 	m_Height = 0;
	for (int i=0; i<rc; i++) m_Height += m_RowHeights[i];
	m_Height += 2*m_TableInfo.m_BorderWidth;
	m_Height += m_TableInfo.m_CellSpacing*(rc+1);
	m_Height += rc*2; // for the rules
	if (m_Height < m_TableInfo.m_TableMinHeight) m_Height = m_TableInfo.m_TableMinHeight;
    }

    RTTableInfo setTableProperties( RTTableInfo tlb )
    {
	return super.setTableProperties( tlb );
    }
}
