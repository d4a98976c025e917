package com.syrorio.srv.http;

import com.syrorio.shr.http.AgiHttpServletResponse;
import com.syrorio.shr.http.HttpChallenge;
import com.syrorio.shr.http.HttpSetCookieList;
import com.syrorio.srv.html.HtmlGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP reply: status, header fields and an optional content, written to the client's
 * connection as HTTP/1.1 (only the content for an HTTP/0.9 request).
 */
public class Reply {
  /** Header names, as given to setHeaderValue. */
  public static final String H_PUBLIC = "Public";

  private static final Map g_reasons = new HashMap();
  static {
    // The array holds pairs of a status, boxed to Integer as getReason looks it up, then its
    // phrase. The length must stay even.
    Object[] r = {
      100, "Continue", 200, "OK", 201, "Created", 204, "No Content", 301, "Moved Permanently",
      302, "Moved Temporarily", 304, "Not Modified", 400, "Bad Request", 401, "Unauthorized",
      403, "Forbidden", 404, "Not Found", 405, "Method Not Allowed", 407,
      "Proxy Authentication Required", 408, "Request Timeout", 409, "Conflict",
      411, "Length Required", 413, "Request Entity Too Large", 417, "Expectation Failed",
      500, "Internal Server Error", 501, "Not Implemented", 503, "Service Unavailable",
      505, "HTTP Version Not Supported" };
    for (int i = 0; i < r.length; i += 2)
      g_reasons.put(r[i], r[i + 1]);
  }

  private Client m_client;
  private short m_major;
  private short m_minor;
  private int m_status;
  private Map m_headers = new LinkedHashMap();     // name -> value (its toString is sent)
  private HttpSetCookieList m_setCookie;
  private ReplyContent m_content;
  /**
   * -1 means no length was set; getContentLength then asks the content.
   */
  private int m_contentLength = -1;
  private boolean m_keep = true;
  private boolean m_headOnly = false;
  /**
   * -1 until emit records the time of sending.
   */
  private long m_date = -1;

  public Reply(Client client) {
    // The default reply is HTTP/1.1 with status 200.
    this(client, (short) 1, (short) 1, 200);
  }

  public Reply(Client client, short major, short minor, int status) {
    m_client = client;
    m_major = major;
    m_minor = minor;
    m_status = status;
  }

  // === STATUS AND HEADERS ================================================

  public int getStatus() {
    return m_status;
  }

  public void setStatus(int status) {
    m_status = status;
  }

  public String getReason() {
    String r = (String) g_reasons.get(m_status);
    // A status not in the table gets a made-up phrase; for example, 418 gives "Status 418".
    return r == null ? "Status " + m_status : r;
  }

  /** Sets a header; a null value removes it. */
  public void setHeaderValue(String name, Object value) {
    // The value object is kept and turned into text by toString only at emit, so later changes to
    // it are sent.
    if (value == null)
      m_headers.remove(name);
    else
      m_headers.put(name, value);
  }

  public String getHeader(String name) {
    Object v = m_headers.get(name);
    return v == null ? null : v.toString();
  }

  public void setContentType(String type) {
    setHeaderValue("Content-Type", type);
  }

  public void setLocation(String location) {
    setHeaderValue("Location", location);
  }

  public String getLocation() {
    return getHeader("Location");
  }

  /**
   * The time is in milliseconds since the epoch, sent as an HTTP date.
   */
  public void setLastModified(long time) {
    setHeaderValue("Last-Modified", httpDate(time));
  }

  public void setWWWAuthenticate(HttpChallenge challenge) {
    setHeaderValue("WWW-Authenticate", challenge);
  }

  public void setProxyAuthenticate(HttpChallenge challenge) {
    setHeaderValue("Proxy-Authenticate", challenge);
  }

  public HttpSetCookieList getSetCookie() {
    return m_setCookie;
  }

  public void setSetCookie(HttpSetCookieList cookies) {
    m_setCookie = cookies;
  }

