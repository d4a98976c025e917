/*
 * Runs a J2EE application client: parses container flags, reaches a server over the ORB and JNDI
 * (through a cluster dispatcher when one answers), and optionally performs a JAAS login. It then
 * fills the client's local JNDI environment from META-INF/runtime-descriptor.xml and reflectively
 * calls the main method of the descriptor's main class. State is shared through static fields:
 * processFlags fills credentials and switches, main sets the name prefix, and the binding helpers
 * read them. The order matters: flags, ORB start, server lookup (which yields the name prefix),
 * login configuration, login, namespace binding, and last the application's main.
 */
package com.syrorio.app;

import com.syrorio.jbroker.api.security.CSIv2.AuthCallback;
import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.jndi.AgNameClassPair;
import com.syrorio.rt.jndi.AgoAuthenticator;
import com.syrorio.rt.jndiclient.AgEnvCtx;
import com.syrorio.rt.jndiclient.AgJDBCCtx;
import com.syrorio.rt.jndiclient.AgSubEnvCtx;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgiCallbackHandlerInitializer;
import com.syrorio.rt.util.AgiRemoteDispatcher;
import com.syrorio.rt.util.AgiRemoteServer;
import com.syrorio.rt.util.AgoClientPKCS12Info;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.codec.Base64Decoder;
import com.syrorio.shr.codec.Base64FormatException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Authenticator;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.swing.ToolTipManager;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * This is the container for J2EE application client code.
 */
public class Agsj2eeClientContainer {

	/**
	 * This is the file name of the runtime descriptor. This file is resident in
	 * the META-INF directory of the path.
	 */
	public static final String RUNTIME_DESCRIPTOR_NAME = "runtime-descriptor.xml";

	/**
	 * This is the name of the META-INF directory
	 */
	public static final String META_INF_DIR = "META-INF/";

	/**
	 * This is the relative name of the runtime descriptor in the JAR file. It
	 * is "META-INF/runtime-descriptor.xml"
	 */
	public static final String RUNTIME_DESCRIPTOR = META_INF_DIR
			+ RUNTIME_DESCRIPTOR_NAME;

	/**
	 * These are the client command flags. The *_OLD versions are older
	 * aliases that are still accepted.
	 */
	protected static final String SS_ARG_START = "-as_";

	protected static final String SS_ARG_START_OLD = "-ss_";

	protected static final String SS_LOGIN = "-AS_LOGIN";

	protected static final String SS_LOGIN_OLD = "-SS_LOGIN";

	protected static final String SS_USE_SSL = "-AS_USE_SSL";

	protected static final String SS_USE_SSL_OLD = "-SS_USE_SSL";

	protected static final String META_URL = "URL";

	/**
	 * Set by "-v"; gates both dp tracing and the descriptor dump in initializeNameSpace.
	 */
	private static boolean m_verbose = false;

	/**
	 * Credentials taken from the username/password or base64 flags; main hands them to a callback
	 * handler that implements AgiCallbackHandlerInitializer.
	 */
	private static String m_usr = null, m_pwd = null;

	/**
	 * Handler built by getCallbackHandler from the descriptor and given to the LoginContext.
	 */
	private static CallbackHandler m_cbHandler = null;

	/**
	 * Login context for the "SSSWClient" entry; reset to null when login throws, so logout at the
	 * end of main runs only after a successful login.
	 */
	private static LoginContext m_lc = null;

	/**
	 * Turned on by a username flag or by -as_login/-ss_login; a base64 credential flag alone does
	 * not turn it on.
	 */
	private static boolean m_doLogin = false;

	/**
	 * Cleared by "-n"; no other code shown here reads it.
	 */
	private static boolean connectServer = true;

	/**
	 * Set by the SSL flag; main passes its negation to the ORB as ORBEnableNoProtection.
	 */
	private static boolean m_useSSL = false;

	/**
	 * Root directory handed to AgRuntime.init; the current directory unless -as_root=<dir> is
	 * given.
	 */
	private static File m_root = new File(".");

	/**
	 * Stays null until main reads the server's namespace URL and appends "#"; getInitHash depends
	 * on it being set first.
	 */
	private static String m_namePrefix = null;

	// name service port given on the command line
	private static int m_nameServicePort = -1;

	/**
	 * Returns the initial environment holding the name prefix.
	 * 
	 * @return java.util.Hashtable
	 */
	private static Hashtable getInitHash() {
		// Hashtable rejects null values, so calling this before main has set m_namePrefix would
		// throw NullPointerException; every caller in this class runs after that point.
		Hashtable ht = new Hashtable();
		ht.put("_AG_NAME_PREFIX_", m_namePrefix);
		return ht;
	}

