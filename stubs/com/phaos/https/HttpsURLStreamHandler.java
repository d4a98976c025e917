// Stand-in for the Phaos https URL handler: https connections made by the JDK's HTTP client over a JSSE context.
package com.phaos.https;

import com.phaos.SSL.SSLParams;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.cert.Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class HttpsURLStreamHandler extends URLStreamHandler {
    /** Headers the HTTP client sets itself. */
    private static final List<String> RESTRICTED = Arrays.asList("connection", "content-length", "expect", "host", "upgrade");

    private final SSLParams m_params;
    private final String m_proxyHost;
    private final int m_proxyPort;

    /** proxyHost null: the system's proxy settings apply. */
    public HttpsURLStreamHandler(SSLParams params, String proxyHost, int proxyPort) {
        m_params = params;
        m_proxyHost = proxyHost;
        m_proxyPort = proxyPort;
    }

    protected URLConnection openConnection(URL url) throws IOException {
        return new Connection(url);
    }

    protected int getDefaultPort() {
        return 443;
    }

    /** Sends the request when first asked for the response; a request body is buffered until then. */
    private class Connection extends HttpsURLConnection {
        private ByteArrayOutputStream m_body;
        private HttpResponse<InputStream> m_response;
        private final List<String> m_keys = new ArrayList<String>();
        private final List<String> m_values = new ArrayList<String>();

        Connection(URL url) {
            super(url);
        }

        public synchronized void connect() throws IOException {
            if (m_response != null)
                return;
            try {
                SSLContext ctx = m_params.createContext(false);
                HttpClient.Builder cb = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
                    .sslContext(ctx).sslParameters(m_params.createParameters(ctx, false))
                    .followRedirects(getInstanceFollowRedirects() ? HttpClient.Redirect.NORMAL : HttpClient.Redirect.NEVER)
                    .proxy(m_proxyHost != null ? ProxySelector.of(new InetSocketAddress(m_proxyHost, m_proxyPort))
                        : ProxySelector.getDefault());
                if (getConnectTimeout() > 0)
                    cb.connectTimeout(Duration.ofMillis(getConnectTimeout()));
                if (Authenticator.getDefault() != null)
                    cb.authenticator(Authenticator.getDefault());
                if (CookieHandler.getDefault() != null)
                    cb.cookieHandler(CookieHandler.getDefault());
                HttpRequest.Builder rb = HttpRequest.newBuilder(url.toURI());
                if (getReadTimeout() > 0)
                    rb.timeout(Duration.ofMillis(getReadTimeout()));
                for (Map.Entry<String, List<String>> e : getRequestProperties().entrySet()) {
                    if (e.getKey() != null && !RESTRICTED.contains(e.getKey().toLowerCase())) {
                        for (String v : e.getValue())
                            rb.header(e.getKey(), v);
                    }
                }
                rb.method(method, m_body == null ? HttpRequest.BodyPublishers.noBody()
                    : HttpRequest.BodyPublishers.ofByteArray(m_body.toByteArray()));
                m_response = cb.build().send(rb.build(), HttpResponse.BodyHandlers.ofInputStream());
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e.getMessage(), e);
            }
            connected = true;
            responseCode = m_response.statusCode();
            m_keys.add(null);
            // The status line carries no reason phrase, unlike the JDK's own HttpsURLConnection,
            // which keeps the one the server sent.
            m_values.add("HTTP/1.1 " + responseCode + " ");
            for (Map.Entry<String, List<String>> e : m_response.headers().map().entrySet()) {
                for (String v : e.getValue()) {
                    m_keys.add(e.getKey());
                    m_values.add(v);
                }
            }
        }

        private boolean ready() {
            try {
                connect();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        public synchronized OutputStream getOutputStream() throws IOException {
            if (!doOutput)
                throw new ProtocolException("output not enabled: setDoOutput(true)");
            if (m_response != null)
                throw new ProtocolException("request already sent");
            if ("GET".equals(method))
                method = "POST";
            // The body is always buffered here because fixed-length and chunked streaming modes
            // are ignored; the JDK's own connection streams the body in those modes.
            if (m_body == null)
                m_body = new ByteArrayOutputStream();
            return m_body;
        }

        public InputStream getInputStream() throws IOException {
            connect();
            if (responseCode == 404 || responseCode == 410)
                throw new FileNotFoundException(url.toString());
            if (responseCode >= 400)
                throw new IOException("Server returned HTTP response code: " + responseCode + " for URL: " + url);
            return m_response.body();
        }

        public InputStream getErrorStream() {
            return (m_response != null && responseCode >= 400) ? m_response.body() : null;
        }

        public String getHeaderFieldKey(int n) {
            return (ready() && n < m_keys.size()) ? m_keys.get(n) : null;
        }

        public String getHeaderField(int n) {
            return (ready() && n < m_values.size()) ? m_values.get(n) : null;
        }

        public String getHeaderField(String name) {
            for (int i = ready() ? m_keys.size() - 1 : 0; i > 0; i--) {
                if (m_keys.get(i).equalsIgnoreCase(name))
                    return m_values.get(i);
            }
            return null;
        }

        public Map<String, List<String>> getHeaderFields() {
            // The returned map can be modified, unlike the unmodifiable map the JDK's own
            // connection returns.
            Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
            for (int i = 0; ready() && i < m_keys.size(); i++)
                map.computeIfAbsent(m_keys.get(i), k -> new ArrayList<String>()).add(m_values.get(i));
            return map;
        }

        public void disconnect() {
            try {
                if (m_response != null)
                    m_response.body().close();
            } catch (IOException e) {
            }
        }

        public boolean usingProxy() {
            return m_proxyHost != null;
        }

        private SSLSession session() {
            if (m_response == null || !m_response.sslSession().isPresent())
                throw new IllegalStateException("not connected");
            return m_response.sslSession().get();
        }

        public String getCipherSuite() {
            return session().getCipherSuite();
        }

        public Certificate[] getLocalCertificates() {
            return session().getLocalCertificates();
        }

        public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
            return session().getPeerCertificates();
        }
    }
}
