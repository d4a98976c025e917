package com.syrorio.rt.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * The rows of a form's or control's data. A query fetches them from an AgiDataSource (for the
 * server, a TableDataStoreHTTP, which also describes the format) and keeps them in memory as a
 * tree; rows inserted, changed or deleted are remembered until an update saves them. Until a first
 * query, insert or clear, moving through an AgoData runs the query; insert-only mode stops that.
 * <p>
 * The static methods work on a hierarchy of TableDataStoreUsers: a user and, recursively, the
 * users of its getTableDataStoreChildren. A user's store is named after the user's path in it,
 * such as "Form1/ListBox1".
 */
public class TableDataStore extends TreeDataStore
{
	/**
	 * These are the values of Node.m_state. 0 means unchanged since the last query or save.
	 */
	private static final int INSERTED = 1, CHANGED = 2;

	private AgiDataSource m_source;
	private String m_name, m_columnsWanted, m_spec, m_filter, m_orderBy;
	private StringBuffer m_types = new StringBuffer();
	private Vector m_deletedKeys = new Vector();
	private boolean m_queried, m_insertOnly, m_closed, m_sendClose = true;

	/**
	 * @param columns comma separated names of the columns wanted, or null
	 */
	TableDataStore(AgiDataSource source, String name, String columns)
	{
		// The store starts with no parent cursor; PresentationDataStore.create sets one
		// afterwards.
		super(null);
		m_source = source;
		m_name = name;
		m_columnsWanted = columns;
	}

	public AgiDataSource getDataSource()
	{
		return m_source;
	}

	public String getName()
	{
		return m_name;
	}

