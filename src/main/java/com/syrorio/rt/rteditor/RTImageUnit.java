/*
 * Represents an image in the rich text editor, either inline or block-aligned, together with an
 * editable image map of rectangle and oval hotspot areas. setImageProperties builds one RTImage,
 * or a pair when the info has a selected source, and sizes the unit. Alignments 1–3 instead get an
 * RTImageBlock from createImageBlock, and that block takes the size. drawHelper records the
 * image's absolute position, and doCommand's mouse codes and detectCursorType use it to turn
 * pointer coordinates into image-relative ones. Mouse down picks and snapshots an area, drags move
 * or resize it, and mouse up sends the final geometry through the page's command handler.
 */
package com.syrorio.rt.rteditor;

import java.awt.Shape;

/**
 * This class represents a rich text image.
 */
class RTImageUnit extends RTUnit {

    /**
     * Event names reported for the whole image; the shorter m_HotSpotDOMEvents list is returned
     * instead while an image map area is selected.
     */
    private static String[] m_DOMEvents = { "onAbort","onClick","onError","onLoad","onMouseOut","onMouseOver" };
    private static String[] m_HotSpotDOMEvents = { "onClick","onMouseOut","onMouseOver" };
    
    RTImageInfo m_ImageInfo = null;
    RTImage m_Image = null;
    /**
     * Holds two images when the info has a selected source, with m_Image pointing at the one
     * shown; null when there is a single image.
     */
    RTImage[] m_ImageSet = null;
    /**
     * Set only for alignments 1–3; when present, measureSize writes the size to the block and draw
     * paints nothing inline.
     */
    RTImageBlock m_ImageBlock = null;
    RTImageMap m_ImageMap = new RTImageMap();
    boolean m_Activated = false;
    String m_ImageMapName = null;

    /**
     * Snapshot of the selected area taken at mouse down, compared at mouse up to tell whether the
     * drag changed anything.
     */
    RTImageMapArea m_SelectedAreaOldInfo = null;
    
    final static int DRAG_CORNER = 1;
    final static int DRAG_AREA = 2; 

    /**
     * Absolute position of the image's top-left pixel inside border and spacing, written by
     * drawHelper and subtracted from mouse coordinates to make them image-relative.
     */
    private int m_AbsXOffset = 0;
    private int m_AbsYOffset = 0;
   
    /**
     * 0 means no drag is in progress, so mouse drag events do nothing; otherwise DRAG_CORNER or
     * DRAG_AREA, as chosen at mouse down.
     */
    private int m_DragType = 0;
    private int m_DragXOffset = 0;
    private int m_DragYOffset = 0;
    private int m_DragCorner = 0;
    

    RTImageUnit(RTImageInfo info, RTFontStyle font_style, boolean loading) {
        super(font_style);
        m_Type = 4;
        m_Attributes = 4;
        // Created before setImageProperties so the snapshot object exists for the first mouse
        // down.
        m_SelectedAreaOldInfo = new RTImageMapArea(font_style.m_Page);
        setImageProperties(info, loading);
    }

    void release() {
        // The image is flushed only once its page is dead; otherwise only this unit's reference is
        // dropped.
        if(m_Image.m_Page.m_Dead)
            m_Image.flushImage();
        m_Image = null;
        super.release();
    }

    RTUnit cloneUnit(RTBlock block) {        
        // The current RTImage is passed as the info, so the clone starts from this image's
        // properties, and with loading false it also updates its extender.
        RTImageUnit unit = new RTImageUnit(m_Image, m_FontStyle, false);
        // Gives the clone its own image block under the target block when its alignment is 1–3.
        unit.createImageBlock(block);
        unit.m_Attributes = m_Attributes;
        // The clone gets a new RTImageMap built from this one rather than sharing the same map
        // object.
        unit.m_ImageMap = new RTImageMap(m_ImageMap);
        unit.m_Activated = m_Activated;
        unit.m_ImageMapName = m_ImageMapName;
        // Name should be cloned
        unit.m_Name = m_Name;
        // When cloning the proxy, the built-in clone has to be notified.
        unit.m_Extender = m_Extender;
        if(null != m_Extender)
        {
            m_Extender.notifyBuiltInTypeClone(this, unit);
        }
        return unit;
    }

    void measureUnit(int parent_width, int parent_height) {
        measureSize();
    }

