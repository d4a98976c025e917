package com.syrorio.rt.rteditor;

import java.awt.Color;

/**	The RTStyle class represents element styles.
*/
public class RTStyle {
	// style names
	public static final String SZ_FONT_FAMILY = "font-family";
	public static final String SZ_FONT_SIZE = "font-size";
	public static final String SZ_FONT_STYLE = "font-style";
	public static final String SZ_FONT_WEIGHT = "font-weight";
	public static final String SZ_COLOR = "color";
	public static final String SZ_LINE_HEIGHT = "line-height";
	public static final String SZ_MARGIN_LEFT = "margin-left";
	public static final String SZ_MARGIN_RIGHT = "margin-right";
	public static final String SZ_MARGIN_TOP = "margin-top";
	public static final String SZ_MARGIN_BOTTOM = "margin-bottom";
	public static final String SZ_TEXT_INDENT = "text-indent";
	public static final String SZ_TEXT_ALIGN = "text-align";
	public static final String SZ_TEXT_DECORATION = "text-decoration";
	public static final String SZ_BACKGROUND = "background";
	public static final String SZ_LEFT = "left";
	public static final String SZ_TOP = "top";
	public static final String SZ_WIDTH = "width";
	public static final String SZ_HEIGHT = "height";


	// unit
	public static final int UNIT_DEFAULT	= 0;	// default
	public static final int UNIT_PIXEL		= 1;	// px
	public static final int UNIT_POINT		= 2;	// pt
	public static final int UNIT_PERCENT	= 3;	// %
	public static final int UNIT_INCH		= 4;	// in	
	public static final int UNIT_EM			= 5;	// em
	public static final int UNIT_CM			= 6;	// cm


	// font style types
	public static final int STYLE_NORMAL	= 0;
	public static final int STYLE_OBLIQUE	= 1;
	public static final int STYLE_SMALL_CAPS= 2;
	public static final int STYLE_ITALIC	= 3;

	// bold value	
	public static final int BOLD			= 1;

	// text-align properties
	public static final int ALIGN_LEFT		= 1;
	public static final int ALIGN_CENTER	= 2;
	public static final int ALIGN_RIGHT		= 3;
	public static final int ALIGN_JUSTIFY	= 4;

	// text-decoration properties
	public static final int DECORATION_OVERLINE	= 1;
	public static final int DECORATION_BLINK	= 2;

	// a field for what properties are set
	public static final int FONT_FAMILY		= 0x0001;
	public static final int FONT_SIZE		= 0x0002;
	public static final int FONT_STYLE		= 0x0004;
	public static final int FONT_WEIGHT		= 0x0008;
	public static final int COLOR			= 0x0010;
	public static final int LINE_HEIGHT		= 0x0020;
	public static final int MARGIN_LEFT		= 0x0040;
	public static final int MARGIN_RIGHT	= 0x0080;
	public static final int MARGIN_TOP		= 0x0100;
	public static final int MARGIN_BOTTOM	= 0x0200;
	public static final int TEXT_INDENT		= 0x0400;
	public static final int TEXT_ALIGN		= 0x0800;
	public static final int TEXT_DECORATION	= 0x1000;
	public static final int BACKGROUND		= 0x2000;
	public static final int CSSP			= 0x4000;

	/** Constructor.
	*/
	public RTStyle() {

	}

