package com.syrorio.rt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Base of classes described by a description file: a metadata file (read once and kept) whose
 * entries are nodes with an int Id value, each holding typed children such as "Properties".
 * The file is getDescFileDirectory() + getDescFileName(), looked up as a file, else as a class
 * path resource.
 */
public abstract class AgoDescFile
{
	/**
	 * Parsed files are shared by all subclasses and keyed by full path, so two classes naming one
	 * file share one tree. findMetaData returns clones so that callers' changes never reach it.
	 */
	private static Hashtable m_files = new Hashtable();

	protected abstract String getDescFileDirectory();

	protected abstract String getDescFileName();

	/**
	 * A copy (free to change) of the child of that type of the entry with that Id.
	 */
	protected AgMetaData findMetaData(int id, String type) throws AgoException
	{
		String dir = getDescFileDirectory();
		String path = ((dir == null) ? "" : dir) + getDescFileName();
		AgMetaData file = (AgMetaData) m_files.get(path);
		if (file == null)
		{
			try
			{
				// A file on disk wins over a class path resource of the same path.
				InputStream in = new File(path).exists() ? new FileInputStream(path)
					: AgoDescFile.class.getClassLoader().getResourceAsStream(path);
				if (in == null)
					throw new FileNotFoundException(path);
				try
				{
					file = MetaDataParser.fromStream(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (Exception e)
			{
				throw new AgoException(e, "Cannot read description file " + path);
			}
			// Only a successful read is kept, so a file that failed is read again on the next
			// call.
			m_files.put(path, file);
		}
		AgMetaData entry = findMetaData(file, id);
		AgMetaData m = (entry == null) ? null : entry.getTypedMetaData(type, false);
		if (m == null)
			throw new AgoException("No " + type + " for Id " + id + " in " + path);
		return (AgMetaData) m.clone();
	}

	/**
	 * The first descendant of meta (depth first) whose Id value is id, or null.
	 */
	public static AgMetaData findMetaData(AgMetaData meta, int id)
	{
		// Children are searched before later siblings, so a nested match comes before one further
		// along.
		for (AgMetaData c = meta.getFirstChild(); c != null; c = c.getNextMetaData())
		{
			if (c.getIntValue("Id", -1) == id)
				return c;
			AgMetaData d = findMetaData(c, id);
			if (d != null)
				return d;
		}
		return null;
	}

	/**
	 * Gives the property whose Storage is storage (anywhere under meta) the Argument arg, which
	 * its value editor receives; nothing happens when there is no such property.
	 */
	protected static void setPropertyArg(AgMetaData meta, String storage, Object[] arg)
	{
		AgMetaData m = meta.findChild(null, "Storage", storage, true);
		if (m != null)
			m.setValue("Argument", arg);
	}
}
