package com.syrorio.rt.rteditor;

import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.ByteBufferOutputStream;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

// Writes HTML tags and words to a byte stream or a string
public class HTMLGenerator {

	// flag for when to auto break long lines
	public boolean m_AutoBreak = true;							

	/** maximum number of characters per line */
	private static final int maxCharCount = 80;

	/** the writer for this page */
	private HTMLiWriter m_Writer;

	/** the RTPage that implements this page */
	private RTPage m_Page;

	/** the command that controls the output of the stream writer */
	private int m_Command;

	/** the target file or URL of the output */
	private String m_Target;

	/** the byte stream the stream writer writes into (UTF-8) */
	private ByteBufferOutputStream outputStream;
	/**
	 * Only one of these writers is opened, chosen by the command in openStream.
	 */
	private OutputStreamWriter m_OutputStreamWriter;
	private StringWriter m_StringWriter;

	/** The PrintWriter that wraps the output */
	private PrintWriter m_out;

	/** edit buffer used to assemble output */
	private AgoEditBuffer m_eb;

	/** The length of the current line */
	private int currentCharCount;

	/**
	 * The constructor of this class does not open the stream;
	 * call openStream before writing.
	 */
	public HTMLGenerator(RTPage page, HTMLiWriter writer, int command, String target)
	{
		m_Writer	= writer;
		m_Command	= command;
		m_Target	= target;
		m_Page		= page;
		currentCharCount = 0;

		m_out = null;
		outputStream = null;

		m_OutputStreamWriter = null;
		m_StringWriter = null;
		
		// output edit buffer
		m_eb = new AgoEditBuffer();
	}

	/**
	 * OpenStream - opens the stream for a file, url, or string
	 * @return success flag
	 */
	public boolean openStream()
	{
		boolean rc;
		// Commands 1608 and 1612 collect into a string that closeStream hands to setValue; every
		// other command writes bytes.
		if (m_Command == 1608 || m_Command == 1612) {
			rc = openStringWriter();
		} else {
			rc = openStreamWriter();
		}
		return(rc);
	}

	/**
	 * OpenStreamWriter - opens the stream writer
	 * @return success flag
	 */
	public boolean openStreamWriter()
	{
		 outputStream = new ByteBufferOutputStream();
		 try {
			 m_OutputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			// default encoding if UTF-8 not supported
			m_OutputStreamWriter = new OutputStreamWriter(outputStream);
		}
		// Auto-flush is on, but flush is only triggered by println.
		m_out = new PrintWriter(m_OutputStreamWriter, true);
		return true;
	}

	/**
	 * OpenStringWriter - opens the string writer
	 * @return success flag
	 */
	public boolean openStringWriter()
	{
		m_StringWriter = new StringWriter();
		m_out = new PrintWriter(m_StringWriter, true);
		return true;
	}

	/**
	 * CloseStream - closes the stream, which flushes it and notifies the app
	 * @return success flag
	 */
	public boolean closeStream()
	{
		// Must flush before reading outputStream or the string writer, or buffered text is lost.
		m_out.flush();
		m_out.close();
		String URLFile;

		/* "put" contents of an html editor page to a file */
		if (m_Command == 1606) {
			// With no target, the file path comes from the writer's context base URL.
			if (m_Target == null) {
				URL contextBase = m_Writer.getContextBase();
				URLFile = contextBase.getFile();
			} else {
				URLFile = m_Target;
			}
			FileOutputStream file = null;
			try {
				file = new FileOutputStream(URLFile);
				// The file stream is closed after writing, or after a write error.
				file.write(outputStream.toByteArray());
				file.close();
			} catch (IOException e) {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e2) {
					}
				}
				return false;
			}

