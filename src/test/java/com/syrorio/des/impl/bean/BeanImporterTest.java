/*
 * Imports a one-bean jar into a web base served by a loopback HttpServer that records each PUT by
 * raw path and answers any other method with 404. The test then inspects three uploads: the jar
 * under Classes/Jars, a bean description under Meta/Beans with the bean metadata content type, and
 * jar metadata under Objectstore/Jars that names the jar and its bean.
 */
package com.syrorio.des.impl.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.shr.resourceloader.JarInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BeanImporterTest
{
	/** The bean of the imported jar. */
	public static class Lamp
	{
		private boolean m_on;

		public boolean isOn() { return m_on; }

		public void setOn(boolean on) { m_on = on; }
	}

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private HttpServer m_server;

	/** Path of each PUT the web base received -> its content type and body. */
	private final Map<String, Object[]> m_puts = new TreeMap<String, Object[]>();

	@After
	public void stop()
	{
		if (m_server != null)
			m_server.stop(0);
	}

	@Test
	public void uploadsTheJarItsMetaDataAndOneDescriptionPerBean() throws Exception
	{
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", ex -> {
			// The request body is drained before answering, whatever the method.
			byte[] body = ex.getRequestBody().readAllBytes();
			if (ex.getRequestMethod().equals("PUT"))
			{
				synchronized (m_puts)
				{
					m_puts.put(ex.getRequestURI().getRawPath(),
						new Object[] { ex.getRequestHeaders().getFirst("Content-Type"), body });
				}
				// A length of -1 sends the 201 with no response body.
				ex.sendResponseHeaders(201, -1);
			}
			else
				ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		m_server.start();
		String base = "http://127.0.0.1:" + m_server.getAddress().getPort() + "/shop/";

		File jar = m_tmp.newFile("lamps.jar");
		// beanJar returns the stream still open; closing it at once leaves a jar holding only the
		// bean class.
		BeanLoaderTest.beanJar(jar, Lamp.class).close();

		JarInfo info = BeanImporter.importJar(jar.getPath(), new URL(base + "SilverStream/Classes/Jars/lamps.jar"),
			null, true, true, null);
		assertEquals(1, info.getCount());

		String beanName = BeanImporter.getBeanName(Lamp.class.getName());
		Object[] jarPut = m_puts.get("/shop/SilverStream/Classes/Jars/lamps.jar");
		// The jar upload is checked by length only.
		assertEquals(jar.length(), ((byte[]) jarPut[1]).length);
		Object[] descPut = m_puts.get("/shop/SilverStream/Meta/Beans/" + beanName);
		assertEquals("application/x-silverstream-bean-meta", descPut[0]);
		AgMetaData desc = MetaDataParser.fromStream(new ByteArrayInputStream((byte[]) descPut[1])).getFirstChild();
		assertEquals(Lamp.class.getName(), desc.getStringValue("Bean"));
		assertTrue(desc.getTypedMetaData("Properties", false).findChild("Property", "Storage", "on") != null);
		Object[] metaPut = m_puts.get("/shop/SilverStream/Objectstore/Jars/lamps.jar");
		AgMetaData jarMeta = MetaDataParser.fromStream(new ByteArrayInputStream((byte[]) metaPut[1]));
		assertEquals("lamps.jar", jarMeta.getStringValue("Name"));
		// The first OtherBeans entry must equal the name getBeanName derives from the bean's class
		// name, the same name used in the description's path.
		assertEquals(beanName, jarMeta.getStringArrayValue("OtherBeans")[0]);
	}
}
