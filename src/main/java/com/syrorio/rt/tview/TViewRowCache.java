package com.syrorio.rt.tview;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoLinkedList;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;

import java.awt.Image;

/**
  A cache of the TViewRows for a given Topview viewpane
*/

public final class TViewRowCache
{
   private TViewDisplay m_viewdisplay;
   private AgoViewFormat m_viewformat;
   private DataCursor m_rootdatacursor;
   /**
    * Doubly linked list of the rows currently held, in display order from head to tail; the top
    * row lies somewhere inside it, with extra rows cached above and below.
    */
   private AgoLinkedList m_rowcache;
   /**
    * Rows removed from m_rowcache are parked here by band name so createRowFromFormat can reuse
    * them instead of building new ones.
    */
   private TViewRowCacheDeleted m_deletedrowcache;
   /**
    * Lazily resolved: null means "use the head row", see getTopRow.
    */
   private TViewRow m_toprow;
   private TViewRow m_caretrow;
   private TViewExpandedList m_expandedlist;
   /**
    * Widest row width seen since the last reset; it only grows while rows are created and is
    * rebuilt from scratch by resize.
    */
   private int m_maximumrowwidth;

   public TViewRowCache(TViewDisplay viewdisplay)
   {
      m_viewdisplay = viewdisplay;
      m_viewformat = m_viewdisplay.viewFormat();
      m_rootdatacursor = m_viewdisplay.getRootDataCursor();
      m_rowcache = new AgoLinkedList();
      m_deletedrowcache = new TViewRowCacheDeleted();
      m_expandedlist = new TViewExpandedList(m_viewdisplay, m_rootdatacursor, m_viewformat.getInitiallyExpanded());
   }


///
///  Keeping the rootview and viewformat updated
///
   public final void setRootDataCursor(DataCursor rootdatacursor)
   {
      m_rootdatacursor = rootdatacursor;
      // Reset before clear so getTopRow falls back to the head of the emptied cache rather than a
      // row that has been recycled.
      m_toprow = null;
      // A new root invalidates every remembered expansion, so the expanded list is rebuilt against
      // the new cursor.
      m_expandedlist = new TViewExpandedList(m_viewdisplay, m_rootdatacursor, m_viewformat.getInitiallyExpanded());
      clear();
      m_maximumrowwidth = 0;
   }

   public final void setAgoViewFormat(AgoViewFormat viewformat)
   {
      m_viewformat = viewformat;
      // Reusing the current root rebuilds the expanded list and empties the cache with the new
      // format's initial-expansion setting.
      setRootDataCursor(m_rootdatacursor);
      // Parked rows were built from the old band formats and must not be reused under the new
      // format.
      m_deletedrowcache.clear();
      reload();
   }

   /**
    * Measures only from the top row down, so rows cached above the top do not count toward filling
    * the view.
    */
   private final int rowsHeightForward()
      //  Sum up the total heights of the rows forward from our top row
   {
      int h = 0;
      TViewRow row = getTopRow();
      while(row != null)
      {
         h += row.totalHeight();
         row = getNextRow(row);
      }
      return h;
   }

   /**
    * Starts at the row above the top, so the top row itself is excluded from the backward total.
    */
   private final int rowsHeightBackward()
      //  Sum up the total heights of the rows backward from our top row
   {
      int h = 0;
      TViewRow row = getPrevRow(getTopRow());
      while(row != null)
      {
         h += row.totalHeight();
         row = getPrevRow(row);
      }
      return h;
   }

   final int rowsHeightBelow(TViewRow row)
   {
      //  Sum up the total heights of the rows including the input row
      //  and below it
      int h = 0;
      while(row != null)
      {
         h += row.totalHeight();
         row = getNextRow(row);
      }
      return h;
   }

