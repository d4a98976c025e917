/*
 * Builds an editable page model from parsed HTML. HTMLParser.loadPage, started by parsePage or
 * parseBlock, calls back addWord, addTag, addEscapeSequence and addDocEnd as it reads the source.
 * addTag first offers each tag to the page's extenders. Otherwise it routes the tag by numeric
 * code range to a processor that either updates shared state or appends units to m_CurrentBlock.
 * That shared state is the current font and paragraph style info, the list-level arrays, and the
 * open table, frameset, image map and container tag unit. Odd tag codes open an element and the
 * next even code closes it, which the tag-stack removals rely on. addDocEnd must come last: it
 * binds images to image maps collected during the parse, closes tables still open and, for a full
 * page, hands the collected page info to the page.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoEditBuffer;

import java.net.URL;
import java.util.Vector;

/**
 * Used when parsing an HTML file, this class manages the loading of page
 * information such as HTML tags and text.
 **/

class RTPageLoader implements HTMLiLoader, RTiLoader {

    /**
     * The page being filled; the loader reads its font style factory, extenders, environment and
     * top-level block, and appends every new unit to blocks that belong to it.
     */
    private RTPage              m_Page                       = null;
   /** The page loading command. */
    private int                 m_Command                    = 0;
   /** The page resource (either a file name or URL). */
    private Object              m_Value                      = null;
   /** Maintains a list of parsed page information. */
    private RTPageInfo          m_PageInfo                   = new RTPageInfo();
   /** <code>true</code> if parsing a full HTML page; <code>false</code> if 
       parsing the contents of a single text block. */
    private boolean             m_ParsingFullPage            = true;
   /** The current text block in which text is loaded. */
    private RTBlock             m_CurrentBlock               = null;
   /** The current table block in which text is loaded. */
    private RTTableBlock        m_CurrentTableBlock          = null;
   /** A buffer used to convert AgoEditBuffers to char[]s. */
    private char                m_Buffer[]                   = new char[1024];
   /** The length of the buffer. */
    private int                 m_BufferLen                  = 1024;
   /** The font style information. */
    private RTFontStyleInfo     m_CurrentFontStyleInfo       = null;
   /** A temporary set of font style info. */
    private RTFontStyleInfo     m_TempFontStyleInfo          = null;
   /** The current paragraph style information. */
    private RTParagraphStyleInfo 
                                m_CurrentParagraphStyleInfo  = null;
   /** The current paragraph break unit. */
    private RTParagraphBreak    m_CurrentParagraph           = null;
   /** <code>true</code> if the text should be center aligned. */
    private boolean             m_CurrentCenterAlign         = false;
   /** <code>true</code> if loading the head region of an HTML page. */
    private boolean             m_HeadRegion                 = false;
   /** The current list templates, one per list level. */
    private String              m_ListTemplates[]            = new String [256];
   /** The current list types. */
    private int                 m_ListTypes[]                = new int [256];
   /** The current list styles. */
    private int                 m_ListStyles[]               = new int [256];
   /** The current list level. */
    private int                 m_CurrentListLevel           = 0;
   /** The list of all images loaded for this page. */
    private Vector              m_ImageUnits                 = new Vector ();
   /** The list of all image maps found on this page. */
    private Vector              m_ImageMaps                  = new Vector ();
   /** The current image map tag being parsed. */
    private RTImageMap          m_CurrentImageMap            = null;
   /** The current sub-frame information object. */
    private RTSubFrameInfo      m_CurrentSubFrameInfo        = null;
   /** The current frame information object. */
    private RTFrameInfo         m_CurrentFrameInfo           = null;
   /** The current frame unit. */
    private RTFrameUnit         m_CurrentFrameUnit           = null;
   /** The current tag unit. */
    private RTTagUnit           m_CurrentTagUnit             = null;



   /******************************************************
    * CONSTRUCTORS
    *****************************************************/

    public RTPageLoader (RTPage page, int command, Object value) {
    	// current values
        m_Page = page;
        // The command and value are only stored here and later passed unchanged to
        // HTMLParser.loadPage by parsePage, so the loader can be built before parsing starts.
        m_Command = command;
        m_Value = value;

        // Two separate font style info objects are kept, both bound to the same page, so a scratch
        // copy can be changed without touching the style that tracks the open tags.
        m_CurrentFontStyleInfo = new RTFontStyleInfo (page);
        m_TempFontStyleInfo = new RTFontStyleInfo (page);
        m_CurrentParagraphStyleInfo = new RTParagraphStyleInfo (page);
        // Parsing starts in the page's top-level block, and the cast that follows requires that
        // block to be an RTTextBlock whose first unit is an RTParagraphBreak; otherwise the
        // constructor throws ClassCastException.
        m_CurrentBlock = page.m_ToplevelBlock;
        // Every word, tag unit and paragraph added later takes its font style from this paragraph
        // break until a format, list or table tag replaces it.
        m_CurrentParagraph = (RTParagraphBreak)(((RTTextBlock)
            m_CurrentBlock).m_Units.first);
    }



   /******************************************************
    * HTMLiLoader INTERFACE METHODS
    *****************************************************/

    public HTMLiEnvironment getEnvironment () {
        return m_Page.m_Environment;
    }

    public URL getContextBase () {
        return m_Page.getContextBase ();
    }

    public void setContextBase (URL url) {

    }



   /******************************************************
    * RTiLoader INTERFACE METHODS
    *****************************************************/

    public boolean parsePage () {
        // The loader passes itself as the callback object, so everything the parser reads arrives
        // through addWord, addTag and the other interface methods below.
        return HTMLParser.loadPage (m_Command, m_Page, m_Value, this);
    }

    /**
     * Redirects loading into an existing text block instead of the page's top-level block, reusing
     * the same parse path as parsePage.
     */
    public boolean parseBlock (RTTextBlock block) {
        m_CurrentBlock = block;
        // Clearing this flag makes addDocEnd skip setPageProperties, so body, title and base font
        // tags met while parsing a single block do not overwrite the page's own settings.
        m_ParsingFullPage = false;
        // As in the constructor, the block's first unit must be a paragraph break, because the
        // cast would otherwise fail before parsing begins.
        m_CurrentParagraph =
            (RTParagraphBreak)(((RTTextBlock) m_CurrentBlock).m_Units.first);
        return parsePage ();
    }

    public void addWord (AgoEditBuffer word) {
        RTWordUnit wordunit = null;
        RTTokenUnit tokenunit = null;
        RTTabUnit tabunit = null;


        // inside an open tag unit, the text belongs to that unit
        if (m_CurrentTagUnit != null) {
            // Text inside an open container tag unit is kept as plain strings on that unit, so no
            // word, token or tab unit is made and no font style is looked up.
            m_CurrentTagUnit.addWord (word.toString ());
            return;
        }

        // The word's length decides both whether the shared char buffer must grow and which unit
        // kind the word becomes.
        int len = word.length ();


        // convert the word to a char array
        if (len > m_BufferLen) {
            // The buffer grows to twice the word length, not just to fit it, so a 1500-char word
            // gives a 3000-char buffer and later long words reuse it; the old contents are not
            // copied because every word overwrites the buffer from index 0.
            m_BufferLen = word.length () * 2;
            m_Buffer = new char [m_BufferLen];
        }

        // The word's characters are copied into m_Buffer starting at index 0, and only the first
        // len entries are read from here on.
        word.getChars (m_Buffer, 0, 0, len);

        // A word whose first character is NUL is dropped without adding any unit.
        if (m_Buffer[0] == (char)0) {
            return;
        }

        // check for special token
        if (len == 1 && m_Buffer[0] == ' ') {
            // A single space becomes a token unit rather than a word unit, styled with the font
            // style derived from the current paragraph and font style info.
            tokenunit = new RTTokenUnit (
                ' ', m_Page.getFontStyle (m_CurrentParagraph,
                m_CurrentFontStyleInfo));
            m_CurrentBlock.addUnit (tokenunit);
        }

        // check for special token
        else if (len == 1 && m_Buffer[0] == '\t') {
            // A single tab becomes its own tab unit; longer words that contain spaces or tabs are
            // not split here and fall through to the word case.
            tabunit = new RTTabUnit (m_Page.getFontStyle (m_CurrentParagraph,
                m_CurrentFontStyleInfo));
            m_CurrentBlock.addUnit (tabunit);
        }

        // normal word
        else {
            // All other text becomes one word unit built from the first len chars of the shared
            // buffer and the current font style.
            wordunit = RTWordUnit.newWordUnit (m_Buffer, len,
                m_Page.getFontStyle (m_CurrentParagraph, m_CurrentFontStyleInfo));
            m_CurrentBlock.addUnit (wordunit);
            wordunit.notifyInsert ();

            // When the resolved font style is programmable, set by a span with $PROGRAMMABLE in
            // processTextTag, the page is told to manage this word as programmable.
            if (wordunit.m_FontStyle.m_Programmable) {
                m_Page.setManagedWordProgrammable (wordunit, true);
            }
        }

    }

    public void addTag (RTTag tag) {
        // search extender list for matching custom HTML tag

        AgiHTMLExtender extender;
        // Extenders are consulted in the order they appear in the page's list, and the first one
        // whose preprocessTag returns true takes the tag, so later extenders never see it.
        int n = m_Page.m_Extenders.size();

        for (int i = 0; i < n; i++) {
            extender = (AgiHTMLExtender) m_Page.m_Extenders.elementAt (i);

            // if the extender returns true, return...
            if (extender.preprocessTag (tag)) {
		        // A claimed tag skips the AGIGNORE filter and all built-in code handling;
		        // processExtenderTag may still add nothing if the extender returns no unit.
		        processExtenderTag (extender, tag);
		        return;
	        }
        }

        // Allow filtering of tags
       	String class_value = tag.getProperty("AGIGNORE");
       	// Any tag carrying an AGIGNORE attribute, whatever its value, is dropped after the
       	// extenders have had their turn and before any built-in handling.
       	if (class_value != null)
          return;

        // [begin tag]

        int code = tag.getTagCode ();
        RTTagUnit unit;

        // Code 0 marks a tag with no built-in handling; it is kept whole as a finished tag unit so
        // it is not lost from the page.
        if (code == 0) {
            unit = new RTTagUnit (m_Page.getFontStyle (
                m_CurrentParagraph, m_CurrentFontStyleInfo));
            unit.addTag (tag);
            unit.processTags ();
            m_CurrentBlock.addUnit (unit);
        }
        else if (code < 1001) {
            // The tag code range picks the processor: up to 1000 page tags, 1001 to 2000 text
            // tags, and so on in steps of 1000 up to 8000; a negative code also lands in
            // processPageTag, whose switch ignores it.
            processPageTag (tag, code);
        }
        else if (code < 2001) {
            processTextTag (tag, code);
        }
        else if (code < 3001) {
            processFormatTag (tag, code);
        }
        else if (code < 4001) {
            processListTag (tag, code);
        }
        else if (code < 5001) {
            processImageTag (tag, code);
        }
        else if (code < 6001) {
            processFormTag (tag, code);
        }
        else if (code < 7001) {
            processTableTag (tag, code);
        }
        else if (code < 8001) {
            processUtilTag (tag, code);
        }

        else {
            // unknown tag code, keep it as a plain tag unit
            unit = new RTTagUnit (m_Page.getFontStyle (m_CurrentParagraph,
                m_CurrentFontStyleInfo));
            // Codes above 8000 are kept like code 0, as one finished tag unit in the current
            // block.
            unit.addTag (tag);
            unit.processTags ();
            m_CurrentBlock.addUnit (unit);
        }
    }

    /**
     * The parser passes only the text inside the escape tag, so the prefix test compares against
     * its start.
     */
    public void addEscapeSequence (String sequence) {
        // sequence only has the contents of the tag
        if (sequence.startsWith (
            AGC.getStringFromIni ("com.syrorio.srv.ambry.Applet.InstallClassesFlag"))) {
            // Only a sequence starting with the ini-configured marker has an effect, setting the
            // install-classes flag in the page info that addDocEnd later hands to the page.
            m_PageInfo.m_InstallClasses = true;
            return;
        }
        // Any other escape sequence is discarded after a console message; no unit is added.
        System.out.println ("Escape sequence no longer supported!");
    }

    public void addDocEnd () {
        // set up image map information
        int countUnits = m_ImageUnits.size ();
        // Images and maps were collected separately during the parse, so a map declared after the
        // image that uses it can still be bound here.
        int countMaps = m_ImageMaps.size ();
        RTImageUnit img;
        RTImageMap m;

        // Each image with a USEMAP name is compared against every map; the compare ignores case,
        // and if two maps share a name the later one in m_ImageMaps wins because the inner loop
        // does not stop at the first match.
        for (int j = 0; j < countUnits; j++) {
            img = (RTImageUnit) m_ImageUnits.elementAt (j);

            if (img.m_ImageMapName != null) {
                for (int i = 0; i < countMaps; i++) {
                    m = (RTImageMap) m_ImageMaps.elementAt (i);

                    if (img.m_ImageMapName.equalsIgnoreCase (m.m_Name)) {
                        img.m_ImageMap = m;
                    }
                }
            }
        }

        // close any open tables
        while (m_CurrentTableBlock != null) {
            // This loop repeats the end-of-table steps of processTableTag for each table left
            // open, innermost first, climbing through parent cell blocks until the loader is back
            // outside all tables.
            m_CurrentTableBlock.addTableEnd ();

            // remove a trailing virtual paragraph from the block's units
            m_CurrentBlock.removeTrailingParagraph ();

            // get the parent block of the table block and set that as the
            // current block
            m_CurrentBlock = m_CurrentTableBlock.m_ParentBlock;
            // Each closed table is laid out with a fixed width of 640 at load time, the same value
            // used when an end-table tag is read.
            m_CurrentTableBlock.layout (640);

            // update the current table block by finding
            // the table's parent block
            if (m_CurrentBlock.m_Type == 2) {
                // set the table block as the parent of this cell block
                m_CurrentTableBlock = (RTTableBlock)
                    ((RTTableCellBlock) m_CurrentBlock).m_ParentBlock;
            }
            else {
                // When the parent is not a cell block, there is no enclosing table, so the loop
                // ends after this pass.
                m_CurrentTableBlock = null;
            }
            // The current paragraph becomes the parent block's first paragraph break, which the
            // final removeTrailingParagraph and any later work style from.
            m_CurrentParagraph = (RTParagraphBreak)(((RTTextBlock)
                m_CurrentBlock).m_Units.first);
        }

        // remove a trailing virtual paragraph from the block's units
        m_CurrentBlock.removeTrailingParagraph ();

        // apply the page properties if parsing a full page
        if (m_ParsingFullPage) {
            // Page-level settings collected from base, body, title, base font, style, script and
            // comment tags are applied only now, after the whole document has been read.
            m_Page.setPageProperties (m_PageInfo);
        }
    }


   /******************************************************
    * EXTENDER CUSTOM TAG METHOD
    *****************************************************/

