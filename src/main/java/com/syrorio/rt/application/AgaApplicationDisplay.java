/*
 * Formats info, warning, error and status messages as labelled lines on one PrintStream, and lists
 * the class name and message of each exception in a chain beneath the line.
 */
package com.syrorio.rt.application;

import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgiParentedException;

import java.io.PrintStream;

class AgaApplicationDisplay implements AgiMessageDisplay {
	private PrintStream m_ps;

	/**
	 * Labels are padded to nine characters so message text lines up across all four kinds.
	 */
	private static final String LABEL_ERROR = "ERROR:   ";
	private static final String LABEL_WARNING = "WARNING: ";
	private static final String LABEL_STATUS = "STATUS:  ";
	private static final String LABEL_INFO = "INFO:    ";

	AgaApplicationDisplay(PrintStream ps) {
		m_ps = (ps == null) ? System.out : ps;
	}

	/**
	 * A null message prints the label alone, so the exception-only overloads produce a bare label
	 * line followed by the chain.
	 */
	private void display(String strLabel, String strMessage, Throwable ex) {
		m_ps.println(strLabel + (strMessage == null ? "" : strMessage));
		// The chain is followed only through getExceptionParent, so any exception that is not an
		// AgiParentedException ends it and its getCause is not printed.
		while (ex != null) {
			m_ps.println("    " + ex.getClass().getName());
			m_ps.println("        " + ex.getMessage());
			ex = ex instanceof AgiParentedException ? ((AgiParentedException) ex).getExceptionParent() : null;
		}
	}

	public void displayMessage(String strMessage) {
		display(LABEL_INFO, strMessage, null);
	}

	public void displayError(Throwable ex, String strMessage) {
		display(LABEL_ERROR, strMessage, ex);
	}

	public void displayError(Throwable ex) {
		display(LABEL_ERROR, null, ex);
	}

	public void displayError(String strError) {
		display(LABEL_ERROR, strError, null);
	}

	public void displayWarning(Throwable ex, String strMessage) {
		display(LABEL_WARNING, strMessage, ex);
	}

	public void displayWarning(Throwable ex) {
		display(LABEL_WARNING, null, ex);
	}

	public void displayWarning(String strMessage) {
		display(LABEL_WARNING, strMessage, null);
	}

	public void displayStatus(String strStatus) {
		display(LABEL_STATUS, strStatus, null);
	}
}
