/*
 * Builds a PropertyDataStore from property metadata: each shown metadata child becomes a category
 * row or a band row, nested as the metadata nests, and each band also appends a band format to the
 * store's view format. With several bags, a clone of the first bag's metadata is used, and nodes
 * whose Storage key is missing from the other bag classes are marked Punt so canShow hides them.
 * build creates a builder, lets the constructor do all loading and returns the store.
 */
package com.syrorio.rt.inspector;

import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.MetaDataStore;
import com.syrorio.rt.util.Misc;

import java.util.HashMap;
import java.util.Vector;

final class PropertyDataStoreBuilder
{
   static final String META_NONGROUPABLE  = "NonGroupable";
   /**
    * Flag set on metadata nodes while pruning; canShow hides any node carrying it.
    */
   static final String META_PUNT          = "Punt";
   static final String META_COLUMN_COUNT  = "ColumnCount";

   /**
    * With no bags nothing is loaded and the store stays empty; one bag loads its metadata as is,
    * several load the pruned clone. propInfo must hold one entry per bag, in the same order.
    */
   private PropertyDataStoreBuilder(Vector propInfo, Vector bags, String name, ClassLoader loader)
   {
      m_loader     = loader;
      m_ds         = new PropertyDataStore(bags, name);
      m_propertyBags  = bags;

      if (bags != null && bags.size() > 0)
      {
         m_size = bags.size();
         Assert.isTrue(propInfo != null && bags.size() == m_size, "propInfo does not match bags");
      }
      
      m_tviewformat = m_ds.getAgoViewFormat();
      
      if (m_size == 1)
         loadFromMetaData((AgMetaData)propInfo.get(0), 0);
      else if (m_size > 1)
         loadFromMetaData(findCommonNodes(propInfo), 0);
   }

   public static PropertyDataStore build(Vector propInfo, Vector bags, String name, ClassLoader loader)
   {
      PropertyDataStoreBuilder    pdsb  = new PropertyDataStoreBuilder(propInfo, bags, name, loader);

      return pdsb.getDataStore();
   }

   private PropertyDataStore getDataStore()
   {
      return m_ds;
   }

   /**
    * Only bag classes other than the first bag's add a set, each class once; e.g. bags of classes
    * A, A, B give one set, the Storage keys of B's metadata. With all bags of one class the list
    * is empty and only NonGroupable and empty nodes are pruned.
    */
   private AgMetaData findCommonNodes(Vector propInfo)
   {
      AgMetaData        first       = (AgMetaData) propInfo.get(0);
      AgMetaData        result      = (AgMetaData) first.clone();
      String      bagType     = m_propertyBags.get(0).getClass().getName();
      HashMap           ids         = new HashMap(11);
      Vector            storageVector  = new Vector();

      for (int i = 0; i < m_size; i++)
      {
         AgMetaData     aProp       = (AgMetaData) propInfo.get(i);
         String   nextBagType = m_propertyBags.get(i).getClass().getName();

         if (bagType.equals(nextBagType) || ids.get(nextBagType) != null)
            continue;
         ids.put(nextBagType, Boolean.TRUE);
         HashMap  storageValues  = new HashMap(37);

         dumpStorageValues(aProp, storageValues);
         storageVector.add(storageValues);
      }

      pruneStorageValues(result, storageVector);

      return result;
   }

   /**
    * Adds the Storage key of every descendant, at any depth, to the set; the node itself is not
    * checked.
    */
   private void dumpStorageValues(AgMetaData meta, HashMap storageValues)
   {
      AgMetaData child;

      for (child = meta.getFirstChild(); child != null; child = child.getNextMetaData())
      {
         String s = child.getStringValue("Storage", null);

         if (s != null)
            storageValues.put(s, Boolean.TRUE);

         dumpStorageValues(child, storageValues);
      }
   }

   /**
    * Returns true when the node is marked Punt: if NonGroupable, if its Storage key is missing
    * from any set, or if it has no key and all its children were punted, so a childless category
    * is punted too. A kept node has had every child visited, so deep mismatches are marked.
    */
   private boolean pruneStorageValues(AgMetaData meta, Vector storageVector)
   {
      if (meta.getBooleanValue(META_NONGROUPABLE, false))
      {
         meta.setValue(META_PUNT, true);
         return true;
      }

      String s = meta.getStringValue("Storage", null);

      if (s != null)
      {
         int      count = storageVector.size();

         for (int i = 0; i < count; i++)
            if (((HashMap) storageVector.get(i)).get(s) == null)
            {
               meta.setValue(META_PUNT, true);
               return true;
            }
      }

      AgMetaData        child                   = meta.getFirstChild();
      boolean     allChildrenArePrunable  = true;

      // every child is visited, even after one is found not prunable
      for (; child != null; child = child.getNextMetaData())
         if (pruneStorageValues(child, storageVector) == false)
            allChildrenArePrunable = false;

      if (allChildrenArePrunable && s == null)
      {
         meta.setValue(META_PUNT, true);
         return true;
      }
      return false;
   }

