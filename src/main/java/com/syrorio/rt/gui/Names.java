package com.syrorio.rt.gui;

import com.syrorio.rt.util.AgoRsrcMgr;

public class Names
{
    /**
     * Gets the specified string.
     * @return the string corresponding to the specified index.
     */
    public static String getString (int index)
    {
        // The index is passed straight to the resource manager.
        return getIC().getString(index);
    }

	/**
	 * @return the AgoRsrcMgr corresponding to this class
	 */
	public static AgoRsrcMgr getIC ()
	{
        // Created lazily on first use. This is unsynchronized, so concurrent first calls may each
        // create a manager.
        if (null == m_IC)
			m_IC = new AgoRsrcMgr("com/syrorio/rt/gui/", "Names%1.123");
		return m_IC;
	}

    static private AgoRsrcMgr m_IC;
}
