/*
 * Static access to this package's strings, images and image tips by integer id, all handled by one
 * shared PvIC. getIC builds that PvIC on its first call from a package path and a resource name,
 * caches it in m_IC, and reuses it afterwards. Each accessor routes through getIC, so callers
 * never construct it themselves. The int constants are the ids passed to those accessors.
 */
package com.syrorio.rt.application;

import com.syrorio.rt.gui.PvIC;

import java.awt.Image;

public class PvrApplication {
public PvrApplication() {
}
/**
 * Returns whatever the shared PvIC gives for id; for example, AgsSubprogram passes
 * APP_ID_BUILDNUMBER (0) here to get the text for its status bar.
 */
public static String getString(int id) {
	return(getIC().getString(id));
}

public static Image getImage(int id) {
	return(getIC().getImage(id));
}

public static String getImageTip(int id) {
	return(getIC().getImageTip(id));
}

public static PvIC getIC() {
	if (null == m_IC)
		m_IC = new PvIC("com/syrorio/rt/application/", "PvrApplication%1.123");
	return(m_IC);
}

	/**
	 * Cached PvIC, null until the first getIC call.
	 */
	static private PvIC m_IC;
	static public final int APP_ID_BUILDNUMBER = 0;
	static public final int MTXT_WINDOW = 1;
	static public final int MTXT_WINDOW_NEXT = 2;
	static public final int MTXT_WINDOW_PREV = 3;
	static public final int ERR_LAUNCH_SUBPROG = 4;
	static public final int ERR_GENERIC_USAGE = 5;
	static public final int STR_DEFAULT_ERROR_DIALOG_TITLE = 6;
	static public final int ERR_CANT_DISPLAY_ERROR_DIALOG = 7;
	static public final int ERR_ERROR_DIALOG_ERROR = 8;
	static public final int ERR_STALE_HTML = 9;
	static public final int STR_FIND = 10;
	static public final int STR_REPLACE_WITH = 11;
	static public final int STR_FIND_NEXT = 12;
	static public final int STR_FIND_PREVIOUS = 13;
	static public final int STR_MATCH_CASE = 14;
	static public final int STR_MATCH_WHOLE_WORD = 15;
	static public final int STR_REPLACE = 16;
	static public final int STR_REPLACE_ALL = 17;
	static public final int STR_DONE = 18;
	static public final int STR_MESSAGE = 19;
	static public final int STR_EXCEPTION_TYPE = 20;
	static public final int STR_EXCEPTION_MESSAGE = 21;
	static public final int STR_ENTER_PASSWORD = 22;
	static public final int STR_USERNAME = 23;
	static public final int STR_PASSWORD = 24;
	static public final int STR_PASSWORD_DIALOG_TITLE = 25;
	static public final int STR_SERVER = 26;
	static public final int STR_REALM = 27;
	static public final int STR_FIND_AND_REPLACE_FORM = 28;
	static public final int STR_LOGIN_FORM = 29;
	static public final int STR_CONSOLE_CLOSE = 30;
	static public final int STR_VIEW_DETAILS = 31;
	static public final int STR_LOGIN_DIALOG_POPUP_FAILED = 32;
	static public final int STR_POPUP_FAILED = 33;
	static public final int STR_POPUP_FAILED_NO_DESC = 34;
	static public final int STR_TYPED_POPUP_FAILED = 35;
	static public final int STR_TYPED_POPUP_FAILED_NO_DESC = 36;
	/**
	 * CONSOLE_ICON has the same value, 1, as MTXT_WINDOW; which resource it selects depends on
	 * which accessor it is passed to.
	 */
	static public final int CONSOLE_ICON = 1;


}
