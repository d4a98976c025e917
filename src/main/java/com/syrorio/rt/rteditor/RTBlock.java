/*
 * Base for editor blocks: it holds the owning page, the parent link, style attributes and layout
 * geometry, while subclasses supply cloning, placement, drawing, hit detection and rect
 * invalidation. layout clears the geometry before a block is measured, and invalidate marks
 * dirtiness up the parent chain. The mouse, unit and AgiHTMLBlock methods here are no-ops or fixed
 * defaults.
 */
package com.syrorio.rt.rteditor;

abstract class RTBlock extends RTElement implements AgiHTMLBlock {
    // Attributes
    RTPage m_Page = null;
    RTBlock m_ParentBlock = null;
    int m_Type = 0;
    int m_BlockID = 0;
    int m_Alignment = 0;
    RTColor m_BackgroundColor = null;
    RTImage m_BackgroundImage = null;
    RTColor m_InactiveBackgroundColor = null;
    RTImage m_InactiveBackgroundImage = null;

    // Layout
    int m_AbsXOffset = 0;
    int m_AbsYOffset = 0;
    int m_RelXOffset = 0;
    int m_RelYOffset = 0;
    int m_Width = 0;
    int m_Height = 0;
    int m_IdealWidth = 0;
    int m_ActualWidth = 0;
    int m_ActualHeight = 0;
    int m_BaseLine = 0;
    boolean m_Invalidated = true;

    // Special attributes
    RTBlock m_LinkedParentBlock = null;

    RTBlock(RTPage page, RTBlock parent_block) {
        m_Page = page;
        m_ParentBlock = parent_block;
    }

    abstract RTBlock cloneBlock(RTBlock parent_block);

    /**
     * Copies type, ID, alignment, active background and all geometry, but not page, parent,
     * inactive backgrounds or linked parent. Color and image references end up shared between the
     * two blocks. The copy is left invalidated so it gets laid out again.
     */
    protected void copyFrom(RTBlock block) {
        m_Type = block.m_Type;
        m_BlockID = block.m_BlockID;
        m_Alignment = block.m_Alignment;
        m_BackgroundColor = block.m_BackgroundColor;
        m_BackgroundImage = block.m_BackgroundImage;
        m_AbsXOffset = block.m_AbsXOffset;
        m_AbsYOffset = block.m_AbsYOffset;
        m_RelXOffset = block.m_RelXOffset;
        m_RelYOffset = block.m_RelYOffset;
        m_Width = block.m_Width;
        m_Height = block.m_Height;
        m_IdealWidth = block.m_IdealWidth;
        m_ActualWidth = block.m_ActualWidth;
        m_ActualHeight = block.m_ActualHeight;
        m_BaseLine = block.m_BaseLine;
        m_Invalidated = true;
    }

    abstract void setAbsOffset(int xoff, int yoff);

    abstract void invalidateRect(int x, int y, int width, int height);

    /**
     * Zeroes every offset, size and baseline and keeps only ideal_width, so no geometry from an
     * earlier pass survives. The block stays invalidated until it is measured again.
     */
    protected void layout(int ideal_width) {
        m_Invalidated = true;
        m_AbsXOffset = 0;
        m_AbsYOffset = 0;
        m_RelXOffset = 0;
        m_RelYOffset = 0;
        m_Width = 0;
        m_Height = 0;
        m_IdealWidth = ideal_width;
        m_ActualWidth = 0;
        m_ActualHeight = 0;
        m_BaseLine = 0;
    }

    abstract void draw(RTGraphics graphics);

    void notifyLostFocus() {
    }

    /**
     * Recurses to the parent first, so each ancestor up to the root is flagged before this block
     * is.
     */
    void invalidate() {
        if (m_ParentBlock != null)
            m_ParentBlock.invalidate();
        m_Invalidated = true;
    }

    /**
     * A block counts as contained by itself. For example, with a cell whose parent is a table,
     * cell.isContainedBy(table) steps from cell to table and returns true; a block with no match
     * up the chain returns false once it reaches a null parent.
     */
    boolean isContainedBy(RTBlock parent_block) {

        if (parent_block == this)
            return true;

        if (m_ParentBlock != null)
            return m_ParentBlock.isContainedBy(parent_block);

        return false;
    }

    abstract void detectObject(RTCommandHandler handler, int mouse_x, int mouse_y);

    void onMouseDown(int x_off, int y_off, int key_state) {
    }

    void onMouseDrag(int x_off, int y_off) {
    }

    void onMouseUp(boolean captured, int x_off, int y_off) {
    }

    /**
     * Default cursor is 0.
     */
    int getCursor() {

        return 0;
    }

    void addUnit(RTUnit rt_unit) {
    }

    void removeTrailingParagraph() {
    }

    /**
     * By default no container is found, so callers get null.
     */
    RTBlock getContainerForUnit(AgiHTMLUnit the_unit) {
        return null;
    }

    // AgiHTMLBlock interface
    public AgiHTMLBlock cloneBlock(AgiHTMLUnitContainer the_container, AgiHTMLBlock the_block) {
        return null;
    }

    /**
     *  Gets a value indicating if the block is visible.
     */
    public boolean getVisible() {
        return true;
    }

    /**
     *  Sets whether the block is visible.
     */
    public void setVisible(boolean visible) {

    }

    /**
     *  Gets a string representation of the position of the block.
     */
    public String getPositionString() {
        return null;
    }

    /**
     *  Sets the string representation of the position of the block.
     */
    public void setPositionString(String value) {

    }

}
