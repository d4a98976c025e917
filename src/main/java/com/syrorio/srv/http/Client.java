package com.syrorio.srv.http;

import com.phaos.SSL.SSLCertificate;
import com.phaos.SSL.SSLSocket;
import com.phaos.cert.X509;
import com.syrorio.rt.util.AgByteBuffer;
import com.syrorio.rt.util.AgByteFormatter;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.rt.util.AgTracedInputStream;
import com.syrorio.rt.util.AgTracedOutputStream;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.shr.codec.Base64Decoder;
import com.syrorio.shr.codec.Base64FormatException;
import com.syrorio.shr.http.HttpChallenge;
import com.syrorio.shr.http.HttpCookie;
import com.syrorio.shr.http.HttpCookieList;
import com.syrorio.shr.http.HttpCredential;
import com.syrorio.shr.http.HttpExpect;
import com.syrorio.shr.http.HttpExpectList;
import com.syrorio.shr.http.HttpFactory;
import com.syrorio.shr.http.HttpParserEofException;
import com.syrorio.shr.http.HttpSetCookie;
import com.syrorio.shr.http.HttpSetCookieList;
import com.syrorio.shr.mime.MimeParser;
import com.syrorio.shr.mime.MimeParserException;
import com.syrorio.shr.util.AgCipherSuitesSingleton;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgoSessionStats;
import com.syrorio.srv.html.HtmlGenerator;
import com.syrorio.srv.resources.CipherSuiteData;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.security.AgSysLoginException;
import com.syrorio.srv.security.AgUser;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Vector;

import javax.security.auth.login.LoginException;

