package com.syrorio.rt.util;

/**
 * Something that shows messages, errors, warnings and status to the user.
 */
public interface AgiMessageDisplay
{
	void displayMessage(String strMessage);

	void displayError(Throwable ex, String strMessage);

	void displayError(Throwable ex);

	void displayError(String strError);

	void displayWarning(Throwable ex, String strMessage);

	void displayWarning(Throwable ex);

	void displayWarning(String strMessage);

	void displayStatus(String strStatus);
}
