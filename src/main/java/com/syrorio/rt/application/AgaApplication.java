/*
 * Starts the application and then keeps track of the programs it runs. A static main overload
 * first reads the command-line flags into static fields through preprocessArgs. It then creates
 * the single instance, and mainInit sets up Swing, the console and the runtime. After that, a
 * timer calls timeExpired, which launches the first subprogram through _launch; that subprogram
 * becomes the master and starts the Vector of running subprograms. Later launches add to that
 * Vector, and each change rebuilds every subprogram's window menu. The class also serves as the
 * login prompt, answering from command-line credentials before it shows a dialog, and it owns the
 * error display, which falls back to a hidden frame and then to console text.
 */
package com.syrorio.rt.application;

import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.atlas.AtClipboard;
import com.syrorio.rt.atlas.AtFocusManager;
import com.syrorio.rt.atlas.AtFrame;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtRepaintManager;
import com.syrorio.rt.form.AgoHelpManager;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgiPreferences;
import com.syrorio.rt.util.AgiUserLogin;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.AtTimer;
import com.syrorio.rt.util.AtiTimerListener;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.aghttp.AgoHttpManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

// ==========================================================================
// AgaApplication implements the "main" function for the application
// 
// ==========================================================================
 
public final class AgaApplication implements AgiUserLogin, AtiTimerListener
{
	// Options for the command line:
	public final static String SS_SHOWCONSOLE    = "-AS_SHOWCONSOLE";
	/**
	 * Each option has an -AS_ form and an -SS_ form whose prefixes are the same length, so
	 * preprocessArgs can cut the value off either form using the -AS_ length.
	 */
	public final static String SS_SHOWCONSOLE_OLD= "-SS_SHOWCONSOLE";
	public final static String SS_NOCONSOLE      = "-AS_NOCONSOLE";
	public final static String SS_NOCONSOLE_OLD  = "-SS_NOCONSOLE";
	public final static String SS_NOPOPUPS       = "-AS_NOPOPUPS";
	public final static String SS_NOPOPUPS_OLD   = "-SS_NOPOPUPS";
	public final static String SS_DEV            = "-AS_DEV";
	public final static String SS_DEV_OLD        = "-SS_DEV";
	public final static String SS_TCPKEEPALIVE   = "-AS_KEEPALIVE";
	public final static String SS_TCPKEEPALIVE_OLD=  "-SS_KEEPALIVE";
	public final static String SS_NO_STACK_TRACES =  "-AS_NO_STACK_TRACES";
	public final static String SS_NO_STACK_TRACES_OLD=  "-SS_NO_STACK_TRACES";
	public final static String SS_USERNAME       =  "-AS_USERNAME=";
	public final static String SS_USERNAME_OLD   =  "-SS_USERNAME=";
	public final static String SS_PASSWORD       =  "-AS_PASSWORD=";
	public final static String SS_PASSWORD_OLD   =  "-SS_PASSWORD=";
	public final static String SS_BASE64         =  "-AS_BASE64=";
	public final static String SS_BASE64_OLD         =  "-SS_BASE64=";
	public final static String SS_COOKIE         =  "-AS_COOKIE=";
	public final static String SS_COOKIE_OLD     =  "-SS_COOKIE=";
	public final static String SS_LOGFILE        =  "-AS_LOGFILE=";
	public final static String SS_LOGFILE_OLD    =  "-SS_LOGFILE=";
	public final static String SS_PROXY          =  "-AS_PROXY=";
	public final static String SS_PROXY_OLD      =  "-SS_PROXY=";
	public final static String SS_DEBUG          =  "-AS_DEBUG=";
	public final static String SS_DEBUG_OLD      =  "-SS_DEBUG=";
	public final static String SS_DEBUGGER       =  "-AS_XDEBUG=";
	public final static String SS_DEBUGGER_OLD   =  "-SS_XDEBUG=";
	public final static String SS_UI_FLAGS  		 = "-AS_UI_FLAGS=";
	public final static String SS_UI_FLAGS_OLD    ="-SS_UI_FLAGS=";

	// For debugging only - allow access to the system consoles
	public static PrintStream debugOnlySystemOut = System.out;
	/**
	 * These capture the original streams when the class is initialised, which is before mainInit
	 * may redirect System.out and System.err to the console.
	 */
	public static PrintStream debugOnlySystemErr = System.err;

