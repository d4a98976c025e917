/*
 * Defines the vocabulary of the rich-text editor's property system: string keys naming each
 * editable property of pages, paragraphs, text, tables, views, cells, images, hotspots, lines,
 * frames, presentations and objects, plus small int code sets for the values some properties take.
 * The class has no state or behaviour, and other classes read the constants directly. The key
 * strings, not the Java names, are what gets matched: RTPropertyBag passes PROGRAMMABLE to a
 * metadata lookup on the "Storage" attribute, so editing a string's text changes which entry is
 * found. The int groups are separate numbering schemes that reuse the same small values.
 */
package com.syrorio.rt.rteditor;

/**
 * Every member is a static final String or int initialised with a literal, so these are
 * compile-time constants that Java copies into each class that uses them; after changing a value,
 * recompile those classes too, or they keep the old one.
 */
public class RTProperties 
{
	// Page properties 
    public static final String EDITOR_CONTEXT = "EditorContext";
    /**
     * RTPropertyBag looks for this exact string as a property's Storage value to force that
     * property visible in environment mode 0, and updateProgrammable enables the control with this
     * name only when the element has a non-empty name.
     */
    public static final String PROGRAMMABLE = "Programmable";

    /**
     * This key is the bare string "Name" with no "Page" prefix, unlike the rest of this group, so
     * it must be matched as written.
     */
    public static final String NAME = "Name";
    public static final String PAGE_TITLE = "PageTitle";
    /**
     * Several groups pair a SPECIFY key with the value keys after it, as here and in
     * TABLE_SPECIFYMINWIDTH with TABLE_MINWIDTH and TABLE_MINWIDTHUNITS, or IMAGE_SPECIFYSIZE with
     * IMAGE_HEIGHT and IMAGE_WIDTH.
     */
    public static final String PAGE_SPECIFYBG = "PageSpecifyBG";
    public static final String PAGE_BGCOLOR = "PageBGColor";
    public static final String PAGE_BGIMAGE = "PageBGImage";
    public static final String PAGE_TEXTCOLOR = "PageTextColor";
    public static final String PAGE_LINKCOLOR = "PageLinkColor";
    public static final String PAGE_VLINKCOLOR = "PageVLinkColor";
    public static final String PAGE_ALINKCOLOR = "PageALinkColor";
    public static final String PAGE_BGSOUND = "PageBGSound";
    public static final String PAGE_BGSOUND_LOOPCOUNT = "PageBGSoundLoopCount";
    public static final String PAGE_BGSOUND_CONTINUOUS = "PageBGSoundContinuous";
    public static final String PAGE_EXTENDEDATTR = "PageExtendedAttr";
    public static final String PAGE_INSTALL_CLASSES = "PageInstallClasses";
    public static final String PAGE_TRANSPARENT = "PageTransparent";
    public static final String PAGE_JAVASCRIPT = "PageJavaScript";
    public static final String PAGE_STYLESHEET = "PageStyleSheet";
    public static final String PAGE_HEADERTAGS = "PageHeaderTags";
    public static final String PAGE_STATE = "PageState";
    /**
     * These are string keys; do not confuse PAGE_PROCESSOR_TYPE ("PageProcessorType") or
     * PAGE_PROCESSOR_METHOD with the int codes further down that share the prefix, such as
     * PAGE_PROCESSOR_TYPE_THIS, which is the number 0.
     */
    public static final String PAGE_PROCESSOR_ACTION = "PageProcessorAction";
    public static final String PAGE_PROCESSOR_TYPE = "PageProcessorType";
    public static final String PAGE_PROCESSOR_METHOD = "PageProcessorMethod";
    public static final String PAGE_PROCESSOR_TARGET = "PageProcessorTarget";

    // Paragraph Properties
    public static final String PARAGRAPH_STYLENAME = "ParagraphStyleName";
    /**
     * Alignment here and in the table, image, line, presentation and object groups is stored under
     * a separate key per element kind, not one shared key.
     */
    public static final String PARAGRAPH_ALIGNMENT = "ParagraphAlignment";
	public static final String PARAGRAPH_LISTSTYLE = "ParagraphListStyle";

