/*
 * Tokenizes HTML text from a Reader into tags, words and escape sequences, and pushes each one
 * into an HTMLiLoader. It also provides static entry points that load a page from a file, a URL or
 * a string. parseHTML calls readNext until the reader runs out. readNext dispatches on the next
 * character to readTag, readAgEscapeSequence or readWord. All of them pull characters through
 * getNextChar, which decodes "&name;" entities, and push back at most one character with
 * ungetChar. m_IsUnescapedChar records whether the last character was a literal '<' or '&' in the
 * source, so a decoded entity never starts a tag. PRE mode, switched on and off by tags, reports
 * whitespace instead of collapsing it and turns line breaks into P tags.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.html.HTML;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoEditBuffer;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.Charset;

/** Simple HTML tokenizer class
 */
public class HTMLParser {

	/**
	 * Chunk size, in chars, used when reading a whole page into memory before parsing.
	 */
	private static final int STREAM_BUFFER_SIZE = 1024;
	/**
	 * Size of matchingString, so any delimiter passed to readDelimitedString must be at most 32
	 * characters long. It is also the mark limit for entity lookahead, which reads at most 16 name
	 * chars plus one terminator.
	 */
	private static final int MAX_DELIMITER_STRING = 32;
	/**
	 * Character that opens and closes an escape sequence, which is passed whole to
	 * addEscapeSequence.
	 */
	private static final int AGESCAPE = 1;
    /**
     * 160 is actual character for non-breaking space
     */
    public static final int NBSP = 160;


	private static final String EMPTY_STRING = "";
	private static final String END_OF_TAG = ">";
	private static final String START_OF_TAG = "<";

	private static final String theTagNameDelimiters = END_OF_TAG;
	private static final String thePropertyNameDelimiters = ">=";
	private static final String thePropertyValueDelimiters = END_OF_TAG;
	private static final String theWordDelimiters = START_OF_TAG;
	private static final String theEscapeCharDelimiters = ";";

	private static final String theRemarkDelimiter = "-->";
	private static final String theCommentDelimiter = "</COMMENT";
	private static final String thePlaintextDelimiter = "</PLAINTEXT";
	private static final String theScriptDelimiter = "</SCRIPT";
	private static final String theTitleDelimiter = "</TITLE";
	private static final String theTextAreaDelimiter = "</TEXTAREA";
	private static final String theAGCustomDelimiter = "</AGCUSTOM";
	private static final String theStyleDelimiter = "</STYLE";

	/**
	 * Sentinel meaning no character is pushed back; it is also the failure result of entity
	 * translation.
	 */
	private static final char NO_CHARACTER = (char) 0xffff;

	private static final char MAXLEN_ESCAPE_CODE = 16;
	private HTMLiLoader m_loader;
	private Reader m_in;
	/**
	 * One-character pushback; a second ungetChar before the next read overwrites the first.
	 */
	private char m_ungottenChar;
	private boolean m_isEofValid;
	/**
	 * Shared scratch buffer, reset for each token; addWord receives this same object, so a loader
	 * that keeps the text must copy it.
	 */
	private AgoEditBuffer m_tokenBuffer;
	private AgoEditBuffer m_escapeBuffer;
	private char [] matchingString;
	/**
	 * Preformatted mode: spaces, tabs and newlines are reported one by one instead of being
	 * skipped.
	 */
	private boolean m_PRE;
	/**
	 * True only when the last character read was a literal '<' or '&' from the source; false for
	 * decoded entities and ordinary characters. Only a true '<' starts a tag.
	 */
	private boolean m_IsUnescapedChar;
	private boolean m_ungottenIsUnescapedChar;

	public HTMLParser(Reader reader, HTMLiLoader loader) throws IOException	{
		m_tokenBuffer = new AgoEditBuffer();
		m_escapeBuffer = new AgoEditBuffer();
		matchingString = new char[MAX_DELIMITER_STRING];
		m_PRE = false;
		m_IsUnescapedChar = false;
		m_ungottenIsUnescapedChar = false;
		m_loader = loader;
		m_in = reader;
    }

