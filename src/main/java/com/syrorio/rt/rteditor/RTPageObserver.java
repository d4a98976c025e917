/*
 * Callback receiving an RTEvent together with the RTPage it concerns.
 */
package com.syrorio.rt.rteditor;

public interface RTPageObserver
{
	void onPageEvent( RTPage page, RTEvent event );
}