	// Text Properties
    public static final String TEXT_NAME = "TextName";
    public static final String TEXT_FONTNAME = "TextFontName";
    public static final String TEXT_FONTSIZE = "TextFontSize";
    public static final String TEXT_FONTSTYLE = "TextFontStyle";
    public static final String TEXT_COLOR = "TextColor";
    /**
     * TEXT_COLOR and TEXT_COLOR_USEDEFAULT are two distinct keys, so a text colour and the flag
     * next to it are stored as separate entries.
     */
    public static final String TEXT_COLOR_USEDEFAULT = "TextColorUseDefault";
    public static final String TEXT_BOLD = "TextBold";
	public static final String TEXT_ITALIC = "TextItalic";
	public static final String TEXT_UNDERLINE = "TextUnderline";
	public static final String TEXT_STRIKETHROUGH = "TextStrikethrough";
	public static final String TEXT_BLINK = "TextBlink";
    public static final String TEXT_SUPERSCRIPT = "TextSuperscript";
    public static final String TEXT_SUBSCRIPT = "TextSubscript";
    public static final String TEXT_ANCHOR = "TextAnchor";
    public static final String TEXT_ANCHORTARGET = "TextAnchorTarget";

    // Table Properties
    public static final String TABLE_NAME = "TableName";
    public static final String TABLE_ALIGNMENT = "TableAlignment";
    public static final String TABLE_CELLPADDING = "TableCellPadding";
    public static final String TABLE_CELLSPACING = "TableCellSpacing";
    public static final String TABLE_SPECIFYMINWIDTH = "TableSpecifyMinWidth";
    public static final String TABLE_MINWIDTH = "TableMinWidth";
    public static final String TABLE_MINWIDTHUNITS = "TableMinWidthUnits";
    public static final String TABLE_SPECIFYMINHEIGHT = "TableSpecifyMinHeight";
	public static final String TABLE_MINHEIGHT = "TableMinHeight";
    public static final String TABLE_MINHEIGHTUNITS = "TableMinHeightUnits";
    public static final String TABLE_COLNUMBER = "TableColNumber";
    public static final String TABLE_SPECIFYCOLWIDTH = "TableSpecifyColWidth";
    public static final String TABLE_COLMINWIDTH = "TableColMinWidth";
    public static final String TABLE_COLMINWIDTHUNITS = "TableColMinWidthUnits";
    public static final String TABLE_BGTRANSPARENT = "TableBGTransparent";
	public static final String TABLE_BGCOLOR = "TableBGColor";
	public static final String TABLE_BGIMAGE = "TableBGImage";
	public static final String TABLE_BORDERSIZE = "TableBorderSize";
	public static final String TABLE_BORDERCOLOR = "TableBorderColor";
	public static final String TABLE_EXTENDEDATTR = "TableExtendedAttr";
    /**
     * The three Inactive keys repeat the TABLE_BGTRANSPARENT, TABLE_BGCOLOR and TABLE_BGIMAGE keys
     * with an "Inactive" prefix, giving a table a second set of background entries.
     */
    public static final String TABLE_INACTIVEBGTRANSPARENT = "TableInactiveBGTransparent";
    public static final String TABLE_INACTIVEBGCOLOR = "TableInactiveBGColor";
	public static final String TABLE_INACTIVEBGIMAGE = "TableInactiveBGImage";

	/**
	 * The string is "DataTable" with no "View" prefix, unlike the other VIEW_ keys, so lookups
	 * have to use exactly that text.
	 */
	public static final String VIEW_DATATABLE = "DataTable";
    public static final String VIEW_LIMITROWCOUNT = "ViewLimitRowCount";
    public static final String VIEW_PAGEROWCOUNT = "ViewPageRowCount";
    public static final String VIEW_SCROLLING = "ViewScrolling";
    public static final String VIEW_ROWSELECT = "ViewRowSelect";
	public static final String VIEW_SMOOTHSCROLLING = "ViewSmoothScrolling";