	/**
	 * Parsing stops only through EOFException. The result is false only when input ended inside a
	 * tag, because readNext clears m_isEofValid just before readTag. Other I/O errors propagate to
	 * the caller.
	 */
	boolean parseHTML()
		throws Exception
	{
		// Drops any pushback left over from an earlier run.
		m_ungottenChar = NO_CHARACTER;

		try	{
			while(readNext())
				;

			return true;
		}
		catch(EOFException eofexception)
			{}

		if(!m_isEofValid)
			System.out.println("The page ends prematurely - check encoding format!!!");

		return m_isEofValid;
    }

	private boolean readNext()
		throws IOException
	{
		char c1 = 0;
		m_isEofValid = true;
		// Outside PRE, a leading space becomes one single-space word and the rest of the
		// whitespace run is dropped; a run starting with any other whitespace is skipped silently.
		// For example, "  \n x" yields " " and then x, while "\n x" yields only x.
		if(!m_PRE)
		{
			c1 = getNextChar();
			if(c1 == ' ') {
				m_tokenBuffer.reset(null);
				m_tokenBuffer.append(c1);
				m_loader.addWord(m_tokenBuffer);
				skipWhiteSpace();
				return true;
			}
			ungetChar(c1);
			skipWhiteSpace();
		}
		c1 = getNextChar();
		if(m_PRE)
		{
			// In PRE, each space or tab is its own word, a newline becomes a P tag and a carriage
			// return is dropped, so "a\r\nb" gives a, P, b.
			if(c1 == ' ' || c1 == '\t')
			{
				m_tokenBuffer.reset(null);
				m_tokenBuffer.append(' ');
				m_loader.addWord(m_tokenBuffer);
				return true;
			}
			if(c1 == '\n')
			{
				RTTag rttag1 = new RTTag();
				rttag1.setName("P");
				m_loader.addTag(rttag1);
				return true;
			}
			if(c1 == '\r')
				return true;
		}
		// An escaped "&lt;" decodes to '<' but leaves this flag false, so it is read as text, not
		// a tag.
		if(c1 == '<' && m_IsUnescapedChar) {
			m_isEofValid = false;
			readTag();
		} else
		if (c1 == AGESCAPE) {
			// Everything up to the next AGESCAPE forms one escape sequence.
			readAgEscapeSequence();
        } else {
			ungetChar(c1);
			readWord();
			if(!m_PRE)
				skipWhiteSpace();
		}
		return true;
    }

	/**
	 * Collects characters through getNextChar, so entities inside are decoded. If input ends
	 * before the closing AGESCAPE, EOFException is thrown and nothing is added.
	 */
	private void readAgEscapeSequence()
		throws IOException
	{
		AgoEditBuffer buff = new AgoEditBuffer();

		char c = getNextChar();
		while(c != AGESCAPE)
		{
			buff.append(c);
			c = getNextChar();
		}

		m_loader.addEscapeSequence(buff.toString());
	}

