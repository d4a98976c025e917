package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.DesMisc;

/** Helper class for display formats and patterns of DES text fields.
 *
 */

public class DesTextFieldHelper {


	/**
	* Gets the pattern and style given a formatting or display string.
	* If the string is a valid named style, the string returned will be empty.
	* @param displayFormat The String.
	* @return Object[].  The formatting string if there is one.  Empty otherwise. The formatting style if there is one. -1 if none.
	*/
	public static Object[] getPatternAndStyle(String displayFormat)
	{
		// A named style gives {"", style}. Any other string is returned as the pattern with style
		// MINUS_ONE.
		Integer style = DesMisc.getStyleFromString(displayFormat);
		if (style != null)
			return new Object[] {"",style};

		return new Object[] {displayFormat, Misc.MINUS_ONE};
	}


	/**
	* Returns a format string for the style and pattern given. Takes a datatype into account for date styles.
	* Precedence is given to pattern strings.
	*
	* @param	pattern		String		the pattern given.
	* @param	style		Integer		the Integer style ID.
	* @param	datatype	datatype	datatype for the item looking for the display format.
	*/
	public static String getDisplayFormat(String pattern, Integer style, int datatype)
	{
		// A pattern always wins. The style name is used only for an empty pattern and a datatype
		// with a style mapping, else the pattern is returned as is.
		if (StringMisc.isEmpty(pattern) && style != null)
		{
			String styleName = getStringFromStyle(style, datatype);
			if (styleName != null)
				return styleName;
		}
		return pattern;
	}


	/**
	* Sets up the property value of "Pattern" under "Format".
	* Initializes pattern visibility and List.
	*/
	public static void setupPatternProperty(AgMetaData meta, int patternID, int datatype) throws AgoException
	{
		// Without a child with this Id, the meta is left unchanged.
		AgMetaData child = meta.findChild(null, "Id", Misc.getInteger(patternID));
		if (child != null)
		{
			// No pattern for these datatypes
			if (datatype == 4 || datatype == 1)
			{
				// Returns before List and Pattern are touched, so for datatypes 4 and 1 only
				// Visibility changes.
				child.setValue("Visibility", false);
				return;
			}
			else
				child.setValue("Visibility", true);

			// Get rid of the 'List' meta.
			AgMetaData listMeta = child.findChild("List", null, null);
			// The List meta is removed before the pattern meta is added, so the two never coexist
			// under child.
			if (listMeta != null)
				listMeta.remove();

			// Fill in the contents of the 'Pattern' thing.
			try
			{
				// Any failure, including a null from getPatternMeta, surfaces as an AgoException.
				AgMetaData patternMeta = (AgMetaData) PatternMeta.getPatternMeta(getValueType(datatype)).clone();
				if (patternMeta != null)
					child.addChild(patternMeta);
			}
			catch (Exception ex)
			{
				throw new AgoException(ex, "Error loading pattern information.");
			}
		}
	}


	/**
	* Gets a suggested display format for the datatype.
	*/
	public static String getDefaultDisplayFormat(int datatype)
	{
		// Datatypes without a case, 4 among them, get an empty pattern.
		String pattern = "";
		switch (datatype)
		{
			case 3:
			case 8:
				pattern = "#####0.##";
				break;
			case 2:
				pattern = "######";
				break;
			case 7:
				pattern = "__Ag__Short4Style";
				break;
			case 6:
				pattern = "__Ag__Short4Style";
				break;
			case 5:
				pattern = "__Ag__ShortStyle";
				break;
			// Pattern
			default:
				pattern = "";
		}
		return pattern;
	}


	/**
	* Gets the string equivalent of a style ID. For instance, SHORT_4.
	*/
	private static String getStringFromStyle(Integer style, int datatype)
	{
		// Datatypes 2, 3 and 8 use number styles; 5, 6 and 7 use date styles. Any other gives
		// null.
		switch (datatype)
		{
		case 2:
		case 3:
		case 8:
			return DesMisc.getStringFromNumberStyle(style);
		case 5:
		case 6:
		case 7:
			return DesMisc.getStringFromDateStyle(style);
		}
		return null;
	}


	/**
	 * Get the value type used by PatternMeta.
	*/
	public static char getValueType(int datatype)
	{
	    // Unlisted datatypes get 'S', the same as datatype 4.
	    switch (datatype)

	    {
	        case 2:
	            return 'i';

	        case 3:
	            return 'd';

	        case 4:
	            return 'S';

	        case 5:
	            return 't';

	        case 6:
	            return 'D';

	        case 7:
	            return 'T';

	        case 8:
	            return 'N';

	        default:
	            return 'S';
	    }
	}
}
