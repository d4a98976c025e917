package com.syrorio.app;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StreamHelper;
import com.syrorio.rt.util.UtilStrings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A disk cache of downloaded URLs, limited to maxSize bytes and evicting the least recently used
 * entry. The index lives in jrunner_cache.txt; call save() to persist it.
 */
class PvCache
{
	PvCache(File cacheDirectory, int maxSize) throws IOException
	{
		m_dir = cacheDirectory;
		m_maxSize = maxSize;

		m_cacheFile = new File(m_dir, "jrunner_cache.txt");
		loadProperties();
	}

	void save() throws IOException
	{
		if (m_propsNeedSaving)
		{
			saveProperties();
			m_propsNeedSaving = false;
		}
	}

	/**
	 * Returns the cached File when the resource is stored or still current. Otherwise it returns
	 * an open InputStream that the caller must close.
	 */
	Object get(URL url, String hostname, boolean useFullPath)
		throws Exception
	{
		String file = getFile(url, hostname, useFullPath);
		File cacheFile = new File(m_dir, file);
		PvCacheEntry entry = null;

		// An index entry whose file is gone is ignored, so the download is unconditional.
		if (cacheFile.exists())
			entry = (PvCacheEntry)m_entries.get(file);

		int oldLength = 0;
		if (entry != null)
			oldLength = entry.m_size;

		URLConnection uc = url.openConnection();
		if (entry != null)
			uc.setRequestProperty("If-Modified-Since", entry.m_lastMod);
		uc.setRequestProperty("Pragma", "no-cache");
		uc.setRequestProperty("Cache-Control", "no-cache");
		uc.connect();

		int status = AgoURLHelper.getStatus(uc);
		if (status != HttpURLConnection.HTTP_NOT_MODIFIED)
		{
			BufferedInputStream in = null;

			try
			{
				in = new BufferedInputStream(uc.getInputStream());
				AgoURLHelper.checkForServerError(url, uc, in, null, 24);
				int length = uc.getContentLength();

				// Negative means the server sent no Content-Length.
				if (length > m_maxSize
					|| length < 0)
				{
					// Either it's too big to fit in the cache, or the file size is
					// unknown (so we don't know if we can fit it in the cache), so
					// just return the inputstream
					return in;
				}

				// We have to free up space, at least enough to add this thing
				// If we can't for whatever reason (couldn't delete one), we'll
				// just tell them to use the stream, and that we don't have room.
				if (!makeRoom(length))
					return in;

				// Drop any old entry for this file; a new one is added once it is copied
				PvCacheEntry oldEntry = (PvCacheEntry)m_entries.remove(file);
				oldLength = (oldEntry == null) ? 0 : oldEntry.m_size;

				// The entry list has changed
				m_propsNeedSaving = true;

				// So, we don't have the object stored already, or a newer version is
				// available, so we need to copy over the stuff
				File parent = new File(cacheFile.getParent());
				parent.mkdirs();
				copyToFile(in, cacheFile);

				String lastMod = uc.getHeaderField("Last-Modified");
				entry = new PvCacheEntry(lastMod,
										 System.currentTimeMillis(),
										 length);
				m_entries.put(file, entry);
				// Only the size difference is added, so replacing an entry does not count it
				// twice. Since makeRoom ran before the old entry was removed, that entry may
				// already have been evicted and subtracted.
				m_currentSize += length - oldLength;

				in.close();
				return cacheFile;
			}
			catch(Exception ex)
			{
				if (in != null)
					in.close();

				throw ex;
			}
		}
		else
		{
			// We're not modified, so now we update the save time on the item
			entry.m_lastUsed = System.currentTimeMillis();
			m_propsNeedSaving = true;
			return cacheFile;
		}
	}

