/*
 * Builds a jar holding a bean class and a text resource, loads it into a child of the shared bean
 * loader, and checks the bean list. It also checks that the resource comes back as an
 * xssswclientresource URL readable through openStream. Registering the jar file with the shared
 * loader then makes the same resource reachable by a bare URL of that protocol. beanJar is also
 * used by BeanImporterTest.
 */
package com.syrorio.des.impl.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syrorio.shr.resourceloader.JarInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BeanLoaderTest
{
	/** The bean the test jar holds. */
	public static class Gauge
	{
		private int m_level = 3;

		public int getLevel() { return m_level; }

		public void setLevel(int level) { m_level = level; }
	}

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void loadsBeansOfARegisteredJarAndOpensItsResourcesByURL() throws Exception
	{
		File jar = m_tmp.newFile("gauges.jar");
		JarOutputStream out = beanJar(jar, Gauge.class);
		out.putNextEntry(new ZipEntry("gauges/readme.txt"));
		out.write("gauge beans".getBytes("UTF-8"));
		out.close();

		BeanLoader loader = BeanLoader.getBeanLoader().createChildLoader();
		JarInfo info = loader.loadJar(jar);
		assertTrue(loader.loaded("gauges.jar"));
		assertEquals(1, info.getCount());
		assertEquals(Gauge.class.getName(), info.getName(0));
		// Checks that the bean class was defined by the child loader from the jar, not handed over
		// from the class path by a parent.
		assertSame(loader, info.getBeanClass(0).getClassLoader());

		URL url = loader.getResource("gauges/readme.txt");
		assertEquals("xssswclientresource", url.getProtocol());
		assertEquals("gauge beans", read(url));

		BeanLoader.getBeanLoader().registerZipFile(jar);
		// The URL has no host, only the resource path, and resolves once the jar is registered.
		assertEquals("gauge beans", read(new URL("xssswclientresource:/gauges/readme.txt")));
	}

	private static String read(URL url) throws Exception
	{
		// The stream is closed in finally even if reading fails.
		InputStream in = url.openStream();
		try
		{
			return new String(in.readAllBytes(), "UTF-8");
		}
		finally
		{
			in.close();
		}
	}

	/** Opens a jar whose manifest marks the class it starts with, bean, as a Java bean. */
	static JarOutputStream beanJar(File jar, Class bean) throws IOException
	{
		// The class's resource path is both the manifest section key and the jar entry name. For
		// example, BeanLoaderTest$Gauge becomes
		// com/syrorio/des/impl/bean/BeanLoaderTest$Gauge.class.
		String name = bean.getName().replace('.', '/') + ".class";
		Manifest m = new Manifest();
		m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes a = new Attributes();
		a.putValue("Java-Bean", "True");
		m.getEntries().put(name, a);
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), m);
		out.putNextEntry(new ZipEntry(name));
		// Copies the compiled class bytes through the bean's own class loader. The jar stream is
		// left open so callers can add entries before closing it.
		InputStream in = bean.getClassLoader().getResourceAsStream(name);
		out.write(in.readAllBytes());
		in.close();
		return out;
	}
}
