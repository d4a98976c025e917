/*
 * Defines the integer command codes of the rich-text editor and the record that carries one
 * command with its target page and arguments. RTCommandQueue fills these records in postCommand
 * through newCommand, hands them out one at a time through getCommand, and reuses them through its
 * recycle list. The codes are grouped by hundreds or thousands per area (cursor, dialogs, refresh,
 * insert, delete, formatting, clipboard, undo, files, modes, properties, mouse), and only the
 * queue's own handling of a few codes is shown here.
 */
package com.syrorio.rt.rteditor;

/**
 * Instances are mutable and reused, so a handler must not keep a reference to a command after the
 * queue hands out the next one for the same queue.
 */
public class RTCommand extends RTElement implements AgiHTMLCommand
{

        /**
         * These editing-mode values 1 to 4 are equal to GOTO_PREV_POS through GOTO_NEXT_WORD_BEGIN
         * and to other small numbers, so they can only be told apart from command codes by the
         * context in which they are read.
         */
        public static final int MODE_EDIT_HTMLPAGE = 1;
        public static final int MODE_EDIT_HTMLTEXT = 2;
        public static final int MODE_EDIT_JAVA = 3;
        public static final int MODE_EDIT_PLAINTEXT = 4;

	// selection
	public static final int	NOOP = 0;
	/**
	 * Caret movement codes run from 1 to 21, with NOOP as 0; apart from the mode values above, no
	 * two constants in this class share a value.
	 */
	public static final int GOTO_PREV_POS = 1;
	public static final int GOTO_NEXT_POS = 2;
	public static final int GOTO_PREV_WORD_BEGIN = 3;
	public static final int GOTO_NEXT_WORD_BEGIN = 4;
	public static final int GOTO_PREV_LINE = 5;
	public static final int GOTO_NEXT_LINE = 6;
	public static final int GOTO_PREV_PARAGRAPH_BEGIN = 7;
	public static final int GOTO_NEXT_PARAGRAPH_BEGIN = 8;
	public static final int GOTO_LINE_BEGIN = 9;
	public static final int GOTO_LINE_END = 10;
	public static final int GOTO_PAGE_BEGIN = 11;
	public static final int GOTO_PAGE_END = 12;
	public static final int GOTO_PREV_SCREEN = 13;
	public static final int GOTO_NEXT_SCREEN = 14;
	public static final int GOTO_SCREEN_FIRST_POS = 15;
	public static final int GOTO_SCREEN_LAST_POS = 16;
	/**
	 * GOTO_LINE_NUM, GOTO_COLUMN_NUM, GOTO_PREV_NPOS, GOTO_NEXT_NPOS and GOTO_PARAGRAPH_NUM leave
	 * a count or target number to be passed in the command's arguments.
	 */
	public static final int GOTO_LINE_NUM = 17;
	public static final int GOTO_COLUMN_NUM = 18;
	public static final int GOTO_PREV_NPOS = 19;
	public static final int GOTO_NEXT_NPOS = 20;
	public static final int GOTO_PARAGRAPH_NUM = 21;

	/**
	 * Each SELECTTO_ code is its GOTO_ counterpart plus 100, for example GOTO_NEXT_LINE 6 becomes
	 * SELECTTO_NEXT_LINE 106, so a handler can subtract 100 to share the movement logic.
	 */
	public static final int SELECTTO_PREV_POS = 101;
	public static final int SELECTTO_NEXT_POS = 102;
	public static final int SELECTTO_PREV_WORD_BEGIN = 103;
	public static final int SELECTTO_NEXT_WORD_BEGIN = 104;
	public static final int SELECTTO_PREV_LINE = 105;
	public static final int SELECTTO_NEXT_LINE = 106;
	public static final int SELECTTO_PREV_PARAGRAPH_BEGIN = 107;
	public static final int SELECTTO_NEXT_PARAGRAPH_BEGIN = 108;
	public static final int SELECTTO_LINE_BEGIN = 109;
	public static final int SELECTTO_LINE_END = 110;
	public static final int SELECTTO_PAGE_BEGIN = 111;
	public static final int SELECTTO_PAGE_END = 112;
	public static final int SELECTTO_PREV_SCREEN = 113;
	public static final int SELECTTO_NEXT_SCREEN = 114;
	public static final int SELECTTO_SCREEN_FIRST_POS = 115;
	public static final int SELECTTO_SCREEN_LAST_POS = 116;
	public static final int SELECTTO_LINE_NUM = 117;
	public static final int SELECTTO_COLUMN_NUM = 118;
	public static final int SELECTTO_PREV_NPOS = 119;
	public static final int SELECTTO_NEXT_NPOS = 120;
	public static final int SELECTTO_PARAGRAPH_NUM = 121;