	public static final String LAYOUT_SHOWGRID = "LayoutShowGrid";
	public static final String LAYOUT_SNAPTOGRID = "LayoutSnapToGrid";
	public static final String LAYOUT_GRIDSIZE = "LayoutGridSize";

	public static final String TAB_MODE = "TabMode";

    // Cell Properties
    public static final String CELL_HORIZONTALALIGNMENT = "CellHorizAlignment";
    /**
     * CELL_HORIZONTALALIGNMENT, above, and this key store abbreviated strings
     * ("CellHorizAlignment", "CellVertAlignment") that differ from their constant names; search
     * for the string when tracing a stored cell property.
     */
    public static final String CELL_VERTICALALIGNMENT = "CellVertAlignment";
    public static final String CELL_HEADERCELL = "CellHeaderCell";
    public static final String CELL_WRAPTEXT = "CellWrapText";
    public static final String CELL_BGTRANSPARENT = "CellBGTransparent";
    public static final String CELL_BGCOLOR = "CellBGColor";
    public static final String CELL_BGIMAGE = "CellBGImage";
    public static final String CELL_EXTENDEDATTR = "CellExtendedAttr";

    // Image Properties
    public static final String IMAGE_NAME = "ImageName";
    public static final String IMAGE_SOURCE = "ImageSource";
    public static final String IMAGE_LINKURL = "ImageLinkURL";
    public static final String IMAGE_LINKFRAME = "ImageLinkFrame";
    public static final String IMAGE_ALIGNMENT = "ImageAlignment";
    public static final String IMAGE_BORDERSIZE = "ImageBorderSize";
    public static final String IMAGE_HORIZSPACE = "ImageHorizSpace";
	public static final String IMAGE_VERTSPACE = "ImageVertSpace";
	public static final String IMAGE_SPECIFYSIZE = "ImageSpecifySize";
    public static final String IMAGE_HEIGHT = "ImageHeight";
    public static final String IMAGE_WIDTH = "ImageWidth";
    public static final String IMAGE_EXTENDEDATTR = "ImageExtendedAttr";
	public static final String IMAGE_SELECTED = "ImageSelected";
    public static final String IMAGE_MOUSEOVERSRC = "ImageMouseOverSrc";

    // Hotspot Properties
    public static final String HOTSPOT_NAME = "HotSpotName";
    /**
     * HOTSPOT_NAME, above, stores "HotSpotName" with a capital S, while this and the other hotspot
     * keys use "Hotspot"; keep each exact spelling wherever a key is matched.
     */
    public static final String HOTSPOT_LINKURL = "HotspotLinkURL";
    public static final String HOTSPOT_LINKFRAME = "HotspotLinkFrame";
    public static final String HOTSPOT_XPOS = "HotspotXPos";
    public static final String HOTSPOT_YPOS = "HotspotYPos";
    public static final String HOTSPOT_WIDTH = "HotspotWidth";
    public static final String HOTSPOT_HEIGHT = "HotspotHeight";

    // Line Properties
    public static final String LINE_NAME = "LineName";
    public static final String LINE_WIDTH = "LineWidth";
    public static final String LINE_WIDTH_UNITS = "LineWidthUnits";
    public static final String LINE_HEIGHT = "LineHeight";
    public static final String LINE_ALIGNMENT = "LineAlignment";
    public static final String LINE_COLOR = "LineColor";
    public static final String LINE_ISSOLID = "LineIsSolid";

    // Frameset Properties
    public static final String FRAMESET_BORDERSIZE = "FramesetBorderSize";
    public static final String FRAMESET_BORDERCOLOR = "FramesetBorderColor";
    public static final String FRAMESET_FRAMEBORDER = "FramesetFrameBorder";

