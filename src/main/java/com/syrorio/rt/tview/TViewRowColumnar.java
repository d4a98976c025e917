package com.syrorio.rt.tview;

import com.syrorio.rt.form.AgButtonGroupManager;
import com.syrorio.rt.form.AgcButtonRaw;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.jform.AgcJRadioButton;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;

public class TViewRowColumnar extends TViewRow {

    protected AgoBandFormat m_bandformatcolumnar;
    
    protected Vector m_cells;

    private boolean m_cellselection;

    // Variables used when user is performing a interactive column size.
    private boolean m_resize;
    private int m_resizexbegin;
    private int m_resizex;
    private int m_resizexlast;
    private long m_lasteventwhen;
    private int m_resizecolumnformatindex;
    private AgoColumnBase m_resizecolumnformat;
    private int m_resizecolumnformatstartwidth;

    private TViewCell m_caretcell;

    // Used to track mouseEnter, mouseExit.
    private TViewCell m_cellentered;

    private AgButtonGroupManager m_buttongroupmanager;
    private ButtonGroup m_buttongroup;
    private Hashtable m_buttoneventhandlers; 
    
    protected TViewSelectionIdentifierColumnar m_selectionidcolumnar =
	new TViewSelectionIdentifierColumnar();
    
    private boolean m_alwaysHighlightWholeRow;

    /** This method initializes this row for a given form/cursor position
	combination.  It is expected to be able to prepare a row in which
	the data may already be displayed as an update/refresh operation.
	If the row has already been initialized, then it doesn't need to
	be recreated.*/
    public void init(TViewDisplay wd, AgoBandFormatBase bandformat,
		     DataCursor cursor, int indentlevel) {
	int i;
	int columncount;
	int currentcolumncount;
	boolean fixedheight;

	AgoColumnBase colformatbase;

 	TViewSelectionIdentifierColumnar oldselectionidcolumnar = null;

	super.init(wd, bandformat, cursor, indentlevel);

	m_bandformatcolumnar = (AgoBandFormat) bandformat;
	m_alwaysHighlightWholeRow = wd.getAgoViewFormat().getAlwaysHighlightWholeRow();

	m_cellselection = cellSelection();

	if (m_cellselection) {
	    m_selectionidcolumnar.setDataCursor(cursor);
 	    // Holds a copy of the cursor's selection id. Each cell found selected below is merged into
 	    // it, and the result is merged back after the loop.
 	    oldselectionidcolumnar = new TViewSelectionIdentifierColumnar(m_selectionidcolumnar.getDataCursor());

	    // Selection and caret are tracked per cell below.
	    setSelected(false);
	    setCaret(false);
	} else {
	    // No selectable cell, the whole row carries selection and caret.
	    m_selectionid.setDataCursor(cursor);

	    setCaret(wd.isCaret(m_selectionid));
	    setSelected(wd.isSelected(m_selectionid));
	}

	int padding = m_bandformatcolumnar.getColumnSpacer();

	//Indent    
	int x = m_bandformatcolumnar.getIndent();

 	// Use fixed row height if asked.
	if (fixedheight = m_bandformatcolumnar.getUseFixedRowHeight()) {
	    setHeight(m_bandformatcolumnar.getFixedRowHeight());
	} else {  
	    // Otherwise the cells raise the height as needed.
	    setHeight(0);
	}

	columncount = m_bandformatcolumnar.getColumnCount();

	// If previously initialized, the vector contains the previous columns.
	// The control INSTANCES are reused.
	if (m_cells != null) {
	    currentcolumncount = m_cells.size();
	    Assert.isTrue (currentcolumncount == columncount, 
			   "TView Reuse Error.");
	    
	    // Check for the reuse problem, for non-debug mode.
	    if (currentcolumncount != columncount) {
		m_cells = new Vector(columncount);
		currentcolumncount = 0;
	    }

	} else {

	    currentcolumncount = 0;
	    m_cells = new Vector(columncount);
	}

	for (i = 0; i < columncount; i++) {	    

	    colformatbase = m_bandformatcolumnar.getColumnFormat(i);

	    // If reusing an existing row.
	    TViewCell cell;

	    // Reused cells are re-bound to this row and index. Indices past the old count get new
	    // cells from their column format.
	    if (i < currentcolumncount) {
		// Take the existing column, and set it up to
		// represent this datacursor.  The cell will
		// do the work of whether the contents are the
		// same as previously.
		cell = (TViewCell) m_cells.elementAt(i);  

		cell.init(this, i);
	    } else {
		// Allocate a new column.
		cell = colformatbase.instantiateTViewCell(colformatbase, this, i);
		Assert.isNonNull(cell, "Unable to instantiate new cell " + i + " " + colformatbase);
		// A cell that fails to instantiate is skipped, which leaves later cells at lower indices
		// than their columns.
		if (cell != null) {
		    m_cells.addElement(cell);
		}
	    }
	    if (cell != null) {
		// Visible column.
		if (!colformatbase.getHidden()) {
		    if (m_cellselection) {
			// Does view selection have any part of this cell.
			m_selectionidcolumnar.selectCell(i,false);	    
			if (wd.isSelected(m_selectionidcolumnar)) {
			    // Current (external) selection?
			    oldselectionidcolumnar.merge(m_selectionidcolumnar);
			    cell.setSelected(true);
			    setSelected(true);
			}
			// Does view caret have any part of this cell.
			if (wd.isCaret(m_selectionidcolumnar)) {
			    setCaret(m_selectionidcolumnar);
			}
		    }
		    // Each visible column adds its width plus a spacer on each side. The row width is
		    // indent + sum(width + 2 * spacer).
		    x += cell.getDisplayWidth() + (padding <<1);
		    checkHeight(cell);
		}
	    }
	}

	if (m_cellselection) {
	    // -1 clears the per-cell mark that was used for probing, before the accumulated selection
	    // is merged back.
	    m_selectionidcolumnar.selectCell(-1, false);
	    // Should now have composite selection id for all the selected cells.
	    m_selectionidcolumnar.merge(oldselectionidcolumnar);
	}
	// Set our width.
	setWidth(x);
    }

