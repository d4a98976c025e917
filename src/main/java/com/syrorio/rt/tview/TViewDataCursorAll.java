/*
 * A DataCursor built with a null argument whose equals returns true for any DataCursor and false
 * otherwise.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.util.DataCursor;

public class TViewDataCursorAll extends DataCursor {
    // compares equal to any DataCursor
	public TViewDataCursorAll()	{
        super(null);
	}

	public boolean equals(Object o) {
		return o instanceof DataCursor;
	}
}
