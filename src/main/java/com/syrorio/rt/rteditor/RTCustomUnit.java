/*
 * Wraps an AgiHTMLUnit as a unit of type 15. Layout, drawing, resizing and DOM queries are
 * forwarded to the wrapped instance, and insert, delete, undelete and clone events are reported to
 * the AgiHTMLExtender. Font style changes are applied to both the wrapper and the instance.
 */
package com.syrorio.rt.rteditor;

import java.awt.Graphics;

class RTCustomUnit extends RTUnit {
	
	AgiHTMLUnit	m_UnitInstance;
	
	/**
	 * instance must be non-null, because its font style is set during construction.
	 */
	RTCustomUnit(AgiHTMLExtender extender, AgiHTMLUnit instance, RTFontStyle font_style) {
		super(font_style);
		m_Type = 15;
		m_Extender = extender;
		m_UnitInstance = null;
		
		m_UnitInstance = instance;
		m_UnitInstance.setFontStyle(font_style);
	}

	// Clones the embedded unit and informs the extender about the clone.
	RTUnit cloneUnit(RTBlock block) {
		AgiHTMLUnit clone_unit = m_UnitInstance.cloneUnit(block);
		
		m_Extender.notifyClone(m_UnitInstance, clone_unit);
		RTCustomUnit custom_unit = new RTCustomUnit(m_Extender, clone_unit, m_FontStyle);
		return custom_unit;
	}
	
	/**
	 * Copies the instance's metrics after layout; m_Height holds only the ascent, and the descent
	 * is kept separately.
	 */
	void measureUnit(int blockwidth, int blockheight) {
		m_UnitInstance.layout(blockwidth, blockheight);
		
		m_Width = m_UnitInstance.getWidth();
		m_Height = m_UnitInstance.getAscent();
		m_Descent = m_UnitInstance.getDescent();		
	}

	// RTUnit changes its m_FontStyle instance variable which belongs to the super class.
	void setFontStyle(RTFontStyle font_style) {
		m_FontStyle = font_style;
		// Height is text height minus descent, the same ascent/descent split that measureUnit
		// uses.
		m_Height = m_FontStyle.m_TextHeight - m_FontStyle.m_TextDescent;
		m_Descent = m_FontStyle.m_TextDescent;
		m_UnitInstance.setFontStyle(font_style);
	}

	void draw(RTGraphics graphics, int x, int y) {
		// Create a Graphics object that is clipped to the region
		// where the unit draws.
		java.awt.Graphics g = graphics.getDrawable(x,y, m_Width, m_Height + m_Descent);
		m_UnitInstance.draw(g);
		g.dispose();
		// The selection is drawn after the instance, across the unit's width.
		if (m_Selected) 
			m_Line.drawInverseRect(graphics, x, m_Width);		
	}

	/**
	 * Stores the name the extender returns; with no extender, m_Name is left unchanged.
	 */
	void notifyInsert() {
		if(m_Extender != null)
			m_Name = m_Extender.notifyInsert(m_UnitInstance);
	}

	void notifyUndelete() {
		if(m_Extender != null)
			m_Extender.notifyUndelete(m_UnitInstance);
	}
	
	void notifyDelete() {
		if(m_Extender != null)
			m_Extender.notifyDelete(m_UnitInstance);
	}
	
	public void resize(int width, int height, int full_width, int full_height) {
		m_UnitInstance.resize(width, height, full_width, full_height);
	}
	
	public String getDOMName() {
		return m_Extender.getName(m_UnitInstance);		
	}

    public String[] getDOMEvents() {
    	return m_UnitInstance.getDOMEvents();
    }

    public String[] getDOMMethods() {
    	return m_UnitInstance.getDOMMethods();		
    }
    
	public String[] getDOMProperties() {
    	return m_UnitInstance.getDOMProperties();		
	}
}
