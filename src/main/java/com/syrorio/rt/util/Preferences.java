package com.syrorio.rt.util;

import java.io.File;

/**
 * The user's preferences: one metadata tree kept in the file preferences.meta of the
 * program's root folder, with a child for each named section.
 */
public class Preferences implements AgiPreferences
{
	private static AgMetaData g_root;

	/** The section of the given name, made empty when there is none yet. */
	public static synchronized AgMetaData getPreferences(String section)
	{
		// Read once, on first use; later calls share the same tree.
		if (g_root == null)
		{
			try
			{
				File f = getFile();
				g_root = f.isFile() ? MetaDataParser.fromFile(f.getPath()) : null;
			}
			catch (Exception ex)
			{
				// A file that cannot be read is printed and gives empty preferences instead of
				// failing.
				AGC.printStackTrace(ex);
			}
			if (g_root == null)
				g_root = new AgMetaData();
		}
		// true makes the section when it is missing.
		return g_root.getTypedMetaData(section, true);
	}

	public AgMetaData rtGetPreferences(String section)
	{
		return getPreferences(section);
	}

	/** Writes the sections read or made so far back to the file. */
	public void rtSavePreferences()
	{
		// Same lock as the static synchronized getPreferences, so a save never sees the tree while
		// it is being loaded.
		synchronized (Preferences.class)
		{
			// Nothing read yet means nothing to write; the file is left as it is.
			if (g_root == null)
				return;
			try
			{
				MetaDataStreamer.toFile(g_root, getFile().getPath());
			}
			catch (Exception ex)
			{
				AGC.printStackTrace(ex);
			}
		}
	}

	private static File getFile()
	{
		return new File(AGC.getApplicationRoot(), "preferences.meta");
	}
}
