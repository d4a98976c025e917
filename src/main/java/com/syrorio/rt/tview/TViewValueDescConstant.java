/*
 * Supplies one fixed value for every row; a null row gets it as a string, while null stays null.
 */
package com.syrorio.rt.tview;

public class TViewValueDescConstant extends TViewValueDesc
{
   public TViewValueDescConstant(Object value)
   {
      m_value = value;
   }

   public Object getValue(TViewRow row)
   {
      if (row == null && m_value != null)
         return m_value.toString();

      return m_value;
   }

   //
   // private data
   //

   private Object m_value;
}
