package com.syrorio.rt.inspector;

import com.syrorio.rt.form.AgfForm;

/**
  Base class for forms that edit a single property value.<br>
*/

public abstract class PropertyValueEditor extends AgfForm
{
  /**
    Initializes the editor for a property.<br>

    @param prop Property name (eg, "value").<br>
    @param value Current value (eg, "some String").
    @param arg Additional argument.<br>
    @return True to accept it.<br>
  */

  public abstract boolean init(String prop, Object value, Object arg);
}
