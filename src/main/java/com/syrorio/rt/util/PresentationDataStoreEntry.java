package com.syrorio.rt.util;

/**
 * One data set of a downloadable view: the band its rows show in and the band's columns.
 */
public class PresentationDataStoreEntry
{
	String m_bandName;
	/**
	 * These are in the order that PresentationDataStore.sort indexes them by.
	 */
	String[] m_columnNames;

	public PresentationDataStoreEntry(String bandName, String[] columnNames)
	{
		m_bandName = bandName;
		m_columnNames = columnNames;
	}
}
