package com.syrorio.rt.util;

import java.applet.Applet;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.util.Locale;
import java.util.Properties;

/**
 * Global settings of a program: its root folder and URLs, the ini settings (the file agc.ini
 * in the root, with built-in defaults for the server locations), the paths of the server's
 * object store, the OS and VM flags, and a few helpers that go with them.
 * <p>
 * Options "-AS_..." (or the old "-SS_...") belong to the runtime, not to the program; AGC
 * itself takes "-AS_ROOT=folder".
 */
public class AGC
{
	/**
	 * Lower-cased, with "" when unset, so the startsWith tests below never see null.
	 */
	private static final String OS = System.getProperty("os.name", "").toLowerCase();
	private static final String ARCH = System.getProperty("os.arch", "").toLowerCase();
	private static final String VENDOR = System.getProperty("java.vendor", "").toLowerCase();

	public static final boolean isOS_AnyWindows = OS.startsWith("windows");
	public static final boolean isOS_Linux = OS.startsWith("linux");
	/**
	 * Any architecture containing "86" (x86, i386, i686) or amd64 counts as Intel.
	 */
	public static final boolean isOS_SolarisIntel = (OS.startsWith("sunos") || OS.startsWith("solaris"))
		&& (ARCH.indexOf("86") >= 0 || ARCH.equals("amd64"));
	/** The VM is Microsoft's (its AWT needs special key handling). */
	public static final boolean isMSVM = VENDOR.startsWith("microsoft");
	/** The VM is Hewlett-Packard's. */
	public static final boolean isHPVM = VENDOR.startsWith("hewlett");

	/** An optional debugging helper (an ActionListener) that turns on debug features; null when off. */
	public static Object m_gestalt;
	/** Set once the VM has begun to shut down. */
	public static volatile boolean IN_JVM_SHUTDOWN;

	/** Defaults of the ini settings that have one: where the server keeps each kind of object. */
	private static final String[][] DEFAULTS = {
		{ "Location.Classes", "SilverStream/Classes" },
		{ "Location.Jars", "SilverStream/Classes/Jars/" },
		{ "Location.JarObjects", "SilverStream/Objectstore/Jars/" },
		{ "Location.Media", "SilverStream/Objectstore/" },
		{ "Location.Images", "SilverStream/Objectstore/Images/" },
		{ "Location.Sounds", "SilverStream/Objectstore/Sounds/" },
		{ "Location.General", "SilverStream/Objectstore/General/" },
		{ "Location.Forms", "SilverStream/Meta/Forms/" },
		{ "Location.Views", "SilverStream/Meta/Views/" },
		{ "Location.Agents", "SilverStream/Meta/Agents/" },
		{ "Location.DynamicPages", "SilverStream/Meta/Pages/" },
		{ "Location.Beans", "SilverStream/Meta/Beans/" },
		{ "Location.Pages", "SilverStream/Pages/" },
		{ "Location.Webbases", "/SilverStream/Meta/Webbases" },
		{ "Location.Administration", "SilverStream/Administration" },
		{ "Location.Login", "SilverStream/Login" },
		{ "Location.Invoker", "SilverStream/Invoker" },
	};
	/**
	 * Prefix of the location keys. A full key is e.g. "com.syrorio.srv.ambry.Location.Jars".
	 */
	private static final String LOCATION = "com.syrorio.srv.ambry.";

	private static Applet g_applet;
	private static File g_root;
	private static Properties g_ini;
	private static int g_diagFlags;
	private static boolean g_tcpKeepalive;
	private static boolean g_factorySet;

	static
	{
		try
		{
			// addShutdownHook throws once shutdown has begun or when it is not permitted. Either
			// case leaves the flag unset.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() { IN_JVM_SHUTDOWN = true; }
			});
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Sets up the program: the applet it runs as (or null), its root folder (null: the
	 * "-AS_ROOT=" option, else the current folder) and its command line.
	 */
	public static synchronized void initFromApplication(Applet applet, File root, String[] args)
	{
		g_applet = applet;
		// The loop ends as soon as a root is found, so the first matching option wins.
		for (int i = 0; root == null && args != null && i < args.length; i++)
		{
			// Matching ignores case, but the folder is cut from the original argument and keeps
			// its case.
			String a = args[i].toUpperCase();
			if (a.startsWith("-AS_ROOT=") || a.startsWith("-SS_ROOT="))
				root = new File(args[i].substring(9));
		}
		// With no root and no option, an earlier root stays. getApplicationRoot falls back to
		// user.dir lazily.
		if (root != null)
			g_root = root;
		// Dropping the ini makes it load again from the root that is now set.
		g_ini = null;
	}

