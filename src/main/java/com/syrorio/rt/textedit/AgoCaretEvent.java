/*
 * Wraps a Swing caret event around a dot and mark fixed when the event is built, so listeners read
 * those stored positions through the getters.
 */
package com.syrorio.rt.textedit;

import javax.swing.event.CaretEvent;

public class AgoCaretEvent extends CaretEvent
  {

  protected int m_dot;
  protected int m_mark;
  
///////////////////////////////////////////////////////////////////////////////
  public AgoCaretEvent(int dot, int mark, Object source)
    {
    // Only the source goes to the superclass; this class holds dot and mark itself.
    super(source);
    m_mark = mark;
    m_dot = dot;
    }
///////////////////////////////////////////////////////////////////////////////
  public int getDot()
    {
    return m_dot;
    }
///////////////////////////////////////////////////////////////////////////////
  public int getMark()
    {
    return m_mark;
    }
///////////////////////////////////////////////////////////////////////////////
  }