    // Frame Properties
    public static final String FRAME_NAME = "FrameName";
    public static final String FRAME_SOURCE = "FrameSource";
    public static final String FRAME_SPECIFYSIZE = "FrameSpecifySize";
    public static final String FRAME_SIZE = "FrameSize";
    public static final String FRAME_SIZEUNITS = "FrameSizeUnits";
    public static final String FRAME_NORESIZE = "FrameNoResize";
    public static final String FRAME_SCROLLBARS = "FrameScrollbars";
    public static final String FRAME_FRAMEBORDER = "FrameFrameBorder";
    public static final String FRAME_SPECIFYMARGINS = "FrameSpecifyMargins";
    public static final String FRAME_MARGINWIDTH = "FrameMarginWidth";
    public static final String FRAME_MARGINHEIGHT = "FrameMarginHeight";
    public static final String FRAME_EXTENDEDATTR = "FrameExtendedAttr";

    // Presentation Properties 
    public static final String PRESENTATION_NAME = "PresentationName";
    public static final String PRESENTATION_SUBTYPE = "PresentationSubtype";
    public static final String PRESENTATION_SPECIFYSIZE = "PresentationSpecifySize";
    public static final String PRESENTATION_WIDTH = "PresentationWidth";
    public static final String PRESENTATION_WIDTHUNITS = "PresentationWidthUnits";
    public static final String PRESENTATION_HEIGHT = "PresentationHeight";
    public static final String PRESENTATION_HEIGHTUNITS = "PresentationHeightUnits";
    public static final String PRESENTATION_ALIGNMENT = "PresentationAlignment";
	/**
	 * These two have the same names as OBJECT_USEPLUGIN and OBJECT_INCLUDEHTMLEDIT below but store
	 * different strings, so the presentation and object entries are separate keys.
	 */
	public static final String PRESENTATION_USEPLUGIN = "PresentationUsePlugIn";
	public static final String PRESENTATION_INCLUDEHTMLEDIT = "PresentationIncludeHTMLEdit";

	/**
	 * The OBJECT_ keys follow another string scheme: a short uppercase prefix and an underscore
	 * ("S_", "B_", "I_", "U_", "A_", "O_"), with a "$" after it in two keys; copy an existing key
	 * exactly rather than building one from the constant name.
	 */
	public static final String OBJECT_NAME = "S_Name";
	public static final String OBJECT_SPECIFYSIZE = "B_WIDTH_HEIGHT";
	public static final String OBJECT_WIDTH = "I_WIDTH";
	public static final String OBJECT_WIDTHUNITS = "U_WIDTH";
    public static final String OBJECT_HEIGHT = "I_HEIGHT";
	public static final String OBJECT_HEIGHTUNITS = "U_HEIGHT";
	public static final String OBJECT_ALIGNMENT = "A_ALIGN";
	public static final String OBJECT_CLASSID = "S_CLASSID";
	public static final String OBJECT_CODE = "S_CODE";
	public static final String OBJECT_SRC = "S_SRC";
	public static final String OBJECT_DATA = "S_DATA";
	public static final String OBJECT_TYPE = "S_TYPE";
	public static final String OBJECT_CODEBASE = "S_CODEBASE";
	public static final String OBJECT_DETAILS = "O_Details";
	public static final String OBJECT_USEPLUGIN = "B_$USEPLUGIN";
	public static final String OBJECT_INCLUDEHTMLEDIT = "B_$INCLUDEHTMLEDIT";

    public static final String SUBPAGE_NAME = "SubPageName";

    public static final String EMBED_HTML_IN_TABLE = "EmbedHTMLInTable";
    public static final String ENABLE_HTML_GENERATION = "EnableHTMLGeneration";

	// font styles
    public static final int PLAIN = 0;
    /**
     * PLAIN, BOLD and ITALIC have the values of java.awt.Font's style constants; BOLD and ITALIC
     * are separate bits, so BOLD | ITALIC = 3 marks text as both, and 0 means neither.
     */
    public static final int BOLD = 1;
    public static final int ITALIC = 2;

