package com.syrorio.rt.form;

import java.sql.Time;

/**
 *  A Time Field control object.
 *
 */
public class AgcTimeField extends AgcValueField
{ 
  /**
   *  Creates a text field object for the time datatype with no name. The object is
   * displayed in the upper left corner of its parent with width and height of 0.
   *
   *  Call <code>setName(String name)</code> and <code>setBounds(int x, int y, int
   * width, int height)</code> to set this object's name and display location and
   * size. Alternatively, use another constructor to set the name and bounds.
   *
   * @see #setName(String)
   * @see java.awt.Component#setBounds(int, int, int, int)
   * @see AgcTimeField#AgcTimeField(String, int, int, int, int)
   */
  public AgcTimeField()
  {
    // 116 is passed on as this field's data type code; getValue casts the value to Time, so the
    // base class must produce Time values for it.
    super(116);
  }

  /**
   *  Creates a time field object with a given name and display location and size.
   *
   * @param  String name <code>String</code> object containing the name.
   * @param  int x The x coordinate of the upper left of this component within its
   * parent container's left edge, in pixels.
   * @param  int y The y coordinate of the upper left of this component within its
   * parent container's upper edge, in pixels.
   * @param  int width The width of this component, in pixels, in the horizontal (x)
   * axis direction.
   * @param  int height The height of this component, in pixels, in the vertical (y)
   * axis direction.
   *
   * @see #setName(String)
   * @see java.awt.Component#setBounds(int, int, int, int)
   * @see #AgcTimeField()
   */
  public AgcTimeField(String name, int x, int y, int width, int height)
  {
    super(name, x, y, width, height, 116);
  }

  /**
   *  Gets the value of this value field.
   *
   * @return   the current value of this value field.
   */
  public Time getValue()
  {
    // The cast fails with ClassCastException if the base class holds a value of another type.
    return (Time)_getValue();
  }

  /**
   *  Sets the value of this value field.
   *
   * @param value the time value to set the value field to.
   */
  public void setValue(Time value)
  {
    // Change source 2, as for other programmatic sets.
    _setValue(value, 2);
  }
}
