package com.syrorio.rt.form;

import com.syrorio.rt.rtcontrol.RTRunModeEnvironment;

/**
 * A Text Editor control object.
 */
public class AgcTextEditor extends AgcHTMLEditControl
{
  public AgcTextEditor()
  {
    super(new RTRunModeEnvironment(), 3);
  }
  
  /**
   * Returns the text in the text editor.
   * 
   * @return String 
   */
  public  String getText()
  {
  	// Content is read with the true flag on each call; nothing is cached here.
  	String text = getContent(true);
  	return text;
  }

  /**
   * Inserts text into the text editor.
   * 
   */
  public void insertText(String text)
  {
  	// Command 1110 is passed through unchanged with the text as its argument.
  	doSynchronousCommand(1110, 0, 0, text);
  }
}
