package com.syrorio.rt.tview;

import com.syrorio.rt.util.AgoLinkedList;

import java.util.Hashtable;

/**
  Cache of deleted rows, keyed by band name rather than by row instance
*/

public final class TViewRowCacheDeleted
{
   private Hashtable m_cachetable;

   public TViewRowCacheDeleted()
   {
      m_cachetable = new Hashtable();
   }

   public void add(TViewRow row)
      //  Add a row to the cache
   {
      // Rows are grouped by band format name, so only rows of the same band are handed back by
      // remove.
      String bandid = row.getBandFormat().getName();
      AgoLinkedList llist = (AgoLinkedList) m_cachetable.get(bandid);
      if(llist == null)
      {
         llist = new AgoLinkedList();
         m_cachetable.put(bandid, llist);
      }
      llist.appendTail(row);
   }

   public TViewRow remove(AgoBandFormatBase bandformat)
      //  Returns a row for the band as added by add, or null if none
   {
      String bandid = bandformat.getName();
      AgoLinkedList llist = (AgoLinkedList) m_cachetable.get(bandid);
      if(llist == null) return null;
      // Rows are handed back in the order they were added; an emptied list stays in the table.
      return (TViewRow) llist.removeHead();
   }

   public void clear()
   {
      m_cachetable.clear();
   }
}
