package com.syrorio.srv.resources;

/**
 * The server's switch (com.syrorio.srv.timestamp) for recording when stored resources
 * change: with it on, a change records its time, which replies give as Last-Modified.
 */
public class AgTimestampResource {
	/**
	 * Off until setRecordTimestamps(true); one switch for the whole process.
	 */
	private static boolean g_record = false;

	public static void setRecordTimestamps(boolean record) {
		g_record = record;
	}

	static boolean isRecordTimestamps() {
		return g_record;
	}
}