    public void prepareForReuse() {
	int i,size;
	TViewCell tc;

	size = m_cells.size();
	for(i = 0; i < size; i++) {
	    tc = (TViewCell) m_cells.elementAt(i);
	    tc.prepareForReuse();
	}
 	m_caretcell = null;
	m_cellentered = null;

	super.prepareForReuse();
    }

    /* When a screen scrolls the controls may no longer be on the screen.
       This routine tells each visible cell that it is off screen, so it
       won't draw itself.
    */
    public void offScreen() {
	int i,size;
	TViewCell tc;

	size = m_cells.size();
	for(i = 0; i < size; i++) {
	    tc = (TViewCell) m_cells.elementAt(i);
	    if (!tc.hidden()) {
		tc.offScreen();
	    }
	}
    }

    /** Reposition this row to the specified (x,y) position.  Basically
	this makes sure the row is drawn at the proper location on the
	screen, based on the specified parameters that are supposed to
	mirror the band formatting necessary to display the value, label,
	etc, whatever.*/
    public void draw(Graphics g,
		     Rectangle displayarea,
		     int xoffset,int yoffset,
		     int width, 
		     boolean hscrolling) {
	int i;
	int size, x, y, xi, width0;
	int rowheight, totalheight;
	TViewCell tc;
	int padding;
	Rectangle cliprectangle;
	boolean cellselection,usegraphics;
	
  	// The background and highlight fill at least the visible width, so a short row still paints to
  	// the right edge.
  	width0 = Math.max(width, getWidth());
	padding = m_bandformatcolumnar.getColumnSpacer();
  	rowheight = getHeight();

  	totalheight = totalHeight();

	// Cells draw their own highlight only when cell selection is on, whole-row highlight is off,
	// and either a caret cell exists or the selected cell is of a kind that highlights alone.
	if (m_cellselection
	    && !m_alwaysHighlightWholeRow) {
	    cellselection = true;
	    if ((m_caretcell != null) || highlightSelectedCellOnly())
		usegraphics = true;
	    else
		usegraphics = false;
	} else {
	    cellselection = false;
	    
	    usegraphics = false;
	}

	if (g != null) {
	    if (!m_bandformatcolumnar.getTransparent()) {
		g.setColor(m_bandformatcolumnar.getBackgroundColor());
		g.fillRect(xoffset, yoffset, 
			   viewDisplay().view().designMode() ? getWidth() : width0, 
			   totalheight);
	    }
	}

	// Highlight the whole row unless individual cells carry the
	// caret or the highlighting.
	if (!cellselection || !usegraphics) {
	    if (g != null && getSelected()) {
		if (haveFocus()) {
		    g.setColor(viewFormat().getCaretColor());
		    g.fillRect(xoffset, yoffset, width0, totalheight);
		} else {
		    g.setColor(GC.OurLightGray2);
		    g.fillRect(xoffset, yoffset, width0, totalheight);
		}
	    }
	}

	cliprectangle = new Rectangle();

	cliprectangle.y = yoffset;
	cliprectangle.height = totalheight;

	size = m_cells.size();

	// Position vertically.
	y = yoffset + (totalheight - rowheight) / 2;
	x = m_bandformatcolumnar.getIndent();
	xi = xoffset + x;

	for (i = 0; i < size; i++) {
	    tc = (TViewCell) m_cells.elementAt(i);
	    if (!tc.hidden()) {

		cliprectangle.x = xi;
		cliprectangle.width = tc.getDisplayWidth() + (padding<<1);

		tc.draw(g, xi + padding, y, rowheight, cliprectangle, false);
		x += cliprectangle.width;
		xi = xoffset + x;

	    }

	}

	if (g != null) {
	    if (!cellselection ||
		!usegraphics) {
		if (getCaret()) {
		    g.setColor(GC.TViewSelectionColor);
		    g.drawRect(xoffset, yoffset, width0 - 1, totalheight -1);
		}
	    }
	}
    }

    public void mouseMoved(MouseEvent e, int x, int y) {

	// Find out if user is positioned to click to begin drag.

	TViewCell tc;

	// Are we over a boundary AND is the column being sized resizable.
	int z;
	// Resize handling applies when the whole view is resizable, or when the cell under the cursor
	// has a resizable column format.
	if (viewDisplay().viewFormat().getResizable()
	    || isColumnFormatResizable(x,y)) {
	    z = mapCursorToCellSizer(x,y);
	} else {
	    z = -1;
	}

	if (z != -1) {
	    // Entering the sizer gap counts as leaving the cell, so the cell does not keep hover state
	    // while the resize cursor shows.
	    if (m_cellentered != null) {
		m_cellentered.mouseExited(e, x - getCellOffset(m_cellentered), y);
		m_cellentered = null;
	    }
	    viewDisplay().setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
	} else {

	    viewDisplay().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

	    // We are not on the sizer, possibility we are in a cell.
	    tc = mapCursorToCell(x, y);

	    if (tc != null) {
		z = x - getCellOffset(tc);
	    } else {
		z = x;
	    }

	    // Exit and enter are sent only when the hovered cell changes, and the old cell always gets
	    // its exit before the new cell gets its enter.
	    if (m_cellentered != tc) {
		// We were previously in a cell.
		if (m_cellentered != null) {
		    m_cellentered.mouseExited(e, x - getCellOffset(m_cellentered), y);
		}
		m_cellentered = tc;
		if (m_cellentered != null) {
		    m_cellentered.mouseEntered(e, z, y);
		}
	    }

	    if (tc != null) {
		tc.mouseMoved(e, z, y);
	    }
	}
    }

