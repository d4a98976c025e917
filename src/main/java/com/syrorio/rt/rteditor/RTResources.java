package com.syrorio.rt.rteditor;

import com.syrorio.rt.gui.PvIC;

import java.awt.Image;

/**
 * The RTResources class contain constants that identify resource strings, Images and ToolTip resource strings 
 * used by the RTEditor Component.<p> 
 * Every use of a string or image or tooltip resource string in the RTEditor is designated by an easy to read constant 
 * name such as <i>RTResources.STR_INSERT_IMAGE</i>. These names are used throughout the RTEditor component anywhere a resource must be used.
 * @see PvIC
 */
public class RTResources {
	/** Page STR_PAGE in the default language */
	public static final int STR_PAGE = 0;
	/** Paragraph STR_PARAGRAPH in the default language */
	public static final int STR_PARAGRAPH = 1;
	/** Text STR_TEXT in the default language */
	public static final int STR_TEXT = 2;
	/** Table STR_TABLE in the default language */
	public static final int STR_TABLE = 3;
	/** Cell STR_CELL in the default language */
	public static final int STR_CELL = 4;
	/** Line STR_LINE in the default language */
	public static final int STR_LINE = 5;
	/** Image STR_IMAGE in the default language */
	public static final int STR_IMAGE = 6;
	/** Hotspot STR_HOTSPOT in the default language */
	public static final int STR_HOTSPOT = 7;
	/** Frameset STR_FRAMESET in the default language */
	public static final int STR_FRAMESET = 8;
	/** Frame STR_FRAME in the default language */
	public static final int STR_FRAME = 9;
	/** Presentation STR_PRESENTATION in the default language */
	public static final int STR_PRESENTATION = 10;
	/** Form Text for Form Box STR_FORM in the default language */
	public static final int STR_FORM = 11;
	/** View Text for View Box STR_VIEW in the default language */
	public static final int STR_VIEW = 12;
	/** Properties Text STR_PROPERTIES in the default language */
	public static final int STR_PROPERTIES = 13;
	/** CUT Text STR_CUT in the default language */
	public static final int STR_CUT = 14;
	/** COPY Text STR_COPY in the default language */
	public static final int STR_COPY = 15;
	/** PASTE Text STR_PASTE in the default language */
	public static final int STR_PASTE = 16;
	/** ACTION Paste As ASCII STR_PASTE_AS_ASCII in the default language */
	public static final int STR_PASTE_AS_ASCII = 17;
	/** ACTION Paste As HTML STR_PASTE_AS_HTML in the default language */
	public static final int STR_PASTE_AS_HTML = 18;
	/** ACTION Undo STR_UNDO in the default language */
	public static final int STR_UNDO = 19;
	/** ACTION Redo STR_REDO in the default language */
	public static final int STR_REDO = 20;
	/** ACTION Find and Replace STR_FIND_AND_REPLACE in the default language */
	public static final int STR_FIND_AND_REPLACE = 21;
	/** ACTION Find STR_FIND in the default language */
	public static final int STR_FIND = 22;
	/** ACTION Highlight text STR_HIGHLIGHT in the default language */
	public static final int STR_HIGHLIGHT = 23;
	/** normal text STR_NORMAL_TEXT in the default language */
	public static final int STR_NORMAL_TEXT = 24;
	/** Goto Link STR_GOTO_LINK in the default language */
	public static final int STR_GOTO_LINK = 25;
	/** Insert raw html STR_INSERT_RAW_HTML in the default language */
	public static final int STR_INSERT_RAW_HTML = 26;
	/** Append Tab STR_APPEND_TAB in the default language */
	public static final int STR_APPEND_TAB = 27;
	/** Insert Tab STR_INSERT_TAB in the default language */
	public static final int STR_INSERT_TAB = 28;
	/** Delete tab STR_DELETE_TAB in the default language */
	public static final int STR_DELETE_TAB = 29;
	/** Append row STR_APPEND_ROW in the default language */
	public static final int STR_APPEND_ROW = 30;
	/** Append column STR_APPEND_COLUMN in the default language */
	public static final int STR_APPEND_COLUMN = 31;
	/** Insert row STR_INSERT_ROW in the default language */
	public static final int STR_INSERT_ROW = 32;
	/** Insert column STR_INSERT_COLUMN in the default language */
	public static final int STR_INSERT_COLUMN = 33;
	/** Delete row STR_DELETE_ROW in the default language */
	public static final int STR_DELETE_ROW = 34;
	/** Delete column STR_DELETE_COLUMN in the default language */
	public static final int STR_DELETE_COLUMN = 35;
	/** Merge Cells STR_MERGE_CELLS in the default language */
	public static final int STR_MERGE_CELLS = 36;
	/** Split Cell STR_SPLIT_CELL in the default language */
	public static final int STR_SPLIT_CELL = 37;
	/** Split Horizontally STR_SPLIT_HORIZONTALLY in the default language */
	public static final int STR_SPLIT_HORIZONTALLY = 38;
	/** Split Vertically STR_SPLIT_VERTICALLY in the default language */
	public static final int STR_SPLIT_VERTICALLY = 39;
	/** Add Hotspot circular STR_ADD_CIRCULAR_HOTSPOT in the default language */
	public static final int STR_ADD_CIRCULAR_HOTSPOT = 40;
	/** Add Hotspot rectangular STR_ADD_RECTANGULAR_HOTSPOT in the default language */
	public static final int STR_ADD_RECTANGULAR_HOTSPOT = 41;
	/**  STR_DELETE in the default language */
	public static final int STR_DELETE = 42;
	/** Insert raw html STR_RAWHTML_TITLE dialog title in the default language */
	public static final int STR_RAWHTML_TITLE = 43;
	/** Specify Attribute Form  prompt STR_EXTENDED_PROMPT in the default language */
	public static final int STR_EXTENDED_PROMPT = 44;
	/** "Attribute Name" STR_ATTRIBUTE_HEADER in the default language */
	public static final int STR_ATTRIBUTE_HEADER = 45;
	/** "Value" STR_VALUE_HEADER in the default language */
	public static final int STR_VALUE_HEADER = 46;
	/** TITLE_SPECIFYATTRIBUTE in the default language */
	public static final int TITLE_SPECIFYATTRIBUTE = 47;
	/**  ERROR_NOATTRIBUTENAME in the default language */
	public static final int ERROR_NOATTRIBUTENAME = 48;
	/**  ERROR_RESERVEDATTRIBUTE in the default language */
	public static final int ERROR_RESERVEDATTRIBUTE = 49;
	/**  ERROR_LOADPAGE in the default language */
	public static final int ERROR_LOADPAGE = 50;
	/** Insert Image STR_INSERT_IMAGE in the default language */
	public static final int STR_INSERT_IMAGE = 51;
	/** URL prompt STR_INSERT_IMAGE_PROMPT for image in the default language */
	public static final int STR_INSERT_IMAGE_PROMPT = 52;
	/** Insert Link STR_INSERT_LINK in the default language */
	public static final int STR_INSERT_LINK = 53;
	/** URL prompt STR_INSERT_LINK_PROMPT for link in the default language */
	public static final int STR_INSERT_LINK_PROMPT = 54;
	/** "Insert Raw HTML" STR_INSERT_RAW_HTML_TITLE in the default language */
	public static final int STR_INSERT_RAW_HTML_TITLE = 55;
	/** "Insert Java Object" STR_INSERT_OBJECT_TITLE in the default language */
	public static final int STR_INSERT_OBJECT_TITLE = 56;
	/** "This page already exists." STR_PAGE_EXISTED in the default language */
	public static final int STR_PAGE_EXISTED = 57;
	/** "Do you wish to overwrite it?" STR_OVERWRITE_PAGE_PROMPT in the default language */
	public static final int STR_OVERWRITE_PAGE_PROMPT = 58;
	/** "This page has been modified since you opened it." STR_PAGE_MODIFIED in the default language */
	public static final int STR_PAGE_MODIFIED = 59;
	/** "Do you wish to save over it anyway?" STR_SAVE_ANYWAY_PROMPT in the default language */
	public static final int STR_SAVE_ANYWAY_PROMPT = 60;
	/** STR_CONNECTION_INTERRUPTED_PROMPT in the default language */
	public static final int STR_CONNECTION_INTERRUPTED_PROMPT = 61;
	/** STR_SERVER_NOT_RESPONDING_PROMPT in the default language */
	public static final int STR_SERVER_NOT_RESPONDING_PROMPT = 62;
	/** STR_INVALID_LAYOUT in the default language */
	public static final int STR_INVALID_LAYOUT = 63;
	/** STR_LAYOUT_HAS_OVERLAPPING_ELEMENTS in the default language */
	public static final int STR_LAYOUT_HAS_OVERLAPPING_ELEMENTS = 64;
	/** STR_INVALID_FRAMESET in the default language */
	public static final int STR_INVALID_FRAMESET = 65;
	/** STR_FRAMESET_HAS_ONE_FRAME in the default language */
	public static final int STR_FRAMESET_HAS_ONE_FRAME = 66;
	/** STR_PROGRAMMING_EDITOR in the default language */
	public static final int STR_PROGRAMMING_EDITOR = 67;
	/** STR_JAVASCRIPT_EDITOR in the default language */
	public static final int STR_JAVASCRIPT_EDITOR = 68;
	/** STR_STYLESHEET_EDITOR in the default language */
	public static final int STR_STYLESHEET_EDITOR = 69;
	/** STR_HEADERTAGS_EDITOR in the default language */
	public static final int STR_HEADERTAGS_EDITOR = 70;
	/** STR_MAKE_PROGRAMMABLE in the default language */
	public static final int STR_MAKE_PROGRAMMABLE = 71;
	/** Paragraph in the default language */	
	public static final int LABEL_NORMAL = 72;
	/** Paragraph in the default language */	
	public static final int LABEL_ADDRESS = 73;
	/** Paragraph in the default language */	
	public static final int LABEL_BLOCKQUOTE = 74;
	/** Paragraph in the default language */	
	public static final int LABEL_DIV = 75;
	/** Paragraph in the default language */	
	public static final int LABEL_LISTING = 76;
	/** Paragraph in the default language */	
	public static final int LABEL_PLAINTEXT = 77;
	/** Paragraph in the default language */	
	public static final int LABEL_PRE = 78;
	/** Paragraph in the default language */	
	public static final int LABEL_H1 = 79;
	/** Paragraph in the default language */	
	public static final int LABEL_H2 = 80;
	/** Paragraph in the default language */	
	public static final int LABEL_H3 = 81;
	/** Paragraph in the default language */	
	public static final int LABEL_H4 = 82;
	/** Paragraph in the default language */	
	public static final int LABEL_H5 = 83;
	/** Paragraph in the default language */	
	public static final int LABEL_H6 = 84;
	/** Paragraph in the default language */	
	public static final int LABEL_OL = 85;
	/** Paragraph in the default language */	
	public static final int LABEL_UL = 86;
	/** Paragraph in the default language */	
	public static final int LABEL_DT = 87;
	/** Paragraph in the default language */	
	public static final int LABEL_DD = 88;
	/** Paragraph in the default language */	
	public static final int LABEL_MENU = 89;
	/** Paragraph in the default language */	
	public static final int LABEL_DIR = 90;
	/** Paragraph in the default language */	
	public static final int LABEL_XMP = 91;
	/** Span in the default language */	
	public static final int LABEL_SPAN = 92;
	/** Strong in the default language */	
	public static final int LABEL_STRONG = 93;
	/** Big in the default language */	
	public static final int LABEL_BIG = 94;
	/** Cite in the default language */	
	public static final int LABEL_CITE = 95;
	/** Code in the default language */	
	public static final int LABEL_CODE = 96;
	/** Dfn in the default language */	
	public static final int LABEL_DFN = 97;
	/** Em in the default language */	
	public static final int LABEL_EM = 98;
	/** Kbd in the default language */	
	public static final int LABEL_KBD = 99;
	/** Samp in the default language */	
	public static final int LABEL_SAMP = 100;
	/** Small in the default language */	
	public static final int LABEL_SMALL = 101;
	/** Tt in the default language */	
	public static final int LABEL_TT = 102;
	/** Var in the default language */	
	public static final int LABEL_VAR = 103;
	/** Q in the default language */	
	public static final int LABEL_Q = 104;
	/** Summary in the default language */	
	public static final int LABEL_SUMMARY = 105;
	/** Detail in the default language */	
	public static final int LABEL_DETAIL = 106;
	/** Local Keymapping resource  in the default language  */
	public static final int LOCAL_KEYMAP = 107;
	/** "Attribute Name" STR_ATTRIBUTE_NAME in the default language */
	public static final int STR_ATTRIBUTE_NAME = 108;
	/** "Value" STR_VALUE in the default language */
	public static final int STR_VALUE = 109;
	/** "OK" STR_OK in the default language */
	public static final int STR_OK = 110;
	/** "Cancel" STR_CANCEL in the default language */
	public static final int STR_CANCEL = 111;
	/** "Add" STR_ADD in the default language */
	public static final int STR_ADD = 112;
	/** "Modify" STR_MODIFY in the default language */
	public static final int STR_MODIFY = 113;
	/** "Remove" STR_REMOVE in the default language */
	public static final int STR_REMOVE = 114;
	/** "Specify Attribute value pairs" STR_SPECIFY_ATTRIBUTE_FORM in the default language */
	public static final int STR_SPECIFY_ATTRIBUTE_FORM = 115;
	/** "Insert Layout" STR_INSERT_LAYOUT in the default language */
	public static final int STR_INSERT_LAYOUT = 116;
	/** "Insert TabPanel" STR_INSERT_TABPANEL in the default language */
	public static final int STR_INSERT_TABPANEL = 117;
	/** "Insert Subpage" STR_INSERT_SUBPAGE in the default language */
	public static final int STR_INSERT_SUBPAGE = 118;
	/** "Insert View" STR_INSERT_VIEW in the default language */
	public static final int STR_INSERT_VIEW = 119;
	/** "Insert Splitter" STR_INSERT_SPLITTER in the default language */
	public static final int STR_INSERT_SPLITTER = 120;
	
