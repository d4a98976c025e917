package com.syrorio.rt.form;

/**
 * Implemented by objects that expose named sub-values.
 */
public interface AgiGetNamedSubvalue {

 /** This method returns a named property.
  * @param subvalue The name of the property.
  *
  * @return Object The value.
  */
 Object getNamedSubvalue(String subvalue);
    
}