    public void mouseEntered(MouseEvent e, int x, int y) {
	// Do nothing, until we figure out in which cell this happens.
    }

    public void mouseExited(MouseEvent e, int x, int y) {
	// User is moving out the RowHeader without going
	// into another row.
	if (m_cellentered != null) {
	    m_cellentered.mouseExited(e, x - getCellOffset(m_cellentered), y);
	    m_cellentered = null;
	}
    }


    public boolean mousePressed(MouseEvent e, int x, int y) {
	TViewCell tc;
	int z;
	boolean extendselection, toggleselection;
	
	int modifiers = e.getModifiers();

	toggleselection = (modifiers & InputEvent.CTRL_MASK) != 0;
	extendselection = (modifiers & InputEvent.SHIFT_MASK) != 0;

	// Right button without the left button.
	boolean rightbutton = (modifiers & InputEvent.BUTTON3_MASK) != 0 &&
	    (modifiers & InputEvent.BUTTON1_MASK) == 0;

	// A right click on an already selected row leaves the caret
	// and the selection as they are.
	
	if (viewDisplay().viewFormat().getResizable()
	    || isColumnFormatResizable(x,y)) {
	    z = mapCursorToCellSizer(x,y);
	} else {
	    z = -1;
	}

	// If we're on the column sizer boundary cell.
	if (z != -1) {
	    // Capture makes this row receive the drag and release even when the pointer leaves it.
	    // m_resize must be set before any drag arrives.
	    viewDisplay().rowMouseCapture(this);
	    // from now until mouseUp only this row will get mouse events.

	    m_resizecolumnformatindex = z;
	    m_resizecolumnformat = 
		(AgoColumnBase) m_bandformatcolumnar.getColumnFormat(m_resizecolumnformatindex);
	    m_resizecolumnformatstartwidth = m_resizecolumnformat.getDisplayWidth();
	    m_resize = true;
	    m_resizexlast = m_resizex = m_resizexbegin = x;
	    m_lasteventwhen = e.getWhen();
	    return true;
	}

	viewDisplay().requestFocus();

	tc = mapCursorToCell(x, y);

	if (tc == null) {
	    if (!m_cellselection) {
		// No cell is selectable, they aren't on selectable part
		// of CURRENT row.
		if (!viewDisplay().noCaret()) {
		    // A right click on a row that is already selected keeps the current selection, so a
		    // context action applies to the whole selection.
		    if (!(rightbutton && isSelected(dataCursor()))) {
			viewDisplay().setCaret(this, super.getSelectionIdentifier(),
					       true, toggleselection, extendselection);
		    }
		}
		return false;
	    } else {
		// Take the first selectable cell, if one exists.  We know
		// tc == null at this point.
		tc = getNextSelectableCell(tc);
		if (tc == null) {
		    // No selectable cells.
		    return false;
		}
		// Past the first selectable cell, take the last one.
		if (getCellOffset(tc) <= x) {
		    TViewCell next = tc;
		    while ((next = getNextSelectableCell(next)) != null) {
			tc = next;
		    }
		}
	    }
	}

	if (!viewDisplay().noCaret()) {
	    TViewSelectionIdentifierColumnar viewdetails =
		new TViewSelectionIdentifierColumnar(dataCursor(), cellIndex(tc));
	    // The hook can veto the click. A false return consumes the event before the caret or the
	    // cell sees it.
	    if (!viewDisplay().view().mouseDownHook(e, viewdetails)) {
		return true;
	    }
	}

	// Clicked on the header?
	if (this == viewDisplay().headerRow()) {
	    int ci = cellIndex(tc);

	    AgoHeaderRowClick erc = 
		new AgoHeaderRowClick(m_bandformatcolumnar, ci, e);
	    viewDisplay().view().fireAgiViewEvent(TView.TVE_HEADER_ROW_CLICK, e.getModifiers(), erc);
	    return true;
	}

	if (!viewDisplay().noCaret()) {
	    if (m_cellselection) {
		// Specify a caret and/or selection. Needs to update
		// if no selected change.
		viewDisplay().setCaret(this, 
				       new TViewSelectionIdentifierColumnar(dataCursor(),
									    cellIndex(tc)),
				       true, toggleselection, extendselection);
	    } else {
		if (rightbutton && isSelected(dataCursor())) {
		    return false;
		}
		viewDisplay().setCaret(this, super.getSelectionIdentifier(), true, toggleselection, extendselection);
	    }
	}
	// tc is non-null here, because every null path above has already returned. Cell coordinates
	// are relative to the cell's left edge.
	return tc.mousePressed(e, x - getCellOffset(tc), y);
    }

    private boolean isSelected(DataCursor dc) {
	Enumeration e = viewDisplay().getRowEnumerator();
	DataCursor testdc;

	while(e.hasMoreElements()) {
	    testdc = (DataCursor)e.nextElement();
	    if (testdc != null && testdc.equals(dc)) {
		return true;
	    }
	}
	return false;
    }

    public void mouseDragged(MouseEvent e, int x, int y)  {
	if (m_resize) {
	    long when = e.getWhen();
	    
	    // Drag events not newer than the last one handled are dropped, so a stale or duplicate
	    // event cannot move the width back.
	    if (when > m_lasteventwhen) {
		m_lasteventwhen = when;
		m_resizex = x;
		doResize();
	    }
	}
    }

