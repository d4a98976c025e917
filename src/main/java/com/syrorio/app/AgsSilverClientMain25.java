/*
 * Launches a client that asks a server for a form's or view's presentation details, loads its jars
 * into a bean class loader and runs the resulting object in a frame. main builds a window title
 * from the non-switch arguments, optionally appends extra arguments stored by setMoreArgs, and
 * hands control to AgaApplication. processArguments connects to the server and fills the host,
 * codebase, size and jar fields that getDownloadObject, loadJars and startSubprogram later read.
 * The instance also acts as applet stub and document opener, answering both codebase and document
 * base with the download URL.
 */
package com.syrorio.app;

import com.syrorio.des.impl.bean.BeanLoader;
import com.syrorio.rt.application.AgaApplication;
import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.application.AgiShowDocument;
import com.syrorio.rt.application.AgsGeneric;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoSystemException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.aghttp.AgoHttpURLConnection;

import java.applet.AppletContext;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.StringTokenizer;

public class AgsSilverClientMain25 extends AgsGeneric
	implements AgiShowDocument
{
	public static void main(String [] args)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < args.length; ++i)
		{
			// Arguments starting with '-' are switches and are left out of the title; for example
			// "srv db Cls -v" gives the title "srv db Cls ".
			if (args[i].charAt(0) != '-')
				sb.append(args[i] + " ");
		}
		AgaApplication.setTitle(sb.toString());
		
		try
		{
			args = preprocessArgs(args);
		}
		catch (IOException ex)
		{
			System.out.println("Could not process extra arguments.");
			ex.printStackTrace();
		}
		AgaApplication.main("com.syrorio.app.AgsSilverClientMain25", args,
					2, true);
	}

	public static final String SS_MOREARGS	= "-SS_MOREARGS";
	public static final String USAGE_HELP1 = "-?";
	public static final String USAGE_HELP2 = "-h";
		
	/**
	 * The switch match ignores case, so -ss_moreargs also triggers merging, and the switch itself
	 * stays in the returned array.
	 */
	private static String[] preprocessArgs(String[] arglist) throws IOException
	{
		for (int i = 0; i < arglist.length; ++i)
		{
			String arg = arglist[i].toUpperCase();
			if (arg.equals(SS_MOREARGS))
				return getMoreArgs(arglist);
		}
		return arglist;
	}
	
	/**
	 * Returns the original arguments followed by the stored extras, treating null on either side
	 * as empty; two arguments and no extras give a copy of the two.
	 */
	private static String[] getMoreArgs(String[] arglist) throws IOException
	{	
		if (arglist == null)
			arglist = new String[0];
		if (m_moreargs == null)
			m_moreargs = new String[0];
		String[] newargs = new String[arglist.length + m_moreargs.length];
		System.arraycopy(arglist, 0, newargs, 0, arglist.length);
		System.arraycopy(m_moreargs, 0, newargs, arglist.length, m_moreargs.length);
		return newargs;
	}
	
	/**
	 * Shared static state read only by getMoreArgs, so setMoreArgs must be called before main for
	 * the extras to take effect.
	 */
	private static String[] m_moreargs	= null;
	
	public static void setMoreArgs(String[] args)
	{	
		m_moreargs = args;	
	}
	
	
	private String		m_hostName;
	private URL			m_codebaseURL;
	private String		m_width;
	private String		m_height;
	private String		m_jars;
	private AppletContext m_context;
	private String		m_cacheSizeString;
	private boolean		m_debugging;

	public AgsSilverClientMain25()
	{			
		// Only the first instance created becomes the alert's show-document handler; later
		// instances leave an existing one in place.
		if (AgfAlert.getShowDocumentInterface() == null)
			AgfAlert.setShowDocumentInterface(this);
	}

	public void processArguments(String args[])
		throws AgoException
	{			
		m_cmdline = getCmdLine(args, "vb", "cdpug");        	
        // Three positional arguments are required, read below as server, database and class name.
        if (m_cmdline.getArgCount() < 3)
        {
        	throw new AgoException(PvrApp.getString(13));
        }
        String server = m_cmdline.getArgString(0);
        String database = m_cmdline.getArgString(1);        
        m_classname = m_cmdline.getArgString(2);
        // Switch v selects a View rather than a Form, b turns on debugging (which skips codebase
        // and jar loading in getDownloadObject), and c carries the cache size text.
        boolean isView = m_cmdline.hasSwitch('v');
        m_debugging = m_cmdline.hasSwitch('b');
        m_cacheSizeString = m_cmdline.getSwitchString('c');
        
        String presKind = isView ? "View" : "Form";
        
		try
		{
			AgrServerSession sess = null;

			try
			{
				URL u = new URL(server);
				server = u.getHost();
				if (u.getPort() != -1)
					server += ":" + u.getPort();
					
				sess = AgRuntime.connect(u);
			}
			catch (MalformedURLException e)
			{
				sess = AgRuntime.connect(server);
			}
			m_hostName = server;

			String database2 = database;
			// The "[Silvermaster]" database name is sent to the server as null.
			if (database.equalsIgnoreCase("[Silvermaster]"))
				database2 = null;

			// The result holds, in order, the download URL, the class name to load, width, height
			// and the space-separated jar URLs.
			String[] presentationInfo = sess.getRunPresentationInfo(
					database2, m_classname, presKind);
			m_downloadurl = presentationInfo[0];
			m_classname = presentationInfo[1];
			m_width = presentationInfo[2];
			m_height = presentationInfo[3];
			m_jars = presentationInfo[4];
			m_codebaseURL = new URL(m_downloadurl);
		}
		catch (Exception ex)
		{
			// A user cancel exits the process quietly; a 404 becomes a message naming the
			// presentation kind, class, database and server; any other failure is wrapped.
			if (!AgoHttpURLConnection.userCancelled(ex))
			{
				if (AgoSystemException.getStatus(ex) == 404)
				{
					int type = (isView) ? 2
										: 1;
					Object[] stringList =
					{
						PvrApp.getString(type), m_classname,
						database, server
					};
					String s = MessageFormat.format(
							PvrApp.getString(3),
							stringList);
					throw new AgoException(s);
				}

				throw new AgoException(ex, PvrApp.getString(4));
			}
			else
				System.exit(0);
		}
	}

	public void startSubprogram() throws Exception
	{
		// Set the frame icon before starting the client.
		Frame f = getFrame();
		f.setIconImage(PvrApp.getImage(1));

		// start client

		super.startSubprogram();

		// resize Frame

		int w = Integer.parseInt(m_width);
		// Width and height arrive as strings from the server; a non-numeric value throws here
		// after the client has already started.
		int h = Integer.parseInt(m_height);

		getFrame().setSize(w, h);

		start();
	}

	protected boolean wantStatusBar()
	{
		return false;
	}

	protected Object getDownloadObject() throws Exception
	{
		BeanLoader loader = BeanLoader.getBeanLoader();
		Thread myThread = Thread.currentThread();
		// The bean loader becomes the thread's context class loader before the class is loaded, so
		// the downloaded code's context-loader lookups go through it.
		myThread.setContextClassLoader(loader);

		// In debugging mode no codebase resolution or jars are added, so the class loads only from
		// what the loader already reaches.
		if (!m_debugging)
		{
			loader.allowURLResolution(m_codebaseURL);
	
			if (m_jars != null)
			{
				loadJars(loader, m_jars);
			}
		}

		Class cl = loader.loadClass(m_classname);
		Object obj = cl.newInstance();
		
		// Forms get their general and browser helper objects.
		if (obj instanceof AgfForm)
		{
			AgfForm form = (AgfForm)obj;
			form.agGeneral = new PvAppHelperGeneral(form, null);
			form.agBrowser = new PvAppHelperBrowser(form);
		}
		
		return obj;
	}

	private void loadJars(BeanLoader loader, String jars) throws Exception
	{
		File cacheDir = new File(AGC.getApplicationRoot(),
				"lib" + File.separatorChar + "cache" + File.separatorChar);
		// Defaults to 5 MB, i.e. 5242880 bytes, when no c switch was given.
		int cacheSize = 5 * 1024 * 1024;
		if (m_cacheSizeString != null)
		{
			cacheSize = parseCacheSize(m_cacheSizeString);
		}

		// A negative size is rejected: "-1" parses to -1, and "3000MB" overflows int to a negative
		// value.
		if (cacheSize < 0)
		{
			throw new AgoException(PvrApp.getIC().buildMessage(8,
					m_cacheSizeString, null));
		}

		PvCache cache = new PvCache(cacheDir, cacheSize);

		// Each jar is fetched through the cache with the host name; the cache yields either a
		// stream, read into the loader under the URL's name, or a local file registered directly.
		StringTokenizer tok = new StringTokenizer(jars, " ");
		while (tok.hasMoreTokens())
		{
			String jar = tok.nextToken();
			URL url = new URL(jar);
			Object obj = null;
			try
			{
				obj = cache.get(url, m_hostName, false);

				if (obj instanceof InputStream)
				{
					String name = AgoURLHelper.getUrlName(url);
					loader.loadZipFile(name, (InputStream) obj);
				}
				else
					loader.registerZipFile((File) obj);
			}
			finally
			{
				// The stream is closed and the cache saved after every jar, even if loading it
				// failed.
				if (obj instanceof InputStream)
				{
					((InputStream) obj).close();
				}
				if (cache != null)
					cache.save();
			}
		}
	}

	protected void doFinalCleanup()
	{
		stop();
		super.doFinalCleanup();
	}

	private int parseCacheSize(String s) throws AgoException
	{
		try
		{
			// Suffixes are tried in turn, ending with the empty suffix that matches any text:
			// "10MB" gives 10485760, "512k" gives 524288 and "4096" gives 4096; a non-numeric
			// remainder is reported as an AgoException.
			int size = parseCacheSize(s, "MB", 1048576);
			if (size == -1)
			{
				size = parseCacheSize(s, "M", 1048576);
			}
			if (size == -1)
			{
				size = parseCacheSize(s, "KB", 1024);
			}
			if (size == -1)
			{
				size = parseCacheSize(s, "K", 1024);
			}
			if (size == -1)
			{
				size = parseCacheSize(s, "", 1);
			}

			return size;
		}
		catch (NumberFormatException ex)
		{
			throw new AgoException(ex, PvrApp.getIC().buildMessage(8,
					m_cacheSizeString, null));
		}
	}

	private int parseCacheSize(String s, String suffix, int multiplier)
	{
		// The suffix match ignores case; a mismatch yields -1 so the caller tries the next suffix.
		if (StringMisc.endsWithIgnoreCase(s, suffix))
		{
			s = s.substring(0,s.length() - suffix.length());
			int size = Integer.parseInt(s);
			return size * multiplier;
		}

		return -1;
	}

	public void windowOpened(WindowEvent e)
	{
		super.windowOpened(e);
		// The loaded form receives this frame as its top-level window once it opens.
		if (m_form != null)
			m_form.setTopLevelWindow(getFrame());
	}

	public void windowClosing(WindowEvent e)
	{
		// With a form loaded, closing is not handled here; windowClosed then calls quit instead.
		if (m_form == null)
			super.windowClosing(e);
	}

	public void windowClosed(WindowEvent e)
	{
		if (m_form != null)
			quit();
	}

	
	// AgiShowDocument Methods

	public void showDocument(URL url, AgiMessageDisplay m)
	{
		try
		{
			// Launch failures are reported through the given message display rather than thrown.
			AgoURLHelper.launch(url.toString());
		}
		catch (IOException ex)
		{
			String msg = PvrApp.getIC().buildMessage(7,
														url.toString(), null);
			m.displayError(ex, msg);
		}
		
	}

	
	public void showDocument(URL url, String frame, AgiMessageDisplay m)
	{
		// The target frame name is ignored, so every document opens the same way.
		showDocument(url,m);
	}

	// AppletStub Methods

	protected PvIC getContext() throws AgoException
	{
		try
		{
			String[] pieces = AgoURLHelper.splitWebbaseURL(m_codebaseURL);
			// The context keeps the codebase host and uses the second piece from splitWebbaseURL
			// as its only path segment; any failure is wrapped in an AgoException.
			return new PvIC(new URL(m_codebaseURL, "/" + pieces[1] + "/"));
		}
		catch (Exception e)
		{
			throw new AgoException(e, PvrApp.getString(6));
		}
	}

	public URL getCodeBase()
	{
		return m_codebaseURL;
	}

	public URL getDocumentBase()
	{
		// The document base equals the codebase, and getParameter returns null for every name.
		return m_codebaseURL;
	}

	public String getParameter(String x)
	{
		return null;
	}

	public AppletContext getAppletContext()
	{
		// Created once on first request and reused afterwards.
		if (m_context == null)
			m_context = new PvAppletContext(this);

		return m_context;
	}

}
