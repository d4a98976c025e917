package com.syrorio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgoException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The size of the client's jar cache given with -c: a number of bytes, or of kilobytes with K or
 * KB, or of megabytes with M or MB, in either case; anything else is refused.
 */
public class PvCacheSizeTest
{
	private static Object parse(String s) throws Exception
	{
		Method m = AgsSilverClientMain.class.getDeclaredMethod("parseCacheSize", String.class);
		m.setAccessible(true);
		try {
			return m.invoke(new AgsSilverClientMain(), s);
		} catch (InvocationTargetException e) {
			return e.getCause();
		}
	}

	@Test
	public void sizesTakeKilobyteAndMegabyteSuffixes() throws Exception
	{
		assertEquals(2 * 1024 * 1024, parse("2MB"));
		assertEquals(3 * 1024 * 1024, parse("3m"));
		assertEquals(500 * 1024, parse("500KB"));
		assertEquals(64 * 1024, parse("64k"));
		assertEquals(4096, parse("4096"));
	}

	@Test
	public void otherSizesAreRefused() throws Exception
	{
		for (String s : new String[] { "2 MB", "500B", "big", "" })
			assertTrue(s, parse(s) instanceof AgoException);
	}
}