    public boolean mouseReleased(MouseEvent e, int x, int y) {

	if (m_resize) {

	    // Capture is released before the final resize so later mouse events go back to normal
	    // routing. The scroll bars are updated once here, not on every drag.
	    viewDisplay().rowMouseCapture(null);

	    m_resizex = x;
	    doResize();

	    viewDisplay().updateScrollBars();

	    m_resize = false;

	    return true;

	} else {
	    // Let them have the event so they can initiate a drag operation or
	    // just a release.
	    return false;
	}
    }

    /** Actually perform mouse sizing. */
    private final void doResize() {
	int ww;
	TView vv;

	vv = viewDisplay().view();

	// No work is done when x has not changed since the last applied resize. This avoids a full
	// view resize and a width-changed event on each repeat.
	if (m_resizexlast == m_resizex)
	    return;

	m_resizexlast = m_resizex;
	// Moved user mouse position in X direction from m_resizexbegin to m_resizex.
	ww = m_resizecolumnformatstartwidth + (m_resizex - m_resizexbegin);
	// The width is clamped to 8 pixels so a column dragged past its left edge stays grabbable.
	if (ww < 8) {
	    ww = 8;
	}

	// Apply the new width and keep the other grid bands in step.
	m_resizecolumnformat.setWidth(ww);
	AgoBandFormat.synchronizeGridBands(viewFormat(), m_bandformatcolumnar, m_resizecolumnformatindex, ww, vv.designMode());

	viewDisplay().resize(true);

	// Performed the resize.
	vv.fireAgiViewEvent(TView.TVE_ROW_COLUMN_RESIZE, 0,
			     new TViewColumnWidthChanged(m_bandformatcolumnar, 
						       m_resizecolumnformatindex,
						       m_resizecolumnformatstartwidth, 
						       ww));

    }

    /** Find the cell that the user is hovering over. */
    public TViewCell mapCursorToCell(int x, int y) {
	int size, i, xi, xd, padding;
	TViewCell tc;

	size = m_cells.size();
	// padding is the width of the leading edge.
	padding = m_bandformatcolumnar.getColumnSpacer();

	xi = padding + m_bandformatcolumnar.getIndent();

	// The loop stops as soon as xi passes x, so cells to the right of the cursor are never
	// visited. A cursor inside the indent or the leading spacer returns null.
	for(i = 0; xi < x && i < size; i++) {
	    tc = (TViewCell) m_cells.elementAt(i);
	    if (!tc.hidden()) {
		xd = xi + tc.getDisplayWidth() + (padding << 1);
		// Each slot spans the cell width plus a spacer on both sides, and the shared edge counts
		// as inside. With spacer 2 and a cell 40 wide starting at xi 12, x from 12 to 56 hits this
		// cell.
		if (x >= xi && x <= xd) {
		    return tc;
		}
		xi = xd;
	    }
	}
	// Might still be in the leading edge, but no cell.
	return null;
    }

    /** Find the index of the cell whose sizing gap is under the cursor, or -1. */
    public int mapCursorToCellSizer(int x, int y) {
  	int i, size, xi, xd, padding;
	TViewCell tc;

	size = m_cells.size();
	// padding is the width of the leading edge.
	padding = m_bandformatcolumnar.getColumnSpacer();

	xi = padding + m_bandformatcolumnar.getIndent();
	for(i = 0; xi < x && i < size; i++) {
	    tc = (TViewCell) m_cells.elementAt(i);
	    if (!tc.hidden()) {

		xd = xi + tc.getDisplayWidth();

		// The sizer gap is the area after the cell's content, two spacers wide. For a cell at xi
		// 12 that is 40 wide, x from 52 to 56 starts a resize of this column.
		if (x >= xd && x <= xd + (padding << 1)) {
		    return i;
		}
		xi += tc.getDisplayWidth() + (padding << 1);
	    }
	}
	return -1;
    }

    /* Returns the position of the left edge of this cell. */
    public final int getCellOffset(TViewCell cell) {
	// NOT unless visible.
	Assert.isFalse(cell.hidden(), "Unable to return cell offset for hidden cell.");
	
	// A hidden cell has no position. 0 is also returned for a cell not in this row.
	if (cell.hidden()) {
 	    return 0;
 	}
	int i, xi, size;
	TViewCell tc;

	xi = m_bandformatcolumnar.getColumnSpacer();
	xi += m_bandformatcolumnar.getIndent();
	size = m_cells.size();
	for(i = 0; i < size; i++) {
	    tc = (TViewCell) m_cells.elementAt(i);
	    if (tc == cell) {
		return xi;
	    }
	    if (tc.hidden()) {
		continue;
	    }
	    xi += tc.getDisplayWidth() + (m_bandformatcolumnar.getColumnSpacer() << 1);
	}
	return 0;
    }

    /** Handles tab and the left/right arrow keys, which move the caret
	between the cells of this row.
    */
    public boolean keyDown(KeyEvent e, int key) {
 	int modifiers = e.getModifiers();

	boolean shift = ((InputEvent.SHIFT_MASK & modifiers) != 0);
	boolean ctrl = ((InputEvent.CTRL_MASK & modifiers) != 0);

	TViewCell tc;
	int keypressed = key;

	// Arrow keys move the caret only in cell selection mode. They return false at either end so
	// the view can handle the key.
	switch(keypressed) {
	case KeyEvent.VK_TAB:
	    return tabPressed(shift);
	case KeyEvent.VK_RIGHT:
	case KeyEvent.VK_LEFT:
	    if (!m_cellselection) {
		break;
	    }
	    if (keypressed == KeyEvent.VK_LEFT) {
		tc = getPrevSelectableCell(m_caretcell);
	    } else {
		tc = getNextSelectableCell(m_caretcell);
	    }
	    if (tc == null) {
		break;
	    }
	    viewDisplay().setCaret(this, new TViewSelectionIdentifierColumnar(dataCursor(), cellIndex(tc)),
				   true, ctrl, shift);
	    return true;
	default:
  	    return false;
	}
	return false;
    }