	/**
	 * Called after '<'. "<!" starts a remark or SGML declaration. Otherwise the name is read up to
	 * whitespace or '>' and uppercased, and properties are read until readTagProperty finds no
	 * name.
	 */
	private void readTag()
		throws IOException
	{
		RTTag rttag = new RTTag();
		char c1 = getNextChar();
		if(c1 == '!')
		{
			readRemarkTag(rttag);
			m_loader.addTag(rttag);
			return;
		}
		ungetChar(c1);
		skipWhiteSpace();
		rttag.setName(readTokenUpperCase(theTagNameDelimiters));
		skipWhiteSpace();
		while(readTagProperty(rttag))
			skipWhiteSpace();
		skipWhiteSpace();
		// Consumes the character that ends the tag, normally '>'.
		c1 = getNextChar();
		int i = rttag.getTagCode();
		// For each code handled below, the content after the tag is taken raw up to the closing
		// delimiter and stored as a "$..." property. A second read then stores the rest of the
		// closing tag, up to '>', under "$UNUSED".
		switch(i)
		{
		case 19:
			readSpecialTag(rttag, "$TITLE", theTitleDelimiter);
			readSpecialTag(rttag, "$UNUSED", theTagNameDelimiters);
			break;

		case 25:
			readSpecialTag(rttag, "$STYLE", theStyleDelimiter);
			readSpecialTag(rttag, "$UNUSED", theTagNameDelimiters);
			break;

		case 2039:
			readSpecialTag(rttag, "$PLAINTEXT", thePlaintextDelimiter);
			readSpecialTag(rttag, "$UNUSED", theTagNameDelimiters);
			break;

		case 2041:
			// These two codes switch PRE mode on and off, which changes how readNext treats
			// whitespace.
			m_PRE = true;
			break;

		case 2042:
			m_PRE = false;
			break;

		case 5017:
			readSpecialTag(rttag, "$TEXTAREA", theTextAreaDelimiter);
			readSpecialTag(rttag, "$UNUSED", theTagNameDelimiters);
			break;

		case 7003:
			readSpecialTag(rttag, "$COMMENT", theCommentDelimiter);
			readSpecialTag(rttag, "$UNUSED", theTagNameDelimiters);
			break;

		case 7005:
			readSpecialTag(rttag, "$SCRIPT", theScriptDelimiter);
			readSpecialTag(rttag, "$UNUSED", theTagNameDelimiters);
			break;

		case 7011:
			readSpecialTag(rttag, "$AGCUSTOM", theAGCustomDelimiter);
			readSpecialTag(rttag, "$UNUSED", theTagNameDelimiters);
			break;
		}
		m_loader.addTag(rttag);
    }

	private void readWord()
		throws IOException
	{
		m_tokenBuffer.reset(null);
		try	{
			// A word runs up to whitespace or an unescaped '<', so a decoded "&lt;" stays inside
			// the word.
			readToken(m_tokenBuffer, theWordDelimiters);
			char c = getNextChar();
			ungetChar(c);

			// Outside PRE, a trailing space or line break is folded into the word as one space, except
			// before a tag right after a line break.
			if (!m_PRE && c == ' ')  {
				m_tokenBuffer.append(" ");
				getNextChar();
			} else if(!m_PRE && (c == '\n' || c == '\r')) {
				c = getNextChar();
				while(c == '\n' || c == '\r')
				{
					c = getNextChar();
				}
				ungetChar(c);
				if(c == ' ') {
					m_tokenBuffer.append(" ");
					getNextChar();
				}
				else if(c != '<' || !m_IsUnescapedChar)
					m_tokenBuffer.append(" ");
			}

			m_loader.addWord(m_tokenBuffer);
		}
		catch(IOException ioe)
		{
			// When input ends, the partial word is still delivered before the exception ends
			// parsing.
			if(m_tokenBuffer.length() > 0)
				m_loader.addWord(m_tokenBuffer);
			throw ioe;
		}
		return;
	}

	/**
	 * Reads one NAME or NAME=value pair; names are uppercased and end at whitespace, '>' or '='. A
	 * name without '=' gets an empty value, so "<td nowrap width=5>" gives NOWRAP "" and WIDTH
	 * "5". Returns false at '>', where the name is empty.
	 */
	private boolean readTagProperty(RTTag rttag)
		throws IOException
	{
		String s = readTokenUpperCase(thePropertyNameDelimiters);
		if("".equals(s))
			return false;
		skipWhiteSpace();
		char c1 = getNextChar();
		String s1;
		if(c1 == '=')
		{
			s1 = readStringToken(thePropertyNameDelimiters);
		}
		else
		{
			ungetChar(c1);
			s1 = "";
		}
		rttag.setProperty(s, s1);
		return true;
	}

	/**
	 * After "<!", a '-' marks a remark read up to "-->"; anything else marks a declaration read up
	 * to '>'. The peeked char is pushed back so it stays in the stored text: "<!-- x -->" stores
	 * "-- x " as $REMARK.
	 */
	private void readRemarkTag(RTTag rttag)
		throws IOException
	{
		char c = getNextChar();
		ungetChar(c);
		if(c != '-')
		{
			rttag.setName("!");
			readSpecialTag(rttag, "$SGML", theTagNameDelimiters);
		} else
		{
			rttag.setName("!--");
			readSpecialTag(rttag, "$REMARK", theRemarkDelimiter);
		}
	}

