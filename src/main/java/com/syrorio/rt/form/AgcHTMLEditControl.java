/*
 * Wraps the RTEditor base into a form control whose editing methods each become a numeric command
 * sent through sendCommand. sendCommand either waits for completion or returns at once, depending
 * on the m_Synchronicity flag that beginAsynchronousOperations and endAsynchronousOperations
 * toggle. The content loaders setHTML, setText and openTextFile always go through
 * doSynchronousCommand. setHTML and setText then report the new text through saveValue, which
 * fires a Text property change via m_helper only when the text differs from the last value
 * reported. Editor events from the base arrive in firePrivateEvent, are mapped to five listener
 * ids and dispatched to registered AgiRTEditorListener objects; events left unconsumed go back to
 * the base class. Typed property accessors wrap the base getProperty and setProperty and return
 * fixed defaults when the stored value is absent or of another type.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.application.AgfFindAndReplace;
import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.event.AgiBindable;
import com.syrorio.rt.event.AgiManualPropertyChange;
import com.syrorio.rt.event.AgiRTEditorEventProducer;
import com.syrorio.rt.event.AgiRTEditorListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.PvBorderLine3D;
import com.syrorio.rt.rtcontrol.RTRunModeEnvironment;
import com.syrorio.rt.rteditor.AgiHTMLEditor;
import com.syrorio.rt.rteditor.AgiHTMLExtender;
import com.syrorio.rt.rteditor.AgiHTMLLayoutRegion;
import com.syrorio.rt.rteditor.AgiHTMLTable;
import com.syrorio.rt.rteditor.AgiHTMLUndoable;
import com.syrorio.rt.rteditor.AgiHTMLUnit;
import com.syrorio.rt.rteditor.RTEditor;
import com.syrorio.rt.rteditor.RTEvent;
import com.syrorio.rt.rteditor.RTImageInfo;
import com.syrorio.rt.rteditor.RTSearchInfo;
import com.syrorio.rt.rteditor.RTTableInfo;
import com.syrorio.rt.rteditor.RTiEnvironment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Vector;

/**
 * This control implements a complete HTML editor allowing a user to process all 
 * aspects of an html file.
 *
 *		<b>Control Bindability</b><br>
 *		This control is bindable: its text property is reported to listeners as a property change
 *		whenever the content is set or changes are accepted.
 *		<br><br>
 */