    /**
     * Takes the largest width and height across the image set and adds border plus spacing on both
     * sides. For example, 100x50 with border 2, horizontal spacing 3 and vertical spacing 1 gives
     * 110x56.
     */
    void measureSize() {
        m_Image.measureSize();

        int w, h;
        if(m_ImageSet != null) {
            w = 0;
            h = 0;
            for(int i = 0; i < m_ImageSet.length; i++) {
                if(m_ImageSet[i].m_Width > w)
                    w = m_ImageSet[i].m_Width;
                if(m_ImageSet[i].m_Height > h)
                    h = m_ImageSet[i].m_Height;
            }
        }
        else {
            w = m_Image.m_Width;
            h = m_Image.m_Height;
        }

        if(m_ImageBlock != null) {
            m_ImageBlock.m_Width = w + (m_Image.m_BorderThickness + m_Image.m_HorizontalSpacing) * 2;
            m_ImageBlock.m_Height = h + (m_Image.m_BorderThickness + m_Image.m_VerticalSpacing) * 2;
        }
        else {
            m_Width = w + (m_Image.m_BorderThickness + m_Image.m_HorizontalSpacing) * 2;
            m_Height = h + (m_Image.m_BorderThickness + m_Image.m_VerticalSpacing) * 2;

            // Alignments 6 and 7 split the height in half, so 56 becomes 28 in m_Height and 28 in
            // m_Descent. Alignments 4 and 5 keep only the text descent in m_Height and put the
            // rest in m_Descent, so with a text descent of 4 that gives 4 and 52.
            if(m_Image.m_Alignment == 6 ||
                    m_Image.m_Alignment == 7) {
                m_Descent = m_Height / 2;
                m_Height = m_Descent;
            }
            else if(m_Image.m_Alignment == 4 ||
            m_Image.m_Alignment == 5) {
                m_Descent = m_Height - m_FontStyle.m_TextDescent;
                m_Height = m_FontStyle.m_TextDescent;
            }
        }
    }

    void draw(RTGraphics graphics, int x, int y) {
        if(m_ImageBlock != null)
            return;
        
        // For alignments 4 and 5 the drawing origin is moved up by m_Height, matching the split
        // made in measureSize.
        if(m_Image.m_Alignment == 4 ||
                m_Image.m_Alignment == 5)
            drawHelper(graphics, x, y - m_Height);
        else
            drawHelper(graphics, x, y);
    }

    void drawHelper(RTGraphics graphics, int x, int y) {
        // Hit testing in doCommand and detectCursorType reads these offsets as left by the most
        // recent draw.
        m_AbsXOffset = x + m_Image.m_BorderThickness + m_Image.m_HorizontalSpacing;
        m_AbsYOffset = y + m_Image.m_BorderThickness + m_Image.m_VerticalSpacing;

        m_Image.draw(graphics, m_AbsXOffset, m_AbsYOffset);
        
        if(m_Selected)
            graphics.drawInverseRect(m_AbsXOffset, m_AbsYOffset, m_Image.m_Width,
                    m_Image.m_Height);
        if(m_Activated) {
            // Draws BorderThickness + 1 nested blue boxes, each one pixel further out; a border of
            // 2 gives boxes at offsets 0, 1 and 2.
            for(int i = 0; i < m_Image.m_BorderThickness + 1; i++) {
                graphics.drawColoredBox(m_AbsXOffset - i, m_AbsYOffset - i, 
                    m_Image.m_Width + i * 2, m_Image.m_Height + i * 2, RTColor.BLUE);
            }
            // Map areas are clipped to the image rectangle, and the previous clip returned by
            // setClip is restored afterwards.
            Shape shape = graphics.setClip(m_AbsXOffset, m_AbsYOffset, m_Image.m_Width, m_Image.m_Height);
            if(m_ImageMap != null) 
                m_ImageMap.draw(graphics, m_AbsXOffset, m_AbsYOffset);
            graphics.undoSetClip(shape);
        }
    }

    void createImageBlock(RTBlock parent) {
        // Only alignments 1–3 get a block. measureSize runs after the block is linked, so the size
        // lands on the block instead of the unit.
        if(m_Image.m_Alignment == 1 ||
                m_Image.m_Alignment == 2 || m_Image.m_Alignment == 3)
        {
            m_ImageBlock = new RTImageBlock(parent.m_Page, parent);
            m_ImageBlock.m_ImageUnit = this;
            measureSize();
            m_ImageBlock.m_Alignment = m_Image.m_Alignment;
        } else {
            m_ImageBlock = null;
        }
    }

    RTImageInfo setImageProperties(RTImageInfo info) {
        return setImageProperties(info, false);
    }

