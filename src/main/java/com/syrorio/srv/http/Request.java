package com.syrorio.srv.http;

import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.HttpAcceptCharset;
import com.syrorio.shr.http.HttpAcceptLanguage;
import com.syrorio.shr.http.HttpCredential;
import com.syrorio.shr.http.HttpExpect;
import com.syrorio.shr.http.HttpFactory;
import com.syrorio.shr.http.HttpParserEofException;
import com.syrorio.shr.mime.MimeHeaderHolder;
import com.syrorio.shr.mime.MimeParser;
import com.syrorio.shr.mime.MimeParserException;
import com.syrorio.srv.busobj.AgoHttpRequestEvent;
import com.syrorio.srv.resources.HTTPResource;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * An HTTP/0.9, 1.0 or 1.1 request read off a client connection. The client's MIME parser
 * hands it the request line, the header fields and the end of the header; the body is read
 * from the parser's stream on demand.
 */
public class Request implements MimeHeaderHolder {
  /** Header names, as given to getHeaderValue. */
  public static final String H_COOKIE = "Cookie";

  /** The URL of a request for the server itself ("OPTIONS *"), compared by reference. */
  public static final URL THE_SERVER = serverURL();

  /** Content-* headers the server understands; any other one must be refused (501). */
  private static final String[] g_knownContentHeaders = {
    "content-length", "content-type", "content-encoding", "content-language",
    "content-location", "content-md5", "content-disposition", "content-base"
  };

  private Client m_client;
  private MimeParser m_parser;
  private String m_method;
  private String m_uri;
  private String m_path;
  private URL m_url;
  private boolean m_proxy = false;
  /**
   * Defaults to HTTP/0.9, which a two-token request line keeps.
   */
  private short m_major = 0;
  private short m_minor = 9;
  /**
   * Names are kept in lower case and in the order they arrived.
   */
  private Map m_headers = new LinkedHashMap();     // lower-case name -> value
  private Map m_state = new HashMap();
  private HTTPResource m_target;
  private InputStream m_body;

