package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtTextArea;
import com.syrorio.rt.event.AgiBindable;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.beans.PropertyChangeListener;

/**
 * This an additional AGC Java Foundation class that is specifically for text Area controls
 *
 */
public class AgcTextArea extends AtTextArea implements AgiControl, AgiBindable
{
  /**
   *  Creates a text area object with no name. The
   * object is displayed in the upper left corner of its parent with width and
   * height of 0.
   *
   *  Call <code>setName(String name)</code> and <code>setBounds(int x, int y,
   * int width, int height)</code> to set this object's name and display location and size.
   * Alternatively, use another constructor to set the name and bounds.
   * 
   *
   * @see java.awt.Component#setBounds(int, int, int, int)
   * @see #setName(String)
   * @see AgcTextArea#AgcTextArea(String, int, int, int, int)
   */
  public AgcTextArea()
  {
    init();
  }

  /**
   *  Creates a text area object with a given name and bounds.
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
   * @see AgcTextArea#AgcTextArea()
   * @see #setName(String)
   * @see java.awt.Component#setBounds(int, int, int, int)
   */
  public AgcTextArea(String name, int x, int y, int width, int height)
  {
    init();
    setName(name);
    setBounds(x, y, width, height);
    // The two-argument-less constructors leave m_lastValue null, so with the default non-null mode
    // the first event always fires; this one starts it at "" so an empty text area reports no
    // change until text appears.
    m_lastValue = "";
  }

  public AgcTextArea(
    String text,
    int rows,
    int columns,
    int scrollbars)
  {
    super(text, rows, columns, scrollbars);
    init();
  }

  private void init()
  {
    m_helper = new PvControlHelper(this);
    enableEvents(AWTEvent.FOCUS_EVENT_MASK 
      | AWTEvent.KEY_EVENT_MASK | AWTEvent.TEXT_EVENT_MASK);
    setFontIdentifier(GC.getDefaultFontIdentifier());
  }

   /**
   *  Specifies whether an empty text is reported as a null value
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
    m_emptyStringIsNull = b;
    // Keeps m_lastValue in the form _getValue would now report, so switching modes alone does not
    // count as a change: "" becomes null when empty means null, and null becomes "" otherwise.
    if (b && "".equals(m_lastValue))
      m_lastValue = null;
    // if the value isn't needed, it'll be reset when an event occurs
    else if (!b && m_lastValue == null)
      m_lastValue = "";
  }

  protected void processTextEvent(TextEvent event)
  {
    String curtext = getText();
    // A text event whose text matches the last programmatic set is swallowed; any other text (user
    // edits) is passed on. m_lastSetText is always reset so only one event is ever suppressed.
    if (m_lastSetText == null || !m_lastSetText.equals(curtext))
    {
      super.processTextEvent(event);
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

  public void processKeyEvent(KeyEvent e)
  {
    int keycode = e.getKeyCode();
    int modifiers = e.getModifiers();
    if (e.getID() == KeyEvent.KEY_PRESSED)
    {
      // accept text when CTRL is pressed with enter
      if (keycode == KeyEvent.VK_ENTER &&
          (modifiers & InputEvent.CTRL_MASK) != 0)
      {
        // assume changed if user presses ctrl-enter
        m_lastValue = null;

        acceptText();
        // Consumed so the Enter does not also insert a line break into the text.
        e.consume();
        return;
      }

      // Rejected keys are consumed and never reach the peer, so subclasses can filter input by
      // overriding acceptKey.
      if (!acceptKey(e.getKeyChar(), keycode, modifiers))
      {
        e.consume();
        return;
      }

      // on the MS VM under Windows, caret movement keys clear the
      // current selection first
      if (keycode == KeyEvent.VK_HOME
        || keycode == KeyEvent.VK_END
        || keycode == KeyEvent.VK_UP
        || keycode == KeyEvent.VK_DOWN
        || keycode == KeyEvent.VK_LEFT
        || keycode == KeyEvent.VK_RIGHT)
      {
        // if shift isn't pressed, make sure there is no selected text
        boolean shift = (e.getModifiers() & KeyEvent.SHIFT_MASK) != 0;
        // Collapsing the selection to the caret before the key is processed makes unshifted caret
        // keys move from the caret rather than act on the selection.
        if (AGC.isMSVM && AGC.isOS_AnyWindows && !shift)
        {
          int c = getCaretPosition();
          setSelectionStart(c);
          setSelectionEnd(c);
        }
      }
    }
    super.processKeyEvent(e);
  }

  protected void acceptText()
  {
    // Change source 1 marks user-accepted text, as on focus loss or Ctrl+Enter; setText and append
    // use 2.
    firePropertyChange(_getValue(), 1);
  }

  /**
   *  Controls which keys can affect the text. Called from processKeyEvent();
   * the default implementation returns true for all keys.
   *
   * @param  keychar the typed Unicode character
   * @param  key the key code
   * @param  modifiers a bitmask indicating which modifier keys are pressed
   *
   * @return true if the character should be accepted, false to reject it
   */
  protected boolean acceptKey(char keychar, int key, int modifiers)
  {
    return true;
  }

