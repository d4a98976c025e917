/*
 * A linked list tied to one data cursor, which the constructor asserts is non-null and dataCursor
 * returns.
 */
package com.syrorio.rt.expr;

import com.syrorio.rt.util.AgoLinkedList;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;

public final class AggrRow extends AgoLinkedList {

	private DataCursor m_dc;
	
	public AggrRow(DataCursor dc) {
		Assert.isNonNull(dc, "null AggrRow cursor");
		m_dc = dc;
	}

	public DataCursor dataCursor() {
		return m_dc;
	}
}
