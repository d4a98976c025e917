/*
 * Declares the calls for driving a row set: queries with a filter and an optional order, a check
 * for unsaved changes, and saving, reloading or emptying rows, where each call that reaches the
 * data source may throw the runtime's security and system exceptions.
 */
package com.syrorio.rt.util;

/**
 * Something that manages a set of rows: queries it, saves its changes, refreshes or clears it.
 */
public interface AgiRowSetManager
{
	public void setAutomaticQuery(boolean automatic);

	public void query(String filter)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	public void query(String filter, String orderBy)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	public boolean haveRowsChanged();

	/**
	 * Only saving declares invalid data, missing data and concurrency exceptions, so callers of
	 * updateRows must handle these rejections besides the errors the other calls throw.
	 */
	public void updateRows()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException,
		AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException;

	public void refreshRows()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	public void clearRows()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
}
