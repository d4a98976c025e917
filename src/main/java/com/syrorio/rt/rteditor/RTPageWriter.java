/*
 * Turns an RTPage's unit lists into HTML text, sending every piece of output through an
 * HTMLGenerator that is created anew on each call to writePage or writeUnits. writePage writes a
 * whole document: the head, any frameset, the BODY start tag, every non-frame unit of the
 * top-level block and then the footer. writeUnits writes a bare fragment from any unit list. Each
 * unit is dispatched on its numeric type. A change of font style first closes the inline tags of
 * the previous style and then opens the new ones. A paragraph break closes the previous paragraph
 * and any list levels it ends, then opens the new paragraph. Open list levels are tracked in
 * m_CurrentListLevel, with the closing tag for each level kept in m_ListDelimiters. Tables save
 * this paragraph and list state, write their cells recursively, and then restore it.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.util.AgoURLHelper;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * @exclude
 */
class RTPageWriter implements HTMLiWriter, RTiWriter
{
  /**
   * Source of the environment, context base, page info, doctype and top-level block, and the
   * target of setValue while m_Value is null.
   */
  private RTPage		 m_Page = null;
  /**
   * Passed unchanged to every HTMLGenerator this writer creates, together with m_Target.
   */
  private int			 m_Command = 0;
  private String		 m_Target = null;
  /**
   * Set by writePage and writeUnits; every write helper goes through it, so none of them may run
   * before one of those two methods.
   */
  private HTMLGenerator  m_Generator = null;
  /**
   * Filled in by writePageHeader from the page.
   */
  private RTPageInfo	 m_PageInfo = null;
  
  /**
   * Font style whose inline tags are currently open. Null means nothing is open, so
   * writeFontStyleEnd writes nothing. It is reset to null after each paragraph break and around
   * tables, so the next unit reopens its tags.
   */
  private RTFontStyle    m_CurrentFontStyle = null;
  /**
   * Paragraph break whose opening tags were written last; writeParagraphStyleEnd closes it before
   * the next one is opened.
   */
  private RTParagraphBreak m_CurrentParagraph = null;
  /**
   * Number of list or blockquote levels currently open. Level L's closing tag is stored at
   * m_ListDelimiters[L - 1].
   */
  private int            m_CurrentListLevel = 0;
  /**
   * When non-null, the page footer writes a closing FORM tag before the body is closed.
   */
  private RTTag	         m_CurrentForm = null;
  /**
   * Root subframe of the most recent frame unit. Once set, the page is written as a frameset
   * without a BODY element.
   */
  private RTSubFrameInfo m_CurrentFrameInfo = null;
  
  /**
   * Null while a full page is written, so setValue forwards to the page. writeUnits sets it to "",
   * which makes setValue store values here instead.
   */
  private String		 m_Value = null;
  /**
   * Counts images across every call on this writer. Each image gets the map name "map" + count,
   * for example "map1" and then "map2", even when it has no map.
   */
  private int			 m_ImageCount = 0;
  
  /**
   * Closing tag for each open list level, indexed by level minus one; holds at most 256 levels.
   */
  private String []		 m_ListDelimiters = new String[256];
  
  private Vector		 m_FontStyles = new Vector();
  private Vector		 m_Paragraphs = new Vector();
  private Vector		 m_ListLevel = new Vector();
  
  /**
   * Only stores its arguments; no output stream exists until writePage or writeUnits is called.
   */
  RTPageWriter(RTPage page, int command, String target)
	{
	  m_Page = page;
	  m_Command = command;
	  m_Target = target;
	}
	
  public HTMLiEnvironment getEnvironment()
	{
	  return m_Page.m_Environment;
	}
	
  public URL getContextBase()
	{
	  return m_Page.getContextBase();
	}
	
  public String getValue()
	{
	  return m_Value;
	}
	
  /**
   * Routing depends on m_Value. While it is null the value goes straight to the page; after
   * writeUnits has set it to "", the value is kept here for getValue.
   */
  public void setValue(String value)
	{
	  if (m_Value == null)
		m_Page.setValueString(value);
	  else
		m_Value = value;
	}
	
  /**
   * Returns false if the generator cannot open or close its stream. A page that contains a frame
   * unit gets only a line break and </HTML> after the header, because no BODY was opened for it.
   */
  public boolean writePage()
	{
	  // m_Value is null in this mode, so values set during generation go to the page; the page's
	  // value is cleared here first.
	  m_Page.setValueString(null);
	  m_Generator = new HTMLGenerator(m_Page, this, m_Command, m_Target);
	  if (m_Generator.openStream() == false)
		return false;
	  // The header must come first. It writes the frameset and sets m_CurrentFrameInfo, which the
	  // branch below tests.
	  writePageHeader();
	  if (m_CurrentFrameInfo == null)
	  {
		writeTextBlock(m_Page.m_ToplevelBlock);
	    writePageFooter();
	  }
	  else
	  {
	    writeLineBreak();
	    writeString("</HTML>");
	  }
	  if (m_Generator.closeStream() == false)
		return false;
		  
	  return true;
	}
	
  /**
   * Writes a unit list as a fragment with no HTML, HEAD or BODY wrapper. Setting m_Value to ""
   * first makes setValue collect values locally rather than on the page.
   */
  boolean writeUnits(RTList units)
	{
	  RTUnit unit;

	  m_Generator = new HTMLGenerator(m_Page, this, m_Command, m_Target);
	  m_Value = "";	  
	  if (m_Generator.openStream() == false)
		return false;
		  
	  for (unit = (RTUnit) units.first; unit != null;
			 unit = (RTUnit) unit.next)
	  {	  
		writeUnit(unit);
	  }

	  // The loop leaves unit null, but writeFontStyleEnd does not read its argument. This closes
	  // the inline tags of the last style; paragraph and list tags are left as written.
	  writeFontStyleEnd(unit);		// End open tags, if any

	  if (m_Generator.closeStream() == false)
		return false;
		  
	  return true;
	}
	
  /**
   * Writes the head, then any frameset, then the BODY start tag, in that order. The BODY tag
   * carries page colors, custom attributes and the form-processing extension attributes. A
   * background sound and the install marker may follow it.
   */
  private void writePageHeader()
	{
	  m_PageInfo = m_Page.m_PageInfo;
	  // Without page info nothing at all is written here, not even <HTML>.
	  if (m_PageInfo == null)
		return;				// safety valve
	  if (m_Page.m_DocType != null)
	  {
		writeString(m_Page.m_DocType);
	    writeLineBreak();
	  }
	  writeString("<HTML>");
	  writeLineBreak();
	  writeString("<HEAD>");
	  
	  writeLineBreak();
	  if (m_PageInfo.m_JavaScript != null)
	  {
		// The script and style bodies go out through writeRawString, while the surrounding markup
		// goes through writeString.
		writeString("<SCRIPT $AG><!--\n");
		m_Generator.writeRawString(m_PageInfo.m_JavaScript);
		writeString("\n//-->\n</SCRIPT>");
	    writeLineBreak();
	  }
	  if (m_PageInfo.m_EmbeddedStyleSheet != null)
	  {
	    writeString("<STYLE TYPE=\"text/css\"><!--\n");
		m_Generator.writeRawString(m_PageInfo.m_EmbeddedStyleSheet);
		writeString("\n-->\n</STYLE>");
	    writeLineBreak();
	  }
	  if (m_PageInfo.m_CustomHTML != null)
	  {
		writeString(m_PageInfo.m_CustomHTML);
	    writeLineBreak();
	  }

	  if (m_PageInfo.m_Title != null)
	  {
		writeString("<TITLE>");
		writeString(m_PageInfo.m_Title);
	    writeString("</TITLE>");
	    writeLineBreak();
	  }
	  writeString("</HEAD>");
	  writeLineBreak();
		  
	  // Frames sit between HEAD and BODY. If any frame unit exists, m_CurrentFrameInfo is now set
	  // and BODY is omitted.
	  writeFrameBlock(m_Page.m_ToplevelBlock);
	  if (m_CurrentFrameInfo != null)
		return;			// no BODY tag in this case
		  
	  writeString("<BODY");
	  // Background type 1 writes a color and type 2 writes an image; any other type writes no
	  // background attribute.
	  if (m_PageInfo.m_BackgroundType == 1)
	  {
		writeString(" BGCOLOR=");
		writeQuotedString(m_PageInfo.m_BackgroundColor.getColorString());
	  }
	  else
		if (m_PageInfo.m_BackgroundType == 2)
		{
		  writeString(" BACKGROUND=");
		  writeQuotedString(m_PageInfo.m_BackgroundImage);
		}
	  // Each link and text color is written only when it is set and differs from the RTPageInfo
	  // default, so a default page writes none of them.
	  if (m_PageInfo.m_LinkColor != null)
		if (m_PageInfo.m_LinkColor.equals(RTPageInfo.DEFAULT_LINK_COLOR) == false)
		{
		  writeString(" LINK=");
		  writeQuotedString(m_PageInfo.m_LinkColor.getColorString());
		}
	  
	  if (m_PageInfo.m_VLinkColor != null)
		if (m_PageInfo.m_VLinkColor.equals(RTPageInfo.DEFAULT_VLINK_COLOR) == false)
		{
		  writeString(" VLINK=");
		  writeQuotedString(m_PageInfo.m_VLinkColor.getColorString());
		}
	  
	  if (m_PageInfo.m_ALinkColor != null)
		if (m_PageInfo.m_ALinkColor.equals(RTPageInfo.DEFAULT_ALINK_COLOR) == false)
		{
		  writeString(" ALINK=");
		  writeQuotedString(m_PageInfo.m_ALinkColor.getColorString());
		}
	  
	  if (m_PageInfo.m_BaseFontColor != null)
		if (m_PageInfo.m_BaseFontColor.equals(RTPageInfo.DEFAULT_TEXT_COLOR) == false)
		{
		  writeString(" TEXT=");
		  writeQuotedString(m_PageInfo.m_BaseFontColor.getColorString());
		}
	  
	  if (m_PageInfo.m_CustomAttributes != null)
	  {
		// The reserved body attribute names are removed from the stored tag itself, so the change
		// stays on m_PageInfo. Only the remaining attributes are then written.
		m_PageInfo.m_CustomAttributes.removeAttributes(RTTag.m_ReservedBodyAttributes);
		
		writeCustomAttributes(m_PageInfo.m_CustomAttributes);
	  }
	  
	  writeString(" $FORMTYPE=");
	  // Processor type 2 writes URL, type 1 writes NONE, and any other value writes THIS. Action,
	  // target and method are only written for type 2, where method 0 means POST and any other
	  // value means GET.
	  if (m_PageInfo.m_ProcessorType == 2)	// URL
		writeString("URL");
	  else if (m_PageInfo.m_ProcessorType == 1)		// NONE
		writeString("NONE");
	  else
		writeString("THIS");
		
	  if (m_PageInfo.m_ProcessorType == 2)	// URL
	  {
		if (m_PageInfo.m_ProcessorAction != null)
		{
		  writeString(" $FORMACTION=");
		  writeQuotedString(m_PageInfo.m_ProcessorAction);
		}
		if (m_PageInfo.m_ProcessorTarget != null)
		{
		  writeString(" $FORMTARGET=");
		  writeQuotedString(m_PageInfo.m_ProcessorTarget);
		}
		if (m_PageInfo.m_ProcessorMethod == 0) // POST
		  writeString(" $FORMMETHOD=POST");
		else // GET
		  writeString(" $FORMMETHOD=GET");
	  }
			
	  writeString(">");
		  
	  if (m_PageInfo.m_BackgroundSound != null)
	  {
		// Nothing is written without SRC. A missing LOOP gives a plain tag, and a LOOP other than
		// "0" is copied as given. LOOP "0" takes the third form.
		String src = (String)m_PageInfo.m_BackgroundSound.getProperty("SRC");
		String loop = (String)m_PageInfo.m_BackgroundSound.getProperty("LOOP");
		if (src != null)
		{
		  if (loop == null)
		  {
		  	writeString("<BGSOUND SRC=");
			writeQuotedString(src);
		  	writeString(">");
		  }
		  else if (loop.equals("0") == false)
		  {
		  	writeString("<BGSOUND SRC=");
			writeQuotedString(src);
			writeString(" LOOP=" + loop + ">");
		  }
		  else
		  {
		  	writeString("<BGSOUND OLDSRC");
			writeQuotedString(src);
			writeString(" LOOP=0>");
		  }
		  writeLineBreak();
		}
	  }
	  
	  // The install flag puts a literal marker string into the body.
	  if (m_PageInfo.m_InstallClasses == true)
	  	writeString("&Ag;InstallClasses&Ag;");

	}
	
