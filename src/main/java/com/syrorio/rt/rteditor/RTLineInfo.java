package com.syrorio.rt.rteditor;

/**
 * This class holds data that pertain to an entire line, such as its
 * background color.
 */
public class RTLineInfo {
	public RTColor m_BackgroundColor = null;
	public RTImage m_Icon = null;
	/**
	 * Per-line data. Subclasses override draw for custom painting; the base version does nothing.
	 */
	public boolean m_CustomDraw = false;
	
	/**
	 * This method can be overridden so that custom drawing in the
	 * line can be supported.
	 * 
	 * @param graphics graphics to draw with
	 * @param x line x - absolute
	 * @param y line y - absolute
	 * @param w line width
	 * @param h line height
	 */
	public void draw( RTGraphics graphics, int x, int y, int w, int h )
	{
	}
}
