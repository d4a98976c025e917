/*
 * Feeds request text as ISO-8859-1 bytes to a MimeParser built with a MimeClientFactory and checks
 * each Request it returns. One parser returns several requests in turn from the same stream, and
 * the test reads each body before it parses the next request. The cases cover forms of the request
 * line and versions, and the merging of repeated and folded header fields. They also cover refusal
 * of malformed input, Content-Length and chunked bodies, the query string, when the connection is
 * kept, and credentials and cookies.
 */
package com.syrorio.srv.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.shr.http.HttpCredential;
import com.syrorio.shr.http.HttpParserEofException;
import com.syrorio.shr.mime.MimeParser;
import com.syrorio.shr.mime.MimeParserException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Reading requests off a connection: request line, header fields, body.
 */
public class RequestTest
{
	private static MimeParser parser(String text)
	{
		return new MimeParser(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)),
			new MimeClientFactory(null), false);
	}

	private static Request parse(String text) throws Exception
	{
		return (Request) parser(text).parse();
	}

	@Test
	public void readsTheRequestLineAndHeader() throws Exception
	{
		// The empty line before the request line is skipped; an absolute URI marks a proxy
		// request, whose path is /a/b.txt.
		Request r = parse("\r\nPUT http://example.org/a/b.txt HTTP/1.1\r\nHost: example.org\r\n"
			+ "Accept: text/html\r\nACCEPT: text/plain\r\nX-Long: one\r\n two\r\n\r\n");
		assertEquals("PUT", r.getMethod());
		assertEquals("HTTP/1.1", r.getVersion());
		assertEquals("/a/b.txt", r.getURLPath());
		assertEquals("example.org", r.getURL().getHost());
		assertTrue(r.isProxy());
		// Field names match regardless of case; the two Accept fields are joined with a comma, and
		// the continuation line folds into one two.
		assertEquals("text/html, text/plain", r.getHeader("accept"));
		assertEquals("one two", r.getHeader("X-LONG"));
		assertNull(r.getHeader("cookie"));
	}

	@Test
	public void serverItselfAndOldVersions() throws Exception
	{
		Request r = parse("OPTIONS * HTTP/1.0\r\n\r\n");
		// The asterisk maps to the shared THE_SERVER URL, compared by identity.
		assertSame(Request.THE_SERVER, r.getURL());
		assertEquals(1, r.getMajorVersion());
		assertEquals(0, r.getMinorVersion());
		// A request line with no version is read as HTTP/0.9.
		r = (Request) parser("GET http://h/x\r\n\r\n").parse();
		assertEquals("HTTP/0.9", r.getVersion());
	}

	@Test
	public void refusesBadRequests() throws Exception
	{
		try {
			// Empty input ends the stream, which is a different exception from a syntax error.
			parse("");
			fail();
		} catch (HttpParserEofException e) {
		}
		// A missing URI, a version that is not numeric, a field without a colon, a continuation
		// line with no field before it, and the URI a:b.
		String[] bad = { "GET\r\n\r\n", "GET /a HTTP/x.y\r\n\r\n", "GET http://h/ HTTP/1.1\r\nno colon\r\n\r\n",
			"GET http://h/ HTTP/1.1\r\n folded\r\n\r\n", "GET a:b HTTP/1.1\r\n\r\n" };
		for (String text : bad) {
			try {
				parse(text);
				fail(text);
			} catch (MimeParserException e) {
			}
		}
	}

	@Test
	public void readsBodies() throws Exception
	{
		// Three requests back to back. The 5-byte body hello ends exactly where the next request
		// line starts. The chunked body has chunks of 3 and 2 bytes, one with an extension, then a
		// zero chunk and a trailer field. The last request has no body.
		MimeParser p = parser("PUT http://h/a HTTP/1.1\r\nContent-Length: 5\r\n\r\nhelloGET http://h/b HTTP/1.1\r\n"
			+ "Transfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n2;x=y\r\nde\r\n0\r\nTrailer: t\r\n\r\n"
			+ "GET http://h/c HTTP/1.1\r\n\r\n");
		Request r = (Request) p.parse();
		assertEquals(5, r.getContentLength());
		assertArrayEquals("hello".getBytes(), r.getInputStream().readAllBytes());
		r = (Request) p.parse();
		assertArrayEquals(new String[] { "chunked" }, r.getTransferEncoding());
		// The chunk sizes 3 and 2 give abc plus de; neither the extension nor the trailer field
		// ends up in the data.
		assertArrayEquals("abcde".getBytes(), r.getInputStream().readAllBytes());
		r = (Request) p.parse();
		assertEquals("/c", r.getURLPath());
		// A request without a body gives null, not an empty stream.
		assertNull(r.getInputStream());
	}

	@Test
	public void keepsASemicolonInTheQuery() throws Exception
	{
		LookupState ls = new LookupState(parse("GET http://h/a/b?x=1;y=2 HTTP/1.1\r\n\r\n"));
		// A semicolon after the question mark stays in the query and is not taken as path
		// parameters.
		assertEquals("x=1;y=2", ls.getQueryString());
		assertNull(ls.getPathParameters());
		assertEquals("/a/b", ls.getRemainingPath());
	}

	@Test
	public void keepsTheConnectionAsTheVersionSays() throws Exception
	{
		assertTrue(parse("GET http://h/ HTTP/1.1\r\n\r\n").canKeepConnection());
		assertFalse(parse("GET http://h/ HTTP/1.1\r\nConnection: close\r\n\r\n").canKeepConnection());
		assertFalse(parse("GET http://h/ HTTP/1.0\r\n\r\n").canKeepConnection());
		// HTTP/1.1 keeps the connection unless told close; HTTP/1.0 closes it unless told
		// Keep-Alive.
		assertTrue(parse("GET http://h/ HTTP/1.0\r\nConnection: Keep-Alive\r\n\r\n").canKeepConnection());
		// a body left unread would be taken for the next request
		Request r = parse("PUT http://h/ HTTP/1.1\r\nContent-Length: 2\r\n\r\nab");
		assertFalse(r.canKeepConnection());
		r.getInputStream().readAllBytes();
		// Once both body bytes are read, the connection can be kept.
		assertTrue(r.canKeepConnection());
	}

	@Test
	public void knowsItsContentHeaders() throws Exception
	{
		assertFalse(parse("PUT http://h/ HTTP/1.1\r\nContent-Type: text/plain\r\n\r\n").hasNotImplementedHeader());
		// Content-Range on a request counts as a header that is not implemented; Content-Type does
		// not.
		assertTrue(parse("PUT http://h/ HTTP/1.1\r\nContent-Range: bytes 0-1/2\r\n\r\n").hasNotImplementedHeader());
	}

	@Test
	public void readsBasicCredentialsAndCookies() throws Exception
	{
		Request r = parse("GET http://h/ HTTP/1.1\r\nAuthorization: Basic YWRtaW46YWRtaW4=\r\n"
			+ "Cookie: JSESSIONID=abc\r\nCookie: other=1\r\n\r\n");
		assertTrue(r.hasAuthorization());
		HttpCredential c = r.getAuthorization();
		assertEquals("Basic", c.getScheme());
		// The Basic token is read back under the parameter name cookie.
		assertEquals("YWRtaW46YWRtaW4=", c.getAuthParameter("cookie"));
		// Repeated Cookie fields are joined with a semicolon, unlike other repeated fields, which
		// are joined with a comma.
		assertEquals("JSESSIONID=abc; other=1", r.getHeader("cookie"));
		assertFalse(r.hasProxyAuthorization());
	}
}