   /**
    * Handles the appropriate setup required for a custom HTML tag.
    *
    * @param extender The extender.
    * @param tag The tag.
    */

    private void processExtenderTag (AgiHTMLExtender extender, RTTag tag) {
        // get the custom HTML unit from the extender
        AgiHTMLUnit custom_unit_instance = extender.processTag (tag);

		// An extender may claim a tag and still return no unit; the tag is then simply dropped.
		if (custom_unit_instance == null)
			return;

        // use the appropriate font style
        RTFontStyle font_style = m_Page.getFontStyle
            (m_CurrentParagraph, m_CurrentFontStyleInfo);

        // set up the units which get added
        RTLeadingUnit leading_unit = new RTLeadingUnit (font_style);
        RTCustomUnit custom_unit;

        // The custom unit keeps the extender with the instance it produced, so the same extender
        // can later be reached from the unit.
        custom_unit = new RTCustomUnit (extender, custom_unit_instance,
            font_style);

        // As with other embedded objects in this class, a leading unit is added first and the
        // object unit right after it in the current block.
        m_CurrentBlock.addUnit (leading_unit);
        m_CurrentBlock.addUnit (custom_unit);
    }


   /******************************************************
    * TAG METHODS
    *****************************************************/

   /**
    * Performs processing on selected HTML page tags.
    *
    * @param tag The tag object associated with the HTML tag.
    * @param code The tag code.
    */

    private void processPageTag (RTTag tag, int code) {

        // Page tags mostly fill m_PageInfo rather than adding units; its values only reach the
        // page when addDocEnd calls setPageProperties on a full-page parse.
        switch (code) {
            case 3:     // base
                // HREF and TARGET are stored separately, and the whole tag is also kept as custom
                // HTML, so the base tag is preserved along with its parsed values.
                String value = tag.getProperty ("HREF");

                if (value != null) {
                    m_PageInfo.m_DocBase = value;
                }

                value = tag.getProperty ("TARGET");

                if (value != null) {
                    m_PageInfo.m_LinkTarget = value;
                }

                m_PageInfo.appendCustomHTML (tag.toHTML ());
                break;

            case 5:     // body
                // The background type starts at 0 and is raised by the attributes below; because
                // BGCOLOR is read after BACKGROUND, a body with both ends with type 1 while the
                // image name stays stored.
                m_PageInfo.m_BackgroundType = 0;

                // get all the properties specified with the body tag
                value = tag.getProperty ("BACKGROUND");

                if (value != null) {
                    m_PageInfo.m_BackgroundType = 2;
                    m_PageInfo.m_BackgroundImage = value;
                }

                value = tag.getProperty ("BGCOLOR");

                if (value != null) {
                    // get the color
                    m_PageInfo.m_BackgroundType = 1;
                    // The color is taken from the tag's BGCOLOR accessor, while the presence test
                    // uses the raw property, so an unparseable value still switches the type to 1.
                    m_PageInfo.m_BackgroundColor = tag.getBGCOLOR ();
                }

                value = tag.getProperty ("LINK");

                if (value != null) {
                    m_PageInfo.m_LinkColor = tag.getColorProperty ("LINK");
                }

                value = tag.getProperty ("VLINK");

                if (value != null) {
                    m_PageInfo.m_VLinkColor = tag.getColorProperty ("VLINK");
                }

                value = tag.getProperty ("ALINK");

                if (value != null) {
                    m_PageInfo.m_ALinkColor = tag.getColorProperty ("ALINK");
                }

                value = tag.getProperty ("TEXT");

                if (value != null) {
                    m_PageInfo.m_BaseFontColor = tag.getColorProperty ("TEXT");
                }

                // $FORMTYPE maps THIS to 0, NONE to 1 and URL to 2, ignoring case; any other value
                // leaves the previous processor type unchanged.
                value = tag.getProperty ("$FORMTYPE");

                if (value != null) {
                    if (value.equalsIgnoreCase ("THIS")) {
                        m_PageInfo.m_ProcessorType = 0;
                    }
                    else if (value.equalsIgnoreCase ("URL")) {
                        m_PageInfo.m_ProcessorType = 2;
                    }
                    else if (value.equalsIgnoreCase ("NONE")) {
                        m_PageInfo.m_ProcessorType = 1;
                    }
                }

                value = tag.getProperty ("$FORMACTION");

                if (value != null) {
                    m_PageInfo.m_ProcessorAction = value;
                }

                value = tag.getProperty ("$FORMTARGET");

                if (value != null) {
                    m_PageInfo.m_ProcessorTarget = value;
                }

                // Only POST (0) and GET (1) are recognised; other methods leave m_ProcessorMethod
                // as it was.
                value = tag.getProperty ("$FORMMETHOD");

                if (value != null) {
                    if (value.equalsIgnoreCase ("POST")) {
                        m_PageInfo.m_ProcessorMethod = 0;
                    }
                    else if (value.equalsIgnoreCase ("GET")) {
                        m_PageInfo.m_ProcessorMethod = 1;
                    }
                }

                // A copy of the body tag minus the reserved body attributes is kept, so attributes
                // not parsed above survive alongside the parsed values.
                m_PageInfo.m_CustomAttributes = tag.cloneTag ();
                m_PageInfo.m_CustomAttributes.removeAttributes (RTTag.m_ReservedBodyAttributes);
                break;

	    case 7:     // head
                // The head flag is read by processUtilTag, where a script inside the head is
                // stored as custom page HTML instead of becoming a unit.
                m_HeadRegion = true;
                break;

            case 8:     // end of head
                m_HeadRegion = false;
                break;

            case 11:    // no-break
            case 13:    // no-break
            case 15:    // no-break
            // Codes 11, 13, 15 and 17 are not parsed; each tag's HTML text is appended to the
            // page's custom HTML in the order met.
            case 17:
                // kept as custom page HTML
                m_PageInfo.appendCustomHTML (tag.toHTML ());
                break;

            case 19:    // title
                // The title text arrives in the synthetic $TITLE property, and a later title tag
                // replaces an earlier one.
                m_PageInfo.m_Title = tag.getProperty ("$TITLE");
                break;

            case 21:    // background sound
                // restore the original src if one was saved
                m_PageInfo.m_BackgroundSound = tag;
                // The tag object itself is stored, so writing OLDSRC back into SRC also changes
                // the stored background sound tag.
                String old_src = tag.getProperty ("OLDSRC");

                if (old_src != null) {
                    tag.setProperty ("SRC", old_src);
                }
                break;

            case 23:    // base font
                // The SIZE presence check gates the stored base size, which processTextTag adds to
                // relative font sizes and restores on end font and end span tags.
                value = tag.getProperty ("SIZE");

                if (value != null) {
                    m_PageInfo.m_BaseFontSize = tag.getSIZE ();
                }

                value = tag.getProperty ("COLOR");

                if (value != null) {
                    m_PageInfo.m_BaseFontColor = tag.getColorProperty ("COLOR");
                }

                // Like base, the base font tag is kept as custom HTML besides its parsed size and
                // color.
                m_PageInfo.appendCustomHTML (tag.toHTML ());
                break;

            case 25:    // embedded style sheet
                // The $STYLE property must be present here, because trimStyle calls trim on it
                // directly.
                String style = tag.getProperty ("$STYLE");
                style = trimStyle (style);
                m_PageInfo.m_EmbeddedStyleSheet = style;
                break;

            default:
                break;
        }
    }
    
    /**
     * Strips optional HTML comment markers from embedded style text; for example "  <!-- p {x} -->
     * " becomes "p {x}", and text without the markers only loses outer whitespace.
     */
    private String trimStyle (String s) {

	String t = s.trim ();
	// The four-char opener is removed only if it starts the trimmed text, and the three-char
	// closer only if it ends it, so each marker is removed at most once.
	if (t.startsWith ("<!--"))
            t = t.substring (4);
	if (t.endsWith ("-->"))
            t = t.substring (0, t.length () - 3);

	return t.trim ();
    }
    
    /**
     * Like trimStyle but for script text, whose closer carries a script line comment: "<!-- f();
     * //-->" becomes "f();".
     */
    private String trimScript (String s) {

	String t = s.trim ();
	if (t.startsWith ("<!--"))
            t = t.substring (4);
	// Only the five-char closer with the leading slashes is removed; a script ending in plain
	// "-->" keeps those chars.
	if (t.endsWith ("//-->"))
            t = t.substring (0, t.length () - 5);

	return t.trim ();
    }


   /**
    * Performs processing on selected text tags.
    *
    * @param tag The tag object associated with the HTML tag.
    * @param code The tag code.
    */

    private void processTextTag (RTTag tag, int code) {
        // The tag name doubles as the template name for text tags that no case below handles.
        String name = tag.getName ();
        String template_name = name;


        // An odd code is a begin tag; each end tag is one higher, so the end branch removes code-1
        // from the tag stack.
        if ((code & 0x1) != 0) {
            // begin tag

            switch (code) {
                case 1003:  // anchor
                    // The linked-style bit 0x800 is set only when HREF is present; processImageTag
                    // later reads this bit to give images inside the link a default link.
                    m_CurrentFontStyleInfo.m_Anchor = tag.getProperty ("HREF");

                    // set the linked style
                    if (m_CurrentFontStyleInfo.m_Anchor != null) {
                        m_CurrentFontStyleInfo.m_Properties |= 0x800;
                    }

                    // set the link target
                    m_CurrentFontStyleInfo.m_AnchorTarget =
                        tag.getProperty ("TARGET");

                    // set the anchor target style
                    if (m_CurrentFontStyleInfo.m_AnchorTarget != null) {
                        // The 0x2000 bit likewise marks a link target for later images and is
                        // cleared again by the end-anchor mask.
                        m_CurrentFontStyleInfo.m_Properties |= 0x2000;
                    }

                    // if NAME field set, add a tag unit and
                    // store an anchor name location
                    String anchor_name = tag.getProperty ("NAME");

                    // A named anchor is recorded only when it has no HREF; a tag with both is
                    // treated purely as a link.
                    if (anchor_name != null && m_CurrentFontStyleInfo.m_Anchor == null) {
                        // set the anchor name style
                        m_CurrentFontStyleInfo.m_Properties |= 0x10000;
                        m_CurrentFontStyleInfo.m_AnchorName = anchor_name;

                        RTFontStyle font_style = m_Page.getFontStyle (m_CurrentParagraph, m_CurrentFontStyleInfo);
                        RTTagUnit tag_unit = new RTTagUnit (font_style);
                        tag_unit.addTag (tag);
                        tag_unit.processTags ();
                        m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                        m_CurrentBlock.addUnit (tag_unit);
                        // The early return skips the tag-stack push below, so a named anchor is
                        // kept only as this leading unit and tag unit pair, though its end tag
                        // still runs the end-anchor branch.
                        return;
                    }
                    break;

                case 1005:  // bold
                    // Bold, blink, italic, strikethrough, subscript, superscript and underline
                    // each set a boolean and one bit in m_Properties, and their end tags clear
                    // exactly that bit with a matching mask.
                    m_CurrentFontStyleInfo.m_Bold = true;
                    m_CurrentFontStyleInfo.m_Properties |= 0x10;
                    break;

                case 1009:  // blink
                    m_CurrentFontStyleInfo.m_Blink = true;
                    m_CurrentFontStyleInfo.m_Properties |= 0x400;
                    break;

                case 1017:  // italic
                    m_CurrentFontStyleInfo.m_Italic = true;
                    m_CurrentFontStyleInfo.m_Properties |= 0x20;
                    break;

                case 1025:  // strikethrough
                    m_CurrentFontStyleInfo.m_Strikethrough = true;
                    m_CurrentFontStyleInfo.m_Properties |= 0x80;
                    break;

                case 1029:  // subscript
                    m_CurrentFontStyleInfo.m_Subscript = true;
                    m_CurrentFontStyleInfo.m_Properties |= 0x200;
                    break;

                case 1031:  // superscript
                    m_CurrentFontStyleInfo.m_Superscript = true;
                    m_CurrentFontStyleInfo.m_Properties |= 0x100;
                    break;

                case 1035:  // underline
                    m_CurrentFontStyleInfo.m_Underline = true;
                    m_CurrentFontStyleInfo.m_Properties |= 0x40;
                    break;

                case 1039:  // font
                    // set font style properties based on the attributes
                    int size = tag.getSIZE ();

                    // A SIZE of 0 is treated as no size given, so the current size is left alone.
                    if (size != 0) {

                	    int sign = tag.getSIZE_SIGN ();

                	    // Both signed branches add the tag's size value to the base font size; for
                	    // a base of 3 and a size value of 2 the result is 5 before toPointSize
                	    // converts it.
                	    if (sign > 0) {
                	        // relative to the base font size
                	        size = m_PageInfo.m_BaseFontSize + size;
                	    }

                	    else if (sign < 0) {
                	        // relative to the base font size
                	        size = m_PageInfo.m_BaseFontSize + size;
                	    }

                	    // An unsigned size is used as is, and in every case the value passes
                	    // through toPointSize before it is stored.
                	    m_CurrentFontStyleInfo.m_Size =
                	        RTFontStyleInfo.toPointSize (size);
                	    m_CurrentFontStyleInfo.m_Properties |= 4;
                    }

                    // The color check uses the raw COLOR property, and the value itself comes from
                    // the tag's COLOR accessor.
                    if (tag.getProperty ("COLOR") != null) {
                        // got a color attribute
                        m_CurrentFontStyleInfo.m_Color = tag.getCOLOR ();
                        m_CurrentFontStyleInfo.m_Properties |= 8;
                    }

                    String face = tag.getProperty ("FACE");

                    if (face != null) {
                        m_CurrentFontStyleInfo.m_Face = face;
                        m_CurrentFontStyleInfo.m_Properties |= 2;
                    }
                    break;

                case 1041:  // span
                    // Only two style features are taken from a span: font size when bit 2 is set
                    // on the parsed style, and background color when bit 0x2000 is set.
                    RTStyle style = tag.getSTYLE ();

                    if (style != null) {

                	    if ((style.m_Properties & 2) != 0) {
                	        m_CurrentFontStyleInfo.m_Size = style.m_FontSize;
                	        m_CurrentFontStyleInfo.m_Properties |= 4;
                	    }

                	    if ((style.m_Properties & 0x2000) != 0) {

                	        // The background entries are scanned in order and the first RTColor
                	        // wins; non-color entries such as images are skipped.
                	        for (int i = 0; i < style.m_Background.length; i++) {

                		        if (style.m_Background[i] instanceof RTColor) {
                		            m_CurrentFontStyleInfo.m_BackgroundColor =
                		                (RTColor) style.m_Background[i];
                		            m_CurrentFontStyleInfo.m_Properties |= 0x1000;
                		            break;
                		        }
                	        }
                	    }

		        }

		        // $PROGRAMMABLE on a span marks the font style programmable, which addWord uses to
		        // register each word written inside the span with the page.
		        if (tag.hasProperty ("$PROGRAMMABLE")) {

		            m_CurrentFontStyleInfo.m_Programmable = true;
		            m_CurrentFontStyleInfo.m_Properties |= 0x8000;
		        }

        		if (tag.hasProperty ("$NAME")) {

        		    m_CurrentFontStyleInfo.m_Name = tag.getProperty ("$NAME");
        		    m_CurrentFontStyleInfo.m_Properties |= 0x4000;
        		}
                    break;

                default:
                    // does not match any of these tags, so use the tag name
                    // as the template
                    m_CurrentFontStyleInfo.m_Template = template_name;
                    m_CurrentFontStyleInfo.m_Properties |= 1;
                    // Any unlisted begin tag in this range becomes the font template, and it also
                    // becomes the template tag of the font tag stack.
                    m_CurrentFontStyleInfo.m_TagStack.setTemplateTag (tag);
                    break;
            }

            // add the tag to the tagstack
            if (code != 1041) {
                // Spans go on the stack as recursive entries so nested spans each keep their own
                // entry; all other text tags are pushed as non-recursive.
                m_CurrentFontStyleInfo.m_TagStack.addNonRecursiveTag (tag);
            }
            else {

                // span tags may be nested, so they are recursive
                m_CurrentFontStyleInfo.m_TagStack.addRecursiveTag (tag);
            }
        }

        else {
            // end tag

            switch (code) {
                case 1004:
                    m_CurrentFontStyleInfo.m_Anchor = null;
                    m_CurrentFontStyleInfo.m_AnchorTarget = null;
                    m_CurrentFontStyleInfo.m_AnchorName = null;
                    // Each end-tag mask clears the style bits its begin tag set and also drops
                    // anything above bit 23. For example, 0xfed7ff clears 0x800, 0x2000 and
                    // 0x10000, the link, target and anchor name bits set by the anchor begin tag.
                    m_CurrentFontStyleInfo.m_Properties
                    &= 0xfed7ff;
                    break;

                // The bold end mask 0xffffef is all ones below bit 24 except 0x10, clearing only
                // the bold bit; the other single-style ends work the same way, for example
                // 0xfffbff for blink's 0x400.
                case 1006:
                    m_CurrentFontStyleInfo.m_Bold = false;
                    m_CurrentFontStyleInfo.m_Properties
                    &= 0xffffef;
                    break;

                case 1010:
                    m_CurrentFontStyleInfo.m_Blink = false;
		    m_CurrentFontStyleInfo.m_Properties
                    &= 0xfffbff;
                    break;

                case 1018:
                    m_CurrentFontStyleInfo.m_Italic = false;
		    m_CurrentFontStyleInfo.m_Properties
                    &= 0xffffdf;
                    break;

                case 1026:
                    m_CurrentFontStyleInfo.m_Strikethrough = false;
		    m_CurrentFontStyleInfo.m_Properties
                    &= 0xffff7f;
                    break;

                case 1030:
                    m_CurrentFontStyleInfo.m_Subscript = false;
		    m_CurrentFontStyleInfo.m_Properties
                    &= 0xfffdff;
                    break;

                case 1032:
                    m_CurrentFontStyleInfo.m_Superscript = false;
		    m_CurrentFontStyleInfo.m_Properties
                    &= 0xfffeff;
                    break;

                case 1036:
                    m_CurrentFontStyleInfo.m_Underline = false;
                    m_CurrentFontStyleInfo.m_Properties
                    &= 0xffffbf;
                    break;

                // Ending a font tag does not restore an outer font tag's values; size, color and
                // face return to the page's base settings and bits 4, 8 and 2 are cleared.
                case 1040:
                    // revert back to the page's base font style
                    m_CurrentFontStyleInfo.m_Size =
                        RTFontStyleInfo.toPointSize (m_PageInfo.m_BaseFontSize);
                    m_CurrentFontStyleInfo.m_Properties
                        &= 0xfffffb;

                    m_CurrentFontStyleInfo.m_Color = m_PageInfo.m_BaseFontColor;
                    m_CurrentFontStyleInfo.m_Properties
                    &= 0xfffff7;

                    m_CurrentFontStyleInfo.m_Face = m_PageInfo.m_BaseFontFace;
		    m_CurrentFontStyleInfo.m_Properties
		    &= 0xfffffd;

                    break;

                // Ending a span resets the size to the base size and clears the background color,
                // name and programmable settings along with their bits 4, 0x1000, 0x4000 and
                // 0x8000.
                case 1042:
                    // revert back to the page's base font style
                    m_CurrentFontStyleInfo.m_Size =
                        RTFontStyleInfo.toPointSize (m_PageInfo.m_BaseFontSize);
                    m_CurrentFontStyleInfo.m_Properties
                        &= 0xfffffb;

                    m_CurrentFontStyleInfo.m_BackgroundColor = null;
                    m_CurrentFontStyleInfo.m_Properties
                    &= 0xffefff;

                    m_CurrentFontStyleInfo.m_Name = null;
		    m_CurrentFontStyleInfo.m_Properties
		    &= 0xffbfff;

                    m_CurrentFontStyleInfo.m_Programmable = false;
		    m_CurrentFontStyleInfo.m_Properties
		    &= 0xff7fff;

                    break;

                // An unlisted end tag clears the font template and the font tag stack's template
                // tag set by its begin tag.
                default:
                    // does not match any of these tags, so remove the
                    // template
                    m_CurrentFontStyleInfo.m_Template = null;
                    m_CurrentFontStyleInfo.m_Properties
                    &= 0xfffffe;
                    m_CurrentFontStyleInfo.m_TagStack.setTemplateTag (null);
                    break;
            }

            // remove from the tagstack
            m_CurrentFontStyleInfo.m_TagStack.removeTag (code-1);
        }

    }


