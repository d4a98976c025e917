/*
 * Hosts an RTPage in a scroll panel and turns input on the panel's view into numbered page
 * commands. Mouse and drop handlers add the view origin to get page coordinates, and the input
 * handlers send commands through doCommand, which runs editor-level codes itself (dialogs, find,
 * inserts) and passes the rest to the page. The page reports back through onPageEvent:
 * m_ValueString is copied, property-change bits gather in m_PropertyChanges, and onIdle publishes
 * them to listeners and the parent editor, then clears them. Property bags and popup menus are
 * chosen from the cursor's unit and block types.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.application.AgaDialog;
import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.application.AgfFindAndReplace;
import com.syrorio.rt.application.AgfFindAndReplaceBase;
import com.syrorio.rt.application.AgfSimpleTextDialog;
import com.syrorio.rt.application.AgiFindAndReplaceHandler;
import com.syrorio.rt.atlas.AtBorder;
import com.syrorio.rt.atlas.AtClipboard;
import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.event.AgiPrivateEventProducer;
import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgoPrivateSupport;
import com.syrorio.rt.form.AgcTextEditor;
import com.syrorio.rt.form.AgoObjectPickerInfo;
import com.syrorio.rt.inspector.AgfImagePicker;
import com.syrorio.rt.inspector.AgfPagePicker;
import com.syrorio.rt.inspector.AgfTextValueDialog;
import com.syrorio.rt.inspector.AgiEditablePropertyBag;
import com.syrorio.rt.inspector.AgiEditablePropertyBagOwner;
import com.syrorio.rt.inspector.AgiPropertyEditorOwner;
import com.syrorio.rt.inspector.PropertyEditorHelper;
import com.syrorio.rt.rtcontrol.RTScrollPanel;
import com.syrorio.rt.rtcontrol.RTScrollView;
import com.syrorio.rt.rtcontrol.RTToolBar;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgiUndoChainObserver;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.UndoChain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The class implements its listener interfaces itself. The constructor registers it on the scroll
 * view rather than on this panel, and addMenuItem registers it on every menu item, so one instance
 * receives all input and menu actions.
 */
