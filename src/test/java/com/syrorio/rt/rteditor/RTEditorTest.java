/*
 * Tests RTEditor with no window. Each test sends commands through run, which queues them with
 * doCommand and asserts that waitForCommand reports success. The test then reads the HTML that
 * getContent writes back. body() cuts that output down to the BODY element, so the assertions
 * match the writer's uppercase tags, its quoted attributes and its spacing. A new editor is built
 * before every test, so no content, selection or undo history passes from one test to the next.
 * Two tests go below the command layer: one checks the page's line layout and one checks RTList
 * removal.
 */
package com.syrorio.rt.rteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.rtcontrol.RTRunModeEnvironment;

import org.junit.Before;
import org.junit.Test;

/** The rich-text editor: load HTML, format through doCommand, read the HTML back. */
public class RTEditorTest {

	private RTEditor m_editor;

	@Before
	public void createEditor() {
		m_editor = new RTEditor(null, new RTRunModeEnvironment(), false);
	}

	private void run(int code, int arg1, int arg2, Object arg) {
		// waitForCommand takes the handle that doCommand returns, so each command has finished
		// before the next one is sent or the content is read. A false result fails the test at
		// once.
		assertTrue(m_editor.waitForCommand(m_editor.doCommand(code, arg1, arg2, arg)));
	}

	private String body() {
		String html = m_editor.getContent(false);
		// The cut runs from "<BODY" up to, but not including, "</BODY>", so the opening tag keeps
		// its attributes. Newlines become spaces, which is why the expected strings put one space
		// between block tags. If either marker is missing, indexOf returns -1 and substring
		// throws.
		return html.substring(html.indexOf("<BODY"), html.indexOf("</BODY>")).replace('\n', ' ');
	}

	@Test
	public void boldUndoAndText() {
		run(RTCommand.SET_HTML, 0, 0, "<p>Hello world</p>");
		run(RTCommand.GOTO_PAGE_BEGIN, 0, 0, null);
		// From the page start, the selection runs to the start of the next word. It covers "Hello
		// " with its trailing space, which is why the bold wraps "<B>Hello </B>".
		run(RTCommand.SELECTTO_NEXT_WORD_BEGIN, 0, 0, null);
		run(RTCommand.TOGGLE_BOLD, 0, 0, null);
		assertTrue(body(), body().contains("<P><B>Hello </B>world"));
		// A single UNDO reverses the whole bold toggle and leaves the plain paragraph.
		run(RTCommand.UNDO, 0, 0, null);
		assertTrue(body(), body().contains("<P>Hello world"));
		// getContent(true) returns the plain text with no markup, and trim drops the whitespace
		// around it.
		assertEquals("Hello world", m_editor.getContent(true).trim());
	}

	@Test
	public void findReplaceAndLists() {
		run(RTCommand.SET_HTML, 0, 0, "<p>one two</p><p>two three</p>");
		RTSearchInfo search = new RTSearchInfo();
		search.m_SearchString = "two";
		search.m_ReplaceString = "2";
		// One REPLACE_ALL replaces "two" in both paragraphs.
		run(RTCommand.REPLACE_ALL, 0, 0, search);
		run(RTCommand.SET_BULLETLIST, 0, 0, null);
		// The expected text shows that the bullet list takes in only the second paragraph, while
		// the first stays a P.
		assertTrue(body(), body().contains("<P>one 2 <UL TYPE=disc> <LI>2 three </UL>"));
	}

	@Test
	public void colorsAreWrittenAsHex() {
		// The input mixes named colors (navy, red) with a lowercase hex value. The writer must
		// turn all three into quoted uppercase "#RRGGBB" values.
		run(RTCommand.SET_HTML, 0, 0, "<body bgcolor=navy text=\"#00ff00\"><font color=red>x</font></body>");
		String body = body();
		assertTrue(body, body.contains("BGCOLOR=\"#000080\""));
		assertTrue(body, body.contains("TEXT=\"#00FF00\""));
		assertTrue(body, body.contains("<FONT COLOR=\"#FF0000\">x</FONT>"));
	}

