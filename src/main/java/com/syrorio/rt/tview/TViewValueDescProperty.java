package com.syrorio.rt.tview;

import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.DataCursor;

/**
 * The value descriptor for a property.
 */

public class TViewValueDescProperty extends TViewValueDesc
{
   /**
    * Construct an TViewValueDescProperty.
    * @param identifier property identifier to use with this representation.
    */
   public TViewValueDescProperty(int identifier)
   {
      // Exactly one addressing mode is active: a name, or an identifier with -1 meaning unset.
      m_propertyname = null;
      m_identifier = identifier;
   }

   /**
    * Construct an TViewValueDescProperty.
    * @param propertyname property name to use with this representation.
    */
   public TViewValueDescProperty(String propertyname)
   {
      m_identifier = -1;
      m_propertyname = propertyname;
   }

   /**
    * Get the value of the property.
    * @param row row
    * @return property value
    */
   public Object getValue(TViewRow row)
   {
      if (row == null)
      {
         // a null row asks for the property name itself,
         // e.g. when the title string is fetched
         return m_propertyname;

      }
      else
      {
         DataCursor cursor = row.dataCursor();
         if (cursor != null)
         {
            // A name takes precedence over an identifier; with neither set the result is null.
            if (m_propertyname != null)
               return cursor.getProperty(m_propertyname);

            else if (m_identifier != -1)
               return cursor.getProperty(m_identifier);
         }
      }
      return null;
   }

   /**
    * Get the value of the property at the given cursor position.
    * @param cursor position
    * @return property value
    */
   public Object getValue(AgiRowCursor cursor)
   {
      if (cursor != null)
      {
         if (m_propertyname != null)
            return cursor.getProperty(m_propertyname);

         else if (m_identifier != -1)
            return cursor.getProperty(m_identifier);
      }
      return null;
   }

   /**
    * Set the value of the property.
    * @param row row
    * @param value value
    * @return success
    */
   public boolean setValue(TViewRow row, Object value)
   {
      // Unlike getValue, a null row is not handled here and throws.
      DataCursor cursor = row.dataCursor();
      if (cursor != null)
      {
         if (m_propertyname != null)
            return cursor.setProperty(m_propertyname, value);

         else if (m_identifier != -1)
            return cursor.setProperty(m_identifier, value);
      }
      return false;
   }

   /**
    * Set the value of the property at the given cursor position.
    * @param cursor position
    * @param value value
    * @return success
    */
   public boolean setValue(AgiRowCursor cursor, Object value)
   {
      if (cursor != null)
      {
         if (m_propertyname != null)
            return cursor.setProperty(m_propertyname, value);

         else if (m_identifier != -1)
            return cursor.setProperty(m_identifier, value);
      }
      return false;
   }

   // name of attribute
   private int m_identifier;
   /**
    * Null when the descriptor was built from an identifier, so a null-row request then returns
    * null.
    */
   private String m_propertyname;
}
