/*
 * Single operation: setting a cursor from a flags value and a handle.
 */
package com.syrorio.rt.rteditor;

public interface AgiHTMLLayoutRegion {
	public void setCursor(int flags, int handle);
}
