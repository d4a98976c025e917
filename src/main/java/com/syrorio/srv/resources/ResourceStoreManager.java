package com.syrorio.srv.resources;

import com.syrorio.srv.http.httpd;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Opens the resource stores of the server, one per repository, and keeps who holds them.
 */
public class ResourceStoreManager {
	private httpd m_server;
	/**
	 * Keyed by path text, so "a/12" and "a/./12" open two separate stores.
	 */
	private Hashtable m_stores = new Hashtable();    // repository path -> ResourceStore
	private Hashtable m_holders = new Hashtable();   // ResourceStore -> Vector of holders

	public ResourceStoreManager(httpd server) {
		m_server = server;
	}

	/** The store of a repository ("catalog/id"), opened on first use, held by holder. */
	public synchronized ResourceStore loadResourceStore(ResourceStoreHolder holder, File repository) {
		// Synchronized so two threads never open two stores for one repository.
		ResourceStore store = (ResourceStore) m_stores.get(repository.getPath());
		if (store == null) {
			store = new ResourceStore(m_server, repository);
			m_stores.put(repository.getPath(), store);
			m_holders.put(store, new Vector());
		}
		Vector holders = (Vector) m_holders.get(store);
		// A holder is kept once per store, however often it asks.
		if (!holders.contains(holder))
			holders.addElement(holder);
		return store;
	}

	/** Every change is written to its store when it is made, so there is nothing to write back. */
	public void checkpoint() {
	}

	/** Closes all stores, telling their holders. */
	public synchronized void shutdown() {
		// Holders are told while the lock is held; one that opens a store again from the same
		// thread gets in, since the lock is reentrant.
		for (Enumeration e = m_holders.keys(); e.hasMoreElements(); ) {
			ResourceStore store = (ResourceStore) e.nextElement();
			Vector holders = (Vector) m_holders.get(store);
			for (int i = 0; i < holders.size(); i++)
				((ResourceStoreHolder) holders.elementAt(i)).notifyStoreShutdown(store);
		}
		// After this, loadResourceStore opens new stores.
		m_holders.clear();
		m_stores.clear();
	}
}
