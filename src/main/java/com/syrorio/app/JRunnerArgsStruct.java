/*
 * Holds three string arrays given together, keeping the constructor's array references as they
 * are.
 */
package com.syrorio.app;

class JRunnerArgsStruct
{
	protected String[] m_positionals;
	protected String[] m_removedFlags;
	protected String[] m_appArgs;

	public JRunnerArgsStruct(String[] positionals, String[] removedFlags, String[] appArgs)
	{
		m_positionals = positionals;
		m_removedFlags = removedFlags;
		m_appArgs = appArgs;
	}
}
