/*
 * Runs a server-hosted form or view as a standalone windowed client. main sets the window title,
 * optionally appends the extra arguments stored by setMoreArgs, and hands control to
 * AgaApplication. processArguments reads server, database and class name, connects, and stores the
 * download URL, class, size and jar list the server returns. getDownloadObject installs a bean
 * loader as the thread's context loader, feeds it the jars through a disk cache, and creates the
 * class, attaching helpers when it is a form. Documents are opened externally, and the codebase
 * URL serves as both code and document base.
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
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.aghttp.AgoHttpURLConnection;

import java.applet.AppletContext;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.StringTokenizer;

//
// AgsSilverClientMain
//
// The standalone version of the client.
//


public class AgsSilverClientMain extends AgsGeneric implements AgiShowDocument {

	/**
	 * Matched after upper-casing, so the marker is recognised in any letter case.
	 */
	public static final String SS_MOREARGS = "-AS_MOREARGS";
	public static final String SS_MOREARGS_OLD = "-SS_MOREARGS";

	public static final String USAGE_HELP1 = "-?";
	public static final String USAGE_HELP2 = "-h";

	public static void main(String[] args) {

		StringBuffer sb = new StringBuffer();
		// Only arguments without a leading dash form the title, so "-v host db Cls" gives "host db
		// Cls " with a trailing space.
		for(int i =0; i < args.length; i++) {
			if (args[i].charAt(0) == '-') continue;
			sb.append(args[i]).append(" ");
		}
		AgaApplication.setTitle(sb.toString());

		// On failure the error is only logged, and the unmodified arguments are passed on.
		try {
			args = preprocessArgs(args);
		} catch (IOException ex) {
			System.out.println("Could not process extra arguments.");
			ex.printStackTrace();
		}

		AgaApplication.main("com.syrorio.app.AgsSilverClientMain", args, 2, true);
	}

	/**
	 * Stops at the first marker found. The marker itself stays in the list, and the extra
	 * arguments are appended to the end.
	 */
	static private String [] preprocessArgs(String[] arglist) throws IOException {
		for (int i = 0; i < arglist.length; i++) {
			String arg = arglist[i].toUpperCase();
			// look for our special arguments

			// -AS_MOREARGS
			if (arg.equals(SS_MOREARGS) || arg.equals(SS_MOREARGS_OLD))
				return getMoreArgs(arglist);
		}
		return arglist;
	}

	

	/**
	 * A null m_moreargs counts as empty. For example, four arguments plus {"-c","10MB"} give a
	 * six-element array in that order.
	 */
	static private String [] getMoreArgs(String[] arglist) throws IOException {
		if (m_moreargs == null)
			m_moreargs = new String[0];

		if (arglist != null) {
			String [] newargs = new String [arglist.length + m_moreargs.length];
			System.arraycopy(arglist, 0, newargs, 0, arglist.length);
			System.arraycopy(m_moreargs, 0, newargs, arglist.length, m_moreargs.length);

			return newargs;
		}
		return arglist;
	}

	/**
	 * Static and shared; it must be set before main runs to have any effect.
	 */
	static private String[] m_moreargs = null;
	static public void setMoreArgs(String[] args) {
		m_moreargs = args;
	}

	private String m_hostName;
	private URL m_codebaseURL;
	private String m_width;
	private String m_height;
	private String m_jars;
	private AppletContext m_context;
	private String m_cacheSizeString;
	private boolean m_debugging;


	public AgsSilverClientMain() {
		if (AgfAlert.getShowDocumentInterface() == null)
			AgfAlert.setShowDocumentInterface(this);
      

	}

	public void processArguments(String[] args) throws AgoException {
		// SilverJRunner [-?] server db classname

		m_cmdline = getCmdLine(args, "vb", "cdpug", 3);

		// Fewer than three positional arguments (server, database, class) is an error.
		if (m_cmdline.getArgCount() < 3) {
			throw new AgoException(PvrApp.getString(13));
		}
		String server = m_cmdline.getArgString(0);
		String database = m_cmdline.getArgString(1);
		m_classname = m_cmdline.getArgString(2);
		boolean isView = m_cmdline.hasSwitch('v');

		m_debugging = m_cmdline.hasSwitch('b');
		m_cacheSizeString = m_cmdline.getSwitchString('c');

		String presKind = isView ? "View" : "Form";

		try {

			AgrServerSession sess = null;
		    	try {
		    		URL u = new URL(server);
		    		server = u.getHost();
		    		if (u.getPort() != -1)
		    			server += ":" + u.getPort();
		    		sess = AgRuntime.connect(u);
		    	} catch (MalformedURLException e) {
		    		sess = AgRuntime.connect(server);
		    	}

			m_hostName = server;
			String database2 = database;
			// The bracketed name, compared without regard to case, is sent to the server as a null
			// database.
			if (database.equalsIgnoreCase("[Silvermaster]"))
				database2 = null;
			String presentationInfo[] = sess.getRunPresentationInfo(database2, m_classname, presKind);

			// The server reply is positional: download URL, class name, width, height and a
			// space-separated jar list.
			m_downloadurl =  presentationInfo[0];
			m_classname  = presentationInfo[1];
			m_width = presentationInfo[2];
			m_height = presentationInfo[3];
			m_jars = presentationInfo[4];

			// This URL also answers getCodeBase, getDocumentBase and getContext.
			m_codebaseURL = new URL(m_downloadurl);
		} catch (Exception ex) {

			// A user cancel exits quietly with status 0. An HTTP 404 gets a formatted message
			// naming the kind, class, database and server; any other failure is wrapped.
			if (AgoHttpURLConnection.userCancelled(ex) == false) {

				if (AgoSystemException.getStatus(ex) == HttpURLConnection.HTTP_NOT_FOUND) {
					int type = isView ? 2 : 1;
					String s = PvrApp.getString(type);
					Object stringList[] = {s, m_classname, database, server};
					s = MessageFormat.format(PvrApp.getString(3), stringList);
					throw new AgoException(s);
				} else {
					throw new AgoException(ex,  PvrApp.getString(4));
				}
			} else {
				System.exit(0);
			}

		}
	}

	public void startSubprogram() throws Exception {
		Frame f = getFrame();
		f.setIconImage(PvrApp.getImage(1));

		super.startSubprogram();

		// Parsed only after the superclass has started, so a non-numeric size from the server
		// throws here.
		int w = Integer.parseInt(m_width);
		int h = Integer.parseInt(m_height);

		getFrame().setSize(w, h);

		this.start();
	}

	protected boolean wantStatusBar() {
		return false;
	}

	protected Object getDownloadObject() throws Exception {

		// Load the downloaded code through a bean loader that becomes
		// the thread's context class loader.
		BeanLoader loader = BeanLoader.getBeanLoader(Thread.currentThread().getContextClassLoader());
		// Set before any loading, so code that runs later on this thread resolves classes and
		// resources through the downloaded code.
		Thread myThread = Thread.currentThread();
		myThread.setContextClassLoader(loader);

		// With the b switch, neither the codebase nor the jars are added, so the class must be
		// loadable without them.
		if (!m_debugging) {
			// allow loading from the code base
			loader.allowURLResolution(m_codebaseURL);

			// parse in the jars...
			if (m_jars != null) {
				loadJars(loader, m_jars);
			}
		}

		java.lang.Object obj = null;

		Class cl = loader.loadClass(m_classname);
		// Needs an accessible no-argument constructor.
		obj = cl.newInstance();

		if (obj instanceof AgfForm) {
			AgfForm form = (AgfForm) obj;
			form.agGeneral = new PvAppHelperGeneral(form, this);
			form.agBrowser = new PvAppHelperBrowser(form);
		}

		return obj;
	}

	/**
	 * The default cache is 5 * 1024 * 1024 = 5242880 bytes under lib/cache in the application
	 * root; the c switch overrides it.
	 */
	private void loadJars(com.syrorio.des.impl.bean.BeanLoader loader, String jars) throws Exception {
		// init client cache if necessary..
		File cacheDir = new File(AGC.getApplicationRoot(), "lib" + File.separatorChar + "cache" + File.separatorChar);
		// default to 5 mb
		int cacheSize = 5 * 1024 * 1024;

		if (m_cacheSizeString != null)
			cacheSize = parseCacheSize(m_cacheSizeString);

		// For example, "-2K" parses to -2048 and is rejected here.
		if (cacheSize < 0) {
			throw new AgoException(PvrApp.getIC().buildMessage(8, m_cacheSizeString, null));
		}

		PvCache cache = new PvCache(cacheDir, cacheSize);
		StringTokenizer tok = new StringTokenizer(jars, " ");
		while (tok.hasMoreTokens()) {
			String jar = tok.nextToken();
			URL url = new URL(jar);

			java.lang.Object obj = null;
			try {
				try {
					// The cache hands back either an InputStream to load from memory or a File to
					// register.
					obj = cache.get(url, this.m_hostName, false);
				} catch (AgoUnrecoverableSystemException ex) {
					// simple hack to avoid loading non exisiting jar..
					if ((ex.getMessage() != null) && ex.getMessage().indexOf("404") != -1) {
						// Only an error whose message contains "404" skips that jar; the finally
						// block still runs for it.
						continue;
					}
					throw ex;
				}
				if (obj instanceof InputStream) {
					String name = AgoURLHelper.getUrlName(url);
					loader.loadZipFile(name, (InputStream) obj);
				} else
					loader.registerZipFile((File) obj);
			} finally {
				if (obj instanceof InputStream) {
					((InputStream) obj).close();
				}
				// The cache is saved after each jar, including one that was skipped or failed.
				if (cache != null) {
					cache.save();
				}
			}
		}
	}

	protected void doFinalCleanup() {
		stop();
		super.doFinalCleanup();
	}

	/**
	 * Suffixes are tried in order, and the empty suffix always matches last. "10MB" gives 10485760
	 * and "512k" gives 524288. "10B" fails parseInt and becomes an AgoException. Input "-1"
	 * returns -1, which the caller treats as negative.
	 */
	private int parseCacheSize(String s) throws com.syrorio.rt.util.AgoException {
		try {
			int size = parseCacheSize(s, "MB", 1024 * 1024);
			if (size == -1) {
				size = parseCacheSize(s, "M", 1024 * 1024);
			}
			if (size == -1) {
				size = parseCacheSize(s, "KB", 1024);
			}
			if (size == -1) {
				size = parseCacheSize(s, "K", 1024);
			}
			if (size == -1) {
				size = parseCacheSize(s, "", 1);
			}
			return size;
		} catch (NumberFormatException ex) {
			throw new com.syrorio.rt.util.AgoException(ex, PvrApp.getIC().buildMessage(8, m_cacheSizeString, null));
		}
	}

	private int parseCacheSize(String s, String suffix, int multiplier) {
		// The suffix comparison ignores case; -1 means this suffix did not match.
		if (StringMisc.endsWithIgnoreCase(s, suffix)) {
			// strip off the suffix..
			s = s.substring(0, s.length() - suffix.length());
			int size = Integer.parseInt(s);
			size = size * multiplier;
			return size;
		}
		return -1;
	}

	public void windowOpened(WindowEvent e) {
		super.windowOpened(e);
		if (m_form != null) {
			m_form.setTopLevelWindow(getFrame());

		}
	}

	/**
	 * With a form open, closing is left to windowClosed, which quits the application.
	 */
	public void windowClosing(WindowEvent e) {
		if (m_form == null)
			super.windowClosing(e);
	}

	// shut down quickly and painlessly (for now)
	public void windowClosed(WindowEvent e) {
		if (m_form != null) {
			this.quit();
		}
	}

	//
	// AgiShowDocument Interface
	//
	public void showDocument(URL url, AgiMessageDisplay m) {
		try {
			// Errors from launching go to the caller's message display rather than propagating.
			AgoURLHelper.launch(url.toString());
		} catch (IOException ex) {
			String msg = PvrApp.getIC().buildMessage(7, url.toString(), null);
			m.displayError(ex, msg);
		}
	}

	public void showDocument(URL url, String frame, AgiMessageDisplay m) {
		// the target frame is ignored; the document is launched externally
		showDocument(url, m);
	}

	protected PvIC getContext() throws AgoException {
            try {
                // The context base is the codebase's host with the path "/" + pieces[1] + "/".
                String[] pieces = AgoURLHelper.splitWebbaseURL(m_codebaseURL);
                return new PvIC(new URL(m_codebaseURL, "/"+ pieces[1] + "/"));
            } catch (Exception e) {
		throw new AgoException(e, PvrApp.getString(6));
            }
	}

	public URL getCodeBase() {
		return m_codebaseURL;
	}

	public URL getDocumentBase() {
		return m_codebaseURL;
	}

	/**
	 * No applet parameters are available; the result is always null.
	 */
	public String getParameter(String x) {
		return null; 
	}

	public AppletContext getAppletContext() {
		// Created on first request and reused afterwards.
		if (m_context == null) {
			m_context = new PvAppletContext(this);
		}
		return m_context;
	}

    /**
     * The extra command line arguments, for PvAppletContext.
     */
    String[] getJRunnerArgs(){
	// Relies on m_cmdline, which is assigned in processArguments, so that call must have happened
	// first.
	return m_cmdline.getExtraArgs();
    }
		      

}