	// dialogs
	public static final int IMAGE_DIALOG = 200001;
	/**
	 * Dialog and tool invocations use the separate 200001 to 200012 range, well away from every
	 * other code.
	 */
	public static final int FIND_DIALOG = 200002;
	public static final int LINK_DIALOG = 200003;
	public static final int OBJECT_DIALOG = 200004;
	public static final int INSPECT_PROPERTIES = 200005;
	/**
	 * GOTO_LINK and POPUP_MENU are numbered inside the dialog range even though their names do not
	 * say dialog.
	 */
	public static final int GOTO_LINK = 200006;
	public static final int POPUP_MENU = 200007;
	public static final int RAWHTML_DIALOG = 200008;
	public static final int INVOKE_SCRIPTEDITOR = 200009;
	public static final int INSERT_CONTROL = 200010;
	public static final int INVOKE_JAVASCRIPTEDITOR = 200011;
	public static final int INVOKE_STYLESHEETEDITOR = 200012;

	// find
	public static final int FIND = 201;
	/**
	 * FIND and FIND_AGAIN occupy 201 and 202, just above the selection range.
	 */
	public static final int FIND_AGAIN = 202;

	/**
	 * SELECT_WORDUNIT stands alone in the 300 range.
	 */
	public static final int SELECT_WORDUNIT = 301;

	// refresh
	public static final int SET_VIEW_ORIGIN = 901;
	/**
	 * RTCommandQueue.postCommand merges a SET_VIEW_ORIGIN or REFRESH_IMAGES with a directly
	 * preceding queued command of the same code and page, keeping only the newest arguments.
	 */
	public static final int SET_VIEW_SIZE = 902;
	public static final int REFRESH = 903;
	/**
	 * Posting GOT_FOCUS or LOST_FOCUS switches the queue's focus flag, which decides whether the
	 * caret timer is restarted after commands run.
	 */
	public static final int GOT_FOCUS = 904;
	public static final int LOST_FOCUS = 905;
	public static final int REFRESH_COMPLETE = 906;
	public static final int REFRESH_IMAGES = 907;

