package com.syrorio.srv.dbutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Field parsing and digest check for server licences. This build carries no licence digest,
 * so digestBuffer gives none and no licence string ever verifies.
 */
public class AgUserLicenseBase
{
	/** The licence digest of buf; null, as this build has no licence digest. */
	protected static byte[] digestBuffer(byte[] buf)
	{
		return null;
	}

	protected static boolean digestsEqual(byte[] a, byte[] b)
	{
		// Two missing digests never count as equal, so a null from digestBuffer fails every check.
		return a != null && b != null && Arrays.equals(a, b);
	}

	/** Hex text to bytes. */
	protected static byte[] StringToBytes(String s) throws AgUserLicenseException
	{
		// Two hex digits per byte, in upper or lower case, e.g. "0aFF" gives {0x0A, 0xFF}.
		if (s.length() % 2 != 0)
			throw new AgUserLicenseException("Invalid license digest");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new AgUserLicenseException("Invalid license digest");
			b[i] = (byte) ((hi << 4) | lo);
		}
		return b;
	}

	protected static int StringToInt(String s) throws AgUserLicenseException
	{
		try {
			// Spaces around the number are allowed.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new AgUserLicenseException("Invalid license number " + s);
		}
	}

	/** A yyyy/M/d date, or null when the field holds no date. */
	protected static Date StringToDate(String s)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy/M/d");
		// Strict parsing rejects dates such as 2001/2/30 instead of rolling them into the next
		// month.
		f.setLenient(false);
		try {
			return f.parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
