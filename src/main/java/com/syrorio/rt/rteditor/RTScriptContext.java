package com.syrorio.rt.rteditor;

import java.util.HashSet;

/**
 * The script language seen by a page in script mode: tells the words the editor shows as reserved.
 */
public class RTScriptContext
{
	/**
	 * All entries are lower case and lookup is exact, so "True" is not reserved.
	 */
	private static final String[] RESERVED = {
		"break", "case", "catch", "continue", "default", "delete", "do", "else", "false", "finally",
		"for", "function", "if", "in", "instanceof", "new", "null", "return", "switch", "this",
		"throw", "true", "try", "typeof", "var", "void", "while", "with" };

	private HashSet m_Reserved = new HashSet();

	public RTScriptContext()
	{
		for (int i = 0; i < RESERVED.length; i++)
			m_Reserved.add(RESERVED[i]);
	}

	/**
	 * True when the first len characters of word make a reserved word; case counts.
	 */
	public boolean isReservedWord(char[] word, int len)
	{
		// Only the first len characters count, so a longer reused buffer can be passed. A len
		// beyond the array throws.
		return m_Reserved.contains(new String(word, 0, len));
	}
}