public class AgcHTMLEditControl
    extends RTEditor
    implements AgiControl, AgiHTMLEditor, AgiManualPropertyChange, AgiBindable, AgiRTEditorEventProducer {

    /**
     * Keys passed to getProperty, setProperty and the typed accessors below, grouped by prefix.
     */
    public final static String EDITOR_CONTEXT = "EditorContext";
    public final static String PAGE_TITLE = "PageTitle";
    public final static String PAGE_SPECIFYBG = "PageSpecifyBG";
    public final static String PAGE_BGCOLOR = "PageBGColor";
    public final static String PAGE_BGIMAGE = "PageBGImage";
    public final static String PAGE_TEXTCOLOR = "PageTextColor";
    public final static String PAGE_LINKCOLOR = "PageLinkColor";
    public final static String PAGE_VLINKCOLOR = "PageVLinkColor";
    public final static String PAGE_ALINKCOLOR = "PageALinkColor";
    public final static String PAGE_BGSOUND = "PageBGSound";
    public final static String PAGE_BGSOUND_LOOPCOUNT = "PageBGSoundLoopCount";
    public final static String PAGE_BGSOUND_CONTINUOUS = "PageBGSoundContinuous";

    public final static String TABLE_ALIGNMENT = "TableAlignment";
    public final static String TABLE_CELLPADDING = "TableCellPadding";
    public final static String TABLE_CELLSPACING = "TableCellSpacing";
    public final static String TABLE_MINWIDTH = "TableMinWidth";
    public final static String TABLE_MINWIDTHUNITS = "TableMinWidthUnits";
    public final static String TABLE_BGTRANSPARENT = "TableBGTransparent";
    public final static String TABLE_BGCOLOR = "TableBGColor";
    public final static String TABLE_BGIMAGE = "TableBGImage";
    public final static String TABLE_BORDERSIZE = "TableBorderSize";
    public final static String TABLE_BORDERCOLOR = "TableBorderColor";

    public final static String CELL_HORIZONTALALIGNMENT = "CellHorizAlignment";
    public final static String CELL_VERTICALALIGNMENT = "CellVertAlignment";
    public final static String CELL_HEADERCELL = "CellHeaderCell";
    public final static String CELL_WRAPTEXT = "CellWrapText";
    public final static String CELL_BGTRANSPARENT = "CellBGTransparent";
    public final static String CELL_BGCOLOR = "CellBGColor";
    public final static String CELL_BGIMAGE = "CellBGImage";

    public final static String PARAGRAPH_STYLENAME = "ParagraphStyleName";
    public final static String PARAGRAPH_ALIGNMENT = "ParagraphAlignment";
    public final static String PARAGRAPH_LISTSTYLE = "ParagraphListStyle";

    public final static String TEXT_FONTNAME = "TextFontName";
    public final static String TEXT_FONTSIZE = "TextFontSize";
    public final static String TEXT_FONTSTYLE = "TextFontStyle";
    public final static String TEXT_COLOR = "TextColor";
    public final static String TEXT_STRIKETHROUGH = "TextStrikethrough";
    public final static String TEXT_BOLD = "TextBold";
    public final static String TEXT_ITALIC = "TextItalic";
    public final static String TEXT_UNDERLINE = "TextUnderline";
    public final static String TEXT_BLINK = "TextBlink";
    public final static String TEXT_SUPERSCRIPT = "TextSuperscript";
    public final static String TEXT_SUBSCRIPT = "TextSubscript";
    public final static String TEXT_ANCHOR = "TextAnchor";
    public final static String TEXT_ANCHORTARGET = "TextAnchorTarget";

    public final static String IMAGE_SOURCE = "ImageSource";
    public final static String IMAGE_LINKURL = "ImageLinkURL";
    public final static String IMAGE_LINKFRAME = "ImageLinkFrame";
    public final static String IMAGE_ALIGNMENT = "ImageAlignment";
    public final static String IMAGE_BORDERSIZE = "ImageBorderSize";
    public final static String IMAGE_HORIZSPACE = "ImageHorizSpace";
    public final static String IMAGE_VERTSPACE = "ImageVertSpace";
    public final static String IMAGE_SPECIFYSIZE = "ImageSpecifySize";
    public final static String IMAGE_HEIGHT = "ImageHeight";
    public final static String IMAGE_WIDTH = "ImageWidth";

    public final static String HOTSPOT_LINKURL = "HotspotLinkURL";
    public final static String HOTSPOT_LINKFRAME = "HotspotLinkFrame";
    public final static String HOTSPOT_XPOS = "HotspotXPos";
    public final static String HOTSPOT_YPOS = "HotspotYPos";
    public final static String HOTSPOT_WIDTH = "HotspotWidth";
    public final static String HOTSPOT_HEIGHT = "HotspotHeight";

    public final static String LINE_WIDTH = "LineWidth";
    public final static String LINE_WIDTH_UNITS = "LineWidthUnits";
    public final static String LINE_HEIGHT = "LineHeight";
    public final static String LINE_ALIGNMENT = "LineAlignment";
    public final static String LINE_COLOR = "LineColor";
    public final static String LINE_ISSOLID = "LineIsSolid";

    /**
     * These are distinct Integer instances, so a property value must be compared with them using
     * equals rather than ==; getIntProperty returns the unboxed int instead.
     */
    public final static Integer ALIGN_NONE = new Integer(0);
    public final static Integer ALIGN_LEFT = new Integer(1);
    public final static Integer ALIGN_RIGHT = new Integer(2);
    public final static Integer ALIGN_CENTER = new Integer(3);
    public final static Integer ALIGN_TOP = new Integer(4);
    public final static Integer ALIGN_MIDDLE = new Integer(6);
    public final static Integer ALIGN_BOTTOM = new Integer(9);

    public final static Integer UNIT_AUTO = new Integer(0);
    public final static Integer UNIT_PIXEL = new Integer(1);
    public final static Integer UNIT_PERCENT = new Integer(2);

    public final static Integer TYPE_NONE = new Integer(0);
    public final static Integer TYPE_A = new Integer(101);
    public final static Integer TYPE_a = new Integer(102);
    public final static Integer TYPE_I = new Integer(103);
    public final static Integer TYPE_i = new Integer(104);
    public final static Integer TYPE_1 = new Integer(105);
    public final static Integer TYPE_DISC = new Integer(201);
    public final static Integer TYPE_CIRCLE = new Integer(202);
    public final static Integer TYPE_SQUARE = new Integer(203);

    /**
     * Event ids passed to listeners by fireRTEditorEvent; getDialogName also uses the three button
     * ids.
     */
    public final static int ANCHOR_DETECTED = 1;
    public final static int ANCHOR_SELECTED = 2;
    public final static int IMAGE_BUTTON_CLICKED = 3;
    public final static int LINK_BUTTON_CLICKED = 4;
    public final static int OBJECT_BUTTON_CLICKED = 5;

    /**
     * Error values reuse the numbers 1 to 5 that the event ids above also use, so the two sets
     * must not be compared with each other.
     */
    public final static int ERROR_MOVETO = 1;
    public final static int ERROR_SELECTTO = 2;
    public final static int ERROR_TYPE_MISMATCH = 3;
    public final static int ERROR_CANNOT_DELETE = 4;
    public final static int ERROR_NOTHING_SELECTED = 5;
    public final static int ERROR_WRONG_SELECTION_TYPE = 6;
    public final static int ERROR_NOMODIFY = 7;
    public final static int ERROR_CANNOTMERGE = 8;
    public final static int ERROR_CANNOTSPLIT = 9;
    public final static int ERROR_CANNOTINSERT = 10;
    public final static int ERROR_OPEN_PAGE = 11;
    public final static int ERROR_SAVE_PAGE = 12;

    /**
     * Property name carried by every change event that saveValue fires.
     */
    public final static String PROPNAME_TEXT = "Text";

    /**
     * Each navigation method sends a command with no arguments; it waits for completion unless
     * beginAsynchronousOperations has been called.
     */
    public void gotoPrevPos() {

        sendCommand(1, 0, 0, null);

    }

    public void gotoNextPos() {

        sendCommand(2, 0, 0, null);

    }

    public void gotoPrevWordBegin() {

        sendCommand(3, 0, 0, null);

    }

    public void gotoNextWordBegin() {

        sendCommand(4, 0, 0, null);

    }

    public void gotoPrevLine() {

        sendCommand(5, 0, 0, null);

    }

    public void gotoNextLine() {

        sendCommand(6, 0, 0, null);

    }

    public void gotoPrevParagraphBegin() {

        sendCommand(7, 0, 0, null);

    }

    public void gotoNextParagraphBegin() {

        sendCommand(8, 0, 0, null);

    }

    public void gotoLineBegin() {

        sendCommand(9, 0, 0, null);

    }

    public void gotoLineEnd() {

        sendCommand(10, 0, 0, null);

    }

    public void gotoPageBegin() {

        sendCommand(11, 0, 0, null);

    }

    public void gotoPageEnd() {

        sendCommand(12, 0, 0, null);

    }

    public void gotoPrevScreen() {

        sendCommand(13, 0, 0, null);

    }

    public void gotoNextScreen() {

        sendCommand(14, 0, 0, null);

    }

    public void gotoScreenFirstPos() {

        sendCommand(15, 0, 0, null);

    }

    public void gotoScreenLastPos() {

        sendCommand(16, 0, 0, null);

    }

    /**
     * The line number goes as arg1 with no range check here; the column and position-count
     * variants below pass their value the same way.
     */
    public void gotoLineNum(int value) {

        sendCommand(17, value, 0, null);

    }

    public void gotoColumnNum(int value) {

        sendCommand(18, value, 0, null);

    }

    public void gotoPrevNPos(int value) {

        sendCommand(19, value, 0, null);

    }

    public void gotoNextNPos(int value) {

        sendCommand(20, value, 0, null);

    }

    /**
     * Each selectTo method mirrors a goto method above, with its own command code and the same
     * arguments.
     */
    public void selectToPrevPos() {

        sendCommand(101, 0, 0, null);

    }

    public void selectToNextPos() {

        sendCommand(102, 0, 0, null);

    }

    public void selectToPrevWordBegin() {

        sendCommand(103, 0, 0, null);

    }

    public void selectToNextWordBegin() {

        sendCommand(104, 0, 0, null);

    }

    public void selectToPrevLine() {

        sendCommand(105, 0, 0, null);

    }

    public void selectToNextLine() {

        sendCommand(106, 0, 0, null);

    }

    public void selectToPrevParagraphBegin() {

        sendCommand(107, 0, 0, null);

    }

    public void selectToNextParagraphBegin() {

        sendCommand(108, 0, 0, null);

    }

    public void selectToLineBegin() {

        sendCommand(109, 0, 0, null);

    }

    public void selectToLineEnd() {

        sendCommand(110, 0, 0, null);

    }

    public void selectToPageBegin() {

        sendCommand(111, 0, 0, null);

    }

    public void selectToPageEnd() {

        sendCommand(112, 0, 0, null);

    }

    public void selectToPrevScreen() {

        sendCommand(113, 0, 0, null);

    }

    public void selectToNextScreen() {

        sendCommand(114, 0, 0, null);

    }

    public void selectToScreenFirstPos() {

        sendCommand(115, 0, 0, null);

    }

    public void selectToScreenLastPos() {

        sendCommand(116, 0, 0, null);

    }

    public void selectToLineNum(int value) {

        sendCommand(117, value, 0, null);

    }

    public void selectToColumnNum(int value) {

        sendCommand(118, value, 0, null);

    }

    public void selectToPrevNPos(int value) {

        sendCommand(119, value, 0, null);

    }

    public void selectToNextNPos(int value) {

        sendCommand(120, value, 0, null);

    }

    /**
     * Clipboard commands take no arguments and act on whatever the editor currently holds as its
     * selection.
     */
    public void cutSelectionToClipboard() {

        sendCommand(1401, 0, 0, null);

    }

    public void copySelectionToClipboard() {

        sendCommand(1402, 0, 0, null);

    }

    public void pasteClipboardSelection() {

        sendCommand(1403, 0, 0, null);

    }

    public void pasteClipboardSelectionAsText() {

        sendCommand(1407, 0, 0, null);

    }

    public void pasteClipboardSelectionAsHTML() {

        sendCommand(1406, 0, 0, null);

    }

    public void insertChar(char c) {

        // Space and tab go to the same commands that insertSpace and insertTab send; every other
        // character is widened to int and passed as arg1, so 'a' is sent as 97.
        if (c == ' ')
            sendCommand(1102, 0, 0, null);
        else
            if (c == '\t')
                sendCommand(1115, 0, 0, null);
            else
                sendCommand(1101, c, 0, null);

    }

    public void insertCustomTag(String html) {

        // Sends the same command as insertRawHTML, so both methods insert the given markup
        // identically.
        sendCommand(1106, 0, 0, html);

    }

    public void insertImage(String image_spec) {

        RTImageInfo image_info = new RTImageInfo();
        // The base class resolves the spec to a URL; when it yields null, nothing is inserted and
        // no error is reported.
        image_info.m_URL = super.getURLFromSpec(image_spec);
        if (image_info.m_URL == null)
            return;

        sendCommand(1104, 0, 0, image_info);

    }

    public void insertImageLink(String image_url) {

        // A null link is ignored; any other string is used directly as the URL, without the
        // resolution that insertImage applies.
        if (image_url == null)
            return;

        RTImageInfo image_info = new RTImageInfo();
        image_info.m_URL = image_url;
        if (image_info.m_URL == null)
            return;

        sendCommand(1104, 0, 0, image_info);

    }

    public void insertLine() {

        sendCommand(1109, 0, 0, null);

    }

    public void insertParagraphBreak() {

        sendCommand(1103, 0, 0, null);

    }

    public void insertRawHTML(String html) {

        sendCommand(1106, 0, 0, html);

    }

    public void insertSpace() {

        sendCommand(1102, 0, 0, null);

    }

    public void insertString(String string) {

        sendCommand(1110, 0, 0, string);

    }

    public void insertTab() {

        sendCommand(1115, 0, 0, null);

    }

    public AgiHTMLTable insertTable(int row_count, int column_count) {

        RTTableInfo table_info = new RTTableInfo();
        // Builds default table info for the requested size before sending it.
        table_info.constructDefaultInfo(row_count, column_count);
        sendCommand(1105, 0, 0, table_info);

        // The table is read back from the base editor right after the command is sent. In
        // synchronous mode, the default, the insert has already finished by then; after
        // beginAsynchronousOperations it may still be pending.
        return getLastTable();

    }

    public void insertCustomUnit(AgiHTMLExtender extender, AgiHTMLUnit unit) {

        // The extender and the unit travel together as a two-element array in arg3, extender
        // first.
        Object[] pair = new Object[2];
        pair[0] = extender;
        pair[1] = unit;
        sendCommand(1119, 0, 0, pair);

    }

    public AgiHTMLLayoutRegion insertLayoutRegion() {

        sendCommand(1121, 0, 0, null);

        // The new region is read back from the base the same way as the table in insertTable, so
        // the same ordering applies.
        return getLastLayoutRegion();

    }

    public AgiHTMLTable insertDataView(int column_count, AgiHTMLExtender extender) {

        // column_count goes as arg1 and the extender as arg3; the result is read back as in
        // insertTable.
        sendCommand(1123, column_count, 0, extender);

        return getLastTable();

    }

    public void deleteObject() {

        sendCommand(1201, 0, 0, null);

    }

    public void deleteWord() {

        sendCommand(1202, 0, 0, null);

    }

    public void deletePrevObject() {

        sendCommand(1203, 0, 0, null);

    }

    public String getHTML() {

        // getContent(false) gives HTML and getContent(true) gives plain text, the same split as
        // getContent and getContentAsPlainText below.
        return super.getContent(false);

    }

    public String getText() {

        return super.getContent(true);

    }

    /**
     * Get the content of the editor in HTML format.
     *
     * @return String
     *
     * @see #getContentAsPlainText()
     * @see #setText( String )
     */
    public String getContent() {

        return super.getContent(false);

    }

    /**
     * Get the content of the editor in text format (no formatting tags).
     *
     * @return String
     *
     * @see #getContent()
     * @see #setText( String )
     */
    public String getContentAsPlainText() {

        return super.getContent(true);

    }

    public void setHTML(String html) {

        // null is replaced by an empty string, so both the editor and any property listeners
        // receive "" rather than null.
        if (html == null) {
            html = "";
        }
        // The load always waits, whatever the asynchronous flag says, so saveValue reports text
        // that is already in the editor.
        doSynchronousCommand(1604, 0, 0, html);

        saveValue(html);

    }

    /**
     * AgiManualPropertyChange interface
     */

    public void addPropertyChangeListener(PropertyChangeListener listener) {

        m_helper.addPropertyChangeListener(listener);

    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {

        m_helper.removePropertyChangeListener(listener);

    }

    public void fireManualPropertyChange() {

        // Reports only while the editor has something to undo; otherwise no event fires even if
        // the text differs from the last value reported.
        if (canUndo()) {

            // The value reported is the current HTML; saveValue compares it with the last reported
            // text.
            String html = getHTML();
            saveValue(html);

        }

    }

    private void saveValue(String newtext) {

        // Fires only on change. With m_oldtext "<b>x</b>", saving "<b>x</b>" again does nothing,
        // while saving "<b>y</b>" fires an event with old "<b>x</b>" and new "<b>y</b>". While
        // m_oldtext is null the event always fires, even when the new text is null as well.
        if (m_oldtext == null || !m_oldtext.equals(newtext)) {

            // The previous value is captured before m_oldtext is overwritten, so the event can
            // carry both old and new.
            String oldtext = m_oldtext;
            m_oldtext = newtext;
            m_helper.firePropertyChangeEvent(PROPNAME_TEXT, oldtext, newtext, 1);

        }

    }

    public String validateValue(String propertyname, Object value) {

        return null;

    }

    public void acceptValues() {

        // Accepting values uses the same undo-gated path as fireManualPropertyChange, so it
        // reports nothing while canUndo is false.
        fireManualPropertyChange();

    }

    public boolean isPropertyAvailable(String prop) {

        return super.isPropertyAvailable(prop);

    }

    public Object getProperty(String prop) {

        return super.getProperty(prop);

    }

    public void setProperty(String prop, Object value) {

        super.setProperty(prop, value);

    }

    public String getStringProperty(String prop) {

        // A missing property, or one holding another type, yields "" rather than null.
        Object obj = super.getProperty(prop);
        if (obj instanceof String)
            return (String) obj;

        return "";

    }

    public Color getColorProperty(String prop) {

        // Falls back to black when the stored value is not a Color.
        Object obj = super.getProperty(prop);
        if (obj instanceof Color)
            return (Color) obj;

        return Color.black;

    }

    public int getIntProperty(String prop) {

        // Falls back to 0, so a stored 0 cannot be told apart from an absent or mistyped value;
        // getBooleanProperty behaves the same way with false.
        Object obj = super.getProperty(prop);
        if (obj instanceof Integer)
            return ((Integer) obj).intValue();

        return 0;

    }

    public boolean getBooleanProperty(String prop) {

        Object obj = super.getProperty(prop);
        if (obj instanceof Boolean)
            return ((Boolean) obj).booleanValue();

        return false;

    }

    public void setStringProperty(String prop, String value) {

        setProperty(prop, value);

    }

    public void setColorProperty(String prop, Color value) {

        setProperty(prop, value);

    }

    public void setIntProperty(String prop, int value) {

        // Primitive values are boxed before they are stored, so the matching typed getter finds
        // the expected wrapper type and unboxes it.
        setProperty(prop, new Integer(value));

    }

    public void setBooleanProperty(String prop, boolean value) {

        setProperty(prop, new Boolean(value));

    }

    public boolean getASCIIEncoding() {

        // The flag is read from and written to the base class's m_Page field directly; no command
        // is sent.
        return m_Page.m_ASCIIEncoding;

    }

    public void setASCIIEncoding(boolean encoding) {

        m_Page.m_ASCIIEncoding = encoding;

    }

    public boolean canUndo() {

        return super.canUndo();

    }

    public boolean canRedo() {

        return super.canRedo();

    }

    public void clearUndo() {

        sendCommand(1503, 0, 0, null);

    }

    public void undo() {
        sendCommand(1501, 0, 0, null);

    }

    public void redo() {
        sendCommand(1502, 0, 0, null);

    }

    public void toggleBold() {
        sendCommand(1311, 0, 0, null);

    }

    public void toggleItalic() {
        sendCommand(1312, 0, 0, null);

    }

    public void toggleUnderline() {
        sendCommand(1313, 0, 0, null);

    }

    public void toggleHighlight() {
        sendCommand(1343, 0, 0, null);

    }

    public void increaseFontSize() {
        sendCommand(1329, 0, 0, null);

    }

    public void decreaseFontSize() {
        sendCommand(1330, 0, 0, null);

    }

    public void alignLeft() {
        sendCommand(1331, 0, 0, null);

    }

    public void alignCenter() {
        sendCommand(1332, 0, 0, null);

    }

    public void alignRight() {
        sendCommand(1333, 0, 0, null);

    }

    public void alignNone() {
        sendCommand(1340, 0, 0, null);

    }

    public void setBulletedList() {
        sendCommand(1334, 0, 0, null);

    }

    public void setNumberedList() {
        sendCommand(1335, 0, 0, null);

    }

    public void setBlockquote() {
        sendCommand(1339, 0, 0, null);

    }

    public void increaseIndentation() {
        sendCommand(1336, 0, 0, null);

    }

    public void decreaseIndentation() {
        sendCommand(1337, 0, 0, null);

    }

    public void insertTableRow() {
        sendCommand(1321, 0, 0, null);

    }

    public void insertTableColumn() {
        sendCommand(1322, 0, 0, null);

    }

    public void removeTableRow() {
        sendCommand(1323, 0, 0, null);

    }

    public void removeTableColumn() {
        sendCommand(1324, 0, 0, null);

    }

    public void spanCell(int row_count, int column_count) {
        // The row count goes as arg1 and the column count as arg2.
        sendCommand(1325, row_count, column_count, null);

    }

    public void mergeCells() {
        sendCommand(1338, 0, 0, null);

    }

    public void splitCell() {
        sendCommand(1341, 0, 0, null);

    }

    public void notifyRepaint(AgiHTMLUnit unit) {

        // The unit or undoable object travels as arg3, with no numeric arguments.
        sendCommand(1346, 0, 0, unit);

    }

    public void notifyUndoableChange(AgiHTMLUndoable undoable) {

        sendCommand(1347, 0, 0, undoable);

    }

    public int getErrorCode() {

        return super.getErrorCode();

    }

    public void clearErrorCode() {

        super.clearErrorCode();

    }

    public boolean isEmpty() {

        return super.isEmpty();

    }

    public void setContextBase(URL context) {

        super.setContextBase(context);

    }

    public void addHTMLExtender(AgiHTMLExtender extender) {

        super.addHTMLExtender(extender);

    }

    public void removeHTMLExtender(AgiHTMLExtender extender) {

        super.removeHTMLExtender(extender);

    }

    /**
     * Inhibit waiting for each command to complete before sending the next one.  You should call
     * doSynchronousCommand when a command that returns a value is required.
     *
     * ~superinternal
     */
    public void beginAsynchronousOperations() {

        // Only methods routed through sendCommand are affected; setHTML, setText, openTextFile and
        // any direct doSynchronousCommand call still wait.
        m_Synchronicity = false;

    }

    /**
     * Enable waiting for each command to complete before allowing the next one to be sent.
     *
     * ~superinternal
     */
    public void endAsynchronousOperations() {

        m_Synchronicity = true;

    }

    /**
     * Send the command for execution; waits for it to complete unless asynchronous operations
     * have been started.
     *
     * ~superinternal
     */
    private void sendCommand(int command, int arg1, int arg2, Object arg3) {

        // The id returned by the base doCommand is discarded on the asynchronous path, so that
        // command cannot be waited for afterwards.
        if (m_Synchronicity)
            doSynchronousCommand(command, arg1, arg2, arg3);
        else
            doCommand(command, arg1, arg2, arg3);

    }

    /**
     * Create an Editor
     */
    public AgcHTMLEditControl() {

        // Uses a run-mode environment, mode 2 and a toolbar, the same mode and toolbar as the
        // one-argument constructor.
        this(new RTRunModeEnvironment(), 2, true);

    }

    /**
     * Create an Editor
     * @param env The RunTime Environment that contains the information about the environment that
     * the Editor is being started in.
     */
    public AgcHTMLEditControl(RTiEnvironment env) {

        this(env, 2, true);

    }

    /**
     * Create an Editor.
     * @param env The RunTime Environment that contains the information about the environment that
     * the Editor is being started in.
     * @param mode the operating mode of the editor.
     */
    public AgcHTMLEditControl(RTiEnvironment env, int mode) {

        // Unlike the other convenience constructors, this one creates no toolbar.
        this(env, mode, false);

    }

    /**
     * Create an Editor.
     * @param env The RunTime Environment that contains the information about the environment that
     * the Editor is being started in.
     * @param mode the operating mode of the editor.
     * @param createToolBar whether to create the toolbar.
     */
    public AgcHTMLEditControl(RTiEnvironment env, int mode, boolean createToolBar) {

        // The base is built before this class's field initializers run. m_Synchronicity becomes
        // true only after super returns, so the mode command below is sent synchronously.
        super(null, env, createToolBar);

        // The helper is created right after the base is built, because listener registration and
        // font calls both go through it.
        m_helper = new PvControlHelper(this);
        super.setBorder(new PvBorderLine3D(false));

        // The mode is applied last, after the border and helper are in place, and the constructor
        // waits for it to complete.
        sendCommand(1701, mode, 0, null);

    }

    public Component getComponent() {

        return (Component) this;

    }

    public AgoFontIdentifier getFontIdentifier() {

        return m_helper.getFontIdentifier();

    }

    public void setFontIdentifier(AgoFontIdentifier fontidentifier) {

        m_helper.setFontIdentifier(fontidentifier);

    }

    public Color getBackgroundColor() {

        return getBackground();

    }

    public void setBackgroundColor(Color backgroundcolor) {

        setBackground(backgroundcolor);

    }

    public void setBounds(int[] bounds) {

        // Only an array of exactly four values, read as x, y, width and height, is accepted; null
        // or any other length is ignored without error. The call goes to the four-argument
        // setBounds below, which also revalidates.
        if (bounds != null && bounds.length == 4) {
            this.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
        }

    }

    public Image getBackgroundImage() {

        return null;

    }

    public void setBackgroundImage(Image backgroundimage) {

    }

    public Dimension getMinimumSize() {

        // Returns a negative size in both dimensions instead of a computed minimum.
        return new Dimension(-1, -1);

    }

    public String getHelpInfo() {

        return AtHelper.getHelpInfo(this);

    }

    public void setHelpInfo(String helpInfo) {

        AtHelper.setHelpInfo(this, helpInfo);

    }

    public void start() {

    }

    public void stop() {

    }

    public void close() {

        // Closing runs the base's final cleanup through doFinalCleanup.
        doFinalCleanup();

    }

    public void setEnvironment(RTiEnvironment env) {
        super.setEnvironment(env);

    }

    /**
     * Set the editor's dialogs
     */
    public void setDialogNames(String insertLinkDialog, String insertImageDialog, String insertObjectDialog) {
        // The names are only stored here and read back by getDialogName; each stays null until
        // this is called.
        m_insertLinkDialog = insertLinkDialog;
        m_insertImageDialog = insertImageDialog;
        m_insertObjectDialog = insertObjectDialog;
    }

    /**
     * Get the editor's dialog names
     * 
     * @return String
     * @param event int
     */
    public String getDialogName(int event) {
        // Maps the three button event ids to the stored names; ANCHOR_DETECTED, ANCHOR_SELECTED
        // and any other value give null.
        switch (event) {
            case IMAGE_BUTTON_CLICKED:
                return m_insertImageDialog;
            case LINK_BUTTON_CLICKED:
                return m_insertLinkDialog;
            case OBJECT_BUTTON_CLICKED:
                return m_insertObjectDialog;
            default:
                return null;
        }
    }

    public void setText(String text) {

        // Unlike setHTML, a null text is neither replaced by an empty string before sending nor
        // before reporting.
        doSynchronousCommand(1605, 0, 0, text);

        saveValue(text);

    }

    public void openTextFile(String filename) {

        // Loads synchronously but does not call saveValue, so no Text change fires until
        // acceptValues or fireManualPropertyChange runs.
        doSynchronousCommand(1613, 0, 0, filename);

    }

    public void setBaseWebbaseURL(URL webbase) {

        super.setBaseWebbaseURL(webbase);

    }

    protected boolean firePrivateEvent(RTEvent event) {

        boolean ans = false;
        // Five base event types are translated to listener ids. The two anchor types carry
        // getCurrentAnchor(), and the three button types carry the event's own m_Arg; for example,
        // type 17 becomes LINK_BUTTON_CLICKED with m_Arg as its argument.
        switch (event.m_Type) {
            case 13:
                ans = fireRTEditorEvent(ANCHOR_DETECTED, getCurrentAnchor());
                break;
            case 14:
                ans = fireRTEditorEvent(ANCHOR_SELECTED, getCurrentAnchor());
                break;
            case 16:
                ans = fireRTEditorEvent(IMAGE_BUTTON_CLICKED, event.m_Arg);
                break;
            case 17:
                ans = fireRTEditorEvent(LINK_BUTTON_CLICKED, event.m_Arg);
                break;
            case 18:
                ans = fireRTEditorEvent(OBJECT_BUTTON_CLICKED, event.m_Arg);
                break;
            default:
                break;
        }

        // If no listener consumed the event, or its type was not mapped, the base class handles
        // it; a listener can therefore take over by consuming the event.
        if (!ans) {
            ans = super.firePrivateEvent(event);
        }

        return ans;

    }

    public void addAgiRTEditorListener(AgiRTEditorListener listener) {

        // The list is created on first registration, and a listener already present is not added
        // twice, so each listener is called once per event.
        if (m_listeners == null)
            m_listeners = new Vector();

        if (!m_listeners.contains(listener))
            m_listeners.addElement(listener);

    }

    public void removeAgiRTEditorListener(AgiRTEditorListener listener) {

        // Removing before any listener was added does nothing.
        if (m_listeners != null)
            m_listeners.removeElement(listener);

    }

    protected boolean fireRTEditorEvent(int id, Object argument) {

        int count;
        boolean handled = false;
        // The listeners are copied before the loop, so a listener added during dispatch is not
        // called for this event, and one that removes itself neither shifts the others nor causes
        // an index error.
        if (m_listeners != null && (count = m_listeners.size()) > 0) {
            // One event object is shared by all listeners. Every listener is called even after an
            // earlier one consumed it, and consumption is checked only once the loop ends.
            AgoEvent event = new AgoEvent(this, id, argument);
            Vector listeners = (Vector) m_listeners.clone();
            for (int i = 0; i < count; i++) {
                AgiRTEditorListener listener = (AgiRTEditorListener) listeners.elementAt(i);
                switch (id) {
                    case ANCHOR_DETECTED:
                        listener.htmlAnchorDetected(event);
                        break;
                    case ANCHOR_SELECTED:
                        listener.htmlAnchorSelected(event);
                        break;
                    case IMAGE_BUTTON_CLICKED:
                        listener.editorImageButtonClicked(event);
                        break;
                    case LINK_BUTTON_CLICKED:
                        listener.editorLinkButtonClicked(event);
                        break;
                    case OBJECT_BUTTON_CLICKED:
                        listener.editorObjectButtonClicked(event);
                        break;
                    default:
                        break;
                }
            }
            handled = event.wasConsumed();
        }

        return handled;

    }

    /**
     * Send the command and wait until it has completed.
     */
    public void doSynchronousCommand(int code, int arg1, int arg2, Object arg3) {

        // The id returned by the base doCommand identifies this command, so waitForCommand blocks
        // until that particular command has finished.
        int cmdid = super.doCommand(code, arg1, arg2, arg3);
        super.waitForCommand(cmdid);

    }

    public boolean keepSameTabPane() {

        return (true);

    }

    public void doFindCommand(int cmdid) {

        // Id 140 opens the base's find dialog and id 141 sends command 202 through sendCommand;
        // any other id is ignored.
        if (cmdid == 140) {
            super.launchFindDialog();
        }
        else
            if (cmdid == 141) {
                sendCommand(202, 0, 0, null);
            }

    }

    public void setBounds(int x, int y, int width, int height) {

        // validate() runs after each move or resize so that the control's contents are laid out
        // again at the new bounds; setSize does the same.
        super.setBounds(x, y, width, height);
        getComponent().validate();

    }

    public void setSize(int width, int height) {

        super.setSize(width, height);
        getComponent().validate();

    }

    public void setToolTipText(String text) {

        super.setToolTipText(text);
        // The text is set on both the control and its inner view, so both carry the same tooltip.
        super.getView().setToolTipText(text);

    }

    public void enableAtCommands(AtCommandStateMgr statemgr) {

        super.enableAtCommands(statemgr);

    }

    public String[] getDefaultStyleLabels(int type) {

        return super.getDefaultStyleLabels(type);

    }

    public String getLabelFromTemplate(String template, int type) {

        return super.getLabelFromTemplate(template, type);

    }

    public String getTemplateFromLabel(String label_name, int type) {

        return super.getTemplateFromLabel(label_name, type);

    }

    public Throwable getLastException() {

        return super.getLastException();

    }

    public void doFinalCleanup() {

        super.doFinalCleanup();

    }

    // when true, each command waits for completion before the next one is sent.
    private boolean m_Synchronicity = true;

    /**
     * Dialog names stored by setDialogNames and returned by getDialogName for the matching button
     * event.
     */
    private String m_insertLinkDialog;
    private String m_insertImageDialog;
    private String m_insertObjectDialog;

    /**
     * Last text reported by saveValue; it starts as null, so the first report always fires.
     */
    private String m_oldtext;

    /**
     * Holds the property-change listeners and the font identifier; it is assigned once, in the
     * main constructor.
     */
    protected PvControlHelper m_helper;

    /**
     * Listeners for the five editor event ids; null until the first one is added.
     */
    private Vector m_listeners;

    private AgfFindAndReplace m_FindForm;
    private RTSearchInfo m_SearchInfo;

}
