package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiRowCursorListener;
import com.syrorio.rt.event.AgiRowSetListener;
import com.syrorio.rt.event.AgoRowCursorSupport;
import com.syrorio.rt.event.AgoRowSetSupport;

import java.util.Objects;
import java.util.Vector;

/**
 * The data behind a data control: a TableDataStore and a cursor on it. Its properties are the
 * expressions set on it, evaluated by the evaluator (a form) on the current row, or, without
 * expressions, the named columns (the store's own when no names are set). The first move runs the
 * store's query when none ran yet. Row set listeners hear 1 rows replaced, 2 inserted, 3 deleted,
 * 4 saved, 5 saving or refreshing failed; row cursor listeners hear 1 moved, 2 row made primary.
 * A copy shares the store and the settings, and has its own cursor and no listeners.
 */
public class AgoData implements AgiRowCursor, TableDataStoreUser, Cloneable
{
	private AgoRowSetSupport m_rowSets;
	private AgoRowCursorSupport m_rowCursors;
	private TableDataStore m_store;
	private DataCursor m_cursor;
	private Vector m_names = new Vector();
	private int[] m_exprNumbers;
	private String[] m_exprNames;
	private boolean m_useExpressions = true, m_autoQuery, m_invokedQuery;
	private String m_dataSource, m_name, m_database, m_tdsQuery, m_query, m_orderBy;
	private AgiGetValue m_evaluator;
	private AgiRowQuery m_navigator;

	public AgoData()
	{
	}

	public AgoData(AgoRowSetSupport rowSetSupport)
	{
		m_rowSets = rowSetSupport;
	}

	public void setRowCursorSupport(AgoRowCursorSupport rowCursorSupport)
	{
		m_rowCursors = rowCursorSupport;
	}

	/** Gives the store name and database reported as a TableDataStoreUser, and the evaluator. */
	public void init(String name, AgiGetValue evaluator, String database)
	{
		m_name = name;
		m_database = database;
		if (evaluator != null)
			m_evaluator = evaluator;
	}

	public void setEvaluator(AgiGetValue evaluator)
	{
		m_evaluator = evaluator;
	}

	/** The one whose gotoFirst internalQuery calls, when it is a row cursor. */
	public void setQueryNavigator(AgiRowQuery navigator)
	{
		m_navigator = navigator;
	}

	public void setUseExpressions(boolean use)
	{
		m_useExpressions = use;
	}

	public void setExpressionCount(int count)
	{
		m_exprNumbers = new int[count];
		m_exprNames = new String[count];
	}

	/**
	 * @param number the evaluator's number of the expression
	 * @param name the property name it is read by
	 */
	public void setExpression(int index, int number, String name, int opIndex)
	{
		m_exprNumbers[index] = number;
		m_exprNames[index] = name;
	}

	/** With automatic query, the query runs as soon as the store is set up. */
	public void setAutomaticQuery(boolean autoQuery)
	{
		m_autoQuery = autoQuery;
	}

	/** The agent that invoked queries go to. */
	public void setDataSource(String dataSource)
	{
		m_dataSource = dataSource;
	}

	public String getDataSource()
	{
		return m_dataSource;
	}

	public void setPropertyName(int index, String name)
	{
		if (m_names.size() <= index)
			m_names.setSize(index + 1);
		m_names.setElementAt(name, index);
	}

	/** The rows come from an invoked query, so no query runs when the store is set up. */
	public void setInvokedQuery()
	{
		m_invokedQuery = true;
	}

	/** @return "(a) and (b)", or the one of them that is not empty, or null */
	public static String combineQuery(String a, String b)
	{
		boolean hasA = a != null && a.trim().length() > 0, hasB = b != null && b.trim().length() > 0;
		if (hasA && hasB)
			return "(" + a + ") and (" + b + ")";
		return hasA ? a : hasB ? b : null;
	}

	// --- TableDataStoreUser

	public boolean usingTableDataStore()
	{
		return !m_names.isEmpty() || m_useExpressions && m_exprNumbers != null;
	}