	/**
	 * Static fields are filled by preprocessArgs before the instance exists, and mainInit reads
	 * them, so the parsing must come first.
	 */
	private static String m_title = null;
	private static AgaApplication m_app;
	private static String[] m_args;
	private ClassLoader m_cl = null;
	private boolean     m_initFromMain;
	private Vector	    m_subprograms;
	private AgsSubprogram m_masterSubprogram;
	private	static PvIC m_IC;
	private	static AgfConsole m_console;
	private	static boolean m_showconsole;
	private	static boolean m_noconsole;
	private	static boolean m_devmode;
	private	static String  m_logfile;
	private	static String  m_username;
	private	static String  m_password;
	private static String  m_base64;
	private	static Frame   m_dummyFrame;
	private	static boolean	m_nopopups;
	/**
	 * Built when the class is initialised, so it writes to the original standard output and not to
	 * the console stream installed later.
	 */
	private static AgiMessageDisplay	m_display	=	new AgaApplicationDisplay(System.out);
	/**
	 * Starts as the command line built from three nulls and can be replaced through setCmdLine.
	 */
	private static AgoCmdLine m_cmdline = AgoCmdLine.getCmdLine(null, null, null); 

	static Class stringClass;

	/**
	 * Holds the single-String parameter signature used to look up addSetCookie by reflection.
	 * stringClass is declared earlier and is still null when this initialiser runs, so lookupClass
	 * fills it here.
	 */
	private static Class[]	g_setcookiesig	=	new Class[]	{	stringClass	==	null	?
																													(stringClass	=	lookupClass("java.lang.String"))
																													:stringClass};

	private AgaApplication()
	{
	}

	public static AgaApplication app()
	{
		return(m_app);
	}
  /**
   * Resets the static variables so that the app
   * can restart cleanly.
   */
	public static void reset()
	{
		// Clearing m_app lets the Assert in main pass on a restart. Credentials, the no-popups
		// flag and the title are not cleared, so they carry over.
		m_app = null;
    m_IC = null;
    m_console = null;
    m_showconsole = false;
    m_noconsole = false;
    m_devmode = false;
    m_logfile = null;
    m_dummyFrame = null;
    AgoOrbSingleton.getOrbSingleton().shutdown(true);
	}

	public static void main(String title, String args [])
	{
		main(title, args, true);
	}

	public static void main(String title, String args [], boolean setURLHandlerFactory)
	{
		// A second call without reset fails this assertion.
		Assert.isNull(m_app, "AgaApplication.main was already invoked");
		// Flags must be parsed before mainInit, because it reads m_noconsole, m_logfile and
		// m_showconsole.
		preprocessArgs(args);
		m_app = new AgaApplication();
		m_args = args;
		m_app.mainInit(title, setURLHandlerFactory);
	}

	public static void main(String title, String args [], int environment)
	{
		main(title, args, environment, true);
	}

	public static void main(String title, String args [], int environment, boolean setURLHandlerFactory)
	{
    	// The environment is set before main runs, because getEnvironmentDialect reads it during
    	// mainInit.
    	AgsSubprogram.setEnvironment(environment);
    	main(title, args,setURLHandlerFactory);
  	}

	private void mainInit(String title, boolean setURLHandlerFactory)
	{
		// Install a default Look and Feel so it is inplace for dialogs...
		try
    	{
			// Each Swing setup step below is skipped when AtHelper.getUIFlag returns true for its
			// number. A failure in any of them is printed and does not stop startup.
			if (!AtHelper.getUIFlag(2))
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}

			if (!AtHelper.getUIFlag(16))
			{
				ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false); // Keep our tooltips Heavy-Weight
			}

			if (!AtHelper.getUIFlag(128))
			{
				FocusManager.setCurrentManager(AtFocusManager.getManager());
	    		AtHelper.installFocusListener();
			}

			if (!AtHelper.getUIFlag(8))
			{
				AtRepaintManager.install();
			}