	/** for parsing.
	*/
	public static StringBuffer m_Buffer = new StringBuffer();
	public static StringBuffer m_ValueBuffer = new StringBuffer();
	/** Font family (array).
	*/
	public String[] m_FontFamily = null;
	/** Font size.
	*/
	public int m_FontSize = 0;
	/** Font size unit.
	*/
	public int m_FontSizeUnit = UNIT_DEFAULT;
	/** Font style.
	*/
	public int m_FontStyle = STYLE_NORMAL;
	/** Font weight.
	*/
	public int m_FontWeight = STYLE_NORMAL;
	/** Color.
	*/
	public RTColor m_Color = null;
	/** Line height.
	*/
	public int m_LineHeight = 0;
	/** Line height unit.
	*/
	public int m_LineHeightUnit = UNIT_DEFAULT;
	/** Margin left.
	*/
	public int m_MarginLeft = 0;
	/** Margin left unit.
	*/
	public int m_MarginLeftUnit = UNIT_DEFAULT;
	/** Margin right.
	*/
	public int m_MarginRight = 0;
	/** Margin right unit.
	*/
	public int m_MarginRightUnit = UNIT_DEFAULT;
	/** Margin top.
	*/
	public int m_MarginTop = 0;
	/** Margin top unit.
	*/
	public int m_MarginTopUnit = UNIT_DEFAULT;
	/** Margin bottom.
	*/
	public int m_MarginBottom = 0;
	/** Margin bottom unit.
	*/
	public int m_MarginBottomUnit = UNIT_DEFAULT;
	/** Text indent.
	*/
	public int m_TextIndent = 0;
	/** Text indent unit.
	*/
	public int m_TextIndentUnit = UNIT_DEFAULT;
	/** Text align.
	*/
	public int m_TextAlign = 0;
	/** Text align unit.
	*/
	public int m_TextAlignUnit = UNIT_DEFAULT;
	/** Text decoration.
	*/
	public int m_TextDecoration = 0;
	/** Background.
	*/
	public Object[] m_Background = null;
	/** left.
	*/
	public int m_Left = 0;
	/** left unit.
	*/
	public int m_LeftUnit = UNIT_DEFAULT;
	/** top.
	*/
	public int m_Top = 0;
	/** top unit.
	*/
	public int m_TopUnit = UNIT_DEFAULT;
	/** Width.
	*/
	public int m_Width = 0;
	/** Width unit.
	*/
	public int m_WidthUnit = UNIT_DEFAULT;
	/** Height.
	*/
	public int m_Height = 0;
	/** Height unit.
	*/
	public int m_HeightUnit = UNIT_DEFAULT;
	/** a field to store set properties.
	*/
	public int m_Properties = 0;

	/** Parse the style string.
		@param the style string
	*/
	public void parse(String style) {
		// m_Buffer is static, so parse and unparse share one buffer across all RTStyle objects;
		// calls on two styles from different threads interleave and corrupt each other's output.
		String property = null;
		String value = null;
		boolean quote = false;

		int length = style.length();

		m_Buffer.setLength(0);

		for (int i = 0; i < length; i++) {
			char c = style.charAt(i);

			// if it is space character and in the quotation, keep it as part
			// of the quoted text (for example a font face such as
			// 'Brush Script MT').
			// and if it is quotation, keep it too.
			if ((c != ' ' && c != '\n' && c != '\t' && c != '\r') || !quote) {
				// Quote characters are copied into the buffer and toggle whether whitespace is
				// taken as quoted text, so 'Brush Script MT' is kept whole.
				if (c == '\'' || c == '\"') {
					if (quote)
						quote = false;
					else 
						quote = true;
					m_Buffer.append(c);
				}
				else if (c == ':' && property == null) {
					// Only the first ':' before ';' ends the property name; later ones, as in a
					// url, stay in the value.
					property = m_Buffer.toString();
					m_Buffer.setLength(0);
				}
				else if (c == ';') {
					// if the property isn't set, skip it.
					if (property != null) {
						value = m_Buffer.toString();
						// add property to the style object
						addProperty(property, value);
					}

					// reset
					property = null;
					value = null;

					m_Buffer.setLength(0);
				}
				else {
					m_Buffer.append(c);
				}
			}
			else {
				// whitespace inside quotation
				m_Buffer.append(c);
			}
		}

		// The last declaration may lack a trailing ';', so whatever is buffered is still applied;
		// text with no ':' at all is discarded.
		if(property != null) {
			value = m_Buffer.toString();
			// add property to the style object
			addProperty(property, value);
		}
	}