   /**
    * Performs processing on selected format tags.
    *
    * @param tag The tag object associated with the HTML tag.
    * @param code The tag code.
    */
    
    private void processFormatTag (RTTag tag, int code) {

        // Format tags are ignored unless the current block is a text block, since every case below
        // works on paragraph breaks in an RTTextBlock.
        if (!(m_CurrentBlock instanceof RTTextBlock)) {
            return;
        }

        String name = tag.getName ();
        String template_name = name;

        if ((code & 0x1) != 0) {

            // Every format begin tag except 2007 starts from a cleared font style, so bold, links
            // or font settings do not carry into the new paragraph-level element.
            if (code != 2007) {
                // set all fields to reset

                m_CurrentFontStyleInfo.m_Template = null;
                // Setting m_Properties to 0 clears all font style bits at once, before reset
                // clears the rest of the style info.
                m_CurrentFontStyleInfo.m_Properties = 0;
                m_CurrentFontStyleInfo.reset ();
            }

            switch (code) {
                // Opening code 2005 enters a new list level with list type 0 and style 0 and
                // records it in all three list arrays, so later list items and end tags can
                // restore it.
                case 2005:
                    // opens a new list level
                    enterListLevel ();
                    m_ListTemplates[m_CurrentListLevel] = template_name;
                    m_ListTypes[m_CurrentListLevel] = 0;
                    m_ListStyles[m_CurrentListLevel] = 0;
                    m_CurrentParagraphStyleInfo.m_Template =
                        m_ListTemplates[m_CurrentListLevel];
                    m_CurrentParagraphStyleInfo.m_ListType =
                        m_ListTypes[m_CurrentListLevel];
                    m_CurrentParagraphStyleInfo.m_ListLevel = m_CurrentListLevel;
                    m_CurrentParagraphStyleInfo.m_ListStyle =
                        m_ListStyles[m_CurrentListLevel];
                    // 0x6801 is 0x4000 + 0x2000 + 0x800 + 0x1, the list style, list level, list
                    // type and template bits that list items set one by one in processListTag.
                    m_CurrentParagraphStyleInfo.m_Properties |= 0x6801;
                    processParagraphStyle (tag);
                    m_CurrentParagraphStyleInfo.m_TagStack.addRecursiveTag (tag);
                    addMetaParagraph ();
                    break;

                // These codes are kept as leading unit plus finished tag unit and change no style;
                // 2007 is the one format code that keeps the current font style, per the check
                // above.
                case 2007:
                case 2013:
                case 2035:
                case 2043:
                    // kept as a tag unit
                    RTFontStyle font_style = m_Page.getFontStyle (
                        m_CurrentParagraph, m_CurrentFontStyleInfo);
                    RTTagUnit tag_unit = new RTTagUnit (font_style);
                    tag_unit.addTag (tag);
                    tag_unit.processTags ();
                    m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                    m_CurrentBlock.addUnit (tag_unit);
                    break;

                // Besides centering this paragraph, the flag makes processParagraphStyle center
                // later paragraphs whose own alignment is 0, until the end-center tag clears it.
                case 2009:  // center
                    m_CurrentParagraphStyleInfo.m_Alignment = 3;
                    m_CurrentParagraphStyleInfo.m_Properties |= 2;
                    addMetaParagraph ();
                    m_CurrentCenterAlign = true;
                    break;

                // A horizontal rule is a paragraph style: the template and rule bits are set here,
                // and the rule settings are reset again once the paragraph is placed.
                case 2015:  // horizontal rule
                    m_CurrentParagraphStyleInfo.m_Template = template_name;
                    m_CurrentParagraphStyleInfo.m_HRStyle = 0;
                    m_CurrentParagraphStyleInfo.m_Properties |= 0x40001;

                    processParagraphStyle (tag);

                    int align = tag.getALIGN ();

                    // Alignment maps into the rule style bits: align 1 ORs in 2, align 2 ORs in 4,
                    // and align 3 adds no bit; the base value 0 stands for percent width.
                    if (align == 1) {
                        m_CurrentParagraphStyleInfo.m_HRStyle |= 2;
                    }
                    else if (align == 3) {
                        m_CurrentParagraphStyleInfo.m_HRStyle |= 0;
                    }
                    else if (align == 2) {
                        m_CurrentParagraphStyleInfo.m_HRStyle |= 4;
                    }

                    if (tag.hasProperty ("COLOR")) {
                        // horizontal rule color
                        m_CurrentParagraphStyleInfo.m_HRColor =
                            tag.getColorProperty ("COLOR");
                        m_CurrentParagraphStyleInfo.m_Properties |= 0x80000;
                    }

                    // NOSHADE adds 8 to the rule style and sets 0x40000, the same bit set for
                    // every rule above.
                    if (tag.getProperty ("NOSHADE") != null) {
                        // get shade flag
                        m_CurrentParagraphStyleInfo.m_HRStyle |= 8;
                        m_CurrentParagraphStyleInfo.m_Properties |= 0x40000;
                    }

                    // SIZE gives the rule height directly from the tag's SIZE accessor.
                    if (tag.hasProperty ("SIZE")) {
                        // got height in pixels
                        m_CurrentParagraphStyleInfo.m_HRHeight =
                            tag.getSIZE ();
                        m_CurrentParagraphStyleInfo.m_Properties |= 0x20000;
                    }

                    if (tag.hasProperty ("WIDTH")) {
                        // percent or pixel width
                        if (tag.getIntPropertyUnit ("WIDTH") == 2) {
                            // set to percent
                            m_CurrentParagraphStyleInfo.m_HRStyle |= 0;
                        }
                        else {
                            // set to pixel
                            m_CurrentParagraphStyleInfo.m_HRStyle |= 1;
                        }

                        // A WIDTH whose unit is 2 keeps the percent style; any other unit ORs in 1
                        // for pixels, and the number itself is stored unchanged either way.
                        m_CurrentParagraphStyleInfo.m_HRWidth =
                            tag.getIntProperty ("WIDTH");
                        m_CurrentParagraphStyleInfo.m_Properties |= 0x10000;
                    }

                    else {
                        // default width is percent
                        m_CurrentParagraphStyleInfo.m_HRStyle |= 0;

                        // default width size
                        m_CurrentParagraphStyleInfo.m_HRWidth = 90;
                    }

                    // now need to add a new paragraph break...
                    if (!((RTTextBlock) m_CurrentBlock).hasNewParagraph ()) {
                        // If the block does not already end in a new paragraph, the rule gets a
                        // fresh paragraph break built from the previous paragraph's font style and
                        // added to the block.
                        m_CurrentParagraph = new RTParagraphBreak (m_Page.
                            getFontStyle (m_CurrentParagraph,
                            m_CurrentFontStyleInfo));
                        m_CurrentParagraph.setParagraphProperties (
                            m_CurrentBlock, m_CurrentParagraphStyleInfo);
                        m_CurrentBlock.addUnit (m_CurrentParagraph);
                        m_CurrentParagraph.setAttributes (2);
                    }

                    else {
                        // Otherwise the trailing paragraph break is reused and just given the
                        // rule's properties, so no empty paragraph is left before the rule.
                        m_CurrentParagraph.setParagraphProperties (
                            m_CurrentBlock, m_CurrentParagraphStyleInfo);
                        m_CurrentParagraph.setAttributes (2);
                    }

                    // add a virtual paragraph after the rule

                    m_CurrentParagraph.m_FullyParsed = true;
                    m_CurrentParagraphStyleInfo.m_Template = null;
                    // 0xf0fffe clears the template, rule style, rule color, width and height bits
                    // together. The rule settings therefore do not leak into the paragraph that
                    // follows.
                    m_CurrentParagraphStyleInfo.m_Properties &= 0xf0fffe;
                    m_CurrentParagraphStyleInfo.m_TagStack.setTemplateTag (tag);
                    m_CurrentParagraphStyleInfo.reset ();
                    // Because the rule paragraph was just marked fully parsed, addMetaParagraph
                    // cannot reuse it and appends a new virtual paragraph for the text after the
                    // rule.
                    addMetaParagraph ();
                    m_CurrentParagraph.m_FullyParsed = true;
                    break;

                // An indented block is styled like an ordinary paragraph at list level 0; inside a
                // list it takes the current level's template, type and level.
                case 2037:
                    // indented block

                    processParagraphStyle (tag);

                    if (m_CurrentListLevel == 0) {
                        // just like normal paragraph
                        m_CurrentParagraphStyleInfo.m_Template = template_name;
                        m_CurrentParagraphStyleInfo.m_Properties |= 1;
                    }

                    else {
                        m_CurrentParagraphStyleInfo.m_Template =
                            m_ListTemplates[m_CurrentListLevel];
                        m_CurrentParagraphStyleInfo.m_Properties |= 1;
                        m_CurrentParagraphStyleInfo.m_ListType =
                            m_ListTypes[m_CurrentListLevel];
                        m_CurrentParagraphStyleInfo.m_Properties |= 0x800;
                        m_CurrentParagraphStyleInfo.m_ListLevel =
                            m_CurrentListLevel;
                        m_CurrentParagraphStyleInfo.m_Properties |= 0x2000;
                        // The list style from the current paragraph style is ORed with 0x80 rather
                        // than replaced, and bit 0x4000 marks it as set.
                        m_CurrentParagraphStyleInfo.m_ListStyle |= 0x80;
                        m_CurrentParagraphStyleInfo.m_Properties |= 0x4000;
                    }

                    m_CurrentParagraphStyleInfo.m_TagStack.setTemplateTag (tag);
                    addMetaParagraph ();
                    m_CurrentParagraph.m_FullyParsed = true;
                    // The paragraph added for the indented block is marked non-virtual and fully
                    // parsed, so the next block-level tag starts a new paragraph instead of
                    // reusing it.
                    m_CurrentParagraph.m_VirtualParagraph = false;
                    break;

                // Any other format begin tag, such as a heading or paragraph code, sets the
                // paragraph template to its own name and updates alignment, name and programmable
                // state from the tag.
                default:
                    // put on the paragraph and font tagstack
                    m_CurrentParagraphStyleInfo.m_Template = template_name;
                    m_CurrentParagraphStyleInfo.m_Properties |= 1;
                    processParagraphStyle (tag);
                    m_CurrentFontStyleInfo.m_TagStack.setTemplateTag (tag);

                    // inside a list, start a new paragraph for this tag

                    if (m_CurrentParagraphStyleInfo.m_ListLevel > 0 &&
                        m_CurrentParagraph.m_FullyParsed) {
                        // Inside a list, clearing the flag lets addMetaParagraph reuse a trailing
                        // new paragraph instead of stacking a second break after a list item's
                        // paragraph.
                        m_CurrentParagraph.m_FullyParsed = false;
                    }

                    addMetaParagraph ();
                    // After the paragraph is placed it is marked fully parsed, so the next
                    // block-level tag always gets its own paragraph break.
                    m_CurrentParagraph.m_FullyParsed = true;
                    break;
            }
        }

        else {
            switch (code) {
                // These end tags clear the paragraph template, let resetContext rebuild list
                // styling if a list is still open, and start a new paragraph for the text that
                // follows.
                case 2004:  // no-break
                case 2018:  // no-break
                case 2020:  // no-break
                case 2022:  // no-break
                case 2024:  // no-break
                case 2026:  // no-break
                case 2028:  // no-break
                case 2030:  // no-break
                case 2032:  // no-break
                case 2034:  // no-break
                case 2040:  // no-break
                case 2042:  // no-break
                case 2046:
                    // remove paragraph style info
                    m_CurrentParagraphStyleInfo.m_Template = null;
                    m_CurrentParagraphStyleInfo.m_Properties
                    &= 0xfffffe;
                    resetContext ();
                    addMetaParagraph ();
                    break;

                // Closing a 2005 level steps back one list level, never below 0, and pops the
                // matching 2005 entry from the paragraph tag stack.
                case 2006:
                    m_CurrentListLevel--;

                    if (m_CurrentListLevel < 0) {
                        m_CurrentListLevel = 0;
                    }
                    m_CurrentParagraphStyleInfo.m_TagStack.removeTag (code-1);
                    resetContext ();
                    addMetaParagraph ();
                    break;

                // Ending center stops the default centering that processParagraphStyle applies,
                // and the next paragraph is styled from the restored context.
                case 2010:  // end of center
                    m_CurrentCenterAlign = false;
                    resetContext ();
                    addMetaParagraph ();
                    break;

                // Matching end tags of the tag-unit codes above are likewise kept as tag units;
                // the font style is cleared after every format end tag in this branch.
                case 2014:
                case 2036:
                case 2044:
                    // kept as a tag unit
                    RTFontStyle font_style = m_Page.getFontStyle (m_CurrentParagraph, m_CurrentFontStyleInfo);
                    RTTagUnit tag_unit = new RTTagUnit (font_style);
                    tag_unit.addTag (tag);
                    tag_unit.processTags ();
                    m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                    m_CurrentBlock.addUnit (tag_unit);
                    break;

                default:
                    break;
            }

            // clear the font style info
            m_CurrentFontStyleInfo.reset ();
        }
    }


