package com.syrorio.rt.form;

import com.syrorio.rt.application.AgaDialog;
import com.syrorio.rt.application.AgaFrame;
import com.syrorio.rt.application.AgaWindow;
import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreHTTP;

import java.awt.Color;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

/**
 * PvHelperDialog implements the required and optional methods
 * for invoking dialog forms. PvHelperDialog is used internally
 * by the Designer and most programmers will not need to access it.
 *
 *
 * This class is one of the "helper" objects that form designers are given
 * references to so they can access helper functionality. The properties
 * and methods in this class have broad scopes, that is, they have effects
 * for the current client.
 *
 *
 * @see AgfForm
 * @see PvHelperGeneral
 */
public class PvHelperDialog
{
	/** Indicates form type.  See {@link #showForm(String, String, String, String, Hashtable, int, boolean, int, int) showForm}. */
	public static final int	FORM_MODAL		= 1;
	/** Indicates form type.  See {@link #showForm(String, String, String, String, Hashtable, int, boolean, int, int) showForm}. */
	public static final int	FORM_MODELESS	= 2;
	/** Indicates form type.  See {@link #showForm(String, String, String, String, Hashtable, int, boolean, int, int) showForm}. */
	public static final int	FORM_FRAME		= 3;
	/** Indicates form type.  See {@link #showForm(String, String, String, String, Hashtable, int, boolean, int, int) showForm}. */
	private static final int	FORM_POPUP		= 4;

	/**
	 * The form this helper serves. Window lookups, wait cursors, the context base and the
	 * root-form walk all start here. It is set once and never checked for null.
	 */
	private AgfForm		m_form		= null;

	/**
	 * Constructs a PvHelperDialog object for the given form.
	 *
	 * @param	form	the form for which this is a helper
	 */
	protected PvHelperDialog(AgfForm form)
	{
		m_form = form;
	}

	/**
	 * Displays a modal dialog for the given message.
	 *
	 * @param	message	the text of the message to be displayed.  May
	 * 		contain carriage return characters.
	 */
	public void showMessage(String message)
	{
		// Every alert in this class is owned by the Window that encloses this form's component,
		// which need not be a Frame.
		AgfAlert.showAlert(getFrame(), message);
	}

	/**
	 * Displays a modal dialog for the given message.
	 *
	 * @param	message	the text of the message to be displayed.  May
	 * 		contain carriage return characters.
	 * @param	title	the text of the title for the dialog
	 */
	public void showMessage(String message, String title)
	{
		AgfAlert.showAlert(getFrame(), title, message);
	}

	/**
	 * Displays an OK-cancel dialog for the given message.
	 *
	 * @param	message	the text of the message to be displayed.  May
	 * 		contain carriage return characters.
	 * @param	title	the text of the title for the dialog
	 * @return	<code>true</code> for "OK" and <code>false</code> for "Cancel"
	 */
	public boolean showMessageOKCancel(String message, String title)
	{
		return AgfAlert.showOKCancelAlert(getFrame(), title, message);
	}

	/**
	 * Displays a yes-no dialog for the given message.
	 *
	 * @param	message	the text of the message to be displayed.  May
	 * 		contain carriage return characters.
	 * @param	title	the text of the title for the dialog
	 * @return	<code>true</code> for "Yes" and <code>false</code> for "No".
	 */
	public boolean showMessageYesNo(String message, String title)
	{
		return AgfAlert.showYesNoAlert(getFrame(), title, message);
	}

	/**
	 * Displays a yes-no-cancel dialog for the given message.
	 *
	 * @param	message	the text of the message to be displayed.  May
	 * 		contain carriage return characters.
	 * @param	title	the text of the title for the dialog
	 * @return	<code>true</code> for "Yes", <code>false</code> for "No" and
	 *		<code>null</code> for "Cancel"
	 */
	public Boolean showMessageYesNoCancel(String message, String title)
	{
		return AgfAlert.showYesNoCancelAlert(getFrame(), title, message);
	}

