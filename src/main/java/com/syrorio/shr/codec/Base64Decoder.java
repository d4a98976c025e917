package com.syrorio.shr.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes a Base64 string back into text (ISO-8859-1), the reverse of Base64Encoder.
 */
public class Base64Decoder
{
	private String m_input;

	public Base64Decoder(String input)
	{
		m_input = input;
	}

	public String processString() throws Base64FormatException
	{
		try
		{
			// trim() drops surrounding blanks and line ends. The basic decoder rejects whitespace
			// inside the text. ISO-8859-1 turns each byte into one char, so any bytes decode.
			return new String(Base64.getDecoder().decode(m_input.trim()), StandardCharsets.ISO_8859_1);
		}
		catch (IllegalArgumentException ex)
		{
			// The JDK's unchecked error becomes a checked one.
			throw new Base64FormatException(ex.getMessage());
		}
	}
}
