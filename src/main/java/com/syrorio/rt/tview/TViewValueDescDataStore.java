package com.syrorio.rt.tview;

import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.TreeDataStore;

import java.util.Vector;

/**
 * The data store for a TView.
 */

public class TViewValueDescDataStore extends TreeDataStore
{
   /**
    * TViewValueDescDataStore.
    * @param cursor cursor.
    * @param valuedescs value descriptions.
    * @param row row.
    */
   public TViewValueDescDataStore(DataCursor cursor, Vector valuedescs, TViewRow row)
   {
      // Each column number indexes m_valuedescs; every value is computed for the single row given
      // here, and the cursor argument is not used.
      super(cursor);
      m_valuedescs = valuedescs;
      m_row = row;
   }

   /**
    * Get the value at the datas cursor, position and visual component index.
    * @param cursor data cursor.
    * @param colnum visual index.
    * @return value from the DataCursor.
    */
   public Object getProperty(DataCursor cursor, int colnum)
   {
      // Throws ArrayIndexOutOfBoundsException when colnum is outside the descriptor list.
      TViewValueDesc valuedesc = (TViewValueDesc)m_valuedescs.elementAt(colnum);
      return valuedesc.getValue(m_row);
   }

   /**
    * Set the value at the datas cursor, position and visual component index.
    * @param cursor data cursor.
    * @param colnum visual index.
    * @param value value to be set into the DataCursor.
    * @return whether the value was set or not.
    */
   public boolean setProperty(DataCursor cursor, int colnum, Object value)
   {
      TViewValueDesc valuedesc = (TViewValueDesc)m_valuedescs.elementAt(colnum);
      // Only property and value-provider descriptors are writable; every other kind reports false.
      if (valuedesc instanceof TViewValueDescProperty)
         return ((TViewValueDescProperty)valuedesc).setValue(m_row, value);
      else if (valuedesc instanceof TViewValueDescGetValue)
         return ((TViewValueDescGetValue)valuedesc).setValue(m_row, value);
      else
         return false;
   }

   private TViewRow m_row;
   private Vector m_valuedescs;
}
