package com.syrorio.rt.jform;

/**
 * A gestalt helper for java form components.
 *
 */
public class PvJFormGestalt
{
	protected PvJFormGestalt()
	{
		super();
	}

	/**
	 * Returns the text field from the specified integer spinner field.
	 *
	 * @param field Field to extract from
	 */
	public static AgcJIntegerField getISFTextField(
	Object field)
	{
		// The argument must be an AgcJIntegerSpinnerField, or a ClassCastException is thrown.
		return ((AgcJIntegerSpinnerField)field)._getTextField();
	}

	/**
	 * Returns the spinner from the specified integer spinner field.
	 *
	 * @param field Field to extract from
	 */
	public static AgcJSpinner getISFSpinner(
	Object field)
	{
		return ((AgcJIntegerSpinnerField)field)._getSpinner();
	}

	/**
	 * Returns the up button from the specified spinner.
	 *
	 * @param spinner Spinner to extract from
	 */
	public static AgcJArrowButton getSPUp(
	Object spinner)
	{
		// The argument must be an AgcJSpinner; the same holds for getSPDown.
		return ((AgcJSpinner)spinner)._getUp();
	}

	/**
	 * Returns the down button from the specified spinner.
	 *
	 * @param spinner Spinner to extract from
	 */
	public static AgcJArrowButton getSPDown(
	Object spinner)
	{
		return ((AgcJSpinner)spinner)._getDown();
	}
}