   /**
    * Performs processing on selected list tags.
    *
    * @param tag The tag object associated with the HTML tag.
    * @param code The tag code.
    */
    
    private void processListTag (RTTag tag, int code) {
        // list_style defaults to 0, so lists without a TYPE attribute, or with an unrecognised
        // one, get style 0.
        int list_style = 0;
        String name = tag.getName ();
        String template_name = name;


        // Each list begin tag starts with a cleared font style, as format begin tags do.
        if ((code & 0x1) != 0) {

            // clear
            m_CurrentFontStyleInfo.m_Template = null;
            m_CurrentFontStyleInfo.m_Properties = 0;
            m_CurrentFontStyleInfo.reset ();

            switch (code) {
                // Codes 3003, 3005, 3007, 3009, 3011 and 3019 each open a new list level, record
                // its template, type and style, and push a recursive entry that the matching end
                // tag pops.
                case 3003:
                    enterListLevel ();
                    m_ListTemplates[m_CurrentListLevel] = template_name;
                    m_ListTypes[m_CurrentListLevel] = 3;
                    m_ListStyles[m_CurrentListLevel] = 0;

                    // use the tag stack to keep track of list level
                    m_CurrentParagraphStyleInfo.m_TagStack.addRecursiveTag (tag);
                    break;

                // Code 3005 uses the fixed template "DT" and list type 7, the type the definition
                // term and data cases test for.
                case 3005:
                    enterListLevel ();
                    m_ListTemplates[m_CurrentListLevel] = "DT";
                    m_ListTypes[m_CurrentListLevel] = 7;
                    m_ListStyles[m_CurrentListLevel] = 0;

                    // use the tag stack to keep track of list level
                    m_CurrentParagraphStyleInfo.m_TagStack.addRecursiveTag (tag);
                    break;

                case 3007:
                    enterListLevel ();
                    m_ListTemplates[m_CurrentListLevel] = template_name;
                    m_ListTypes[m_CurrentListLevel] = 4;
                    m_ListStyles[m_CurrentListLevel] = 0;

                    // use the tag stack to keep track of list level
                    m_CurrentParagraphStyleInfo.m_TagStack.addRecursiveTag (tag);
                    break;

                // Ordered list TYPE values are matched case-sensitively: "A" gives 1, "a" gives 2,
                // "I" gives 3, "i" gives 4, and "1" or anything else gives 0.
                case 3009:  // ordered list

                    enterListLevel ();
                    m_ListTemplates[m_CurrentListLevel] = template_name;
                    m_ListTypes[m_CurrentListLevel] = 1;
                    list_style = 0;
                    String type_string = tag.getProperty ("TYPE");

                    if (type_string != null) {

                        if (type_string.equals ("A")) {
                            list_style = 1;
                        }

                        else if (type_string.equals ("a")) {
                            list_style = 2;
                        }

                        else if (type_string.equals ("I")) {
                            list_style = 3;
                        }

                        else if (type_string.equals ("i")) {
                            list_style = 4;
                        }

                        else if (type_string.equals ("1")) {
                            list_style = 0;
                        }
                    }
                    // The level's style stays in m_ListStyles so each list item at this level, and
                    // resetContext after a nested list closes, reuses it.
                    m_ListStyles[m_CurrentListLevel] = list_style;

                    // use the tag stack to keep track of list level
                    m_CurrentParagraphStyleInfo.m_TagStack.addRecursiveTag (tag);
                    break;

                // Unordered list TYPE values are matched ignoring case: DISC gives 0, CIRCLE gives
                // 1 and SQUARE gives 2.
                case 3011:  // unordered list

                    enterListLevel ();
                    m_ListTemplates[m_CurrentListLevel] = template_name;
                    m_ListTypes[m_CurrentListLevel] = 2;
                    list_style = 0;
                    type_string = tag.getProperty ("TYPE");

                    if (type_string != null) {

                        if (type_string.equalsIgnoreCase ("DISC")) {
                            list_style = 0;
                        }

                        else if (type_string.equalsIgnoreCase ("CIRCLE")) {
                            list_style = 1;
                        }

                        else if (type_string.equalsIgnoreCase ("SQUARE")) {
                            list_style = 2;
                        }
                    }
                    m_ListStyles[m_CurrentListLevel] = list_style;

                    // use the tag stack to keep track of list level
                    m_CurrentParagraphStyleInfo.m_TagStack.addRecursiveTag (tag);
                    break;

                // A term and its definition data share a two-level scheme: a 3005 tag opens level
                // 1 with type 7, a 3015 tag below it opens level 2 with type 8, and a following
                // 3013 tag steps back to level 1.
                case 3013:  // definition term
                    // a term following definition data returns to the term level
                    if (m_ListTypes[m_CurrentListLevel] == 8 && m_CurrentListLevel > 0) {
                        // The level > 0 test stops the decrement from reaching -1 when a type-8
                        // entry sits at level 0.
                        m_CurrentListLevel--;
                    }
                    m_ListTemplates[m_CurrentListLevel] = template_name;
                    m_ListTypes[m_CurrentListLevel] = 7;
                    m_ListStyles[m_CurrentListLevel] = 0;
                    m_CurrentParagraphStyleInfo.m_Template = m_ListTemplates[m_CurrentListLevel];
                    m_CurrentParagraphStyleInfo.m_Properties |= 1;
                    m_CurrentParagraphStyleInfo.m_ListType = m_ListTypes[m_CurrentListLevel];
                    m_CurrentParagraphStyleInfo.m_Properties |= 0x800;
                    m_CurrentParagraphStyleInfo.m_ListLevel = m_CurrentListLevel;
                    m_CurrentParagraphStyleInfo.m_Properties |= 0x2000;
                    m_CurrentParagraphStyleInfo.m_ListStyle = 0;
                    m_CurrentParagraphStyleInfo.m_Properties |= 0x4000;
                    processParagraphStyle (tag);
                    m_CurrentParagraphStyleInfo.m_TagStack.setTemplateTag (tag);
                    addMetaParagraph ();
                    m_CurrentParagraph.m_FullyParsed = true;
                    break;

                // Definition data enters a deeper level only right after a term level (type 7);
                // consecutive data tags stay on the same type-8 level.
                case 3015:  // definition data
                    // definition data following a term is indented one level
                    if (m_ListTypes[m_CurrentListLevel] == 7) {
                        // The new level's style entry is not set here, and the paragraph below
                        // uses list style 0 whatever that entry holds.
                        enterListLevel ();
                    }
                    m_ListTemplates[m_CurrentListLevel] = template_name;
                    m_ListTypes[m_CurrentListLevel] = 8;
                    m_CurrentParagraphStyleInfo.m_Template = m_ListTemplates[m_CurrentListLevel];
                    m_CurrentParagraphStyleInfo.m_Properties |= 1;
                    m_CurrentParagraphStyleInfo.m_ListType = m_ListTypes[m_CurrentListLevel];
                    m_CurrentParagraphStyleInfo.m_Properties |= 0x800;
                    m_CurrentParagraphStyleInfo.m_ListLevel = m_CurrentListLevel;
                    m_CurrentParagraphStyleInfo.m_Properties |= 0x2000;
                    m_CurrentParagraphStyleInfo.m_ListStyle = 0;
                    m_CurrentParagraphStyleInfo.m_Properties |= 0x4000;
                    processParagraphStyle (tag);
                    m_CurrentParagraphStyleInfo.m_TagStack.setTemplateTag (tag);
                    addMetaParagraph ();
                    m_CurrentParagraph.m_FullyParsed = true;
                    break;

                // A list item copies the current level's template, type and style into the
                // paragraph style and starts a fully parsed paragraph for its text; with no list
                // open, the level-0 entries are used.
                case 3017:  // list item
                    m_CurrentParagraphStyleInfo.m_Template =
                        m_ListTemplates[m_CurrentListLevel];
                    m_CurrentParagraphStyleInfo.m_Properties |= 1;

                    m_CurrentParagraphStyleInfo.m_ListType =
                        m_ListTypes[m_CurrentListLevel];
                    m_CurrentParagraphStyleInfo.m_Properties |= 0x800;

                    m_CurrentParagraphStyleInfo.m_ListLevel = m_CurrentListLevel;
                    m_CurrentParagraphStyleInfo.m_Properties |= 0x2000;
                    m_CurrentParagraphStyleInfo.m_ListStyle =
                        m_ListStyles[m_CurrentListLevel];
                    m_CurrentParagraphStyleInfo.m_Properties |= 0x4000;
                    processParagraphStyle (tag);
                    m_CurrentParagraphStyleInfo.m_TagStack.setTemplateTag (tag);
                    addMetaParagraph ();
                    m_CurrentParagraph.m_FullyParsed = true;
                    break;

                // Code 3019 opens a level that behaves like an unordered list, with the fixed
                // template "UL", type 2 and style 0.
                case 3019:
                    enterListLevel ();
                    m_ListTemplates[m_CurrentListLevel] = "UL";
                    m_ListTypes[m_CurrentListLevel] = 2;
                    m_ListStyles[m_CurrentListLevel] = 0;

                    // use the tag stack to keep track of list level
                    m_CurrentParagraphStyleInfo.m_TagStack.addRecursiveTag (tag);
                    break;

		// The $CLASS property must be present, since equalsIgnoreCase is called on it directly; a
		// class other than CLHEAD or CLITEM leaves the template and list type unchanged.
		case 3021:  // collapsable list item
                    // get the class ID property
                    String agclass = tag.getProperty ("$CLASS");

                    // A CLHEAD item uses the "COLLAPSABLE" template with list type 5, and a CLITEM
                    // item uses "COLLAPSABLEBODY" with type 6, both at the current level.
                    if (agclass.equalsIgnoreCase ("CLHEAD")) {
                        // set collapsable list head
                        m_CurrentParagraphStyleInfo.m_Template = "COLLAPSABLE";
                        m_CurrentParagraphStyleInfo.m_Properties |= 1;
                        m_CurrentParagraphStyleInfo.m_ListType = 5;
                        m_CurrentParagraphStyleInfo.m_Properties |= 0x800;
                        m_CurrentParagraphStyleInfo.m_ListLevel = m_CurrentListLevel;
                        m_CurrentParagraphStyleInfo.m_Properties |= 0x2000;
                    }

                    else if (agclass.equalsIgnoreCase ("CLITEM")) {
                        // set collapsable list body
                        m_CurrentParagraphStyleInfo.m_Template = "COLLAPSABLEBODY";
                        m_CurrentParagraphStyleInfo.m_Properties |= 1;
                        m_CurrentParagraphStyleInfo.m_ListType = 6;
                        m_CurrentParagraphStyleInfo.m_Properties |= 0x800;
                        m_CurrentParagraphStyleInfo.m_ListLevel = m_CurrentListLevel;
                        m_CurrentParagraphStyleInfo.m_Properties |= 0x2000;
                    }
                    // Whatever the class, the collapsable item gets alignment and name handling
                    // and its own fully parsed paragraph, like a list item.
                    processParagraphStyle (tag);
                    m_CurrentParagraphStyleInfo.m_TagStack.setTemplateTag (tag);
                    addMetaParagraph ();
                    m_CurrentParagraph.m_FullyParsed = true;
                    break;

                default:
                    break;
            }
        }

        else {
            switch (code) {
                // End of any list kind: if the current level is definition data (type 8), two
                // levels are dropped to leave both the data and term levels; for example level 2
                // type 8 falls to 0.
                case 3004:  // no-break
                case 3006:  // no-break
                case 3008:  // no-break
                case 3010:  // no-break
                case 3012:  // no-break
                case 3020:

                    // a definition data level sits one level deeper
                    if (m_ListTypes[m_CurrentListLevel] == 8) {
                        // Subtracting 2 can go below 0 when the data level is level 1, and the
                        // clamp that follows brings it back to 0.
                        m_CurrentListLevel -= 2;
                    }
                    else {
                        m_CurrentListLevel--;
                    }

                    if (m_CurrentListLevel < 0) {
                        m_CurrentListLevel = 0;
                    }

                    // The end code minus one is the begin code, so the recursive entry pushed by
                    // the matching begin tag is removed.
                    m_CurrentParagraphStyleInfo.m_TagStack.removeTag (code-1);
                    resetContext ();
                    addMetaParagraph ();
                    break;

                default:
                    break;

            }

            // clear the font style info
            m_CurrentFontStyleInfo.reset ();
        }

    }


