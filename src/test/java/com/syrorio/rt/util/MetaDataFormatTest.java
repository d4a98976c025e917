package com.syrorio.rt.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The metadata text format: what MetaDataStreamer writes MetaDataParser reads back unchanged.
 */
public class MetaDataFormatTest
{
	private static String write(AgMetaData m) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MetaDataStreamer.toStream(m, out, null, 0);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static AgMetaData read(String text) throws Exception
	{
		return MetaDataParser.fromStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void roundTripKeepsTreeAndTypedValues() throws Exception
	{
		String special = "say \"hi\" \\ # not a comment = { } [ ] ( ),\nnext\ttab \u00e9\u20ac \u0001";
		AgMetaData root = new AgMetaData("List");
		root.setValue("Text", special);
		root.setValue("Int", -5);
		root.setValue("Long", Long.valueOf(1234567890123L));
		root.setValue("Flag", true);
		root.setValue("Color", new Color(255, 128, 0));
		root.setValue("Bytes", new byte[] { 0, 1, -1, 127, -128, 42 });
		root.setValue("Texts", new String[] { "a", "b c", "" });
		root.setValue("Ints", new int[] { 10, 20, -30, 40 });
		root.setValue("odd name = {x}", "v");
		AgMetaData server = root.addChild();
		server.setType("Server");
		server.setValue("Name", "Load Balancer");
		AgMetaData untyped = server.addChild();
		untyped.setValue("Digits", "123");
		untyped.addChild().setType("my jar.jar");
		root.addChild().setType("Second");

		String text = write(root);
		AgMetaData back = read(text);

		assertEquals(text, write(back));
		assertEquals("List", back.getType());
		assertEquals(special, back.getStringValue("Text"));
		assertEquals(-5, back.getIntValue("Int", 0));
		assertEquals(Long.valueOf(1234567890123L), back.getObjectValue("Long"));
		assertTrue(back.getBooleanValue("Flag", false));
		assertEquals(new Color(255, 128, 0), back.getColorValue("Color", null));
		assertArrayEquals(new byte[] { 0, 1, -1, 127, -128, 42 }, (byte[]) back.getObjectValue("Bytes"));
		assertArrayEquals(new String[] { "a", "b c", "" }, back.getStringArrayValue("Texts"));
		assertArrayEquals(new int[] { 10, 20, -30, 40 }, back.getIntArrayValue("Ints"));
		assertEquals("v", back.getStringValue("odd name = {x}"));
		assertEquals("Text", back.getName(0));

		AgMetaData s = back.findChild("Server", "Name", "Load Balancer");
		AgMetaData u = s.getFirstChild();
		assertNull(u.getType());
		assertEquals("123", u.getStringValue("Digits"));
		assertEquals("my jar.jar", u.getFirstChild().getType());
		assertEquals("Second", s.getNextMetaData().getType());
		assertNull(s.getNextMetaData().getNextMetaData());
	}

	@Test
	public void readsHandWrittenFile() throws Exception
	{
		AgMetaData lb = read("# load balancer\nRegistry = 54891   # port\n"
			+ "Dispatcher { Name = \"dp1\" }\n{\n  Name = \"dp2\"\n  Bounds = [ 1,2 ,3 ]\n}\n");
		assertEquals(54891, lb.getIntValue("Registry", 0));
		assertEquals("dp1", lb.getFirstChild().getStringValue("Name"));
		assertArrayEquals(new int[] { 1, 2, 3 }, lb.getFirstChild().getNextMetaData().getIntArrayValue("Bounds"));
	}

	@Test
	public void malformedTextReportsLine() throws Exception
	{
		try
		{
			read("A = 1\nServer {\n  Name = \"x\"\n  Port = 80x\n}\n");
			fail();
		}
		catch (MalformedMetaDataException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("line 4:"));
		}
		try
		{
			read("Server {\n  Name = \"x\"\n");
			fail();
		}
		catch (MalformedMetaDataException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("missing }"));
		}
	}
}
