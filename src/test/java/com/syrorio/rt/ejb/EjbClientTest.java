/*
 * Tests two EJB client pieces against a local test server that is started once for the class. The
 * first test looks up a user transaction through an "sssw" URL and expects an RMI session for the
 * host to be left established. The second test exports its own home object and writes its stub
 * through the handle delegate. It then reads the stub back and unexports the object in a finally
 * block.
 */
package com.syrorio.rt.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.srv.http.RemoteTestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.naming.Context;
import javax.rmi.PortableRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EJB client's initial context (it opens an RMI session with the server named before
 * looking up) and handle delegate (EJB references through object streams).
 */
public class EjbClientTest
{
	@BeforeClass
	public static void startServer() throws Exception
	{
		RemoteTestServer.start();
	}

	@AfterClass
	public static void stopServer()
	{
		RemoteTestServer.stop();
	}

	@Test
	public void initialContextConnectsToTheServerFirst() throws Exception
	{
		Hashtable env = new Hashtable();
		env.put(Context.URL_PKG_PREFIXES, "com.syrorio.rt.jndiclient");
		env.put(Context.SECURITY_PRINCIPAL, "alice");
		env.put(Context.SECURITY_CREDENTIALS, "secret");
		// The URL gives the host, the RMI port of the test server, and the name of the object to
		// look up.
		Object obj = new AgInitClientCtx(env).lookup("sssw://127.0.0.1/RMI:" + RemoteTestServer.port()
			+ "/SilverStream-UserTransaction");
		assertNotNull(PortableRemoteObject.narrow(obj, AgiRemoteUserTransaction.class));
		// The lookup is expected to have opened this session. Closing it ends the session before
		// other tests run.
		AgrServerSession session = AgRuntime.getEstablishedSession("127.0.0.1", -1);
		assertTrue(session instanceof AgrServerSessionRMI);
		session.close();
	}

	@Test
	public void handleDelegateCarriesHomeReferences() throws Exception
	{
		Home home = new Home();
		// Exporting the home lets toStub produce a remote stub for it to write.
		PortableRemoteObject.exportObject(home);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			new AgoEJBHandleDelegate().writeEJBHome((EJBHome) PortableRemoteObject.toStub(home), out);
			out.close();
			EJBHome back = new AgoEJBHandleDelegate().readEJBHome(
				new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
			// The call goes through the stub that was read back, and "meta" shows it still reaches
			// the exported home.
			assertEquals("meta", ((TestHome) back).describe());
		} finally {
			// Unexporting happens even when an assertion fails.
			PortableRemoteObject.unexportObject(home);
		}
	}

	public interface TestHome extends EJBHome
	{
		String describe() throws RemoteException;
	}

	/**
	 * A minimal home: only describe returns a value, and the other methods are empty or return
	 * null.
	 */
	public static class Home implements TestHome
	{
		public String describe()
		{
			return "meta";
		}

		public void remove(Handle handle)
		{
		}

		public void remove(Object primaryKey)
		{
		}

		public EJBMetaData getEJBMetaData()
		{
			return null;
		}

		public HomeHandle getHomeHandle()
		{
			return null;
		}
	}
}
