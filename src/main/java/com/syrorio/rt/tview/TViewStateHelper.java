/*
 * Saves and restores a tree view's expanded nodes and caret position, keyed by each row's
 * identifying property rather than by cursor position. The record methods walk the tree from a
 * root DataCursor. They store expanded flags in m_expanded, under path keys built from identifying
 * values joined by the separator, and the caret's path in m_selection. The matching set methods
 * walk the tree again and re-apply what was stored, so record must run first.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.util.DataCursor;

import java.util.Hashtable;
import java.util.Vector;

public class TViewStateHelper
{
   public TViewStateHelper(String uniqueProperty, String separator)
   {
      m_uniqueProperty = uniqueProperty;
      m_separator = separator;
   }

   /**
    * Does nothing when the view has no AgoViewFormat, since that format supplies the name of the
    * expanded property.
    */
   public void recordExpandedState(TView tview, DataCursor root)
   {
      AgoViewFormat f = tview.getAgoViewFormat();
      if (f != null)
         recordExpandedState(root, f.getExpandedPropertyName(), "", true);
   }

   public void setExpandedState(TView tview, DataCursor root)
   {
      AgoViewFormat f = tview.getAgoViewFormat();
      if (f != null)
         setExpandedState(root, f.getExpandedPropertyName(), "", true);
   }

   public void removeExpandedState(TView tview, DataCursor root)
   {
      AgoViewFormat f = tview.getAgoViewFormat();
      if (f != null)
         removeExpandedState(root, f.getExpandedPropertyName(), "", true);
   }

   /**
    * Builds the caret's path top-down: each step up prepends the node's identifying value, so a
    * caret two levels below root gives [parent value, caret value]; a node without a value stops
    * the walk with a partial path.
    */
   public void recordSelection(TView tview)
   {
      DataCursor cursor = tview.dataCursor();
      DataCursor root = tview.getRootDataCursor();
      if (cursor == null || root == null)
         return;

      m_selection = new Vector();
      while (!root.equals(cursor))
      {
         Object u = cursor.getProperty(m_uniqueProperty);
         if (u == null)
            return;

         m_selection.insertElementAt(u, 0);
         if (!cursor.gotoParent())   // something is really wrong
            return;
      }
   }

   public void setSelection(TView tview)
   {
      DataCursor cursor = tview.getRootDataCursor();
      if (cursor == null)
         return;

      if (m_selection == null)
         return;

      int count = m_selection.size();
      for (int i=0; i<count; i++)
      {
         // For each stored value, descends to the first child and scans siblings for an equal
         // identifying value; with no children or no match, returns without moving the caret.
         if (!cursor.gotoChildNT())
            return;

         Object u = m_selection.elementAt(i);
         while (!u.equals(cursor.getProperty(m_uniqueProperty)))
         {
            if (!cursor.gotoNextNT())
               return;
         }
      }

      tview.setCaret(cursor);
   }

   /**
    * Returns true only when the node is top level or expanded and has at least one child, so only
    * such nodes get stored.
    */
   private boolean recordExpandedState(DataCursor cursor, String expandedProperty, String parentString, boolean topLevel)
   {
      boolean retn = false;
      Object recurse = cursor.getProperty(expandedProperty);
      if (!topLevel && !(recurse instanceof Boolean && (Boolean)recurse))
         return retn;  // not expanded

      cursor = cursor.copyCursor();
      if (cursor.gotoChildNT())
      {
         retn = true;
         do
         {
            Object u = cursor.getProperty(m_uniqueProperty);
            // In a do-while, continue still evaluates gotoNextNT, so rows without an identifying
            // value are skipped rather than ending the scan.
            if (u == null)
               continue;

            // With separator "/" and values "A" then "B", the child's key is "/A/B", since the
            // top-level prefix is empty.
            String uniqueString = parentString + m_separator + u.toString();
            boolean hasChild = recordExpandedState(cursor, expandedProperty, uniqueString, false);

            Object obj = cursor.getProperty(expandedProperty);
            if (obj != null && hasChild)
               m_expanded.put(uniqueString, obj);

            recordExpandedState(cursor, expandedProperty, uniqueString, false);
         } while (cursor.gotoNextNT());
      }

      return retn;
   }

   private void removeExpandedState(DataCursor cursor, String expandedProperty, String parentString, boolean topLevel)
   {
      Object recurse = cursor.getProperty(expandedProperty);
      if (!topLevel && !(recurse instanceof Boolean && (Boolean)recurse))
         return;  // not expanded

      cursor = cursor.copyCursor();
      if (cursor.gotoChildNT())
      {
         do
         {
            Object u = cursor.getProperty(m_uniqueProperty);
            if (u == null)
               continue;

            String uniqueString = parentString + m_separator + u.toString();
            Object obj = m_expanded.get(uniqueString);
            // Clearing the property before recursing makes the recursive call return at once, so
            // descendants of a cleared node are not visited.
            if (obj != null)
               cursor.setProperty(expandedProperty, null);

            removeExpandedState(cursor, expandedProperty, uniqueString, false);
         } while (cursor.gotoNextNT());
      }
   }

   private void setExpandedState(DataCursor cursor, String expandedProperty, String parentString, boolean topLevel)
   {
      Object recurse = cursor.getProperty(expandedProperty);
      if (!topLevel && !(recurse instanceof Boolean && (Boolean)recurse))
         return;  // not expanded

      cursor = cursor.copyCursor();
      if (cursor.gotoChildNT())
      {
         do
         {
            Object u = cursor.getProperty(m_uniqueProperty);
            if (u == null)
               continue;

            String uniqueString = parentString + m_separator + u.toString();
            Object obj = m_expanded.get(uniqueString);
            // Restoring the flag before recursing lets the call below descend into the node it
            // just expanded.
            if (obj != null)
               cursor.setProperty(expandedProperty, obj);

            setExpandedState(cursor, expandedProperty, uniqueString, false);
         } while (cursor.gotoNextNT());
      }
   }

   private String m_uniqueProperty;
   private String m_separator;
   private Hashtable m_expanded = new Hashtable();
   private Vector m_selection;
}