   /**
    * Depth-first walk; a child with no type counts as Category. Only shown categories are
    * descended into, one level deeper, while BAND and Property nodes are expanded by add itself.
    * As getCursorAtLevel adds after the last row, this order puts each child under the category
    * just added.
    */
   private void loadFromMetaData(AgMetaData propInfo, int level)
   {
      // iterate through each property in the metainfo
      // and add it if it's a property we can handle
      AgMetaData        child;

      for (child = propInfo.getFirstChild(); child != null; child = child.getNextMetaData())
      {
         String   type = child.getType();

         if (type == null || type.equals(""))
            type = "Category";

         add(child, level, type);

         if ("Category".equals(type) && canShow(child))
            loadFromMetaData(child, level + 1);
      }
   }

   /**
    * A node that canShow hides creates no row. Any type other than Property or BAND, unknown types
    * included, becomes a category row.
    */
   private void add(AgMetaData sourceNode, int level, String type)
   {
      if (level < 0)
         return;

      if (canShow(sourceNode) == false)
         return;

      DataCursor  cursor   = getCursorAtLevel(level);

      if ("Property".equals(type))
         addPropertyBand(cursor, sourceNode, level);
      else if ("BAND".equals(type))
         addBand(cursor, sourceNode, level);
      else
         addCategory(cursor, sourceNode);
   }

   /**
    * Visibility and Multiselect default to true and Punt to false, so unmarked nodes show;
    * Multiselect false hides a node only when several bags are edited.
    */
   private boolean canShow(AgMetaData sourceNode)
   {
      if (sourceNode.getBooleanValue("Visibility", true) == false)
         return false;

      if (m_size > 1 && sourceNode.getBooleanValue("Multiselect", true) == false)
         return false;
         
      if (sourceNode.getBooleanValue(META_PUNT, false))
         return false;

      return true;
   }

   /**
    * Walks to the last row at each level and into its children until the level is reached, then
    * inserts an empty row after that last row. If a row on the way has no children, the new row is
    * appended as its child instead. Example: level 1 with root rows A and B, where B has child C,
    * inserts after C; if B has no child, the row becomes B's child.
    */
   private DataCursor getCursorAtLevel(int level)
   {
      // iterate on this level, add on after the last
      DataCursor  cursor   = m_ds.getCursor();
      boolean                 hasChild = true;

      // try to traverse each level, then add at this level
      for (int i = 0; i <= level; i++)
      {
         // find last at this level
         for (; cursor.gotoNextNT();)
         {
         }

         if (i < level)
         {
            hasChild = cursor.gotoChildNT();
            if (!hasChild)
               break; // add ourselves
         }
      }

      if (hasChild)
         cursor.insertAfter(); // make an empty one after us
      else
         cursor.appendChild(); // make an empty child

      return cursor;
   }

   /**
    * Marks the row as a category under the Category band name; Expanded is set only when true in
    * the metadata.
    */
   private void addCategory(DataCursor cursor, AgMetaData sourceNode)
   {
      // first add a title
      cursor.setProperty("Msg",          sourceNode.getStringValue("Msg", null));
      cursor.setProperty("Category",     Boolean.TRUE);
      cursor.setProperty("[Bandname]",   "Category");

      // set expanded on it
      if (sourceNode.getBooleanValue("Expanded", false))
         cursor.setProperty("Expanded", Boolean.TRUE);
   }

   /**
    * The row's band name and the band format share m_bandNumber, so PropertyBand1 pairs with the
    * format built for band 1. Only shown children become columns, numbered from 1; e.g. three
    * children with one hidden give columns 1 and 2 and ColumnCount 2.
    */
   private void addBand(DataCursor cursor, AgMetaData sourceNode, int level)
   {
      // we need to unwind this band
      cursor.setProperty("[Bandname]", "PropertyBand" + m_bandNumber);

      // Now add an AgoBandFormat right here;
      // iterate through child columns, adding each as a column of
      // this band
      int         columnNumber   = 1;
      AgoBandFormat  bandformat     = PropertyLayout.createBandFormat(sourceNode, m_bandNumber, level, m_loader);

      m_tviewformat.appendBandFormat(bandformat);

      for (AgMetaData columnMeta = sourceNode.getFirstChild(); columnMeta != null; columnMeta = columnMeta.getNextMetaData())
         if (canShow(columnMeta))
         {
            addColumn(cursor, columnMeta, columnNumber);
            columnNumber++;
         }

      // add number of columns found
      cursor.setProperty(META_COLUMN_COUNT, Misc.getInteger(columnNumber - 1));
      m_bandNumber++;
   }

