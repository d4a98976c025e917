package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtTextField;
import com.syrorio.rt.event.AgiBindable;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.Misc;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.beans.PropertyChangeListener;

/**
 *  This an additional AGC Java Foundation class that is specifically for
 * text field controls
 *
 */
public class AgcTextField extends AtTextField implements AgiControl, AgiBindable, AgiHelpInfo
{
  /**
   * Length value meaning that there is no limit on the length of the text.
   */
  
  public static final int NO_LIMIT = 0x7FFFFFFF;
  
  /**
   *  Creates a text field object with no name. The object is displayed in the upper
   * left corner of its parent with width and height of 0.
   *
   *  Call <code>setName(String name)</code> and <code>setBounds(int x, int y, int
   * width, int height)</code> to set this object's name and display location and
   * size. Alternatively, use another constructor to set the name and bounds.
   *
   * @see java.awt.Component#setBounds(int, int, int, int)
   * @see AgcTextField#setName(String)
   * @see AgcTextField#AgcTextField(String, int, int, int, int)
   */
  public AgcTextField()
  {
    m_helper = new PvControlHelper(this);
    enableEvents(AWTEvent.FOCUS_EVENT_MASK 
      | AWTEvent.KEY_EVENT_MASK
  	  | AWTEvent.ACTION_EVENT_MASK
      | AWTEvent.TEXT_EVENT_MASK);
    setFontIdentifier(GC.getDefaultFontIdentifier());
	// Starting at "" means an empty field reports no change until text is entered, in non-null
	// mode.
	m_lastValue = "";
  }

  /**
   * Creates a text field object with a given name and display location and size.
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
   * @see #AgcTextField()
   */
  public AgcTextField(String name, int x, int y, int width, int height)
  {
    this();
    init(name,x,y,width,height);
  }


	public void init(String name, int x, int y, int width, int height)
	{
    setName(name);
    setBounds(x, y, width, height);
	}

 /**
  * Specifies whether an empty text is reported as a null value
  * rather than as an empty string; the default is false.
  * 
  * @return boolean
  */
  public boolean getEmptyStringIsNull() 
  {
    return m_emptyStringIsNull;
  } 

  public void setEmptyStringIsNull(boolean b) 
  {
    m_emptyStringIsNull=b;
    if (b && "".equals(m_lastValue))
      m_lastValue = null;
     // if the value isn't needed, it'll be reset when an event occurs
    else if (!b && m_lastValue == null)
      m_lastValue = "";
  }
  
  /** Gets the maximum number of characters that the text portion of this text field can hold <br>
   *  Default:  <code>NO_LIMIT</code> (no limit on the length)
   * 
   * @return the maximum length of the field. 
   */
  public int getMaxLength() 
  {
    return m_maxLength;
  }
  
  /** Gets the minimum number of characters that the text portion of this text field can hold <br>
   * Default:  <code>NO_LIMIT</code> (no limit on the length)
   * 
   * @return the minimum length of the field. 
   */
  public int getMinLength() 
  {
    return m_minLength;
  }
  
  /** Sets the maximum number of characters that the text portion of this text field can hold<br>
   *  Default:  <code>NO_LIMIT</code> (no limit on the length)
   * 
   * @param maxLength - the maximum length that can be specified for the field
   */
  public void setMaxLength(int maxLength)
  {
    m_maxLength=maxLength;
  }
  
  /** Sets the minimum number of characters that the text portion of this text field can hold <br>
   *  Default:  <code>NO_LIMIT</code> (no limit on the length)
   * 
   * @param minLength - the minimum length that can be specified for the field.
   */
  public void setMinLength(int minLength)
  {
    m_minLength=minLength;
  }
  
 /*
  * Set this text field's event source alias.
  * Proprietary, used internally.
  *  
  * @param eventSource the new event source value.
  * @see #getEventSourceAlias
  */
  public void setEventSourceAlias(Object eventSource)
  {
    m_eventsource = eventSource;
  }

  /**
  * Return this text field's event source alias.
  * 
  * @return the event source value
  * @see #setEventSourceAlias
  */
  public Object getEventSourceAlias()
  {
    return m_eventsource;
  }

