package com.syrorio.des.impl.bean;

import com.syrorio.des.impl.desutil.DesJarLoader;
import com.syrorio.des.net.xssswclientresource.Handler;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoStopwatch;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.resourceloader.JarInfo;
import com.syrorio.shr.resourceloader.JarResourceRetriever;
import com.syrorio.shr.resourceloader.PvClassLoader;
import com.syrorio.shr.resourceloader.PvResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.resourceloader.RetrieverResource;
import com.syrorio.shr.resourceloader.ZipBugInputStream;

import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Extension to `PvClassLoader' that loads classes and resources from
 * registered JAR files. Also allows a package directory or webbase URL to be
 * tried when resolving classes and resources.
 */
public class BeanLoader extends PvClassLoader implements DesJarLoader {
	private static boolean debug = false;

	private static BeanLoader rootLoader;

	private BeanLoader m_parent = null;
	private ClassLoader m_alternate = null;
	private URL m_resolveURL = null;
	private String m_resolveDir = null;

	/**
	 * The root loader is created lazily without synchronization, and later calls return the same
	 * instance.
	 */
	public static BeanLoader getBeanLoader() {
		if (null == rootLoader) {
			rootLoader = new BeanLoader();
		}
		return rootLoader;
	}

	public static BeanLoader getBeanLoader(ClassLoader alternate) {
		if (null == rootLoader) {
			rootLoader = new BeanLoader();
		}
		// Each call replaces the alternate loader on the shared root, so it applies to every user
		// of the root.
		rootLoader.setAlternateLoader(alternate);
		return rootLoader;
	}

	private BeanLoader() {
	}

	private void setAlternateLoader(ClassLoader alternate) {
		m_alternate = alternate;
	}

	public BeanLoader createChildLoader() {
		// Children keep the root as m_parent, which is used as a fallback for resources only, not
		// for class loading.
		return new BeanLoader(this);
	}

	private BeanLoader(BeanLoader parent) {
		m_parent = parent;
	}

	public boolean loaded(String jarname) {
		return isJarLoaded(jarname);
	}

	/**
	 * Add all resources from the given zipped entity to the current loader
	 * 
	 * @param zip
	 *            The zip file to use when determining what is available
	 * @throws IOException
	 *             if the file cannot be read
	 */
	public void registerZipFile(File zip) throws IOException {
		addRetriever(PvResourceRetrieverCache.getJarResourceRetriever(zip));
	}

	/**
	 * remove all resources from the given zipped entity from the current loader
	 * 
	 * @param zip
	 *            The zip file to use when determining what is to be removed
	 * @throws IOException
	 *             if the file cannot be read
	 */
	public void unregisterZipFile(File zip) throws IOException {
		removeRetriever(PvResourceRetrieverCache.getJarResourceRetriever(zip));
	}

	/**
	 * Register the JAR file at the location indicated by `jarURL' with this
	 * loader and return a `JarInfo' that describes the contents of the JAR.
	 * 
	 * @exception AgoException
	 *                Disjunction of exceptions that loadJar can generate.
	 */
	public JarInfo loadJar(URL jarURL) throws AgoException {
		try {
			JarResourceRetriever ret = PvResourceRetrieverCache.getJarResourceRetriever(jarURL);
			// Registers the retriever closure so classes the JAR depends on can be resolved too;
			// any failure is rethrown as AgoException with the cause's message.
			addRetriever(ret.getClosureRetriever(null, null));
			return new JarInfo(this, ret);
		} catch (Exception e) {
			throw new AgoException(e, e.getMessage());
		}
	}

	public JarInfo loadJar(File jarFile) throws AgoException {
		return loadJar(AGC.buildUrlFromFile(jarFile));
	}

	/**
	 * Allow classes and resources to be loaded from the given webbase URL.
	 */
	public void allowURLResolution(URL url) {
		m_resolveURL = url;
	}

	/**
	 * Allow classes and resources to be loaded from a package directory
	 */
	public void allowDirectoryResolution(String dir) {
		m_resolveDir = dir;
	}

	/**
	 * Attempt to load the class `name' using a sequence of strategies. First
	 * try the alternate loader, then the superclass, and then possibly the
	 * webbase or a package directory.
	 */
	protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Class cl = null;

		// The alternate loader wins over this loader's JARs; any Throwable from it, not just
		// ClassNotFoundException, falls through to the normal search.
		if (m_alternate != null) {
			try {
				cl = m_alternate.loadClass(name);
				return cl;
			} catch (Throwable e) {
				debug("didn't find it in the alternate.");
			}
		}

		try {
			cl = super.loadClass(name, resolve);
		} catch (ClassNotFoundException cnfe) {
			String resourceName = PvResourceRetriever.classNameToResourceName(name);

			// Only classes under "com.syrorio.gen." are fetched from the webbase; when that applies,
			// the package directory is not tried even if the webbase fails.
			if ((m_resolveURL != null) && name.startsWith("com.syrorio.gen.")) {
				debug("  will try webbase");

				try {
					URL classURL = getServerURL(resourceName);

					setClassDefinition(name, classURL);
					cl = applyDefinition(name, resolve);
				} catch (Exception exx) {
					AGC.printStackTrace(exx);
					System.out.println(AgoException.getExceptionMessage(exx));
				}
			} else if ((cl == null) && (m_resolveDir != null)) {
				debug("  will try dir");

				try {
					URL classURL = getPackageDirURL(resourceName);

					setClassDefinition(name, classURL);
					cl = applyDefinition(name, resolve);
				} catch (Exception exx) {
				}
			}
		}

		// Reached with cl null when every strategy failed, including silent failures of the
		// directory fallback.
		if (cl == null) {
			throw new ClassNotFoundException(name);
		}

		if (resolve) {
			resolveClass(cl);
		}

		return cl;
	}

	private static final String CLASSES_PATH = AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Classes");

	private URL getServerURL(String name) throws MalformedURLException {
		URL url = m_resolveURL;

		String sep = "";
		if (!(url.toString().endsWith("/"))) {
			sep = "/";
		}

		return new URL(url.toString() + sep + CLASSES_PATH + "/" + name);
	}

	private URL getPackageDirURL(String name) throws MalformedURLException {
		String sep = "";
		// Joins with a backslash, so the directory form assumes Windows-style paths.
		if (!m_resolveDir.endsWith("\\")) {
			sep = "\\";
		}

		return AGC.buildUrlFromFile(new File(m_resolveDir + sep + name));
	}

	/**
	 * Try to provide a URL for a resource corresponding to `name' and return
	 * `null' if this fails.
	 */
	public URL getResource(String name) {
		debug("getResource(" + name + ")");

		URL back = super.getResource(name);

		if (back != null) {
			debug("getResource(" + name + "): " + back);
			return back;
		} else if ((m_resolveURL != null) && name.startsWith("com/syrorio/gen/")) {
			try {
				debug("  will try webbase");

				return getServerURL(name);
			} catch (MalformedURLException ex) {
				Assert.exception(ex, "Couldn't get gen resource from server");
				return null;
			}

		} else if (m_parent != null) {
			URL u = m_parent.getResource(name);
			if (u != null)
				return u;
		}

		// Resources only reachable as streams get a synthetic "xssswclientresource" URL whose
		// handler reads back through this loader.
		if (getResourceAsStream(name) != null) {
			try {
				return new URL("xssswclientresource", "null", -1, '/' + name, new Handler(this, name));
			} catch (MalformedURLException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	public InputStream getResourceAsStream(String name) {
		InputStream stream = super.getResourceAsStream(name);

		if ((stream == null) && (m_resolveURL != null) && name.startsWith("com/syrorio/gen/")) {
			try {
				debug("  will try webbase");

				URL serverURL = getServerURL(name);

				return serverURL.openStream();
			} catch (Exception ex) {
				Assert.exception(ex, "Couldn't get gen resource stream from server");
				return stream;
			}
		}

		return stream;
	}

	/**
	 * Try to extract an object from the named resource as if it came from a
	 * JAR.
	 */
	Object getJarResource(String name) {
		debug("getJarResource(" + name + ")");
		RetrieverResource res = null;

		try {
			res = getRetrieverResource(name);
		} catch (Exception e) {
		}

		if (res != null) {
			String type = res.getMimeType();

			if (type != null) {
				byte buf[] = res.getContents();

				// Image MIME types become an image producer, and every other typed resource
				// becomes a byte stream; untyped resources fall through to the parent.
				if (type.startsWith("image"))
					return Toolkit.getDefaultToolkit().createImage(buf).getSource();
				else
					return new ByteArrayInputStream(buf);
			}
		}

		if (m_parent != null)
			return m_parent.getJarResource(name);

		return null;
	}

	/**
	 * Try to get a stream associated with the resource name. This defers to
	 * getResourceAsStream and falls back to the parent loader.
	 */
	InputStream getJarResourceAsStream(String name) {
		InputStream stream = getResourceAsStream(name);

		if (stream == null && m_parent != null)
			stream = m_parent.getJarResourceAsStream(name);

		return stream;
	}

	private InputStream getLocalResourceAsStream(String name) {
		debug("getLocalResourceAsStream(" + name + ")");
		InputStream stream = getResourceAsStream(name);

		if (stream == null && m_parent != null)
			stream = m_parent.getLocalResourceAsStream(name);

		return stream;
	}

	private static void debug(String msg) {
		if (debug)
			System.out.println("BeanLoader:: " + msg);
	}

	private static void dp(String msg) {
		System.err.println("BeanLoader:: " + msg);
	}

	/**
	 * Test harness.
	 */
	public static void main(String args[]) {
		// Takes exactly two arguments: the JAR path and one of -i, -z, -a or -b; an unknown flag
		// does nothing but time the run.
		if (args.length != 2) {
			System.out.println("java com.syrorio.des.impl.bean.BeanLoader" + " jarFile -[izab]");
			System.exit(1);
		}

		AgoStopwatch t = new AgoStopwatch("Bean Loader");
		try {
			BeanLoader loader = BeanLoader.getBeanLoader().createChildLoader();

			String flag = (args.length > 1) ? args[1] : "";

			if (flag.equals("-i")) {
				loader.loadJar(new File(args[0]));
			} else if (flag.equals("-z")) {
				loader.registerZipFile(new File(args[0]));

				ZipFile f = new ZipFile(new File(args[0]));
				Enumeration e = f.entries();

				while (e.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) e.nextElement();
					String name = entry.getName();

					if (name.endsWith(".class")) {
						String className = name;

						// Cuts at the first dot, so "a/b/C.class" becomes "a.b.C".
						className = StringMisc.firstPart(className, '.');
						className = className.replace('/', '.');

						loader.loadClass(className);
					} else {
						byte b[] = new byte[1024];
						InputStream in = loader.getResourceAsStream(name);

						while (in.read(b) > 0)
							;

						in.close();
					}
				}
			} else if (flag.equals("-a")) {
				ZipFile f = new ZipFile(new File(args[0]));
				Enumeration e = f.entries();

				while (e.hasMoreElements()) {
					byte b[] = new byte[1024];
					ZipEntry entry = (ZipEntry) e.nextElement();
					InputStream in = new BufferedInputStream(new ZipBugInputStream(f.getInputStream(entry), entry));

					while (in.read(b) > 0)
						;

					in.close();
				}
			} else if (flag.equals("-b")) {
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(args[0])));
				ZipEntry ent;

				while ((ent = zis.getNextEntry()) != null) {
					byte b[] = new byte[1024];
					InputStream in = new BufferedInputStream(zis);

					while (in.read(b) > 0)
						;
				}

				zis.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		t.finish();
	}
}
