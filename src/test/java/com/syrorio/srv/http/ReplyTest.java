/*
 * Checks how Reply writes its header. Each test builds a Reply for a protocol version and a
 * status, gives it content or a stream, and renders the header into a byte buffer decoded as
 * ISO-8859-1. It then looks for whole CRLF-delimited lines. The cases cover Content-Length,
 * chunked transfer and Connection: close, HEAD replies, HTTP/0.9, challenges, cookies and reason
 * phrases.
 */
package com.syrorio.srv.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrorio.shr.http.HttpChallenge;
import com.syrorio.shr.http.HttpFactory;
import com.syrorio.shr.http.HttpSetCookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Writing replies: status line, header fields, how the content's end is told, challenges.
 */
public class ReplyTest
{
	/**
	 * In these tests emit yields the header alone, ending in a blank line; the content is checked
	 * separately through getReplyContent.
	 */
	private static String header(Reply r) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		r.emit(out);
		return out.toString("ISO-8859-1");
	}

	@Test
	public void writesStatusHeaderAndContent() throws Exception
	{
		// After the null come the major version, the minor version and the status: here HTTP/1.1
		// with 200.
		Reply r = new Reply(null, (short) 1, (short) 1, 200);
		r.setContent("caf\u00e9");
		String h = header(r);
		assertTrue(h, h.startsWith("HTTP/1.1 200 OK\r\nDate: "));
		assertTrue(h, h.contains(" GMT\r\n"));
		assertTrue(h, h.contains("\r\nContent-Type: text/html; charset=ISO-8859-1\r\n"));
		// The 4 characters of café take 4 bytes in ISO-8859-1, since é is the single byte 0xE9,
		// which matches the charset in Content-Type.
		assertTrue(h, h.contains("\r\nContent-Length: 4\r\n"));
		assertTrue(h, h.endsWith("\r\n\r\n"));
		assertTrue(r.tryKeepConnection());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		assertEquals(4, r.getReplyContent().emit(body));
		assertEquals("caf\u00e9", body.toString("ISO-8859-1"));
	}

	@Test
	public void toldEndOfContent() throws Exception
	{
		// unknown length: chunked for HTTP/1.1
		Reply r = new Reply(null, (short) 1, (short) 1, 200);
		// A length of -1 means the stream's length is unknown.
		r.setStream(new ByteArrayInputStream(new byte[3]), -1);
		assertTrue(r.canChunkTransfer());
		assertTrue(header(r).contains("\r\nTransfer-Encoding: chunked\r\n"));
		// HTTP/1.0 cannot tell it: the connection closes
		r = new Reply(null, (short) 1, (short) 0, 200);
		r.setStream(new ByteArrayInputStream(new byte[3]), -1);
		assertFalse(r.tryKeepConnection());
		assertTrue(header(r).contains("\r\nConnection: close\r\n"));
		// a known length, kept HTTP/1.0 connection
		r = new Reply(null, (short) 1, (short) 0, 200);
		r.setStream(new ByteArrayInputStream(new byte[3]), 3);
		assertTrue(r.tryKeepConnection());
		String h = header(r);
		assertTrue(h, h.contains("\r\nContent-Length: 3\r\nConnection: Keep-Alive\r\n"));
		// no length for 204
		r = new Reply(null, (short) 1, (short) 1, 204);
		// Even an explicit length of 0 is left out for 204, a status that carries no content.
		r.setContentLength(0);
		assertFalse(header(r).contains("Content-Length"));
	}

	@Test
	public void headKeepsTheLengthOnly() throws Exception
	{
		Reply r = new Reply(null, (short) 1, (short) 1, 200);
		// With head only set, the stream is not sent, so getReplyContent is null; the length is
		// still given to the header.
		r.setHeadOnly(true);
		r.setStream(new ByteArrayInputStream(new byte[12]), 12);
		assertNull(r.getReplyContent());
		r.setContentLength(12);
		assertTrue(header(r).contains("\r\nContent-Length: 12\r\n"));
	}

	@Test
	public void http09GetsNoHeader() throws Exception
	{
		// Version 0.9 means the reply is the bare content, so emit writes nothing at all.
		Reply r = new Reply(null, (short) 0, (short) 9, 200);
		r.setContent("x");
		assertEquals("", header(r));
	}

	@Test
	public void asksForBasicLoginAndSetsCookies() throws Exception
	{
		HttpChallenge c = HttpFactory.makeChallenge("Basic");
		c.setAuthParameter("realm", "Application \"Server\"");
		Reply r = new Reply(null, (short) 1, (short) 1, 401);
		r.setWWWAuthenticate(c);
		r.setSetCookie(HttpFactory.makeSetCookieList(new HttpSetCookie[] {
			HttpFactory.makeSetCookie("JSESSIONID", "abc") }));
		String h = header(r);
		assertTrue(h, h.startsWith("HTTP/1.1 401 Unauthorized\r\n"));
		// The realm's inner quotes are escaped with backslashes inside the quoted string.
		assertTrue(h, h.contains("\r\nWWW-Authenticate: Basic realm=\"Application \\\"Server\\\"\"\r\n"));
		assertTrue(h, h.contains("\r\nSet-Cookie: JSESSIONID=abc"));
	}

	@Test
	public void namesUnknownStatuses() throws Exception
	{
		assertEquals("Not Found", new Reply(null, (short) 1, (short) 1, 404).getReason());
		// A status with no known reason gets Status followed by the code.
		assertEquals("Status 299", new Reply(null, (short) 1, (short) 1, 299).getReason());
	}
}