   /**
    * Performs processing on selected image tags.
    *
    * @param tag The tag object associated with the HTML tag.
    * @param code The tag code.
    */

    private void processImageTag (RTTag tag, int code) {

        switch (code) {
            // An area outside an image map, or one without COORDS, is ignored.
            case 4003:  // image map area
                {
		    if (m_CurrentImageMap == null) {
			return;
		    }

		    int [] coords = tag.getIntegerArrayProperty ("COORDS");
		    if (coords == null)
			return;

		    // The shape defaults to rectangle (0) when SHAPE is missing or unknown; CIRCLE or CIRC
		    // give 1, POLYGON or POLY give 2. In the count check below, && binds tighter than ||,
		    // so a rectangle needs exactly 4 numbers, a circle 3, and a polygon any even count.
		    int shape = 0;
		    String shape_string = tag.getProperty ("SHAPE");
		    if (shape_string == null)
			shape = 0;
		    else if (
		     shape_string.equalsIgnoreCase ("CIRCLE") ||
		     shape_string.equalsIgnoreCase ("CIRC"))
			shape = 1;
		    else if (
		     shape_string.equalsIgnoreCase ("RECTANGLE") ||
		     shape_string.equalsIgnoreCase ("RECT"))
			shape = 0;
		    else if (
		     shape_string.equalsIgnoreCase ("POLYGON") ||
		     shape_string.equalsIgnoreCase ("POLY"))
			shape = 2;
		    else
			shape = 0;

		    // ignore areas with the wrong number of coordinates
		    if (
		     shape == 0 &&
		     coords.length != 4 ||
		     shape == 1 &&
		     coords.length != 3 ||
		     shape == 2 &&
		     (coords.length & 0x1) != 0)
		    	return;

        		RTImageMapArea area;
		    // A polygon passes the whole coordinate list to the area unchanged.
		    if (shape == 2) {
			area = new RTImageMapArea (m_Page, coords);
		    } else {
			if (shape == 0) {
			    // A rectangle's corners become origin plus inclusive size: COORDS 10,20,50,60
			    // gives x 10, y 20, width 41 and height 41.
			    area = new RTImageMapArea (
				m_Page, shape,
				coords [0],
				coords [1],
				coords [2] - coords [0] + 1,
				coords [3] - coords [1] + 1);
			} else {
			    // A circle's center and radius become its bounding box: COORDS 100,80,30 gives x
			    // 70, y 50, width 60 and height 60.
			    area = new RTImageMapArea (
				m_Page, shape,
				coords [0] - coords [2],
				coords [1] - coords [2],
				coords [2] * 2,
				coords [2] * 2);
			}
		    }

		    // HREF and TARGET are stored as given, possibly null, and $NAME is only copied when
		    // present.
		    area.m_Link = tag.getProperty ("HREF");
		    area.m_Target = tag.getProperty ("TARGET");

		    if (tag.hasProperty ("$NAME")) {
       			area.m_Name = tag.getProperty ("$NAME");
       		    }

		    // Unparsed attributes are kept as a copy of the tag minus the reserved area
		    // attributes.
		    area.m_CustomAttributes = tag.cloneTag ();
		    area.m_CustomAttributes.removeAttributes (RTTag.m_ReservedImageMapAreaAttributes);

        	    // The area joins the map opened by the last 4007 tag.
        	    m_CurrentImageMap.addArea (area);

                    // program extender if matched
                    if (tag.hasProperty ("$PROGRAMMABLE")) {
                        // A programmable area gets the page's extender for 4 and is handed to it
                        // with its $NAME value.
                        area.m_Extender = m_Page.getHTMLExtender (4);
                        area.m_Extender.processBuiltInType (area,
                            area.m_Name);
                        area.m_Programmable = true;
                    }
                }
                break;

            // An image is described by an RTImageInfo filled from the tag, then wrapped in an
            // image unit placed in the current block.
            case 4005:  // image
                {
                    // get all the properties
                    RTImageInfo image_info = new RTImageInfo ();

                    // set the program name if this is programmable tag
                    if (tag.hasProperty ("$NAME")) {
                        image_info.m_Name = tag.getProperty ("$NAME");
                    }

                    // $PROGRAMMABLE alone only marks the info; the extender is attached further
                    // down only when a $NAME is also present.
                    if (tag.hasProperty ("$PROGRAMMABLE")) {
                        image_info.m_Programmable = true;
                    }

                    // set the url
                    image_info.m_URL = tag.getSRC ();

                    // mouse properties
                    image_info.m_MouseOverSrc = tag.getProperty ("$MOUSEOVERSRC");
                    image_info.m_MouseOutSrc = tag.getProperty ("$MOUSEOUTSRC");
                    image_info.m_SelectedSrc = tag.getProperty ("$SELECTEDSRC");

                    // A URLSET with exactly two entries replaces both the normal and selected
                    // sources; other lengths leave the SRC-based values.
                    String[] urlset = tag.getStringArrayProperty ("URLSET");

                    if (urlset != null && urlset.length == 2) {
                        // split up the properties
                        image_info.m_URL = urlset[0];     // normal
                        image_info.m_SelectedSrc = urlset[1]; // selected
                    }

                    // image size
                    image_info.m_Width = tag.getWIDTH ();
                    image_info.m_Height = tag.getHEIGHT ();

                    // The size counts as specified only when both width and height are nonzero, so
                    // an image with just WIDTH keeps its natural size.
                    if (image_info.m_Width != 0 && image_info.m_Height != 0) {
                        image_info.m_SpecifySize = true;
                    }

                    // image alignment
                    if (tag.hasProperty ("ALIGN")) {
                        image_info.m_Alignment = tag.getALIGN ();
                    }

                    // image border
                    if (tag.hasProperty ("BORDER")) {
                        image_info.m_BorderThickness = tag.getIntProperty ("BORDER");
                    }

                    // image spacing
                    if (tag.hasProperty ("HSPACE")) {
                        image_info.m_HorizontalSpacing =
                            tag.getIntProperty ("HSPACE");
                    }

                    if (tag.hasProperty ("VSPACE")) {
                        image_info.m_VerticalSpacing =
                            tag.getIntProperty ("VSPACE");
                    }

                    // is there a linked style?
                    if ((m_CurrentFontStyleInfo.m_Properties & 0x800) != 0) {
                        // An image inside an open link, as marked by the anchor bits from
                        // processTextTag, takes the anchor's HREF and target as its default link.
                        image_info.m_DefaultLink = m_CurrentFontStyleInfo.m_Anchor;
                    }

                    // is there an anchor target?
                    if ((m_CurrentFontStyleInfo.m_Properties & 0x2000) != 0) {
                        image_info.m_DefaultLinkTarget =
                            m_CurrentFontStyleInfo.m_AnchorTarget;
                    }

		    // Unparsed attributes survive as a copy of the tag minus the reserved image
		    // attributes.
		    image_info.m_CustomAttributes = tag.cloneTag ();
		    image_info.m_CustomAttributes.removeAttributes (RTTag.m_ReservedImageAttributes);

                    RTFontStyle font_style = m_Page.getFontStyle (
                        m_CurrentParagraph, m_CurrentFontStyleInfo);
                    // The image unit gets the same font style as the text around it, with true as
                    // its third argument.
                    RTImageUnit image_unit = new RTImageUnit (image_info,
                        font_style, true);

                    // create the image block first
                    image_unit.createImageBlock (m_CurrentBlock);
                    // The leading unit goes in before the image unit, the same pair used for other
                    // inline objects.
                    m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                    m_CurrentBlock.addUnit (image_unit);

                    // if there was an image map name, remember it
                    String imgMapName = tag.getProperty ("USEMAP");

                    // USEMAP values usually start with '#', which is stripped so addDocEnd can
                    // compare the name to map NAME values directly.
                    if (imgMapName != null) {
                        // remove the leading '#'
                        if (imgMapName.charAt (0) == '#') {
                            imgMapName = imgMapName.substring (1);
                        }

                        image_unit.m_ImageMapName = imgMapName;
                    }

                    // Every image is recorded, with or without a map name, and addDocEnd checks
                    // only those with a name.
                    m_ImageUnits.addElement (image_unit);

                    // A named programmable image is registered with the extender for 4; a named
                    // but non-programmable one only keeps its name.
                    if (image_info.m_Name != null && image_info.m_Programmable) {
                        // add to programmer
                        image_unit.m_Extender = m_Page.getHTMLExtender (4);
                        image_unit.m_Name = image_info.m_Name;
                        image_unit.m_Extender.processBuiltInType (image_unit,
                            image_info.m_Name);
                    }
                    else if (image_info.m_Name != null) {
                        image_unit.m_Name = image_info.m_Name;
                    }
                }
                break;

            // A new map replaces any open one, so an unclosed map stops receiving areas once
            // another map begins.
            case 4007:  // image map
                {
                    // create a new image map and set up as the current map
                    m_CurrentImageMap = new RTImageMap (tag);
                    String value = tag.getProperty ("NAME");

                    if (value != null) {
                        m_CurrentImageMap.m_Name = value;
                    }

                    // Maps are recorded in order of appearance, which decides the winner in
                    // addDocEnd when names repeat.
                    m_ImageMaps.addElement (m_CurrentImageMap);

		    m_CurrentImageMap.m_CustomAttributes = tag.cloneTag ();
		    m_CurrentImageMap.m_CustomAttributes.removeAttributes (RTTag.m_ReservedImageMapAttributes);
                }
                break;

            // After the end tag, area tags are ignored until another map opens.
            case 4008:  // end of image map
                m_CurrentImageMap = null;
                break;

            default:
                break;
        }
    }


   /**
    * Performs processing on selected form-related tags.
    *
    * @param tag The tag object associated with the HTML tag.
    * @param code The tag code.
    */
    