	private void readSpecialTag(RTTag rttag, String s, String s1)
		throws IOException
	{
		String s2 = readDelimitedString(s1);
		rttag.setProperty(s, s2);
	}

	/**
	 * Reads until the text ends with the delimiter, compared case-insensitively, and returns the
	 * text without it. The full comparison runs only when a char matches the delimiter's last
	 * char. For example, "a<b</script" with "</SCRIPT" returns "a<b". The buffer used is
	 * m_tokenBuffer, and input ending before the delimiter throws.
	 */
	private String readDelimitedString(String s)
		throws IOException
	{
        int i = s.length();
		AgoEditBuffer ed = m_tokenBuffer;
		for(int i1 = 0; i1 < i; i1++)
			matchingString[i1] = Character.toUpperCase(s.charAt(i1));

		char c1 = matchingString[i - 1];
		ed.reset(null);
		while(true)
		{
			char c = getNextChar();
			ed.append(c);
			if(Character.toUpperCase(c) != c1)
				continue;
			if(i == 1)
				return ed.toString();
			int i2 = ed.length() - i;
			if(i2 >= 0)
			{
				boolean flag = true;
				for(int j = 0; flag && j < i; j++)
					flag = matchingString[j] == Character.toUpperCase(ed.charAt(i2 + j));

				if(flag)
					break;
			}
		}
		ed.setLength(ed.length() - i);
		return ed.toString();
	}

	private boolean isWhiteSpace(char c)
	{
		return c == ' ' || c == '\r' || c == '\n' || c == '\t';
	}

	/**
	 * Leaves the first non-whitespace char pushed back for the next read.
	 */
	private void skipWhiteSpace()
		throws IOException
	{
		char c;
		do
			c = getNextChar();
		while(isWhiteSpace(c));
		ungetChar(c);
	}

	/**
	 * A value starting with '"' is read raw up to the next '"', so it may contain spaces, '>' or
	 * '='; only '&' goes back through getNextChar. Any other value ends at whitespace, '>' or '='.
	 */
	private String readStringToken(String s)
		throws IOException
	{
		char c1 = getNextChar();
		if(c1 != '"')
		{
			ungetChar(c1);
			return readToken(s);
		}
		m_tokenBuffer.reset(null);
		do
		{
			c1 = getNextCharRaw();
			if(c1 == '"')
				break;
			if(c1 == '&')
			{
				ungetChar(c1);
				c1 = getNextChar();
			}
			m_tokenBuffer.append(c1);
		} while(true);
		return m_tokenBuffer.toString();
	}

	/**
	 * If input ends mid-token, returns the text read so far; throws only when nothing was read.
	 */
	private String readToken(String s)
		throws IOException
	{
		m_tokenBuffer.reset(null);
		try
		{
			readToken(m_tokenBuffer, s);
		}
		catch(IOException ioe)
		{
			if(m_tokenBuffer.length() > 0)
				return m_tokenBuffer.toString();
			else
				throw ioe;
		}
		return m_tokenBuffer.toString();
	}

	/**
	 * Unlike readToken(String), lets end of input propagate even when part of a token was read.
	 */
	private String readTokenUpperCase(String s)
		throws IOException
	{
		m_tokenBuffer.reset(null);
		readToken(m_tokenBuffer, s);
		int i = m_tokenBuffer.length();

		for(int j = 0; j < i; j++)
			m_tokenBuffer.setCharAt(j, Character.toUpperCase(m_tokenBuffer
					.charAt(j)));

		return m_tokenBuffer.toString();
	}

	/**
	 * Stops before whitespace, before any delimiter other than '<', or before '<' only when it is
	 * unescaped. The stopping char is pushed back for the caller.
	 */
	private void readToken(AgoEditBuffer bu, String delim)
		throws IOException
	{
		do
		{
			char c = getNextChar();
			if(isWhiteSpace(c) || delim.indexOf(c) >= 0 && c != '<' ||
				delim.indexOf(c) >= 0 && c == '<' && m_IsUnescapedChar)
			{
				ungetChar(c);
				return;
			}
			bu.append(c);
		} while(true);
	}