	/**
	 * Evicts entries with the smallest m_lastUsed until length more bytes fit. It returns false
	 * when a file cannot be deleted, leaving the earlier evictions in place.
	 */
	private boolean makeRoom(int length)
	{
		while (m_currentSize + length > m_maxSize)
		{
			// Not enough free space, make some
			long zLastUsed = Long.MAX_VALUE;
			String zFile = null;
			PvCacheEntry zEntry = null;

			for (Enumeration keys = m_entries.keys(); keys.hasMoreElements();)
			{
				Object key = keys.nextElement();
				PvCacheEntry entry = (PvCacheEntry)m_entries.get(key);

				if (entry.m_lastUsed < zLastUsed)
				{
					zLastUsed = entry.m_lastUsed;
					zFile = (String)key;
					zEntry = entry;
				}
			}

			// So zFile is the oldest object in the cache, and we need to get it outta
			// here
			File f = new File(m_dir, zFile);

			if (!f.delete() && f.exists())
			{
				// We weren't able to delete the file, so we won't be able to make the
				// necessary room.
				return false;
			}

			// Delete it from the cache stats
			m_currentSize -= zEntry.m_size;

			// And we have to explicitly remove it from the list
			m_entries.remove(zFile);
		}

		// So we erased enough stuff to make enough room.
		return true;
	}

	private String getFile(URL url, String hostname, boolean useFullPath)
	{
		String[] pieces = AgoURLHelper.splitWebbaseURL(url);
		String webbase = pieces[1];
		String path;

		if (useFullPath)
			path = pieces[2].replace('/', File.separatorChar);
		else
			path = AgoURLHelper.getUrlName(url);

		// The cache path is host/webbase/path, with colons in the host replaced so a port number
		// forms a legal directory name.
		return hostname.replace(':', '_') + File.separatorChar + webbase + File.separatorChar + path;
	}

	private void copyToFile(InputStream inStream, File destFile)
		throws IOException, AgoUnrecoverableSystemException, AgoSecurityException
	{
		if (destFile.exists()
			&& !destFile.canWrite())
		{
			throw new IOException(UtilStrings.getIC().buildMessage(5, destFile.getAbsolutePath(), null));
		}

		OutputStream outStream = null;

		try
		{
			outStream = new BufferedOutputStream(new FileOutputStream(destFile));
			StreamHelper.copyOut(inStream, outStream);
		}
		finally
		{
			if (outStream != null)
				outStream.close();
		}
	}

	private void loadProperties()
		throws IOException
	{
		Properties props = new Properties();
		InputStream in = null;

		try
		{
			in = new BufferedInputStream(new FileInputStream(m_cacheFile));
			props.load(in);
			// A missing index means an empty cache. An index that has no size key makes parseInt
			// throw.
			m_currentSize = Integer.parseInt(props.getProperty(PvCache.CURRENT_SIZE));
		}
		catch(FileNotFoundException ex)
		{
			// A missing file just means a newly created cache
		}
		finally
		{
			if (in != null)
				in.close();
		}

		for (Enumeration keys = props.keys(); keys.hasMoreElements();)
		{
			Object key = keys.nextElement();
			// The size key is stored beside the entries, so it is skipped here.
			if (PvCache.CURRENT_SIZE.equals(key))
			{
				// All remaining props are for files
				continue;
			}

			String s = (String)props.get(key);
			PvCacheEntry entry = new PvCacheEntry(s);
			m_entries.put(key, entry);
		}
	}

	private void saveProperties()
		throws IOException
	{
		Properties props = new Properties();

		for (Enumeration keys = m_entries.keys(); keys.hasMoreElements();)
		{
			Object key = keys.nextElement();
			PvCacheEntry entry = (PvCacheEntry)m_entries.get(key);
			props.put(key, entry.toString());
		}

		props.put(PvCache.CURRENT_SIZE, Integer.toString(m_currentSize));

		m_dir.mkdirs();

		OutputStream out = null;

		try
		{
			out = new BufferedOutputStream(new FileOutputStream(m_cacheFile));
			props.save(out, "SilverStream JRunner Cache");
		}
		finally
		{
			if (out != null)
				out.close();
		}
	}

	private Hashtable m_entries = new Hashtable();
	private boolean m_propsNeedSaving;
	private File m_cacheFile;
	private File m_dir;
	private int m_maxSize;
	private int m_currentSize;

	/**
	 * The angle brackets keep this key from clashing with a relative file path.
	 */
	private static final String CURRENT_SIZE = "<Cache_Size>";
}