	/** Replaces the rows with those the data source gives for the filter and order. */
	public void query(String filter, String orderBy)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// The rows are fetched first, so a failing request leaves the rows, filter, order and
		// flags as they were.
		AgMetaData rows = m_source.getRows(m_name, filter, orderBy, m_columnsWanted, m_spec);
		m_filter = filter;
		m_orderBy = orderBy;
		m_queried = true;
		m_insertOnly = false;
		m_closed = false;
		// Unsaved inserts, changes and deletions are dropped together with the old rows.
		m_root.m_first = m_root.m_last = null;
		m_deletedKeys.removeAllElements();
		for (AgMetaData m = rows.getFirstChild(); m != null; m = m.getNextMetaData())
		{
			if ("Columns".equals(m.getType()))
			{
				// A Columns node replaces the column list. m_types keeps one type letter per
				// column, at the same index.
				m_columns.removeAllElements();
				m_types.setLength(0);
				for (AgMetaData col = m.getFirstChild(); col != null; col = col.getNextMetaData())
				{
					m_columns.addElement(col.getStringValue("Name", ""));
					// A missing Type becomes a space, which loadRow takes as "store unconverted".
					// An empty Type string makes charAt(0) throw.
					m_types.append(col.getStringValue("Type", " ").charAt(0));
				}
			}
			else if ("Row".equals(m.getType()))
				loadRow(m_root, m);
		}
		// The same event follows every wholesale change of the rows: query, clearRows and sort.
		firePrivateEvent(5, null);
	}

	private void loadRow(Node parent, AgMetaData row)
	{
		Node node = new Node();
		// Each row is appended after the last sibling, so the rows keep the server's order.
		link(parent, node, parent.m_last, null);
		for (int i = 0; i < row.getValueCount(); i++)
		{
			String name = row.getName(i);
			Object value = row.getProperty(name);
			// Values whose name is not a column, such as "[Bandname]", are stored without
			// conversion.
			int column = m_columns.indexOf(name);
			// The key is kept apart from the values, so it is never compared in a sort or sent as
			// a value. Null values are not stored at all.
			if ("[Key]".equals(name))
				node.m_key = value;
			else if (value != null)
				node.m_values.put(name, column < 0 || m_types.charAt(column) == ' ' ? value
					: AgConvert.toType(value, m_types.charAt(column)));
		}
		for (AgMetaData child = row.getFirstChild(); child != null; child = child.getNextMetaData())
			if ("Row".equals(child.getType()))
				loadRow(node, child);
	}

	/** Runs the query with the last filter and order if no rows were set up yet. */
	void ensureRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// This runs at most until query, clearRows or insertRow sets m_queried. Before any query,
		// filter and order are null, so that first query is unfiltered.
		if (!m_queried && !m_insertOnly)
			query(m_filter, m_orderBy);
	}

	/** Queries again with the last filter and order, dropping unsaved changes. */
	public void refresh() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		query(m_filter, m_orderBy);
	}

	/** Drops all rows and unsaved changes. */
	public void clearRows()
	{
		m_root.m_first = m_root.m_last = null;
		m_deletedKeys.removeAllElements();
		// The store counts as queried, so moving through the now empty rows does not fetch them.
		m_queried = true;
		firePrivateEvent(5, null);
	}

	/** In insert-only mode no rows are fetched until a query is asked for. */
	public void insertOnly(boolean insertOnly)
	{
		// A later query turns insert-only mode off again.
		m_insertOnly = insertOnly;
	}

	/** Takes the specification the server gave for the store's rows and queries them. */
	public void reInit(String spec) throws AgoException
	{
		m_spec = spec;
		// The filter and order are kept, and every later query also sends this spec.
		query(m_filter, m_orderBy);
	}

	/** @return the data type letter of the column, as the data source gave it */
	public char getColumnType(int index) throws AgoException
	{
		// The types are known only after a query, so asking for one may fetch the rows.
		ensureRows();
		if (index < 0 || index >= m_types.length())
			throw new AgoUnrecoverableSystemException("No column " + index + " in " + m_name);
		return m_types.charAt(index);
	}

	/** @return whether the cursor is on a row rather than at the root of its store */
	public boolean isDataBand(DataCursor cursor)
	{
		return !cursor.isRoot(cursor.getStore());
	}

	/** Only rows the data source gave children have them. */
	boolean allowsChildren(DataCursor cursor)
	{
		// The root always allows children; a row allows them only if it already has some.
		return cursor.isRoot(this) || ((Node) cursor.m_pos).m_first != null;
	}

	/** A row of a table stands for itself: its object is a cursor on it. */
	Object getObject(DataCursor cursor)
	{
		return cursor.copyCursor();
	}

	Object insertRow(Object pos, int how)
	{
		Node node = (Node) super.insertRow(pos, how);
		// A save sends this row as an Insert without a key, and deleting it adds no key to
		// m_deletedKeys.
		node.m_state = INSERTED;
		// This stops ensureRows from replacing the inserted row with fetched ones.
		m_queried = true;
		return node;
	}

	void deleteRow(Object pos)
	{
		// This is done before unlinking. The keys of the whole subtree are collected, since the
		// children go with the row.
		forget((Node) pos);
		super.deleteRow(pos);
	}

	private void forget(Node node)
	{
		// Inserted rows were never at the server, and keyless rows cannot be named, so neither
		// gives a Delete. Their children are still visited.
		if (node.m_state != INSERTED && node.m_key != null)
			m_deletedKeys.addElement(node.m_key);
		for (Node child = node.m_first; child != null; child = child.m_next)
			forget(child);
	}

	public boolean setProperty(DataCursor cursor, String name, Object value)
	{
		Node node = (Node) cursor.m_pos;
		// Only an unchanged row becomes CHANGED: an inserted row stays INSERTED and is still sent
		// as an Insert. Setting an equal value leaves the state, and the root is no row.
		if (node.m_state == 0 && node != m_root && !Objects.equals(node.m_values.get(name), value))
			node.m_state = CHANGED;
		return super.setProperty(cursor, name, value);
	}

	public boolean isDataStoreDirty()
	{
		return !m_deletedKeys.isEmpty() || dirty(m_root);
	}

	private static boolean dirty(Node node)
	{
		for (Node child = node.m_first; child != null; child = child.m_next)
			if (child.m_state != 0 || dirty(child))
				return true;
		return false;
	}

	/** Adds an "Insert", "Update" or "Delete" node for every unsaved change. */
	private void addChanges(AgMetaData changes)
	{
		// Deletes come first in the request, then inserts and updates in tree order, parents
		// before children.
		for (int i = 0; i < m_deletedKeys.size(); i++)
			change(changes, "Delete").setProperty("[Key]", m_deletedKeys.elementAt(i));
		addChanges(changes, m_root);
	}

	private void addChanges(AgMetaData changes, Node parent)
	{
		for (Node node = parent.m_first; node != null; node = node.m_next)
		{
			if (node.m_state != 0)
			{
				AgMetaData change = change(changes, node.m_state == INSERTED ? "Insert" : "Update");
				// Only updates carry a key; inserts get theirs from the reply.
				if (node.m_state == CHANGED)
					change.setProperty("[Key]", node.m_key);
				// Every stored value of the row is sent, "[Bandname]" included, not only the
				// values changed.
				for (Enumeration e = node.m_values.keys(); e.hasMoreElements();)
				{
					String name = (String) e.nextElement();
					change.setProperty(name, node.m_values.get(name));
				}
			}
			// Children are visited whatever the parent's state, since a child may change on its
			// own.
			addChanges(changes, node);
		}
	}

	private AgMetaData change(AgMetaData changes, String type)
	{
		AgMetaData change = changes.addChild();
		change.setType(type);
		change.setProperty("[Store]", m_name);
		return change;
	}

	/** Marks the changes saved; inserted rows take their keys from the reply's next "Row" nodes. */
	private AgMetaData saved(AgMetaData reply, Node parent)
	{
		// This walks the rows in the same order addChanges did, so the n-th "Row" node of the
		// reply gives the n-th inserted row its key.
		for (Node node = parent.m_first; node != null; node = node.m_next)
		{
			if (node.m_state == INSERTED)
			{
				while (reply != null && !"Row".equals(reply.getType()))
					reply = reply.getNextMetaData();
				// When the reply has too few Row nodes, the remaining inserted rows keep a null
				// key but are still marked saved.
				if (reply != null)
				{
					node.m_key = reply.getProperty("[Key]");
					reply = reply.getNextMetaData();
				}
			}
			node.m_state = 0;
			// The reply position is passed through the recursion and returned, so the next store
			// goes on where this one stopped.
			reply = saved(reply, node);
		}
		m_deletedKeys.removeAllElements();
		return reply;
	}

	/** Sorts, at every level whose rows belong to the band (any band when null), on the named columns. */
	public void sort(String band, String[] names, boolean[] ascending)
	{
		sort(m_root, band, comparator(names, ascending));
		firePrivateEvent(5, null);
	}

	private static Comparator comparator(final String[] names, final boolean[] ascending)
	{
		return new Comparator()
		{
			public int compare(Object a, Object b)
			{
				for (int i = 0; names != null && i < names.length; i++)
				{
					Object x = ((Node) a).m_values.get(names[i]), y = ((Node) b).m_values.get(names[i]);
					int c = x == null ? (y == null ? 0 : -1) : y == null ? 1
						: x instanceof Comparable && x.getClass() == y.getClass() ? ((Comparable) x).compareTo(y)
						: x.toString().compareTo(y.toString());
					// Nulls sort first. Values of one Comparable class compare naturally; others
					// compare by their strings, so Integer 10 sorts before String "9".
					if (c != 0)
						return ascending == null || ascending[i] ? c : -c;
				}
				return 0;
			}
		};
	}

	private static void sort(Node parent, String band, Comparator comparator)
	{
		// The band is judged by the first child alone, so a level is sorted whole or not at all.
		if (parent.m_first != null && (band == null || band.equals(parent.m_first.m_values.get("[Bandname]"))))
		{
			Vector rows = new Vector();
			for (Node node = parent.m_first; node != null; node = node.m_next)
				rows.addElement(node);
			// Collections.sort is stable, so rows equal on every column keep their order.
			Collections.sort(rows, comparator);
			// link resets each node's neighbours, so relinking in sorted order leaves no old links
			// behind.
			parent.m_first = parent.m_last = null;
			for (int i = 0; i < rows.size(); i++)
				link(parent, (Node) rows.elementAt(i), parent.m_last, null);
		}
		// This descends into every row after sorting, so nested levels of the band are sorted too.
		for (Node node = parent.m_first; node != null; node = node.m_next)
			sort(node, band, comparator);
	}

	/** Tells the data source the rows are no longer needed, unless the close message is disabled. */
	public void close() throws AgoException
	{
		// The close is sent once per query; query clears m_closed. clearRows and insertRow also
		// count as queried here.
		if (m_sendClose && m_queried && !m_closed)
		{
			// This is set before the call, so a close that fails is not sent again.
			m_closed = true;
			m_source.close(m_name);
		}
	}

	public void disableCloseMessage()
	{
		m_sendClose = false;
	}

	/**
	 * Sets up the stores of top's hierarchy, with rows from the server at the download URL. A top
	 * that manages its rows itself (a view) is then sent its query; it runs it under automatic query.
	 */
	public static void initHierarchy(TableDataStoreUser top, String downloadURL) throws AgoException
	{
		// The top's store name is the root of every path: "Form1", then "Form1/ListBox1".
		initUser(top, top, new TableDataStoreHTTP(downloadURL), top.getTableDataStoreName());
		if (top instanceof AgiRowSetManager)
			top.tableDataStoreQuery(null, null);
	}

	/**
	 * Sets up the stores of child's hierarchy below parent's store, on its data source. A
	 * specification is then given to the child's store (see reInit).
	 */
	public static void initChildHierarchy(TableDataStoreUser parent, TableDataStoreUser child, String name,
		String spec) throws AgoException
	{
		TableDataStore store = parent.getTableDataStore();
		if (store == null)
			throw new AgoUnrecoverableSystemException("No data store for " + parent.getTableDataStoreName());
		// The name defaults to the child's own store name, giving e.g. "Form1/ListBox1" below
		// "Form1".
		initUser(parent, child, store.m_source,
			store.m_name + "/" + (name != null ? name : child.getTableDataStoreName()));
		// reInit queries at once, with the child store's last filter and order.
		if (spec != null && child.getTableDataStore() != null)
			child.getTableDataStore().reInit(spec);
	}

	private static void initUser(TableDataStoreUser top, TableDataStoreUser user, AgiDataSource source, String name)
		throws AgoException
	{
		// A user's store is set up before its children's, and every store in the hierarchy gets
		// the same top and data source.
		user.initTableDataStore(top, source, name);
		Vector children = user.getTableDataStoreChildren();
		for (int i = 0; children != null && i < children.size(); i++)
		{
			TableDataStoreUser child = (TableDataStoreUser) children.elementAt(i);
			initUser(top, child, source, name + "/" + child.getTableDataStoreName());
		}
	}

	private static void collect(TableDataStoreUser user, List users)
	{
		users.add(user);
		Vector children = user.getTableDataStoreChildren();
		for (int i = 0; children != null && i < children.size(); i++)
			collect((TableDataStoreUser) children.elementAt(i), users);
	}

	public static boolean isDataStoreDirty(TableDataStoreUser top)
	{
		Vector users = new Vector();
		collect(top, users);
		for (int i = 0; i < users.size(); i++)
		{
			TableDataStore store = ((TableDataStoreUser) users.elementAt(i)).getTableDataStore();
			if (store != null && store.isDataStoreDirty())
				return true;
		}
		return false;
	}

	/** Saves the changes of all stores of top's hierarchy in one request. */
	public static void update(TableDataStoreUser top)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException,
		AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException
	{
		Vector users = new Vector();
		collect(top, users);
		save(users);
	}

	/** Saves the changes of the users' stores in one request. */
	public static void updateTransactionally(TableDataStoreUser[] users)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException,
		AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException
	{
		save(Arrays.asList(users));
	}

	private static void save(List users)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException,
		AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException
	{
		AgMetaData changes = new AgMetaData();
		Vector stores = new Vector();
		for (int i = 0; i < users.size(); i++)
		{
			TableDataStore store = ((TableDataStoreUser) users.get(i)).getTableDataStore();
			// A store shared by several users is saved only once, and clean stores add nothing.
			if (store != null && !stores.contains(store) && store.isDataStoreDirty())
			{
				stores.addElement(store);
				store.addChanges(changes);
			}
		}
		// With nothing to save, no request is made.
		if (stores.isEmpty())
			return;
		try
		{
			// All changes go in one request, to the data source of the first dirty store.
			AgMetaData reply = ((TableDataStore) stores.firstElement()).m_source.update(changes).getFirstChild();
			for (int i = 0; i < stores.size(); i++)
			{
				TableDataStore store = (TableDataStore) stores.elementAt(i);
				reply = store.saved(reply, store.m_root);
			}
		}
		catch (AgoSecurityException | AgoTransientSystemException | AgoUnrecoverableSystemException
			| AgoInvalidDataException | AgoMissingDataException | AgoDataConcurrencyException e)
		{
			// Every user given is told, not only those with dirty stores. No store has been marked
			// saved, so the changes stay pending.
			for (int i = 0; i < users.size(); i++)
				((TableDataStoreUser) users.get(i)).fixupTableDataStoreException(e);
			throw e;
		}
	}

	/** Queries every store of top's hierarchy again. */
	public static void refresh(TableDataStoreUser top)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		Vector users = new Vector();
		collect(top, users);
		for (int i = 0; i < users.size(); i++)
		{
			TableDataStoreUser user = (TableDataStoreUser) users.elementAt(i);
			TableDataStore store = user.getTableDataStore();
			try
			{
				// Stores that were never queried, cleared or inserted into are left alone, as are
				// insert-only stores.
				if (store != null && store.m_queried && !store.m_insertOnly)
					store.refresh();
			}
			catch (AgoSecurityException | AgoTransientSystemException | AgoUnrecoverableSystemException e)
			{
				user.fixupTableDataStoreException(e);
				// The first failure ends the loop; the stores before it stay refreshed.
				throw e;
			}
		}
	}
}