	/** True for an option that belongs to the runtime ("-AS_..." or "-SS_...", any case). */
	public static boolean isAnAgcArg(String arg)
	{
		// Needs at least one character after the underscore: "-AS_" alone is rejected, "-as_x" is
		// accepted.
		return arg != null && arg.length() > 4 && arg.charAt(0) == '-' && arg.charAt(3) == '_'
			&& (arg.regionMatches(true, 1, "AS", 0, 2) || arg.regionMatches(true, 1, "SS", 0, 2));
	}

	/** The applet the program runs as, or null for an application. */
	public static Applet getApplet()
	{
		return g_applet;
	}

	/** The program's root folder (where its lib, resources and ini file are). */
	public static synchronized File getApplicationRoot()
	{
		if (g_root == null)
			g_root = new File(System.getProperty("user.dir"));
		return g_root;
	}

	public static String getStringFromIni(String key)
	{
		return getStringFromIni(key, null);
	}

	/** The ini setting of key, else its built-in default, else dflt. */
	public static String getStringFromIni(String key, String dflt)
	{
		String value = getIni().getProperty(key);
		// A key set in the ini, even to an empty value, wins over the built-in default.
		if (value == null && key.startsWith(LOCATION))
		{
			for (int i = 0; i < DEFAULTS.length; i++)
			{
				// Compares the part after the prefix, e.g. "Location.Jars", with the default's
				// key.
				if (key.substring(LOCATION.length()).equals(DEFAULTS[i][0]))
					value = DEFAULTS[i][1];
			}
		}
		return (value == null) ? dflt : value;
	}

	private static synchronized Properties getIni()
	{
		// Loaded once. A missing file gives empty settings. A read error is printed and keeps
		// whatever was loaded, until initFromApplication clears it.
		if (g_ini == null)
		{
			g_ini = new Properties();
			File f = new File(getApplicationRoot(), "agc.ini");
			if (f.isFile())
			{
				try (InputStream in = new FileInputStream(f))
				{
					g_ini.load(in);
				}
				catch (Exception ex)
				{
					printStackTrace(ex);
				}
			}
		}
		return g_ini;
	}

	private static String location(String name)
	{
		// E.g. location("Jars") reads "com.syrorio.srv.ambry.Location.Jars" and defaults to
		// "SilverStream/Classes/Jars/".
		return getStringFromIni(LOCATION + "Location." + name);
	}

	// Paths of the server's object store, relative to a database URL.
	public static String getClassPath() { return location("Classes"); }
	public static String getJarsPath() { return location("Jars"); }
	public static String getJarObjectsPath() { return location("JarObjects"); }
	public static String getMediaPath() { return location("Media"); }
	public static String getImagesPath() { return location("Images"); }
	public static String getSoundsPath() { return location("Sounds"); }
	public static String getGeneralPath() { return location("General"); }
	public static String getFormsPath() { return location("Forms"); }
	public static String getViewsPath() { return location("Views"); }
	public static String getInvokedAgentsPath() { return location("Agents"); }
	public static String getDynamicPagesPath() { return location("DynamicPages"); }
	public static String getBeansDescPath() { return location("Beans"); }
	public static String getPagesPath() { return location("Pages"); }
	public static String getWebbasesPath() { return location("Webbases"); }
	public static String getAdministrationPath() { return location("Administration"); }

	/** The file name in the root's resources folder. */
	public static String getResourcesPath(String name)
	{
		return new File(new File(getApplicationRoot(), "resources"), name).getPath();
	}

	/** The file name in the root's lib folder. */
	public static String getCommonLibraryPath(String name)
	{
		return new File(new File(getApplicationRoot(), "lib"), name).getPath();
	}

