package com.syrorio.rt.form;

/**
 * The AgcPasswordField is used to display a password that the
 * user enters into a textfield. The value of the control is
 * shown by displaying asterisks (default) or another user-provided
 * character. The password is extracted using getText().
 */
public class AgcPasswordField extends AgcTextField {

	/**
	 * Creates a password field that echoes asterisks.
	 */
     public AgcPasswordField() {
		 // Have characters entered in the field show as asterisks.
		 setEchoCharacter('*');
     }

	 /**
	  * Creates a password field with the given name and bounds.
	  * @param name the name of the field.
	  * @param left the X coordinate of the left edge of the field.
	  * @param top the Y coordinate of the top edge of the field.
	  * @param width the width of the field.
	  * @param height the height of the field.
	  */
     public AgcPasswordField(
							 String name,
							 int left,
							 int top,
		  					 int width,
							 int height) 
	 {
		// The default constructor runs first so that the echo character is set before the field is
		// placed and named.
		this();
		 
		// Save some retyping!
	 	super.init(name, left, top, width, height);
     }
}
