/*
 * Turns print and write calls into lines appended to a TextEdit control. Characters collect in an
 * edit buffer until a newline character or a println call completes the line. The finished line,
 * ending in a newline, is copied to the optional log writer and then posted as a private event.
 * Only when that event is fired is the text appended to the control, trimmed by the length limit.
 */
package com.syrorio.rt.textedit;

import com.syrorio.rt.event.AgiPrivateListener;

import java.io.PrintWriter;

/**
 * A <CODE>AgoTextEditPrintStream</CODE> implements the
 * <CODE>AgiPrivateEventProducer</CODE> interface.
 * Since it modifies the <CODE>TextEdit</CODE> control, it must
 * be done so in the correct thread. Thus it must implement the
 * <CODE>AgiPrivateEventProducer</CODE> interface.
 */
public class AgoTextEditPrintStream 
  extends java.io.PrintStream
  implements com.syrorio.rt.event.AgiPrivateEventProducer
  {

  private transient TextEdit m_textedit;
  /**
   * Limit passed to appendWithLimit each time a line is appended.
   */
  private transient int      m_lengthlimit;
  private transient com.syrorio.rt.util.AgoEditBuffer m_buffer
    = new com.syrorio.rt.util.AgoEditBuffer();
  private transient String m_newline
    = System.getProperty("line.separator");
  /**
   * Optional copy of every completed line; while null, no log is written.
   */
  private transient PrintWriter m_logwriter;

///////////////////////////////////////////////////////////////////////////////
/**
 * Constructor using the default length limit.
 */
  public AgoTextEditPrintStream(TextEdit textedit)
    {
    // Default limit is 65536.
    this(textedit, 64 * 1024);
    }
///////////////////////////////////////////////////////////////////////////////
/**
 * Constructor using the length limit.
 */
  public AgoTextEditPrintStream(TextEdit textedit, int lengthlimit)
    {
    // The base stream gets a null output stream; the overridden methods below put text in m_buffer
    // instead of passing it on.
    super(new PvNullOutputStream());
    m_textedit     = textedit;
    m_lengthlimit  = lengthlimit;
    }
///////////////////////////////////////////////////////////////////////////////
/**
 * Set the log writer for the data written.
 */
  public void setLogWriter(PrintWriter writer)
    {
    m_logwriter = writer;
    }
///////////////////////////////////////////////////////////////////////////////
/**
 * Writes the length bytes from the specified byte array starting at offset
 * to this stream.
 */
  public void write(byte[] buf, int off, int len)
    {
    // Each byte is cast to a char and handed to write(int), one character per byte, so a newline
    // byte ends the line.
    int max = off + len;
    for (int i = off; i < max; i++)
      write((char)buf[i]);
    }
///////////////////////////////////////////////////////////////////////////////
/**
 * Write a single byte to this stream
 *
 * @param ch The integer to be written
 */
  public void write(int ch)
    {
    // Only '\n' ends a line; any other value is cut to a char and buffered, so a carriage return
    // stays in the text.
    if (ch == '\n')
      println();
    else
      m_buffer.append((char)ch);
    }
///////////////////////////////////////////////////////////////////////////////
  public void println()
    {
    // The length is read before the newline is added, so the log gets only the buffered characters
    // and an empty buffer is detected.
    int length = m_buffer.length();
    if (m_logwriter != null)
      {
      if (length > 0)
        m_logwriter.write(m_buffer.getBuffer(), 0, length);
      m_logwriter.println();
      }
    String text;
    // An empty buffer posts a lone "\n"; otherwise the newline is appended, the text copied out
    // and the buffer cleared so the next line starts empty. E.g. print("ab") then println() posts
    // "ab\n".
    if (length == 0)
      text = "\n";
    else
      {
      m_buffer.append("\n");
      text = m_buffer.toString();
      m_buffer.setLength(0);
      }
    // The line is posted rather than appended here; the event id 0 is not looked at when
    // firePrivateEvent later appends the text.
    postPrivateEvent(0, text);
    }
///////////////////////////////////////////////////////////////////////////////
  private void reallyDoPrintln(String text)
    {
    // Reached only through firePrivateEvent, so the control changes only when a posted event is
    // delivered.
    m_textedit.appendWithLimit(text, m_lengthlimit, 1024);
    }
///////////////////////////////////////////////////////////////////////////////
  public void print(String str)
    {
    // Newlines inside the string are buffered as plain text and do not end the line; only
    // write(int), print(char) and the println methods post.
    m_buffer.append(str == null ? "null" : str);
    }
///////////////////////////////////////////////////////////////////////////////
  public void println(String str)
    {
    print(str);
    println();
    }
///////////////////////////////////////////////////////////////////////////////
  public void print(boolean b)
    {
    m_buffer.append(b ? "true" : "false");
    }
///////////////////////////////////////////////////////////////////////////////
  public void println(boolean b)
    {
    print(b);
    println();
    }
///////////////////////////////////////////////////////////////////////////////
  public void print(char ch)
    {
    // Sent through write(int) so a '\n' char ends the line like println().
    write(ch);
    }
///////////////////////////////////////////////////////////////////////////////
  public void println(char ch)
    {
    print(ch);
    println();
    }
///////////////////////////////////////////////////////////////////////////////
  public void print(int intval)
    {
    m_buffer.append(intval);
    }
///////////////////////////////////////////////////////////////////////////////
  public void println(int intval)
    {
    print(intval);
    println();
    }
///////////////////////////////////////////////////////////////////////////////
  public void print(long longval)
    {
    m_buffer.append(longval);
    }
///////////////////////////////////////////////////////////////////////////////
  public void println(long longval)
    {
    print(longval);
    println();
    }
///////////////////////////////////////////////////////////////////////////////
  public void print(float floatval)
    {
    m_buffer.append(floatval);
    }
///////////////////////////////////////////////////////////////////////////////
  public void println(float floatval)
    {
    print(floatval);
    println();
    }
///////////////////////////////////////////////////////////////////////////////
  public void print(double doubleval)
    {
    m_buffer.append(doubleval);
    }
///////////////////////////////////////////////////////////////////////////////
  public void println(double doubleval)
    {
    print(doubleval);
    println();
    }
///////////////////////////////////////////////////////////////////////////////
  public void print(char[] chars)
    {
    // A null array throws here, since chars.length is read.
    m_buffer.munge(-1, 0, chars, 0, chars.length);
    }
///////////////////////////////////////////////////////////////////////////////
  public void println(char[] chars)
    {
    print(chars);
    println();
    }
///////////////////////////////////////////////////////////////////////////////
  public void print(Object obj)
    {
    // String.valueOf turns a null object into "null".
    m_buffer.append(String.valueOf(obj));
    }
///////////////////////////////////////////////////////////////////////////////
  public void println(Object obj)
    {
    print(obj);
    println();
    }
///////////////////////////////////////////////////////////////////////////////
  public synchronized void flush() {}
///////////////////////////////////////////////////////////////////////////////
  public synchronized void close() {}
///////////////////////////////////////////////////////////////////////////////
  public boolean checkError()
    {
    // No error state is kept, so this is always false.
    return false;
    }
///////////////////////////////////////////////////////////////////////////////
  public void addAgiPrivateListener(AgiPrivateListener listener)
    {
    }
///////////////////////////////////////////////////////////////////////////////
  public void removeAgiPrivateListener(AgiPrivateListener listener)
    {
    }
///////////////////////////////////////////////////////////////////////////////
  public boolean firePrivateEvent(int eventid, Object argument)
    {
    // println() posts only strings, so the cast holds for its events; eventid is not checked and
    // true is always returned.
    reallyDoPrintln((String) argument);
    return true;
    }
///////////////////////////////////////////////////////////////////////////////
  public void postPrivateEvent(int eventid, Object argument)
    {
    // Delivery is left to AgoPrivateSupport; the text is appended only when firePrivateEvent is
    // called with this argument.
    com.syrorio.rt.event.AgoPrivateSupport.postPrivateEvent(this, eventid, argument);
    }
///////////////////////////////////////////////////////////////////////////////
  }
