package com.syrorio.srv.html;

import com.syrorio.rt.util.CharBuffer;

/**
 * Builds a simple HTML page: a title, then HTML text appended piece by piece.
 */
public class HtmlGenerator {
	private CharBuffer m_buffer = new CharBuffer();
	private boolean m_closed = false;

	public HtmlGenerator(String title) {
		// The title is escaped once and used both as the page title and as the heading.
		String t = escape(title);
		m_buffer.append("<html><head><title>" + t + "</title></head>\n<body>\n<h1>" + t + "</h1>\n");
	}

	/** Appends HTML text to the body. */
	public void append(String html) {
		// Not escaped: text from outside must go through escape before it is appended.
		m_buffer.append(html);
	}

	/** The whole page; the page is closed on the first call. */
	public CharBuffer getCharBuffer() {
		// The closing tags are added only once, so text appended after this call ends up after
		// them.
		if (!m_closed) {
			m_buffer.append("\n</body></html>\n");
			m_closed = true;
		}
		return m_buffer;
	}

	/** Quotes the characters HTML gives a meaning to. */
	public static String escape(String s) {
		// A null string gives empty text. Single quotes are left as they are.
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