   public TViewRow gotoTopRow()
      //  Clear the cache and fill the visible rows from the top of the tree
      //  Returns the top row, or null if no row could be loaded
   {
      // Resetting m_toprow after clear makes extendForward fill from the first child of the root
      // instead of after a stale tail.
      clear();
      m_toprow = null;
      extendForward();
      TViewRow toprow = getTopRow();
      if(toprow == null)
      {
          m_maximumrowwidth = 0;
          //  The expanded list may contain entries for future expanded nodes
          //  clear them
          m_expandedlist.clearCache();
      }
      return toprow;
   }

   public TViewRow gotoEndRow()
   {
      clear();
      m_toprow = null;
      // With an empty cache, prevRow starts at the deepest visible last entry, so the cache is
      // filled upward from the end of the tree.
      extendBackward();
      return getTopRow();
   }

   /**
    * Intentionally empty body; callers may rely on it existing.
    */
   public void restoreCaretRow()
   {
   }

   public void reload()
      //  Reload the cache, trying to maintain as many of the visible rows as possible
   {
      //  Remember the dataentry for the top remembered row
      TViewRow toprow = getTopRow();
      DataCursor toprowentry;
      // The assignment inside the condition captures the top row's cursor only when the row
      // exists; a cursor with no neighbours is treated as stale and the view restarts from the
      // root.
      if(toprow == null || (toprowentry = toprow.dataCursor()) == null
      ||            !validateDataCursor(toprowentry))
      {
         if(m_rootdatacursor != null)
            loadFrom(m_rootdatacursor);
      }
      else
      {
         loadFrom(toprowentry);
      }
   }

   /**
    * The cursor is moved and then moved back, so on return it points where it started. An only
    * child with no siblings reports false here.
    */
   private boolean validateDataCursor(DataCursor entry)
      //  Check whether the entry still has a neighbour to move to
   {
      if(entry.gotoPrevNT())
      {
         entry.gotoNextNT();
         return true;
      }
      if(entry.gotoNextNT())
      {
         entry.gotoPrevNT();
         return true;
      }
      return false;
   }

   public boolean loadFrom(DataCursor entry)
      //  Load from a given data entry
      //  Returns true if the cache is loaded, false on failure
   {
      //  Clear the cached state of the expanded list
      m_expandedlist.clearCache();
      // Loading the root itself means starting from the top, since the root is never shown as a
      // row.
      if(entry.equals(m_rootdatacursor))
         return gotoTopRow() != null;
         //  Determine the indent level of the entry
      int indentlevel = calculateIndentLevel(entry);
      // -1 means the entry is not below the root, as reported by calculateIndentLevel.
      if(indentlevel == -1)
         return false;
         //  Create the row containing the entry
      TViewRow row = createRow(entry, indentlevel);
      if(row == null)
         return false;
      //  Clear the existing cache
      clear();
      //  Put the new row at the head of the cache
      m_rowcache.appendTail(row);
      m_toprow = null;
      extendForward();
      extendBackward();
      return true;
   }

   public boolean loadFromTopLevelEntry(int topentryno)
   {
      if(m_rootdatacursor == null)
         return false;
      //  Use the top row if thats what we're asking for
      TViewRow toprow = getTopRow();
      // Skips reloading when the requested entry is already at the top.
      if(toprow != null && topentryno == toprow.entryNumber())
         return true;
      DataCursor entry = m_rootdatacursor.copyCursor();
      if(!entry.gotoChildNT())
         return false;
      // Walks topentryno visible entries in display order, entering expanded nodes and climbing
      // out of finished subtrees; each branch counts one step. tlentryno only counts iterations
      // and is not used.
      for(int tlentryno = 0; topentryno > 0; tlentryno++)
      {
         if(m_expandedlist.isExpanded(entry) && entry.gotoChildNT())
            topentryno--;
         else if(entry.gotoNextNT())
            topentryno--;
         else
         {
            while(entry.gotoParent())
            {
               // Climbing back to the root means the number is beyond the last visible entry.
               if(entry.equals(m_rootdatacursor))
                  return false;
               if(entry.gotoNextNT())
               {
                  topentryno--;
                  break;
               }
            }
         }
      }
      return loadFrom(entry);
   }

