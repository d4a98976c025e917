package com.syrorio.rt.util;

/**
 * The rows of a downloadable view: one TableDataStore whose rows the server nests by band
 * ("[Bandname]"), with the view's data set entries telling the bands' columns.
 */
public class PresentationDataStore
{
	private TableDataStore m_store;
	private PresentationDataStoreEntry[] m_entries;

	private PresentationDataStore(TableDataStore store, PresentationDataStoreEntry[] entries)
	{
		m_store = store;
		m_entries = entries;
	}

	/**
	 * @param top the top of the store hierarchy the view belongs to
	 * @param name the view's store name
	 * @param view the view (it computes its own values)
	 * @param parentcursor the row the view's rows hang below, or null
	 */
	public static PresentationDataStore create(TableDataStoreUser top, AgiDataSource source, String name,
		AgiGetValue view, DataCursor parentcursor, PresentationDataStoreEntry[] entries)
	{
		TableDataStore store = new TableDataStore(source, name, null);
		// The constructor gives TreeDataStore no parent cursor, so the parent cursor is set on the
		// field afterwards.
		store.m_parentCursor = parentcursor;
		return new PresentationDataStore(store, entries);
	}

	public DataCursor getCursor()
	{
		return m_store.getCursor();
	}

	public TableDataStore getTopLevelDataStore()
	{
		return m_store;
	}

	public void query(String filter, String orderBy)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		m_store.query(filter, orderBy);
	}

	/**
	 * Sorts the band's rows (the first entry's when bandName is null) on its columns, given by
	 * their index in the band's entry.
	 */
	public void sort(String bandName, int[] columns, boolean[] ascending)
	{
		// Only the first entry whose band matches is sorted. With no entries, or none for the
		// band, nothing is sorted.
		for (int i = 0; m_entries != null && i < m_entries.length; i++)
			if (bandName == null || bandName.equals(m_entries[i].m_bandName))
			{
				// The names are taken from the entry's column list by position, so columns[c] must
				// be a valid index there. ascending pairs with names by position.
				String[] names = new String[columns.length];
				for (int c = 0; c < columns.length; c++)
					names[c] = m_entries[i].m_columnNames[columns[c]];
				// This passes the entry's band rather than bandName, so a null request sorts only
				// the first entry's band, unless that band is itself null.
				m_store.sort(m_entries[i].m_bandName, names, ascending);
				return;
			}
	}
}