    public boolean tabPressed(boolean shift) {
	TViewCell tc;
	if (!m_cellselection) {
	    return false;
	}
	if (!shift) {
	    tc = getNextTabstopCell(m_caretcell);
	} else {
	    tc = getPrevTabstopCell(m_caretcell);
	}
	if (tc == null) {
	    return false;
	}

	// Tab into a text editor focuses its control and selects its text before the caret moves.
	if (tc instanceof TViewCellTextEditor) {
	    ((TViewCellTextEditor)tc).getControl().requestFocus();
	    ((TViewCellTextEditor)tc).getControl().selectAll();
	}
	viewDisplay().setCaret(this,  new TViewSelectionIdentifierColumnar(dataCursor(), cellIndex(tc)),
			       true, false, false);
	return true;
    }

    // Used to drag and drop row-heading..
    public boolean okayToDrag(int x, int y) {
	// Not okay to drag on a resizable cell BOUNDARY.
	if (viewDisplay().viewFormat().getResizable()
	    || isColumnFormatResizable(x,y)) {
	    if (mapCursorToCellSizer(x,y) != -1) {
		return false;
	    }
	}
	return true;
    }

    private boolean isColumnFormatResizable(int x, int y) {
	boolean resizable = false;
	TViewCell cell = mapCursorToCell(x,y);

	if (cell != null) {
	    resizable = cell.getColumnFormat().getResizable();
	}
	return resizable;
    }

    public String getProperty(String name) {
	Object value;
	value = dataCursor().getProperty(name);
	if (value == null) {
	    return null;
	}
	if (value instanceof String) {
	    return (String)value;
	} else {
	    return value.toString();
	}
    }

    /** Return the font scale for this row*/
    public int getFontScalePointDelta() {
	// The font delta grows linearly with depth. At indent level 3 with a delta of 2 it is 6.
	return indentLevel() * m_bandformatcolumnar.getFontScalePointDelta();
    }

    public void resize() {
  	multiColumnUpdate(TViewRowColumnar.UPDATE_RESIZE);
    }

    /** This row gets an image update, probably via TViewCell.*/
    public void imageUpdate(Image img, int infoflags, 
			    int x, int y, 
			    int width, int height) {
	int i;
	int size;
	TViewCell tc;

	size = m_cells.size();
	for(i = 0; i < size; i++) {
	    tc = (TViewCell) m_cells.elementAt(i);
	    tc.imageUpdate(img, infoflags, x, y, width, height);

	    if (tc.hidden()) {
		continue;
	    }

	    checkHeight(tc);
 	}
    }

    /**
     * Grows only. The height is reset before the cells are measured, so this yields the height of
     * the tallest visible cell. A fixed row height is never changed.
     */
    private void checkHeight(TViewCell tc) {
	int h;
	if (!m_bandformatcolumnar.getUseFixedRowHeight()) {

	    h = tc.height();

	    if (h > getHeight()) {
		// Adjust our height upwards.
		setHeight(h);
	    }
	}
    }

    public int getWidth() {
	int i,size;
	TViewCell tc;
	int x;
	x = m_bandformatcolumnar.getIndent();
	size = m_cells.size();
	for(i = 0; i < size; i++) {
	    tc = (TViewCell) m_cells.elementAt(i);
	    if (!tc.hidden()) {
		x += tc.getDisplayWidth() +
  		     (m_bandformatcolumnar.getColumnSpacer() << 1);
	    }
	}
	return x;
    }

    /** Reformat column widths just in case something changed. */
    public void reformat() {
  	multiColumnUpdate(TViewRowColumnar.UPDATE_REFORMAT);

	super.reformat();
    }

    public void refreshState() {
	multiColumnUpdate(TViewRowColumnar.UPDATE_REFRESH_STATE);
    }

    private static final int UPDATE_RESIZE = 1;
    private static final int UPDATE_REFORMAT = 2;
    private static final int UPDATE_REFRESH_STATE = 3;

    // Updates every cell, then recomputes the row height and width.
    private final void multiColumnUpdate(int type) {
	int i,size,x;
	TViewCell tc;
	boolean fixedheight;
	
	// Use fixed row height if asked.
	if (fixedheight = m_bandformatcolumnar.getUseFixedRowHeight()) {
	    setHeight(m_bandformatcolumnar.getFixedRowHeight());
	} else {
	    // Otherwise the cells raise the height as needed.
	    setHeight(0);
	}

	x = m_bandformatcolumnar.getIndent();

	size = m_cells.size();

 	for(i = 0; i < size; i++) {
	    tc = (TViewCell) m_cells.elementAt(i);
	    switch (type) {
	    case TViewRowColumnar.UPDATE_RESIZE:
		tc.resize();
		break;
	    case TViewRowColumnar.UPDATE_REFORMAT:
		tc.reformat();
		break;
	    case TViewRowColumnar.UPDATE_REFRESH_STATE:
		tc.refreshState();
		break;
	    default:
		break;
	    }
	    if (tc.hidden()) {
		continue;
	    }

	    checkHeight(tc);
	    
	    x += tc.getDisplayWidth()
		+ (m_bandformatcolumnar.getColumnSpacer() << 1);
  	}

	setWidth(x);
    }
    