    /**
     * Displays a yes-all-no-cancel dialog for the given message.
     *
     * @param   message the text of the message to be displayed. May contain
     * carriage return characters.
     * @param   title   the text of the title for the dialog
     * @return  a string denoting the button pressed.
     */
    public String showMessageYesAllNoCancel(String message, String title)
    {
        return AgfAlert.showYesAllNoCancelAlert(getFrame(), title, message);
    }

	/**
	 * Displays a modal dialog for the given exception
	 *
	 * @param	e	the exception to be displayed
	 */
	public void displayError(Throwable e)
	{
		// Only the title is looked up here; the two-argument overload does the display.
		String title = GC.getString(1);
		displayError(title, e);
	}

	/**
	 * Displays a modal dialog for the given exception
	 *
	 * @param	title	the text of the title for the dialog
	 * @param	e	the exception to be displayed
	 */
	public void displayError(String title, Throwable e)
	{
		AgfAlert.showException(getFrame(), title, null, e);
	}

	/**
	 * <b>This method is public only so that the Designer can access it.
	 * Application programmers should not use it directly.  Use
	 * {@link #showFormDialog(String, String, String, String, Hashtable) showFormDialog} or
	 * {@link #showFormDialog(String, String, Hashtable) showFormDialog}.</b>
	 * <p>
	 * Shows a dialog form. The caller specifies a URL fragment and a
	 * hashtable of arguments; this method creates a runtime form object and
	 * passes the argument hashtable to the runtime form's
	 * <code>init()</code> method. The URL fragment must be relative to
	 * the start path of the forms tree on this server (see note below).  If
	 * the specified form is contained in a package, the URL fragment must
	 * include the package name.
	 * <p>
	 * Note that the caller may specify mode as {@link #FORM_MODAL FORM_MODAL},
	 * {@link #FORM_MODELESS FORM_MODELESS} or {@link #FORM_FRAME FORM_FRAME};
	 * an unknown value will cause an exception.  For a modeless dialog the
	 * dialog will be popped up and execution will continue on the
	 * caller's thread.  It is the caller's responsibility to retrieve the
	 * result (if needed) and close the dialog at the proper time.
	 * <p>
	 * Parameter passing conventions for dialog forms require that the caller
	 * closes a modeless dialog when the result information is no longer
	 * needed, not necessarily when the event occurs on the dialog itself.
	 * For example, a "Save" button on a modal dialog causes any data
	 * entered by the user to be saved and closes the dialog at the end of
	 * the button event method.  A "Save" button on a modeless dialog also
	 * causes the data to be saved, but it is the caller's responsibility to
	 * do whatever is necessary to close the dialog from within the caller's
	 * methods.
	 * <p>
	 * <b>Note: </b> although form URL fragments specified in the call need
	 * not match the case of the file name on the server, the path part of
	 * the fragment must match the case of the directory exactly.
	 *
	 * @param	title	the text of the title for the dialog
	 * @param	formName	URL fragment of the form to be loaded
	 * @param	query	NQL string for selecting entries
	 * used when the form is loaded
	 * @param	orderBy	NQL string for ordering entries
	 * @param	argTable	table of arguments passed to the form
	 * @param	mode	a constant that indicates whether the dialog
	 * is modal or modeless
	 * @param	flagSizable	indicates whether the dialog can be resized
	 * @param	location	the location on screen of the dialog
	 * @param	size		the size of the dialog
	 * @return	null if the form could not be created; the form object for
	 * modeless dialogs; on return from a modal dialog,
	 * the return value is whatever was set by a result method of the dialog
	 * form. If the dialog is canceled, the return value is null.
	 * @exception	AgoUnrecoverableSystemException
	 * @exception	AgoSecurityException
	 * @exception	IOException
	 */
	public Object showForm(String title, String formName, String query, String orderBy,
						   Hashtable argTable, int mode, boolean flagSizable,
						   int location, int size)
		throws AgoUnrecoverableSystemException, AgoSecurityException, IOException
	{
		// The form is fetched from the server before the mode is checked. An unknown mode is
		// rejected by the overload below only after that request has run.
		AgfForm dialogForm = getForm(formName, query, orderBy, argTable);
		// createFormObject returns null, not an exception, in several cases: the root form has no
		// suitable data store, the server sends no class name, or instantiation fails for a reason
		// other than ClassNotFoundException.
		if (dialogForm == null)
			return null;
		return showForm(title, dialogForm, mode, flagSizable, location, size);
	}

