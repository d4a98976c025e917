/*
 * Runs the cluster administration classes against the test database, each test on a connection
 * whose cluster tables connect() has emptied. The tests create, read back and delete clusters and
 * their servers, and derive a server's protocols from its properties. They also cover the cache
 * manager, load manager and dispatcher groups, and the environment row that names them. table
 * builds the table metadata that the create calls take, and AgClusterMgrTest uses it too.
 */
package com.syrorio.srv.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.dispatchermgr.AgoDispatcherMgrGroup;
import com.syrorio.srv.loadmgr.AgoLoadMgr;
import com.syrorio.srv.loadmgr.AgoLoadMgrGroup;
import com.syrorio.srv.sql.AgConnection;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The cluster administration rows on the server's database (needs the test database, see
 * ClusterTestSupport): clusters and their servers, cache manager and load manager groups, and the
 * one cluster environment row.
 */
public class AgoClusterTest
{
	private AgConnection m_conn;

	@Before
	public void connect() throws Exception
	{
		// Skips each test when no database is configured; m_conn then stays null, which close()
		// allows for.
		Assume.assumeTrue("no test database", ClusterTestSupport.testDB() != null);
		m_conn = ClusterTestSupport.connect();
	}

	@After
	public void close() throws Exception
	{
		if (m_conn != null)
			m_conn.close();
	}

	static AgMetaData table(String name)
	{
		// Metadata of type Table that carries only the table name.
		AgMetaData meta = new AgMetaData("Table");
		meta.setProperty("Name", name);
		return meta;
	}

	@Test
	public void clusterKeepsItsServers() throws Exception
	{
		AgoCluster cluster = AgoCluster.create(m_conn, "c1", table("AgCluster"));
		// The host is stored as Alpha, but the lookups below with alpha and BETA expect a
		// case-insensitive match.
		cluster.add(m_conn, "Alpha", 8080, 5);
		cluster.add(m_conn, "beta", 80, 3);

		AgoCluster back = AgoCluster.lookup(m_conn, "c1");
		assertEquals(2, back.getNumberOfServers());
		// get with host and port finds alpha; get with the host alone finds beta.
		assertEquals(5, back.get("alpha", 8080).getWeight());
		assertEquals(80, back.get("BETA").getPort());
		assertEquals(Collections.singletonList("c1"), Collections.list(AgoCluster.getClusterNames(m_conn)));
		assertEquals(1, AgoCluster.lookup(m_conn, true).size());
		AgMetaData meta = back.getMetaData(m_conn);
		// The child's name is the lower-cased host:port, so Alpha on 8080 becomes alpha:8080,
		// while Host keeps the original case.
		AgMetaData alpha = meta.findChild("ClusterServer", "Name", "alpha:8080");
		assertEquals("Alpha", alpha.getStringValue("Host"));
		assertEquals("http", ((String[]) alpha.getObjectValue("Protocols"))[0]);

		assertNotNull(back.remove(m_conn, "alpha", 8080));
		// Removing a server that is not there returns null rather than failing.
		assertNull(back.remove(m_conn, "gamma", 8080));
		assertEquals(1, AgoCluster.lookup(m_conn, "c1").getNumberOfServers());

		back.delete(m_conn);
		assertNull(AgoCluster.lookup(m_conn, "c1"));
		// Deleting the cluster is expected to delete its server rows too.
		assertEquals(0, AgoServer.lookup(m_conn, back.getClusterID()).size());
	}

	@Test
	public void protocolsLeaveOutADisabledListener() throws Exception
	{
		AgMetaData props = new AgMetaData();
		String[][] values = { { "http.listen", "false" }, { "http.listen_rt", "false" },
			{ "http.listen_admin", "false" }, { "https.listen_rsa", "true" } };
		for (String[] v : values)
		{
			AgMetaData p = props.addChild();
			p.setType("Property");
			// Each property name is the prefix followed by the listener key.
			p.setProperty("Name", "http-server.com.syrorio.srv." + v[0]);
			p.setProperty("Value", v[1]);
		}
		assertEquals(Arrays.asList("https_rsa"), Arrays.asList(AgoServer.getProtocols(m_conn, 0, "alpha", props)));
	}

	@Test
	public void environmentNamesTheGroups() throws Exception
	{
		AgoCacheMgrGroup cmGroup = AgoCacheMgrGroup.create(m_conn, "cm", table("AgCacheMgrGroup"));
		// A port of -1 takes the default, which the test expects to be 5432. The manager is then
		// found again under host1:5432.
		assertEquals(5432, cmGroup.add(m_conn, "Host1", -1).getPort());
		cmGroup.add(m_conn, "host2", 6000);
		AgoCacheMgrGroup cmBack = AgoCacheMgrGroup.lookup(m_conn, "cm");
		assertEquals(2, cmBack.getSize());
		assertNotNull(cmBack.get("host1:5432"));
		assertNotNull(cmBack.remove(m_conn, "host2", 6000));
		assertEquals(1, AgoCacheMgrGroup.lookup(m_conn, "cm").getSize());

		AgoDispatcherMgrGroup dpGroup = AgoDispatcherMgrGroup.create(m_conn, "dp", table("AgDispatcherMgrGrp"));
		AgoLoadMgrGroup lmGroup = AgoLoadMgrGroup.create(m_conn, "lm", dpGroup.getGroupID(), table("AgLoadMgrGroup"));
		lmGroup.add(m_conn, "LBHost", -1);
		// The load manager's default port, again from -1, is expected to be 54891. The lookup by
		// lbhost matches LBHost, which keeps its case.
		AgoLoadMgr lmgr = AgoLoadMgrGroup.lookup(m_conn, "lm").get("lbhost", 54891);
		assertEquals("LBHost", lmgr.getHost());

		AgoClusterEnv env = new AgoClusterEnv("c1", 7, "cm", cmGroup.getGroupID(), "lm", lmGroup.getGroupID());
		env.save(m_conn);
		// Saving twice must still leave a single row, which the count checks.
		env.save(m_conn);
		ResultSet rs = m_conn.createStatement().executeQuery("SELECT COUNT(*) FROM AgClusterEnv");
		rs.next();
		assertEquals(1, rs.getInt(1));
		AgoClusterEnv back = AgoClusterEnv.lookup(m_conn);
		assertEquals(7, back.getClusterID());
		assertEquals("cm", back.getCacheMgrGroup());
		// The dispatcher group name is not given to the constructor; it is found through the load
		// manager group's dispatcher group ID.
		assertEquals("dp", back.getDispatcherMgrGroupName());
		assertEquals(dpGroup.getGroupID(), back.getMetaData().getIntValue("DispatcherGroupID", -1));

		AgoClusterEnv.delete(m_conn);
		assertNull(AgoClusterEnv.lookup(m_conn));
		cmBack.delete(m_conn);
		assertNull(AgoCacheMgrGroup.lookup(m_conn, "cm"));
		// Load manager groups are deleted by ID, and cache manager groups through the object
		// looked up.
		AgoLoadMgrGroup.delete(m_conn, lmGroup.getGroupID());
		assertNull(AgoLoadMgrGroup.lookup(m_conn, "lm"));
	}
}