  /**
   * Writes the background as comment markers followed by a begin-body marker, with no HTML, HEAD
   * or BODY tags.
   */
  private void writeEmbeddedPageHeader()
	{
	  m_PageInfo = m_Page.m_PageInfo;
	  if (m_PageInfo.m_BackgroundType == 1)	// explicit color
	  {
		writeString("<!--AG.BGCOLOR=");
		writeString(m_PageInfo.m_BackgroundColor.getColorString());
		writeString("-->");
	  }
	  else if (m_PageInfo.m_BackgroundType == 2)
	  {
		writeString("<!--AG.BACKGROUND=");
		writeString(m_PageInfo.m_BackgroundImage);
		writeString("-->");
	  }
	  writeLineBreak();
      writeString("<!--AG.BEGINBODY-->");
	  writeLineBreak();			
	}
	
  /**
   * Closes an open form, then closes the body. When frame info is set, the body is closed inside a
   * NOFRAMES section.
   */
  private void writePageFooter()
	{
	  writeLineBreak();
	  if (m_CurrentForm != null)
	  {
		writeString("</FORM>");
	    writeLineBreak();
	  }
	  if (m_CurrentFrameInfo != null)
	  {
	    writeString("</BODY>");
	    writeLineBreak();
	    writeString("</NOFRAMES>");
	    writeLineBreak();
	  }
	  else
	  {
	    writeString("</BODY>");
	    writeLineBreak();
	  }
	  writeString("</HTML>");
	  writeLineBreak();
	}
	
  /**
   * Closing counterpart of writeEmbeddedPageHeader's begin-body marker.
   */
  private void writeEmbeddedPageFooter()
	{
	  writeLineBreak();			
	  writeString("<!--AG.ENDBODY-->");
	  writeLineBreak();			
	}
	
  /**
   * Writes every unit except frame units (type 9), which writeFrameBlock has already written in
   * the header. Table cells are written through this method too, which is how nested content
   * recurses.
   */
  private void writeTextBlock(RTTextBlock block)
	{
	  RTList units = block.m_Units;
	  RTUnit unit;

	  for (unit = (RTUnit) units.first; unit != null;
			 unit = (RTUnit) unit.next)
	  {
		if (unit.m_Type != 9)		// frame units are written separately
		  writeUnit(unit);
	  }
	}
	
  /**
   * Writes only the frame units of the block, in list order. Each one overwrites
   * m_CurrentFrameInfo.
   */
  private void writeFrameBlock(RTTextBlock block)
	{
	  RTList units = block.m_Units;
	  RTUnit unit;

	  for (unit = (RTUnit) units.first; unit != null;
			 unit = (RTUnit) unit.next)
	  {
		if (unit.m_Type == 9)
		  writeFrameUnit((RTFrameUnit)unit);
	  }
	}
	
  /**
   * Type 14 units are skipped entirely, including their font style. For every other unit a style
   * that differs (by equals) from the open one is switched before the content is written. Types
   * without a case below produce only that style switch.
   */
  private void writeUnit(RTUnit unit)
	{
	  if (unit.m_Type == 14)
		return;
	  if (unit.m_FontStyle.equals(m_CurrentFontStyle) == false)
		writeFontStyle(unit);
		  
	  switch (unit.m_Type)
	  {
	    case 1:
	      writeWordUnit((RTWordUnit) unit);
	      break;
	    case 2:
	      writeParagraphBreak((RTParagraphBreak) unit);
	      break;
	    case 3:
	      writeEndOfBlock((RTEndOfBlock) unit);
	      break;
	    case 4:
	      writeImageUnit((RTImageUnit) unit);
	      break;
	    case 5:
		  writeTableUnit((RTTableUnit) unit);
		  break;
	    case 6:
	    case 12:
	    case 13:
		  writeTagUnit((RTTagUnit) unit);
		  break;
	    case 7:
		  writeControlUnit((RTControlUnit) unit);
		  break;
	    case 8:
		  writeTokenUnit((RTTokenUnit) unit);
		  break;
	    case 9:
		  writeFrameUnit((RTFrameUnit) unit);
		  break;
	    case 10:
		  writeTabUnit((RTTabUnit) unit);
		  break;
	    case 11:
		  writeRawHTMLUnit((RTRawHTMLUnit) unit);
		  break;
	    case 15:
		  writeCustomUnit((RTCustomUnit) unit);
		  break;
	    case 18:
		  writeSubPageUnit((RTSubPageUnit) unit);
		  break;
	  }
	}
	
  /**
   * Closes the old style's tags, makes the unit's style current, and opens the new tags in a fixed
   * order. That order is logical span tags, logical tags, A, B, BLINK, I, STRIKE, SUB, SUP, U,
   * FONT and then a generated SPAN; writeFontStyleEnd closes them in exactly the reverse order.
   */
  private void writeFontStyle(RTUnit unit)
	{
	  int n = 0, style_properties = 0;
	  
	  // The first unit of a list writes no tags and leaves m_CurrentFontStyle unchanged, so the
	  // next unit is compared against the older value.
	  if (unit.prev == null)	// ignore first box
		return;
		  
	  writeFontStyleEnd(unit);		// End open tags, if any
		  
	  m_CurrentFontStyle = unit.m_FontStyle;

	  // Takes the STYLE of the first SPAN tag in the stack and removes the font size and
	  // background, which this method writes itself from the font style. style_properties stays
	  // nonzero only if other properties remain.
	  RTStyle style = new RTStyle();
	  String style_string = getPhysicalSpanStyle();
	  if (style_string != null)
	  {
		style.parse(style_string);
		style.removeFontSize();
		style.removeFontBackground();
		style_properties = style.m_Properties;
	  }

	  writeLogicalSpanTags();
	  writeLogicalFontStyleBeginTags();
	  
	  // Each physical tag needs both its property bit and its boolean (or anchor text) to be set.
	  // Its custom attributes come from the stack tag with the matching code: 1003 for A, 1005 for
	  // B, 1009 for BLINK, 1017 for I, 1025 for STRIKE, 1029 for SUB, 1031 for SUP, 1035 for U and
	  // 1039 for FONT.
	  if (((m_CurrentFontStyle.m_Properties & 0x800) != 0) &&
		  m_CurrentFontStyle.m_Anchor != null)
	  {
		writeString("<A");

		if (((m_CurrentFontStyle.m_Properties & 0x800) != 0) &&
			m_CurrentFontStyle.m_Anchor != null)
 		{
		  writeString(" HREF=");
   		  writeQuotedString(m_CurrentFontStyle.m_Anchor);
		}
		if (((m_CurrentFontStyle.m_Properties & 0x2000) != 0) &&
			m_CurrentFontStyle.m_AnchorTarget != null)
		{
		  writeString(" TARGET=");
   		  writeQuotedString(m_CurrentFontStyle.m_AnchorTarget);
		}
		if (((m_CurrentFontStyle.m_Properties & 0x10000) != 0) &&
			m_CurrentFontStyle.m_AnchorName != null)
		{
		  writeString(" NAME=");
   		  writeQuotedString(m_CurrentFontStyle.m_AnchorName);
		}

		writePhysicalFontStyleCustomAttributes(1003);
		writeString(">");
	  }
	  
	  if (((m_CurrentFontStyle.m_Properties & 0x10) != 0) &&
		  m_CurrentFontStyle.m_Bold)
	  {
		writeString("<B"); 
		writePhysicalFontStyleCustomAttributes(1005);
		writeString(">");
	  }
	 
	  if (((m_CurrentFontStyle.m_Properties & 0x400) != 0) &&
		  m_CurrentFontStyle.m_Blink)
	  {
		writeString("<BLINK"); 
		writePhysicalFontStyleCustomAttributes(1009);
		writeString(">");
	  }
	  
	  if (((m_CurrentFontStyle.m_Properties & 0x20) != 0) &&
		  m_CurrentFontStyle.m_Italic)
	  {
		writeString("<I");
		writePhysicalFontStyleCustomAttributes(1017);
		writeString(">");
	  }
		  
	  if (((m_CurrentFontStyle.m_Properties & 0x80) != 0) &&
		  m_CurrentFontStyle.m_Strikethrough)
	  {
		writeString("<STRIKE"); 
		writePhysicalFontStyleCustomAttributes(1025);
		writeString(">");
	  }
	  
	  if (((m_CurrentFontStyle.m_Properties & 0x200) != 0) &&
		  m_CurrentFontStyle.m_Subscript)
	  {
		writeString("<SUB");
		writePhysicalFontStyleCustomAttributes(1029);
		writeString(">");
	  }
	  
	  if (((m_CurrentFontStyle.m_Properties & 0x100) != 0) &&
		  m_CurrentFontStyle.m_Superscript)
	  {
		writeString("<SUP"); 
		writePhysicalFontStyleCustomAttributes(1031);
		writeString(">");
	  }

	  if (((m_CurrentFontStyle.m_Properties & 0x40) != 0) &&
		  m_CurrentFontStyle.m_Underline)
	  {
		writeString("<U"); 
		writePhysicalFontStyleCustomAttributes(1035);
		writeString(">");
	  }

	  // FONT is opened if any of bit 4 (size), bit 8 (color) or bit 2 (face) is set. Each
	  // attribute appears only for its own bit.
	  if (((m_CurrentFontStyle.m_Properties & 4) != 0) ||
		 ((m_CurrentFontStyle.m_Properties & 2) != 0) ||
		 ((m_CurrentFontStyle.m_Properties & 8) != 0))
	  {
		writeString("<FONT");
		if ((m_CurrentFontStyle.m_Properties & 4) != 0)
		{
		  writeString(" SIZE=");
		  // The stored size is converted by RTFontStyleInfo.toHTMLSize before it is written.
		  writeString(String.valueOf(RTFontStyleInfo.toHTMLSize(
									 m_CurrentFontStyle.m_Size)));
		}
		if ((m_CurrentFontStyle.m_Properties & 8) != 0)
		{
		  writeString(" COLOR=");
		  writeQuotedString(m_CurrentFontStyle.m_Color.getColorString());
		}
		if ((m_CurrentFontStyle.m_Properties & 2) != 0)
		{
		  writeString(" FACE=");
		  writeQuotedString(m_CurrentFontStyle.m_Face);
		}
		
		writePhysicalFontStyleCustomAttributes(1039);
		writeString(">");
	  }

	  // Write SPAN element if font size changed, font background color 
	  // changed, font style name set, programmable flag set, or physical 
	  // style string not empty

	  if (((m_CurrentFontStyle.m_Properties & 4) != 0) ||
		  ((m_CurrentFontStyle.m_Properties & 0x1000) != 0) ||
		  (style_properties != 0) ||
		  ((m_CurrentFontStyle.m_Properties & 0x4000) != 0) ||
		  ((m_CurrentFontStyle.m_Properties & 0x8000) != 0))
	  {
		// Example: properties of 4 (size only) and no span STYLE write FONT with SIZE and also a
		// SPAN whose STYLE holds the size from setFontSize. writeFontStyleEnd makes the same test,
		// so both are closed later.
		if ((m_CurrentFontStyle.m_Properties & 4) != 0)
		  style.setFontSize(m_CurrentFontStyle.m_Size);
		if ((m_CurrentFontStyle.m_Properties & 0x1000) != 0)
		  style.setFontBackground(m_CurrentFontStyle.m_BackgroundColor);

		style_string = style.unparse();

	  	writeString("<SPAN");

		if (((m_CurrentFontStyle.m_Properties & 0x4000) != 0) &&
			(m_CurrentFontStyle.m_Name != null) &&
			(m_CurrentFontStyle.m_Name.length() > 0))
	  	{
		  writeString(" $NAME=");
		  writeQuotedString(m_CurrentFontStyle.m_Name);
		}
		if ((m_CurrentFontStyle.m_Properties & 0x8000) != 0)
		  writeString(" $PROGRAMMABLE");
		// An empty unparsed style omits STYLE, so a programmable-only span becomes <SPAN
		// $PROGRAMMABLE>.
		if (style_string.length() > 0)
		{
		  writeString(" STYLE=");
		  writeQuotedString(style_string);
		}

		writeString(">");
	  }
	}
		
