package com.syrorio.rt.util;

import java.awt.image.CropImageFilter;

/**
 * An image filter that keeps the given rectangle of the source image.
 */
public class AgoCropImageFilter extends CropImageFilter
{
	public AgoCropImageFilter(int x, int y, int w, int h)
	{
		super(x, y, w, h);
	}
}