   public TViewRow locateDataCursor(DataCursor entry)
      //  Locate the row for the passed in DataCursor
      //  Returns null if not found
   {
      if(entry == null)
         return null;
      TViewRow row = getHeadRow();
      while(row != null)
      {
         // reallyEquals is used rather than equals for identity of the entry.
         if(row.dataCursor().reallyEquals(entry))
            return row;
         row = getNextRow(row);
      }
      return null;
   }

   public TViewRow locateNextTabstopRow(TViewRow row)
      //  Locate the next row after the one passed in that has a tabstop
   {
      //  Find the next row from the cache that has a tabstop
      if(rowCached(row))
      {
         row = getNextRow(row);
         while(row != null)
         {
            if(row.getFirstTabstopSelectionIdentifier() != null)
               return row;
            row = getNextRow(row);
         }
      }
      // Nothing after row was found in the cache, so the search restarts from the cache tail and
      // appends nothing to it; nextRow continues past the cached rows.
      row = null;
      //  Need to reload to find the next tabstop row
      AtHelper.beginWaitCursor(m_viewdisplay);
      try
      {
         while((row = nextRow(row, true)) != null)
         {
            if(row.getFirstTabstopSelectionIdentifier() != null)
               return row;
         }
      }
      finally
      {
         AtHelper.endWaitCursor(m_viewdisplay);
      }
      return null;
   }

   public TViewRow locatePrevTabstopRow(TViewRow row)
      //  Locate the previous row before the one passed in that has a tabstop
   {
      //  Find the previous row from the cache that has a tabstop
      if(rowCached(row))
      {
         row = getPrevRow(row);
         while(row != null)
         {
            if(row.getFirstTabstopSelectionIdentifier() != null)
               return row;
            row = getPrevRow(row);
         }
      }
      row = null;
      //  Need to reload to find the previous tabstop row
      //  (not very efficient !)
      AtHelper.beginWaitCursor(m_viewdisplay);
      try
      {
         // prevRow walks upward from the head of the cache, past rows that are not cached.
         row = getHeadRow();
         while((row = prevRow(row)) != null)
         {
            if(row.getFirstTabstopSelectionIdentifier() != null)
               return row;
         }
      }
      finally
      {
         AtHelper.endWaitCursor(m_viewdisplay);
      }
      return null;
   }

   /**
    * Level 0 is a direct child of the root; e.g. a grandchild of the root yields 1. Returns -1
    * when the root is never reached while climbing.
    */
   public int calculateIndentLevel(DataCursor row)
   {
      //  Find indentlevel relative to our viewpane root
      int level = -1;
      DataCursor parent = row.copyCursor();
      while(parent.gotoParent())
      {
         level++;
         if(parent.equals(m_rootdatacursor))
            return level;
      }
      Assert.condition("DataCursor " + row + " is apparently not a child entry of the TView's root cursor " + m_rootdatacursor);
      return -1;
   }

   public synchronized int extendForward()
   {
      return extendForward(m_viewdisplay.viewHeight());
   }

   public synchronized int extendForward(int rowheight)
      //  Extend the rowcache by up to 2*rowheight, maintaining the
      //  row at the top.  Nothing is done if the rows from the top already
      //  cover 3*rowheight.  After adding rows, old rows above the top are trimmed.
      //  Returns the number of rows added.
   {
      if(m_rootdatacursor == null)
         return 0;

      //  Check everything's already ok
      if(rowsHeightForward() >= rowheight * 3)
         return 0;

      //  Need to extend forward
      int totalheight = rowheight * 2;
      // A zero view height would make the loop add nothing, so at least one row is always
      // attempted.
      if(totalheight == 0) totalheight = 1;
      int numrows = 0;
      int worksofar = 0;
      TViewRow row;
      AtHelper.beginWaitCursor(m_viewdisplay);
      try
      {
         while(worksofar < totalheight)
         {
            row = nextRow();
            if(row == null)
               break;
            m_rowcache.appendTail(row);
            worksofar += row.totalHeight();
            numrows++;
         }
         if(numrows != 0)
            //  Some rows added - try and remove some old ones
            trimBackward();
      }
      finally
      {
         AtHelper.endWaitCursor(m_viewdisplay);
      }
      return numrows;
   }

