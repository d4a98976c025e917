/*
 * Runs one class, named by the first command-line argument, as the main content of a subprogram
 * window. processArguments must run first, since startSubprogram reads m_cmdline for the -d
 * download URL and the -p parameters. startSubprogram probes the URL, creates the object and sets
 * it up in one of three ways: as a form, as a downloadable view or as a plain component. It then
 * picks a title, adds the result at the origin and keeps its size for getPreferredSize. A server
 * session on the download URL serves as a client heartbeat: it is restarted on start, suspended on
 * stop and closed in doFinalCleanup after the form.
 */
package com.syrorio.rt.application;

import com.syrorio.rt.form.AgcViewDownloadable;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoVersionUnsupportedException;
import com.syrorio.rt.util.AgrServerSession;

import java.awt.Component;
import java.awt.Dimension;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class AgsGeneric extends AgsSubprogram
{
	/**
	 * Prefix removed from view class names to build the window title.
	 */
	private static final String VIEWS_PACKAGE =
			"com.syrorio.gen.views.";

	protected AgoCmdLine			m_cmdline;
	protected String				m_classname;
	protected String				m_downloadurl;
	protected AgfForm				m_form;
	private Component				m_comp;
	private Dimension				m_sz;


	public static void main(String[] args)
	{
		AgaApplication.main("com.syrorio.rt.application.AgsGeneric", args);
	}


	public void processArguments(String[] args)
			throws AgoException
	{
		// "dp" lists the switches read later, -d for the download URL and -p for encoded form
		// parameters.
		m_cmdline = getCmdLine(args, null, "dp");
		if (m_cmdline.getArgCount() >= 1)
		{
			m_classname = m_cmdline.getArgString(0);
		}
		else
		{
			// Without a class name there is nothing to run, so startup fails.
			throw new AgoException(
							PvrApplication.getString(5));
		}

	}


	public String getTitle() {	return m_title;	}


	public void startSubprogram()
			throws Exception
	{
		if (m_downloadurl == null)
		{
			// A subclass may set m_downloadurl first; the -d switch is used only when it has not.
			m_downloadurl = m_cmdline.getSwitchString('d');
		}

		startClientHeartbeat();

		if (m_downloadurl != null)
		{
			// Open the download URL first to check that it responds.
			InputStream	is = null;
			try
			{
				// The connection is opened only to prove the URL answers; the stream is closed at
				// once and nothing is read.
				URL url = new URL(m_downloadurl + "?"+
						"requery-if-closed");
				URLConnection conn = url.openConnection();
				conn.setDoInput(true);
				is = conn.getInputStream();
			}
			catch(Exception e)
			{
				throw new AgoException(e,
						PvrApplication.getString(9));
			}
			finally
			{
				try
				{
					if (is != null)
					{
						is.close();
					}
				}
				catch(Exception e)
				{}
			}


		}

		// get the Object that we can run
		Object o = getDownloadObject();
		PvIC ic;

		// Resources are then loaded through the same class loader that produced the downloaded
		// object.
		AgoRsrcMgr.setClassLoader(o.getClass().getClassLoader());
		ic = getContext();
		// AgfForm is tested before AgcViewDownloadable, so an object that is both is treated as a
		// form.
		if (o instanceof AgfForm)
		{
			String parms = m_cmdline.getSwitchString('p');
			// With no -p switch, the form gets a null table, not an empty one.
			Hashtable parmht = (parms == null) ? null :
										AgoHTTPHelper.decodeHashtable(parms);
			m_form = (AgfForm) o;
			m_form.initAsMainForm(ic, this, parmht, m_downloadurl);
			m_title = m_form.getName();
		}
		else if (o instanceof AgcViewDownloadable)
		{
			AgcViewDownloadable vd = (AgcViewDownloadable) o;
			// The downloadable view must also be a Component, or this cast throws.
			m_comp = (Component) o;
			vd.setIC(ic);
			vd.setAutomaticQuery(true);
			if (m_downloadurl != null)
			{
				vd.initAsMain(m_downloadurl);
			}
			m_title = m_classname;
			if (m_title.startsWith(VIEWS_PACKAGE))
			{
				// The views package is stripped from the title, e.g. "com.syrorio.gen.views.Foo"
				// becomes "Foo".
				m_title = m_title.substring(VIEWS_PACKAGE.length());
			}
		}
		else if (o instanceof Component)
		{
			m_comp = (Component) o;
		}
		else
		{
			// Objects that are not forms or components cannot be shown, so startup stops here.
			throw new AgoException(
					PvrApplication.getString(5));
		}

		// if we couldn't set the title based on the presentation object, try 
		// the class name.
		if (m_title == null || m_title.length() == 0)
		{
			m_title = m_classname;
		}

		updateTitle();
		if (m_form != null)
		{
			m_form.setLocation(0, 0);
			addPrimaryComponent(m_form.getComponent());
			// The size is kept so getPreferredSize can report it; before this point it returns
			// null.
			m_sz = m_form.getSize();
		}
		else
		{
			m_comp.move(0, 0);
			addPrimaryComponent(m_comp);
			m_sz = m_comp.size();
		}
	}


	protected Object getDownloadObject()
			throws Exception
	{
		return AGC.createObjectInstanceT(m_classname, "java.lang.Object");
	}


	protected PvIC getContext()
			throws AgoException
	{
		URL u = AGC.getProgramUrlFromPath(null);
		try
		{
			String splitURL[] = AgoURLHelper.splitWebbaseURL(u);
			// The context base is the first path segment of the program URL; if splitURL[1] were
			// "app", the base would be "/app/" on the same host.
			return new PvIC(new URL(u, "/" + splitURL[1] + "/"));
		}
		catch(Exception e)
		{
			throw new AgoException(e, "Couldn't create presentation context.");
		}
	}


	public void start()
	{
		super.start();

		if (m_form != null)
		{
			m_form.start();
		}

		try
		{
			// A version error is printed and not rethrown, so start completes even without a
			// heartbeat.
			startClientHeartbeat();
		}
		catch (AgoVersionUnsupportedException e)
		{
			e.printStackTrace();
		}
	}
	
	private void startClientHeartbeat() throws AgoVersionUnsupportedException
	{
		// Restart an existing session, otherwise connect to the download URL.
		try
		{
			// An existing session is restarted rather than reopened; a new one is opened only when
			// a download URL is known.
			if (m_serverSession != null)
			{
				m_serverSession.restart();
			}
			else if (m_downloadurl != null)
			{
				m_serverSession = AgRuntime.connect(new URL(m_downloadurl));
			}
		}
		catch (AgoApiException | MalformedURLException e)
		{
			// On an API or URL failure the session is dropped, so the next call tries to connect
			// again; AgoVersionUnsupportedException is not caught here and reaches the caller.
			m_serverSession = null;
		}
	}

	public void stop()
	{
		if(m_serverSession != null)
		{
			// The heartbeat is suspended before the superclass and the form stop, and start
			// resumes it through startClientHeartbeat.
			m_serverSession.suspend();
		}
		
		super.stop();

		if (m_form != null)
		{
			m_form.stop();
		}
	}


	protected void doFinalCleanup()
	{
		if (m_form != null)
		{
			m_form.close();
		}
		
		// The session is closed after the form and before the superclass cleanup.
		if(m_serverSession != null)
		{
			m_serverSession.close();
		}

		super.doFinalCleanup();
	}


	public Dimension getPreferredSize()
	{
		return m_sz;
	}


	// Title in various stages of construction
	private String				m_title = "";


	/**
	 * The server session used for the client heartbeat.
	 */
	private AgrServerSession m_serverSession;
	
	/**
	 * Returns null when no download URL was given or the connection failed.
	 */
	public AgrServerSession getServerSession()
	{
		return m_serverSession;
	}
}
