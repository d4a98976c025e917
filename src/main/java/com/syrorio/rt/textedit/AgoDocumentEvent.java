/*
 * Implements a Swing document event whose offset, length, document, type, element change and
 * changed text are all fixed at construction and returned exactly as stored. The two constructors
 * differ only in taking the changed text as a string or as a single character.
 */
package com.syrorio.rt.textedit;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.Element;

public class AgoDocumentEvent implements DocumentEvent
  {  

  protected int m_offset;
  protected int m_length;
  protected Document m_doc;
  protected javax.swing.event.DocumentEvent.EventType m_evt;
  protected javax.swing.event.DocumentEvent.ElementChange m_elm;
  /**
   * Text recorded as changed; the char constructor always makes this a one-character string.
   */
  protected String m_changed;

///////////////////////////////////////////////////////////////////////////////
  public AgoDocumentEvent(int offset,
                          int length,
                          Document document,
                          EventType evt,
                          ElementChange elm,
                          String changed)
    {
    m_offset = offset;
    m_length = length;
    m_doc = document;
    m_evt = evt;
    m_elm = elm;
    m_changed = changed;
    }
///////////////////////////////////////////////////////////////////////////////
  public AgoDocumentEvent(int offset,
                          int length,
                          Document document,
                          EventType evt,
                          ElementChange elm,
                          char changed)
    {
    m_offset = offset;
    m_length = length;
    m_doc = document;
    m_evt = evt;
    m_elm = elm;
    // The character is wrapped in a one-element array so it becomes a string of length one, e.g.
    // 'x' gives "x".
    char[] chars = {changed};
    m_changed = new String(chars);
    }
///////////////////////////////////////////////////////////////////////////////
  public int getOffset()
    {
    return m_offset;
    }
///////////////////////////////////////////////////////////////////////////////
  public int getLength()
    {
    return m_length;
    }
///////////////////////////////////////////////////////////////////////////////
  public javax.swing.text.Document getDocument()
    {
    return m_doc;
    }
///////////////////////////////////////////////////////////////////////////////
  public EventType getType()
    {
    return m_evt;
    }
///////////////////////////////////////////////////////////////////////////////
  public ElementChange getChange(Element elem)
    {
    return m_elm;
    }
///////////////////////////////////////////////////////////////////////////////
  public String getChanged()
    {
    return m_changed;
    }    
///////////////////////////////////////////////////////////////////////////////
  }