    /** Refreshes the selected state of this row and its cells from the view.*/
    public void updateSelection() {
	if (!m_cellselection) {
	    m_selectionid.setDataCursor(dataCursor());
	    setSelected(viewDisplay().isSelected(m_selectionid));
	} else {
	    int i, size;
	    TViewCell tc;
	
	    setSelected(false);

	    size = m_cells.size();
	    m_selectionidcolumnar.setDataCursor(dataCursor());
	
	    for(i = 0; i < size; i++) {
		tc = (TViewCell) m_cells.elementAt(i);
		// Does view selection have any part of this cell.
		m_selectionidcolumnar.selectCell(i, false);

		if (viewDisplay().isSelected(m_selectionidcolumnar)) {
		    // Current (external) selection?
		    tc.setSelected(true);
		    setSelected(true);
		} else {
		    tc.setSelected(false);
		}
	    }
	}
    }

    /**
     * True when at least one column is both selectable and visible. That decides whether the row
     * or its cells carry selection and caret.
     */
    public boolean cellSelection() {
	int i,size;	
	size = m_bandformatcolumnar.getColumnCount();
	for(i = 0; i < size; i++) {
	    AgoColumnBase cf = (AgoColumnBase) m_bandformatcolumnar.getColumnFormat(i);
	    if (cf.getSelectable() && !cf.getHidden()) {
		return true;
	    }
	}
	return false;
    }
    
    /** Get the total height of this row: the row height plus the
     * inter-row spacer. */
    public int totalHeight() {
  	return getHeight() + m_bandformatcolumnar.getInterRowSpacer();
    }
    
    /** For debugging only.*/
    public String toString() {
	int i,size;
	TViewCell c;
	String s = new String("Row ");
	if (m_cells == null) {
	    s += "(empty)";
	} else {
	    size = m_cells.size();
	    for(i = 0; i < size; i++) {
		c = (TViewCell) m_cells.elementAt(i);
		s += c.toString();
	    }
	}
	return s;
    }

    public TViewCell getNextTabstopCell(TViewCell tc) {
	return getNextCell(tc, 1);
    }
    public TViewCell getNextSelectableCell(TViewCell tc) {
	return getNextCell(tc, 2);
    }

    /**
     * type 1 finds tabstops and type 2 finds selectable cells. A null start scans from the first
     * cell. A cell not in this row yields null.
     */
    private final TViewCell getNextCell(TViewCell tc, int type) {
	int i,size;
	size = m_cells.size();

	if (tc == null) {
	    // Return 1st cell.
	    i = 0;
	} else {
	    i = m_cells.indexOf(tc);   	
	    if (i == -1) {
		return null;
	    }
	    i++;  // next cell.
	}
	for(; i < size;i++) {
	    TViewCell ct = (TViewCell) m_cells.elementAt(i);
	    if (!ct.hidden()) {
		if ((type == 1) && (ct.getColumnFormat().getTabstop())) { // tabstop
		    return ct;
		}
		if ((type == 2) && ct.getColumnFormat().getSelectable()) {
		    return (ct);
		}
	    }
	}
	return null;
    }
    public TViewCell getPrevTabstopCell(TViewCell tc) {
	return getPrevCell(tc, 1);
    }
    public TViewCell getPrevSelectableCell(TViewCell tc) {
	return getPrevCell(tc, 2);
    }
    
    /**
     * Mirror of getNextCell. A null start scans from the last cell.
     */
    private final TViewCell getPrevCell(TViewCell tc, int type) {
	int i,size;
	TViewCell ct;
	size = m_cells.size();

	if (tc == null) {
	    // Return last cell.
	    i = size - 1;
	} else {
	    i = m_cells.indexOf(tc);
	    if (i == -1) {
		return null;
	    }
	    i--;  // prev cell.
	}
	for(; i >= 0; i--) {
	    ct = (TViewCell) m_cells.elementAt(i);
	    if (!ct.hidden()) {
		if ((type == 1) && ct.getColumnFormat().getTabstop()) {
		    return ct;
		}
		if ((type == 2) && ct.getColumnFormat().getSelectable()) {
		    return (ct);
		}
	    }
	}
	return null;
    }

    public TViewCell getCaretCell() {
	return m_caretcell;
    }

    /** Set caret cell, redrawable. */
    public void setCaretCell(int cellnumber, boolean redrawable, boolean extendselection ) {
	TViewCell tc;

 	Assert.isTrue(m_cellselection, "Unable to set caret cell");

	if (m_cellselection) {
	    m_caretcell = null;
	    // An index past the end leaves no caret cell but still redraws. A non-selectable cell
	    // returns before anything is redrawn.
	    if (cellnumber < m_cells.size()) {
		tc = (TViewCell) m_cells.elementAt(cellnumber);
		// Might be unselectable.
		if (!tc.getColumnFormat().getSelectable()) {
		    return;
		}
		
		setCaret(false);
		
		m_caretcell = tc;
		m_caretcell.setCaret(true);
	    }
	    if (redrawable) {
 		viewDisplay().setCaret(this, new TViewSelectionIdentifierColumnar(dataCursor(), cellnumber),
				       true, false, extendselection);
	    }
	}
    }

    public void setCaretCell(TViewCell tc, boolean redrawable, boolean extendselection ) {
 	Assert.isTrue(m_cellselection, "Unable to set caret cell");

	m_caretcell = tc;
	if (m_caretcell != null) {
	    setCaret(false);
	    m_caretcell.setCaret(true);
	}
	if (redrawable) {
	    viewDisplay().setCaret(this, new TViewSelectionIdentifierColumnar(dataCursor(), cellIndex(tc)),
				   true, false, extendselection);
	}
    }