	/** Add the specified property to the style object.
		@param the name of the property
		@param the value of the property
	*/
	private void addProperty(String property, String value) {
		// Property names match case-insensitively. Unknown names are ignored and set no flag, so
		// they are dropped on unparse.
		property = property.trim();
		value = value.trim();
		if (property.equalsIgnoreCase(SZ_FONT_FAMILY)) {
			// context could be 
			// arial, "brush script mt", normal
			m_FontFamily = toStringArray(value);
			m_Properties |= FONT_FAMILY;
		}
		else if (property.equalsIgnoreCase(SZ_FONT_SIZE)) {
			// context could be
			// small, large, 12pt, ...
			m_FontSize = toInt(value);
			m_FontSizeUnit = toUnit(value);
			m_Properties |= FONT_SIZE;
		}
		else if (property.equalsIgnoreCase(SZ_FONT_STYLE)) {
			// context could be
			// oblique, italic, small-caps
			if (value.equalsIgnoreCase("oblique"))
				m_FontStyle = STYLE_OBLIQUE;
			else if (value.equalsIgnoreCase("small-caps"))
				m_FontStyle = STYLE_SMALL_CAPS;
			else
				return; // italic isn't used

			m_Properties |= FONT_STYLE;
		}
		else if (property.equalsIgnoreCase(SZ_FONT_WEIGHT)) {
			// context could be
			// bold, bolder, lighter
			// Currently, support only bold.
			if (value.equalsIgnoreCase("bold")) {
				m_FontWeight = BOLD;
				m_Properties |= FONT_WEIGHT;
			}
		}
		else if (property.equalsIgnoreCase(SZ_COLOR)) {
			// context could be
			// #009933, ...
			m_Color = toColor(value);
			m_Properties |= COLOR;
		}
		else if (property.equalsIgnoreCase(SZ_LINE_HEIGHT)) {
			// context could be
			// 10pt, ...
			m_LineHeight = toInt(value);
			m_LineHeightUnit = toUnit(value);
			m_Properties |= LINE_HEIGHT;
		}
		else if (property.equalsIgnoreCase(SZ_MARGIN_LEFT)) {
			// context could be
			// 10pt, ...
			m_MarginLeft = toInt(value);
			m_MarginLeftUnit = toUnit(value);
			m_Properties |= MARGIN_LEFT;
		}
		else if (property.equalsIgnoreCase(SZ_MARGIN_RIGHT)) {
			// context could be
			// 10pt, ...
			m_MarginRight = toInt(value);
			m_MarginRightUnit = toUnit(value);
			m_Properties |= MARGIN_RIGHT;
		}
		else if (property.equalsIgnoreCase(SZ_MARGIN_TOP)) {
			// context could be
			// 10pt, ...
			m_MarginTop = toInt(value);
			m_MarginTopUnit = toUnit(value);
			m_Properties |= MARGIN_TOP;
		}
		else if (property.equalsIgnoreCase(SZ_MARGIN_BOTTOM)) {
			// context could be
			// 10pt, ...
			m_MarginBottom = toInt(value);
			m_MarginBottomUnit = toUnit(value);
			m_Properties |= MARGIN_BOTTOM;
		}
		else if (property.equalsIgnoreCase(SZ_TEXT_INDENT)) {
			// context could be
			// 10pt, ...
			m_TextIndent = toInt(value);
			m_TextIndentUnit = toUnit(value);
			m_Properties |= TEXT_INDENT;
		}
		else if (property.equalsIgnoreCase(SZ_TEXT_ALIGN)) {
			// context could be
			// left, right, ...
			if (value.equalsIgnoreCase("left"))
				m_TextAlign = ALIGN_LEFT;
			else if (value.equalsIgnoreCase("center"))
				m_TextAlign = ALIGN_CENTER;
			else if (value.equalsIgnoreCase("right"))
				m_TextAlign = ALIGN_RIGHT;
			else if (value.equalsIgnoreCase("justify"))
				m_TextAlign = ALIGN_JUSTIFY;
			else
				return;

			m_Properties |= TEXT_ALIGN;
		}
		else if (property.equalsIgnoreCase(SZ_TEXT_DECORATION)) {
			// context could be
			// overline, blink
			if (value.equalsIgnoreCase("overline"))
				m_TextDecoration = DECORATION_OVERLINE;
			else if (value.equalsIgnoreCase("blink"))
				m_TextDecoration = DECORATION_BLINK;
			else
				return; // line-through, underline isn't used

			m_Properties |= TEXT_DECORATION;
		}
		else if (property.equalsIgnoreCase(SZ_BACKGROUND)) {
			// context could be
			// #000033 url(xxxx), url(xxxxx), #FFFFFF, ...
			m_Background = toBackgroundObjectArray(value);
			m_Properties |= BACKGROUND;
		}
		else if (property.equalsIgnoreCase(SZ_LEFT)) {
			// context could be
			// 10px, ...
			m_Left = toInt(value);
			m_LeftUnit = toUnit(value);
			// left, top, width and height share the single CSSP flag, so setting any one of them
			// makes unparse write all four, using 0 for the ones never parsed.
			m_Properties |= CSSP;
		}
		else if (property.equalsIgnoreCase(SZ_TOP)) {
			// context could be
			// 10px, ...
			m_Top = toInt(value);
			m_TopUnit = toUnit(value);
			m_Properties |= CSSP;
		}
		else if (property.equalsIgnoreCase(SZ_WIDTH)) {
			// context could be
			// 10px, ...
			m_Width = toInt(value);
			m_WidthUnit = toUnit(value);
			m_Properties |= CSSP;
		}
		else if (property.equalsIgnoreCase(SZ_HEIGHT)) {
			// context could be
			// 10px, ...
			m_Height = toInt(value);
			m_HeightUnit = toUnit(value);
			m_Properties |= CSSP;
		}
	}

