package com.syrorio.rt.util;

import java.util.Vector;

/**
 * A form or control whose rows live in a TableDataStore. Users form a hierarchy (see
 * getTableDataStoreChildren) that TableDataStore's static methods set up, save and refresh as one.
 */
public interface TableDataStoreUser
{
	public boolean usingTableDataStore();

	/**
	 * Creates the user's store.
	 * @param topLevel the top of the hierarchy
	 * @param dataSource where the rows come from
	 * @param name the store's name at the data source
	 */
	public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource, String name)
		throws AgoException;

	/** Queries the rows with a filter and an order (either may be null). */
	public void tableDataStoreQuery(String filter, String orderBy)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	/**
	 * TableDataStore's static methods skip users for which this is null.
	 */
	public TableDataStore getTableDataStore();

	/**
	 * This is the last part of the store's path; for the top of a hierarchy it is the whole name.
	 */
	public String getTableDataStoreName();

	public String getTableDataStoreDatabase();

	/** @return the users below this one, or null */
	public Vector getTableDataStoreChildren();

	/** Told of an exception raised while the hierarchy was saved or refreshed, before it is thrown. */
	public void fixupTableDataStoreException(Exception exception);
}