    public TViewSelectionIdentifier getSelectionIdentifier() {
	TViewCell tc;

	if (!m_cellselection) {
	    return super.getSelectionIdentifier();
	}

	// Send them first selectable cell.
	tc = getNextSelectableCell(null);
	return new TViewSelectionIdentifierColumnar(dataCursor(), cellIndex(tc));
    }

    public TViewSelectionIdentifier getSelectionIdentifier(int x, int y) {
	TViewCell tc;

	if (!m_cellselection) {
	    return super.getSelectionIdentifier();
	}
	tc = mapCursorToCell(x,y);
	// A point over a non-selectable cell returns null. A point over no cell yields a cell index of
	// -1.
	if ((tc != null) && (!tc.getColumnFormat().getSelectable())) {
	    return null;
	}

	return new TViewSelectionIdentifierColumnar(dataCursor(), cellIndex(tc));
    }

    public TViewSelectionIdentifier getSelectionIdentifier(TViewSelectionIdentifier sp) {
	int cn;
	
 	// Falls back to the row's default identifier when cell selection is off, the identifier is not
 	// columnar, or it has no selected cell.
 	if (!m_cellselection || (sp == null) 
	    || !(sp instanceof TViewSelectionIdentifierColumnar)) {
	    return getSelectionIdentifier();
 	}

	TViewSelectionIdentifierColumnar spc = (TViewSelectionIdentifierColumnar) sp;
  
	cn = spc.firstSelectedCell();

	if (cn == -1) {
	    return getSelectionIdentifier();
	}
	
	// Out-of-range indices are clamped to the cell count, which is one past the last cell.
	if (cn >= m_cells.size()) {
	    cn = m_cells.size();
	}
	return new TViewSelectionIdentifierColumnar(dataCursor(), cn);
    }

    public TViewSelectionIdentifier getFirstTabstopSelectionIdentifier() {
	TViewCell tc;

	if (!m_cellselection) {
	    return null;
	}
	tc = getNextTabstopCell(null);
	if (tc == null) {
	    return null;
	}
	return new TViewSelectionIdentifierColumnar(dataCursor(), cellIndex(tc));
    }
    public TViewSelectionIdentifier getLastTabstopSelectionIdentifier() {
  	TViewCell tc;

	if (!m_cellselection) {
	    return null;
	}
	tc = getPrevTabstopCell(null);
	if (tc == null) {
	    return null;
	}
	return new TViewSelectionIdentifierColumnar(dataCursor(), cellIndex(tc));
    }    

    /** might return -1.*/
    public int cellIndex(TViewCell tc) {
	if (tc == null) {
	    return -1;
	}

	return m_cells.indexOf(tc);   	
    }
    
    public TViewCell cellAt(int n) {
	return (TViewCell) m_cells.elementAt(n);
    }

    public void clearSelection() {
	super.setSelected(false);
	if (m_cells != null) {
	    int i, size;
	    size = m_cells.size();
	    for(i = 0; i < size; i++) {
		((TViewCell) m_cells.elementAt(i)).clearSelection();
 	    }
	}
    }

    public void setCaret(boolean caret) {
	super.setCaret(caret);

	// Clear the cell caret.
	if (!caret && m_cellselection && (m_cells != null)) {
	    int i, size;
	    size = m_cells.size();
	    for(i = 0; i < size; i++) {
		((TViewCell) m_cells.elementAt(i)).setCaret(false);
 	    }
	    m_caretcell = null;
	}
    }

    public void setCaret(TViewSelectionIdentifier tvsp) {

	super.setCaret(tvsp);

	if (m_cellselection) {
	    Assert.isTrue(tvsp instanceof TViewSelectionIdentifierColumnar, 
			  "TViewRowColumnar.setCaret received a TViewSelectionIdentifier");
	    if (!(tvsp instanceof TViewSelectionIdentifierColumnar)) {
		return;
	    }
	    int firstcaretcell = ((TViewSelectionIdentifierColumnar) tvsp).firstSelectedCell();

	    // An index out of range, or pointing at a non-selectable cell, leaves no caret cell.
	    if ((firstcaretcell < 0) || firstcaretcell >= m_cells.size()) {
		m_caretcell = null;
	    } else {
		m_caretcell = (TViewCell) m_cells.elementAt(firstcaretcell);
		if (m_caretcell.getColumnFormat().getSelectable()) {
		    m_caretcell.setCaret(true);
		} else {
		    m_caretcell.setCaret(false);
		    m_caretcell = null;
		}
	    }
	}
    }

    public void setSelected(boolean select) {
	// Deselecting also clears the selected state of all cells.
 	if (!select) {
	    clearSelection();
	} else {
	    super.setSelected(select);
 	}
    }

    public void setSelected(TViewSelectionIdentifier tvsp ) {
	super.setSelected(tvsp);

	// Sets selected state of cells only.
	if (m_cellselection) {
	    Assert.isTrue ((tvsp instanceof TViewSelectionIdentifierColumnar), 
		    "TViewRowColumnar.setSelected received a TViewSelectionIdentifier");
	    if (!(tvsp instanceof TViewSelectionIdentifierColumnar)) {
		return;
	    }
	    TViewSelectionIdentifierColumnar spc = (TViewSelectionIdentifierColumnar) tvsp;
	    TViewCell tc;
	    int cn1;
	    
	    cn1 = spc.firstSelectedCell();
	    if (cn1 >= 0 && cn1 < m_cells.size()) {
		tc = (TViewCell) m_cells.elementAt(cn1);
		tc.setSelected(true);
	    }
	}
    }