	/**
	 * Shows a dialog form. The caller specifies a URL fragment and a
	 * hashtable of arguments; this method creates a runtime form object and
	 * passes the argument hashtable to the runtime form's
	 * <code>init()</code> method. The URL fragment must be relative to
	 * the start path of the forms tree on this server (see note below).  If
	 * the specified form is contained in a package, the URL fragment must
	 * include the package name.
	 * <p>
	 * <b>Note: </b>Although form URL fragments specified in the call need
	 * not match the case of the file name on the server, the path part of
	 * the fragment must match the case of the directory exactly.
	 *
	 * @param	title	the text of the title for the dialog
	 * @param	formName	URL fragment of the form to be loaded
	 * @param	query	NQL string for selecting entries
	 * used when the form is loaded
	 * @param	orderBy	NQL string for ordering entries
	 * @param	argTable	table of arguments passed to the form
	 * @return	the result of the dialog
	 * @exception	AgoUnrecoverableSystemException
	 * @exception	AgoSecurityException
	 * @exception	IOException
	 */
	public Object showFormDialog(String title, String formName,
								String query, String orderBy, Hashtable argTable)
		throws AgoUnrecoverableSystemException, AgoSecurityException, IOException
	{
		// The -1 location and size values go unchanged to AgaDialog.showComponent, and the dialog
		// is not resizable.
		return showForm(title, formName, query, orderBy, argTable,
						FORM_MODAL, false, -1, -1);
	}

	/**
	 * Shows a dialog form. The caller specifies a URL fragment and a
	 * hashtable of arguments; this method creates a runtime form object and
	 * passes the argument hashtable to the runtime form's
	 * <code>init()</code> method. The URL fragment must be relative to
	 * the start path of the forms tree on this server (see note below).  If
	 * the specified form is contained in a package, the URL fragment must
	 * include the package name.
	 * <p>
	 * <b>Note: </b>Although form URL fragments specified in the call need
	 * not match the case of the file name on the server, the path part of
	 * the fragment must match the case of the directory exactly.
	 *
	 * @param	title	the text of the title for the dialog
	 * @param	formName	URL fragment of the form to be loaded
	 * @param	argTable	table of arguments passed to the form
	 * @return	the result of the dialog
	 * @exception	AgoUnrecoverableSystemException
	 * @exception	AgoSecurityException
	 * @exception	IOException
	 */
	public Object showFormDialog(String title, String formName, Hashtable argTable)
		throws AgoUnrecoverableSystemException, AgoSecurityException, IOException
	{
		return showForm(title, formName, null, null, argTable, FORM_MODAL,
						false, -1, -1);
	}

	/**
	 * Shows a dialog form. The caller specifies a URL fragment and a
	 * hashtable of arguments; this method creates a runtime form object and
	 * passes the argument hashtable to the runtime form's
	 * <code>init()</code> method. The URL fragment must be relative to
	 * the start path of the forms tree on this server (see note below).  If
	 * the specified form is contained in a package, the URL fragment must
	 * include the package name.
	 * <p>
	 * <b>Note: </b> Although form URL fragments specified in the call need
	 * not match the case of the file name on the server, the path part of
	 * the fragment must match the case of the directory exactly.
	 *
	 * @param	title	the text of the title for the dialog
	 * @param	formName	URL fragment of the form to be loaded
	 * @return	the result of the dialog
	 * @exception	AgoUnrecoverableSystemException
	 * @exception	AgoSecurityException
	 * @exception	IOException
	 */
	public Object showFormDialog(String title, String formName)
		throws AgoUnrecoverableSystemException, AgoSecurityException, IOException
	{
		return showForm(title, formName, null, null, null, FORM_MODAL,
						false, -1, -1);
	}

