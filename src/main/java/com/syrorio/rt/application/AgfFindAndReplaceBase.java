/*
 * Abstract contract for a find-and-replace form: set it up with a handler, show it in a dialog,
 * repeat the last search, and read its texts and option flags.
 */
package com.syrorio.rt.application;

import com.syrorio.rt.form.AgfForm;

import java.awt.Container;

public abstract class AgfFindAndReplaceBase extends AgfForm
{
	public abstract void	init( AgiFindAndReplaceHandler handler, boolean findonly );
	public abstract void	showInDialog();
	public abstract void showInDialog( Container container, int x, int y );
	public abstract void	findAgain();
	public abstract String	getFindText();
    public abstract String	getReplaceText();
    public abstract boolean	matchCase();
    public abstract boolean	matchWord();
}