  /** The time the reply was emitted, -1 before. */
  public long getDate() {
    return m_date;
  }

  /** A reply to HEAD keeps its content's length but sends no content. */
  void setHeadOnly(boolean headOnly) {
    m_headOnly = headOnly;
  }

  // === CONTENT ==========================================================

  private String getEncoding() {
    // ISO-8859-1 is used when there is no client or the server has no default encoding.
    String enc = (m_client == null) ? null : m_client.getServer().getDefaultEncoding();
    return enc == null ? "ISO-8859-1" : enc;
  }

  /** The encoding's name as HTTP knows it (UTF8 is sent as UTF-8). */
  private static String charset(String enc) {
    try {
      // For example, UTF8 gives UTF-8. An unknown or illegal name, or null, is returned unchanged.
      return Charset.forName(enc).name();
    } catch (RuntimeException e) {
      return enc;
    }
  }

  /** Sets an HTML (or text) content in the server's encoding. */
  public void setContent(String content) {
    String enc = getEncoding();
    // A Content-Type set earlier is kept, so set the type before the content to change it. Null
    // content sends an empty body.
    if (!m_headers.containsKey("Content-Type"))
      setContentType("text/html; charset=" + charset(enc));
    m_content = new StringReplyContent(content == null ? "" : content, enc);
  }

  /** Sets a generated HTML page as content. */
  public void setStream(HtmlGenerator generator) {
    String enc = getEncoding();
    // Unlike setContent, this always replaces a Content-Type set earlier.
    setContentType("text/html; charset=" + charset(enc));
    m_content = new HtmlGeneratorReplyContent(generator, enc);
  }

  /** Sets a byte stream as content; length is -1 if unknown. */
  public void setStream(InputStream in, int length) {
    // The buffer size comes from the server, or is 8192 without a client. No Content-Type is set
    // here.
    int bufsize = (m_client == null) ? 8192 : m_client.getServer().getClientBufferSize();
    m_content = new InputStreamReplyContent(in, length, bufsize);
  }

  /** The content to send, null if none (or for a HEAD request). */
  public ReplyContent getReplyContent() {
    // For HEAD, m_content stays set, so getContentLength still reports the length for the header.
    return m_headOnly ? null : m_content;
  }

  public boolean hasContentLength() {
    return getContentLength() != -1;
  }

  /** The content length set, or else the content's, or -1 if unknown. */
  public int getContentLength() {
    // An explicitly set length wins over the content's own length.
    if (m_contentLength != -1)
      return m_contentLength;
    return (m_content != null && m_content.hasContentLength()) ? m_content.getContentLength() : -1;
  }

  public void setContentLength(int length) {
    m_contentLength = length;
  }

  public void closeStream() throws IOException {
    if (m_content != null)
      m_content.close();
  }

  // === CONNECTION ========================================================

  private boolean isHTTP11() {
    // For example, 1.1, 1.2 and 2.0 count as HTTP/1.1; 1.0 and 0.9 do not.
    return m_major > 1 || (m_major == 1 && m_minor >= 1);
  }

  /** Content of unknown length is sent chunked to HTTP/1.1 clients. */
  public boolean canChunkTransfer() {
    return getReplyContent() != null && !hasContentLength() && isHTTP11();
  }

  public void setKeepConnection(boolean keep) {
    m_keep = keep;
  }

  /**
   * Keeps the connection only if it was asked for and the client can tell where the content
   * ends.
   * @return whether the connection is kept after this reply.
   */
  public boolean tryKeepConnection() {
    // HTTP/0.9 always closes. Content of unknown length to a client older than 1.1 can only be
    // ended by closing the connection.
    if (m_major < 1 || (getReplyContent() != null && !hasContentLength() && !canChunkTransfer()))
      m_keep = false;
    return m_keep;
  }

  // === EMIT ===============================================================

