/*
 * Starts the remote test server once for the class and talks to it over IIOP on loopback, through
 * client runtime calls and through plain naming lookups. The tests cover version and credential
 * checks, sessions that start anonymous and then log in, and the switch that makes the server
 * require a login. They also cover sessions ending on close or on a timer event, and a user
 * transaction driven from the client. Every test shares the one server, so a test that changes a
 * server setting puts it back in a finally block.
 */
package com.syrorio.srv.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.ejb.AgoClientUserTransaction;
import com.syrorio.rt.ejb.AgiRemoteUserTransaction;
import com.syrorio.rt.ejb.AgrServerSessionRMI;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgiRemoteServer;
import com.syrorio.rt.util.AgiRemoteSession;
import com.syrorio.rt.util.AgiUser;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoVersionUnsupportedException;

import java.rmi.RemoteException;
import java.util.Locale;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.transaction.RollbackException;
import javax.transaction.Status;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's remote objects (server, sessions, user transaction) on loopback, driven through
 * the client's classes.
 */
public class AgoRMIServerTest
{
	private static int g_port;
	private static httpd g_server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// The server is kept so a test can reach its session POA and find a session's servant.
		g_server = RemoteTestServer.start();
		g_port = RemoteTestServer.port();
	}

	@AfterClass
	public static void stopServer()
	{
		RemoteTestServer.stop();
	}

	private static AgrServerSessionRMI connect(String user, String password) throws Exception
	{
		return (AgrServerSessionRMI) AgRuntime.connectRMI("127.0.0.1", -1, g_port, user, password, null);
	}

	private static AgiRemoteServer lookupServer() throws Exception
	{
		// The corbaname URL looks the server object up in the naming service on the server's port;
		// narrow gives it the remote server interface.
		Object obj = new InitialContext().lookup("corbaname:iiop:127.0.0.1:" + g_port + "#SilverStream-Server");
		return (AgiRemoteServer) PortableRemoteObject.narrow(obj, AgiRemoteServer.class);
	}

	@Test
	public void serverChecksVersionAndCredentials() throws Exception
	{
		AgiRemoteServer serv = lookupServer();
		// The current version is accepted and echoed back. A newer one is refused with an
		// exception that offers the current version.
		assertEquals(AgVersionNumber.CUR_VALUE, serv.versionCheck(AgVersionNumber.CUR_VALUE));
		try {
			serv.versionCheck(new AgVersionNumber(99, 0));
			fail("a newer client version is refused");
		} catch (AgoVersionUnsupportedException ex) {
			assertEquals(AgVersionNumber.CUR_VALUE, ex.getPreferredVersionNumber());
		}
		assertTrue(serv.verifyClientCredentials("alice", "secret", Locale.US));
		assertFalse(serv.verifyClientCredentials("alice", "wrong", Locale.US));
	}

	@Test
	public void anonymousSessionLogsInAndCloses() throws Exception
	{
		AgrServerSessionRMI session = connect("alice", "secret");
		// Connecting with credentials still gives an anonymous session until loginUser is called.
		assertEquals("anonymous", session.getRemoteUser().getName());
		assertEquals("RMI-IIOP", session.getServerRemoteMethodProtocol());
		assertEquals(g_port, session.getServerNamingServicePort());
		assertTrue(session.isServerAlive(true));

		assertTrue(session.loginUser());
		AgiUser user = (AgiUser) session.getRemoteUser();
		assertEquals("alice", user.getName());
		// Only the end of the first group name is checked.
		assertTrue(((String) user.enumerateGroups().nextElement()).endsWith("staff"));

		session.close();
		assertNull(AgRuntime.getEstablishedSession("127.0.0.1", -1));
	}

	@Test
	public void serverAskingForLoginGivesUserSession() throws Exception
	{
		// Makes the server demand a login; the finally block turns this off so the other tests
		// still get anonymous sessions.
		RemoteTestServer.set("m_client_reqauth", Boolean.TRUE);
		try {
			try {
				lookupServer().getAnonymousSession(Locale.US);
				fail("anonymous sessions are refused");
			} catch (AgoSecurityException ex) {
			}
			AgrServerSessionRMI session = connect("alice", "secret");
			assertEquals("alice", session.getRemoteUser().getName());
			session.close();
			try {
				// With a login required, a wrong password fails at connect instead of returning a
				// session.
				connect("alice", "wrong");
				fail("a wrong password is refused");
			} catch (AgoSecurityException ex) {
			}
		} finally {
			RemoteTestServer.set("m_client_reqauth", Boolean.FALSE);
		}
	}

	@Test
	public void sessionClosesOrTimesOut() throws Exception
	{
		AgiRemoteSession closed = lookupServer().getAnonymousSession(Locale.US);
		assertNotNull(closed.getId());
		closed.close();
		assertGone(closed);

		AgiRemoteSession idle = lookupServer().getAnonymousSession(Locale.US);
		// The servant behind the remote reference is reached through the POA's Tie so its timer
		// can be driven directly.
		AgoRMISession servant = (AgoRMISession) ((javax.rmi.CORBA.Tie) g_server.m_sessPOA
			.reference_to_servant((org.omg.CORBA.Object) idle)).getTarget();
		// A timer event at the current time is expected to end the idle session without waiting
		// for a real timeout.
		servant.handleTimerEvent(null, System.currentTimeMillis());
		assertGone(idle);
	}

	private static void assertGone(AgiRemoteSession session)
	{
		try {
			// Any call on a removed session must fail with a RemoteException.
			session.getId();
			fail("the session is gone");
		} catch (RemoteException ex) {
		}
	}

	@Test
	public void userTransactionBeginsAndEnds() throws Exception
	{
		AgiRemoteSession remote = lookupServer().getAnonymousSession(Locale.US);
		// The sssw: URL gives host, RMI port and object name. The client transaction is tied to
		// the anonymous session by its ID.
		Object obj = new InitialContext().lookup("sssw://127.0.0.1/RMI:" + g_port
			+ "/SilverStream-UserTransaction");
		AgiRemoteUserTransaction rUTx = (AgiRemoteUserTransaction) PortableRemoteObject.narrow(obj,
			AgiRemoteUserTransaction.class);
		AgoClientUserTransaction utx = new AgoClientUserTransaction(rUTx, "127.0.0.1", g_port, remote.getId());

		assertEquals(Status.STATUS_NO_TRANSACTION, utx.getStatus());
		utx.begin();
		assertEquals(Status.STATUS_ACTIVE, utx.getStatus());
		utx.commit();
		assertEquals(Status.STATUS_NO_TRANSACTION, utx.getStatus());

		utx.begin();
		utx.setRollbackOnly();
		assertEquals(Status.STATUS_MARKED_ROLLBACK, utx.getStatus());
		try {
			utx.commit();
			fail("a transaction marked for rollback does not commit");
		} catch (RollbackException ex) {
		}
		// After the failed commit a new transaction can begin. After rollback there is nothing
		// left to commit, so commit throws IllegalStateException.
		utx.begin();
		utx.rollback();
		try {
			utx.commit();
			fail("no transaction to commit");
		} catch (IllegalStateException ex) {
		}
		remote.close();
	}
}