  /**
   *  Append a string to the text of the text area.
   *
   * @param  text the string to append
   */
  public void append(String text)
  {
    // Appending null or "" changes nothing, so no event is fired for it.
    if (!StringMisc.isEmpty(text))
    {
      super.append(text);
      firePropertyChange(_getValue(), 2);
    }
  }

  /**
   * Empty text is reported as null only when m_emptyStringIsNull is set; any other text is
   * returned as is.
   */
  protected Object _getValue()
  {
    String s = getText();
    if ("".equals(s))
      if (m_emptyStringIsNull)
        return null;
    return s;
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
   * @param fontidentifier specifies the characteristics of the font identifier for the
   * control object.
   */
  public void setFontIdentifier(AgoFontIdentifier fontidentifier)
  {
    m_helper.setFontIdentifier(fontidentifier);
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
   *  The control object's background color property. The setBackgroundColor
   * function sets the color of the control object's background to a new value and
   * repaints the object.
   *
   * @param  backgroundcolor the value to set the property to
   */
  public void setBackgroundColor(Color backgroundcolor)
  {
    setBackground(backgroundcolor);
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
   * @param backgroundimage the new image
   *
   * @see #setBackgroundImageMode
   */
  public void setBackgroundImage(Image backgroundimage)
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
   * @param backgroundimagemode Specifies the new image mode.
   *
   * @see #setBackgroundImage
   */
  public void setBackgroundImageMode(int backgroundimagemode)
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
   *  Stop a control running and refresh. This method is invoked whenever the
   * window is hidden: upon leaving the parent container, hidden, or when the
   * browser stops. Does nothing.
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
   *  The TextArea property indicates whether the text is editable.
   *
   * @return   <b>true</b> if the text is editable, <b>false</b> if it is not.
   */
  public boolean getEditable()
  {
    return isEditable();
  }

  /**
   *  Sets the text in the text area. The system calls the setText method
   * internally.
   *
   * @param value String
   */
  public void setText(String value)
  {
    _setText(value, 2);
  }

  protected void _setText(String value, int changeSource)
  { 
    
    if (value == null)
      value = "";
    // Recorded before super.setText so processTextEvent can tell this programmatic change from
    // user typing and skip the resulting text event; it is cleared after the next text event
    // either way.
    m_lastSetText = value; 
    String currText = getText();
    if (!Misc.equals(currText, value))
      super.setText(value);
    // A change source of -1 updates the text without notifying listeners, and m_lastValue stays at
    // its old value.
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

  /**
   *  Notifies all listeners that the text value has changed.
   *
   * @param newvalue the new value of the property
   * @param changeSource the source of the change
   */
  private void firePropertyChange(Object newvalue, int changeSource)
  {
    // Fires only when the value differs from the last one reported; a null last value always
    // fires, even if the new value is null as well.
    if (m_lastValue == null || !m_lastValue.equals(newvalue))
    {
      Object lastValue = m_lastValue;
      // Stored before listeners run, so a listener that reads or sets the value sees the new one.
      m_lastValue = newvalue;
      m_helper.firePropertyChangeEvent(
        PROPNAME_TEXT,
        lastValue, newvalue, changeSource);
    }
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
   *  Select (highlight) the specified portion of the text in this text area
   *
   * @param start the position before the first character to select (the
   * first character begins at position 0)
   * @param end denotes the position before the last character to select (
   * <B>end</B> - start) characters are selected.
   */
  public void select(int start, int end)
  {
    // The caret is moved to the end first so the selection ends at the caret.
    setCaretPosition(end);
    super.select(start, end);
  }

  public void selectAll()
  {
    if (getText() != null)
      super.selectAll();
  }

  public String validateValue(String propertyname, Object value)
  {
    return null;
  }

  public void acceptValues()
  {
    acceptText();
  }

  /**
   * @see java.awt.Component#getPreferredSize()
   */
  public Dimension getPreferredSize()
  {
    PvFontInstance f = PvFontInstance.getFontInstance(getFont());
    // Width -1 leaves the width to the layout; height is the font's maximum height plus 6 pixels,
    // e.g. a 14-pixel font gives 20.
    return new Dimension(-1, f.getMaxHeight() + 6);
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

  // the name of the textarea value property, and also the name of the attribute
  public static final String PROPNAME_TEXT = "Text";

  protected PvControlHelper m_helper;

  private boolean m_designmode;

  private String m_lastSetText;

  protected Object m_lastValue;

  private String m_helpString;
  
  private boolean m_emptyStringIsNull;
}