    private void processFormTag (RTTag tag, int code) {

        // Form and frame tags are handled here: some become tag units, frames build a tree of
        // sub-frame infos, and container tags gather their content into one open tag unit.
        switch (code) {
            case 5003:  // no-break
            case 5004:  // no-break
            case 5009:  // no-break
            case 5017:

            	RTFontStyle font_style = m_Page.getFontStyle
                    (m_CurrentParagraph, m_CurrentFontStyleInfo);
                RTTagUnit tag_unit = new RTTagUnit (font_style);
                tag_unit.addTag (tag);
                tag_unit.processTags ();
                m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                m_CurrentBlock.addUnit (tag_unit);
                break;

            // A frame tag outside a frameset is ignored; inside one, it becomes a child sub-frame
            // info of the current frameset.
            case 5005:
                // frame within a frameset tag
                if (m_CurrentSubFrameInfo == null) {
                    return;
                }

                // The child is added to the parent's list before its element index is read, so the
                // index gives its position among the parent's sub-frames.
                RTSubFrameInfo frame_info = new RTSubFrameInfo ();
                m_CurrentSubFrameInfo.m_SubFramesInfo.addElement (frame_info);

                // get the sub frame's size
                int frame_index = frame_info.getElementIndex ();
                // The child's size and unit are picked from the parent's ROWS or COLS list by that
                // index.
                frame_info.m_Size =
                    m_CurrentSubFrameInfo.getSize (frame_index);
                frame_info.m_SizeUnit =
                    m_CurrentSubFrameInfo.getSizeUnit (frame_index);

                // set NAME and SRC
                if (tag.hasProperty ("NAME")) {
                    frame_info.m_Name = tag.getProperty ("NAME");
                }

                if (tag.hasProperty ("SRC")) {
                    frame_info.m_Src = tag.getSRC ();
                }

                // margins
                frame_info.m_SpecifyMargins = (tag.hasProperty ("MARGINWIDTH") ||
                    tag.hasProperty ("MARGINHEIGHT"));

                // SpecifyMargins is true if either margin attribute exists; a missing margin is
                // stored as 0 in either case.
                if (tag.hasProperty ("MARGINWIDTH")) {
                    frame_info.m_MarginWidth =
                        tag.getIntProperty ("MARGINWIDTH");
                }

                else { // just set 0
                    frame_info.m_MarginWidth = 0;
                }

                if (tag.hasProperty ("MARGINHEIGHT")) {
                    frame_info.m_MarginHeight =
                        tag.getIntProperty ("MARGINHEIGHT");
                }

                else {
                    frame_info.m_MarginHeight = 0;
                }

                // scrolling
                if (tag.hasProperty ("SCROLLING")) {
                    String attrib = tag.getProperty ("SCROLLING");

                    // SCROLLING maps AUTO to 0, YES to 1 and NO to 2, ignoring case; another value
                    // leaves the field as constructed.
                    if (attrib.equalsIgnoreCase ("AUTO")) {
                        frame_info.m_Scrolling = 0;
                    }

                    else if (attrib.equalsIgnoreCase ("YES")) {
                        frame_info.m_Scrolling = 1;
                    }

                    else if (attrib.equalsIgnoreCase ("NO")) {
                        frame_info.m_Scrolling = 2;
                    }
                }

                // no resize
                if (tag.hasProperty ("NORESIZE")) {
                    frame_info.m_NoResize = true;
                }

                // frame border
                if (tag.hasProperty ("FRAMEBORDER")) {
                    String attrib = tag.getProperty ("FRAMEBORDER");

                    // FRAMEBORDER "1" or YES gives 1, "0" or NO gives 2, and a missing attribute
                    // gives 0; any other value leaves the field as constructed.
                    if (attrib.equals ("1") ||
                        attrib.equalsIgnoreCase ("YES")) {
                        frame_info.m_FrameBorder = 1;
                    }

                    else if (attrib.equals ("0") ||
                        attrib.equalsIgnoreCase ("NO")) {
                        frame_info.m_FrameBorder = 2;
                    }
                }

                else {
                    frame_info.m_FrameBorder = 0;
                }

		// The frame keeps a copy of its tag minus the reserved frame attributes.
		frame_info.m_CustomAttributes = tag.cloneTag ();
		frame_info.m_CustomAttributes.removeAttributes (RTTag.m_ReservedFrameAttributes);
                break;

            case 5007:  // frameset

                // The outermost frameset creates the frame info, its root sub-frame and the frame
                // unit that holds them, and adds that unit with a leading unit to the current
                // block.
                if (m_CurrentSubFrameInfo == null) {
                    // just set up a default frame
                    font_style = m_Page.getFontStyle
                        (m_CurrentParagraph, m_CurrentFontStyleInfo);
                    m_CurrentFrameInfo = new RTFrameInfo ();
                    m_CurrentSubFrameInfo = new RTSubFrameInfo ();
                    m_CurrentFrameInfo.m_RootSubFrameInfo = m_CurrentSubFrameInfo;
                    m_CurrentFrameUnit = new RTFrameUnit (font_style);
                    m_CurrentFrameUnit.setExtender (m_Page.getDefaultHTMLExtender ());
                    m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                    m_CurrentBlock.addUnit (m_CurrentFrameUnit);
                }

                else {
                    // create a sub frame
                    frame_info = new RTSubFrameInfo ();
                    // A nested frameset becomes a child of the current sub-frame, sized from the
                    // parent's list like a frame, and then becomes current itself.
                    m_CurrentSubFrameInfo.m_SubFramesInfo.addElement (frame_info);

                    // get the sub frame's current size
                    frame_index = frame_info.getElementIndex ();
                    frame_info.m_Size = m_CurrentSubFrameInfo.getSize (frame_index);
                    frame_info.m_SizeUnit = m_CurrentSubFrameInfo.getSizeUnit (frame_index);
                    // The parent link is how the end-frameset tag climbs back to the enclosing
                    // frameset.
                    frame_info.m_ParentFrameInfo = m_CurrentSubFrameInfo;


                    // set this sub frame as the current one
                    m_CurrentSubFrameInfo = frame_info;
                }

                // determine if ROWS or COLS and get the size info
                if (tag.getProperty ("ROWS") != null) {
                    ((RTSubFrameInfo) m_CurrentSubFrameInfo).m_Split = 1;
                    // ROWS is checked before COLS, so a frameset with both splits into rows (split
                    // 1); COLS alone gives split 2.
                    m_CurrentSubFrameInfo.m_SubFrameSizes =
                        tag.getROWSSizes ();
                    m_CurrentSubFrameInfo.m_SubFrameSizeUnits =
                        tag.getROWSUnits ();
                }

                else if (tag.getProperty ("COLS") != null) {
                    ((RTSubFrameInfo) m_CurrentSubFrameInfo).m_Split = 2;
                    m_CurrentSubFrameInfo.m_SubFrameSizes =
                        tag.getCOLSSizes ();
                    m_CurrentSubFrameInfo.m_SubFrameSizeUnits =
                        tag.getCOLSUnits ();
                }

                else {
                    // no rows or cols found error
                    System.out.println ("no rows and cols property");
                }

                // Spacing and spacing color are set only when the current sub-frame is the root,
                // so nested framesets cannot change them.
                if (m_CurrentFrameInfo.m_RootSubFrameInfo ==
                    m_CurrentSubFrameInfo) {
                    // set frame spacing to default
                    // set spacing color
                    m_CurrentFrameInfo.m_SubFrameSpacing = 1;

                    if (tag.hasProperty ("BORDER")) {
                        m_CurrentFrameInfo.m_SubFrameSpacing =
                            tag.getIntProperty ("BORDER");

                    }

                    if (tag.hasProperty ("FRAMESPACING")) {
                        // FRAMESPACING is read after BORDER, so when both exist FRAMESPACING wins;
                        // with neither the spacing stays 1.
                        m_CurrentFrameInfo.m_SubFrameSpacing =
                            tag.getIntProperty ("FRAMESPACING");
                    }

                    if (tag.hasProperty ("BORDERCOLOR")) {
                        m_CurrentFrameInfo.m_SpacingColor =
                            tag.getColorProperty ("BORDERCOLOR");
                    }

                    // just go with a default color
                    else {
                        // Without BORDERCOLOR the spacing color is gray.
                        m_CurrentFrameInfo.m_SpacingColor = RTColor.GRAY;
                    }
                }

                // the frame border applies to the whole frame info
                if (tag.hasProperty ("FRAMEBORDER")) {
                    String attrib = tag.getProperty ("FRAMEBORDER");

                    if (attrib.equals ("1") ||
                        attrib.equalsIgnoreCase ("YES")) {
                        // Unlike frame tags, this FRAMEBORDER is stored on the whole frame info,
                        // so each nested frameset overwrites the value set by the one before it.
                        m_CurrentFrameInfo.m_FrameBorder = 1;
                    }

                    else if (attrib.equals ("0") ||
                        attrib.equalsIgnoreCase ("NO")) {
                        m_CurrentFrameInfo.m_FrameBorder = 2;
                    }
                }

                else {
                    m_CurrentFrameInfo.m_FrameBorder = 0;
                }

		// The current sub-frame, root or nested, keeps a copy of its tag minus the reserved
		// frameset attributes.
		m_CurrentSubFrameInfo.m_CustomAttributes = tag.cloneTag ();
		m_CurrentSubFrameInfo.m_CustomAttributes.removeAttributes (RTTag.m_ReservedFrameSetAttributes);

                break;

            case 5008:  // end of frameset

                // An end frameset without an open one is ignored.
                if (m_CurrentSubFrameInfo == null) {
                    return;
                }


                // if this was the root sub frame, set it up as the frame unit info
                if (m_CurrentSubFrameInfo.m_ParentFrameInfo == null) {
                    // Closing the root attaches the finished frame info tree to the frame unit and
                    // ends frame parsing; later frame tags are ignored.
                    m_CurrentFrameUnit.setFrameInfo (m_CurrentFrameInfo);
                    m_CurrentSubFrameInfo = null;
                }

                // else pop a frame info up the ladder
                else {
                    // Closing a nested frameset returns to its parent, so its later frames and
                    // framesets attach there.
                    m_CurrentSubFrameInfo =
                        m_CurrentSubFrameInfo.m_ParentFrameInfo;
                }
                break;

            case 5013:
            case 5021:
                // without an open tag unit, add a standalone tag unit

                if (m_CurrentTagUnit == null) {
                    // With no open container unit, these codes become standalone finished tag
                    // units; inside one, the tag is only added to it and processed when the
                    // container closes.
                    font_style = m_Page.getFontStyle (m_CurrentParagraph, m_CurrentFontStyleInfo);
                    tag_unit = new RTTagUnit (font_style);
                    tag_unit.addTag (tag);
                    tag_unit.processTags ();
                    m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                    m_CurrentBlock.addUnit (tag_unit);
                    return;
                }
                // add this tag to the current tag unit
                m_CurrentTagUnit.addTag (tag);
                break;

            // These codes open a container: any previous open unit is processed first, then a new
            // tag unit becomes current and collects following tags and text until the matching end
            // code.
            case 5015:
            case 5019:
            case 5025:
            case 5027:

                // start tag
                font_style = m_Page.getFontStyle (m_CurrentParagraph, m_CurrentFontStyleInfo);

                // finish the current tag unit if not null
                if (m_CurrentTagUnit != null) {
                    // Processing the old unit finishes it before it stops being current, so its
                    // gathered tags and words are not left unprocessed.
                    m_CurrentTagUnit.processTags ();
                }

                tag_unit = new RTTagUnit (font_style);
                tag_unit.addTag (tag);
                // The new unit is added to the block at once, and addWord and the nested-tag cases
                // fill it afterwards.
                m_CurrentTagUnit = tag_unit;
                m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                m_CurrentBlock.addUnit (tag_unit);
                break;

            case 5016:
            case 5020:
            case 5026:
            case 5028:
                // end the encapsulation tag...
                if (m_CurrentTagUnit == null) {
                    // An end code with no open container is kept as its own finished tag unit.
                    font_style = m_Page.getFontStyle (m_CurrentParagraph, m_CurrentFontStyleInfo);
                    tag_unit = new RTTagUnit (font_style);
                    tag_unit.addTag (tag);
                    tag_unit.processTags ();
                    m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                    m_CurrentBlock.addUnit (tag_unit);
                    return;
                }
                // The end tag joins the container, the container is processed with everything
                // gathered, and it stops being current.
                m_CurrentTagUnit.addTag (tag);
		m_CurrentTagUnit.processTags ();
                m_CurrentTagUnit = null;
                break;

            // Code 5023 is opened and closed in one step, so it never gathers content.
            case 5023:

                // A CODEBASE value is moved into SRC and removed, so the unit sees a single SRC
                // property.
                if (tag.getProperty ("CODEBASE") != null) {
                    tag.setProperty ("SRC", tag.getProperty ("CODEBASE"));
                    tag.removeProperty ("CODEBASE");
                }

                // start tag
                font_style = m_Page.getFontStyle (m_CurrentParagraph, m_CurrentFontStyleInfo);

                // finish the current tag unit if not null
                if (m_CurrentTagUnit != null) {
                    m_CurrentTagUnit.processTags ();
                }

                tag_unit = new RTTagUnit (font_style);
                tag_unit.addTag (tag);
                m_CurrentTagUnit = tag_unit;
                m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                m_CurrentBlock.addUnit (tag_unit);

                // end tag immediately!
                m_CurrentTagUnit.processTags ();
                // Clearing the current unit at once keeps later text out of this unit.
                m_CurrentTagUnit = null;
                break;

            default:
                break;
        }
    }


   /**
    * Performs processing on selected table-related HTML tags.
    *
    * @param tag The tag object associated with the HTML tag.
    * @param code The tag code.
    */
    