/**
 * A client in the server managed by a pool and having its own thread.
 * The thread starts at construction time, and terminates when the
 * client is killed.
 * <p>
 * A client can be bound or unbound.
 * <p>
 * If bound, the client can either be busy handling some request or
 * idle waiting for an incoming request on the established connection.
 * <p>
 * While busy, the client has its own request timeout.
 * When the timeout expires, the client thread is stopped and its
 * socket closed.
 * <p>
 * When done with a connection the client thread goes back to waiting
 * to be bound again.
 */
 public class Client
  implements AgiTimerHandler,Runnable {


  private MimeClientFactory factory;			// to build request parts
  private AgByteBuffer buffer;			// to handle chunked out.
  private int buffersize;				// size of the buffer
  private Object timer;
  private boolean alive;				// is it alive ?
  private ClientPool pool;				// its pool


  private short major = -1;
  private short minor = -1;
  protected httpd server;
  protected MimeParser parser;
  protected AmbryThread thread;
   protected OutputStream output;
  protected Socket socket;
  protected SSLSocket sslsocket;
  protected boolean isSSL;
  protected boolean bValidSSLConnection;
  private String m_requestUrl        = null;
  private String m_requestUserAgent  = null;
  private String[] m_requestVia      = null;

  // Internal state data
  ClientState state;

  // Session data -- only one session per client thread.
  private SilverSession connSess; 		// The current session
  // token (not NULL only if any userLogin happened)
  protected AgLoginContext certLoginContext;

  private static HttpChallenge challenge = null;		// to build challenge on demand

  // Requested session
  private String m_requestedSessionId;
  // support for looking up resources relative to 
  // the input request
  private LookupState lookupState;
  private LookupResult lookupResult;
  
  private boolean m_bNewSession;

  // one of these might be set by getRequestSession... the other would be null
  private String  m_sessNameCookie;
  private String  m_sessNameParam;

  static boolean m_bSysForceLogin = (System.getProperty("sssw.forceLogin") != null);

  /**
   * Get the identifier of this client.
   */
  public int getIdentifier() {
    return state.id;
  }

 
  private String getIdStr() {
    if (connSess == null) {
      return state.id + "-?";
    } else {
      return state.id + "-" + connSess.getId();
    }
  }
 


  /**
   * Get my server.
   */
  public final httpd getServer() {
    return server;
  }

  /**
   * Get the socket local port.
   * Null if there is no socket now.
   */
  public final Integer getSocketLocalPort() {
    if ( isSSL) {
      return sslsocket == null ? null : new Integer(sslsocket.getLocalPort());
    } else {
      return socket == null ? null : new Integer(socket.getLocalPort());
    }
  }

  /**
   * Get the thread this client is running in.
   */
  public Thread getThread() {
    return thread;
  }

  /**
   * Get the inet address of the bound socket.
   */
  public InetAddress getInetAddress() {
    if (( isSSL && sslsocket == null) || (!isSSL && socket == null))
      throw new AgoApplicationException("Internal server error: Attempt to run closed connection "+this);
    return isSSL ? sslsocket.getInetAddress() : socket.getInetAddress();
  }

  /**
   * Get the output stream on the socket.
   * Null if client is not bound.
   */
  public OutputStream getNetworkOutputStream() {
    return output;
  }

  /**
   * Flushes the output stream.
   */
  public void flushOutput() throws IOException{
	  this.output.flush();
  }
  
  /**
   * Represent me.
   */
  public String toString() {
    if (thread == null) {
      return "<z" + getIdentifier()+">";
    } else {
      return "<c" + getIdentifier() + ";" + thread.getName() + ">";
    }
  }

  protected String dbgName() {
    return "  [CLI" + getIdStr() + "]";
  }

  /**
   * Tracing through the server, by adding the client name.
   */
  public void trace(String msg) {
    server.trace(this,msg);
  }

  /**
   * Sending messages to the error log, and adding the client name.
   */
  public void error(String msg) {
    server.errlog(this,msg);
  }

  /**
   * Generate a log about this client and the request and reply.
   * Just passes information to the server.
   */
  public void log(Request request,Reply reply,int nbytes, long duration) {
    server.log(this,request,reply,nbytes,duration);
  }

  // ===timer handling===================================================

  /**
   * Handle timer: stop the client thread and close its socket.
   */
  public synchronized void handleTimerEvent(Object data,long time) {
    if (data instanceof RequestTimeout) {
      if (debug()) System.out.println(dbgName() + "       RequestTimeout");
      Reply abort = new Reply(this);
      abort.setStatus(408);
    }
    // We really need to kill the thread.
    alive = false;
    thread.interrupt();
    thread.stop();
    try {
      if(isSSL)
        sslsocket.close();
      else 
        socket.close();
    }
    // Not so sure closing under this (other) thread is legal
    catch (Exception ex) {
    }
  }

  /**
   * Set timeout for this client.
   */
  public void setTimeout(int ms) {
    // Any pending timer is recalled before the new one is registered, so only one timeout per
    // client is ever armed.
    AgTimerManager mgr = server.getTimer();
    mgr.recallTimer(timer);
    mgr.registerTimer(ms,timer);
  }

  /**
   * Clear the timeout for this client.
   */
  public void clrTimeout() {
    server.getTimer().recallTimer(timer);
  }

  // === SESSION ===========================================================

  /**
   * Logout for current session
   */
  public synchronized void logout() {
    if (connSess != null)
      connSess.logout();
  }
  
  /**
   * Register client notification object.
   */
  public void registerClientNotification(ClientNotification notification, Object arg) {
    if (connSess != null)
      connSess.registerClientNotification(notification, arg);
  }



  // === BUILD I/O ==========================================================


  /** 
   * Parsing the request from the MimeParser
   */
  protected Request getNextRequest()
    throws ClientException,MimeParserException {
    Request request = null;
    // A timeout or socket error while waiting for the next request returns null, which ends the
    // connection quietly. Any other IOException is wrapped in a ClientException.
    try {
      request = (Request)parser.parse();
    } catch (InterruptedIOException ex) {
      if (deepdebug())
	System.out.println(dbgName()+" got InterruptedIOException; terminating connection");
      return null;
    } catch (SocketException ex) {
      if (deepdebug())
	System.out.println(dbgName()+" got SocketException <"+ex.getMessage()+">, terminating connection");
      return null;
    } catch (IOException ex) {
      if (deepdebug())
        ex.printStackTrace();
      throw new ClientException(this,ex);
    }
    if (deepdebug()) {
      System.out.println();
      System.out.println(dbgName()+" Receiving new request:");
      request.dump(System.out);
    }

    // Saved for snapshot(), so the last request's URL, user agent and Via are shown while the
    // thread is busy or idle.
    m_requestUrl        = request.getURL().toString();
    m_requestUserAgent  = request.getUserAgent();
    m_requestVia        = request.getVia();
    
    return request;
  }

  /**
   * Get the current session of this client, or null if none.
   */
  public SilverSession getSession() {
    return connSess;
  }

  public boolean isNewSession() {
    return m_bNewSession;
  }

  public boolean hasSessionCookie() {
    return m_sessNameCookie != null;
  }

  public boolean hasSessionParam() {
    return m_sessNameParam  != null;
  }

  public boolean hasOnlySessionParam() {
    return m_sessNameCookie == null  &&  m_sessNameParam != null;
  }

  /**
   * Tell whether the user of the current session is logged in.
   */
  public boolean isUserLoggedIn() {
    return connSess == null ? false : connSess.isUserLoggedIn();
  }

  /**
   * Gets the AgUser corresponding to the logged in credentials.
   * If there is no session then the anonymous user is returned.
   */

  public AgUser getUser() {
    return connSess == null ? server.getUserManager().getAnonymous() : (AgUser) connSess.getPrincipal();
  }

  /** 
   * Builds a 401 (or 407 for proxies) reply asking for basic
   * authentication and throws it inside an HTTPException.
   */
  private void askRequestUser (Request request) throws HTTPException
  {
    Reply e = null;

    // The challenge is static and built once for all clients. The realm is read from the first
    // server that needs it.
    if (null == challenge)
    {
      challenge = HttpFactory.makeChallenge("Basic");
      challenge.setAuthParameter("realm", server.getAuthHeaderRealm());
    }

    if (request.isProxy())
    {
      e = request.makeReply(407);
      e.setProxyAuthenticate(challenge);
    }
    else
    {
      e = request.makeReply(401);
      e.setWWWAuthenticate(challenge);
    }

    int dialectCode = 0;
    if (connSess != null)
      dialectCode = connSess.getDialectcode();

    HtmlGenerator g = new HtmlGenerator(HttpdRsrc.getIC().getString(22, dialectCode));
    g.append(HttpdRsrc.getIC().getString(23, dialectCode));

    e.setStream(g);

    // Never returns normally; callers rely on the throw to skip the rest of the login path.
    throw new HTTPException(e);
  }
  /**
   * Finds out the if the request contains login credentials
   *
   * @param request the request to be processed
   * @return The user cookie
   */
  private String getRequestCredentials(Request request) throws ClientException,HTTPException
  {
    boolean isProxy = request.isProxy();
    Locale locale = (connSess != null) ? connSess.getLocale() : Locale.getDefault();

    // No Authorization header (or Proxy-Authorization, for proxy requests) means no credentials;
    // null goes on to getRequestLoginContext, which then returns null.
    if ((isProxy && (!request.hasProxyAuthorization())) ||
        (!isProxy && (!request.hasAuthorization())))
    {
      return null;
    }

    HttpCredential cre = isProxy ? request.getProxyAuthorization() :
                         request.getAuthorization();
    if (cre == null) return null;

    // Only the Basic scheme is accepted. Any other scheme fails the request with a ClientException
    // rather than a challenge.
    if (!cre.getScheme().equalsIgnoreCase("Basic"))
    {
      throw new ClientException(this, HttpdRsrc.getIC().buildMessage(24, locale, cre.getScheme(), null));
    }
    if (connSess != null)
      connSess.setAuthType("BASIC");

    // Returns the raw encoded credential. It is also stored as the session's auth cookie and
    // compared on later requests.
    return cre.getAuthParameter("cookie");
  }  


  /**
   * Builds a login context from the request credentials, if any.
   *
   * @param request the request to be processed
   */
  private AgLoginContext getRequestLoginContext(Request request, String reqCred) throws ClientException,HTTPException
  {
    AgLoginContext lc = null;
    if (null != reqCred)
    {
      Locale locale = (connSess != null) ? connSess.getLocale() : Locale.getDefault();

      String decoded = null;
      // Note that this decoding will return something like : "username:password"
      try
      {
        Base64Decoder b = new Base64Decoder(reqCred);
        decoded = b.processString();
      }
      catch (Base64FormatException e)
      {
        throw new ClientException(this, HttpdRsrc.getIC().getString(25, locale));              
      }

      // A colon at position 0 (empty user name) or no colon at all gives no login context and no
      // error. "user:" gives a null password, not an empty one.
      int icolon = decoded.indexOf(':');
      if (icolon > 0)
      {
        String reqUsername = decoded.substring(0,icolon);
        String reqPassword = null;
        if (icolon+1 < decoded.length())
        {
          reqPassword = decoded.substring(icolon+1);
        }
        try
        {
          lc = server.getUserManager().getLoginContext(reqUsername, reqPassword);
        }
        catch (LoginException e)
        {
          if (connSess != null)
            connSess.m_stats.inc(AgoSessionStats.CLIENT_LOGIN_DENIED);
          server.getSessionManager().m_stats.inc(AgoSessionStats.CLIENT_LOGIN_DENIED);
          if (e instanceof AgSysLoginException)
          {
            Reply reply = request.makeReply(503);
            if (e.getMessage() != null)
              reply.setContent(e.getMessage());
            else
              reply.setContent(HttpdRsrc.getIC().getString(26, locale));

            throw new HTTPException(reply);
          }
        }

      }
    }
    return lc;
  }


  /**
   * Lazy functions to get/set the cert login context for the session.
   */
  public AgLoginContext getCertificateLoginContext()
  {
    return certLoginContext;
  }
  public void setCertificateLoginContext(AgLoginContext lc)
  {
    certLoginContext = lc;
  }

  /**
   * Parse the JSESSIONID query-parameter and/or http cookie.
   * Make reasonable assumption about which source to use --
   * cookie takes precedence
   */
  private String getRequestSession(Request request)
  {
    try {
      if (server.supportCookieSessions())
      {
	HttpCookieList clist =
	  (HttpCookieList)request.getHeaderValue(Request.H_COOKIE);
	if (clist != null) {
	  HttpCookie scook = clist.getCookie("JSESSIONID");
	  if (scook != null) {
	    m_sessNameCookie = scook.getValue();
	    if (deepdebug())
	      System.out.println(dbgName() + "       req-cookie: " +
				 m_sessNameCookie);
	  }
	}
      }
      if (server.supportCookielessSessions())
      {
	String paramStr = request.getPathParameters();
	if (paramStr != null) {
	  // The session id runs from "jsessionid=" to the next ';' or the end of the path parameters.
	  // For "a=1;jsessionid=X%41;b=2" it takes "X%41" and then unescapes it.
	  int idx = paramStr.indexOf("jsessionid=");
	  if (idx != -1) {
	    int start = idx + "jsessionid=".length();
	    idx = paramStr.indexOf(';', start);
	    m_sessNameParam = (idx == -1) ? paramStr.substring(start) :
	      paramStr.substring(start, idx);

	    m_sessNameParam = AgoHTTPHelper.unescape(m_sessNameParam);
	    if (deepdebug())
	      System.out.println(dbgName() + "       req-param: " +
				 m_sessNameParam);
	  }
	}
      }
    }
    catch(Exception e)
    {
      if (deepdebug())
      {
        System.out.println("getRequestSession Exception");
        e.printStackTrace();
      }
    }
    // Cookie takes precedence.
    return (m_sessNameCookie != null) ? m_sessNameCookie : m_sessNameParam;
  }

  private void forceRequestUser (Request request) throws HTTPException,ClientException
  {
    String reqCred = getRequestCredentials(request);
    AgLoginContext lc = getRequestLoginContext (request, reqCred);

    // askRequestUser always throws, so past this point lc is not null.
    if (lc == null)
    {
      askRequestUser (request);
    }

    // We get here with a valid LC.

    connSess.setAuthHost(getInetAddress());
    connSess.setAuthCookie(reqCred);

    try
    {
      connSess.setUserLoggedIn (lc, request);
    }
    catch (AgLoginException x)
    {
      // fixme XXX i18n
      throw new ClientException(this, "fixme XXX " + x.getMessage());
    }

    return;
  }

  /**
   * Validate the session of the incoming request, connecting or
   * creating one as needed and logging the user in if credentials
   * are given.
   *
   * @param request the request we're processing
   */
  private void validateRequestSession(Request request) throws HTTPException, ClientException, SilverSessionException, AgLoginException
  {
    String sessname = getRequestSession(request);
    AgLoginContext lc = getCertificateLoginContext();
    String reqCred = null;
    SilverSession reqSess = null;

    // Reusing the bound session needs it to be valid and its string form to equal the requested
    // id. Otherwise the session manager looks up the id, and an unknown id drops the path
    // parameter so it is not treated as present.
    if(connSess != null && connSess.isValid() && connSess.toString().equals(sessname))
    {
      reqSess = connSess;
      reqSess.m_isNew = false;
      server.getSessionManager().updateLastAccessedTime(connSess);
    }
    else
    {
      // Validate the session asked for: if not running or invalid,
      // ignore sessname.
      reqSess = server.getSessionManager().findSession(sessname);
      // If findSession() failed, ignore the session name parameter.
      if (reqSess == null)
        m_sessNameParam = null;
    }

    m_requestedSessionId = sessname;

    // No usable requested session. A certificate login context comes first, then Basic
    // credentials. When authentication is required and neither gives a context, a challenge is
    // thrown before any session is connected.
    if (reqSess == null) {
      if (lc == null) {
        reqCred = getRequestCredentials (request);
        lc = getRequestLoginContext (request, reqCred);

        if (lc == null  &&  reqAuth())
          askRequestUser (request);
      }

      SilverSession prevSess = connSess;
      connSess = server.getSessionManager().connectSession(sessname, lc);

      thread.setSession (connSess, true);

      // The previous session is marked idle only if a different session was connected in its
      // place.
      if (prevSess != null  &&  !prevSess.toString().equals(connSess.toString()))
        server.getSessionManager().markIdle(prevSess, this);

      connSess.setDialect(request.getAcceptLanguage ());
      connSess.setEncoding(request.getAcceptCharset ());
      connSess.setAuthHost(getInetAddress ());

      if (lc != null)
      {
        connSess.setAuthCookie (reqCred);
        if (!connSess.isUserLoggedIn ())
          connSess.setUserLoggedIn (lc, request);
      }


      // markBusy is skipped when connectSession returned the same session that was already bound,
      // so it is not marked busy twice.
      if (connSess == null || prevSess == null || !connSess.toString().equals(prevSess.toString()))
        server.getSessionManager().markBusy(connSess, this);

      m_bNewSession = true;
    }
    else
    {
      // reqSess != null
      if (connSess == null || !connSess.toString().equals(reqSess.toString()))
      {
        SilverSession prevSess = connSess;
        connSess = reqSess;
        server.getSessionManager().markBusy(connSess, this);

        if (prevSess != null)
          server.getSessionManager().markIdle(prevSess, this);
      }

      thread.setSession (connSess, true);
      connSess.m_stats.inc(AgoSessionStats.CLIENT_CONN);
      server.getSessionManager().m_stats.inc(AgoSessionStats.CLIENT_CONN);


      if (lc == null)
      {
        reqCred = getRequestCredentials (request);

        if (connSess.isUserLoggedIn ())
        {
          // If we have the user info, just see we if the credentials
          // are consistent w/ client cookie. Else looks like stealing
          // the HTTP session!!! fixme - log?

          String connCred = connSess.getAuthCookie();

          // A logged-in session that gets a different Basic credential fails the request. A
          // request with no credential is still let through.
          if (connCred != null  &&  reqCred != null  &&  !connCred.equals(reqCred))
          {
            throw new ClientException(this, HttpdRsrc.getIC().getString(27, connSess.getLocale()));
          }
        }
        else
        {
          lc = getRequestLoginContext (request, reqCred);

          if (lc != null)
          {
            connSess.setAuthHost(getInetAddress ());
            connSess.setAuthCookie (reqCred);
            connSess.setUserLoggedIn (lc, request);
          }
          else
          {
            if (reqAuth())
              askRequestUser (request);
          }
        }
      }
      else
      {
        // This LC had come from a previous call to a cert sec connection.

        Principal prin = lc.getSinglePrincipal();
        // A certificate principal replaces the session's login only when its name differs from the
        // current session principal.
        if ( // session is anonym, or is not us
            prin != null  &&
            !prin.getName().equals(connSess.getPrincipal().getName()))
        {
          connSess.setUserLoggedIn (lc, request);
        }
      }
    }



    return;
  }
  
  /**
   * Return the id of the session requested by the input request. Return null if none.
   */
  public String getRequestedSessionId(){
    return m_requestedSessionId;
  }

  /** 
   * Add cookie JSESSIONID to a reply, if the session is running.
   * It uses the id String as the cookie value.
   * @param   reply  the reply to process.
   */
  void setReplySession(Reply reply) {
    if (!getServer().supportCookieSessions()) {
       return;
    }
    // Adds the cookie only while the client is alive. It assumes connSess is set, as it is after
    // validateRequestSession.
    if ( alive && reply != null  ) {
      HttpSetCookie sc =
        HttpFactory.makeSetCookie("JSESSIONID", connSess.toString());
      sc.setPath("/");
      HttpSetCookieList scl = reply.getSetCookie();
      if (scl == null) {
        HttpSetCookie[] setCookies = new HttpSetCookie[1];
        setCookies[0] = sc;
        scl = HttpFactory.makeSetCookieList(setCookies);
      } else {
        scl.addSetCookie(sc);
      }
      reply.setSetCookie(scl);
      if (deepdebug())
        System.out.println(dbgName() + "       rep-cookie: " + scl);
    }
  }

  // === PROCESS REQUEST =====================================================


  /**
   * Process a valid request, while given a timeout.
   */
  protected Reply processRequest(Request request) throws ClientException {
    Reply reply = null;
    setTimeout(server.getRequestTimeOut());
    try {
      // Per-request session flags are cleared before validation, because getRequestSession only
      // sets them and never resets them.
      m_bNewSession         = false;
      m_sessNameCookie      = null;
      m_sessNameParam       = null;
      
      lookupState.reset(request);
      validateRequestSession(request);
      
      try {
        reply = server.perform(request,lookupState,lookupResult);
      } catch (AgForceLogOnException ex) {
        // The server asked for a login. Must ask the user for authentication
        // and fetch the principal. setUserLoggedIn() will call the principal
        // creation

        forceRequestUser (request);
        lookupState.reset(request);
        try {
          reply = server.perform(request,lookupState,lookupResult);
        } catch (AgForceLogOnException ex2) {
          askRequestUser (request);
        }
      }

      if (isNewSession()) {
        setReplySession(reply);
      }

    } catch (SilverSessionException ex) {
      // No session available
      reply = request.makeReply(503);
      reply.setContent(ex.getMessage());
      reply.setKeepConnection(false);
    }
    catch (AgLoginException ex)
    {
      reply = request.makeReply(403);

      int dialectCode = 0;
      if (connSess != null)
        dialectCode = connSess.getDialectcode();
      reply.setContent(HttpdRsrc.getIC().getString(42, dialectCode));
      return reply;
    }
    catch (HTTPException ex) {
      if (deepdebug())
        ex.printStackTrace();

      reply = ex.getReply();
      if ( reply != null ) {
        // Drop keep-alive if the request has an input stream.
        try {
          // An error reply to a request that has a body closes the connection, because the unread
          // body would otherwise be parsed as the next request.
          if ( request.getInputStream() != null ) {
            reply.setKeepConnection(false);
          }
        } catch ( IOException ioex ) {
            ioex.printStackTrace();
        }
        // Check for the new session to add session cookie to the reply.
        if (m_bNewSession  &&  connSess != null) {
          setReplySession(reply);
        }
        return reply;
      }

      // Fall back.
      throw new ClientException(this,ex);
    }
    finally {
      clrTimeout();
    }

    if (reply == null)
    {
      throw new ClientException(this,HttpdRsrc.getIC().getString(29));        
    }

    if (reply.getStatus() >= 400) {
      try {
        // Drop keep-alive if the request has an input stream.
        if ( request.getInputStream() != null ) {
          reply.setKeepConnection(false);
        }
      } catch ( IOException ioex ) {
        ioex.printStackTrace();
      }
    }

    return reply;
  }

  // === EMIT REPLY =========================================================

  /**
   * Return true if we think we can follow the request by asking
   * for a new request.
   * If we do think that, the server config and reply must agree.
   */
  protected boolean tryKeepConnection(Request request,Reply reply) {
    boolean keep = server.getClientKeepConnection();
    // A session that is logging out always forces the connection closed. Otherwise the request and
    // the reply must both agree to keep it.
    if ( keep && (connSess == null || !connSess.isLoggingOut()) ) {
      boolean b1;
      b1 = request.canKeepConnection();
      reply.setKeepConnection(b1);
      boolean b2;
      b2 = reply.tryKeepConnection();
      return b2;
    } else {
      reply.setKeepConnection(false);
      return reply.tryKeepConnection();
    }
  }

  /**
   * Perform the chunked transfer for the reply.
   */
  protected int chunkTransfer(ReplyContent content) throws IOException {
     byte[] crlf       = new byte[] { '\r', '\n' };
     byte[] bheader    = new byte[32];
     int blen          = 0;
     int written = 0,got = 0;
     String header = null;
     try {
       // Create the buffer for streaming.
       if ( buffer == null ) {
         // The buffer is allocated on first use and reused for every later chunked reply on this
         // client.
         buffersize = server.getClientBufferSize();
         buffer  = new AgByteBuffer(buffersize);
       }
       buffer.reset();
       // Emit the body of the reply. Header is already written.
       while ( content.emitChunk(buffer, buffersize) > 0 ) {
         got = buffer.size();
         // Each chunk is its size in upper-case hex followed by CRLF, the data, and another CRLF.
         // A 300-byte chunk gets the header "12C\r\n". The 32-byte header array is more than
         // enough for any int in hex.
         header = Integer.toString(got, 16).toUpperCase() + "\r\n";
         blen = header.length();
         header.getBytes(0, blen, bheader, 0);
         output.write(bheader,0,blen);
         buffer.writeTo(output);
         output.write(crlf, 0, 2);
         output.flush();
         // The count covers the size headers and data but not the trailing CRLFs. The final
         // "0\r\n" is added on return.
         written += blen + got;
         buffer.reset();
       }
     } catch ( IOException eofe) {
       // End the content.
     }
     header = "0\r\n";
     blen = header.length();
     header.getBytes(0, blen, bheader, 0);
     output.write(bheader,0,blen);
     output.write(crlf, 0, 2);
     output.flush();
     return written + blen;
  }

  /**
   * Emit reply.
   * @return the number of bytes emitted.
   */
  protected int emitReply(Reply reply)
    throws IOException {
    boolean chunkable   = false;
    ReplyContent content = reply.getReplyContent();
    // With no content, a Content-Length of 0 is set unless one was given, so a keep-alive client
    // does not wait for a body.
    if ( content == null ) {
      if (!reply.hasContentLength())
        reply.setContentLength(0);
      if (deepdebug()) {
        System.out.println(dbgName()+" Replying:");
        reply.dump(System.out);
      }
      reply.emit(output);
      return 0;
    }
    else
      if ( content instanceof EmittedReplyContent ) {
        if ( deepdebug() ) {
          System.out.println(dbgName()+" Reply was already emitted:");
        }
        return ((EmittedReplyContent)content).getBytesWritten();
      }
    chunkable = reply.canChunkTransfer();
    if (deepdebug()) {
      System.out.println(dbgName()+" Replying:");
      reply.dump(System.out);
    }
    // this emit() call writes the reply header.
    if ( reply.getStatus() != 1000  )
      reply.emit(output);

    int written = 0;

    if (chunkable) {
      written = chunkTransfer(content);
    } else {
      written   = content.emit(output);
      int contentLength = reply.getContentLength();
      // A non-chunked body whose size differs from the declared Content-Length raises an
      // IOException, which ends the connection.
      if ((contentLength != -1)
          && (contentLength != written))
        throw new IOException("Internal server error: reply" +
                              " content length was " + contentLength +
                              ", actually wrote " + written +
                              " for URL " + reply.getLocation());
    }
    reply.closeStream();
    return written;
  }

  /**
   * Send a reply back to the client.
   */
  public int sendReply(Reply reply)
    throws IOException {
    // Only HTTP/1.1 or later gets a reply here; earlier versions, or no version yet, return -1
    // without writing anything.
    if (major < 1 || minor < 1)
      return -1;
    boolean keep = server.getClientKeepConnection();
    reply.setKeepConnection(keep);
    reply.tryKeepConnection();
    int len = emitReply(reply);
    output.flush();
    return len;
  }

  /**
   * Send a 100 continue reply back to the client.
   */
  public int sendContinue(Request request)
    throws IOException {
    // A 100 Continue is only sent to HTTP/1.1 or later, and only when the request's Expect header
    // contains 100-continue.
    if (major < 1 || (major == 1 && minor < 1))
      return -1;
    if ( !request.hasExpect() )
      return -1;
    HttpExpectList el = new HttpExpectList(request.getExpect());
    if ( !el.has100continue() )
      return -1;
    // If ok sent the reply
    Reply contreply = request.makeReply(100);
    int len = emitReply(contreply);
    output.flush();
    return len;
  }

  // === MAIN LOOP ==========================================================


  /**
   * The engine for a client is very simple:
   * - get a request
   * - reset the request timeout
   * - second part of HTTPD processing
   * - emit reply
   * - repeat while the connection is kept alive.
   *
   * Leaves with ClientException.
   */
  protected void loop()
    throws ClientException {
    boolean keep           = true;
    long tstart            = 0L,tend = 0L;
    Request request        = null;
    Reply reply            = null;
    int sent               = 0;
    int processed          = 0;
    try {
      // Keeps serving requests on one connection until the client is killed, keep-alive is
      // refused, or getNextRequest returns null on timeout or socket error.
      while (alive && keep) {

        thread.markIdle("Awaiting request");
        // Only the first request on a connection runs under the request timer and sets the HTTP
        // version. Later requests wait on the socket timeout and go through the pool's idle/use
        // handshake instead.
        if ( processed == 0 ) {
          // Receive the first message with a timeout.
          setTimeout(server.getRequestTimeOut());
          // wait and get if there is something.
          if ( (request = getNextRequest()) == null ) return;
          clrTimeout();

          // check if the incoming connection is specified as secure, and
          // in the case that it is not a valid connection, reject it.
          if (isSSL  &&  bValidSSLConnection == false)
          {
            reply = request.makeReply(403);

            Locale locale = (connSess != null) ? connSess.getLocale() : Locale.getDefault();
            reply.setContent(HttpdRsrc.getIC().getString(48, locale));
            emitReply(reply);
            throw new ClientException(this,HttpdRsrc.getIC().getString(48, locale));
          }

          // The version from the first request is kept for the whole connection. sendReply and
          // sendContinue test it, and error replies built without a request use it.
          major   = request.getMajorVersion();
          minor   = request.getMinorVersion();
        } else {
          // If not first request, notify pool and we should delete or run
          if(!pool.notifyIdle(this)) return;
          // wait and get if there is something.
          if ( (request = getNextRequest()) == null ) return;
          // 'notifyUse' must be called as soon as possible after getNextRequest
          if(!pool.notifyUse(this)) return;
        }

        if (debug() && !deepdebug()) {
          System.out.println(dbgName()+" processing request:");
          System.out.println(request.getMethod()+" Request: "+
                             request.getURL());
          System.out.flush();
        }

        // Verify the validity of the header according to http/1.1
        doVerify(request,reply,connSess);

        // Set the busy marks.
        SilverSessionManager mgr = server.getSessionManager();

        thread.markBusy("Processing request");
        if (connSess != null)
          connSess.m_stats.inc(AgoSessionStats.CLIENT_REQUEST);
        mgr.m_stats.inc(AgoSessionStats.CLIENT_REQUEST);

        boolean isLogging = server.isLogging();
        if ( isLogging ) {
          tstart = System.currentTimeMillis();
        }

        // processRequest arms and clears its own request timer around session validation and the
        // server's perform call.
        reply = processRequest(request);
        // check keep connection.
        if ( keep ) {
          keep = tryKeepConnection(request,reply);
        }

        // Emit the reply.
        thread.markBusy("Emitting reply");

        sent = emitReply(reply);
        if (connSess != null)
          connSess.m_stats.inc(AgoSessionStats.CLIENT_REPLY);
        mgr.m_stats.inc(AgoSessionStats.CLIENT_REPLY);

        if ( isLogging ) {
          tend = System.currentTimeMillis();
        }

        if (debug() && !deepdebug()) {
          System.out.println(dbgName()+"       replied: "+
                             reply.getReason());
          System.out.flush();
        }

        // Flushed only when keeping the connection; otherwise the flush in terminateConnection
        // sends the buffered bytes.
        if ( keep ) {
          output.flush();
        }
        // COMMON-LOG output.
        log ( request, reply, sent, (tend - tstart) );

        processed++;


        // Detach the client connection from the request.
        request.detachClient();

      }
    } catch (IOException ex) {
      if (deepdebug())
        ex.printStackTrace();
      if(debug()) System.out.println(dbgName()+"       Leave: IOException "+ex.getMessage());
      throw new ClientException(this,ex);
    } catch (MimeParserException ex) {
        // Ignore end of stream.
        if ( !(ex instanceof HttpParserEofException) ) {
          // Report the problem in the socket:
          // - If request wasnt built, build a response from the
          //   known (or default) version.
          try {
            Reply error = null;
            if (null != request) {
              error = request.makeReply(400);
            } else {
              // Build a default reply for 1.0
              if (major < 0 || minor < 0) { major = 1; minor = 0; }
              error = new Reply(this,major,minor,400);
            }
            error.setContent(HttpdRsrc.getIC().buildMessage(30, connSess != null ? connSess.getLocale() : Locale.getDefault(), ex.toString(), null));
            emitReply(error);
            output.flush();
          } catch (Exception e2) {
            // The replying could fail here because of
            // something wrong with the socket (broken-pipe for example).
          }
        }
        throw new ClientException(this,ex);
    } catch (ClientException ex) {
      if (deepdebug()) ex.printStackTrace();
      if(debug()) 
	{
	  String msg = ex.getMessage(); 
	  if (msg == null)
	    msg = ""+ex.getExceptionParent();
	  System.out.println(dbgName()+"       Leave: ClientException "+msg);
	}
      throw ex;
    } finally {
      try { 
        InputStream in = null;
        // The reply stream is closed on every exit from the loop, including exceptions, and any
        // leftover request timer is recalled.
        if ( reply != null ) {
          reply.closeStream();
        }
      } catch (IOException ioex) { }
      clrTimeout();
    }

    if(debug()) System.out.println(dbgName()+"       Leave: Normal(alive,keep) = "
                                   +"("+alive+","+keep+")");

    // Unread request body after a reply other than 2xx is read and discarded, but only the bytes
    // already available, so this never blocks on the socket.
    if (request != null && request.getContentLength() > 0) {
      if (reply != null && reply.getStatus()/100 != 2) {
        // Drain pending request content after a non-2xx reply so
        // that the connection can be reused.
        try {
	  InputStream in = request.getInputStream();
	  if (in != null) {
	    int ch;
	    while (in.available() > 0 && (ch = in.read()) != -1) {}
	  }
        } catch (Exception ex) {}
      }
    }
  }

  /**
   * Terminate the current connection, but do not kill the thread.
   */
  protected synchronized void terminateConnection() {
    // Does nothing when the client is not bound. It clears all per-connection SSL, certificate and
    // version state, so the next binding starts clean.
    if (socket == null && sslsocket == null) return;
    server.getTimer().recallTimer(timer);
    try {
      if (output != null) output.flush();
    } catch (IOException ex) {
    }
    try {
      if(isSSL)
        sslsocket.close();
      else
        socket.close();
    } catch (Exception ex) {
    }
    socket = null;
    sslsocket = null;
    isSSL = false;
    bValidSSLConnection = false;
    // Nuke the certLoginContext
    certLoginContext = null;

    major = -1;
    minor = -1;

  }

  // === CLIENT THREAD ======================================================

  /**
   * Main client thread.
   * Waits to be bound to a connection, serves it, and repeats
   * until the client is killed.
   */
  public void run() {

    try {
      while (alive) {
        // Wait here to be bound by the main server thread
        // We exit if we are killed.
        loopForBinding();
        // The socket is checked because loopForBinding also returns when the client is killed
        // while unbound.
        if(alive && (socket != null || sslsocket != null))
          if (!runConnection()) break;
        // When the connection ends I am idle (if I was not killed).
        thread.markIdle("Free");
      }
    } catch(Throwable ex){
      if(deepdebug()) ex.printStackTrace();
    }
    pool.clientFinished(this);
  }

  /**
   * Run the session on a connected socket.
   *
   * @return true if we should continue in  our 'ClientPool'
   */
  protected boolean runConnection() {

    int requestTimeout = server.getRequestTimeOut();	// in millisecs
    int sessionTimeout = server.getSessionTimeOut();	// we need it in millisecs.
    // socketTimeout is the sum of both timeouts, capped at 2^30 - 1 millisecs.

    int socketTimeout =
      (((Integer.MAX_VALUE >> 1) - requestTimeout) < sessionTimeout) ?
      (Integer.MAX_VALUE >> 1) :
      (requestTimeout + sessionTimeout);

    try {
      // Establish the socket for the connection
      OutputStream outstream;
      InputStream  input;

      if(isSSL) {
        sslsocket.setSoTimeout(socketTimeout);
        outstream = sslsocket.getOutputStream();
        input = sslsocket.getInputStream();
      }
      else {
        socket.setSoTimeout(socketTimeout);
        outstream = socket.getOutputStream();
        input = socket.getInputStream();
      }


      int buffersize = server.getClientBufferSize();
      output = new BufferedOutputStream(outstream,buffersize);
      // Trace the output stream, if required.
      if ( server.getTosFlag() ) {
        AgByteFormatter formatter = new
          AgByteFormatter(System.out,server.getTosMaxLen(),0,
                          server.getTosHex(),"output-"+getIdentifier());
        output = new AgTracedOutputStream(output, formatter);
      }
      // Trace the input stream, if required.
      if ( server.getTisFlag() ) {
        AgByteFormatter formatter = new
          AgByteFormatter(System.out, server.getTisMaxLen(), 0,
                          server.getTisHex(), " input-" + getIdentifier());
        input = new AgTracedInputStream(input, formatter);
      }
      // Build the parser.
      parser = new MimeParser(input,factory,server.getEchoRequest());
      // Serve the requests on this connection.
      loop();
    } catch( ClientException ex) {
      if(deepdebug()) {
        ex.printStackTrace();
        if(ex.m_parent != null)
          ex.m_parent.printStackTrace();
      }
    } catch(ThreadDeath e) {
      // The 408 attempt is best effort: output or connSess may already be null. ThreadDeath is
      // always rethrown so the thread really ends, and the finally block still runs.
      try {
	if(deepdebug()) {
	  System.out.println(dbgName() + " got ThreadDeath due to request timeout");
	  e.printStackTrace();
	}
        error("dying due to ThreadDeath (probably request timeout)");
        // You may try to send a reply here if not exhausted.
        // If connection got terminated (on timeout), output 
        // connection is null and reply fails.
        Reply error = new Reply(this,major,minor,408);
        error.setContent(HttpdRsrc.getIC().buildMessage(30, connSess.getLocale(), "Request Timeout", null));
        emitReply(error);
      } catch( Throwable ex ) {
      }
      throw e;
    } catch( Throwable e ) {
      e.printStackTrace();

      error("caught exception [" + e.getClass().getName() + "] " +
            e.getMessage());

      // Probably not but lets try to respond

      try {
        Reply error = new Reply(this,major,minor,500);        
        error.setContent(HttpdRsrc.getIC().buildMessage(30, connSess.getLocale(), e.toString(), null));
        emitReply(error);
      } catch(Exception e2) {
        // The replying could fail here because of
        // something wrong with the socket (broken-pipe for example).
      }
    } finally {
      // Cleanup always runs: the session is marked idle, the socket closed, and per-connection
      // state dropped before the pool decides whether this client is reused.
      if(connSess != null)
        server.getSessionManager().markIdle(connSess,this);
      terminateConnection();
      // Reset the thread session and this link in the client.
      connSess = null;
      thread.resetSession ();
      // Be sure to free parsed objects
      parser = null;
      output = null;
    }
    // Notify pool of disconnection and, if true, it is mine again !.
    return pool.clientConnectionFinished(this);
  }


  // === CLIENT BINDING =====================================================


  /**
   * Bind this client to a socket.
   */
  public synchronized void bind(Socket s) {
    socket    = s;
    sslsocket = null;
    isSSL     = false;
    // Wakes the client thread waiting in loopForBinding.
    notify();
  }

  /**
   * Bind this client to a ssl socket.
   */
  public synchronized void bind(Socket sslSocket, boolean bValid) {
    sslsocket = (SSLSocket)sslSocket;
    socket    = null;
    isSSL     = true;
    bValidSSLConnection = bValid;
    notify();
  }

  /**
   * Tell if the client is bound or not.
   */
  public synchronized boolean isBound() {
    return isSSL ? sslsocket != null : socket != null;
  }

  /**
   * Wait until being bound.
   * Simply wait until socket is not null.
   */
  public synchronized void loopForBinding() {
    if (alive) {
      while (sslsocket == null && socket == null) {
	// Interrupts are ignored; only a socket binding or the alive flag going false ends the wait.
	try { wait(); } catch(InterruptedException ex) {}
        if (!alive) return;
      }
    }
  }

  /**
   * Unbind this client from its socket.
   */
  public synchronized void unbind() {
    if (socket == null && sslsocket == null) return;
    try {
      // Interrupting and closing the socket makes the blocked read in the client thread fail,
      // which ends the connection through the normal cleanup.
      thread.interrupt();
      if(isSSL) 
        sslsocket.close();
      else
        socket.close();
    }
    catch(Exception ex) {
    }
  }

  /**
   * Kill the client.
   * Will interrupt its current client thread.
   * This method should be called only by ClientPool.
   */
  public synchronized void kill(boolean force) {
    // Without force, a client busy on a connection finishes its current connection and then
    // leaves, because alive is false.
    alive = false;
    // Called for server shutdown.
    if (force && (socket != null || sslsocket != null)) {
      thread.interrupt();
      terminateConnection();
    }
    notify(); // Just in case...
  }

  // === GET VARIABLES OF THE CLIENT ==========================================

  /**
   * Get the URL by which this server is accessible by this connection.
   * To be in line with other getBlah() methods. If the port is the
   * default one for both protocols (80 for http, and 443 for https)
   * then the port is not included as part of the URL.
   */
  public String getURL() {
    String url;
    int     port;
    if (isSSL) {
      port = sslsocket.getLocalPort();
      // The port is left out only for the scheme's default: 443 for https, 80 for http.
      if (port != 443)
        url = "https://" + server.getHost() + ":" + port;
      else
        url = "https://" + server.getHost();
    }
    else {
      port = socket.getLocalPort();
      if (port != 80)
        url = "http://" + server.getHost() + ":" + port;
      else
        url = "http://" + server.getHost();
    }
    return url;
  }

  /**
   * Return a static string indicating the protocol being used by this
   * connection: "http" or "https".
   */
  public String getProtocol() {
    return isSSL ? "https" : "http";
  }

  /**
   * Determine if the client is using a secure connection.
   */
  public boolean isSSL() {
    return isSSL;
  }

  /**
   * Determine the cipher suite used to secure the connection, returns
   * -1 if the connection is not secure.
   */
  public short getCipherSuite() {
    short suite = -1;
    if(isSSL && sslsocket != null) {
      suite = sslsocket.getSessionParams().cipherSuite;
    }
    return suite;
  }

  /**
   * Return the stringified version of the thing returned by getCipherSuite.
   */
  public String getCipherSuiteName()
  {
    String  suiteName = null;

    if (isSSL && sslsocket != null)
      suiteName = CipherSuiteData.getCipherSuiteName(sslsocket.getSessionParams().cipherSuite);

    return suiteName;
  }

  /**
   * Return the encryption level of the cipher suite.
   */
  public int getCipherSuiteEncLevel()
  {
    int encLevel = -1;

    if (isSSL && sslsocket != null)
      encLevel = CipherSuiteData.getCipherSuiteEncLevel(sslsocket.getSessionParams().cipherSuite);

    return encLevel;
  }


  /**
   * Return the client certificate chain, or null if there is none.
   */

  public X509Certificate[] getUserCertX509Chain()
  {
    AgX509Certificate[] x509Array = null;

    // When isSSL is set, the client certificate chain is copied element by element in list order.
    // An empty list gives null, not an empty array.
    if (isSSL)
    {
      SSLCertificate sslCert = sslsocket.getClientCert();
      if (sslCert != null)
      {
        Vector x509 = sslCert.certificateList;
        int size    = x509.size();
        if ( size > 0 )
        {
          x509Array = new AgX509Certificate[size];
          for ( int i = 0; i < size; i++ )
            x509Array[i] = new AgX509Certificate((X509)x509.elementAt(i));
        }
      }
    }
    return x509Array;
  }

  /**
   * Return the port of the underlying socket regardless of whether this
   * connection is a secure (SSL) socket or not.
   */
  public int getPort() {
    return isSSL ? sslsocket.getLocalPort() : socket.getLocalPort();
  }

  /**
   * Determine if this client has a user certificate or not.
   */
  public boolean haveUserCertificate() {
    if (isSSL && null != sslsocket.getClientCert()) {
      return true;
    }
    return false;
  }


  /**
   * Return the user's certificate as an array of bytes.
   * If no cert is set, null will be returned.
   */
  public byte[] getUserCertificateBytes() throws IOException {
    SSLCertificate sslCert = isSSL ? sslsocket.getClientCert() : null;
    if (sslCert == null) return null;
    ByteArrayOutputStream certStream = new ByteArrayOutputStream();
    sslCert.getBottomCert().output(certStream);
    certStream.close();
    return certStream.toByteArray();
  }

  /**
   * Return user cert root CA certificate as an array of bytes.
   * If no cert is set, null will be returned.
   */
  public byte[] getUserCACertificateBytes() throws IOException {
    SSLCertificate sslCert = isSSL ? sslsocket.getClientCert() : null;
    if (sslCert == null) return null;
    ByteArrayOutputStream certStream = new ByteArrayOutputStream();
    sslCert.rootCA().output(certStream);
    certStream.close();
    return certStream.toByteArray();
  }

  /**
   * Return true if the cipher algorithm being used by this socket server
   * is RSA; return false otherwise.
   */
  public boolean isRSA() {
    if (!isSSL)
      return false;
    short currentCS = sslsocket.getSessionParams().cipherSuite;
    return AgCipherSuitesSingleton.isRSA(currentCS);
  }

  /**
   * Return true if the cipher algorithm being used by this socket server
   * is DSA; return false otherwise.
   */
  public boolean isDSA() {
    if (!isSSL)
      return false;
    short currentCS = sslsocket.getSessionParams().cipherSuite;
    return AgCipherSuitesSingleton.isDSA(currentCS);
  }

  // === MISC ====================================================================

  /**
   * Tell if debug1 mode is on.
   */
  protected final boolean debug() {
    return server.getClientDebug() > 0;
  }

  /**
   * Tell if debug2 mode is on.
   */
  protected final boolean deepdebug() {
    return server.getClientDebug() > 1;
  }

  /**
   * Tell if auth is required from all
   */
  private final boolean reqAuth() {
    if (m_bSysForceLogin == true)
      return true;
    else
      return server.getClientReqAuth();
  }
  // === VERIFY REQUEST =================================================
  /**
   * Verify the request according to the HTTP/1.1
   */
  private void doVerify(Request request,Reply reply,SilverSession session)
    throws ClientException,IOException {
    // Check the HTTP version, .....
    if (!isHTTPVersionValid(request)) {
      // Each failed check writes its error reply at once and ends the connection with a
      // ClientException. Assigning reply only changes the local copy, not the caller's variable.
      reply = request.makeReply(505);
      Locale locale = (session != null) ? session.getLocale() : Locale.getDefault();
      reply.setContent(HttpdRsrc.getIC().getString(155, locale));
      emitReply(reply);
      throw new ClientException(this,HttpdRsrc.getIC().getString(155, locale));
    }
    // Verify Expect Header
    if (!isExpectValid(request)) {
      reply = request.makeReply(417);
      Locale locale = (session != null) ? session.getLocale() : Locale.getDefault();
      reply.setContent(HttpdRsrc.getIC().getString(156, locale));
      emitReply(reply);
      throw new ClientException(this,HttpdRsrc.getIC().getString(156, locale));
    }
    // Check the Tranfer Encoding Header Parameters
    if (!isTransferEncodingValid(request)) {
      reply = request.makeReply(501);      
      Locale locale = (session != null) ? session.getLocale() : Locale.getDefault();
      reply.setContent(HttpdRsrc.getIC().getString(158, locale));
      emitReply(reply);
      throw new ClientException(this,HttpdRsrc.getIC().getString(158, locale));
    }
    // Detect not implemented headers
    if (request.hasNotImplementedHeader()) {
      reply = request.makeReply(501);
      Locale locale = (session != null) ? session.getLocale() : Locale.getDefault();
      reply.setContent(HttpdRsrc.getIC().getString(157, locale));
      emitReply(reply);
      throw new ClientException(this,HttpdRsrc.getIC().getString(157, locale));      
    }
  }
  /**
   * According to the Expect header it determines if should continue
   */
  private boolean isExpectValid(Request request) {
    if (!request.hasExpect())
      return true;
    HttpExpectList el = new HttpExpectList(request.getExpect());
    // Only an Expect header that is exactly one 100-continue is accepted; anything else gets a
    // 417.
    if (el.has100continue() && ((HttpExpect[]) el.getValue()).length <= 1)
      return true;
    return false;
  }
  /**
   * Check the Transfer Encoding
   */
  private boolean isTransferEncodingValid(Request request) {
    // If we don't have the header no problem
    String[] te = request.getTransferEncoding();
    if (te == null)
      return true;
    // If we have the header we check that the header value is valid.
    if (te.length == 1 && te[0].equals("chunked"))
      return true;
    return false;
  }
  /**
   * Check for a supported HTTP version (0.9, 1.0 or 1.1).
   */
  private boolean isHTTPVersionValid(Request request) {
    int major = request.getMajorVersion();
    int minor = request.getMinorVersion();
    if (major == 1 && minor == 1)
      return true;
    if (major == 1 && minor == 0)
      return true;
    if (major == 0 && minor == 9)
      return true;
    return false;
  }

  // === Constructor ========================================================
  Client(httpd server, ClientPool pool, ClientState state) {
    factory       = new MimeClientFactory(this);
    sslsocket     = null;
    isSSL         = false;
    bValidSSLConnection = false;
    socket        = null;
    alive         = true;
    this.pool     = pool;
    this.server   = server;
    this.state    = state;
    // One timer is allocated per client and reused for every request through setTimeout and
    // clrTimeout.
    timer         = server.getTimer().allocateTimer(this, new RequestTimeout(this));

    try
    {
      lookupState = new LookupState((String)null);
      lookupResult = new LookupResult(null);
    }
    catch (HTTPException e)
    {
      // nothing, we will give it up
    }
    thread = new AmbryThread(this, "client"+ getIdentifier());
    thread.setPriority(server.getClientThreadPriority());
    thread.setDaemon(true);
    thread.markIdle("Free");
    // The thread starts at once and blocks in loopForBinding until bind is called. All fields must
    // already be set by then.
    thread.start();
  }

  protected synchronized AgMetaData snapshot()
  {
    AgMetaData meta = new AgMetaData();

    meta.setType("ClientThread");

    String socketInfo = null;
    if (isSSL && sslsocket != null)
    {
      socketInfo = "SSL: " + sslsocket.toString() + (bValidSSLConnection ? "" : " (invalid)");
    }
    else
    if (!isSSL && socket != null)
    {
      socketInfo =  "non-SSL: " + socket.toString();
    }
    meta.setValue("Socket",     socketInfo);
    meta.setValue("Id",         state.id);
    meta.setValue("URL",        m_requestUrl);
    meta.setValue("Via",        m_requestVia);
    meta.setValue("UserAgent",  m_requestUserAgent);
    meta.setValue("Status",     thread.getStatus());

    if (connSess != null)
      meta.setValue("Session",  connSess.getId());

    return meta;
  }
}
