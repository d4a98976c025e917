/*
 * Turns a font style description into a concrete font and uses it to measure and draw text. The
 * constructor copies the style info, derives an AWT style and size, creates the font through the
 * shared font manager, and caches its height and descent. The drawing methods use these to turn a
 * line-top y into a baseline. Static helpers expose a bold 12-point Helvetica font created once
 * when the class loads.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.gui.PvFontManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

class RTFontStyle extends RTFontStyleInfo
							implements	AgiHTMLFontStyle
{
	/**
	 * Scratch array shared by every instance; single-character calls put the character in slot 0
	 * and pass length 1, so such calls must not run concurrently.
	 */
	public static char[]			m_Buffer	= new char[16];

	private static PvFontManager	m_fontManager;
	private static PvFontInstance	m_systemFont;

	private PvFontInstance			m_font			= null;
	public int						m_TextHeight	= 0;
	public int						m_TextDescent	= 0;

	public int 						m_HashCode = 0;

	static
	{
		m_fontManager = GC.getFontManager();

		m_systemFont = m_fontManager.create("Helvetica", Font.BOLD, 12);
	}

	public static Font getSystemFont()
	{
		return m_systemFont;
	}

	public static int getSystemFontWidth(String string)
	{
		return m_systemFont.stringWidth(string);
	}

	public static int getSystemFontHeight()
	{
		return m_systemFont.getHeight();
	}

	public static int getSystemFontDescent()
	{
		return m_systemFont.getDescent();
	}

	/**
	 * A size of 0 falls back to 16 and a null name to TimesRoman before the manager is asked for
	 * the font.
	 */
	public static PvFontInstance createFont(String name, int style, int size)
	{
		if (size == 0)
		{
			size = 16;
		}

		if (name == null)
		{
			name = "TimesRoman";
		}

		return m_fontManager.create(name, style, size);
	}

	public	RTFontStyle(RTPage page, RTFontStyleInfo fontStyleInfo)
	{
		//	copy the properties of the info
		//	into this new instance
		super(page);
		copy(fontStyleInfo);

		//	get the real font that corresponds to this font style
		//	and the text height of this font
		//
		int	awt_style = 0;
		int awt_size = 0;

		if( m_Bold )
		{
			awt_style |= Font.BOLD;
		}
		if( m_Italic )
		{
			awt_style |= Font.ITALIC;
		}

		awt_size = m_Size;

		// Super- and subscript text is drawn at half size by integer division: 12 becomes 6, and 1
		// becomes 0, which createFont then turns into 16.
		if (m_Superscript || m_Subscript)
		{
			awt_size /= 2;
		}

		m_font = createFont( m_Face, awt_style, awt_size );

		m_TextHeight = m_font.getHeight();
		m_TextDescent = m_font.getDescent();
	}

	/**
	 * Caches the superclass hash on the first call; 0 marks it as not yet computed, so a real hash
	 * of 0 is recomputed each time, and the cache assumes the style fields no longer change.
	 */
	public int hashCode()
	{
		if (0 == m_HashCode)
		{
			m_HashCode = super.hashCode();
		}

		return m_HashCode;
	}

	public int getMaxAscent()
	{
		return m_font.getMaxAscent();
	}

	public int getMaxDescent()
	{
		return m_font.getMaxDescent();
	}

	public int getTextWidth(String text)
	{
		//	calculate the width of this text
		//
		return m_font.stringWidth(text);
	}

	public int getTextWidth(char character)
	{
		m_Buffer[0] = character;
		return getTextWidth(m_Buffer, 0, 1);
	}

	public int getTextWidth(char[] text, int textOffset, int textLength)
	{
		//	calculate the width of this text
		//
		return m_font.charsWidth(text, textOffset, textLength);
	}

	public void drawColored(
		RTGraphics		graphics,
		char			character,
		int				x,
		int				y,
		int				width,
		RTColor			textColor
		)
	{
		m_Buffer[0] = character;
		drawColored(graphics,
			m_Buffer,0,1,
			x, y, width,
			textColor
			);
	}

	public void draw(
		RTGraphics		graphics,
		char			character,
		int				x,
		int				y,
		int				width
		)
	{
		m_Buffer[0] = character;
		draw(graphics,
			m_Buffer,0,1,
			x, y, width
			);
	}

	public void drawColored(
		RTGraphics		graphics,
		char[]			text,
		int				textOffset,
		int				textLength,
		int				x,
		int				y,
		int				width,
		RTColor			textColor
		)
	{
		// Callers pass the line top; adding height minus descent gives the baseline, e.g. height
		// 16 and descent 4 move y down by 12.
		y += m_TextHeight - m_TextDescent;

		graphics.drawColoredText(this, text, textOffset, textLength,
								 x, y, textColor);

		return;
	}

	public void draw(
		RTGraphics		graphics,
		char[]			text,
		int				textOffset,
		int				textLength,
		int				x,
		int				y,
		int				width
		)
	{
		int baseline = y + m_TextHeight - m_TextDescent;
		if( m_Superscript )
		{
			// Superscript places the baseline above the line top by the descent.
			baseline = y - m_TextDescent;
		}
		if( m_Anchor == null )
			graphics.drawText( this, text, textOffset, textLength, x, baseline );
		else
		{
			graphics.drawColoredText( this, text, textOffset, textLength,
									  x, baseline, m_Page.m_PageInfo.m_LinkColor );
		}
		if( m_Underline )
		{
			graphics.drawLine( x, baseline, x+width, baseline );
		}
		// Linked text always gets a link-colored line at the baseline, on top of any plain
		// underline drawn just before.
		if( m_Anchor != null )
		{
			graphics.drawColoredLine(x, baseline, x+width, baseline, m_Page.m_PageInfo.m_LinkColor);
		}
		if( m_Strikethrough )
		{
			// Strike line sits near mid-height: height 16 and descent 4 put it at y + 8 - 1 = y +
			// 7.
			int strikeline = y + (m_TextHeight / 2) - (m_TextDescent / 4);
			graphics.drawLine( x, strikeline, x+width, strikeline );
		}

		return;
	}


	public PvFontInstance getFont() {
		return m_font;
	};

	/**
	 * Here y goes straight to drawString as the baseline; for superscript only the underline moves
	 * up by the descent, not the string.
	 */
	public void		drawText(Graphics graphics, String text, int x, int y)
	{
		int	lineY = y;

		if( m_Superscript )
		{
			lineY -= m_TextDescent;
		}
		int	width = m_font.stringWidth(text);
		graphics.setFont(m_font);

		if( m_Color != null )
		{
			graphics.setColor( m_Color.m_ColorInstance );
		}
		else
		{
			graphics.setColor( Color.black );
		}

		graphics.drawString(text, x, y);

		if( m_Underline )
		{
			graphics.drawLine( x, lineY, x+width, lineY );
		}
	}


	public void		drawText(Graphics graphics, char text[], int offset,
	                         int length, int x, int y)
	{
		;
	}
}