	// alignment options
	public static final int ALIGN_NONE = 0;
	/**
	 * The alignment codes run from 0 (ALIGN_NONE, above) to 10 with no gaps, so a stored alignment
	 * outside 0 to 10 matches none of them.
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
	 
    // list types
    public static final int TYPE_BLOCKQUOTE = 0;
    /**
     * The list type codes run from 0 (TYPE_BLOCKQUOTE, above) to 8 and reuse the same numbers as
     * the alignment codes, so an int means a list type only when it is read as one.
     */
    public static final int TYPE_OL = 1;
    public static final int TYPE_UL = 2;
    public static final int TYPE_DIR = 3;
    public static final int TYPE_MENU = 4;
	public static final int TYPE_COLLAPSABLE = 5;
	public static final int TYPE_COLLAPSABLEBODY = 6;
	public static final int TYPE_DT = 7;
	public static final int TYPE_DD = 8;

	// Processor Target Types
    public static final int PAGE_PROCESSOR_TYPE_THIS = 0;
	/**
	 * The three processor target codes are 0, 1 and 2, with THIS as 0, so an unset zero value
	 * reads as THIS.
	 */
	public static final int PAGE_PROCESSOR_TYPE_SUBPAGE = 1;
    public static final int PAGE_PROCESSOR_TYPE_URL = 2;

	// Processor Methods
    public static final int PAGE_PROCESSOR_METHOD_POST = 0;
    /**
     * POST is 0, so a zero method value reads as POST, not GET.
     */
    public static final int PAGE_PROCESSOR_METHOD_GET = 1;

	// Processor states
    public static final int PAGE_STATE_PERUSER = 0;
    /**
     * NONE is 2 rather than 0, so a zero page state reads as PERUSER, not as no state.
     */
    public static final int PAGE_STATE_PERSERVER = 1;
    public static final int PAGE_STATE_NONE = 2;

	// list numbering styles
	public static final int STYLE_1 = 0;
	/**
	 * STYLE_A and STYLE_a, like STYLE_I and STYLE_i, differ only in letter case; Java names are
	 * case-sensitive, so they are distinct constants with values 1, 2, 3 and 4.
	 */
	public static final int STYLE_A = 1;
	public static final int STYLE_a = 2;
	public static final int STYLE_I = 3;
	public static final int STYLE_i = 4;

	// list bullet styles
	public static final int STYLE_DISC = 0;
	/**
	 * The bullet styles reuse 0 to 2, the values of STYLE_1, STYLE_A and STYLE_a, so whether 1
	 * means circle or uppercase letter depends on whether the list is bulleted or numbered.
	 */
	public static final int STYLE_CIRCLE = 1;
	public static final int STYLE_SQUARE = 2;

	// HR styles
	public static final int HRSTYLE_PERCENT   = 0;
	/**
	 * The non-zero HR values 1, 2, 4 and 8 are distinct powers of two, so they can be joined with
	 * bitwise OR without colliding; for example PIXEL | ALIGNRIGHT | SOLIDLINE = 13.
	 */
	public static final int HRSTYLE_PIXEL     = 1;
	public static final int HRSTYLE_ALIGNLEFT = 2;
	/**
	 * ALIGNCENTER and PERCENT are both 0, so a value with neither the 2 nor the 4 bit set reads as
	 * centred, and one without the 1 bit reads as percent.
	 */
	public static final int HRSTYLE_ALIGNCENTER = 0;
	public static final int HRSTYLE_ALIGNRIGHT = 4;
	public static final int HRSTYLE_SOLIDLINE = 8;

	// Units styles
	public static final int UNIT_AUTO    = 0;
	/**
	 * AUTO is 0, so a zero units value reads as automatic rather than pixels or percent.
	 */
	public static final int UNIT_PIXEL   = 1;
	public static final int UNIT_PERCENT = 2;

	// frame scroll bar styles
	public static final int SCROLL_AUTO  = 0;
	/**
	 * AUTO is 0 here as well, so a zero scrollbar value reads as automatic.
	 */
	public static final int SCROLL_YES   = 1;
	public static final int SCROLL_NO    = 2;

	// frame border styles
	public static final int FRAMEBORDER_DEFAULT = 0;
	/**
	 * DEFAULT is 0, so a zero border value reads as neither yes nor no.
	 */
	public static final int FRAMEBORDER_YES     = 1;
	public static final int FRAMEBORDER_NO      = 2;
}
