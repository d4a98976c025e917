/*
 * Holds one rich-text page: its block tree, styles, caches, view geometry, cursor and the latest
 * properties of whatever the cursor is on. Callers post commands with doCommand, and
 * processCommands later drains the shared queue through RTCommandHandler. After each batch it lays
 * the page out again, scrolls to the cursor, repaints, and reports property and view changes to
 * the observer as bit masks. Loading, saving, sub-page creation, focus and caret blinking, and the
 * style and named-text caches also live here; they share the block tree, the command handler and
 * the loading stage.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.atlas.AtImageHelper;
import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.UndoChain;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class RTPage extends RTElement {
	/**
	 * Queue shared with other pages. The constructor registers this page with addRef and release
	 * unregisters it with decRef.
	 */
	public RTCommandQueue m_CommandQueue;
	/**
	 * Last id handed out by doCommand. Ids rise by one from 1, and waitForCommand compares them
	 * against m_LastCommandProcessed.
	 */
	public int m_CommandCount;

	public RTImage m_DefaultImage;
	public RTFontStyle m_DefaultFontStyle;
	public RTParagraphStyle m_DefaultParagraphStyle;

	public int m_TabIndent;
	public Container m_Container;
	public RTPage m_ParentPage;
	public RTGraphics m_Graphics;

	public RTPageObserver m_Observer;
	public RTiEnvironment m_Environment;
	public UndoChain m_MasterUndoChain;
	public RTScriptContext m_ScriptContext;
	/**
	 * Picks the default background in setPageProperties and, for values 3 and 4, turns off undo
	 * merging in areCombinableCommands. The constructor sets 2.
	 */
	public int m_Mode;
	public boolean m_ReadOnly;
	public RTCommandHandler m_CommandHandler;
	public String m_LastModifiedDate;

	public boolean m_LoadImage;
	/**
	 * Loading moves through 0 while loadPage parses, 1 once parsing has ended, and 2 once images
	 * are loaded, either by onIdle or straight away for sub-pages and new pages.
	 */
	public int m_LoadingStage;

	public Vector m_Extenders;
	public RTTextBlock m_ToplevelBlock;
	public URL m_ContextBase;
	public String m_ValueString;
	public RTPageInfo m_PageInfo;
	public RTImage m_BackgroundImage;
	public RTColor m_BackgroundColor;
	public boolean m_Transparent;

	public int m_ViewOriginX, m_ViewOriginY;
	public int m_ViewWidth, m_ViewHeight;
	public int m_Width, m_Height;
	public int m_LineNumber;
	public int m_ColumnNumber;

	public int m_CursorX, m_CursorY;
	public int m_CursorWidth, m_CursorHeight;
	public int m_CursorLineNumber, m_CursorColumnNumber;

	public int m_CurrentBlockID;
	public RTTableBlock m_CurrentContainer;
	public int m_CurrentContainerType;
	public int m_CurrentUnitType;
	public int m_CurrentSelectionType;

	public RTParagraphStyleInfo m_CurrentParagraphStyleInfo;
	public RTFontStyleInfo m_CurrentFontStyleInfo;
	public RTTableInfo m_TableInfo;
	public RTTableCellInfo m_TableCellInfo;
	public RTImageInfo m_ImageInfo;
	public RTImageMapArea m_ImageMapArea;
	public RTFrameInfo m_FrameInfo;
	public RTControlInfo m_ControlInfo;
	public RTCustomUnit m_CustomUnit;
	public Vector m_CustomTagInfo;
	public int m_CustomTagVersion;
	public RTSubPageInfo m_SubPageInfo;
	/**
	 * Change bits added by notifyPropertyChanges while commands run. processCommands clears them
	 * before a batch and merges them into the observer event afterwards.
	 */
	public int m_PropertyChanges;
	/**
	 * Bit set telling which property groups apply to the current selection. processCommands
	 * rebuilds it after every batch.
	 */
	public int m_PropertyBags;
	public RTBlock m_FocusContainer;
	public RTUnit m_FocusUnit;
	public boolean m_CompleteRefresh;
	public boolean m_Dead;

	/**
	 * Copies of the style and cell properties taken at the start of processCommands. They are
	 * compared by value with equals afterwards to decide which change bits to report.
	 */
	public RTFontStyleInfo m_OldFontStyleInfo;
	public RTParagraphStyleInfo m_OldParagraphStyleInfo;
	public RTTableCellInfo m_OldTableCellInfo;

	public Hashtable m_NamedTextSpans;
	/**
	 * Cleared together with m_FontStyles and m_Controls whenever a page is created or loaded.
	 */
	private Hashtable m_Images;
	private RTList m_Controls;
	/**
	 * Font style cache. Each entry maps a style to itself, so an equal style info can be used as
	 * the lookup key.
	 */
	private Hashtable m_FontStyles;
	private boolean m_GotFocus;
	/**
	 * Caret phase, 0 or 1. drawCursor flips it on every call, and refresh resets it to 0 because a
	 * repaint wipes out any caret already drawn.
	 */
	private int m_CursorState;

	/**
	 * Scratch objects reused by getFontStyle and getParagraphStyle, so each call overwrites what
	 * the previous call put in them.
	 */
	private RTFontStyleInfo m_TempFontStyleInfo;
	private RTParagraphStyleInfo m_TempParagraphStyleInfo;

	/**
	 * Id of the newest command handled. waitForCommand spins until it reaches the awaited id.
	 */
	private int m_LastCommandProcessed;
	/**
	 * Code of the last command that opened a master undo entry. syncMasterUndoChain uses it to
	 * merge runs of combinable commands.
	 */
	int m_LastCommandCode;
	/**
	 * Number of onIdle calls since the last batch of commands. Only the step from 1 to 2 fires the
	 * idle event.
	 */
	private int m_Idle;

	public boolean m_ASCIIEncoding;
	public String m_DocType;

	/**
	 * Every field is first set to a default and then the real setup runs. env must not be null
	 * because setEnvironment calls getAppURL on it. The default styles, the first 320-pixel layout
	 * and the command handler are built before the queue registration and the page properties, and
	 * the handler's op stack garbage is released last.
	 */
	public RTPage(Container container, RTiEnvironment env) {
		m_CommandQueue = new RTCommandQueue();
		m_CommandCount = 0;

		m_DefaultImage = null;
		m_DefaultFontStyle = null;
		m_DefaultParagraphStyle = null;

		m_TabIndent = 48;
		m_Container = null;
		m_ParentPage = null;
		m_Graphics = new RTGraphics();
		m_Observer = null;
		m_Environment = null;
		m_MasterUndoChain = null;
		m_ScriptContext = new RTScriptContext();
		m_Mode = 2;
		m_ReadOnly = false;
		m_CommandHandler = null;
		m_LastModifiedDate = null;
		m_LoadImage = true;
		m_LoadingStage = 2;
		m_Extenders = new Vector();
		m_ToplevelBlock = null;
		m_ContextBase = null;
		m_ValueString = null;
		m_PageInfo = null;
		m_BackgroundImage = null;
		m_BackgroundColor = null;
		m_Transparent = false;
		m_ViewOriginX = 0;
		m_ViewOriginY = 0;
		m_ViewWidth = 0;
		m_ViewHeight = 0;
		m_Width = 0;
		m_Height = 0;
		m_LineNumber = 0;
		m_ColumnNumber = 0;
		m_CursorX = 0;
		m_CursorY = 0;
		m_CursorWidth = 0;
		m_CursorHeight = 0;
		m_CursorLineNumber = 0;
		m_CursorColumnNumber = 0;
		m_CurrentBlockID = 1;
		m_CurrentContainer = null;
		m_CurrentContainerType = 0;
		m_CurrentUnitType = 0;
		m_CurrentSelectionType = 0;
		m_CurrentParagraphStyleInfo = null;
		m_CurrentFontStyleInfo = null;
		m_TableInfo = null;
		m_TableCellInfo = null;
		m_ImageInfo = null;
		m_ImageMapArea = null;
		m_FrameInfo = null;
		m_ControlInfo = null;
		m_CustomUnit = null;
		m_CustomTagInfo = null;
		m_CustomTagVersion = 0;
		m_SubPageInfo = null;
		m_PropertyChanges = 0;
		m_PropertyBags = 0;
		m_FocusContainer = null;
		m_FocusUnit = null;
		m_CompleteRefresh = false;
		m_Dead = false;
		m_OldFontStyleInfo = null;
		m_OldParagraphStyleInfo = null;
		m_OldTableCellInfo = null;
		m_NamedTextSpans = new Hashtable();
		m_Images = new Hashtable();
		m_Controls = new RTList();
		m_FontStyles = new Hashtable();
		m_GotFocus = false;
		m_CursorState = 0;
		m_TempFontStyleInfo = null;
		m_TempParagraphStyleInfo = null;
		m_LastCommandProcessed = 0;
		m_LastCommandCode = 0;
		m_Idle = 0;
		m_ASCIIEncoding = false;
		m_DocType = null;

		// The container is only stored here; refresh later casts it to AtPanel, so any other
		// container type fails on the first repaint.
		m_Container = container;
		setEnvironment(env);
		m_DefaultFontStyle = new RTFontStyle(this, new RTFontStyleInfo(this));
		m_DefaultParagraphStyle = new RTParagraphStyle(this, new RTParagraphStyleInfo(this));
		m_OldFontStyleInfo = new RTFontStyle(this, new RTFontStyleInfo(this));
		m_OldParagraphStyleInfo = new RTParagraphStyle(this, new RTParagraphStyleInfo(this));
		m_OldTableCellInfo = new RTTableCellInfo();
		m_TempFontStyleInfo = new RTFontStyleInfo(this);
		m_TempParagraphStyleInfo = new RTParagraphStyleInfo(this);
		m_ToplevelBlock = new RTTextBlock(this, null);
		m_ToplevelBlock.layout(320);
		m_CommandHandler = new RTCommandHandler(this);

		m_CommandQueue.addRef(this);
		setPageProperties(new RTPageInfo());

		m_CommandHandler.m_OpStack.releaseGarbage();
		m_Dead = false;
	}

	/**
	 * Marks the page dead before unregistering it, so doCommand still returns ids but posts
	 * nothing more and waitForCommand returns false at once.
	 */
	void release() {
		m_Dead = true;
		m_CommandQueue.decRef(this);
		m_CommandHandler.m_OpStack.clear();
		m_ToplevelBlock.release();
	}

	public void setEnvironment(RTiEnvironment env) {
		m_Environment = env;
		// The application URL becomes the base for resolving relative references until
		// setContextBase replaces it.
		m_ContextBase = m_Environment.getAppURL();
	}

	public void setObserver(RTPageObserver o) {
		m_Observer = o;
	}

	/**
	 * Ignores an extender that is already registered, so it never appears twice and loadSubPage
	 * never asks it twice.
	 */
	public void addHTMLExtender(AgiHTMLExtender e) {
		if (m_Extenders.contains(e))
			return;
		m_Extenders.addElement(e);
	}

	public void removeHTMLExtender(AgiHTMLExtender e) {
		m_Extenders.removeElement(e);
	}

	/**
	 * Returns the first extender, in registration order, that claims unit_type, or null if none
	 * does.
	 */
	public AgiHTMLExtender getHTMLExtender(int unit_type) {
		int n = m_Extenders.size();
		for (int i = 0; i < n; i++)
			{
			AgiHTMLExtender extender = (AgiHTMLExtender) m_Extenders.elementAt(i);
			if (extender.isBuiltInTypeObserver(unit_type))
				return extender;
			}
		return null;
	}

	/**
	 * The first extender registered serves as the default; an empty list gives null.
	 */
	public AgiHTMLExtender getDefaultHTMLExtender() {
		int n = m_Extenders.size();
		if (n == 0)
			return null;

		return (AgiHTMLExtender) m_Extenders.elementAt(0);
	}

	/**
	 * The id is taken even on a dead page, so ids keep rising while nothing is queued. Callers can
	 * pass the returned id to waitForCommand.
	 */
	public int doCommand(int code, int arg1, int arg2, Object arg) {
		int cmdid = ++m_CommandCount;
		if (!m_Dead)
			m_CommandQueue.postCommand(this, code, arg1, arg2, arg, cmdid);
		return cmdid;
	}

	/**
	 * Runs the queue synchronously by calling timeExpired until this page's counter reaches cmdid.
	 * The loop only ends if the command with that id gets processed.
	 */
	public boolean waitForCommand(int cmdid) {
		if (m_Dead)
			return false;
		while (m_LastCommandProcessed < cmdid)
			m_CommandQueue.timeExpired(null);
		return true;
	}

	/**
	 * Only a top-level page paints its background and drag feedback. A sub-page draws just its
	 * blocks over its parent. The background image is tiled from the origin out to the far corner
	 * of the clip, for example clip (100,50,200,80) tiles up to (300,130).
	 */
	public void redraw(Graphics g) {
		Rectangle r;
		if (m_ParentPage == null) {
			r = g.getClipBounds();
			if (m_BackgroundImage != null) {
				AtImageHelper.drawTiledImage(g, m_BackgroundImage.m_ImageInstance, 0, 0, r.x + r.width, r.y + r.height, Color.gray, m_BackgroundImage);
			} else if (m_BackgroundColor != null) {
				g.setColor(m_BackgroundColor.m_ColorInstance);
				g.fillRect(r.x, r.y, r.width, r.height);
			}
		}
		m_Graphics.setGraphics(g);
		draw(m_Graphics);
		if (m_ParentPage == null)
			drawDragFeedback(g);
	}

	private void draw(RTGraphics g) {
		// The whole visible rectangle is invalidated before drawing, so every redraw repaints the
		// full view rather than only the damaged area.
		g.setView(m_ViewOriginX, m_ViewOriginY, m_ViewWidth, m_ViewHeight);
		m_ToplevelBlock.invalidateRect(m_ViewOriginX, m_ViewOriginY, m_ViewWidth, m_ViewHeight);
		m_ToplevelBlock.draw(g);
	}

	private void drawDragFeedback(Graphics g) {
		// Drag type 3 draws a full-height vertical line at the drag x. Other drags that need
		// feedback draw a 10×10 square centred on the drag point, but only once dragging has
		// started. Page coordinates become view coordinates by subtracting the view origin.
		if (m_CommandHandler.m_DraggingType == 3) {
			g.setColor(RTColor.GREEN.m_ColorInstance);
			g.drawLine(m_CommandHandler.m_DraggingXPos - m_ViewOriginX, 0, m_CommandHandler.m_DraggingXPos - m_ViewOriginX, m_ViewHeight);
		} else if (m_CommandHandler.needDragFeedback()) {
			if (!m_CommandHandler.m_DraggingStarted)
				return;
			g.setColor(RTColor.GREEN.m_ColorInstance);
			g.fillRect(m_CommandHandler.m_DraggingXPos - m_ViewOriginX - 5, m_CommandHandler.m_DraggingYPos - m_ViewOriginY - 5, 10, 10);
		}
	}

	/**
	 * Expects at least one queued command, because the first command fetched is used without a
	 * null check. Everything the observer may be told about is captured first, so that after the
	 * batch each difference can be turned into a change bit.
	 */
	public void processCommands() {
		//check for changes in properties, on exit notify the observer
		RTPageInfo old_page_info;
		RTTableInfo old_table_info;
		RTImageInfo old_image_info;
		RTImageMapArea old_image_map_area;
		RTFrameInfo old_frame_info;
		RTControlInfo old_control_info;
		RTCustomUnit old_custom_unit;
		RTSubPageInfo old_subpage_info;
		Vector old_custom_tag_info;
		RTTableBlock old_container;
		int undostartsize;
		int bags;
		int old_container_type;
		int old_unit_type;
		int old_selection_type;
		int old_property_bags;
		int old_page_width, old_page_height;
		int old_view_origin_x, old_view_origin_y;
		int old_opstack_count;
		int old_custom_tag_version;

		old_page_info = m_PageInfo;
		// Copied into held objects rather than referenced, so the later equals check compares
		// against the values from before the batch.
		if (m_CurrentParagraphStyleInfo != null)
			m_OldParagraphStyleInfo.copy(m_CurrentParagraphStyleInfo);
		if (m_CurrentFontStyleInfo != null)
			m_OldFontStyleInfo.copy(m_CurrentFontStyleInfo);
		if (m_TableCellInfo != null)
			m_OldTableCellInfo.copyFrom(m_TableCellInfo);
		old_table_info = m_TableInfo;
		old_image_info = m_ImageInfo;
		old_image_map_area = m_ImageMapArea;
		old_frame_info = m_FrameInfo;
		old_control_info = m_ControlInfo;
		old_custom_unit = m_CustomUnit;
		old_subpage_info = m_SubPageInfo;
		old_custom_tag_version = m_CustomTagVersion;
		old_custom_tag_info = m_CustomTagInfo;

		old_container = m_CurrentContainer;
		old_container_type = m_CurrentContainerType;
		old_unit_type = m_CurrentUnitType;
		old_selection_type = m_CurrentSelectionType;
		old_property_bags = m_PropertyBags;

		old_view_origin_x = m_ViewOriginX;
		old_view_origin_y = m_ViewOriginY;
		old_page_width = m_Width;
		old_page_height = m_Height;
		old_opstack_count = m_CommandHandler.m_OpStack.m_UndoStack.count;

		m_PropertyChanges = 0;
		m_Idle = 0;

		RTCommand command = m_CommandQueue.getCommand(this);
		switch (command.m_Code) {
			// A view-origin command is handled on its own: it repaints, marks itself processed and
			// returns. It is not batched, does not trigger relayout or autoscroll, and sends no
			// observer event.
			case 901 :
				//set the view origin
				m_ViewOriginX = command.m_Arg1;
				m_ViewOriginY = command.m_Arg2;
				refresh();
				m_LastCommandProcessed = command.m_Id;
				return;

			default :
				// Drains every queued command in one pass. Code 903 only repaints; all other codes
				// go to the handler and then to the master undo chain, comparing the undo stack
				// size taken just before.
				do {
					undostartsize = m_CommandHandler.m_OpStack.getUndoStackSize();
					if (command.m_Code == 903) {
						refresh();
					} else {
						m_CommandHandler.doCommand(command);
						syncMasterUndoChain(undostartsize, command.m_Code);
					}
					m_LastCommandProcessed = command.m_Id;
					m_CommandHandler.assertCursorValid();

					// A relayout scope with bit 2 or bit 4 set forces a layout and cursor
					// relocation before the next command. That way each command sees cursor
					// positions that are up to date.
					if ((m_CommandHandler.m_RelayoutScope & 6) != 0) {
						m_CommandHandler.doRelayout();
						m_ToplevelBlock.setAbsOffset(0, 0);
						m_CommandHandler.locateCursor();
					}
					command = m_CommandQueue.getCommand(this);
				} while (command != null);

				// Focus is dropped only when the cursor block is outside the focus container and
				// the cursor unit is not the focus unit. The container is told before the
				// reference is cleared.
				if (m_FocusContainer != null && !m_CommandHandler.m_Cursor.m_Block.isContainedBy(m_FocusContainer) && m_CommandHandler.m_Cursor.m_Unit != m_FocusUnit) {
					//the cursor has left the focus container
					//notify the focus container
					m_FocusContainer.notifyLostFocus();
					m_FocusContainer = null;
				}

				//get the current properties
				m_CurrentParagraphStyleInfo = m_CommandHandler.getParagraphStyle();
				m_CurrentFontStyleInfo = m_CommandHandler.getFontStyle();
				m_TableInfo = m_CommandHandler.getTableProperties();
				m_TableCellInfo = m_CommandHandler.getTableCellProperties();
				m_ImageInfo = m_CommandHandler.getImageProperties();
				m_ImageMapArea = m_CommandHandler.getImageMapArea();
				m_FrameInfo = m_CommandHandler.getFrameInfo();
				m_ControlInfo = m_CommandHandler.getControlProperties();
				m_CustomUnit = m_CommandHandler.getCustomUnit();
				m_CustomTagInfo = m_CommandHandler.getCustomTagProperties();
				m_CustomTagVersion = m_CommandHandler.getCustomTagVersion();
				m_SubPageInfo = m_CommandHandler.getSubPageProperties();

				m_CurrentContainer = m_CommandHandler.getTableBlock();
				m_CurrentContainerType = m_CommandHandler.getTableType();
				m_CurrentUnitType = m_CommandHandler.getUnitType();
				m_CurrentSelectionType = m_CommandHandler.getSelectionType();

				//now compute what property bags are available
				bags = 0;
				bags |= 1;
				bags |= 2;
				bags |= 4;
				if (m_TableInfo != null) {
					if (m_CurrentContainerType == 3) {
						bags |= 8;
					} else if (m_CurrentContainerType == 6) {
						bags |= 0x20;
					} else if (m_CurrentContainerType == 7) {
						bags |= 0x40;
					} else if (m_CurrentContainerType == 8) {
						bags |= 0x10;
					}

				}
				if (m_TableCellInfo != null) {
					bags |= 0x80;
				}
				if (m_ImageInfo != null) {
					bags |= 0x100;
				}
				if (m_ImageMapArea != null) {
					bags |= 0x200;
				}
				if (m_FrameInfo != null) {
					bags |= 0x1000;
				}
				if (m_ControlInfo != null) {
					bags |= 0x2000;
				}
				if (m_CustomTagInfo != null) {
					bags |= 0x4000;
				}
				if (m_SubPageInfo != null) {
					bags |= 0x8000;
				}
				m_PropertyBags = bags;

				m_CommandHandler.doRelayout();
				m_ToplevelBlock.setAbsOffset(0, 0);

				// The page is never narrower than the view minus one. With a view 500 wide and a
				// block 300 wide, m_Width becomes 499.
				if (m_ToplevelBlock.m_Width < m_ViewWidth - 1)
					m_Width = m_ViewWidth - 1;
				else
					m_Width = m_ToplevelBlock.m_Width;
				m_Height = m_ToplevelBlock.m_Height;

				//locate the cursor as well
				m_CommandHandler.locateCursor();
				m_CursorX = m_CommandHandler.m_CursorX;
				m_CursorY = m_CommandHandler.m_CursorY;
				m_CursorWidth = m_CommandHandler.m_CursorWidth;
				m_CursorHeight = m_CommandHandler.m_CursorHeight;
				m_CursorLineNumber = m_CommandHandler.m_CursorLineNumber;
				m_CursorColumnNumber = m_CommandHandler.m_CursorColumnNumber;

				//check that the view is still valid
				if (m_ViewHeight > m_Height)
					m_ViewOriginY = 0;
				if (m_ViewWidth > m_Width)
					m_ViewOriginX = 0;

				//autoscroll to the cursor
				if (isAutoScrollingLocation() && m_ParentPage == null) {
					if (m_CursorHeight >= m_ViewHeight - 2) {
						m_ViewOriginY = m_CursorY;
					} else if (m_CursorY < m_ViewOriginY) {
						m_ViewOriginY = m_CursorY;
					} else if (m_CursorY + m_CursorHeight > m_ViewOriginY + m_ViewHeight - 2) {
						m_ViewOriginY = m_CursorY + m_CursorHeight - (m_ViewHeight - 2);
					}
					if (m_ViewOriginY < 0)
						m_ViewOriginY = 0;
					//autoscroll horizontally as well
					if (m_CursorWidth >= m_ViewWidth - 2) {
						m_ViewOriginX = m_CursorX;
					} else if (m_CursorX < m_ViewOriginX) {
						m_ViewOriginX = m_CursorX;
					} else if (m_CursorX > m_ViewOriginX + m_ViewWidth - 2) {
						m_ViewOriginX = m_CursorX - (m_ViewWidth - 2);
					}
					if (m_ViewOriginX < 0)
						m_ViewOriginX = 0;
					//end of autoscrolling
				}

				//refresh the page (optimize the refresh to the current table)
				if (old_container != m_CurrentContainer) {
					//request a special refresh of the current container
					if (old_container != null) {
						old_container.invalidate();
						old_container.m_ForceRefresh = true;
					}
					if (m_CurrentContainer != null) {
						m_CurrentContainer.invalidate();
						m_CurrentContainer.m_ForceRefresh = true;
					}
				}
				refresh();
				// Without an observer the batch ends here, after the repaint.
				if (m_Observer == null)
					break;

				//prepare the notification event
				RTEvent event = RTEvent.newEvent(2);
				int changes = m_PropertyChanges;
				// Most groups are compared by reference, so a new object with the same content
				// still counts as a change. The style infos and the table cell are compared by
				// value.
				if (old_page_info != m_PageInfo) {
					changes |= 1;
				}
				if (!m_OldParagraphStyleInfo.equals(m_CurrentParagraphStyleInfo)) {
					changes |= 2;
				}
				if (!m_OldFontStyleInfo.equals(m_CurrentFontStyleInfo)) {
					changes |= 4;
				}
				if (old_table_info != m_TableInfo) {
					if (m_CurrentContainerType == 3) {
						changes |= 8;
					} else if (m_CurrentContainerType == 6) {
						changes |= 0x20;
					} else if (m_CurrentContainerType == 7) {
						changes |= 0x40;
					} else if (m_CurrentContainerType == 8) {
						changes |= 0x10;
					}
				}

				if (m_TableCellInfo != null && !m_OldTableCellInfo.equals(m_TableCellInfo)) {
					changes |= 0x80;
				}
				if (old_image_info != m_ImageInfo) {
					changes |= 0x100;
				}
				if (old_image_map_area != m_ImageMapArea) {
					changes |= 0x200;
				}
				if (old_frame_info != m_FrameInfo) {
					changes |= 0x1000;
				}
				if (old_control_info != m_ControlInfo) {
					changes |= 0x2000;
				}
				if (old_custom_unit != m_CustomUnit) {
					changes |= 0x10000;
				}
				if (old_custom_tag_info != m_CustomTagInfo) {
					changes |= 0x4000;
				}
				if (old_custom_tag_version != m_CustomTagVersion) {
					changes |= 0x4000;
				}
				if (old_subpage_info != m_SubPageInfo) {
					changes |= 0x8000;
				}
				if (old_container != m_CurrentContainer) {
					changes |= 0x1000000;
				}
				if (old_container_type != m_CurrentContainerType) {
					changes |= 0x2000000;
				}
				if (old_unit_type != m_CurrentUnitType) {
					changes |= 0x4000000;
				}
				if (old_selection_type != m_CurrentSelectionType) {
					changes |= 0x8000000;
				}
				// Any change in the undo stack depth, up or down, sets this bit.
				if (old_opstack_count != m_CommandHandler.m_OpStack.m_UndoStack.count) {
					changes |= 0x40000000;
				}

				event.m_PropertyChanges = changes;
				m_PropertyChanges = 0;
				//prepare view transitions
				changes = 0;
				if (old_page_width != m_Width) {
					changes |= 6;
				}
				if (old_view_origin_x != m_ViewOriginX) {
					changes |= 5;
				}
				if (old_page_height != m_Height) {
					changes |= 0xa;
				}
				if (old_view_origin_y != m_ViewOriginY) {
					changes |= 9;
				}
				event.m_ViewChanges = changes;
				m_Observer.onPageEvent(this, event);
				event.release();
		}
	}

	/**
	 * Bits are ORed in and kept until processCommands reports them and clears them.
	 */
	public void notifyPropertyChanges(int property_changes) {
		m_PropertyChanges |= property_changes;
	}

	private boolean isAutoScrollingLocation() {
		int unit_type = m_CurrentUnitType;

		if (unit_type == 4) {
			return false;
		} else if (unit_type == 5) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true only for a pair of consecutive commands both coded 1101 or 1102, in either
	 * order. Modes 3 and 4 never merge.
	 */
	public boolean areCombinableCommands(int last_command_code, int command_code) {
		if (m_Mode == 3 || m_Mode == 4)
			return false;

		switch (command_code) {
			case 1101 :
			case 1102 :
				switch (last_command_code) {
					case 1101 :
					case 1102 :
						return true;
				}
		}
		return false;
	}

	/**
	 * Adds one master undo entry for each command that grew the local undo stack, except code
	 * 1502. A command that can merge with the previous one adds nothing and leaves
	 * m_LastCommandCode alone, so a run of 1101 and 1102 commands shares a single master entry.
	 */
	private void syncMasterUndoChain(int undostartsize, int command_code) {
		if (m_MasterUndoChain == null)
			return;
		int undosize;

		undosize = m_CommandHandler.m_OpStack.getUndoStackSize();
		int redosize = m_CommandHandler.m_OpStack.getRedoStackSize();

		if (undosize > undostartsize && command_code != 1502) {
			if (areCombinableCommands(m_LastCommandCode, command_code))
				return;
			m_LastCommandCode = command_code;
			RTUndoable u = RTUndoable.newUndoable(this);
			try {
				m_MasterUndoChain.doIt(u);
			} catch (AgoException ex) {
			}
		}
	}

	/**
	 * Blinks the caret only when nothing is being selected, the page is editable and it has focus.
	 * m_Idle is reset by every processCommands, so the idle event fires once per quiet spell, on
	 * the second call.
	 */
	public void onIdle() {
		if (m_Container == null || m_CommandHandler == null)
			return;
		if (m_CommandHandler.m_Selecting == 0 && !m_ReadOnly) {
			if (m_GotFocus)
				drawCursor();
		}
		if (m_Idle < 2 && m_Observer != null) {
			m_Idle++;
			if (m_Idle == 2) {
				RTEvent event = RTEvent.newEvent(10);
				m_Observer.onPageEvent(this, event);
				//the images are loaded once idle reaches 2
				if (m_LoadingStage == 1 && m_Container.isVisible()) {
					m_ToplevelBlock.loadImages();
					m_LoadingStage = 2;
				}
				event.release();
			}
		}
	}

	/**
	 * Paints at once instead of queueing a repaint. Because the repaint erases the caret, the
	 * caret phase goes back to 0 and the next blink draws it again.
	 */
	private void refresh() {
		((AtPanel) m_Container).paintNow(null);
		m_CursorState = 0;
	}

	public Image createImage(int w, int h) {
		if (m_Container != null)
			return m_Container.createImage(w, h);
		return null;
	}

	public Graphics getGraphics() {
		if (m_Container != null)
			return m_Container.getGraphics();
		return null;
	}

	public int getMode() {
		return m_Mode;
	}

	public URL getContextBase() {
		return m_ContextBase;
	}

	/**
	 * Images are reloaded only when they were already loaded (stage 2). During or just after a
	 * load they are loaded later against the new base.
	 */
	public void setContextBase(URL url) {
		m_ContextBase = url;
		//reload the images against the new base
		if (m_LoadingStage == 2)
			m_ToplevelBlock.loadImages();

	}

	public RTImage getImage(RTImageInfo info) {
		return new RTImage(this, info, -1);
	}

	public void addControl(RTControl control) {
		m_Controls.addElement(control);
	}

	public void removeControl(RTControl control) {
		m_Controls.removeElement(control);
	}

	/**
	 * Normalises a copy of info for paragraph break pb in the scratch object and returns a shared
	 * cached style when one is equal. Styles that worthCaching rejects are built fresh on every
	 * call. Because RTFontStyle is used as an RTFontStyleInfo, the lookup by scratch info finds a
	 * stored style only when the two are equal and hash alike.
	 */
	public RTFontStyle getFontStyle(RTParagraphBreak pb, RTFontStyleInfo info) {
		m_TempFontStyleInfo.m_Properties = 0;
		m_TempFontStyleInfo.copy(info);
		m_TempFontStyleInfo.reset();
		m_TempFontStyleInfo.computeProperties(pb);

		if (!RTFontStyleInfo.worthCaching(m_TempFontStyleInfo)) {
			RTFontStyle style = new RTFontStyle(this, m_TempFontStyleInfo);
			return style;
		}

		RTFontStyle style = (RTFontStyle) m_FontStyles.get(m_TempFontStyleInfo);
		if (style != null) {
			return style;
		}

		style = new RTFontStyle(this, m_TempFontStyleInfo);
		m_FontStyles.put(style, style);
		return style;
	}

	public RTFontStyle getNamelessFontStyle(RTWordUnit word) {
		RTFontStyleInfo info;

		info = new RTFontStyleInfo(this);
		info.copy(word.m_FontStyle);
		// ORing in 0xc000 and then subtracting it always clears both bits, whatever their earlier
		// state. For example, properties 0x4001 become 0xc001 and then 0x0001.
		info.m_Properties |= 0xc000;
		info.m_Properties -= 0xc000;
		info.m_Name = null;
		info.m_Programmable = false;

		if (!RTFontStyleInfo.worthCaching(m_TempFontStyleInfo)) {
			RTFontStyle style = new RTFontStyle(this, info);
			return style;
		}

		RTFontStyle style = (RTFontStyle) m_FontStyles.get(info);
		if (style != null) {
			return style;
		}

		style = new RTFontStyle(this, info);
		m_FontStyles.put(style, style);
		return style;
	}

	/**
	 * A fresh default info serves as the key, so every call with the same defaults shares one
	 * cached style when caching applies.
	 */
	public RTFontStyle getDefaultFontStyle() {
		RTFontStyleInfo info;

		info = new RTFontStyleInfo(this);

		if (!RTFontStyleInfo.worthCaching(m_TempFontStyleInfo)) {
			RTFontStyle style = new RTFontStyle(this, info);
			return style;
		}

		RTFontStyle style = (RTFontStyle) m_FontStyles.get(info);
		if (style != null) {
			return style;
		}

		style = new RTFontStyle(this, info);
		m_FontStyles.put(style, style);
		return style;
	}

	/**
	 * Paragraph styles are not cached; every call builds a new style from the normalised scratch
	 * info.
	 */
	public RTParagraphStyle getParagraphStyle(RTParagraphBreak pb, RTParagraphStyleInfo info) {
		m_TempParagraphStyleInfo.copy(info);
		m_TempParagraphStyleInfo.reset();
		m_TempParagraphStyleInfo.computeProperties(pb);

		RTParagraphStyle style = new RTParagraphStyle(this, m_TempParagraphStyleInfo);
		return style;
	}

	/**
	 * The name alone is looked up in the shared default table; pb is not used.
	 */
	public RTFontStyleInfo getFontStyleTemplate(String name, RTParagraphBreak pb) {
		return RTDefaultStyleTable.m_DefaultStyleTable.getFontStyle(name);
	}

	public RTParagraphStyleInfo getParagraphStyleTemplate(String name, RTParagraphBreak pb) {
		return RTDefaultStyleTable.m_DefaultStyleTable.getParagraphStyle(name);
	}

	public RTBlock getBlock(int blockid) {
		return m_ToplevelBlock.getBlock(blockid);
	}

	/**
	 * Post-increment, so the first id handed out is 1, matching the constructor's starting value.
	 */
	public int newBlockID() {
		return m_CurrentBlockID++;
	}

	/**
	 * Drops every cache and the old block tree, lays out an empty block at the view width minus
	 * 16, and resets both the cursor and the undo stacks.
	 */
	public void newPage() {
		m_ToplevelBlock.release();
		m_NamedTextSpans.clear();
		m_Images.clear();
		m_Controls.releaseAllElements();
		m_FontStyles.clear();

		m_ToplevelBlock = new RTTextBlock(this, null);
		m_ToplevelBlock.layout(m_ViewWidth - 16);

		m_CommandHandler.resetCursor();
		m_CommandHandler.m_OpStack.clear();

	}

	/**
	 * The caches are cleared before parsing, so they are empty even when parsing fails. On failure
	 * the old block tree comes back and the error code becomes 11. On success the old tree is
	 * released only after the new one is laid out and the cursor reset. Either way the stage ends
	 * at 1, leaving image loading to onIdle.
	 */
	public void loadPage(int command, Object value) {
		RTTextBlock old_block = m_ToplevelBlock;
		m_LoadingStage = 0;
		m_NamedTextSpans.clear();
		m_Images.clear();
		m_Controls.releaseAllElements();
		m_FontStyles.clear();

		m_ToplevelBlock = new RTTextBlock(this, null);
		RTiLoader loader;
		// Codes 1605 and 1613 take a String and go to the text loader. Every other code goes to
		// the page loader with the value unchanged.
		switch (command) {
			case 1605 :
			case 1613 :
				loader = new RTTextLoader(this, command, (String) value);
				break;
			default :
				loader = new RTPageLoader(this, command, value);
		}

		boolean ok = loader.parsePage();

		if (!ok) {
			m_ToplevelBlock = old_block;
			m_CommandHandler.m_ErrorCode = 11;
		} else {
			m_ToplevelBlock.layout(m_ViewWidth - 16);
			m_CommandHandler.resetCursor();
			old_block.release();
			m_CommandHandler.m_OpStack.clear();
			m_CommandHandler.m_ErrorCode = 0;
		}
		m_LoadingStage = 1;
	}

	/**
	 * The child shares this page's container and environment, and setting its parent turns off
	 * background painting, drag feedback and autoscroll for it. For code 1603 the URL is offered
	 * to each extender in turn until one accepts. If none does, the child stays empty. Images are
	 * then loaded at once instead of waiting for idle.
	 */
	public RTPage loadSubPage(int command, Object content) {
		RTPage page;
		page = new RTPage(m_Container, m_Environment);
		page.m_ParentPage = this;

		//URL content is handed to the HTML extenders, the first one
		//that accepts it loads the sub page
		if (command == 1603) {
			AgiHTMLExtender extender;
			URL url = (URL) content;
			int n = m_Extenders.size();
			for (int i = 0; i < n; i++)
				{
				extender = (AgiHTMLExtender) m_Extenders.elementAt(i);
				if (extender.loadSubPage(url, page))
					break;
				}
		} else {
			page.loadPage(command, content);
		}
		page.m_ToplevelBlock.loadImages();
		page.m_LoadingStage = 2;
		return page;
	}

	public boolean isValid() {
		if (!m_ToplevelBlock.isValid())
			return false;
		return true;
	}

	/**
	 * Code 1609 writes plain text; other codes use the page writer with parameter. Only a
	 * successful save clears the error code and sends event 6. Resetting m_LastCommandCode makes
	 * the next edit open a new master undo entry.
	 */
	public void savePage(int command, String parameter) {
		RTiWriter writer;
		if (command == 1609) {
			writer = new RTTextWriter(this);
		} else {
			writer = new RTPageWriter(this, command, parameter);
		}
		boolean ok = writer.writePage();
		if (!ok) {
			m_CommandHandler.m_ErrorCode = 12;
		} else {
			m_CommandHandler.m_ErrorCode = 0;
			RTEvent rtevent;
			rtevent = RTEvent.newEvent(6);
			if (m_Observer != null)
				m_Observer.onPageEvent(this, rtevent);
			rtevent.release();
		}
		m_LastCommandCode = 0;
	}

	/**
	 * The detected type is cleared before detection, so an old result cannot leak through. Type 1
	 * becomes 3 when the unit found is selected.
	 */
	public int detectObject(int xpos, int ypos) {
		m_CommandHandler.m_DetectedType = 0;
		m_CommandHandler.detectObject(xpos, ypos);
		if (m_CommandHandler.m_DetectedType != 1)
			return m_CommandHandler.m_DetectedType;
		if (m_CommandHandler.m_DetectedUnit.m_Selected)
			return 3;
		return 1;
	}

	/**
	 * Lays out at the full new width, while newPage and loadPage leave 16 pixels out.
	 */
	public void resizeView(int w, int h) {
		m_ViewWidth = w;
		m_ViewHeight = h;
		m_ToplevelBlock.layout(m_ViewWidth);
	}

	public boolean hasFocus() {
		return m_GotFocus;
	}

	public void onGotFocus() {
		m_GotFocus = true;
	}

	/**
	 * A visible caret (phase 1) is erased before focus is cleared. Doing it the other way round
	 * would leave the caret on screen, because drawCursor(Graphics) does nothing without focus.
	 */
	public void onLostFocus() {
		if (m_CursorState == 1)
			drawCursor();
		m_GotFocus = false;
	}

	/**
	 * Does nothing when there is no container to supply Graphics. The context is disposed after
	 * each single draw.
	 */
	private void drawCursor() {
		Graphics g = getGraphics();
		if (g != null) {
			g.setPaintMode();
			drawCursor(g);
			g.dispose();
		}
	}

	/**
	 * The caret is drawn as a line in black in phase 0 and erased in white in phase 1. Box shapes
	 * are drawn in blue instead, and during a drag of type 7 the dragged selection box is drawn.
	 * Every call flips the phase, whichever shape was drawn.
	 */
	public void drawCursor(Graphics g) {
		if (!m_GotFocus)
			return;

		int unit_type = m_CommandHandler.getUnitType();
		int x = m_CommandHandler.m_CursorX - m_ViewOriginX;
		int y = m_CommandHandler.m_CursorY - m_ViewOriginY;
		int w = m_CommandHandler.m_CursorWidth;
		int h = m_CommandHandler.m_CursorHeight;

		if (m_CommandHandler.m_DraggingType == 7) {
			//draw the selection box being dragged
			x = m_CommandHandler.m_DragBoxX1 - m_ViewOriginX;
			y = m_CommandHandler.m_DragBoxY1 - m_ViewOriginY;
			w = m_CommandHandler.m_DragBoxX2 - m_CommandHandler.m_DragBoxX1;
			h = m_CommandHandler.m_DragBoxY2 - m_CommandHandler.m_DragBoxY1;
			g.setColor(RTColor.BLUE.m_ColorInstance);
			g.drawRect(x, y, w, h);
		} else if (m_CommandHandler.m_CursorShape == 1) {
			g.setColor(RTColor.BLUE.m_ColorInstance);
			g.drawRect(x, y, w, h);
		} else if (m_CommandHandler.m_CursorShape == 2) {
			//nothing is drawn for this shape
		} else if (m_CommandHandler.m_CursorShape == 2) {
			//nothing is drawn for this shape
		} else {
			//draw or erase the caret line
			if (m_CursorState == 0)
				g.setColor(Color.black);
			else if (m_CursorState == 1)
				g.setColor(Color.white);
			g.drawLine(x, y, x, y + h);
		}
		if (m_CursorState == 0)
			m_CursorState = 1;
		else
			m_CursorState = 0;
	}

	/**
	 * Type 1 gives a colour and type 2 gives an image; otherwise mode 1 uses light grey and mode 2
	 * becomes transparent. In other modes the earlier background fields stay as they were. The
	 * previous info is returned to the caller.
	 */
	public RTPageInfo setPageProperties(RTPageInfo info) {
		RTPageInfo oldinfo = m_PageInfo;
		m_PageInfo = info;
		m_Transparent = false;

		if (m_PageInfo.m_BackgroundType == 1) {
			setBackgroundColor(m_PageInfo.m_BackgroundColor);
		} else if (m_PageInfo.m_BackgroundType == 2) {
			setBackgroundImage(m_PageInfo.m_BackgroundImage);
		} else if (m_Mode == 1) {
			setBackgroundColor(RTColor.LIGHTGREY);
		} else if (m_Mode == 2) {
			m_Transparent = true;
		}
		return oldinfo;
	}

	public void setValueString(String value) {
		m_ValueString = value;
	}

	private void setBackgroundColor(RTColor color) {
		m_BackgroundColor = color;
		m_BackgroundImage = null;
	}

	/**
	 * Loads the image at once and clears the colour, so redraw tiles the image.
	 */
	private void setBackgroundImage(String url) {
		RTImageInfo info = new RTImageInfo();
		info.m_URL = url;
		m_BackgroundImage = getImage(info);
		m_BackgroundImage.loadImage();
		m_BackgroundColor = null;
	}

	/**
	 * Null-safe: two nulls are equal, and a null never equals a non-null value.
	 */
	public static boolean equalStrings(String s1, String s2) {
		if (s1 == null && s2 == null)
			return true;
		if (s1 == null && s2 != null)
			return false;
		if (s1 != null && s2 == null)
			return false;
		return s1.equals(s2);
	}

	public static boolean equalColors(RTColor c1, RTColor c2) {
		if (c1 == null && c2 == null)
			return true;
		if (c1 == null && c2 != null)
			return false;
		if (c1 != null && c2 == null)
			return false;
		return c1.equals(c2);
	}

	/**
	 * Words with a null or empty name are not tracked. The first word with a given name creates
	 * the shared entry, using that word's font style.
	 */
	public boolean manageNamedWord(RTWordUnit word) {
		RTNamedText text;
		String name = word.m_Name;
		if (name == null)
			return false;
		if (name.length() == 0)
			return false;

		text = (RTNamedText) m_NamedTextSpans.get(name);
		if (text == null) {
			text = new RTNamedText(word.m_FontStyle);
			text.m_Name = name;
			m_NamedTextSpans.put(name, text);
		}
		return text.manageWordUnit(word);
	}

	public void unmanageNamedWord(RTWordUnit word) {
		RTNamedText text;
		String name = word.m_Name;
		if (name == null)
			return;
		if (name.length() == 0)
			return;

		text = (RTNamedText) m_NamedTextSpans.get(name);
		if (text == null) {
			return;
		}
		text.unmanageWordUnit(word);
		// An entry is removed once no word uses it, after its programmable flag is cleared.
		if (text.isFree()) {
			text.setProgrammable(false);
			m_NamedTextSpans.remove(name);
		}
	}

	public void setManagedWordProgrammable(RTWordUnit word, boolean programmable) {
		RTNamedText text;
		String name = word.m_Name;
		if (name == null)
			return;
		if (name.length() == 0)
			return;

		// Creates the entry when it is missing, so the flag can be set before any word has been
		// managed under that name.
		text = (RTNamedText) m_NamedTextSpans.get(name);
		if (text == null) {
			text = new RTNamedText(word.m_FontStyle);
			text.m_Name = name;
			m_NamedTextSpans.put(name, text);
		}
		text.setProgrammable(programmable);
	}

	public RTSubPageUnit getSubPageUnit(URL url) {
		return m_ToplevelBlock.getSubPageUnit(url);
	}
}
