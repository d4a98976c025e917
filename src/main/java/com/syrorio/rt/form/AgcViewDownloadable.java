package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtBorder;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.tview.AgoBandFormatBase;
import com.syrorio.rt.tview.AgoColumnBase;
import com.syrorio.rt.tview.AgoColumnText;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.tview.TViewValueDesc;
import com.syrorio.rt.util.AgFormatDesc;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiDisableCloseMessage;
import com.syrorio.rt.util.AgiGetValue;
import com.syrorio.rt.util.AgiRowSetManager;
import com.syrorio.rt.util.AgiUser;
import com.syrorio.rt.util.AgoData;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPUser;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.PresentationDataStore;
import com.syrorio.rt.util.PresentationDataStoreEntry;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;
import com.syrorio.rt.util.UUID;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents a view used for AgiDownloadable classes
 *
 */
public abstract class AgcViewDownloadable extends AgcView
	implements TableDataStoreUser, AgiRowSetManager, AgiGetValue, AgiDisableCloseMessage
{
	private String m_helpInfo;

	private AgiUser m_user;

	/**
	 * The data store for this view.
	 */
	private PresentationDataStore m_dataStore;

	private boolean	m_autoQuery = false;
	private boolean m_acceptAllQueryies;

	private String m_orderBy;
	
	private String m_tdsQuery;
	private String m_pQuery;

public AgcViewDownloadable()
{
	super();
}

public AgcViewDownloadable(String strName, int x, int y, int nWidth, int nHeight, DataCursor dc, AgoViewFormat vf)
{
	super(strName, x, y, nWidth, nHeight, dc, vf);
}

protected void initBand(AgoBandFormatBase band, String strName, int indent, boolean transparent, Color color)
{
	band.setName(strName);
	band.setIndent(indent);
	band.setTransparent(transparent);
	if (color != null)
	{
		band.setBackgroundColor(color);
	}
}

protected void initColumn(AgoColumnBase column, int width, boolean editable, boolean transparent, Color color, AtBorder border)
{
	initColumn(column, width, editable, true, transparent, color, border);
}

protected void initColumn(AgoColumnBase column, int width, boolean editable, boolean visible, boolean transparent, Color color, AtBorder border)
{
	column.setWidth(width);
	column.setHidden(!visible);
	if (!editable)
	{
		column.setSelectable(false);
	}
	column.setTransparent(transparent);
	if (color != null)
	{
		column.setBackgroundColor(color);
	}
	if(null != border)
	{
		column.setBorder(border);
	}
}

protected void initColumnText(AgoColumnText column, TViewValueDesc vd, AgFormatDesc pd, AgoFontIdentifier fontid, Color color, int alignment)
{
	if (vd != null)
	{
		column.setValueDesc(vd);
	}

 	if (pd != null)
 	{
		column.setFormatPatternValueDesc(pd);
	}

    column.setFontIdentifier(fontid);
	if (color != null)
	{
		column.setColor(color);
	}
        
	column.setAlignment(alignment);
}

/**
 * Returns a copy of the specified cursor
 * pointing at a parent, or the default parent cursor if the
 * cursor can't be moved up to a parent
 * @return The parent DataCursor
 */
protected DataCursor getParentCursor(DataCursor dc)
{
	if (dc != null)
	{
		dc = (DataCursor) dc.copy();

		//
		// move up a level in the hierarchy
		//

		if (dc.gotoParent())
			return dc;
	}

	// If dc is null or has no parent, this falls back to the store's cursor, or null before the
	// store exists.
	if (m_dataStore != null)
		return m_dataStore.getCursor();

	return null;
}

/*
 * Returns the current user associated with the AgiDownloadable.
 */
public String getUser() {
	// m_user is set only by initAsMain, so this and userInGroup need that call first.
	return m_user.getName();
}

/*
 * Checks if the user is in a specific security group.
 */
public boolean userInGroup(String s) {
	// A null enumeration counts as no groups. The match ignores case.
	for (Enumeration e = m_user.enumerateGroups(); e != null && e.hasMoreElements();) {
		if (((String) e.nextElement()).equalsIgnoreCase(s)) {
			return true;
		}
	}
	return false;
}

public UUID getUserID() {
	return null;
}

/*
 * When set, queries from the table data store are run immediately.
 */
public void setAcceptAllQueries(boolean newAcceptQueries) {
	m_acceptAllQueryies = newAcceptQueries;
}

/**
 * Instructs the view to perform the query that is sent from
 * the table data store
*/
public void setAutomaticQuery(boolean sendQuery)
{
	m_autoQuery = sendQuery;
}

/*
 * Disables the close message of the table data store.
 */
public void disableCloseMessage() {
	TableDataStore tds = getTableDataStore();
	if(null != tds) {
		tds.disableCloseMessage();
	}
}

/*
 * Stops the download of the rows to the AgiDownloadable.
 */
public void close() {
	stopDownload();
}

/*
 * Stops the download of the rows to the AgiDownloadable.
 */
public void stopDownload() {
	try {
		TableDataStore tds = getTableDataStore();
		if(null != tds) {
			tds.close();
		}
	} catch(AgoException ae) {
	}
}

protected abstract PresentationDataStoreEntry[] getDataSetEntries();

public void initAsMain(String s) throws AgoException {
	TableDataStore.initHierarchy(this, s);
	m_user = new AgoHTTPUser(s);
}

public boolean usingTableDataStore() {
	return true;
}

public void initTableDataStore(TableDataStoreUser tdsu, AgiDataSource agidatasource, String s) throws AgoException {

	// suspend events until the store's and nested stores' events are set up

	m_eventsSuspended = true;

	try
	{
		m_dataStore =  PresentationDataStore.create(tdsu, agidatasource, s, this, null, getDataSetEntries());

		// A query cached before the store existed runs now. With none cached and automatic query
		// off, the store is put in insert-only mode. The root cursor is set only after the query.
		if (m_tdsQuery != null || m_pQuery != null) {
			internalQuery(2);
		}
		else if (!m_autoQuery)
		{
			getTableDataStore().insertOnly(true);
		}

		setRootDataCursor(m_dataStore.getCursor());
	} finally {
		// Events resume even if creating the store or the query fails.
		m_eventsSuspended = false;
	}
}

public void tableDataStoreQuery(String query, String orderBy) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
	// cache the query for later queries
	m_tdsQuery = query;
	// A null orderBy keeps the earlier one. Here the query is always cached but runs only when
	// accepted, automatic or showing.
	if (orderBy != null) {
		m_orderBy = orderBy;
	}
	
	if ( m_acceptAllQueryies || m_autoQuery || isShowing() ) {
		// perform the query immediately unless requested otherwise
		internalQuery(2);
	}
}