	/** Unparse the style.
		@return the string of style to be written to file.
	*/
	public String unparse() {
		// Output order is fixed by this method, not by the parsed input, and only flagged
		// properties are written.
		m_Buffer.setLength(0);

		if ((m_Properties & FONT_FAMILY) != 0)
			writeStringArrayProperty(SZ_FONT_FAMILY, m_FontFamily);		

		if ((m_Properties & FONT_SIZE) != 0)
			writeIntProperty(SZ_FONT_SIZE, m_FontSize, m_FontSizeUnit);

		if ((m_Properties & FONT_STYLE) != 0) {
			if (m_FontStyle == STYLE_OBLIQUE)
				m_Buffer.append("font-style:oblique;");
			else if (m_FontStyle == STYLE_SMALL_CAPS)
				m_Buffer.append("font-style:small-caps;");
		}

		if ((m_Properties & FONT_WEIGHT) != 0)
			if (m_FontWeight == BOLD)
				m_Buffer.append("font-weight:bold;");

		if ((m_Properties & COLOR) != 0)
			writeColorProperty(SZ_COLOR, m_Color);

		if ((m_Properties & LINE_HEIGHT) != 0)
			writeIntProperty(SZ_LINE_HEIGHT, m_LineHeight, m_LineHeightUnit);

		if ((m_Properties & MARGIN_LEFT) != 0)
			writeIntProperty(SZ_MARGIN_LEFT, m_MarginLeft, m_MarginLeftUnit);

		if ((m_Properties & MARGIN_RIGHT) != 0)
			writeIntProperty(SZ_MARGIN_RIGHT, m_MarginRight, m_MarginRightUnit);

		if ((m_Properties & MARGIN_TOP) != 0)
			writeIntProperty(SZ_MARGIN_TOP, m_MarginTop, m_MarginTopUnit);

		if ((m_Properties & MARGIN_BOTTOM) != 0)
			writeIntProperty(SZ_MARGIN_BOTTOM, m_MarginBottom, m_MarginBottomUnit);

		if ((m_Properties & TEXT_INDENT) != 0)
			writeIntProperty(SZ_TEXT_INDENT, m_TextIndent, m_TextIndentUnit);

		if ((m_Properties & TEXT_ALIGN) != 0) {
			if (m_TextAlign == ALIGN_LEFT)
				m_Buffer.append("text-align:left;");
			else if (m_TextAlign == ALIGN_RIGHT)
				m_Buffer.append("text-align:right;");
			else if (m_TextAlign == ALIGN_CENTER)
				m_Buffer.append("text-align:center;");
			else if (m_TextAlign == ALIGN_JUSTIFY)
				m_Buffer.append("text-align:justify;");
		}

		if ((m_Properties & TEXT_DECORATION) != 0) {
			if (m_TextDecoration == DECORATION_OVERLINE)
				m_Buffer.append("text-decoration:overline;");
			else if (m_TextDecoration == DECORATION_BLINK)
				m_Buffer.append("text-decoration:blink;");
		}

		if ((m_Properties & BACKGROUND) != 0)
			writeBackground(m_Background);

		// All four positional properties are written together because they share the one CSSP bit.
		if ((m_Properties & CSSP) != 0) {
			writeIntProperty(SZ_LEFT, m_Left, m_LeftUnit);
			writeIntProperty(SZ_TOP, m_Top, m_TopUnit);
			writeIntProperty(SZ_WIDTH, m_Width, m_WidthUnit);
			writeIntProperty(SZ_HEIGHT, m_Height, m_HeightUnit);
		}

		return m_Buffer.toString();
	}

