package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtButton;
import com.syrorio.rt.gui.AgoFontIdentifier;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;

/**
 * Text button whose font and property change listeners are handled by a PvControlHelper;
 * background image calls are ignored.
 */
public class AgcButtonText extends AtButton implements AgiButton
{
  public static final int MODE_RUN = 0;
  public static final int MODE_DESIGN = 1;
  
  public static final String PROPNAME_TEXT = "Text";

  protected PvControlHelper m_helper;
  private boolean m_designmode;
  private String m_helpString;

  public AgcButtonText()
  {
    m_helper = new PvControlHelper(this);
    setForeground(Color.black);
  }

  public AgcButtonText(String name, int x, int y, int width, int height, int options, String title)
  {
    this();

    setLabel(title);
    setName(name);
    setBounds(x, y, width, height);
  }

  public Component getComponent()
  {
    return this;
  }

  /**
   * Enter with no modifier or with Ctrl alone clicks the button and consumes the key; any other
   * key or modifier goes to the base class.
   */
  public boolean preprocessKeyEvent(KeyEvent event)
  {
    if (event.getID() == KeyEvent.KEY_PRESSED)
      if (event.getKeyCode() == KeyEvent.VK_ENTER)
      {
        int modifiers = event.getModifiers();

        // The exact comparison means Enter with Ctrl and Shift together is not handled here.
        if ((modifiers == 0) || (modifiers == KeyEvent.CTRL_MASK))
        {
          simulateClick();
          return true;
        }
      }

    return super.preprocessKeyEvent(event);
  }

  public AgoFontIdentifier getFontIdentifier()
  {
    return m_helper.getFontIdentifier();
  }

  public void setFontIdentifier(AgoFontIdentifier identifier)
  {
    m_helper.setFontIdentifier(identifier);
  }

  public String getText()
  {
    return super.getLabel();
  }

  public void setText(String text)
  {
    super.setLabel(text);
  }

  /**
  * Return the background color of the component.
  * @return the background color of the component.
  */
  public Color getBackgroundColor()
  {
    return getBackground();
  }
  
  /**
  * Set the background color of the component.
  * @param color the new background color.
  */
  public void setBackgroundColor(Color color)
  {
    setBackground(color);
  }
  
  /**
  * Set the bounds of this object by using the bounds given.
  */
  public void setBounds(int[] bounds)
  {
    // Arrays of any length other than 4, or null, are ignored and the bounds stay as they were.
    if ((bounds != null) && (bounds.length == 4))
    setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
  }
  
  /**
  * Get the background image of the component.
  * @return always null.
  */
  public Image getBackgroundImage()
  {
    return null;
  }
  
  /**
  * Set the background image of the component; ignored.
  * @param image the new background image.
  */
  public void setBackgroundImage(Image image){}
  
  /**
  * Get the background image mode of the component.
  * @return int representing the image mode of the background.
  */
  public int getBackgroundImageMode()
  {
    return 0;
  }
  
  /**
  * Set the background image mode of the component; ignored.
  * @param mode - int representing the image mode of the background.
  */
  public void setBackgroundImageMode(int mode){}
  
  /**
  * Method used to get the design or run mode of the component.
  */
  public boolean getDesignMode()
  {
    return m_designmode;
  }

  /**
  * Set the design mode of the component.
  */
  public void setDesignMode(boolean designmode)
  {
    this.m_designmode = designmode;
  }
  
  /**
  * Return the minimum size of this component.
  * @return Dimension of -1 for both values.
  */
  public Dimension getMinimumSize()
  {
    // -1 for both values; callers that use this as a real size must allow for negatives.
    return new Dimension(-1, -1);
  }
  
  /**
  * The start phase.
  */
  public void start(){}
  
  /**
  * The stop phase.
  */
  public void stop(){}
    
  /**
  * The close phase.
  */
  public void close(){}
  
  /**
  * Return the text color of the component.
  * @return the text color of the component.
  */
  public Color getTextColor()
  {
    return getForeground();
  }
  
  /**
  * Set the text color of the component.
  * @param color the new text color of the component.
  */
  public void setTextColor(Color color)
  {
    setForeground(color);
  }
  
  public void simulateClick()
  {
    // Fires the action directly with the label as command, as a real click would, without any
    // press state change.
    processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getLabel()));
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    m_helper.addPropertyChangeListener(listener);
  }
  
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    m_helper.removePropertyChangeListener(listener);
  }
  public String getHelpInfo()
  {
    return m_helpString;
  }
  
  public void setHelpInfo(String helpInfo)
  {
    m_helpString = helpInfo;
  }
  
}
