package com.syrorio.srv.http;

import com.syrorio.rt.util.AgoException;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.daemon.ServerHandlerInitException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class listens for incoming connetions on the
 * HTTP server's socket.
 *
 * @see httpd
 */

class HttpListener extends AmbryThread {

static boolean m_debug = false;
protected boolean               m_isfinishing = false;
protected String                m_host;
protected int                   m_port;
protected ServerSocket          m_socket;
protected httpd                 m_owner;
protected String                m_name;

static final int                SERVER_SOCKET_TIMEOUT = 15000;  // in milliseconds

/**
 * 12 retries spaced 5000 ms apart give about one minute before the bind error is rethrown.
 */
private static final int             g_maxBindTries = 12; // one minute
private static final int             g_bindSleepTime = 5000;

HttpListener(httpd owner, String host, int port) throws Exception
{
  super("HTTP-Socket-Listener");

  m_host = host;
  m_port = port;
  m_owner = owner;

  m_socket = null;

  markBusy("Initializing");

  try {

    m_socket = initialize(m_host, m_port);
    // Must be set before run, which prints it in the start message.
    m_name = "http://"+m_owner.getHost()+":"+m_port;

    /*  This sets the amount of time that the accept call will block,
    *    so that the listener notices a shutdown request.
    */
    m_socket.setSoTimeout(SERVER_SOCKET_TIMEOUT);

  } catch (Exception ex) {

    // Any bind or setup failure is reported as an init failure naming the port.
    throw new ServerHandlerInitException(ex, HttpdRsrc.getIC(), 14, Integer.toString(m_port), AgoException.getExceptionMessage(ex));

  }

} // constructor

  private ServerSocket initialize(String host, int port) throws Exception
  {
    int bindCount = 0;
    ServerSocket socket = null;

    while (true)
    {
      try
      {
        if (host == null)
        {
          // Backlog of 128 pending connections; a null host binds all local addresses.
          socket = new ServerSocket(port, 128);
        }
        else
        {
          socket = new ServerSocket(port, 128, InetAddress.getByName(host));
        }
        break;
      }
      catch (BindException bex)
      {
        // The count is compared before incrementing, so up to 13 bind attempts are made in all.
        if (bindCount++ >= g_maxBindTries)
        {
          throw bex;
        }
        try
        {
          Thread.sleep(g_bindSleepTime);
        }
        catch (InterruptedException ex)
        {}
      }
    }

    return socket;
  }

/**
 * Method you call to shut the HTTP server down.
 */
public void shutdown()  {
  // Takes effect at the next accept timeout, up to SERVER_SOCKET_TIMEOUT later.
  m_isfinishing = true;
}

public void run()
{
  Socket ns = null;
  StringBuffer msg = null;
  boolean bNeedsSeparator;

  // Exit out of here if we need to
  if ((m_socket == null) || !m_owner.listenerStarted())
  {
      return;
  }
  m_owner.serverStartMessage();
  // Output messages for the options specified
  msg = new StringBuffer("   "+m_name+" (");
  bNeedsSeparator = false;
  if (m_owner.isHttpPortRtEnabled() &&
      (m_port == m_owner.getHttpPortRt()))
  {
    msg.append(HttpdRsrc.getIC().getString(163));
    bNeedsSeparator = true;
  }
  if(m_owner.isHttpPortAdminEnabled() &&
     (m_port == m_owner.getHttpPortAdmin()))
  {
    if(bNeedsSeparator)
      msg.append(", ");
    msg.append(HttpdRsrc.getIC().getString(165));
  }
  msg.append(")");
  System.out.println(msg);


  while (!m_isfinishing)
  {
    try
    {
      markIdle("Awaiting Connection");
      ns = m_socket.accept();

      // disable the Nagle algorithm to reduce latency
      ns.setTcpNoDelay(true);

      markBusy("Handling new connection");

      // hand off to the owning server for further processing
      m_owner.handleConnection(ns);

    }
    catch (InterruptedIOException e)
    {
      // accept timed out; loop around to check for shutdown
    }
    catch (IOException e)
    {
      e.printStackTrace();
      m_owner.errlog("failed to accept incoming connection on"+m_socket);
    }

    // The socket reference is dropped each loop; handleConnection takes ownership of the
    // connection.
    ns = null;
  } // while (! m_isfinishing)

  // Close the socket
  try
  {
    m_socket.close();
  }
  catch(Exception ex)
  {
    m_owner.errlog("[shutdown]: IOException while unblocking listener thread.");
  }

  m_owner.listenerEnded();

} // run

}