	/** "Region" STR_REGION in the default language */
	public static final int STR_REGION = 121;
	/** "Layout" STR_LAYOUT in the default language */
	public static final int STR_LAYOUT = 122;
	/** "TabPanel" STR_TABPANEL in the default language */
	public static final int STR_TABPANEL = 123;
	/** "Container" STR_CONTAINER in the default language */
	public static final int STR_CONTAINER = 124;
	/** "Data View" STR_DATAVIEW in the default language */
	public static final int STR_DATAVIEW = 125;
	/** "Block" STR_BLOCK in the default language */
	public static final int STR_BLOCK = 126;
	/** "Subpage" STR_SUBPAGE in the default language */
	public static final int STR_SUBPAGE = 127;
	/** "Applet" STR_APPLET in the default language */
	public static final int STR_APPLET = 128;
	/** "ActiveX" STR_ACTIVEX in the default language */
	public static final int STR_ACTIVEX = 129;
	/** "Plug-In" STR_PLUGIN in the default language */
	public static final int STR_PLUGIN = 130;
	/** "Tag" STR_TAG in the default language */
	public static final int STR_TAG = 131;
	/** "Insert Recursive Subpage" STR_INSERT_SUBPAGE_RECURSIVE in the default language */
	public static final int STR_INSERT_SUBPAGE_RECURSIVE = 132;
	/** "Selection cannot be pasted here" STR_SELECTION_CANNOT_BE_PASTED_HERE in the default language */
	public static final int STR_SELECTION_CANNOT_BE_PASTED_HERE = 133;
	/** Centered down arrow */
	public static final int CenterAlign_d = 9;
	/** Centered up arrow */
	public static final int CenterAlign_u = 8;
	/** Right down arrow */
	public static final int RightAlign_d = 11;
	/** Formatting Item Bullet Disc  */
	public static final int BulletDisc = 2;
	/** Left down arrow */
	public static final int LeftAlign_d = 7;
	/** Right up arrow */
	public static final int RightAlign_u = 10;
	/** Formatting Item Bullet Square  */
	public static final int BulletSquare = 4;
	/** Left up arrow */
	public static final int LeftAlign_u = 6;
	/** Formatting Item Bullet Circle */
	public static final int BulletCircle = 3;
	/**
	 * Returns PvIC string identified by the specified ID in the RTResources file
	 * @param id
	 */
	 
public static String getString( int id )
{
	// The id is handed to the shared PvIC instance unchanged, so it must be one of the string
	// constants declared above (0 to 133). This class does no range check of its own; what happens
	// on an unknown id depends on PvIC.getString.
	return getIC().getString(id);
}
/**
 * Returns PvIC Image identified by the specified ID in the RTResources file
 *
 * @param num
 */
 
public static Image getImage( int num )
{
	// Image numbers share their numeric range with the string ids. For example, CenterAlign_u is
	// 8, the same value as STR_FRAMESET. Only the method called decides which table the number is
	// looked up in, so pass the bullet and align constants here and not to getString.
	return getIC().getImage(num);
}
/**
 * Returns PvIC ToolTip String identified by the specified ID in the RTResources file
 *
 * @param num
 */
 	
public static String getImageTip( int num )
{
	// This takes the same image number as getImage and returns the tooltip text paired with that
	// image. Passing a string id such as STR_CUT selects whatever tip sits at that number, not the
	// text for that string.
	return getIC().getImageTip(num);
}
/**
 * Returns PvIC Internationalization Constants, creating them on first use
 *
 */
 
public static PvIC getIC()
{
	// This is the lazy creation of the shared instance. The field starts as null and is assigned
	// only here, so the first call to any of the lookup methods pays the cost of building the
	// PvIC. Every later call reuses that same object.
	if( null == m_IC )
	{
		// The package path and the resource name are passed to PvIC exactly as written. Moving
		// this class or renaming its resources requires changing these literals to match, because
		// nothing derives them from the class itself.
		m_IC = new PvIC( "com/syrorio/rt/rteditor/", "RTResources%1.123" );
	}
	// Once it has been set, m_IC is never reset or replaced by any code in this class. Callers may
	// keep the returned reference, and it stays the one used by getString, getImage and
	// getImageTip.
	return m_IC;
}

/**
 * This field holds the single shared PvIC. It stays null until the first getIC call and is read
 * only through getIC, which is what guarantees it is initialized before any use.
 */
private static PvIC m_IC;

}
