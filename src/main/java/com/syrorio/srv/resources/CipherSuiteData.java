/*
 * Maps a TLS cipher suite number to its standard name and its key size, using a fixed table of
 * suites. Names come from a linear scan of the table. Key sizes are derived from the name, so a
 * suite outside the table has neither.
 */
package com.syrorio.srv.resources;

/**
 * Names and strengths of SSL/TLS cipher suites by their registered numbers.
 */
public class CipherSuiteData {
	/**
	 * Each entry is the suite's four hex digits, one space, then its name. getCipherSuiteName
	 * relies on this layout, cutting at index 4 and reading the name from index 5.
	 */
	private static final String[] SUITES = {
		"0000 TLS_NULL_WITH_NULL_NULL", "0001 TLS_RSA_WITH_NULL_MD5", "0002 TLS_RSA_WITH_NULL_SHA",
		"0003 TLS_RSA_EXPORT_WITH_RC4_40_MD5", "0004 TLS_RSA_WITH_RC4_128_MD5",
		"0005 TLS_RSA_WITH_RC4_128_SHA", "0009 TLS_RSA_WITH_DES_CBC_SHA",
		"000A TLS_RSA_WITH_3DES_EDE_CBC_SHA", "0013 TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
		"0016 TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
		"002F TLS_RSA_WITH_AES_128_CBC_SHA", "0035 TLS_RSA_WITH_AES_256_CBC_SHA",
		"0032 TLS_DHE_DSS_WITH_AES_128_CBC_SHA", "0038 TLS_DHE_DSS_WITH_AES_256_CBC_SHA",
		"0033 TLS_DHE_RSA_WITH_AES_128_CBC_SHA", "0039 TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
		"003C TLS_RSA_WITH_AES_128_CBC_SHA256", "003D TLS_RSA_WITH_AES_256_CBC_SHA256",
		"009C TLS_RSA_WITH_AES_128_GCM_SHA256", "009D TLS_RSA_WITH_AES_256_GCM_SHA384",
		"009E TLS_DHE_RSA_WITH_AES_128_GCM_SHA256", "009F TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
		"C013 TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", "C014 TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
		"C02B TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "C02C TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
		"C02F TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "C030 TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
		"CCA8 TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256",
		"1301 TLS_AES_128_GCM_SHA256", "1302 TLS_AES_256_GCM_SHA384", "1303 TLS_CHACHA20_POLY1305_SHA256",
	};

	/** The standard name of the suite, or null if unknown. */
	public static String getCipherSuiteName(short suite) {
		for (int i = 0; i < SUITES.length; i++) {
			// The mask reads the short as unsigned. So (short) 0xC02F, which is -16337, compares
			// as 49199 and matches the entry "C02F".
			if (Integer.parseInt(SUITES[i].substring(0, 4), 16) == (suite & 0xFFFF))
				return SUITES[i].substring(5);
		}
		return null;
	}

	/** The key size of the suite's cipher in bits (0 for none), or -1 if unknown. */
	public static int getCipherSuiteEncLevel(short suite) {
		String name = getCipherSuiteName(suite);
		if (name == null)
			return -1;
		// The first pattern found in the name decides. For example, TLS_RSA_WITH_3DES_EDE_CBC_SHA
		// matches "_3DES_" and gives 168, while TLS_AES_128_GCM_SHA256 matches "_128" and gives
		// 128.
		String[][] levels = { { "_WITH_NULL", "0" }, { "_40_", "40" }, { "_3DES_", "168" },
			{ "_DES_", "56" }, { "_128", "128" }, { "_256", "256" }, { "CHACHA20", "256" } };
		for (int i = 0; i < levels.length; i++) {
			if (name.indexOf(levels[i][0]) >= 0)
				return Integer.parseInt(levels[i][1]);
		}
		return -1;
	}
}
