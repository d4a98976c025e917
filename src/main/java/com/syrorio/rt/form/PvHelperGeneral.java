package com.syrorio.rt.form;

import com.syrorio.rt.application.AgaApplication;
import com.syrorio.rt.application.AgsGeneric;
import com.syrorio.rt.application.AgsSubprogram;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtImageHelper;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiInvokeBusinessObject;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rt.util.Assert;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * PvHelperGeneral implements the required and optional methods for
 * 	general helper functionality.  PvHelperGeneral is used internally by
 * the Designer and most programmers will not need to access it.</p>
 *
 * This class is one of the "helper" objects that form designers are given
 * references to so they can access helper functionality. The properties
 * and methods in this class have broad scopes, that is, they have effects
 * for the current client.
 *
 *
 * @see AgfForm
 * @see PvHelperDialog
 */
public class PvHelperGeneral implements AgiInvokeBusinessObject
{
	// Environments this form can be running in.
	/** Indicates that the current runtime environment is the Web browser. */
	public static final int ENV_BROWSER		= 1;
	/** Indicates that the current runtime environment is the RT Application
	* {@link com.syrorio.rt.application.AgsGeneric generic}.  */
	public static final int ENV_APPLICATION	= 2;
	/** Indicates that the current runtime environment is the Designer. */
	public static final int ENV_DESIGNER	= 3;
	/** Indicates that the current runtime environment is FormTest.   */
	public static final int ENV_FORMTEST	= 4;

	/**
	 * Protected so subclasses can reach the form. Set once in the constructor and never checked
	 * for null.
	 */
	protected AgfForm m_form;

	/**
	 * Constructs a PvHelperGeneral object for the given form.

	 * @param	form	the form for which this is a helper
	 */
	public PvHelperGeneral(AgfForm form)
	{
		m_form = form;
	}

	/**
	 * Get the environment this form is running in.  This method allows a
	 * form (or bean) that is shared between clients to determine which
	 * runtime environment it is currently running in.
	 *
	 * @return the current runtime environment: <br>
	 * 			ENV_BROWSER <br>
	 * 			ENV_APPLICATION <br>
	 *			ENV_DESIGNER <br>
	 * 			ENV_FORMTEST
	 *
	 */
	public int getEnvironment()
	{
		// RT what about the other possible values?
		switch (AgsSubprogram.getEnvironment())
		{
		// The codes from AgsSubprogram are mapped by value, and 2 to 4 equal the ENV_ constants
		// they map to. Every other code, including 1, yields ENV_BROWSER.
		case 2:
			return ENV_APPLICATION;

		case 3:
			return ENV_DESIGNER;

		case 4:
			return ENV_FORMTEST;

		default:
			return ENV_BROWSER;
		}
	}

	/**
	 * Gets the arguments passed to the form.  Always returns null.
	 *
	 * @return null
	 */
	public String[]		getArguments()
	{
		// RT AvApplicationGlobals
		return null;
	}

	/**
	 * Calling this method with no arguments is the same as calling the
	 * method with a null argument.
	 *
	 * @see #invokeBusinessObject(String, Serializable)
	 *
	 * @param agent the invoke agent
	 * @return Serializable object returned from the agent method
	 * @exception Exception
	 */
	public Serializable invokeBusinessObject(String agent) throws Exception
	{
		return invokeBusinessObject(agent, null);
	}

	/**
	 * The AgsInvokeBusinessObject interface allows an object to
	 * call a server-side method during a call to a business object method.  In
	 * a client/server environment, this always invokes a method on a remote
	 * object.  The method must follow some specific rules:</p>
	 * <ul>
	 * <li> must return a Serializble object, which can be null (void method).</li>
	 * <li> the return object can optionally be an Exception (the</li>
	 * method can then "throw" the Exception returned and it will be</li>
	 * handled internally).</li>
	 * <li> if the method throws an Exception it will be caught and sent</li>
	 * 	to the client as the throwable result.</li>
	 *	<p></ul>
	 * Invoker string format is
	 * <pre>
	 * 		<i>ambryname</i>:[<i>packageName</i>.]<i>agentName</i>
	 * </pre>
	 *
	 * where <br>
	 * <i>ambryname</i> is the name of the database
	 * <br>
	 * <i>packageName</i> is the package of the agent, excluding the invoked agents path, can be empty
	 * <br>
	 * <i>agentName</i> is the name of the agent
	 *
	 * @param agent the invoke agent
	 * @param arguments the arguments to be passed to the agent.
	 *					can null if method has no arguments.
	 * @return Serializable object returned from the agent method
	 * @exception Exception
	 */
	public Serializable invokeBusinessObject(String agent, Serializable arguments)
		throws Exception
	{
		// fromServerSide is always false here. The cast throws ClassCastException if the agent
		// returns a non-Serializable object. A returned Exception is rethrown, so callers see it
		// as thrown.
		Serializable fromObj = (Serializable) invokeAgent(agent, arguments, false);
		if (fromObj instanceof Exception)
			throw (Exception) fromObj;
		return fromObj;
	}