   private final TViewRow nextRow()
   {
      return nextRow(null, true);
   }

   /**
    * With row null and checkcache true, continues after the cache tail; with checkcache false it
    * starts from the first child of the root regardless of the cache.
    */
   private final TViewRow nextRow(TViewRow row, boolean checkcache)
   {
      if(m_rootdatacursor == null)
         return null;

      //  Calculate the next row in the cache
      if(row == null)
         if(!checkcache || (row = getTailRow()) == null)
         {
            DataCursor childentry = m_rootdatacursor.copyCursor();
            if(childentry.gotoChildNT())
               return createRow(childentry, 0);

            //  The root viewport has no children.
            //  Disable the caret.
            m_viewdisplay.setCaret(null, null);
            return null;
         }

      int indentlevel = row.indentLevel();

      //  If this one has children, dive down to the next level
      DataCursor entry = row.dataCursor().copyCursor();
      // Only rows that are both expandable and expanded show their children.
      if(row.getExpandable() && row.getExpanded())
         if(entry.gotoChildNT())
            return createRow(entry, indentlevel + 1);

      //  Does this one have any siblings ?
      if(entry.gotoNextNT())
         return createRow(entry, indentlevel);

      //  No children, no siblings - step up a level
      while(entry.gotoParent())
      {
         // Reaching the root ends the walk, so entries outside the viewpane root are never shown.
         if(entry.equals(m_rootdatacursor))
            return null;
         // Each step up to a parent reduces the indent by one, matching the row created for the
         // parent's next sibling.
         indentlevel--;
         if(entry.gotoNextNT())
            return createRow(entry, indentlevel);
      }

      //  No children, no siblings, at top level - we're finished !
      return null;
   }

   public int extendBackward()
   {
      if(m_rootdatacursor == null)
         return 0;

      //  Check everything's already ok
      int rowheight = m_viewdisplay.viewHeight();
      // Backward uses a two-view-height threshold, unlike the three used forward.
      if(rowsHeightBackward() >= rowheight * 2)
         return 0;

      //  Need to extend backward
      int numrows = 0;
      TViewRow row;
      int totalheight = rowheight * 2;
      int worksofar = 0;
      AtHelper.beginWaitCursor(m_viewdisplay);
      try
      {
         while(worksofar < totalheight)
         {
            row = prevRow();
            if(row == null)
               break;
            // Rows are prepended, so the head moves up while the explicit top row stays where it
            // was.
            m_rowcache.appendHead(row);
            worksofar += row.totalHeight();
            numrows++;
         }
         if(numrows != 0)
            //  Some new rows - trim the forward to conserve memory
            trimForward();
      }
      finally
      {
         AtHelper.endWaitCursor(m_viewdisplay);
      }
      return numrows;
   }

   private final TViewRow prevRow()
   {
      return prevRow(null);
   }