	@Test
	public void nestedHtmlRoundTrips() {
		run(RTCommand.SET_HTML, 0, 0, "<p>Go <a href=\"x.html\">here</a></p><ul><li>one<ul><li><b>two</b></li></ul></li></ul>"
			+ "<table border=1><tr><td>c1</td><td><b>c2</b></td></tr></table>");
		String first = body();
		assertTrue(first, first.contains("<P>Go <A HREF=\"x.html\">here</A> <UL TYPE=disc> <LI>one <UL TYPE=disc> <LI><B>two</B> </UL> </UL>"));
		assertTrue(first, first.contains("<TR> <TD VALIGN=TOP> <P>c1</TD> <TD VALIGN=TOP> <P><B>c2</B></TD> </TR> </TABLE>"));
		// The editor's own full output is fed back in. With runs of spaces collapsed, the second
		// pass must write exactly the same body as the first.
		run(RTCommand.SET_HTML, 0, 0, m_editor.getContent(false));
		assertEquals(first.replaceAll(" +", " "), body().replaceAll(" +", " "));
	}

	@Test
	public void logicalTagsCloseInReverseOrder() {
		run(RTCommand.SET_HTML, 0, 0, "<p><em><strong><code>x</code></strong></em> y</p>");
		// The expected markup closes the three nested logical tags innermost first, the reverse of
		// their opening order.
		assertTrue(body(), body().contains("<P><EM><STRONG><CODE>x</CODE></STRONG></EM> y"));
	}

	@Test
	public void spanStyleKeepsQuotedFontAndSpacedValues() {
		run(RTCommand.SET_HTML, 0, 0, "<p><span style=\"font-family:'Brush Script MT', arial; font-size: 12pt\">x</span></p>");
		// The quoted family name with its comma survives. The space after "font-size:" is dropped,
		// and each declaration ends with a semicolon.
		assertTrue(body(), body().contains("STYLE=\"font-family:'Brush Script MT', arial;font-size:12pt;\">x</SPAN>"));
	}

	@Test
	public void preKeepsRunsOfSpaces() {
		run(RTCommand.SET_HTML, 0, 0, "<pre>a  b</pre>");
		// Both spaces must stay inside PRE. body() only turns newlines into spaces, so it does not
		// alter runs of spaces.
		assertTrue(body(), body().contains("<PRE>a  b</PRE>"));
	}

	@Test
	public void oversizeWordLineHoldsItsDescent() {
		run(RTCommand.SET_HTML, 0, 0, "<p>Hello world</p>");
		// The test reads the line after the first one in the top-level block's line list, which is
		// the first list's next element.
		RTLine line = (RTLine) m_editor.getPage().m_ToplevelBlock.m_TextLines.first.next;
		assertEquals(RTLine.OVERSIZE, line.m_Type);
		// For an OVERSIZE line, the height must be the first unit's height plus the combined line
		// spacing plus that unit's descent.
		assertEquals(line.m_FirstUnit.m_Height + line.m_CombinedLineSpacing + line.m_FirstUnit.m_Descent, line.m_Height);
	}

	@Test
	public void removingLeadingElementsKeepsTheRest() {
		RTList units = new RTList();
		RTElement a = new RTElement(), b = new RTElement(), c = new RTElement();
		units.addElement(a);
		units.addElement(b);
		units.addElement(c);
		RTList removed = new RTList();
		// With null and a count of 2, removeElementsAfter moves a and b into removed. The checks
		// require b.next to be cleared, so that removed ends at b, and require units to be left
		// holding only c with a count of 1.
		units.removeElementsAfter(null, 2, removed);
		assertTrue(removed.first == a && removed.last == b && b.next == null);
		assertTrue(units.first == c && units.last == c && units.count == 1);
	}

	/**
	 * The timeout fails the test after 10 seconds instead of letting a hang stall the run.
	 */
	@Test(timeout = 10000)
	public void oneRowViewTakesAPageRowCount() {
		run(RTCommand.SET_HTML, 0, 0, "<table $CLASS=VIEW><tr><td>a</td></tr></table>");
		run(RTCommand.GOTO_NEXT_PARAGRAPH_BEGIN, 0, 0, null);
		// The row count is set through the property bag returned for 3, after the caret has moved
		// to the next paragraph. It must show up in the written table as $PAGEROWCOUNT=3.
		assertTrue(m_editor.getPropertyBagFor(3).setProperty("ViewPageRowCount", 3));
		assertTrue(body(), body().contains("$PAGEROWCOUNT=3"));
	}

	@Test
	public void collapsableBodyTemplateMakesAListItem() {
		run(RTCommand.SET_HTML, 0, 0, "<p>one</p>");
		// Setting the paragraph style to COLLAPSABLEBODY wraps the paragraph in an AGL group that
		// holds an AGP item.
		assertTrue(m_editor.getPropertyBagFor(1).setProperty("ParagraphStyleName", "COLLAPSABLEBODY"));
		assertTrue(body(), body().contains("<AGL $CLASS=CLGROUP> <AGP $CLASS=CLITEM>one"));
	}
}
