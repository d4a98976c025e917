package com.syrorio.rt.util;

/**
 * The user's saved preferences, kept in named sections.
 */
public interface AgiPreferences
{
	/** The section of the given name, made empty when there is none yet. */
	AgMetaData rtGetPreferences(String section);

	/** Saves all sections. */
	void rtSavePreferences();
}
