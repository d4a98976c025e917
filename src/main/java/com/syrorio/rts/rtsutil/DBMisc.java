package com.syrorio.rts.rtsutil;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Small helpers for values stored in the server's tables.
 */
public class DBMisc
{
	/** The date as a SQL timestamp; null gives the current time. */
	public static Timestamp getTimeStamp(Date date)
	{
		// Keeps millisecond precision. A null date reads the clock when this is called.
		return new Timestamp(date == null ? System.currentTimeMillis() : date.getTime());
	}
}