   /**
    * Turns one property node into a two-column band: column 1 is a label showing Msg, column 2
    * takes every other value and the List child. The editable value is thus addressed with suffix
    * 2, e.g. Storage2 and Value2, while Size goes to the band.
    */
   private void addPropertyBand(DataCursor cursor, AgMetaData sourceNode, int level)
   {
      AgMetaData        band = new AgMetaData();

      // hardcode left and right panes to title/control pair
      copyProperty(sourceNode, band, "Size");
      AgMetaData        labelColumn = band.addChild();
      labelColumn.setProperty("Layout", "LeftPane");
      labelColumn.setProperty("SemanticDataType", "Label");
      copyProperty(sourceNode, labelColumn, "Msg");

      AgMetaData        controlColumn = band.addChild();
      int         count = sourceNode.getValueCount();

      for (int i = 0; i < count; i++)
      {
         String   name = sourceNode.getName(i);

         if (name.equals("Msg") || name.equals("Size"))
            continue;

         // not message or size, copy it
         copyProperty(sourceNode, controlColumn, name);
      }

      // Set after the copy loop so it replaces any Layout copied from the source.
      controlColumn.setProperty("Layout", "RightPane");

      // copy the list over
      moveObject(sourceNode, controlColumn, "List");

      addBand(cursor, band, level);
   }

   /**
    * Each value is stored under its name plus the column index, e.g. Storage at index 2 becomes
    * Storage2, which PropertyDataStore splits again with getIndexPart. Absent values are skipped,
    * so a column without MinValue has no lower limit.
    */
   private void addColumn(DataCursor cursor, AgMetaData sourceNode, int index)
   {
      // add message to index offset
      copyProperty(sourceNode, cursor, "Msg", index);

      // add storage
      copyProperty(sourceNode, cursor, "Storage", index);

      // add javaclass
      copyProperty(sourceNode, cursor, "JavaClass", index);

      // add semantic data type, if any
      copyProperty(sourceNode, cursor, "SemanticDataType", index);

      // copy argument, if any
      copyProperty(sourceNode, cursor, "Argument", index);

      // copy read only, if any
      copyProperty(sourceNode, cursor, "ReadOnly", index);

      // copy minVal, if any
      copyProperty(sourceNode, cursor, "MinValue", index);

      // copy maxVal, if any
      copyProperty(sourceNode, cursor, "MaxValue", index);

      // look for list of named elements
      Object            listCursor;

      // add if any, with index notation
      if ((listCursor = getList(sourceNode)) != null)
         cursor.setProperty(makeIndexedString("List", index), listCursor);
   }

   private void copyProperty(AgMetaData sourceNode, DataCursor destCursor, String property, int index)
   {
      Object value;

      if ((value = sourceNode.getProperty(property)) != null)
      {
         destCursor.setProperty(makeIndexedString(property, index), value);
      }
   }
   
   private void copyProperty(AgMetaData sourceNode, AgMetaData destNode, String property)
   {
      Object value;

      if ((value = sourceNode.getProperty(property)) != null)
         destNode.setProperty(property, value);
   }

   private void moveObject(AgMetaData sourceNode, AgMetaData destNode, String type)
   {
      AgMetaData        o;

      if ((o = sourceNode.getTypedMetaData(type, false)) != null)
         // add a copy so we can move this up later
         destNode.addChild((AgMetaData) o.clone());
   }

   /**
    * Index 0 or below leaves the name unsuffixed; e.g. Msg with 1 gives Msg1, with 0 gives Msg.
    */
   static String makeIndexedString(String prop, int index)
   {
      if (index > 0)
         return prop + index;
      return prop;
   }

   /**
    * Wraps the List child in its own MetaDataStore and returns a cursor over it; null when there
    * is no List child.
    */
   private DataCursor getList(AgMetaData meta)
   {
      AgMetaData       list;

      if ((list = meta.getTypedMetaData("List", false)) != null)
      {
         // make a data store out of this
         MetaDataStore     ds = new MetaDataStore(list, null);

         return ds.getCursor();
      }
      return null;
   }

   // members
   private  PropertyDataStore m_ds;
   private  int         m_uniqueID        = 1;
   /**
    * Next band number, starting at 1 and raised once per band row.
    */
   private  int         m_bandNumber      = 1;
   private  AgoViewFormat     m_tviewformat;
   private  ClassLoader m_loader;
   private  Vector     m_propertyBags;
   private  int         m_size;
}
