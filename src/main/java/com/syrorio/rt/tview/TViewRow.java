/*
 * Abstract base for one row of a tree-style view display, tying a row to a DataCursor and holding
 * its indent, expand/open flags, size and selection/caret state. init binds the row to a display,
 * band format and cursor, and asks the display whether that cursor is the caret or is selected.
 * prepareForReuse clears that binding, so init must run again before the row is used. Drawing is
 * left to subclasses, and the mouse and key hooks are no-ops that subclasses override.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.ListNode;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public abstract class TViewRow extends ListNode {
    private TViewDisplay    m_viewdisplay;
    private AgoViewFormat   m_viewformat;

    protected AgoBandFormatBase m_bandformat;

    private DataCursor  m_datacursor;

    private int         m_indentlevel;
    private boolean     m_expandable;
    private boolean     m_expanded;

    private boolean m_openable;
    private boolean m_opened;

    private boolean     m_selected;
    private boolean     m_caret;

    private int         m_height;
    private int         m_width;

    /**
     * Reused scratch identifier: init and updateSelection point it at the current cursor before
     * asking the display, so no new object is built per query; getSelectionIdentifier instead
     * returns a fresh one.
     */
    protected TViewSelectionIdentifier  m_selectionid = new TViewSelectionIdentifier();

    public TViewRow() {
    }

    /**
     * display must be non-null because viewFormat is read from it; the identifier is set to dc
     * before the isCaret/isSelected queries, otherwise the display would answer for the cursor of
     * the row's previous use.
     */
    public void init(TViewDisplay display, AgoBandFormatBase format, DataCursor dc, int indent)
    {
        m_viewdisplay = display;
        m_viewformat = display.viewFormat();
        m_bandformat = format;
        m_datacursor = dc;
        m_indentlevel = indent;
        m_expandable = false;
        m_expanded = false;
        m_caret = false;

        m_selectionid.setDataCursor(dc);
        this.setCaret(display.isCaret(m_selectionid));
        this.setSelected(display.isSelected(m_selectionid));

        m_height = 0;
    }

    public void offScreen() {
    }

    /**
     * Nulls the display and cursor, so updateSelection, getProperty and viewFormat users must wait
     * for the next init, which dereferences or resets them.
     */
    public void prepareForReuse() {
        m_viewdisplay = null;
        m_viewformat = null;
        m_datacursor = null;
        m_indentlevel = 0;
        m_expandable = false;
        m_expanded = false;
        m_selected = false;
        m_caret = false;
        m_height = 0;
    }

    public void imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
    }

    public abstract void draw(Graphics g, Rectangle clipRect,
                       int xLeft, int yCurrent, int rowOffset, boolean rowIsCaret);

    public void mouseMoved(MouseEvent evt, int x, int y) {
    }

    public void mouseEntered(MouseEvent evt, int x, int y) {
    }

    public void mouseExited(MouseEvent evt, int x, int y) {
    }

    /**
     * The base row handles no press, release or key input and reports false for each; subclasses
     * that react to input override these.
     */
    public boolean mousePressed(MouseEvent e, int x, int y) {
        return false;
    }

    public void mouseDragged(MouseEvent e, int x, int y) {
    }

    public boolean mouseReleased(MouseEvent e, int x, int y) {
        return false;
    }

    public boolean keyDown(KeyEvent event, int keycode) {
        return false;
    }

    /**
     * Every point of a base row allows dragging.
     */
    public boolean okayToDrag(int x, int y) {
        return true;
    }

    public TViewDisplay viewDisplay() {
        return m_viewdisplay;
    }

    public AgoViewFormat viewFormat() {
        return m_viewformat;
    }

    public AgoBandFormatBase getBandFormat() {
        return m_bandformat;
    }

    void setBandFormat(AgoBandFormatBase format) throws Exception {
         m_bandformat = format;
    }

    public DataCursor dataCursor() {
        return m_datacursor;
    }

    /**
     * Get a String propery from the DataCursor associated with this TViewRow
     */
    public String getProperty(String propertyName) {
        // The cursor's value is cast to String, so a non-String property throws
        // ClassCastException, and a row with no cursor throws NullPointerException.
        return (String)m_datacursor.getProperty(propertyName);
    }

    public int indentLevel() {
        return m_indentlevel;
    }

    public boolean getExpandable() {
        return m_expandable;
    }

    public void setExpandable(boolean expandable) {
        m_expandable = expandable;
    }

    public boolean getExpanded() {
        return m_expanded;
    }

    public void setExpanded(boolean expanded) {
        m_expanded = expanded;
    }

    public boolean getOpenable() {
        return m_openable;
    }

    public void setOpenable(boolean openable) {
        m_openable = openable;
    }

    public boolean getOpened() {
        return m_opened;
    }

    public void setOpened(boolean opened) {
        m_opened = opened;
    }

    public int getHeight() {
        return m_height;
    }

    protected void setHeight(int height) {
        m_height = height;
    }

    /**
     * In this base class the total height is just the row's own height.
     */
    public int totalHeight() {
        return m_height;
    }

    public int getWidth() {
        return m_width;
    }

    public void setWidth(int width) {
        m_width = width;
    }

    /**
     * A null cursor counts as not expandable, so a row cleared by prepareForReuse reformats to
     * false.
     */
    public void reformat() {
        //
        //  Rows whose data cursor allows children are expandable.
        //
        if (dataCursor() != null && dataCursor().allowsChildren())
            setExpandable(true);
        else
            setExpandable(false);
    }

    public void refreshState() {
    }

    public void resize() {
    }

    /*
    Update the seleciton to reflect that made by the viewport.
    Generic viewport selection is done through the use of te TViewSelectionIdentifier.
    However specific subclasses of this class may choose to optimize their selection
    methods.  When they do they should override this method and use it to notify
    themselves that there has been a change of selection.
    */
    public void updateSelection(){
        // Refreshes only the selected flag from the display; the caret flag keeps whatever init or
        // setCaret last set.
        m_selectionid.setDataCursor(m_datacursor);
        m_selected = m_viewdisplay.isSelected(m_selectionid);
    }

    public void recomputeHeight(){
    }

    /**
     * Rows compare by their data cursors only, so two rows of different subclasses on the same
     * cursor are equal, and two rows without cursors are equal too.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof TViewRow)) {
            return false;
        }

        DataCursor dc = ((TViewRow)obj).dataCursor();
        DataCursor mydc = this.dataCursor();

        if (dc != null && mydc != null) {
            return dc.equals(mydc);
        }

        //
        //  At this point, at least one data cursor is null
        //
        if (dc == null && mydc == null) {
            return true;
        }
        return false;
    }

    public String toString() {
        return super.toString();
    }

    public TViewSelectionIdentifier getSelectionIdentifier() {
        return new TViewSelectionIdentifier(m_datacursor);
    }

    /**
     * Both overloads ignore their position arguments and return an identifier for the whole row.
     */
    public TViewSelectionIdentifier getSelectionIdentifier(int col, int row) {
        return getSelectionIdentifier();
    }

    public TViewSelectionIdentifier getSelectionIdentifier(TViewSelectionIdentifier startPos) {
        return getSelectionIdentifier();
    }

    /**
     * Returning null here and below means a base row offers no tab stops.
     */
    public TViewSelectionIdentifier getFirstTabstopSelectionIdentifier() {
        return null;
    }

    public TViewSelectionIdentifier getLastTabstopSelectionIdentifier() {
        return null;
    }

    public boolean getSelected() {
        return m_selected;
    }

    public void setSelected(boolean selected) {
        m_selected = selected;
    }

    /**
     * A null id leaves the flag unchanged; otherwise the id must refer to this row's cursor,
     * checked by the assertion, before the row is marked selected.
     */
    public void setSelected(TViewSelectionIdentifier id) {
        if (id == null)
            return;

        Assert.isTrue(id.getDataCursor().equals(m_datacursor),
            "Error in setCaret in TViewRow");
        m_selected = true;
    }

    public boolean getCaret() {
        return m_caret;
    }

    public void setCaret(boolean caret) {
        m_caret = caret;
    }

    /**
     * Unlike setSelected, there is no null check: the id is dereferenced at once, so it must be
     * non-null and refer to this row's cursor.
     */
    public void setCaret(TViewSelectionIdentifier id) {
        Assert.isTrue(id.getDataCursor().equals(m_datacursor),
            "Error in setCaret in TViewRow");

        m_caret = true;
    }

    public void clearSelection() {
        m_selected = false;
    }

    public int entryNumber() {
        DataCursor dc = dataCursor();
        // Falls back to 0 when no cursor is bound, e.g. after prepareForReuse.
        return dc == null ? 0 : dc.getDisplayEntryNumber();
    }

    //
    //  Computes the horizontal offset taking the selection identifier into account.
    //  @param horizontal_offset is the input horizontal offset.
    //  @return The adjusted horizontal offset; this base implementation returns it unchanged.
    //
    public int optimizeHorizontalOffsetForSelectionIdentifier(TViewSelectionIdentifier id, int row, int horizontal_offset) {
        return horizontal_offset;
    }
}
