/*
 * Imports a bean JAR into a webbase. It can introspect the JAR through a child BeanLoader, write
 * one description document per bean it finds, upload the raw JAR bytes, and then write the JAR's
 * own metadata document listing its beans. The static importJar entry points each build an
 * importer bound to a status display and call importJarFile. That method drives loadBeansFromJar,
 * then processBeanInfo and getDesc for each bean, then uploadJarFile and uploadJarMeta.
 * loadBeansFromJar fills m_beanStrings, which getDesc reads, so it must run first; introspection
 * failures are rethrown only after the JAR metadata has been written.
 */
package com.syrorio.des.impl.bean;

import com.syrorio.des.impl.desutil.DesTypes;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiStatusDisplay;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.Misc;
import com.syrorio.rts.rtsutil.DesObjectInfo;
import com.syrorio.rts.rtsutil.DesObjectInfoHelper;
import com.syrorio.rts.rtsutil.DesObjectInfoPart;
import com.syrorio.shr.resourceloader.JarInfo;
import com.syrorio.shr.resourceloader.MalformedManifestHeaderWarnings;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

/**
 * Importer for Java beans.
 *
 * In addition to importing a JAR of Java beans, this importer will create
 * AgMetaData documents for the constituent beans and upload them.
 *
 * @see BeanDescBuilder
 */
public class BeanImporter {
	/**
	 * The list of class names of beans in this JAR file.
	 */
	private String[] m_beanStrings;

	/**
	 * The class name of the bean most recently described.
	 */
	private String m_beanClass;

	/**
	 * Receives progress messages; it may be null, in which case every status update is skipped.
	 */
	private AgiStatusDisplay m_statusDisplay;
	/**
	 * Import the JAR file named srcJarFileName and upload its raw bytes, its
	 * AgMetaData, and AgMetaData documents for the constituent beans to the
	 * webbase location indicated by destJarURL.
	 * <P>
	 * BeanLoader is used to interrogate the JAR file and get BeanInfo.
	 * <P>
	 * After discovering the contained beans, we create AgMetaData for each bean
	 * and upload.
	 *
	 * @see com.syrorio.des.impl.bean.BeanLoader
	 */
	public static JarInfo importJar(String srcJarFileName, URL destJarURL, AgMetaData jarMeta, boolean uploadJar, boolean overwriting, AgiStatusDisplay statusDisplay) throws Exception
	{
		// Wraps the local path in a file: URL with an empty host, e.g. "/tmp/a.jar" becomes
		// file:/tmp/a.jar, and delegates with bean checking on.
		return importJar(new URL("file", "", srcJarFileName), destJarURL, jarMeta, uploadJar, overwriting, statusDisplay);
	}

	/**
	 * @param srcJarFileName
	 * @param checkForBeans
	 *            Determines if one checks for beans in the jar
	 */
	public static JarInfo importJar(String srcJarFileName, URL destJarURL, AgMetaData jarMeta, boolean uploadJar, boolean overwriting, boolean checkForBeans, AgiStatusDisplay statusDisplay)
			throws Exception {
		// Each call builds a fresh importer, so per-import state such as m_beanStrings is not
		// shared between imports.
		BeanImporter beanImporter = new BeanImporter(statusDisplay);
		return beanImporter.importJarFile(new URL("file", "", srcJarFileName), destJarURL, jarMeta, uploadJar, overwriting, checkForBeans);
	}

	public static JarInfo importJar(URL srcJarURL, URL destJarURL, AgMetaData jarMeta, boolean uploadJar, boolean overwriting, AgiStatusDisplay statusDisplay)
			throws Exception {
		BeanImporter beanImporter = new BeanImporter(statusDisplay);
		return beanImporter.importJarFile(srcJarURL, destJarURL, jarMeta, uploadJar, overwriting, true);
	}

	public BeanImporter(AgiStatusDisplay statusDisplay) {
		m_statusDisplay = statusDisplay;
	}

