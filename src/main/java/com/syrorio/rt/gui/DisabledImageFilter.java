/*
 * Greys out an image: each pixel becomes a gray level from its channels, with alpha kept; the
 * sized constructor leaves pixels past w or h unchanged.
 */
package com.syrorio.rt.gui;

import java.awt.image.RGBImageFilter;

public class DisabledImageFilter extends RGBImageFilter
{
	private int	m_w, m_h;
	private boolean m_cropping;

	public DisabledImageFilter()
	{
		m_cropping=false;
		this.canFilterIndexColorModel = true;
	}

	public DisabledImageFilter(int w, int h)
	{
		this();
	        m_cropping = true;
		m_w = w;
		m_h = h;
	}

	public int filterRGB(int x, int y, int rgb)
	{
		int alpha = rgb & 0xFF000000;

		if(alpha == 255)
			return(0xFF000000);

		if(m_cropping && (x>m_w || y>m_h))
			return rgb;

		// convert to grayscale, then shift to darkness
		int gray = ((((rgb&0xff0000)>>16) + ((rgb&0xff00)>>8) + (rgb&0xff) + 384)/6);
		// Gray is (r+g+b+384)/6, so black maps to 64 and white to 191.
		return ((gray<<16) + (gray<<8) + gray + alpha);
	}
}
