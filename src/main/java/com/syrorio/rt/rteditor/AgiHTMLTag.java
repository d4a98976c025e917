/*
 * Read access to a parsed tag: name, properties, HTML text.
 */
package com.syrorio.rt.rteditor;

import java.util.Enumeration;

public interface AgiHTMLTag {
	String toHTML();
	String getName();
	Enumeration getProperties();
	boolean hasProperty(String s);
	String getProperty(String s);
}
