package com.syrorio.srv.daemon;

import com.syrorio.shr.util.PropertyMonitoring;
import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The properties of the daemon and its servers. A server's own properties are named
 * identifier.key (see getPropertyName); when that name is not set, the bare key is read.
 * Observers are told of every change made through putValue and may refuse it.
 */
public class DaemonProperties extends Properties
{
	/**
	 * Transient, so observers are left out when the set is serialized.
	 */
	private transient Vector m_observers = new Vector();

	public DaemonProperties()
	{
	}

	public DaemonProperties(Properties defaults)
	{
		super(defaults);
	}

	/** Copies every property of p, its defaults included, into this set. */
	public void setAllProperties(Properties p)
	{
		// propertyNames includes the defaults of p, so inherited values become own entries of this
		// set.
		for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			put(name, p.getProperty(name));
		}
	}

	public void registerObserver(PropertyMonitoring o)
	{
		// The same observer registered twice keeps one entry, so it is told once per change.
		if (!m_observers.contains(o))
			m_observers.addElement(o);
	}

	public void unregisterObserver(PropertyMonitoring o)
	{
		m_observers.removeElement(o);
	}

	/** The full name of key for the observer: identifier.key for a server, else key. */
	public String getPropertyName(PropertyMonitoring o, String key)
	{
		if (o instanceof ServerHandler) {
			String id = ((ServerHandler) o).getIdentifier();
			// A server without an identifier uses the bare key.
			if (id != null)
				return id + "." + key;
		}
		return key;
	}

	/**
	 * Sets (null removes) the observer's property key and tells the observers. If one of them
	 * refuses, the old value comes back and false is returned.
	 */
	public boolean putValue(PropertyMonitoring o, String key, String value)
	{
		String name = getPropertyName(o, key);
		// Taken before the change so a refusal can put it back. A null old value means the
		// property is removed again.
		String old = getProperty(name);
		set(name, value);
		// Iterates over a copy, so observers may register or unregister while being told.
		PropertyMonitoring[] obs = new PropertyMonitoring[m_observers.size()];
		m_observers.copyInto(obs);
		for (int i = 0; i < obs.length; i++) {
			// Observers see the new value already set. Those after a refusing one are not told,
			// and those before it are not told of the rollback.
			if (!obs[i].propertyChanged(name)) {
				set(name, old);
				return false;
			}
		}
		return true;
	}

	private void set(String name, String value)
	{
		if (value == null)
			remove(name);
		else
			put(name, value);
	}

	private String lookup(PropertyMonitoring o, String key)
	{
		// E.g. key port for server http-server reads http-server.port, then port.
		String v = getProperty(getPropertyName(o, key));
		return (v == null) ? getProperty(key) : v;
	}

	public String getString(String name, String def)
	{
		String v = getProperty(name);
		return (v == null) ? def : v;
	}

	public String getString(PropertyMonitoring o, String key, String def)
	{
		String v = lookup(o, key);
		return (v == null) ? def : v;
	}

	public boolean getBoolean(String name, boolean def)
	{
		return toBoolean(getProperty(name), def);
	}

	public boolean getBoolean(PropertyMonitoring o, String key, boolean def)
	{
		return toBoolean(lookup(o, key), def);
	}

	public int getInteger(String name, int def)
	{
		return toInteger(getProperty(name), def);
	}

	public int getInteger(PropertyMonitoring o, String key, int def)
	{
		return toInteger(lookup(o, key), def);
	}

	/** A list value, its items separated by '|' or ','. */
	public String[] getStringArray(String name, String[] def)
	{
		return toArray(getProperty(name), def);
	}

	public String[] getStringArray(PropertyMonitoring o, String key, String[] def)
	{
		return toArray(lookup(o, key), def);
	}

	public File getFile(PropertyMonitoring o, String key, File def)
	{
		String v = lookup(o, key);
		// A relative path stays relative to the working directory.
		return (v == null) ? def : new File(v);
	}

	private static boolean toBoolean(String v, boolean def)
	{
		if (v == null)
			return def;
		v = v.trim();
		// Only true or false count, in any case and trimmed; anything else, such as yes or 1,
		// gives def.
		if (v.equalsIgnoreCase("true"))
			return true;
		if (v.equalsIgnoreCase("false"))
			return false;
		return def;
	}

	private static int toInteger(String v, int def)
	{
		if (v == null)
			return def;
		try {
			// A non-number, or a value out of int range, gives def instead of failing.
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String[] toArray(String v, String[] def)
	{
		if (v == null)
			return def;
		// E.g. "a| b,,c " gives {a, b, c}, with empty items dropped. A value of only separators
		// gives an empty array, not def.
		StringTokenizer st = new StringTokenizer(v, "|,");
		Vector items = new Vector();
		while (st.hasMoreTokens()) {
			String s = st.nextToken().trim();
			if (s.length() > 0)
				items.addElement(s);
		}
		String[] res = new String[items.size()];
		items.copyInto(res);
		return res;
	}
}