   private final TViewRow prevRow(TViewRow row)
   {
      if(m_rootdatacursor == null)
         return null;

      //  Calculate the previous row in the cache
      if(row == null)
         if((row = getHeadRow()) == null)
         {
            //  Backfill empty cache with a top row
            //  Start at the last top level entry and keep descending to the
            //  last child until there's nowhere else to go
            int indentlevel = 0;
            DataCursor entry = m_rootdatacursor.copyCursor();
            // Falls through to null when the root has no children.
            if(entry.gotoLastNT())
            {
               while(true)
               {
                  //  If it's not currently expanded, THIS is the row !
                  if(!isExpanded(entry))
                     return createRow(entry, indentlevel);

                  //  Is there anything visible to the right ?
                  if(!entry.gotoChildNT())
                     //  No. THIS is the row !
                     return createRow(entry, indentlevel);

                  //  Something was found to the right.
                  //  Now skip to the bottom most entry in this subtree.
                  indentlevel++;
                  // An expanded entry whose child exists should always have a last child; if not,
                  // the child itself is used.
                  if(!entry.gotoLastNT())
                     return createRow(entry, indentlevel);
               }
            }
            return null;
         }

      int rowindentlevel = row.indentLevel();

      //  Does this one have any siblings above it ?
      DataCursor entry = row.dataCursor().copyCursor();
      if(entry.gotoPrevNT())
      {
         //  Now skip to the bottom most entry in this subtree.
         int indentlevel = rowindentlevel;
         // The previous sibling's last visible descendant is the row directly above; descend while
         // each level is expanded.
         while(isExpanded(entry) && entry.gotoChildNT())
         {
            indentlevel++;
            entry.gotoLastNT();
         }
         return createRow(entry, indentlevel);
      }

      //  No previous siblings, if we can move up, use that
      if(entry.gotoParent())
      {
         if(entry.equals(m_rootdatacursor))
            return null;
         // The parent sits one indent level shallower than its first child.
         rowindentlevel--;
         return createRow(entry, rowindentlevel);
      }

      //  No parent - we're finished !
      return null;
   }

///////////////////////////////////////////////////////////////////////////////
// Low level row creation
///////////////////////////////////////////////////////////////////////////////

   public TViewRow createRow(DataCursor entry)
   {
      int indentlevel = calculateIndentLevel(entry);
      return createRow(entry, indentlevel);
   }

   public TViewRow createRow(DataCursor entry, int indentlevel)
   {
      AgoBandFormatBase bandformat = selectBandFormat(entry);
      if(bandformat == null)
         return null;
      return createRowFromFormat(bandformat, entry, indentlevel);
   }

   public final AgoBandFormatBase selectBandFormat(DataCursor datacursor)
      //  Given an entry, select its band format to use.
      //  Falls back to the first band format if the entry names no known band.
   {
      Assert.isNonNull(datacursor, "Cannot create a row for a null DataCursor");
      // Still guards against null when Assert does not throw.
      if(datacursor == null) return null;

      //  Select the band format based on entry's bandname field
      AgoBandFormatBase bandformat;
      String bandname = (String) datacursor.getProperty("[Bandname]");
      if(bandname != null)
      {
         bandformat = m_viewformat.getBandFormat(bandname);
         if(bandformat == null)
            bandformat = m_viewformat.getBandFormat(0);
      }
      else
         bandformat = m_viewformat.getBandFormat(0);
      return bandformat;
   }

   private final TViewRow createRowFromFormat(AgoBandFormatBase bandformat, DataCursor entry, int indentlevel)
   {
      //  Grab row from cache if possible
      TViewRow row = null;
      // Reuse is skipped for dynamic formats, matching prepareForReuse, which does not park rows
      // in that case.
      if(!m_viewdisplay.view().getDynamicViewFormat())
         row = m_deletedrowcache.remove(bandformat);
      if(row == null)
      {
         row = bandformat.createRow();
         if(row == null)
            return null;
      }

      //  Initialise the row
      row.init(m_viewdisplay, bandformat, entry, indentlevel);

      //  Check if the row may have any children
      boolean hasChildEntry = entry.allowsChildren();
      row.setExpandable(hasChildEntry);
      if(hasChildEntry)
         //  Check if this row has been expanded
         row.setExpanded(isExpanded(row.dataCursor()));

      //  Check if this is the widest row encountered so far
      //  Besides maintaining the TView width, this information is
      //  needed to scale the horizontal scrollbar
      int rowwidth = row.getWidth();
      if(rowwidth > m_maximumrowwidth)
         m_maximumrowwidth = rowwidth;
      return row;
   }


