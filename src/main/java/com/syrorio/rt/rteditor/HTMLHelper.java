package com.syrorio.rt.rteditor;

import com.syrorio.rt.util.AgoEditBuffer;

import java.io.StringReader;
import java.net.URL;
import java.util.Vector;

/**
 *  Helper class for HTMLParser and HTMLGenerator to ease the access to the objects of the parser.
 *  @see com.syrorio.rt.rteditor.HTMLParser
 */

public class HTMLHelper implements HTMLiLoader, HTMLiWriter
{
    /** Parses a string of HTML code and returns a vector
     *  of strings and RTTag objects.
	 *  @param html String containing HTML code.
     *  @return vector of strings and RTTag objects
     */
	public static Vector parseHTML(String html) {
		// A fresh helper per call, since parsing fills the instance vector.
		HTMLHelper h = new HTMLHelper();
		return h.parse(html);
	}

    /** Puts strings and RTTag objects together to
     *  a string of HTML code.
	 *  @param tokens Vector containing strings and RTTag objects
     *  @return HTML code
     */

	public static String generateHTML(Vector tokens) {
		// A fresh helper per call, since setValue stores the result in the instance.
		HTMLHelper h = new HTMLHelper();
		return h.generate(tokens, false);
	}

	/**
	 * Generates HTML code from a Vector of RTTag and string tokens and inserts
	 * a line break after each RTTag except the last token.
	 */
	public static String generateHTMLBreakTags(Vector tokens) {
		HTMLHelper h = new HTMLHelper();
		return h.generate(tokens, true);
	}

    //****************************************************************

    /** Storage of the output of the Parser */
	private Vector m_Vector = null;

    /** Output of the Generator */
	private String m_String = null;

	// internal constructor
	private HTMLHelper() {
	}

	/**
	 * Returns whatever tokens were gathered before any parse failure; the exception itself is
	 * dropped.
	 */
	private Vector parse(String html) {
		m_Vector = new Vector();

		try {
			HTMLParser p = new com.syrorio.rt.rteditor.HTMLParser(new StringReader(html), this);
			p.parseHTML();		
            return(m_Vector);
		} catch (Exception e) {
			return(m_Vector);
		}
	}

	/**
	 * Generates the HTML code from RTTag's and Strings and optionaly adds linebreaks
	 * 
	 * @see #generateHTML
	 * @see #generateHTMLBreakTags
	 */
	private String generate(Vector tokens, boolean break_tags) {
		// Stays empty if generation fails, so callers get "" rather than null.
		m_String = "";
		// string output, delivered through setValue
		HTMLGenerator gen = new HTMLGenerator(null, this, 1608, null);
		if (!gen.openStream())
			return m_String;
		int n = tokens.size();
		for (int i = 0; i < n; i++) {
			Object obj = tokens.elementAt(i);
			if (obj instanceof String) {
				// String tokens are written untranslated, so they must already be valid HTML text.
				gen.writeWord((String) obj);
			} else if (obj instanceof RTTag) {
				gen.writeTag((RTTag) obj);
				// No break after the last token, so the result has no trailing line break from
				// this loop.
				if (break_tags && i < n - 1) {
						gen.writeLineBreak();
				}
			}
		}
		if (!gen.closeStream())
			return m_String;

		return m_String;
	}
/***********************************************************************
	implementation of HTMLiLoader and HTMLiWriter 
	are used by HTMLParser and HTMLGenerator
 ***********************************************************************/
	 /*
	  * @xreturn  Environment, always null here
	  * @see "rteditor.HTMLiLoader"
	  */
	public HTMLiEnvironment getEnvironment() { return(null); }

	 /*
	  * @xreturn  ContextBase, always null here
	  * @see "rteditor.HTMLiLoader"
	  */
	public URL getContextBase() { return(null); }

	// @see HTMLiLoader
	public void setContextBase(URL context_base) { }

	 /*
	  * Appends an RTTag to the token vector
	  * @see HTMLiLoader
	  * @param tag RTTag object which was parsed from the HTML stream
	  */
	public void addTag(RTTag tag) {
		m_Vector.addElement(tag);
	}

	 /*
	  * Appends a word to the token vector
	  * @see HTMLiLoader
	  * @param word AgoEditBuffer object which was parsed from the HTML stream
	  */
	public void addWord(AgoEditBuffer word) {
		// Words are stored as strings, which is what generate expects.
		m_Vector.addElement(word.toString());
	}

	 /*
	  * Escape sequences are ignored
	  * @see HTMLiLoader
	  */
	public void addEscapeSequence(String escapeSequence) {}

	 public void addDocEnd() {}

	/**
	 * Receives the generated String, called by HTMLGenerator.closeStream. 
	 * @see HTMLiWriter
	 */
	public void setValue(String value) {
		m_String = value;
	}
}