	/** The folder for temporary files. */
	public static String getTempDirectory()
	{
		return System.getProperty("java.io.tmpdir");
	}

	public static String getTempPath(String name)
	{
		return new File(getTempDirectory(), name).getPath();
	}

	/** The lib folder of the message broker kept under the root. */
	public static String getJbrokerMQLibPath()
	{
		return new File(new File(getApplicationRoot(), "jbroker"), "lib").getPath();
	}

	/** The broker command line: the command (with its arguments) in the broker's bin folder. */
	public static String getJbrokerMQExecPath(String command)
	{
		// The command is appended as text, not as a File, so it may carry arguments.
		return new File(new File(getApplicationRoot(), "jbroker"), "bin").getPath() + File.separator + command;
	}

	/** The jars and zips of the broker's lib folder as a class path, ending with a separator. */
	public static String getJbrokerMQLibJarsZips()
	{
		StringBuilder sb = new StringBuilder();
		File[] files = new File(getJbrokerMQLibPath()).listFiles();
		// listFiles gives null for a missing or unreadable folder, which yields "".
		for (int i = 0; files != null && i < files.length; i++)
		{
			String n = files[i].getName().toLowerCase();
			if (n.endsWith(".jar") || n.endsWith(".zip"))
				sb.append(files[i].getPath()).append(File.pathSeparator);
		}
		return sb.toString();
	}

	/** The java command of the running VM. */
	public static String getJavaDir()
	{
		return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	}

	/** "AnyWindows", "Linux", "SolarisIntel" or "Other". */
	public static String getOSType()
	{
		if (isOS_AnyWindows)
			return "AnyWindows";
		if (isOS_Linux)
			return "Linux";
		return isOS_SolarisIntel ? "SolarisIntel" : "Other";
	}

	/** True when the running Java is at least the given version. */
	public static boolean javaVersionIsCompatible(int major, int minor, int micro)
	{
		Runtime.Version v = Runtime.version();
		// The running version is taken as 1.feature.interim, e.g. {1, 17, 0} on 17.0.x, so a
		// request for (1, 8, 0) passes.
		int[] have = { 1, v.feature(), v.interim() };
		int[] want = { major, minor, micro };
		for (int i = 0; i < 3; i++)
		{
			// The first differing part decides. When all three are equal, the result is true.
			if (have[i] != want[i])
				return have[i] > want[i];
		}
		return true;
	}

	/** Diagnostic flags; 2 turns stack traces off. */
	public static void setDiagnosticFlags(int flags)
	{
		g_diagFlags = flags;
	}

	/** Prints the exception with its stack trace, or only its text when traces are off. */
	public static void printStackTrace(Throwable ex)
	{
		// Only bit 2 is tested; other flag bits have no effect here.
		if ((g_diagFlags & 2) != 0)
			System.err.println(ex);
		else
			ex.printStackTrace();
	}

	/** Prints a debugging line. */
	public static void dp(String msg)
	{
		System.err.println(msg);
	}

	/** Whether connections to the server should use TCP keepalive. */
	public static void setTCPKeepalive(boolean on)
	{
		g_tcpKeepalive = on;
	}

	public static boolean getTCPKeepalive()
	{
		return g_tcpKeepalive;
	}

	/** Installs the URL handler factory; only the first one a VM gets takes effect. */
	public static synchronized void setURLStreamHandlerFactory(AgiURLStreamHandlerFactory factory)
	{
		if (g_factorySet)
			return;
		// Set before the call, so a factory the VM refuses is never tried again.
		g_factorySet = true;
		try
		{
			URL.setURLStreamHandlerFactory((URLStreamHandlerFactory) factory);
		}
		catch (Error err)
		{
			// another factory was set before
		}
	}

	/**
	 * Loads className, checks it is a typeName and makes an instance with its no-argument
	 * constructor.
	 */
	public static Object createObjectInstanceT(String className, String typeName) throws Exception
	{
		// The context loader comes first, so classes visible to the calling thread are found.
		// AGC's own loader is the fallback.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = AGC.class.getClassLoader();
		// The class is initialized here, but typeName is only loaded, not initialized.
		Class cls = Class.forName(className, true, loader);
		Class type = Class.forName(typeName, false, loader);
		// Checked before construction, so a class of the wrong type never has its constructor run.
		if (!type.isAssignableFrom(cls))
			throw new ClassCastException(className + " is not a " + typeName);
		// Needs a no-argument constructor. An exception thrown inside it arrives wrapped in
		// InvocationTargetException.
		return cls.getDeclaredConstructor().newInstance();
	}

