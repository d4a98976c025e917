package com.syrorio.rt.util;

import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;

/**
 * URL helpers of the runtime. A server URL has the form
 * http://host:port/webbase/path, where webbase is the database (or other web base) and path
 * the object inside it (splitWebbaseURL). The network helpers send plain HTTP requests and turn
 * an error status into an AgoUnrecoverableSystemException carrying it (AgoSystemException.getStatus).
 * <p>
 * Two requests are defined here for the server:
 * <ul>
 * <li>Invoking an agent (business object): POST {Invoker}?agent=db:pkg.Agent[&datasource=true]
 * with Content-Type application/x-java-serialized-object; the body is the Java serialization of
 * the argument (null allowed), the reply (200) the serialization of the result. datasource=true
 * asks for the data source form of the object (the client's query of a data source object).
 * {Invoker} is the ini location com.syrorio.srv.ambry.Location.Invoker on the server root.</li>
 * <li>The URL of an object stored by UUID: GET {context base}?access-mode=uuid&uuid={uuid}; the
 * first line of the reply is the object's URL relative to the context base.</li>
 * </ul>
 */
public class AgoURLHelper
{
	/** Content type by lower-case file extension. */
	public static final Hashtable commonMimeTypes = new Hashtable();
	static
	{
		String[] types = {
			"htm", "text/html", "html", "text/html", "txt", "text/plain", "xml", "text/xml",
			"css", "text/css", "js", "application/x-javascript", "gif", "image/gif",
			"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "bmp", "image/bmp",
			"au", "audio/basic", "wav", "audio/x-wav", "mid", "audio/midi", "pdf", "application/pdf",
			"zip", "application/zip", "jar", "application/x-jar-file", "class", "application/java-vm" };
		// Steps over extension and type pairs, so the table must have an even length.
		for (int i = 0; i < types.length; i += 2)
			commonMimeTypes.put(types[i], types[i + 1]);
	}

	private static final String SERIALIZED = "application/x-java-serialized-object";

	// ---- URL forms ----

	/**
	 * A URL whose http/https connections are the runtime's (AgoURLStreamHandlerFactory), whatever
	 * handler factory the VM has.
	 */
	public static URL createAgHttpURL(String spec) throws MalformedURLException
	{
		// Only a scheme before the first ':' picks the runtime's handler; a spec starting with ':'
		// or without one gets the VM's.
		int idx = spec.indexOf(':');
		URLStreamHandler handler = (idx > 0)
			? new AgoURLStreamHandlerFactory().createURLStreamHandler(spec.substring(0, idx)) : null;
		// The factory gives null for a scheme it does not serve, and then the VM's handler is
		// used.
		return (handler == null) ? new URL(spec) : new URL(null, spec, handler);
	}

	/**
	 * Splits a server URL into {"protocol://host[:port]", webbase, path in the webbase}; for
	 * http://h:80/db/Pages/a.html that is {"http://h:80", "db", "Pages/a.html"}. The path is ""
	 * for the webbase itself. A URL without a webbase throws IllegalArgumentException.
	 */
	public static String[] splitWebbaseURL(URL url)
	{
		String path = url.getPath();
		if (path.startsWith("/"))
			path = path.substring(1);
		if (path.length() == 0)
			throw new IllegalArgumentException("No web base in " + url);
		int idx = path.indexOf('/');
		return new String[] {
			url.getProtocol() + "://" + url.getAuthority(),
			(idx == -1) ? path : path.substring(0, idx),
			(idx == -1) ? "" : path.substring(idx + 1) };
	}

	/** The server's root URL, "protocol://host:port/". */
	public static URL getServerURL(URL url)
	{
		// An absolute path keeps protocol, host and port but drops url's path and query.
		return resolve(url, "/");
	}

	/** The URL of the webbase of url, "protocol://host:port/webbase/". */
	public static URL getWebbaseURL(URL url)
	{
		// Throws IllegalArgumentException through splitWebbaseURL when url has no webbase.
		return resolve(url, "/" + splitWebbaseURL(url)[1] + "/");
	}

	/** An absolute path on url's server (which cannot make a malformed URL). */
	private static URL resolve(URL url, String path)
	{
		try
		{
			return new URL(url, path);
		}
		catch (MalformedURLException ex)
		{
			// Only the message is kept; the MalformedURLException is not the cause.
			throw new IllegalArgumentException(ex.getMessage());
		}
	}

