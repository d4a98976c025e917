/*
 * Font metrics and text drawing for one style; the char-array overloads take a start and end range
 * instead of a whole string.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.gui.PvFontInstance;

import java.awt.Graphics;

public interface AgiHTMLFontStyle {
	PvFontInstance getFont();
	int getMaxAscent();
	int getMaxDescent();
	int getTextWidth(String s);
	int getTextWidth(char[] chars, int start, int end);
	void drawText(Graphics g, String s, int x, int y);
	void drawText(Graphics g, char[] chars, int start, int end, int x, int y);
	
}