	/**
	 * Calling this method with no arguments is the same as calling the
	 * method with a null argument.
	 *
	 * @see #invokeAgent(String, Object)
	 *
	 * @param agent the invoke agent
	 * @return Object object returned from the agent method
	 * @exception AgoUnrecoverableSystemException
	 * @exception IOException
	 */
	public Object invokeAgent(String agent)
		throws AgoUnrecoverableSystemException, IOException
	{
		return invokeAgent(agent, null);
	}

	/**
	 * The AgiInvokeBusinessObject interface allows an object to
	 * call a server-side agent as part of a client's execution of that agent.
	 * In a client/server environment, this always invokes a remote method.
	 * </p>
	 *
	 * Invoker string format is
	 * <pre>
	 * 		<i>ambryname</i>:[<i>packageName</i>.]<i>agentName</i>
	 * </pre>
	 *
	 * where <br>
	 * <i>ambryname</i> is the name of the database
	 * <br>
	 * <i>packageName</i> is the package of the agent, excluding the
	 *	invoked agents path, can be empty
	 * <br>
	 * <i>agentName</i> is the name of the agent
	 * <p>
	 *
	 * @param agent the invoke agent
	 * @param arguments the arguments to be passed to the agent.
	 *					can null if method has no arguments.
	 * @return Object object returned from the agent method
	 * @exception AgoUnrecoverableSystemException
	 * @exception IOException
	 */
	public Object invokeAgent(String agent, Object arguments)
		throws AgoUnrecoverableSystemException, IOException
	{
		return invokeAgent(agent, arguments, false);
	}

