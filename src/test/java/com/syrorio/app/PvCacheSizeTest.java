/*
 * Checks the client's -c cache-size parsing by calling the private parseCacheSize through
 * reflection. It also checks that PvCache still keeps a downloaded jar when its index is full but
 * lists an entry whose file is absent.
 */
package com.syrorio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgoException;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The size of the client's jar cache given with -c: a number of bytes, or of kilobytes with K or
 * KB, or of megabytes with M or MB, in either case; anything else is refused.
 */
public class PvCacheSizeTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Returns the parsed value, or the exception parseCacheSize threw, unwrapped from
	 * InvocationTargetException so the tests can check its type.
	 */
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
		// The expected int is boxed to Integer, so these pass only if an equal Integer comes back;
		// 2MB is 2 * 1024 * 1024 = 2097152.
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

	@Test
	public void aFullCacheStillTakesAJarWhenTheOldestEntryIsGoneFromDisk() throws Exception
	{
		File dir = m_tmp.getRoot();
		Properties index = new Properties();
		index.put("<Cache_Size>", "100");
		// The index declares a used size of 100 and one 100-byte entry whose jar file is never
		// created.
		index.put("h" + File.separator + "db" + File.separator + "gone.jar", "Mon;1;100");
		try (OutputStream out = new FileOutputStream(new File(dir, "jrunner_cache.txt"))) {
			index.store(out, null);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 100);
			ex.getResponseBody().write(new byte[100]);
			ex.close();
		});
		http.start();
		try {
			// With a 150-byte limit, 100 + 100 would not fit while the absent entry still counts.
			// A File result means the jar was kept on disk; a stream result is closed before
			// failing.
			Object got = new PvCache(dir, 150).get(
				new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/db/new.jar"), "h", false);
			if (got instanceof InputStream)
				((InputStream) got).close();
			assertTrue(String.valueOf(got), got instanceof File);
		} finally {
			http.stop(0);
		}
	}
}