  /**
   * Lists the tag codes that writeFontStyle writes or rebuilds itself, including 1041 (the span
   * code searched in getPhysicalSpanStyle). The logical passes skip these so that they are not
   * written twice.
   */
  private boolean isPhysicalFontStyleTag(RTTag t)
	{
	  int code = t.getTagCode();
	  return ((code == 1003) || (code == 1005) ||
	  		  (code == 1009) || (code == 1017) || 	
	  		  (code == 1025) || (code == 1029) || 	
	  		  (code == 1031) || (code == 1035) || 	
	  		  (code == 1039) || (code == 1041));
	}

  /**
   * Writes the stack's remaining tags in stack order as stored HTML. It skips physical tags, the
   * template tag, and, when template bit 1 is set, any tag named like m_Template. The template
   * element is then opened last, reusing the stored template tag if its name matches and writing a
   * bare tag otherwise.
   */
  private void writeLogicalFontStyleBeginTags()
    {
      RTFontStyle style = m_CurrentFontStyle;

      int n = style.m_TagStack.getSize();
      RTTag template_tag = style.m_TagStack.getTemplateTag();

      for (int i = 0; i < n; i++)
        {
          RTTag tag = style.m_TagStack.getTag(i);
          
          if (isPhysicalFontStyleTag(tag) == true)
            continue;

          if (tag == template_tag)
            continue;

          // Don't write logical tag if current style uses same element

          if (((style.m_Properties & 1) != 0) &&
              (RTPage.equalStrings(tag.getName(), style.m_Template) == true))
          	continue;

          writeString(tag.toHTML());
        }

      if ((style.m_Properties & 1) != 0)
        {
          if ((template_tag != null) &&
              (RTPage.equalStrings(template_tag.getName(), style.m_Template) == true))
          {
            writeString(template_tag.toHTML());
          }
          else
          {
            writeString("<" + style.m_Template + ">");
          }
        }
    }

  private void writeLogicalFontStyleEndTags()
    {
      RTFontStyle style = m_CurrentFontStyle;
      int n = style.m_TagStack.getSize();
      RTTag template_tag = style.m_TagStack.getTemplateTag();

      // With a template set, the template element is closed first, then the logical stack tags
      // opened in writeLogicalFontStyleBeginTags, in reverse order.
      if ((style.m_Properties & 1) != 0) 
        {
          if ((template_tag != null) &&
              (RTPage.equalStrings(template_tag.getName(), style.m_Template) == true))
          	writeString("</" + template_tag.getName() + ">");
          else
          	writeString("</" + style.m_Template + ">");
        }
	  {
        // The skip rules here must stay identical to those in writeLogicalFontStyleBeginTags;
        // otherwise the begin and end tags no longer pair up.
        for (int i = n - 1; i >= 0; i--)
          {
            RTTag tag = style.m_TagStack.getTag(i);

          	if (isPhysicalFontStyleTag(tag) == true)
            	continue;

      		if (tag == template_tag)
      			continue;

          	if (((style.m_Properties & 1) != 0) &&
              	(RTPage.equalStrings(tag.getName(), style.m_Template) == true))
          		continue;

            writeString("</" + tag.getName() + ">");
          }
	  }
    }

  /**
   * Only the first stack tag with the given code is used. Anchor (1003) and font (1039) tags first
   * lose their reserved attributes; this changes the stored tag itself.
   */
  private void writePhysicalFontStyleCustomAttributes(int tagcode)
	{
	  RTFontStyle style = m_CurrentFontStyle;
	  int n = style.m_TagStack.getSize();

	  for (int i = 0; i < n; i++)
      {
        RTTag tag = style.m_TagStack.getTag(i);
		if (tag.getTagCode() == tagcode)
		{
		  if (tagcode == 1003)
		  	tag.removeAttributes(RTTag.m_ReservedAnchorAttributes);
		  else if (tagcode == 1039)
		  	tag.removeAttributes(RTTag.m_ReservedFontAttributes);
		  writeCustomAttributes(tag);
		  return;
		}
      }
	}

  /**
   * Plain SPAN tags, meaning those with no STYLE, $NAME or $PROGRAMMABLE, are written as stored.
   * Spans that carry any of these are instead merged into the SPAN that writeFontStyle generates.
   */
  private void writeLogicalSpanTags()
    {
      RTFontStyle style = m_CurrentFontStyle;

      int n = style.m_TagStack.getSize();

      for (int i = 0; i < n; i++)
      {
        RTTag tag = style.m_TagStack.getTag(i);
        if (tag.getTagCode() != 1041)
        	continue;
  		if (tag.hasProperty("STYLE") == true)
  			continue;
  		if (tag.hasProperty("$NAME") == true)
  			continue;
  		if (tag.hasProperty("$PROGRAMMABLE") == true)
  			continue;

        writeString(tag.toHTML());
      }
    }

  /**
   * Uses the same filter as writeLogicalSpanTags, so one </SPAN> is written for each span tag that
   * pass opened.
   */
  private void writeLogicalSpanEndTags()
    {
      RTFontStyle style = m_CurrentFontStyle;

      int n = style.m_TagStack.getSize();

      for (int i = 0; i < n; i++)
      {
        RTTag tag = style.m_TagStack.getTag(i);
        if (tag.getTagCode() != 1041)
        	continue;
  		if (tag.hasProperty("STYLE") == true)
  			continue;
  		if (tag.hasProperty("$NAME") == true)
  			continue;
  		if (tag.hasProperty("$PROGRAMMABLE") == true)
  			continue;

        writeString("</SPAN>");
      }
    }
	
  /**
   * Returns the STYLE of the first SPAN tag that has one, ignoring later spans, or null if there
   * is none.
   */
  private String getPhysicalSpanStyle()
	{
      RTFontStyle style = m_CurrentFontStyle;

      int n = style.m_TagStack.getSize();

      for (int i = 0; i < n; i++)
      {
        RTTag tag = style.m_TagStack.getTag(i);
        if (tag.getTagCode() != 1041)
        	continue;
  		if (tag.hasProperty("STYLE") == true)
  			return tag.getProperty("STYLE");
      }
	  return null;
	}

  /**
   * Recomputes the SPAN and FONT conditions exactly as writeFontStyle does, so that every opened
   * tag is closed. The unit argument is not read, and m_CurrentFontStyle is left for the caller to
   * reset.
   */
  private void writeFontStyleEnd(RTUnit unit)
	{
	  int n = 0, style_properties = 0;
	  
	  if (m_CurrentFontStyle == null)	// ignore first box
		return;

	  String style_string = getPhysicalSpanStyle();
	  RTStyle style = new RTStyle();
	  if (style_string != null)
	  {
		style.parse(style_string);
		style.removeFontSize();
		style.removeFontBackground();
		style_properties = style.m_Properties;
	  }
	  if (((m_CurrentFontStyle.m_Properties & 4) != 0) ||
		  ((m_CurrentFontStyle.m_Properties & 0x1000) != 0) ||
		  (style_properties != 0) ||
		  ((m_CurrentFontStyle.m_Properties & 0x4000) != 0) ||
		  ((m_CurrentFontStyle.m_Properties & 0x8000) != 0))
	  {
	  	writeString("</SPAN>");
	  }
	  if (((m_CurrentFontStyle.m_Properties & 4) != 0) || 
		  ((m_CurrentFontStyle.m_Properties & 2) != 0) || 
		  ((m_CurrentFontStyle.m_Properties & 8) != 0)) 
	  {
	    writeString("</FONT>");
	  }
	  if (((m_CurrentFontStyle.m_Properties & 0x40) != 0) &&
		  m_CurrentFontStyle.m_Underline)
	  {
		writeString("</U>");
	  }
	  if (((m_CurrentFontStyle.m_Properties & 0x100) != 0) &&
		  m_CurrentFontStyle.m_Superscript)
	  {
		writeString("</SUP>");
	  }
	  if (((m_CurrentFontStyle.m_Properties & 0x200) != 0) &&
		  m_CurrentFontStyle.m_Subscript)
	  {
		writeString("</SUB>");
	  }
	  if (((m_CurrentFontStyle.m_Properties & 0x80) != 0) &&
		  m_CurrentFontStyle.m_Strikethrough)
	  {
		writeString("</STRIKE>");
	  }
	  if (((m_CurrentFontStyle.m_Properties & 0x20) != 0) &&
		  m_CurrentFontStyle.m_Italic)
	  {
		writeString("</I>");
	  }
	  if (((m_CurrentFontStyle.m_Properties & 0x400) != 0) &&
		  m_CurrentFontStyle.m_Blink)
	  {
		writeString("</BLINK>");
	  }
	  if (((m_CurrentFontStyle.m_Properties & 0x10) != 0) &&
		  m_CurrentFontStyle.m_Bold)
	  {
		writeString("</B>");
	  }	  
	  if (((m_CurrentFontStyle.m_Properties & 0x800) != 0) &&
		  m_CurrentFontStyle.m_Anchor != null)
	  {
		writeString("</A>");
	  }
	  writeLogicalFontStyleEndTags();
	  writeLogicalSpanEndTags();
	}
	
