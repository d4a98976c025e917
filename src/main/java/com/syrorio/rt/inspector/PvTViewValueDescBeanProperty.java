package com.syrorio.rt.inspector;

import com.syrorio.rt.tview.TViewRow;
import com.syrorio.rt.tview.TViewValueDescProperty;

/**
 * Table column value that converts between cell text and typed values with a JavaBeans property
 * editor.
 */
class PvTViewValueDescBeanProperty extends TViewValueDescProperty
{
  public PvTViewValueDescBeanProperty(java.beans.PropertyEditor ed, boolean translateSetValue, int identifier)
  {
    super(identifier);
    m_editor = ed;
    m_translateSetValue = translateSetValue;
  }


  public PvTViewValueDescBeanProperty(java.beans.PropertyEditor ed, boolean translateSetValue, String propertyname)
  {
    super(propertyname);
    m_editor = ed;
    m_translateSetValue = translateSetValue;
  }


  public boolean setValue(TViewRow row, Object value)
  {
    if (m_translateSetValue)
    {
      // In translating mode the incoming value must be a String, or this cast fails.
      m_editor.setAsText((String)value);
      value = m_editor.getValue();
    }

    return super.setValue(row, value);
  }


/**
  Retrieves the value of this field in the given row object.  Gets the current value
from the row object.  Translates the cell datatype using the bean editor.<br>

@param row The row object to retrieve value from.<br>
@return The value from the field.<br>
*/        

  public Object getValue(TViewRow row)
  {
    Object value = super.getValue(row);

    // String values pass through as they are; the editor is updated only when it does not already
    // hold a String.
    if (value instanceof String)
    {
      if (m_editor.getValue() instanceof String)
      {
      }
      else
        m_editor.setValue(value);

      return value;
    }

    m_editor.setValue(value);

    // Non-string values are shown as the bean editor's text form.
    return m_editor.getAsText();
  }


  private java.beans.PropertyEditor m_editor;
  private boolean m_translateSetValue;
}
