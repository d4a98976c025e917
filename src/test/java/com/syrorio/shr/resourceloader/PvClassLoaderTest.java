/*
 * Builds small jars in a temporary folder and checks PvClassLoader and PvResourceRetrieverCache.
 * The tests cover child-first loading from a jar and the jars its Class-Path names, defining a
 * class from given bytes, rereading a jar whose file changed, and reading a zip entry of unknown
 * size. They also fetch a jar over HTTP from a shared test server and check that each folder keeps
 * one cached retriever. Probe's bytes come from the test class path, so a loader that defines
 * Probe itself gives a class distinct from Probe.class.
 */
package com.syrorio.shr.resourceloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.syrorio.srv.resources.ClientJobsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PvClassLoaderTest
{
	/** A class whose bytes the test puts into a jar; the test class path has it too. */
	public static class Probe
	{
	}

	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void loadsChildFirstFromJarAndItsClassPathClosure() throws Exception
	{
		File dep = m_tmp.newFile("dep.jar");
		writeJar(dep, null, "note.txt", "from dep".getBytes("UTF-8"));
		File main = m_tmp.newFile("main.jar");
		String probe = Probe.class.getName().replace('.', '/') + ".class";
		// main.jar's manifest names dep.jar, which sits in the same folder. note.txt therefore
		// lies only in a jar reached through that class path.
		writeJar(main, "dep.jar", probe, classBytes(probe));

		JarResourceRetriever jar = PvResourceRetrieverCache.getJarResourceRetriever(main);
		// Both arguments of getClosureRetriever are null. The resulting loader must see main.jar
		// and the jars its class path reaches.
		PvClassLoader loader = PvClassLoader.createChildLoader(jar.getClosureRetriever(null, null));

		Class c = loader.loadClass(Probe.class.getName());
		// The parent class path also has Probe, yet the new loader defines it, giving a second
		// Class object.
		assertSame(loader, c.getClassLoader());
		assertNotSame(Probe.class, c);
		assertEquals("from dep", new String(loader.getResourceContents("note.txt"), "UTF-8"));
	}

	@Test
	public void childLoaderDefinesAClassFromBytesGivenToIt() throws Exception
	{
		PvClassLoader loader = PvClassLoader.createChildLoader(null);
		// The loader is given the dotted class name, while classBytes takes the slash-separated
		// resource path.
		loader.setClassDefinition(Probe.class.getName(), classBytes(Probe.class.getName().replace('.', '/') + ".class"));

		assertSame(loader, loader.loadClass(Probe.class.getName()).getClassLoader());
	}

	@Test
	public void reloadsAJarThatChanged() throws Exception
	{
		File jar = m_tmp.newFile("changing.jar");
		writeJar(jar, null, "v.txt", "one".getBytes("UTF-8"));
		JarResourceRetriever first = PvResourceRetrieverCache.getJarResourceRetriever(jar);
		assertEquals("one", new String(first.getResourceContents("v.txt"), "UTF-8"));

		writeJar(jar, null, "v.txt", "two".getBytes("UTF-8"));
		// The rewrite may land within the same second as the first write, so the modification time
		// is pushed 10 s ahead to make the change visible.
		jar.setLastModified(jar.lastModified() + 10000);
		JarResourceRetriever again = PvResourceRetrieverCache.getJarResourceRetriever(jar);
		// The cache hands back the same retriever object and is expected to reread the jar behind
		// it.
		assertSame(first, again);
		assertEquals("two", new String(again.getResourceContents("v.txt"), "UTF-8"));
	}

	@Test
	public void readsAZipEntryOfUnknownSizeWhole() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		// A ZipOutputStream entry with no size set has its sizes written after the data. The entry
		// read back therefore reports size -1, and ZipBugInputStream must still read to the end.
		out.putNextEntry(new ZipEntry("note.txt"));
		out.write("the whole note".getBytes("UTF-8"));
		out.close();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		ZipEntry entry = zip.getNextEntry();

		assertEquals("the whole note", new String(new ZipBugInputStream(zip, entry).readAllBytes(), "UTF-8"));
	}

	@Test
	public void loadsAJarFromTheServersJarsFolder() throws Exception
	{
		// The jar is fetched from the shared test server's URL. It must match the class bytes on
		// the test class path byte for byte.
		ClientJobsServer server = ClientJobsServer.shared();
		JarResourceRetriever jar = PvResourceRetrieverCache.getJarResourceRetriever(
			server.url() + "/Silvermaster/SilverStream/Classes/Jars/cjforms.jar");
		String form = "com/syrorio/srv/resources/ClientJobsForm.class";
		assertArrayEquals(classBytes(form), jar.getResourceContents(form));
	}

	@Test
	public void keepsOneRetrieverPerFolder() throws Exception
	{
		File a = m_tmp.newFolder();
		File b = m_tmp.newFolder();
		// The third argument is true in every call. The same folder yields the same retriever, and
		// another folder yields a new one.
		DirResourceRetriever ra = PvResourceRetrieverCache.getDirResourceRetriever(a, null, true);
		assertSame(ra, PvResourceRetrieverCache.getDirResourceRetriever(a, null, true));
		assertNotSame(ra, PvResourceRetrieverCache.getDirResourceRetriever(b, null, true));
	}

	private static byte[] classBytes(String resource) throws Exception
	{
		// Reads the compiled class file whole from the loader that loaded this test. The finally
		// block closes the stream even when reading fails.
		InputStream in = PvClassLoaderTest.class.getClassLoader().getResourceAsStream(resource);
		try
		{
			return in.readAllBytes();
		}
		finally
		{
			in.close();
		}
	}

	private static void writeJar(File f, String classPath, String name, byte[] data) throws Exception
	{
		Manifest m = new Manifest();
		m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		if (classPath != null)
			m.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath);
		// The manifest is written first, then the single entry; closing finishes the zip directory
		// and the file.
		JarOutputStream out = new JarOutputStream(new FileOutputStream(f), m);
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.close();
	}
}