  /**
   * Writes only the first m_Length characters of the buffer; a zero length writes nothing.
   */
  private void writeWordUnit(RTWordUnit unit)
	{
	  if (unit.m_Length > 0)
		m_Generator.writeWord(unit.m_Chars, unit.m_Length);
	}
	
  /**
   * The order matters. Inline tags are closed, then the previous paragraph and its list levels,
   * and only then is the new paragraph opened. Clearing the style afterwards makes the next unit
   * reopen its tags inside the new paragraph.
   */
  private void writeParagraphBreak(RTParagraphBreak paragraph)
	{
	  boolean zero_height = false;

	  writeFontStyleEnd(paragraph);	// End open tags, if any
		
	  if (paragraph.prev != null)
		writeParagraphStyleEnd(paragraph);
		 
	  m_CurrentParagraph = paragraph;
	  writeParagraphStyle(m_CurrentParagraph);
	  m_CurrentFontStyle = null;
	}
	
  /**
   * Called after m_CurrentParagraph has been set to paragraph, so both names refer to the same
   * break. n is the number of list levels to open; a zero or negative n opens none. Example: at
   * level 1, a first-in-list paragraph at level 3 gets n = 2. Two list tags are opened, delimiters
   * [1] and [2] are filled, and the level becomes 3.
   */
  private void writeParagraphStyle(RTParagraphBreak paragraph)
	{		  
	  int n = m_CurrentParagraph.m_ParagraphStyle.m_ListLevel -
				m_CurrentListLevel;
	  String template = m_CurrentParagraph.m_ParagraphStyle.m_Template;

	  // Automatic line breaking is switched back on for every paragraph; only a PRE template turns
	  // it off again.
	  m_Generator.m_AutoBreak = true;

	  if (m_CurrentParagraph.m_ParagraphStyle.m_ListLevel > 0)
	  {
		if (m_CurrentParagraph.isFirstInList())
		{
		  // Starting a new list at the current depth closes the innermost level and reopens one
		  // level of the new type. Example: at level 2, the code writes delimiter [1], drops to
		  // level 1, and then opens one level to return to 2.
		  if (n == 0)
		  {
			n = 1;
			writeString(m_ListDelimiters[m_CurrentListLevel - 1]);
			m_CurrentListLevel =
				  m_CurrentParagraph.m_ParagraphStyle.m_ListLevel - 1;
		  }
		  writeLineBreak();
		
		  switch (m_CurrentParagraph.m_ParagraphStyle.m_ListType)
		  {
			case 0:		// blockquote
				int i;
				// Each opening tag takes the attributes of the tag stack entry for its own depth,
				// current level plus i. That is why all tags are written before the level is
				// advanced in the second loop.
				for (i = 0; i < n; i++)
				{
				  writeString("<BLOCKQUOTE");
		    	  writeBlockAttributes(m_CurrentParagraph, 
				        2005, m_CurrentListLevel + i);
	    		  writeString(">");
				}
				for (i = 0; i < n; i++)
				{
				  m_ListDelimiters[m_CurrentListLevel] = "</BLOCKQUOTE>";
				  m_CurrentListLevel++;
				}
				break;
			case 7:		// definition list
				for (i = 0; i < n; i++)
				{
				  writeString("<DL");
		    	  writeBlockAttributes(m_CurrentParagraph, 
				        3005, m_CurrentListLevel + i);
	    		  writeString(">");
				}
				for (i = 0; i < n; i++)
				{
				  m_ListDelimiters[m_CurrentListLevel] = "</DL>";
				  m_CurrentListLevel++;
				}
				// fall through to definition item
			case 8:		// definition item
				// This loop opens n - 1 DL levels, none when n = 1, and blanks the delimiter slot
				// at the current level. When case 7 falls through with n = 1, only that blanking
				// happens.
				for (i = 1; i < n; i++)
				{
				  writeString("<DL");
		    	  writeBlockAttributes(m_CurrentParagraph, 
				        3005, m_CurrentListLevel + i);
	    		  writeString(">");
				}
				m_ListDelimiters[m_CurrentListLevel] = "";
				for (i = 1; i < n; i++)
				{
				  m_ListDelimiters[m_CurrentListLevel] = "</DL>";
				  m_CurrentListLevel++;
				}
				break;
			case 1:		// ordered list
				for (i = 0; i < n; i++)
				{
				  writeString("<OL");
				  switch (paragraph.m_ParagraphStyle.m_ListStyle)
				  {
				    case 0:
					  writeString(" TYPE=1");
					  break;
					case 1:
					  writeString(" TYPE=A");
					  break;
				    case 2:
					  writeString(" TYPE=a");
					  break;
					case 3:
					  writeString(" TYPE=I");
					  break;
				    case 4:
					  writeString(" TYPE=i");
					  break;
				  }
		    	  writeBlockAttributes(m_CurrentParagraph, 
				        3009, m_CurrentListLevel + i);
	    		  writeString(">");
				}
				for (i = 0; i < n; i++)
				{
				  m_ListDelimiters[m_CurrentListLevel] = "</OL>";
				  m_CurrentListLevel++;
				}
				break;
			case 2:		// unordered list
				for (i = 0; i < n; i++)
				{
				  writeString("<UL");
				  switch (paragraph.m_ParagraphStyle.m_ListStyle)
				  {
				    case 0:
					  writeString(" TYPE=disc");
					  break;
					case 1:
					  writeString(" TYPE=circle");
					  break;
				    case 2:
					  writeString(" TYPE=square");
					  break;
				  }
		    	  writeBlockAttributes(m_CurrentParagraph, 
				        3011, m_CurrentListLevel + i);
	    		  writeString(">");
				}
				for (i = 0; i < n; i++)
				{
				  m_ListDelimiters[m_CurrentListLevel] = "</UL>";
				  m_CurrentListLevel++;
				}
				break;
			case 3:		// directory list
				for (i = 0; i < n; i++)
				{
				  writeString("<DIR");
		    	  writeBlockAttributes(m_CurrentParagraph, 
				        3003, m_CurrentListLevel + i);
	    		  writeString(">");
				}
				for (i = 0; i < n; i++)
				{
				  m_ListDelimiters[m_CurrentListLevel] = "</DIR>";
				  m_CurrentListLevel++;
				}
				break;
			case 4:		// menu list
				for (i = 0; i < n; i++)
				{
				  writeString("<MENU");
		    	  writeBlockAttributes(m_CurrentParagraph, 
				        3007, m_CurrentListLevel + i);
	    		  writeString(">");
				}
				for (i = 0; i < n; i++)
				{
				  m_ListDelimiters[m_CurrentListLevel] = "</MENU>";
				  m_CurrentListLevel++;
				}
				break;
			case 5:		// collapsable list
				for (i = 0; i < n; i++)
				{
				  // Collapsible lists and groups use a custom AGL element with a class marker.
				  // Both take their attributes from stack tags with code 3019.
				  writeString("<AGL $CLASS=CL");
		    	  writeBlockAttributes(m_CurrentParagraph, 
				        3019, m_CurrentListLevel + i);
	    		  writeString(">");
				}
				for (i = 0; i < n; i++)
				{
				  m_ListDelimiters[m_CurrentListLevel] = "</AGL>";
				  m_CurrentListLevel++;
				}
				break;
			case 6:		// collapsable group
				for (i = 0; i < n; i++)
				{
				  writeString("<AGL $CLASS=CLGROUP");
		    	  writeBlockAttributes(m_CurrentParagraph, 
				        3019, m_CurrentListLevel + i);
	    		  writeString(">");
				}
				for (i = 0; i < n; i++)
				{
				  m_ListDelimiters[m_CurrentListLevel] = "</AGL>";
				  m_CurrentListLevel++;
				}
				break;
			default:
				break;
		  }
		}
		
		// A template that is not a list container name is written as its own element and ends the
		// method. Inside a non-blockquote list it is preceded by <LI>; for example, template H2 in
		// an unordered list writes <LI><H2 ...>.
		if ((template != null) &&
			(template.equalsIgnoreCase("BLOCKQUOTE") == false) &&
			(template.equalsIgnoreCase("DT") == false) &&
			(template.equalsIgnoreCase("DD") == false) &&
			(template.equalsIgnoreCase("OL") == false) &&
			(template.equalsIgnoreCase("UL") == false) &&
			(template.equalsIgnoreCase("MENU") == false) &&
			(template.equalsIgnoreCase("DIR") == false) &&
			(template.equalsIgnoreCase("COLLAPSABLE") == false) &&
			(template.equalsIgnoreCase("COLLAPSABLEBODY") == false))
		{					// template
		  writeLineBreak();
		  if (m_CurrentParagraph.
			m_ParagraphStyle.m_ListType != 0)
	  		writeString("<LI>");
		  writeString("<");
		  writeString(template);
    	  writeParagraphAttributes(m_CurrentParagraph);
		  writeString(">");
		  return;
		}
		
		switch (m_CurrentParagraph.m_ParagraphStyle.m_ListType)
		{
		  case 0:
			writeLineBreak();
	  		writeString("<P");
    	  	writeParagraphAttributes(m_CurrentParagraph);
	  		writeString(">");
	  		return;
		  case 2:
		  case 1:
		  case 3:
		  case 4:
		  	writeLineBreak();
			// Bit 0x80 of the list style writes a P inside the list instead of a new LI item.
			if ((paragraph.m_ParagraphStyle.m_ListStyle & 0x80) != 0)
			{
	  			writeString("<P");
    	  		writeParagraphAttributes(m_CurrentParagraph);
	  			writeString(">");
			}
			else
			{
	  			writeString("<LI");
    	  		writeParagraphAttributes(m_CurrentParagraph);
	  			writeString(">");
			}
	  		return;
		  case 7:
		  	writeLineBreak();
	  		writeString("<DT");
    	  	writeParagraphAttributes(m_CurrentParagraph);
	  		writeString(">");
	  		return;
		  case 8:
		  	writeLineBreak();
	  		writeString("<DD");
    	  	writeParagraphAttributes(m_CurrentParagraph);
	  		writeString(">");
	  		return;
		  case 5:
	  		writeLineBreak();
	  		writeString("<AGP $CLASS=CLHEAD");
    	  	writeParagraphAttributes(m_CurrentParagraph);
	  		writeString(">");
	  		return;
		  case 6:
	  		writeLineBreak();
	  		writeString("<AGP $CLASS=CLITEM");
    	  	writeParagraphAttributes(m_CurrentParagraph);
	  		writeString(">");
	  		return;
		}
	  }
	  else
	  {
		// For paragraphs outside any list, a P template and the no-template case behave the same
		// way. A virtual paragraph gets only a line break, with no P tag. Any other template is
		// written as its element.
		if (((m_CurrentParagraph.m_ParagraphStyle.m_Properties & 
				1) != 0) &&
			m_CurrentParagraph.m_ParagraphStyle.m_Template != null)
		{
		  if (template.equalsIgnoreCase("P"))
		  {
	  		writeLineBreak();
		    if (m_CurrentParagraph.m_VirtualParagraph == true)
			  return;
	  		writeString("<P");
    	  	writeParagraphAttributes(m_CurrentParagraph);
	  		writeString(">");
			return;
		  }
		  writeLineBreak();
		  writeString("<");
		  writeString(template);
		  if (template.equalsIgnoreCase("PRE"))
			m_Generator.m_AutoBreak = false;
    	  writeParagraphAttributes(m_CurrentParagraph);
		  writeString(">");
		  return;
		}
		else
		{
	  	  writeLineBreak();
		  if (m_CurrentParagraph.m_VirtualParagraph == true)
		    return;
	  	  writeString("<P");
    	  writeParagraphAttributes(m_CurrentParagraph);
	  	  writeString(">");
		  return;
		}
	  }
	}

