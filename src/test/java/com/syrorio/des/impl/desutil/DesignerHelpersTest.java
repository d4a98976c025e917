package com.syrorio.des.impl.desutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.util.AgMetaData;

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
}
