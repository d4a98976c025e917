/*
 * Checks that AgoDispatcherMgrGroup stores a dispatcher as three role rows and reads its nine
 * ports back by role. It also checks that fixupTable converts an old single-row dispatcher, and
 * that removing the dispatcher or deleting the group clears its rows.
 */
package com.syrorio.srv.dispatchermgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.cluster.ClusterTestSupport;
import com.syrorio.srv.sql.AgConnection;

import java.sql.ResultSet;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Dispatcher groups on the server's database (needs the test database): a dispatcher is kept as
 * three rows (RUN:, DES:, ADM: before its host), and fixupTable turns an old one-row dispatcher
 * into those three.
 */
public class AgoDispatcherMgrGroupTest
{
	private AgConnection m_conn;

	@Before
	public void connect() throws Exception
	{
		Assume.assumeTrue("no test database", ClusterTestSupport.testDB() != null);
		m_conn = ClusterTestSupport.connect();
	}

	@After
	public void close() throws Exception
	{
		if (m_conn != null)
			m_conn.close();
	}

	@Test
	public void dispatcherRowsPerRole() throws Exception
	{
		AgMetaData table = new AgMetaData("Table");
		table.setProperty("Name", "AgDispatcherMgrGrp");
		AgoDispatcherMgrGroup group = AgoDispatcherMgrGroup.create(m_conn, "dp", table);
		// -1 takes the default port, found below as 54891. The nine ports are HTTP, HTTPS RSA and
		// HTTPS DSA, each in run-time, designer and admin order. So designer HTTP is 81, admin RSA
		// is 445 and run-time DSA is 543.
		group.add(m_conn, "DP1", -1, 80, 81, 82, 443, 444, 445, 543, 544, 545);
		// Each role row's host ends in a colon and DP1 as given, so LIKE '%:DP1' matches all
		// three.
		assertEquals(3, count("SELECT COUNT(*) FROM AgDispatcherMgr WHERE DPHost LIKE '%:DP1'"));

		// The lower-case dp1 finds DP1, so host comparison is expected to ignore case.
		AgoDispatcherMgr dp = AgoDispatcherMgrGroup.lookup(m_conn, "dp").get("dp1", 54891);
		assertEquals(81, dp.getHttpPortDes());
		assertEquals(445, dp.getHttpsPortRsaAdmin());
		assertEquals(543, dp.getHttpsPortDsaRt());

		// an old row: one host, one set of ports for every role
		m_conn.createStatement().executeUpdate("INSERT INTO AgDispatcherMgr VALUES (" + group.getGroupID()
			+ ", 'dp2', 7000, 90, 490, 590)");
		// The inserted row has port 7000 and one port each for HTTP (90), HTTPS RSA (490) and
		// HTTPS DSA (590). fixupTable replaces it with role rows, so dp2's admin HTTP port is 90
		// and its designer DSA port is 590.
		AgoDispatcherMgr.fixupTable(m_conn);
		assertEquals(0, count("SELECT COUNT(*) FROM AgDispatcherMgr WHERE DPHost = 'dp2'"));
		AgoDispatcherMgr dp2 = AgoDispatcherMgrGroup.lookup(m_conn, "dp").get("dp2", 7000);
		assertEquals(90, dp2.getHttpPortAdmin());
		assertEquals(590, dp2.getHttpsPortDsaDes());

		AgoDispatcherMgrGroup.lookup(m_conn, "dp").remove(m_conn, "dp1", 54891);
		// dp1's three rows go, leaving dp2's three.
		assertEquals(3, count("SELECT COUNT(*) FROM AgDispatcherMgr"));
		AgoDispatcherMgrGroup.delete(m_conn, group.getGroupID());
		assertNull(AgoDispatcherMgrGroup.lookupGroupByID(m_conn, group.getGroupID()));
		// Deleting the group also removes its remaining dispatcher rows.
		assertEquals(0, count("SELECT COUNT(*) FROM AgDispatcherMgr"));
	}

	private int count(String sql) throws Exception
	{
		ResultSet rs = m_conn.createStatement().executeQuery(sql);
		rs.next();
		return rs.getInt(1);
	}
}
