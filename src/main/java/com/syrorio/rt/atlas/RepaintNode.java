package com.syrorio.rt.atlas;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * This object is used by AtRepaintManager
 *
 * @see com.syrorio.rt.atlas.AtRepaintManager
 */
class RepaintNode
    {
    /**
     * The node is reused, so m_pc and m_jc are set only when they apply and rely on reset() having
     * cleared them; an AgiPaintable JComponent gets only m_pc.
     */
    void init(Component component, Rectangle r, int xOffset, int yOffset)
        {
        m_component = component;
        if (component instanceof AgiPaintable)
            m_pc = (AgiPaintable) component;
        else if (component instanceof JComponent)
            m_jc = (JComponent) component;
        // The rectangle is copied into the node's own instance, so changes the caller makes to r
        // later do not affect this node.
        m_rect.setBounds(r);            // without this call m_rect.isEmpty() will return true
        m_xoffset = xOffset;
        m_yoffset = yOffset;
        }


    void reset()
        {
        // Drops the component references so a node kept for reuse does not hold on to them; the
        // rectangle is kept for reuse.
        m_jc = null;
        m_pc = null;
        m_component = null;
        }


    RepaintNode()               { m_rect = new Rectangle(); }

    RepaintNode     m_prev;         // previous node in list
    Rectangle       m_rect;         // region to be painted
    Component       m_component;    // component to be painted
    JComponent      m_jc;           // component casted as JComponent, or null if not JComponent based 
    AgiPaintable    m_pc;           // component casted as AgiPaintable, or null if not AgiPaintable based
    int             m_xoffset;      // component's x offset
    int             m_yoffset;      // component's y offset
    }
