/*
 * Collects text printed through the PrintStream API in an edit buffer and hands each finished line
 * to a JTextArea. A line ends on println or on a '\n' passed to write or print(char). At that
 * point the line is copied to the optional log writer, then posted as a private event whose String
 * firePrivateEvent appends to the text area. Text with no line end after it stays in the buffer,
 * because flush does nothing.
 */
package com.syrorio.rt.application;

import com.syrorio.rt.event.AgiPrivateEventProducer;
import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgoPrivateSupport;
import com.syrorio.rt.util.AgoEditBuffer;

import java.io.PrintStream;
import java.io.PrintWriter;

import javax.swing.JTextArea;

/**
 * Pipes text written to this stream to a JTextArea.
 * It could be a generic pipe to any text control.
 * The pipe is primative.  For example all character data must end with a
 * newline in order to appear on the text control.
 */
public class AgoTextAreaPrintStream extends PrintStream
									implements AgiPrivateEventProducer
{
	private transient JTextArea			m_textedit;
	private transient int				m_lengthlimit;
	private transient AgoEditBuffer		m_buffer = new AgoEditBuffer();
	private transient String			m_newline =
							System.getProperty("line.separator");
	private transient PrintWriter		m_logwriter;


	public AgoTextAreaPrintStream(JTextArea textedit)
	{
		this(textedit, 64 * 1024);
	}


	public AgoTextAreaPrintStream(JTextArea textedit, int lengthlimit)
	{
		// The superclass is given its own output stream; the overrides below send text to m_buffer
		// instead.
		super(new PvNullOutputStream());
		m_textedit = textedit;
		m_lengthlimit = lengthlimit;
	}


	/**
	 * Sets the PrintWriter log file for copying all text to.
	 */
	public void setLogWriter(PrintWriter pw)
	{
		m_logwriter = (pw);
	}


	public void write(byte[] b, int off, int len)
	{
		int i = off + len;
		// Each byte is cast to a char on its own, so a '\n' byte ends the line just as write('\n')
		// does.
		for (int pos = off; pos < i; pos++)
		{
			write((char) b[pos]);
		}

	}


	public void write(int n)
	{
		// Only '\n' ends a line; '\r' is buffered like any other character.
		if (n == '\n')
		{
			println();
		}
		else
		{
			m_buffer.append((char) n);
		}
	}


	public void println()
	{
		// The length is read once so that the log and the posted line are built from the same
		// buffer contents.
		int i = m_buffer.length();
		if (m_logwriter != null)
		{
			if (i > 0)
			{
				m_logwriter.write(m_buffer.getBuffer(), 0, i);
			}
			// The log gets its own line end, while the buffer text written just before it carries
			// no "\n".
			m_logwriter.println();
		}
		if (i == 0)
		{
			// An empty line still posts a newline, so the text area shows a blank line.
			postPrivateEvent(0, "\n");
		}
		else
		{
			m_buffer.append("\n");
			String s = m_buffer.toString();
			// The buffer is cleared before posting, so text printed after this call starts the
			// next line and is not added to the posted string.
			m_buffer.setLength(0);
			postPrivateEvent(0, s);
		}
	}


	private void reallyDoPrintln(String s)
	{
		m_textedit.append(s);
	}


	public void print(String s)
	{
		// Unlike print(char), embedded '\n' characters here do not end the line; they stay
		// buffered until the next println.
		m_buffer.append(s == null ? "null" : s);
	}


	public void println(String s)
	{
		print(s);
		println();
	}


	public void print(boolean b)
	{
		m_buffer.append(b ? "true" : "false");
	}


	public void println(boolean b)
	{
		print(b);
		println();
	}


	public void print(char c)
	{
		write(c);
	}


	public void println(char c)
	{
		print(c);
		println();
	}


	public void print(int n)
	{
		m_buffer.append(n);
	}


	public void println(int n)
	{
		print(n);
		println();
	}


	public void print(long n)
	{
		m_buffer.append(n);
	}


	public void println(long n)
	{
		print(n);
		println();
	}


	public void print(float n)
	{
		m_buffer.append(n);
	}


	public void println(float n)
	{
		print(n);
		println();
	}


	public void print(double n)
	{
		m_buffer.append(n);
	}


	public void println(double n)
	{
		print(n);
		println();
	}


	/**
	 * A null array fails at ca.length, unlike print(Object), which writes "null".
	 */
	public void print(char[] ca)
	{
		m_buffer.munge(-1, 0, ca, 0, ca.length);
	}


	public void println(char[] ca)
	{
		print(ca);
		println();
	}


	public void print(Object n)
	{
		m_buffer.append(String.valueOf(n));
	}


	public void println(Object n)
	{
		print(n);
		println();
	}


	/**
	 * Nothing is pushed out here; a partial line waits in m_buffer for the next line end.
	 */
	public synchronized void flush()
	{

	}


	public synchronized void close()
	{
	}


	public boolean checkError()
	{
		return false;
	}


	public void addAgiPrivateListener(AgiPrivateListener pl)	{}


	public void removeAgiPrivateListener(AgiPrivateListener pl)	{}


	/**
	 * The id is ignored, and data must be a String because it is cast before being appended to the
	 * text area.
	 */
	public boolean firePrivateEvent(int id, Object data)
	{
		reallyDoPrintln((String) data);
		return true;
	}


	/**
	 * The event is posted with this stream as its producer.
	 */
	public void postPrivateEvent(int id, Object data)
	{
		AgoPrivateSupport.postPrivateEvent(this, id, data);
	}
}