	/** Convert a string to a string array by the delimiter ','.
		@param the string to be parsed
		@return the parsed string array
	*/
	private String[] toStringArray(String value) {
		// parse the string into string array.
		// (value could be 'Arial Narrow', 'Brush Script MT')

		int count = 1;
		// Commas are counted first to size the array; "a,,b" gives three entries with an empty
		// middle one, and an empty string gives one empty entry.
		int index = 0;
		int strlen = value.length();
		int i;

		// check the count of data
		for (i = 0; i < strlen; i++)
			if (value.charAt(i) == ',')
				count++;

		// create the string array
		String[] array = new String[count];

		// parse the faces to the array
		m_ValueBuffer.setLength(0);

		for (i = 0; i < strlen; i++) {
			char c = value.charAt(i);
			if (c == ',') {
				array[index] = m_ValueBuffer.toString();
				m_ValueBuffer.setLength(0);

				index++;
			}
			else
				m_ValueBuffer.append(c);
		}
		// add the last one
		array[index] = m_ValueBuffer.toString();
		m_ValueBuffer.setLength(0);

		return array;
	}

	/** Find the leading integer in a string.
		@param the string to find
		@return the integer
	*/
	private int toInt(String value) {
		// parse the integer from string which could be
		// 10px, 12pt, ...
		int strlen = value.length();
		int i;

		// skip the trailing unit characters
		for (i = strlen - 1; i >= 0; i--) {
			char c = value.charAt(i);
			if (c >= '0' && c <= '9')
			break;
		}

		String int_value = value.substring(0, i + 1);

		int ivalue;
		try {
			ivalue = Integer.parseInt(int_value);
		}
		catch(Exception e) {
			ivalue = 0;
		}

		return ivalue;
	}

	/** Find the unit in a string.
		@param the string to find
		@return the units
	*/
	private int toUnit(String value) {
		// parse the unit from string which could be
		// 10px, 12pt, ...
		int strlen = value.length();
		int i;

		// The unit is whatever follows the leading digits. A leading sign or decimal point makes
		// that suffix unrecognised, so it returns UNIT_DEFAULT.
		for (i = 0; i < strlen; i++) {
			char c = value.charAt(i);
			if (c < '0' || c > '9')
				break;
		}

		if (i == strlen)
			return UNIT_DEFAULT;
		else {
			// find the unit
			String unit_value = value.substring(i, strlen);
			if (unit_value.equalsIgnoreCase("px"))
				return UNIT_PIXEL;
			else if (unit_value.equalsIgnoreCase("pt"))
				return UNIT_POINT;
			else if (unit_value.equalsIgnoreCase("%"))
				return UNIT_PERCENT;
			else if (unit_value.equalsIgnoreCase("in"))
				return UNIT_INCH;
			else if (unit_value.equalsIgnoreCase("em"))
				return UNIT_EM;
			else if (unit_value.equalsIgnoreCase("cm"))
				return UNIT_CM;
		}

		return UNIT_DEFAULT;
	}

	/** Convert a string to an array of objects.
		@param the string to convert
		@return the array of objects (URL or colors)
	*/
	private Object[] toBackgroundObjectArray(String value) {
		String[] string_array = value.trim().split("[,\\s]+");
		Object[] object_array = new Object[string_array.length];

		for (int i = 0; i < object_array.length; i++) {
			// check if it is url
			String item = string_array[i].toUpperCase();
			if (item.startsWith("URL(")) {
				// strip the "URL(" prefix and the closing parenthesis
				int end = item.endsWith(")") ? item.length() - 1 : item.length();
				// Math.max keeps the end index at least 4, so "URL(" alone gives an empty string
				// rather than throwing.
				object_array[i] = string_array[i].substring(4, Math.max(4, end));
			}
			else if (item.startsWith("#")) {
				object_array[i] = toColor(item);
			}
			else
				object_array[i] = null;
		}

		return object_array;
	}

	/** Convert a string to a color.
		@param the string to convert
		@return the color
	*/
	private RTColor toColor(String value) {
		// This can handle strings like #FF0033, ...
		String text = value;
		if (text == null)
			return RTColor.BLACK;

		if (text.length() == 0)
			return RTColor.BLACK;

		if (text.charAt(0) == '#') {
			// Only the six-digit #RRGGBB form is decoded, for example "#009933" gives r=0, g=153,
			// b=51. Short forms such as "#FFF" fall back to BLACK.
			if (text.length() != 7)
				return RTColor.BLACK;

			String red = text.substring(1, 3);
			String green = text.substring(3, 5);
			String blue = text.substring(5, 7);
			try {
				int r = Integer.parseInt(red, 16);
				int g = Integer.parseInt(green, 16);
				int b = Integer.parseInt(blue, 16);

				return new RTColor(new Color(r, g, b));
			}
			catch(NumberFormatException exception) {
				return RTColor.BLACK;
			}
		}
		else
			return RTColor.getColor(text);
	}