	/**
	 * <b>This method is public only so that the Designer can access it.
	 * Application programmers should not use it directly.  Use
	 * {@link #showFormDialog(String, AgfForm) showFormDialog} instead. </b>
	 * <p>
	 * @param	title	the text of the title for the dialog
	 * @param	dialogForm	the runtime form object for the proposed dialog
	 * @param	mode	a constant that indicates whether the dialog is modal
	 * or modeless
	 * <br>        FORM_MODAL
	 * <br>        FORM_MODELESS
	 * <br>        FORM_FRAME
	 * <br>        FORM_POPUP
	 * @param	flagSizable	indicates whether the dialog can be resized
	 * @param	location	the location on screen of the dialog
	 * @param	size	the size of the dialog
	 * @return	the form object for modeless dialogs; on return from a modal dialog,
	 * the return value is whatever was set by a result method of the dialog
	 * form. If the dialog is canceled, the return value is null.
	 */
	public Object showForm(String title, AgfForm dialogForm, int mode,
						   boolean flagSizable, int location, int size)
	{
		// We need the frame of the "top" form, not this dialog.  The dialog
		// may have a frame of its own, but it may also be a JDialog or a
		// dialog inside a frame.
		Frame frame = m_form.getFrame();
		// Only FORM_MODAL returns the dialog's result. The other modes return the form itself, so
		// the caller can read its result and close it later. FORM_POPUP is private, but any caller
		// passing its value still reaches that case.
		switch (mode)
		{
		case FORM_MODAL:
			return AgaDialog.showComponent(frame, dialogForm, null,
										   title, true, flagSizable, location,
										   size);

		case FORM_MODELESS:
			AgaDialog.showComponent(frame, dialogForm, null,
									title, false, flagSizable, location, size);
			// RT ? I guess we should return the form object
			return dialogForm;

		case FORM_FRAME:
			// A null owner means the frame is not tied to the top form's frame, unlike the dialog
			// and popup cases.
			AgaFrame.showComponent(null, dialogForm, title,
									flagSizable, location, size);
			// RT ? I guess we should return the form object
			return dialogForm;

		case FORM_POPUP:
			AgaWindow.showInWindow(frame, null, dialogForm,
									location, size);
			// RT ? I guess we should return the form object
			return dialogForm;

		default:
			// This method declares no checked exceptions, so this exception must be unchecked and
			// reaches callers without a throws clause.
			throw new AgoApplicationException(null, FormRsrc.getIC(), 10 /* APurmxInvalidFormType */);
		}
	}

	/**
	 * Shows a dialog form. The caller specifies a URL fragment and a
	 * hashtable of arguments; this method creates a runtime form object and
	 * passes the argument hashtable to the runtime form's
	 * <code>init()</code> method. The URL fragment must be relative to
	 * the start path of the forms tree on this server (see note below).  If
	 * the specified form is contained in a package, the URL fragment must
	 * include the package name.
	 * <p>
	 * <b>Note: </b>Although form URL fragments specified in the call need
	 * not match the case of the file name on the server, the path part of
	 * the fragment must match the case of the directory exactly.
	 *
	 * @param	title	the text of the title for the dialog
	 * @param	dialogForm	the runtime form object for the proposed dialog
	 * @return	the result of the dialog
	 */
	public Object showFormDialog(String title, AgfForm dialogForm)
	{
		return showForm(title, dialogForm, FORM_MODAL, false, -1, -1);
	}