  /**
   * The tag stack keeps, at each level index, the tag that opened that level. Its attributes are
   * copied only if it has the expected code. Ordered (3009) and unordered (3011) lists first lose
   * their reserved list attributes. A level past the end of the stack writes nothing.
   */
  private void writeBlockAttributes(RTParagraphBreak pb, 
		  							int tagcode, int level)
	{
	  RTTag original_tag;
	  int original_level = pb.m_ParagraphStyle.m_TagStack.getSize();
	  
	  if (original_level <= level)
		return;
	  
	  original_tag = pb.m_ParagraphStyle.m_TagStack.getTag(level);
 	  if (original_tag == null)
		return;
	  
	  if (original_tag.getTagCode() == tagcode)
	  {
		if ((tagcode == 3009) ||
			(tagcode == 3011))
		{
		  original_tag.removeAttributes(RTTag.m_ReservedListAttributes);
		}
		writeCustomAttributes(original_tag);
	  }
	}
	
  private void writeParagraphAttributes(RTParagraphBreak pb)
	{
	  // Alignment needs property bit 2. Values 1, 2 and 3 write LEFT, RIGHT and CENTER; other
	  // values write nothing.
	  if ((pb.m_ParagraphStyle.m_Properties & 2) != 0)
		switch (pb.m_ParagraphStyle.m_Alignment)
		{
		  case 1:
			writeString(" ALIGN=LEFT");
			break;
		  case 2:
			writeString(" ALIGN=RIGHT");
			break;
		  case 3:
			writeString(" ALIGN=CENTER");
			break;
		}
		
	  if (((pb.m_ParagraphStyle.m_Properties & 1) != 0) &&
		  pb.m_ParagraphStyle.m_Template != null && pb.m_ParagraphStyle.m_Template.equalsIgnoreCase("HR"))
	  {
		// HR style bit 2 is tested before bit 4, so only LEFT is written when both are set.
		if ((pb.m_ParagraphStyle.m_HRStyle & 2) != 0)
		  writeString(" ALIGN=LEFT");
		else if ((pb.m_ParagraphStyle.m_HRStyle & 0) != 0)
		  writeString(" ALIGN=CENTER");
		else if ((pb.m_ParagraphStyle.m_HRStyle & 4) != 0)
		  writeString(" ALIGN=RIGHT");
		if ((pb.m_ParagraphStyle.m_Properties & 0x80000) != 0)
		{
		  writeString(" COLOR=");
		  writeQuotedString(pb.m_ParagraphStyle.m_HRColor.getColorString());
		}
		// WIDTH is in percent unless style bit 1 is set. Example: width 50 with style 0 writes "
		// WIDTH=50%". Bit 8 adds NOSHADE.
		writeString(" WIDTH=" + pb.m_ParagraphStyle.m_HRWidth);
		if ((pb.m_ParagraphStyle.m_HRStyle & 1) == 0)
		  writeString("%");
		writeString(" SIZE=" + pb.m_ParagraphStyle.m_HRHeight);
		if ((pb.m_ParagraphStyle.m_HRStyle & 8) != 0)
		  writeString(" NOSHADE");
	  }

	  if (((pb.m_ParagraphStyle.m_Properties & 0x100000) != 0) &&
		  pb.m_ParagraphStyle.m_Name != null) {
		if (pb.m_ParagraphStyle.m_Name.length() > 0) {
			writeString(" $NAME=");
	  		writeQuotedString(pb.m_ParagraphStyle.m_Name);
		}
	  }
	  if ((pb.m_ParagraphStyle.m_Properties & 0x200000) != 0) {
		if (pb.m_ParagraphStyle.m_Programmable == true) {
	  		writeString(" $PROGRAMMABLE");
		}
	  }
		  
   // Maps the template to the element name the stored template tag would have. Null and BLOCKQUOTE
   // map to P, list containers map to LI, and other names are kept. ptype picks the reserved
   // attribute set to remove and stays 2037 for unmatched names such as H1. These name tests are
   // case-sensitive, unlike the equalsIgnoreCase tests in writeParagraphStyle.
   RTTag template_tag = pb.m_ParagraphStyle.m_TagStack.getTemplateTag();
   int ptype = 2037;
   if(template_tag != null)
   	{
	 //translate current template name into template name we parse
	 String current_template_name = pb.m_ParagraphStyle.m_Template;
	 if(current_template_name == null)
	 {
	    	current_template_name = "P";
	 	ptype = 2037;
	 }
	 else if(	current_template_name.equals("UL") 	|| 
				current_template_name.equals("OL") 	|| 
				current_template_name.equals("MENU")|| 
				current_template_name.equals("DIR"))
	 {
	    	current_template_name = "LI";
	 	ptype = 3017;
	 }
	 else if(	current_template_name.equals("DT") 	|| 
				current_template_name.equals("DD"))
	 {
	    	ptype = 3013;
	 }
	 else if(current_template_name.equals("BLOCKQUOTE"))
	 {
	    	current_template_name = "P";
	 	ptype = 2037;
	 }
	 else if(current_template_name.equals("HR"))
	 {
	    	ptype = 2015;
	 }
	 
	 String original_template_name = template_tag.getName().toUpperCase();
     // Custom attributes are written only when the stored tag's upper-cased name matches the
     // mapped name. For example, template UL with a stored LI tag has its list-item reserved
     // attributes removed before the rest are written.
     if(RTPage.equalStrings(current_template_name, original_template_name)) {
		switch (ptype) {
			case 2037:
				template_tag.removeAttributes(RTTag.m_ReservedParagraphAttributes);
				break;
			case 3017:
				template_tag.removeAttributes(RTTag.m_ReservedListItemAttributes);
				break;
			case 3013:
				template_tag.removeAttributes(RTTag.m_ReservedDefinedTermAttributes);
				break;
			case 2015:
				template_tag.removeAttributes(RTTag.m_ReservedLineAttributes);
				break;
			default:
				break;
		}
		writeCustomAttributes(template_tag);
	 }
   }
	}
	
  /**
   * Closes what writeParagraphStyle opened for the current paragraph, using the next paragraph (or
   * null at the end of a block) to decide how many list levels to close. LI, DT and DD items get
   * no explicit closing tag.
   */
  private void writeParagraphStyleEnd(RTParagraphBreak paragraph)
	{
	  if (m_CurrentParagraph == null)	// ignore first box
		return;
		  
	  String template = m_CurrentParagraph.m_ParagraphStyle.m_Template;
		  
	  if (m_CurrentParagraph.m_ParagraphStyle.m_ListLevel > 0)
	  {
		// Uses the same exclusion list as the opening side, so only a template element that was
		// written as its own tag is closed.
		if ((template != null) &&
			(template.equalsIgnoreCase("BLOCKQUOTE") == false) &&
			(template.equalsIgnoreCase("DT") == false) &&
			(template.equalsIgnoreCase("DD") == false) &&
			(template.equalsIgnoreCase("OL") == false) &&
			(template.equalsIgnoreCase("UL") == false) &&
			(template.equalsIgnoreCase("MENU") == false) &&
			(template.equalsIgnoreCase("DIR") == false) &&
			(template.equalsIgnoreCase("COLLAPSABLE") == false) &&
			(template.equalsIgnoreCase("COLLAPSABLEBODY") == false))
		{					// template
		  writeString("</");
		  writeString(template);
		  writeString(">");
		}
			
		// Only the last paragraph of a list closes levels, back down to the next paragraph's
		// level. Example: at level 3 with the next paragraph at level 1, the code writes
		// delimiters [2] and [1] and ends at level 1. A null paragraph targets 0, closing every
		// level.
		if (m_CurrentParagraph.isLastInList())
		{
		  int target_level;

		  if (paragraph != null)
		  {
			target_level = paragraph.m_ParagraphStyle.m_ListLevel;
			// Example: current level 2 and next paragraph at level 2 of another type gives target
			// 1. One level is closed here, and writeParagraphStyle then opens one level of the new
			// type.
			if ((paragraph.m_ParagraphStyle.m_ListLevel == m_CurrentListLevel) &&
				(target_level > 0) &&
				((paragraph.m_ParagraphStyle.m_ListStyle !=
				m_CurrentParagraph.m_ParagraphStyle.m_ListStyle) ||
				(paragraph.m_ParagraphStyle.m_ListType !=
				m_CurrentParagraph.m_ParagraphStyle.m_ListType)))
			{
				// new sublist started at same level
			  target_level--;
			}
		  }
		  else
		  {
			target_level = 0;
		  }
		
		  while (target_level < m_CurrentListLevel)
		  {
			writeLineBreak();
			writeString(m_ListDelimiters[m_CurrentListLevel - 1]);
			m_CurrentListLevel--;
		  }
		}
		return;
	  }
	  
	  // Outside lists, only templates other than P and HR get a closing tag. A paragraph without a
	  // template writes nothing here.
	  if (((m_CurrentParagraph.m_ParagraphStyle.m_Properties & 
			1) != 0) &&
		  m_CurrentParagraph.m_ParagraphStyle.m_Template != null)
	  {
		if (template.equalsIgnoreCase("P"))
		  return;
		  
		if (template.equalsIgnoreCase("HR"))
		  return;
		  
		writeString("</");
		writeString(template);
		writeString(">");
		return;
	  }
	}
	
  /**
   * Passing null makes writeParagraphStyleEnd close every open list level as well as the
   * paragraph.
   */
  private void writeEndOfBlock(RTEndOfBlock unit)
	{
	  writeFontStyleEnd(unit);	// End open tags, if any
	  
	  writeParagraphStyleEnd(null);
	}
	
