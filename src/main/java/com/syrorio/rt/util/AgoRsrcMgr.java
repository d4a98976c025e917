package com.syrorio.rt.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Resource manager: gives the texts of a message bundle by message id, builds messages from
 * them, and resolves images, sounds and data files of its context.
 * <p>
 * A bundle is named by a path and a name such as "com/syrorio/app/" and "PvrApp%1.123". It is
 * the text file path + name, where "%1" is replaced by a locale suffix ("_ja_JP", "_ja") or
 * removed for the default bundle, read from the class path (or from the context URL for a
 * manager built on a URL). The file is UTF-8, one entry per line; line N (from 0) is message
 * id N; in a line "\n" stands for a line break and "\\" for a backslash. Message texts hold
 * the placeholders %1, %2, ... that buildMessage fills.
 */
public class AgoRsrcMgr
{
	/**
	 * Shared by all managers.
	 */
	private static ClassLoader g_loader;
	private static Image g_placeholder;

	private String m_path;
	private String m_name;
	private URL m_contextBase;
	private final Hashtable m_bundles = new Hashtable();

	/** A manager for the bundle name found under the class-path package path. */
	public AgoRsrcMgr(String path, String name)
	{
		m_path = (path == null) ? "" : path;
		m_name = name;
	}

	/**
	 * A manager whose context is the URL (a server database URL or a local folder); the bundle,
	 * if named, is read relative to it.
	 */
	public AgoRsrcMgr(URL contextBase, String name)
	{
		m_contextBase = contextBase;
		m_name = name;
	}

	public AgoRsrcMgr(URL contextBase)
	{
		this(contextBase, null);
	}

	/** Sets the class loader bundles and resources are read with (null: this class's loader). */
	public static void setClassLoader(ClassLoader loader)
	{
		g_loader = loader;
	}

	/**
	 * Opens a class-path resource: through cls when given, else through the loader set with
	 * setClassLoader, else through this class's loader. Null if it is not found.
	 */
	public static InputStream getResourceAsStream(Class cls, String name)
	{
		if (cls != null)
			return cls.getResourceAsStream(name);
		// ClassLoader names have no leading '/', unlike Class.getResourceAsStream where it means
		// absolute, so it is stripped.
		String rel = name.startsWith("/") ? name.substring(1) : name;
		InputStream in = null;
		if (g_loader != null)
			in = g_loader.getResourceAsStream(rel);
		// A resource the set loader lacks is still looked up through this class's loader.
		if (in == null)
			in = AgoRsrcMgr.class.getClassLoader().getResourceAsStream(rel);
		return in;
	}

	/** The context URL of this manager, or null for a class-path bundle. */
	public URL getContextBase()
	{
		return m_contextBase;
	}

	public String getString(int id)
	{
		return getString(id, (Locale) null);
	}

	/** The text of message id in the locale's bundle (falling back to the default bundle). */
	public String getString(int id, Locale locale)
	{
		String text = getText(id, locale);
		// A missing message shows as bundle name and id, such as "PvrApp%1.123#7", and is never
		// null.
		return (text == null) ? m_name + "#" + id : text;
	}

	/** The entry of message id, or null when the bundle has none. */
	private String getText(int id, Locale locale)
	{
		String[] entries = getBundle(locale);
		// Negative ids and ids past the last line have no entry.
		return (id >= 0 && id < entries.length) ? entries[id] : null;
	}

	/** The text of message id for a dialect code made by AGC.localeToCode. */
	public String getString(int id, int dialectCode)
	{
		return getString(id, AGC.codeToLocale(dialectCode));
	}

	public String buildMessage(int id, String arg1, String arg2)
	{
		return buildMessage(id, null, arg1, arg2);
	}

	public String buildMessage(int id, Locale locale, String arg1, String arg2)
	{
		return fill(id, locale, new String[] { arg1, arg2 });
	}

	public String buildMessage(int id, String[] args)
	{
		return fill(id, null, args);
	}

