/*
 * Parses manifest text with AgManifest, then writes it out and parses it again to check the round
 * trip. It also checks bean lookup, class path edits, and how a malformed line or a colon inside a
 * value is handled.
 */
package com.syrorio.shr.resourceloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.junit.Test;

public class AgManifestTest
{
	@Test
	public void writesWhatItReadsAndFindsBeansAndClassPath() throws Exception
	{
		// The class path continues on a line that starts with spaces. Dropping the one leading
		// space that marks the continuation leaves " b.jar", so the joined value is a.jar b.jar.
		AgManifest m = new AgManifest("Manifest-Version: 1.0\nClass-Path: a.jar\n  b.jar\n\n"
			+ "Name: demo/Hello.class\nJava-Bean: True\n\nName: demo/note.txt\n\n");
		assertEquals("a.jar b.jar", m.getClasspath());
		m.setClasspath("a.jar lib/c.jar");

		StringWriter out = new StringWriter();
		// The edited manifest must parse again to the new class path and both sections. The last
		// assertion requires the text to be unchanged by a second round.
		m.stream(out, null);
		AgManifest back = new AgManifest(out.toString());

		assertEquals("a.jar lib/c.jar", back.getClasspath());
		assertArrayEquals(new String[] { "demo/Hello.class" }, back.getBeanResourceNames());
		assertTrue(back.isJavaBean("demo/Hello.class"));
		assertFalse(back.isJavaBean("demo/note.txt"));
		assertEquals(out.toString(), back.toString());
	}

	@Test
	public void keepsTheSectionsAfterAMalformedLineAndWarns() throws Exception
	{
		// The line with no colon sits inside demo/A.class's section. Parsing is expected to go on,
		// keep demo/B.class and name the bad line in the warnings.
		AgManifest m = new AgManifest("Manifest-Version: 1.0\n\nName: demo/A.class\nJava-Bean: True\n"
			+ "no colon here\n\nName: demo/B.class\nJava-Bean: True\n\n");
		assertNotNull(m.getWarnings());
		assertTrue(m.getWarnings().getMessage(), m.getWarnings().getMessage().contains("no colon here"));
		assertTrue(m.isJavaBean("demo/B.class"));
	}

	@Test
	public void keepsAHeaderWhoseValueHoldsAColon() throws Exception
	{
		AgManifest m = new AgManifest("Manifest-Version: 1.0\nImplementation-URL: http://example.com/x\n\n"
			+ "Name: demo/A.class\nJava-Bean: True\n\n");
		// Only the first colon splits name from value, so the URL keeps its own colon. Entry 0 is
		// the main section.
		assertEquals("http://example.com/x", m.entryAt(0).findValue("Implementation-URL"));
		assertEquals("1.0", m.entryAt(0).findValue("Manifest-Version"));
		assertTrue(m.isJavaBean("demo/A.class"));
	}
}