    private void processTableTag (RTTag tag, int code) {

        // Table tags change m_CurrentBlock: a table makes its table block current, each cell makes
        // its cell block current, and the end tag returns to the parent block.
        switch (code) {
            case 6003:  // no-break
            case 6004:  // no-break
            case 6005:  // no-break
            case 6006:  // no-break
            case 6007:  // no-break
            case 6008:

                // Header tags are only collected into the table info, kept in the order met, and
                // are ignored outside a table.
                if (m_CurrentTableBlock == null) {
                    return;
                }

                // keep the table header tags
                if (m_CurrentTableBlock.m_TableInfo.m_HeaderTags == null) {
                    m_CurrentTableBlock.m_TableInfo.m_HeaderTags =
                        new Vector ();
                }
                m_CurrentTableBlock.m_TableInfo.m_HeaderTags.addElement (tag);
                break;

            case 6009:  // table

                // A table tag met while the table block itself is current, before any cell has
                // opened, is ignored.
                if (m_CurrentTableBlock == m_CurrentBlock) {
                    return;
                }

                // add a leading unit and table unit in the text block
                RTTableUnit new_table_unit;
                // The table leading unit and the table unit are both styled from the surrounding
                // text's font style.
                m_CurrentBlock.addUnit (new RTTableLeadingUnit (m_Page.getFontStyle (m_CurrentParagraph, m_CurrentFontStyleInfo)));
                new_table_unit = new RTTableUnit (m_Page.getFontStyle (m_CurrentParagraph, m_CurrentFontStyleInfo));

                String agclass;

                // figure out which table block
                if (tag.hasProperty ("$CLASS")) {
                    // $CLASS picks the block kind, ignoring case: LAYOUT, TABPANEL and VIEW give
                    // their own block kinds, and TABLE, any other value or no $CLASS give a plain
                    // table block.
                    agclass = tag.getProperty ("$CLASS");

                    if (agclass.equalsIgnoreCase ("LAYOUT")) {
                        m_CurrentTableBlock =
                            new RTLayoutBlock (m_Page, m_CurrentBlock, new_table_unit);
                    }

                    else if (agclass.equalsIgnoreCase ("TABPANEL")) {
                        m_CurrentTableBlock =
                                new RTTabPanelBlock (m_Page, m_CurrentBlock, new_table_unit);
                    }

                    else if (agclass.equalsIgnoreCase ("VIEW")) {
                        m_CurrentTableBlock =
                            new RTViewBlock (m_Page, m_CurrentBlock, new_table_unit);
                    }

                    else if (agclass.equalsIgnoreCase ("TABLE")) {
                        m_CurrentTableBlock =
                            new RTTableBlock (m_Page, m_CurrentBlock, new_table_unit);
                    }

                    else {
                        m_CurrentTableBlock =
                            new RTTableBlock (m_Page, m_CurrentBlock, new_table_unit);
                    }
                }

                else {
                    m_CurrentTableBlock =
                        new RTTableBlock (m_Page, m_CurrentBlock, new_table_unit);
                }

                // back pointer to the table block
                new_table_unit.m_TableBlock = m_CurrentTableBlock;
                new_table_unit.setAttributes (5);

                // The table unit goes into the enclosing block, and the new table block receives
                // the cells.
                m_CurrentBlock.addUnit (new_table_unit);

                // remove a trailing virtual paragraph from the block's units
                m_CurrentBlock.removeTrailingParagraph ();

                // set the table block as the current block
                m_CurrentBlock = m_CurrentTableBlock;

                // start filling in the table info properties in the table block
                RTTableInfo table_info = m_CurrentTableBlock.m_TableInfo;

                // table alignment
                if (tag.hasProperty ("ALIGN")) {
                    // Without ALIGN, the table alignment is stored as 0.
                    table_info.m_Alignment = tag.getALIGN ();
                }
                else {
                    table_info.m_Alignment = 0;
                }

                // table background
                if (tag.hasProperty ("BACKGROUND")) {
                    table_info.m_BackgroundImageURL = tag.getProperty ("BACKGROUND");
                    // The background image is requested from the page during parsing; BGCOLOR is
                    // read only when there is no BACKGROUND.
                    RTImageInfo image_info = new RTImageInfo();
                    image_info.m_URL = table_info.m_BackgroundImageURL;
		    ((RTTableBlock)m_CurrentTableBlock).m_BackgroundImage
		     	= m_Page.getImage (image_info);
                }

                else if (tag.hasProperty ("BGCOLOR")) {
                    table_info.m_BackgroundColor = tag.getColorProperty ("BGCOLOR");
                }

                // table border
                if (tag.hasProperty ("BORDER")) {
                    // A BORDER attribute with no value or an empty value gives width 1, overriding
                    // whatever the integer accessor returned.
                    table_info.m_BorderWidth = tag.getIntProperty ("BORDER");

                    // assume a default border if [BORDER=""]
                    if (tag.getProperty ("BORDER") == null || tag.getProperty ("BORDER").equals ("")) {
                        table_info.m_BorderWidth = 1;
                    }

                }

                // set the border color
                if (tag.hasProperty ("BORDERCOLOR")) {
                    table_info.m_BorderColor = tag.getColorProperty ("BORDERCOLOR");
		    // The border color is also copied onto the table block itself.
		    m_CurrentTableBlock.m_BorderColor = table_info.m_BorderColor;
                }

                // cellpadding
                if (tag.hasProperty ("CELLPADDING")) {
                    table_info.m_CellPadding = tag.getIntProperty ("CELLPADDING");
                }

                // cellspacing
                if (tag.hasProperty ("CELLSPACING")) {
                    table_info.m_CellSpacing = tag.getIntProperty ("CELLSPACING");
                }

                // table width
                if (tag.hasProperty ("WIDTH")) {
                    // WIDTH and HEIGHT are stored as minimum sizes with their units, and are reset
                    // to 0 when absent.
                    table_info.m_TableMinWidth = tag.getIntProperty ("WIDTH");

                    table_info.m_TableMinWidthUnit = tag.getIntPropertyUnit ("WIDTH");
                }
                else {
                    table_info.m_TableMinWidth = 0;
                    table_info.m_TableMinWidthUnit = 0;
                }


                // table height
                if (tag.hasProperty ("HEIGHT")) {
                    table_info.m_TableMinHeight = tag.getIntProperty ("HEIGHT");

                    table_info.m_TableMinHeightUnit = tag.getIntPropertyUnit ("HEIGHT");
                }
                else {
                    table_info.m_TableMinHeight = 0;
                    table_info.m_TableMinHeightUnit = 0;
                }


                // grid information
                if (tag.hasProperty ("$SNAPGRID")) {
                    table_info.m_SnapToGrid = true;
                }
                else {
                    table_info.m_SnapToGrid = false;
                }

                if (tag.hasProperty ("$SHOWGRID")) {
                    table_info.m_ShowGrid = true;
                }
                else {
                    table_info.m_ShowGrid = false;
                }

                // set to the grid size
                if (tag.hasProperty ("$GRIDSIZE")) {
                    // Grid snapping and showing are true only when their attributes exist, and the
                    // grid size defaults to 1.
                    table_info.m_GridSize = tag.getIntProperty ("$GRIDSIZE");
                }
                else {
                    table_info.m_GridSize = 1;
                }

                if (tag.hasProperty ("$PROGRAMMABLE")) {
                    table_info.m_Programmable = true;
                }

                // generic name for name access
                if (tag.hasProperty ("$NAME")) {
                    table_info.m_Name = tag.getProperty ("$NAME");
                }

                // INACTIVE attributes
                if (tag.hasProperty ("$IABGCOLOR")) {
                    // get the color
                    table_info.m_InactiveBackgroundColor =
                        tag.getColorProperty ("$IABGCOLOR");
                }
                else {
                    // The inactive background image URL is read only when $IABGCOLOR is missing,
                    // and may be null if $IABACKGROUND is missing too.
                    table_info.m_InactiveBackgroundImageURL =
                        tag.getProperty ("$IABACKGROUND");
                }

                // tabpanel tabbing
                if (tag.hasProperty ("$TABMODE")) {
                    table_info.m_TabMode = tag.getIntProperty ("$TABMODE");
                }

                if (tag.hasProperty ("$TABSELECTED")) {
                    // get the selected tab
                    table_info.m_TabSelected =
                        tag.getIntProperty ("$TABSELECTED");
                }

                // retrieve properties for table paging
                if (tag.hasProperty ("$LIMITROWCOUNT")) {
                    table_info.m_LimitRowCount = true;
                }
                else {
                    table_info.m_LimitRowCount = false;
                }

                if (tag.hasProperty ("$PAGEROWCOUNT")) {
                    table_info.m_PageRowCount = tag.getIntProperty ("$PAGEROWCOUNT");
                }

                // smooth scrolling
                if (tag.hasProperty ("$SMOOTHSCROLLING")) {
                    table_info.m_SmoothScrolling = true;
                }

                // scrolling table
                if (tag.hasProperty ("$SCROLLING")) {
                    table_info.m_Scrolling = true;
                }

                // row selection
                if (tag.hasProperty ("$ROWSELECT")) {
                    table_info.m_RowSelect = true;
                }

		// Unparsed table attributes survive as a copy of the tag minus the reserved table
		// attributes.
		table_info.m_CustomAttributes = tag.cloneTag ();
		table_info.m_CustomAttributes.removeAttributes (RTTag.m_ReservedTableAttributes);

                // initialize extenders
                if (table_info.m_Name != null && table_info.m_Programmable) {
                    // add to programmer
                    // set the name of this extender element
                    new_table_unit.m_Extender =
                        m_Page.getHTMLExtender (5);
                    // A named programmable table is registered with the extender for 5 under its
                    // name; a named but non-programmable table only keeps its name.
                    new_table_unit.m_Name = table_info.m_Name;

                    // process the extender env info
                    new_table_unit.m_Extender.processBuiltInType (
                        new_table_unit, new_table_unit.m_Name);
                }
                else if (table_info.m_Name != null) {
                    // just set the name of this table unit.. it's not programmable
                    new_table_unit.m_Name = table_info.m_Name;

                }

                break;

            // Ending a table finishes the table block, lays it out and makes its parent the
            // current block; an end tag outside any table is ignored.
            case 6010:  // end of table

                // return to previous block
                if (m_CurrentTableBlock == null) {
                    return;
                }

                // add end table command to the table block
                m_CurrentTableBlock.addTableEnd ();

                // remove a trailing virtual paragraph from the block's units
                m_CurrentBlock.removeTrailingParagraph ();

                // get the parent block of the table block and set that as the
                // current block
                m_CurrentBlock = m_CurrentTableBlock.m_ParentBlock;

                // Layout happens as soon as the table closes, with a fixed width of 640, as in
                // addDocEnd.
                m_CurrentTableBlock.layout (640);

                // update the current table block by finding
                // the table's parent block
                if (m_CurrentBlock.m_Type == 2) {
                    // set the table block as the parent of this cell block
                    m_CurrentTableBlock = (RTTableBlock)((RTTableCellBlock) m_CurrentBlock).m_ParentBlock;
                }
                else {
                    // When the parent is a cell block, its table becomes current again so the
                    // outer table can go on; otherwise the loader is outside all tables.
                    m_CurrentTableBlock = null;
                }

                // set the current paragraph break to the last paragraph break
                // of the block
                RTUnit lastUnit = (RTUnit) ((RTTextBlock) m_CurrentBlock).m_Units.last;
                // After a table the current paragraph becomes the last paragraph break in the
                // parent block, found by walking back from its last unit, so text after the table
                // is styled from it.
                m_CurrentParagraph = (RTParagraphBreak) (findParagraphBreak (lastUnit));
                // The list level is restored from that paragraph, because each cell tag had reset
                // it to 0.
                m_CurrentListLevel = m_CurrentParagraph.m_ParagraphStyle.m_ListLevel;

                break;

            case 6011:  // no-break
            case 6015:  // no-break
            case 6019:
                // Section begin tags are collected in the table info and tagged with the row they
                // start on: the current row if no cells exist yet, otherwise the row after it.
                if (m_CurrentTableBlock == null) {
                    return;
                }

                // keep the table section tags
                if (m_CurrentTableBlock.m_TableInfo.m_SectionTags == null) {
                    m_CurrentTableBlock.m_TableInfo.m_SectionTags = new Vector ();
                }
                m_CurrentTableBlock.m_TableInfo.m_SectionTags.addElement (tag);

                // get ROW index
                if (m_CurrentTableBlock.m_CellBlocks.isEmpty ()) {
                    // In a table with no cells, a section starts at the current row number itself,
                    // since no row is filled yet.
                    tag.setProperty ("$ROW", String.valueOf (m_CurrentTableBlock.m_CurrentRow));
                }
                else {
                    tag.setProperty ("$ROW", String.valueOf (m_CurrentTableBlock.m_CurrentRow + 1));
                }
                break;

            case 6012:  // no-break
            case 6016:  // no-break
            case 6020:
                // Section end tags are recorded the same way and tagged with the current row, the
                // last row the section covers.
                if (m_CurrentTableBlock == null) {
                    return;
                }

                // keep the table section tags
                if (m_CurrentTableBlock.m_TableInfo.m_SectionTags == null) {
                    m_CurrentTableBlock.m_TableInfo.m_SectionTags = new Vector ();
                }
                m_CurrentTableBlock.m_TableInfo.m_SectionTags.addElement (tag);

                // get ROW index
                tag.setProperty ("$ROW", String.valueOf (m_CurrentTableBlock.m_CurrentRow));
                break;

            case 6013:  // no-break
            case 6017:
                { // cell and header cell

                	// clear properties
                	m_CurrentListLevel = 0;
                	// These resets of list level and font style run before the table check, so
                	// they also happen for a cell tag outside any table.
                	m_CurrentFontStyleInfo.m_Template = null;
                	m_CurrentFontStyleInfo.m_Properties = 0;
                	m_CurrentFontStyleInfo.reset ();

                	RTTableCellInfo cell_info = new RTTableCellInfo ();

                	// Outside a table, a cell tag is ignored after those resets.
                	if (m_CurrentTableBlock == null) {
                	    return;
                	}

                	if (tag.hasProperty ("$NAME")) {
                	    cell_info.m_Name = tag.getProperty ("$NAME");
                	}

                	if (tag.hasProperty ("$PROGRAMMABLE")) {
                	    cell_info.m_Programmable = true;
                	}

                	// get rowspan and colspan
                	int rowspan, colspan;
                	// ROWSPAN and COLSPAN of 0 are treated as 1, so a cell always spans at least
                	// one row and one column.
                	rowspan = tag.getIntProperty ("ROWSPAN");

                	if (rowspan == 0) {
                	    rowspan = 1;
                	}

                	colspan = tag.getIntProperty ("COLSPAN");

                	if (colspan == 0) {
                	    colspan = 1;
                	}

                	if (tag.hasProperty ("ALIGN")) {
                	    cell_info.m_HorizontalAlignment = tag.getALIGN ();
                	}

                	if (tag.hasProperty ("VALIGN")) {
                	    cell_info.m_VerticalAlignment = tag.getAlignProperty ("VALIGN");
                	}

                	if (tag.hasProperty ("BACKGROUND")) {
                	    cell_info.m_BackgroundImageURL = tag.getProperty ("BACKGROUND");
                	}
                	else if (tag.hasProperty ("BGCOLOR")) {
                	    cell_info.m_BackgroundColor = tag.getColorProperty ("BGCOLOR");
                	}

                	if (tag.hasProperty ("NOWRAP")) {
                	    cell_info.m_NoWrapText = true;
                	}

                	if (code == 6017) {
                	    cell_info.m_HeaderCell = true;
                	}

                	if (tag.hasProperty ("MINWIDTH")) {
                	    cell_info.m_MinWidth = tag.getIntProperty ("MINWIDTH");
                	}

                	if (tag.hasProperty ("MINHEIGHT")) {
                	    cell_info.m_MinHeight = tag.getIntProperty ("MINHEIGHT");
                	}

                	cell_info.m_CustomAttributes = tag.cloneTag ();
                	cell_info.m_CustomAttributes.removeAttributes (RTTag.m_ReservedTableCellAttributes);

                	// The trailing virtual paragraph of the previous block is removed before
                	// switching, so empty paragraphs do not pile up at the end of cells.
                	m_CurrentBlock.removeTrailingParagraph ();
                	// addCell places the cell using the spans and returns its cell block, which
                	// receives the cell's content.
                	m_CurrentBlock = m_CurrentTableBlock.addCell (cell_info, rowspan, colspan);

                	// A programmable cell passes its $NAME to the cell unit and marks it
                	// programmable.
                	if (cell_info.m_Programmable) {
                	    ((RTTableCellBlock) m_CurrentBlock).m_TableCellUnit.m_Name = cell_info.m_Name;
                	    ((RTTableCellBlock) m_CurrentBlock).m_TableCellUnit.setProgrammable (true);
                	}

                	// Only table blocks whose m_Type is 6 position cells from POS: the parsed left
                	// and top go into both the cell info and the block's offsets, and the width
                	// and height into the block.
                	if (m_CurrentTableBlock.m_Type != 3) {
                	    if (m_CurrentTableBlock.m_Type == 6) {
                		// position the cell from its POS attribute
                		String posstring = tag.getProperty ("POS");
                		RTStyle pos = new RTStyle ();
                		pos.parse (posstring);
                		((RTTableCellBlock) m_CurrentBlock).m_CellInfo.m_Left = pos.m_Left;
                		((RTTableCellBlock) m_CurrentBlock).m_CellInfo.m_Top = pos.m_Top;
                		m_CurrentBlock.m_RelXOffset = pos.m_Left;
                		m_CurrentBlock.m_RelYOffset = pos.m_Top;
                		m_CurrentBlock.m_Width = pos.m_Width;
                		m_CurrentBlock.m_Height = pos.m_Height;
                	    }
                	    else if (m_CurrentTableBlock.m_Type == 7 || m_CurrentTableBlock.m_Type == 8) {
                	    }
                	}

                	// The column width is registered for every cell, with 0 value and unit when
                	// WIDTH is missing, starting at the cell's column and covering colspan
                	// columns.
                	if (tag.hasProperty ("WIDTH")) {
                	    int width = tag.getWIDTH ();
                	    int width_unit = tag.getIntPropertyUnit ("WIDTH");
                	    m_CurrentTableBlock.addColumnWidth (((RTTableCellBlock) m_CurrentBlock).m_ColumnIndex,
                		colspan, width, width_unit);
                	}
                	else {
                	    m_CurrentTableBlock.addColumnWidth (((RTTableCellBlock) m_CurrentBlock).m_ColumnIndex,
                		colspan, 0, 0);
                	}

                	// The cell block's first unit must be a paragraph break, which becomes the
                	// current paragraph for the cell's text.
                	m_CurrentParagraph = (RTParagraphBreak) (((RTTextBlock) m_CurrentBlock).m_Units.first);
                	break;
                }

            case 6021:  // row

                if (m_CurrentTableBlock == null) {
                    return;
                }

                // A row tag only advances the table block's row, and is ignored outside a table.
                m_CurrentTableBlock.addRow ();
                break;

            default:
                break;
        }
    }

   /**
    * Walks back from the given unit to the nearest paragraph break.
    */

    private RTUnit findParagraphBreak (RTUnit lastunit) {
        // The walk follows prev links from lastunit until it meets a unit of type 2, and callers
        // depend on one existing at or before lastunit.
        RTUnit unit = lastunit;

        while (unit.m_Type != 2) {
            unit = (RTUnit) unit.prev;
        }
        return unit;
    }


   /**
    * Performs processing on HTML utility tags.
    *
    * @param tag The tag object associated with the HTML tag.
    * @param code The tag code.
    */