  /**
   * A MAP element is written before the IMG tag when the image has areas, and IMG then refers to
   * it by the generated name. The counter advances for every image, so map names stay unique
   * within one writer even when images have no map.
   */
  private void writeImageUnit(RTImageUnit unit)
	{
	  RTImageInfo info = unit.m_Image;
	  
	  m_ImageCount++;
	  String imgMapName = "map" + m_ImageCount;
	  
      int i, area_count = ((unit.m_ImageMap == null) ? 0 : 
		  						unit.m_ImageMap.getAreaCount());
	  if (area_count > 0)
	  {
		writeString("<MAP NAME=");
		writeString(imgMapName);
		if (unit.m_ImageMap.m_CustomAttributes != null)
		{
		  unit.m_ImageMap.m_CustomAttributes.removeAttributes(RTTag.m_ReservedImageMapAttributes);
		  
		  writeCustomAttributes(unit.m_ImageMap.m_CustomAttributes);
		}
		writeString(">");
		
		for (i = 0; i < area_count; i++)
		{
		  RTImageMapArea area = unit.m_ImageMap.getArea(i);
		  writeLineBreak();
		  writeString("<AREA");
		  
		  if (isNonEmptyString(area.m_Name))
		  {
		    writeString(" $NAME=");
			writeQuotedString(area.m_Name);
		  }
		  if (area.m_Programmable == true)
		    writeString(" $PROGRAMMABLE");
		  writeString(" SHAPE=");
		  if (area.m_Type == 1)
			writeString("CIRCLE");
		  else
			if (area.m_Type == 0)
			  writeString("RECT");
			else
			  writeString("POLY");
		  // A rectangle's width and height become inclusive corner points. Example: x=10, y=20,
		  // width 30, height 40 writes "10,20,39,59".
		  if (area.m_Type == 0)		// rectangle
		  {
			writeString(" COORDS=\"");
			writeInteger(area.m_X);
			writeString(",");
			writeInteger(area.m_Y);
			writeString(",");
			writeInteger(area.m_X+area.m_Width-1);
			writeString(",");
			writeInteger(area.m_Y+area.m_Height-1);
			writeString("\"");
		  }
		  else if (area.m_Type == 1)		// circle
		  {
			writeString(" COORDS=\"");
			writeInteger(area.m_X + area.m_Width / 2);
			writeString(",");
			writeInteger(area.m_Y + area.m_Height / 2);
			writeString(",");
			writeInteger(area.m_Width / 2);
			writeString("\"");
		  }
		  else
		  {
			writeString(" COORDS=\"");
			// Polygon vertices are joined with commas; null vertices write an empty COORDS="".
			if (area.m_Vertices != null)
			  for (int j = 0; j < area.m_Vertices.length; j++)
			  {
				writeInteger(area.m_Vertices[j]);
				if (j != area.m_Vertices.length - 1)
				  writeString(",");
			  }
			writeString("\"");
		  }
		  if (area.m_Link != null)
		  {
			writeString(" HREF=");
			// Quote marks are added only at an end of the link that does not already have one, so
			// an already quoted link is written unchanged. The TARGET value is written without
			// quotes.
			if (area.m_Link.charAt(0) != '"')
			  writeChar('"');
			writeString(area.m_Link);
			if (area.m_Link.charAt(area.m_Link.length() - 1) != '"')
			  writeChar('"');
		  }
		  if (area.m_Target != null)
		  {
			writeString(" TARGET=");
			writeString(area.m_Target);
		  }
		  if (area.m_CustomAttributes != null)
		  {
			area.m_CustomAttributes.removeAttributes(RTTag.m_ReservedImageMapAreaAttributes);
			
			writeCustomAttributes(area.m_CustomAttributes);
		  }
		  writeString(">");
		}
		writeLineBreak();
		writeString("</MAP>");
	  }
	  
	  // Alignment 3 both wraps the image in a CENTER marker element and writes ALIGN=CENTER
	  // through writeAlign below.
	  if (info.m_Alignment == 3)
		writeString("<CENTER AGIGNORE>");
		  
	  writeString("<IMG");
	  if (isNonEmptyString(info.m_URL))
	  {
		writeString(" SRC=");
		writeQuotedString(info.m_URL);
	  }
	  if (isNonEmptyString(info.m_MouseOverSrc))
	  {
		writeString(" $MOUSEOVERSRC=");
		writeQuotedString(info.m_MouseOverSrc);
	  }
	  if (isNonEmptyString(info.m_MouseOutSrc))
	  {
		writeString(" $MOUSEOUTSRC=");
		writeQuotedString(info.m_MouseOutSrc);
	  }
	  if (isNonEmptyString(info.m_SelectedSrc))
	  {
		writeString(" $SELECTEDSRC=");
		writeQuotedString(info.m_SelectedSrc);
		writeString(" $CLASS=IMAGESET");
	  }
	  if (isNonEmptyString(info.m_Name))
	  {
		writeString(" $NAME=");
		writeQuotedString(info.m_Name);
	  }
	  if (info.m_Programmable == true)
		writeString(" $PROGRAMMABLE");

	  if (info.m_SpecifySize == true)
	  {
		writeString(" WIDTH=");
		writeString(String.valueOf(info.m_Width));
		writeString(" HEIGHT=");
		writeString(String.valueOf(info.m_Height));
	  }

	  if (info.m_Alignment != 0)
	  {
		writeString(" ALIGN=");
		writeAlign(info.m_Alignment);
	  }

	  // BORDER is always written, with 0 when no thickness is set.
	  if (info.m_BorderThickness != 0)
	  {
		writeString(" BORDER=");
		writeInteger(info.m_BorderThickness);
	  }
	  else
		writeString(" BORDER=0");
	  
	  if (info.m_HorizontalSpacing != 0)
	  {
		writeString(" HSPACE=");
		writeInteger(info.m_HorizontalSpacing);
	  }
	  
	  if (info.m_VerticalSpacing != 0)
	  {
		writeString(" VSPACE=");
		writeInteger(info.m_VerticalSpacing);
	  }
	  
	  if (info.m_CustomAttributes != null)
	  {
		info.m_CustomAttributes.removeAttributes(RTTag.m_ReservedImageAttributes);
		
		writeCustomAttributes(info.m_CustomAttributes);
	  }
	  
	  // The area count is read again so that USEMAP appears exactly when a MAP was written above.
	  area_count = 0;
	  if(unit.m_ImageMap != null)
	  {
		  area_count = unit.m_ImageMap.getAreaCount();
		  if (area_count > 0) {
	 		writeString(" USEMAP=#");
			writeString(imgMapName);
		  }
	  }

	  writeString(">");
		
	  if (info.m_Alignment == 3)
		writeString("</CENTER AGIGNORE>");
	}
	
  /**
   * Maps alignment codes 1 to 10 to attribute words. Any other code writes nothing, so callers
   * only call it for nonzero codes.
   */
  private void writeAlign(int align)
	{
	  switch (align)
	  {
	    case 1:
		  writeString("LEFT");
		  break;
	    case 2:
		  writeString("RIGHT");
		  break;
	    case 3:
		  writeString("CENTER");
		  break;
	    case 4:
		  writeString("TOP");
		  break;
	    case 5:
		  writeString("TEXTTOP");
		  break;
	    case 6:
		  writeString("MIDDLE");
		  break;
	    case 7:
		  writeString("ABSMIDDLE");
		  break;
	    case 8:
		  writeString("BASELINE");
		  break;
	    case 9:
		  writeString("BOTTOM");
		  break;
	    case 10:
		  writeString("ABSBOTTOM");
		  break;
	  }
	}
	
  /**
   * Closes the parent's inline tags and clears style, paragraph and list state so the table's
   * cells start from nothing. Afterwards it restores the parent paragraph and list level and
   * reopens the unit's style through writeFontStyle, which writes nothing if the unit has no prev.
   */
  private void writeTableUnit(RTTableUnit unit)
	{
	  RTParagraphBreak parentCurrentParagraph = m_CurrentParagraph;
      int			  parentCurrentListLevel = m_CurrentListLevel;
	  
	  writeFontStyleEnd(unit);	// End open tags, if any
	  m_CurrentListLevel = 0;
	  m_CurrentFontStyle = null;
	  m_CurrentParagraph = null;
	  
	  writeTableBlock(unit.m_TableBlock);
	  
	  m_CurrentFontStyle = null;	// parent tags were closed above; writeFontStyle reopens them
	  m_CurrentParagraph = parentCurrentParagraph;
      m_CurrentListLevel = parentCurrentListLevel;

  	  writeFontStyle(unit);
	}
	
  private void writeTagUnit(RTTagUnit unit)
	{
	  // The unit's stored HTML is written as it is, with no tags added around it.
	  writeString(unit.getRawHTML());
	}
	
  /**
   * The extension attributes and the closing > are appended right after the substitution string,
   * so that string must end inside an open start tag.
   */
  private void writeControlUnit(RTControlUnit unit)
	{
	  RTControl control = unit.m_Control;
	  
	  if (control.m_PresentationAlignment == 3)
		writeString("<CENTER AGIGNORE>");

	  String subs = control.getSubstitution();
	  if (subs != null)
		writeString(subs);
		  
	  if (isNonEmptyString(control.m_Name))
	  {
		writeString(" $NAME=");
		writeQuotedString(control.m_Name);
	  }
	  if (control.m_Programmable == true)
		writeString(" $PROGRAMMABLE");
	  if (control.m_usePlugIn == true)
		writeString(" $USEPLUGIN");
	  if (control.m_includeHTMLEdit == true)
		writeString(" $INCLUDEHTMLEDIT");
	  writeString(">");

	  if (control.m_PresentationAlignment == 3)
		writeString("</CENTER AGIGNORE>");
	}
	
  /**
   * Used on the TABLE, TR and TD or TH tags and on their closing tags. Type 3 writes a class only
   * when the table is programmable; types 6, 7 and 8 write LAYOUT, TABPANEL and VIEW; other types
   * write nothing.
   */
  private void writeTableClass(RTTableBlock table)
  	{
  	  if (table.m_Type != 3)
  	  {
      	if (table.m_Type == 6)
	    	writeString(" $CLASS=LAYOUT");
  	  	else if (table.m_Type == 7)
	    	writeString(" $CLASS=TABPANEL");
  	  	else if (table.m_Type == 8)
	    	writeString(" $CLASS=VIEW");
  	  }
  	  else
  	  {
    	if (table.m_TableInfo.m_Programmable == true)
	      writeString(" $CLASS=TABLE");
  	  }
	}
	
