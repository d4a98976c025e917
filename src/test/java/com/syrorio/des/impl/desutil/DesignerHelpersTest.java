package com.syrorio.des.impl.desutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.util.AgMetaData;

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
		AgMetaData dates = PatternMeta.getPatternMeta('D');
		assertEquals("List", dates.getType());
		assertEquals("MM/dd/yyyy", dates.getFirstChild().getStringValue("Value"));
		assertEquals("#,##0", PatternMeta.getPatternMeta('i').getFirstChild().getStringValue("Value"));
		assertTrue(PatternMeta.getAllPatternMeta().findChild(null, "Value", "HH:mm:ss") != null);

		AgMetaData props = new AgMetaData();
		AgMetaData pattern = props.addChild();
		pattern.setValue("Id", 7);
		pattern.addChild().setType("List");
		DesTextFieldHelper.setupPatternProperty(props, 7, 6);
		assertEquals("MM/dd/yyyy", pattern.getTypedMetaData("List", false).getFirstChild().getStringValue("Value"));
		Object[] style = DesTextFieldHelper.getPatternAndStyle("__Ag__ShortStyle");
		assertEquals("__Ag__ShortStyle", DesTextFieldHelper.getDisplayFormat((String) style[0], (Integer) style[1], 6));
	}

	@Test
	public void processReaderDrainsAProcessAndKeepsItsExitValue() throws Exception
	{
		Process p = new ProcessBuilder("sh", "-c", "echo building; exit 3").start();
		ProcessReader reader = new ProcessReader(p, "build");
		p.waitFor();
		for (int i = 0; i < 200 && !reader.done(); i++)
			Thread.sleep(25);
		assertTrue(reader.done());
		assertEquals(3, reader.exitValue());
	}

	@Test
	public void fontsGoIntoMetaDataAndComeBackAsLogicalFonts()
	{
		AgMetaData meta = new AgMetaData();
		FontHelper.writeFontToMetaData(new AgoFontIdentifier("Helvetica", AgoFontIdentifier.BOLD, 14), meta, "Title");
		AgoFontIdentifier font = FontHelper.readFontFromMetaData(meta, "Title");
		assertEquals("SansSerif", font.getName());
		assertEquals(AgoFontIdentifier.BOLD, font.getStyle());
		assertEquals(14, font.getSize());
		assertNull(FontHelper.readFontFromMetaData(meta, null, false));
	}

	@Test
	public void packsAnObjectOfOneWebBaseAndUnpacksItIntoAnother() throws Exception
	{
		final Map<String, Object[]> store = new HashMap<String, Object[]>();
		store.put("/shop/SilverStream/Objectstore/General/readme.txt",
			new Object[] { "text/plain", "hello packer".getBytes("UTF-8") });
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			Object[] got = store.get(ex.getRequestURI().getRawPath());
			if (ex.getRequestMethod().equals("PUT"))
			{
				store.put(ex.getRequestURI().getRawPath(),
					new Object[] { ex.getRequestHeaders().getFirst("Content-Type"), body });
				ex.sendResponseHeaders(201, -1);
			}
			else if (got == null)
				ex.sendResponseHeaders(404, -1);
			else
			{
				ex.getResponseHeaders().set("Content-Type", (String) got[0]);
				ex.sendResponseHeaders(200, ((byte[]) got[1]).length);
				ex.getResponseBody().write((byte[]) got[1]);
			}
			ex.close();
		});
		server.start();
		try
		{
			String host = "http://127.0.0.1:" + server.getAddress().getPort();
			URL from = new URL(host + "/shop/SilverStream/Objectstore/General/readme.txt");
			assertEquals(DesTypes.GENERAL, DesURLHelper.getType(from));
			assertEquals(new URL(host + "/shop/SilverStream/Objectstore/Images/"),
				DesURLHelper.getDirectoryURL(DesTypes.IMAGE, DesURLHelper.getWebbaseURL(from)));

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
}