  private static String httpDate(long time) {
    // For example, 0 gives "Thu, 1 Jan 1970 00:00:00 GMT"; the day is not zero-padded.
    return DateTimeFormatter.RFC_1123_DATE_TIME.format(
      Instant.ofEpochMilli(time).atZone(ZoneOffset.UTC));
  }

  private void header(StringBuffer sb, String name, Object value) {
    sb.append(name).append(": ").append(value).append("\r\n");
  }

  /** Writes the status line and the header (nothing for HTTP/0.9). */
  public void emit(OutputStream out) throws IOException {
    // The date is recorded even for HTTP/0.9, which gets no status line or header.
    m_date = System.currentTimeMillis();
    if (m_major < 1)
      return;
    StringBuffer sb = new StringBuffer(256);
    // The status line always says HTTP/1.1, whatever the request's version. The version only
    // decides chunking and keep-alive.
    sb.append("HTTP/1.1 ").append(m_status).append(' ').append(getReason()).append("\r\n");
    header(sb, "Date", httpDate(m_date));
    if (m_client != null)
      header(sb, "Server", m_client.getServer().getSoftware());
    // Headers go out in the order they were first set, because m_headers is a LinkedHashMap.
    for (Iterator it = m_headers.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry) it.next();
      header(sb, (String) e.getKey(), e.getValue());
    }
    if (m_setCookie != null)
      header(sb, "Set-Cookie", m_setCookie);
    // 1xx, 204 and 304 replies carry no body, so no length or chunking is announced for them.
    if (m_status >= 200 && m_status != 204 && m_status != 304) {
      if (hasContentLength())
        header(sb, "Content-Length", Integer.toString(getContentLength()));
      else if (canChunkTransfer())
        header(sb, "Transfer-Encoding", "chunked");
    }
    // 1xx replies get no Connection header. HTTP/1.1 keeps the connection by default, so only
    // older versions need Keep-Alive stated.
    if (m_status >= 200) {
      if (!m_keep)
        header(sb, "Connection", "close");
      else if (!isHTTP11())
        header(sb, "Connection", "Keep-Alive");
    }
    sb.append("\r\n");
    // The header bytes are ISO-8859-1; a character outside it is written as '?'.
    out.write(sb.toString().getBytes("ISO-8859-1"));
  }

  /**
   * Only the status line and the headers set here are shown, not the Date, Server, length and
   * Connection headers that emit adds.
   */
  public void dump(PrintStream out) {
    out.println("HTTP/1.1 " + m_status + " " + getReason());
    for (Iterator it = m_headers.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry) it.next();
      out.println(e.getKey() + ": " + e.getValue());
    }
    if (m_setCookie != null)
      out.println("Set-Cookie: " + m_setCookie);
  }

  /**
   * The servlet view of this reply, as handed to an extended logger: status, content type
   * and headers; everything else answers as empty.
   */
  public AgiHttpServletResponse getServletResponse(Request request) {
    // equals and hashCode go by the proxy's identity. Any other method returns null, or the type's
    // default for a primitive return.
    return (AgiHttpServletResponse) Proxy.newProxyInstance(
      AgiHttpServletResponse.class.getClassLoader(),
      new Class[] { AgiHttpServletResponse.class },
      (proxy, m, args) -> {
        switch (m.getName()) {
          case "getStatus":
            return m_status;
          case "getContentType":
            return getHeader("Content-Type");
          case "getHeader":
            return getHeader((String) args[0]);
          case "containsHeader":
            return m_headers.containsKey(args[0]);
          case "getHeaderNames":
            return Collections.unmodifiableSet(m_headers.keySet());
          case "toString":
            return "Reply " + m_status;
          case "hashCode":
            return System.identityHashCode(proxy);
          case "equals":
            return proxy == args[0];
          default:
            Class t = m.getReturnType();
            // A one-element array of a primitive type holds its default value, such as 0 or false,
            // which is what a primitive return needs instead of null.
            return (t.isPrimitive() && t != void.class) ? Array.get(Array.newInstance(t, 1), 0) : null;
        }
      });
  }
}