	// insert
	public static final int INSERT_CHAR = 1101;
	/**
	 * Insertion codes fill 1101 to 1133; new insert codes should take the next free number here to
	 * avoid clashing with the delete range at 1200.
	 */
	public static final int INSERT_SPACE = 1102;
	public static final int INSERT_PARAGRAPHBREAK = 1103;
	public static final int INSERT_IMAGEUNIT = 1104;
	public static final int INSERT_TABLEUNIT = 1105;
	public static final int INSERT_TAGUNIT = 1106;
	public static final int INSERT_CONTROLUNIT = 1107;
	public static final int INSERT_TOKENUNIT = 1108;
	public static final int INSERT_HR = 1109;
	public static final int INSERT_STRING = 1110;
	public static final int INSERT_FRAME = 1111;
	public static final int INSERT_IMAGE = 1112;
	public static final int INSERT_READONLYPARAGRAPH = 1113;
	public static final int INSERT_TABLE = 1114;
	// tab key
	public static final int INSERT_TAB = 1115;
	/**
	 * INSERT_TAB and INSERT_SHIFTTAB are the Tab and Shift+Tab key commands, while INSERT_TABUNIT
	 * inserts a unit.
	 */
	public static final int INSERT_SHIFTTAB = 1116;
	public static final int INSERT_TABUNIT = 1117;
	public static final int INSERT_RAWHTMLUNIT = 1118;
        public static final int INSERT_CUSTOMUNIT =1119;
        public static final int INSERT_SUBPAGE = 1120;
        public static final int INSERT_LAYOUT = 1121;
        public static final int INSERT_TABPANEL = 1122;
        public static final int INSERT_DATAVIEW = 1123;
        public static final int INSERT_DATASRC = 1124;
        public static final int INSERT_DATATAG = 1125;
        public static final int INSERT_SPLITTER = 1126;
        public static final int INSERT_APPLET = 1127;
        public static final int INSERT_ACTIVEX = 1128;
        public static final int INSERT_PLUGIN = 1129;
        public static final int INSERT_SHOCKWAVE = 1130;
        public static final int INSERT_SOUND = 1131;
	/**
	 * INSERT_LINEBREAK and INSERT_IMAGEMAPAREA are numbered after the embedded-object inserts,
	 * continuing the 1100 sequence.
	 */
	public static final int INSERT_LINEBREAK = 1132;
	public static final int INSERT_IMAGEMAPAREA = 1133;

	// delete
	public static final int DELETE_OBJECT = 1201;
	/**
	 * Deletion codes fill 1201 to 1206.
	 */
	public static final int DELETE_WORD = 1202;
	public static final int DELETE_PREV_OBJECT = 1203;
	public static final int DELETE_WORD_END = 1204;
	public static final int DELETE_WORD_BEGIN = 1205;
	public static final int DELETE_IMAGEMAPAREA = 1206;

	// set
	public static final int SET_WORD = 1301;
	/**
	 * Formatting and property-setting codes fill 1301 to 1366, with 1314 to 1320 unused.
	 */
	public static final int SET_FONTSTYLE = 1302;
	public static final int SET_PARAGRAPHSTYLE = 1303;
	public static final int SET_IMAGEPROPERTIES = 1304;
	public static final int SET_CUSTOMTAGPROPERTIES = 1305;
	public static final int SET_CONTROLPROPERTIES = 1306;
	public static final int SET_TABLECELLPROPERTIES = 1307;
	public static final int SET_TABLEPROPERTIES = 1308;
	public static final int SET_PAGEPROPERTIES = 1309;
	public static final int SET_FRAMESETPROPERTIES = 1310;
	public static final int TOGGLE_BOLD = 1311;
	public static final int TOGGLE_ITALIC = 1312;
	public static final int TOGGLE_UNDERLINE = 1313;
	/**
	 * Table row, column and cell-span edits are numbered inside the formatting range rather than
	 * in the insert or delete ranges.
	 */
	public static final int INSERT_ROW = 1321;
	public static final int INSERT_COLUMN = 1322;
	public static final int DELETE_ROW = 1323;
	public static final int DELETE_COLUMN = 1324;
	public static final int SPAN_CELL = 1325;
	public static final int SET_IMAGEMAPAREAPROPERTIES = 1326;
	public static final int SET_FRAMEPROPERTIES = 1327;
        public static final int SET_TEMPLATE=1328;
        public static final int INCREMENT_FONTSIZE=1329;

        public static final int DECREMENT_FONTSIZE=1330;
        public static final int ALIGN_LEFT=1331;
        public static final int ALIGN_CENTER=1332;
        public static final int ALIGN_RIGHT=1333;

