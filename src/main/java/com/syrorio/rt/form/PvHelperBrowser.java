package com.syrorio.rt.form;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoURLHelper;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Component;
import java.net.URL;
import java.util.Hashtable;

// the form browser helper class
public class PvHelperBrowser
{
    //================================================================================================
    // the form
    //================================================================================================
    private AgfForm m_form;

    //================================================================================================
    // constructor
    //================================================================================================
    public PvHelperBrowser(AgfForm form)
    {
        m_form = form;
    }

    //================================================================================================
    // implementations
    //================================================================================================
    public boolean showPage(String pagename)
    {
        return showPage(pagename, null, null, null, null);
    }

    public boolean showPage(String pagename, String target)
    {
        return showPage(pagename, target, null, null, null);
    }

    public boolean showPage(String pagename, String target, Hashtable parms)
    {
        return showPage(pagename, target, null, null, parms);
    }

    public boolean showPage(String pagename, String target, String query, String orderby, Hashtable parms)
    {
		// get the url
		URL url = getPageURL(pagename, query, orderby, parms);
		if (url == null) {
			return false;
		}

        // determine the default target if none specified
		if (target == null) {
			// With no target given, the page replaces the whole browser window.
			target = "_top";
		}

        // show the document in the specified frame
        return showDocument(url, target);
    }

	protected URL getPageURL(String pagename, String query, String orderby, Hashtable parms)
	{
		// see if the pagename parameter contains a full URL string
		URL url = null;
		// A pagename that parses as an absolute URL is used as it is. Otherwise the parse
		// exception selects the relative-path branch.
		try {
			url = new URL(pagename);
		} catch (Exception e) {

			// it didn't, so find the pagename and webbase
			String pagebase = null;
			URL codebase = m_form.getIC().getContextBase();
			// The form is "base:page", where the text before the first colon names the web base.
			// Without a colon, the base is taken from the context base URL.
			int find = pagename.indexOf(':');
			if (find == -1) {
				String[] a = AgoURLHelper.splitWebbaseURL(codebase);
				pagebase = a[1];
			} else {
				pagebase = pagename.substring(0, find);
				pagename = pagename.substring(find + 1);
			}

			// now construct the url relative to the appserver webbase
			try {
				// The resulting path is /base/ + the pages path + the page name, resolved against
				// the context base.
				url = new URL(codebase, "/" + pagebase +
					"/" + AGC.getPagesPath() + pagename);
			} catch (Exception ex) {
				return null;
			}
		}

		// now construct the final url based on the query, orderby, and parms
		try {

			// add the query and order by, if present
			String uss = url.toString();
			if (query != null) {
				// Each later parameter is joined with "&" once a "?" is present, so a URL that
				// already has a query string is extended rather than broken.
				uss += (uss.indexOf('?') != -1 ? "&" : "?") + "query" + "=" + AgoHTTPHelper.escape(query);
			}
			if (orderby != null) {
				uss += (uss.indexOf('?') != -1 ? "&" : "?") + "order-by" + "=" + AgoHTTPHelper.escape(orderby);
			}
			if (parms != null) {
				// The parameter table is encoded into one string and then escaped as the value of
				// a single parameter.
				uss += (uss.indexOf('?') != -1 ? "&" : "?") + "parameters" + "=" +
					AgoHTTPHelper.escape(AgoHTTPHelper.encodeHashtable(parms));
			}

			// return the final page URL
			return new URL(uss);

		} catch (Exception ex) {
			return null;
		}
	}

    public void showStatus(String message)
    {
        // find the applet context
        AppletContext ac = getAppletContext();
        // Without an applet, for example when the form is not running in a browser, status
        // messages are silently dropped.
        if (ac == null) {
            return;
        }

        // show the status
        ac.showStatus(message);
    }

    public boolean playSound(String filename)
    {
		// see if we have a filename to play
		if (filename == null) {
			return false;
		}

		// see if we can find the sound url
		URL url = m_form.getIC().getSoundURL(filename);
		if (url == null) {
			return false;
		}

        // find the applet context
        AppletContext ac = getAppletContext();
        if (ac == null) {
            return false;
        }

        // now get the sound
        AudioClip ac2 = ac.getAudioClip(url);
        if (ac2 == null) {
            return false;
        }

        // play the sound and return
        ac2.play();
        return true;
    }

    public Applet getApplet()
    {
        // find the top level form to bridge the frame boundary gap
        AgfForm tl = m_form;
        AgfForm parent = tl;
        // This walks up the parent forms because nested forms can be in separate frames, and only
        // the top level form's component tree contains the applet.
        while (parent != null) {
            tl = parent;
            parent = tl.getParentForm();
        }

        // find the contained applet from the top level form
        Component tlc = tl.getComponent();
        // Returns null when no Applet appears among the ancestors.
        while (tlc != null && !(tlc instanceof Applet)) {
            tlc = tlc.getParent();
        }

        // return the applet
        return (Applet) tlc;
    }

    public AppletContext getAppletContext()
    {
        // find the applet
        Applet applet = getApplet();
        if (applet == null) {
            return null;
        }

        // find the applet context
        try {
            // An exception from getAppletContext is treated the same as having no context.
            return applet.getAppletContext();
        } catch (Exception e) {
        }

        // not found
        return null;
    }

    //================================================================================================
    // document display, may be overridden
    //================================================================================================
    protected boolean showDocument(URL url, String target)
    {
        // find the applet context
        AppletContext ac = getAppletContext();
        if (ac == null) {
            return false;
        }

        // show the document in the specified frame
        ac.showDocument(url, target);
        return true;
    }

}   // end of PvHelperBrowser class
