/*
 * Undoable property write to a set of bags whose UI refresh can tell whether doIt is running.
 */
package com.syrorio.rt.inspector;

import com.syrorio.rt.util.AgoException;

import java.util.Vector;

class PropertyEditorChange extends PropertyChange
{
   public PropertyEditorChange(PropertyEditorHelper helper, Vector propertyBags, String property, Object value)
   {
      super(propertyBags, property, value, null, helper);
   }

   public void doIt() throws AgoException
   {
      m_doingIt = true;
      super.doIt();
      m_doingIt = false;
   }

   protected void refreshUI()
   {
      // Passes false while doIt runs and true at any other time.
      m_helper.updateProperties(!m_doingIt);
   }

   private boolean m_doingIt;

}
