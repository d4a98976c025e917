/*
 * Serves a single AgsSubprogram to applet code as its whole applet context. Lookups by name and
 * enumeration yield only that subprogram, document and status requests are forwarded to it, and
 * named input streams are kept in a map for the life of the context. Audio clips and images come
 * from their URLs through Applet and the default Toolkit.
 */
package com.syrorio.app;

import com.syrorio.rt.application.AgiShowDocument;
import com.syrorio.rt.application.AgsSubprogram;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The applet context of a standalone client: the client's one subprogram is its only applet,
 * documents are shown through the client and status text goes to the subprogram's display.
 */
public class PvAppletContext implements AppletContext
{
	private AgsSubprogram m_applet;
	private HashMap m_streams = new HashMap();

	public PvAppletContext(AgsSubprogram applet)
	{
		m_applet = applet;
	}

	public AudioClip getAudioClip(URL url)
	{
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name)
	{
		// A null or unmatched name gives null, and the name comparison is case sensitive.
		return (name != null && name.equals(m_applet.getName())) ? m_applet : null;
	}

	public Enumeration getApplets()
	{
		return Collections.enumeration(Collections.singletonList(m_applet));
	}

	public void showDocument(URL url)
	{
		showDocument(url, null);
	}

	public void showDocument(URL url, String target)
	{
		// A subprogram that does not implement AgiShowDocument ignores the request without any
		// error.
		if (m_applet instanceof AgiShowDocument)
			((AgiShowDocument) m_applet).showDocument(url, target, m_applet);
	}

	public void showStatus(String status)
	{
		m_applet.displayStatus(status);
	}

	public void setStream(String key, InputStream stream)
	{
		// Passing a null stream removes the key, so getStream then returns null for it.
		if (stream == null)
			m_streams.remove(key);
		else
			m_streams.put(key, stream);
	}

	public InputStream getStream(String key)
	{
		return (InputStream) m_streams.get(key);
	}

	public Iterator getStreamKeys()
	{
		return m_streams.keySet().iterator();
	}
}
