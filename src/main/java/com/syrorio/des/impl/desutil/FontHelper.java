package com.syrorio.des.impl.desutil;

import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Misc;

import java.io.PrintStream;

/**
 * A helper class for reading and writing font names, styles, and sizes
 * in and out of meta data nodes.
 */
public class FontHelper
{
    public static String PROPERTY_FONTNAME = "FontName";
    public static String PROPERTY_FONTSTYLE = "FontStyle";
    public static String PROPERTY_FONTSIZE = "FontSize";

    /**
     * Given a font name, translate it to the AWT logical
     * font names.  For example, convert Helvetica to SansSerif
     *
     * @param name the font name
     * @return the AWT font name
     */
    public static String translateFontName(String name)
    {
	// Names are matched ignoring case; any other name is returned unchanged.
	if ("Helvetica".equalsIgnoreCase(name)) {
	    name = "SansSerif";
	} else if ("TimesRoman".equalsIgnoreCase(name)) {
	    name = "Serif";
	} else if ("Courier".equalsIgnoreCase(name)) {
	    name = "Monospaced";
	}
	return name;
    }

    /**
     * Reads the font identifier from the specified meta data node.
     *
     * @param meta the meta data node
     * @return the font identifier
     * @see #readFontFromMetaData(AgMetaData,String)
     */
    public static AgoFontIdentifier readFontFromMetaData(AgMetaData meta)
    {
	return readFontFromMetaData(meta, null);
    }

    /**
     * Reads the font identifier from the specified meta data node
     * using the specified prefix string.  The <code>propNamePrefix</code>
     * string is used as a prefix on the property names that are used
     * to pull out the font information.  If the property prefix string
     * is null, then no prefix is used.  If the specified property is
     * not found (or if it has the wrong data type), then default values
     * are returned.
     *
     * @param meta the meta data node
     * @param propNamePrefix the property name prefix
     * @return the font identifier
     * @see #readFontFromMetaData(AgMetaData,String,boolean)
     */
    public static AgoFontIdentifier readFontFromMetaData(
	AgMetaData meta, String propNamePrefix)
    {
	return readFontFromMetaData(meta, propNamePrefix, true);
    }

    /**
     * Reads the font identifier from the specified meta data node
     * using the specified prefix string.  The <code>propNamePrefix</code>
     * string is used as a prefix on the property names that are used
     * to pull out the font information.  If the property prefix string
     * is null, then no prefix is used.  If the specified property is
     * not found (or if it has the wrong data type), then if the
     * <code>useDefaultsIfMissing</code> argument is true, then default
     * values are returned in the font identifier.  Otherwise, null
     * is returned if any required attribute is not present.
     *
     * @param meta the meta data node
     * @param propNamePrefix the property name prefix
     * @param useDefaultsIfMissing true if defaults should be returned
     * @return the font identifier
     */
    public static AgoFontIdentifier readFontFromMetaData(
	AgMetaData meta, String propNamePrefix, boolean useDefaultsIfMissing)
    {
        String name = meta.getStringValue(getNameProp(propNamePrefix));
	// An empty name counts as missing, just like an absent property.
	if (name == null || name.length() == 0) {
            if (!useDefaultsIfMissing) {
               return null;
            } else {
               name = "SansSerif";
            }
	}
	// Uses -1 as the "not found" marker, so a stored style of -1 is also treated as missing.
	int style = meta.getIntValue(getStyleProp(propNamePrefix), -1);
	if (style == -1) {
            if (!useDefaultsIfMissing) {
               return null;
            } else {
               // Defaults are style 0 and size 12 with the name SansSerif, the same defaults used
               // by the source-text generators below.
               style = 0;
            }
	}
	// As with style, a stored size of -1 cannot be told apart from a missing size.
	int size = meta.getIntValue(getSizeProp(propNamePrefix), -1);
	if (size == -1) {
            if (!useDefaultsIfMissing) {
               return null;
            } else {
	       size = 12;
            }
	}

	// Convert the predefined font names
	name = translateFontName(name);

	return new AgoFontIdentifier(name, style, size);
    }

    /**
     * Writes the specified font to the specified meta data node.  All
     * properties are written (overwriting existing values).  No
     * property prefix is used.
     *
     * @param font the font identifier
     * @param meta the meta data node
     * @see #writeFontToMetaData(AgoFontIdentifier,AgMetaData,String)
     */
    public static void writeFontToMetaData(
	AgoFontIdentifier font, AgMetaData meta)
    {
	writeFontToMetaData(font, meta, null);
    }

