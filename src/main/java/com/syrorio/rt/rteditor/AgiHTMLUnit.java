/*
 * Drawable piece of content: reports ascent, descent and width, is laid out against a baseline and
 * available width, and lists its DOM events, methods and properties.
 */
package com.syrorio.rt.rteditor;

import java.awt.Graphics;

public interface AgiHTMLUnit {
	public void setEditor(AgiHTMLEditor editor);
	public AgiHTMLUnit cloneUnit(AgiHTMLBlock theBlock);	
	public int getAscent();
	public int getDescent();
	public int getWidth();
	public void layout(int baseline, int avail_width);
	public void setFontStyle(AgiHTMLFontStyle style);
	public void draw(Graphics g);
	public void resize(int a1,int a2,int a3,int a4);
	public String[] getDOMEvents();
	public String[] getDOMMethods();
	public String[] getDOMProperties();
}
