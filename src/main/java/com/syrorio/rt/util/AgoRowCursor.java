package com.syrorio.rt.util;

/**
 * A row cursor for controls, standing where the DataCursor it is set to stands.
 */
public class AgoRowCursor extends DataCursor
{
	public AgoRowCursor()
	{
		super(null);
	}

	public DataCursor getCursor()
	{
		return this;
	}

	public void setCursor(DataCursor cursor)
	{
		// The given cursor is not kept; this one is moved to where it stands.
		moveTo(cursor);
	}
}