    /**
     * Writes the specified font to the specified meta data node using
     * the specified prefix string. The <code>propNamePrefix</code>
     * string is used as a prefix on the property names that are used
     * to pull out the font information.  If the property prefix string
     * is null, then no prefix is used.
     *
     * @param font the font identifier
     * @param meta the meta data node
     * @param propNamePrefix the property name prefix
     * @see #writeFontToMetaData(AgoFontIdentifier,AgMetaData,String,boolean)
     */
    public static void writeFontToMetaData(
          AgoFontIdentifier font, AgMetaData meta, String propNamePrefix)
    {
	writeFontToMetaData(font, meta, propNamePrefix, false);
    }

    /**
     * Writes the specified font to the specified meta data node using
     * the specified prefix string. The <code>propNamePrefix</code>
     * string is used as a prefix on the property names that are used
     * to pull out the font information.  If the property prefix string
     * is null, then no prefix is used.
     *
     * @param font the font identifier
     * @param meta the meta data node
     * @param propNamePrefix the property name prefix
     * @param dontOverwrite if true, don't overwrite an existing font name
     */
    public static void writeFontToMetaData(
	AgoFontIdentifier font, AgMetaData meta, String propNamePrefix,
	boolean dontOverwrite)
    {
        // Only the name property is checked; if it exists, style and size are left untouched as
        // well.
        if (dontOverwrite && meta.getObjectValue(
                getNameProp(propNamePrefix)) != null) {
	   return;
        }
	meta.setValue(getNameProp(propNamePrefix), font.getName());
	meta.setValue(getStyleProp(propNamePrefix),
	              Misc.getInteger(font.getStyle()));
	meta.setValue(getSizeProp(propNamePrefix),
	              Misc.getInteger(font.getSize()));
    }


    /**
     * Output property initialization for fonts.
     *
     * @param meta the meta data node
     * @param indent the output indentation
     * @param name the component's property name
     * @param out the output destination
     */
    public static void outputPropertyInit(
	AgMetaData meta, String indent, String name, PrintStream out)
    {
	// Always reads the unprefixed properties.
	String fontSyntax = getNewFontSyntax(meta, null);
	if (fontSyntax != null) {
	   out.println(indent + name + ".setFont(" + fontSyntax + ");");
	}
    }


    /**
     * Returns source text that creates an AgoFontIdentifier for the
     * font stored in the meta data node.
     *
     * @param meta the meta data node
     * @param propNamePrefix the property name prefix
     */
    public static String getNewFontIdentifierSyntax(
	AgMetaData meta, String propNamePrefix)
    {
	// The "SansSerif" default means fontName is null only if the lookup itself yields null despite
	// the default.
	String fontName = meta.getStringValue(getNameProp(propNamePrefix),
                                           "SansSerif");
	if (fontName == null) {
	    return null;
	}

	int style = meta.getIntValue(getStyleProp(propNamePrefix), 0);
	int size = meta.getIntValue(getSizeProp(propNamePrefix), 12);

	// The name is inserted between quotes without escaping, so a name containing a quote produces
	// invalid source text.
	return "new AgoFontIdentifier(\"" + fontName + "\", " + style
            + ", " + size + ")";
    }

 
    /**
     * Returns source text that creates a Font for the font stored
     * in the meta data node.
     *
     * @param meta the meta data node
     * @param propNamePrefix the property name prefix
     */
    public static String getNewFontSyntax(
	AgMetaData meta, String propNamePrefix)
    {
	String fontName = meta.getStringValue(getNameProp(propNamePrefix),
                                           "SansSerif");
	if (fontName == null) {
	    return null;
	}

	int style = meta.getIntValue(getStyleProp(propNamePrefix), 0);
	int size = meta.getIntValue(getSizeProp(propNamePrefix), 12);

	// Unlike readFontFromMetaData, the name is not passed through translateFontName here.
	return "new Font(\"" + fontName + "\", " + style + ", " + size +")";
    }


    private static String getNameProp(String propNamePrefix)
    {
	if (propNamePrefix == null) {
	    return META_FONTNAME;
	}
	// For example, prefix "Title" gives "TitleName", while no prefix gives "FontName".
	return  propNamePrefix + FONTNAME;
    }
    private static String getStyleProp(String propNamePrefix)
    {
	if (propNamePrefix == null) {
	    return META_FONTSTYLE ;
	}
	return propNamePrefix + FONTSTYLE;
    }
    private static String getSizeProp(String propNamePrefix)
    {
	if (propNamePrefix == null) {
	    return  META_FONTSIZE ;
	}
	return  propNamePrefix + FONTSIZE;
    } 
 

    private static String FONTNAME = "Name";
    private static String FONTSTYLE = "Style";
    private static String FONTSIZE = "Size";

 
    /**
     * These are initialised after FONTNAME and friends because static fields initialise in textual
     * order.
     */
    public static String META_FONTNAME = "Font" + FontHelper.FONTNAME;
    public static String META_FONTSTYLE = "Font" + FontHelper.FONTSTYLE;
    public static String META_FONTSIZE = "Font" + FontHelper.FONTSIZE;
}