	/** Like createObjectInstanceT, but prints a failure and gives null. */
	public static Object createObjectInstance(String className, String typeName)
	{
		try
		{
			return createObjectInstanceT(className, typeName);
		}
		catch (Exception ex)
		{
			printStackTrace(ex);
			return null;
		}
	}

	/** The file: URL of a file (a folder's URL ends with "/"). */
	public static URL buildUrlFromFile(File file)
	{
		try
		{
			return file.getAbsoluteFile().toURI().toURL();
		}
		catch (MalformedURLException ex)
		{
			throw new IllegalArgumentException(ex.toString());
		}
	}

	/** The local file of a file: URL, or null for any other URL. */
	public static File buildFileFromUrl(URL url)
	{
		if (url == null || !"file".equalsIgnoreCase(url.getProtocol()))
			return null;
		try
		{
			// toURI decodes escapes such as %20. A URL that is not a valid URI falls back to its
			// raw, undecoded path.
			return new File(url.toURI());
		}
		catch (Exception ex)
		{
			return new File(url.getPath());
		}
	}

	/** The URL of rel relative to base. */
	public static URL buildRelativeUrl(URL base, String rel) throws MalformedURLException
	{
		return new URL(base, rel);
	}

	/** The program's base URL (the applet's code base, else the root folder) resolved with path. */
	public static URL getProgramUrlFromPath(String path)
	{
		// The file URL of the root ends in "/" when the root is an existing folder, so relative
		// paths resolve inside it.
		URL base = (g_applet != null) ? g_applet.getCodeBase() : buildUrlFromFile(getApplicationRoot());
		try
		{
			return (path == null) ? base : new URL(base, path);
		}
		catch (MalformedURLException ex)
		{
			// A path that cannot be resolved gives the base itself, never null.
			return base;
		}
	}

	/** The URL of the program's resources resolved with path. */
	public static URL getRsrcUrlFromPath(String path)
	{
		return getProgramUrlFromPath(path);
	}

	/** The resource URL named by the ini setting "name.Path". */
	public static URL getRsrcUrlFromIni(String name)
	{
		// With no such setting, the path is null and the base URL is returned.
		return getRsrcUrlFromPath(getStringFromIni(name + ".Path"));
	}

	/** A resource manager whose context is the program's base URL. */
	public static AgoRsrcMgr getProgramContext()
	{
		return new AgoRsrcMgr(getProgramUrlFromPath(null));
	}

	/** A locale from an HTTP language tag such as "en-us". */
	public static Locale dialectToLocale(String dialect)
	{
		return Locale.forLanguageTag(dialect.trim());
	}

	/**
	 * The dialect code of a locale: its language and country letters packed in an int (0 for
	 * none); codeToLocale gives the locale back.
	 */
	public static int localeToCode(Locale locale)
	{
		if (locale == null)
			return 0;
		// Each part is padded with spaces and cut to two letters: en_US gives "enUS", which packs
		// to 0x656E5553. French alone gives "fr  ", which packs to 0x66722020.
		String s = (locale.getLanguage() + "  ").substring(0, 2) + (locale.getCountry() + "  ").substring(0, 2);
		int code = 0;
		for (int i = 0; i < 4; i++)
			code = (code << 8) | (s.charAt(i) & 0xff);
		// A locale with no language and no country packs to 0x20202020, not 0.
		return code;
	}

	static Locale codeToLocale(int code)
	{
		if (code == 0)
			return null;
		char[] c = new char[4];
		// The unsigned shift fills characters from last to first, undoing the packing in
		// localeToCode.
		for (int i = 3; i >= 0; i--, code >>>= 8)
			c[i] = (char) (code & 0xff);
		// Trimming removes the space padding, so a missing country comes back empty.
		return new Locale(new String(c, 0, 2).trim(), new String(c, 2, 2).trim());
	}
}