public class RTEditor extends RTScrollPanel
	implements RTPageObserver, KeyListener, MouseListener, MouseMotionListener, 
		FocusListener, ActionListener, 
		AgiUndoChainObserver, AgiPropertyEditorOwner,
		AgiPrivateEventProducer, AgiFindAndReplaceHandler,
		DropTargetListener, WindowListener,
		AgiMessageDisplay
{
	/**
	 * Created in the constructor on the scroll view. Methods dereference it directly, so they must
	 * not run after doFinalCleanup has released it and set it to null. focusLost checks for null;
	 * the other handlers that use it do not.
	 */
	protected RTPage m_Page = null; // we own this page object

	/**
	 * Notified in the constructor through onEditorCreated. Later it is asked for the env mode
	 * while the popup menus are built, and for the control property bag (id 10). setEnvironment
	 * passes a new environment to the page only and does not replace this field.
	 */
	private RTiEnvironment		m_Environment = null;
	/**
	 * Base URL for the pickers and for getURLFromSpec's page metadata lookup. In page mode 2,
	 * setBaseWebbaseURL also copies it into the page's context base.
	 */
	private URL					m_BaseWebbaseURL = null;
	private Vector				m_Listeners = new Vector();
	/**
	 * Copied from page.m_ValueString by onPageEvent on each event from m_Page. getContent and
	 * getEmbeddedContent return it after waiting for their command, so the string arrives through
	 * that event path rather than being read from the page directly.
	 */
	private String				m_ValueString = null;

	/**
	 * A bit set OR-ed together from page-changed events and from onIdle's reload flag 0x10000000.
	 * onIdle stamps it onto the idle event, fires that event and then resets it to 0, so
	 * hasPropertyBagChanged reflects only the current idle cycle.
	 */
	private int					m_PropertyChanges = 0;
	/**
	 * The anchor object under the mouse, tracked by mouseMoved, or the cursor unit's anchor after
	 * command 200006. It is compared by reference. It enables the menu items with label id 25, and
	 * read-only clicks fire event 14 with it.
	 */
	private String				m_CurrentAnchor = null;

	/**
	 * Captured at construction so that hideBorder and showBorder can switch back to the original
	 * border instance.
	 */
	private AtBorder			m_Border = null;

	// Set when a KEY_PRESSED was handled as a command
	private boolean				m_KeyHandled = false;

	// For key and menu bindings
	private RTList				m_KeyBindings = new RTList();
	/**
	 * Maps a menu item's command string (its action string, or else its label) to a command id.
	 * All menus share this table, so registering the same string again replaces the id stored
	 * earlier.
	 */
	private Hashtable			m_MenuCommands = new Hashtable();

	// For paragraph styles
	private RTList				m_StyleLabels = new RTList();

	/**
	 * When true, the mouse handlers send no page commands and redispatch nothing. mouseReleased
	 * still clears m_Dragging and runs its finally block. Key and focus handling are unaffected.
	 */
	private boolean				m_DesignMode = false;

	// For the Toolbar
	private boolean				m_ToolBarEnabled = false;
	/**
	 * Recorded by disableToolBar so that setReadOnly(false) re-enables the toolbar only if it had
	 * been on before. enableToolBar does not clear it.
	 */
	private boolean				m_ToolBarWasEnabled = false;
	/**
	 * The constructor may create this without adding it. enableToolBar adds it to the panel under
	 * the "Toolbar" constraint, creating it first if needed.
	 */
	private RTToolBar			m_ToolBar = null;

	// For the Property Editor
	private AgiEditablePropertyBagOwner	m_PropertyBagOwner = null;
	/**
	 * Obtained lazily in updateProperties. acceptPropertyEditorValues pushes pending inspector
	 * edits before focus returns to the page, and removeNotify hides the inspector.
	 */
	private PropertyEditorHelper	m_PropertyEditorHelper = null;

	// For JavaScript Code Editor
	private AgaDialog				m_JavaScriptEditorFrame = null;
	/**
	 * Child text editor for the page script. Before the content commands in doCommand its text is
	 * copied into m_PageInfo.m_JavaScript, and refreshJavaScriptEditor reloads it from there.
	 */
	private AgcTextEditor				m_JavaScriptEditor = null;
	/**
	 * The child editor's page, recorded so that onSubPageChanged can recognise events that come
	 * from it.
	 */
	private RTPage				m_JavaScriptPage = null;

	// For CSS Style Sheet Editor
	private AgaDialog				m_StyleSheetEditorFrame = null;
	/**
	 * Child editor for the embedded style sheet. Its text is synced to and from
	 * m_PageInfo.m_EmbeddedStyleSheet in the same way as the script editor's text.
	 */
	private AgcTextEditor				m_StyleSheetEditor = null;
	private RTPage				m_StyleSheetPage = null;
	/**
	 * Saved by hideSubComponents and reapplied by restoreSubComponents, as are the matching flags
	 * for the other two child editors.
	 */
	private boolean				m_StyleSheetEditorWasVisible = false;

	// For Header Tags Editor
	private AgaDialog				m_HeaderTagsEditorFrame = null;
	/**
	 * Child editor for m_PageInfo.m_CustomHTML, which follows the same sync and refresh path as
	 * the other child editors.
	 */
	private AgcTextEditor				m_HeaderTagsEditor = null;
	private RTPage				m_HeaderTagsPage = null;
	private boolean				m_HeaderTagsEditorWasVisible = false;

	// For JavaScript Code Editor functions
	private RTSearchInfo			m_JavaScriptSearchInfo = new RTSearchInfo();

	private boolean				m_JavaScriptEditorWasVisible = false;
	private boolean				m_SelectingMultipleLayoutObjects = false;

	// Property bags for each tag we support
	private RTPagePropertyBag m_PagePropertyBag = null;	// 0
	/**
	 * The trailing number on each of these fields is the id that getPropertyBagFor uses to create
	 * that bag on first request. The ids do not follow field order; for example, the line bag is 5
	 * and comes after 6 and 7.
	 */
	private RTParagraphPropertyBag m_ParagraphPropertyBag = null; // 1
	private RTTextPropertyBag m_TextPropertyBag = null; // 2
	private RTTablePropertyBag m_TablePropertyBag = null; // 3
	private RTTableCellPropertyBag m_TableCellPropertyBag = null; // 4
	private RTImagePropertyBag m_ImagePropertyBag = null; // 6
	private RTImageHotspotPropertyBag m_ImageHotspotPropertyBag = null; // 7
	private RTLinePropertyBag m_LinePropertyBag = null; // 5

	private RTFramesetPropertyBag m_FramesetPropertyBag = null; // 8
	private RTFramePropertyBag m_FramePropertyBag = null; // 9
	private RTLayoutPropertyBag m_LayoutPropertyBag = null; // 11
	private RTViewPropertyBag m_ViewPropertyBag = null; // 12
	private RTTabPanelPropertyBag m_TabPanelPropertyBag = null; // 13
	private RTBlockPropertyBag m_BlockPropertyBag = null; // 14
	private RTSubPagePropertyBag m_SubPagePropertyBag = null; // 15
	private RTAppletPropertyBag m_AppletPropertyBag = null; // 16
	private RTActiveXPropertyBag m_ActiveXPropertyBag = null; // 17
	private RTPlugInPropertyBag m_PlugInPropertyBag = null; // 18
	private RTTagUnitPropertyBag m_TagUnitPropertyBag = null; // 19
	private RTFontStylePropertyBag m_FontStylePropertyBag = null; // 20
	private RTTabImagePropertyBag m_TabImagePropertyBag = null; // 21

	// For Popup Menus
	private PopupMenu			m_PopupMenu = null;

	/**
	 * Each of these menus is built once by its init method and refreshed by its update method just
	 * before launchPopupMenu shows it. m_PopupMenu holds whichever menu was chosen last.
	 */
	private PopupMenu			m_DefaultPopupMenu = null;
	private PopupMenu			m_TablePopupMenu = null;
	private PopupMenu			m_ImagePopupMenu = null;
	private PopupMenu			m_FramePopupMenu = null;
	private PopupMenu			m_ScriptPopupMenu = null;
	private PopupMenu			m_LinePopupMenu = null;
	private PopupMenu			m_ControlPopupMenu = null;
	private PopupMenu			m_ViewPopupMenu = null;
	private PopupMenu			m_TabPanelPopupMenu = null;

	/**
	 * Submenu of the control popup. updateJavaScriptMenu rebuilds its items from the cursor unit's
	 * DOM events on each update.
	 */
	private Menu			m_JavaScriptMenu = null;
	private Menu			m_DefaultJavaScriptMenu = null;
	/**
	 * Submenu of the image popup, rebuilt the same way from the cursor unit's DOM events.
	 */
	private Menu			m_ImageJavaScriptMenu = null;

	// For Find and Replace dialog
	private AgfFindAndReplaceBase m_FindForm = null;
	/**
	 * Created on first use by setSearchInfo and shared by find, replace and replace-all.
	 * m_FoundMatch keeps its value between calls, and replace relies on that.
	 */
	private RTSearchInfo		m_SearchInfo = null;

	// For handling INSERT clicks
	private boolean				m_UseDefaultInsertObjectHandling = false;

	// Utility dialogs used for inserting Images, Links, and Objects.
	private AgfImagePicker		m_ImagePicker = null;
	private AgoRsrcMgr			m_RsrcMgr = null;
	/**
	 * launchLinkPickerDialog replaces this with a new picker on each call.
	 */
	private AgfPagePicker		m_PagePicker = null;
	/**
	 * Created once and reused for both raw-HTML editing and plain text-value prompts; each use
	 * re-inits its value.
	 */
	private AgfTextValueDialog	m_TextValueDialog = null;

	// For tracking dragging motions
	private boolean				m_Dragging = false;
	/**
	 * Last drag position in view coordinates. While m_Dragging is set, onIdle replays it through
	 * doMouseDrag using the current origin, so the page keeps getting drag commands between motion
	 * events.
	 */
	private int					m_DraggingX = 0;
	private int					m_DraggingY = 0;

	/**
	 * The page's m_PropertyBags value as seen at the end of the last onIdle. If it differs on the
	 * next idle, the reload flag 0x10000000 is set.
	 */
	private int m_LastPropertyBags = 0;
	/**
	 * When set, onIdle forwards each idle event, together with this editor's m_Page, to that
	 * editor's onPageEvent. There, a page other than its own is routed to onSubPageChanged.
	 */
	protected RTEditor m_ParentEditor = null;

	/**
	 * The environment is stored first because initPopupMenus reads its env mode. The input
	 * listeners go on the scroll view, so events reach the handlers from the view and the fireUser
	 * methods redispatch them with this panel as the source.
	 */
	public RTEditor(AgiPrivateListener observer, RTiEnvironment env, boolean createToolBar)
	{
		m_Environment = env;
		m_Environment.onEditorCreated(this);

		if (observer != null)
			addAgiPrivateListener(observer);

		initKeyBindings();
		initPopupMenus();
		initStyleLabels();

		RTScrollView view = (RTScrollView)getView();
		// The page draws into and tracks the view, and reports back to onPageEvent through
		// setObserver(this).
		m_Page = new RTPage(view,m_Environment);
		m_Page.setObserver(this);

		view.addMouseListener(this);
		view.addMouseMotionListener(this);
		view.addFocusListener(this);
		view.addKeyListener(this);

		// Starts with cursor id 2, the same id that mouseMoved sets over ordinary units.
		AtHelper.setCursor(view,2);

		m_Border = (AtBorder)getBorder();

		if (createToolBar)
		{
			m_ToolBar = new RTToolBar(this);
			m_ToolBar.refreshProperties(null);
		}

		RTFontStyleInfo.getFonts(); // get available font face names
	}

    // We can't create the DT while we still have a null peer.

    private void setupDropTarget() {
        // Creates the view's drop target once. Until the parent is showing, it hooks every current
        // ancestor so that the first componentShown retries; after a success those hooks are
        // removed. m_dropTargetInitialized stops later addNotify calls from creating a second
        // target.
        if (!m_dropTargetInitialized) {
            if ((getParent() != null) && getParent().isShowing()) {
                new DropTarget(getView(), DnDConstants.ACTION_COPY_OR_MOVE, this, true);
                m_dropTargetInitialized = true;
                unlistenToAncestors();
            } else {
                listenToAncestors();
            }
        }
    }

    // Creates a DT when one of our ancestor components becomes visible.

    private void listenToAncestors() {
        // One shared listener is added to each ancestor present at this moment; ancestors added
        // later are not hooked. The null check prevents a second round of registration when this
        // is called again before a success.
        if (m_asl == null) {
            m_asl = new AncestorShownListener(this);
            Component c = this;
            while ((c = c.getParent()) != null) {
                c.addComponentListener(m_asl);
            }
        }
    }

    /**
     * Walks getParent from this component and removes the listener, so it reaches only the
     * ancestors still attached when it runs; removeNotify calls it before super.removeNotify.
     */
    private void unlistenToAncestors() {
        if (m_asl != null) {
            Component c = this;
            while ((c = c.getParent()) != null) {
                c.removeComponentListener(m_asl);
            }
            m_asl = null;
        }
    }

    /**
     * Once the peer exists the drop target can be tried. If the parent is not yet showing,
     * setupDropTarget falls back to waiting on the ancestors.
     */
    public void addNotify()
    {
        super.addNotify();
        setupDropTarget();
    }

    /**
     * Hides the property inspector and drops the ancestor hooks before the superclass tears down
     * the peer.
     */
    public void removeNotify()
    {
        if (m_PropertyEditorHelper != null)
            m_PropertyEditorHelper.showPropertyEditor(false, null);
        unlistenToAncestors();
        super.removeNotify(); 
    }    

     /**
      * Calls setupDropTarget whenever any hooked ancestor is shown. setupDropTarget re-checks the
      * direct parent, so if a higher ancestor is shown while the parent stays hidden, the editor
      * simply keeps waiting, because m_asl is already set.
      */
     static class AncestorShownListener extends ComponentAdapter
     {
         private final RTEditor editor;

         AncestorShownListener(RTEditor editor) {
             this.editor = editor;
         }

         public void componentShown(ComponentEvent e) {
             editor.setupDropTarget();
         }
     }

    /**
     * Removes the view's drop target from the given component's peer.
     */
    public void doDragTargetCleanup(Component c)
    {
        // Acts only when c is non-null and AtHelper.getUIFlag(32) is false. c is used only for its
        // isDisplayable check; the drop target removed belongs to the page's container.
        if (c != null)
        {
            if (!AtHelper.getUIFlag(32)) { 

                Container view = m_Page.m_Container;

                if (c.isDisplayable() && view.getDropTarget() != null)
                    view.getDropTarget().removeNotify();
            }
        }
    }

    /**
     * Hides the child editor dialogs, remembering whether each was visible, then releases the
     * page. A second call skips the release because m_Page is already null.
     */
    public void doFinalCleanup()
    {
		hideSubComponents();

		if (m_Page != null) {
			m_Page.release();
			m_Page = null;
		}
    }

	/**
	 * Holds the private listeners. firePrivateEvent returns its report of whether a listener
	 * processed the event, and fireRTEvent passes that report on to callers such as the insert
	 * commands, which then fall back to their own dialogs.
	 */
	private AgoPrivateSupport m_privatesupport = new AgoPrivateSupport(this);

	public void addAgiPrivateListener(AgiPrivateListener listener)
	{
		m_privatesupport.addPrivateListener(listener);
	}

	public void removeAgiPrivateListener(AgiPrivateListener listener)
	{
		m_privatesupport.removePrivateListener(listener);
	}

	protected boolean firePrivateEvent(RTEvent event)
	{
		// The event's own type is used as the id, so listeners see the same number the page set.
		return firePrivateEvent(event.m_Type, event);
	}

	public boolean firePrivateEvent(int eventid, Object argument)
	{
		boolean ans = m_privatesupport.firePrivateEvent(eventid, argument);
		return ans;
	}

	public void postPrivateEvent(int eventid, Object argument)
	{
		AgoPrivateSupport m_privatesupport = this.m_privatesupport;
		// Uses the static AgoPrivateSupport helper with this editor as the producer, instead of
		// going through the instance held in m_privatesupport.
		AgoPrivateSupport.postPrivateEvent(this, eventid, argument);
	}

	public void requestFocus()
	{
		// Focus goes to the view because the key and focus listeners are registered there.
		getView().requestFocus();
	}

	public RTiEnvironment getEnvironment()
	{
		return m_Environment;
	}

	public void setEnvironment(RTiEnvironment env)
	{
		// Only the page receives env; m_Environment, and therefore getEnvironment, keep the
		// environment given to the constructor.
		m_Page.setEnvironment(env);
	}

	public void setDesignMode(boolean design_mode)
	{
		m_DesignMode = design_mode;
	}

	public boolean getDesignMode()
	{
		return m_DesignMode;
	}

	public RTPageInfo newPageInfo()
	{
		return new RTPageInfo();
	}

	public RTTableInfo newTableInfo()
	{
		return new RTTableInfo();
	}

	public RTTableCellInfo newTableCellInfo()
	{
		return new RTTableCellInfo();
	}

	public RTImage getImage(RTImageInfo info)
	{
		return m_Page.getImage(info);
	}

	public RTImageInfo newImageInfo()
	{
		return new RTImageInfo();
	}

	public RTControlInfo newControlInfo()
	{
		return new RTControlInfo(m_Page);
	}

	public RTFontStyleInfo newFontStyleInfo()
	{
		return new RTFontStyleInfo(m_Page);
	}

	public RTParagraphStyleInfo newParagraphStyleInfo()
	{
		return new RTParagraphStyleInfo(m_Page);
	}

	protected boolean canUndo()
	{
		return m_Page.m_CommandHandler.canUndo();
	}

	protected boolean canRedo()
	{
		return m_Page.m_CommandHandler.canRedo();
	}

	public boolean isUsedName(String name)
	{
		RTTextBlock block = m_Page.m_ToplevelBlock;

		return block.isUsedName(name);
	}

	public int isValidName(String name)
	{
		// Without a default extender, every name gets code 0.
		AgiHTMLExtender extender = m_Page.getDefaultHTMLExtender();

		if (extender != null)
			return extender.isValidName(name);
		else
			return 0; // good enough
	}

	public boolean isContentValid()
	{
		return m_Page.isValid();
	}

	public boolean isEmpty()
	{
		// Two units is the bare fence, which counts as empty in any mode. With more units, only
		// mode 3 can still count as empty, and only when every unit reports noModify; any other
		// mode with more than two units is not empty.
		RTTextBlock block = m_Page.m_ToplevelBlock;

		if (block.m_Units.count == 2) // only the fence
			return true;

		if (m_Page.m_Mode == 3)
		{
			boolean empty = true;

			for (RTUnit unit = (RTUnit)block.m_Units.first; unit != null; unit = (RTUnit)unit.next)
			{
				if (!unit.noModify())
				{
					empty = false;
					break;
				}
			}

			return empty;
		}

		return false;
	}

	protected String getCurrentAnchor()
	{
		return m_CurrentAnchor;
	}

	public int getCurrentBlockWidth()
	{
		return m_Page.m_CommandHandler.getCurrentBlockWidth();
	}

	public int getCurrentBlockHeight()
	{
		return m_Page.m_CommandHandler.getCurrentBlockHeight();
	}

	public int getViewOriginX()
	{
		return m_Page.m_ViewOriginX;
	}

	public int getViewOriginY()
	{
		return m_Page.m_ViewOriginY;
	}

	public RTPage getPage()
	{
		return m_Page;
	}

	public RTPageInfo getPageInfo()
	{
		return m_Page.m_PageInfo;
	}

	public boolean isTableInfoAvailable()
	{
		return (m_Page.m_CommandHandler.getTableProperties() != null);
	}

	public RTTableInfo getTableInfo()
	{
		return m_Page.m_CommandHandler.getTableProperties();
	}

	public boolean isTableCellInfoAvailable()
	{
		return (m_Page.m_CommandHandler.getTableCellProperties() != null);
	}

	public RTTableCellInfo getTableCellInfo()
	{
		return m_Page.m_CommandHandler.getTableCellProperties();
	}

	public int getTableType()
	{
		return m_Page.m_CommandHandler.getTableType();
	}

	public int getCurrentRowIndex()
	{
		RTCursor cursor = m_Page.m_CommandHandler.m_Cursor;
		// Returns -1 unless the cursor's block is type 2, the type this method casts to
		// RTTableCellBlock; the row therefore comes from the innermost cell.
		if (cursor.m_Block.m_Type != 2) return -1;
		RTTableCellBlock cell = (RTTableCellBlock)cursor.m_Block;
		return cell.m_RowIndex;
	}

	public boolean canInsert()
	{
		return !(m_Page.m_CommandHandler.m_Cursor.noInsert());
	}

	// Image
	public boolean isImageInfoAvailable()
	{
		return (m_Page.m_CommandHandler.getImageProperties() != null);
	}

	public RTImageInfo getImageInfo()
	{
		return m_Page.m_CommandHandler.getImageProperties();
	}

	public boolean isImageMapAreaInfoAvailable()
	{
		return (m_Page.m_CommandHandler.getImageMapArea() != null);
	}

	public void getImageMapAreaInfo(RTImageMapArea info)
	{
		// Copies into the caller's object. When no area is under the cursor, info is left
		// untouched, so check isImageMapAreaInfoAvailable first.
		RTImageMapArea area = m_Page.m_CommandHandler.getImageMapArea();

		if (area == null)
			return;

		info.copyFrom(area);
	}

	// Input Elements
	public boolean isControlInfoAvailable()
	{
		return (m_Page.m_CommandHandler.getControlProperties() != null);
	}

	public void getControlInfo(RTControlInfo info)
	{
		// Like getImageMapAreaInfo, leaves info unchanged when the cursor is not on a control.
		RTControlInfo control_info = m_Page.m_CommandHandler.getControlProperties();

		if (control_info == null)
			return;

		info.copy(control_info);
	}

	// SubPage
	public RTSubPageInfo getSubPageInfo()
	{
		return m_Page.m_CommandHandler.getSubPageProperties();
	}

	// Custom Tags
	public boolean isCustomTagInfoAvailable()
	{
		return (m_Page.m_CommandHandler.getCustomTagProperties() != null);
	}

	public Vector getCustomTagInfo()
	{
		Vector vector = m_Page.m_CommandHandler.getCustomTagProperties();

		return vector;
	}

	public Object getCustomTagProperty(String attrib)
	{
		return m_Page.m_CommandHandler.getUnitProperty(attrib);
	}

	public boolean setCustomTagProperty(String attrib, Object value)
	{
		// Sends the change through command 1363 with a null old value. It returns true without
		// waiting for the command or checking its result.
		doCommand(1363, 0, 0, new RTPropChange(attrib, null, value));

		return true;
	}

	public boolean isCustomUnitAvailable()
	{
		RTUnit unit = m_Page.m_CommandHandler.m_Cursor.m_Unit;
	
		if (unit == null)
			return false;

		// Type 15 is the unit type that getCustomUnitPropertyBag casts to RTCustomUnit.
		if (unit.m_Type != 15)
			return false;

		return true;
	}

	public AgiEditablePropertyBag getCustomUnitPropertyBag()
	{
		RTUnit unit = m_Page.m_CommandHandler.m_Cursor.m_Unit;
	
		if (unit == null)
			return null;

		if (unit.m_Type != 15)
			return null;

		RTCustomUnit custom_unit = (RTCustomUnit)unit;

		// The extender supplies the bag for the wrapped instance, not for the RTCustomUnit
		// wrapper.
		return custom_unit.m_Extender.getPropertyBag(custom_unit.m_UnitInstance);
	}

	// Frame Units
	public boolean hasFrameInfo()
	{
		RTFrameUnit unit = m_Page.m_CommandHandler.getFrameUnit();

		if (unit == null)
			return false;

		return true;
	}

	/** 
	 * Returns the information for the frame associated 
	 * with the current command
	 */
	public RTFrameInfo getFrameInfo()
	{
		// The frame unit is used without a null check, so call hasFrameInfo first. The caller
		// receives a new RTFrameInfo filled by copyFrameInfo.
		RTFrameUnit unit = m_Page.m_CommandHandler.getFrameUnit();

		RTFrameInfo info = new RTFrameInfo();
		info.copyFrameInfo(unit);

		return info;
	}

	/** 
	 * Sets the information for the frame associated with the
	 * current command.<p>
	 * Returns the previous frame info.
	 */
	public RTFrameInfo setFrameInfo(RTFrameInfo info)
	{
		// The previous info comes from the unit's own setFrameInfo. As in getFrameInfo, a frame
		// unit must be present.
		RTFrameUnit unit = m_Page.m_CommandHandler.getFrameUnit();

		return unit.setFrameInfo(info);
	}

	// SubFrames
	public boolean isSubFrameInfoAvailable()
	{
		return (m_Page.m_CommandHandler.getSubFrame() != null);
	}

	public RTSubFrameInfo getSubFrameInfo()
	{
		return m_Page.m_CommandHandler.getSubFrame();
	}

	// Raw HTML
	public boolean isRawHTMLAvailable()
	{
		return (m_Page.m_CommandHandler.getRawHTML() != null);
	}

	public String getRawHTML()
	{
		return m_Page.m_CommandHandler.getRawHTML();
	}

	// Styles
	public RTParagraphStyleInfo getParagraphStyle()
	{
		return m_Page.m_CommandHandler.getParagraphStyle();
	}

	public RTFontStyleInfo getFontStyle()
	{
		return m_Page.m_CommandHandler.getFontStyle();
	}

	// Selections
	public int getSelectionType()
	{
		return m_Page.m_CommandHandler.getSelectionType();
	}

	public int getUnitType()
	{
		return m_Page.m_CommandHandler.getUnitType();
	}

	// Status
	public int getCursorLineNumber()
	{
		return m_Page.m_CommandHandler.m_CursorLineNumber;
	}

	public int getCursorColumnNumber()
	{
		return m_Page.m_CommandHandler.m_CursorColumnNumber;
	}

	public boolean hasModified()
	{
		// Treats having undo history on the main page as being modified. Edits that touched only a
		// child editor's page are signalled separately, through event 23 in onSubPageChanged.
		return canUndo();
	}

	// Layout Objects
	public boolean isSelectingSingleLayoutObject()
	{
		// Only a table unit (type 5) whose block is type 6, which is cast to RTLayoutBlock, can
		// answer true; the layout block itself decides.
		RTUnit unit = m_Page.m_CommandHandler.m_Cursor.m_Unit;

		if (unit == null)
			return false;

		if (unit.m_Type == 5)
		{
			RTTableBlock table = ((RTTableUnit)unit).m_TableBlock;

			if (table.m_Type == 6)
			{
				RTLayoutBlock layout = (RTLayoutBlock)table;

				return layout.isSelectingSingleLayoutObject();
			}
		}

		return false;
	}

	public boolean isSelectingMultipleLayoutObjects()
	{
		// Same path as the single-object check, but asks the layout about a multiple selection.
		RTUnit unit = m_Page.m_CommandHandler.m_Cursor.m_Unit;

		if (unit == null)
			return false;

		if (unit.m_Type == 5)
		{
			RTTableBlock table = ((RTTableUnit)unit).m_TableBlock;

			if (table.m_Type == 6)
			{
				RTLayoutBlock layout = (RTLayoutBlock)table;

				return layout.isSelectingMultipleLayoutObjects();
			}
		}

		return false;
	}

	// GUI Editors

	// The last table
	public AgiHTMLTable getLastTable()
	{
		// Walks back through prev links from the cursor unit, counting the cursor unit itself, to
		// the nearest table unit (type 5).
		RTUnit unit = m_Page.m_CommandHandler.m_Cursor.m_Unit;
		while (unit.m_Type != 5) unit = (RTUnit)unit.prev;
		return ((RTTableUnit)unit).m_TableBlock;
	}

	// The last layout region
	public AgiHTMLLayoutRegion getLastLayoutRegion()
	{
		// Same backward walk, then casts the table block to RTLayoutBlock, so the nearest table
		// unit must hold a layout block.
		RTUnit unit = m_Page.m_CommandHandler.m_Cursor.m_Unit;
		while (unit.m_Type != 5) unit = (RTUnit)unit.prev;
		return ((RTLayoutBlock)((RTTableUnit)unit).m_TableBlock);
	}

	public int getErrorCode()
	{
		return m_Page.m_CommandHandler.m_ErrorCode;
	}

	public AgiHTMLUnit getCustomUnit()
	{
		RTUnit unit = m_Page.m_CommandHandler.m_Cursor.m_Unit;

		// For a custom wrapper (type 15), returns the instance it wraps; any other unit is
		// returned as itself.
		if (unit.m_Type == 15)
		{
			return ((RTCustomUnit)unit).m_UnitInstance;
		}

		return unit;
	}

	public AgiHTMLUnit getContainingUnit(AgiHTMLUnit unit)
	{
		// Only the nearest enclosing table counts: the unit's block must be a cell (type 2), and
		// the result is that cell's table unit. Units outside any table give null.
		RTBlock block = m_Page.m_ToplevelBlock.getContainerForUnit(unit);
		if (block == null || block.m_Type != 2) return null;
		RTTableCellBlock cell = (RTTableCellBlock)block;
		RTTableBlock table = (RTTableBlock)cell.m_ParentBlock;
		AgiHTMLUnit container_htmlunit = table.m_TableUnit;
		return container_htmlunit;
	}

	public int getRowIndex(AgiHTMLUnit control, AgiHTMLUnit container)
	{
		// Climbs through nested tables until it reaches a cell whose parent is the container's
		// block, then returns that cell's row. Example: for a control in row 2 of an inner table
		// that sits in row 1 of the container, the first pass finds the inner cell, whose parent
		// is not the container, so unit becomes the inner table unit. The next pass finds the
		// container's row-1 cell and returns 1. Leaving every table gives -1.
		AgiHTMLUnit unit = control;
		RTTableBlock container_block = ((RTTableUnit)container).m_TableBlock;
		RTTableCellBlock cellBlock = null;

		while (true)
		{
			RTBlock block = m_Page.m_ToplevelBlock.getContainerForUnit(unit);
			
			if (block == null || block.m_Type != 2) return -1;
			cellBlock = (RTTableCellBlock)block;
			if (cellBlock.m_ParentBlock == container_block) return cellBlock.m_RowIndex;
			unit = ((RTTableBlock)cellBlock.m_ParentBlock).m_TableUnit;
		}
	}

	public void notifyNameChange(AgiHTMLUnit unit, String newName)
	{
		// Units that are not RTUnits are instances wrapped by a custom unit, so the new name goes
		// on the wrapper found for them. RT table units also carry the name in their table info,
		// which is updated as well.
		if (unit instanceof RTUnit == false)
		{
			RTCustomUnit customUnit = m_Page.m_ToplevelBlock.getCustomUnitForUnit(unit);

			if (customUnit != null)
				customUnit.m_Name = newName;
		}
		else
		{
			RTUnit rtunit = (RTUnit)unit;

			rtunit.m_Name = newName;

			if (rtunit.m_Type == 5)
			{
				RTTableUnit table_unit = (RTTableUnit)rtunit;

				table_unit.m_TableBlock.m_TableInfo.m_Name = newName;
			}
		}
	}

	public AgiHTMLUnit getScriptEditorArgUnit()
	{
		// Starts from getCustomUnit. For an image that has a selected map area, it narrows the
		// result to that area.
		AgiHTMLUnit unit = getCustomUnit();

		if (unit instanceof RTImageUnit)
		{
			RTImageUnit image_unit = (RTImageUnit)unit;

			RTImageMap map = image_unit.m_ImageMap;

			if (map != null)
			{
				RTImageMapArea area = map.getSelectedArea();

				if (area != null)
					unit = area;
			}
		}

		return unit;
	}

	public void gotoUnit(AgiHTMLUnit unit)
	{
		// Finds the block that contains the unit and any custom wrapper for it, then moves the
		// cursor to offset 0 there.
		RTBlock block = m_Page.m_ToplevelBlock.getContainerForUnit(unit);
		RTCustomUnit custom_unit = m_Page.m_ToplevelBlock.getCustomUnitForUnit(unit);

		m_Page.m_CommandHandler.m_Cursor.gotoLocation(block, custom_unit, 0);
	}

	public void clearErrorCode()
	{
		m_Page.m_CommandHandler.m_ErrorCode = 0;
	}

	public Throwable getLastException()
	{
		return m_Page.m_CommandHandler.m_LastThrowable;
	}

	public void setMasterUndoChain(UndoChain uc)
	{
		// Stores the chain on the page and registers this editor as its observer.
		m_Page.m_MasterUndoChain = uc;

		uc.setUndoObserver(this);
	}


	public boolean keepSameTabPane()
	{
		return true;
	}

	public String getContent(boolean plaintext)
	{
		// plaintext selects command 1609, otherwise 1608 is used; 1608 also copies child editor
		// text into page info first (see doCommand). The result is m_ValueString as onPageEvent
		// last copied it, or null when the wait reports failure.
		int code = (plaintext ? 1609 : 1608);
		int cmdid = doCommand(code, 0, 0, null);
		if (waitForCommand(cmdid))
			return m_ValueString;
		else
			return null;
	}

	public String getEmbeddedContent()
	{
		// Command 1612 is in the same pre-sync list as 1608, so text from the child editors is
		// included.
		int cmdid = doCommand(1612, 0, 0, null);
		if (waitForCommand(cmdid))
			return m_ValueString;
		else
			return null;
	}

	public void enableToolBar()
	{
		// Creating the toolbar lazily covers editors built without one. invalidate followed by
		// validate re-lays out the panel immediately, so the toolbar takes its space at once.
		if (!m_ToolBarEnabled)
		{
			if (m_ToolBar == null)
				m_ToolBar = new RTToolBar(this);
			add("Toolbar",m_ToolBar);
			m_ToolBar.setVisible(true);
			invalidate();
			validate();
			m_ToolBarEnabled = true;
		}
	}

	public void disableToolBar()
	{
		if (m_ToolBarEnabled)
		{
			if (m_ToolBar == null)
				return;
			remove(m_ToolBar);
			invalidate();
			validate();
			// Records that the toolbar was on, so a later setReadOnly(false) turns it back on.
			m_ToolBarWasEnabled = m_ToolBarEnabled;
			m_ToolBarEnabled = false;
		}
	}

	public void setReadOnly(boolean mode)
	{
		// Sets read-only on the page through command 1702, with arg1 1 or 0, and makes the toolbar
		// follow. Example: with the toolbar enabled, setReadOnly(true) hides it and sets
		// m_ToolBarWasEnabled, and setReadOnly(false) adds it again.
		if (mode)
		{
			doCommand(1702, 1, 0, null);
			disableToolBar();
		}
		else
		{
			doCommand(1702, 0, 0, null);
			if (m_ToolBarWasEnabled)
				enableToolBar();
		}
	}

	public void showBorder()
	{
		// Captures the current border on first use, so hiding before any show still leaves the
		// original border available to restore.
		if (m_Border == null)
			m_Border = (AtBorder)getBorder();

		setBorder(m_Border);
		repaint();
	}

	public void hideBorder()
	{
		if (m_Border == null)
			m_Border = (AtBorder)getBorder();

		setBorder(null);
		repaint();
	}

	public URL getBaseWebbaseURL()
	{
		return m_BaseWebbaseURL;
	}

	public URL getContextBase()
	{
		return m_Page.getContextBase();
	}

	public void setContextBase(URL context)
	{
		m_Page.setContextBase(context);
	}

	public void setBaseWebbaseURL(URL webbase)
	{
		m_BaseWebbaseURL = webbase;
		// In mode 2 the webbase URL also becomes the page's context base; other modes keep their
		// own context base.
		if (m_Page.m_Mode == 2)
			m_Page.setContextBase(m_BaseWebbaseURL);
	}

	public void addHTMLExtender(AgiHTMLExtender extender)
	{
		m_Page.addHTMLExtender(extender);
	}

	public void removeHTMLExtender(AgiHTMLExtender extender)
	{
		m_Page.removeHTMLExtender(extender);
	}

	public void enableAtCommands(AtCommandStateMgr statemgr)
	{
		// Enables commands by state: 113 needs a selection, 114 needs a pastable clipboard and a
		// writable page, and 112 and 115 need both a selection and a writable page. This method
		// only enables commands and never disables them.
		int selection_type = getSelectionType();
		boolean can_cut = (selection_type != 0);
		boolean can_modify = canModify();
		boolean can_paste = canPaste();

		if (can_cut)
			statemgr.enableAtCommand(113);
		if (can_paste && can_modify)
			statemgr.enableAtCommand(114);
		if (can_cut && can_modify)
		{
			statemgr.enableAtCommand(112);
			statemgr.enableAtCommand(115);
		}
	}

	public boolean hasPropertyBagChanged(int info)
	{
		// Tests info against the accumulated bits. The two ids 0x00010000 and 0x00000200 also
		// count as changed when 0x40000000 is set. Example: with m_PropertyChanges equal to
		// 0x40000000, info 0x200 gives true and info 0x4 gives false.
		if ((m_PropertyChanges&info) != 0)
			return true;

		if (info == 0x00010000 && (m_PropertyChanges&0x40000000) != 0)
			return true;

		if (info == 0x00000200 && (m_PropertyChanges&0x40000000) != 0)
			return true;

		return false;
	}

	public boolean getReloadPropertyBags()
	{
		// True when onIdle saw the page's property-bag counter change, or when a page event set
		// 0x10000000 itself.
		return ((m_PropertyChanges&0x10000000) != 0);
	}

	public Vector getChangedPropertyBags()
	{
		// Callers get null, not an empty vector.
		return null;
	}

	private void addPropertyBag(int i, Vector v)
	{
		int pane = findSelectedPropertyBag(i);
		if (pane == -1) return;
		v.addElement(Misc.getInteger(pane));
	}

	private int findSelectedPropertyBag(AgiEditablePropertyBag bag)
	{
		Vector bags = getSelectedPropertyBags(null);
		return bags.indexOf(bag);
	}

	private int findSelectedPropertyBag(int i)
	{
		AgiEditablePropertyBag bag = getPropertyBagFor(i);
		Vector bags = getSelectedPropertyBags(null);
		return bags.indexOf(bag);
	}

	public Vector getSelectedPropertyBags(Object arg)
	{
		// Builds the inspector's bag list for the cursor position, with the page bag first, and
		// returns as soon as a context fully decides the list. Bags come from getPropertyBagFor,
		// which reuses one instance per id, so callers can find a bag again by identity. Examples:
		// plain text outside tables yields page, paragraph, text; text in a cell of a type-3
		// table, when table and cell info are reported, yields page, table, cell, paragraph, text.
		int unit_type = getUnitType();

		RTUnit unit = m_Page.m_CommandHandler.m_Cursor.m_Unit;
		RTLayoutBlock layout = null;
		Vector v = new Vector();

		// Unit type 9 skips even the page bag: the list holds only the extender's bag and, when
		// sub-frame info exists, the frame bag.
		if (unit_type == 9)
		{
			if (unit.getExtender() != null)
				v.addElement(unit.getExtender().getPropertyBag(unit));

			if (getSubFrameInfo() != null)
				v.addElement(getPropertyBagFor(9));

			return v;
		}

		v.addElement(getPropertyBagFor(0));

		RTBlock context = m_Page.m_CommandHandler.m_Cursor.m_Block;
		int contexttype = 0;

		// Cursor on a table unit: type 3, 7 and 8 blocks are each described by one bag and return
		// here, after the page bag. Type 6 continues with the layout block kept for the layout
		// bags below.
		if (m_Page.m_CommandHandler.m_Cursor.m_Unit.m_Type == 5)
		{
			RTTableUnit tableunit = (RTTableUnit)m_Page.m_CommandHandler.m_Cursor.m_Unit;
			RTTableBlock table = tableunit.m_TableBlock;
			contexttype = table.m_Type;

			if (contexttype == 3)
			{
				v.addElement(getPropertyBagFor(3));
				return v;
			}
			else if (contexttype == 7)
			{
				v.addElement(getPropertyBagFor(13));
				return v;
			}
			else if (contexttype == 8)
			{
				v.addElement(getPropertyBagFor(12));
				return v;
			}
			else if (contexttype == 6)
				layout = (RTLayoutBlock)m_Page.m_CommandHandler.getTableBlock();
		}
		else if (context.m_Type == 2)
		{
			// Inside a cell, only layout (6), tab-panel (7) and view (8) parents change the
			// context. A cell of an ordinary table leaves contexttype at 0, so the table and cell
			// bags are added below.
			RTTableBlock tableblock = (RTTableBlock)context.m_ParentBlock;

			if (tableblock.m_Type == 6 || tableblock.m_Type == 7 || tableblock.m_Type == 8)
				contexttype = tableblock.m_Type;
		}


		// Images, controls and HR paragraphs return with only the page bag plus their own. A tab
		// image gets bag 21 instead of 6, and a selected hotspot adds bag 7.
		if (isImageInfoAvailable())
		{
			RTImageInfo info = getImageInfo();
			if (info.isTabImage()) v.addElement(getPropertyBagFor(21));
			else v.addElement(getPropertyBagFor(6));

			if (isImageMapAreaInfoAvailable())
				v.addElement(getPropertyBagFor(7));

			return v;
		}
		else if (isControlInfoAvailable())
		{
			RTControlInfo ctlinfo = new RTControlInfo(m_Page);
			getControlInfo(ctlinfo);

			// The control bag comes from the environment under id 10, which getPropertyBagFor does
			// not handle; a null bag is left out.
			AgiEditablePropertyBag bag = m_Environment.getPropertyBagFor(10, this);
			if (bag != null) v.addElement(bag);

			return v;
		}
		else
		{
			RTParagraphStyleInfo info = m_Page.m_CommandHandler.getParagraphStyle();
			if (info.m_Template != null && info.m_Template.equals("HR"))
			{
				v.addElement(getPropertyBagFor(5));
				return v;
			}
		}

		// Context bags: no special context adds the table and cell bags when that info is
		// available. A layout adds bag 11, then block bag 14 for non-custom units in a cell. Tab
		// panels and views add their own bag plus the block bag.
		if (contexttype == 0)
		{
			if (isTableInfoAvailable())
				v.addElement(getPropertyBagFor(3));

			if (isTableCellInfoAvailable())
				v.addElement(getPropertyBagFor(4));
		}
		else if (contexttype == 6)
		{
			v.addElement(getPropertyBagFor(11));

			if (unit_type != 15 && isTableCellInfoAvailable())
				v.addElement(getPropertyBagFor(14));

			// layout is set only when the cursor is on the layout's own table unit, so that case
			// returns here, adding the font-style bag while the layout is selecting and skipping
			// the unit bags below.
			if (layout != null)
			{
				if (layout.isSelecting())
				{
					v.addElement(getPropertyBagFor(20));
				}

				return v;
			}
		}
		else if (contexttype == 7)
		{
			v.addElement(getPropertyBagFor(13));

			if (isTableCellInfoAvailable())
				v.addElement(getPropertyBagFor(14));
		}
		else if (contexttype == 8)
		{
			v.addElement(getPropertyBagFor(12));

			if (isTableCellInfoAvailable())
				v.addElement(getPropertyBagFor(14));
		}


		// Unit bags: a custom unit (15) adds the font-style bag and its extender bag. A tag unit
		// (6) adds one bag chosen by tag code (5019 gives 16, 5023 gives 18, 5025 gives 17, any
		// other code 19). Type 18 adds the sub-page bag. Anything else ends with the paragraph and
		// text bags.
		if (unit_type == 15)
		{
			v.addElement(getPropertyBagFor(20));

			AgiEditablePropertyBag bag = getCustomUnitPropertyBag();

			if (bag != null)
				v.addElement(bag);

			return v;
		}
		else if (unit_type == 6)
		{
			RTTagUnit tagunit = (RTTagUnit)unit;

			if (tagunit.m_TagCode == 5019)
				v.addElement(getPropertyBagFor(16));
			else if (tagunit.m_TagCode == 5023)
				v.addElement(getPropertyBagFor(18));
			else if (tagunit.m_TagCode == 5025)
				v.addElement(getPropertyBagFor(17));
			else
				v.addElement(getPropertyBagFor(19));
			return v;
		}
		else if (unit_type == 18)
		{
			v.addElement(getPropertyBagFor(15));
			return v;
		}

		v.addElement(getPropertyBagFor(1));
		v.addElement(getPropertyBagFor(2));

		return v;
	}

	/**
	 * Creates each bag on first request and keeps it for the life of the editor, so repeated calls
	 * return the same object. Id 10 and any id outside 0 to 21 give null.
	 */
	public AgiEditablePropertyBag getPropertyBagFor(int id)
	{
		switch (id)
		{
			case 0:
				if (m_PagePropertyBag == null)
					m_PagePropertyBag = new RTPagePropertyBag(this);
				return m_PagePropertyBag;

			case 1:
				if (m_ParagraphPropertyBag == null)
					m_ParagraphPropertyBag = new RTParagraphPropertyBag(this);
				return m_ParagraphPropertyBag;

			case 2:
				if (m_TextPropertyBag == null)
					m_TextPropertyBag = new RTTextPropertyBag(this);
				return m_TextPropertyBag;

			case 3:
				if (m_TablePropertyBag == null)
					m_TablePropertyBag = new RTTablePropertyBag(this);
				return m_TablePropertyBag;

			case 4:
				if (m_TableCellPropertyBag == null)
					m_TableCellPropertyBag = new RTTableCellPropertyBag(this);
				return m_TableCellPropertyBag;

			case 6:
				if (m_ImagePropertyBag == null)
					m_ImagePropertyBag = new RTImagePropertyBag(this);
				return m_ImagePropertyBag;

			case 7:
				if (m_ImageHotspotPropertyBag == null)
					m_ImageHotspotPropertyBag = new RTImageHotspotPropertyBag(this);
				return m_ImageHotspotPropertyBag;

			case 5:
				if (m_LinePropertyBag == null)
					m_LinePropertyBag = new RTLinePropertyBag(this);
				return m_LinePropertyBag;

			case 8:
				if (m_FramesetPropertyBag == null)
					m_FramesetPropertyBag = new RTFramesetPropertyBag(this);
				return m_FramesetPropertyBag;

			case 9:
				if (m_FramePropertyBag == null)
					m_FramePropertyBag = new RTFramePropertyBag(this);
				return m_FramePropertyBag;

			case 11:
				if (m_LayoutPropertyBag == null)
					m_LayoutPropertyBag = new RTLayoutPropertyBag(this);
				return m_LayoutPropertyBag;

			case 12:
				if (m_ViewPropertyBag == null)
					m_ViewPropertyBag = new RTViewPropertyBag(this);
				return m_ViewPropertyBag;

			case 13:
				if (m_TabPanelPropertyBag == null)
					m_TabPanelPropertyBag = new RTTabPanelPropertyBag(this);
				return m_TabPanelPropertyBag;

			case 14:
				if (m_BlockPropertyBag == null)
					m_BlockPropertyBag = new RTBlockPropertyBag(this);
				return m_BlockPropertyBag;

			case 15:
				if (m_SubPagePropertyBag == null)
					m_SubPagePropertyBag = new RTSubPagePropertyBag(this);
				return m_SubPagePropertyBag;

			case 16:
				if (m_AppletPropertyBag == null)
					m_AppletPropertyBag = new RTAppletPropertyBag(this);
				return m_AppletPropertyBag;

			case 17:
				if (m_ActiveXPropertyBag == null)
					m_ActiveXPropertyBag = new RTActiveXPropertyBag(this);
				return m_ActiveXPropertyBag;

			case 18:
				if (m_PlugInPropertyBag == null)
					m_PlugInPropertyBag = new RTPlugInPropertyBag(this);
				return m_PlugInPropertyBag;

			case 19:
				if (m_TagUnitPropertyBag == null)
					m_TagUnitPropertyBag = new RTTagUnitPropertyBag(this);
				return m_TagUnitPropertyBag;

			case 20:
				if (m_FontStylePropertyBag == null)
					m_FontStylePropertyBag = new RTFontStylePropertyBag(this);
				return m_FontStylePropertyBag;

			case 21:
				if (m_TabImagePropertyBag == null)
					m_TabImagePropertyBag = new RTTabImagePropertyBag(this);
				return m_TabImagePropertyBag;

		}
		return null;
	}

	/**
	 * Works in two passes. The first switch handles editor-level codes, and each of them returns
	 * 0, except 1120 with a non-null arg3, which breaks out. The second switch prepares state
	 * (child editor text, the inspector), and then the page runs the command and returns the id
	 * that waitForCommand accepts.
	 */
	public int doCommand(int code, int arg1, int arg2, Object arg3)
	{
		switch (code)
		{
			case 202:

				// Find-again uses the find dialog's own state and does nothing until that dialog
				// has been opened and holds some text.
				if (isFindInfoAvailable())
					m_FindForm.findAgain();
				return 0;

			case 1120:

				// With no argument, the user is asked for a URL. Any exception from new URL for
				// that entry is printed and ends the command without reaching the page.
				if (arg3 == null)
				{
					RTSubPageInfo subpageinfo = new RTSubPageInfo();
					subpageinfo.m_ValueType = 1603;
					String linkurl = launchSubPageURLDialog();
					try { subpageinfo.m_Value = new URL(linkurl); } catch (Exception e) { e.printStackTrace(); return 0; }
					m_Page.doCommand(code, arg1, arg2, subpageinfo);
					return 0;
				}
				break; // run on down for generic support

			case 200001:

			{
				String imageurl;
				// Mode 1 uses the local picker dialog. Other modes first offer the request to
				// listeners as event 16 and take their result, falling back to a plain URL prompt
				// when no listener processed it.
				if (m_Page.m_Mode == 1)
				{
					imageurl = launchImagePickerDialog();
				}
				else
				{
					AgoObjectPickerInfo info = new AgoObjectPickerInfo(null);

					if (fireRTEvent(16,info))
					{
						imageurl = info.getResult();
					}
					else
					{
						imageurl = launchImageURLDialog();
					}
				}
				// doInsertImage ignores a null or empty URL and only returns focus to the view.
				doInsertImage(imageurl);
				return 0;
			}

			case 200002:

			{
				launchFindDialog();
				return 0;
			}

			case 200003:

			{
				String linkurl;
				// Same pattern as image insertion, using event 17 and the link dialogs.
				if (m_Page.m_Mode == 1)
				{
					linkurl = launchLinkPickerDialog();
				}
				else
				{
					AgoObjectPickerInfo info = new AgoObjectPickerInfo(null);

					if (fireRTEvent(17,info))
					{
						linkurl = info.getResult();
					}
					else
					{
						linkurl = launchLinkURLDialog();
					}
				}
				doInsertLink(linkurl);
				return 0;
			}

			case 200004:

			{
				String html;
				// Same pattern, using event 18. Both branches end in the raw-HTML text dialog when
				// no listener answers.
				if (m_Page.m_Mode == 1)
				{
					html = launchRawHTMLDialog();
				}
				else
				{
					AgoObjectPickerInfo info = new AgoObjectPickerInfo(null);

					if (fireRTEvent(18,info))
					{
						html = info.getResult();
					}
					else
					{
						html = launchRawHTMLDialog();
					}
				}
				insertRawHTML(html);
				return 0;
			}

			case 200005:

			// The inspector opens only for writable pages; updateProperties also checks read-only.
			if (canModify())
			{
				launchInspectDialog();
			}
			return 0;

			case 200006:

			{
				// Uses the anchor of the unit at the cursor, not the one under the mouse, and
				// fires event 14 only when there is one.
				m_CurrentAnchor = m_Page.m_CommandHandler.m_Cursor.m_Unit.m_FontStyle.m_Anchor;
				if (m_CurrentAnchor != null)
					fireRTEvent(14,null);

				return 0;
			}

			case 200007:

			// The cursor position is in page coordinates; subtracting the view origin gives view
			// coordinates for the popup. Example: a cursor at (40, 900) with origin (0, 800) shows
			// the menu at (40, 100).
			launchPopupMenu(m_Page.m_CommandHandler.m_CursorX-m_Page.m_ViewOriginX,
							m_Page.m_CommandHandler.m_CursorY-m_Page.m_ViewOriginY);
			return 0;

			case 200008:

			String html = launchRawHTMLDialog();

			if (html != null)
				insertRawHTML(html);

			return 0;

			case 200009:

			fireRTEvent(20, null);

			return 0;

			case 200010:

			fireRTEvent(21, null);

			return 0;

			case 200011:

			launchJavaScriptEditor(null,null);
			return 0;

			case 200012:

			launchStyleSheetEditor();
			return 0;

		}

		switch (code)
		{
			case 1607:
			case 1608:
			case 1611:
			case 1612:

			// Before commands 1607, 1608, 1611 and 1612, text from each child editor that exists
			// is copied back into page info, so the page works with the current script, style
			// sheet and header tags.
			if (m_JavaScriptEditor != null)
				m_Page.m_PageInfo.m_JavaScript = m_JavaScriptEditor.getText();

			if (m_StyleSheetEditor != null)
				m_Page.m_PageInfo.m_EmbeddedStyleSheet = m_StyleSheetEditor.getText();

			if (m_HeaderTagsEditor != null)
				m_Page.m_PageInfo.m_CustomHTML = m_HeaderTagsEditor.getText();

			break;

			case 11001:
			case 11002:

			// 11001 and 11002 open the inspector first when the page is writable, and then still
			// run on the page.
			if (canModify())
			{
				launchInspectDialog();
			}
			break;

		}
		return m_Page.doCommand(code, arg1, arg2, arg3);
	}

    public boolean waitForCommand(int cmdid)
    {
        // Delegates to the page. getContent treats a false result as failure and returns null.
        return m_Page.waitForCommand(cmdid);
    }

	// Determine which commands we don't support as keystrokes
	public boolean isCommandKeyEvent(KeyEvent event)
	{
		// Any key that is not bound to 1101 counts as a command key. That includes keys with no
		// binding at all, because lookupKeyBinding returns 0 for them.
		int command = lookupKeyBinding(event.getKeyCode(), event.getModifiers());

		if (command != 1101)
		{
			return true;
		}

		return false;
	}

	private void acceptPropertyEditorValues()
	{
		if (m_PropertyEditorHelper != null)
			m_PropertyEditorHelper.acceptValues();
	}

	public void focusGained(FocusEvent e)
	{
		// Pending inspector edits are applied first, then command 904 is awaited so the page state
		// is current before updateProperties refreshes the inspector; listeners are told last.
		acceptPropertyEditorValues();

		int cmdid = doCommand(904, 0, 0, null);
		waitForCommand(cmdid);

		updateProperties(false, false);

		fireUserFocusEvent(e);
	}

	public void focusLost(FocusEvent e)
	{
		// Ends early once doFinalCleanup has set m_Page to null. Command 905 is sent without
		// waiting.
		if (m_Page == null)
			return;

		doCommand(905, 0, 0, null);
		fireUserFocusEvent(e);
	}

	public void mouseClicked(MouseEvent e)
	{
		if (m_DesignMode)
			return;

		// On a read-only page a click only follows the anchor that mouseMoved last recorded; there
		// is no editing and no redispatch.
		if (m_Page.m_ReadOnly)
		{
			if (m_CurrentAnchor != null)
			{
				fireRTEvent(14,null);
			}

			return;
		}

		// Double clicks over object type 4 from detectObject do nothing more, not even the
		// redispatch. Otherwise raw HTML opens its edit dialog and programmable units fire event
		// 20, and both can happen on one click.
		if (e.getClickCount() == 2)
		{
			int x = e.getX() + m_Page.m_ViewOriginX;
			int y = e.getY() + m_Page.m_ViewOriginY;
			int type = m_Page.detectObject(x,y);

			if (type == 4)
				return;

			if (isRawHTMLAvailable())
			{
				launchEditRawHTMLDialog();
			}

			if (isEventInvokerAvailable())
			{
				fireRTEvent(20, null);
			}
		}

		fireUserMouseEvent(e);
	}

	public boolean isEventInvokerAvailable()
	{
		// Custom units always qualify; images qualify only when marked programmable.
		if (isCustomUnitAvailable())
			return true;
		
		if (isImageInfoAvailable())
		{
			RTImageInfo info = getImageInfo();

			return info.m_Programmable;
		}

		return false;
	}

	public void launchEditRawHTMLDialog()
	{
		// Seeds the shared text dialog with the current raw HTML. Cancelling yields null and
		// leaves the page alone; otherwise the edited text goes to the page as command 1342.
		if (m_TextValueDialog == null)
			m_TextValueDialog = new AgfTextValueDialog();

		m_TextValueDialog.init("TEXT", getRawHTML(),null);

		String html = (String)AgaDialog.showFormModally(AtHelper.getWindow(this),
				m_TextValueDialog, RTResources.getString(43));

		if (html == null)
			return;

		doCommand(1342, 0, 0, html);
	}

    private boolean m_shouldPop = false; // set when the press was a popup trigger

    /**
     * Old-style modifier masks: 1 and 2 equal InputEvent.SHIFT_MASK and CTRL_MASK, the values
     * getModifiers reports and the key bindings are stored with.
     */
    private static final int CTRL = 2;
    private static final int SHFT = 1;
    private static final int C_SH = CTRL | SHFT;
    private static final int NONE = 0;

	public void mousePressed(MouseEvent e)
	{
		if (m_DesignMode)
			return;

		// When the press is the popup trigger, no page command is sent; mouseReleased sees
		// m_shouldPop and shows the menu.
		if (e.isPopupTrigger())
		{
			m_shouldPop = true;
			return;
		}

		// A press while the page lacks focus first applies pending inspector edits, as focusGained
		// does.
		if (!m_Page.hasFocus())
			acceptPropertyEditorValues();
		
		// A double click when the unit type is 1 sends command 301 instead of the normal press,
		// and skips the redispatch.
		if (e.getClickCount() == 2 && getUnitType() == 1)
		{
			doCommand(301, 0, 0, null);

			return;
		}
		
		// View coordinates become page coordinates by adding the scroll origin. Example: a press
		// at (10, 20) with origin (0, 300) reaches the page as (10, 320).
		int x = e.getX() + m_Page.m_ViewOriginX;
		int y = e.getY() + m_Page.m_ViewOriginY;

		requestFocus();

        doCommand(2001, x, y, e);

		fireUserMouseEvent(e);
	}

	public void mouseDragged(MouseEvent e)
	{
		if (m_DesignMode)
			return;

        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
            return;  // Don't drag-select with the right button.

		// The position is kept in view coordinates and converted when used, so onIdle can replay
		// it with whatever origin is current.
		m_Dragging = true;
		m_DraggingX = e.getX();
		m_DraggingY = e.getY();

		doMouseDrag(); // drag now, don't wait for onIdle

		fireUserMouseMotionEvent(e);
	}

	public void doMouseDrag()
	{
		// y is clamped to 0, so a drag above the top never sends a negative page y; x is not
		// clamped.
		int x = m_DraggingX + m_Page.m_ViewOriginX;
		int y = m_DraggingY + m_Page.m_ViewOriginY;
		if (y < 0) y = 0;

		doCommand(2002, x, y, null);
	}

	public void mouseReleased(MouseEvent e)
	{
        try
        {
			// Cleared first, before the design-mode return, so onIdle stops replaying drags after
			// every release.
			m_Dragging = false;

			if (m_DesignMode)
				return;

			int x = e.getX() + m_Page.m_ViewOriginX;
			int y = e.getY() + m_Page.m_ViewOriginY;

            // CTRL here is the old-style mask 2, so a release with Ctrl held sends 2004 instead of
            // 2003. Either command is awaited before the popup decision.
            if ((e.getModifiers() & CTRL) != 0)
            {
                waitForCommand(doCommand(2004, x, y, null));
            }
			else
				waitForCommand(doCommand(2003, x, y, null));

			// Either source counts as a trigger: the release itself, or a press recorded in
			// m_shouldPop. Command 2006 goes to the page before the menu is chosen from the cursor
			// unit.
			if (e.isPopupTrigger() || m_shouldPop)
			{
				doCommand(2006,0,0,null);

				launchPopupMenu(e.getX(), e.getY());

                m_shouldPop = false;

				return; // no user mouse event after a popup
			}
        }
        finally
        {
        // The two onIdle passes run on every exit, including the design-mode and popup returns and
        // any exception.
        m_Page.onIdle();
        m_Page.onIdle();
        }

		fireUserMouseEvent(e);
	}

	/**
	 * Takes view coordinates and waits for the command. drop uses this with doMouseDown to place
	 * the insertion point.
	 */
	private void doMouseUp(int x, int y)
	{
		waitForCommand(doCommand(2003,x+m_Page.m_ViewOriginX,y+m_Page.m_ViewOriginY,null));
	}

	private void doMouseDown(int x, int y)
	{
		waitForCommand(doCommand(2001,x+m_Page.m_ViewOriginX,y+m_Page.m_ViewOriginY,null));
	}

	public void mouseEntered(MouseEvent e)
	{
		if (m_DesignMode)
			return;

		fireUserMouseEvent(e);
	}

	public void mouseExited(MouseEvent e)
	{
		if (m_DesignMode)
			return;

		fireUserMouseEvent(e);
	}

	public void mouseMoved(MouseEvent e)
	{
		if (m_DesignMode)
			return;

		int x = e.getX() + m_Page.m_ViewOriginX;
		int y = e.getY() + m_Page.m_ViewOriginY;
		// Chooses a cursor from the object type that detectObject reports, and tracks the anchor
		// under the mouse. Event 13 fires when the anchor changes to a different non-null object
		// (compared by reference) and again when the mouse leaves all anchors. Example: moving
		// from link A onto plain text fires 13 once on entering A and once on leaving it.
		int type = m_Page.detectObject(x,y);
		String old_anchor = m_CurrentAnchor;

		switch (type)
		{
			case 1:

			int unit_type = m_Page.m_CommandHandler.m_DetectedUnit.m_Type;

			if (m_Page.m_CommandHandler.m_DetectedUnit.m_FontStyle.m_Anchor != null)
			{
				setViewCursor(12);

				if (m_CurrentAnchor != m_Page.m_CommandHandler.m_DetectedUnit.m_FontStyle.m_Anchor)
				{
					m_CurrentAnchor = m_Page.m_CommandHandler.m_DetectedUnit.m_FontStyle.m_Anchor;
					fireRTEvent(13,null);
				}
			}
			else
				m_CurrentAnchor = null;

			// Images and frames compute their cursor from the page position; selectable boxes get
			// cursor id 0 and other units id 2.
			if (m_Page.m_CommandHandler.m_DetectedUnit.isSelectableBox())
				setViewCursor(0);
			else if (unit_type == 4)
				setViewCursor(((RTImageUnit)m_Page.m_CommandHandler.m_DetectedUnit).detectCursorType(x,y));
			else if (unit_type == 9)
				setViewCursor(((RTFrameUnit)m_Page.m_CommandHandler.m_DetectedUnit).detectCursorType(x,y));
			else
				setViewCursor(2);
			break;

			case 2:

			setViewCursor(10);

			break;

			case 3:
			setViewCursor(0);
			break;

			case 4:
			setViewCursor(0);
			break;

			case 5:
			setViewCursor(m_Page.m_CommandHandler.m_DetectedContainer.getCursor());
			break;

			case 6:
			setViewCursor(getResizeCursor(m_Page.m_CommandHandler.m_DetectedResizer));
			break;

			default:
			setViewCursor(0);
			break;

		}

		// Only hits of type 1 can hold an anchor.
		if (type != 1)
			m_CurrentAnchor = null;

		if (old_anchor != null && m_CurrentAnchor == null)
			fireRTEvent(13,null);

		fireUserMouseMotionEvent(e);
	}

	private int getResizeCursor(int rs)
	{
		// Maps resizer codes 1 to 8 one-to-one onto cursor ids 4 to 11 for setViewCursor; any
		// other code gives cursor 0.
		switch (rs)
		{
			case 1:
			return 6;
			case 2:
			return 8;
			case 3:
			return 7;
			case 4:
			return 11;
			case 5:
			return 5;
			case 6:
			return 9;
			case 7:
			return 4;
			case 8:
			return 10;
		}
		return 0;
	}

	private void setViewCursor(int cursor)
	{
		// Leave the wait cursor in place
		if (getView().getCursor() == Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR))
			return;

		// The wait-cursor check compares by identity, which works because
		// Cursor.getPredefinedCursor returns a shared instance.
		AtHelper.setCursor(getView(), cursor);
	}

	// Preprocess KeyEvents
	// Return true here when a command fires so keyPressed() is not reached
	public boolean preprocessKeyEvent(KeyEvent event)
	{
		// Example: Space with no modifiers is bound to 1102, so its KEY_PRESSED runs 1102 and sets
		// m_KeyHandled, and the KEY_TYPED for ' ' is swallowed instead of reaching keyTyped as
		// command 1101. KEY_RELEASED clears the flag. Only events from the view are examined, and
		// unbound keys pass to the superclass unchanged.
		int id = event.getID();

		// Ignore events we don't care about
		if (event.getComponent() != getView())
			return super.preprocessKeyEvent(event);

		// Handle KEY_PRESSED
		if (id == KeyEvent.KEY_PRESSED)
		{
			int command = lookupKeyBinding(event.getKeyCode(), event.getModifiers());

			if (command != 0)
			{
				commandKeyPressed(event, command);

				m_KeyHandled = true;
				return true; // consumed now
			}

			m_KeyHandled = false;
		}
		else if (id == KeyEvent.KEY_TYPED)
		{
			// Skip the KEY_TYPED that follows a handled KEY_PRESSED
			if (m_KeyHandled)
				return true;

			m_KeyHandled = false;
		}
		else if (id == KeyEvent.KEY_RELEASED)
		{
			m_KeyHandled = false;
		}

		return super.preprocessKeyEvent(event);
	}

	public void requestSave()
	{
		// Fires event 11 to the private listeners and releases the event object after they return.
		RTEvent rtevent = RTEvent.newEvent(11);
		firePrivateEvent(rtevent);
		rtevent.release();
	}

	// Handle KEY_PRESSED commands
	public void commandKeyPressed(KeyEvent e, int command)
	{
		// Command 9999 hands the raw key to the private listeners as an RTEvent. Any other nonzero
		// command goes to doCommand with the key code as arg1 and the modifier mask as arg2. 9999
		// has no default binding and can be set with setKeyBinding.
		int key = e.getKeyCode();
		char keychar = e.getKeyChar();
		int modifiers = e.getModifiers();

		if (e.getComponent() != getView())
			return;

		if (command == 9999)
		{
			RTEvent rtevent = RTEvent.newEvent(e);
			firePrivateEvent(rtevent);
			rtevent.release();
		}
		else if (command != 0)
		{
			doCommand(command,key,modifiers,null);
		}
	}

	public void keyPressed(KeyEvent e)
	{
		fireUserKeyEvent(e);
	}

	public void keyReleased(KeyEvent e)
	{
		fireUserKeyEvent(e);
	}

	// Handle KEY_TYPED
	public void keyTyped(KeyEvent e)
	{
		// Control characters such as Enter, Tab and Backspace are skipped here; they act only
		// through their KEY_PRESSED bindings. Printable characters go to the page as command 1101
		// with the character as arg1.
		int key = e.getKeyCode();
		char keychar = e.getKeyChar();
		int modifiers = e.getModifiers();

		// control chars aren't really chars...
		if (Character.isISOControl(keychar))
			return; // handled in commandKeyPressed() if anywhere

		doCommand(1101, keychar, modifiers, null);

		fireUserKeyEvent(e);
	}

	public void actionPerformed(ActionEvent e)
	{
		String command_string = e.getActionCommand();

		// Three action-string forms are routed to the script editor. "window.x" and "form.x" name
		// the object and event; for example "window.onLoad" gives selection "window" and event
		// "onLoad". A string starting with "on" is an event of the cursor unit, named by its DOM
		// name. Anything else is looked up in m_MenuCommands, and unknown strings map to 0 and are
		// ignored.
		if (command_string.startsWith("window."))
		{
			launchJavaScriptEditor("window", command_string.substring(7));
		}
		else if (command_string.startsWith("form."))
		{
			launchJavaScriptEditor("form", command_string.substring(5));
		}
		else if (command_string.startsWith("on"))
		{
			String name = m_Page.m_CommandHandler.m_Cursor.m_Unit.getDOMName();

			String protostring = null;

			launchJavaScriptEditor(name, command_string);

			return;
		}

		// Handle menu commands
		int command_id = lookupMenuCommand(command_string);

		if (command_id != 0)
			doCommand(command_id,0,0,null);
	}

    public void onPaintView(Graphics graphics)
    {
        // Painting is delegated entirely to the page.
        m_Page.redraw(graphics);
    }

	public void onResizeView(int width, int height)
	{
		// Widths of zero or less are ignored. While the page has no view height yet, both scroll
		// bars are updated before command 902 passes the new size, and that command is awaited.
		if (width <= 0)
			return;

		if (m_Page.m_ViewHeight == 0)
		{
			updateHScrollBar();
			updateVScrollBar();
		}

		waitForCommand(doCommand(902, width, height, null));
	}

	public int getContentWidth()
	{
		return m_Page.m_Width;
	}

	public int getContentHeight()
	{
		return m_Page.m_Height;
	}

	public void onHScroll(int pos)
	{
		// Ignored when the content is narrower than the view. Otherwise command 901 moves the
		// origin and keeps the vertical position unchanged.
		if (m_Page.m_Width < getViewWidth())
			return;

		doCommand(901, pos, m_Page.m_ViewOriginY, null);
	}

	public void onVScroll(int pos)
	{
		// Same rule vertically: content shorter than the view does not scroll, and the horizontal
		// position is kept.
		if (m_Page.m_Height < getViewHeight())
			return;

		doCommand(901, m_Page.m_ViewOriginX, pos, null);
	}

	// This handles events from the page
	public void onPageEvent(RTPage page, RTEvent event)
	{
		// Events from this editor's own page first copy page.m_ValueString, which getContent then
		// reads. Other pages go to onSubPageChanged without that copy. Types 2, 6, 256, 9 and 10
		// are dispatched; other types stop here.
		if (page != m_Page)
		{
			onSubPageChanged(page, event);
			return;
		}

		m_ValueString = page.m_ValueString;

		switch (event.m_Type)
		{
			case 2:
				onPageChanged(event);
				break;

			case 6:
				onPageSaved(event);
				break;

			case 256:
				onImageChanged(event);
				break;

			case 9:
				onComponentChanged(event);
				break;

			case 10:
				onIdle(event);
				break;

			default:
				break;

		}
	}

	private void onSubPageChanged(RTPage page, RTEvent event)
	{
		if (page == m_JavaScriptPage || page == m_StyleSheetPage || page == m_HeaderTagsPage)
		{
			// Fires event 23 when a child page has undo history while the main page has none,
			// because hasModified looks only at the main page's undo stack. The refresh methods
			// clear the child's undo, so loading text does not trigger this.
			if (page.m_CommandHandler.m_OpStack.getUndoStackSize() != 0
				&& m_Page.m_CommandHandler.m_OpStack.getUndoStackSize() == 0)
			{
				RTEvent evt = RTEvent.newEvent(23);

				firePrivateEvent(evt);

				evt.release();
			}
		}
	}

	private void onPageChanged(RTEvent event)
	{
		// Property bits accumulate until the next onIdle. View-change bit 4 updates the horizontal
		// scroll bar and bit 8 the vertical one.
		m_PropertyChanges |= event.m_PropertyChanges;

		if ((event.m_ViewChanges&4) != 0)
			updateHScrollBar();

		if ((event.m_ViewChanges&8) != 0)
			updateVScrollBar();
	}

	private void onPageSaved(RTEvent event)
	{
		// Save events are passed straight through to the private listeners, as image events are in
		// onImageChanged.
		firePrivateEvent(event);
	}

	private void onComponentChanged(RTEvent event)
	{
		// Applies the page's requests for embedded AWT components to the view (1 add, 2 remove, 3
		// reshape to the Rectangle in m_ComponentArg, 4 hide, 5 show), then passes the event on.
		switch (event.m_ComponentCommand)
		{
			case 1:
				getView().add(event.m_Component);
				break;

			case 2:
				getView().remove(event.m_Component);
				break;

			case 3:
				Rectangle rect = (Rectangle)event.m_ComponentArg;
				event.m_Component.reshape(rect.x, rect.y, rect.width, rect.height);
				break;

			case 4:
				event.m_Component.setVisible(false);
				break;

			case 5:
				event.m_Component.setVisible(true);
				break;

		}

		firePrivateEvent(event);
	}

	private void onImageChanged(RTEvent event)
	{
		firePrivateEvent(event);
	}

	/**
	 * Order: replay any drag, flag a reload if the page's bag counter changed, stamp the
	 * accumulated bits onto the event, hand the event to the parent editor and the listeners,
	 * refresh the inspector in page mode 2 when anything changed, then clear the bits and remember
	 * the counter. Listeners therefore see this cycle's bits both in the event and through
	 * hasPropertyBagChanged.
	 */
	private void onIdle(RTEvent event)
	{
		if (m_Dragging)
			doMouseDrag();

		if (m_Page.m_PropertyBags != m_LastPropertyBags)
			m_PropertyChanges |= 0x10000000;

		event.m_PropertyChanges = m_PropertyChanges;
		if (m_ParentEditor != null)
			m_ParentEditor.onPageEvent(m_Page, event);

		firePrivateEvent(event);

		if (m_PropertyChanges != 0 && m_Page.m_Mode == 2)
		{
			updateProperties(false,false);
		}

		m_PropertyChanges = 0;

		m_LastPropertyBags = m_Page.m_PropertyBags;
	}

	public void clearUndo()
	{
		waitForCommand(doCommand(1503, 0,0,null));
	}

	// argument object could mutate upon firing (e.g., a request event)
	public boolean fireRTEvent(int id, Object arg)
	{
		// Returns whether a listener processed the event. arg stays the caller's object, so
		// results written into it, such as an AgoObjectPickerInfo result, are read after this
		// returns.
		boolean processed = false;
		RTEvent rtevent = RTEvent.newEvent(id);
		rtevent.m_Arg = arg;
		processed = firePrivateEvent(rtevent);
		rtevent.release();

		return processed;

	}

	// Key Bindings
	public void setKeyBinding(int key, int modifiers, int command)
	{
		// Removes the first existing binding for the exact key and modifiers, then appends the new
		// one.
		removeKeyBinding(key, modifiers); // if any
		addKeyBinding(key, modifiers, command);
	}

	public int removeKeyBinding(int key, int modifiers)
	{
		// Linear search for an exact key and modifier match. Returns the command removed, or 0
		// when nothing matched.
		for (RTKeyBinding binding = (RTKeyBinding)m_KeyBindings.first;
				binding != null; binding = (RTKeyBinding)binding.next)
		{
			if (binding.m_Key == key && binding.m_Modifiers == modifiers)
			{
				int command = binding.m_Command;
				m_KeyBindings.removeElement(binding);
				return command;
			}
		}

		return 0;
	}

	public int lookupKeyBinding(int key, int modifiers)
	{
		// Modifiers must match exactly. Ctrl+Left (mask 2) finds command 3, but Ctrl+Alt+Left adds
		// the Alt mask 8, finds nothing and returns 0.
		for (RTKeyBinding binding = (RTKeyBinding)m_KeyBindings.first;
				binding != null; binding = (RTKeyBinding)binding.next)
		{
			if (binding.m_Key == key && binding.m_Modifiers == modifiers)
				return binding.m_Command;
		}

		return 0;
	}

	private void initKeyBindings()
	{
		// Navigation keys use commands 1 to 16, with Ctrl adding 2 within each group of four. The
		// Shift variants repeat that layout offset by 100, so Ctrl+Shift+Left is 103. Letter
		// shortcuts go through getLocaleKey and getLocaleKeyMask so they follow the localized key
		// map.
		addKeyBinding(KeyEvent.VK_LEFT,NONE,1);
		addKeyBinding(KeyEvent.VK_RIGHT,NONE,2);
		addKeyBinding(KeyEvent.VK_LEFT,CTRL,3);
		addKeyBinding(KeyEvent.VK_RIGHT,CTRL,4);

		addKeyBinding(KeyEvent.VK_UP,NONE,5);
		addKeyBinding(KeyEvent.VK_DOWN,NONE,6);
		addKeyBinding(KeyEvent.VK_UP,CTRL,7);
		addKeyBinding(KeyEvent.VK_DOWN,CTRL,8);

		addKeyBinding(KeyEvent.VK_HOME,NONE,9);
		addKeyBinding(KeyEvent.VK_END,NONE,10);
		addKeyBinding(KeyEvent.VK_HOME,CTRL,11);
		addKeyBinding(KeyEvent.VK_END,CTRL,12);

		addKeyBinding(KeyEvent.VK_PAGE_UP,NONE,13);
		addKeyBinding(KeyEvent.VK_PAGE_DOWN,NONE,14);
		addKeyBinding(KeyEvent.VK_PAGE_UP,CTRL,15);
		addKeyBinding(KeyEvent.VK_PAGE_DOWN,CTRL,16);

		///////////////////////////////////////////////////////////////////

		addKeyBinding(KeyEvent.VK_LEFT,SHFT,101);
		addKeyBinding(KeyEvent.VK_RIGHT,SHFT,102);
		addKeyBinding(KeyEvent.VK_LEFT,C_SH,103);
		addKeyBinding(KeyEvent.VK_RIGHT,C_SH,104);

		addKeyBinding(KeyEvent.VK_UP,SHFT,105);
		addKeyBinding(KeyEvent.VK_DOWN,SHFT,106);
		addKeyBinding(KeyEvent.VK_UP,C_SH,107);
		addKeyBinding(KeyEvent.VK_DOWN,C_SH,108);

		addKeyBinding(KeyEvent.VK_HOME,SHFT,109);
		addKeyBinding(KeyEvent.VK_END,SHFT,110);
		addKeyBinding(KeyEvent.VK_HOME,C_SH,111);
		addKeyBinding(KeyEvent.VK_END,C_SH,112);

		addKeyBinding(KeyEvent.VK_PAGE_UP,SHFT,113);
		addKeyBinding(KeyEvent.VK_PAGE_DOWN,SHFT,114);
		addKeyBinding(KeyEvent.VK_PAGE_UP,C_SH,115);
		addKeyBinding(KeyEvent.VK_PAGE_DOWN,C_SH,116);

		///////////////////////////////////////////////////////////////////

		addKeyBinding(KeyEvent.VK_SPACE,NONE,1102);
		// Because Space and Shift+Space are bound, plain spaces never arrive as typed characters.
		// Ctrl+Space gets 1345, the command of the popup item with the Space shortcut.
		addKeyBinding(KeyEvent.VK_SPACE,SHFT,1102);
        addKeyBinding(KeyEvent.VK_SPACE,CTRL,1345);

		addKeyBinding(KeyEvent.VK_ENTER,NONE,1103);
		addKeyBinding(KeyEvent.VK_ENTER,SHFT,1132);

		addKeyBinding(KeyEvent.VK_BACK_SPACE,NONE,1203);
		addKeyBinding(KeyEvent.VK_BACK_SPACE,SHFT,1203);
		addKeyBinding(KeyEvent.VK_DELETE,NONE,1201);
		addKeyBinding(KeyEvent.VK_DELETE,SHFT,1201);
		addKeyBinding(KeyEvent.VK_DELETE,CTRL,1204);
		addKeyBinding(KeyEvent.VK_DELETE,C_SH,1202);
		addKeyBinding(KeyEvent.VK_BACK_SPACE,CTRL,1205);

		///////////////////////////////////////////////////////////////////

		addKeyBinding(getLocaleKey(KeyEvent.VK_X), getLocaleKeyMask(KeyEvent.VK_X), 1401);
		addKeyBinding(getLocaleKey(KeyEvent.VK_C), getLocaleKeyMask(KeyEvent.VK_C), 1402);
		addKeyBinding(getLocaleKey(KeyEvent.VK_V), getLocaleKeyMask(KeyEvent.VK_V), 1403);

		addKeyBinding(getLocaleKey(KeyEvent.VK_Z), getLocaleKeyMask(KeyEvent.VK_Z), 1506);
		addKeyBinding(getLocaleKey(KeyEvent.VK_Y), getLocaleKeyMask(KeyEvent.VK_Y), 1507);

		addKeyBinding(KeyEvent.VK_TAB, NONE, 1115);
		addKeyBinding(KeyEvent.VK_TAB, SHFT, 1116);

		addKeyBinding(getLocaleKey(KeyEvent.VK_F), getLocaleKeyMask(KeyEvent.VK_F), 200002);
		addKeyBinding(KeyEvent.VK_F3, NONE, 202);
		addKeyBinding(KeyEvent.VK_F4, NONE, 200005);

		addKeyBinding(getLocaleKey(KeyEvent.VK_B), getLocaleKeyMask(KeyEvent.VK_B), 1311);
		addKeyBinding(getLocaleKey(KeyEvent.VK_I), getLocaleKeyMask(KeyEvent.VK_I), 1312);
		addKeyBinding(getLocaleKey(KeyEvent.VK_U), getLocaleKeyMask(KeyEvent.VK_U), 1313);
	}

	private void addKeyBinding(int key, int modifiers, int command)
	{
		// Appends to the list, so for a duplicated key and modifier pair the earlier binding wins
		// in lookup.
		m_KeyBindings.addElement(new RTKeyBinding(key, modifiers, command));
	}

	/**
	 * Maps a US letter to the letter at the same position in resource string 107. us_vkey equals
	 * its letter because VK_A to VK_Z are the ASCII capitals, so the VK_A terms cancel. Example:
	 * VK_F is at index 7 of US_KEYMAP, so the eighth resource character, upper-cased, is returned
	 * as the key code. Only letters in US_KEYMAP work; any other letter gives index -1 and charAt
	 * throws.
	 */
	public int getLocaleKey(int us_vkey)
	{
		String local_keymap = RTResources.getString(107); // localize...
		char c = (char)(KeyEvent.VK_A + us_vkey - KeyEvent.VK_A);
		int n = US_KEYMAP.indexOf(c);
		char localc = Character.toUpperCase(local_keymap.charAt(n));
		int locale_key = KeyEvent.VK_A + ((int)localc - KeyEvent.VK_A);
		return locale_key;
	}

	// Ctrl, or Ctrl+Shift when the local equivalent is lowercase
	public int getLocaleKeyMask(int us_vkey)
	{
		String local_keymap = RTResources.getString(107);

		char c = (char)(KeyEvent.VK_A + us_vkey - KeyEvent.VK_A);
		int n = US_KEYMAP.indexOf(c);

		// Reads the resource character before any upper-casing, unlike getLocaleKey, because its
		// case is what decides the mask.
		char localc = local_keymap.charAt(n);

		if (Character.isUpperCase(localc))
			return CTRL;

		return C_SH;
	}

	/**
	 * Positions here index the localized key map, so resource string 107 must be at least as long
	 * as this string.
	 */
	private static final String US_KEYMAP = "XCVZYSTFGBIU";


	// Popup and Menu Commands

	private boolean canMakeProgrammable()
	{
		return m_Page.m_CommandHandler.canMakeProgrammable();
	}

	private boolean canModify()
	{
		// Writable means the page's m_ReadOnly flag is clear; the menus, the inspector and several
		// commands depend on this check.
		return !m_Page.m_ReadOnly;
	}

	private boolean canPaste()
	{
		// True for the editor's own RTTransferable or for any content that offers a plain string
		// flavor; an empty clipboard gives false.
		Transferable transferable = AtClipboard.getSystemClipboard().getContents(this);

		if (transferable == null)
			return false;

		if (transferable instanceof RTTransferable)
			return true;

		return transferable.isDataFlavorSupported(DataFlavor.stringFlavor);
	}

	private void initPopupMenus()
	{
		// Each menu is built once and added to the view so it can be shown there.
		initDefaultPopupMenu();
		initTablePopupMenu();
		initImagePopupMenu();
		initFramePopupMenu();
		initScriptPopupMenu();
		initLinePopupMenu();
		initControlPopupMenu();
		initViewPopupMenu();
		initTabPanelPopupMenu();

		// Default popup
		m_PopupMenu = m_DefaultPopupMenu;
	}

	private void initDefaultPopupMenu()
	{
		// Labels come from resource ids. The item for label 67 exists only when the environment's
		// env mode is 0.
		PopupMenu menu = new PopupMenu("Edit");

		addMenuItem(menu, 13, 200005);

		if (m_Environment.getEnvMode() == 0)
			addMenuItem(menu, 67, 200009);

		menu.addSeparator();

		addMenuItem(menu, 14, 1401, getLocaleKey(KeyEvent.VK_X));
		addMenuItem(menu, 15, 1402, getLocaleKey(KeyEvent.VK_C));
		addMenuItem(menu, 16, 1406, getLocaleKey(KeyEvent.VK_V));

		addMenuItem(menu, 19, 1501, getLocaleKey(KeyEvent.VK_Z));
		addMenuItem(menu, 20, 1502, getLocaleKey(KeyEvent.VK_Y));

		// In the five-argument form, the action string (resource 22) becomes both the item's text
		// and its command, so label id 21 is used only later by setMenuItemLabel.
		addMenuItem(menu, 21, 200002,
							getLocaleKey(KeyEvent.VK_F), 22);

		menu.addSeparator();

		addMenuItem(menu, 23, 1343);
		addMenuItem(menu, 24, 1345, KeyEvent.VK_SPACE);

		// "Follow link": fires a link-selected event when the cursor is on an anchor
		addMenuItem(menu, 25, 200006);

		getView().add(menu);
		m_DefaultPopupMenu = menu;
	}

	private void addCommonInsertMenuItems(PopupMenu menu)
	{
		addMenuItem(menu, 26, 200008);
		addMenuItem(menu, 116, 1121);
		addMenuItem(menu, 117, 1122);
		addMenuItem(menu, 119, 1123);
		addMenuItem(menu, 118, 1120);
	}

	private void updateDefaultPopupMenu()
	{
		// Items are matched by their label text, so each call must use the label id the item was
		// created with. Ids 14 and 23 need a selection and write access, 15 needs only a
		// selection, 16 needs write access and a pastable clipboard, and 25 needs an anchor
		// recorded by mouseMoved or command 200006.
		int selection_type = getSelectionType();
		boolean can_cut = (selection_type != 0);
		boolean can_modify = canModify();
		boolean can_make_progr = canMakeProgrammable();

		setMenuItemEnableFlag(m_DefaultPopupMenu, 13, can_modify);

		setMenuItemEnableFlag(m_DefaultPopupMenu, 14, can_cut && can_modify);

		setMenuItemEnableFlag(m_DefaultPopupMenu, 15, can_cut);

		setMenuItemEnableFlag(m_DefaultPopupMenu, 16, can_modify && canPaste());
		
		setMenuItemEnableFlag(m_DefaultPopupMenu, 19, canUndo() && can_modify);
		
		setMenuItemEnableFlag(m_DefaultPopupMenu, 20, canRedo() && can_modify);

		setMenuItemEnableFlag(m_DefaultPopupMenu, 23, can_cut && can_modify);

		setMenuItemEnableFlag(m_DefaultPopupMenu, 24, can_modify);

		setMenuItemEnableFlag(m_DefaultPopupMenu, 25, m_CurrentAnchor != null);

		// The find item's text changes to resource 21 when the page is writable and 22 when it is
		// read-only. The item is located by its action command, resource 22, which never changes.
		int find_label_id = (can_modify ? 21 : 22);
		setMenuItemLabel(m_DefaultPopupMenu, find_label_id, 22);
	}

	private void initScriptPopupMenu()
	{
		// Used when the page is in mode 3; it holds only the edit and undo items.
		PopupMenu menu = new PopupMenu("Script");

		addMenuItem(menu, 14, 1401, getLocaleKey(KeyEvent.VK_X));
		addMenuItem(menu, 15, 1402, getLocaleKey(KeyEvent.VK_C));
		addMenuItem(menu, 16, 1407, getLocaleKey(KeyEvent.VK_V));

		addMenuItem(menu, 19, 1501, getLocaleKey(KeyEvent.VK_Z));
		addMenuItem(menu, 20, 1502, getLocaleKey(KeyEvent.VK_Y));

		getView().add(menu);
		m_ScriptPopupMenu = menu;
	}

	private void updateScriptPopupMenu()
	{
		int selection_type = getSelectionType();
		boolean can_cut = (selection_type != 0);
		boolean can_modify = canModify();

		setMenuItemEnableFlag(m_ScriptPopupMenu, 14, can_cut && can_modify);
		setMenuItemEnableFlag(m_ScriptPopupMenu, 15, can_cut);
		setMenuItemEnableFlag(m_ScriptPopupMenu, 16, can_modify && canPaste());

		setMenuItemEnableFlag(m_ScriptPopupMenu, 19, canUndo() && can_modify);
		setMenuItemEnableFlag(m_ScriptPopupMenu, 20, canRedo() && can_modify);
	}

	private void initTablePopupMenu()
	{
		PopupMenu menu = new PopupMenu("Table");

		addMenuItem(menu, 13, 200005);

		if (m_Environment.getEnvMode() == 0)
			addMenuItem(menu, 67, 200009);

		menu.addSeparator();

		addMenuItem(menu, 14, 1401, getLocaleKey(KeyEvent.VK_X));
		addMenuItem(menu, 15, 1402, getLocaleKey(KeyEvent.VK_C));
		addMenuItem(menu, 16, 1406, getLocaleKey(KeyEvent.VK_V));

		addMenuItem(menu, 19, 1501, getLocaleKey(KeyEvent.VK_Z));
		addMenuItem(menu, 20, 1502, getLocaleKey(KeyEvent.VK_Y));

		addMenuItem(menu, 21, 200002,
							getLocaleKey(KeyEvent.VK_F), 22);

		menu.addSeparator();

		addMenuItem(menu, 23, 1343);
		addMenuItem(menu, 24, 1345, KeyEvent.VK_SPACE);
		addMenuItem(menu, 25, 200006);

		menu.addSeparator();

		addMenuItem(menu, 30, 1364);
		addMenuItem(menu, 31, 1365);
		addMenuItem(menu, 32, 1321);
		addMenuItem(menu, 33, 1322);
		addMenuItem(menu, 34, 1323);
		addMenuItem(menu, 35, 1324);
		addMenuItem(menu, 36, 1338);
		addMenuItem(menu, 37, 1341);

		getView().add(menu);
		m_TablePopupMenu = menu;
	}

	private void updateTablePopupMenu()
	{
		int selection_type = getSelectionType();
		boolean can_cut = (selection_type != 0);
		boolean can_change_table = (selection_type == 0);
		boolean can_modify = canModify();
		boolean can_make_progr = canMakeProgrammable();

		// Returns before changing anything when the cursor has no table info. Structure items need
		// no selection (type 0) and write access; 34 and 35 also need more than one row or column.
		// Example: a table with one row and three columns enables 35 but not 34.
		RTTableInfo table_info = m_Page.m_CommandHandler.getTableProperties();

		if (table_info == null)
			return;

		setMenuItemEnableFlag(m_TablePopupMenu, 13, can_modify);
		setMenuItemEnableFlag(m_TablePopupMenu, 14, can_cut && can_modify);
		setMenuItemEnableFlag(m_TablePopupMenu, 15, can_cut);

		setMenuItemEnableFlag(m_TablePopupMenu, 16, can_modify && canPaste());

		setMenuItemEnableFlag(m_TablePopupMenu, 23, can_cut & can_modify);

		setMenuItemEnableFlag(m_TablePopupMenu, 19, canUndo() && can_modify);
		setMenuItemEnableFlag(m_TablePopupMenu, 20, canRedo() && can_modify);

		setMenuItemEnableFlag(m_TablePopupMenu, 23, can_modify);
		setMenuItemEnableFlag(m_TablePopupMenu, 24, can_modify);

		setMenuItemEnableFlag(m_TablePopupMenu, 25, m_CurrentAnchor != null);

		setMenuItemEnableFlag(m_TablePopupMenu, 30, can_change_table && can_modify);
		setMenuItemEnableFlag(m_TablePopupMenu, 31, can_change_table && can_modify);
		setMenuItemEnableFlag(m_TablePopupMenu, 32, can_change_table && can_modify);
		setMenuItemEnableFlag(m_TablePopupMenu, 33, can_change_table && can_modify);
		setMenuItemEnableFlag(m_TablePopupMenu, 34, can_change_table && can_modify && table_info.m_RowCount > 1);
		setMenuItemEnableFlag(m_TablePopupMenu, 35, can_change_table && can_modify && table_info.m_ColumnCount > 1);

		// Merge and split depend on the command handler's checks and on write access.
		setMenuItemEnableFlag(m_TablePopupMenu, 36,
			m_Page.m_CommandHandler.canMergeCells() & can_modify);
		
		setMenuItemEnableFlag(m_TablePopupMenu, 37,
			m_Page.m_CommandHandler.canSplitCell() & can_modify);

		int find_label_id = (can_modify ? 21 : 22);
		setMenuItemLabel(m_TablePopupMenu, find_label_id, 22);
	}

	private void initViewPopupMenu()
	{
		// Shown for type-8 table blocks; it keeps three of the table menu's structure items (31,
		// 33 and 35).
		PopupMenu menu = new PopupMenu("Table");

		addMenuItem(menu, 13, 200005);

		if (m_Environment.getEnvMode() == 0)
			addMenuItem(menu, 67, 200009);

		menu.addSeparator();

		addMenuItem(menu, 14, 1401, getLocaleKey(KeyEvent.VK_X));
		addMenuItem(menu, 15, 1402, getLocaleKey(KeyEvent.VK_C));
		addMenuItem(menu, 16, 1406, getLocaleKey(KeyEvent.VK_V));

		addMenuItem(menu, 19, 1501, getLocaleKey(KeyEvent.VK_Z));
		addMenuItem(menu, 20, 1502, getLocaleKey(KeyEvent.VK_Y));

		addMenuItem(menu, 21, 200002,
							getLocaleKey(KeyEvent.VK_F), 22);

		menu.addSeparator();

		addMenuItem(menu, 23, 1343);
		addMenuItem(menu, 24, 1345, KeyEvent.VK_SPACE);
		addMenuItem(menu, 25, 200006);

		menu.addSeparator();

		addMenuItem(menu, 31, 1365);
		addMenuItem(menu, 33, 1322);
		addMenuItem(menu, 35, 1324);

		getView().add(menu);
		m_ViewPopupMenu = menu;
	}

	private void updateViewPopupMenu()
	{
		int selection_type = getSelectionType();
		boolean can_cut = (selection_type != 0);
		boolean can_change_table = (selection_type == 0);
		boolean can_modify = canModify();
		boolean can_make_progr = canMakeProgrammable();

		// Same gating as the table menu for its three structure items; item 35 needs more than one
		// column.
		RTTableInfo table_info = m_Page.m_CommandHandler.getTableProperties();

		if (table_info == null)
			return;

		PopupMenu menu = m_ViewPopupMenu;

		setMenuItemEnableFlag(menu, 13, can_modify);
		setMenuItemEnableFlag(menu, 14, can_cut && can_modify);
		setMenuItemEnableFlag(menu, 15, can_cut);
		
		setMenuItemEnableFlag(menu, 16, can_modify && canPaste());

		setMenuItemEnableFlag(menu, 23, can_cut & can_modify);

		setMenuItemEnableFlag(menu, 19, canUndo() && can_modify);
		setMenuItemEnableFlag(menu, 20, canRedo() && can_modify);

		setMenuItemEnableFlag(menu, 23, can_modify);
		setMenuItemEnableFlag(menu, 24, can_modify);

		setMenuItemEnableFlag(menu, 25, m_CurrentAnchor != null);

		setMenuItemEnableFlag(menu, 31, can_change_table && can_modify);
		setMenuItemEnableFlag(menu, 33, can_change_table && can_modify);
		setMenuItemEnableFlag(menu, 35, can_change_table && can_modify && table_info.m_ColumnCount > 1);
		
		int find_label_id = (can_modify ? 21 : 22);
		setMenuItemLabel(menu, find_label_id, 22);
	}

	private void initTabPanelPopupMenu()
	{
		// Shown for type-7 blocks. Its structure items use labels 27 to 29 with the same commands
		// as the view menu's 31, 33 and 35.
		PopupMenu menu = new PopupMenu("Table");

		addMenuItem(menu, 13, 200005);

		if (m_Environment.getEnvMode() == 0)
			addMenuItem(menu, 67, 200009);

		menu.addSeparator();

		addMenuItem(menu, 14, 1401, getLocaleKey(KeyEvent.VK_X));
		addMenuItem(menu, 15, 1402, getLocaleKey(KeyEvent.VK_C));
		addMenuItem(menu, 16, 1406, getLocaleKey(KeyEvent.VK_V));

		addMenuItem(menu, 19, 1501, getLocaleKey(KeyEvent.VK_Z));
		addMenuItem(menu, 20, 1502, getLocaleKey(KeyEvent.VK_Y));

		addMenuItem(menu, 21, 200002,
							getLocaleKey(KeyEvent.VK_F), 22);

		menu.addSeparator();

		addMenuItem(menu, 23, 1343);
		addMenuItem(menu, 24, 1345, KeyEvent.VK_SPACE);
		addMenuItem(menu, 25, 200006);

		menu.addSeparator();

		addMenuItem(menu, 27, 1365);
		addMenuItem(menu, 28, 1322);
		addMenuItem(menu, 29, 1324);

		getView().add(menu);
		m_TabPanelPopupMenu = menu;
	}

	private void updateTabPanelPopupMenu()
	{
		int selection_type = getSelectionType();
		boolean can_cut = (selection_type != 0);
		boolean can_change_table = (selection_type == 0);
		boolean can_modify = canModify();
		boolean can_make_progr = canMakeProgrammable();

		RTTableInfo table_info = m_Page.m_CommandHandler.getTableProperties();

		if (table_info == null)
			return;

		PopupMenu menu = m_TabPanelPopupMenu;

		setMenuItemEnableFlag(menu, 13, can_modify);
		setMenuItemEnableFlag(menu, 14, can_cut && can_modify);
		setMenuItemEnableFlag(menu, 15, can_cut);
		setMenuItemEnableFlag(menu, 16, can_modify && canPaste());

		setMenuItemEnableFlag(menu, 23, can_cut & can_modify);

		setMenuItemEnableFlag(menu, 19, canUndo() && can_modify);
		setMenuItemEnableFlag(menu, 20, canRedo() && can_modify);

		setMenuItemEnableFlag(menu, 23, can_modify);
		setMenuItemEnableFlag(menu, 24, can_modify);

		setMenuItemEnableFlag(menu, 25, m_CurrentAnchor != null);

		setMenuItemEnableFlag(menu, 27, can_change_table && can_modify);
		setMenuItemEnableFlag(menu, 28, can_change_table && can_modify);
		setMenuItemEnableFlag(menu, 29, can_change_table && can_modify && table_info.m_ColumnCount > 1);
		
		int find_label_id = (can_modify ? 21 : 22);
		setMenuItemLabel(menu, find_label_id, 22);
	}

	private void initFramePopupMenu()
	{
		// Shown for unit type 9. updateFramePopupMenu gates only the delete item (42), through
		// canDeleteFrame.
		PopupMenu menu = new PopupMenu("Frame");

		addMenuItem(menu, 13, 200005);

		menu.addSeparator();

		addMenuItem(menu, 39, 12001);
		addMenuItem(menu, 38, 12002);

		addMenuItem(menu, 42, 1201);

		getView().add(menu);
		m_FramePopupMenu = menu;
	}

	private void updateFramePopupMenu()
	{
		setMenuItemEnableFlag(m_FramePopupMenu, 42, m_Page.m_CommandHandler.canDeleteFrame());
	}

	private void initImagePopupMenu()
	{
		// Carries a JavaScript submenu that is refilled from the cursor unit's DOM events on each
		// update.
		PopupMenu menu = new PopupMenu("Image");

		addMenuItem(menu, 13, 200005);

		if (m_Environment.getEnvMode() == 0)
			addMenuItem(menu, 67, 200009);

		menu.addSeparator();

		addMenuItem(menu, 40, 11002);
		addMenuItem(menu, 41, 11001);
		
		addMenuItem(menu, 42, 1201);

		// ImageJavaScriptMenu
		m_ImageJavaScriptMenu = new Menu( "JavaScript");

		menu.add(m_ImageJavaScriptMenu);

		getView().add(menu);

		// The JavaScript submenu needs its own ActionListener.
		m_ImageJavaScriptMenu.addActionListener(this);

		m_ImagePopupMenu = menu;
	}

	private void updateImagePopupMenu()
	{
		boolean can_modify = canModify();
		boolean can_make_progr = canMakeProgrammable();

		// Every listed item requires write access. The submenu is rebuilt even when the page is
		// read-only.
		setMenuItemEnableFlag(m_ImagePopupMenu, 13, can_modify);
		setMenuItemEnableFlag(m_ImagePopupMenu, 40, can_modify);
		setMenuItemEnableFlag(m_ImagePopupMenu, 41, can_modify);
		setMenuItemEnableFlag(m_ImagePopupMenu, 42, can_modify);

		updateJavaScriptMenu(m_ImageJavaScriptMenu);
	}

	private void initLinePopupMenu()
	{
		// Shown for HR paragraphs outside tables. Besides delete, it opens the script and
		// style-sheet editors through 200011 and 200012.
		PopupMenu menu = new PopupMenu("Line");

		addMenuItem(menu, 13, 200005);

		if (m_Environment.getEnvMode() == 0)
			addMenuItem(menu, 67, 200009);

		addMenuItem(menu, 68, 200011);
		addMenuItem(menu, 69, 200012);

		menu.addSeparator();
		
		addMenuItem(menu, 42, 1201);

		getView().add(menu);
		m_LinePopupMenu = menu;
	}

	private void updateLinePopupMenu()
	{
		boolean can_modify = canModify();
		boolean can_make_progr = canMakeProgrammable();

		setMenuItemEnableFlag(m_LinePopupMenu, 13, can_modify);
		setMenuItemEnableFlag(m_LinePopupMenu, 42, can_modify);
	}

	private void initControlPopupMenu()
	{
		// Shown for unit type 15. It has no paste item, so updateControlPopupMenu gates none.
		PopupMenu menu = new PopupMenu("Edit");

		addMenuItem(menu, 13, 200005);

		if (m_Environment.getEnvMode() == 0)
			addMenuItem(menu, 67, 200009);

		menu.addSeparator();

		addMenuItem(menu, 14, 1401, getLocaleKey(KeyEvent.VK_X));
		addMenuItem(menu, 15, 1402, getLocaleKey(KeyEvent.VK_C));

		addMenuItem(menu, 19, 1501, getLocaleKey(KeyEvent.VK_Z));
		addMenuItem(menu, 20, 1502, getLocaleKey(KeyEvent.VK_Y));

		menu.addSeparator();

		m_JavaScriptMenu = new Menu( "JavaScript");

		menu.add(m_JavaScriptMenu);

		getView().add(menu);

		// The JavaScript submenu needs its own ActionListener.
		m_JavaScriptMenu.addActionListener(this);

		m_ControlPopupMenu = menu;
	}

	private void updateControlPopupMenu()
	{
		int selection_type = getSelectionType();
		boolean can_cut = (selection_type != 0);
		boolean can_modify = canModify();
		boolean can_make_progr = canMakeProgrammable();

		setMenuItemEnableFlag(m_ControlPopupMenu, 13, can_modify);
		setMenuItemEnableFlag(m_ControlPopupMenu, 14, can_cut && can_modify);
		setMenuItemEnableFlag(m_ControlPopupMenu, 15, can_cut);

		setMenuItemEnableFlag(m_ControlPopupMenu, 19, canUndo() && can_modify);
		setMenuItemEnableFlag(m_ControlPopupMenu, 20, canRedo() && can_modify);

		updateJavaScriptMenu(m_JavaScriptMenu);
	}

	private Menu createDefaultJavaScriptMenu()
	{
		Menu menu = new Menu( "JavaScript");

		menu.add("window.onFocus");
		menu.add("window.onLoad");
		menu.add("window.onBlur");
		menu.add("window.onUnload");
		menu.add("form.onReset");
		menu.add("form.onSubmit");
		menu.addActionListener(this);

		return menu;
	}

	private void updateJavaScriptMenu(Menu menu)
	{
		// Rebuilt from scratch each time. A unit that reports no DOM events leaves the submenu
		// empty and disabled. Each event name becomes the item text and therefore its action
		// string, which actionPerformed routes by its "on" prefix.
		menu.removeAll();

		RTUnit unit = m_Page.m_CommandHandler.m_Cursor.m_Unit;

		String[] events = unit.getDOMEvents();

		if (events == null)
		{
			menu.setEnabled(false);
		}
		else
		{
			menu.setEnabled(true);

			for (int i=0; i<events.length; i++)
				menu.add(events[i]);
		}
	}

	private int lookupMenuCommand(String command_string)
	{
		// Unknown strings give 0, which actionPerformed treats as no command.
		Integer i = (Integer)m_MenuCommands.get(command_string);

		if (i != null)
			return i.intValue();

		return 0;
	}
	
	private MenuItem addMenuItem(Menu menu, int label_string_id, int command_id, int key_code, int action_string_id)
	{
		// Both strings come from resources, and the shortcut is created without Shift.
		String label_string = RTResources.getString(label_string_id);
		String action_string = RTResources.getString(action_string_id);

		MenuShortcut shortcut = new MenuShortcut(key_code, false);

		return addMenuItem(menu, label_string, action_string, command_id, shortcut);
	}

	private MenuItem addMenuItem(Menu menu, int label_string_id, int command_id, int key_code)
	{
		String label_string = RTResources.getString(label_string_id);

		MenuShortcut shortcut = new MenuShortcut(key_code, false);

		return addMenuItem(menu, label_string, null, command_id, shortcut);
	}

	private MenuItem addMenuItem(Menu menu, int label_string_id, int command_id)
	{
		String label_string = RTResources.getString(label_string_id);
		return addMenuItem(menu, label_string, null, command_id, null);
	}

	/**
	 * When an action string is given, it is both the visible text and the action command;
	 * otherwise the label serves as both, since a MenuItem's action command defaults to its label.
	 * The command string is then registered in m_MenuCommands, replacing any id already stored
	 * under it.
	 */
	private MenuItem addMenuItem(Menu menu, String label_string, String action_string, int command_id,
		MenuShortcut shortcut)
	{
		String command_string = (action_string != null ? action_string : label_string);
		
		m_MenuCommands.put(command_string, Integer.valueOf(command_id));

		MenuItem item = new MenuItem(command_string);
		
		if (action_string != null)
			item.setActionCommand(action_string);
	
		if (shortcut != null)
			item.setShortcut(shortcut);

		item.addActionListener(this);

		menu.add(item);

		return item;
	}

	private void setMenuItemEnableFlag(PopupMenu menu, int command_string_id, boolean enable_flag)
	{
		// Matches current label text without regard to case and stops at the first match; a label
		// that is not present changes nothing. Relabelled items must be matched by their new text.
		String command_string = RTResources.getString(command_string_id);

		int count = menu.getItemCount();

		for (int i=0; i<count; i++)
		{
			MenuItem item = menu.getItem(i);

			if (item.getLabel().equalsIgnoreCase(command_string))
			{
				item.setEnabled(enable_flag);
				return;
			}
		}
	}

	private void setMenuItemLabel(PopupMenu menu, int label_id, int action_string_id)
	{
		// Matches items by action command, so it still finds an item after its text has changed;
		// only the first match is relabelled.
		String label_string = RTResources.getString(label_id);
		String action_string = RTResources.getString(action_string_id);

		int count = menu.getItemCount();

		for (int i=0; i<count; i++)
		{
			MenuItem item = menu.getItem(i);

			if (item.getActionCommand().equalsIgnoreCase(action_string))
			{
				item.setLabel(label_string);
				return;
			}
		}
	}


	// Find/Replace Dialog

    public void launchFindDialog()
	{
		// Reuses one form per editor and re-inits it with the read-only state. The dialog is
		// centred horizontally over the editor and placed just above it, or at the top of the
		// screen when there is no room. Example: an editor at screen y 500 with a form 200 high
		// gives y 300; an editor at y 100 gives y 0. getLocationOnScreen requires the editor to be
		// showing.
		if (m_FindForm == null)
			m_FindForm = AgfFindAndReplace.getForm();

		m_FindForm.init(this, m_Page.m_ReadOnly);

        // Show the find form in a dialog box centered above the editor
		Component c = this;
		Point pt = c.getLocationOnScreen();

        Dimension dim = c.getSize();

        Rectangle b = m_FindForm.getBounds();
        pt.x += (dim.width - b.width) / 2;

        if (b.height <= pt.y)
            pt.y -= b.height;
        else
            pt.y = 0;

		m_FindForm.showInDialog(AtHelper.getWindow(this), pt.x, pt.y);
	}

	public Window getOwnerWindow()
	{
		return AtHelper.getWindow(this);
	}

	public boolean findNext(String findstr, boolean casesensitive, boolean wholeword)
	{
        // Each search resets m_FoundMatch and sets the direction, then waits for command 201,
        // which reports a hit through the shared search info.
        setSearchInfo(findstr, null, casesensitive, wholeword);
        m_SearchInfo.m_FoundMatch = false;
        m_SearchInfo.m_FindForward = true;

		waitForCommand(doCommand(201, 0, 0, m_SearchInfo));

		return m_SearchInfo.m_FoundMatch;
	}

	public boolean findPrevious(String findstr, boolean casesensitive, boolean wholeword)
	{
        setSearchInfo(findstr, null, casesensitive, wholeword);
        m_SearchInfo.m_FoundMatch = false;
        m_SearchInfo.m_FindForward = false;

		waitForCommand(doCommand(201, 0, 0, m_SearchInfo));

		return m_SearchInfo.m_FoundMatch;
	}

	public boolean replace(String findstr, String replacestr, boolean casesensitive, boolean wholeword)
	{
        // Replaces only when the previous search left m_FoundMatch set, then searches forward
        // again; setSearchInfo does not reset the flag, which is how the last find's result
        // carries over. Example: findNext finds a match, replace sends 1405 with the new text,
        // then looks for the next match.
        setSearchInfo(findstr, null, casesensitive, wholeword);
        m_SearchInfo.m_FindForward = true;

		if (m_SearchInfo.m_FoundMatch)
			waitForCommand(doCommand(1405, 0, 0, replacestr));

		m_SearchInfo.m_FoundMatch = false;
		waitForCommand(doCommand(201, 0, 0, m_SearchInfo));

		return m_SearchInfo.m_FoundMatch;
	}

	public boolean replaceAll(String findstr, String replacestr, boolean casesensitive, boolean wholeword)
	{
        // Passes the replacement inside the search info to command 1404 and returns true whether
        // or not anything matched.
        setSearchInfo(findstr, replacestr, casesensitive, wholeword);
        m_SearchInfo.m_FoundMatch = false;
        m_SearchInfo.m_FindForward = true;

		waitForCommand(doCommand(1404, 0, 0, m_SearchInfo));

		return true;
	}

    private void setSearchInfo(String findstr, String replacestr, boolean casesensitive, boolean wholeword)
    {
        if (m_SearchInfo == null)
            m_SearchInfo = new RTSearchInfo();

        m_SearchInfo.m_SearchString = findstr;
        m_SearchInfo.m_ReplaceString = replacestr;
        m_SearchInfo.m_CaseSensitive = casesensitive;
        m_SearchInfo.m_WholeWordOnly = wholeword;
    }

	public boolean isFindInfoAvailable()
	{
		if (m_FindForm == null)
			return false;

		String searchstr = m_FindForm.getFindText();

		return (searchstr != null && searchstr.length() > 0);
	}

	// Utility methods for implementing INSERT events

	public String launchImagePickerDialog()
	{
		// Creates a new picker each time, seeded with the webbase URL. Any exception from the
		// modal dialog yields null, and a chosen spec is turned into a path by getURLFromSpec.
		m_ImagePicker = new AgfImagePicker();

		Object[] arg = { getBaseWebbaseURL(), Boolean.TRUE, Boolean.TRUE };
		m_ImagePicker.init(null, null, arg);
		String image_spec;

		try
		{
			image_spec = (String)AgaDialog.showFormModally(AtHelper.getWindow(this),
				m_ImagePicker, RTResources.getString(51));
		}
		catch (Exception exception)
		{
			return null;
		}

		if (image_spec != null)
		{
			return getURLFromSpec(image_spec);
		}

		return null;
	}

	public String launchImageURLDialog()
	{
		return AgfSimpleTextDialog.showDialog(AtHelper.getWindow(this), 
			RTResources.getString(52),
			RTResources.getString(51));
	}

	public String launchSubPageURLDialog()
	{
		return AgfSimpleTextDialog.showDialog(AtHelper.getWindow(this),
			RTResources.getString(118),
			RTResources.getString(118));
	}

	public void doInsertImage(String url)
	{
		// A null or empty URL inserts nothing and only returns focus to the view.
		if (url != null && url.length() != 0)
		{
			RTImageInfo image_info = new RTImageInfo();
			image_info.m_URL = url;
			doCommand(1104, 0, 0, image_info);
		}
		else requestFocus();
	}

	public String launchLinkPickerDialog()
	{
		// Same flow as the image picker, except that exceptions from the dialog are not caught
		// here.
		m_PagePicker = new AgfPagePicker();

		Object[] arg = { getBaseWebbaseURL(), Boolean.TRUE, Boolean.TRUE };
		m_PagePicker.init(null, null, arg);

		String page_spec = (String)AgaDialog.showFormModally(AtHelper.getWindow(this),
				m_PagePicker, RTResources.getString(53));

		if (page_spec != null)
		{
			return getURLFromSpec(page_spec);
		}

		return null;
	}

	public String launchLinkURLDialog()
	{
		return AgfSimpleTextDialog.showDialog(AtHelper.getWindow(this),
			RTResources.getString(54),
			RTResources.getString(53));
	}

	public void doInsertLink(String url)
	{
		// Applies the URL as the anchor through command 1302 with mask 2048, copying the rest of
		// the current font style; an empty URL becomes a null anchor. When nothing is selected,
		// the URL text itself is inserted with 1110 as the link text, then the style is applied
		// again with no anchor and command 1102 follows.
		if (url != null)
		{
			RTFontStyleInfo current_info = getFontStyle();
			RTFontStyleInfo info = newFontStyleInfo();
			info.copy(current_info);

			info.m_Anchor = url;

			if (info.m_Anchor.length() == 0)
				info.m_Anchor = null;

			waitForCommand(doCommand(1302, 2048, 0, info));

			// If no text was selected, insert the URL as the link text
			if (m_Page.m_CurrentSelectionType == 0 && info.m_Anchor != null)
			{
				waitForCommand(doCommand(1110, 0, 0, info.m_Anchor));

				// Restore state
				info = newFontStyleInfo();
				info.copy(current_info);
				info.m_Anchor = null;

				waitForCommand(doCommand(1302, 2048, 0, info));
				waitForCommand(doCommand(1102, 0, 0, null));
			}
		}
	}

	public String launchRawHTMLDialog()
	{
		return launchTextValueDialog(RTResources.getString(55));
	}

	public String launchObjectPickerDialog()
	{
		return launchTextValueDialog(RTResources.getString(56));
	}

	public String launchTextValueDialog(String title)
	{
		// Shares m_TextValueDialog with the raw-HTML edit dialog and starts it empty.
		if (m_TextValueDialog == null)
			m_TextValueDialog = new AgfTextValueDialog();

		m_TextValueDialog.init("TEXT", "", null);

		return (String)AgaDialog.showFormModally(AtHelper.getWindow(this),
				m_TextValueDialog, title);
	}

	public void insertRawHTML(String html)
	{
		doCommand(1106, 0, 0, html);
	}

	// Property Sheets

	public void launchInspectDialog()
	{
		updateProperties(true, true);
	}

	public void updateProperties(boolean showPropertyInspector, boolean reload)
	{
		// Nothing happens without a property-bag owner or on a read-only page. Both paths refresh
		// the helper with this editor as its owner; showPropertyInspector also shows the helper
		// first.
		if (m_PropertyBagOwner == null)
			return;

		if (m_Page.m_ReadOnly)
			return;

		if (m_PropertyEditorHelper == null)
			m_PropertyEditorHelper = PropertyEditorHelper.getHelper(this, this, this);

		if (m_PropertyEditorHelper != null)
		{
			m_PropertyEditorHelper.setOwner(this);

			if (showPropertyInspector)
			{
				m_PropertyEditorHelper.showProperties(null);
				m_PropertyEditorHelper.updateProperties(null, true, null);
			}
			else
				m_PropertyEditorHelper.updateProperties(null, true, null);
		}
	}

	public PropertyEditorHelper getPropertyEditorHelper()
	{
		return m_PropertyEditorHelper;

	}

	public AgiEditablePropertyBagOwner getPropertyBagOwner()
	{
		return m_PropertyBagOwner;
	}

	public void setPropertyBagOwner(AgiEditablePropertyBagOwner owner)
	{
		m_PropertyBagOwner = owner;
	}

	public ClassLoader getClassLoader()
	{
		return null;
	}

	// Popup Menus

	private void launchPopupMenu(int x, int y)
	{
		// Chooses and refreshes one menu by priority: script mode 3 first, then unit types 15, 4
		// and 9, then HR or default outside tables, and inside tables by block type 3, 6, 8 or 7.
		// Any other block type leaves m_PopupMenu on the menu shown last, without an update. x and
		// y are view coordinates.
		int type = m_Page.m_CommandHandler.m_Cursor.m_Unit.m_Type;

		if (m_Page.m_Mode == 3)
		{
			updateScriptPopupMenu();
			m_PopupMenu = m_ScriptPopupMenu;
		}
		else if (type == 15)
		{
			updateControlPopupMenu();
			m_PopupMenu = m_ControlPopupMenu;
		}
		else if (type == 4)
		{
			updateImagePopupMenu();
			m_PopupMenu = m_ImagePopupMenu;
		}
		else if (type == 9)
		{
			updateFramePopupMenu();
			m_PopupMenu = m_FramePopupMenu;
		}
		else if (!isTableCellInfoAvailable() && !isTableInfoAvailable())
		{
			RTParagraphStyleInfo info = m_Page.m_CommandHandler.getParagraphStyle();
			if (info.m_Template != null && info.m_Template.equals("HR"))
			{
				updateLinePopupMenu();
				m_PopupMenu = m_LinePopupMenu;
			}
			else
			{
				updateDefaultPopupMenu();
				m_PopupMenu = m_DefaultPopupMenu;
			}
		}
		else
		{
         // The table unit comes from the command handler; its block type chooses the menu.
         RTTableUnit tableunit = m_Page.m_CommandHandler.getTableUnit();
			int blocktype = tableunit.m_TableBlock.m_Type;

			if (blocktype == 3)
			{
				updateTablePopupMenu();
				m_PopupMenu = m_TablePopupMenu;
			}
			else if (blocktype == 6)
			{
				updateDefaultPopupMenu();
				m_PopupMenu = m_DefaultPopupMenu;
			}
			else if (blocktype == 8)
			{
				updateViewPopupMenu();
				m_PopupMenu = m_ViewPopupMenu;
			}
			else if (blocktype == 7)
			{
				updateTabPanelPopupMenu();
				m_PopupMenu = m_TabPanelPopupMenu;
			}
		}

		m_PopupMenu.show(getView(), x, y);
	}

	/**
	 * Turns a picker spec into a path. Absolute URLs and specs containing '/' come back unchanged.
	 * Otherwise the extension picks a folder, an optional "name:" prefix can target another
	 * webbase, and the result is made relative to basePath unless useSRU is set. Example:
	 * "logo.gif" in page mode 1 becomes the images path plus "logo.gif", relativized against
	 * basePath.
	 */
	public String getURLFromSpec(String spec)
	{
		if (spec == null)
			return null;

		try
		{
			URL url = new URL(spec);
			return spec; // already absolute, no further adjustment needed
		}
		catch (MalformedURLException ex)
		{
			// Relative path with at least one directory
			if (spec.indexOf('/') != -1)
			{
				return spec;
			}
		}

		// The type is decided from the whole spec, including any webbase prefix.
		int type = getObjectType(spec);

		String[] pieces = AgoURLHelper.splitWebbaseURL(m_Page.getContextBase());
		String baseWB = pieces[1];
		String basePath = pieces[2];
		String targetWB = null;
		String filename = null;

		// Note: support for cross-webbase references... e.g., "sql:EMPLOYEES.html"
		int colonindex = spec.indexOf(':');
		int len = spec.length();

		if (colonindex != -1)
		{
			targetWB = spec.substring(0, colonindex);
			filename = spec.substring(colonindex+1, len);
		}
		else filename = spec;


		AgoEditBuffer pathbuf = new AgoEditBuffer();

		boolean useSRU; 
		
		// A prefix naming another webbase (compared without case) puts "/name/" in front and
		// forces useSRU. The same webbase or no prefix sets useSRU only in page mode 2. Example:
		// "other:a.gif" from webbase "main" starts its path with "/other/".
		if (targetWB != null && !targetWB.equalsIgnoreCase(baseWB))
		{
			pathbuf.append('/');
			pathbuf.append(targetWB);
			pathbuf.append('/');

			useSRU = true;
		}
		else
		{
			useSRU = m_Page.m_Mode == 2;
		}



		String path = null;

		switch (type)
		{
			// Reads metadata from a URL built on m_BaseWebbaseURL and, if it lists a "URL" value,
			// uses the first one as the path. Any failure leaves path null, so the built path is
			// used instead.
			case RTEditor.TYPE_PAGE:

				pathbuf.append(AGC.getDynamicPagesPath());
				pathbuf.append(filename);
			{
				URL designURL = null;

				try
				{
					designURL = new URL(m_BaseWebbaseURL, pathbuf.toString());
							
					AgMetaData md = MetaDataParser.fromURL(designURL);
					String[] sa = md.getStringArrayValue("URL");
					if (sa != null && sa.length > 0)
						path = sa[0];
				}
				catch (Exception e)
				{
				}
			}


			break;

			case RTEditor.TYPE_IMAGE:
				pathbuf.append(AGC.getImagesPath());
				pathbuf.append(filename);
				
				break;

			case RTEditor.TYPE_SOUND:
				pathbuf.append(AGC.getSoundsPath());
				pathbuf.append(filename);
				
				break;

			// Applets go under a fixed literal folder rather than under an AGC path.
			case RTEditor.TYPE_APPLET:
				pathbuf.append("SilverStream/Objectstore/Applets");
				pathbuf.append(filename);

				break;
				
			default:
				pathbuf.append(AGC.getGeneralPath());
				pathbuf.append(filename);
		}


		if (path == null) path = pathbuf.toString();

		// With useSRU the path is kept as built; otherwise it is made relative to basePath.
		String retval = (useSRU ? path : AgoURLHelper.relativizePath(basePath, path));

		return retval;
	}

	private int getObjectType(String spec)
	{
		// Tests suffixes without regard to case, and each length guard needs at least one
		// character before the extension. Example: "a.htm" has length 5, fails the over-5 check,
		// and matches ".htm" as TYPE_PAGE; ".gif" alone gives TYPE_GENERAL.
		String s = spec.toLowerCase();
		int len = spec.length();

		if (len > 6 && s.regionMatches(len-6, ".class", 0, 6))
			return TYPE_APPLET;
		else if (len > 5)
		{
			if (s.regionMatches(len-5, ".html", 0, 5))
				return TYPE_PAGE;
			else if (s.regionMatches(len-5, ".jpeg", 0, 5))
				return TYPE_IMAGE;
		}

		if (len > 4)
		{
			if (s.regionMatches(len-4, ".htm", 0, 4))
				return TYPE_PAGE;
			else if (s.regionMatches(len-4, ".gif", 0, 4))
				return TYPE_IMAGE;
			else if (s.regionMatches(len-4, ".jpg", 0, 4))
				return TYPE_IMAGE;
			else if (s.regionMatches(len-4, ".png", 0, 4))
				return TYPE_IMAGE;
			else if (s.regionMatches(len-4, ".wav", 0, 4))
				return TYPE_SOUND;
			else if (s.regionMatches(len-4, ".snd", 0, 4))
				return TYPE_SOUND;
		}

		if (len > 3)
		{
			if (s.regionMatches(len-3, ".au", 0, 3))
				return TYPE_SOUND;
		}

		return TYPE_GENERAL;
	}

	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_SOUND = 2;
	public static final int TYPE_APPLET = 3;
	public static final int TYPE_GENERAL = 4;
	public static final int TYPE_PAGE = 5;


	// Query properties by name

	public boolean isPropertyAvailable(String prop)
	{
		RTPropertyBag bag = getPropertyBagByProp(prop);
		return bag != null;
	}

	public Object getProperty(String prop)
	{
		RTPropertyBag bag = getPropertyBagByProp(prop);

		if (bag == null)
			return null;

		return bag.getProperty(prop);
	}

	public void setProperty(String prop, Object value)
	{
		RTPropertyBag bag = getPropertyBagByProp(prop);

		if (bag == null)
			return;

		bag.setProperty(prop, value);
	}

	private RTPropertyBag getPropertyBagByProp(String prop)
	{
		// Routes by name prefix: "Page" to the page bag, "Text" to text and "Paragraph" to
		// paragraph; table, cell, image and hotspot names route only while that info exists at the
		// cursor. Example: a name starting with "Cell" outside a table gives null, so getProperty
		// returns null and setProperty does nothing.
		if (prop == null)
			return null;

		int len = prop.length();

		if (prop.regionMatches(0, "Page", 0, 4))
			return (RTPropertyBag)getPropertyBagFor(0);
		if (prop.regionMatches(0, "Text", 0, 4))
			return (RTPropertyBag)getPropertyBagFor(2);
		else if (prop.regionMatches(0, "Paragraph", 0, 9))
			return (RTPropertyBag)getPropertyBagFor(1);
		else if (prop.regionMatches(0, "Table", 0, 5))
			return (isTableInfoAvailable() ? (RTPropertyBag)getPropertyBagFor(3) : null);
		else if (prop.regionMatches(0, "Cell", 0, 4))
			return (isTableCellInfoAvailable() ? (RTPropertyBag)getPropertyBagFor(4) : null);
		else if (prop.regionMatches(0, "Image", 0, 5))
			return (isImageInfoAvailable() ? (RTPropertyBag)getPropertyBagFor(6) : null);
		else if (prop.regionMatches(0, "Hotspot", 0, 7))
			return (isImageMapAreaInfoAvailable() ? (RTPropertyBag)getPropertyBagFor(7) : null);

		return null;
	}

	// Style Labels

	public String[] getDefaultStyleLabels(int type)
	{
		// Two passes over the same list: the first counts the matches, the second fills an array
		// of exactly that size in list order.
		int i = 0;
		int count = 0;

		for (RTStyleLabel label = (RTStyleLabel)m_StyleLabels.first; label != null;
				label = (RTStyleLabel)label.next)
		{
			if (label.m_Type == type && label.m_DefaultStyle)
				count++;
		}

		String[] labels = new String[count];

		for (RTStyleLabel label = (RTStyleLabel)m_StyleLabels.first; label != null;
				label = (RTStyleLabel)label.next)
		{
			if (label.m_Type == type && label.m_DefaultStyle)
			{
				labels[i] = label.m_Label;
				i++;
			}
		}

		return labels;
	}

	public String getLabelFromTemplate(String template, int type)
	{
		// A null or empty template gives the first label in the list, the paragraph entry with no
		// template. Templates match without regard to case and types must match exactly. An
		// unmatched template is echoed back, prefixed with a dot when it contains none: "foo"
		// gives ".foo", while "a.b" stays "a.b".
		if (template == null)
			return ((RTStyleLabel)m_StyleLabels.first).m_Label;

		if (template.length() == 0)
			return ((RTStyleLabel)m_StyleLabels.first).m_Label;

		for (RTStyleLabel label = (RTStyleLabel)m_StyleLabels.first; label != null;
				label = (RTStyleLabel)label.next)
		{
			if (label.m_Template != null && label.m_Template.equalsIgnoreCase(template)
				&& label.m_Type == type)
				return label.m_Label;
		}

		if (template.lastIndexOf('.') == -1)
			return  ("." + template); // unqualified

		return template; // fully qualified

	}

	public String getTemplateFromLabel(String label_name, int type)
	{
		// Example: type 2 with the label of resource 72 first matches the entry with a null
		// template, so "P" is returned; the later "P" entry with the same label is never reached.
		// Unmatched labels follow the same dot rule as getLabelFromTemplate.
		if (label_name == null)
			return null;

		if (label_name.length() == 0)
			return null;

		for (RTStyleLabel label = (RTStyleLabel)m_StyleLabels.first; label != null;
				label = (RTStyleLabel)label.next)
		{
			if (label.m_Label.equalsIgnoreCase(label_name) && label.m_Type == type)
			{
				if (label.m_Template != null)
					return label.m_Template;

				// Because of the way style labels are handled, some labels in the dropdown list will not have
				// a template or tag associated with them. For paragraph styles, automatically associate this
				// empty template with the "P" paragraph style tag
				if (type == 2)
					return "P";

				return null;
			}
		}

		if (label_name.lastIndexOf('.') == -1)
			return  ("." + label_name); // unqualified

		return label_name; // fully qualified
	}

	private void initStyleLabels()
	{
		// PARAGRAPH STYLES
		addStyleLabel((String)null, 72, 2, true);
		addStyleLabel("H1", 79, 2, true);
		addStyleLabel("H2", 80, 2, true);
		addStyleLabel("H3", 81, 2, true);
		addStyleLabel("H4", 82, 2, true);
		addStyleLabel("H5", 83, 2, true);
		addStyleLabel("H6", 84, 2, true);
		addStyleLabel("PRE", 78, 2, true);
		addStyleLabel("BLOCKQUOTE", 74, 2, true);
		addStyleLabel("OL", 85, 2, true);
		addStyleLabel("UL", 86, 2, true);
		addStyleLabel("DT", 87, 2, true);
		addStyleLabel("DD", 88, 2, true);

		addStyleLabel("DIV", 75, 2, false);

		addStyleLabel("ADDRESS", 73, 2, false);
		addStyleLabel("LISTING", 76, 2, false);
		addStyleLabel("PLAINTEXT", 77, 2, false);
		addStyleLabel("MENU", 89, 2, false);
		addStyleLabel("DIR", 90, 2, false);
		addStyleLabel("XMP", 91, 2, false);
		addStyleLabel("P", 72, 2, false);

		// CHARACTER STYLES
		addStyleLabel("SPAN", 72, 1, true);
		addStyleLabel("STRONG", 93, 1, true);
		addStyleLabel("BIG", 94, 1, true);
		addStyleLabel("CITE", 95, 1, true);
		addStyleLabel("CODE", 96, 1, true);
		addStyleLabel("EM", 98, 1, true);
		addStyleLabel("KBD", 99, 1, true);
		addStyleLabel("SAMP", 100, 1, true);
		addStyleLabel("SMALL", 101, 1, true);
		addStyleLabel("TT", 102, 1, true);
		addStyleLabel("VAR", 103, 1, true);
		addStyleLabel("SPAN", 92, 1, false);

		// STYLES NOT ADVERTISED
		addStyleLabel("DFN", 97, 1, false);
		addStyleLabel("Q", 104, 1, false);

		// EXCEPTIONS
		m_StyleLabels.addElement(new RTStyleLabel("HR", "", 2, false));
	}

	private void addStyleLabel(String template, int label, int type, boolean default_style)
	{
		// The label text is resolved from resources once, at construction.
		m_StyleLabels.addElement(new RTStyleLabel(template, RTResources.getString(label), type, default_style));
	}

	public void dragEnter(DropTargetDragEvent dtde)
	{
		// Drags are accepted only for RTTransferable's field-reference and URL-node flavors;
		// anything else is rejected while it is over the view. dragOver applies the same test.
		if (dtde.isDataFlavorSupported(RTTransferable.FIELD_REF_FLAVOR) || dtde.isDataFlavorSupported(RTTransferable.URLNODE_FLAVOR))
			dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
		else
			dtde.rejectDrag();
	}

	public void dragOver(DropTargetDragEvent dtde)
	{
		if (dtde.isDataFlavorSupported(RTTransferable.FIELD_REF_FLAVOR) || dtde.isDataFlavorSupported(RTTransferable.URLNODE_FLAVOR))
			dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
		else
			dtde.rejectDrag();
	}

	public void dropActionChanged(DropTargetDragEvent dtde)
	{
	}

	public void dragExit(DropTargetEvent dte)
	{
	}

    private Transferable m_dndTransferable = null;

	public void drop(DropTargetDropEvent dtde)
	{
		// Places the insertion point with a synthetic press and release at the drop point (view
		// coordinates, each awaited), clears the drag state, and accepts the drop as a copy. It
		// then hands the Transferable to listeners as event 22 before reporting completion.
		if (dtde.isDataFlavorSupported(RTTransferable.FIELD_REF_FLAVOR) || dtde.isDataFlavorSupported(RTTransferable.URLNODE_FLAVOR))
		{
			Point pt = dtde.getLocation();

			// Move the insertion point to the drop location
			doMouseDown(pt.x, pt.y);
			doMouseUp(pt.x, pt.y);

			m_Dragging = false;

			dtde.acceptDrop(DnDConstants.ACTION_COPY);

			Transferable t = dtde.getTransferable();

			fireRTEvent(22,t);

			dtde.dropComplete(true);
		}
		else
		{
			dtde.rejectDrop();
		}
	}


	// JAVASCRIPT CODE EDITOR

    public void launchJavaScriptEditor(String selection, String event) 
	{
        // The first call builds the child editor, loads the page script into it and shows it in a
        // dialog whose close button only hides it; later calls show it again. With a selection, it
        // searches from the top for "method handle_<selection>_<event>()", for example "method
        // handle_window_onLoad()". If that is absent, a stub is appended between commands 1704
        // with arg 0 and then 1, and the caret is moved back toward the stub's body.
        if (m_JavaScriptEditorFrame == null) 
		{
            m_JavaScriptEditor = new AgcTextEditor();
            m_JavaScriptEditor.m_ParentEditor = this;

			refreshJavaScriptEditor();

            m_JavaScriptEditorFrame = (AgaDialog)AgaDialog.showComponent(AtHelper.getWindow(this),
					null, m_JavaScriptEditor, RTResources.getString(68),
					false, true, -1, -1);

			m_JavaScriptEditorFrame.addWindowListener(this);
        } 
		else 
		{
			m_JavaScriptEditorFrame.setVisible(true);
        }

		if (selection != null) 
		{
			m_JavaScriptEditor.gotoPageBegin();

			String protostring = "method handle_" + selection + "_" + event + "()";

			m_JavaScriptSearchInfo.m_SearchString = protostring;
			m_JavaScriptSearchInfo.m_FoundMatch = false;
			m_JavaScriptSearchInfo.m_FindForward = true;

            m_JavaScriptEditor.doSynchronousCommand(201, 0,0, m_JavaScriptSearchInfo);

			if (!m_JavaScriptSearchInfo.m_FoundMatch) 
			{
				m_JavaScriptEditor.doSynchronousCommand(1704, 0,0, null);
                m_JavaScriptEditor.gotoPageEnd();
				m_JavaScriptEditor.insertParagraphBreak();
				m_JavaScriptEditor.insertText(protostring + "\n{\n\t\n}\n");

				m_JavaScriptEditor.gotoPrevParagraphBegin();
				m_JavaScriptEditor.gotoPrevParagraphBegin();
				m_JavaScriptEditor.gotoNextPos();

				m_JavaScriptEditor.doSynchronousCommand(1704, 1,0, null);
			} 
			else 
			{
				// Place cursor after opening brace
                m_JavaScriptEditor.gotoNextParagraphBegin();
				m_JavaScriptEditor.gotoNextParagraphBegin();
				m_JavaScriptEditor.gotoNextPos();
			}
		}

		// Recorded on every call so that onSubPageChanged recognises this page.
		m_JavaScriptPage = m_JavaScriptEditor.m_Page;
    }

    public void refreshJavaScriptEditor() 
	{
        // Replaces the child's text with the page's stored script and gives it the "JAVACODE"
        // paragraph template through 1303 with mask 1. Undo is then cleared, so the load cannot be
        // undone and onSubPageChanged sees no edit. Child edits not yet synced by doCommand are
        // lost.
        String code = m_Page.m_PageInfo.m_JavaScript;
		if (code == null) code = "";

        m_JavaScriptEditor.setText("");

		RTParagraphStyleInfo defaultpgph = m_JavaScriptEditor.newParagraphStyleInfo();
		defaultpgph.m_Template = "JAVACODE";

		int mask = 1;
		m_JavaScriptEditor.doCommand(1303, mask, 0, defaultpgph);

        m_JavaScriptEditor.insertText(code);
        m_JavaScriptEditor.clearUndo();

		m_JavaScriptPage = m_JavaScriptEditor.m_Page;
    }

	// Style Sheet Editor

  public void launchStyleSheetEditor() 
	{
        // Same life cycle as the script editor, without the method search: the dialog is created
        // once and shown again afterwards.
        if (m_StyleSheetEditorFrame == null) 
		{
            m_StyleSheetEditor = new AgcTextEditor();
            m_StyleSheetEditor.m_ParentEditor = this;

			refreshStyleSheetEditor();

            m_StyleSheetEditorFrame = (AgaDialog)AgaDialog.showComponent(AtHelper.getWindow(this),
					null, m_StyleSheetEditor, RTResources.getString(69),
				false, true, -1, -1);

			m_StyleSheetEditorFrame.addWindowListener(this);
        } 
		else 
		{
			m_StyleSheetEditorFrame.setVisible(true);
        }
    }

    public void refreshStyleSheetEditor() 
	{
        // Same loading steps as refreshJavaScriptEditor, using the embedded style sheet.
        String code = m_Page.m_PageInfo.m_EmbeddedStyleSheet;
		if (code == null) code = "";

        m_StyleSheetEditor.setText("");

		RTParagraphStyleInfo defaultpgph = m_StyleSheetEditor.newParagraphStyleInfo();
		defaultpgph.m_Template = "JAVACODE";

		int mask = 1;
		m_StyleSheetEditor.doCommand(1303, mask, 0, defaultpgph);

        m_StyleSheetEditor.insertText(code);
        m_StyleSheetEditor.clearUndo();

		m_StyleSheetPage = m_StyleSheetEditor.m_Page;
   }

	// Header Tags Editor

  public void launchHeaderTagsEditor() 
	{
        // Same life cycle as the style-sheet editor, for the header tags.
        if (m_HeaderTagsEditorFrame == null) 
		{
            m_HeaderTagsEditor = new AgcTextEditor();
            m_HeaderTagsEditor.m_ParentEditor = this;

			refreshHeaderTagsEditor();

            m_HeaderTagsEditorFrame = (AgaDialog)AgaDialog.showComponent(AtHelper.getWindow(this),
					null, m_HeaderTagsEditor, RTResources.getString(70),
				false, true, -1, -1);

			m_HeaderTagsEditorFrame.addWindowListener(this);
        } 
		else 
		{
			m_HeaderTagsEditorFrame.setVisible(true);
        }
    }

    public void refreshHeaderTagsEditor() 
	{
        // Same loading steps, using m_CustomHTML.
        String code = m_Page.m_PageInfo.m_CustomHTML;
		if (code == null) code = "";

        m_HeaderTagsEditor.setText("");

		RTParagraphStyleInfo defaultpgph = m_HeaderTagsEditor.newParagraphStyleInfo();
		defaultpgph.m_Template = "JAVACODE";

		int mask = 1;
		m_HeaderTagsEditor.doCommand(1303, mask, 0, defaultpgph);

        m_HeaderTagsEditor.insertText(code);
        m_HeaderTagsEditor.clearUndo();

		m_HeaderTagsPage = m_HeaderTagsEditor.m_Page;
   }


	// WindowListener: editor dialogs are hidden rather than closed

	public void windowActivated(WindowEvent event)
	{
	}

	public void windowClosed(WindowEvent event)
	{
	}

	public void windowClosing(WindowEvent event)
	{
		// Hiding instead of disposing keeps the child editor and its dialog for later launch
		// calls.
		event.getWindow().setVisible(false);
	}

	public void windowDeactivated(WindowEvent event)
	{
	}

	public void windowDeiconified(WindowEvent event)
	{
	}

	public void windowIconified(WindowEvent event)
	{
	}

	public void windowOpened(WindowEvent event)
	{
	}

	public void hideSubComponents()
	{
		// Records each child dialog's visibility before hiding it, for restoreSubComponents.
		if (m_JavaScriptEditorFrame != null)
		{
			m_JavaScriptEditorWasVisible = m_JavaScriptEditorFrame.isVisible();
			m_JavaScriptEditorFrame.setVisible(false);
		}

		if (m_StyleSheetEditorFrame != null)
		{
			m_StyleSheetEditorWasVisible = m_StyleSheetEditorFrame.isVisible();
			m_StyleSheetEditorFrame.setVisible(false);
		}

		if (m_HeaderTagsEditorFrame != null)
		{
			m_HeaderTagsEditorWasVisible = m_HeaderTagsEditorFrame.isVisible();
			m_HeaderTagsEditorFrame.setVisible(false);
		}
	}

	public void restoreSubComponents()
	{
		// Shows again the dialogs that were visible and reloads each one from page info, so child
		// edits not copied back by a content command in doCommand are replaced.
		if (m_JavaScriptEditorFrame != null) 
		{
			m_JavaScriptEditorFrame.setVisible(m_JavaScriptEditorWasVisible);
			refreshJavaScriptEditor();
		}

		if (m_StyleSheetEditorFrame != null) 
		{
			m_StyleSheetEditorFrame.setVisible(m_StyleSheetEditorWasVisible);
			refreshStyleSheetEditor();
		}

		if (m_HeaderTagsEditorFrame != null) 
		{
			m_HeaderTagsEditorFrame.setVisible(m_HeaderTagsEditorWasVisible);
			refreshHeaderTagsEditor();
		}
	}

	private void fireUserKeyEvent(KeyEvent e)
	{
		// Redispatch with this panel as the source
		KeyEvent evt = new KeyEvent(this, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar());
		// Copies the event with this panel as its source and runs the superclass processing, so
		// listeners added to this panel see input that arrives at the view. Consumption is copied
		// back to the original event.
		super.processKeyEvent(evt);

		if (evt.isConsumed())
			e.consume();
	}

	private void fireUserMouseEvent(MouseEvent e)
	{
		// Redispatch with this panel as the source
		MouseEvent evt = new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(),
										e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
		// Same redispatch for mouse events; consumption is not copied back. The motion and focus
		// variants below work the same way.
		super.processMouseEvent(evt);
	}

	private void fireUserMouseMotionEvent(MouseEvent e)
	{
		// Redispatch with this panel as the source
		MouseEvent evt = new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(),
										e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
		super.processMouseMotionEvent(evt);
	}

	private void fireUserFocusEvent(FocusEvent e)
	{
		// Redispatch with this panel as the source
		FocusEvent evt = new FocusEvent(this, e.getID(), e.isTemporary());
		super.processFocusEvent(evt);
	}
    
    /**
     * When set, every display call is delegated to it. Otherwise errors, warnings and messages
     * open an alert on the enclosing frame, titled with that frame's title, and status text is
     * dropped.
     */
    private AgiMessageDisplay m_MessageDisplay;

    public void displayMessage(String message) {
        if (m_MessageDisplay != null)
            m_MessageDisplay.displayMessage(message);
        else
            showMessage(null, message);
    }

    public void displayError(Throwable e, String message) {
        if (m_MessageDisplay != null)
            m_MessageDisplay.displayError(e, message);
        else
            showMessage(e, message);
    }

    public void displayError(Throwable e) {
        if (m_MessageDisplay != null)
            m_MessageDisplay.displayError(e);
        else
            showMessage(e, null);
    }

    public void displayError(String message) {
        if (m_MessageDisplay != null)
            m_MessageDisplay.displayError(message);
        else
            showMessage(null, message);
    }

    public void displayWarning(Throwable e, String message) {
        if (m_MessageDisplay != null)
            m_MessageDisplay.displayWarning(e, message);
        else
            showMessage(e, message);
    }

    public void displayWarning(Throwable e) {
        if (m_MessageDisplay != null)
            m_MessageDisplay.displayWarning(e);
        else
            showMessage(e, null);
    }

    public void displayWarning(String message) {
        if (m_MessageDisplay != null)
            m_MessageDisplay.displayWarning(message);
        else
            showMessage(null, message);
    }

    public void displayStatus(String message) {
        if (m_MessageDisplay != null)
            m_MessageDisplay.displayStatus(message);
    }

    private void showMessage(Throwable e, String message) {
        // The frame's title is read directly, so AtHelper.getFrame must find a frame. An exception
        // selects the exception alert; otherwise a plain alert is shown.
        Frame frame = AtHelper.getFrame(this);
        String title = frame.getTitle();

        if (e != null)
            AgfAlert.showException(frame, title, message, e);
        else
            AgfAlert.showAlert(frame, title, message);
    }

    public void setMessageDisplay(AgiMessageDisplay md) {
        m_MessageDisplay = md;
    }

	/**
	 * Font family names are read once when the class loads and shared by all editors; getFontList
	 * returns that same array.
	 */
	private static GraphicsEnvironment m_ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	private static final String[] m_fontList = m_ge.getAvailableFontFamilyNames();

	public static String[] getFontList()
	{
		return m_fontList;
	}

    /**
     * removeNotify does not reset this, so an editor that is added again keeps its first drop
     * target.
     */
    private boolean m_dropTargetInitialized;
    /**
     * Non-null while the ancestors carry this listener.
     */
    private AncestorShownListener m_asl;
}
