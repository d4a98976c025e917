package com.syrorio.rt.tview;

import com.syrorio.rt.gui.PvIC;

import java.awt.Image;

/**
  * TViewRsrc is the repository of tview resources (strings, images).
  */
public class TViewRsrc
{
	// STRING RESOURCES
	public static final int STR_UNNAMED                     = 1;
	public static final int STR_DISPLAY                     = 2;
	public static final int STR_STORAGE                     = 3;

	// IMAGE RESOURCES
	public static final int Expand                          = 3;
	public static final int Sound                           = 1;
	public static final int HighlightCollapse               = 6;
	public static final int HighlightExpand                 = 5;
	public static final int Collapse                        = 4;

	private static PvIC           m_IC = null;

	/**
	  * Method to return a string given a resource identifier.
	  * @param id Identifier in list STR_* of strings to retrieve.
	  */
	public static String getString(int id)
	{
		return getIC().getString(id);
	}

	/**
	  * Method to return an image given a resource identifier.
	  * @param id Identifier of the image to retrieve.
	  */
	public static Image getImage(int id)
	{
		return getIC().getImage(id);
	}

	/**
	  * Method to return the tooltip string associated to the given
	  * resource identifier.
	  * @param id Identifier of the image whose tooltip to retrieve.
	  */
	public static String getImageTip(int id)
	{
		return getIC().getImageTip(id);
	}

	// getIC method is used to return our PvIC instance.
	// if the instance doesn't yet exist, then create it first
	public static PvIC getIC()
	{
		// Created on first use. There is no synchronization, so concurrent first calls may each
		// create an instance.
		if( null == m_IC )
		{
			m_IC = new PvIC("com/syrorio/rt/tview/", "TViewRsrc%1.123");
		}

		return m_IC;
	}

}