	/**
	 * Returns a pushed-back char first, restoring its saved flag; otherwise reads a raw char, and
	 * a raw '<' or '&' sets m_IsUnescapedChar.
	 */
	private char getNextChar()
		throws IOException
	{
		char c;
		if(m_ungottenChar != NO_CHARACTER)
		{
			c = m_ungottenChar;
			m_IsUnescapedChar = m_ungottenIsUnescapedChar;
			m_ungottenChar = NO_CHARACTER;
		} else {
			c = getNextCharRaw();
			if (c == '<') {
				m_IsUnescapedChar = true;
				return c;
			}
			if (c == '&') {
				m_IsUnescapedChar = true;
			} else {
				m_IsUnescapedChar = false;
			}
		}

		// Try to translate an "&name;" entity; on failure rewind and return a literal '&'
		if(c == '&' && m_IsUnescapedChar)
		{
			m_IsUnescapedChar = false;
			// Marks the stream right after '&' so a failed lookup rereads the name as plain text.
			// The lookahead is at most 17 chars, inside the 32-char mark limit.
			m_in.mark(MAX_DELIMITER_STRING);
			m_escapeBuffer.reset(null);
			// Reads the name until whitespace, '<', ';' or 16 chars. For example, "&amp;" collects
			// "amp" and stops at ';', while "& b" stops at the space, resets, and returns a
			// literal '&'.
			int i = 0;
			do
			{
				if(i >= MAXLEN_ESCAPE_CODE)
					break;

				c = getNextCharRaw();
				if(isWhiteSpace(c) || c == '<' ||
						theEscapeCharDelimiters.indexOf(c) >= 0)
					break;
				m_escapeBuffer.append(c);
				i++;
			} while(true);
			if(c != ';')
			{
				c = '&';
				m_in.reset();
				m_ungottenChar = NO_CHARACTER;
				return c;
			}

			// An empty name, as in "&;", or one that does not translate, falls back to a literal
			// '&' in the same way.
			String escape_string = m_escapeBuffer.toString();
			if (escape_string == null)
				c = NO_CHARACTER;
			else
			if (escape_string.length() == 0)
				c = NO_CHARACTER;
			else
				c = HTML.translateEscapeSequence(m_escapeBuffer.toString());

			if(c == NO_CHARACTER)
			{
				c = '&';
				m_in.reset();
				m_ungottenChar = NO_CHARACTER;
				return c;
			}
		}
		// A decoded entity returns with m_IsUnescapedChar false, so "&lt;" never opens a tag.
		m_ungottenChar = NO_CHARACTER;
		return c;
	}

	/**
	 * Saves the char's flag along with it and clears the current flag until the char is reread.
	 */
	private void ungetChar(char ch)
	{
		m_ungottenChar = ch;
		m_ungottenIsUnescapedChar = m_IsUnescapedChar;
		m_IsUnescapedChar = false;
	}

	/**
	 * Skips entity decoding. A char read from the stream leaves m_IsUnescapedChar unchanged, and
	 * end of input throws EOFException.
	 */
	private char getNextCharRaw()
		throws IOException
	{
		if(m_ungottenChar != NO_CHARACTER)
		{
			char c1 = m_ungottenChar;
			m_IsUnescapedChar = m_ungottenIsUnescapedChar;
			m_ungottenChar = NO_CHARACTER;
			return c1;
		}
		int i2 = m_in.read();
		if(i2 == -1)
			throw new EOFException();
		else
			return (char) i2;
    }

	/**
	 * 1602 loads a file path, 1603 a URL and 1604 an HTML string, and value must have the matching
	 * type. Any other command returns false.
	 */
	static boolean loadPage(int command, RTPage editor, Object value, RTPageLoader loader)
	{
		switch(command)
		{
		case 1602:
		    return loadFromFile(editor, (String) value, loader);

		case 1603:
		    return loadFromURL(editor, (URL) value, loader);

		case 1604:
		    return loadFromHTMLString(editor, (String) value, loader, null);
		}

		return false;
	}