   private final void trimBackward()
   {
      // Trimming only applies to rows above the top row, never to the top row itself.
      TViewRow row = getPrevRow(getTopRow());

      if(row == null)
         return;

      //  Work out how much stuff (in pixels) is above the top row
      int maxheight = m_viewdisplay.viewHeight() * 3;
      int toprowy = 0;
      // Keeps up to three view heights of rows above the top and cuts the rest.
      while(row != null && toprowy < maxheight)
      {
         toprowy += row.totalHeight();
         row = getPrevRow(row);
      }

      //  No luck trying to trim
      if(row == null) return;

      //  No dice if the row is already the headrow in the cache
      TViewRow toprow = getHeadRow();
      // The head being the cut row means nothing lies above it to remove.
      if(toprow == row) return;

      //  Chop the remaining rows from the head
      row = (TViewRow) m_rowcache.truncateAbove(row);

      //  Empty the row cache
      prepareForReuse(row);

   }

   private final void trimForward()
   {
      // Measures from the row after the last visible one, so visible rows are never trimmed.
      TViewRow row = getNextRow(m_viewdisplay.lastVisibleRow(true));

      if(row == null)
         return;

      //  Work out how much stuff (in pixels) is below the last visible row
      int maxheight = m_viewdisplay.viewHeight() * 3;
      int totalheight = 0;
      while(row != null && totalheight < maxheight)
      {
         totalheight += row.totalHeight();
         row = getNextRow(row);
      }

      //  No luck trying to trim
      if(row == null) return;

      //  No dice if the new bottomrow is also the tailrow in the cache
      TViewRow bottomrow = getTailRow();
      // Same guard as trimBackward: the cut row being the tail means nothing lies below it.
      if(bottomrow == row) return;

      //  Chop the remaining rows from the tail
      row = (TViewRow) m_rowcache.truncateBelow(row);
      //  and empty the row cache
      prepareForReuse(row);
   }

///////////////////////////////////////////////////////////////////////////////
// Cache access
///////////////////////////////////////////////////////////////////////////////

   public TViewRow getHeadRow()
   {
      return (TViewRow) m_rowcache.getHead();
   }

   public TViewRow getTailRow()
   {
      return (TViewRow) m_rowcache.getTail();
   }

   public TViewRow getNextRow(TViewRow row)
   {
      return row == null ? null : (TViewRow) row.getNext();
   }

   public TViewRow getPrevRow(TViewRow row)
   {
      return row == null ? null : (TViewRow) row.getPrev();
   }

   public TViewRow getTopRow()
   {
      // A null top row is resolved to the current head each time, so it follows rows added above
      // by extendBackward only until set.
      if(m_toprow == null)
         m_toprow = getHeadRow();
      return m_toprow;
   }

   public void setTopRow(TViewRow toprow)
   {
      m_toprow = toprow;
   }

   public TViewRow getCaretRow()
   {
      return m_caretrow;
   }

   public void setCaretRow(TViewRow row)
   {
      m_caretrow = row;
   }

   public boolean toggleExpandCollapse(TViewRow row) throws AgoException
   {
      // hasChildEntry looks at actual children, unlike allowsChildren used when the row was built.
      if(!hasChildEntry(row.dataCursor()))
         return false;

      //  Remove anything below the toggled row
      prepareForReuse((TViewRow) m_rowcache.truncateBelow(row));

      //  Update the expanded list
      boolean toexpand;
      if(row.getExpanded())
      {
         markCollapsed(row);
         row.setExpanded(false);
         toexpand = false;
      }
      else
      {
         markExpanded(row);
         row.setExpanded(true);
         toexpand = true;
      }
      //  Extend the cache to the end
      extendForward();
      m_viewdisplay.nodeChangedEvent(toexpand);
      return true;
   }

