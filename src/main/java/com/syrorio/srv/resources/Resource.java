package com.syrorio.srv.resources;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

/**
 * A persistent object of a resource store: its row, name, parent, content type, attributes
 * and modification time. Every change is written to the store at once; in a server cluster
 * the other servers are then told to drop their copy.
 */
public class Resource {
	/**
	 * One setting for all stores in the virtual machine.
	 */
	private static boolean g_inServerCluster = false;

	ResourceStore m_store;
	int m_id;
	AgDirectoryResource m_parent;
	String m_identifier;
	String m_contentType;
	long m_lastModified;
	Properties m_attributes = new Properties();

	/** Whether the server runs in a cluster, whose members must hear of every change. */
	public static void setInServerCluster(boolean inCluster) {
		g_inServerCluster = inCluster;
	}

	static boolean isInServerCluster() {
		return g_inServerCluster;
	}

	/** Fills a resource read from (or about to be written to) its store. */
	void initialize(ResourceStore store, int id, AgDirectoryResource parent, String identifier,
			String contentType, String attributes, long lastModified) {
		m_store = store;
		m_id = id;
		m_parent = parent;
		m_identifier = identifier;
		m_contentType = contentType;
		m_lastModified = lastModified;
		// Null attributes leave the set empty. load adds to what is already there, so a second
		// initialize merges attributes rather than replacing them.
		if (attributes != null) {
			try {
				m_attributes.load(new StringReader(attributes));
			} catch (IOException e) {
				// a string cannot fail to be read
			}
		}
	}

	public String getIdentifier() {
		return m_identifier;
	}

	public String getAttribute(String name) {
		return m_attributes.getProperty(name);
	}

	/** The attributes in properties text form, as they are stored. */
	String getAttributesText() {
		StringWriter w = new StringWriter();
		try {
			// Properties.store writes a timestamp comment line, so this text differs between calls
			// even when the attributes do not.
			m_attributes.store(w, null);
		} catch (IOException e) {
			// a string cannot fail to be written
		}
		return w.toString();
	}
}