    public void addToButtonGroupManager(AgcButtonRaw b) {
	if (m_buttongroupmanager == null) {
	    m_buttongroupmanager = new AgButtonGroupManager();
	}
	m_buttongroupmanager.addButton(b);
    }

    public void removeFromButtonGroupManager(AgcButtonRaw b) {
	Assert.isNonNull(m_buttongroupmanager, "Button removed without a button manager.");

	if (m_buttongroupmanager == null) {
	    return;
	}
	m_buttongroupmanager.removeButton(b);
    }

    public void addToButtonGroupManager(AgcJRadioButton b) {
	if (m_buttongroup == null) {
	    m_buttongroup = new ButtonGroup();
	}
	m_buttongroup.add(b);
    }

    public void removeFromButtonGroupManager(AgcJRadioButton b) {
  	Assert.isNonNull(m_buttongroup, "Button removed without a button group.");

	if (m_buttongroup == null) {
	    return;
	}
	m_buttongroup.remove(b);
    }

    /**
     * Returns the horizontal scroll offset that brings the caret cell into view. It returns horojl
     * unchanged when the caret is already fully visible, or when the row has no cell selection or
     * has exactly one column. It returns 0 when the view width is 0 or the caret cell index is not
     * found. For example, with indent 0, spacer 2 and cells 50 wide, cell 3 starts at xsum 162 and
     * is 54 wide. In a 100 wide view scrolled to 0 it returns 162 - (100 - 54) = 116.
     */
    public int optimizeHorizontalOffsetForSelectionIdentifier(TViewSelectionIdentifier sp, int visibleviewwidth, 
							      int horojl) {
	int cwidth;
	int firstcaretcell;
	int xsum;
	int padding;
	int i, size;
	TViewCell tc;
	
  	// A single-column band never scrolls for the caret.
  	if (sp instanceof TViewSelectionIdentifierColumnar && m_cellselection 
	    && ((m_bandformatcolumnar == null)
		|| (m_bandformatcolumnar.getColumnCount() != 1))) {
  
  	    if (visibleviewwidth == 0) {
		return 0;
	    }

	    firstcaretcell = ((TViewSelectionIdentifierColumnar) sp).firstSelectedCell();

	    padding = m_bandformatcolumnar.getColumnSpacer();
	    
	    size = m_cells.size();
	    xsum = m_bandformatcolumnar.getIndent();
	    for(i = 0; i < size; i++) {
		tc = (TViewCell) m_cells.elementAt(i);
		// cwidth is measured before the hidden check, so a hidden caret cell still gets a width.
		// Only visible cells advance xsum.
		cwidth = tc.getDisplayWidth() + (padding << 1);
		if (i == firstcaretcell) {
		    // Already fully visible.
		    if ((xsum >= horojl) && (xsum + cwidth <= (horojl + visibleviewwidth))) {
			return horojl;
		    }
		    // Wider than a full view worth.
		    if (cwidth >= visibleviewwidth) {
			return xsum;
		    }
		    // Left of the visible area.
		    if (xsum <= horojl) {
			return xsum;
		    }
		    // Align the cell with the right edge of the view.
		    return xsum - (visibleviewwidth - cwidth);
		}
		if (!tc.hidden()) 
  		    xsum += tc.getDisplayWidth() + (padding << 1);
	    }
	    return 0;
	}
	return horojl;
    }

    private boolean highlightSelectedCellOnly() {
	int i,size;
	TViewCell tc;

  	size = m_cells.size();
  	for(i = 0; i < size; i++) {
  	    tc = (TViewCell) m_cells.elementAt(i);
	    if (tc.hidden()) {
		continue;
	    }

  	    // Only the first selected visible cell decides. Text editors highlight alone. Hierarchy
  	    // cells highlight alone when their column is selectable.
  	    if (tc.getSelected()) {
		if (tc instanceof TViewCellTextEditor) {
		    return true;
		}
		if (tc instanceof TViewCellHierarchy) {
		    AgoColumnHierarchy ah;
		    ah = (AgoColumnHierarchy) m_bandformatcolumnar.getColumnFormat(i);
		    return ah.getSelectable();
		}
		return false;
  	    }
  	}
  	return false;
    }

    void setBandFormat(AgoBandFormatBase bandformatbase) throws Exception {
	int i,count,size;

	if (!(bandformatbase instanceof AgoBandFormat)) {
	    throw(new Exception("setBandFormat must be given an instance of AgoBandFormat"));
	}
	size = m_cells.size();
	count = ((AgoBandFormat) bandformatbase).getColumnCount();
	// A band format can be swapped only for one with the same column count, because the existing
	// cells are rebound to it by index.
	if (size != count) {
	    throw(new Exception("setBandFormat must be given an AgoBandFormat with the correct number of columns: " + size));
	}
	super.setBandFormat(bandformatbase);

	m_bandformatcolumnar = (AgoBandFormat) bandformatbase;
	for(i= 0;  i < count; i++) {
	    TViewCell tc = (TViewCell) m_cells.elementAt(i);
	    AgoColumnBase acb = (AgoColumnBase) m_bandformatcolumnar.getColumnFormat(i);
	    tc.setColumnFormat(acb);
  	}
    }

    /**
     * Focus counts as held when the display has it or, in cell selection mode, when any cell
     * control has it.
     */
    protected boolean haveFocus() {
	int i,size;
	TViewCell tc;

	if (viewDisplay().haveFocus()) {
	    return true;
	}

	if (!m_cellselection) {
	    return false;
	}

  	size = m_cells.size();
  	for(i = 0; i < size; i++) {
  	    tc = (TViewCell) m_cells.elementAt(i);
	    if (tc.haveFocus()) {
		return true;
	    }
  	}
  	return false;
    }
}
