package com.syrorio.des.impl.desutil;

import com.syrorio.des.impl.build.BuilderListener;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoException;

import java.io.CharArrayWriter;
import java.io.OutputStream;
import java.io.PrintWriter;

/** 
 * The <code>MessageHandler</code> class provides an easy way to
 * provide text with embedded newlines to a PrintWriter.
 * It also copies output to out and/or log in addition to
 * putting it into a local buffer.
 * <p>
 * The buffered content can be retrieved as a String, using the
 * {@link #getContent()} call.
 *
 */
public class MessageHandler implements BuilderListener, AgiMessageDisplay
{
	/**
	 * No arguments constructor. Data is only kept in the local buffer.
	 */
	public MessageHandler () 
	{
		// Passing null writers keeps output only in the in-memory buffer.
		this ((PrintWriter)null, (PrintWriter)null);
	}
	
	/**
	 * Constructor that saves data to <code>OutputStreams</code>.
	 * 
	 * @param out         Data goes here
	 * @param log         Data goes here too
	 */
   public MessageHandler (OutputStream out, OutputStream log)
   {
		// Both writers auto-flush on println.
		this (new PrintWriter (out, true), new PrintWriter (log, true));
   }


	/**
	 * Constructor that saves data to <code>PrintWriters</code>.
	 * 
	 * @param out         Data goes here
	 * @param log         Data goes here too
	 */
   public MessageHandler (PrintWriter out, PrintWriter log)
   {
      m_out = out;
      m_log = log;
   }

	/**
	 * Forces any output that is stored in memory to be written
	 * out immediately. Even if one is tracking the internal message
	 * buffer, it is still useful to call this method in case some
	 * data is written out ahead of time.
	 */
   public void flush ()
   {
      // The buffer writer is flushed first so getContent sees everything written so far.
      m_bout.flush ();
      if (m_out != null)
         m_out.flush ();
      if (m_log != null)
         m_log.flush ();
   }

   /**
    * Display a message that is informational and likely just to be displayed
    * to the user.
    * @param message the message
    */
   public void displayBuildStatus(String message)
   {
      displayMessage (message);
   }
   
   /**
    * Announces that the build is done. This is a no-op and exists
    * just to meet the specification of the build listener.
    */
   public void buildDone()
   {}

	/**
	 * Displays an "important" message to the user, such as
	 * an message embedded in the design.
	 * @param message        The string to be shown
	 */
   public void displayMessage (String message)
   {
      NewlineEnumeration enumeration;
      String line;

		// The message is split on \r, \n or \r\n, and each piece is written as its own line to
		// every destination.
		enumeration = new NewlineEnumeration (message);
		while (enumeration.hasMoreLines ()) {
			line = enumeration.nextLine ();
			m_bout.println (line);
			if (m_out != null) {
				m_out.println (line);
			}
			if (m_log != null) {
				m_log.println (line);
			}
		}
   }

   public void displayError (String msg)
   {
      displayMessage ("Error: " + msg);
      // The count goes up once per call, however many lines the message has.
      m_errorCount++;
   }

   public void displayError (Throwable e, String message)
   {
      // The stack trace goes only to the log, not to the buffer or out.
      displayError (message + "\n\n" + AgoException.getExceptionMessage (e));
      if (m_log != null) {
			e.printStackTrace (m_log);
      }
   }

   public void displayError (Throwable e)
   {
      displayError (AgoException.getExceptionMessage (e));
      if (m_log != null) {
			e.printStackTrace (m_log);
      }
   }

   public void displayWarning(String msg)
   {
      displayMessage ("Warning: " + msg);
      m_warningCount++;
   }

   public void displayWarning(Throwable e, String message)
   {
      displayWarning (message + "\n\n" + AgoException.getExceptionMessage (e));
      if (m_log != null) {
			e.printStackTrace (m_log);
      }
   }

   public void displayWarning(Throwable e)
   {
      displayWarning (AgoException.getExceptionMessage (e));
      if (m_log != null) {
			e.printStackTrace (m_log);
      }
   }

   public void displayStatus(String message)
   {
      displayMessage (message);
   }

   /**
	 * While tracking errors and warnings, reset the counters to zero
	 */
   public void resetErrorWarningCounts ()
   {
		// Leaves the buffered text in place; reset clears both.
		m_warningCount = 0;
		m_errorCount = 0;
   }

   /**
	 * Get the current number of errors displayed to the user.
	 * <p>
	 * Only one warning (or error) is displayed through each call
	 * to {@link #displayError}.  In this way, the number of
	 * errors will be the number of calls to {@link #displayError}.
	 */
   public int getErrorCount ()
   {
      return m_errorCount;
   }

   /**
	 * Same notion as {@link #getErrorCount} method.
	 */
   public int getWarningCount ()
   {
      return m_warningCount;
   }

	/**
	 * Clears the buffer. Also called by {@link #reset} 
	 */
	public void resetBuffer ()
	{
		// Clears only the buffer; out and log already received their output.
		m_buf.reset(); 
	}
	
	/**
	 * Resets the buffer, sets the number of errors back to zero
	 */
	public void reset ()
	{
		resetBuffer ();
		resetErrorWarningCounts ();
	}

	/**
	 *  Returns the total contents of this object to the caller.
	 */
	public String  getContent ()
	{
      // If you don't flush, you might not have everything

		m_bout.flush ();
		return m_buf.toString ();
	}

   private CharArrayWriter  m_buf = new CharArrayWriter ();
   private PrintWriter      m_bout;
   private PrintWriter      m_out;
   private PrintWriter      m_log;
   private int              m_warningCount;
   private int              m_errorCount;
   
   {
      // Runs before any constructor body, so m_bout is ready even when the constructor delegates
      // with this(...).
      m_bout = new PrintWriter (m_buf);
   }
}
