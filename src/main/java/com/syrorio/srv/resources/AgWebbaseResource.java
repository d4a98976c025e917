package com.syrorio.srv.resources;

import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.ambry.DBXFailedInitialization;
import com.syrorio.srv.ambry.DBXFailedToConnect;
import com.syrorio.srv.busobj.PvBusinessObject;
import com.syrorio.srv.http.HTTPException;
import com.syrorio.srv.http.LookupResult;
import com.syrorio.srv.http.LookupState;
import com.syrorio.srv.http.ServerSession;

import java.io.File;

/**
 * A database of the server (a webbase) in the tree, named like it. What is below it comes
 * from the database's own resource store, whose root the database's DefaultObject names.
 */
public class AgWebbaseResource extends AgDirectoryResource implements ResourceStoreHolder {

	/**
	 * Starts the database if needed and loads the root of its resource store (once).
	 * @return that root, or null if the store has none.
	 */
	public HTTPResource loadWebbaseRoot(ServerSession session)
			throws DBXFailedToConnect, DBXFailedInitialization, InvalidResourceException {
		AmbryWebbase wb = AgWebbaseMgr.lookup(getIdentifier());
		// Locking on the database object lets only one thread load the store, so the root is made
		// at most once until notifyStoreShutdown clears it.
		synchronized (wb) {
			if (wb.getRootResource() == null) {
				// The repository is "identifier/defaultObject", for example "db/12": ResourceStore
				// reads 12 as its top row and "db" as its database.
				ResourceStore store = getServer().getResourceStoreManager().loadResourceStore(this,
					new File(getIdentifier(), Integer.toString(wb.getDefaultObject())));
				wb.setRootResource((HTTPResource) store.loadResource("", null));
			}
		}
		return wb.getRootResource();
	}

	/** Loads the database's business objects. */
	public void initializeBusObj(ServerSession session)
			throws DBXFailedToConnect, DBXFailedInitialization, InvalidResourceException {
		// The root is loaded first, which also starts the database, so the business objects find
		// it running.
		loadWebbaseRoot(session);
		PvBusinessObject.initializeBusObjs(AgWebbaseMgr.lookup(getIdentifier()));
	}

	/** Goes on in the database's own tree. */
	public boolean lookup(LookupState ls, LookupResult lr) throws HTTPException {
		HTTPResource root;
		try {
			root = loadWebbaseRoot(null);
		} catch (Exception e) {
			// Any failure to reach the database becomes a 500; without a request there is no reply
			// to attach, only the message.
			throw new HTTPException(e.getMessage(), (ls.getRequest() == null) ? null
				: ErrorLogResource.errorReply(this, ls.getRequest(), 500, e.getMessage(), getURL(), e));
		}
		// A store with no top resource finds nothing below the database.
		if (root == null) {
			lr.setTarget(null);
			return false;
		}
		return root.lookup(ls, lr);
	}

	/** The database's store is closing: its root is dropped. */
	public void notifyStoreShutdown(ResourceStore store) {
		try {
			// With the root cleared, the next lookup loads it again from a newly opened store.
			AgWebbaseMgr.lookup(getIdentifier()).setRootResource(null);
		} catch (Exception e) {
			// the database is gone already
		}
	}
}