    /**
     * Returns the previous info. The block and size are cleared first, because block-aligned
     * images are sized later by createImageBlock.
     */
    RTImageInfo setImageProperties(RTImageInfo info, boolean loading) {
        RTImageInfo old_info = m_ImageInfo;
        
        m_ImageInfo = info;

        m_ImageBlock = null;
        m_Width = 0;
        m_Height = 0;

        // While loading, the extender is not updated from the info's name and programmable flag.
        if(!loading)
        	updateExtender(info.m_Name, info.m_Programmable);
        // A selected source yields two images built with indices 0 and 1, and index 0 is shown
        // first; otherwise a single image is built with index -1.
        if(info.m_SelectedSrc != null) {
            m_ImageSet = new RTImage[2];
            m_ImageSet[0] = new RTImage(m_FontStyle.m_Page, info, 0);
            m_ImageSet[0].measureSize();
            m_ImageSet[1] = new RTImage(m_FontStyle.m_Page, info, 1);
            m_ImageSet[1].measureSize();
            m_Image = m_ImageSet[0];
        } else {
            m_ImageSet = null;
            m_Image = new RTImage(m_FontStyle.m_Page, info, -1);
        }
        m_Image.measureSize();

        // Anchors are compared by reference. On any mismatch, m_FontStyle is replaced by a new
        // RTFontStyle built from it that carries the image's default link and target, with empty
        // strings turned into null.
        if(m_FontStyle.m_Anchor != m_Image.m_DefaultLink ||
                m_FontStyle.m_AnchorTarget != m_Image.m_DefaultLinkTarget) {
            RTFontStyle font_style = new RTFontStyle(m_FontStyle.m_Page, m_FontStyle);
            font_style.m_Anchor = m_Image.m_DefaultLink;
            font_style.m_AnchorTarget = m_Image.m_DefaultLinkTarget;
            if(font_style.m_Anchor != null && font_style.m_Anchor.equals(""))
                font_style.m_Anchor = null;
            if(font_style.m_AnchorTarget != null && font_style.m_AnchorTarget.equals(""))
                font_style.m_AnchorTarget = null;
            m_FontStyle = font_style;

            // Set or clear the anchor and anchor target property bits
            if(m_FontStyle.m_Anchor != null) 
            	m_FontStyle.m_Properties |= (0x800);
            else
            {
            	// OR followed by subtraction clears the bit whether or not it was set. For
            	// example, 0x0801 stays 0x0801 after the OR and becomes 0x0001.
            	m_FontStyle.m_Properties |= (0x800);
            	m_FontStyle.m_Properties -= (0x800);
            }
            if(m_FontStyle.m_AnchorTarget != null) 
            	m_FontStyle.m_Properties |= (0x2000);
            else
            {
            	m_FontStyle.m_Properties |= (0x2000);
            	m_FontStyle.m_Properties -= (0x2000);
            }
        }

        // Block-aligned images return here without measuring, since createImageBlock sizes them.
        if(m_Image.m_Alignment == 1 ||
            m_Image.m_Alignment == 2 ||
            m_Image.m_Alignment == 3)
            return old_info;
        else
            measureSize();
        
        if(!loading)
        {
        	if(m_ImageMap != null)
        		m_ImageMap.setProgrammable(info.m_Programmable);        	
        }
        return old_info;
    }

    void setImageMap(RTImageMap map) {
        m_ImageMap = map;
    }

    /**
     * Returns true when this unit consumed the command. The run of codes that return true at once
     * is swallowed with no action. Code 1201 deletes only when an area is selected and otherwise
     * falls through to false.
     */
    boolean doCommand(RTCommand command) {
        switch(command.m_Code) {
            case 1101:     insertChar((char)command.m_Arg1); return true;
            case 1102:
            case 1103:
            case 1104:
            case 1105:
            case 1106:
            case 1107:
            case 1109:
            case 1110:
            case 1111:
            case 1203:
            case 1311:
            case 1312:
            case 1313: return true;
            case 1201:
                if(m_ImageMap.getSelectedArea() != null){ deleteObject(); return true; } break;

            case 1304: {
                // Image property changes go through the page's command handler, and the relayout
                // scope is widened before this unit is invalidated.
                m_FontStyle.m_Page.m_CommandHandler.setImageProperties((RTImageInfo)command.m_Arg3);
                m_FontStyle.m_Page.m_CommandHandler.m_RelayoutScope |= 6;
                invalidate();
                return true;
            }

            case 1326:
                setImageMapAreaProperties((RTImageMapArea)command.m_Arg3); return true;

            case 2001: {
                int x = command.m_Arg1;
                int y = command.m_Arg2;
                // The hit test includes the right and bottom edges. A press outside the image ends
                // the selection and returns false.
                if(x < m_AbsXOffset || x > m_AbsXOffset + m_Image.m_Width ||
                    y < m_AbsYOffset || y > m_AbsYOffset + m_Image.m_Height){
                    m_FontStyle.m_Page.m_CommandHandler.endSelection();
                    return false;
                }
                // Coordinates become image-relative; an offset of (30,40) with a press at (45,52)
                // gives (15,12).
                onMouseDown(x - m_AbsXOffset, y - m_AbsYOffset); 
                return true;
            }
            case 2002: onMouseDrag(command.m_Arg1 - m_AbsXOffset, 
                    command.m_Arg2 - m_AbsYOffset); return true;
            case 2003: onMouseUp(command.m_Arg1 - m_AbsXOffset, 
                    command.m_Arg2 - m_AbsYOffset); return true;
            case 11001:{
                insertRectArea();
                return true;
            }
            case 11002:{
                insertOvalArea();
                return true;
            }
        }
        return false;
    }

