/*
 * Supplies the text editor's strings, images, image tips and resource data streams by passing
 * every lookup to one PvIC catalog, which getIC creates on first use and then reuses.
 */
package com.syrorio.rt.textedit;

import com.syrorio.rt.gui.PvIC;

import java.awt.Image;
import java.io.InputStream;

/**
 * Provides access to the ImageCatalog, its resources and
 * also the text for messages.
 */
public class TextEditRsrc
{
	public static final int		TEXT_EDITOR_TITLE				= 0;
	public static final int		NO_DROPPING_HERE				= 1;

	public static final String	KEYMAP_FILE						= "keymap.properties";


	private static PvIC m_IC;
	
	public static String getString(int id)
	{
		return getIC().getString(id);
	}
	
	public static Image getImage(int num)
	{
		return getIC().getImage(num);
	}
	
	public static String getImageTip(int num)
	{
		return getIC().getImageTip(num);
	}
	
	public static InputStream getDataStream(String filename)
	{
		return getIC().getRsrcDataStream(filename);
	}
	
	/**
	 * Later calls return the same catalog, and every static accessor above goes through here, so
	 * none of them needs its own setup.
	 */
	public static PvIC getIC()
	{
		if(null == m_IC)
		{
			// create the ImageCatalog
			m_IC = new PvIC("com/syrorio/rt/textedit/", "TextEditRsrc%1.123");
		}

		return m_IC;
	}
	
}
