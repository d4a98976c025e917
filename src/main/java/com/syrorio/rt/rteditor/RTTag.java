/*
 * Models a single HTML tag: a tag name, the integer code looked up for that name in a static
 * name-to-code table, and an attribute store holding the tag's properties. Callers set the name
 * and properties, then read attributes back as typed values or render the tag as markup with
 * toHTML. The typed values are integers with units, tri-state flags, alignment, clear and type
 * codes, colors, styles and comma-separated lists. The shared table is filled on the first
 * construction, and setName depends on it being present. Property names are upper-cased on set and
 * get, and names beginning with "$" hold internal data such as a tag's enclosed text.
 */
package com.syrorio.rt.rteditor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Each instance owns its name, code and attribute store, while the tag table and the output buffer
 * are static and shared by every instance.
 */
public class RTTag
        implements AgiHTMLTag {

    /**
     * Lowest code. One less than it (0) is the code given to names missing from the tag table, and
     * each category's codes start at its lower bound plus 2.
     */
    private static final int TAG_CODE_BASE = 1;

    /**
     * HTML Styles... Should be in the range of 1 to 1000
     */

    public static final int PAGE_STYLE_MAX = 1001;

    /**
     * Text Styles... Anywhere in the range 1001 to 2000
     */

    public static final int TEXT_STYLE_MAX = 2001;

    /**
     * Format control codes... Anywhere in the range 2001 to 3000
     */

    public static final int FORMAT_TAG_MAX = 3001;

    /**
     * List control codes... Anywhere in the range 3001 to 4000
     */

    public static final int LIST_TAG_MAX = 4001;

    /**
     * Image control codes... Anywhere in the range 4001 to 5000
     */

    public static final int IMAGE_TAG_MAX = 5001;

    /**
     * Form control codes... Anywhere in the range 5001 to 6000
     */

    public static final int FORM_TAG_MAX = 6001;

    /**
     * Table control codes... Anywhere in the range 6001 to 7000
     */

    public static final int TABLE_TAG_MAX = 7001;

    /**
     * Utility control codes... Anywhere in the range 7001 to 8000
     */

    public static final int UTIL_TAG_MAX = 8001;


    /**
     * Page Style Codes in the range 1 to 1000
     */

    public static final int BASE = TAG_CODE_BASE + 2;
    /**
     * Codes come in pairs: an opening tag at base+2k and its closing form ("/NAME") at the next
     * number. Because every base is odd, every opening code is odd and every closing code even.
     * Here BASE = 1+2 = 3 and nBASE = 4, and this group ends at STYLE/nSTYLE = 25/26, well under
     * PAGE_STYLE_MAX.
     */
    public static final int nBASE = TAG_CODE_BASE + 3;
    public static final int BODY = TAG_CODE_BASE + 4;
    public static final int nBODY = TAG_CODE_BASE + 5;
    public static final int HEAD = TAG_CODE_BASE + 6;
    public static final int nHEAD = TAG_CODE_BASE + 7;
    public static final int HTML = TAG_CODE_BASE + 8;
    public static final int nHTML = TAG_CODE_BASE + 9;
    public static final int ISINDEX = TAG_CODE_BASE + 10;
    public static final int nISINDEX = TAG_CODE_BASE + 11;
    public static final int LINK = TAG_CODE_BASE + 12;
    public static final int nLINK = TAG_CODE_BASE + 13;
    public static final int META = TAG_CODE_BASE + 14;
    public static final int nMETA = TAG_CODE_BASE + 15;
    public static final int NEXTID = TAG_CODE_BASE + 16;
    public static final int nNEXTID = TAG_CODE_BASE + 17;
    public static final int TITLE = TAG_CODE_BASE + 18;
    public static final int nTITLE = TAG_CODE_BASE + 19;
    public static final int BGSOUND = TAG_CODE_BASE + 20;
    public static final int nBGSOUND = TAG_CODE_BASE + 21;
    public static final int BASEFONT = TAG_CODE_BASE + 22;
    public static final int nBASEFONT = TAG_CODE_BASE + 23;
    public static final int STYLE = TAG_CODE_BASE + 24;
    public static final int nSTYLE = TAG_CODE_BASE + 25;


    /**
     * Text style codes in the range 1001 to 2000
     */

    public static final int A = PAGE_STYLE_MAX + 2;
    /**
     * Text-style codes start from PAGE_STYLE_MAX, so A = 1001+2 = 1003 and nA = 1004; FONT and
     * SPAN take codes in this range even though initTagTable registers them in its format-control
     * block.
     */
    public static final int nA = PAGE_STYLE_MAX + 3;
    public static final int B = PAGE_STYLE_MAX + 4;
    public static final int nB = PAGE_STYLE_MAX + 5;
    public static final int BIG = PAGE_STYLE_MAX + 6;
    public static final int nBIG = PAGE_STYLE_MAX + 7;
    public static final int BLINK = PAGE_STYLE_MAX + 8;
    public static final int nBLINK = PAGE_STYLE_MAX + 9;
    public static final int CITE = PAGE_STYLE_MAX + 10;
    public static final int nCITE = PAGE_STYLE_MAX + 11;
    public static final int CODE = PAGE_STYLE_MAX + 12;
    public static final int nCODE = PAGE_STYLE_MAX + 13;
    public static final int EM = PAGE_STYLE_MAX + 14;
    public static final int nEM = PAGE_STYLE_MAX + 15;
    public static final int I = PAGE_STYLE_MAX + 16;
    public static final int nI = PAGE_STYLE_MAX + 17;
    public static final int KBD = PAGE_STYLE_MAX + 18;
    public static final int nKBD = PAGE_STYLE_MAX + 19;
    public static final int SAMP = PAGE_STYLE_MAX + 20;
    public static final int nSAMP = PAGE_STYLE_MAX + 21;
    public static final int SMALL = PAGE_STYLE_MAX + 22;
    public static final int nSMALL = PAGE_STYLE_MAX + 23;
    public static final int STRIKE = PAGE_STYLE_MAX + 24;
    public static final int nSTRIKE = PAGE_STYLE_MAX + 25;
    public static final int STRONG = PAGE_STYLE_MAX + 26;
    public static final int nSTRONG = PAGE_STYLE_MAX + 27;
    public static final int SUB = PAGE_STYLE_MAX + 28;
    public static final int nSUB = PAGE_STYLE_MAX + 29;
    public static final int SUP = PAGE_STYLE_MAX + 30;
    public static final int nSUP = PAGE_STYLE_MAX + 31;
    public static final int TT = PAGE_STYLE_MAX + 32;
    public static final int nTT = PAGE_STYLE_MAX + 33;
    public static final int U = PAGE_STYLE_MAX + 34;
    public static final int nU = PAGE_STYLE_MAX + 35;
    public static final int VAR = PAGE_STYLE_MAX + 36;
    public static final int nVAR = PAGE_STYLE_MAX + 37;
    public static final int FONT = PAGE_STYLE_MAX + 38;
    public static final int nFONT = PAGE_STYLE_MAX + 39;
    public static final int SPAN = PAGE_STYLE_MAX + 40;
    public static final int nSPAN = PAGE_STYLE_MAX + 41;

    /**
     * Format control codes in the range 2001 to 3000
     */

    public static final int ADDRESS = TEXT_STYLE_MAX + 2;
    /**
     * Format codes start from TEXT_STYLE_MAX: ADDRESS = 2003 and nADDRESS = 2004, up to XMP/nXMP =
     * 2045/2046.
     */
    public static final int nADDRESS = TEXT_STYLE_MAX + 3;
    public static final int BLOCKQUOTE = TEXT_STYLE_MAX + 4;
    public static final int nBLOCKQUOTE = TEXT_STYLE_MAX + 5;
    public static final int BR = TEXT_STYLE_MAX + 6;
    public static final int nBR = TEXT_STYLE_MAX + 7;
    public static final int CENTER = TEXT_STYLE_MAX + 8;
    public static final int nCENTER = TEXT_STYLE_MAX + 9;
    public static final int DFN = TEXT_STYLE_MAX + 10;
    public static final int nDFN = TEXT_STYLE_MAX + 11;
    public static final int DIV = TEXT_STYLE_MAX + 12;
    public static final int nDIV = TEXT_STYLE_MAX + 13;
    public static final int HR = TEXT_STYLE_MAX + 14;
    public static final int nHR = TEXT_STYLE_MAX + 15;
    public static final int H1 = TEXT_STYLE_MAX + 16;
    public static final int nH1 = TEXT_STYLE_MAX + 17;
    public static final int H2 = TEXT_STYLE_MAX + 18;
    public static final int nH2 = TEXT_STYLE_MAX + 19;
    public static final int H3 = TEXT_STYLE_MAX + 20;
    public static final int nH3 = TEXT_STYLE_MAX + 21;
    public static final int H4 = TEXT_STYLE_MAX + 22;
    public static final int nH4 = TEXT_STYLE_MAX + 23;
    public static final int H5 = TEXT_STYLE_MAX + 24;
    public static final int nH5 = TEXT_STYLE_MAX + 25;
    public static final int H6 = TEXT_STYLE_MAX + 26;
    public static final int nH6 = TEXT_STYLE_MAX + 27;
    public static final int H7 = TEXT_STYLE_MAX + 28;
    public static final int nH7 = TEXT_STYLE_MAX + 29;
    public static final int LISTING = TEXT_STYLE_MAX + 30;
    public static final int nLISTING = TEXT_STYLE_MAX + 31;
    public static final int MARQUEE = TEXT_STYLE_MAX + 32;
    public static final int nMARQUEE = TEXT_STYLE_MAX + 33;
    public static final int NOBR = TEXT_STYLE_MAX + 34;
    public static final int nNOBR = TEXT_STYLE_MAX + 35;
    public static final int P = TEXT_STYLE_MAX + 36;
    public static final int nP = TEXT_STYLE_MAX + 37;
    public static final int PLAINTEXT = TEXT_STYLE_MAX + 38;
    public static final int nPLAINTEXT = TEXT_STYLE_MAX + 39;
    public static final int PRE = TEXT_STYLE_MAX + 40;
    public static final int nPRE = TEXT_STYLE_MAX + 41;
    public static final int WBR = TEXT_STYLE_MAX + 42;
    public static final int nWBR = TEXT_STYLE_MAX + 43;
    public static final int XMP = TEXT_STYLE_MAX + 44;
    public static final int nXMP = TEXT_STYLE_MAX + 45;

    /**
     * List control codes in the range 3001 to 4000
     */
    public static final int DIR = FORMAT_TAG_MAX + 2;
    /**
     * List codes start from FORMAT_TAG_MAX: DIR = 3003 and nDIR = 3004, and AGL and AGP continue
     * the same pairing up to 3022.
     */
    public static final int nDIR = FORMAT_TAG_MAX + 3;
    public static final int DL = FORMAT_TAG_MAX + 4;
    public static final int nDL = FORMAT_TAG_MAX + 5;
    public static final int MENU = FORMAT_TAG_MAX + 6;
    public static final int nMENU = FORMAT_TAG_MAX + 7;
    public static final int OL = FORMAT_TAG_MAX + 8;
    public static final int nOL = FORMAT_TAG_MAX + 9;
    public static final int UL = FORMAT_TAG_MAX + 10;
    public static final int nUL = FORMAT_TAG_MAX + 11;
    public static final int DT = FORMAT_TAG_MAX + 12;
    public static final int nDT = FORMAT_TAG_MAX + 13;
    public static final int DD = FORMAT_TAG_MAX + 14;
    public static final int nDD = FORMAT_TAG_MAX + 15;
    public static final int LI = FORMAT_TAG_MAX + 16;
    public static final int nLI = FORMAT_TAG_MAX + 17;
    public static final int AGL = FORMAT_TAG_MAX + 18;
    public static final int nAGL = FORMAT_TAG_MAX + 19;
    public static final int AGP = FORMAT_TAG_MAX + 20;
    public static final int nAGP = FORMAT_TAG_MAX + 21;


    /**
     * Image control codes in the range 4001 to 5000
     */

    public static final int AREA = LIST_TAG_MAX + 2;
    /**
     * Image codes run from AREA = 4003 through MAP/nMAP = 4007/4008.
     */
    public static final int nAREA = LIST_TAG_MAX + 3;
    public static final int IMG = LIST_TAG_MAX + 4;
    public static final int nIMG = LIST_TAG_MAX + 5;
    public static final int MAP = LIST_TAG_MAX + 6;
    public static final int nMAP = LIST_TAG_MAX + 7;

    /**
     * Form control codes in the range 5001 to 6000
     */

    public static final int FORM = IMAGE_TAG_MAX + 2;
    /**
     * Form and embedded-object codes run from FORM = 5003 through NOEMBED/nNOEMBED = 5027/5028.
     */
    public static final int nFORM = IMAGE_TAG_MAX + 3;
    public static final int FRAME = IMAGE_TAG_MAX + 4;
    public static final int nFRAME = IMAGE_TAG_MAX + 5;
    public static final int FRAMESET = IMAGE_TAG_MAX + 6;
    public static final int nFRAMESET = IMAGE_TAG_MAX + 7;
    public static final int INPUT = IMAGE_TAG_MAX + 8;
    public static final int nINPUT = IMAGE_TAG_MAX + 9;
    public static final int NOFRAMES = IMAGE_TAG_MAX + 10;
    public static final int nNOFRAMES = IMAGE_TAG_MAX + 11;
    public static final int OPTION = IMAGE_TAG_MAX + 12;
    public static final int nOPTION = IMAGE_TAG_MAX + 13;
    public static final int SELECT = IMAGE_TAG_MAX + 14;
    public static final int nSELECT = IMAGE_TAG_MAX + 15;
    public static final int TEXTAREA = IMAGE_TAG_MAX + 16;
    public static final int nTEXTAREA = IMAGE_TAG_MAX + 17;
    public static final int APPLET = IMAGE_TAG_MAX + 18;
    public static final int nAPPLET = IMAGE_TAG_MAX + 19;
    public static final int PARAM = IMAGE_TAG_MAX + 20;
    public static final int nPARAM = IMAGE_TAG_MAX + 21;
    public static final int EMBED = IMAGE_TAG_MAX + 22;
    public static final int nEMBED = IMAGE_TAG_MAX + 23;
    public static final int OBJECT = IMAGE_TAG_MAX + 24;
    public static final int nOBJECT = IMAGE_TAG_MAX + 25;
    public static final int NOEMBED = IMAGE_TAG_MAX + 26;
    public static final int nNOEMBED = IMAGE_TAG_MAX + 27;


    /**
     * Table control codes in the range 6001 to 7000
     */
    public static final int CAPTION = FORM_TAG_MAX + 2;
    /**
     * Table codes run from CAPTION = 6003 through TR/nTR = 6021/6022.
     */
    public static final int nCAPTION = FORM_TAG_MAX + 3;
    public static final int COL = FORM_TAG_MAX + 4;
    public static final int nCOL = FORM_TAG_MAX + 5;
    public static final int COLGROUP = FORM_TAG_MAX + 6;
    public static final int nCOLGROUP = FORM_TAG_MAX + 7;
    public static final int TABLE = FORM_TAG_MAX + 8;
    public static final int nTABLE = FORM_TAG_MAX + 9;
    public static final int TBODY = FORM_TAG_MAX + 10;
    public static final int nTBODY = FORM_TAG_MAX + 11;
    public static final int TD = FORM_TAG_MAX + 12;
    public static final int nTD = FORM_TAG_MAX + 13;
    public static final int TFOOT = FORM_TAG_MAX + 14;
    public static final int nTFOOT = FORM_TAG_MAX + 15;
    public static final int TH = FORM_TAG_MAX + 16;
    public static final int nTH = FORM_TAG_MAX + 17;
    public static final int THEAD = FORM_TAG_MAX + 18;
    public static final int nTHEAD = FORM_TAG_MAX + 19;
    public static final int TR = FORM_TAG_MAX + 20;
    public static final int nTR = FORM_TAG_MAX + 21;

    /**
     * Utility control codes in the range 7001 to 8000
     */
    public static final int COMMENT = TABLE_TAG_MAX + 2;
    /**
     * Utility codes start at COMMENT = 7003. REMARK and SGML are registered under "!--" and "!"
     * with no closing forms in the table, so setName never yields nREMARK or nSGML.
     */
    public static final int nCOMMENT = TABLE_TAG_MAX + 3;
    public static final int SCRIPT = TABLE_TAG_MAX + 4;
    public static final int nSCRIPT = TABLE_TAG_MAX + 5;
    public static final int REMARK = TABLE_TAG_MAX + 6;
    public static final int nREMARK = TABLE_TAG_MAX + 7;
    public static final int SGML = TABLE_TAG_MAX + 8;
    public static final int nSGML = TABLE_TAG_MAX + 9;
    public static final int AGCUSTOM = TABLE_TAG_MAX + 10;
    public static final int nAGCUSTOM = TABLE_TAG_MAX + 11;
    public static final int AGOBJECT = TABLE_TAG_MAX + 12;
    public static final int nAGOBJECT = TABLE_TAG_MAX + 13;

    /**
     * Align types
     */
    public static final int ALIGN_NONE = 0;
    /**
     * Values returned by getAlignProperty; ALIGN_NONE covers both a missing attribute and any
     * unrecognised word.
     */
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_CENTER = 3;
    public static final int ALIGN_TOP = 4;
    public static final int ALIGN_TEXTTOP = 5;
    public static final int ALIGN_MIDDLE = 6;
    public static final int ALIGN_ABSMIDDLE = 7;
    public static final int ALIGN_BASELINE = 8;
    public static final int ALIGN_BOTTOM = 9;
    public static final int ALIGN_ABSBOTTOM = 10;

    /**
     * Clear codes
     */
    public static final int CLEAR_NONE = 0;
    /**
     * Values returned by getCLEAR; a missing or unrecognised CLEAR value gives CLEAR_NONE.
     */
    public static final int CLEAR_LEFT = 1;
    public static final int CLEAR_RIGHT = 2;
    public static final int CLEAR_ALL = 3;

    /**
     * Type codes
     */
    public static final int TYPE_NONE = 0;

    /**
     * getTYPE results are grouped by hundreds: 1xx for ordered-list numbering styles, 2xx for
     * bullet shapes and 3xx for input control types, with TYPE_NONE for absent or unknown values.
     */
    public static final int TYPE_A = 101;
    public static final int TYPE_a = 102;
    public static final int TYPE_I = 103;
    public static final int TYPE_i = 104;
    public static final int TYPE_1 = 105;

    public static final int TYPE_DISC = 201;
    public static final int TYPE_CIRCLE = 202;
    public static final int TYPE_SQUARE = 203;

    public static final int TYPE_BUTTON = 301;
    public static final int TYPE_CHECKBOX = 302;
    public static final int TYPE_FILE = 303;
    public static final int TYPE_HIDDEN = 304;
    public static final int TYPE_IMAGE = 305;
    public static final int TYPE_PASSWORD = 306;
    public static final int TYPE_RADIO = 307;
    public static final int TYPE_RESET = 308;
    public static final int TYPE_SUBMIT = 309;
    public static final int TYPE_TEXT = 310;
    public static final int TYPE_TEXTAREA = 311;
    public static final int TYPE_RICHTEXT = 312;

    /**
     * Unit types
     */
    public static final int UNIT_AUTO = 0;
    /**
     * Unit codes used by getIntPropertyUnit and parseIntegerArrayUnits; UNIT_AUTO comes only from
     * a '*' inside a list value.
     */
    public static final int UNIT_PIXEL = 1;
    public static final int UNIT_PERCENT = 2;

    /**
     * Static map from upper-case tag name (closing forms prefixed with "/") to its Integer code;
     * null until the first constructor call builds it.
     */
    private static Hashtable m_TagTable = null;

    /**
     * One buffer shared by every instance for building toHTML output; toHTML clears it first and
     * returns a new String, so a returned result is not altered when the buffer is reused.
     */
    private static StringBuffer m_StringBuffer = new StringBuffer();


    /**
     * Stays 0 until setName finds the name in the tag table, and returns to 0 whenever a later
     * name is not found.
     */
    private int m_TagCode = TAG_CODE_BASE - 1;
    /**
     * Empty until setName is called; toHTML writes it as the element name exactly as stored.
     */
    private String m_Name = "";
    /**
     * Each new tag starts with its own empty store; setAttributeStore replaces it with the
     * caller's object itself.
     */
    private RTAttributeStore m_Properties = new RTAttributeStore();


    /**
     * Public Constructor
     */

    public RTTag() {
        // Builds the shared tag table lazily on first construction, so setName, which reads the
        // table without a null check, can rely on it for any instance.
        if (m_TagTable == null)
            initTagTable();
    }

    /**
     * Copies the code and name directly, bypassing setName and its table lookup, and gives the
     * copy the result of cloning the attribute store instead of the original's reference.
     */
    public RTTag cloneTag() {
        RTTag newTag = new RTTag();
        newTag.m_TagCode = m_TagCode;
        newTag.m_Name = m_Name;
        newTag.m_Properties = (RTAttributeStore) m_Properties.clone();
        return newTag;
    }

    public String toHTML() {
        // The buffer is static and shared, so it must be emptied before each render or earlier
        // output would be prefixed.
        m_StringBuffer.setLength(0);

        String name = m_Name;
        // An SGML declaration tag named "!" is written as "<!" followed by its stored $SGML text,
        // with no attributes and nothing appended after it.
        if (name.equalsIgnoreCase("!")) {
            m_StringBuffer.append("<!");
            m_StringBuffer.append(getProperty("$SGML"));
            return m_StringBuffer.toString();
        }
        // A remark tag named "!--" is written as "<!" + $REMARK + "-->". For example, a $REMARK of
        // "-- note " yields "<!-- note -->".
        if (name.equalsIgnoreCase("!--")) {
            m_StringBuffer.append("<!");
            m_StringBuffer.append(getProperty("$REMARK"));
            m_StringBuffer.append("-->");
            return m_StringBuffer.toString();
        }

        m_StringBuffer.append("<");
        m_StringBuffer.append(m_Name);

        // Attributes are written in whatever order the store's enumeration yields them.
        Enumeration props = getProperties();
        while (props.hasMoreElements()) {
            String prop = (String) props.nextElement();
            String value = getProperty(prop);
            // Names starting with "$" are internal. Only $NAME, $PROGRAMMABLE and $CLASS are
            // written, keeping their "$" prefix, and every other "$" name is skipped.
            if (prop.startsWith("$")) {
                if (prop.equals("$NAME") ||
                        prop.equals("$PROGRAMMABLE") ||
                        prop.equals("$CLASS")) {
                } else
                    continue;
            }
            m_StringBuffer.append(" ");
            m_StringBuffer.append(prop);
            // An attribute whose value is null or empty is written as a bare name, so an empty
            // ISMAP gives output such as <IMG SRC="a.gif" ISMAP>. Other values go between double
            // quotes exactly as stored, with no escaping.
            if (value == null || value.length() == 0)
                continue;
            m_StringBuffer.append("=");
            m_StringBuffer.append("\"");
            m_StringBuffer.append(value);
            m_StringBuffer.append("\"");
        }
        m_StringBuffer.append(">");

        // Tags whose enclosed text is kept in a same-named "$" property get that text and an
        // upper-case closing tag appended, making a whole element. For example, TITLE with $TITLE
        // "Home" gives <TITLE>Home</TITLE>. Every other tag yields only its opening markup.
        if (name.equalsIgnoreCase("COMMENT")) {
            m_StringBuffer.append(getProperty("$COMMENT"));
            m_StringBuffer.append("</COMMENT>");
        } else if (name.equalsIgnoreCase("TEXTAREA")) {
            m_StringBuffer.append(getProperty("$TEXTAREA"));
            m_StringBuffer.append("</TEXTAREA>");
        } else if (name.equalsIgnoreCase("SCRIPT")) {
            m_StringBuffer.append(getProperty("$SCRIPT"));
            m_StringBuffer.append("</SCRIPT>");
        } else if (name.equalsIgnoreCase("AGCUSTOM")) {
            m_StringBuffer.append(getProperty("$AGCUSTOM"));
            m_StringBuffer.append("</AGCUSTOM>");
        } else if (name.equalsIgnoreCase("PLAINTEXT")) {
            m_StringBuffer.append(getProperty("$PLAINTEXT"));
            m_StringBuffer.append("</PLAINTEXT>");
        } else if (name.equalsIgnoreCase("TITLE")) {
            m_StringBuffer.append(getProperty("$TITLE"));
            m_StringBuffer.append("</TITLE>");
        }

        return m_StringBuffer.toString();
    }

    /**
     * Get Methods
     */

    public int getTagCode() {
        return m_TagCode;
    }

    public String getName() {
        return m_Name;
    }

    /**
     * Returns the live store, not a copy, so changes made through it show up in this tag and in
     * its toHTML output.
     */
    public RTAttributeStore getAttributeStore() {
        return m_Properties;
    }

    /**
     * Enumerates the stored names, which are upper case when they were set through setProperty.
     */
    public Enumeration getProperties() {
        return m_Properties.enumProperties();
    }

    /**
     * Any non-null value counts as present, including an empty string.
     */
    public boolean hasProperty(String name) {
        return (getProperty(name) != null);
    }

    public String getProperty(String name) {
        // Names are upper-cased before lookup to match setProperty, so "src" and "SRC" read the
        // same entry.
        String propName = name.toUpperCase();
        return (String) m_Properties.getProperty(propName);
    }

    /**
     * Parses an attribute as an int, returning 0 when it is absent, empty or not a number.
     */
    public int getIntProperty(String name) {
        String s = getProperty(name);
        if (s == null)
            return 0;
        int len = s.length();
        if (len == 0)
            return 0;
        // One trailing '%' and one leading '+' are stripped, so "50%" gives 50, "+2" gives 2 and
        // "-1" stays -1. Whether the value was a percentage is reported separately by
        // getIntPropertyUnit.
        if (s.charAt(len - 1) == '%')
            s = s.substring(0, len - 1);
        if (s.charAt(0) == '+')
            s = s.substring(1);
        // A value such as "auto" or "12px" makes parseInt throw, which is caught so the method
        // falls through to the 0 below.
        try {
            int value = Integer.parseInt(s);
            return value;
        } catch (NumberFormatException exception) {
        }
        return 0;
    }

    /**
     * Reports only the unit of a single value: a trailing '%' gives UNIT_PERCENT, and anything
     * else, including a missing or empty value, gives UNIT_PIXEL.
     */
    public int getIntPropertyUnit(String name) {
        String s = getProperty(name);
        if (s == null)
            return UNIT_PIXEL;
        int len = s.length();
        if (len == 0)
            return UNIT_PIXEL;
        if (s.charAt(len - 1) == '%')
            return UNIT_PERCENT;
        return UNIT_PIXEL;
    }

    /**
     * Tri-state flag: 0 when absent, 1 when empty or TRUE in any case, -1 when FALSE, and 0 for
     * any other text such as "yes".
     */
    public int getBoolProperty(String name) {
        String s = getProperty(name);
        if (s == null)
            return 0;
        if (s.length() == 0)
            return 1;
        if (s.equalsIgnoreCase("TRUE"))
            return 1;
        if (s.equalsIgnoreCase("FALSE"))
            return -1;
        return 0;
    }

    /**
     * Hands the raw string, which is null for a missing attribute, to RTColor.getColor for
     * conversion.
     */
    public RTColor getColorProperty(String name) {
        String s = getProperty(name);
        return RTColor.getColor(s);
    }

    /**
     * Matches the value case-insensitively against the fixed alignment words, so "Center" gives
     * ALIGN_CENTER and "justify" gives ALIGN_NONE.
     */
    public int getAlignProperty(String name) {
        String s = getProperty(name);
        if (s == null)
            return ALIGN_NONE;
        if (s.equalsIgnoreCase("LEFT"))
            return ALIGN_LEFT;
        if (s.equalsIgnoreCase("RIGHT"))
            return ALIGN_RIGHT;
        if (s.equalsIgnoreCase("CENTER"))
            return ALIGN_CENTER;
        if (s.equalsIgnoreCase("TOP"))
            return ALIGN_TOP;
        if (s.equalsIgnoreCase("TEXTTOP"))
            return ALIGN_TEXTTOP;
        if (s.equalsIgnoreCase("MIDDLE"))
            return ALIGN_MIDDLE;
        if (s.equalsIgnoreCase("ABSMIDDLE"))
            return ALIGN_ABSMIDDLE;
        if (s.equalsIgnoreCase("BASELINE"))
            return ALIGN_BASELINE;
        if (s.equalsIgnoreCase("BOTTOM"))
            return ALIGN_BOTTOM;
        if (s.equalsIgnoreCase("ABSBOTTOM"))
            return ALIGN_ABSBOTTOM;
        return ALIGN_NONE;
    }


    /**
     * Splits the value on commas into ints through parseIntegerArray; the result is null only when
     * the attribute is absent.
     */
    public int[] getIntegerArrayProperty(String name) {
        String value_string = getProperty(name);
        if (value_string == null)
            return null;
        return parseIntegerArray(value_string);
    }

    /**
     * Splits the value on commas through parseStringArray; the result is null only when the
     * attribute is absent.
     */
    public String[] getStringArrayProperty(String name) {
        String value_string = getProperty(name);
        if (value_string == null)
            return null;
        return parseStringArray(value_string);
    }

/**
 *
 * Property accessors
 *
 */

    public String getALT() {
        // The named accessors below read fixed attribute names through the generic getters and
        // share their defaults: strings are null when absent, numbers 0 and flags 0.
        return getProperty("ALT");
    }

    public int getALIGN() {
        return getAlignProperty("ALIGN");
    }

    public int getBORDER() {
        return getIntProperty("BORDER");
    }

    /**
     * Case-insensitive match; unknown words such as "both" map to CLEAR_NONE.
     */
    public int getCLEAR() {
        String s = getProperty("CLEAR");
        if (s == null)
            return CLEAR_NONE;
        if (s.equalsIgnoreCase("LEFT"))
            return CLEAR_LEFT;
        if (s.equalsIgnoreCase("RIGHT"))
            return CLEAR_RIGHT;
        if (s.equalsIgnoreCase("ALL"))
            return CLEAR_ALL;
        return CLEAR_NONE;
    }

    public RTColor getBGCOLOR() {
        return getColorProperty("BGCOLOR");
    }

    public RTColor getCOLOR() {
        return getColorProperty("COLOR");
    }

    /**
     * A span below 2, including an absent or unparsable value that reads as 0, becomes 1, so
     * callers always get a span of at least one cell.
     */
    public int getCOLSPAN() {
        int n = getIntProperty("COLSPAN");
        if (n <= 1)
            return 1;
        return n;
    }

    public int getHEIGHT() {
        return getIntProperty("HEIGHT");
    }

    public int getHSPACE() {
        return getIntProperty("HSPACE");
    }

    /**
     * Returns getBoolProperty's tri-state: 1 for an empty or TRUE value, -1 for FALSE, 0
     * otherwise.
     */
    public int getISMAP() {
        return getBoolProperty("ISMAP");
    }

    public String getLOWSRC() {
        return getProperty("LOWSRC");
    }

    public int getNOSHADE() {
        return getBoolProperty("NOSHADE");
    }

    /**
     * Same floor of 1 as getCOLSPAN, for row spans.
     */
    public int getROWSPAN() {
        int n = getIntProperty("ROWSPAN");
        if (n <= 1)
            return 1;
        return n;
    }

    public int getSIZE() {
        // Gives the magnitude only: SIZE="+2" gives 2 and SIZE="-1" gives -1, so getSIZE_SIGN is
        // needed to tell a relative size from an absolute one.
        return getIntProperty("SIZE");
    }

    /**
     * Takes the sign of a relative SIZE from its first character: "+2" gives 1 and "-1" gives -1,
     * while "3", empty or absent give 0.
     */
    public int getSIZE_SIGN() {
        String s = getProperty("SIZE");
        if (s == null)
            return 0;
        if (s.length() == 0)
            return 0;
        if (s.charAt(0) == '+')
            return 1;
        if (s.charAt(0) == '-')
            return -1;
        return 0;
    }

    public String getSRC() {
        return getProperty("SRC");
    }

    public int getSTART() {
        return getIntProperty("START");
    }

    /**
     * Returns a freshly parsed RTStyle on every call, or null when there is no STYLE attribute;
     * changes to the returned object are not written back to the attribute.
     */
    public RTStyle getSTYLE() {
        String prop = getProperty("STYLE");
        if (prop == null)
            return null;
        RTStyle style = new RTStyle();
        style.parse(prop);
        return style;
    }

    /**
     * The list numbering letters are compared case-sensitively, since "A" and "a" (and "I" and
     * "i") select different styles. Bullet and input type words match in any case.
     */
    public int getTYPE() {
        String s = getProperty("TYPE");
        if (s == null)
            return TYPE_NONE;
        if (s.equals("A"))
            return TYPE_A;
        if (s.equals("a"))
            return TYPE_a;
        if (s.equals("I"))
            return TYPE_I;
        if (s.equals("i"))
            return TYPE_i;
        if (s.equals("1"))
            return TYPE_1;
        if (s.equalsIgnoreCase("DISC"))
            return TYPE_DISC;
        if (s.equalsIgnoreCase("CIRCLE"))
            return TYPE_CIRCLE;
        if (s.equalsIgnoreCase("SQUARE"))
            return TYPE_SQUARE;
        if (s.equalsIgnoreCase("BUTTON"))
            return TYPE_BUTTON;
        if (s.equalsIgnoreCase("CHECKBOX"))
            return TYPE_CHECKBOX;
        if (s.equalsIgnoreCase("FILE"))
            return TYPE_FILE;
        if (s.equalsIgnoreCase("HIDDEN"))
            return TYPE_HIDDEN;
        if (s.equalsIgnoreCase("IMAGE"))
            return TYPE_IMAGE;
        if (s.equalsIgnoreCase("PASSWORD"))
            return TYPE_PASSWORD;
        if (s.equalsIgnoreCase("RADIO"))
            return TYPE_RADIO;
        if (s.equalsIgnoreCase("RESET"))
            return TYPE_RESET;
        if (s.equalsIgnoreCase("SUBMIT"))
            return TYPE_SUBMIT;
        if (s.equalsIgnoreCase("TEXT"))
            return TYPE_TEXT;
        if (s.equalsIgnoreCase("TEXTAREA"))
            return TYPE_TEXTAREA;
        if (s.equalsIgnoreCase("RICHTEXT"))
            return TYPE_RICHTEXT;
        return TYPE_NONE;
    }

    public String getUSEMAP() {
        return getProperty("USEMAP");
    }

    public int getVSPACE() {
        return getIntProperty("VSPACE");
    }

    /**
     * Number only: a percentage width like "50%" also gives 50, so pair it with
     * getIntPropertyUnit("WIDTH") to know how to apply it.
     */
    public int getWIDTH() {
        return getIntProperty("WIDTH");
    }

    /**
     * ROWS and COLS values such as "30%,*,200" are read twice. The Sizes methods give the numbers
     * [30, 0, 200] and the Units methods give [UNIT_PERCENT, UNIT_AUTO, UNIT_PIXEL], with entries
     * at the same index describing the same row or column.
     */
    public int[] getROWSSizes() {
        String rows_string = getProperty("ROWS");
        if (rows_string == null)
            return null;
        return parseIntegerArray(rows_string);
    }

    public int[] getROWSUnits() {
        String rows_string = getProperty("ROWS");
        if (rows_string == null)
            return null;
        return parseIntegerArrayUnits(rows_string);
    }

    /**
     * Same pairing of sizes and units as ROWS, applied to the COLS attribute.
     */
    public int[] getCOLSSizes() {
        String cols_string = getProperty("COLS");
        if (cols_string == null)
            return null;
        return parseIntegerArray(cols_string);
    }

    public int[] getCOLSUnits() {
        String cols_string = getProperty("COLS");
        if (cols_string == null)
            return null;
        return parseIntegerArrayUnits(cols_string);
    }


    /**
     * Builds one entry per comma-separated field by keeping only the digits 0-9, so signs, '%',
     * '*' and spaces are dropped, and "-5" reads as 5.
     */
    private int[] parseIntegerArray(String string) {
        int i = 0;

        int len = string.length();
        StringBuffer buf = new StringBuffer();
        Vector vector = new Vector();
        String nstr = null;

        for (i = 0; i < len; i++) {
            char c = string.charAt(i);
            if (c == ',') {
                // A field with no digits, such as "*" or an empty field between two commas,
                // becomes 0.
                if (buf.length() == 0)
                    vector.addElement(new Integer(0));
                else
                    vector.addElement(Integer.valueOf(buf.toString()));
                buf.setLength(0);
            } else if (c >= '0' && c <= '9') buf.append(c);
        }

        // The last field has no comma after it and is added here, so "" gives [0] and "10," gives
        // [10, 0]. The result always has one more entry than the value has commas.
        if (buf.length() == 0)
            vector.addElement(new Integer(0));
        else
            vector.addElement(Integer.valueOf(buf.toString()));

        int arraylen = vector.size();
        int array[] = new int[arraylen];

        for (i = 0; i < arraylen; i++) {
            array[i] = ((Integer) vector.elementAt(i)).intValue();
        }

        return array;
    }


    /**
     * Splits on commas without trimming or dropping any other character, so "a, b" gives ["a", "
     * b"].
     */
    private String[] parseStringArray(String string) {
        int i = 0;

        int len = string.length();
        StringBuffer buf = new StringBuffer();
        Vector vector = new Vector();
        String nstr = null;

        for (i = 0; i < len; i++) {
            char c = string.charAt(i);
            if (c == ',') {
                if (buf.length() == 0)
                    vector.addElement("");
                else
                    vector.addElement(buf.toString());
                buf.setLength(0);
            } else buf.append(c);
        }

        // As in the integer form, the final field is added after the loop, so an empty value gives
        // [""] and a trailing comma adds an empty last entry.
        if (buf.length() == 0)
            vector.addElement("");
        else
            vector.addElement(buf.toString());

        int arraylen = vector.size();
        String array[] = new String[arraylen];

        for (i = 0; i < arraylen; i++) {
            array[i] = (String) vector.elementAt(i);
        }

        return array;
    }

    /**
     * Computes one unit per comma-separated field, in step with parseIntegerArray. Each field
     * starts as UNIT_PIXEL, a '%' makes it UNIT_PERCENT and a '*' makes it UNIT_AUTO, and
     * whichever of these comes last in the field wins.
     */
    private int[] parseIntegerArrayUnits(String string) {
        int i = 0;

        int len = string.length();
        int type = UNIT_PIXEL;
        Vector vector = new Vector();

        for (i = 0; i < len; i++) {
            char c = string.charAt(i);
            // The comma closes the current field and resets the unit for the next one; for
            // "30%,*,200" the three fields give PERCENT, AUTO, then PIXEL.
            if (c == ',') {
                vector.addElement(new Integer(type));
                type = UNIT_PIXEL;
            }
            if (c == '%') type = UNIT_PERCENT;
            if (c == '*') type = UNIT_AUTO;
        }
        // Adds the final field, which has no comma after it, so the count matches
        // parseIntegerArray's for the same string.
        vector.addElement(new Integer(type));

        int arraylen = vector.size();
        int array[] = new int[arraylen];

        for (i = 0; i < arraylen; i++) {
            array[i] = ((Integer) vector.elementAt(i)).intValue();
        }

        return array;
    }


    /**
     * Set Methods
     */

    public void setName(String name) {
        // Looks the name up exactly as given, so with the table's upper-case keys "td" gets code 0
        // while "TD" gets TD. The name itself is stored unchanged either way.
        m_Name = name;
        Integer code = (Integer) m_TagTable.get(m_Name);
        if (code != null)
            m_TagCode = code.intValue();
        else
            m_TagCode = TAG_CODE_BASE - 1;
    }

    /**
     * Keeps the caller's store object itself, so later changes made by either side are seen by
     * both.
     */
    public void setAttributeStore(RTAttributeStore store) {
        m_Properties = store;
    }

    /**
     * Upper-cases the name so that getProperty, which also upper-cases, finds the entry.
     */
    public void setProperty(String propName, String propValue) {
        m_Properties.setProperty(propName.toUpperCase(), propValue);
    }

    /**
     * Passes the name through as given; since setProperty stores upper-case names, an upper-case
     * name is needed here to match a stored entry.
     */
    public void removeProperty(String propName) {
        m_Properties.removeProperty(propName);
    }


    /**
     * Removes each named attribute, then every internal "$" property, leaving only attributes that
     * were neither listed nor internal. The static m_Reserved arrays below are upper-case name
     * lists that can be passed here.
     */
    public void removeAttributes(String attributes[]) {
        for (int i = 0; i < attributes.length; i++)
            m_Properties.removeProperty(attributes[i]);
        // This second pass also drops stored enclosed text such as $TITLE or $SCRIPT, so toHTML
        // afterwards writes only the opening tag with an empty body.
        Enumeration e = getProperties();
        while (e.hasMoreElements()) {
            String prop = (String) e.nextElement();
            if (prop.startsWith("$"))
                removeProperty(prop);
        }
    }


    /**
     * initTagTable
     */

    static void initTagTable() {
        // Runs once: any later call returns at once and leaves the table as built.
        if (m_TagTable != null)
            return;
        m_TagTable = new Hashtable();

        /**
         * Styles
         */
        addTag("BASE", BASE);
        // Each tag is registered under its upper-case name and its closing form under "/" plus the
        // name, pairing each opening code with the next higher code.
        addTag("/BASE", nBASE);
        addTag("BODY", BODY);
        addTag("/BODY", nBODY);
        addTag("HEAD", HEAD);
        addTag("/HEAD", nHEAD);
        addTag("HTML", HTML);
        addTag("/HTML", nHTML);
        addTag("ISINDEX", ISINDEX);
        addTag("/ISINDEX", nISINDEX);
        addTag("LINK", LINK);
        addTag("/LINK", nLINK);
        addTag("META", META);
        addTag("/META", nMETA);
        addTag("NEXTID", NEXTID);
        addTag("/NEXTID", nNEXTID);
        addTag("TITLE", TITLE);
        addTag("/TITLE", nTITLE);
        addTag("BASEFONT", BASEFONT);
        addTag("/BASEFONT", nBASEFONT);
        addTag("BGSOUND", BGSOUND);
        addTag("/BGSOUND", nBGSOUND);
        addTag("STYLE", STYLE);
        addTag("/STYLE", nSTYLE);

        /**
         * Text Style
         */
        addTag("B", B);
        addTag("/B", nB);
        addTag("BIG", BIG);
        addTag("/BIG", nBIG);
        addTag("BLINK", BLINK);
        addTag("/BLINK", nBLINK);
        addTag("CITE", CITE);
        addTag("/CITE", nCITE);
        addTag("CODE", CODE);
        addTag("/CODE", nCODE);
        addTag("EM", EM);
        addTag("/EM", nEM);
        addTag("I", I);
        addTag("/I", nI);
        addTag("KBD", KBD);
        addTag("/KBD", nKBD);
        addTag("SAMP", SAMP);
        addTag("/SAMP", nSAMP);
        addTag("SMALL", SMALL);
        addTag("/SMALL", nSMALL);
        addTag("STRIKE", STRIKE);
        addTag("/STRIKE", nSTRIKE);
        addTag("STRONG", STRONG);
        addTag("/STRONG", nSTRONG);
        addTag("SUB", SUB);
        addTag("/SUB", nSUB);
        addTag("SUP", SUP);
        addTag("/SUP", nSUP);
        addTag("TT", TT);
        addTag("/TT", nTT);
        addTag("U", U);
        addTag("/U", nU);
        addTag("VAR", VAR);
        addTag("/VAR", nVAR);

        /**
         * Format Control
         */
        addTag("ADDRESS", ADDRESS);
        addTag("/ADDRESS", nADDRESS);
        addTag("BLOCKQUOTE", BLOCKQUOTE);
        addTag("/BLOCKQUOTE", nBLOCKQUOTE);
        addTag("BR", BR);
        addTag("/BR", nBR);
        addTag("CENTER", CENTER);
        addTag("/CENTER", nCENTER);
        addTag("DFN", DFN);
        addTag("/DFN", nDFN);
        addTag("DIV", DIV);
        addTag("/DIV", nDIV);
        addTag("FONT", FONT);
        addTag("/FONT", nFONT);
        addTag("HR", HR);
        addTag("/HR", nHR);
        addTag("H1", H1);
        addTag("/H1", nH1);
        addTag("H2", H2);
        addTag("/H2", nH2);
        addTag("H3", H3);
        addTag("/H3", nH3);
        addTag("H4", H4);
        addTag("/H4", nH4);
        addTag("H5", H5);
        addTag("/H5", nH5);
        addTag("H6", H6);
        addTag("/H6", nH6);
        addTag("H7", H7);
        addTag("/H7", nH7);
        addTag("LISTING", LISTING);
        addTag("/LISTING", nLISTING);
        addTag("MARQUEE", MARQUEE);
        addTag("/MARQUEE", nMARQUEE);
        addTag("NOBR", NOBR);
        addTag("/NOBR", nNOBR);
        addTag("P", P);
        addTag("/P", nP);
        addTag("PLAINTEXT", PLAINTEXT);
        addTag("/PLAINTEXT", nPLAINTEXT);
        addTag("PRE", PRE);
        addTag("/PRE", nPRE);
        addTag("SPAN", SPAN);
        addTag("/SPAN", nSPAN);
        addTag("WBR", WBR);
        addTag("/WBR", nWBR);
        addTag("XMP", XMP);
        addTag("/XMP", nXMP);

        /**
         * List Control
         */
        addTag("DIR", DIR);
        addTag("/DIR", nDIR);
        addTag("DL", DL);
        addTag("/DL", nDL);
        addTag("MENU", MENU);
        addTag("/MENU", nMENU);
        addTag("OL", OL);
        addTag("/OL", nOL);
        addTag("UL", UL);
        addTag("/UL", nUL);
        addTag("DT", DT);
        addTag("/DT", nDT);
        addTag("DD", DD);
        addTag("/DD", nDD);
        addTag("LI", LI);
        addTag("/LI", nLI);
        addTag("AGL", AGL);
        addTag("/AGL", nAGL);
        addTag("AGP", AGP);
        addTag("/AGP", nAGP);

        /**
         * Image Control
         */
        addTag("AREA", AREA);
        addTag("/AREA", nAREA);
        addTag("IMG", IMG);
        addTag("/IMG", nIMG);
        addTag("MAP", MAP);
        addTag("/MAP", nMAP);

        /**
         * Form Control
         */
        addTag("FORM", FORM);
        addTag("/FORM", nFORM);
        addTag("FRAME", FRAME);
        addTag("/FRAME", nFRAME);
        addTag("FRAMESET", FRAMESET);
        addTag("/FRAMESET", nFRAMESET);
        addTag("INPUT", INPUT);
        addTag("/INPUT", nINPUT);
        addTag("NOFRAMES", NOFRAMES);
        addTag("/NOFRAMES", nNOFRAMES);
        addTag("OPTION", OPTION);
        addTag("/OPTION", nOPTION);
        addTag("SELECT", SELECT);
        addTag("/SELECT", nSELECT);
        addTag("TEXTAREA", TEXTAREA);
        addTag("/TEXTAREA", nTEXTAREA);
        addTag("APPLET", APPLET);
        addTag("/APPLET", nAPPLET);
        addTag("PARAM", PARAM);
        addTag("/PARAM", nPARAM);
        addTag("EMBED", EMBED);
        addTag("/EMBED", nEMBED);
        addTag("OBJECT", OBJECT);
        addTag("/OBJECT", nOBJECT);

        /**
         * Table Control
         */
        addTag("CAPTION", CAPTION);
        addTag("/CAPTION", nCAPTION);
        addTag("COL", COL);
        addTag("/COL", nCOL);
        addTag("COLGROUP", COLGROUP);
        addTag("/COLGROUP", nCOLGROUP);
        addTag("TABLE", TABLE);
        addTag("/TABLE", nTABLE);
        addTag("TBODY", TBODY);
        addTag("/TBODY", nTBODY);
        addTag("TD", TD);
        addTag("/TD", nTD);
        addTag("TFOOT", TFOOT);
        addTag("/TFOOT", nTFOOT);
        addTag("TH", TH);
        addTag("/TH", nTH);
        addTag("THEAD", THEAD);
        addTag("/THEAD", nTHEAD);
        addTag("TR", TR);
        addTag("/TR", nTR);

        /**
         * Anchor
         */
        addTag("A", A);
        // A is registered here, late, though its code lies in the text-style range; lookups depend
        // only on the key, not on the order of registration.
        addTag("/A", nA);

        /**
         * Utility...
         */
        addTag("COMMENT", COMMENT);
        addTag("/COMMENT", nCOMMENT);
        addTag("SCRIPT", SCRIPT);
        addTag("/SCRIPT", nSCRIPT);
        // Comment and declaration markup is keyed by "!--" and "!", with no closing entries,
        // matching the two names toHTML handles first.
        addTag("!--", REMARK);
        addTag("!", SGML);
        addTag("AGCUSTOM", AGCUSTOM);
        addTag("/AGCUSTOM", nAGCUSTOM);
        addTag("AGOBJECT", AGOBJECT);
        addTag("/AGOBJECT", nAGOBJECT);
    }

    /**
     * Boxes the code into an Integer for the Hashtable, and a repeated name would overwrite the
     * earlier code. The parameter m_TagCode is a local that shadows the instance field, which is
     * not changed here.
     */
    static void addTag(String name, int m_TagCode) {
        m_TagTable.put(name, new Integer(m_TagCode));
    }


    /**
     * Static data
     */

    public static String m_ReservedBodyAttributes[] = {"BACKGROUND", "BGCOLOR", "LINK", "VLINK", "ALINK", "TEXT"};

    /**
     * Each m_Reserved array is a list of upper-case attribute names for one kind of tag, matching
     * how setProperty stores keys, so it can be handed to removeAttributes.
     */
    public static String m_ReservedFrameSetAttributes[] =
            {"ROWS", "COLS", "BORDER", "FRAMESPACING", "FRAMEBORDER", "BORDERCOLOR", "AGFRAMECOUNT"};

    public static String m_ReservedFrameAttributes[] =
            {"SRC", "NAME", "MARGINWIDTH", "MARGINHEIGHT", "SCROLLING", "NORESIZE", "FRAMEBORDER", "FRAMESPACING"};

    public static String m_ReservedTableAttributes[] =
            {"ALIGN", "BACKGROUND", "BGCOLOR", "BORDER", "BORDERCOLOR", "CELLPADDING", "CELLSPACING", "WIDTH", "HEIGHT"};

    /**
     * The table-cell list adds POS, MINWIDTH and MINHEIGHT to the cell attributes that getCOLSPAN,
     * getROWSPAN, getALIGN and getWIDTH read.
     */
    public static String m_ReservedTableCellAttributes[] =
            {"ALIGN", "BACKGROUND", "BGCOLOR", "COLSPAN", "ROWSPAN", "NOWRAP", "VALIGN", "WIDTH", "POS", "MINWIDTH", "MINHEIGHT"};

    public static String m_ReservedImageAttributes[] =
            {"ALIGN", "BORDER", "SRC", "VSPACE", "HSPACE", "WIDTH", "HEIGHT", "USEMAP", "HREF", "TARGET", "URLSET"};

    public static String m_ReservedImageMapAttributes[] = {"NAME"};

    public static String m_ReservedImageMapAreaAttributes[] = {"COORDS", "SHAPE", "HREF", "TARGET"};

    public static String m_ReservedAnchorAttributes[] = {"NAME", "HREF", "TARGET"};

    public static String m_ReservedFontAttributes[] = {"SIZE", "COLOR", "FACE"};

    public static String m_ReservedParagraphAttributes[] = {"ALIGN"};

    public static String m_ReservedListItemAttributes[] = {"ALIGN"};

    public static String m_ReservedDefinedTermAttributes[] = {"ALIGN"};

    /**
     * Covers ALIGN, COLOR, WIDTH and SIZE, each of which has a typed getter in this class.
     */
    public static String m_ReservedLineAttributes[] = {"ALIGN", "COLOR", "WIDTH", "SIZE"};

    /**
     * TYPE here is the attribute that getTYPE maps to its numbering and bullet codes.
     */
    public static String m_ReservedListAttributes[] = {"TYPE"};
}