	/**
	 * Runs the whole import and returns the JarInfo from introspection, or null when checkForBeans
	 * is false or introspection failed.
	 */
	private JarInfo importJarFile(URL srcJarURL, URL destJarURL, AgMetaData jarMeta, boolean upload, boolean overwriting, boolean checkForBeans) throws AgoException {
		JarInfo jarInfo = null;

		// Keeps only the last path segment as the JAR name after turning the platform separator
		// into '/', so a path ending in "lib/my.jar" yields "my.jar".
		String jarName = srcJarURL.getFile();
		jarName = jarName.replace(File.separatorChar, '/');
		int idx = jarName.lastIndexOf('/');
		jarName = jarName.substring(idx + 1);

		InputStream jarStream = null;
		Throwable loadBeansException = null;

		MalformedManifestHeaderWarnings headerWarnings = null;

		try {
			String pieces[] = AgoURLHelper.splitWebbaseURL(destJarURL);
			// Builds a root-relative URL "/<second piece>/" on destJarURL's host; every upload
			// below is placed relative to it.
			URL webbaseURL = new URL(destJarURL, "/" + pieces[1] + "/");

			if (checkForBeans) {
				try {
					jarInfo = loadBeansFromJar(srcJarURL, jarName, webbaseURL);
				} catch (Throwable t) {
					// A manifest-header warning found in the cause chain is kept apart so it can
					// be rethrown as itself; any other failure is later wrapped as an
					// introspection error.
					Throwable parentException = AgoException.getParentException(t);
					if (parentException instanceof MalformedManifestHeaderWarnings) {
						headerWarnings = (MalformedManifestHeaderWarnings) parentException;
					} else {
						loadBeansException = t;
					}
					// In this case we are not able to load the beans.
					// but we can still check for zip level problems
					try {
						// With introspection failed, the JAR is still read as a plain zip through
						// the root loader; an exception here reaches the outer catch and aborts
						// the import before any upload.
						jarStream = srcJarURL.openStream();
						BeanLoader.getBeanLoader().loadZipFile(jarName, jarStream);
					} finally {
						if (jarStream != null)
							jarStream.close();

						// Nulling the stream keeps the outer finally from closing it a second
						// time.
						jarStream = null;
					}
				}
			}

			if (m_statusDisplay != null) {
				m_statusDisplay.displayStatus(BeanStrings.getString(BeanStrings.STR_UPLOADING_JAR));
			}

			if (upload) {
				// The JAR is reopened because any earlier stream was already consumed and closed;
				// the outer finally closes this one.
				jarStream = srcJarURL.openStream();
				uploadJarFile(webbaseURL, jarName, jarStream);
			}

			String contentType = "application/x-silver-imported-jar";
			// When jarMeta sets IsEJBJar, the content type gains an EJBJar subtype, which
			// uploadJarMeta also uses for its cleanup type check.
			if (jarMeta != null && jarMeta.getBooleanValue("IsEJBJar", false)) {
				contentType = ContentType.setSubtype(contentType, "EJBJar");
			}

			// Runs even after failed introspection; jarInfo is then null and the JAR document
			// lists no beans.
			uploadJarMeta(webbaseURL, jarMeta, jarInfo, jarName, overwriting, contentType);

			if (m_statusDisplay != null) {
				m_statusDisplay.displayStatus(BeanStrings.getString(BeanStrings.STR_IMPORT_SUCCESSFUL));
			}
		} catch (Exception e) {
			// Checked failures during the zip check, upload or metadata writing are wrapped here,
			// and the deferred exceptions below are then never thrown.
			throw new AgoUnrecoverableSystemException(e, BeanStrings.getIC(), BeanStrings.ERR_MISC_IMPORT_ERROR);
		} finally {
			if (jarStream != null) {
				try {
					jarStream.close();
				} catch (IOException ioe) {
				}
			}

			if (m_statusDisplay != null) {
				// Clears the status line whether the import succeeded or failed.
				m_statusDisplay.displayStatus("");
			}
		}

		// Deferred exceptions surface only after the JAR and its metadata are written, and
		// manifest warnings take precedence.
		if (headerWarnings != null)
			throw headerWarnings;

		if (loadBeansException != null)
			throw new AgoBeanIntrospectionException(loadBeansException, BeanStrings.getIC(), BeanStrings.ERR_BEAN_INTROSPECTION_ERROR);

		return jarInfo;
	}

	/**
	 * Registers the JAR in a child of the shared root loader, records every bean class name, then
	 * writes a description document for each bean; the status line is cleared even on failure.
	 */
	public JarInfo loadBeansFromJar(URL srcJarURL, String jarName, URL webbaseURL) throws Throwable {
		String statusMsg = BeanStrings.getIC().buildMessage(BeanStrings.STR_ANALYZING_JAR_FILE, jarName, null);
		if (m_statusDisplay != null) {
			m_statusDisplay.displayStatus(statusMsg);
		}

		try {
			BeanLoader loader = BeanLoader.getBeanLoader().createChildLoader();

			JarInfo jarInfo = loader.loadJar(srcJarURL);

			int count = jarInfo.getCount();
			// All names are captured before any description is written, because getDesc reads the
			// full list to compute each bean's siblings.
			m_beanStrings = new String[count];

			for (int ii = 0; ii < count; ii++) {
				m_beanStrings[ii] = jarInfo.getName(ii);
			}

			for (int ii = 0; ii < count; ii++) {
				processBeanInfo(m_beanStrings[ii], jarInfo.getBeanInfo(ii), webbaseURL, jarName);
			}

			return jarInfo;
		} finally {
			if (m_statusDisplay != null) {
				m_statusDisplay.displayStatus("");
			}
		}

	}

