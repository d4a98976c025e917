package com.syrorio.rt.tview;

import com.syrorio.rt.util.AgiGetValue;

/**
 * The value descriptor for a getvalue property.
 */

public class TViewValueDescGetValue extends TViewValueDesc
{
   /**
    * Construct a TViewValueDescGetValue.
    * @param getValue value provider to be used for this representation.
    * @param valueID value identifier.
    * @param param1 additional parameter(s).
    */
   public TViewValueDescGetValue(AgiGetValue getValue, int valueID, java.lang.Object param1)
   {
      m_getValue = getValue;
      m_valueID = valueID;
      m_param1 = param1;
   }

   /**
    * Get the value at a given row.
    * @param row row
    * @return value
    */
   public Object getValue(TViewRow row)
   {
      // The value provider receives the row's cursor, the value id, the extra parameter and the
      // row itself; a null row throws.
      return m_getValue.ag_getValue(row.dataCursor(), m_valueID, m_param1, row);
   }

   /**
    * Set the value at the given row.
    * @param row row
    * @param value value
    * @return success
    */
   public boolean setValue(TViewRow row, Object value)
   {
      // Writes go back through the same provider with the same id and parameter, so reads and
      // writes stay paired.
      return m_getValue.ag_setValue(row.dataCursor(), m_valueID, m_param1, row, value);
   }

   private AgiGetValue m_getValue;
   private int m_valueID;
   private Object m_param1;
}