	/**
	 * <b>This method should not be called by applications.  It exists in
	 * the RT to support the form designer. </b>
	 * <p>
	 * Retrieves a form object.  The caller specifies a URL fragment and a
	 * hashtable of arguments; this method generates an instance of the
	 * specified form, passes the argument hashtable to the runtime form's
	 * <code>init()</code> method, and returns the runtime form object.
	 * The URL fragment should be relative to the start path of the forms
	 * tree on this server; for example, "forms/foo.jfm".
	 * @param	formName	URL fragment of the form to be loaded
	 * @param	query	a valid NQL query string
	 * @param	orderBy	a valid NQL orderBy string
	 * @param	argTable	table of arguments passed to the form
	 * @return	the runtime form object
	 * @exception	AgoUnrecoverableSystemException
	 * @exception	AgoSecurityException
	 * @exception	IOException
	 */
	public AgfForm getForm(String formName, String query, String orderBy,
											Hashtable argTable)
		throws AgoUnrecoverableSystemException, AgoSecurityException, IOException
	{
		try
		{
			// The wait cursor begins before path resolution. The finally block ends it on every
			// exit, including the wrapped MalformedURLException and any exception from
			// createFormObject.
			AtHelper.beginWaitCursor(m_form.getComponent());

			PvIC ic = m_form.getIC();
			// All form URL fragments are relative to the FORMS_PATH.
			// The FORMS_PATH is prepended here.
			String formsPath = AGC.getFormsPath();
			// formName is replaced by the resolved resource path. That resolved name, not the
			// caller's fragment, is what createFormObject sends to the server as refurl.
			formName = ic.getResourcePath(formName, formsPath);

			// Create the form object.
			URL formPathURL = null;
			try
			{
				// The name is resolved against the context base. A malformed result is rethrown as
				// AgoUnrecoverableSystemException rather than IOException.
				formPathURL = new URL(ic.getContextBase(), formName);
			}
			catch (MalformedURLException murle)
			{
				throw new AgoUnrecoverableSystemException(murle, FormRsrc.getIC(), 6 /* APurmxGeneral */);
			}
			// Element 1 of the split web-base URL becomes the formPath handed to initAsPopupForm.
			String formPath = AgoURLHelper.splitWebbaseURL(formPathURL)[1];
			return createFormObject(formName, formPath, argTable, query, orderBy);
		}
		finally
		{
			AtHelper.endWaitCursor(m_form.getComponent());
		}
	}

	/**
	 * <b>This method should not be called by applications.  It exists in
	 * the RT to support the form designer. </b>
	 * <p>
	 * Retrieves a form object.  The caller specifies a URL fragment and a
	 * hashtable of arguments; this method generates an instance of the
	 * specified form, passes the argument hashtable to the runtime form's
	 * <code>init()</code> method, and returns the runtime form object.
	 * The URL fragment should be relative to the start path of the forms
	 * tree on this server; for example, "forms/foo.jfm".
	 * @param	formName	URL fragment of the form to be loaded
	 * @param	argTable	table of arguments passed to the form
	 * @return	the runtime form object
	 * @exception	AgoUnrecoverableSystemException
	 * @exception	AgoSecurityException
	 * @exception	IOException
	 */
	public AgfForm getForm(String formName, Hashtable argTable)
		throws AgoUnrecoverableSystemException, AgoSecurityException, IOException
	{
		return getForm(formName, null, null, argTable);
	}

	/**
	 * <b>This method should not be called by applications.  It exists in
	 * the RT to support the form designer. </b>
	 * <p>
	 * Retrieves a form object.  The caller specifies a URL fragment and a
	 * hashtable of arguments; this method generates an instance of the
	 * specified form, passes the argument hashtable to the runtime form's
	 * <code>init()</code> method, and returns the runtime form object.
	 * The URL fragment should be relative to the start path of the forms
	 * tree on this server; for example, "forms/foo.jfm".
	 * @param	formName	URL fragment of the form to be loaded
	 * @return	the runtime form object
	 * @exception	AgoUnrecoverableSystemException
	 * @exception	AgoSecurityException
	 * @exception	IOException
	 */
	public AgfForm getForm(String formName)
		throws AgoUnrecoverableSystemException, AgoSecurityException, IOException
	{
		return getForm(formName, null, null, null);
	}