      AgoHelpManager.initialize();
		}
		catch (Exception ex)
		{ // handle exception
			ex.printStackTrace();
		}
		String args[] = AgaApplication.m_args;
		// Unless -AS_NOCONSOLE was given, all later standard output and error goes to the console
		// window. It also goes to m_logfile when one was given.
		if (!m_noconsole)
		{
			m_console = new AgfConsole();
			PrintStream out = m_console.init("Close", m_logfile, m_title);
			System.setErr(out);
			System.setOut(out);
		}
		m_initFromMain = true;
		try
		{
			AgRuntime.init(null, null, args, this, getEnvironmentDialect(), setURLHandlerFactory);
			if (setURLHandlerFactory)
			{
				AgRuntime.initURLStreamHandlerFactory(); //Only want to call this once
			}
			// The log file from preferences is used only when a console exists and no -AS_LOGFILE
			// was given, so the command line takes precedence.
			String logfile = getLogFileFromPrefs();
			if ((m_console != null) && (logfile != null) && (m_logfile == null))
			{
				m_console.setLogFile(logfile);
			}

			// This only schedules the launch on a timer; the subprogram starts later, in
			// timeExpired.
			startInitialSubprogram(null, title, args);
			if (m_showconsole)
			{
				showConsole(true);
			}
		}
		catch (Throwable ex)
		{
			displayError(null, null, ex);
			// A failure during initialisation is shown to the user and then ends the process with
			// code 0.
			System.exit(0);
		}
	}

	/**
	 * Sets the title for the console window and log file header.
	 * This should be set prior to calling "main".
	 * 
	 * @param title - The console window and log file header title
	 */
	public static void setTitle(String title)
	{
		m_title = title;
	}

	/**
	 * In environment 3 the dialect ENUS is returned unless the default
	 * locale is Japanese; otherwise no dialect (null) is returned.
	 *
	 * @return String representing the dialect
	 */
	private String getEnvironmentDialect()
	{
		String str = null;
		if (AgsSubprogram.getEnvironment() == 3)
		{
			// The match ignores case. For example, "ja_JP" gives null, while "en_US" or "de_DE"
			// gives "ENUS".
			String curLocale = Locale.getDefault().toString();
			if (!curLocale.toUpperCase().startsWith("JA"))
			{
				str = "ENUS";
			}
		}
		return str;
	}

	private static void preprocessArgs(String args[])
	{
		for (int i = 0; i < args.length; i++)
		{
			// Flags are matched in upper case, so they are case-insensitive. Values are cut from
			// the original args[i], so their case is kept.
			String arg = args[i].toUpperCase();
			if (arg.equals(SS_SHOWCONSOLE) || ((arg.equals(SS_SHOWCONSOLE_OLD))))
			{
				m_showconsole = true;
			}
			else if (arg.equals(SS_NOCONSOLE) || (arg.equals(SS_NOCONSOLE_OLD)))
			{
				m_noconsole = true;
			}
			else if (arg.equals(SS_NOPOPUPS) || (arg.equals(SS_NOPOPUPS_OLD)))
			{
				m_nopopups = true;
			}
			else if (arg.equals(SS_DEV) || (arg.equals(SS_DEV_OLD)))
			{
				m_devmode = true;
			}
			else if (arg.equals(SS_NO_STACK_TRACES) || (arg.equals(SS_NO_STACK_TRACES_OLD)))
			{
				AGC.setDiagnosticFlags(2);
			}
			else if (arg.equals(SS_TCPKEEPALIVE) || (arg.equals(SS_TCPKEEPALIVE_OLD)))
			{
				AGC.setTCPKeepalive(true);
			}
			else if (arg.startsWith(SS_PROXY) || (arg.startsWith(SS_PROXY_OLD)))
			{
				String str = null;
				try
				{
					URL proxyURL;
					str = args[i].substring(SS_PROXY.length());
					if (StringMisc.startsWithIgnoreCase(str, "http"))
					{
						proxyURL = new URL(str);
					}
					else
					{
						proxyURL = new URL("http://" + str);
					}
					AgoHttpManager.setProxyServer(proxyURL);
				}
				catch (Exception ex)
				{
					// At this point m_app is still null, so the error is shown over the dummy
					// frame.
					displayError(null, "Unable to process " + str, ex);
				}
			}
			else if (arg.startsWith(SS_USERNAME) || (arg.startsWith(SS_USERNAME_OLD)))
			{
				m_username = args[i].substring(SS_USERNAME.length());
			}
			else if (arg.startsWith(SS_PASSWORD) || (arg.startsWith(SS_PASSWORD_OLD)))
			{
				m_password = args[i].substring(SS_PASSWORD.length());
			}
			else if (arg.startsWith(SS_BASE64) || (arg.startsWith(SS_BASE64_OLD)))
			{
				m_base64 = args[i].substring(SS_BASE64.length());
			}
			else if (arg.startsWith(SS_COOKIE) || (arg.startsWith(SS_COOKIE_OLD)))
			{
				handleCookie(args[i].substring(SS_COOKIE.length()));
			}
			else if (arg.startsWith(SS_LOGFILE) || (arg.startsWith(SS_LOGFILE_OLD)))
			{
				m_logfile = args[i].substring(SS_LOGFILE.length());
			}
			else if (arg.startsWith(SS_DEBUG) || (arg.startsWith(SS_DEBUG_OLD)))
			{
				AtHelper.initDebugFlags(args[i].substring(SS_DEBUG.length()));
			}
			else if (arg.startsWith(SS_UI_FLAGS) || (arg.startsWith(SS_UI_FLAGS_OLD)))
			{
				AtHelper.initUIFlags(args[i].substring(SS_UI_FLAGS.length()));
			}
			else if (arg.startsWith(SS_DEBUGGER) || (arg.startsWith(SS_DEBUGGER_OLD)))
			{
				AtHelper.initDebuggerFlags(args[i].substring(SS_DEBUGGER.length()));
			}
		}

		// Showing the console wins over -AS_NOCONSOLE, wherever either appears in the arguments.
		if (m_showconsole)
		{
			m_noconsole = false;
		}
		return;
	}

	private static void handleCookie(String str)
	{
		// A leading double quote causes both the first and the last character to be dropped. For
		// example, "\"a=b\"" becomes a=b.
		if (str.charAt(0) == '\"')
		{
			str = str.substring(1, str.length() - 1);
		}
		try
		{
			// The static addSetCookie(String) method is called by reflection. Any lookup or
			// invocation failure is reported and does not stop startup.
			Class cls = Class.forName("com.syrorio.shr.aghttp.AgoHttpServer");
			Method meth = cls.getMethod("addSetCookie", g_setcookiesig);
			meth.invoke(null, new Object[] { str });
		}
		catch (Exception ex)
		{
			displayError(null, "Unable process Cookie", ex);
		}
	}

	// Reads the log file name from the preferences, if logging is enabled there.
	private static String getLogFileFromPrefs()
	{
		try
		{
			// Any failure here, including the class not being found, just gives null. Null is also
			// returned when ENABLELOG is missing or false.
			AgiPreferences prefs = (AgiPreferences) Class.forName("com.syrorio.rt.util.Preferences").newInstance();
			if (prefs == null)
			{
				return (null);
			}
			AgMetaData data = prefs.rtGetPreferences("LOGFILE");
			if ((data == null) || (!data.getBooleanValue("ENABLELOG", false)))
			{
				return (null);
			}

			return (data.getStringValue("LOGFILENAME", null));
		}
		catch (Exception ex)
		{
			return (null);
		}
	}

	public static void showConsole(boolean show)
	{
		// When the console is disabled this does nothing.
		if (m_console != null)
		{
			if (show)
			{
				m_console.setIconImage(PvrApplication.getImage(1));
				m_console.show();
			}
			else
			{
				m_console.hide();
			}
		}
	}

	public static void main(String title, String argLine)
	{
		String[] args = getArgVector(argLine);
		// A null or blank argument line gives null from getArgVector, so it is replaced with an
		// empty array for preprocessArgs.
		main(title, args == null ? new String[0] : args);
	}

	static void initApplet(AgsSubprogram subprogram, String param)
	{
		// Applet parameters are not passed through preprocessArgs, so they reach the subprogram's
		// processArguments only and set no global flags.
		String[] args = getArgVector(param);
		if (null == m_app)
		{ // Already initialized if one or more applets
			m_app = new AgaApplication();
		}
		m_app.startInitialSubprogram(subprogram, null, args);
		return;
	}

	public void startInitialSubprogram(AgsSubprogram subprogram, String className, String[] args)
	{
		Object[] data = new Object[3];
		data[0] = subprogram;
		data[1] = className;
		data[2] = args;
		// The current context class loader is stored so that the timer callback can run the launch
		// under the same loader.
		m_cl = Thread.currentThread().getContextClassLoader();
		new AtTimer(this, 1, data); // Launch the subprogram from a timer
	}

	public void timeExpired(AtTimer timer)
	{
		// The timer is stopped first so that it fires only once.
		timer.stop();
		if (Thread.currentThread().getContextClassLoader() != m_cl)
		{
			Thread.currentThread().setContextClassLoader(m_cl);
		}
		Object[] data = (Object[]) timer.getUserObject();
		AgsSubprogram subprogram = (AgsSubprogram) data[0];
		String className = (String) data[1];
		String[] args = (String[]) data[2];
		try
		{
			// A non-null subprogram means the applet path, which is not the master and is flagged
			// as started on a timer. Otherwise the class name is launched as the master.
			if (subprogram != null)
			{ // Applet
				m_app._launch(subprogram, null, args, false, true, null);
			}
			else
			{ // Main
				m_app._launch(null, className, args, true, false, null);
			}
		}
		catch (Throwable ex)
		{
			displayError(null, null, ex);
			// Only a failed main launch ends the process; an applet failure is just shown.
			if (subprogram == null)
			{
				System.exit(0);
			}
		}
	}

	public AgsSubprogram launch(String className, String param) throws AgoException
	{
		return launch(className, param, null);
	}

	public AgsSubprogram launch(String className, String[] args) throws AgoException
	{
		return launch(className, args, null);
	}

	public AgsSubprogram launch(String className, String param, AgiMessageDisplay display) throws AgoException
	{
		String[] args = getArgVector(param);
		// Later launches are never the master. _launch asserts that a master already exists, so
		// these launches need the first one to have happened.
		return _launch(null, className, args, false, false, display);
	}

	public AgsSubprogram launch(String className, String[] args, AgiMessageDisplay display) throws AgoException
	{
		return _launch(null, className, args, false, false, display);
	}

	public static String[] getArgVector(String param)
	{
		String[] args = null;
		if (null != param)
		{
			// The default tokenizer splits on spaces, tabs and line breaks. Quoted parts are
			// joined with single spaces, so runs of whitespace inside quotes shrink to one space.
			StringTokenizer st = new StringTokenizer(param);
			int nargs = st.countTokens();
			if (nargs > 0)
			{
				boolean inquote = false;
				int argnum = 0;
				// For example, "a 'b c' d" gives the tokens a, 'b, c' and d, which produce [a, "b
				// c", d] with argnum 3. The four-slot array is then trimmed to three.
				args = new String[nargs];
				for (int i = 0; i < nargs; i++)
				{
					String arg = st.nextToken();
					if (!inquote)
					{
						// A token such as "'x'" that carries its own closing quote is taken as
						// one argument without the quotes.
						if (arg.startsWith("'"))
						{
							if (arg.length() > 1 && arg.endsWith("'"))
							{
								args[argnum++] = arg.substring(1, arg.length() - 1);
							}
							else
							{
								inquote = true;
								args[argnum] = arg.substring(1);
							}
						}
						else
						{
							args[argnum++] = arg;
						}
					}
					else
					{
						// A new opening quote while already inside quotes is only reported; the
						// token is still joined to the current argument.
						if (arg.startsWith("'"))
						{
							System.out.println("Unclosed command line argument quoting (1).");
						}
						if (arg.endsWith("'"))
						{
							inquote = false;
							args[argnum] = args[argnum] + " " + arg.substring(0, arg.length() - 1);
							argnum++;
						}
						else
						{
							args[argnum] = args[argnum] + " " + arg;
						}
					}
				}
				if (inquote)
				{
					System.out.println("Unclosed command line argument quoting (2).");
				}
				// An unclosed quoted argument is never counted in argnum, so this trim drops it.
				// For example, "a 'b c" gives [a]. Null is returned for null or whitespace-only
				// input.
				if (argnum != args.length)
				{
					String subset[] = new String[argnum];
					System.arraycopy(args, 0, subset, 0, argnum);
					args = subset;
				}
			}
		}
		return args;
	}

	public static String getArgsAsString(String[] args, String sep)
	{
		// Null gives "". For example, ["a","b"] with ", " gives "a, b".
		String str = "";
		if (null != args)
		{
			for (int i = 0; i < args.length; i++)
			{
				str = str + args[i];
				if (i < args.length - 1)
				{
					str = str + sep;
				}
			}
		}
		return str;
	}

	private static String getArgString(String[] args)
	{
		return getArgsAsString(args, ", ");
	}

	public static Frame getMasterFrame()
	{
		Frame frame = null;
		// The result is null until the first subprogram has launched and become the master.
		if ((null != m_app) && (null != m_app.m_masterSubprogram))
		{
			frame = AtHelper.getFrame(m_app.m_masterSubprogram);
		}
		return frame;
	}

	public static void displayError(Component comp, String error)
	{
		AgaApplication.displayError(comp, (String) null, error);
	}

	public static void displayError(Component comp, Throwable e, String error)
	{
		AgaApplication.displayError(comp, null, e, error);
	}

	public static void displayError(Component comp, String title, Throwable e)
	{
		AgaApplication.displayError(comp, title, e, null);
	}

	public static void displayError(Component comp, String title, String error)
	{
		AgaApplication.displayError(comp, title, null, error);
	}

	public static void displayWarning(Component comp, String error)
	{
		AgaApplication.displayWarning(comp, (String) null, error);
	}

	public static void displayWarning(Component comp, Throwable e, String error)
	{
		AgaApplication.displayWarning(comp, null, e, error);
	}

	public static void displayWarning(Component comp, String title, Throwable e)
	{
		AgaApplication.displayWarning(comp, title, e, null);
	}

	public static void displayWarning(Component comp, String title, String error)
	{
		AgaApplication.displayWarning(comp, title, null, error);
	}

	public static void displayWarning(Component comp, String title, Throwable e, String error)
	{
		// A warning is shown in exactly the same way as an error.
		AgaApplication.displayError(comp, title, e, error);
	}

	public static void displayError(Component comp, String title, Throwable e, String error)
	{
		Container parent = null;
		boolean usedDummy = false;
		try
		{
			// The parent is the master frame when there is no component, otherwise the component's
			// frame or dialog. If neither is found, the off-screen dummy frame is used.
			if (comp == null)
			{
				parent = getMasterFrame();
			}
			else
			{
				parent = AtHelper.getFrameOrDialog(comp);
			}
			if (parent == null)
			{
				parent = getDummyFrame();
				usedDummy = true;
			}
			if (title == null)
			{
				title = PvrApplication.getString(6);
			}
			if (e == null)
			{
				AgfAlert.showAlert(parent, title, error);
			}
			else
			{
				AgfAlert.showException(parent, title, error, e);
			}
		} catch (Throwable fmex)
		{
			// If showing the message fails, it is retried once over the dummy frame, unless the
			// dummy frame was already the one that failed.
			if (!usedDummy)
			{
				try
				{
					parent = getDummyFrame();
					if (e == null)
					{
						AgfAlert.showAlert(parent, title, error);
					}
					else
					{
						AgfAlert.showException(parent, title, error, e);
					}
					return;
				} catch (Throwable fmex2)
				{
					// ignore whatever happens
				}
			}
			// Put details on the console instead
			System.out.println(PvrApplication.getString(7));
			AGC.printStackTrace(e);
			String aleMessage = AgoException.getExceptionMessage(e);
			String aleHTML = AgoException.getExceptionHTML(e);
			System.out.println(PvrApplication.getString(19) + " " + error);
			System.out.println(PvrApplication.getString(20) + " " + (e == null ? null : e.getClass().getName()));
			System.out.println(PvrApplication.getString(21) + " " + aleMessage);
			if (aleHTML != null)
			{
				System.out.println(aleHTML);
			}
			System.out.println("-------------------------------");
			System.out.println(PvrApplication.getString(8));
			AGC.printStackTrace(fmex);
			String fmMessage = AgoException.getExceptionMessage(fmex);
			String fmHTML = AgoException.getExceptionHTML(fmex);
			System.out.println(PvrApplication.getString(20) + " " + fmex.getClass().getName());
			System.out.println(PvrApplication.getString(21) + fmMessage);
			if (fmHTML != null)
			{
				System.out.println(fmHTML);
			}
		}
		return;
	}

	public void showNextSubprog(AgsSubprogram top)
	{
		showSubprog(getSubprogIndex(top, 1));
	}

	public void showPrevSubprog(AgsSubprogram top)
	{
		showSubprog(getSubprogIndex(top, -1));
	}

	public boolean hasRunningSubprograms()
	{
		return (m_subprograms != null) && (m_subprograms.size() > 0);
	}

	private int getSubprogIndex(AgsSubprogram top, int delta)
	{
		// The index wraps around. For example, with three entries and top at index 2, +1 gives 0;
		// with top at index 0, -1 gives 2. A top that is not in the list (-1) gives 0 for +1 and
		// the last index for -1.
		int indx = m_subprograms.indexOf(top);
		indx += delta;
		int max = m_subprograms.size();
		if (indx < 0)
		{
			indx = max - 1;
		}
		else if (indx == max)
		{
			indx = 0;
		}
		return indx;
	}

	public void showSubprog(int indx)
	{
		showSubprog((AgsSubprogram) m_subprograms.elementAt(indx));
	}

	public void showSubprog(AgsSubprogram top)
	{
		if (null == top)
		{
			top = m_masterSubprogram;
			if (null == top)
			{
				return;
			}
		}
		// A subprogram that was taken out of the list, for example one hidden by subprogramQuit,
		// is added back and the menus are rebuilt before it is activated.
		if (!m_subprograms.contains(top))
		{
			m_subprograms.add(top);
			adjustWindowMenus();
		}
		top.activateFrame();
	}

	public boolean subprogramQuit(AgsSubprogram child, boolean hide)
	{
		m_subprograms.removeElement(child);
		adjustWindowMenus();
		// Returns false only when it hid a non-master frame. The master's frame is never hidden
		// here.
		if (hide && !child.equals(m_masterSubprogram))
		{
			Frame frame = child.getFrame();
			if (frame != null)
			{
				frame.setVisible(false);
			}
			return false;
		}
		return true;
	}

	public AgsSubprogram getMasterSubprog()
	{
		return m_masterSubprogram;
	}

	public void setMasterSubprogram(AgsSubprogram prog)
	{
		m_masterSubprogram = prog;
	}

	public boolean queryQuit()
	{
		// Subprograms are asked from the newest to the oldest, and the first one that refuses
		// stops the quit.
		for (int i = m_subprograms.size(); i-- > 0;)
		{
			AgsSubprogram child = (AgsSubprogram) m_subprograms.elementAt(i);
			if (!child.queryQuit())
			{
				return false;
			}
		}
		return true;
	}

	public void quitSubprograms()
	{
		// Iterating from the end means that removing element i during quit leaves the lower
		// indices unchanged.
		int i = m_subprograms.size();
		while (i-- > 0)
		{
			AgsSubprogram child = (AgsSubprogram) m_subprograms.elementAt(i);
			child.quit();
		}
		return;
	}

	public static void quit(int exitCode)
	{
		if (m_console != null)
		{
			m_console.quit();
		}
		// The console is closed before the JVM exits with the given code.
		m_app = null;
		System.exit(exitCode);
	}

	private AgsSubprogram _launch(AgsSubprogram subprogram, String className, String[] args, boolean masterFlag, boolean onTimerFlag, AgiMessageDisplay display) throws AgoException
	{
		boolean doFrame = true;
		AgaFrame frame = null;
		try
		{
			if (null == subprogram)
			{
				if (null == className)
				{
					return null;
				}
				subprogram = (AgsSubprogram) AGC.createObjectInstanceT(className, "com.syrorio.rt.application.AgsSubprogram");
			}
			// With -AS_NOPOPUPS, every subprogram uses the shared display instead of the caller's
			// display.
			subprogram.setMessageDisplay(m_nopopups ? m_display : display);
			// The first launch creates the list, makes the subprogram the master and creates a
			// parent frame with an empty title for its window.
			if (m_subprograms == null)
			{
				Assert.isTrue(masterFlag || onTimerFlag, "Expected First Subprogram to be master!");
				m_subprograms = new Vector();
				setMasterSubprogram(subprogram); // Keep running master copy
				frame = new AgaFrame(""); // Dummy parent frame should work
			}
			else
			{
				Assert.isFalse(masterFlag, "Only First Subprogram should be master!");
			}

			m_subprograms.addElement(subprogram);
			subprogram.setStartupInfo(masterFlag, onTimerFlag);
			subprogram.processArguments(args);
			// A frame window is made unless the launch came from the timer and the subprogram does
			// not ask for a frame in the browser. Without a frame, the subprogram is validated and
			// made visible in place.
			doFrame = !onTimerFlag || subprogram.frameWindowInBrowser();
			if (doFrame)
			{
				frame = subprogram.createFrameWindow(frame);
			}
			adjustWindowMenus();
			subprogram.startIt();
			if (doFrame)
			{
				subprogram.showSubprogramFrame(frame);
				if (frame.isShowing())
				{
					frame.toFront();
				}
			}
			else
			{
				subprogram.validate();
				subprogram.setVisible(true);
			}
			return subprogram;
		}
		catch (Exception ex)
		{
			try
			{
				if (frame != null)
				{
					frame.setBounds(-1, -1, -1, -1);
				} // make sure frame goes away
				// On failure a non-master subprogram is quit, while the master is left alone.
				if (!masterFlag)
				{
					subprogram.quit();
				}
			}
			finally
			{
				// Mask credentials before the arguments end up in the exception text
				obfuscate(args, SS_BASE64, null);
				obfuscate(args, SS_BASE64_OLD, null);
				obfuscate(args, SS_PASSWORD, null);
				obfuscate(args, SS_PASSWORD_OLD, null);
				obfuscate(args, "sess=", ";");

				// Reached only when rethrow returns normally.
				AgoException.rethrow(ex, getIC(), 4, subprogram == null ? "" : subprogram.getClass().getName(), getArgString(args));
			}
		}

		return null;
	}

	/**
	 * Token matching is case-sensitive, and only the first occurrence in each element is masked. A
	 * null array is skipped.
	 */
	private void obfuscate(String[] array, String token, String endSearch)
	{
		for (int i = 0; array != null && i < array.length; i++)
		{
			String line = array[i];
			int start = line.indexOf(token);
			if (start >= 0)
			{
				int end = -1;
				if (endSearch != null)
				{
					// The end marker is searched from just after the token.
					end = line.indexOf(endSearch, start + token.length());
				}
				if (end < 0)
				{
					end = line.length();
				}
				// Everything from just after the token up to the end marker (or to the end of the
				// string) becomes "*****". For example, "-AS_PASSWORD=abc" becomes
				// "-AS_PASSWORD=*****", and "x;sess=42;y" with end ";" becomes
				// "x;sess=*****;y".
				array[i] = line.substring(0, start + token.length()) + "*****" + line.substring(end);
			}
		}
	}

	// Adjust Window Menu items of all sub-programs (must be called even after 'masterSubprogram' has quit)
	void adjustWindowMenus()
	{
		// Entries are numbered from 1, for example "1. " followed by the title, and the list holds
		// at most 20. Every running subprogram receives the same list together with the master.
		final int MAX_ENTRIES = 20;

		int size = m_subprograms.size();
		int max = Math.min(MAX_ENTRIES, size);
		String[] nameList = new String[max];
		for (int i = 0; i < max; i++)
		{
			AgsSubprogram sub = (AgsSubprogram) m_subprograms.elementAt(i);
			StringBuffer menuName = new StringBuffer(String.valueOf(i + 1));
			menuName.append(". ");
			menuName.append(sub.getTitle());
			nameList[i] = menuName.toString();
		}

		int i = size;
		while (i-- > 0)
		{
			AgsSubprogram sub = (AgsSubprogram) m_subprograms.elementAt(i);
			sub.setWindowMenuItems(nameList, m_masterSubprogram);
		}
	}

	static final PvIC getIC()
	{
		// The value is computed once and cached; reset clears it.
		if (m_IC == null)
		{
			m_IC = PvrApplication.getIC();
		}
		return m_IC;
	}

	public final static Clipboard getClipboard()
	{
		return AtClipboard.getSystemClipboard();
	}

	public static void clearLoginInformation()
	{
		// After this, prompt shows the dialog, or fails when popups are disabled.
		m_username = null;
		m_password = null;
		m_base64 = null;
	}

	public AgoUserLoginInfo prompt(final String title, final String error, final String userName, final boolean hadMasks)
	{
		// The order of sources is: nothing during JVM shutdown, then the encoded login, then the
		// username and password pair, then an exception in no-popups mode, then the dialog.
		// hadMasks skips the stored credentials so that new ones must be entered.
		if (AGC.IN_JVM_SHUTDOWN)
		{
			return (null);
		}
		else if ((m_base64 != null) && !hadMasks)
		{
			return (new AgoUserLoginInfo(m_base64));
		}
		else if ((m_username != null) && (m_password != null) && !hadMasks)
		{
			return (new AgoUserLoginInfo(m_username, m_password));
		}
		else if (m_nopopups)
		{
			throw (new AgoApplicationException(null, PvrApplication.getIC(), 32));
		}

		Frame	parent	=	getMasterFrame();
		if (parent == null)
		{
			parent = getDummyFrame();
		}
		// An empty supplied name is replaced by the stored username to prefill the dialog.
		String username = StringMisc.isEmpty(userName) ? m_username : userName;
		String[] result = AgfLogin.showDialog(title, parent, error, username);
		if (result == null)
		{
			return null;
		}
		// Credentials entered in the dialog are kept and used by the next prompt. A cancelled
		// dialog returns null and keeps the old values.
		m_username	=	result[0];
		m_password	=	result[1];
		return (new AgoUserLoginInfo(result[0], result[1]));
	}

	private static Frame getDummyFrame()
	{
		if (m_dummyFrame == null)
		{
			// A 1x1 frame far off screen is given a native peer with addNotify so that it can
			// parent dialogs without being shown. It is created once and cached.
			m_dummyFrame = new AtFrame("");
			m_dummyFrame.setBounds(30000, 30000, 1, 1);
			m_dummyFrame.addNotify();
			m_dummyFrame.validate();
		}
		return m_dummyFrame;
	}

	static boolean popupsDisabled()
	{
		return m_nopopups;
	}

	static AgiMessageDisplay getDisplay()
	{
		return m_display;
	}

	public static void setEncodedLoginInfo(String i_base64)
	{
		m_base64=i_base64;
	}
	
	public static String getEncodedLoginInfo()
	{
		return m_base64;
	}

	public static String getUsername()
	{
		return m_username;
	}

	public static String getPassword()
	{
		return m_password;
	}

	public static void setCmdLine(AgoCmdLine cmdline)
	{
		m_cmdline = cmdline;
	}
	
	public static AgoCmdLine getCmdLine()
	{
		return m_cmdline;
	}

	public static boolean consoleEnabled()
	{
		return(!m_noconsole);
	}

	public static boolean useDevFlag()
	{
			return(m_devmode);
	}

	public static File showFileDialog(Frame parent, String titel, String initPath, boolean read)
	{
		// The dialog is modal, so the lines after setVisible run only once it closes.
		FileDialog dlg = new FileDialog(parent, titel, read ? FileDialog.LOAD : FileDialog.SAVE);
		if (!StringMisc.isEmpty(initPath))
		{
			// For example, "dir/a.txt" opens in "dir" with "a.txt" selected.
			File initFile = new File(initPath);
			dlg.setDirectory(initFile.getParent());
			dlg.setFile(initFile.getName());
		}
		dlg.setVisible(true);
		String selFile = dlg.getFile();
		String selDir = dlg.getDirectory();
		// A cancelled dialog leaves the file or directory empty, and null is returned.
		if ((StringMisc.isEmpty(selFile)) || (StringMisc.isEmpty(selDir)))
		{
			return(null);
		}
		else
		{
			return(new File(selDir, selFile));
		}
	}

	static Class lookupClass(String s)
	{
		try
		{
			return (Class) Class.forName(s);
		}
		catch (ClassNotFoundException classnotfoundexception)
		{
			// The checked exception is turned into an Error. When this runs during static
			// initialisation, it makes initialisation of the class fail.
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

}
