/*
 * Shows the entries of a data store as a scrollable, selectable list or tree inside an AWT panel,
 * with an optional header row drawn above them. A TViewRowCache keeps a chain of loaded rows with
 * a head, a top (first visible), a caret and a tail; painting, hit testing and visibility checks
 * walk that chain, stacking row heights below the header. Keyboard, mouse, scroll-bar and
 * drag-and-drop input all end in the scroll* methods and the five-argument setCaret, which keeps
 * row flags, the TViewSelectionManager, the horizontal offset, redraws and events in step. Data
 * store changes arrive as private events; pre-delete and pre-insert store state in fields that the
 * later deleted or inserted event reads, so each pair must arrive in that order. Redraws go
 * through invalRect, which runs the paint pass with no Graphics and then asks AWT to repaint.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.atlas.AgiScrollable;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtImageHelper;
import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.atlas.AtScrollbar;
import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.util.AgDataChangedInfo;
import com.syrorio.rt.util.AgiTabstop;
import com.syrorio.rt.util.AgiTabstopHandler;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.DataStore;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Acts as its own drag source, drop target and private listener on the data store. Key and focus
 * events reach it through the process*Event overrides enabled in the constructor and are passed on
 * with the owning TView as their source, so listeners see the TView rather than this panel.
 */
public class TViewDisplay extends AtPanel implements DragGestureListener, DragSourceListener, DropTargetListener, AgiScrollable, KeyListener, AgiPrivateListener, AgiTabstop, AgiTabstopHandler
{
  /**
   * Static, so one flag is shared by every display: dragEnter sets it, and the next mouse-motion
   * event reaching any display clears it and is skipped instead of being handled.
   */
  private static boolean m_isdroptarget;
  /**
   * Width and height in pixels, set in the constructor and refreshed from the bounds in doLayout;
   * painting, hit testing and invalidation all clip to them.
   */
  private int m_width;
  private int m_height;
  private TView m_tview;
  private TViewRowCache m_rowcache;
  /**
   * Root of the displayed data; may be null, in which case no store listener is registered.
   * setRootDataCursor moves the listener registration when the root changes.
   */
  private DataCursor m_rootdatacursor;
  private AgoViewFormat m_viewformat;
  private TViewSelectionManager m_selectionmanager;
  /**
   * Horizontal scroll in pixels: rows are drawn shifted left by this amount, and mouse x values
   * have it added before they reach a row. scrollXTo keeps it between 0 and the widest row minus
   * m_width.
   */
  private int m_horizontaloffset;

  /**
   * Order matters: the default format and the header row must exist before any loading, since
   * viewOffset and viewHeight depend on the header. In design mode rows load at once; otherwise
   * loading waits, and only the initial-selection flag is set here.
   */
  public TViewDisplay(TView view, DataCursor rootcursor, AgoViewFormat viewformat, int x, int y, int w, int h, PvIC obj)
  {
    super();

    m_tview = view;

    // Enabling these masks lets the process*Event overrides receive events even when no listener
    // is registered.
    enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK);

    m_rootdatacursor = rootcursor;

    if (m_rootdatacursor != null)
      m_rootdatacursor.getStore().addAgiPrivateListener(this);

    // A null format is replaced by a default one, so later code uses m_viewformat without null
    // checks.
    m_viewformat = viewformat == null ? new AgoViewFormat() : viewformat;

    m_rowcache = new TViewRowCache(this);

    m_selectionmanager = new TViewSelectionManager();

    setTransparent(m_viewformat.getTransparent());
    setBackground(m_viewformat.getBackgroundColor());
    // setImageIC ignores null, so without an image IC no background image is loaded here.
    setImageIC(obj);

    setBounds(x, y, w, h);

    // Kept as fields because painting and hit tests read them; doLayout overwrites them from the
    // bounds while the component is visible.
    this.m_height = h;
    this.m_width = w;

    // Built once the format is known; its height becomes viewOffset, the y at which the first data
    // row is drawn.
    m_headerrow = createHeaderRow();