	/**
	 * Gets the relevant Window for this dialog.
	 */
	private Window getFrame()
	{
		// This returns a Window, not necessarily a Frame, so alerts can be owned by a Dialog.
		return AtHelper.getWindow(m_form.getComponent());
	}

	/**
	 * Creates the runtime form object for a popup form.
	 * <p>
	 */
	private AgfForm createFormObject(String formname, String formPath,
									 Hashtable argTable, String query,
									 String orderBy)
		throws AgoUnrecoverableSystemException, AgoSecurityException, IOException
	{
		/* The top-level form (parent null) holds the TDS that contains the
		* URL for the root catalog (full path up to and including the
		* database.  So that's where we go for the name of the database
		* catalog.
		*/
		AgfForm form = m_form;
		// The loop stops at the first form whose parent is null. That root is also passed as the
		// first argument to initAsPopupForm below.
		AgfForm parent;
		while (true)
		{
			parent = form.getParentForm();
			if (parent == null)
				break;
			form = parent;
		}

		TableDataStore tds = form.getTableDataStore();
		if (tds == null)
		{
			// RT hardcoded text
			Assert.condition("Can't create popup: Top level form not initialized.");
			return null;
		}

		AgiDataSource dataSource = tds.getDataSource();
		if ((dataSource == null) || !(dataSource instanceof TableDataStoreHTTP))
		{
			Assert.condition("Can't create popup: Top level form initialized incorrectly.");
			return null;
		}

		// Both the request URL and refUrl are built on the root data source's download URL.
		String catalogName = ((TableDataStoreHTTP) dataSource).getDownloadURL();
		if (catalogName == null)
		{
			Assert.condition("Can't create popup: Top level form initialized empty.");
			return null;
		}

		/* Create a ref form.
		*/
		String refName = "RefForm" + System.currentTimeMillis();
		String refUrl = catalogName + "/" + refName;

		/* Get an object instance from the agent.
		*/
		String req = catalogName + "?";
		// For example, catalog "C", form "f.jfm", refName "RefForm123" and query "x" give
		// "C?refurl=f.jfm&refname=RefForm123&query=x". The '?' is always appended, so the download
		// URL must not already carry a query string.
		req += ("refurl" + "=" + AgoHTTPHelper.escape(formname) + "&");
		req += "refname" + "=" + AgoHTTPHelper.escape(refName);
		// The optional parameters are added only when Misc.emptyString reports a value; otherwise
		// they are left out of the request entirely.
		if (!Misc.emptyString(query))
			req += ("&" + "query" + "=" + AgoHTTPHelper.escape(query));
		if (!Misc.emptyString(orderBy))
			req += ("&" + "order-by" + "=" + AgoHTTPHelper.escape(orderBy));
		URL reqUrl = new URL(req);

		/* After sending the request we need to send a postfix token.
		*/
		URLConnection urlConn = reqUrl.openConnection();
		// getOutputStream throws ProtocolException unless doOutput is set first, and for HTTP this
		// turns the request into a POST.
		urlConn.setDoOutput(true);
		OutputStream os = null;
		InputStream in = null;
		InputStreamReader ir = null;
		BufferedReader br = null;
		String formClassName = null;
		int token = 0;
		try
		{
			os = urlConn.getOutputStream();
			// write(int) sends the low byte, so the body is a single zero byte. It must be written
			// and the stream closed before getInputStream sends the request.
			os.write(token);
			os.flush();
			os.close();
			// Clearing os keeps the finally block from closing the stream a second time.
			os = null;
			in = urlConn.getInputStream();
			// The response is checked for a server error before its first line is taken as a class
			// name.
			AgoURLHelper.checkForServerError(reqUrl, urlConn, in, null, 26 /* APurmxReadingResponse */);
			ir = new InputStreamReader(in);
			br = new BufferedReader(ir);
			// Only the first line is used. A null here means an empty response, and the method
			// then returns null.
			formClassName = br.readLine();
		}
		finally
		{
			// The nested finally blocks make each close run even if an earlier one throws, in the
			// order output, reader, stream reader, input.
			try
			{
				if (os != null)
				{
					os.close();
				}
			}
			finally
			{
				try
				{
					if (br != null)
					{
						br.close();
					}
				}
				finally
				{
					try
					{
						if (ir != null)
						{
							ir.close();
						}
					}
					finally
					{
						if (in != null)
						{
							in.close();
						}
					}
				}
			}
		}

		if (formClassName == null)
			return null;
		// Instantiation goes through the helper held in m_form.agDialog rather than this object,
		// so an override of createObjectInstance applies only through that field.
		Object obj = m_form.agDialog.createObjectInstance(catalogName, formClassName);
		if (obj == null)
			return null;
		// A loaded class that is not an AgfForm raises a ClassCastException with no message.
		if (!(obj instanceof AgfForm))
			throw new ClassCastException();

		AgfForm popupForm = (AgfForm) obj;
		try
		{
			// The root form and the requesting form are passed separately, root first. Any
			// exception from initialization is wrapped as AgoUnrecoverableSystemException.
			popupForm.initAsPopupForm(form, this.m_form, formPath, argTable, refName, refUrl);
		}
		catch (Exception e)
		{
			throw new AgoUnrecoverableSystemException(e, FormRsrc.getIC(), 6 /* APurmxGeneral */);
		}
		return popupForm;
	}

