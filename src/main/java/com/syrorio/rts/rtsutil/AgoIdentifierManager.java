package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgiMessageDisplay;

/**
 * Checks and reports on the names users give to designer objects.
 */
public class AgoIdentifierManager
{
	/**
	 * Shows the error for a rejected name: error id 1 means the name is already used, any other
	 * id that it is not a valid name.
	 */
	public static void displayIdentifierError(AgiMessageDisplay display, String name, int errorid)
	{
		// The name goes into the message as given. Every id other than 1 gives the invalid-name
		// text.
		display.displayError((errorid == 1)
			? "The name \"" + name + "\" is already in use."
			: "\"" + name + "\" is not a valid name.");
	}

	/** True when s has a character outside the 8-bit range (above U+00FF). */
	public static boolean isWideCharIncluded(String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			// Compares UTF-16 code units, so either half of a surrogate pair counts as wide. An
			// empty string gives false.
			if (s.charAt(i) > 0xFF)
				return true;
		}
		return false;
	}
}
