package com.syrorio.rt.inspector;

import java.awt.Window;

/**
  Data structure describing a property value editor and the property
  it edits.<br>
*/

public class PropertyValueEditorInfo
{
  /**
   * These fields are public and are set or read directly by whoever opens the editor; m_Result
   * holds what it produced.
   */
  public String m_EditorClassName;
  public String m_PropertyName;
  public Object m_InitialValue;
  public Object m_Arg;
  
  public Window m_ParentFrame;
  
  public Object m_Result;
}
