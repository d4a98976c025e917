package com.syrorio.rt.util;

/**
 * Where the rows of TableDataStores come from and where their changes go. Rows and changes are
 * metadata trees (the format is described at TableDataStoreHTTP).
 */
public interface AgiDataSource
{
	/**
	 * @param store the store's name
	 * @param filter query condition, or null
	 * @param orderBy order, or null
	 * @param columns comma separated column names wanted, or null for the store's own
	 * @param spec the store's specification given by the server earlier, or null
	 */
	public AgMetaData getRows(String store, String filter, String orderBy, String columns, String spec)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	/** Saves the changes of one or more stores at once. */
	public AgMetaData update(AgMetaData changes)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException,
		AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException;

	/** Tells the data source the store's rows are not needed any more. */
	public void close(String store) throws AgoException;
}