    /**
     * Pushes m_Image's current properties through the command handler and widens the relayout
     * scope, as code 1304 does with a supplied info.
     */
    private void commit() {
        m_FontStyle.m_Page.m_CommandHandler.setImageProperties(m_Image);
        m_FontStyle.m_Page.m_CommandHandler.m_RelayoutScope |= 6;
        invalidate();
    }
    
    private void setImageMapAreaProperties(RTImageMapArea info){
        m_FontStyle.m_Page.m_CommandHandler.setImageMapAreaProperties(info);
        invalidate();
    }
    
    private void insertChar(char c) {
        if(c == 'r' || c == 'R') insertRectArea();
        if(c == 'o' || c == 'O') insertOvalArea();
    }

    /**
     * Creates the map on demand and inserts a 40x20 area of shape 0 at the image's top-left
     * through the command handler. It then selects the area, and marks it programmable after
     * insertion when the unit is programmable.
     */
    private void insertRectArea() {
        if(m_ImageMap == null) m_ImageMap = new RTImageMap();
        int ax = 0;
        int ay = 0;
        RTImageMapArea area = new RTImageMapArea(m_FontStyle.m_Page, 0, ax, ay, 40, 20);
        m_FontStyle.m_Page.m_CommandHandler.insertImageMapArea(area);
        m_ImageMap.selectArea(area);
        invalidate();

        if (getProgrammable())
        	area.setProgrammable(true);
    }

    /**
     * Same steps as insertRectArea, but with shape 1 and a 20x20 size.
     */
    private void insertOvalArea() {
        if(m_ImageMap == null) m_ImageMap = new RTImageMap();
        int ax = 0;
        int ay = 0;
        RTImageMapArea area = new RTImageMapArea(m_FontStyle.m_Page, 1, ax, ay, 20, 20);
        m_FontStyle.m_Page.m_CommandHandler.insertImageMapArea(area);
        m_ImageMap.selectArea(area);
        invalidate();
        
        if (getProgrammable())
        	area.setProgrammable(true);
    }
    
// ---------------------------------------------------------------------
// Mouse
// ---------------------------------------------------------------------

    int detectCursorType(int absx, int absy) {
        // Only an activated unit reports cursors. Corners 1 to 4 map to cursor codes 7, 5, 4 and
        // 6; an area's interior or empty image space gives 0.
        if(!m_Activated)
            return 0;

        int x = absx - m_AbsXOffset;
        int y = absy - m_AbsYOffset;
        RTImageMapArea area = m_ImageMap.detectArea(x, y);
        if(area != null) {
            int corner = area.detectCorner(x, y);
            switch(corner) {
                case 1: return 7;
                case 2: return 5;
                case 3: return 4;
                case 4: return 6;
                default: return 0;
            }
        }
        return 0;
    }

    private void onMouseDown(int x, int y) {
        RTImageMapArea area = m_ImageMap.detectArea(x, y);
        
        // A corner hit starts a resize, and a hit elsewhere in the area starts a move that records
        // the grab offset; both select the area and snapshot it. A miss deselects and clears the
        // drag type.
        if(area != null) {
            int corner = area.detectCorner(x, y);
            if(corner != 0) {
                m_ImageMap.selectArea(area);
                m_DragCorner = corner;
                m_DragType = DRAG_CORNER;
                m_SelectedAreaOldInfo.copyFrom(area);
                invalidate();
            }
            else {
                m_ImageMap.selectArea(area);
                m_DragXOffset = x - area.m_X;
                m_DragYOffset = y - area.m_Y;
                m_DragType = DRAG_AREA;
                m_SelectedAreaOldInfo.copyFrom(area);
                invalidate();
            }
        }
        else {
            m_ImageMap.selectArea(null);
            m_DragType = 0;
            invalidate();
        }
    }