   public boolean expand(TViewRow row) throws AgoException
   {
      if(!hasChildEntry(row.dataCursor()))
         return false;
      if(row.getExpanded())
         //  Nothing to do
         return false;

      //  Remove anything below the expanding row
      prepareForReuse((TViewRow) m_rowcache.truncateBelow(row));

      //  Update the expanded list
      markExpanded(row);
      row.setExpanded(true);
      //  Extend the cache to the end
      extendForward();
      return true;
   }

   public boolean collapse(TViewRow row)
   {
      if(!row.getExpanded())
         //  Nothing to do
         return false;

      //  Remove anything below the collapsing row
      prepareForReuse((TViewRow) m_rowcache.truncateBelow(row));

      //  Update the expanded list
      markCollapsed(row);
      row.setExpanded(false);
      //  Extend the cache to the end
      extendForward();
      return true;
   }

   private final void markExpanded(TViewRow row) throws AgoException
   {
      if(!hasChildEntry(row.dataCursor()))
         return;
      m_expandedlist.expand(row.dataCursor());
   }

   final void markExpanded(DataCursor datacursor) throws AgoException
   {
      if(!hasChildEntry(datacursor))
         return;
      m_expandedlist.expand(datacursor);
   }

   private final boolean hasChildEntry(DataCursor datacursor) throws AgoException
   {
      //  Does this row have any child entries
      datacursor = datacursor.copyCursor();
      // Uses gotoChild rather than gotoChildNT, so the check may differ from what the NT
      // navigation shows.
      if(datacursor.gotoChild())
         return true;
      return false;
   }

   private final void markCollapsed(TViewRow row)
   {
      m_expandedlist.collapse(row.dataCursor());
   }

   final void markCollapsed(DataCursor datacursor)
   {
      m_expandedlist.collapse(datacursor);
   }

   final boolean isExpanded(DataCursor datacursor)
   {
      return m_expandedlist.isExpanded(datacursor);
   }

   public int totalDisplayableEntries()
   {
      return m_expandedlist.totalExpandedEntryCount();
   }

   public void reformat()
   {
      TViewRow row = getHeadRow();
      while(row != null)
      {
         row.reformat();
         row = getNextRow(row);
      }
   }

   public void refreshState()
   {
      TViewRow row = getHeadRow();
      while(row != null)
      {
         row.refreshState();
         row = getNextRow(row);
      }
   }

   public void resize(boolean extend)
   {
      // Recomputed from the cached rows only, so the width may shrink after a resize.
      m_maximumrowwidth = 0;
      TViewRow row = getHeadRow();
      while(row != null)
      {
         row.resize();
         int rowwidth = row.getWidth();
         if(rowwidth > m_maximumrowwidth)
            m_maximumrowwidth = rowwidth;
         row = getNextRow(row);
      }

      if(extend)
         //  Resizing can change row sizes.  Extend if needed now.
         extendForward();
      //  Fix horizontal scroll bar position
      m_viewdisplay.adjustHorScrollPosition(m_maximumrowwidth);
   }

///////////////////////////////////////////////////////////////////////////////

   public void imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
   {
      TViewRow row = getHeadRow();
      while(row != null)
      {
         row.imageUpdate(img, infoflags, x, y, width, height);
         row = getNextRow(row);
      }
   }

///////////////////////////////////////////////////////////////////////////////

   public void updateSelection()
   {
      TViewRow row = getHeadRow();
      while(row != null)
      {
         row.updateSelection();
         row = getNextRow(row);
      }
   }

   public void clearSelection()
   {
      TViewRow row = getHeadRow();
      while(row != null)
      {
         row.clearSelection();
         row = getNextRow(row);
      }
   }

///////////////////////////////////////////////////////////////////////////////
// Miscellaneous access
///////////////////////////////////////////////////////////////////////////////

   public boolean rowCached(TViewRow trow)
   {
      TViewRow row = getHeadRow();
      while(row != null)
      {
         if(row == trow) return true;
         row = getNextRow(row);
      }
      return false;
   }

