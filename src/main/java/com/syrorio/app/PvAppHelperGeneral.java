package com.syrorio.app;

import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.form.PvHelperGeneral;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * General helper that binds form calls to the window holding the form and to the launcher.
 */
public class PvAppHelperGeneral extends PvHelperGeneral
{
	private AgsSilverClientMain m_sc;

	public PvAppHelperGeneral(AgfForm form, AgsSilverClientMain sc)
	{
		super(form);
		m_sc = sc;
	}

	/**
	* Sets the title for the enclosing container of the form
	*/
	public void setTitle(String title)
	{
		// Only Dialog and Frame have titles; any other window, or null, is ignored here.
		Window w = getWindow();

		if (w instanceof Dialog)
			((Dialog)w).setTitle(title);

		if (w instanceof Frame)
			((Frame)w).setTitle(title);
	}

	/**
	* Gets the title for the enclosing container of the form
	*/
	public String getTitle()
	{
		Window w = getWindow();

		if (w instanceof Dialog)
			return ((Dialog)w).getTitle();

		if (w instanceof Frame)
			return ((Frame)w).getTitle();

		return null;
	}

	/**
	* Allows an application to get at the command line arguments that
	* it was launched with
	*/
	public String[] getArguments()
	{
		// Without a launcher there are no arguments, so an empty array is returned rather than
		// null.
		if (m_sc != null)
			return m_sc.getJRunnerArgs();
		else
			return new String[0];
	}
}
