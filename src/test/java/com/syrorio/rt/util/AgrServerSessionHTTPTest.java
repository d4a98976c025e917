package com.syrorio.rt.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.URL;

import org.junit.Test;

/**
 * The rules the client's HTTP session rests on: how its request URLs are built, the Basic
 * credentials it sends, and how a server URL splits into server, webbase and path.
 */
public class AgrServerSessionHTTPTest
{
	@Test
	public void requestURLIsOnTheServerRootWithEscapedParameters() throws Exception
	{
		// The base URL's database and path are dropped. Parameters come as name, value pairs, and
		// a pair with a null value is left out. Values are form-encoded: a space becomes + and &
		// becomes %26.
		URL url = AgrServerSessionHTTP.buildRequestURL(new URL("http://host:81/db/Forms/x"), "SilverStream/Session",
			"getRunPresentationInfo", new String[] { "name", "A b&c", "kind", "Form", "database", null });
		assertEquals("http://host:81/SilverStream/Session?action=getRunPresentationInfo&name=A+b%26c&kind=Form",
			url.toString());
	}

	@Test
	public void basicCredentialsRoundTrip()
	{
		AgoUserLoginInfo info = new AgoUserLoginInfo("joe", "p:w");
		// The password's colon survives the round trip, so decoding splits only at the first
		// colon.
		assertEquals("Basic am9lOnA6dw==", info.getBasicAuthorization());
		AgoUserLoginInfo decoded = new AgoUserLoginInfo("am9lOnA6dw==");
		assertEquals("joe", decoded.username);
		assertEquals("p:w", decoded.password);
	}

	@Test
	public void serverURLSplitsIntoServerWebbaseAndPath() throws Exception
	{
		assertArrayEquals(new String[] { "http://h:80", "db", "Pages/a.html" },
			AgoURLHelper.splitWebbaseURL(new URL("http://h:80/db/Pages/a.html?x=1")));
		// A trailing slash gives an empty path. The query is not part of the path, and the server
		// part keeps the port only when the URL gives one.
		assertArrayEquals(new String[] { "http://h", "db", "" }, AgoURLHelper.splitWebbaseURL(new URL("http://h/db/")));
	}
}