   /**
    * Descendants follow a row contiguously with deeper indents; the first row at the same or
    * shallower indent ends the subtree.
    */
   public final int childRowsHeight(TViewRow trow)
   {
      int h = 0;
      int indentlevel = trow.indentLevel();
      TViewRow row = getNextRow(trow);
      while(row != null)
      {
         if(row.indentLevel() <= indentlevel)
            break;
         h += row.totalHeight();
         row = getNextRow(row);
      }
      return h;
   }

   public int maximumRowWidth()
   {
      return m_maximumrowwidth;
   }

///////////////////////////////////////////////////////////////////////////////
// Cache deallocation
///////////////////////////////////////////////////////////////////////////////

   private final void prepareForReuse(TViewRow row)
   {
      if(row == null)
         return;

      // With a dynamic format rows are dropped rather than parked for reuse; the caret row is
      // cleared because it may have been dropped.
      if(m_viewdisplay.view().getDynamicViewFormat())
      {
         //  Disregard any caret row, it may no longer be valid
         m_caretrow = null;
         return;
      }

      TViewRow nextrow;
      while(row != null)
      {
         // The next link is read before remove unlinks the row.
         nextrow = getNextRow(row);
         //  Check if we're about to delete the caret row
         if(m_caretrow == row)
            m_caretrow = null;
         //  Secondary cache
         row.prepareForReuse();
         row.remove(null);
         m_deletedrowcache.add(row);
         row = nextrow;
      }
   }

///////////////////////////////////////////////////////////////////////////////
// Miscellaneous access
///////////////////////////////////////////////////////////////////////////////

   public final DataCursor nextDataCursor(DataCursor entry)
   {
      //  Step to the next (current level) neighbour
      //  If none, keep on climbing parents until found one
      entry = entry.copyCursor();
      if(entry.gotoNextNT())
         return entry;
      while(entry.gotoParent())
      {
         // Stops at the root so nothing outside the viewpane is returned.
         if(entry.equals(m_rootdatacursor))
            break;
         if(entry.gotoNextNT())
            return entry;
      }
      return null;
   }

   public final DataCursor prevDataCursor(DataCursor entry)
   {
      //  Return the previous entry in the tree
      entry = entry.copyCursor();
      if(entry.gotoPrevNT())
      {
         //  Return the bottommost child if there is one
         while(isExpanded(entry) && entry.gotoChildNT())
            entry.gotoLastNT();
         return entry;
      }
      if(entry.gotoParent())
      {
         if(entry.equals(m_rootdatacursor))
            return null;
         return entry;
      }
      return null;
   }

///////////////////////////////////////////////////////////////////////////////
// Debugging / logging
///////////////////////////////////////////////////////////////////////////////

   private final void debugDump(TViewRow row, String mesg)
   {
      int count = 0;
      while(row != null)
      {
         count++;
         row = getNextRow(row);
      }
      System.out.println(mesg + " " + count);
   }

///////////////////////////////////////////////////////////////////////////////

   public int optimalHeight(int targetheight)
   {
      // With an empty cache the rows are kept; otherwise they are only measured and discarded.
      boolean fillcache = false;
      if(getHeadRow() == null)
         //  Nothing in the cache - fill in the process
         fillcache = true;

      int cumulativeheight = 0;
      TViewRow row = null;
      // Always walks from the first child of the root, not from the cache.
      while(cumulativeheight < targetheight && (row = nextRow(row, false)) != null)
      {
         if(fillcache)
            m_rowcache.appendTail(row);

         cumulativeheight += row.totalHeight();
         // Returns exactly the target once reached, so the result never exceeds targetheight.
         if(cumulativeheight >= targetheight)
            return targetheight;
      }
      return cumulativeheight;
   }

///////////////////////////////////////////////////////////////////////////////

   public void clear()
   {
      // truncate detaches all rows and returns the former head, whose chain is then recycled.
      TViewRow row = (TViewRow) m_rowcache.truncate();
      //  Return rows to secondary cache
      prepareForReuse(row);
   }
}
