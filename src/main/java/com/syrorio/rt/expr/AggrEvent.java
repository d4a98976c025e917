/*
 * Listens for private events from one data store and clears the aggregate cache of a second store
 * when the first one changes. Event ids 2 and 5 clear the cache for every column, passed as -1. Id
 * 3 carries an AgDataChangedInfo and clears only that info's column. Other ids and events from
 * other sources are ignored.
 */
package com.syrorio.rt.expr;

import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.util.AgDataChangedInfo;
import com.syrorio.rt.util.DataStore;

public final class AggrEvent implements AgiPrivateListener {

	private DataStore m_ds;
	private DataStore m_cacheDs;
	
	public AggrEvent(DataStore ds, DataStore cacheDs) {

		m_ds = ds;
		m_cacheDs = cacheDs;
		ds.addAgiPrivateListener(this);
	}

	// note...maintains cache
	public void privateEvent(AgoEvent source) {

		int id = source.getID();
		Object arg = source.getArgument();

		if (source.getSource() == m_ds) {
			switch (id) {
				case 2	:
				case 5	: {
																// clear cache for all columns
																m_cacheDs.clearAggrCache(-1);
																break;
															}

				case 3	: {

																	AgDataChangedInfo info = (AgDataChangedInfo) arg;
																	// clear cache for changed column
																	m_cacheDs.clearAggrCache(info.getColumn());

																	break;
																}
			}
		}
	}

}