  protected void processTextEvent(TextEvent event)
  {
    TextEvent newEvent = event;
    String text = getText();
    if (m_lastSetText == null || !m_lastSetText.equals(text))
    {
      if (m_eventsource != null)
      {
        // When an alias is set, listeners receive a copy of the event whose source is the alias
        // rather than this field.
        newEvent = new TextEvent(m_eventsource, event.getID());
      }
      super.processTextEvent(newEvent);
    }
    m_lastSetText = null;
  }

  protected void processFocusEvent(FocusEvent event)
  {
    if (event.getID() == FocusEvent.FOCUS_LOST)
    {
      acceptText();
    }
    super.processFocusEvent(event);
  }

  protected void processActionEvent(ActionEvent event)
  {
    // accept text when enter is pressed
    acceptText();
    
    super.processActionEvent(event);
  }

  public void processKeyEvent(KeyEvent event)
  {
    int keyCode = event.getKeyCode();
    if (event.getID() == KeyEvent.KEY_PRESSED)
    {
      if (!acceptKey(event.getKeyChar(), keyCode, event.getModifiers()))
      {
        event.consume();
        return;
      }

      // on the MS VM under Windows, caret movement keys clear the
      // current selection first
      if (keyCode == KeyEvent.VK_HOME
        || keyCode == KeyEvent.VK_END
        || keyCode == KeyEvent.VK_UP
        || keyCode == KeyEvent.VK_DOWN
        || keyCode == KeyEvent.VK_LEFT
        || keyCode == KeyEvent.VK_RIGHT)
      {
        // if shift isn't pressed, make sure there is no selected text
        boolean shift = (event.getModifiers() & KeyEvent.SHIFT_MASK) != 0;
        if (AGC.isMSVM && AGC.isOS_AnyWindows && !shift)
        {
          int c = getCaretPosition();
          setSelectionStart(c);
          setSelectionEnd(c);
        }
      }
    }
    super.processKeyEvent(event);
  }

  protected void acceptText()
  {
    firePropertyChange(_getValue(), 1);
  }

  /**
   *  Controls which keys can affect the text. Called from processKeyEvent();
   * the default implementation returns true for all keys.
   *
   * @param  keyChar the typed Unicode character
   * @param  keyCode the key code
   * @param  modifiers a bitmask indicating which modifier keys are pressed
   * @return true if the character should be accepted, false to reject it
   */
  protected boolean acceptKey(char keyChar, int keyCode, int modifiers)
  {
    return true;
  }

  protected Object _getValue()
  {
    String text = getText();
    if ("".equals(text))
      if (m_emptyStringIsNull)
        return null;
    return text;
  }

  /**
   *  Gets the component for the control object. The system accesses this method
   * internally for proper positioning of the control object.
   *
   * @return   the control object
   */
  public Component getComponent()
  {
    return this;
  }

  /**
   *  Gets the font identifier of this experience object.
   *
   * @return   the font identifier of this experience object.
   */
  public AgoFontIdentifier getFontIdentifier()
  {
    return m_helper.getFontIdentifier();
  }

  /**
   *  Sets the font identifier of this experience object.
   *
   * @param identifier specifies the characteristics of the font identifier for the
   * control object.
   */
  public void setFontIdentifier(AgoFontIdentifier identifier)
  {
    m_helper.setFontIdentifier(identifier);
  }

  /**
   *  The control object's background color
   *
   * @return   the control object's background color
   */
  public Color getBackgroundColor()
  {
    return getBackground();
  }

  /**
   *  The control object's background color property. The setBackgroundColor function
   * sets the color of the control object's background to a new value and repaints the
   * object.
   *
   * @param  color the value to set the property to
   */
  public void setBackgroundColor(Color color)
  {
    setBackground(color);
  }