	/**
	 * Instantiates a form, using the form's class loader if there is one.
	 */
	protected Object createObjectInstance(String catalog, String formClassName)
		throws AgoUnrecoverableSystemException
	{
		try
		{
			// Forms are loaded through the loader of the requesting form's class. A null loader
			// falls back to AGC with the class name given for both arguments.
			ClassLoader cl = m_form.getClass().getClassLoader();
			if (cl == null)
				return AGC.createObjectInstance(formClassName, formClassName);
			// newInstance needs an accessible no-argument constructor. Failures land in the catch
			// below.
			return cl.loadClass(formClassName).newInstance();
		}
		catch (Exception e)
		{
			AGC.printStackTrace(e);
			// Only ClassNotFoundException escapes, wrapped. Any other failure prints its trace and
			// yields null, which createFormObject passes on as null.
			if (e instanceof ClassNotFoundException)
				throw new AgoUnrecoverableSystemException(e, FormRsrc.getIC(), 6 /* APurmxGeneral */);
			return null;
		}
	}

	/**
	 * <b>Internal use only. </b>
	 * On a modal dialog, fix up the title bar colors to match
	 * the system.  This can be called from the dialog's initialize method.
	 * The title bar is the top child of the dialog form.
	 * If you pass null as either button, then no such action is taken on that
	 * button.
	 *
	 * @param	titleBar	the titlebar component of the dialog
	 * @param	button1		a button
	 * @param	button2		a second button
	 */
	public void setDialogSystemColors(AgcRectangle titleBar, AgcButtonRaw button1, AgcButtonRaw button2)
	{
		// Each argument is skipped individually when null. The highlight color is computed once
		// and shared by both buttons.
		if (titleBar != null)
			titleBar.setColor(SystemColor.activeCaption);
		Color hi = GC.computeHighlightColor();
		if (button1 != null)
		{
			button1.setForeground(SystemColor.activeCaptionText);
			button1.setHoverTextColor(hi);
			button1.setFocusRectUsesHighlightColor(true);
		}
		if (button2 != null)
		{
			button2.setForeground(SystemColor.activeCaptionText);
			button2.setHoverTextColor(hi);
			button2.setFocusRectUsesHighlightColor(true);
		}
	}

}