	/**
	 * The URL of a jar of url's webbase (meta false), or of the jar's description (meta true).
	 */
	public static URL getJarURL(URL url, String jarName, boolean meta) throws MalformedURLException
	{
		return buildUrlWithRelative(getWebbaseURL(url),
			(meta ? AGC.getJarObjectsPath() : AGC.getJarsPath()) + jarName);
	}

	/**
	 * base taken as a folder (its query dropped, a '/' added when missing) with rel added:
	 * (http://h/db/Jars, "a.jar") gives http://h/db/Jars/a.jar.
	 */
	public static URL buildUrlWithRelative(URL base, String rel) throws MalformedURLException
	{
		String s = base.toExternalForm();
		int idx = s.indexOf('?');
		if (idx != -1)
			s = s.substring(0, idx);
		if (!s.endsWith("/"))
			s += "/";
		// The spec is absolute with base's protocol, so base only lends its stream handler,
		// keeping one made by createAgHttpURL. A leading '/' of rel is dropped so the join has no
		// "//".
		return new URL(base, s + (rel.startsWith("/") ? rel.substring(1) : rel));
	}

	/** The last name of the URL's path, as getUrlName. */
	public static String getUrlFileName(URL url)
	{
		return getUrlName(url);
	}

	/** The last name of the URL's path, a folder's name for a folder URL. */
	public static String getUrlName(URL url)
	{
		String path = url.getPath();
		// A trailing '/' goes first, so /db/Pages/ gives "Pages"; the path "/" or "" gives "".
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The URL up to and including the last '/' of its path, as a string. */
	public static String getUrlDirectory(URL url)
	{
		String s = url.toExternalForm();
		int idx = s.indexOf('?');
		if (idx != -1)
			s = s.substring(0, idx);
		return s.substring(0, s.lastIndexOf('/') + 1);
	}

	/** The extension of the URL's file name, or null. */
	public static String getExtension(URL url)
	{
		String name = getUrlFileName(url);
		// Only the last name is looked at, so a dot in a folder does not count; "a.tar.gz" gives
		// "gz", "a." gives "".
		int idx = name.lastIndexOf('.');
		return (idx == -1) ? null : name.substring(idx + 1);
	}

	public static boolean isFileUrl(URL url)
	{
		return "file".equalsIgnoreCase(url.getProtocol());
	}

	/**
	 * path made relative to the folder of basePath (both '/'-separated, relative to the same
	 * root): ("a/b/p.html", "a/c/x.gif") gives "../c/x.gif".
	 */
	public static String relativizePath(String basePath, String path)
	{
		// The base's file name is cut off: "a/b/p.html" gives {"a", "b"}; a base without '/' gives
		// {""}.
		String[] base = basePath.substring(0, basePath.lastIndexOf('/') + 1).split("/");
		String[] target = path.split("/");
		int common = 0;
		// The target's last name is never counted as common, and an empty name, as from a leading
		// '/', stops the match.
		while (common < base.length && common < target.length - 1 && base[common].equals(target[common])
			&& base[common].length() > 0)
			common++;
		StringBuffer sb = new StringBuffer();
		for (int i = common; i < base.length; i++)
		{
			// Empty names, such as the {""} of a base with no folder, add no "../".
			if (base[i].length() > 0)
				sb.append("../");
		}
		// In the class example common is 1: one "../" for "b", then "c/x.gif".
		for (int i = common; i < target.length; i++)
		{
			sb.append(target[i]);
			if (i < target.length - 1)
				sb.append('/');
		}
		return sb.toString();
	}

	// ---- requests ----

	/** The HTTP status of the connection's reply (200 for a connection that is not HTTP). */
	public static int getStatus(URLConnection conn) throws IOException
	{
		// getResponseCode sends the request when it has not been sent, and gives -1 when the reply
		// is not valid HTTP.
		return (conn instanceof HttpURLConnection) ? ((HttpURLConnection) conn).getResponseCode() : 200;
	}

	/**
	 * Throws when the reply of conn has an error status (400 and up): an
	 * AgoUnrecoverableSystemException carrying it, whose text is message msgid of rsrc (the
	 * rt.util messages when null) filled with the URL and the server's reason.
	 */
	public static void checkForServerError(URL url, URLConnection conn, InputStream in, AgoRsrcMgr rsrc, int msgid)
		throws AgoUnrecoverableSystemException, IOException
	{
		int status = getStatus(conn);
		if (status >= 400)
			throw statusError(status, ((rsrc == null) ? UtilStrings.getIC() : rsrc).buildMessage(msgid, url.toString(),
				status + " " + ((HttpURLConnection) conn).getResponseMessage()));
	}

	/** A failure carrying an HTTP status (see AgoSystemException.getStatus). */
	private static AgoUnrecoverableSystemException statusError(int status, String msg)
	{
		AgoUnrecoverableSystemException ex = new AgoUnrecoverableSystemException(msg);
		// Set so that AgoSystemException.getStatus finds it even after this exception is wrapped
		// as a cause.
		ex.setStatus(status);
		return ex;
	}

	/** Opens url for the method (an HTTP method, ignored for other protocols). */
	private static URLConnection open(URL url, String method) throws IOException
	{
		URLConnection conn = url.openConnection();
		// The method must be set before the connection is made, so this precedes any status or
		// stream call.
		if (conn instanceof HttpURLConnection)
			((HttpURLConnection) conn).setRequestMethod(method);
		return conn;
	}

	/** Throws when the reply has an error status (see statusError). */
	private static void check(URL url, URLConnection conn) throws AgoUnrecoverableSystemException, IOException
	{
		int status = getStatus(conn);
		if (status >= 400)
			throw statusError(status, status + " " + ((HttpURLConnection) conn).getResponseMessage() + ": " + url);
	}

	/** The reply to a GET of url, checked for an error status. */
	public static InputStream openStream(URL url) throws AgoUnrecoverableSystemException, IOException
	{
		URLConnection conn = open(url, "GET");
		check(url, conn);
		return conn.getInputStream();
	}

	/** {AgByteBuffer of the reply's bytes, its content type}. */
	public static Object[] read(URL url) throws AgoUnrecoverableSystemException, IOException
	{
		URLConnection conn = open(url, "GET");
		check(url, conn);
		try (InputStream in = conn.getInputStream())
		{
			return new Object[] { new AgByteBuffer(in), conn.getContentType() };
		}
	}

	/** The first count lines of the reply (UTF-8); missing lines are null. */
	public static String[] getStringsFromURL(URL url, int count) throws AgoUnrecoverableSystemException, IOException
	{
		// A negative count throws NegativeArraySizeException; a count of 0 still sends the GET.
		String[] lines = new String[count];
		try (BufferedReader r = new BufferedReader(new InputStreamReader(openStream(url), StandardCharsets.UTF_8)))
		{
			for (int i = 0; i < count; i++)
				lines[i] = r.readLine();
		}
		return lines;
	}

	/**
	 * Whether url names an existing resource (a HEAD request: 404 or 410 mean no). A refused
	 * request (401, 403) throws AgoSecurityException.
	 */
	public static boolean exists(URL url) throws IOException, AgoUnrecoverableSystemException, AgoSecurityException
	{
		if (isFileUrl(url))
			return AGC.buildFileFromUrl(url).exists();
		URLConnection conn = open(url, "HEAD");
		int status = getStatus(conn);
		// Tested before check, which would throw for these statuses.
		if (status == 404 || status == 410)
			return false;
		// A refused request gets its own exception type rather than a status error.
		if (status == 401 || status == 403)
			throw new AgoSecurityException(status + " " + ((HttpURLConnection) conn).getResponseMessage() + ": " + url);
		// Other statuses of 400 and up throw; any lower status means the resource exists.
		check(url, conn);
		return true;
	}

	/** The resource's modification time in ms (0 when unknown). */
	public static long getLastModified(URL url) throws AgoUnrecoverableSystemException, IOException
	{
		if (isFileUrl(url))
			return AGC.buildFileFromUrl(url).lastModified();
		URLConnection conn = open(url, "HEAD");
		check(url, conn);
		// Gives 0 when the reply has no Last-Modified header.
		return conn.getLastModified();
	}

	/** Downloads url into file; a missing resource (404) throws FileNotFoundException. */
	public static void copyToFile(URL url, File file) throws AgoUnrecoverableSystemException, IOException
	{
		URLConnection conn = open(url, "GET");
		// Tested before check so a missing resource surfaces as FileNotFoundException rather than
		// a status error.
		if (getStatus(conn) == 404)
			throw new FileNotFoundException(url.toString());
		check(url, conn);
		try (InputStream in = conn.getInputStream())
		{
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** PUTs the file at url; a null content type is taken from url's extension. */
	public static void copyToURL(File file, URL url, String contentType) throws AgoHTTPStatusException, IOException
	{
		try (InputStream in = new FileInputStream(file))
		{
			AgoUpload.put(url, in, contentTypeOf(url, contentType));
		}
	}

	/** PUTs the resource at source at url; a null content type is taken from url's extension. */
	public static void copyToURL(URL source, URL url, String contentType)
		throws AgoUnrecoverableSystemException, AgoHTTPStatusException, IOException
	{
		try (InputStream in = openStream(source))
		{
			AgoUpload.put(url, in, contentTypeOf(url, contentType));
		}
	}

	private static String contentTypeOf(URL url, String contentType)
	{
		String ext = getExtension(url);
		// A given type wins; an unknown or missing extension gives null, and AgoUpload then sends
		// no Content-Type. Case is ignored: "A.PNG" gives image/png.
		return (contentType != null || ext == null) ? contentType : (String) commonMimeTypes.get(ext.toLowerCase());
	}

	/** DELETEs the resource at url. */
	public static void deleteURL(URL url) throws AgoUnrecoverableSystemException, IOException
	{
		URLConnection conn = open(url, "DELETE");
		check(url, conn);
		// check has already sent the request; closing the unread reply ends the exchange.
		conn.getInputStream().close();
	}

	/** The URL, relative to the context base of ic, of the object stored under uuid. */
	public static String getURLFromUUID(AgoRsrcMgr ic, UUID uuid) throws AgoUnrecoverableSystemException, IOException
	{
		URL base = ic.getContextBase();
		// The spec replaces base's query but keeps its path; the uuid is escaped.
		return getStringsFromURL(new URL(base, base.getPath() + "?access-mode=uuid&uuid="
			+ AgoHTTPHelper.escape(uuid.toString())), 1)[0];
	}

	/**
	 * Invokes an agent through the server's Invoker resource (see the class comment).
	 */
	public static Object doInvokeBusinessObject(URL invokerURL, String agent, Object arguments, boolean fromServerSide)
		throws AgoUnrecoverableSystemException, IOException
	{
		// fromServerSide goes in as the datasource flag, so true adds &datasource=true; no
		// Authorization header is sent.
		return invoke(invokerURL, agent, arguments, fromServerSide, null);
	}

	/** As doInvokeBusinessObject, sending the Authorization header given (when not null). */
	static Object invoke(URL invokerURL, String agent, Object arguments, boolean dataSource, String authorization)
		throws AgoUnrecoverableSystemException, IOException
	{
		URL url = new URL(invokerURL, invokerURL.getPath() + "?agent=" + AgoHTTPHelper.escape(agent)
			+ (dataSource ? "&datasource=true" : ""));
		// The cast throws ClassCastException for a URL that is not HTTP.
		HttpURLConnection conn = (HttpURLConnection) open(url, "POST");
		// Must precede getOutputStream, which otherwise throws.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", SERIALIZED);
		if (authorization != null)
			conn.setRequestProperty("Authorization", authorization);
		// Closing the object stream ends the body; the status is read only after that.
		try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream()))
		{
			// A null argument is serialized too, so the server always gets a body.
			out.writeObject(arguments);
		}
		int status = conn.getResponseCode();
		if (status >= 400)
			throw statusError(status, status + " " + conn.getResponseMessage() + ": " + agent);
		try (AgoObjectInputStream in = new AgoObjectInputStream(conn.getInputStream(),
			Thread.currentThread().getContextClassLoader()))
		{
			return in.readObject();
		}
		catch (ClassNotFoundException ex)
		{
			// A result class that cannot be loaded becomes an unrecoverable failure naming the
			// agent.
			throw new AgoUnrecoverableSystemException(ex, agent + ": " + ex.getMessage());
		}
	}

	// ---- desktop ----

	/** Opens a file with the desktop's application for it. */
	public static void launch(File file) throws IOException
	{
		desktop(Desktop.Action.OPEN).open(file);
	}

	/** Shows a URL in the desktop's browser (a spec that is no URL is taken as a file). */
	public static void launch(String spec) throws IOException
	{
		URI uri;
		try
		{
			// A URL that toURI refuses, such as one with a space, is also taken as a file.
			uri = new URL(spec).toURI();
		}
		catch (MalformedURLException | URISyntaxException ex)
		{
			launch(new File(spec));
			return;
		}
		desktop(Desktop.Action.BROWSE).browse(uri);
	}

	private static Desktop desktop(Desktop.Action action) throws IOException
	{
		// Checked before each use, since getDesktop throws UnsupportedOperationException where
		// there is no desktop.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(action))
			throw new IOException("This desktop cannot " + action.toString().toLowerCase());
		return Desktop.getDesktop();
	}
}