  /**
   *  Sets both position and the size of this control object, given an array of
   * integers.
   *
   * @param bounds an array of four integers:
   *            <ul>
   *              <li>New x coordinate within the parent container of the existing
   * control object.</li>
   *              <li>New y coordinate within the parent container of the existing
   * control object.</li>
   *              <li>New width of the existing control object.</li>
   *              <li>New height of the existing control object.</li>
   *          </ul>
   *
   * @see java.awt.Component#setBounds(int, int, int, int)
   */
  public void setBounds(int[] bounds)
  {
    if (bounds != null && bounds.length == 4)
      setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
  }

  /**
   *  Gets the currently active background image of the control object, if any.
   *
   * @return   always null
   */
  public Image getBackgroundImage()
  {
    return null;
  }

  /**
   *  Set the background image of the control object. Has no effect for this
   * control.
   *
   * @param image the new image
   *
   * @see #setBackgroundImageMode
   */
  public void setBackgroundImage(Image image)
  {
  }

  /**
   *  Gets the image display mode of the control object's background image.
   *
   * @return   always 0
   */
  public int getBackgroundImageMode()
  {
    return 0;
  }

  /**
   *  Sets the image display mode of the control object's background image property.
   * Has no effect for this control.
   *
   * @param value Specifies the new image mode.
   * @see #setBackgroundImage
   */
  public void setBackgroundImageMode(int value)
  {
  }

  /**
   *  Sets this object in Design mode or in Run mode. Design mode for this object
   * (typically used by developers) is when this object has focus while being
   * displayed in his parent container. If run mode is specified (false value), this
   * object not only has focus, it is displayed, that is, itself is visible or its
   * parent is visible. Design mode specifies that focus is present but not display.
   * Run mode specifies focus and display.
   *
   * @param designmode <b>true</b> for Design mode, <b>false</b> for Run mode.
   */
  public void setDesignMode(boolean designmode)
  {
    m_designmode = designmode;
  }

  /**
   *  Gets Design mode or Run mode.
   *
   * @return   <b>true</b> for Design mode, <b>false</b> for Run mode.
   *
   * @see #setDesignMode
   */
  public boolean getDesignMode()
  {
    return m_designmode;
  }

  /**
   *  Start running an experience control and refresh. This method is invoked upon
   * entering the parent container. After the window is made visible, the system
   * calls the start() method for each control.
   */
  public void start()
  {
  }

  /**
   *  Stop a control running and refresh.
   *  This method is invoked whenever the parent window is hidden: upon
   * leaving the parent container, hidden, or when the browser stops.
   * Does nothing.
   */
  public void stop()
  {
  }

  /**
   *  Removes an experience object. The system accesses this method internally when a
   * system administrator kills a window. Run time discards all resources used by the
   * object and frees any resources.
   *
   * @see #stop
   */
  public void close()
  {
  }

  /**
   *  The TextField property indicates whether the text is editable.
   *
   * @return   <b>true</b> if the text is editable, <b>false</b> if it is not.
   */
  public boolean getEditable()
  {
    return isEditable();
  }

  /**
   *  Sets the text in the text field. The system calls the setText method internally.
   *
   * @param value String
   */
  public void setText(String value)
  {
    _setText(value, 2);
  }

  /**
   *  Sets the text in the text field, with a given change source.
   *
   * @param value String
   * @param changeSource   source of change; pass value of
   *                      -1 to bypass firePropertyChange.
   */
  public void _setText(String value, int changeSource)
  { 
    // Recorded before null is mapped to "", so setting null stores null here and the following
    // text event is not suppressed.
    m_lastSetText = value;
    if (value == null)
      value = "";
    if (!Misc.equals(getText(), value))
      super.setText(value);
    if (changeSource != -1)
      firePropertyChange(_getValue(), changeSource);
  }

