package com.syrorio.rt.tview;

import com.syrorio.rt.util.TableTranslation;

/**
 * The value descriptor for a property translation.
 */

public class TViewValueDescPropertyTranslated extends TViewValueDescProperty
{
   /**
    * Construct an TViewValueDescPropertyTranslated.
    * @param propertyname property name.
    * @param tabletranslation translation table.
    */
   public TViewValueDescPropertyTranslated(String propertyname, TableTranslation tabletranslation)
   {
      super(propertyname);
      m_tabletranslation = tabletranslation;
   }

   /**
    * Construct an TViewValueDescPropertyTranslated.
    * @param identifier property identifier.
    * @param tabletranslation translation table.
    */
   public TViewValueDescPropertyTranslated(int identifier, TableTranslation tabletranslation)
   {
      super(identifier);
      m_tabletranslation = tabletranslation;
   }

   /**
    * Get the value of the property.
    * @param row row
    * @return property value
    */
   public Object getValue(TViewRow row)
   {
      // Reads the raw value and maps it through the table to its display form; a null row passes
      // the property name through the table.
      return m_tabletranslation.getValue(super.getValue(row));
   }

   /**
    * Set the value of the property.
    * @param row row
    * @param value value
    * @return success
    */
   public boolean setValue(TViewRow row, Object value)
   {
      // The reverse mapping: the display value is turned back into its key before it is stored.
      return super.setValue(row, m_tabletranslation.getKey(value));
   }

   private TableTranslation m_tabletranslation;
}