		/* "set" contents of an html editor page */
		} else if (m_Command == 1608 || m_Command == 1612) {
			// Only reached for string commands, so m_StringWriter was opened by openStream.
			m_Writer.setValue(m_StringWriter.toString());

		/* publish contents to a URL through the environment */
		} else if (m_Command == 1607 || m_Command == 1611) {
			URL contextBase;
			if (m_Target == null) {
				contextBase = m_Writer.getContextBase();
			} else {
				try {
					contextBase = new URL(m_Target);
				} catch (MalformedURLException ex) {
					// The cause is kept on the page's command handler; callers only see false.
					m_Page.m_CommandHandler.m_LastThrowable = ex;
					return false;
				}
			}

			try {
				HTMLiEnvironment environment = m_Writer.getEnvironment();
				// add charset info to mime type 
				if (environment.putResource(m_Page, contextBase, "text/html;charset=utf-8", outputStream)) {
				} else {
					return false;
				}
			} catch (Throwable ex) {
				m_Page.m_CommandHandler.m_LastThrowable = ex;
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes automatically the correct end of line in case of a new line
	 * being necessary.
	 * @param word the character array
	 * @param len the number of characters to write
	 */
	public void writeWord(char word[], int len) {

		// first translate all HTML special characters
		writeTranslatedString(word, len);
		// The break is checked after writing, so a line can pass 80 characters by up to one word
		// before breaking.
		if (currentCharCount > maxCharCount && m_AutoBreak) {
			writeLineBreak();
		}
	}

	public void writeWord(String word) {

		// Untranslated strings do not add to currentCharCount, so only translated words and tags
		// advance the line length.
		writeUntranslatedString(word);
		if (currentCharCount > maxCharCount && m_AutoBreak) {
			writeLineBreak();
		}
	}

	/**
	 * Writes a tag with its properties
	 */
	public void writeTag(RTTag tag) {

		String name = tag.getName();
				
		// The "!" tag holds its whole body in $SGML and gets no closing ">" here.
		if (name.equalsIgnoreCase("!")) {
			writeString("<!");
			writeString(tag.getProperty("$SGML"));
			return;
		}

		if (name.equalsIgnoreCase("!--")) {
			// A comment tag is written as "<!" plus $REMARK plus "-->", so $REMARK is expected to
			// start with "--".
			writeString("<!");
			writeString(tag.getProperty("$REMARK"));
			writeString("-->");
			return;
		}

		writeString("<");
		writeString(name);

		Enumeration props = tag.getProperties();
        String prop;

        while (props.hasMoreElements())
        {
            prop = (String)props.nextElement();

			String value  = tag.getProperty(prop);

			// there are more properties and values used internally -
			// they have the prefix "$"
			if ((prop.startsWith("$") && !prop.equals("$NAME")
				&& !prop.equals("$PROGRAMMABLE"))
				&& !prop.equals("$USEPLUGIN") && !prop.equals("$INCLUDEHTMLEDIT")) {

			} else {
				writeString(" ");
				writeString(prop);

				// An empty or null value writes the attribute name alone, with no "=".
				if ((value != null) && (value.length() != 0)){
					writeString("=");

					// The quoted flag is computed but not used.
					boolean quoted = false;
					int value_len = value.length();
					for (int i = 0; i<value_len; i++) {
						if (value.charAt(i) <= ' ') {
							quoted =true;
							break;
						}
					}
					// the value is always quoted
						writeString("\"");
						writeString(value);
						writeString("\"");
				}
			}
		}

		writeString(">");
		// These tags keep their raw body in a "$"-prefixed property of the same name, which is
		// written followed by the matching closing tag.
		if (name.equalsIgnoreCase("COMMENT")){
			writeString(tag.getProperty("$COMMENT"));
			writeString("</COMMENT>");
		}
		else if (name.equalsIgnoreCase("TEXTAREA")){
			writeString(tag.getProperty("$TEXTAREA"));
			writeString("</TEXTAREA>");
		}
		else if (name.equalsIgnoreCase("SCRIPT")){
			writeString(tag.getProperty("$SCRIPT"));
			writeString("</SCRIPT>");
		}
		else if (name.equalsIgnoreCase("AGCUSTOM")){
			writeString(tag.getProperty("$AGCUSTOM"));
			writeString("</AGCUSTOM>");
		}
		else if (name.equalsIgnoreCase("PLAINTEXT")){
			writeString(tag.getProperty("$PLAINTEXT"));
			writeString("</PLAINTEXT>");
		}
		else if (name.equalsIgnoreCase("TITLE")){
			writeString(tag.getProperty("$TITLE"));
			writeString("</TITLE>");
		}
		else if (name.equalsIgnoreCase("STYLE")){
			writeString(tag.getProperty("$STYLE"));
			writeString("</STYLE>");
		}
		

		// Tags always break after a long line, regardless of m_AutoBreak.
		if (currentCharCount > maxCharCount) {
			writeLineBreak();
		}
	}

	/**
	 * Writes a line break in order to start a new line
	 */
	public void writeLineBreak() {

		m_out.println();
		currentCharCount = 0;
	}

	/**
	 * Writes the correct EOF here
	 */
	public void writeEOF() {

		m_out.println();
		m_out.flush();
	}

	/**
	 * Writes characters to the output stream, translating HTML special characters
	 * @param chars the characters to write
	 * @param len the number of characters to write
	 */
	public void writeTranslatedString(char[] chars, int len) {

		// translate the characters into a buffer first and
		// then output the buffer itself
		m_eb.reset(null);
		// Translation goes through m_eb so the whole result is written and counted at once.
		for (int i = 0; i < len; i++) {
			// avoid translating translated sequences
			if (chars[i] == '&') {
				boolean has_escape = false;
				for (int j = i + 1; j < i+9 && j < len; j++) {
					if (chars[j] == ';') {
						has_escape = true;
						break;
					} else  if (chars[j] == '&') {
						break;
					}
				}
				if (has_escape) {
					m_eb.append(chars[i]);
					continue;
				}
			}
			writeTranslatedChar(chars[i], m_eb);
		}
		// The count uses the escaped length, so "<" adds 4.
		currentCharCount += m_eb.length();
		m_out.write(m_eb.getBuffer(), 0, m_eb.length());
	}

	/**
	 * Writes a String to the output stream
	 * @param string the string to write
	 */
	public void writeUntranslatedString(String string) {
		m_out.write(string);
	}

	/**
	 * writeTranslatedChar - appends the character, escaped if necessary
	 */
	private void writeTranslatedChar(char c, AgoEditBuffer eb) {
		if (c == '&') {
			eb.append("&amp;");
		} else if (c == '<') {
			eb.append("&lt;");
		} else if (c == '>') {
			eb.append("&gt;");
		} else if (c == '\"') {
			eb.append("&quot;");
		} else if (c == (char)160) {
			eb.append("&nbsp;");
		} else if (c < 0x80) {
			eb.append(c);
		} else {
			// set if output should be only written using
			// ASCII - escapes all non-ASCII characters
			// to &#<unicode>;
			if (m_Page != null && m_Page.m_ASCIIEncoding) {
				eb.append("&#");
				// unicode String conversion
				eb.append((int)c);
				eb.append(";");
			} else {
				eb.append(c);
			}
		}
	}

	/**
	 * Writes a character to the output stream
	 * @param c the character to be written
	 */
	public void writeChar(char c) {

		// writeChar does not escape '<', '&' or quotes; callers pass text that is already markup.
		if (c < 0x80) {
			m_out.write(c);
			currentCharCount++;
		} else {
			// escape non-ASCII characters if output should be only written using ASCII
			if (m_Page != null && m_Page.m_ASCIIEncoding) {
				m_eb.reset(null);
				m_eb.append("&#");
				// unicode String conversion
				m_eb.append((int)c);
				m_eb.append(";");
				currentCharCount += m_eb.length();
				m_out.write(m_eb.getBuffer(), 0, m_eb.length());
			} else {
				m_out.write(c);
				currentCharCount++;
			}
		}
	}

	/**
	 * Writes a characters of the string to the output stream
	 * @param string the string to be written
	 */
	public void writeString(String string) {

		// Null strings, such as a missing "$" body property, write nothing.
		if (string == null) {
			return;
		}

		int string_len = string.length();
		for (int i = 0; i<string_len; i++) {
			writeChar(string.charAt(i));
		}
	}

	public void writeRawString(String raw_string) {
		// Raw output bypasses line-length tracking.
		m_out.print(raw_string);
	}


}