	/**
	 * Reads container flags from the whole argument list and ignores anything it doesn't
	 * recognize. Credential, port and SSL flags match in any case. The root and certificate flags
	 * match only with the lowercase "-as_"/"-ss_" prefix, except clientcertprompt, which ignores
	 * case. The certificate flags count only while no client PKCS12 data has been set yet. When
	 * the loop ends, the collected certificate files are loaded into the shared
	 * AgoClientPKCS12Info.
	 */
	private static void processFlags(String[] args) throws Exception {
		boolean firstArg = true;
		String pkcs12file = null;
		String pkcs12pwd = null;
		String x509file = null;
		String pkcs8file = null;
		String pkcs8pwd = null;
		AgoClientPKCS12Info pkcs12info = AgoClientPKCS12Info
				.getClientPKCS12Info();
		boolean ifPKCS12Set = pkcs12info.ifSet();

		for (int i = 0; i < args.length; i++) {
			// The upper-cased copy is used only for matching; values are always cut from the
			// original argument, so case in user names and passwords is kept.
			String upperarg = args[i].toUpperCase();
			if (upperarg.startsWith("-AS_USERNAME=")
					|| upperarg.startsWith("-SS_USERNAME="))
			{
				// "-as_" and "-ss_" have the same length, so the length of "-as_USERNAME=" (13)
				// cuts the value correctly under either prefix; for example "-ss_username=joe"
				// yields "joe".
				m_usr = args[i].substring((SS_ARG_START + "USERNAME=")
						.length());
				m_doLogin = true;
			} else if (upperarg.startsWith("-AS_PASSWORD=")
					|| upperarg.startsWith("-SS_PASSWORD=")) {
				m_pwd = args[i].substring((SS_ARG_START + "PASSWORD=")
						.length());
			} else if (upperarg.startsWith("-AS_BASE64=")
					|| upperarg.startsWith("-SS_BASE64=")) {
				String base64 = args[i].substring((SS_ARG_START + "BASE64=")
						.length());
				try {
					// The decoded text is split at its first colon: "user:pa:ss" gives user "user"
					// and password "pa:ss". A bad base64 string is only printed and leaves the
					// earlier credentials as they were.
					String decoded = new Base64Decoder(base64).processString();
					m_usr = decoded.substring(0, decoded.indexOf(":"));
					m_pwd = decoded.substring(decoded.indexOf(":") + 1);
				} catch (Base64FormatException e) {
					e.printStackTrace();
				}
			} else if (upperarg.startsWith(SS_LOGIN)
					|| upperarg.startsWith(SS_LOGIN_OLD)) {
				m_doLogin = true;
			} else if (upperarg.startsWith(SS_USE_SSL)
					|| upperarg.startsWith(SS_USE_SSL_OLD)) {
				m_useSSL = true;
			} else if (args[i].equalsIgnoreCase("-n")) {
				connectServer = false;
			} else if (args[i].equalsIgnoreCase("-v")) {
				m_verbose = true;
			} else if (args[i].startsWith(SS_ARG_START + "root")
					|| args[i].startsWith(SS_ARG_START_OLD + "root")) {
				// Without "=" the flag is ignored and m_root keeps its current value.
				if (args[i].indexOf("=") != -1) {
					m_root = new File(args[i].substring(
							args[i].indexOf("=") + 1, args[i].length()));
				}
			} else if ((!ifPKCS12Set)
					&& ((args[i]
							.equalsIgnoreCase(SS_ARG_START + "clientcertprompt") || args[i]
							.equalsIgnoreCase(SS_ARG_START_OLD
									+ "clientcertprompt"))))
			{
				// Shows a prompt for a certificate file and its password; a null result (nothing
				// chosen) leaves the earlier file and password values unchanged.
				ClientCertStruct struct = ClientCertPanel.promptForCertificate();
				if (struct != null) {
					pkcs12file = struct.m_file;
					pkcs12pwd = struct.m_pass;
				}
			} else if ((!ifPKCS12Set)
					&& ((args[i].startsWith(SS_ARG_START + "pkcs12password") || args[i]
							.startsWith(SS_ARG_START_OLD + "pkcs12password")))) {
				if (args[i].indexOf("=") != -1) {
					pkcs12pwd = args[i].substring(args[i].indexOf("=") + 1,
							args[i].length());
				}
			} else if ((!ifPKCS12Set)
					&& ((args[i].startsWith(SS_ARG_START + "pkcs12file") || args[i]
							.startsWith(SS_ARG_START_OLD + "pkcs12file"))))
			{
				if (args[i].indexOf("=") != -1) {
					pkcs12file = args[i].substring(args[i].indexOf("=") + 1,
							args[i].length());
				}
			} else if ((!ifPKCS12Set)
					&& ((args[i].startsWith(SS_ARG_START + "x509file") || args[i]
							.startsWith(SS_ARG_START_OLD + "x509file"))))
			{
				if (args[i].indexOf("=") != -1) {
					x509file = args[i].substring(args[i].indexOf("=") + 1,
							args[i].length());
				}
			} else if ((!ifPKCS12Set)
					&& ((args[i].startsWith(SS_ARG_START + "pkcs8file") || args[i]
							.startsWith(SS_ARG_START_OLD + "pkcs8file"))))
			{
				if (args[i].indexOf("=") != -1) {
					pkcs8file = args[i].substring(args[i].indexOf("=") + 1,
							args[i].length());
				}
			} else if ((!ifPKCS12Set)
					&& ((args[i].startsWith(SS_ARG_START + "pkcs8password") || args[i]
							.startsWith(SS_ARG_START_OLD + "pkcs8password")))) {
				if (args[i].indexOf("=") != -1) {
					pkcs8pwd = args[i].substring(args[i].indexOf("=") + 1,
							args[i].length());
				}
			} else if (upperarg.startsWith("-AS_NAMESERVICEPORT=")
					|| upperarg.startsWith("-SS_NAMESERVICEPORT=")) {
				// "-AS_NAMESERVICEPORT=" has the same length as the -SS_ form, so either cuts the
				// same way; a non-numeric port throws NumberFormatException, which ends the
				// program through main's handler.
				m_nameServicePort = Integer.parseInt(args[i]
						.substring(("-AS_NAMESERVICEPORT=").length()));
			}
		}

		// A PKCS12 file with its password wins over the x509/pkcs8 pair; the pair is used only
		// when all three of its values are present, and with neither set nothing is loaded.
		if (pkcs12file != null && pkcs12pwd != null) {
			try {
				FileInputStream fis = new FileInputStream(pkcs12file);
				// The buffer is sized from available() and filled by a single read call.
				byte[] buf = new byte[fis.available()];
				fis.read(buf);
				pkcs12info.setPKCS12(buf, pkcs12pwd);
			} catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				// A certificate file that can't be read or loaded ends the JVM with status 0 after
				// printing the error.
				System.exit(0);
			}

		} else if (x509file != null && pkcs8file != null && pkcs8pwd != null) {
			// The certificate and the PKCS8 key are read as raw bytes and passed together with the
			// key password.
			try {
				FileInputStream fisX509 = new FileInputStream(x509file);
				byte[] bufX509 = new byte[fisX509.available()];
				fisX509.read(bufX509);

				FileInputStream fisPKCS8 = new FileInputStream(pkcs8file);
				byte[] bufPKCS8 = new byte[fisPKCS8.available()];
				fisPKCS8.read(bufPKCS8);
				pkcs12info.setPKCS12(bufX509, bufPKCS8, pkcs8pwd);
			} catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				System.exit(0);
			}
		}
	}

	/**
	 * If no login configuration with an "SSSWClient" entry is available, this
	 * method creates an AgClientLoginConfig and installs it with
	 * Configuration.setConfiguration.
	 * 
	 * @param servername
	 *            java.lang.String
	 * @param serverport
	 *            int
	 */
	private static void initializeLoginConfig(String servername, int serverport) {
		// A configuration already in place is kept only if it defines an "SSSWClient" entry; a
		// missing entry, or getConfiguration throwing, installs an AgClientLoginConfig for this
		// server and port.
		Configuration config = null;

		try {
			config = Configuration.getConfiguration();
			AppConfigurationEntry[] configEntry = config
					.getAppConfigurationEntry("SSSWClient");
			if (configEntry == null)
				config = null;
		} catch (Exception e) {
			config = null;
		}
		if (config == null)
			Configuration.setConfiguration(new AgClientLoginConfig(servername,
					serverport));
	}

	/**
	 * This is the main program. The first three non-flag arguments are
	 * positional; the first one names the server (an optional port is used
	 * as the naming service port). The remaining non-flag arguments are passed
	 * to the main class named in the runtime descriptor.
	 */
	public static void main(String[] args) {
		// The application receives every argument that doesn't start with "-as_"/"-ss_", minus the
		// first three. The first of the three names the server. Any exception up to the end of the
		// application's main is printed and ends the JVM with status -1.
		AgrServerSession session = null;
		boolean logged_in = false;

		try {
			// Flags are read before AgRuntime.init so that m_root already holds any -as_root
			// value.
			processFlags(args);

			AgRuntime.init(m_root, args, null, false);

			// Fewer than three non-flag arguments make divideJRunnerArgs throw
			// IndexOutOfBoundsException; "-n" and "-v" don't start with "-as_"/"-ss_", so they
			// count toward those three.
			JRunnerArgsStruct jrArgs = divideJRunnerArgs(args);

			String servername = jrArgs.m_positionals[0];

			if (servername.indexOf("://") != -1)
				servername = servername.substring(servername.indexOf("://") + 3);
			int idx = servername.indexOf(':');
			if (idx != -1) {
				if (m_nameServicePort == -1)
					m_nameServicePort = Integer.parseInt(servername.substring(idx + 1));
				servername = servername.substring(0, idx);
			}

			Properties orbProps = System.getProperties();

			// The ORB is configured and started before any corbaname lookup, because
			// getCorbanameUrl and the JNDI lookups below depend on it.
			orbProps.put("ORBEnableNoProtection", Misc.getBoolean(!m_useSSL)
					.toString());
			AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();
			orbS.initializeOrb(orbProps);

			// The dispatcher may pick another cluster member and returns "host" or "host:port", so
			// the port is parsed again; -1 means no port.
			servername = dispatchToServerInCluster(servername, m_nameServicePort);
			idx = servername.indexOf(':');
			int serverport;
			if (idx != -1) {
				serverport = Integer.parseInt(servername.substring(idx + 1));
				servername = servername.substring(0, idx);
			} else
				serverport = -1;

			String serverRMIName = orbS.getCorbanameUrl(servername, serverport,
					"SilverStream-Server");
			Object obj;
			AgiRemoteServer serv = null;
			InitialContext ctx = new InitialContext();
			obj = ctx.lookup(serverRMIName);

			try {
				// The Class object is looked up once and cached in remoteServerClass; a reference
				// that can't be narrowed becomes an AgoUnrecoverableSystemException.
				serv = (AgiRemoteServer) PortableRemoteObject.narrow(
						obj,
						(remoteServerClass != null) ? remoteServerClass
								: (remoteServerClass = classForName("com.syrorio.rt.util.AgiRemoteServer")));
			} catch (ClassCastException ex) {
				throw new AgoUnrecoverableSystemException(ex, PvrApp.getIC(), 11);
			}

			// The name prefix is set even when not doing a login.
			m_namePrefix = serv.getNamespaceURL() + "#";

			// Must come before the LoginContext is built, because LoginContext reads the
			// "SSSWClient" entry from the configuration installed here.
			initializeLoginConfig(servername, serverport);

			Element rtRootElement = getRuntimeDescriptor();
			// Handlers that implement AgiCallbackHandlerInitializer get the command-line
			// credentials directly; other handlers have to gather them on their own.
			m_cbHandler = getCallbackHandler(rtRootElement);
			if (m_cbHandler instanceof AgiCallbackHandlerInitializer) {
				((AgiCallbackHandlerInitializer) m_cbHandler).init(m_usr,
						m_pwd);
			}
			Subject subj = new Subject();

			m_lc = new LoginContext("SSSWClient", subj, m_cbHandler);

			// A failed login doesn't stop startup: m_lc is cleared and the application runs
			// without an authenticated subject.
			if (m_doLogin) {
				try {
					m_lc.login();
					logged_in = true;
				} catch (Exception e) {
					m_lc = null;
					// Pass on to J2EE app. client
					e.printStackTrace();
				}
			}

			// The JVM allows this factory to be set only once, so a second call in the same JVM
			// throws an Error.
			URL.setURLStreamHandlerFactory(new AgoClientURLStreamHandlerFactory());
			// register the ORB auth callback if not logged in and the callback
			// handler is not a custom initializer
			if (!logged_in
					&& !(m_cbHandler instanceof AgiCallbackHandlerInitializer)) {
				// When login failed, m_lc is null at this point and that null goes to the
				// callback.
				registerOrbAuthCallback(m_lc);
			}
			String jarname = jrArgs.m_positionals[2];
			// Runs after m_namePrefix is set, since the first binding builds the environment from
			// getInitHash.
			initializeNameSpace(rtRootElement);

			// Ensure that lightweight tooltips will be used.
			ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);

			// The main class is loaded through the context class loader and its static
			// main(String[]) gets the leftover application arguments; invoke takes the Class as
			// target, and for a static method that target is ignored.
			String className = rtRootElement.getChildTextTrim("main-class");
			ClassLoader cloader = Thread.currentThread()
					.getContextClassLoader();
			Class cl = cloader.loadClass(className);
			Class[] params = { jrArgs.m_appArgs.getClass() };
			Method m = cl.getDeclaredMethod("main", params);
			Object[] invokeArgs = { jrArgs.m_appArgs };
			m.invoke(cl, invokeArgs);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			e.printStackTrace();
			System.exit(-1);
		}

		// Runs only after the application's main returns normally, and only after a successful
		// login.
		if ((m_lc != null) && logged_in) {
			try {
				m_lc.logout();
			} catch (LoginException le) {
			}
		}
	}

	/**
	 * Splits the input array into container flags (those starting with
	 * "-as_" or "-ss_") and the remaining arguments. The first three remaining
	 * arguments become the positional arguments; the rest go to the
	 * application.
	 */
	private static JRunnerArgsStruct divideJRunnerArgs(String[] args) {
		// Any argument starting with "-as_" or "-ss_", in any case, is a container flag; the rest
		// keep their order. With "server x app.jar a b" the positionals are server, x and app.jar,
		// and the application gets [a, b].
		LinkedList appArgs = new LinkedList();
		LinkedList flags = new LinkedList();

		for (int i = 0; i < args.length; i++) {
			if (StringMisc.startsWithIgnoreCase(args[i], SS_ARG_START)
					|| StringMisc.startsWithIgnoreCase(args[i], SS_ARG_START_OLD)) {
				flags.add(args[i]);
			} else {
				appArgs.add(args[i]);
			}
		}
		// LinkedList.get throws IndexOutOfBoundsException when fewer than three non-flag arguments
		// exist.
		String[] positionals = new String[3];
		positionals[0] = (String) appArgs.get(0);
		positionals[1] = (String) appArgs.get(1);
		positionals[2] = (String) appArgs.get(2);
		appArgs.removeFirst();
		appArgs.removeFirst();
		appArgs.removeFirst();
		String[] AappArgs = new String[appArgs.size()];
		appArgs.toArray(AappArgs);
		String[] Aflags = new String[flags.size()];
		flags.toArray(Aflags);
		return new JRunnerArgsStruct(positionals, Aflags, AappArgs);
	}

	/**
	 * Returns "host" or "host:port" naming the server the client should use. With no dispatcher
	 * bound under this name it returns the given host and port unchanged. Any other lookup,
	 * version or narrowing failure propagates to main.
	 */
	private static String dispatchToServerInCluster(String servername, int port)
			throws Exception {

		Object obj = null;
		AgiRemoteDispatcher disp = null;
		int rmiPort = port;
		String retval = servername;

		if (port != -1)
			retval += ":" + port;

		String dispName = AgoOrbSingleton.getOrbSingleton().getCorbanameUrl(
				servername, rmiPort, "SilverStream-DispatcherServer");
		try {
			InitialContext ctx = new InitialContext();
			obj = ctx.lookup(dispName);
			disp = (AgiRemoteDispatcher) PortableRemoteObject.narrow(
					obj,
					(remoteDispatcherClass != null) ? remoteDispatcherClass
							: (remoteDispatcherClass = classForName("com.syrorio.rt.util.AgiRemoteDispatcher")));

			// The version check runs before chooseServer, so a mismatched client fails here rather
			// than after a server has been chosen.
			disp.versionCheck(AgVersionNumber.CUR_VALUE);
			retval = disp.chooseServer();
		} catch (NameNotFoundException nnfe) { // no dispatcher running
		}

		return retval;
	}

	private static Element getRuntimeDescriptor() throws Exception {
		// The descriptor comes from the context class loader's classpath, so
		// META-INF/runtime-descriptor.xml has to sit in a jar or directory on that path.
		ClassLoader cloader = Thread.currentThread().getContextClassLoader();
		InputStream is = cloader.getResourceAsStream(RUNTIME_DESCRIPTOR);
		if (is == null) {
			throw new IOException("XXX - Unable to find runtime descriptor");
		}
		Document rtDocument = null;
		try {
			// Parsing without validation; any JDOM error becomes an IOException that names the
			// descriptor.
			SAXBuilder builder = new SAXBuilder(false);
			rtDocument = builder.build(is);
		} catch (JDOMException ex) {
			throw new IOException(
					"XXX - Unable to parse the runtime descriptor, "
							+ RUNTIME_DESCRIPTOR + ": " + ex.getMessage());
		}
		return rtDocument.getRootElement();
	}

	private static CallbackHandler getCallbackHandler(Element rtRootElement)
			throws java.lang.ClassNotFoundException,
			java.lang.InstantiationException,
			java.lang.IllegalAccessException
	{
		// A callback-handler element names the class, loaded through the context class loader;
		// without one the default AgClientCallbackHandler is loaded with Class.forName.
		Class callbackClass = null;
		Element callbackElement = rtRootElement.getChild("callback-handler");
		if (callbackElement != null) {
			String callbackClassName = callbackElement.getText();
			ClassLoader cloader = Thread.currentThread()
					.getContextClassLoader();
			callbackClass = cloader.loadClass(callbackClassName);
		} else {
			callbackClass = Class
					.forName("com.syrorio.app.AgClientCallbackHandler");
		}

		// The class needs an accessible no-argument constructor; a class that doesn't implement
		// CallbackHandler fails with ClassCastException.
		return ((CallbackHandler) callbackClass.newInstance());
	}

	private static void registerOrbAuthCallback(LoginContext lc)
			throws com.syrorio.jbroker.api.security.SecurityException, InvalidName {
		// The ORB security layer will use this callback to get credentials tied to the given login
		// context.
		AuthCallback callback = new Agsj2eeAuthCallback(lc);
		SecurityCurrent securityCurrent = AgoOrbSingleton.getOrbSingleton()
				.getSecurityCurrent();
		securityCurrent.setAuthCallback(callback);
	}

	private static void initializeNameSpace(Element rtRootElement)
			throws Exception {

		// Walks the descriptor root's direct children in order and binds each env-entry, ejb-ref,
		// resource-env-ref and resource-ref into the local environment; any other element is
		// ignored.
		if (!AgEnvCtx.hasInit()) {
			AgEnvCtx.init(getInitHash());
		}
		if (m_verbose)
			dumpElement(rtRootElement);

		List children = rtRootElement.getChildren();
		if (children == null)
			return;

		int count = children.size();
		for (int i = 0; i < count; i++) {
			Element current = (Element) children.get(i);
			String elementName = current.getName();
			if (elementName == null)
				continue;

			if (elementName.equals("env-entry")) {
				// The value takes the declared env-entry-type; without one, the type suffix of
				// the entry name (for example "maxInteger").
				String envEntryName = current.getChildTextTrim("env-entry-name");
				String envEntryType = current.getChildTextTrim("env-entry-type");
				addJNDIEntry(envEntryName, getObjForString(envEntryType != null ? envEntryType
						: envEntryName, current.getChildTextTrim("env-entry-value")), false);
			} else if (elementName.equals("ejb-ref")) {
				// ejb-ref uses relink=true, so the ejb-link string is stored as an AgNameClassPair
				// rather than as a plain value.
				addJNDIEntry(current.getChildTextTrim("ejb-ref-name"), current
						.getChildTextTrim("ejb-link"), true);
			} else if (elementName.equals("resource-env-ref")) {
				// The two-String overload always relinks, so the JNDI name is stored as an
				// AgNameClassPair.
				addJNDIEntry(current.getChildTextTrim("resource-env-ref-name"),
						current.getChildTextTrim("resource-jndi-name"));
			} else if (elementName.equals("resource-ref")) {
				Element childDS = null;
				// A resource-ref is tried in this order: client-data-source, resource-url,
				// resource-jndi-name, mail-ref-properties; only the first child found is used, and
				// a ref with none of them binds nothing.
				if ((childDS = current.getChild("client-data-source")) != null) {
					addClientDataSource(current.getChildTextTrim("res-ref-name"),
							childDS.getChildTextTrim("jdbc-url"), childDS
									.getChildTextTrim("jdbc-driver"), childDS
									.getChildTextTrim("jdbc-username"), childDS
									.getChildTextTrim("jdbc-password"));
				} else {
					Element resourceURL;
					if ((resourceURL = current.getChild("resource-url")) != null) {
						addJNDIURLEntry(current.getChildTextTrim("res-ref-name"),
								resourceURL.getTextTrim());
					} else {
						Element resourceJNDIName;
						if ((resourceJNDIName = current.getChild("resource-jndi-name")) != null) {
							addJNDIEntry(current.getChildTextTrim("res-ref-name"),
									resourceJNDIName.getTextTrim());
						} else {
							Element mailRefProps;
							if ((mailRefProps = current.getChild("mail-ref-properties")) != null) {
								List propsList = mailRefProps.getChildren();
								Properties mailProps = new Properties();
								int numProps = propsList.size();
								// Mail properties are read as alternating key and value elements:
								// four children give two properties, while an odd count is
								// rejected with IllegalArgumentException.
								if ((numProps % 2) != 0)
									throw new IllegalArgumentException(
											"XXX - The mail reference properties"
													+ " list is improperly formed.");
								else {
									for (int j = 0; j < numProps; j += 2) {
										mailProps.put(
												((Element) propsList.get(j))
														.getTextTrim(),
												((Element) propsList
														.get(j + 1))
														.getTextTrim());
									}
									// The authenticator gets the same properties that are bound
									// together with it.
									Authenticator auth = new AgoAuthenticator(
											mailProps);
									addJNDIMailEntry(current
											.getChildTextTrim("res-ref-name"),
											mailProps, auth);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Casts and delegates; a name or value that isn't a String throws ClassCastException.
	 */
	private static void addJNDIEntry(Object name, Object obj) {
		// Delegates to the String overload.
		addJNDIEntry((String) name, (String) obj);
	}

	/**
	 * Casts only the name and passes the value through untouched.
	 */
	private static void addJNDIEntry(Object name, Object obj, boolean relink) {
		// Delegates to the String overload.
		addJNDIEntry((String) name, obj, relink);
	}

	/**
	 * The value always goes through relinking, so it is stored as an AgNameClassPair.
	 */
	private static void addJNDIEntry(String name, String obj) {
		addJNDIEntry(name, obj, true);
	}

	/**
	 * A name without "/" is bound at the top of the environment. A path such as "ejb/app/Foo" is
	 * walked token by token: "ejb" is found or added at the top, "app" is found or added under it,
	 * and "Foo" is bound in the last subcontext. With relink set, a String value is wrapped as an
	 * AgNameClassPair; anything else is stored as given. An existing name that is not a
	 * subcontext, or a failed lookup, prints the error and exits the JVM.
	 */
	private static void addJNDIEntry(String name, Object obj, boolean relink) {

		if (!AgEnvCtx.hasInit()) {
			AgEnvCtx.init(getInitHash());
		}
		if (name.indexOf("/") == -1) {
			dp("Binding " + name + " ==> " + obj);
			if (relink && (obj instanceof String))
				AgEnvCtx.add(name, new AgNameClassPair(name, (String) obj));
			else
				AgEnvCtx.add(name, obj);
		} else {
			// StringTokenizer drops empty tokens, so "/a//b" walks like "a/b"; a name such as "a/"
			// yields only "a" and just finds or creates that subcontext without binding anything.
			StringTokenizer st = new StringTokenizer(name, "/");
			AgEnvCtx ctx = new AgEnvCtx();
			AgSubEnvCtx current = null;
			boolean atFirst = true;
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				if (atFirst) {
					if (ctx.contains(s)) {
						try {
							current = (AgSubEnvCtx) ctx.lookup_Ex(s);
						} catch (Exception e) {
							System.err.println(e.getMessage());
							e.printStackTrace();
							System.exit(-1);
						}
					} else {
						current = new AgSubEnvCtx();
						dp("Adding subcontext " + s + " ==> " + ctx);
						boolean b = AgEnvCtx.add(s, current);
						dp("ctx.add(s,current): " + b);
					}
					atFirst = false;
				} else {
					// A token with none after it is the leaf name, so the value is bound here and
					// not made into a subcontext.
					if (!st.hasMoreTokens()) {
						// we just got to the name.
						dp("Binding " + s + " ==> " + obj + " in " + current);
						if (relink && (obj instanceof String))
							current.add(s, new AgNameClassPair(s, (String) obj));
						else
							current.add(s, obj);
					} else { // we're moving down the tree.
						// Missing intermediate contexts are created, so a deep path needs no
						// earlier set-up of its parents.
						if (current == null || !current.contains(s)) {
							AgSubEnvCtx temp = new AgSubEnvCtx();
							dp("Adding subcontext " + s + " ==> " + current
									+ " to " + temp);
							current.add(s, temp);
							current = temp;
						} else {
							try {
								current = (AgSubEnvCtx) current.lookup_Ex(s);
							} catch (Exception e) {
								System.err.println(e.getMessage());
								e.printStackTrace();
								System.exit(-1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the same path walk as addJNDIEntry, but the leaf is stored as a URL resource.
	 */
	private static void addJNDIURLEntry(String name, String url)
			throws java.lang.Exception {

		if (!AgEnvCtx.hasInit()) {
			AgEnvCtx.init(getInitHash());
		}
		if (name.indexOf("/") == -1) {
			dp("Binding " + name + " ==> " + url);
			AgEnvCtx.addURLResource(name, url);
		} else {
			StringTokenizer st = new StringTokenizer(name, "/");
			AgEnvCtx ctx = new AgEnvCtx();
			AgSubEnvCtx current = null;
			boolean atFirst = true;
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				if (atFirst) {
					if (ctx.contains(s)) {
						try {
							current = (AgSubEnvCtx) ctx.lookup_Ex(s);
						} catch (Exception e) {
							System.err.println(e.getMessage());
							e.printStackTrace();
							System.exit(-1);
						}
					} else {
						current = new AgSubEnvCtx();
						dp("Adding subcontext " + s + " ==> " + ctx);
						boolean b = AgEnvCtx.add(s, current);
						dp("ctx.add(s,current): " + b);
					}
					atFirst = false;
				} else {
					if (!st.hasMoreTokens()) {
						// we just got to the name.
						dp("Binding " + s + " ==> " + url + " in " + current);
						current.addURLResource(s, url);
					} else { // we're moving down the tree.
						if (current == null || !current.contains(s)) {
							AgSubEnvCtx temp = new AgSubEnvCtx();
							dp("Adding subcontext " + s + " ==> " + current
									+ " to " + temp);
							current.add(s, temp);
							current = temp;
						} else {
							try {
								current = (AgSubEnvCtx) current.lookup_Ex(s);
							} catch (Exception e) {
								System.err.println(e.getMessage());
								e.printStackTrace();
								System.exit(-1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the same path walk as addJNDIEntry, but the leaf is stored as a mail resource built
	 * from the properties and the authenticator.
	 */
	private static void addJNDIMailEntry(String name, Properties props,
			Authenticator auth) {
		if (!AgEnvCtx.hasInit()) {
			AgEnvCtx.init(getInitHash());
		}
		if (name.indexOf("/") == -1) {
			AgEnvCtx.addMailResource(name, props, auth);
		} else {
			StringTokenizer st = new StringTokenizer(name, "/");
			AgEnvCtx ctx = new AgEnvCtx();
			AgSubEnvCtx current = null;
			boolean atFirst = true;
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				if (atFirst) {
					if (ctx.contains(s)) {
						try {
							current = (AgSubEnvCtx) ctx.lookup_Ex(s);
						} catch (Exception e) {
							System.err.println(e.getMessage());
							e.printStackTrace();
							System.exit(-1);
						}
					} else {
						current = new AgSubEnvCtx();
						dp("Adding subcontext " + s + " ==> " + ctx);
						boolean b = AgEnvCtx.add(s, current);
						dp("ctx.add(s,current): " + b);
					}
					atFirst = false;
				} else {
					if (!st.hasMoreTokens()) {
						current.addMailResource(s, props, auth);
					} else { // we're moving down the tree.
						if (current == null || !current.contains(s)) {
							AgSubEnvCtx temp = new AgSubEnvCtx();
							dp("Adding subcontext " + s + " ==> " + current
									+ " to " + temp);
							current.add(s, temp);
							current = temp;
						} else {
							try {
								current = (AgSubEnvCtx) current.lookup_Ex(s);
							} catch (Exception e) {
								System.err.println(e.getMessage());
								e.printStackTrace();
								System.exit(-1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Binds the resource-ref name to a canonical "JDBC..." name and registers the JDBC connection
	 * details with AgJDBCCtx under the name's last path segment.
	 */
	private static void addClientDataSource(String name, String jdbcURL,
			String driver, String username, String password) throws Exception {
		dp("addClientDataSource: name is " + name + ", jdbcURL is " + jdbcURL
				+ ", driver is " + driver + ", username is " + username);
		// The trace shows only whether a password was given, never the password itself.
		if (password == null)
			dp("addClientDataSource: password is null");
		else
			dp("addClientDataSource: password is not null");

		// build the canonical name, always starting with "JDBC"
		String canonicalName = name;
		// "jdbc/Orders" becomes "JDBC/Orders", "JDBC/Orders" is kept as is, and "Orders" becomes
		// "JDBC/Orders".
		if (name.startsWith("JDBC") || name.startsWith("jdbc")) {
			if (name.startsWith("jdbc"))
				canonicalName = "JDBC" + name.substring(4);
		} else
			canonicalName = "JDBC" + "/" + name;

		// With relink set, the original name is bound to an AgNameClassPair that points at the
		// canonical name.
		addJNDIEntry(name, canonicalName, true);

		// "jdbc/Orders" registers the connection under "Orders"; a name without "/" is used whole.
		String jdbcName = name;
		if (name.indexOf("/") != -1)
			jdbcName = name.substring(name.lastIndexOf("/") + 1);

		AgJDBCCtx.bind(jdbcName, jdbcURL, driver,
				username, password);
	}

	/**
	 * Picks the wrapper type by the suffix of the type text, either a declared "java.lang.Integer"
	 * or a name such as "maxInteger". So ("java.lang.Integer", "42") gives Integer 42, and an
	 * unknown suffix returns the value as a String. A number that doesn't parse throws
	 * NumberFormatException, and Boolean gives true only for "true" in any case.
	 */
	private static Object getObjForString(String obj, String val) {
		if (obj.endsWith("String")) {
			return val;
		}
		if (obj.endsWith("Byte")) {
			return new Byte(val);
		}
		if (obj.endsWith("Integer")) {
			return new Integer(val);
		}
		if (obj.endsWith("Long")) {
			return new Long(val);
		}
		if (obj.endsWith("Boolean")) {
			return new Boolean(val);
		}
		if (obj.endsWith("Double")) {
			return new Double(val);
		}
		if (obj.endsWith("Short")) {
			return new Short(val);
		}
		if (obj.endsWith("Float")) {
			return new Float(val);
		}
		return val;
	} // end getObjForString()

	/**
	 * Verbose trace output; every line is prefixed so container messages can be told apart from
	 * application output.
	 */
	private static void dp(String s) {
		if (m_verbose)
			System.out.println("J2EEClientContainer: " + s);
	}

	/**
	 * Prints the element as indented XML (two spaces) to standard output; an output error is
	 * ignored silently.
	 */
	public static void dumpElement(Element element) {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream(
					512);
			XMLOutputter xout = new XMLOutputter(org.jdom.output.Format.getPrettyFormat().setIndent("  "));
			xout.output(element, bout);
			System.out.println(new String(bout.toByteArray()));
		} catch (IOException ex) {
		}
	}

	/**
	 * Cache filled lazily by main for the narrow call, so the class is resolved at most once.
	 */
	static Class remoteServerClass;

	/**
	 * Cache filled lazily by dispatchToServerInCluster for the same purpose.
	 */
	static Class remoteDispatcherClass;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the inline lazy
	 * assignments don't need a try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
