/*
 * Implements the server logger by forwarding each record to a pluggable AgiLogger and keeps its
 * on/off flags in step with the logger properties. initialize must run first: it stores the server
 * and its properties and registers this object as an observer. setExtendedLoggerClass then
 * installs and initializes the external logger and applies the three current settings.
 * propertyChanged reapplies the settings of whichever log a changed property belongs to; shutdown
 * unregisters, shuts down the external logger and clears the flags.
 */
package com.syrorio.srv.http;

import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.admin.AgoServer;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.api.AgiLogger;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.daemon.DaemonProperties;

/**
 * Internal Logging class for logging HTTP activity.
 * <p>
 * This class observes changes in the logging related properties and enables/disables
 * logging accordingly.
 */
public class LoggerAdapter extends Logger implements PropertyMonitoring
{

	/**
	 * Null until setExtendedLoggerClass; every forwarding method does nothing while it is null.
	 */
	private AgiLogger m_extLogger;
	private boolean m_logging;
	private boolean m_errorlogging;
	private boolean m_tracelogging;
	private httpd m_server;

	private DaemonProperties m_props;

	/**
	 * Compares against the full property names for this server; a name that is neither the enable
	 * flag nor the file name of any of the three logs is accepted with true.
	 */
	public boolean propertyChanged(String name)
	{
		// return true on success
		// return false when the new setting could not be applied
		if (name.equals(m_props.getPropertyName(m_server, "com.syrorio.srv.logger.logging"))
			|| name.equals(m_props.getPropertyName( m_server, "com.syrorio.srv.logger.logname")))
		{
			return setLogFileName();
		}

		else if (
			name.equals(m_props.getPropertyName(m_server, "com.syrorio.srv.logger.errlogging"))
				|| name.equals(m_props.getPropertyName(m_server, "com.syrorio.srv.logger.errlogname")))
		{
			return setErrorLogFileName();
		}
		else if (
			name.equals(m_props.getPropertyName(m_server, "com.syrorio.srv.logger.tracelogging"))
				|| name.equals(m_props.getPropertyName(m_server, "com.syrorio.srv.logger.tracelogname")))
		{
			return setTraceLogFileName();
		}
		return true;
	}

	/**
	 * Builds servlet-style request and response views from the client's session and the webmaster
	 * database name for the external logger.
	 */
	public void log(Request request, Reply reply, int nbytes, long duration)
	{
		if (m_extLogger != null)
		{
			AgiSession ap = request.getClient().getSession();
			AgiServer server = ap.getAgiServer();
			AgiHttpServletRequest hreq =
				request.getServletRequest(
					server.getServletInvoker(),
					AgWebbaseMgr.getWebbaseMgr().getWebmaster().getDBName());
			AgiHttpServletResponse hres = reply.getServletResponse(request);
			m_extLogger.log(hreq, hres, nbytes, duration);
		}
	}

	public void log( String str )
	{
		if (m_extLogger != null)
			m_extLogger.log(str);
	}

	public void errlog(Client client, String str)
	{
		if (m_extLogger != null)
			m_extLogger.errlog(client.getSession(), str);
	}

	public void errlog(String str)
	{
		if (m_extLogger != null)
			m_extLogger.errlog(str);
	}

	public void trace(Client client, String str)
	{
		if (m_extLogger != null)
			m_extLogger.trace(client.getSession(), str);
	}

	public void trace(String str)
	{
		if (m_extLogger != null)
			m_extLogger.trace(str);
	}

	public synchronized void shutdown()
	{
		m_server.getProperties().unregisterObserver(this);
		if (m_extLogger != null)
			m_extLogger.shutdown();
		m_logging = false;
		m_errorlogging = false;
		m_tracelogging = false;
	}

	public boolean isLogging()
	{
		return m_logging;
	}

	public boolean isErrorLogging()
	{
		return m_errorlogging;
	}

	public boolean isTraceLogging()
	{
		return m_tracelogging;
	}

	/**
	 * The external logger is initialized with a server wrapper before any enable call; if that
	 * throws, the exception propagates and none of the three settings are applied.
	 */
	public void setExtendedLoggerClass(AgiLogger loggerClass) throws Exception
	{
		m_extLogger = loggerClass;

		AgiServer serv = new AgoServer(m_server, m_server.getSession());

		m_extLogger.initialize(serv);

		setLogFileName();
		setErrorLogFileName();
		setTraceLogFileName();
	}

	/**
	 * Reads the flag and file name (defaults off and null) and hands both to the external logger;
	 * if anything throws, it prints the trace and returns false, which propertyChanged passes on
	 * as not applied.
	 */
	private boolean setLogFileName()
	{
		try
		{
			m_logging = m_props.getBoolean(m_server, "com.syrorio.srv.logger.logging", false);
			String filename = null;
			filename = m_props.getString(m_server, "com.syrorio.srv.logger.logname", null);
			// m_logging is set before calling enableLogging().
			m_extLogger.enableLogging(m_logging, filename);
			return true;
		}
		catch (Exception e)
		{
                    e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same steps as setLogFileName, for the error log.
	 */
	private boolean setErrorLogFileName()
	{
		try
		{
			m_errorlogging =
				m_props.getBoolean(m_server, "com.syrorio.srv.logger.errlogging", false);
			String filename = null;
			filename = m_props.getString(m_server, "com.syrorio.srv.logger.errlogname", null);
			// m_errorlogging is set before calling enableErrorLogging().
			m_extLogger.enableErrorLogging(m_errorlogging, filename);
			return true;
		}
		catch (Exception e)
		{
                    e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same steps as setLogFileName, for the trace log.
	 */
	private boolean setTraceLogFileName()
	{
		try
		{
			m_tracelogging =
				m_props.getBoolean(m_server, "com.syrorio.srv.logger.tracelogging", false);
			String filename = null;
	    	filename = m_props.getString(m_server, "com.syrorio.srv.logger.tracelogname", null);
    		m_extLogger.enableTraceLogging(m_tracelogging, filename);
    		return true;
 		}
		catch (Exception e)
		{
                    e.printStackTrace();
 			return false;
 		}
 	}

	/**
	 * Must run before setExtendedLoggerClass and propertyChanged, which both read m_server and
	 * m_props.
	 */
	public void initialize(httpd server)
	{
		m_server = server;
		m_props = server.getProperties();
		m_props.registerObserver(this);
	}
}
