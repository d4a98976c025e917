/*
 * Wraps an embedded page as one unit inside a text block, so the page can be measured, drawn and
 * relinked like any other unit. The constructor derives a short display name from the page URL.
 * measureUnit lays the subpage out to fit the block and adopts the size of its top-level block,
 * which draw then uses as the clip for the subpage's redraw. notifyParentBlockChange must run
 * whenever the unit moves to another block, as cloneUnit does, so that the subpage and any pages
 * nested in it resolve against the new parent.
 */
package com.syrorio.rt.rteditor;

import java.awt.Graphics;
import java.net.URL;

/**
 *	Container for an embedded page
 */
class RTSubPageUnit extends RTUnit
{
	RTSubPageInfo		m_Info=	null;

	RTSubPageUnit(RTSubPageInfo info, RTFontStyle font_style)
	{
		super(font_style);
		m_Type=	18;
		m_Info=	info;
		m_Attributes= 4;
		// m_Value must hold a URL, or this cast throws; the name keeps only the last path segment
		// up to its first dot, so a file part of "/docs/intro.page.html" gives "intro".
		m_Name= ((URL)info.m_Value).getFile();
		int pathlen= m_Name.lastIndexOf('/');
		if (pathlen!=-1) m_Name = m_Name.substring(pathlen+1);
		int namelen= m_Name.indexOf('.');
		if (namelen!=-1) m_Name = m_Name.substring(0, namelen);
	}

	RTUnit cloneUnit(RTBlock block)
	{
		// The clone shares the same RTSubPageInfo, and so the same subpage, with the original.
		RTUnit	unit=	new RTSubPageUnit(m_Info, m_FontStyle);

		unit.m_Name=	m_Name;
		unit.m_Extender= m_Extender;
		if (m_Extender!=null)
		{
			m_Extender.notifyBuiltInTypeClone(this,unit);
		}
			
		((RTSubPageUnit)unit).notifyParentBlockChange(block);

		return(unit);
	}

	void measureUnit(int blockwidth, int blockheight)
	{
		
		RTPage	subpage=	m_Info.m_Page;
		
		// The subpage is laid out 8 pixels narrower than the block it sits in.
		subpage.resizeView(blockwidth - 8, blockheight);
		
		subpage.m_ToplevelBlock.setAbsOffset(0, 0);
		m_Width= subpage.m_ToplevelBlock.m_Width;
		m_Height= subpage.m_ToplevelBlock.m_Height;
	}

	void draw(RTGraphics graphics, int x, int y)
	{
		RTPage subpage=	m_Info.m_Page;

		if (m_Info.m_EmbedHTMLInTable)
		{
			if (subpage.m_BackgroundColor!=null)
				graphics.drawColorBackground(x, y, m_Width, m_Height, subpage.m_BackgroundColor);
			else if (subpage.m_BackgroundImage!=null)
				graphics.drawImageBackground(x, y, m_Width, m_Height, subpage.m_BackgroundImage);
		}
		subpage.m_Transparent= true;
		// The Graphics from getDrawable is disposed right after the redraw, so it is used for this
		// one draw only.
		Graphics	g=	graphics.getDrawable(x, y, m_Width, m_Height);
		subpage.redraw(g);
		g.dispose();
	}

	RTSubPageInfo setSubPageProperties(RTSubPageInfo info)
	{
		// Only swaps the info and hands back the previous one; the unit is neither remeasured nor
		// relinked here.
		RTSubPageInfo	old_info=	m_Info;

		m_Info= info;

		return old_info;
	}

	void notifyParentBlockChange(RTBlock block)
	{
		RTUnit		subpageunit;
		RTPage		subpage=	m_Info.m_Page;
		RTTextBlock	subpage_toplevel=	m_Info.m_Page.m_ToplevelBlock;
		RTParagraphBreak	paragraph;

		subpage_toplevel.m_LinkedParentBlock= block;

		subpageunit=	(RTUnit)subpage_toplevel.m_Units.first;
		while (subpageunit!=null)
		{
			// Paragraph breaks reapply their own style, and nested subpage units, type code 18,
			// recurse with this subpage's top-level block as their parent.
			if (subpageunit.m_Type== 2)
			{
				paragraph=	(RTParagraphBreak)subpageunit;
				paragraph.setParagraphProperties(paragraph.getBlock(), paragraph.m_ParagraphStyle);
			}
			else
			if (subpageunit.m_Type== 18)
			{
				RTSubPageUnit	subpageunit2= (RTSubPageUnit)subpageunit;
				subpageunit2.notifyParentBlockChange(subpage_toplevel);
			}

			subpageunit=	(RTUnit)subpageunit.next;
		}
	}
}