	/**
	 * @param agent the invoke agent
	 * @param arguments the arguments to be passed to the agent.
	 * @param fromServerSide invoker and agent on the server.
	 * @return Object object returned from the agent method
	 * @exception AgoUnrecoverableSystemException
	 * @exception IOException
	 */
	Object invokeAgent(String agent, Object arguments, boolean fromServerSide)
		throws AgoUnrecoverableSystemException, IOException
	{
		Object results = null;

		// Check if entire agent path name (URL) was passed in.
		URL baseURL = null;
		URL url;
		try
		{
			baseURL = m_form.getIC().getContextBase();
			String[] wb = null;
			String origAgent = agent;
			try
			{
				// If the agent string parses as a URL, it is rewritten into database:name form.
				// For example, if element 1 is "db" and element 2 is the invoked-agents path
				// followed by "pkg/Agent", the agent becomes "db:pkg.Agent".
				url = new URL(agent);
				wb = AgoURLHelper.splitWebbaseURL(url);
				String agentName = wb[2].substring(AGC.getInvokedAgentsPath().length()).replace('/', '.');
				// agent name will be one of:
				//		<dbName>:<package.path.agentName>
				//		<dbName>:<agentName>
				agent = wb[1] + ":" + agentName;
				// The base keeps only the protocol, host and port of the given URL; the invoker
				// path is added below.
				baseURL = new URL(url.getProtocol(), url.getHost(),
								  url.getPort(), "");
			}
			catch (Exception e)
			{} // assume arg1 is agent

			if (wb == null)
			{
				// A name without ':' gets the database from the context base: "Agent" becomes
				// "db:Agent". With sep at -1, substring(sep + 1) is the whole string. Names that
				// already contain ':' pass unchanged.
				int sep = agent.indexOf(':');

				if (sep == -1)
				{ // no sep char
					// build full agentName with db name and package
					//		<dbName>:<package.path.agentName>
					wb = AgoURLHelper.splitWebbaseURL(baseURL);
					agent = wb[1] + ":" + agent.substring(sep + 1);
				}
			}
			baseURL = new URL(baseURL, '/' +
				AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Invoker", "SilverStream/Invoker"));
		}
		catch (MalformedURLException murle)
		{
			throw new AgoUnrecoverableSystemException(murle, FormRsrc.getIC(), 15 /* APurmxInvalidWebbaseString */);
		}
		return AgoURLHelper.doInvokeBusinessObject(baseURL, agent, arguments, fromServerSide);
	}

	/**
	 * Displays a "wait cursor" (hour glass on Windows defaults) to show an
	 * operation is in progress.
	 */
	public void beginWaitCursor()
	{
		AtHelper.beginWaitCursor(m_form.getComponent());
	}

	/**
	 * Displays the "normal cursor" (arrow on Windows defaults) to show an
	 * operation is complete.
	 */
	public void endWaitCursor()
	{
		AtHelper.endWaitCursor(m_form.getComponent());
	}

	/**
	 * Gets the URL of the current database for the current user.
	 * This is a context-dependent URL.
	 * For example, "http://server.example:80/db".
	 *
	 * @return the URL of the current database.  URL is null if there
	 *  is an error
	 */
	public URL getDatabaseURL()
	{
		URL contextUrl = m_form.getIC().getContextBase();
		String[] wb = AgoURLHelper.splitWebbaseURL(contextUrl);
		URL url = null;
		try
		{
			url = new URL(contextUrl, '/' + wb[1] + '/');
		}
		catch (Exception e)
		{
			Assert.exception(e, "Couldn't create database URL");
		}
		return url;
	}

	/**
	 * Sets the title of the form.  In general, this will affect the
	 * form only if it is running as a dialog;  a form's title
	 * should normally be set via the RAD.
	 *
	 * @param title		a new title for this form
	 */
	public void setTitle(String title)
	{
		Window w = getWindow();
		// Only Dialog windows get the title; in every other window the call does nothing.
		if (w instanceof Dialog)
			((Dialog) w).setTitle(title);
		// There's no point in setting it on any Frame, since the Frame
		// is the enclosing Application's Frame anyway, so it would
		// just change the application's title.
	}

	/**
	 * Gets the title of the form.  In general, this will be set when
	 * the form is running as a dialog;  running from the RAD, a form is
	 * often untitled.
	 * @return	the current title of the form, or null if the run environment
	 * has no title
	 */
	public String getTitle()
	{
		Window w = getWindow();
		if (w instanceof Dialog)
			return ((Dialog) w).getTitle();
		return null;
	}

	/**
	 * Sets the icon of the form's Frame.  If different forms call this method,
	 * the "last one wins": only the current form's icon will be displayed.
	 * <p>
	 * If the form is running in the browser's master frame, this method has
	 * no effect.
	 * @param i		image to be used as the frame icon.  This image should be
	 *			16x16 pixels.
	 */
	public void setIconImage(Image i)
	{
		Frame f = getNonBrowserFrame(m_form);
		if (f != null)
		{
			// The image is fully loaded before it is set, so the frame does not receive a partly
			// loaded icon.
			AtImageHelper.waitForComplete(i, null);
			f.setIconImage(i);
		}
	}

	/**
	 * Gets the icon of the form's Frame.
	 * <p>
	 * If the form has no frame or is running in the browser's master frame,
	 * this method returns null.
	 * @return icon image.
	 */
	public Image getIconImage()
	{
		Frame f = getNonBrowserFrame(m_form);
		if (f != null)
			return f.getIconImage();
		return null;
	}

	/**
	 * Shows the console or the java console
	 * (browser java console or text frame for application.)
	 *
	 * @param show true to show console, false to hide it.
	 */
	public void showConsole(boolean show)
	{
		AgaApplication.showConsole(show);
	}

	/**
	 * Return the AgrServerSession for this form to manually
	 *  interface directly with the server.
	 *
	 * @return    session to server
	 */
	public AgrServerSession getServerSession()
	{
		AgfForm rootForm = m_form;
		AgfForm parent;
		// This is the same root walk as createFormObject. The session always comes from the root
		// form's helper, whichever form asks.
		while (true)
		{
			parent = rootForm.getParentForm();
			if (parent == null)
				break;
			rootForm = parent;
		}

		// Ask the root form's helper for the session.
		return rootForm.agGeneral.getServerSessionInternal();
	}

	/**
	 * Return the AgrServerSession for this form to manually
	 *  interface directly with the server.
	 *
	 * @return    session to server
	 */
	protected AgrServerSession getServerSessionInternal()
	{
		Container c = m_form;
		// The walk climbs the AWT parent chain until it reaches an AgsGeneric. It returns null
		// when the form is not yet inside one.
		while (!(c instanceof AgsGeneric))
		{
			c = c.getParent();
			if (c == null)
				return null;
		}
		AgsGeneric rdo = (AgsGeneric) c;
		return rdo.getServerSession();
	}

	/**
	 * Internal. Gets the Frame, but only if it is not the browser's
	 * master frame (in that case we return null).
	 */
	private Frame getNonBrowserFrame(AgfForm rootForm)
	{
		// Returns null for a form with no frame and, under ENV_BROWSER, for the master frame, so
		// icon calls leave that frame alone.
		Frame f = m_form.getFrame();
		if (f == null)
			return null;
		if ((getEnvironment() == ENV_BROWSER) &&
			(f == AgaApplication.getMasterFrame()))
		{
			return null;
		}
		return f;
	}

	/**
	 * Internal. Gets the Window in which the form is running.  This will be
	 * a Frame for applications, a NetscapeFrame for browsers, or a Dialog
	 * for dialogs.  Returns null if this hasn't been determined yet.
	 */
	protected Window getWindow()
	{
		// The search starts at the component's parent, so the component itself is never returned.
		// It ends at the first Window or at null, and casting null is allowed.
		Container c = (Container) m_form.getComponent();
		do
		{
			c = c.getParent();
		} while (!(c instanceof Window) && c != null);
		return (Window) c;
	}

}