  private static URL serverURL() {
    try {
      // Port -1 means no port is given. "http" is always a known protocol here, so the catch only
      // turns a checked exception into an unchecked one.
      return new URL("http", "*", -1, "*");
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  Request(Client client, MimeParser parser) {
    m_client = client;
    m_parser = parser;
  }

  // === PARSING ============================================================

  /**
   * Takes the request line; null (the end of the stream before any request) is an
   * HttpParserEofException.
   */
  public void notifyFirstLine(String line) throws MimeParserException, IOException {
    if (line == null)
      throw new HttpParserEofException("end of stream before request");
    // Runs of spaces or tabs count as one separator, so "GET  /a  HTTP/1.1" is three tokens. A URI
    // containing a space gives four tokens and is refused.
    StringTokenizer st = new StringTokenizer(line, " \t");
    int n = st.countTokens();
    if (n < 2 || n > 3)
      throw new MimeParserException("Bad request line: " + line);
    m_method = st.nextToken();
    m_uri = st.nextToken();
    if (n == 2)
      return;                                   // HTTP/0.9: "GET /path"
    String version = st.nextToken();
    try {
      int dot = version.indexOf('.');
      if (!version.startsWith("HTTP/") || dot < 0)
        throw new NumberFormatException();
      // For example, "HTTP/1.10" gives major 1 and minor 10. "HTTP/1", "HTTP/.1" and numbers
      // outside the short range are refused as a bad version.
      m_major = Short.parseShort(version.substring(5, dot));
      m_minor = Short.parseShort(version.substring(dot + 1));
    } catch (NumberFormatException e) {
      throw new MimeParserException("Bad HTTP version: " + version);
    }
  }

  /** Adds a header field; repeated fields are joined as one list. */
  public void notifyHeader(String name, String value) throws MimeParserException {
    // Names are trimmed and lower-cased, so a lookup in any case finds the same entry.
    String key = name.trim().toLowerCase();
    String old = (String) m_headers.get(key);
    value = value.trim();
    // For example, "Accept: a" and "Accept: b" become "a, b", while Cookie values are joined with
    // "; " as one Cookie header would be.
    if (old != null)
      value = old + (key.equals("cookie") ? "; " : ", ") + value;
    m_headers.put(key, value);
  }

  /** Builds the URL of the request once its header is known. */
  public void notifyEndParsing(MimeParser parser) throws IOException, MimeParserException {
    try {
      if (m_uri.equals("*")) {
        // The shared THE_SERVER object is used, so callers may compare by reference.
        m_url = THE_SERVER;
        m_path = m_uri;
      } else if (m_uri.startsWith("/")) {
        String host = getHeader("host");
        if (host == null || host.length() == 0)
          host = m_client.getServer().getHost() + ":" + m_client.getPort();
        m_url = new URL(m_client.getProtocol() + "://" + host + m_uri);
        m_path = m_uri;
      } else {
        // Any other URI must be absolute, as sent to a proxy. Its file part, query included,
        // becomes the path, or "/" when empty.
        m_url = new URL(m_uri);
        m_proxy = true;
        m_path = (m_url.getFile().length() == 0) ? "/" : m_url.getFile();
      }
    } catch (MalformedURLException e) {
      // A malformed URI becomes a parser error, like a bad request line.
      throw new MimeParserException("Bad request URI: " + m_uri);
    }
  }

  /** Reads a line ending in LF (CR dropped) as ISO-8859-1; null at the end of the stream. */
  private static String readLine(InputStream in) throws IOException {
    // A CR anywhere in the line is dropped. Text cut off by the end of the stream is still
    // returned; only an end with no bytes read gives null.
    ByteArrayOutputStream line = new ByteArrayOutputStream(128);
    int c;
    while ((c = in.read()) != -1 && c != '\n') {
      if (c != '\r')
        line.write(c);
    }
    if (c == -1 && line.size() == 0)
      return null;
    return line.toString("ISO-8859-1");
  }

  // === REQUEST LINE =======================================================

  public String getMethod() {
    return m_method;
  }

  public URL getURL() {
    return m_url;
  }

  /** The path part of the request URI, with its path parameters and query. */
  public String getURLPath() {
    return m_path;
  }

  public short getMajorVersion() {
    return m_major;
  }

  public short getMinorVersion() {
    return m_minor;
  }

  public String getVersion() {
    return "HTTP/" + m_major + "." + m_minor;
  }

  /** Whether the request names an absolute URI, as requests to a proxy do. */
  public boolean isProxy() {
    return m_proxy;
  }

  /** Requests read off a connection are never internal. */
  public boolean isInternal() {
    return false;
  }

  // === HEADERS ============================================================

  /** The raw value of a header (any case of name), or null. */
  public String getHeader(String name) {
    // The name is lower-cased to match how notifyHeader stores it.
    return (String) m_headers.get(name.toLowerCase());
  }

  /** The names of the headers received, in lower case. */
  public Enumeration getHeaderNames() {
    return Collections.enumeration(m_headers.keySet());
  }

  /** The value of a header; the Cookie header comes parsed as an HttpCookieList. */
  public Object getHeaderValue(String name) {
    String value = getHeader(name);
    // Only Cookie is parsed; every other header comes back as its String.
    if (value != null && name.equalsIgnoreCase(H_COOKIE))
      return HttpFactory.parseCookieList(value);
    return value;
  }

  public boolean hasAuthorization() {
    return getHeader("authorization") != null;
  }

  public HttpCredential getAuthorization() {
    String v = getHeader("authorization");
    return v == null ? null : HttpFactory.parseCredential(v);
  }

  public boolean hasProxyAuthorization() {
    return getHeader("proxy-authorization") != null;
  }

  public HttpCredential getProxyAuthorization() {
    String v = getHeader("proxy-authorization");
    return v == null ? null : HttpFactory.parseCredential(v);
  }

  public boolean hasExpect() {
    return getHeader("expect") != null;
  }

  public HttpExpect[] getExpect() {
    String v = getHeader("expect");
    return v == null ? null : HttpFactory.parseExpect(v);
  }

  public HttpAcceptLanguage[] getAcceptLanguage() {
    String v = getHeader("accept-language");
    return v == null ? null : HttpFactory.parseAcceptLanguage(v);
  }

  public HttpAcceptCharset[] getAcceptCharset() {
    String v = getHeader("accept-charset");
    return v == null ? null : HttpFactory.parseAcceptCharset(v);
  }

  public String getUserAgent() {
    return getHeader("user-agent");
  }

  public String[] getVia() {
    return getList("via", false);
  }

  /** The transfer codings in lower case, e.g. {"chunked"}, or null. */
  public String[] getTransferEncoding() {
    return getList("transfer-encoding", true);
  }

  private String[] getList(String name, boolean lower) {
    String v = getHeader(name);
    if (v == null)
      return null;
    // Items are split on commas and trimmed, and empty items are skipped; for example, "a,,b"
    // gives {"a", "b"}.
    StringTokenizer st = new StringTokenizer(v, ",");
    String[] items = new String[st.countTokens()];
    for (int i = 0; i < items.length; i++) {
      items[i] = st.nextToken().trim();
      if (lower)
        items[i] = items[i].toLowerCase();
    }
    return items;
  }

  /** The Content-Length, -1 if absent or bad. */
  public int getContentLength() {
    String v = getHeader("content-length");
    try {
      // For example, " 12 " gives 12 and "12a" gives -1. A negative number is returned as it is.
      return v == null ? -1 : Integer.parseInt(v.trim());
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /** Whether the request has a Content-* header the server does not know. */
  public boolean hasNotImplementedHeader() {
    for (Iterator it = m_headers.keySet().iterator(); it.hasNext(); ) {
      String name = (String) it.next();
      // Stored names are lower case, so they match the list exactly; for example, content-range
      // makes this true.
      if (name.startsWith("content-")) {
        int i = 0;
        while (i < g_knownContentHeaders.length && !g_knownContentHeaders[i].equals(name))
          i++;
        if (i == g_knownContentHeaders.length)
          return true;
      }
    }
    return false;
  }

  /**
   * HTTP/1.1 keeps the connection unless "Connection: close"; HTTP/1.0 only with
   * "Connection: keep-alive". A body left unread (the request was refused before it) closes
   * the connection, since its bytes would be taken for the next request.
   */
  public boolean canKeepConnection() {
    // This check comes first, so an unread body closes the connection whatever the Connection
    // header says.
    if (hasUnreadBody())
      return false;
    String conn = getHeader("connection");
    conn = (conn == null) ? "" : conn.toLowerCase();
    if (m_major > 1 || (m_major == 1 && m_minor >= 1))
      return conn.indexOf("close") < 0;
    // HTTP/0.9, with major version 0, never keeps the connection.
    return m_major == 1 && conn.indexOf("keep-alive") >= 0;
  }

  // === BODY ===============================================================

  /**
   * The request body (chunked or of Content-Length bytes), or null if the request has none.
   */
  public InputStream getInputStream() throws IOException {
    // The stream is built only once, so later calls get the same stream and bytes already read
    // stay consumed.
    if (m_body == null && m_parser != null) {
      String[] te = getTransferEncoding();
      // The body is chunked only when chunked is the last coding, and then Content-Length is
      // ignored. Without chunked, a length of 0 or less gives no body.
      if (te != null && te.length > 0 && te[te.length - 1].equals("chunked"))
        m_body = new ChunkedInputStream(m_parser.getInputStream());
      else if (getContentLength() > 0)
        m_body = new LimitedInputStream(m_parser.getInputStream(), getContentLength());
    }
    return m_body;
  }

  private boolean hasUnreadBody() {
    String[] te = getTransferEncoding();
    if (te == null && getContentLength() <= 0)
      return false;
    // An opened body is unread while bytes of it remain.
    if (m_body instanceof LimitedInputStream)
      return ((LimitedInputStream) m_body).m_left > 0;
    if (m_body instanceof ChunkedInputStream)
      return !((ChunkedInputStream) m_body).m_eof;
    // The body was announced but never opened, so its bytes are still on the connection as long as
    // there is a parser.
    return m_parser != null;
  }

  // === SERVER STATE =======================================================

  public Client getClient() {
    return m_client;
  }

  /** Drops the link to the client once the request is served. */
  public void detachClient() {
    // After this, makeReply builds replies without a client: ISO-8859-1, an 8192-byte buffer and
    // no Server header.
    m_client = null;
  }

  /** Records a piece of lookup state, e.g. "path-param" or "query". */
  public void setState(String name, String value) {
    m_state.put(name, value);
  }

  public String getState(String name) {
    return (String) m_state.get(name);
  }

  public String getPathParameters() {
    return getState("path-param");
  }

  public String getQueryString() {
    return getState("query");
  }

  public void setTargetResource(HTTPResource target) {
    m_target = target;
  }

  /** A reply of the given status in the version of this request. */
  public Reply makeReply(int status) {
    // The reply takes the request's version, which decides chunking and keep-alive.
    Reply reply = new Reply(m_client, m_major, m_minor, status);
    // For HEAD, the header still reports the length, but no content is sent.
    reply.setHeadOnly("HEAD".equals(m_method));
    return reply;
  }

  /** The servlet view of this request. */
  public AgiHttpServletRequest getServletRequest(Object servletInvoker, String dbName) {
    return new AgoHttpRequestEvent(servletInvoker, dbName, this);
  }

  public void dump(PrintStream out) {
    out.println(m_method + " " + m_uri + " " + getVersion());
    for (Iterator it = m_headers.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry) it.next();
      out.println(e.getKey() + ": " + e.getValue());
    }
  }

  /** Reads at most a given count of bytes from the connection. */
  private static class LimitedInputStream extends FilterInputStream {
    /**
     * This is the number of body bytes left, and hasUnreadBody reads it.
     */
    private int m_left;

    LimitedInputStream(InputStream in, int length) {
      super(in);
      m_left = length;
    }

    public int read() throws IOException {
      if (m_left <= 0)
        return -1;
      // Only a byte actually read is counted; an early end of stream leaves m_left above 0, so the
      // body still counts as unread.
      int c = in.read();
      if (c >= 0)
        m_left--;
      return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
      if (m_left <= 0)
        return -1;
      // It never asks for more than is left, so the next request's bytes stay on the connection.
      int n = in.read(b, off, Math.min(len, m_left));
      if (n > 0)
        m_left -= n;
      return n;
    }

    public int available() throws IOException {
      return Math.min(in.available(), m_left);
    }

    /**
     * This overrides FilterInputStream.close, which would close the parser's stream under it.
     */
    public void close() {
      // the connection stays open
    }
  }

  /** Decodes a chunked body: hex size lines, data, and a last 0 chunk with trailers. */
  private static class ChunkedInputStream extends FilterInputStream {
    /**
     * m_left is the number of bytes left in the current chunk. m_eof is set once the last chunk
     * and its trailers are read.
     */
    private int m_left = 0;
    private boolean m_eof = false;

    ChunkedInputStream(InputStream in) {
      super(in);
    }

    private boolean nextChunk() throws IOException {
      if (m_eof)
        return false;
      if (m_left == 0) {
        // A size line is hex with optional ";" extensions; for example, "1a;x=y" gives 26 bytes.
        String line = readLine(in);
        if (line != null && line.length() == 0)       // CRLF ending the previous chunk
          line = readLine(in);
        if (line == null)
          throw new IOException("chunked body ends early");
        int semi = line.indexOf(';');
        try {
          m_left = Integer.parseInt((semi < 0 ? line : line.substring(0, semi)).trim(), 16);
        } catch (NumberFormatException e) {
          throw new IOException("bad chunk size: " + line);
        }
        if (m_left == 0) {
          // The trailers are read up to the empty line, so the next request starts at its own
          // first line.
          while ((line = readLine(in)) != null && line.length() > 0) {
            // trailers are dropped
          }
          m_eof = true;
          return false;
        }
      }
      return true;
    }

    public int read() throws IOException {
      if (!nextChunk())
        return -1;
      int c = in.read();
      if (c >= 0)
        m_left--;
      return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
      if (!nextChunk())
        return -1;
      // A read stops at the end of the chunk, and the next call reads the CRLF and the next size
      // line.
      int n = in.read(b, off, Math.min(len, m_left));
      if (n > 0)
        m_left -= n;
      return n;
    }

    public int available() throws IOException {
      return m_eof ? 0 : Math.min(in.available(), m_left);
    }

    public void close() {
      // the connection stays open
    }
  }
}
