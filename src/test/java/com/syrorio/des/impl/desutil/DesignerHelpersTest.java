/*
 * Covers several designer helpers that share no state: date and number pattern lists and how a
 * text field's pattern property is filled, a process reader that must finish after the child's
 * streams close, font round trips through metadata, and object packing between two web bases. The
 * packing tests use startStore, a loopback HTTP store backed by a map. A pack reads objects by GET
 * under one base path and an unpack writes them by PUT under another, and the test then compares
 * the map entries of the two paths.
 */
package com.syrorio.des.impl.desutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.util.AgMetaData;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DesignerHelpersTest
{
	@Test
	public void patternFilesOfferPatternsByValueType() throws Exception
	{
		// Pattern lists are looked up by a type character: 'D' gives the date list and 'i' a
		// grouped integer pattern.
		AgMetaData dates = PatternMeta.getPatternMeta('D');
		assertEquals("List", dates.getType());
		assertEquals("MM/dd/yyyy", dates.getFirstChild().getStringValue("Value"));
		assertEquals("#,##0", PatternMeta.getPatternMeta('i').getFirstChild().getStringValue("Value"));
		assertTrue(PatternMeta.getAllPatternMeta().findChild(null, "Value", "HH:mm:ss") != null);

		// A property node with Id 7 and an empty List child. setupPatternProperty finds it by that
		// id and fills the list, here with the same first entry as the 'D' list.
		AgMetaData props = new AgMetaData();
		AgMetaData pattern = props.addChild();
		pattern.setValue("Id", 7);
		pattern.addChild().setType("List");
		DesTextFieldHelper.setupPatternProperty(props, 7, 6);
		assertEquals("MM/dd/yyyy", pattern.getTypedMetaData("List", false).getFirstChild().getStringValue("Value"));
		// Returns the pattern at index 0 and the style as an Integer at index 1; getDisplayFormat
		// turns that pair back into the same style name.
		Object[] style = DesTextFieldHelper.getPatternAndStyle("__Ag__ShortStyle");
		assertEquals("__Ag__ShortStyle", DesTextFieldHelper.getDisplayFormat((String) style[0], (Integer) style[1], 6));
	}

	@Test
	public void processReaderDrainsAProcessAndKeepsItsExitValue() throws Exception
	{
		// the streams end before the process does
		Process p = new ProcessBuilder("sh", "-c", "echo building; exec >&- 2>&-; sleep 0.2; exit 7").start();
		// The child closes its output and error streams, sleeps, then exits with 7, so the reader
		// reaches end of stream before the process ends.
		ProcessReader reader = new ProcessReader(p, "build");
		p.waitFor();
		// Polls up to 200 times at 25 ms, five seconds in all, and stops as soon as done() is
		// true.
		for (int i = 0; i < 200 && !reader.done(); i++)
			Thread.sleep(25);
		assertTrue(reader.done());
		// The shell's exit status, which the reader still reports even though its streams ended
		// earlier.
		assertEquals(7, reader.exitValue());
	}

	@Test
	public void fontsGoIntoMetaDataAndComeBackAsLogicalFonts()
	{
		AgMetaData meta = new AgMetaData();
		// Written under the key Title with a physical family name and read back as the logical
		// SansSerif, with style and size unchanged.
		FontHelper.writeFontToMetaData(new AgoFontIdentifier("Helvetica", AgoFontIdentifier.BOLD, 14), meta, "Title");
		AgoFontIdentifier font = FontHelper.readFontFromMetaData(meta, "Title");
		assertEquals("SansSerif", font.getName());
		assertEquals(AgoFontIdentifier.BOLD, font.getStyle());
		assertEquals(14, font.getSize());
		assertNull(FontHelper.readFontFromMetaData(meta, null, false));
	}

	/** An object store on loopback: GET gives what was put (404 when nothing), PUT stores. */
	private static HttpServer startStore(final Map<String, Object[]> store) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			// Looked up before the PUT branch; it matters only for GET, while a PUT answers 201
			// whether or not the path existed.
			Object[] got = store.get(ex.getRequestURI().getRawPath());
			if (ex.getRequestMethod().equals("PUT"))
			{
				// Keys are raw paths such as /shop2/SilverStream/Objectstore/General/readme.txt,
				// the same form the tests use to seed and read the map.
				store.put(ex.getRequestURI().getRawPath(),
					new Object[] { ex.getRequestHeaders().getFirst("Content-Type"), body });
				ex.sendResponseHeaders(201, -1);
			}
			else if (got == null)
				ex.sendResponseHeaders(404, -1);
			else
			{
				// Replays the stored content type, so the packer sees what was put.
				ex.getResponseHeaders().set("Content-Type", (String) got[0]);
				ex.sendResponseHeaders(200, ((byte[]) got[1]).length);
				ex.getResponseBody().write((byte[]) got[1]);
			}
			ex.close();
		});
		server.start();
		return server;
	}

	@Test
	public void packsAnObjectOfOneWebBaseAndUnpacksItIntoAnother() throws Exception
	{
		final Map<String, Object[]> store = new HashMap<String, Object[]>();
		store.put("/shop/SilverStream/Objectstore/General/readme.txt",
			new Object[] { "text/plain", "hello packer".getBytes("UTF-8") });
		HttpServer server = startStore(store);
		try
		{
			String host = "http://127.0.0.1:" + server.getAddress().getPort();
			URL from = new URL(host + "/shop/SilverStream/Objectstore/General/readme.txt");
			// An Objectstore/General path gives the GENERAL type. From that URL's web base,
			// getDirectoryURL for IMAGE gives the Images directory under the same /shop/ base.
			assertEquals(DesTypes.GENERAL, DesURLHelper.getType(from));
			assertEquals(new URL(host + "/shop/SilverStream/Objectstore/Images/"),
				DesURLHelper.getDirectoryURL(DesTypes.IMAGE, DesURLHelper.getWebbaseURL(from)));

			// The packed tree has Type General and a first child of kind Data. Unpacking into
			// /shop2/ PUTs the same bytes and content type at the same relative path.
			AgMetaData packed = DesObjectMetaPacker.pack(from, 0);
			assertEquals("General", packed.getStringValue("Type"));
			assertEquals("Data", packed.getFirstChild().getStringValue(DesObjectMetaPacker.META_PART_KIND));
			DesObjectMetaPacker.unpack(new URL(host + "/shop2/"), packed);
			Object[] put = store.get("/shop2/SilverStream/Objectstore/General/readme.txt");
			assertEquals("text/plain", put[0]);
			assertEquals("hello packer", new String((byte[]) put[1], "UTF-8"));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void aFormAndAJarObjectRoundTripThroughAPackedFile() throws Exception
	{
		Map<String, Object[]> store = new HashMap<String, Object[]>();
		// A form with two Store children, held as metadata text.
		String form = "@Form\nName = \"Orders\"\nStore {\n\tName = \"a\"\n}\nStore {\n\tName = \"b\"\n}\n";
		store.put("/shop/SilverStream/Meta/Forms/app/Orders", new Object[] { "text/x-silver-metadata", form.getBytes("UTF-8") });
		store.put("/shop/SilverStream/Objectstore/Jars/beans.jar", new Object[] { "text/x-silver-metadata", "Version = 2\n".getBytes("UTF-8") });
		store.put("/shop/SilverStream/Classes/Jars/beans.jar", new Object[] { "application/java-archive", new byte[] { 'P', 'K', 3, 4 } });
		HttpServer server = startStore(store);
		File packed = File.createTempFile("packed", ".meta");
		try
		{
			String host = "http://127.0.0.1:" + server.getAddress().getPort();
			String[] objects = { "SilverStream/Meta/Forms/app/Orders", "SilverStream/Objectstore/Jars/beans.jar",
				"SilverStream/Classes/Jars/beans.jar" };
			// Only the first two objects are packed, each pass overwriting the same file. The
			// Classes/Jars entry is never packed on its own, so the check of all three below
			// passes only if packing the Objectstore jar entry brings it along.
			for (int i = 0; i < 2; i++)
			{
				DesObjectMetaPacker.pack(new URL(host + "/shop/" + objects[i]), packed, 0);
				DesObjectMetaPacker.unpack(packed, new URL(host + "/shop2/"));
			}
			for (int i = 0; i < objects.length; i++)
				assertArrayEquals(objects[i], (byte[]) store.get("/shop/" + objects[i])[1], (byte[]) store.get("/shop2/" + objects[i])[1]);
		}
		finally
		{
			// The temp file is deleted and the server stopped even when an assertion fails.
			packed.delete();
			server.stop(0);
		}
	}
}
