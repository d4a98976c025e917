/*
 * Turns plain text, given directly or read from a file, into units of a text block. Runs of
 * letters, digits and underscores become word units, tabs become tab units, line ends start a new
 * paragraph, and each other character becomes its own token unit. The constructor starts at the
 * block's first unit, which must be a paragraph break, and parsePage feeds characters one by one
 * to processCharacter, which buffers the current word. Each unit takes its font style from the
 * paragraph that is current when it is added.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.util.AgoEditBuffer;

import java.io.BufferedReader;
import java.io.FileReader;

class RTTextLoader implements RTiLoader
{
 private RTPage m_Page = null;

 private int m_Command = 0;					//  command type
 private String m_Value = null;				//  actual value depending on m_Command

 /**
  * Remembers the previous character so the \n of a \r\n pair doesn't add a second paragraph break.
  */
 private char m_PrevChar = 0;				//  skip detected CRLF

 private RTBlock m_CurrentBlock = null;			//  document container block
 private RTFontStyleInfo m_CurrentFontStyleInfo = null;
 private RTParagraphStyleInfo m_CurrentParagraphStyleInfo = null;
 private RTParagraphBreak m_CurrentParagraph = null;

 public RTTextLoader(RTPage page, int command, String value)
 {
	 m_Page = page;
	 m_Command = command;
	 m_Value = value;

	 m_CurrentFontStyleInfo = new RTFontStyleInfo(page);
	 m_CurrentParagraphStyleInfo = new RTParagraphStyleInfo(page);

	 m_CurrentBlock = page.m_ToplevelBlock;
	 m_CurrentParagraph = (RTParagraphBreak) ((RTTextBlock) m_CurrentBlock).m_Units.first;

	 //	java source code page mode
	 if (page.m_Mode == 3)
	 {
		 m_CurrentParagraphStyleInfo.m_Template = "JAVACODE";
		 m_CurrentParagraphStyleInfo.m_Properties = 1;

		 page.getFontStyle(m_CurrentParagraph, m_CurrentFontStyleInfo);
	 	 page.m_TabIndent = RTFontStyle.getSystemFontWidth("1234");
	 }
 }

 public boolean parsePage()
 {
	 char c;
	 int i, r, n;

	 AgoEditBuffer wordbuf = new AgoEditBuffer();
	 m_CurrentParagraph.setParagraphProperties(m_CurrentBlock, m_CurrentParagraphStyleInfo);

	 //  1605: the value is the text itself, otherwise it is a file name
	 if (m_Command == 1605)
	 {
		 n = m_Value.length();

		 for (i=0; i<n; i++)
		  this.processCharacter(m_Value.charAt(i), wordbuf);
	 }
	 else
	 {
		 // A read failure is stored on the page's command handler and reported as false, and units
		 // already added stay in the block.
		 try
		 {
		  BufferedReader f = new BufferedReader(new FileReader(m_Value), 2048);

		  while ((r = f.read()) != -1)
		  {
		   c = (char) r;
		   this.processCharacter(c, wordbuf);
		  }

		  f.close();
		 }
		 catch (Exception e)
		 {
		  m_Page.m_CommandHandler.m_LastThrowable = e;
		  return false;
		 }
	 }

	 // Flushes a word still in the buffer when the input ends without a separator.
	 if (wordbuf.length() > 0)
		 this.addWord(wordbuf.toString());

	 this.addDocEnd();

	 return true;
 }

 /**
  * Reuses this loader for another text block, starting from its first paragraph break. The style
  * info objects from earlier parses carry over.
  */
 public boolean parseBlock(RTTextBlock block)
 {
 	 m_CurrentBlock = block;
	 m_CurrentParagraph = (RTParagraphBreak) ((RTTextBlock) m_CurrentBlock).m_Units.first;

 	 return this.parsePage();
 }

	private void processCharacter(char c, AgoEditBuffer wordbuf)
	{
		// isLowerCase and isUpperCase accept letters of any script, so "émile_2" is one word,
		// while "a-b" gives a word, a token and a word.
		if (Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c) || (c == '_'))
			wordbuf.append(c);
		else
		{
			if (wordbuf.length() > 0)
			{
				this.addWord(wordbuf.toString());
				wordbuf.reset(null);
			}

			// Example: "a\r\nb" gives word a, one paragraph break and word b; a lone \r or \n also
			// breaks.
			if (c == '\r')
				this.addParagraphBreak();
			else if (c == '\n')
			{
				if (m_PrevChar != '\r')
					this.addParagraphBreak();
			}

			else if (c == '\t')
				this.addTab();
			else
				this.addToken(c);
		}

		m_PrevChar = c;
	}


 	private void addToken(char c)
 	{
		RTFontStyle style = m_Page.getFontStyle(m_CurrentParagraph, m_CurrentFontStyleInfo);
		RTTokenUnit tokenunit = new RTTokenUnit(c, style);

		m_CurrentBlock.addUnit(tokenunit);
 	}

 	private void addWord(String word)
 	{
		RTFontStyle style = m_Page.getFontStyle(m_CurrentParagraph, m_CurrentFontStyleInfo);
		RTWordUnit wordunit = new RTWordUnit(word, style);

		m_CurrentBlock.addUnit(wordunit);
 	}

 	private void addTab()
 	{
		RTFontStyle style = m_Page.getFontStyle(m_CurrentParagraph, m_CurrentFontStyleInfo);
		RTTabUnit tabunit = new RTTabUnit(style);

		m_CurrentBlock.addUnit(tabunit);
 	}

 	private void addDocEnd()
 	{
 	}

 	private void addParagraphBreak()
 	{
		// The new break takes its style from the paragraph it ends and then becomes the current
		// paragraph for the units that follow.
		m_CurrentParagraph = new RTParagraphBreak(m_Page.getFontStyle(m_CurrentParagraph, m_CurrentFontStyleInfo));
		m_CurrentParagraph.setParagraphProperties(m_CurrentBlock, m_CurrentParagraphStyleInfo);
		m_CurrentBlock.addUnit(m_CurrentParagraph);
 	}
}