  /**
   * Writes the TABLE start tag and its attributes, any header tags, then the rows and cells with
   * their section tags, and finally the closing tags.
   */
  private void writeTableBlock(RTTableBlock table)
	{
	  int row = 0, column = 0;
	  
	  RTTableInfo table_info = table.m_TableInfo;

	  if (table_info.m_Alignment == 3)
		writeString("<CENTER AGIGNORE>");

	  writeString("<TABLE");

  	  writeTableClass(table);

	  if (isNonEmptyString(table_info.m_Name))
	  {
		writeString(" $NAME=");
		writeQuotedString(table_info.m_Name);
	  }
	  if (table_info.m_Programmable == true)
		writeString(" $PROGRAMMABLE");

	  if (table_info.m_Alignment != 0)
	  {
		writeString(" ALIGN=");
		writeAlign(table_info.m_Alignment);
	  }
	  
	  // A background color takes precedence over a background image; only one of them is written.
	  if (table_info.m_BackgroundColor != null)
	  {
		writeString(" BGCOLOR=");
		writeQuotedString(table_info.m_BackgroundColor.getColorString());
	  }
	  else if (table_info.m_BackgroundImageURL != null)
	  {
		writeString(" BACKGROUND=");
		writeQuotedString(table_info.m_BackgroundImageURL);
	  }
	  
	  // BORDER, CELLPADDING and CELLSPACING are always written, even when their value is 0.
	  writeString(" BORDER=");
	  writeInteger(table_info.m_BorderWidth);
	  
	  if (table_info.m_BorderColor != null)
	  {
		writeString(" BORDERCOLOR=");
		writeQuotedString(table_info.m_BorderColor.getColorString());
	  }
	  
	  writeString(" CELLPADDING=");
	  writeInteger(table_info.m_CellPadding);
	  
	  writeString(" CELLSPACING=");
	  writeInteger(table_info.m_CellSpacing);
	  
	  // Width unit 0 omits WIDTH and unit 2 means percent; any other unit writes a plain number.
	  // Example: unit 2 with width 80 writes WIDTH=80%. Height follows the same rule.
	  if (table_info.m_TableMinWidthUnit != 0)
	  {
		writeString(" WIDTH=");
		writeInteger(table_info.m_TableMinWidth);
	  	if (table_info.m_TableMinWidthUnit == 2)
		  writeString("%");
	  }
	  
	  if (table_info.m_TableMinHeightUnit != 0)
	  {
		writeString(" HEIGHT=");
		writeInteger(table_info.m_TableMinHeight);
	  	if (table_info.m_TableMinHeightUnit == 2)
		  writeString("%");
	  }

  	  if (table.m_Type == 6)		// layout
  	  {
    	if (table_info.m_SnapToGrid == true)
	      writeString(" $SNAPGRID");
    	if (table_info.m_ShowGrid == true)
	      writeString(" $SHOWGRID");
		// The grid size is written only when it differs from 1.
		if (table_info.m_GridSize != 1)
		{
		  writeString(" $GRIDSIZE=");
		  writeInteger(table_info.m_GridSize);
		}
  	  }

  	  if (table.m_Type == 7)		// tab panel
  	  {
	    // The inactive color and image are written without quotes, unlike the other color
	    // attributes.
	    if (table_info.m_InactiveBackgroundColor != null)
	    {
		  writeString(" $IABGCOLOR=");
		  writeString(table_info.m_InactiveBackgroundColor.getColorString());
	    }
	    if (table_info.m_InactiveBackgroundImageURL != null)
	    {
		  writeString(" $IABACKGROUND=");
		  writeString(table_info.m_InactiveBackgroundImageURL);
	    }
    
	    writeString(" $TABMODE=");
	    writeInteger(table_info.m_TabMode);
    
	    writeString(" $TABSELECTED=");
	    writeInteger(table_info.m_TabSelected);
  	  }
  	  if (table.m_Type == 8)		// view
  	  {
  	  	if (table_info.m_LimitRowCount == true)
	    	writeString(" $LIMITROWCOUNT");
	    writeString(" $PAGEROWCOUNT=");
	    writeInteger(table_info.m_PageRowCount);
    	if (table_info.m_Scrolling == true)
    	  writeString(" $SCROLLING");
    	if (table_info.m_RowSelect == true)
    	  writeString(" $ROWSELECT");
    	if (table_info.m_SmoothScrolling == true)
    	  writeString(" $SMOOTHSCROLLING");
  	  }
	  
	  if (table_info.m_CustomAttributes != null)
	  {
		table_info.m_CustomAttributes.removeAttributes(RTTag.m_ReservedTableAttributes);
		
		writeCustomAttributes(table_info.m_CustomAttributes);
	  }

	  writeString(">");
	  
	  // Stored header tags are written between the TABLE start tag and the first row, one per
	  // line.
	  if (table.m_TableInfo.m_HeaderTags != null)
	  {
		int n = table.m_TableInfo.m_HeaderTags.size();
		for (int i = 0; i < n; i++)
		{
		  RTTag tag = (RTTag)table.m_TableInfo.m_HeaderTags.elementAt(i);
		  writeLineBreak();
		  writeString(tag.toHTML());
		}
	  }
	  
	  writeTableRowBegin(table, row);
	  
	  writeLineBreak();			
	  writeString("<TR");

  	  writeTableClass(table);

      writeString(">");
	  
	  writeLineBreak();			

	  RTList cells = table.m_CellBlocks;
	  for (RTTableCellBlock cell = (RTTableCellBlock)cells.first;
		cell != null; cell = (RTTableCellBlock)cell.next)
	  {
		// Rows are closed and opened until the row index reaches the cell's row. Example: cells
		// only in rows 0 and 2 produce an empty TR pair for row 1. The row only moves forward, so
		// cells must be listed in nondecreasing row order.
		while (cell.m_RowIndex != row)
		{
	      writeString("</TR");
    	  writeTableClass(table);
	      writeString(">");
	  	  writeLineBreak();			
		  writeTableRowEnd(table, row);
		  row++;
		  writeTableRowBegin(table, row);
		  writeString("<TR");
    	  writeTableClass(table);
	      writeString(">");
	  	  writeLineBreak();			
		}
		writeTableCellBlock(table, cell);
	  }
	  
	  writeString("</TR");
      writeTableClass(table);
      writeString(">");
	  writeTableRowEnd(table, row);
	  
	  writeLineBreak();			
	  writeString("</TABLE");

  	  writeTableClass(table);

	  writeString(">");

	  if (table_info.m_Alignment == 3)
		writeString("</CENTER AGIGNORE>");
	}
	
  /**
   * Section tags come in pairs: a begin tag with an odd code, then its end tag with the code plus
   * one, each holding a $ROW. A begin tag for this row is written only if its end tag follows
   * directly and points to a row inside the table. Only the first matching begin tag counts.
   */
  private void writeTableRowBegin(RTTableBlock table, int row)
	{
	  Vector sections = table.m_TableInfo.m_SectionTags;
	  if (sections == null)
		return;
	  int n = sections.size();
	  for (int i = 0; i < n; i++)
	  {
		RTTag tag = (RTTag)sections.elementAt(i);
		int j = tag.getIntProperty("$ROW");
		int tagcode = tag.getTagCode();
		if ((tagcode & 1) != 1)
		  continue;				// not begin section tag
		if (j != row)
		  continue;				// not this row
		if (i == n - 1)
		  return;				// no end section tag
		RTTag endtag = (RTTag)sections.elementAt(i+1);
		if (endtag.getTagCode() != tagcode + 1)
		  return;				// no end section tag
		int k = endtag.getIntProperty("$ROW");
		if (k >= table.m_TableInfo.m_RowCount)
		  return;				// end section row too high
		writeLineBreak();
		writeString(tag.toHTML());
		return;
	  }
	}
	
  /**
   * Writes the first even-coded (end) section tag whose $ROW is this row. The scan stops at the
   * first tag with a later row, so the list must be sorted by $ROW.
   */
  private void writeTableRowEnd(RTTableBlock table, int row)
	{
	  Vector sections = table.m_TableInfo.m_SectionTags;
	  if (sections == null)
		return;
	  int n = sections.size();
	  for (int i = 0; i < n; i++)
	  {
		RTTag tag = (RTTag)sections.elementAt(i);
		int j = tag.getIntProperty("$ROW");
		if (j > row)
		  return;
		int tagcode = tag.getTagCode();
		if ((tagcode & 1) != 0)
		  continue;				// not end section tag
		if (j != row)
		  continue;				// not this row
		writeString(tag.toHTML());
		return;
	  }
	}
	
  private void writeTableCellBlock(RTTableBlock table, RTTableCellBlock cell)
	{
	  // In layout tables, cells after the first column whose unit list holds exactly two units are
	  // skipped entirely.
	  if(table.m_Type == 6 && cell.m_ColumnIndex != 0 
	  	&& cell.m_Units.count == 2)
	  		return;
	  
	  RTTableCellInfo cell_info = cell.m_CellInfo;
	  
	  if (cell_info.m_HeaderCell == true)
		writeString("<TH");
	  else
		writeString("<TD");

  	  writeTableClass(table);

      if (isNonEmptyString(cell_info.m_Name))
      {
		writeString(" $NAME=");
		writeQuotedString(cell_info.m_Name);
      }
	  
      // A programmable cell in an ordinary table (type 3) that is not programmable itself also
      // gets the TABLE class.
      if (cell_info.m_Programmable == true)
      {
		writeString(" $PROGRAMMABLE");
  		if ((table.m_TableInfo.m_Programmable == false) && 
			(table.m_Type == 3))
      		writeString(" $CLASS=TABLE");
      }
	  
 	  if (cell_info.m_HorizontalAlignment != 0)
	  {
		writeString(" ALIGN=");
		writeAlign(cell_info.m_HorizontalAlignment);
	  }
	  
 	  if (cell_info.m_VerticalAlignment != 0)
	  {
		writeString(" VALIGN=");
		writeAlign(cell_info.m_VerticalAlignment);
	  }
	  
 	  if (cell_info.m_MinWidth != 0)
      {
		writeString(" MINWIDTH=");
		writeInteger(cell_info.m_MinWidth);
      }
	  
 	  if (cell_info.m_MinHeight != 0)
      {
		writeString(" MINHEIGHT=");
		writeInteger(cell_info.m_MinHeight);
      }
	  
 	  if (cell_info.m_BackgroundColor != null)
	  {
		writeString(" BGCOLOR=");
		writeQuotedString(cell_info.m_BackgroundColor.getColorString());
	  }
	  else if (cell_info.m_BackgroundImageURL != null)
	  {
		writeString(" BACKGROUND=");
		writeQuotedString(cell_info.m_BackgroundImageURL);
	  }
	  
	  if (cell.m_RowSpan != 1)
	  {
		writeString(" ROWSPAN=");
		writeInteger(cell.m_RowSpan);
	  }
	  
	  if (cell.m_ColumnSpan != 1)
	  {
		writeString(" COLSPAN=");
		writeInteger(cell.m_ColumnSpan);
	  }
	  
 	  if (cell_info.m_NoWrapText == true)
      {
		writeString(" NOWRAP");
      }

	  boolean auto_width; 
	  
	  // WIDTH is the sum of the minimum widths of the spanned columns, written only when all of
	  // them share the first column's nonzero unit. Example: two spanned columns, both unit 2,
	  // with widths 30 and 20 write WIDTH=50%; mixed units write no WIDTH. Column index plus span
	  // must stay inside the width arrays.
	  int unit = table.m_TableInfo.m_ColumnMinWidthUnits[cell.m_ColumnIndex];
	  if (unit == 0)
		auto_width = true;
	  else
		auto_width = false;
	  
	  int width = 0;
	  int i;
	  
	  for (i = 0; i < cell.m_ColumnSpan; i++)
		if (table.m_TableInfo.m_ColumnMinWidthUnits[cell.m_ColumnIndex + i] != unit)
		{
	      auto_width = true;
		  break;
		}
		else
		  width += table.m_TableInfo.m_ColumnMinWidths[cell.m_ColumnIndex + i];
	  
	  if (auto_width == false)
	  {
	    writeString(" WIDTH=");
	    writeInteger(width);
	    if (unit == 2)
		  writeString("%");
	  }

	  if (table.m_Type != 3)
	  {
      	if (table.m_Type == 6)
      	{
		  // Layout cells carry their relative offset and size as an unparsed RTStyle in a POS
		  // attribute.
		  RTStyle style = new RTStyle();
		  style.m_Left = cell.m_RelXOffset;
		  style.m_Top = cell.m_RelYOffset;
		  style.m_Width = cell.m_Width;
		  style.m_Height = cell.m_Height;
		  style.m_Properties |= 0x4000;
		  writeString(" POS=\"");
		  writeString(style.unparse());
		  writeString("\"");
      	}
  	  	else if ((table.m_Type == 7) ||
		  		 (table.m_Type == 8))
  	  	{
  	  	}
  	  }
	  
	  if (cell_info.m_CustomAttributes != null)
	  {
		cell_info.m_CustomAttributes.removeAttributes(RTTag.m_ReservedTableCellAttributes);
		
		writeCustomAttributes(cell_info.m_CustomAttributes);
	  }
	  
	  writeString(">");
	  // The cell is written as a text block, so nested tables recurse through writeUnit and
	  // writeTableUnit.
	  writeTextBlock(cell);
	  
      if (cell_info.m_HeaderCell == true)
		writeString("</TH");
	  else
	    writeString("</TD");
      writeTableClass(table);
      writeString(">");
	  writeLineBreak();
	}
	
