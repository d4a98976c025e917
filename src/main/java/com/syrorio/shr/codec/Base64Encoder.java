package com.syrorio.shr.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoder for a string, as used in HTTP Basic credentials ("user:password").
 * Characters are taken as ISO-8859-1 bytes, the charset of Basic authentication.
 */
public class Base64Encoder
{
	private String m_input;

	public Base64Encoder(String input)
	{
		m_input = input;
	}

	public String processString()
	{
		// Characters above U+00FF become '?'. Example: "user:pw" gives "dXNlcjpwdw==".
		return Base64.getEncoder().encodeToString(m_input.getBytes(StandardCharsets.ISO_8859_1));
	}
}
