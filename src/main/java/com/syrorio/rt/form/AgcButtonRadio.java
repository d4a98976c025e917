/*
 * Makes a transparent radio-style button that uses four stock images for up and down in enabled
 * and disabled states, and keeps a help string returned by both getHelpInfo and getHelpString.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.gui.GC;

public class AgcButtonRadio extends AgcButtonRaw
{
  private String m_helpString;
  
  public AgcButtonRadio()
  {
    setRadio();
    setTransparent(true);
    setUpImage(GC.getImage(10));
    setDownImage(GC.getImage(9));
    setDisabledUpImage(GC.getImage(12));
    setDisabledDownImage(GC.getImage(11));
  }

  public AgcButtonRadio(String name, int x, int y, int width, int height, int options, String title)
  {
    this();

    super.init(name, x, y, width, height, options | 0x10);

    setText(title);
  }

  public String getHelpInfo()
  {
    return m_helpString;
  }
  
  public void setHelpInfo(String helpInfo)
  {
    m_helpString = helpInfo;
  }
  
  public String getHelpString()
  {
    return m_helpString;
  }
}