  private void writeTokenUnit(RTTokenUnit token_unit)
	{
  	  writeChar(token_unit.m_Token);
	}
	
  /**
   * Records the root subframe, which suppresses BODY and the page text in writePage, then writes
   * the frameset tree.
   */
  private void writeFrameUnit(RTFrameUnit frame_unit)
	{
  	  RTFrameInfo info = frame_unit.getFrameInfo();
	  
      m_CurrentFrameInfo = info.m_RootSubFrameInfo;
	  writeFrameInfo(info, info.m_RootSubFrameInfo);
	}
	
  /**
   * A split of 1 (rows) or 2 (columns) writes a FRAMESET and recurses into its subframes; any
   * other split writes a single FRAME.
   */
  private void writeFrameInfo(RTFrameInfo frameset_info, RTSubFrameInfo info)
	{
      RTSubFrameInfo frame_info;
	  
	  if ((info.m_Split == 1) ||
	     (info.m_Split == 2))
      {
        writeLineBreak();
	    writeString("<FRAMESET");
	    
	    if (info.m_Split == 1)
	      writeString(" ROWS=\"");
	    else
	      writeString(" COLS=\"");
	    for (frame_info = (RTSubFrameInfo)info.m_SubFramesInfo.first;
		  frame_info != null;
		  frame_info = (RTSubFrameInfo)frame_info.next)
	    {
		  // Size unit 0 writes *, unit 1 a plain number and unit 2 a percent. Example: (1, 100),
		  // (2, 30), (0) writes ROWS="100,30%,*". Any other unit writes nothing, but the comma is
		  // still added.
		  if (frame_info.m_SizeUnit == 0)
		    writeString("*");
		  else if (frame_info.m_SizeUnit == 1)
		    writeString(String.valueOf(frame_info.m_Size));
		  else if (frame_info.m_SizeUnit == 2)
		    writeString(String.valueOf(frame_info.m_Size) + "%");
		  if (frame_info.next != null)
			writeString(",");				
		}
		writeString("\"");

        if (frameset_info.m_FrameBorder == 1)
	      writeString(" FRAMEBORDER=\"YES\"");
        else if (frameset_info.m_FrameBorder == 2)
	      writeString(" FRAMEBORDER=\"NO\"");
		  
		// Border, spacing and border color are written only on the root frameset, all taken from
		// the frameset info.
		if (frameset_info.m_RootSubFrameInfo == info)
		{
		  writeString(" BORDER=");
		  writeString(String.valueOf(frameset_info.m_SubFrameSpacing));
		  writeString(" FRAMESPACING=");
		  writeString(String.valueOf(frameset_info.m_SubFrameSpacing));
	      writeString(" BORDERCOLOR=");
		  writeQuotedString(frameset_info.m_SpacingColor.getColorString());
		}
		  
  	    if (info.m_CustomAttributes != null)
  	    {
  		  info.m_CustomAttributes.removeAttributes(RTTag.m_ReservedFrameSetAttributes);

  		  writeCustomAttributes(info.m_CustomAttributes);
  	    }
              
	    writeString(">");
	    
	    for (frame_info = (RTSubFrameInfo)info.m_SubFramesInfo.first;
		  frame_info != null; frame_info = (RTSubFrameInfo)frame_info.next)
	    {
		  writeFrameInfo(frameset_info, frame_info);				
		}
		  
		writeLineBreak();
		if (m_CurrentFrameInfo == info)
		{
		  writeString("</FRAMESET>");
		  writeLineBreak();
		}
		else
		  writeString("</FRAMESET>");
				
		return;
      }
	  
 	  writeLineBreak();
	  writeString("<FRAME");
	  if (info.m_Name != null)
	  {
		writeString(" NAME=");
  	    writeQuotedString(info.m_Name);
      }

      if (info.m_Src != null)
	  {
		writeString(" SRC=");
  	    writeQuotedString(info.m_Src);
      }
	  else
	  {
		// A frame without a source still gets an empty SRC attribute.
		writeString(" SRC=");
  	    writeQuotedString("");
	  }

	  if (info.m_SpecifyMargins == true)
	  {
		writeString(" MARGINWIDTH=");
		writeString(String.valueOf(info.m_MarginWidth));
		writeString(" MARGINHEIGHT=");
		writeString(String.valueOf(info.m_MarginHeight));
	  }
	  
	  // Scrolling 0, 1 and 2 write AUTO, YES and NO; any other value writes no SCROLLING
	  // attribute.
	  if (info.m_Scrolling == 0)
	    writeString(" SCROLLING=\"AUTO\"");
	  else if (info.m_Scrolling == 1)
	    writeString(" SCROLLING=\"YES\"");
	  else if (info.m_Scrolling == 2)
	    writeString(" SCROLLING=\"NO\"");

      if (info.m_NoResize == true)
	    writeString(" NORESIZE");
		
      if (info.m_FrameBorder == 1)
		writeString(" FRAMEBORDER=\"YES\"");
      else if (info.m_FrameBorder == 2)
		writeString(" FRAMEBORDER=\"NO\"");
	    
  	  if (info.m_CustomAttributes != null)
  	  {
  		info.m_CustomAttributes.removeAttributes(RTTag.m_ReservedFrameAttributes);

  		writeCustomAttributes(info.m_CustomAttributes);
  	  }
	  
  	  writeString(">");
	}
	
  private void writeTabUnit(RTTabUnit tab_unit)
	{
	  writeString("\t");
	}
	
  private void writeRawHTMLUnit(RTRawHTMLUnit raw_html_unit)
	{
	  if (raw_html_unit.m_RawHTML == null)
		return;							
	  writeLineBreak();
	  String raw_html = raw_html_unit.m_RawHTML;
	  String upper_raw_html = raw_html.toUpperCase();
	  // The upper-cased copy is used only for the prefix tests. HTML starting with <COMMENT,
	  // <SCRIPT or <! (in any case) is written bare; everything else is wrapped in AGCUSTOM tags.
	  if (!upper_raw_html.startsWith("<COMMENT") &&
	      !upper_raw_html.startsWith("<SCRIPT") &&
	      !upper_raw_html.startsWith("<!"))			// comment
	    writeString("<AGCUSTOM>");
      writeString(raw_html_unit.m_RawHTML);
	  if (!upper_raw_html.startsWith("<COMMENT") &&
	      !upper_raw_html.startsWith("<SCRIPT") &&
	      !upper_raw_html.startsWith("<!"))			// comment
	    writeString("</AGCUSTOM>");
	  writeLineBreak();
	}
	
  private void writeCustomUnit(RTCustomUnit custom_unit)
	{
	  // The unit's extender builds the HTML for its instance, and that text is written unchanged.
	  String s = custom_unit.m_Extender.generateHTML(custom_unit.m_UnitInstance);
	  writeString(s);
	}
	
	  /**
	   * Writes an AGOBJECT start tag for a sub page. SRC is written only for URL values (value
	   * type 1603), and $HIDDEN whenever HTML generation is not enabled.
	   */
	  private void writeSubPageUnit(RTSubPageUnit subpage_unit)
		{
		  writeString("<AGOBJECT");

  		  writeString(" $CLASS=SUBPAGE");
		  
		  if (isNonEmptyString(subpage_unit.m_Name))
		  {
	        writeString(" $NAME=");
  		    writeQuotedString(subpage_unit.m_Name);
		  }
		  
		  if (subpage_unit.m_Info.m_ValueType == 1603)		// URL value
		  {
	        writeString(" SRC=");
			URL subpage_url = (URL) subpage_unit.m_Info.m_Value;
			String subpage_urlparts[] = AgoURLHelper.splitWebbaseURL(subpage_url);
			String thispage_urlparts[] = AgoURLHelper.splitWebbaseURL(m_Page.getContextBase());
            String src;
			// Both URLs are split by AgoURLHelper.splitWebbaseURL. If their second parts differ,
			// the source is "/" + part 1 + "/" + part 2. Otherwise only the text after the last
			// slash of part 2 is used, so part 2 "a/b/page" gives "page".
			if (subpage_urlparts[1].equals(thispage_urlparts[1]) == false)
			{
			  src = "/" + subpage_urlparts[1] + "/" + subpage_urlparts[2];
			}
            else
            {
			  src = (subpage_urlparts[2]).substring(subpage_urlparts[2].lastIndexOf('/') + 1);
			}
  		    writeQuotedString(src);
	      }
		  if (subpage_unit.m_Info.m_EmbedHTMLInTable == true)
	        writeString(" $EMBEDINTABLE");
		  if (subpage_unit.m_Info.m_EnableHTMLGeneration != true)
	        writeString(" $HIDDEN");

		  writeString(">");			// Close start tag
		}

	/**
	 * The quote marks go through writeString, while the content goes through
	 * writeUntranslatedString.
	 */
	private void writeQuotedString(String s)
		{
		  m_Generator.writeString("\"");
		  m_Generator.writeUntranslatedString(s);
		  m_Generator.writeString("\"");
		}

	private void writeChar(char c)
		{
		  m_Generator.writeChar(c);
		}

	private void writeString(String s)
		{
		  m_Generator.writeString(s);
		}
		

	private void writeInteger(int n)
		{
		  m_Generator.writeString(String.valueOf(n));
		}
		

	private void writeLineBreak()
		{
		  m_Generator.writeLineBreak();
		}
		

	/**
	 * Keys beginning with $ are skipped. Each remaining key is written upper-cased, with its value
	 * looked up under the upper-cased key. An empty value writes the bare name, so "nowrap" with
	 * "" writes " NOWRAP", and "class" with "x" writes CLASS="x".
	 */
	private void writeCustomAttributes(RTTag tag)
		{
		  Enumeration properties = tag.getProperties();
		  while (properties.hasMoreElements())
		  {
			String key = (String)properties.nextElement();
			if (key.charAt(0) == '$')
			  continue;		// ignore AutoGen extension attribute
			String value = (String)tag.getProperty(key.toUpperCase());
			writeString(" ");
			writeString(key.toUpperCase());
			if (value == "")
			  continue;
			if (value.length() == 0)
			  continue;
			writeString("=\"");
			writeString(value);
			writeString("\"");
		  }
		}

	/**
	 * Returns false for both null and the empty string.
	 */
	boolean isNonEmptyString(String name)
		{
		  if(name == null)
		  	return false;
		  if(name.length() == 0)
		  	return false;
		  return true;
		}
}
