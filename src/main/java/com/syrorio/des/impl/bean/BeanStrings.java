/*
 * Provides the bean importer's message ids and resolves them to strings through a single lazily
 * created AgoRsrcMgr, which both accessors share.
 */
package com.syrorio.des.impl.bean;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Message ids for the bean importer's resource strings, used with
 * BeanStrings.getIC().buildMessage and BeanStrings.getString.
 */
public class BeanStrings {

	/**
	 * Ids are passed unchanged to the resource manager's getString and buildMessage.
	 */
	public static final int ERR_MISC_IMPORT_ERROR = 0;
	public static final int ERR_BEAN_INTROSPECTION_ERROR = 1;
	public static final int ERR_NO_BEANS_IN_JAR_FILE = 2;
	public static final int STR_ANALYZING_JAR_FILE = 3;
	public static final int STR_IMPORTING = 4;
	public static final int STR_UPLOADING_JAR = 5;
	public static final int STR_IMPORT_SUCCESSFUL = 6;
	public static final int ERR_COMPILER_ERROR = 7;

	private static AgoRsrcMgr m_IC;

	public static String getString(int id) {
		return getIC().getString(id);
	}

	public static AgoRsrcMgr getIC() {
		// Built on first use and reused afterward.
		if (null == m_IC) {
			m_IC = new AgoRsrcMgr("com/syrorio/des/impl/bean/", "BeanStrings%1.123");
		}
		return m_IC;
	}
}