	/**
	 * Sets the context base to url and first decodes strictly as UTF-8, where malformed bytes
	 * raise an error; after any failure it retries with the platform default charset. If both
	 * attempts fail, the earlier base is restored and the first exception is recorded in
	 * m_LastThrowable. On success the base stays at url.
	 */
	private static boolean loadFromURL(RTPage editor, URL url,
										 HTMLiLoader loader)
	{
		URL url_save = loader.getContextBase();
		editor.m_CommandHandler.m_LastThrowable = null;

		try 	{
			loader.setContextBase(url);
			return loadFromStream(url, loader, editor, "UTF-8");
		}
		catch(Exception ex) {
			try	{
				return loadFromStream(url, loader, editor, null);
			}
			catch(Exception excpt)	{
				loader.setContextBase(url_save);
				AGC.printStackTrace(ex);
				editor.m_CommandHandler.m_LastThrowable = ex;
			}
		}
		return false;
	}

	/**
	 * A file that is missing or unreadable returns false without recording an error; otherwise its
	 * absolute path becomes a file URL and is loaded through loadFromURL.
	 */
	private static boolean loadFromFile(RTPage editor, String filename,
											    HTMLiLoader loader)
	{
		editor.m_CommandHandler.m_LastThrowable = null;

		try	{
			File f = new File(filename);
			if(!f.canRead())
				return false;
			String abs_file_path = f.getAbsolutePath();
			URL url = new URL("file", "", abs_file_path);
			return loadFromURL(editor, url, loader);
		}
		catch(Exception ex) {
			AGC.printStackTrace(ex);
			editor.m_CommandHandler.m_LastThrowable = ex;
		}
		return false;
	}

	/**
	 * A null url keeps the loader's current base. addDocEnd is sent even when parseHTML returns
	 * false, and any Throwable restores the base and is recorded.
	 */
	private static boolean loadFromHTMLString(RTPage editor, String htmlstring,
										  	  HTMLiLoader loader, URL url)
	{
		URL url_save = loader.getContextBase();
		editor.m_CommandHandler.m_LastThrowable = null;

		try 	{
			if (url!=null)
			    loader.setContextBase(url);
			StringReader string_reader = new StringReader(htmlstring);

			HTMLParser parser = new HTMLParser(string_reader, loader);
            boolean bRet = parser.parseHTML();
			loader.addDocEnd();
			string_reader.close();
            return bRet;
		}
		catch(Throwable ex) {
			loader.setContextBase(url_save);
			AGC.printStackTrace(ex);
			editor.m_CommandHandler.m_LastThrowable = ex;
		}
		return false;
	}

	/**
	 * Opens the resource through the loader's environment; the stream is closed in finally even
	 * when decoding or parsing throws.
	 */
	private static boolean loadFromStream(URL url, HTMLiLoader loader,
												  RTPage editor, String encoding)

		throws Exception
	{
		HTMLiEnvironment hte = loader.getEnvironment();
		InputStream url_stream = hte.getResource(editor, url);

		InputStreamReader isr;
		if (encoding != null)
			isr = new InputStreamReader(url_stream, Charset.forName(encoding).newDecoder());
		else
			isr = new InputStreamReader(url_stream);

        BufferedReader br = new BufferedReader(isr);

		boolean ans = false;
		try	{
			// The whole page is decoded before parsing, so a failed read adds nothing to the loader.
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[STREAM_BUFFER_SIZE];
			int n;
			while((n = br.read(buf)) != -1)
				sb.append(buf, 0, n);
			// StringReader supports the mark/reset that getNextChar's entity lookahead relies on.
			HTMLParser parser = new HTMLParser(new StringReader(sb.toString()), loader);
			ans = parser.parseHTML();
			loader.addDocEnd();
		}
		finally	{
			url_stream.close();
		}
		return ans;
	}
}
