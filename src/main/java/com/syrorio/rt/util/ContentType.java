package com.syrorio.rt.util;

/**
 * Helpers for the server's content types, which may carry a "subtype" parameter, as in
 * "application/x-silver-imported-jar; subtype=EJBJar".
 */
public class ContentType
{
	private static final String SUBTYPE = "subtype=";

	/**
	 * Returns the content type with its subtype parameter set to subtype (replacing any).
	 */
	public static String setSubtype(String contentType, String subtype)
	{
		StringBuffer sb = new StringBuffer();
		String[] parts = contentType.split(";");
		for (int i = 0; i < parts.length; i++)
		{
			String p = parts[i].trim();
			// The first part, the type itself, is always kept. Later subtype parameters are
			// dropped, matched without regard to case.
			if (i > 0 && p.toLowerCase().startsWith(SUBTYPE))
				continue;
			if (sb.length() > 0)
				sb.append("; ");
			sb.append(p);
		}
		// For example, "a/b; subtype=X; q=1" with "Y" gives "a/b; q=1; subtype=Y".
		return sb.append("; ").append(SUBTYPE).append(subtype).toString();
	}
}
