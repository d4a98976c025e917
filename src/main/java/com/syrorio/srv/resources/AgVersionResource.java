package com.syrorio.srv.resources;

import com.syrorio.rt.util.AgVersionNumber;

/**
 * The protocol versions the server speaks with its clients: from 3.0 to the current one.
 */
public class AgVersionResource {
	private static final AgVersionNumber OLDEST = new AgVersionNumber(3, 0);

	public static boolean isSupportedVersionNumber(AgVersionNumber version) {
		// Both bounds are inclusive: 3.0 and the current version pass, and a null version is never
		// supported.
		return version != null && version.compareTo(OLDEST) >= 0
			&& version.compareTo(AgVersionNumber.CUR_VALUE) <= 0;
	}
}