	/** Write a string property to m_Buffer.
		@param the name of the property
		@param the value of the property to write
	*/
	private void writeStringArrayProperty(String prop, String[] value) {
		m_Buffer.append(prop);
		m_Buffer.append(':');
		// This assumes m_FontFamily is non-null, which holds whenever the FONT_FAMILY flag was set
		// by parse.
		for (int i = 0; i < value.length; i++) {
			m_Buffer.append(value[i]);
			if (i != value.length - 1)
				m_Buffer.append(',');
		}
		m_Buffer.append(';');
	}

	/** Write an integer property to m_Buffer.
		@param the name of the property
		@param the integer value of the property to write
		@param the unit value of the property to write
	*/
	private void writeIntProperty(String prop, int value, int unit) {
		m_Buffer.append(prop);
		m_Buffer.append(':');

		m_Buffer.append(String.valueOf(value));

		// Every known unit is written back, so "10px" round-trips as "10px".
		if (unit == UNIT_POINT) {
			m_Buffer.append("pt");
		}
		else if (unit == UNIT_PIXEL) {
			m_Buffer.append("px");
		}
		else if (unit == UNIT_EM) {
			m_Buffer.append("em");
		}
		else if (unit == UNIT_CM) {
			m_Buffer.append("cm");
		}
		else if (unit == UNIT_PERCENT) {
			m_Buffer.append("%");
		}
		else if (unit == UNIT_INCH) {
			m_Buffer.append("in");
		}

		m_Buffer.append(';');
	}

	/** Write the string representation of a color to the m_Buffer.
		@param the name of the property
		@param the color value to write
	*/
	private void writeColorProperty(String prop, RTColor color) {
		// write the string representation of a color
		m_Buffer.append(prop);
		m_Buffer.append(':');

		writeColor(color);

		m_Buffer.append(';');
	}

	/** Write the color.
		@param the color
	*/
	private void writeColor(RTColor color) {
		// This throws if color is null, for example when COLOR was flagged but no color was
		// assigned.
		m_Buffer.append(color.getColorString());
	}

	private void writeBackground(Object[] array) {
		m_Buffer.append("background:");
		for (int i = 0; i < array.length; i++) {
			if (array[i] instanceof String) {
				// The URL text is written back as stored, in its original case.
				m_Buffer.append("URL(");
				m_Buffer.append((String)array[i]);
				m_Buffer.append(')');
			}
			else if (array[i] instanceof RTColor)
				writeColor((RTColor)array[i]);

			if (i != array.length - 1)
				m_Buffer.append(',');
		}
		m_Buffer.append(";");
	}

	/** Set the font size.
		This method will change the members of the style object.
		@param the font size value to set
	*/
	public void setFontSize(int size) {
		// The unit is left unchanged, so the size is written with whatever unit was parsed
		// earlier.
		m_FontSize = size;
		m_Properties |= FONT_SIZE;
	}

	/** Set the font background.
		This method will change the members of the style object.
		@param the font background value to set
	*/
	public void setFontBackground(RTColor color) {
		Object[] bg = new Object[1];
		bg[0] = color;
		// This replaces any existing background list, including URL entries.
		m_Background = bg;
		m_Properties |= BACKGROUND;
	}

	/** Remove the font size.
		This method will change the members of the style object.
	*/
	public void removeFontSize() {
		m_FontSize = 0;
		// Setting the bit first makes the subtraction clear exactly that bit whether or not it was
		// set, which is the same as &= ~FONT_SIZE.
		m_Properties |= FONT_SIZE;
		m_Properties -= FONT_SIZE;
	}

	/** Remove the font background.
		This method will change the members of the style object.
	*/
	public void removeFontBackground() {
		m_Background = null;
		// OR then subtract clears only the BACKGROUND bit without disturbing the other flags.
		m_Properties |= BACKGROUND;
		m_Properties -= BACKGROUND;
	}
}
