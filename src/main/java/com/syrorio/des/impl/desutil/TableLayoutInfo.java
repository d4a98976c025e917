/*
 * Holds a webbase and its metadata, set by a package-private constructor that marks the instance
 * valid.
 */
package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rts.rtsutil.WebBase;

public final class TableLayoutInfo
{
	private WebBase		m_webbase;
	private AgMetaData	m_meta;
	private boolean		m_valid;

	TableLayoutInfo(WebBase webbase, AgMetaData meta)
	{
		m_webbase = webbase;
		m_meta = meta;
		m_valid = true;
	}
}