public TableDataStore getTableDataStore()
{
	if (m_dataStore != null)
		return m_dataStore.getTopLevelDataStore();

	return null;
}

public String getTableDataStoreName()
{
	return getName();
}

public String getTableDataStoreDatabase()
{
	// The database is element 1 of the split context base URL.
	return AgoURLHelper.splitWebbaseURL(getIC().getContextBase())[1];
}

public Vector getTableDataStoreChildren()
{
	return null;
}

public void fixupTableDataStoreException(Exception ex)
{
}

//
// AgiRowSetManager interface methods
//
public boolean haveRowsChanged() {
	// getTableDataStore() is null until initTableDataStore, so these calls need it first.
	return getTableDataStore().isDataStoreDirty();
}

public void updateRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException, AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException {
	TableDataStore.update(this);
}

public void refreshRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
	TableDataStore.refresh(this);
}

public void clearRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
	getTableDataStore().clearRows();
}

//
// AgiGetValue interface methods
//
public void query(String query) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
	query(query, null);
}

public void query(String query, String orderBy) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
	m_pQuery = query;
	
	// cache the query for later queries
	m_orderBy = orderBy;
	
	internalQuery(2);
}

private void internalQuery(int how) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
	m_eventsSuspended = true;
	try {
		// Both cached queries are combined. The selection change fires after events resume, even
		// when no store exists yet.
		String queryStr = AgoData.combineQuery(m_tdsQuery, m_pQuery);
		if(null != m_dataStore)
		{
			m_dataStore.query(queryStr, m_orderBy);
			DataCursor dc = getRootDataCursor();

			if (dc != null)
			{
				dc.gotoFirst();
			}
		}
	} finally {
		m_eventsSuspended = false;
	}
	fireSelectionChange(how);
}

/**
 * Set a sort on the query (attribute/value pairs)
 */
public void sort(String bandName, int[] columns, boolean[] directions) 
{
	// Before initTableDataStore this does nothing. AgcView.sort(int, boolean) also lands here, so
	// single-column sorts go to the data store and not the cursor chain.
	if(null != m_dataStore)
	{
		m_dataStore.sort(bandName, columns, directions);
	}
}

}
