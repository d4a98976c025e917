package com.syrorio.app;

import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.form.PvHelperBrowser;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoURLHelper;

import java.io.IOException;
import java.util.Hashtable;

public class PvAppHelperBrowser extends PvHelperBrowser
{
	public PvAppHelperBrowser(AgfForm form)
	{
		super(form);
	}

	/**
	* Shows a page.  mailto: links are handed to the system launcher; everything
	* else uses the default handling.
	*
	* Returns true if successful
	*/
	public boolean showPage(String pagespec, String frame, String query, String orderby, Hashtable params)
	{
		//First we see if this is an e-mail ref
		if(pagespec.startsWith("mailto:"))
		{
			try
			{
				AgoURLHelper.launch(pagespec);
			}
			catch(IOException ex)
			{
				AGC.printStackTrace(ex);
				return false;
			}
		}
		else
		{
			// Use the default mechanism
			return super.showPage(pagespec,frame,query,orderby,params);
		}
		// Reached only after a successful mailto launch.
		return true;
	}
}