  /**
   *  Adds a property listener.
   *
   * @param listener the property listener that is to be added
   */
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    m_helper.addPropertyChangeListener(listener);
  }

  /**
   *  Removes a property listener.
   *
   * @param listener the property listener that is to be removed
   */
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    m_helper.removePropertyChangeListener(listener);
  }

  private void firePropertyChange(
    Object newvalue,
    int changeSource)
  {
    // Misc.equals is used so that a change from null to null does not fire, unlike the text area.
    if (!Misc.equals(newvalue, m_lastValue))
    {
      Object lastValue = m_lastValue;
      m_lastValue = newvalue;
      m_helper.firePropertyChangeEvent(
        getValuePropertyName(),
        lastValue,
        newvalue,
        changeSource);
    }
  }

  /**
   * Subclasses may override this to report changes and validate under another property name.
   */
  protected String getValuePropertyName() 
  {
    return PROPNAME_TEXT;
  }
  
  /**
   *  Gets the text color property. The getTextColor property sets or returns a value
   * indicating the color in which a text is displayed.
   *
   * @return   the Color object
   */
  public Color getTextColor()
  {
    return getForeground();
  }

  /**
   *  Sets the text color property. The setTextColor method sets the value of the
   * property specified.
   *
   * @param color the value to set the property to
   */
  public void setTextColor(Color color)
  {
    setForeground(color);
  }

  /**
   *  Select (highlight) the specified portion of the text in this text field.
   *
   * @param start the beginning position of a selection (the index of the first
   * character to select, the first character in the text is at position 0)
   * @param end denotes the end position of a selection ( <B>
   * <I> end </I> </B> - <I>start</I> )
   * characters are selected.
   */
  public void select(int start, int end)
  {
    // The caret is only moved once a peer exists; select is still passed on without one.
    if (isDisplayable() && getText() != null)
      setCaretPosition(end);
    if (getText() != null)
      super.select(start, end);
  }

  /**
   *  Select (highlight) the text in this text field.
   */
  public void selectAll()
  {
    if (getText() != null)
      super.selectAll();
  }

  /**
   * @param propertyName property name for which this value is intended.  If null, 
   *         validate all aspects of the value. 
   * @param value the value to check against the length limits
   * @return an error message, or null if the value is valid
   */
  public String validateValue(String propertyName, Object value)
  {
    // A null property name validates the value under every rule; a different name skips the length
    // checks entirely.
    if (propertyName == null 
     || propertyName.equalsIgnoreCase(getValuePropertyName()))
    {
      // A null value is never a length error, even when a minimum is set.
      if (value == null)
        return null;
     
      int len=value.toString().length();
      // NO_LIMIT (the largest int) disables each bound, so both limits are off by default. The
      // length is that of value.toString(), e.g. a limit of 5 rejects "abcdef" with message 20.
      if (m_maxLength != NO_LIMIT && len > m_maxLength)
        return FormRsrc.getIC().buildMessage(20, 
          Integer.toString(m_maxLength), null);
      else if (m_minLength != NO_LIMIT && len < m_minLength)
        return FormRsrc.getIC().buildMessage(21, 
          Integer.toString(m_minLength), null);
    }
    return null;
  }

  /* (non-Javadoc)
   * @see com.syrorio.rt.form.AgiControl#acceptValues()
   */
  public void acceptValues()
  {
    acceptText();
  }

  /* (non-Javadoc)
   * @see java.awt.Component#getPreferredSize()
   */
  public Dimension getPreferredSize()
  {
    PvFontInstance fontInstance = PvFontInstance.getFontInstance(getFont());
    return new Dimension(-1, fontInstance.getMaxHeight() + 6);
  }

  public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }

  public String getHelpInfo()
  {
    return m_helpString;
  }

  public void setHelpInfo(String helpInfo)
  {
    m_helpString = helpInfo;
  }

  private Object m_eventsource;

  // the name of the textfield value property, and also the name of the attribute
  public static final String PROPNAME_TEXT = "Text";

  protected PvControlHelper m_helper;

  private boolean m_designmode;

  private String m_lastSetText;

  protected Object m_lastValue;

  private String m_helpString;
  /**
   * Both bounds start at NO_LIMIT; a minimum of NO_LIMIT means no minimum, not a huge one.
   */
  private int m_maxLength=NO_LIMIT;
  
  private int m_minLength=NO_LIMIT;
    
  //if the data type is string and value is empty returns null if true, if false returns empty string
  private boolean m_emptyStringIsNull;
}
