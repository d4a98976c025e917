/*
 * Replaces each pixel whose packed ARGB value equals the from-colour, alpha included, with the
 * to-colour and passes all others unchanged.
 */
package com.syrorio.rt.gui;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

public class ColorChangeFilter extends RGBImageFilter
{
	private int   m_fromRGB;
	private int   m_toRGB;

	public ColorChangeFilter(Color fromColor, Color toColor)
	{
		this(fromColor.getRGB(),toColor.getRGB());
	}

	public ColorChangeFilter(int fromRGB, int toRGB)
	{
		m_fromRGB                 = fromRGB;
		m_toRGB                   = toRGB;
		// Lets the filter recolour palette entries rather than every pixel.
		this.canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb)
	{
		if(rgb == m_fromRGB)
			return m_toRGB;
		else
			return(rgb);
	}
}