    private void processUtilTag (RTTag tag, int code) {
        RTFontStyle font_style;
        RTTagUnit tag_unit = null;
        String raw_html = null;
        String property = null;

        switch (code) {
            case 7009:

                // The raw SGML text is upper-cased only for the DOCTYPE test, while the page keeps
                // the original text with "<!" put back in front.
                raw_html = tag.getProperty ("$SGML");
                String sgml = raw_html.toUpperCase ();

                if (sgml.startsWith ("DOCTYPE")) {
                    m_Page.m_DocType = "<!" + raw_html;
                    break;
                }
                // else fall through and keep it as a tag unit

            case 7003:   // no-break
            // Code 7009 reaches here only when it is not a DOCTYPE, and like 7003 and 7011 it is
            // kept as a finished tag unit.
            case 7011:
                font_style = m_Page.getFontStyle (m_CurrentParagraph, m_CurrentFontStyleInfo);
                tag_unit = new RTTagUnit (font_style);
                tag_unit.addTag (tag);
                tag_unit.processTags ();
                m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                m_CurrentBlock.addUnit (tag_unit);
                break;

            case 7005:  // script
                // A script with $AG becomes the page's script after comment markers are trimmed; a
                // later one replaces an earlier one and no unit is added.
                if (tag.hasProperty ("$AG")) {
                    String script = tag.getProperty ("$SCRIPT");
		    script = trimScript (script);
                    m_PageInfo.m_JavaScript = script;
                    break;
                }

		// Other scripts in the head are kept as custom page HTML, and scripts in the body become
		// tag units in place.
		if (m_HeadRegion) {
                    m_PageInfo.appendCustomHTML (tag.toHTML ());
        	    break;
		}

                font_style = m_Page.getFontStyle (m_CurrentParagraph, m_CurrentFontStyleInfo);
                tag_unit = new RTTagUnit (font_style);
                tag_unit.addTag (tag);
                tag_unit.processTags ();
                m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                m_CurrentBlock.addUnit (tag_unit);
                break;

            case 7007:  // comment

                // get the text of the comment
                raw_html = tag.getProperty ("$REMARK");

                // Remarks starting with "--AG" are editor markers: BGCOLOR and BACKGROUND set the
                // page background, and any other marker is dropped.
                if (raw_html.startsWith ("--AG.BGCOLOR")) {
                    // set the page background color
                    String colorstring = raw_html.substring (13, 20);
                    // The color text starts one char after the 12-char marker and is 7 chars long,
                    // so "--AG.BGCOLOR=#112233" yields "#112233"; the remark must be at least 20
                    // chars for this substring.
                    RTColor color = RTColor.getColor (colorstring);
                    m_PageInfo.m_BackgroundType = 1;
                    m_PageInfo.m_BackgroundColor = color;
                }

                else if (raw_html.startsWith ("--AG.BACKGROUND")) {
        	    // set the page background url
        	    int start = 16;
        	    // The background URL runs from index 16, one char past the 15-char marker, to the
        	    // end, so "--AG.BACKGROUND=bg.gif" yields "bg.gif".
        	    int end = raw_html.length ();
        	    String imageurl = raw_html.substring (start, end);
                    m_PageInfo.m_BackgroundType = 2;
                    m_PageInfo.m_BackgroundImage = imageurl;
                }

                else if (raw_html.startsWith ("--AG")) {
                    // other editor remarks are dropped
                }

                else {
                    // add this unit like normal
                    font_style = m_Page.getFontStyle(m_CurrentParagraph, m_CurrentFontStyleInfo);
                    // Ordinary comments are kept as tag units so they stay in the page model.
                    tag_unit = new RTTagUnit (font_style);
                    tag_unit.addTag (tag);
                    tag_unit.processTags ();
                    m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                    m_CurrentBlock.addUnit (tag_unit);
                }
                break;

            case 7013:  // object

                // Only objects with $CLASS SUBPAGE or PRESENTATION are handled, ignoring case;
                // other objects, including those with no $CLASS, are dropped.
                property = tag.getProperty ("$CLASS");

                if (property == null) {
                    break;
                }

                else if (property.equalsIgnoreCase ("SUBPAGE")) {
                    // get properties
                    String src = tag.getSRC ();
                    // A subpage is loaded at once with value type 1603 from its SRC resolved
                    // against the page's context base; $EMBEDINTABLE and $HIDDEN are read as
                    // presence flags.
                    RTSubPageInfo info = new RTSubPageInfo ();
                    info.m_ValueType = 1603;
                    info.m_EmbedHTMLInTable = tag.hasProperty ("$EMBEDINTABLE");
                    info.m_EnableHTMLGeneration = !tag.hasProperty ("$HIDDEN");

                    // If the URL cannot be built, the trace is printed and the object is dropped
                    // without adding a unit.
                    try {
                        info.m_Value = new URL (m_Page.getContextBase (), src);
                    } catch (Exception exception) {
                        exception.printStackTrace ();
                        break;
                    }

                    // The loaded subpage's images are loaded at once through its top-level block,
                    // before its unit is added here.
                    info.m_Page = m_Page.loadSubPage (info.m_ValueType, info.m_Value);
                    // get this subpage's images loaded
                    info.m_Page.m_ToplevelBlock.loadImages ();

                    // add the subpageunit
                    font_style = m_Page.getFontStyle (m_CurrentParagraph, m_CurrentFontStyleInfo);
                    RTSubPageUnit subpage_unit = new RTSubPageUnit (info, font_style);
                    m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                    m_CurrentBlock.addUnit (subpage_unit);

                    // set up the extenders if this is named
                    if (tag.hasProperty ("$NAME")) {
                        // A named subpage is registered with the extender for 18 and then told
                        // which block it sits in.
                        subpage_unit.m_Extender = m_Page.getHTMLExtender (18);
                        subpage_unit.m_Name = tag.getProperty ("$NAME");
                        subpage_unit.m_Extender.processBuiltInType (subpage_unit,
                                subpage_unit.m_Name);
                        subpage_unit.notifyParentBlockChange (m_CurrentBlock);
                    }
                }


                else if (property.equalsIgnoreCase ("PRESENTATION")) {
                    // A presentation object keeps the whole tag in its control info, with name,
                    // programmable, plug-in and HTML-edit flags read from the $ attributes.
                    RTControlInfo info = new RTControlInfo (m_Page);
                    info.m_HTMLTag = tag;

                    // set the name if this is programmable
                    if (tag.hasProperty ("$NAME")) {
                        info.m_Name = tag.getProperty ("$NAME");
                    }

                    if (tag.hasProperty ("$PROGRAMMABLE")) {
                        info.m_Programmable = true;
                    }

                    if  (tag.hasProperty ("$USEPLUGIN")) {
                        info.m_usePlugIn = true;
                    }
                    else {
                        info.m_usePlugIn = false;
                    }

                    if  (tag.hasProperty ("$INCLUDEHTMLEDIT")) {
                        info.m_includeHTMLEdit = true;
                    }
                    else {
                        info.m_includeHTMLEdit = false;
                    }

                    // use the appropriate font style
                    font_style = m_Page.getFontStyle (m_CurrentParagraph, m_CurrentFontStyleInfo);

                    // set up the units which get added
                    m_CurrentBlock.addUnit (new RTLeadingUnit (font_style));
                    // The control unit is built with a second font style lookup made with the same
                    // arguments as the one used for the leading unit.
                    RTControlUnit control_unit =
                        new RTControlUnit (info, m_Page.getFontStyle (
                            m_CurrentParagraph, m_CurrentFontStyleInfo));
                    m_CurrentBlock.addUnit (control_unit);

                    if (info.m_Programmable) {
                        // A programmable control uses the page's default extender, taking its name
                        // from $NAME, which may be null.
                        control_unit.m_Extender = m_Page.getDefaultHTMLExtender ();
                        control_unit.m_Name = tag.getProperty ("$NAME");
                        control_unit.m_Extender.processBuiltInType (control_unit, control_unit.m_Name);
                    }
                }
                break;

	    default:
		break;
        }
    }

   /******************************************************
    * UTILITY VALUE METHODS
    *****************************************************/

    private void processParagraphStyle (RTTag tag) {
        // The ALIGN value is the starting alignment; a STYLE text-align, when bit 0x800 is set on
        // the parsed style, overrides it.
        m_CurrentParagraphStyleInfo.m_Alignment = tag.getALIGN ();

        RTStyle style = tag.getSTYLE ();

        if (style != null &&
            (style.m_Properties & 0x800) != 0) {

            // The style's text-align values map to paragraph alignments as 1 to 1, 3 to 2, 2 to 3
            // and 4 to 1; other values keep the ALIGN result.
            if (style.m_TextAlign == 1) {
                m_CurrentParagraphStyleInfo.m_Alignment = 1;
            }

            else if (style.m_TextAlign == 3) {
                m_CurrentParagraphStyleInfo.m_Alignment = 2;
            }

            else if (style.m_TextAlign == 2) {
                m_CurrentParagraphStyleInfo.m_Alignment = 3;
            }

            else if (style.m_TextAlign == 4) {
                // justified text is left aligned
                m_CurrentParagraphStyleInfo.m_Alignment = 1;
            }
        }

        // Inside a center element, a paragraph with no alignment of its own (0) is centered, using
        // the same value 3 as the center tag.
        if (m_CurrentParagraphStyleInfo.m_Alignment == 0 && m_CurrentCenterAlign == true) {
            m_CurrentParagraphStyleInfo.m_Alignment = 3;
        }

        // The alignment bit is only set, never cleared here, so a bit set by an earlier paragraph
        // stays even when this one has alignment 0.
        if (m_CurrentParagraphStyleInfo.m_Alignment != 0) {
            m_CurrentParagraphStyleInfo.m_Properties |= 2;
        }

        if (tag.hasProperty ("$NAME")) {
            m_CurrentParagraphStyleInfo.m_Properties |= 0x100000;
            m_CurrentParagraphStyleInfo.m_Name = tag.getProperty ("$NAME");
        }

        else {
            // The mask 0xefffff clears only 0x100000, so a paragraph without $NAME loses the name
            // set by an earlier paragraph.
            m_CurrentParagraphStyleInfo.m_Properties &= 0xefffff;
            m_CurrentParagraphStyleInfo.m_Name = null;
        }

        if (tag.hasProperty ("$PROGRAMMABLE")) {
        	m_CurrentParagraphStyleInfo.m_Properties |= 0x200000;
        	m_CurrentParagraphStyleInfo.m_Programmable = true;
        }

        else {
            // Likewise 0xdfffff clears only 0x200000, so programmability never carries over from
            // an earlier paragraph.
            m_CurrentParagraphStyleInfo.m_Properties &= 0xdfffff;
            m_CurrentParagraphStyleInfo.m_Programmable = false;
        }
    }

    /**
     * Makes sure the current block ends with a paragraph break carrying the current paragraph
     * style: it restyles a trailing new paragraph when allowed, otherwise appends a new virtual
     * break.
     */
    private void addMetaParagraph () {

        // make a virtual paragraph
        boolean fully_parsed = false;

        // A null current paragraph counts as not fully parsed and so does not force a new break by
        // itself.
        if (m_CurrentParagraph != null && m_CurrentParagraph.m_FullyParsed) {
            fully_parsed = true;
        }

        // if the block already ends with a new paragraph, reuse it
        // unless the current paragraph is already fully parsed
        if (((RTTextBlock) m_CurrentBlock).hasNewParagraph() && !fully_parsed) {
            // Reuse avoids empty paragraphs when several block tags come in a row: the last new
            // paragraph just takes the newest style.
            m_CurrentParagraph.setParagraphProperties (m_CurrentBlock,
                m_CurrentParagraphStyleInfo);
        }

        else {
            // add a break unit in the current block
            m_CurrentParagraph = new RTParagraphBreak (m_Page.getFontStyle (
                m_CurrentParagraph, m_CurrentFontStyleInfo));
            // The new break takes its font style from the previous current paragraph, then the
            // current paragraph style, and becomes the current paragraph.
            m_CurrentParagraph.setParagraphProperties (m_CurrentBlock,
                m_CurrentParagraphStyleInfo);
            m_CurrentBlock.addUnit (m_CurrentParagraph);
            // Only breaks made here are marked virtual; callers that need a real paragraph clear
            // the flag, as the indented block case does.
            m_CurrentParagraph.m_VirtualParagraph = true;
        }

        // set the template tag on the paragraph's style
        m_CurrentParagraph.m_ParagraphStyle.m_TagStack
            .setTemplateTag (m_CurrentParagraphStyleInfo.m_TagStack
            .getTemplateTag ());
    }

    /**
     * Enters one list level deeper and grows the three list arrays when the new level would fall
     * outside them.
     */
    private void enterListLevel () {
        m_CurrentListLevel++;

        // The arrays double together, so the level reaching 256 gives 512 entries each with
        // entries 0 to 255 copied over; they stay the same length, and levels only grow by one at
        // a time.
        if (m_CurrentListLevel >= m_ListTemplates.length) {
            int size = m_ListTemplates.length * 2;
            String templates[] = new String [size];
            int types[] = new int [size];
            int styles[] = new int [size];
            System.arraycopy (m_ListTemplates, 0, templates, 0, m_ListTemplates.length);
            System.arraycopy (m_ListTypes, 0, types, 0, m_ListTypes.length);
            System.arraycopy (m_ListStyles, 0, styles, 0, m_ListStyles.length);
            m_ListTemplates = templates;
            m_ListTypes = types;
            m_ListStyles = styles;
        }
    }

    /**
     * Rebuilds the paragraph list styling after an element closes: inside a list, from the arrays
     * at the current level; at level 0, by clearing all list settings.
     */
    private void resetContext () {

        // Inside a list the template, type, level and style come back from the arrays, so text
        // after a nested list closes is styled as part of the enclosing list.
        if (m_CurrentListLevel > 0) {
            m_CurrentParagraphStyleInfo.m_Template =
                m_ListTemplates[m_CurrentListLevel];
            m_CurrentParagraphStyleInfo.m_Properties |= 1;
            m_CurrentParagraphStyleInfo.m_ListType =
                m_ListTypes[m_CurrentListLevel];
            m_CurrentParagraphStyleInfo.m_Properties |= 0x800;
            m_CurrentParagraphStyleInfo.m_ListLevel = m_CurrentListLevel;
            m_CurrentParagraphStyleInfo.m_Properties |= 0x2000;
            m_CurrentParagraphStyleInfo.m_ListStyle =
                m_ListStyles[m_CurrentListLevel];
            m_CurrentParagraphStyleInfo.m_Properties |= 0x4000;
            m_CurrentParagraphStyleInfo.reset ();
        }
        else {
            // reset to zero
            m_CurrentListLevel = 0;
            m_CurrentParagraphStyleInfo.m_Template = null;
            // Each mask clears one bit: 0xfffffe clears 1, 0xfff7ff clears 0x800, 0xffdfff clears
            // 0x2000 and 0xffbfff clears 0x4000, undoing the bits set by the list branch above.
            m_CurrentParagraphStyleInfo.m_Properties
                &= 0xfffffe;
            m_CurrentParagraphStyleInfo.m_ListType = 0;
            m_CurrentParagraphStyleInfo.m_Properties
                &= 0xfff7ff;
            m_CurrentParagraphStyleInfo.m_ListLevel = 0;
            m_CurrentParagraphStyleInfo.m_Properties
                &= 0xffdfff;
            m_CurrentParagraphStyleInfo.m_ListStyle = 0;
            m_CurrentParagraphStyleInfo.m_Properties
                &= 0xffbfff;
            m_CurrentParagraphStyleInfo.reset ();
        }
    }
}
