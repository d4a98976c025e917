/*
 * Exposes internal parts of form controls (a combo box's text field, arrow button and tree, an
 * integer spinner field's text field and spinner, a spinner's arrows, a color picker's button and
 * a tab's rectangle) through static methods. Each method takes a plain Object and casts it to the
 * expected control type, so passing any other type throws ClassCastException.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtTextField;

import java.awt.Rectangle;

// the form gestalt class
public class PvFormGestalt
{
	//====================================================================
	// constructor
	//====================================================================
    protected PvFormGestalt()
	{
	}

	//====================================================================
	// get some useful internal controls
	//====================================================================
	public static AgcTextField getCBTextField(Object comboBox)
	{
		return ((AgcComboBox) comboBox)._getTextField();
	}

	public static AgcButtonArrow getCBButton(Object comboBox)
	{
		return ((AgcComboBox) comboBox)._getButton();
	}

	public static AgcTreeControl getCBTree(Object comboBox)
	{
		return ((AgcComboBox) comboBox)._getTreeControl();
	}

	public static AtTextField getISFTextField(Object spinnerField)
	{
		return ((AgcIntegerSpinnerField) spinnerField)._getTextField();
	}

	public static AgcSpinner getISFSpinner(Object spinnerField)
	{
		return ((AgcIntegerSpinnerField) spinnerField)._getSpinner();
	}

	public static AgcButtonArrow getSPUp(Object spinner)
	{
		return ((AgcSpinner) spinner)._getUp();
	}

	public static AgcButtonArrow getSPDown(Object spinner)
	{
		return ((AgcSpinner) spinner)._getDown();
	}

	public static AgcButtonArrow getCPButton(Object colorPicker)
	{
		return ((AgcButtonColorPicker) colorPicker)._getButton();
	}

	// tabs scrolled out of view get a rectangle far off to the left or right
	public static Rectangle getTabRect(Object tabControl, int tabNum)
	{
		Rectangle r = null;
		// Only a visible tab gets its real rectangle.
		if (((AgcTabControl) tabControl)._isVisible(tabNum)) {
			r = ((AgcTabControl) tabControl)._getTabRect(tabNum);
		} else if (tabNum < ((AgcTabControl) tabControl)._getFirstVisible()) {
			// Hidden tabs get a 1x1 rectangle far to the left or right: with the first visible tab
			// at 3, tab 1 gives x = -9999, while a hidden tab 7 gives x = 9999.
			r = new Rectangle(-9999, 1, 1, 1);
		} else {
			r = new Rectangle(9999, 1, 1, 1);
		}
		return r;
	}

}	// end of PvFormGestalt class
