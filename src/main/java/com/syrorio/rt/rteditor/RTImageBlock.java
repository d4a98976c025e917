package com.syrorio.rt.rteditor;

/**
 * A RTBlock that holds a single image unit.
 */
class RTImageBlock extends RTBlock
    {
    RTImageUnit m_ImageUnit = null;

    /**
     * Type 4 identifies image blocks.
     */
    RTImageBlock(RTPage page, RTBlock parent_block)
        {
        super(page, parent_block);        
        m_Type = 4;
        }

    RTBlock cloneBlock(RTBlock parent_block)
        {
        RTImageBlock cloned_object = new RTImageBlock(m_Page, parent_block);
        cloned_object.copyFrom(this);        
        return cloned_object;
        }


    protected void copyFrom(RTImageBlock source)
        {
        // super.copyFrom ensures the base class's fields are
        // copied...
        super.copyFrom(source);
        m_ImageUnit = source.m_ImageUnit;
        }

   
    /**
     * The absolute position is the parent's absolute position plus this block's relative offset,
     * so parents must be positioned first.
     */
    void setAbsOffset(int parent_absox, int parent_absoy) 
        {
        m_AbsXOffset = parent_absox + m_RelXOffset;
	      m_AbsYOffset = parent_absoy + m_RelYOffset;
        }

    void invalidateRect(int x, int y, int width, int height)
        {
        // Pretty easy for us, just set ourselves invalidated...
        m_Invalidated = true;
        }


    void draw(RTGraphics g)
        {
        //  The image unit just draws into the g bounds
        m_ImageUnit.drawHelper(g, m_AbsXOffset, m_AbsYOffset);
        
        m_Invalidated = false;
        }


    /**
     * Any hit inside the block resolves to the image unit at offset 0 in the parent block.
     */
    void detectObject(RTCommandHandler handler, int x, int y)
        {
        handler.setDetectedUnit(m_ParentBlock, m_ImageUnit, 0);
        }
    }