	/**
	 * The text of message id with %1 .. %9 replaced by args[0] .. args[8] (missing or null
	 * arguments give ""). A missing message gives its bundle name and id followed by the
	 * arguments.
	 */
	private String fill(int id, Locale locale, String[] args)
	{
		String text = getText(id, locale);
		if (text == null)
		{
			text = m_name + "#" + id;
			for (int i = 0; args != null && i < args.length; i++)
				text += (args[i] == null) ? "" : " " + args[i];
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length() + 32);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			char n = (i + 1 < text.length()) ? text.charAt(i + 1) : 0;
			// One digit only, so "%10" is %1 followed by "0", and "%0" or a final '%' stays as
			// written. "Cannot open %1 (%2)" with {"a.txt", null} gives "Cannot open a.txt ()".
			if (c == '%' && n >= '1' && n <= '9')
			{
				int k = n - '1';
				if (args != null && k < args.length && args[k] != null)
					sb.append(args[k]);
				// Skips the digit as well.
				i++;
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * A named text: the entry of the form "key=text" with this key, or the key when there is
	 * none. Bundles keep only texts, so the resource type (0 for text) picks nothing else.
	 */
	protected String getRsrc(String key, int type)
	{
		// Looks only in the default locale's bundle, and the first matching line wins.
		String[] entries = getBundle(null);
		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i].startsWith(key + "="))
				return entries[i].substring(key.length() + 1);
		}
		return key;
	}

	/**
	 * The image of an image id. Image ids index an image table that bundles do not carry, so
	 * every id gives the same blank (transparent) placeholder image.
	 */
	public Image getImage(int id)
	{
		// One placeholder serves all managers and is made once under the class lock.
		synchronized (AgoRsrcMgr.class)
		{
			if (g_placeholder == null)
				g_placeholder = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			return g_placeholder;
		}
	}

	/** The id of the image after id: image pairs (up, down) take consecutive ids. */
	public int getNextImageId(int id)
	{
		return id + 1;
	}

	/** The image named by spec (see getImageURL), or null. */
	public Image getImage(String spec)
	{
		URL url = getImageURL(spec);
		return (url == null) ? null : Toolkit.getDefaultToolkit().getImage(url);
	}

	/** The tool tip of an image id: bundles carry no image table, so there is none (null). */
	public String getImageTip(int id)
	{
		return null;
	}

	/**
	 * The URL of an image: spec itself when it is an absolute URL, else spec under the images
	 * path of the context, or under the bundle's package path on the class path.
	 */
	public URL getImageURL(String spec)
	{
		return getMediaURL(spec, AGC.getImagesPath());
	}

	/** The URL of a sound, found like an image under the sounds path. */
	public URL getSoundURL(String spec)
	{
		return getMediaURL(spec, AGC.getSoundsPath());
	}

	private URL getMediaURL(String spec, String mediaPath)
	{
		if (spec == null || spec.length() == 0)
			return null;
		try
		{
			// A colon past index 1 marks a URL such as "http:..."; a drive letter "C:" (colon at
			// 1) is not taken as one.
			if (spec.indexOf(':') > 1)
				return new URL(spec);
			if (m_contextBase != null)
				return new URL(m_contextBase, spec.startsWith("/") ? spec : mediaPath + spec);
			ClassLoader loader = (g_loader != null) ? g_loader : AgoRsrcMgr.class.getClassLoader();
			// On the class path mediaPath is not used; spec lies under the bundle's path.
			return loader.getResource(m_path + spec);
		}
		catch (IOException ex)
		{
			return null;
		}
	}

	/**
	 * The path of a resource relative to the context: name as is when it is absolute ("/..." or
	 * a URL), else name under the given path.
	 */
	public String getResourcePath(String name, String path)
	{
		if (name.startsWith("/") || name.indexOf(':') > 1 || path == null || path.length() == 0)
			return name;
		// Joined with one '/': "img" or "img/" with "a.gif" both give "img/a.gif".
		return path.endsWith("/") ? path + name : path + "/" + name;
	}

	/** Opens a data file kept beside the bundle (in its package path or context), or null. */
	public InputStream getRsrcDataStream(String name)
	{
		try
		{
			if (m_contextBase != null)
				return new URL(m_contextBase, name).openStream();
			return getResourceAsStream(null, m_path + name);
		}
		catch (Exception ex)
		{
			// Any failure, such as a missing file or a bad URL, gives null.
			return null;
		}
	}

	/** The entries of the locale's bundle, read once and kept. */
	private String[] getBundle(Locale locale)
	{
		if (locale == null)
			locale = Locale.getDefault();
		// Cached per locale, so each locale reads its files at most once; ja_JP tries "_ja_JP",
		// "_ja", then "".
		String key = locale.toString();
		String[] entries = (String[]) m_bundles.get(key);
		if (entries == null)
		{
			// A locale without a country first tries "_ja_", then "_ja".
			entries = readBundle("_" + locale.getLanguage() + "_" + locale.getCountry());
			if (entries == null)
				entries = readBundle("_" + locale.getLanguage());
			if (entries == null)
				entries = readBundle("");
			// Nothing found is kept as an empty bundle, so the files are not tried again and every
			// id gives "name#id".
			if (entries == null)
				entries = new String[0];
			m_bundles.put(key, entries);
		}
		return entries;
	}

	private String[] readBundle(String suffix)
	{
		if (m_name == null)
			return null;
		// "PvrApp%1.123" with "_ja" names "PvrApp_ja.123".
		String file = m_name.replace("%1", suffix);
		// A name without "%1" has only a default bundle; the suffixed tries are skipped rather
		// than reading the same file under them.
		if (suffix.length() > 0 && file.equals(m_name))
			return null;
		InputStream in = null;
		try
		{
			if (m_contextBase != null)
				in = new URL(m_contextBase, file).openStream();
			else
				in = getResourceAsStream(null, m_path + file);
			if (in == null)
				return null;
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			ArrayList lines = new ArrayList();
			String line;
			// readLine ends a line at '\n', '\r' or "\r\n", so a break inside a text has to be
			// written "\n".
			while ((line = r.readLine()) != null)
				lines.add(unescape(line));
			return (String[]) lines.toArray(new String[lines.size()]);
		}
		catch (Exception ex)
		{
			// An unreadable bundle counts as missing, and the next fallback is tried.
			return null;
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException ex)
			{
			}
		}
	}

	/** Turns "\n" into a line break and "\\" into a backslash. */
	private static String unescape(String line)
	{
		if (line.indexOf('\\') < 0)
			return line;
		StringBuilder sb = new StringBuilder(line.length());
		for (int i = 0; i < line.length(); i++)
		{
			char c = line.charAt(i);
			if (c == '\\' && i + 1 < line.length())
			{
				char n = line.charAt(++i);
				if (n == 'n')
					sb.append('\n');
				else if (n == '\\')
					sb.append('\\');
				else
					sb.append(c).append(n);
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
