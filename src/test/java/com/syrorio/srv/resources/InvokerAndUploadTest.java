package com.syrorio.srv.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoSystemException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;

import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;

/**
 * Business objects through the Invoker (results, and what the agent threw, come back; an
 * unknown database is 404); the password change of AgfForm.setPassword; metadata uploads with
 * MetaDataStreamer.toURL (a package, and a document kept unless overwritten).
 */
public class InvokerAndUploadTest
{
	private CookieHandler m_cookies = ClientJobsServer.freshCookies();

	@After
	public void tearDown() throws Exception
	{
		Authenticator.setDefault(null);
		CookieHandler.setDefault(m_cookies);
		if (ClientJobsServer.env("SYRORIO_TEST_DB") != null)
			ClientJobsServer.setPassword(ClientJobsServer.USER, ClientJobsServer.PASSWORD);
	}

	@Test
	public void businessObjectsRunInTheCallersSession() throws Exception
	{
		ClientJobsServer server = ClientJobsServer.shared();
		URL invoker = new URL(server.url() + "/SilverStream/Invoker");
		String agent = "Silvermaster:" + ClientJobsAgent.class.getName();
		assertTrue(((String) AgoURLHelper.doInvokeBusinessObject(invoker, agent, Integer.valueOf(7), false)).endsWith(" got 7"));
		assertTrue(AgoURLHelper.doInvokeBusinessObject(invoker, agent, "fail", false) instanceof IllegalStateException);
		try {
			AgoURLHelper.doInvokeBusinessObject(invoker, "NoSuchDb:a.B", null, false);
			fail();
		} catch (Exception e) {
			assertEquals(404, AgoSystemException.getStatus(e));
		}
		// a form names the agent without its database, and gets what it threw thrown
		AgfForm form = DataBoundFormTest.mainForm(server, "admin", "admin");
		assertTrue(((String) form.agGeneral.invokeBusinessObject(ClientJobsAgent.class.getName(), "x")).endsWith(" got x"));
		try {
			form.agGeneral.invokeBusinessObject(ClientJobsAgent.class.getName(), "fail");
			fail();
		} catch (IllegalStateException e) {
		}
	}

	@Test
	public void invokerReadsNoArgumentOfAForeignClass() throws Exception
	{
		URL invoker = new URL(ClientJobsServer.shared().url() + "/SilverStream/Invoker");
		try {
			AgoURLHelper.doInvokeBusinessObject(invoker, "Silvermaster:" + ClientJobsAgent.class.getName(),
				new javax.security.auth.x500.X500Principal("CN=x"), false);
			fail();
		} catch (Exception e) {
			assertEquals(400, AgoSystemException.getStatus(e));
		}
	}

	private static int login(ClientJobsServer server, String user, String password) throws Exception
	{
		HttpRequest req = HttpRequest.newBuilder(URI.create(server.url() + "/SilverStream/Session?action=login"))
			.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes()))
			.build();
		return HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.discarding()).statusCode();
	}

	@Test
	public void passwordChangeAndMetadataUploads() throws Exception
	{
		ClientJobsServer.shared();
		// a server of its own: the VM's HTTP stack answers a server's login request with the
		// credentials it already holds for that server, those of another test's user
		ClientJobsServer server = ClientJobsServer.start("");
		try {
			changePasswordAndUpload(server);
		} finally {
			server.stop();
		}
	}

	private void changePasswordAndUpload(ClientJobsServer server) throws Exception
	{
		AgfForm form = DataBoundFormTest.mainForm(server, ClientJobsServer.USER, ClientJobsServer.PASSWORD);
		form.setPassword("cjpass2");
		assertEquals(200, login(server, ClientJobsServer.USER, "cjpass2"));
		assertEquals(401, login(server, ClientJobsServer.USER, ClientJobsServer.PASSWORD));

		// the session of setPassword is logged in: it uploads a package and a document in it
		// (URLs with the runtime's http handler, as the client programs have it)
		URL pkg = AgoURLHelper.createAgHttpURL(server.url() + "/Silvermaster/SilverStream/Meta/Forms/cj"
			+ System.currentTimeMillis() + "/");
		for (int i = 0; i < 2; i++)
			MetaDataStreamer.toURL(new AgMetaData(), pkg, null, 0, "com.syrorio.srv.ambry.ResourceClass.Directory",
				"text/x-silver-package", null, false);
		URL doc = AgoURLHelper.createAgHttpURL(pkg + "Doc");
		String date = "Fri, 6 Feb 1997 17:16:14 GMT";
		AgMetaData first = new AgMetaData(), second = new AgMetaData();
		first.setValue("Name", "first");
		second.setValue("Name", "second");
		MetaDataStreamer.toURL(first, doc, null, 0, null, null, date, false);
		MetaDataStreamer.toURL(second, doc, null, 0, null, null, date, false);
		assertEquals("first", MetaDataParser.fromURL(doc).getStringValue("Name"));
		try {
			MetaDataStreamer.toURL(second, doc, null, 0, null, null, date, true);
			fail();
		} catch (Exception e) {
			assertEquals(412, AgoSystemException.getStatus(e));
		}
		MetaDataStreamer.toURL(second, doc, null, 0, null, true);
		assertEquals("second", MetaDataParser.fromURL(doc).getStringValue("Name"));
	}
}