    // At run time the first rows are loaded later, by clientPaint through initialLoad or by
    // getScrollableInfo through load.
    if (view().designMode())
    {
      initialLoad();
    }
    else
    {
      setInitialSelectionFlag();
    }
  }

  private final void setInitialSelectionFlag()
  {
    // An initial selection is wanted only when the format allows a caret and asks for one;
    // handleInitialSelection clears the flag once a caret is really set.
    m_needtosetinitialselection = !noCaret() && m_viewformat.getShowInitialSelection();
  }

  /**
   * Loads the first page once. With m_height 0 nothing happens and m_initialload stays false, so
   * the next real paint tries again. After a load the initial-selection flag is cleared even if no
   * rows arrived; load itself sets the caret when rows were added.
   */
  private final void initialLoad()
  {
    if (m_initialload)
    {
      return;
    }
    setInitialSelectionFlag();
    if (m_height != 0)
    {
      load(m_height);
      m_initialload = true;
      m_needtosetinitialselection = false;
    }
  }

  /**
   * Fills the cache with enough rows for h pixels less the header. Example: h 200 with a 20-pixel
   * header asks extendForward for 180 pixels of rows. When no rows are added nothing is redrawn
   * and no initial selection is tried.
   */
  private final void load(int h)
  {
    if (h == 0)
    {
      return;
    }
    int count = m_rowcache.extendForward(viewHeight(h));
    if (count != 0)
    {
      handleInitialSelection(false);
      redrawView();
      updateScrollBars();
    }
  }

  /**
   * Without an image IC the spec is parsed as an absolute URL; with one, the IC resolves it. A
   * null spec or an unresolvable URL leaves the current background image in place.
   */
  public void updateBackgroundImage()
  {
    String imagespec = m_viewformat.getBackgroundImageSpec();

    if (imagespec != null)
    {
      URL url = null;
      if (m_imageIC == null)
      {
        try
        {
          url = new URL(imagespec);
        }
        catch (MalformedURLException e)
        {
          // We don't have to do anything here, as the url will be null
          // anyway.
        }
      }
      else
      {
        url = m_imageIC.getImageURL(imagespec);
      }
      if (url != null)
      {
        m_backgroundimage = AtImageHelper.getImageFromURL(url);
        setBackgroundImage(m_backgroundimage);
      }
    }
  }

  // @return TViewRow
  protected TViewRow createHeaderRow()
  {
    // Returns null when the format has no header band or the band creates no row; a null header
    // counts as zero height everywhere. The row is initialised with no data cursor.
    AgoBandFormatBase bandformat;
    TViewRow viewrow;

    if ((bandformat = m_viewformat.getHeaderBandFormat()) == null)
    {
      return null;
    }
    if ((viewrow = bandformat.createRow()) == null)
    {
      return null;
    }
    viewrow.init(this, bandformat, null, 0);
    return viewrow;
  }

  // @param g
  // @param updaterect
  public void clientPaint(Graphics g, Rectangle updaterect)
  {
    // Called with a null Graphics by invalRect and with a real one for actual paints. Rows before
    // the top row and below the bottom edge are told they are off screen; rows between are stacked
    // from viewOffset and drawn only if they overlap updaterect. Example: header 20, rows 30 high,
    // updaterect y 50 height 30: the first row (20 to 50) is skipped, the second (50 to 80) is
    // drawn, the third starts at 80 and is skipped.
    int yofs;
    TViewRow viewrow;
    int rowheight;

    if (g != null)
    {
      // Only a real paint triggers the first load, so the null-Graphics pass from invalRect never
      // starts loading.
      initialLoad();
    }

    // The header is drawn when the update area starts above its bottom edge, shifted by the
    // horizontal offset so it scrolls sideways with the rows.
    if ((m_headerrow != null) && (updaterect.y < headerRowHeight()))
    {
      m_headerrow.draw(g, updaterect, m_horizontaloffset * -1, 0, m_width, false);
    }
    for (viewrow = m_rowcache.getHeadRow(); viewrow != null && viewrow != m_rowcache.getTopRow(); viewrow = m_rowcache.getNextRow(viewrow))
    {
      viewrow.offScreen();
    }

    //
    // At this point, viewrow should be m_rowcache.getTopRow(), if it was found
    // in the cache. If not, viewrow will be null, as it enters the while
    // condition below.
    //
    yofs = viewOffset();
    boolean hidecaret = getHideCaret();
    // Stops at the bottom edge or the end of the cache; a row only partly inside the view is still
    // drawn.
    while (yofs < m_height && viewrow != null)
    {
      rowheight = viewrow.totalHeight();
      if ((yofs + rowheight) > updaterect.y && yofs < (updaterect.y + updaterect.height))
      {
        viewrow.draw(g, updaterect, m_horizontaloffset * -1, yofs, m_width, hidecaret);
      }
      yofs += rowheight;
      viewrow = m_rowcache.getNextRow(viewrow);
    }
    // Rows remaining below the visible area are marked off screen.
    while (viewrow != null)
    {
      viewrow.offScreen();
      viewrow = m_rowcache.getNextRow(viewrow);
    }

    //
    // Notify that the content has changed when the last visible row differs
    // from the one seen at the previous paint.
    //
    TViewRow lastvisible = lastVisibleRow(true);
    // m_lastrow is null until the first pass, so the first pass never posts. lastVisibleRow(true)
    // includes the row just below the last full one, so a change of that row alone also counts.
    if (m_lastrow != null && !m_lastrow.equals(lastvisible))
    {
      if (!m_doneContentsChange)
        postContentsChangedEvent();
    }
    m_doneContentsChange = false;
    m_lastrow = lastvisible;
  }

  public TViewRow getFirstVisibleRow()
  {
    return m_rowcache.getTopRow();
  }

  public TViewRow getLastVisibleRow(boolean makevisible)
  {
    return lastVisibleRow(makevisible);
  }

  /**
   * rownum counts visible rows from the top row, 0 being the top. The walk stops at the last
   * visible row, including the one lastVisibleRow(true) adds, so a rownum beyond it, or a negative
   * one, gives -1. Example: header 20, rows 30 high, rownum 1: the second row starts at 50, so 65
   * is returned.
   */
  public int getVisibleRowVerticalMidpoint(int rownum)
  {
    int visibleCount;
    TViewRow lastvisible;
    TViewRow viewrow;

    viewrow = m_rowcache.getTopRow();
    lastvisible = lastVisibleRow(true);
    visibleCount = rownum;
    while (viewrow != null)
    {
      if (viewrow == lastvisible || visibleCount == 0)
      {
        break;
      }
      visibleCount--;
      viewrow = m_rowcache.getNextRow(viewrow);
    }

    if (viewrow != null && visibleCount == 0)
    {
      return rowOffset(viewrow) + (viewrow.totalHeight() / 2);
    }

    return -1;
  }

  public void setImageIC(PvIC ic)
  {
    if (ic != null)
    {
      m_imageIC = ic;
      updateBackgroundImage();
    }
  }

  public PvIC getImageIC()
  {
    return m_imageIC;
  }

  public boolean haveFocus()
  {
    return m_havefocus;
  }

  // @param simulatefocus
  public void setSimulateFocus(boolean simulatefocus)
  {
    m_simulatefocus = simulatefocus;
  }

  public boolean getSimulateFocus()
  {
    return m_simulatefocus;
  }

  // @return boolean
  public boolean showFocus()
  {
    // True with real focus or after setSimulateFocus(true), so the view can show itself as focused
    // without holding the focus.
    return m_havefocus || m_simulatefocus;
  }

  // @param cursor
  // @return DataCursor
  private final DataCursor mapCursorToDataCursor(Point cursor)
  {
    return mapCursorToDataCursor(cursor.x, cursor.y);
  }

  // @param x
  // @param y
  // @return DataCursor
  private final DataCursor mapCursorToDataCursor(int x, int y)
  {
    // Null off the rows and over the header; otherwise copyCursor() of the row's cursor, partly
    // visible rows included.
    TViewRow viewrow;
    if (null == (viewrow = mapCursorToTViewRow(x, y, true)) || viewrow == m_headerrow)
      return null;
    else
      return viewrow.dataCursor().copyCursor();
  }

  // @param cursor
  // @return TViewRow
  private final TViewRow mapCursorToTViewRow(Point cursor)
  {
    return mapCursorToTViewRow(cursor.x, cursor.y, true);
  }

  // @param x
  // @param y
  // @return TViewRow
  public final TViewRow mapCursorToTViewRow(int x, int y)
  {
    return mapCursorToTViewRow(x, y, true);
  }

  // @param tvx
  // @param tvy
  // @param allowpartial
  // @return TViewRow
  private final TViewRow mapCursorToTViewRow(int tvx, int tvy, boolean allowpartial)
  {
    // Coordinates are display pixels. Points outside the display give null and points above
    // viewOffset give the header. Row bounds are inclusive at both ends, so a y on the line
    // between two rows maps to the upper one. Example: header 20, rows 30 high: y 50 maps to the
    // first row, y 51 to the second. With allowpartial false a row cut off by the bottom edge
    // yields null.
    int voffs;
    TViewRow viewrow;
    int rowheight;

    voffs = viewOffset();
    if (tvx < 0 || tvy < 0 || tvx > m_width || tvy > m_height)
    {
      return null;
    }
    // The voffs != 0 test means a header of zero height is never returned.
    if (voffs != 0 && tvy < voffs && m_headerrow != null)
    {
      return m_headerrow;
    }
    viewrow = m_rowcache.getTopRow();
    while (voffs < m_height && viewrow != null)
    {
      rowheight = viewrow.totalHeight();
      if (tvy >= voffs && tvy <= voffs + rowheight)
      {
        if (allowpartial || voffs + rowheight <= m_height)
        {
          return viewrow;
        }
        else
        {
          return null;
        }
      }
      voffs += rowheight;
      viewrow = m_rowcache.getNextRow(viewrow);
    }
    return null;
  }

  // @return boolean
  boolean getHideCaret()
  {
    return m_hidecaret;
  }

  // @param hidecaret
  void setHideCaret(boolean hidecaret)
  {
    // Only the caret row is redrawn, and only when the flag really changes.
    if (m_hidecaret != hidecaret)
    {
      m_hidecaret = hidecaret;
      redrawViewRow(getCaretRow());
    }
  }

  // @return boolean
  boolean noCaret()
  {
    return m_viewformat.getNoCaret();
  }

  // @return int
  int totalDisplayableEntries()
  {
    return m_rowcache.totalDisplayableEntries();
  }

  // @return int
  int topRowEntryNumber()
  {
    // -1 when the cache is empty; needVerticalScrollBar treats any positive value as scrolled.
    TViewRow viewrow;

    if ((viewrow = m_rowcache.getTopRow()) == null)
    {
      return -1;
    }
    return viewrow.entryNumber();
  }

  // @return int
  final int entriesOnScreen()
  {
    return entriesOnScreen(m_height);
  }

  // @param height
  // @return int
  final int entriesOnScreen(int height)
  {
    // Counts rows from the top that fit completely in height less the header, but returns at least
    // 1 once any row is loaded, so a row taller than the view still counts. Example: 100 pixels of
    // view, rows 30 high: 70, 40, 10, then -20 stops, giving 3. An empty cache gives 0.
    int viewheight = viewHeight(height);
    int entrycnt = 0;
    TViewRow viewrow;

    if ((viewrow = m_rowcache.getTopRow()) == null)
    {
      return 0;
    }
    while (viewrow != null)
    {
      viewheight -= viewrow.totalHeight();
      if (viewheight < 0)
      {
        break;
      }
      entrycnt++;
      viewrow = m_rowcache.getNextRow(viewrow);
    }
    return entrycnt != 0 ? entrycnt : 1;
  }

  // @return int
  private final int heightBelow()
  {
    // Computes the same row count as entriesOnScreen(), using the current height; despite the name
    // the result is a number of rows, not pixels.
    TViewRow viewrow;
    int entrycnt = 0;

    int viewheight = viewHeight();
    if ((viewrow = m_rowcache.getTopRow()) == null)
    {
      return 0;
    }
    while (viewrow != null)
    {
      viewheight -= viewrow.totalHeight();
      if (viewheight < 0)
      {
        break;
      }
      entrycnt++;
      viewrow = m_rowcache.getNextRow(viewrow);
    }
    return entrycnt != 0 ? entrycnt : 1;
  }

  // @return boolean
  public boolean setCaret()
  {
    // Puts the caret on the top row; false when nothing is loaded.
    TViewRow viewrow;

    if ((viewrow = m_rowcache.getTopRow()) != null)
    {
      return setCaret(viewrow);
    }
    return false;
  }

  // @param datacursor
  // @return boolean
  public boolean setCaret(DataCursor datacursor)
  {
    return setCaret(datacursor, true);
  }

  // @param datacursor
  // @param redraw
  // @return boolean
  public boolean setCaret(DataCursor datacursor, boolean redraw)
  {
    // While the view has no height the cursor is kept in m_selectionCursor for
    // handleInitialSelection and false is returned. A fully visible row gets the caret directly.
    // Otherwise the cache reloads so the entry is at the top, or as near as the end of the data
    // allows, and the caret is set keeping toggled selections; redraw then only controls the full
    // redraw and scroll-bar update. False means the entry could not be loaded.
    TViewRow viewrow;

    if (viewHeight() <= 0)
    {
      m_selectionCursor = datacursor.copyCursor();
      m_needtosetinitialselection = true;
      return false;
    }

    if ((viewrow = locateDataCursor(datacursor)) != null && rowVisible(viewrow, false))
    {
      setCaret(viewrow, viewrow.getSelectionIdentifier(), true);
      return true;
    }
    else if ((viewrow = makeVisibleAtTop(datacursor, false)) != null)
    {
      setCaret(viewrow, viewrow.getSelectionIdentifier(), false, true, false);
      if (redraw == true)
      {
        redrawViewRows();
        updateScrollBars();
      }
      return true;
    }
    return false;
  }

  // @param viewrow
  // @return boolean
  public boolean setCaret(TViewRow viewrow)
  {
    // A null row gives a null identifier, which makes the full setCaret return false without any
    // change.
    return setCaret(viewrow, viewrow == null ? null : viewrow.getSelectionIdentifier(), true, true, false);
  }

  // @param viewrow
  // @param selid
  // @return boolean
  public boolean setCaret(TViewRow viewrow, TViewSelectionIdentifier selid)
  {
    return setCaret(viewrow, selid, true, true, false);
  }

  // @param viewrow
  // @param selid
  // @param redraw
  // @return boolean
  public boolean setCaret(TViewRow viewrow, TViewSelectionIdentifier selid, boolean redraw)
  {
    return setCaret(viewrow, selid, redraw, true, false);
  }

  /**
   * Central selection update. m_multiSelectType bit 1 enables multi-select, bit 8 cancels it for
   * this call only, and isRowMultiSelectable applies bit 4. Without multi-select, preservetoggle
   * and extend_range are dropped and the result is a single selection. extend_range rebuilds a
   * range from the shift anchor to the target; otherwise preservetoggle true toggles the target
   * and false replaces the selection with it. Returns false only when the identifier or its cursor
   * is null; origviewrow may stay null for an unloaded entry.
   */
  public boolean setCaret(TViewRow origviewrow, TViewSelectionIdentifier origsavedselectionid, boolean redraw, boolean preservetoggle, boolean extend_range)
  {
    if (origsavedselectionid == null || origsavedselectionid.getDataCursor() == null)
    {
      return false;
    }

    boolean multi_select = (m_multiSelectType & 1) != 0;
    // Bit 8 suppresses multi-select for this one call.
    if ((m_multiSelectType & 8) != 0)
    {
      // The bit is cleared here, so keyPressed and doSearch set it just before the one move that
      // must not extend or toggle.
      m_multiSelectType &= ~8;
      multi_select = false;
    }
    DataCursor dc;
    TViewSelectionIdentifier tmp_viewselid;

    tmp_viewselid = getCaretSelectionIdentifier();
    TViewRow tmp_caretrow_orig = getCaretRow();
    if (origviewrow == null && origsavedselectionid != null)
    {
      // With no row given the cache is searched; an entry that is not loaded leaves origviewrow
      // null, and then only the selection manager changes below.
      origviewrow = m_rowcache.locateDataCursor(origsavedselectionid.getDataCursor());
    }
    // If the viewrow is not multiselectable and multiselect is true,
    // honor the new selection, but don't honor the multiselect.
    if (multi_select)
    {
      if (!isRowMultiSelectable(origviewrow, origsavedselectionid))
      {
        multi_select = false;
      }
    }
    if (multi_select)
    {
      // Both the target and the current caret must allow multi-select; either one failing turns
      // the call into a plain selection.
      if (!isRowMultiSelectable(tmp_caretrow_orig, tmp_viewselid))
      {
        multi_select = false;
      }
    }
    // A plain selection also forgets the shift anchor, so the next Shift move starts a new range
    // from the caret.
    if (!multi_select)
    {
      preservetoggle = false;
      extend_range = false;
      m_shiftAnchor = null;
      m_shiftDirection = 0;
    }

    // Clear selection
    if (!preservetoggle)
    {
      // Clears the row flags too and redraws every row. In a range extension with preservetoggle
      // false this lets each Shift move rebuild the range from scratch.
      clearSelection();
    }
    if (extend_range)
    {
      // A range target outside the cache ends the call here, after the selection may already have
      // been cleared, without moving the caret or firing an event.
      if (origviewrow == null)
        return true;

      // Set the caret to the new row, and select the range
      if (tmp_caretrow_orig != null)
      {
        tmp_caretrow_orig.setCaret(false);
      }
      m_rowcache.setCaretRow(origviewrow);

      // Only the first extension sets the anchor
      if (m_shiftAnchor == null)
      {
        // The first Shift move records the old caret as anchor; later moves keep it, so the range
        // keeps starting there. scrollCaretHome and scrollCaretEnd set the anchor themselves
        // before calling in.
        m_shiftAnchor = tmp_caretrow_orig;
        m_shiftSelectionid = tmp_viewselid;
      }
      // Forward unless m_shiftDirection is negative (scrollCaretUp sets -1) or the target's entry
      // number is below the one saved at the last plain caret move. Example: saved entry 10,
      // target entry 7: the walk uses gotoPrevNT.
      boolean forward = m_shiftDirection >= 0;
      int prevEntryNumber = this.m_savedEntryNum;
      TViewSelectionIdentifier prevSelectionId = this.m_savedSelectionId;
      int entryNumber = -1;
      if (origviewrow != null)
      {
        entryNumber = origviewrow.entryNumber();
      }
      // With an anchor, the range begins at the anchor's identifier instead of the last saved one.
      if (m_shiftAnchor != null && m_shiftSelectionid != null)
      {
        prevSelectionId = m_shiftSelectionid;
      }
      if (entryNumber < prevEntryNumber)
      {
        forward = false;
      }

      //
      // Select every entry from the anchor up to the new selection.
      //
      DataCursor begincursor = prevSelectionId.getDataCursor();
      DataCursor endcursor = origsavedselectionid.getDataCursor();

      // Walks from the begin cursor, adding one identifier per entry to the selection manager and
      // flagging the rows that are loaded. It stops after adding the end cursor's entry, or when
      // the cursor cannot move further in the chosen direction.
      dc = begincursor.copyCursor();
      do
      {
        if (dc == null)
        {
          break;
        }
        TViewRow rangerow = m_rowcache.locateDataCursor(dc);
        TViewSelectionIdentifier selid_orig;
        // For columnar selections each entry gets a new columnar identifier on its own cursor,
        // which is then merged with the target identifier.
        if (origsavedselectionid instanceof TViewSelectionIdentifierColumnar)
        {
          selid_orig = new TViewSelectionIdentifierColumnar(dc.copyCursor());
          if (origsavedselectionid instanceof TViewSelectionIdentifierColumnar)
          {
            selid_orig.merge(origsavedselectionid);
          }
        }
        else
        {
          selid_orig = new TViewSelectionIdentifier(dc.copyCursor());
        }

        m_selectionmanager.add(selid_orig);
        if (rangerow != null)
        {
          rangerow.setSelected(selid_orig);
        }
        if (dc.equals(endcursor))
          break;
        if (forward)
        {
          if (!dc.gotoNextNT())
            break;
        }
        else
        {
          if (!dc.gotoPrevNT())
            break;
        }
      }
      while (true);
    }
    else // extend_range != true
    {
      m_shiftAnchor = null;
      m_shiftDirection = 0;

      // If the selection changed, adjust viewrows and selection manager.
      if (hasSelectionChanged(origviewrow, tmp_caretrow_orig, origsavedselectionid, tmp_viewselid))
      {
        // Reached when the target is a different row, or a different selectable cell on the same
        // columnar row. The caret flag moves from the old row to the new one, and the saved entry
        // number and identifier are updated for later range direction.
        if (tmp_caretrow_orig != null)
        {
          tmp_caretrow_orig.setCaret(false);
        }
        m_rowcache.setCaretRow(origviewrow);
        if (origviewrow != null)
        {
          m_savedEntryNum = origviewrow.entryNumber();
          m_savedSelectionId = origsavedselectionid;
        }
        // Without toggling the target is added, the selection having been cleared above; with
        // toggling a selected target is removed and an unselected one added. Example: toggling an
        // already selected row deselects it but still makes it the caret.
        if (!preservetoggle)
        {
          m_selectionmanager.add(origsavedselectionid);
          if (origviewrow != null)
          {
            origviewrow.setSelected(origsavedselectionid);
          }
        }
        // Row is selected, so we unselect it.
        else if (m_selectionmanager.isSelected(origsavedselectionid))
        {
          m_selectionmanager.remove(origsavedselectionid);
          if (origviewrow != null)
          {
            origviewrow.setSelected(false);
          }
        }
        // Row is not selected, so we add it.
        else
        {
          m_selectionmanager.add(origsavedselectionid);
          if (origviewrow != null)
          {
            origviewrow.setSelected(origsavedselectionid);
          }
        }
      }
      else // if the selection hasn't changed, just toggle selection
      {
        // Same row and cell as the caret: the saved entry number and identifier are refreshed,
        // then the selection is applied in the same three ways.
        if (origviewrow != null)
        {
          m_savedEntryNum = origviewrow.entryNumber();
          m_savedSelectionId = origsavedselectionid;
        }

        // A plain re-selection of the current caret returns here, before the horizontal adjustment
        // and the selection-changed event, so selecting the caret row again fires no event.
        if (!preservetoggle)
        {
          m_selectionmanager.add(origsavedselectionid);
          m_selectionmanager.setCaret(origsavedselectionid);
          if (origviewrow != null)
          {
            origviewrow.setSelected(origsavedselectionid);
          }
          return true;
        }
        // Row is selected, so we unselect it.
        else if (m_selectionmanager.isSelected(origsavedselectionid))
        {
          m_selectionmanager.remove(origsavedselectionid);
          if (origviewrow != null)
          {
            origviewrow.setSelected(false);
          }
        }
        // Row is not selected, so we add it.
        else
        {
          m_selectionmanager.add(origsavedselectionid);
          if (origviewrow != null)
          {
            origviewrow.setSelected(origsavedselectionid);
          }
        }
      }
    }

    m_selectionmanager.setCaret(origsavedselectionid);

    if (origviewrow != null)
    {
      origviewrow.setCaret(origsavedselectionid);
      // Asks the row for a horizontal offset that keeps the identified part visible within
      // m_width, starting from the current offset.
      int horizontaloffsetnew = origviewrow.optimizeHorizontalOffsetForSelectionIdentifier(origsavedselectionid, m_width, m_horizontaloffset);

      //
      // Either scroll the view horizontally, redraw the viewrows, or redraw
      // all of the view, in order to reflect the new selection.
      //
      if (m_horizontaloffset != horizontaloffsetnew)
      {
        // Every row shifts when the offset changes, so the whole view is invalidated rather than
        // single rows.
        m_horizontaloffset = horizontaloffsetnew;
        if (redraw == true)
          redrawView();
      }
      else if (redraw == true)
      {
        // A single move touches only the old and new caret rows; a range may change any row, so
        // all rows are redrawn.
        if (!extend_range)
        {
          redrawViewRows(tmp_caretrow_orig, origviewrow);
        }
        else
        {
          redrawViewRows();
        }
      }
      // Scroll bar values follow even when redraw is false.
      updateScrollBarValues();
    }

    // Fired on every path that gets this far, including toggles and range extensions.
    caretSelectionChangedEvent();

    // When the selection ends up empty, for example after toggling off the last row, the
    // initial-selection flag is re-armed so the next load or layout can pick a row again.
    if (m_selectionmanager.count() != 0)
      m_needtosetinitialselection = false;
    else
      setInitialSelectionFlag();

    return true;
  }

  /**
   * The manager changes first; the cache then brings the loaded rows in line before the redraw.
   */
  public void selectAll()
  {
    m_selectionmanager.selectAll();
    m_rowcache.updateSelection();
    redrawViewRows();
  }

  public void clearSelection()
  {
    m_selectionmanager.clear();
    m_rowcache.clearSelection();
    redrawViewRows();
  }

  /**
   * Only the manager changes; loaded rows keep their selected flags and nothing is redrawn until
   * updateSelection() runs.
   */
  public void removeSelection(TViewSelectionIdentifier selid)
  {
    m_selectionmanager.remove(selid);
  }

  public void updateSelection()
  {
    m_rowcache.updateSelection();
    redrawViewRows();
  }

  // @return TViewSelectionIdentifier
  private final TViewSelectionIdentifier getCaretSelectionIdentifier()
  {
    return m_selectionmanager.getCaret();
  }

  /**
   * Tests the caret row only, not the row under the point, with x and y passed as given; any other
   * row type yields false.
   */
  public boolean isTwistieHit(int x, int y)
  {
    TViewRow row = getCaretRow();
    if (row instanceof TViewRowColumnar)
    {
      TViewCell cell = ((TViewRowColumnar) row).mapCursorToCell(x, y);
      if (cell instanceof TViewCellHierarchy)
      {
        if (((TViewCellHierarchy) cell).twistieHit(x, y))
        {
          return true;
        }
      }
    }
    return false;
  }

  // @return TViewRow
  TViewRow getCaretRow()
  {
    // Prefers the row the cache holds as caret; failing that, it looks up the manager's caret
    // cursor and stores the row in the cache. Null when there is no caret or its entry is not
    // loaded.
    TViewRow viewrow;
    TViewSelectionIdentifier tmp_caretselid;

    if ((viewrow = m_rowcache.getCaretRow()) != null)
    {
      return viewrow;
    }
    if ((tmp_caretselid = getCaretSelectionIdentifier()) == null)
    {
      return null;
    }
    if ((viewrow = locateDataCursor(tmp_caretselid.getDataCursor())) != null)
    {
      m_rowcache.setCaretRow(viewrow);
    }
    return viewrow;
  }

  // @param datacursor
  // @return TViewRow
  public final TViewRow locateDataCursor(DataCursor datacursor)
  {
    return m_rowcache.locateDataCursor(datacursor);
  }

  /**
   * Fired at once to TView listeners with the caret identifier, whatever actually changed.
   */
  protected final void caretSelectionChangedEvent()
  {
    m_tview.fireAgiViewEvent(TView.TVE_SELECTION_CHANGE, 0, getCaretSelectionIdentifier());
  }

  /**
   * Private event 10 is fired immediately here; clientPaint uses the posted variant below.
   */
  protected final void contentsChangedEvent()
  {
    m_tview.firePrivateEvent(10, getCaretSelectionIdentifier());
  }

  //
  // Posts the contents changed event rather than firing it, as this is
  // raised while painting the view.
  //
  protected final void postContentsChangedEvent()
  {
    m_tview.postPrivateEvent(10, getCaretSelectionIdentifier());
  }

  // @param expanded
  protected final void nodeChangedEvent(boolean expanded)
  {
    // The event carries the caret identifier, not necessarily the identifier of the row that was
    // toggled.
    m_tview.fireAgiViewEvent(expanded ? TView.TVE_ROW_EXPAND : TView.TVE_ROW_COLLAPSE, 0, getCaretSelectionIdentifier());
  }

  // @param viewrow
  // @return boolean
  // @exception AgoException
  final boolean toggleExpandCollapse(TViewRow viewrow) throws AgoException
  {
    // Unlike expand and collapse, this fires the contents event but no row expand or collapse
    // event. After a collapse the view is pulled down to fill space left under the tail, or else
    // redrawn from the row down; after an expand it scrolls to show the children. False when the
    // cache refuses the toggle.
    if (m_rowcache.toggleExpandCollapse(viewrow) == false)
    {
      return false;
    }
    contentsChangedEvent();

    viewrow.reformat();
    redrawViewRow(viewrow);

    if (viewrow.getExpanded() == false)
    {
      if (scrollToFillPage() == false)
      {
        redrawViewBelow(rowOffset(viewrow));
      }
    }
    else
    {
      scrollForMaximalExpandedVisibility(viewrow);
    }
    updateScrollBars();
    return true;
  }

  // @param datacursor
  // @return boolean
  // @exception AgoException
  public boolean expand(DataCursor datacursor) throws AgoException
  {
    // An entry that is not loaded is only marked expanded in the cache, with no redraw or events,
    // and true is returned.
    TViewRow viewrow;

    if ((viewrow = m_rowcache.locateDataCursor(datacursor)) != null)
    {
      return expand(viewrow);
    }
    m_rowcache.markExpanded(datacursor);
    return true;
  }

  // @param viewrow
  // @return boolean
  // @exception AgoException
  private final boolean expand(TViewRow viewrow) throws AgoException
  {
    // False for a null row or when the cache cannot expand it; otherwise the children are scrolled
    // into view and contents-changed, then TVE_ROW_EXPAND, are fired.
    if (viewrow == null || m_rowcache.expand(viewrow) == false)
    {
      return false;
    }
    scrollForMaximalExpandedVisibility(viewrow);
    updateScrollBars();
    contentsChangedEvent();
    nodeChangedEvent(true);
    return true;
  }

  // @param viewrow
  private void scrollForMaximalExpandedVisibility(TViewRow viewrow)
  {
    // Scrolls down one row at a time until the row and all its children fit inside m_height, but
    // never beyond making the row itself the top row. Example: m_height 200, row at y 150, 20 high
    // with 60 pixels of children: 230 exceeds 200, so one scroll; if that lifts the row 30 pixels
    // to y 120, 200 fits and the loop stops. Without any scroll only the area from the row down is
    // redrawn.
    int childheight;
    boolean scrolled = false;
    int available = m_height;

    childheight = viewrow.totalHeight();
    while (viewrow != m_rowcache.getTopRow())
    {
      if ((rowOffset(viewrow) + childheight + m_rowcache.childRowsHeight(viewrow)) > available)
      {
        if (scrollDown(false) == false)
        {
          break;
        }
        else
        {
          scrolled = true;
        }
      }
      else
      {
        break;
      }
    }
    if (scrolled)
    {
      redrawViewRows();
    }
    else
    {
      redrawViewBelow(rowOffset(viewrow));
    }
  }

  // @param datacursor
  // @return boolean
  public boolean collapse(DataCursor datacursor)
  {
    // Mirror of expand(DataCursor): an unloaded entry is only marked collapsed in the cache, and
    // true is returned.
    TViewRow viewrow;

    if ((viewrow = m_rowcache.locateDataCursor(datacursor)) != null)
    {
      return collapse(viewrow);
    }
    else
    {
      m_rowcache.markCollapsed(datacursor);
      return true;
    }
  }

  // @param viewrow
  // @return boolean
  private final boolean collapse(TViewRow viewrow)
  {
    // After the cache collapses the row, scrollToFillPage pulls rows down if the tail now ends
    // above the bottom; otherwise only the area from the row down is redrawn.
    if (viewrow == null || m_rowcache.collapse(viewrow) == false)
    {
      return false;
    }
    if (scrollToFillPage() == false)
    {
      redrawViewBelow(rowOffset(viewrow));
    }
    updateScrollBars();
    contentsChangedEvent();
    nodeChangedEvent(false);
    return true;
  }

  // @exception AgoException
  private final void expandOrGotoChild() throws AgoException
  {
    // Right-arrow behaviour: a collapsed expandable row is expanded; an expanded one moves the
    // caret down when the next row is indented deeper, that is, to its first child. Rows that
    // cannot expand are left alone. expand already scrolls for the children, and the call after it
    // scrolls again.
    TViewRow viewrow;
    TViewRow nextrow;

    if ((viewrow = getCaretRow()) == null)
    {
      return;
    }
    if (viewrow.getExpandable() == false)
    {
      return;
    }
    if (viewrow.getExpanded() == false)
    {
      expand(viewrow);
      scrollForMaximalExpandedVisibility(viewrow);
    }
    else
    {
      if ((nextrow = m_rowcache.getNextRow(viewrow)) == null)
      {
        // The caret row may be the last loaded one; extending the cache lets its first child be
        // found.
        m_rowcache.extendForward();
        if ((nextrow = m_rowcache.getNextRow(viewrow)) == null)
        {
          return;
        }
      }
      if (viewrow.indentLevel() < nextrow.indentLevel())
      {
        scrollCaretDown(false);
      }
    }
  }

  /**
   * Left-arrow behaviour: an expanded row collapses; otherwise the caret moves to the parent
   * entry, which is loaded and scrolled to the top when it is not loaded or not fully visible.
   * Nothing happens at top level, where the parent is the root. The move makes a plain selection.
   */
  private final void collapseOrGotoParent()
  {
    TViewRow viewrow;
    TViewRow parentrow;

    if ((viewrow = getCaretRow()) == null)
    {
      return;
    }

    if (viewrow.getExpanded())
    {
      collapse(viewrow);
      return;
    }
    DataCursor datacursor = viewrow.dataCursor().copyCursor();
    if (datacursor.gotoParent() == false)
    {
      return;
    }
    if (datacursor.equals(m_rootdatacursor))
    {
      return; // Stop at the root
    }

    if ((parentrow = m_rowcache.locateDataCursor(datacursor)) == null)
    {
      parentrow = makeVisibleAtTop(datacursor, true);
    }
    else
    {
      if (!rowVisible(parentrow, false))
      {
        parentrow = makeVisibleAtTop(datacursor, true);
      }
    }
    if (parentrow != null)
    {
      setCaret(parentrow, parentrow.getSelectionIdentifier(getCaretSelectionIdentifier()), true, false, false);
    }
  }

  /**
   * getLastVisibleRow(true) can return the row just below the last complete one, and that row then
   * gets the caret.
   */
  public void scrollDownAndSelectLastVisibleRow()
  {
    scrollDown();
    TViewRow row = getLastVisibleRow(true);
    if (row != null)
    {
      setCaret(row);
    }
  }

  public void scrollUpAndSelectFirstVisibleRow()
  {
    scrollUp();
    TViewRow row = getFirstVisibleRow();
    if (row != null)
    {
      setCaret(row);
    }
  }

  /**
   * Down-arrow; keydown is true with Shift, which extends a range. With no caret the caret goes to
   * the first row. A caret row that has scrolled out of view is first brought to the top. If the
   * next row is fully visible only the two rows are redrawn; otherwise the view scrolls one row at
   * a time until it is.
   */
  private final boolean scrollCaretDown(boolean keydown)
  {
    TViewRow viewrow;
    TViewRow nextrow;

    if ((viewrow = getCaretRow()) == null)
    {
      scrollCaretHome(false);
      return true;
    }
    if (rowVisible(viewrow, false) == false)
    {
      if ((viewrow = makeVisibleAtTop(viewrow.dataCursor(), true)) == null)
      {
        return false;
      }
    }
    if ((nextrow = m_rowcache.getNextRow(viewrow)) == null)
    {
      // At the tail of the cache more rows are loaded before giving up; false means there is no
      // next entry.
      m_rowcache.extendForward();
      if ((nextrow = m_rowcache.getNextRow(viewrow)) == null)
      {
        return false;
      }
    }
    if (rowVisible(nextrow, false))
    {
      redrawViewRows(viewrow, nextrow);
    }
    else
    {
      do
      {
        if (scrollDown(false) == false)
        {
          break;
        }
      }
      while (!rowVisible(nextrow, false));
      redrawViewRows();
      updateScrollBars();
      contentsChangedEvent();
    }
    // Set before setCaret so a range extension walks forward.
    m_shiftDirection = 1;
    setCaret(nextrow, nextrow.getSelectionIdentifier(getCaretSelectionIdentifier()), false, false, keydown);
    return true;
  }

  /**
   * Tab moves to the next row with a tab stop, loading it at the top when it is outside the cache.
   * A columnar row may take the Tab to move among its own cells; otherwise the caret goes to the
   * row's first tab-stop identifier. False when there is no caret or no later tab-stop row, which
   * lets preprocessKeyEvent hand the Tab to the superclass.
   */
  private final boolean tabCaretDown()
  {
    TViewRow viewrow;
    TViewRow nextrow;

    if ((viewrow = getCaretRow()) == null)
    {
      return false;
    }
    if (rowVisible(viewrow, false) == false)
    {
      if ((viewrow = makeVisibleAtTop(viewrow.dataCursor(), true)) == null)
      {
        return false;
      }
    }
    nextrow = m_rowcache.locateNextTabstopRow(viewrow);
    if (nextrow == null)
    {
      return false;
    }
    if (m_rowcache.rowCached(nextrow) == false)
    {
      nextrow = makeVisibleAtTop(nextrow.dataCursor(), true);
    }
    if (rowVisible(nextrow, false))
    {
      redrawViewRows(viewrow, nextrow);
    }
    else
    {
      do
      {
        if (scrollDown(false) == false)
        {
          break;
        }
      }
      while (!rowVisible(nextrow, false));
      redrawViewRows();
      updateScrollBars();
      contentsChangedEvent();
    }
    if (nextrow instanceof TViewRowColumnar)
    {
      if (((TViewRowColumnar) nextrow).tabPressed(false))
      {
        return true;
      }
    }
    setCaret(nextrow, nextrow.getFirstTabstopSelectionIdentifier(), false, false, false);
    return true;
  }

  final boolean scrollDown()
  {
    return scrollDown(true);
  }

  /**
   * Moves the top row down by one. When the tail is already the last fully visible row and no more
   * rows can be loaded, the view is at the end and false is returned. The cache is extended after
   * the move so the newly exposed bottom gets rows; redraw false is used by loops that redraw once
   * when done.
   */
  final boolean scrollDown(boolean redraw)
  {
    TViewRow viewrow;
    TViewRow nextrow;

    if ((viewrow = m_rowcache.getTopRow()) == null)
    {
      return false;
    }
    if (lastRow() == lastVisibleRow() && m_rowcache.extendForward() == 0)
    {
      return false;
    }
    if ((nextrow = m_rowcache.getNextRow(viewrow)) == null)
    {
      return false;
    }
    m_rowcache.setTopRow(nextrow);
    m_rowcache.extendForward();
    if (redraw)
    {
      redrawViewRows();
      updateScrollBars();
      contentsChangedEvent();
    }
    return true;
  }

  /**
   * Up-arrow counterpart of scrollCaretDown. With no caret the caret goes to the last row; a caret
   * row out of view is scrolled just into view with makeVisible rather than to the top. At the
   * head of the cache earlier rows are loaded.
   */
  private final boolean scrollCaretUp(boolean keyup)
  {
    TViewRow viewrow;
    TViewRow prevrow;

    if ((viewrow = getCaretRow()) == null)
    {
      scrollCaretEnd(false);
      return true;
    }
    if (rowVisible(viewrow, false) == false)
    {
      if ((viewrow = makeVisible(viewrow.dataCursor(), true)) == null)
      {
        return false;
      }
    }
    if ((prevrow = m_rowcache.getPrevRow(viewrow)) == null)
    {
      m_rowcache.extendBackward();
      if ((prevrow = m_rowcache.getPrevRow(viewrow)) == null)
      {
        return false;
      }
    }
    if (rowVisible(prevrow, false))
    {
      redrawViewRows(viewrow, prevrow);
    }
    else
    {
      do
      {
        if (scrollUp(false) == false)
        {
          break;
        }
      }
      while (!rowVisible(prevrow, false));
      redrawViewRows();
      updateScrollBars();
      contentsChangedEvent();
    }
    // Set before setCaret so a range extension walks backward.
    m_shiftDirection = -1;
    setCaret(prevrow, prevrow.getSelectionIdentifier(getCaretSelectionIdentifier()), false, false, keyup);
    return true;
  }

  /**
   * Shift+Tab counterpart of tabCaretDown: the previous tab-stop row, the row's chance to handle
   * Shift+Tab among its cells, then its last tab-stop identifier.
   */
  private final boolean tabCaretUp()
  {
    TViewRow viewrow;
    TViewRow prevrow;

    if ((viewrow = getCaretRow()) == null)
    {
      return false;
    }
    if (rowVisible(viewrow, false) == false)
    {
      if ((viewrow = makeVisibleAtTop(viewrow.dataCursor(), true)) == null)
      {
        return false;
      }
    }
    prevrow = m_rowcache.locatePrevTabstopRow(viewrow);
    if (prevrow == null)
    {
      return false;
    }
    if (m_rowcache.rowCached(prevrow) == false)
    {
      prevrow = makeVisibleAtTop(prevrow.dataCursor(), true);
    }
    if (rowVisible(prevrow, false))
    {
      redrawViewRows(viewrow, prevrow);
    }
    else
    {
      do
      {
        if (scrollUp(false) == false)
        {
          break;
        }
      }
      while (!rowVisible(prevrow, false));
      redrawViewRows();
      updateScrollBars();
      contentsChangedEvent();
    }
    if (prevrow instanceof TViewRowColumnar)
    {
      if (((TViewRowColumnar) prevrow).tabPressed(true))
      {
        return true;
      }
    }
    setCaret(prevrow, prevrow.getLastTabstopSelectionIdentifier(), false, false, false);
    return true;
  }

  final boolean scrollUp()
  {
    return scrollUp(true);
  }

  /**
   * Moves the top row up by one, loading earlier rows when the top is the head of the cache; false
   * at the start of the data.
   */
  final boolean scrollUp(boolean redraw)
  {
    TViewRow viewrow;
    TViewRow prevrow;

    if ((viewrow = m_rowcache.getTopRow()) == null)
    {
      return false;
    }
    if ((prevrow = m_rowcache.getPrevRow(viewrow)) == null)
    {
      if (m_rowcache.extendBackward() == 0)
      {
        return false;
      }
      else if ((prevrow = m_rowcache.getPrevRow(viewrow)) == null)
      {
        return false;
      }
    }
    m_rowcache.setTopRow(prevrow);
    if (redraw)
    {
      redrawViewRows();
      updateScrollBars();
      contentsChangedEvent();
    }
    return true;
  }

  /**
   * Page Down with a caret: when the caret is not the last fully visible row it jumps there
   * without scrolling; when it already is, the view pages down and the caret moves to the new last
   * visible row. A caret row out of view is first brought to the top.
   */
  private final void scrollCaretPageDown()
  {
    TViewRow viewrow;
    TViewRow lastrow;

    if ((viewrow = getCaretRow()) == null)
    {
      return;
    }
    if (viewrow != null && rowVisible(viewrow, false) == false)
    {
      if ((viewrow = makeVisibleAtTop(viewrow.dataCursor(), true)) == null)
      {
        return;
      }
    }
    if (viewrow != (lastrow = lastVisibleRow()))
    {
      setCaret(lastrow, lastrow.getSelectionIdentifier(getCaretSelectionIdentifier()), true);
    }
    else if ((lastrow = scrollPageDown(false)) != null)
    {
      setCaret(lastrow, lastrow.getSelectionIdentifier(getCaretSelectionIdentifier()), false);
      redrawViewRows();
      updateScrollBars();
      contentsChangedEvent();
    }
  }

  final TViewRow scrollPageDown()
  {
    return scrollPageDown(true);
  }

  /**
   * When one row fills the view it scrolls a single row. Otherwise it scrolls until the old last
   * visible row becomes the top row or the tail becomes the last visible row. Example: rows 0 to 9
   * fully visible: after paging, row 9 is at the top. Returns the new last fully visible row.
   */
  final TViewRow scrollPageDown(boolean redraw)
  {
    TViewRow lastrow;

    lastrow = lastVisibleRow();
    if (lastrow == m_rowcache.getTopRow())
    {
      scrollDown(redraw);
      return lastVisibleRow();
    }
    do
    {
      if (scrollDown(false) == false)
      {
        break;
      }
    }
    while (m_rowcache.getTopRow() != lastrow && lastRow() != lastVisibleRow());
    if (redraw)
    {
      redrawViewRows();
      updateScrollBars();
      contentsChangedEvent();
    }
    return lastVisibleRow();
  }

  /**
   * Page Up with a caret: nothing happens when the caret row is not fully visible; otherwise the
   * caret jumps to the top row, or, if already there, the view pages up and the caret moves to the
   * new top row.
   */
  final void scrollCaretPageUp()
  {
    TViewRow viewrow;
    TViewRow firstrow;

    if ((viewrow = getCaretRow()) == null)
    {
      return;
    }
    if (viewrow != null && rowVisible(viewrow, false) == false)
    {
      return;
    }
    if (viewrow != (firstrow = m_rowcache.getTopRow()))
    {
      setCaret(firstrow, firstrow.getSelectionIdentifier(getCaretSelectionIdentifier()), true);
    }
    else if ((firstrow = scrollPageUp(false)) != null)
    {
      setCaret(firstrow, firstrow.getSelectionIdentifier(getCaretSelectionIdentifier()), false);
      redrawViewRows();
      updateScrollBars();
      contentsChangedEvent();
    }
  }

  final TViewRow scrollPageUp()
  {
    return scrollPageUp(true);
  }

  /**
   * Scrolls up until the old top row is the last fully visible one or the start of the data is
   * reached, then returns the new top row.
   */
  final TViewRow scrollPageUp(boolean redraw)
  {
    TViewRow firstrow;

    firstrow = m_rowcache.getTopRow();
    do
    {
      if (scrollUp(false) == false)
      {
        break;
      }
    }
    while (firstrow != lastVisibleRow());
    if (redraw)
    {
      redrawViewRows();
      updateScrollBars();
      contentsChangedEvent();
    }
    return m_rowcache.getTopRow();
  }

  // @param keydown
  private final void scrollCaretEnd(boolean keydown)
  {
    // End key. Without Shift the manager's caret is cleared before the move; with Shift the
    // current caret becomes the range anchor and the range walks forward. The identifier captured
    // first is passed to the last row's getSelectionIdentifier to build the new one.
    TViewRow viewrow;
    TViewSelectionIdentifier selectionid = getCaretSelectionIdentifier();
    if (keydown == false)
    {
      m_selectionmanager.setCaret((TViewSelectionIdentifier) null);
    }
    else
    {
      m_shiftAnchor = getCaretRow();
      m_shiftSelectionid = selectionid;
      m_shiftDirection = 1;
    }
    if ((viewrow = scrollEnd()) != null)
    {
      setCaret(viewrow, viewrow.getSelectionIdentifier(selectionid), false, true, keydown);
    }
    redrawViewRows();
    updateScrollBars();
    contentsChangedEvent();
  }

  private final TViewRow scrollEnd()
  {
    return scrollEnd(true);
  }

  /**
   * Moves the cache to its end rows, then scrolls down until the tail is the last fully visible
   * row, and returns that row.
   */
  private final TViewRow scrollEnd(boolean redraw)
  {
    TViewRow viewrow;

    m_rowcache.gotoEndRow();
    viewrow = lastVisibleRow();
    while (true)
    {
      if (lastRow() == viewrow)
      {
        break;
      }
      if (scrollDown(false) == false)
      {
        break;
      }
      viewrow = lastVisibleRow();
    }
    if (redraw)
    {
      redrawViewRows();
      updateScrollBars();
      contentsChangedEvent();
    }
    return viewrow;
  }

  // @param keydown
  private final void scrollCaretHome(boolean keydown)
  {
    // Home key, mirror of scrollCaretEnd: with Shift the range walks backward from the anchor to
    // the first row.
    TViewRow viewrow;
    TViewSelectionIdentifier selectionid = getCaretSelectionIdentifier();

    if (keydown == false)
    {
      m_selectionmanager.setCaret((TViewSelectionIdentifier) null);
    }
    else
    {
      m_shiftAnchor = getCaretRow();
      m_shiftSelectionid = selectionid;
      m_shiftDirection = -1;
    }
    if ((viewrow = m_rowcache.gotoTopRow()) != null)
    {
      setCaret(viewrow, viewrow.getSelectionIdentifier(selectionid), false, true, keydown);
    }
    redrawViewRows();
    updateScrollBars();
    contentsChangedEvent();
  }

  final TViewRow scrollHome()
  {
    return scrollHome(true);
  }

  /**
   * The contents-changed event is fired even when redraw is false.
   */
  private final TViewRow scrollHome(boolean redraw)
  {
    TViewRow viewrow;

    viewrow = m_rowcache.gotoTopRow();
    if (redraw)
    {
      redrawViewRows();
      updateScrollBars();
    }
    contentsChangedEvent();
    return viewrow;
  }

  // @param absposition
  private final void scrollAbsolute(int absposition)
  {
    // Handles a scroll-bar drag, whose value is a top-level entry number. Any position from the
    // last entry onward scrolls to the end. Example: with 50 entries, 49 or more calls scrollEnd.
    // Otherwise the cache reloads from that entry and the view is redrawn only if the reload
    // succeeded; contents-changed is fired either way.
    int totalentries;

    totalentries = totalDisplayableEntries();
    if (absposition >= totalentries || absposition == (totalentries - 1))
    {
      scrollEnd();
      return;
    }
    if (m_rowcache.loadFromTopLevelEntry(absposition))
    {
      redrawViewRows();
      updateScrollBars();
    }
    contentsChangedEvent();
  }

  // @return boolean
  final boolean scrollToFillPage()
  {
    // Does nothing and returns false while rows extend below the last fully visible one. When the
    // tail is already visible, the view scrolls up until the tail drops out of it, then steps down
    // one row: the earliest top at which the tail is still fully visible. All rows are then
    // redrawn, and true tells callers no further redraw is needed.
    if (lastRow() != lastVisibleRow())
    {
      return false;
    }
    do
    {
      if (scrollUp(false) == false)
      {
        break;
      }
    }
    while (lastRow() == lastVisibleRow());
    scrollDown(false);
    redrawViewRows();
    return true;
  }

  // @param viewrow
  // @param partialok
  // @return boolean
  private final boolean rowVisible(TViewRow viewrow, boolean partialok)
  {
    // Measures against the view height below the header. A top row taller than the view counts as
    // visible. With partialok false the row must fit completely. Example: view 100, rows 30 high:
    // the fourth row has 10 pixels left, so it is visible only with partialok; the walk never
    // reaches the fifth.
    TViewRow tmp_viewrow;
    int yofs;

    yofs = viewHeight();
    tmp_viewrow = m_rowcache.getTopRow();
    if (tmp_viewrow == viewrow && yofs < tmp_viewrow.totalHeight())
    {
      return true;
    }
    while (true)
    {
      if (viewrow == tmp_viewrow)
      {
        return !partialok ? tmp_viewrow.totalHeight() <= yofs : true;
      }
      yofs -= tmp_viewrow.totalHeight();
      if (yofs <= 0 || (tmp_viewrow = (m_rowcache.getNextRow(tmp_viewrow))) == null)
      {
        break;
      }
    }
    return false;
  }

  // @param datacursor
  // @param redraw
  // @return TViewRow
  private final TViewRow makeVisibleAtTop(DataCursor datacursor, boolean redraw)
  {
    // Returns the top row unchanged when it already shows the cursor. Otherwise the cache reloads
    // starting at the cursor; if the rows from there fill the view the entry stays at the top,
    // else scrollEnd pulls earlier rows in so the view ends at the tail, and the entry's row is
    // looked up again. Null when the cache is empty or cannot load from the cursor.
    TViewRow viewrow;

    if ((viewrow = m_rowcache.getTopRow()) == null)
    {
      return null;
    }
    if (viewrow.dataCursor().equals(datacursor))
    {
      return viewrow;
    }

    if (m_rowcache.loadFrom(datacursor) == false)
    {
      return null;
    }

    viewrow = m_rowcache.getTopRow();
    if (m_rowcache.rowsHeightBelow(viewrow) >= viewHeight())
    {
      if (redraw)
      {
        redrawView();
      }
      return viewrow;
    }
    else
    {
      scrollEnd(redraw);
      return m_rowcache.locateDataCursor(datacursor);
    }
  }

  // @param datacursor
  // @param redraw
  // @return TViewRow
  private final TViewRow makeVisible(DataCursor datacursor, boolean redraw)
  {
    // Scrolls as little as needed. An unloaded entry needs a band format and a successful load,
    // after which the cache head becomes the top. A row above the current top becomes the new top;
    // a row below is reached by scrolling down one row at a time until it is fully visible or no
    // further scroll is possible, and is returned either way.
    boolean load = false;
    TViewRow viewrow;
    TViewRow toprow;

    if ((viewrow = m_rowcache.locateDataCursor(datacursor)) == null)
    {
      AgoBandFormatBase bandfmt;

      if ((bandfmt = m_rowcache.selectBandFormat(datacursor)) == null)
      {
        return null;
      }
      else if (m_rowcache.loadFrom(datacursor) == false)
      {
        return null;
      }
      else
      {
        load = true;
        m_rowcache.setTopRow(m_rowcache.getHeadRow());
        if ((viewrow = m_rowcache.locateDataCursor(datacursor)) == null)
        {
          return null;
        }
      }
    }
    if (rowVisible(viewrow, false))
    {
      if (redraw)
      {
        if (load)
        {
          redrawViewRows();
        }
      }
      return viewrow;
    }
    toprow = m_rowcache.getTopRow();
    for (TViewRow row = m_rowcache.getHeadRow(); row != null; row = m_rowcache.getNextRow(row))
    {
      if (row == toprow)
      {
        break;
      }
      if (row == viewrow)
      {
        m_rowcache.setTopRow(row);
        m_rowcache.extendForward();
        if (redraw)
        {
          redrawViewRows();
        }
        return row;
      }
    }
    while (true)
    {
      if (scrollDown(false) == false)
      {
        break;
      }
      if (rowVisible(viewrow, false))
      {
        break;
      }
    }
    if (redraw)
    {
      redrawViewRows();
    }
    return viewrow;
  }

  // @param viewrow
  // @return int
  final int rowOffset(TViewRow viewrow)
  {
    // Returns the y of the row's top edge in display pixels, header included, or -1 when the row
    // does not start inside the view. Example: header 20, rows 30 high: the third visible row is
    // at 80.
    int yofs;
    TViewRow tmp_viewrow;
    int viewheight;

    yofs = 0;
    viewheight = viewHeight();
    if ((tmp_viewrow = m_rowcache.getTopRow()) == null)
    {
      return -1;
    }
    do
    {
      if (viewrow == tmp_viewrow)
      {
        return yofs + viewOffset();
      }
      yofs += tmp_viewrow.totalHeight();
    }
    while (yofs < viewheight && (tmp_viewrow = (m_rowcache.getNextRow(tmp_viewrow))) != null);
    return -1;
  }

  // @return TViewRow
  private final TViewRow lastRow()
  {
    return m_rowcache.getTailRow();
  }

  // @return TViewRow
  final TViewRow lastVisibleRow()
  {
    return lastVisibleRow(false);
  }

  // @param returnnext
  // @return TViewRow
  final TViewRow lastVisibleRow(boolean returnnext)
  {
    // Returns the last row that fits completely; a top row taller than the view counts as last.
    // With returnnext the following row is returned instead, even if none of it shows. Example:
    // view 90, rows 30 high: the third row fills the view exactly, so false returns the third row
    // and true the fourth. At the end of the cache the last row is returned either way.
    int viewheight;
    TViewRow nextrow;
    TViewRow viewrow;

    viewheight = viewHeight();
    if ((viewrow = m_rowcache.getTopRow()) == null)
    {
      return null;
    }
    if (viewheight < viewrow.totalHeight())
    {
      return viewrow;
    }
    while (viewrow != null)
    {
      viewheight -= viewrow.totalHeight();
      nextrow = m_rowcache.getNextRow(viewrow);
      if (nextrow == null)
      {
        return viewrow;
      }
      if (viewheight < nextrow.totalHeight())
      {
        return returnnext ? nextrow : viewrow;
      }
      viewrow = nextrow;
    }
    return m_rowcache.getTopRow();
  }

  // @param viewheight
  // @return int
  public int optimalHeight(int viewheight)
  {
    // Header height plus what the cache needs for the remaining height.
    int headerrowheight;

    headerrowheight = m_headerrow != null ? m_headerrow.getHeight() : 0;
    return headerrowheight + m_rowcache.optimalHeight(viewheight - headerrowheight);
  }

  // @return TView
  public final TView view()
  {
    return m_tview;
  }

  // @return TViewRow
  protected final TViewRow headerRow()
  {
    return m_headerrow;
  }

  // @return int
  private final int headerRowHeight()
  {
    return m_headerrow == null ? 0 : m_headerrow.totalHeight();
  }

  // @return int
  private final int viewOffset()
  {
    // Every row coordinate starts below the header, so the offset equals the header's total
    // height, or 0 without a header.
    return headerRowHeight();
  }

  // @return int
  protected final int viewHeight()
  {
    return m_height - viewOffset();
  }

  // @param h
  // @return int
  protected final int viewHeight(int h)
  {
    return h - viewOffset();
  }

  // @return AgoViewFormat
  protected final AgoViewFormat viewFormat()
  {
    return m_viewformat;
  }

  // @return DataCursor
  protected final DataCursor getRootDataCursor()
  {
    // Hands out copyCursor() of the root rather than the field itself; null when no root is set.
    return m_rootdatacursor == null ? null : m_rootdatacursor.copyCursor();
  }

  // @param rootdatacursor
  protected void setRootDataCursor(DataCursor rootdatacursor)
  {
    setRootDataCursor(rootdatacursor, true);
  }

  /**
   * Switching roots clears the selection, and the caret too when carets are allowed, then passes
   * the root to the cache. With reload false it stops there with nothing redrawn. Otherwise
   * m_initialload is reset so initialLoad runs again; while hidden, loading waits for the next
   * paint.
   */
  void setRootDataCursor(DataCursor rootdatacursor, boolean reload)
  {
    //
    // Move the private listener over to the new data store.
    //
    if (m_rootdatacursor != null)
      m_rootdatacursor.getStore().removeAgiPrivateListener(this);
    m_rootdatacursor = rootdatacursor;
    if (m_rootdatacursor != null)
      m_rootdatacursor.getStore().addAgiPrivateListener(this);

    m_selectionmanager.clear();
    if (!noCaret())
    {
      m_selectionmanager.setCaret((TViewSelectionIdentifier) null);
    }
    m_rowcache.setRootDataCursor(m_rootdatacursor);
    if (reload == false)
      return;
    m_initialload = false;
    //
    // Only load while the component is visible.
    //
    if (isVisible())
    {
      initialLoad();
      redrawView();
    }
  }

  // @param datacursor
  private final void dataCursorPreDelete(DataCursor datacursor)
  {
    // Runs before an entry is deleted, while its row and neighbours can still be found, and stores
    // two cursors for dataCursorDeleted. m_deletereloadfrom is the root when nothing is loaded, a
    // neighbour of the top row (next, else previous, else the root) when the top row itself is
    // being deleted, and otherwise the current top row's cursor.
    TViewRow viewrow;
    DataCursor tmp_datacursor;
    TViewSelectionIdentifier tmp_selid;
    TViewRow reloadfrom_row_tmp;

    if ((viewrow = m_rowcache.getTopRow()) == null)
    {
      m_deletereloadfrom = m_rootdatacursor;
    }
    else
    {
      if ((reloadfrom_row_tmp = m_rowcache.locateDataCursor(datacursor)) != null && reloadfrom_row_tmp == viewrow)
      {
        tmp_datacursor = viewrow.dataCursor();
        m_deletereloadfrom = m_rowcache.nextDataCursor(tmp_datacursor);
        if (m_deletereloadfrom == null)
        {
          m_deletereloadfrom = m_rowcache.prevDataCursor(tmp_datacursor);
        }
        if (m_deletereloadfrom == null)
        {
          m_deletereloadfrom = m_rootdatacursor;
        }
      }
      else
      {
        m_deletereloadfrom = viewrow.dataCursor();
      }
    }
    // m_deletereloadcaret is cleared when the caret is missing, moves to a neighbour when the caret
    // is the deleted entry, and otherwise stays on the caret entry.
    if ((tmp_selid = getCaretSelectionIdentifier()) == null)
    {
      m_deletereloadcaret = null;
    }
    else
    {
      tmp_datacursor = tmp_selid.getDataCursor();
      if (tmp_datacursor.equals(datacursor))
      {
        m_deletereloadcaret = m_rowcache.nextDataCursor(tmp_datacursor);
        if (m_deletereloadcaret == null)
        {
          m_deletereloadcaret = m_rowcache.prevDataCursor(tmp_datacursor);
        }
        else
        {
          // With a simple numeric cursor the caret keeps the deleted entry's own cursor instead of
          // moving to the next one.
          if (m_hasSimpleNumericCursor)
            m_deletereloadcaret = tmp_datacursor;
        }
      }
      else
      {
        m_deletereloadcaret = tmp_datacursor;
      }
    }
  }

  // @param datacursor
  private final void dataCursorDeleted(DataCursor datacursor)
  {
    // Reads the cursors saved by dataCursorPreDelete. The cache reloads from the saved top with
    // the manager caret cleared first, then pulls rows down if space is left under the tail. The
    // caret then goes to the saved caret entry, creating a row for it when not loaded or falling
    // back to the top row; without one, the initial-selection flag is re-armed.
    TViewRow viewrow;
    TViewSelectionIdentifier selid;

    selid = getCaretSelectionIdentifier();

    if (m_deletereloadfrom != null)
    {
      m_selectionmanager.setCaret((TViewSelectionIdentifier) null);
      m_rowcache.loadFrom(m_deletereloadfrom);
      m_deletereloadfrom = null;
      scrollToFillPage();
      redrawViewRows();
      updateScrollBars();
    }
    if (m_deletereloadcaret == null)
    {
      setCaret((TViewRow) null, (TViewSelectionIdentifier) null, true, true, false);
      setInitialSelectionFlag();
    }
    else
    {
      if ((viewrow = m_rowcache.locateDataCursor(m_deletereloadcaret)) == null)
      {
        if ((viewrow = m_rowcache.createRow(m_deletereloadcaret)) == null)
        {
          viewrow = m_rowcache.getTopRow();
        }
      }
      if (viewrow == null)
      {
        setCaret((TViewRow) null, (TViewSelectionIdentifier) null, true, true, false);
        setInitialSelectionFlag();
      }
      else
      {
        // The old caret identifier is handed to the row so getSelectionIdentifier builds the new
        // one from it.
        setCaret(viewrow, viewrow.getSelectionIdentifier(selid));
      }
    }
  }

  // @param datachangeinfo
  private final void dataCursorModified(AgDataChangedInfo datachangeinfo)
  {
    // Only loaded rows react. A change to the "[Bandname]" property makes the cache choose the
    // band format again, and the row takes and reformats with it; errors there are ignored and
    // nothing is redrawn. Any other change, or a band name with no matching format, reformats the
    // row and, when it is at least partly visible, redraws from its top to the bottom so rows
    // below are repainted too.
    TViewRow viewrow;
    DataCursor updatecursor;

    updatecursor = datachangeinfo.getCursor();
    if ((viewrow = m_rowcache.locateDataCursor(updatecursor)) != null)
    {
      if ("[Bandname]".equals(datachangeinfo.getProperty()))
      {
        AgoBandFormatBase bandformat;

        if ((bandformat = m_rowcache.selectBandFormat(updatecursor)) != null)
        {
          try
          {
            viewrow.setBandFormat(bandformat);
            viewrow.reformat();
          }
          catch (Exception exception)
          { /* not interested. */
          }
          return;
        }
      }
      viewrow.reformat();
      if (rowVisible(viewrow, true))
      {
        redrawViewBelow(rowOffset(viewrow));
      }
    }
  }

  // @param arguments
  private final void dataCursorPreInsert(Object[] arguments)
  {
    // arguments holds a cursor and a Boolean read as isRoot, or is null. Every call bumps
    // m_preInsertCount, which reloadFromTop uses to step the top row back. A null or root cursor
    // marks an insert at the root. A non-root cursor marks an insert at the top only when isRoot
    // is true and the cursor is the top row's; an empty view or any other cursor clears
    // m_insertAtTop.
    DataCursor c = arguments == null ? null : (DataCursor) arguments[0];
    boolean isRoot = arguments != null && (Boolean) arguments[1];
    TViewRow viewrow;
    boolean cursorInView;

    m_preInsertCount++;

    if (c != null && !c.isRoot(c.getStore()))
    {
      if ((viewrow = m_rowcache.getTopRow()) == null)
      {
        m_insertAtTop = false;
        return;
      }

      cursorInView = c.equals(viewrow.dataCursor());

      if (isRoot && cursorInView)
      {
        // signal that we should two step reloadFromTop() if we got here
        m_insertAtTop = true;

        // tell reloadFromTop() that we need to move back up some
        m_startInsertAtTop = true;

        return;
      }
      m_insertAtTop = false;
    }
    else
    {
      // signal that we should two step reloadFromTop() if we got here
      m_insertAtTop = true;

      // cursor coming from rootDataCursor
      m_startInsertAtRoot = true;
    }
  }

  // @return AgoViewFormat
  protected final AgoViewFormat getAgoViewFormat()
  {
    return m_viewformat;
  }

  /**
   * Reapplies every format-driven setting: transparency, colour and background image, then a new
   * header row before the cache gets the format, so viewOffset matches the new header during the
   * reload. The initial-selection flag is re-armed, rows reload and a caret is chosen with a
   * redraw; outside design mode the format is then fitted to the current size.
   */
  protected final void setAgoViewFormat(AgoViewFormat viewformat)
  {
    if (viewformat == null)
      m_viewformat = new AgoViewFormat();
    else
      m_viewformat = viewformat;

    setTransparent(m_viewformat.getTransparent());
    setBackground(m_viewformat.getBackgroundColor());
    updateBackgroundImage();

    m_headerrow = createHeaderRow();

    m_rowcache.setAgoViewFormat(m_viewformat);
    setInitialSelectionFlag();
    reload();
    handleInitialSelection(true);
    //
    // In design mode, don't fit the format to the display dimensions.
    //
    if (!view().designMode())
    {
      m_viewformat.adjustToDisplayDimensions(m_width, m_height);
    }

  }

  /**
   * Every background image set on this display, including the one from updateBackgroundImage, uses
   * the same AtPanel image mode.
   */
  public void setBackgroundImage(Image img)
  {
    super.setBackgroundImage(img);
    setBackgroundImageMode(2);
  }

  public void setBackground(Color color)
  {
    super.setBackground(color);
  }

  //
  // Grabs the focus directly; unless tab processing is left to the cells,
  // the caret is re-set while the view is treated as having the focus.
  //
  public void grabTabstopFocus()
  {
    requestFocus();
    if (m_noInternalTabProcessing)
    {
      return;
    }
    boolean havefocus = m_havefocus;
    m_havefocus = true;
    // When a caret exists, preservetoggle false drops any other selected entries so the caret
    // entry alone stays selected. m_havefocus is forced true for the call and then restored,
    // leaving the real value to the focus event.
    setCaret(getCaretRow(), getCaretSelectionIdentifier(), true, false, false);
    m_havefocus = havefocus;
  }

  //
  // Tracks the focus state and passes the event on with the TView as its
  // source.
  //
  public void processFocusEvent(FocusEvent e)
  {
    // Any focus event other than FOCUS_GAINED counts as losing focus; every row below the header
    // is then redrawn.
    int id = e.getID();

    m_havefocus = id == FocusEvent.FOCUS_GAINED;
    redrawViewRows();
    super.processFocusEvent(new FocusEvent(m_tview, id, e.isTemporary()));
  }

  /**
   * Cell of the caret row named by the caret identifier's first selected cell; null for a
   * non-columnar identifier, a negative cell number or no caret row. A columnar identifier is cast
   * as sitting on a TViewRowColumnar.
   */
  private TViewCell getFirstSelectedCell()
  {
    TViewCell cell = null;

    TViewSelectionIdentifier id = getCaretSelectionIdentifier();
    if (id instanceof TViewSelectionIdentifierColumnar)
    {
      int cellno;

      if ((cellno = ((TViewSelectionIdentifierColumnar) id).firstSelectedCell()) >= 0)
      {
        TViewRowColumnar row;

        if ((row = (TViewRowColumnar) getCaretRow()) != null)
        {
          cell = row.cellAt(cellno);
        }
      }
    }
    return cell;
  }

  /**
   * Runs only while visible: takes the new size, fits the format to it outside design mode,
   * resizes and reformats rows, retries an initial selection that may have waited for a non-zero
   * height, and refreshes scroll bar values. The superclass layout runs in every case.
   */
  public void doLayout()
  {
    if (isVisible())
    {

      Rectangle r = bounds();

      m_width = r.width;
      m_height = r.height;

      //
      // In design mode, don't fit the format to the display dimensions.
      //
      if (!view().designMode())
      {
        m_viewformat.adjustToDisplayDimensions(m_width, m_height);
      }

      resize(true);

      handleInitialSelection(false);

      updateScrollBarValues();

    }

    super.doLayout();

  }

  // @param e
  public void processKeyEvent(KeyEvent e)
  {
    // KEY_PRESSED is handled before the event is passed on with the TView as source; other key
    // events are only passed on.
    int id = e.getID();
    if (id == KeyEvent.KEY_PRESSED)
    {
      keyPressedUI(e);
    }

    super.processKeyEvent(new KeyEvent(m_tview, id, e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar()));
  }

  // @param e
  public void processMouseEvent(MouseEvent e)
  {
    // Listeners run first; a consumed event, or one the TView claims, goes no further.
    // MOUSE_CLICKED is not handled here, only presses, releases, enters and exits.
    super.processMouseEvent(e);
    if (e.isConsumed())
    {
      return;
    }
    if (m_tview.consumeMouseEvent(e))
    {
      return;
    }

    int mx = e.getX();
    int my = e.getY();
    switch (e.getID())
    {
    case MouseEvent.MOUSE_EXITED:
      mouseExited(e, mx, my);
      break;

    case MouseEvent.MOUSE_ENTERED:
      mouseEntered(e, mx, my);
      break;

    case MouseEvent.MOUSE_RELEASED:
      mouseReleased(e, mx, my);
      break;

    case MouseEvent.MOUSE_PRESSED:
      mousePressed(e, mx, my);
      break;

    default:
      break;
    }
  }

  // @param e
  public void processMouseMotionEvent(MouseEvent e)
  {
    // After a drag enters any display, the next motion event is dropped and the shared flag reset;
    // a consumed event resets it too.
    super.processMouseMotionEvent(e);
    if (e.isConsumed())
    {
      m_isdroptarget = false;
      return;
    }
    if (m_isdroptarget)
    {
      m_isdroptarget = false;
      return;
    }
    if (m_tview.consumeMouseMotionEvent(e))
    {
      return;
    }

    int mx = e.getX();
    int my = e.getY();
    int id = e.getID();
    switch (id)
    {
    case MouseEvent.MOUSE_MOVED:
      mouseMoved(e, mx, my);
      break;

    case MouseEvent.MOUSE_DRAGGED:
      mouseDragged(e, mx, my);
      break;

    default:
      break;
    }

    e = new MouseEvent(m_tview, id, e.getWhen(), e.getModifiers(), mx, my, e.getClickCount(), e.isPopupTrigger());
  }

  // @param e
  // @param mx
  // @param my
  public void mouseMoved(MouseEvent e, int mx, int my)
  {
    // Check for caretrow change first.
    if (my >= viewOffset() && m_viewformat.getHoverCaretChange())
    {
      // In hover-caret mode the caret follows the pointer below the header, and the row enter,
      // exit and move tracking below is skipped.
      hover(mx, my);
      return;
    }
    // The row under the pointer gets enter and exit calls when it changes and a move call each
    // time, with x shifted by the horizontal offset and y relative to the row's top.
    TViewRow viewrow;
    int rowy;

    if ((viewrow = mapCursorToTViewRow(mx, my)) != null)
    {
      rowy = my - rowOffset(viewrow);
    }
    else
    {
      rowy = my;
    }

    if (m_rowentered != viewrow)
    {
      if (m_rowentered != null)
      {
        m_rowentered.mouseExited(e, mx + m_horizontaloffset, my - rowOffset(m_rowentered));
      }
      m_rowentered = viewrow;
      if (m_rowentered != null)
      {
        m_rowentered.mouseEntered(e, mx + m_horizontaloffset, rowy);
      }
    }
    if (viewrow != null)
    {
      viewrow.mouseMoved(e, mx + m_horizontaloffset, rowy);
    }
  }

  // @param e
  // @param mx
  // @param my
  public void mouseEntered(MouseEvent e, int mx, int my)
  {
    hover(mx, my);
  }

  // @param e
  // @param mx
  // @param my
  public void mouseExited(MouseEvent e, int mx, int my)
  {
    // While a row holds the mouse capture, that row gets the exit and the hover caret is left
    // alone; otherwise the entered row gets it and hover(-1, -1) runs, which contains rejects, so
    // the caret stays put.
    if (m_rowmousecapture != null)
    {
      m_rowmousecapture.mouseExited(e, mx + m_horizontaloffset, my - rowOffset(m_rowmousecapture));
      m_rowentered = null;
    }
    else
    {
      if (m_rowentered != null)
      {
        m_rowentered.mouseExited(e, mx + m_horizontaloffset, my - rowOffset(m_rowentered));
        m_rowentered = null;
      }
      hover(-1, -1);
    }
  }

  // @param e
  // @param mx
  // @param my
  public boolean mousePressed(MouseEvent e, int mx, int my)
  {
    // False off the rows. When carets are allowed, private event 16 is fired before the row sees
    // the press; the result is the row's answer.
    TViewRow viewrow;

    if ((viewrow = mapCursorToTViewRow(mx, my)) == null)
    {
      return false;
    }
    if (!noCaret())
    {
      m_tview.firePrivateEvent(16, e);
    }
    return viewrow.mousePressed(e, mx + m_horizontaloffset, my - rowOffset(viewrow));
  }

  // @param e
  // @param mx
  // @param my
  public void mouseDragged(MouseEvent e, int mx, int my)
  {
    // A capturing row receives every drag, even outside its bounds, so a drag can run past the row
    // it started in.
    TViewRow viewrow;

    if (m_rowmousecapture != null)
    {
      m_rowmousecapture.mouseDragged(e, mx + m_horizontaloffset, my - rowOffset(m_rowmousecapture));
      return;
    }
    if ((viewrow = mapCursorToTViewRow(mx, my)) == null)
    {
      return;
    }
    viewrow.mouseDragged(e, mx + m_horizontaloffset, my - rowOffset(viewrow));
  }

  // @param e
  // @param mx
  // @param my
  public void mouseReleased(MouseEvent e, int mx, int my)
  {
    // A capturing row gets the release and nothing else happens. Otherwise, if the row under the
    // pointer does not handle it and carets are allowed, a single click fires private event 11 and
    // a double click fires TVE_DOUBLE_CLICK with the modifiers; higher click counts fire nothing.
    TViewRow capRow = m_rowmousecapture;
    TViewRow viewrow;

    if (m_rowmousecapture != null)
    {
      capRow.mouseReleased(e, mx + m_horizontaloffset, my - rowOffset(capRow));
      return;
    }
    if ((viewrow = mapCursorToTViewRow(mx, my)) == null)
    {
      return;
    }
    if (viewrow.mouseReleased(e, mx + m_horizontaloffset, my - rowOffset(viewrow)))
    {
      return;
    }
    if (!noCaret())
    {
      int clickcount = e.getClickCount();
      if (clickcount == 1)
      {
        m_tview.firePrivateEvent(11, e);
      }
      else if (clickcount == 2)
      {
        m_tview.fireAgiViewEvent(TView.TVE_DOUBLE_CLICK, e.getModifiers(), getCaretSelectionIdentifier());
      }
    }
  }

  // @param mx
  // @param my
  public boolean hover(int mx, int my)
  {
    // Only in hover-caret mode. True when the point is over a data row; the caret moves there,
    // using the identifier for the exact point, only when that row is not already the caret row.
    if (m_viewformat.getHoverCaretChange() == false)
    {
      return false;
    }

    if (contains(mx, my))
    {
      TViewRow viewrow;
      if ((viewrow = mapCursorToTViewRow(mx, my, true)) == null || viewrow == m_headerrow)
      {
        return false;
      }
      else
      {
        if (viewrow != getCaretRow())
        {
          setCaret(viewrow, viewrow.getSelectionIdentifier(mx + m_horizontaloffset, my - rowOffset(viewrow)), true);
        }
        return true;
      }
    }
    else
    {
      return false;
    }
  }

  // @param e
  // @param mx
  // @param my
  // @return boolean
  public boolean select(MouseEvent e, int mx, int my)
  {
    // Hover-mode selection: presses the row under the point and fires private event 12 with the
    // caret identifier when the row does not handle the press. False with hover mode off, outside
    // the component, or over the header.
    if (m_viewformat.getHoverCaretChange() == false)
    {
      return false;
    }
    if (contains(mx, my))
    {
      TViewRow viewrow;

      if ((viewrow = mapCursorToTViewRow(mx, my)) == null || viewrow == m_headerrow)
      {
        return false;
      }
      else
      {
        my -= rowOffset(viewrow);
        if (viewrow.mousePressed(e, mx + m_horizontaloffset, my) == false)
        {
          m_tview.firePrivateEvent(12, getCaretSelectionIdentifier());
        }
        return true;
      }
    }
    else
    {
      return false;
    }
  }

  // @param viewrow
  public void rowMouseCapture(TViewRow viewrow)
  {
    // Set by rows; while non-null, drags, releases and exits go to that row, drag gestures are
    // ignored and adjustHorScrollPosition leaves the offset alone.
    m_rowmousecapture = viewrow;
  }

  // @param n
  // @return int
  public int heightForContent(int n)
  {
    // Predicts the pixel height for n entries: header, n times the fixed row height plus spacer,
    // then half a spacer. Example: header 20, rows 18, spacer 4, n 5: 20 + 5 * 22 + 2 = 132.
    // Returns -1 when the format has no bands, a band is not an AgoBandFormat or has no fixed
    // height, or two bands give different results.
    AgoBandFormatBase basefmt;
    AgoBandFormat fmt;
    int b;
    int yofs;
    int entryheight;
    int curyofs = -1;

    for (b = 0, yofs = -1; b < m_viewformat.getBandCount(); b++, curyofs = yofs)
    {
      basefmt = m_viewformat.getBandFormat(b);
      if (basefmt instanceof AgoBandFormat == false)
      {
        return -1;
      }
      fmt = (AgoBandFormat) basefmt;

      //
      // The height can only be predicted with fixed row heights.
      //
      if (fmt.getUseFixedRowHeight() == false)
      {
        return -1;
      }

      entryheight = fmt.getFixedRowHeight() + fmt.getInterRowSpacer();
      yofs = viewOffset() + (entryheight * n) + (fmt.getInterRowSpacer() / 2);
      //
      // All bands must give the same height.
      //
      if (b != 0 && yofs != curyofs)
      {
        return -1;
      }
    }

    return yofs;
  }

  // @return int
  public int displayWidth()
  {
    // Width of the widest band: column spacer plus indent, then each column's display width plus a
    // spacer. Example: spacer 2, indent 10, columns 50 and 80: 2 + 10 + 52 + 82 = 146. Bands that
    // are not AgoBandFormat are skipped; with none the result is 0.
    AgoBandFormatBase basefmt;
    AgoBandFormat fmt;
    int b;
    int c;
    int xofs;
    int colcount;
    int colspacer;
    int displaywidth = 0;

    for (b = 0; b < m_viewformat.getBandCount(); b++)
    {
      basefmt = m_viewformat.getBandFormat(b);
      if (basefmt instanceof AgoBandFormat)
      {
        fmt = (AgoBandFormat) basefmt;
        colspacer = fmt.getColumnSpacer();
        colcount = fmt.getColumnCount();
        xofs = colspacer + fmt.getIndent();

        for (c = 0; c < colcount; c++)
        {
          xofs += fmt.getColumnFormat(c).getDisplayWidth() + colspacer;
        }
        if (xofs > displaywidth)
        {
          displaywidth = xofs;
        }
      }
    }
    return displaywidth;
  }

  // @param e
  // @return boolean
  public boolean preprocessKeyEvent(KeyEvent e)
  {
    // Tab is caught here, ahead of the normal focus traversal; true when the view handled it
    // itself, otherwise the superclass decides.
    if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB)
    {
      if (tabPressed(e))
      {
        return true;
      }
    }
    return super.preprocessKeyEvent(e);
  }

  // @param e
  public void keyReleased(KeyEvent e)
  {
  }

  // @param e
  public void keyTyped(KeyEvent e)
  {
  }

  // @param e
  public void keyPressedUI(KeyEvent e)
  {
    keyPressed(e);
  }

  // @param e
  // @return boolean
  final boolean tabPressed(KeyEvent e)
  {
    // Ctrl or Alt with Tab is left alone. The caret row may use the Tab itself; otherwise Tab
    // moves forward and Shift+Tab backward.
    int mod = e.getModifiers();
    boolean c = (0 != (KeyEvent.CTRL_MASK & mod));
    boolean s = (0 != (KeyEvent.SHIFT_MASK & mod));
    boolean a = (0 != (KeyEvent.ALT_MASK & mod));
    if (a || c)
    {
      return false;
    }

    TViewRow curRow = getCaretRow();
    if (null != curRow && curRow.keyDown(e, KeyEvent.VK_TAB))
    {
      return true;
    }
    if (!s)
    {
      // shift is not pressed
      return tabCaretDown();
    }
    else
    {
      // shift is pressed
      return tabCaretUp();
    }
  }

  // @param e
  public void keyPressed(KeyEvent e)
  {
    // The TView's keyDownHook can veto a key, and the caret row gets it next. Without a caret the
    // arrow and paging keys only scroll. With a caret, Ctrl with Page Up, Page Down, Home or End
    // scrolls without moving the caret. Right and Left act only without modifiers; numeric-keypad
    // plus and minus expand and collapse. Other identifier characters feed the type-ahead search.
    int code;
    int mod;
    boolean shift;
    boolean ctrl;
    boolean alt;

    code = e.getKeyCode();
    mod = e.getModifiers();
    ctrl = (0 != (KeyEvent.CTRL_MASK & mod));
    shift = (0 != (KeyEvent.SHIFT_MASK & mod));
    alt = (0 != (KeyEvent.ALT_MASK & mod));

    if (view().keyDownHook(e, getCaretSelectionIdentifier()) == false)
    {
      return;
    }
    TViewRow viewrow = getCaretRow();

    // Let the caret row handle the key first.
    if (viewrow != null && viewrow.keyDown(e, code))
    {
      return;
    }
    boolean nocaret = noCaret();

    switch (code)
    {
    case KeyEvent.VK_UP:
      if (nocaret)
        scrollUp();
      else
        scrollCaretUp(shift);
      break;

    case KeyEvent.VK_DOWN:
      if (nocaret)
        scrollDown();
      else
        scrollCaretDown(shift);
      break;

    case KeyEvent.VK_PAGE_UP:
      // scrolling pg-up
      if (nocaret || (!nocaret && ctrl))
        scrollPageUp();
      else
      {
        // pg-up and setting row.
        setMultiSelect(m_multiSelectType | 8);
        // Bit 8 was just set, so this page move makes a plain selection even when multi-select is
        // on.
        scrollCaretPageUp();
      }
      break;

    case KeyEvent.VK_PAGE_DOWN:
      // scrolling pg-down
      if (nocaret || (!nocaret && ctrl))
        scrollPageDown();
      else
      {
        // pg-down and setting row.
        setMultiSelect(m_multiSelectType | 8);
        scrollCaretPageDown();
      }
      break;

    case KeyEvent.VK_HOME:
      if (nocaret || (!nocaret && ctrl))
        scrollHome();
      else
        scrollCaretHome(shift);
      break;

    case KeyEvent.VK_END:
      if (nocaret || (!nocaret && ctrl))
        scrollEnd();
      else
        scrollCaretEnd(shift);
      break;

    case KeyEvent.VK_ADD:
      if (!nocaret)
      {
        try
        {
          expand(getCaretRow());
        }
        catch (AgoException exception)
        {
          // Expansion failures are reported as private event 15 instead of leaving the key handler
          // as exceptions.
          view().firePrivateEvent(15, exception);
        }
      }
      break;

    case KeyEvent.VK_SUBTRACT:
      if (!nocaret)
      {
        collapse(getCaretRow());
      }
      break;

    case KeyEvent.VK_RIGHT:
      if (!nocaret)
      {
        if (alt == false && ctrl == false && shift == false)
        {
          try
          {
            expandOrGotoChild();
          }
          catch (AgoException exception)
          {
            view().firePrivateEvent(15, exception);
          }
        }
      }
      break;

    case KeyEvent.VK_LEFT:
      if (!nocaret)
      {
        if (alt == false && ctrl == false && shift == false)
        {
          collapseOrGotoParent();
        }
      }
      break;

    case KeyEvent.VK_SHIFT:
    default:
      if (!nocaret)
      {
        if (alt || ctrl)
          break;
        // Pressing Shift alone starts no search.
        if (shift && e.getKeyCode() == KeyEvent.VK_SHIFT)
          break;
        testSearchable(viewrow, e.getKeyChar());
      }
      break;
    }
  }

  /**
   * Header first, then every cached row; rows below the header are redrawn and the scroll bars
   * rechecked since row sizes may differ.
   */
  public final void reformat()
  {
    if (m_headerrow != null)
    {
      m_headerrow.reformat();
    }
    m_rowcache.reformat();
    redrawViewRows();
    updateScrollBars();
  }

  // @param viewrow
  final void reformat(TViewRow viewrow)
  {
    viewrow.reformat();
    redrawViewRow(viewrow);
  }

  // @param reformat
  public final void resize(boolean reformat)
  {
    // Header first, then the cached rows; the whole view, header included, is invalidated.
    if (m_headerrow != null)
    {
      m_headerrow.resize();
    }
    m_rowcache.resize(reformat);
    redrawView();
  }

  // @param lx
  void adjustHorScrollPosition(int lx)
  {
    //
    // Reset the horizontal offset when the rows fit within the display
    // width and no row has captured the mouse.
    //

    if (m_rowmousecapture == null)
    {
      if (m_horizontaloffset > 0 && m_rowmousecapture == null)
      {
        // Only the field changes; the horizontal bar keeps its value until its next update.
        if (lx <= m_width)
        {
          m_horizontaloffset = 0;
        }
      }
    }
  }

  /**
   * Second step of a reload after inserts recorded by dataCursorPreInsert. The reload runs while
   * m_insertAtTop may still be set, so it skips the scroll bars. For an insert at the root the
   * cache gets the root again; otherwise the top row steps back once per counted pre-insert, at
   * least once, stopping at the cache head. Example: three pre-inserts move the top back up to
   * three rows. The count is reset in every case.
   */
  public void reloadFromTop()
  {
    reload();

    if (m_insertAtTop || m_startInsertAtTop || m_startInsertAtRoot)
    {
      // reset values
      m_insertAtTop = false;
      m_startInsertAtTop = false;

      boolean startInsertAtRoot = m_startInsertAtRoot;
      m_startInsertAtRoot = false;

      if (!startInsertAtRoot)
      {
        // inserting off a row in view: move the top row back once per insert
        TViewRow viewrow = m_rowcache.getTopRow();

        int count = m_preInsertCount;
        if (count == 0)
        {
          count = 1;
        }
        TViewRow tmprow;
        while (count-- > 0)
        {
          if ((tmprow = m_rowcache.getPrevRow(viewrow)) != null)
          {
            viewrow = tmprow;
          }
        }

        if (viewrow != null)
        {
          m_rowcache.setTopRow(viewrow);
        }
      }
      else
      {
        // must be inserting off the root
        m_rowcache.setRootDataCursor(m_rootdatacursor);
      }
    }

    // reset
    m_preInsertCount = 0;
  }

  /**
   * Skips the scroll bars while an insert at the top is pending; the code that then moves the top
   * row updates them.
   */
  public void reload()
  {
    m_rowcache.reload();

    handleInitialSelection(false);
    redrawViewRows();
    if (!m_insertAtTop)
    {
      updateScrollBars();
    }
  }

  /**
   * Returns to the first rows through scrollHome; the cache is not reloaded.
   */
  public void reloadFromRoot()
  {
    scrollHome(true);
  }

  public void refreshState()
  {
    m_rowcache.refreshState();
    redrawViewRows();
    updateScrollBars();
  }

  // @return DataCursor
  public final DataCursor dataCursor()
  {
    TViewSelectionIdentifier selid;
    return (selid = getCaretSelectionIdentifier()) == null ? null : selid.getDataCursor().copyCursor();
  }

  // @return TViewSelectionIdentifier
  public final TViewSelectionIdentifier selection()
  {
    return getCaretSelectionIdentifier();
  }

  /**
   * Enumerates the selection over the cache, root and manager; getRowEnumerator builds the same
   * object.
   */
  public TViewSelectionEnumeration selectionElements()
  {
    return new TViewSelectionEnumeration(m_rowcache, m_rootdatacursor, m_selectionmanager);
  }

  /**
   * Covers the header too; redrawViewRows covers only the area below it.
   */
  final void redrawView()
  {
    invalRect(0, 0, m_width, m_height);
  }

  // @param y
  private final void redrawViewBelow(int y)
  {
    invalRect(0, y, m_width, m_height - y);
  }

  // @param h
  private final void redrawViewAbove(int h)
  {
    invalRect(0, viewOffset(), m_width, h);
  }

  // @param viewrow
  public final void redrawViewRow(TViewRow viewrow)
  {
    int yofs;

    if (viewrow != null && (yofs = rowOffset(viewrow)) >= 0)
    {
      invalRect(0, yofs, m_width, viewrow.totalHeight());
    }
  }

  // @param first
  // @param last
  private final void redrawViewRows(TViewRow first, TViewRow last)
  {
    int yofs;

    if (first != null && (yofs = rowOffset(first)) >= 0)
    {
      invalRect(0, yofs, m_width, first.totalHeight());
    }
    if (last != null && last != first && (yofs = rowOffset(last)) >= 0)
    {
      invalRect(0, yofs, m_width, last.totalHeight());
    }
  }

  private final void redrawViewRows()
  {
    int viewheight;
    int yofs;

    viewheight = m_height - (yofs = viewOffset());
    invalRect(0, yofs, m_width, viewheight);
  }

  // @param x
  // @param y
  // @param w
  // @param h
  private final void invalRect(int x, int y, int w, int h)
  {
    // Runs clientPaint with a null Graphics at once, which updates the off-screen marks and the
    // last-row tracking, then asks AWT for a later repaint of the same area with a real Graphics.
    clientPaint(null, new Rectangle(x, y, w, h));
    repaint(x, y, w, h);
  }

  // @param dragsourcelistener
  public void setDragSourceListener(TViewDragSourceListener dragsourcelistener)
  {
    // Each call creates a new DragSource and default gesture recognizer with this display as
    // gesture listener. The drag-source callbacks below are only reached through a drag started
    // after this call, so the listener is set by then.
    m_dragsourcelistener = dragsourcelistener;
    DragSource ds;
    (ds = new DragSource()).createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
  }

  public void dragEnter(DragSourceDragEvent dsde)
  {
    m_dragsourcelistener.dragEnter(dsde);
  }

  public void dragOver(DragSourceDragEvent dsde)
  {
    m_dragsourcelistener.dragOver(dsde);
  }

  public void dropActionChanged(DragSourceDragEvent dsde)
  {
    m_dragsourcelistener.dropActionChanged(dsde);
  }

  public void dragExit(DragSourceEvent dse)
  {
    m_dragsourcelistener.dragExit(dse);
  }

  /**
   * Posts private event 14 with the dragged identifier before clearing it, then notifies the
   * listener and AtHelper.
   */
  public void dragDropEnd(DragSourceDropEvent dsde)
  {
    m_tview.postPrivateEvent(14, m_dragselection);
    m_dragselection = null;
    m_dragsourcelistener.dragDropEnd(dsde);
    // Tell the helper that the drag operation is over.
    AtHelper.dragOperationComplete();
  }

  /**
   * The identifier under the drag origin, null over the header or empty space, is offered to the
   * listener; a null Transferable cancels the drag. m_dragselection stays set for the whole drag
   * so drop callbacks can tell a drop onto the dragged item.
   */
  public void dragGestureRecognized(DragGestureEvent dge)
  {
    //
    // Don't start a drag while a row has captured the mouse.
    //
    if (m_rowmousecapture != null)
    {
      return;
    }
    m_dragselection = getSelectionIdentifier(dge.getDragOrigin());
    Transferable t = m_dragsourcelistener.getDraggable(m_dragselection, null);

    if (t != null)
    {
      dge.startDrag(DragSource.DefaultMoveNoDrop, t, this);
      // make sure we know about the drag operation
      AtHelper.dragOperationActive();
    }
    else
    {
      m_dragselection = null;
    }
  }

  // @param droptargetlistener
  public void setDropTargetListener(TViewDropTargetListener droptargetlistener)
  {
    // A new active DropTarget registers this display for copy and move drops; the drop callbacks
    // below use the listener set here.
    m_droptargetlistener = droptargetlistener;
    new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
  }

  // @return TViewSelectionIdentifier
  private TViewSelectionIdentifier getDropSelection(Point pt)
  {
    // Like getSelectionIdentifier, but null when the point is over the item being dragged out of
    // this display.
    TViewSelectionIdentifier selid = getSelectionIdentifier(pt);
    if (selid != null)
    {
      if (m_dragselection != null && selid.equals(m_dragselection))
      {
        selid = null;
      }
    }
    return selid;
  }

  // @param dtde
  public void dragEnter(DropTargetDragEvent dtde)
  {
    // Sets the shared flag so the next motion event is skipped, rejects drags outside data rows,
    // and tells the listener whether the target is the dragged item.
    m_isdroptarget = true;
    TViewSelectionIdentifier selid;

    if ((selid = getSelectionIdentifier(dtde.getLocation())) == null)
    {
      dtde.rejectDrag();
      return;
    }
    m_droptargetlistener.dropEnter(dtde, selid, selid.equals(m_dragselection));
  }

  // @param dtde
  public void dragOver(DropTargetDragEvent dtde)
  {
    TViewSelectionIdentifier selid;

    if ((selid = getSelectionIdentifier(dtde.getLocation())) != null)
    {
      m_droptargetlistener.dropOver(dtde, selid, selid.equals(m_dragselection));
    }
    else
    {
      // Outside data rows the drag is accepted with ACTION_NONE rather than rejected.
      dtde.acceptDrag(DnDConstants.ACTION_NONE);
    }
  }

  // @param dtde
  public void dropActionChanged(DropTargetDragEvent dtde)
  {
  }

  // @param dte
  public void dragExit(DropTargetEvent dte)
  {
    m_droptargetlistener.dropExit(dte);
  }

  // @param dtde
  public void drop(DropTargetDropEvent dtde)
  {
    // Drops outside data rows are rejected; others go to the listener with the same flag for a
    // drop onto the dragged item.
    TViewSelectionIdentifier selid;

    if ((selid = getSelectionIdentifier(dtde.getLocation())) != null)
    {
      m_droptargetlistener.drop(dtde, selid, selid.equals(m_dragselection));
    }
    else
    {
      dtde.rejectDrop();
    }
  }

  // @param pt
  // @return TViewSelectionIdentifier
  private TViewSelectionIdentifier getSelectionIdentifier(Point pt)
  {
    // Identifier for the exact point, with x shifted by the horizontal offset and y relative to
    // the row; null off the rows or over the header.
    TViewRow viewrow;
    int mx;
    int my;

    mx = pt.x;
    my = pt.y;

    if ((viewrow = mapCursorToTViewRow(mx, my)) == null || viewrow == m_headerrow)
    {
      return null;
    }
    return viewrow.getSelectionIdentifier(mx + m_horizontaloffset, my - rowOffset(viewrow));
  }

  // @param selid
  // @return boolean
  public boolean isSelected(TViewSelectionIdentifier selid)
  {
    return m_selectionmanager.isSelected(selid);
  }

  // @param selid
  // @return boolean
  public boolean isCaret(TViewSelectionIdentifier selid)
  {
    return m_selectionmanager.isCaret(selid);
  }

  // @return TViewSelectionManager
  public TViewSelectionManager selectionManager()
  {
    return m_selectionmanager;
  }

  // @param orientation
  // @param value
  public void scrollBy(int orientation, int value)
  {
    // orientation is not read. -1 scrolls down one row and 1 up one row; other negative values
    // page down, other positive values page up, and 0 does nothing.
    if (value != 0)
    {
      if (value == -1)
        scrollDown(true);
      else if (value == 1)
        scrollUp(true);
      else if (value < 0)
        scrollPageDown();
      else if (value > 0)
        scrollPageUp();
    }
  }

  // @param verscroller
  // @param horzscroller
  public void setScrollers(Adjustable verscroller, Adjustable horzscroller)
  {
    // Null means the TView shows no such bar; a bar that is present gets its values at once.
    m_vertscroller = verscroller;
    if (m_vertscroller != null)
    {
      updateVerticalScrollBarValues();
    }

    m_horzscroller = horzscroller;
    if (m_horzscroller != null)
    {
      updateHorizontalScrollBarValues();
    }
  }

  // @param cmd
  // @param magn
  public void scrollXTo(int cmd, int magn)
  {
    // Unit steps are a twentieth of the width, at least 1 pixel; block steps are a full width.
    // Example: width 400 gives 20-pixel steps. Results are clamped between 0 and the widest row
    // minus the width. TRACK takes the bar's own value and does not write it back.
    int maxhorizontal;
    int wi;

    maxhorizontal = m_rowcache.maximumRowWidth() - m_width;
    if ((wi = m_width / 20) == 0)
    {
      wi = 1;
    }

    switch (cmd)
    {
    case AdjustmentEvent.UNIT_INCREMENT:
      if (m_horizontaloffset < maxhorizontal)
      {
        if ((m_horizontaloffset += wi) > maxhorizontal)
        {
          m_horizontaloffset = maxhorizontal;
        }
        m_horzscroller.setValue(m_horizontaloffset);
        redrawView();
      }
      break;

    case AdjustmentEvent.UNIT_DECREMENT:
      if (m_horizontaloffset != 0)
      {
        if ((m_horizontaloffset -= wi) < 0)
        {
          m_horizontaloffset = 0;
        }
        m_horzscroller.setValue(m_horizontaloffset);
        redrawView();
      }
      break;

    case AdjustmentEvent.BLOCK_INCREMENT:
      if (m_horizontaloffset < (m_rowcache.maximumRowWidth() - m_width))
      {
        if ((m_horizontaloffset += m_width) > maxhorizontal)
        {
          m_horizontaloffset = maxhorizontal;
        }
        m_horzscroller.setValue(m_horizontaloffset);
        redrawView();
      }
      break;

    case AdjustmentEvent.BLOCK_DECREMENT:
      if (m_horizontaloffset != 0)
      {
        if ((m_horizontaloffset -= m_width) < 0)
        {
          m_horizontaloffset = 0;
        }
        m_horzscroller.setValue(m_horizontaloffset);
        redrawView();
      }
      break;

    case AdjustmentEvent.TRACK: // sent from the scrollbar
      if (magn != m_horizontaloffset)
      {
        m_horizontaloffset = magn;
        if (m_horizontaloffset > maxhorizontal)
        {
          m_horizontaloffset = maxhorizontal;
        }
        else if (m_horizontaloffset < 0)
        {
          m_horizontaloffset = 0;
        }
        redrawView();
      }
      break;
    }
  }

  /**
   * Vertical units are rows and pages; TRACK passes the bar value, a top-level entry number, to
   * scrollAbsolute.
   */
  public void scrollYTo(int cmd, int magn)
  {
    switch (cmd)
    {
    case AdjustmentEvent.UNIT_INCREMENT:
      scrollDown();
      break;

    case AdjustmentEvent.UNIT_DECREMENT:
      scrollUp();
      break;

    case AdjustmentEvent.BLOCK_DECREMENT:
      scrollPageUp();
      break;

    case AdjustmentEvent.BLOCK_INCREMENT:
      scrollPageDown();
      break;

    case AdjustmentEvent.TRACK: // sent from the scrollbar
      scrollAbsolute(magn);
      break;
    }
  }

  // @param dim
  // @param orientation
  // @return int
  public int getScrollableInfo(Dimension dim, Point orientation)
  {
    // Bit 1 asks for a vertical bar and bit 2 for a horizontal one, so 3 means both. Hidden
    // displays and suppressed bars give 0. Rows are loaded for the proposed height first, so the
    // counts reflect that height rather than the current one.
    if (!isVisible())
    {
      return 0;
    }

    if (m_hidescrollbars)
    {
      return 0;
    }
    // Load the rows before checking which scroll bars are needed.
    load(dim.height);

    int scrollablebars = 0;
    if (needVerticalScrollBar(dim.height))
      scrollablebars |= 1;
    if (needHorizontalScrollBar(dim.width))
      scrollablebars |= 2;

    return scrollablebars;
  }

  // @return boolean
  private final boolean needVerticalScrollBar()
  {
    return needVerticalScrollBar(m_height);
  }

  // @param height
  // @return boolean
  private final boolean needVerticalScrollBar(int height)
  {
    // Needed when scrolled past the first entry or when fewer entries fit than exist. Example: 50
    // entries with 12 fitting needs a bar even at the top.
    return topRowEntryNumber() > 0 || entriesOnScreen(height) < totalDisplayableEntries();
  }

  // @return boolean
  private final boolean needHorizontalScrollBar()
  {
    return needHorizontalScrollBar(m_width);
  }

  // @param width
  // @return boolean
  private final boolean needHorizontalScrollBar(int width)
  {
    // Needed when scrolled sideways or when the widest row is wider than width.
    return m_horizontaloffset > 0 || width < m_rowcache.maximumRowWidth();
  }

  // @return boolean
  public boolean updateScrollBars()
  {
    // Not short-circuited, so that both scroll bars get updated.
    return updateVerticalScrollBar() | updateHorizontalScrollBar();
  }

  public void updateScrollBarValues()
  {
    updateVerticalScrollBarValues();
    updateHorizontalScrollBarValues();
  }

  // @return boolean
  public boolean updateVerticalScrollBar()
  {
    // A missing bar that is needed, or a present bar that is not, makes the TView revalidate and
    // returns true; a present, needed bar only gets new values.
    if (m_vertscroller == null)
    {
      if (needVerticalScrollBar(m_height))
      {
        //
        // Revalidate the TView so that its layout adds the scroll bar.
        //
        m_tview.invalidate();
        m_tview.validate();
        return true;
      }
    }
    else
    {
      if (!needVerticalScrollBar(m_height))
      {
        m_tview.invalidate();
        m_tview.validate();
        return true;
      }
      else if (m_vertscroller != null)
      {
        updateVerticalScrollBarValues();
      }
    }
    return false;
  }

  /**
   * Vertical values count entries, not pixels. Example: top entry 10, 12 on screen, 50 in total
   * gives value 10, visible amount 12, maximum 50.
   */
  private final void updateVerticalScrollBarValues()
  {
    if (m_vertscroller != null)
    {
      int topentrynumber = topRowEntryNumber();
      int pageincrement = entriesOnScreen();
      int maximum = Math.max(0, totalDisplayableEntries());

      if (m_vertscroller instanceof AtScrollbar)
      {
        ((AtScrollbar) m_vertscroller).setValues(topentrynumber, pageincrement, 0, maximum);
      }
      else
      {
        m_vertscroller.setMinimum(0);
        m_vertscroller.setMaximum(maximum);
        m_vertscroller.setVisibleAmount(pageincrement);
        m_vertscroller.setValue(topentrynumber);
      }
    }
  }

  // @return boolean
  public boolean updateHorizontalScrollBar()
  {
    // Same pattern as the vertical bar, using the current width.
    if (m_horzscroller == null)
    {
      if (needHorizontalScrollBar())
      {
        updateHorizontalScrollBarValues();
        m_tview.invalidate();
        m_tview.validate();

        return true;
      }
    }
    else
    {
      if (!needHorizontalScrollBar())
      {
        m_tview.invalidate();
        m_tview.validate();
        return true;
      }
      else if (m_horzscroller != null)
      {
        updateHorizontalScrollBarValues();
      }
    }
    return false;
  }

  /**
   * Pixel units: the value is the horizontal offset, the visible amount the display width and the
   * maximum the widest row.
   */
  public void updateHorizontalScrollBarValues()
  {
    if (m_horzscroller != null)
    {
      if (m_horzscroller instanceof AtScrollbar)
      {
        ((AtScrollbar) m_horzscroller).setValues(m_horizontaloffset, m_width, 0, m_rowcache.maximumRowWidth());
      }
      else
      {
        m_horzscroller.setValue(m_horizontaloffset);
        m_horzscroller.setVisibleAmount(m_width);
        m_horzscroller.setMinimum(0);
        m_horzscroller.setMaximum(m_rowcache.maximumRowWidth());
      }
    }
  }

  // @param hidescrollbars
  public void suppressScrollbars(boolean hidescrollbars)
  {
    m_hidescrollbars = hidescrollbars;
  }

  // @return boolean
  public boolean isFocusTraversable()
  {
    return true;
  }

  // @param agoevent
  public void privateEvent(AgoEvent agoevent)
  {
    // Only events whose source is the current root's store or the friend store are handled; all
    // others are ignored.
    Object sender;

    sender = agoevent.getSource();

    if (sender != m_rootdatacursor.getStore() && sender != m_friendDataStore)
    {
      return;
    }

    // handleDataStoreEvent dispatches by id: 8 pre-insert, 1 pre-delete, 2 deleted, 3 modified, 4
    // inserted, 5 reset of the current root, 6 scroll-bar refresh, and 7 a wrapped event whose
    // inner id and argument are handled recursively.
    handleDataStoreEvent(agoevent.getID(), agoevent.getArgument());
  }

  //
  // Handle the actual data store generated events arriving at
  // the TView.
  //
  private void handleDataStoreEvent(int id, Object arguments)
  {
    // pre-insert
    if (id == 8)
    {
      // Pre-insert is recorded even while data events are ignored, so ignoreDataEvents(false) can
      // still do the two-step reload; every other id is dropped while ignoring.
      if (arguments == null || arguments instanceof Object[])
      {
        dataCursorPreInsert((Object[]) arguments);
      }
      return;
    }
    else if (m_ignoredataevents)
    {
      return;
    }
    // pre-delete
    else if (id == 1)
    {
      if (arguments instanceof DataCursor)
      {
        dataCursorPreDelete((DataCursor) arguments);
      }
      return;
    }
    // deleted
    else if (id == 2)
    {
      if (arguments instanceof DataCursor)
      {
        dataCursorDeleted((DataCursor) arguments);
      }
      return;
    }
    // modified
    else if (id == 3)
    {
      if (arguments instanceof AgDataChangedInfo)
      {
        dataCursorModified((AgDataChangedInfo) arguments);
      }
      return;
    }
    // inserted
    else if (id == 4)
    {
      // After the reload, an insert at the top brings the entry above the old top into view and
      // refreshes the scroll bars that reload skipped.
      reload();
      if (m_insertAtTop)
      {
        m_insertAtTop = false;
        TViewRow viewrow = m_rowcache.getTopRow();
        if ((viewrow = m_rowcache.getPrevRow(viewrow)) != null)
        {
          // there is an entry in the view before the current top,
          // put it at the top of the view
          m_rowcache.setTopRow(viewrow);
        }
        updateScrollBars();
      }
      return;
    }
    else if (id == 5)
    {
      setRootDataCursor(m_rootdatacursor);
      return;
    }
    else if (id == 6)
    {
      updateScrollBars();
      return;
    }
    // wrapped event: the id and argument of the inner event
    else if (id == 7)
    {
      Object[] args = (Object[]) arguments;
      int agoEventID = ((Integer) args[0]).intValue();
      handleDataStoreEvent(agoEventID, args[1]);
    }
  }

  // @param row
  // @param ch
  private void testSearchable(TViewRow row, char ch)
  {
    // Type-ahead search starts only when the TView is searchable, the key is a Java identifier
    // character and the caret row is columnar. The column searched is the caret cell, or the first
    // text cell when there is none, and its format must be AgoColumnText.
    int i = 0;
    if (m_tview.getSearchable() == false)
    {
      return;
    }
    if (!Character.isJavaIdentifierPart(ch))
    {
      return;
    }
    if (!(row instanceof TViewRowColumnar))
    {
      return;
    }
    TViewCell cell = ((TViewRowColumnar) row).getCaretCell();
    if (cell == null)
    {
      for (;;)
      {
        cell = ((TViewRowColumnar) row).cellAt(i++);
        if (cell == null)
        {
          return;
        }
        if (cell instanceof TViewCellText)
        {
          break;
        }
      }
    }
    // Can only search for text columns.
    if (!(cell.getColumnFormat() instanceof AgoColumnText))
    {
      return;
    }

    i = ((TViewRowColumnar) row).cellIndex(cell);
    doSearch(((TViewRowColumnar) row), i, ch);
  }

  // @param caretrow
  // @param cellno
  // @param ch
  private void doSearch(TViewRowColumnar caretrow, int cellno, char ch)
  {
    // Keys typed within 1750 ms extend the search string, otherwise it restarts. Matching is a
    // case-insensitive prefix test. An extended search first keeps the caret row if it still
    // matches; then entries after the caret are visited with gotoNextNT, wrapping once to the
    // first and stopping back at the start. Rows are created for unloaded entries to read values.
    // A match is scrolled to the top if needed and gets a plain caret. Example: typing a then b
    // quickly searches for ab.
    TViewCell cell;
    DataCursor cur;
    DataCursor first;
    TViewRow targetrow;

    boolean began = false;
    boolean ended = false;
    ch = Character.toLowerCase(ch);
    long now = System.currentTimeMillis();
    // Keys typed within 1750 ms of the last search extend the search string.
    if ((now - m_lastSrchTime) >= 1750)
    {
      m_srch = new StringBuffer().append(ch);
      began = true;
    }
    else
    {
      m_srch.append(ch);
    }

    first = dataCursor();
    cur = first.copyCursor();
    do
    {
      if (!began)
      {
        // Keep the current row if it still matches the longer search string.
        if ((cell = caretrow.cellAt(cellno)) == null)
        {
          return;
        }
        if (cell instanceof TViewCellText)
        {
          String value = ((TViewCellText) cell).getValue();
          if (value == null)
          {
            return;
          }
          else
          {
            // Case-insensitive search.
            String lcvalue = value.toLowerCase();
            if (lcvalue.startsWith(new String(m_srch)))
            {
              break;
            }
          }
        }
        began = true;
      }
      if (cur == null)
      {
        return;
      }
      if (!cur.gotoNextNT())
      {
        if (ended)
        {
          break;
        }
        else
        {
          ended = true;
          if (!cur.gotoFirstNT())
          {
            return;
          }
        }
      }
      if (ended)
      {
        if (cur.equals(first))
        {
          break;
        }
      }
      if ((targetrow = m_rowcache.locateDataCursor(cur)) == null)
      {
        if ((targetrow = m_rowcache.createRow(cur)) == null)
        {
          return;
        }
      }
      cell = ((TViewRowColumnar) targetrow).cellAt(cellno);
      if (cell == null)
      {
        return;
      }
      if (!(cell instanceof TViewCellText))
      {
        continue;
      }
      String value = ((TViewCellText) cell).getValue();
      if (value == null)
      {
        continue;
      }
      else
      {
        String lcvalue = value.toLowerCase();
        if (lcvalue.startsWith(new String(m_srch)))
        {
          if (!rowVisible(targetrow, false))
          {
            if ((targetrow = makeVisibleAtTop(targetrow.dataCursor(), true)) == null)
            {
              return;
            }
          }
          setMultiSelect(m_multiSelectType | 8);
          setCaret(targetrow);
          break;
        }
      }
    }
    while (true);
    // The timestamp is updated only after a match, a kept caret or a full wrap; the early returns
    // leave it unchanged.
    m_lastSrchTime = System.currentTimeMillis();
  }

  public TViewSelectionEnumeration getRowEnumerator()
  {
    return new TViewSelectionEnumeration(m_rowcache, m_rootdatacursor, m_selectionmanager);
  }

  // @param selectedrow
  // @param caretrow
  // @param orig_id
  // @param viewselid
  private boolean hasSelectionChanged(TViewRow selectedrow, TViewRow caretrow, TViewSelectionIdentifier orig_id, TViewSelectionIdentifier viewselid)
  {

    // A different row, or no caret row, is a change. On the same row a non-columnar identifier
    // means no change. For columnar ones the first selected cells are compared, each counting as
    // -1 when its cell is not selectable. Example: caret on selectable cell 2, new identifier on
    // cell 2: unchanged; on cell 3: changed.
    if ((caretrow == null) || !caretrow.equals(selectedrow))
    {
      return true;
    }
    if (!(orig_id instanceof TViewSelectionIdentifierColumnar))
    {
      return false;
    }

    TViewCell cell;
    int caretcell, selectedcell;
    caretcell = selectedcell = -1;

    if (((cell = ((TViewRowColumnar) caretrow).getCaretCell()) != null) && ((cell.getColumnFormat().getSelectable())))
    {
      TViewSelectionIdentifierColumnar viewSelidColumnar = (TViewSelectionIdentifierColumnar) viewselid;
      if (viewSelidColumnar == null)
      {
        return true;
      }
      caretcell = viewSelidColumnar.firstSelectedCell();
    }
    selectedcell = ((TViewSelectionIdentifierColumnar) orig_id).firstSelectedCell();
    if (((cell = ((TViewRowColumnar) selectedrow).cellAt(selectedcell)) == null) || !cell.getColumnFormat().getSelectable())
    {
      selectedcell = -1;
    }
    if (caretcell != selectedcell)
    {
      return true;
    }
    return false;
  }

  /**
   * Bit 1 enables multi-select, bit 4 excludes expandable rows, bit 8 cancels multi-select for the
   * next setCaret only. The parameter shadows the field, hence the this.
   */
  public void setMultiSelect(int m_multiSelectType)
  {
    this.m_multiSelectType = m_multiSelectType;
  }

  /**
   * False without an identifier. For an unloaded row: true if the entry is already selected or the
   * identifier is not columnar, otherwise false. A loaded columnar row in cell-selection mode
   * whose caret cell is a text editor gives false. With bit 4 set, expandable rows give false.
   * Otherwise true.
   */
  private boolean isRowMultiSelectable(TViewRow row, TViewSelectionIdentifier savedSelId)
  {
    if (savedSelId == null)
    {
      return false;
    }
    if (row == null)
    {
      //If the row is null (no rows loaded), and the row is selected,
      //we can honor the multiSelect.  This will allow multiple elements
      //to be selected even when they are scrolled off the screen, and
      //hence no rows are loaded.
      if (isSelected(savedSelId))
      {
        return true;
      }
      // If the columnar, we cannot multiselect without a column
      // but if its not a Columnar table, we can.
      if (!(savedSelId instanceof TViewSelectionIdentifierColumnar))
      {
        return true;
      }
      return false;
    }
    // If this is a columnar selection, check if its a valid columnar
    // row to prevent multiSelect if a cellSelection is on and we
    // have a text editor.
    if (savedSelId instanceof TViewSelectionIdentifierColumnar && row instanceof TViewRowColumnar)
    {
      TViewRowColumnar columnarRow = (TViewRowColumnar) row;
      // If this is a cell selection, and you have a text editor,
      // do not allow multiselect.
      if (columnarRow.cellSelection())
      {
        TViewCell viewCell = columnarRow.getCaretCell();
        if (viewCell != null && viewCell instanceof TViewCellTextEditor)
        {
          return false;
        }
      }
    }
    // With bit 4 set, rows that have children cannot be multiselected.
    if ((m_multiSelectType & 4) != 0)
    {
      if (row.getExpandable())
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Only records the store; privateEvent then accepts its events along with those of the root's
   * store. This method does not register the display as a listener on it.
   */
  public void setFriendDataStore(DataStore friendDataStore)
  {
    m_friendDataStore = friendDataStore;
  }

  /**
   * Runs only while an initial selection is pending and the view has height. A cursor saved by
   * setCaret while the view had no height is tried first, then the top row. The flag is cleared
   * only when a caret was really set, so later loads, layouts and reloads keep retrying.
   */
  private void handleInitialSelection(boolean redraw)
  {
    if (!m_needtosetinitialselection)
    {
      return;
    }
    if (viewHeight() <= 0)
    {
      return;
    }

    boolean selectionset = false;
    if (m_selectionCursor != null)
    {
      selectionset = setCaret(m_selectionCursor);
    }

    // Otherwise select the top row.
    TViewRow viewrow;
    if (!selectionset && (viewrow = m_rowcache.getTopRow()) != null)
    {
      selectionset = setCaret(viewrow, viewrow.getSelectionIdentifier(), redraw);
    }

    if (selectionset)
    {
      m_needtosetinitialselection = false;
    }
  }

  // @param ignoredataevents
  public void ignoreDataEvents(boolean ignoredataevents)
  {
    // Turning ignoring off catches up: reloadFromTop when an insert at the top or root was
    // recorded meanwhile, a plain reload otherwise, then the scroll bars. Turning it on resets the
    // pre-insert count and flags at the start of the ignored period.
    if (ignoredataevents == m_ignoredataevents)
    {
      return;
    }
    if (m_ignoredataevents != ignoredataevents)
    {
      m_ignoredataevents = ignoredataevents;
      if (!ignoredataevents)
      {
        if (m_startInsertAtTop || m_startInsertAtRoot)
        {
          reloadFromTop();
        }
        else
        {
          reload();
        }

        updateScrollBars();
      }
      else
      { // reset twostep reload
        m_preInsertCount = 0;
        m_startInsertAtTop = false;
        m_startInsertAtRoot = false;
      }
    }
  }

  // @param noInternalTabProcessing
  void setNoInternalTabProcessing(boolean noInternalTabProcessing)
  {
    m_noInternalTabProcessing = noInternalTabProcessing;
  }

  // @return boolean
  boolean getNoInternalTabProcessing()
  {
    return m_noInternalTabProcessing;
  }

  // @param hasSimpleNumericCursor
  void setSimpleNumericCursor(boolean hasSimpleNumericCursor)
  {
    m_hasSimpleNumericCursor = hasSimpleNumericCursor;
  }

  /**
   * This display reports the TView's enabled state rather than its own.
   */
  public boolean isEnabled()
  {
    return m_tview.isEnabled();
  }

  // If noInternalTabProcessing is set, the subcomponents (each cell)
  // receive the tabstops, so they are returned as the tab order.
  public java.awt.Component[] getTabOrder()
  {
    if (m_noInternalTabProcessing)
    {
      return getComponents();
    }
    else
    {
      return null;
    }
  }

  private void debug(String message)
  {
    System.out.println(message);
  }

  /**
   * Bit set described at setMultiSelect; bit 8 is cleared by the next setCaret.
   */
  private int m_multiSelectType = 0;
  private PvIC m_imageIC;
  private Image m_backgroundimage;
  private TViewRow m_headerrow;
  // Last visible row at the previous paint.
  private TViewRow m_lastrow;
  private boolean m_ignoredataevents;
  private boolean m_havefocus;
  private boolean m_simulatefocus;
  private boolean m_hidescrollbars;
  private boolean m_hidecaret;
  private TViewDragSourceListener m_dragsourcelistener;
  private TViewDropTargetListener m_droptargetlistener;
  /**
   * Identifier of the entry being dragged out of this display, null when no drag is running; lets
   * drop callbacks report a drop onto the dragged item.
   */
  private TViewSelectionIdentifier m_dragselection;
  /**
   * Caret row when a Shift range began, null when no range is active. The direction field below is
   * 1 after moving down, -1 after moving up and 0 after a plain selection.
   */
  private TViewRow m_shiftAnchor = null;
  private TViewSelectionIdentifier m_shiftSelectionid;
  // direction of the shift selection
  private int m_shiftDirection;
  private Adjustable m_vertscroller;
  private Adjustable m_horzscroller;
  private TViewRow m_rowmousecapture;
  private TViewRow m_rowentered; // For MOUSEENTERED and MOUSEEXITED events.
  private boolean m_needtosetinitialselection;
  /**
   * Cursor from a setCaret call made while the view had no height; handleInitialSelection applies
   * it later.
   */
  private DataCursor m_selectionCursor;
  /**
   * Set by dataCursorPreDelete and read by dataCursorDeleted: where to reload the cache from, and
   * where to put the caret.
   */
  private DataCursor m_deletereloadfrom;
  private DataCursor m_deletereloadcaret;

  private boolean m_initialload;

  /**
   * Two-step insert state: m_insertAtTop asks for the top row to move back after the reload, the
   * two start flags say whether the insert was at the top row or at the root, and m_preInsertCount
   * counts pre-insert events since the last reloadFromTop.
   */
  private boolean m_insertAtTop;
  private boolean m_startInsertAtTop;
  private boolean m_startInsertAtRoot;
  private int m_preInsertCount;

  /**
   * Type-ahead search string, and the time in milliseconds at which the last search finished.
   */
  private StringBuffer m_srch;
  private long m_lastSrchTime = 0;

  private DataStore m_friendDataStore;

  //
  // This flag controls whether tabstop workflow is handled internally.
  //
  private boolean m_noInternalTabProcessing;
  //
  // This flag stores whether or not the underlying cursor is simple and
  // numeric.
  //
  private boolean m_hasSimpleNumericCursor;

  /**
   * When true, clientPaint skips posting the contents-changed event once; every paint pass resets
   * it to false.
   */
  private boolean m_doneContentsChange;

  // table wide fields.
  private int m_savedEntryNum;
  /**
   * With the entry number above, the caret after the last non-range caret move; range extensions
   * compare against them to choose a direction and fall back to this identifier when no anchor is
   * set.
   */
  private TViewSelectionIdentifier m_savedSelectionId;

}