	public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource, String name)
		throws AgoException
	{
		String columns = null;
		for (int i = 0; i < m_names.size(); i++)
			columns = (columns == null ? "" : columns + ",") + m_names.elementAt(i);
		m_store = new TableDataStore(dataSource, name, columns);
		m_cursor = m_store.getCursor();
		if (m_autoQuery && !m_invokedQuery)
			runQuery();
	}

	public void tableDataStoreQuery(String filter, String orderBy)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		m_tdsQuery = filter;
		if (orderBy != null)
			m_orderBy = orderBy;
		runQuery();
	}

	public TableDataStore getTableDataStore()
	{
		return m_store;
	}

	public String getTableDataStoreName()
	{
		return m_name;
	}

	public String getTableDataStoreDatabase()
	{
		return m_database;
	}

	public Vector getTableDataStoreChildren()
	{
		return null;
	}

	/** Tells the row set listeners that saving failed. */
	public void fixupTableDataStoreException(Exception exception)
	{
		fireRowSet(5, exception);
	}

	// --- row set

	public void addAgiRowSetListener(AgiRowSetListener listener)
	{
		m_rowSets.addAgiRowSetListener(listener);
	}

	public void removeAgiRowSetListener(AgiRowSetListener listener)
	{
		m_rowSets.removeAgiRowSetListener(listener);
	}

	public void addAgiRowCursorListener(AgiRowCursorListener listener)
	{
		m_rowCursors.addAgiRowCursorListener(listener);
	}

	public void removeAgiRowCursorListener(AgiRowCursorListener listener)
	{
		m_rowCursors.removeAgiRowCursorListener(listener);
	}

	private void fireRowSet(int id, Object argument)
	{
		if (m_rowSets != null)
			m_rowSets.fireRowSetEvent(id, argument);
	}

	private boolean moved(boolean moved)
	{
		if (moved && m_rowCursors != null)
			m_rowCursors.fireRowCursorEvent(1, null);
		return moved;
	}

	private TableDataStore store()
	{
		if (m_store == null)
			throw new AgoApplicationException(null, "The data store of " + m_name + " is not set up");
		return m_store;
	}

	/** Queries with the combined query-by-user and control query, then stands at the root. */
	private void runQuery() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		store().query(combineQuery(m_tdsQuery, m_query), m_orderBy);
		m_cursor.gotoRoot();
		fireRowSet(1, null);
		moved(true);
	}

	public void query(String filter)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		query(filter, null);
	}

	public void query(String filter, String orderBy)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		m_query = filter;
		m_orderBy = orderBy;
		runQuery();
	}

	/** Queries, then moves the query navigator (else this) to the first row. */
	public void internalQuery(String filter)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		query(filter);
		if (m_navigator instanceof AgiRowCursor)
			((AgiRowCursor) m_navigator).gotoFirst();
		else
			gotoFirst();
	}

	public boolean haveRowsChanged()
	{
		return m_store != null && m_store.isDataStoreDirty();
	}

	public void updateRows()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException,
		AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException
	{
		TableDataStore.update(this);
		fireRowSet(4, null);
	}

	public void refreshRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		TableDataStore.refresh(this);
		m_cursor.gotoRoot();
		fireRowSet(1, null);
		moved(true);
	}

	public void clearRows()
	{
		store().clearRows();
		m_cursor.gotoRoot();
		fireRowSet(1, null);
		moved(true);
	}

	public void rowCursorSort(String sortName, String[] columnNames, boolean[] isAscending)
	{
		store().sort(sortName, columnNames, isAscending);
		fireRowSet(1, null);
	}

	public void disableCloseMessage()
	{
		if (m_store != null)
			m_store.disableCloseMessage();
	}

	public void close() throws AgoException
	{
		if (m_store != null)
			m_store.close();
	}

	/** Nothing runs in the background, so there is nothing to start. */
	public void start()
	{
	}

	/** Nothing runs in the background, so there is nothing to stop. */
	public void stop()
	{
	}

	// --- properties

	private boolean isExpression(int index)
	{
		return m_useExpressions && m_exprNumbers != null && index >= 0 && index < m_exprNumbers.length;
	}

	public int getPropertyCount()
	{
		if (m_useExpressions && m_exprNumbers != null)
			return m_exprNumbers.length;
		return m_names.isEmpty() && m_store != null ? m_store.getPropertyCount() : m_names.size();
	}

	public String getPropertyName(int index)
	{
		if (isExpression(index))
			return m_exprNames[index];
		if (!m_names.isEmpty())
			return index >= 0 && index < m_names.size() ? (String) m_names.elementAt(index) : null;
		return m_store == null ? null : m_store.getPropertyName(index);
	}

	public int getPropertyIndex(String name)
	{
		for (int i = getPropertyCount() - 1; i >= 0; i--)
			if (name.equals(getPropertyName(i)))
				return i;
		return -1;
	}

	public Object getProperty(int index)
	{
		if (isExpression(index))
			return m_evaluator == null ? null
				: m_evaluator.ag_getValue(m_cursor, m_exprNumbers[index], null, m_exprNames[index]);
		String name = getPropertyName(index);
		return name == null ? null : store().getProperty(m_cursor, name);
	}

	public boolean setProperty(int index, Object value)
	{
		if (isExpression(index))
			return m_evaluator != null && m_evaluator.ag_setValue(m_cursor, m_exprNumbers[index], null,
				m_exprNames[index], value);
		String name = getPropertyName(index);
		return name != null && store().setProperty(m_cursor, name, value);
	}

	public Object getProperty(String name)
	{
		int index = getPropertyIndex(name);
		return isExpression(index) ? getProperty(index) : store().getProperty(m_cursor, name);
	}

	public boolean setProperty(String name, Object value)
	{
		int index = getPropertyIndex(name);
		return isExpression(index) ? setProperty(index, value) : store().setProperty(m_cursor, name, value);
	}

	// --- moves and edits

	public boolean gotoFirst() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		store().ensureRows();
		return moved(m_cursor.gotoFirstNT());
	}

	public boolean gotoLast() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		store().ensureRows();
		return moved(m_cursor.gotoLastNT());
	}

	public boolean gotoNext() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		store().ensureRows();
		return moved(m_cursor.gotoNextNT());
	}

	public boolean gotoPrevious() throws AgoSecurityException, AgoTransientSystemException,
		AgoUnrecoverableSystemException
	{
		store().ensureRows();
		return moved(m_cursor.gotoPrevNT());
	}

	public boolean gotoChild() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		store().ensureRows();
		return moved(m_cursor.gotoChildNT());
	}

	public boolean gotoParent() throws AgoSecurityException, AgoTransientSystemException,
		AgoUnrecoverableSystemException
	{
		return moved(store() != null && m_cursor.gotoParent());
	}

	public boolean gotoRoot() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		return moved(store() != null && m_cursor.gotoRoot());
	}

	public boolean allowsChildren()
	{
		return store().allowsChildren(m_cursor);
	}

	public boolean hasChildren()
	{
		return store() != null && m_cursor.hasChildren();
	}

	public void delete()
	{
		store();
		m_cursor.delete();
		fireRowSet(3, null);
		moved(true);
	}

	public void insertBefore()
	{
		store();
		m_cursor.insertBefore();
		fireRowSet(2, null);
		moved(true);
	}

	public void insertAfter()
	{
		store();
		m_cursor.insertAfter();
		fireRowSet(2, null);
		moved(true);
	}

	public void appendChild()
	{
		store();
		m_cursor.appendChild();
		fireRowSet(2, null);
		moved(true);
	}

	/** The current row, as edited, is the version kept: row cursor listeners are told so. */
	public void makePrimaryVersion()
	{
		if (m_rowCursors != null)
			m_rowCursors.fireRowCursorEvent(2, null);
	}

	public int getChildEntryCount()
	{
		store();
		return m_cursor.getChildEntryCount();
	}

	public int getDisplayEntryNumber()
	{
		return m_cursor == null ? 0 : m_cursor.getDisplayEntryNumber();
	}

	public void setDisplayEntryNumber(int number)
	{
		store();
		m_cursor.setDisplayEntryNumber(number);
	}

	public AgiRowCursor copy()
	{
		try
		{
			AgoData copy = (AgoData) clone();
			copy.m_rowSets = null;
			copy.m_rowCursors = null;
			copy.m_cursor = m_cursor == null ? null : m_cursor.copyCursor();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new AgoApplicationException(e, e.getMessage());
		}
	}

	/** Equal when on the same row of the same store. */
	public boolean equals(Object o)
	{
		return o instanceof AgoData && Objects.equals(m_cursor, ((AgoData) o).m_cursor);
	}

	public int hashCode()
	{
		return Objects.hashCode(m_cursor);
	}
}