        public static final int SET_BULLETLIST=1334;
        public static final int SET_NUMBERLIST=1335;
        public static final int INDENT=1336;
        public static final int UNINDENT=1337;
        public static final int MERGE_CELLS=1338;
        public static final int SET_BLOCKQUOTE=1339;
        public static final int ALIGN_NONE=1340;
        public static final int SPLIT_CELL=1341;
        public static final int SET_RAWHTML=1342;
        public static final int TOGGLE_HIGHLIGHT=1343;
        public static final int SET_ERROR_LINE=1344;
        public static final int SET_NORMAL_TEXT=1345;
        /**
         * NOTIFYREPAINT and NOTIFYUNDOABLECHANGE sit in the same formatting range as the editing
         * commands.
         */
        public static final int NOTIFYREPAINT=1346;
        public static final int NOTIFYUNDOABLECHANGE=1347;
        public static final int MAKE_PROGRAMMABLE=1348;
        /**
         * Layout alignment and distribution codes run consecutively from 1349 to 1362.
         */
        public static final int ALIGN_LAYOUT_LEFT=1349;
        public static final int ALIGN_LAYOUT_CENTER=1350;
        public static final int ALIGN_LAYOUT_RIGHT=1351;
        public static final int ALIGN_LAYOUT_TOP=1352;
        public static final int ALIGN_LAYOUT_MIDDLE=1353;
        public static final int ALIGN_LAYOUT_BOTTOM=1354;
        public static final int DISTRIBUTE_LAYOUT_HORIZ=1355;
        public static final int DISTRIBUTE_LAYOUT_LEFT=1356;
        public static final int DISTRIBUTE_LAYOUT_CENTER=1357;
        public static final int DISTRIBUTE_LAYOUT_RIGHT=1358;
        public static final int DISTRIBUTE_LAYOUT_VERT=1359;
        public static final int DISTRIBUTE_LAYOUT_TOP=1360;
        public static final int DISTRIBUTE_LAYOUT_MIDDLE=1361;
        public static final int DISTRIBUTE_LAYOUT_BOTTOM=1362;
        public static final int  SET_UNITPROPERTY=1363;
        public static final int  APPEND_ROW=1364;
        public static final int  APPEND_COLUMN=1365;
        public static final int SET_SUBPAGEPROPERTIES=1366;

	// cut and paste
	public static final int CUT_SELECTION = 1401;
	/**
	 * Clipboard and replace codes fill 1401 to 1407.
	 */
	public static final int COPY_SELECTION = 1402;
	public static final int PASTE_SELECTION = 1403;
	public static final int REPLACE_ALL = 1404;
	public static final int REPLACE_STRING = 1405;
        public static final int PASTE_HTML = 1406;
        public static final int PASTE_ASCII = 1407;

	// undo
	public static final int UNDO = 1501;
	/**
	 * Undo-related codes fill 1501 to 1507, including the queries CAN_UNDO and CAN_REDO and the
	 * separate key-triggered UNDOKEY and REDOKEY.
	 */
	public static final int REDO = 1502;
	public static final int CLEAR_UNDO = 1503;
	public static final int CAN_UNDO = 1504;
	public static final int CAN_REDO = 1505;
	public static final int UNDOKEY = 1506;
	public static final int REDOKEY = 1507;

	// load and save files
	public static final int NEW = 1601;
	/**
	 * Document load, save and content exchange codes fill 1601 to 1613.
	 */
	public static final int OPEN_FILE = 1602;
	public static final int GET_URL = 1603;
	public static final int SET_HTML = 1604;
	public static final int SET_TEXT = 1605;
	public static final int SAVE_FILE = 1606;
	public static final int PUT_URL = 1607;
	public static final int GET_HTML = 1608;
	public static final int GET_TEXT = 1609;
	public static final int REQUEST_SAVE = 1610;
	public static final int PUT_NEW_URL = 1611;
	public static final int GET_EMBEDDED_HTML = 1612;
	public static final int OPEN_TEXTFILE = 1613;


