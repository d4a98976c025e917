package com.syrorio.srv.mail;

import com.syrorio.rt.util.StringMisc;

import java.nio.charset.Charset;

/**
 * MIME helpers of the server's mail and reply code.
 */
public class AgoMIME {
	/**
	 * Whether every character of the encoding takes one byte (so a char count is a byte
	 * count). False for an unknown or null encoding.
	 */
	public static boolean isSingleByteEncoding(String encoding) {
		if (encoding == null)
			return false;
		try {
			Charset cs = Charset.forName(StringMisc.getEncodingName(encoding));
			// canEncode is checked first because newEncoder throws for a decode-only charset. Only
			// a maximum of exactly one byte per char counts.
			return cs.canEncode() && cs.newEncoder().maxBytesPerChar() == 1.0f;
		} catch (Exception e) {
			// Unknown or illegal charset names from Charset.forName end up here.
			return false;
		}
	}
}