	private void processBeanInfo(String beanString, BeanInfo info, URL webbaseURL, String jarName) throws Exception {
		String beanName = getBeanName(beanString);
		String statusMsg = BeanStrings.getIC().buildMessage(BeanStrings.STR_IMPORTING, beanName, null);
		if (m_statusDisplay != null) {
			m_statusDisplay.displayStatus(statusMsg);
		}

		AgMetaData desc = getDesc(beanString, info, jarName);
		// Descriptions go under the beans description path, named by the escaped short class name,
		// so com.x.Foo ends at .../Foo.
		URL beanURL = AgoURLHelper.buildUrlWithRelative(webbaseURL, AGC.getBeansDescPath());
		beanURL = AgoURLHelper.buildUrlWithRelative(beanURL, beanName);

		MetaDataStreamer.toURL(desc, beanURL, null, 0, null, DesTypes.CONTENT_TYPE_BEAN, null, false);
	}

	private void uploadJarFile(URL webbaseURL, String jarName, InputStream jarStream) throws IOException, MalformedURLException, AgoHTTPStatusException {
		URL destJarURL = AgoURLHelper.buildUrlWithRelative(webbaseURL, AGC.getJarsPath());
		destJarURL = AgoURLHelper.buildUrlWithRelative(destJarURL, jarName);

		AgoUpload.put(destJarURL, jarStream, "application/x-jar-file");
	}

	/**
	 * Writes the JAR metadata document under the jar objects path, setting Name and OtherBeans to
	 * the escaped short bean names, or to an empty list when jarInfo is null; a supplied jarMeta
	 * is modified in place.
	 */
	public static void uploadJarMeta(URL webbaseURL, AgMetaData jarMeta, JarInfo jarInfo, String jarName, boolean overwrite, String contentType) throws Exception {
		String date = null;
		// When not overwriting, a fixed date string is passed to the streamer together with
		// overwrite=false.
		if (!overwrite) {
			date = "Fri, 6 Feb 1997 17:16:14 GMT";
		}

		AgMetaData meta = (jarMeta == null) ? new AgMetaData() : jarMeta;

		meta.setProperty("Name", jarName);

		int n = (jarInfo != null) ? (jarInfo.getCount()) : 0;
		String[] beans = new String[n];

		for (int i = 0; i < n; i++) {
			beans[i] = getBeanName(jarInfo.getName(i));
		}

		meta.setValue("OtherBeans", beans);

		URL jarMetaDestURL = AgoURLHelper.buildUrlWithRelative(webbaseURL, AGC.getJarObjectsPath());
		jarMetaDestURL = AgoURLHelper.buildUrlWithRelative(jarMetaDestURL, jarName);

		// Clean up beans if jar document already exists

		try {
			// If a JAR document already exists, its Java Bean parts whose names are absent from
			// the new list are deleted; errors here are swallowed so the metadata write still
			// runs.
			if (AgoURLHelper.exists(jarMetaDestURL)) {
				DesObjectInfo doi = new DesObjectInfo(jarMetaDestURL, contentType, true);
				DesObjectInfoPart part;
				String type, name;

				for (Enumeration parts = doi.getParts(); parts.hasMoreElements();) {
					part = (DesObjectInfoPart) parts.nextElement();
					try {
						type = DesObjectInfoHelper.getTypeFromURL(part.getURL(), contentType);
						if ("Java Bean".equals(type)) {
							name = part.getName();
							// Compares against escaped short names, matching how processBeanInfo
							// named the description URLs.
							if (!Misc.contains(beans, name)) {
								AgoURLHelper.deleteURL(part.getURL());
							}
						}
					} catch (Exception e) {
					}

				}
			}
		} catch (Exception e) {
		}

		MetaDataStreamer.toURL(meta, jarMetaDestURL, null, 0, null, contentType, date, overwrite);
	}

	/**
	 * Decorates the first child of the built description with the class name, JAR name, Id 1000
	 * and the other beans' short names, but returns the container.
	 */
	private AgMetaData getDesc(String beanString, BeanInfo info, String jarName) {
		AgMetaData container = BeanDescBuilder.buildDesc(info);

		AgMetaData meta = container.getFirstChild();

		BeanDescriptor bd = info.getBeanDescriptor();
		Class beanClass = bd.getBeanClass();

		m_beanClass = beanClass.getName();

		meta.setValue("Bean", beanString);

		// With beans a.B, c.D and e.F, describing c.D sets OtherBeans to ["B", "F"]; a single-bean
		// JAR gets no OtherBeans value.
		if (m_beanStrings.length > 1) {
			String beanNames[] = new String[m_beanStrings.length - 1];
			String str;
			int n = 0;
			for (int i = 0; i < m_beanStrings.length; i++) {
				str = m_beanStrings[i];
				if (!str.equals(beanString)) {
					beanNames[n++] = getBeanName(str);
				}
			}
			meta.setValue("OtherBeans", beanNames);
		}
		meta.setValue("JarFileName", jarName);
		meta.setValue("Id", 1000);

		return container;
	}

	/**
	 * Takes the text after the last dot and HTTP-escapes it; a name without a dot is used whole,
	 * since lastIndexOf returns -1.
	 */
	public static String getBeanName(String beanString) {
		String n = beanString.substring(beanString.lastIndexOf('.') + 1);
		return AgoHTTPHelper.escape(n);
	}
}