	// editing and preview mode
	public static final int SET_MODE = 1701;
	/**
	 * Editor mode and custom-line codes fill 1701 to 1707.
	 */
	public static final int SET_READONLY = 1702;
	public static final int SET_TRANSPARENT = 1703;
	public static final int SET_SMARTINDENTING = 1704;
	public static final int ADD_CUSTOM_LINE = 1705;
	public static final int REMOVE_CUSTOM_LINE = 1706;
	public static final int REMOVE_ALL_CUSTOM_LINES = 1707;

	// properties
	public static final int SETPROP_FONTSTYLE = 1801;
	/**
	 * The SETPROP_ names mirror the SET_ names of the 1300 range, but their numbers follow no
	 * fixed offset, for example SET_FONTSTYLE 1302 against SETPROP_FONTSTYLE 1801 and
	 * SET_IMAGEPROPERTIES 1304 against SETPROP_IMAGEPROPERTIES 1803.
	 */
	public static final int SETPROP_PARAGRAPHSTYLE = 1802;
	public static final int SETPROP_IMAGEPROPERTIES = 1803;
	public static final int SETPROP_CUSTOMTAGPROPERTIES = 1804;
	public static final int SETPROP_CONTROLPROPERTIES = 1805;
	public static final int SETPROP_TABLECELLPROPERTIES = 1806;
	public static final int SETPROP_TABLEPROPERTIES = 1807;
	public static final int SETPROP_PAGEPROPERTIES = 1808;
	public static final int SETPROP_IMAGEMAPAREAPROPERTIES = 1809;
	public static final int SETPROP_FRAMEPROPERTIES = 1810;
	public static final int SETPROP_FRAMESETPROPERTIES = 1811;
        public static final int SETPROP_SUBPAGEPROPERTIES = 1812;


	// mouse actions
	public static final int MOUSE_DOWN = 2001;
	/**
	 * MOUSE_DRAG, like MOUSE_MOVE, is merged by the queue with an immediately preceding command of
	 * the same code and page, so rapid drags keep only the latest position.
	 */
	public static final int MOUSE_DRAG = 2002;
	public static final int MOUSE_UP = 2003;
	public static final int MOUSE_UP_CTRL = 2004;
	/**
	 * The drag-and-drop codes MOVE_SELECTION_TO and COPY_SELECTION_TO use 2101 and 2102, declared
	 * between the 2004 and 2005 mouse codes.
	 */
	public static final int MOVE_SELECTION_TO = 2101;
	public static final int COPY_SELECTION_TO = 2102;
	/**
	 * MOUSE_MOVE and MOUSE_UP_POPUPMENU continue the 2000 mouse sequence after the drop codes.
	 */
	public static final int MOUSE_MOVE = 2005;
	public static final int MOUSE_UP_POPUPMENU = 2006;

	//Key trap
	public static final int KEY_TRAP = 9999;

        // 11000
	public static final int INSERT_RECTAREA= 11001;

	/**
	 * Image-map area insertion codes use the 11000 range.
	 */
	public static final int INSERT_OVALAREA = 11002;
	// 12000
        public static final int SPLIT_FRAMEVERTICALLY = 12001;
	/**
	 * Frame-splitting codes use the 12000 range.
	 */
	public static final int SPLIT_FRAMEHORIZONTALLY = 12002;

	/**
	 * The page whose command handler will run this command; the queue only gives the command to
	 * that page and clears the field when the record is recycled.
	 */
	public RTPage m_Page = null;
	/**
	 * One of the code constants above, used by the queue to merge repeated view, image and mouse
	 * commands.
	 */
	public int m_Code = 0;
	public int m_Arg1 = 0;
	public int m_Arg2 = 0;
	/**
	 * Free-form argument for commands needing more than two ints; it is set to null on recycling
	 * so the reused record does not hold the old object.
	 */
	public Object m_Arg3 = null;
	/**
	 * Identifier passed with the command; a merged command takes the newer identifier.
	 */
	public int m_Id = 0;




	/**
	 * Every field keeps its default until RTCommandQueue.newCommand assigns all six.
	 */
	public RTCommand()
	{
	}

}
