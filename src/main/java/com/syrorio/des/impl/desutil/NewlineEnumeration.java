package com.syrorio.des.impl.desutil;

import java.util.Enumeration;

/**
 * Enumerate the lines in a string
 */

public class NewlineEnumeration implements Enumeration
{

   public NewlineEnumeration(String str)
   {
      m_str = str;
      m_length = str.length ();
      if (m_length == 0) {
         m_start = m_end = 0;
         m_lineCount = 0;
      } else {
         // Starting at -1 makes the first nextLine begin at index 0 after the pre-increment.
         m_start = m_end = -1;
      }
   }

   //-------------------------------------------------
   // implement Enumeration methods
   //-------------------------------------------------
   
   /**
    * Get next line without the newline
    */ 
   public String nextLine()
   {
      char ch;
      
      // Skips the newline that ended the previous line; after \r\n the end has already moved onto
      // the \n.
      m_start = ++m_end;
      
      while (m_end < m_length) {
         ch = m_str.charAt(m_end);
         if (ch == '\r' || ch == '\n')
            break;
         ++m_end;
      }
      String retStr = m_str.substring(m_start, m_end);
      // Makes \r\n count as one break, so "a\r\nb" gives "a" and "b" rather than an empty line
      // between them.
      if (m_end + 1 < m_length && m_str.charAt(m_end) == '\r' && m_str.charAt(m_end+1) == '\n') {
         ++m_end; // end char is \r but we want to be on the \n
      }
      
      return retStr;
   }

   public Object nextElement() { return nextLine(); }
   
   public boolean hasMoreElements() { return hasMoreLines(); }
   
   /**
    * Does the last line return by nextLine end in a newline
    */
   public boolean currentLineHasNewline() { 
      return (m_end < m_length && m_str.charAt(m_end) == '\n'); 
   }   
   
   /**
    * Is there more lines 
    */
   public boolean hasMoreLines() 
   {
      // Uses length minus one, so a single trailing newline does not yield an extra empty line.
      return (m_end < m_length - 1);
   }

   /**
    * Get the number of lines in the string
    */ 
   public int getLineCount() 
   { 
      // Counted once and cached; -1 means it is not yet computed, and an empty string is set to 0
      // in the constructor.
      if (m_lineCount == -1) {
         // a trailing newline does not start another line
         int ndx = m_length - 1;
         m_lineCount = 1;
         // Starts below the last character, so a trailing \n is not counted; "a\nb\n" gives 2.
         // Only \n is counted, so lone \r breaks are not.
         while (--ndx >= 0)
            if (m_str.charAt(ndx) == '\n')
               m_lineCount++;
      }
      return m_lineCount;
   }
   
   // Internal data
   
   private String m_str;
   private int m_start;
   private int m_end;
   private int m_length;
   private int m_lineCount = -1;

   public static void main(String[] args)
   {
      NewlineEnumeration enumeration;
      
      // Test empty string
      enumeration = new NewlineEnumeration("");
      System.out.println("Empty string enum has " + enumeration.getLineCount() + " lines");
      while (enumeration.hasMoreElements()) {
         System.out.println("Line text was: <" + enumeration.nextLine() + "> newline ? " + enumeration.currentLineHasNewline());
      }

      // Test string with mixed line endings
      enumeration = new NewlineEnumeration("\r\na\r\nbc\r\n\r\n\nd\nef\r\n\r\n");
      System.out.println("Test string enum has " + enumeration.getLineCount() + " lines");
      while (enumeration.hasMoreElements()) {
         System.out.println("Line text was: <" + enumeration.nextLine() + "> newline ? " + enumeration.currentLineHasNewline());
      }
      
      // Test string with a newline in the middle
      enumeration = new NewlineEnumeration("abc\r\ndef");
      System.out.println("Test string abc<cr><lf> enum has " + enumeration.getLineCount() + " lines");
      while (enumeration.hasMoreElements()) {
         System.out.println("Line text was: <" + enumeration.nextLine() + "> newline ? " + enumeration.currentLineHasNewline());
      }

      // Test string with no newline
      enumeration = new NewlineEnumeration("simple text");
      System.out.println("Simple text enum has " + enumeration.getLineCount() + " lines");
      while (enumeration.hasMoreElements()) {
         System.out.println("Line text was: <" + enumeration.nextLine() + "> newline ? " + enumeration.currentLineHasNewline());
      }
   }
   
}
