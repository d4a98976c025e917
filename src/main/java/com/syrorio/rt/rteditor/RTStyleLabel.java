package com.syrorio.rt.rteditor;

/** The RTStyleLabel class represents an object for style.
*/
public class RTStyleLabel extends RTElement {
	/**
	 * These type values for m_Type are bit values, so they can be combined as a mask.
	 */
	public static final int TEXT		= 0x0001;
	public static final int PARAGRAPH	= 0x0002;

	/** Constructor.
		@param the name of the template
		@param the label to display
		@param the type of the label. TEXT or PARAGRAPH
		@param the boolean specifying a default style
	*/
	public RTStyleLabel(String template, String label, int type, boolean default_style) {
		m_Template = template;
		m_Label = label;
		m_Type = type;	
		m_DefaultStyle = default_style;
	}

	/** Name of the template.
	*/
	public String m_Template;
	/** Label to display.
	*/
	public String m_Label;	
	/** Type of the label. (TEXT or PARAGRAPH)
	*/
	public int m_Type;
	/** Default style boolean.
	*/
	public boolean m_DefaultStyle;
}