    private void onMouseDrag(int x, int y) {
        if(m_DragType == DRAG_AREA)
            onDragArea(x, y);
        else if(m_DragType == DRAG_CORNER)
            onDragCorner(x, y);
    }

    private void onDragCorner(int x, int y) {
        RTImageMapArea area = m_ImageMap.getSelectedArea();
        if(area != null) {
            // Width - 1 and height - 1 are passed as the largest allowed coordinates.
            area.moveCorner(m_DragCorner, x, y, m_Image.m_Width - 1, m_Image.m_Height - 1);
            invalidate();
        }
    }

    private void onDragArea(int x, int y) {
        RTImageMapArea area = m_ImageMap.getSelectedArea();
        if(area != null) {
            // Subtracting the grab offset keeps the pointer at the same spot in the area. An area
            // at (10,10) grabbed at (15,12) has offset (5,2), so a drag to (30,20) moves it to
            // (25,18).
            int newx = x - m_DragXOffset;
            int newy = y - m_DragYOffset;
            area.moveTo(newx, newy, m_Image.m_Width - 1, m_Image.m_Height - 1);
            invalidate();
        }
    }

    private void onMouseUp(int x, int y) {
        RTImageMapArea area = m_ImageMap.getSelectedArea();
        // When the drag changed the area, its new geometry is copied out and the area is put back
        // to the snapshot. The new geometry is then applied through the command handler.
        if(area != null && !area.equals(m_SelectedAreaOldInfo)){
            RTImageMapArea newinfo = new RTImageMapArea(m_FontStyle.m_Page, area); 
            area.copyFrom(m_SelectedAreaOldInfo);
            setImageMapAreaProperties(newinfo);
        }
    }

    private void deleteObject() {
        RTImageMapArea area = m_ImageMap.getSelectedArea();
        if(area != null){
            // Deselects before deleting, then tells the area itself it was deleted.
            m_ImageMap.selectArea(null);
            m_FontStyle.m_Page.m_CommandHandler.deleteImageMapArea(area);
            area.notifyDelete();
            invalidate();
        }
    }

    private void invalidate() {
        // A unit not yet placed on a line has nothing to invalidate.
        if(m_Line != null) {
            m_Line.m_Invalidated = true;
            if(m_Line.m_ParentBlock != null)
                m_Line.m_ParentBlock.invalidate();
        }
    }
    
    void setFontStyle(RTFontStyle font_style) {
        // The call is ignored when noModify() reports that the unit may not be modified.
        if (noModify()) return;
        m_FontStyle = font_style;
    }

    void loadImage() {
        // Loads every image of a set, or else the single image when there is one.
        if(m_ImageSet != null) {
            for(int i = 0; i < m_ImageSet.length; i++)
                m_ImageSet[i].loadImage();
        }
        else if(m_Image != null) {
            m_Image.loadImage();
        }
    }
    
// ---------------------------------------------------------------------
// For HTML Element, properties
// ---------------------------------------------------------------------

    public String getDOMName() {
        // With an area selected, the DOM name and events describe that hotspot instead of the
        // image.
        RTImageMapArea area = m_ImageMap.getSelectedArea();
        if(area != null)
            return area.m_Name;
        else
            return m_Name;
    }

    public String[] getDOMEvents() {
        if(m_ImageMap.getSelectedArea() != null)
            return m_HotSpotDOMEvents;
        else
            return m_DOMEvents;
    }

    void selectImage(int i) {
        // Switches only for an index below the set's length, and keeps the current image when
        // there is no set; the size is remeasured either way.
        if(m_ImageSet != null && m_ImageSet.length > i) {
            m_Image = m_ImageSet[i];
        }
        measureSize();
    }
    void notifyInsert()
    {
    	super.notifyInsert();
    	// Insert, undelete and delete notices are forwarded to the image map after the base class
    	// handles them.
    	m_ImageMap.notifyInsert();
    }
    void onAutoRenamed(String oldname, String newname)
    {
    	// Copies the unit's m_Name, not the arguments, into both the info and the image.
    	m_ImageInfo.m_Name = m_Name;
    	m_Image.m_Name = m_Name;
    }
    void notifyUndelete()
    {
    	super.notifyUndelete();
    	m_ImageMap.notifyUndelete();
    }
    void notifyDelete()
    {
    	super.notifyDelete();
    	m_ImageMap.notifyDelete();
    }

}
