/*
 * Paints a JLabel through a cached PvFontInstance rather than the label's own font, adding
 * drop-shadow and embedded text styles and a word-wrap flag. paint lays out the icon and text with
 * AgSwingUtilities using m_flags, then draws the text with the enabled or disabled routine. The
 * style colours and flags are set through the accessors and read on every paint.
 */
package com.syrorio.rt.jform;

import com.syrorio.rt.gui.PvFontInstance;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/* AgoLabelUI
**
** A replacement for JLabel that uses instance values.
*/

public class AgoLabelUI extends BasicLabelUI
{
	/**
	 * These are static, so every instance shares them; paint overwrites each field before use.
	 */
	private static Rectangle paintIconR		= new Rectangle();
	private static Rectangle paintTextR		= new Rectangle();
	private static Rectangle paintViewR		= new Rectangle();
	private static Insets    paintViewInsets= new Insets(0, 0, 0, 0);

	private PvFontInstance	m_font;
	private int				m_flags;
	private int				m_textStyle;
	private Color			m_textShadowColor;
	private Color			m_textHighlightColor;

	public void paint(Graphics g, JComponent c)
	{
		JLabel label = (JLabel)c;
		String text = label.getText();
		Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();

		if ((icon == null) && (text == null)) {
			return;
		}

		updateFont(label.getFont());

		// The view is the component area inside the insets: width 100 with left 2 and right 3
		// gives 95.
		paintViewInsets = c.getInsets(paintViewInsets);

		paintViewR.x = paintViewInsets.left;
		paintViewR.y = paintViewInsets.top;
		paintViewR.width = c.getWidth() - (paintViewInsets.left + paintViewInsets.right);
		paintViewR.height = c.getHeight() - (paintViewInsets.top + paintViewInsets.bottom);

		paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
		paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;

		// Fills paintIconR and paintTextR and returns the text as it will be drawn, possibly
		// clipped.
		String clippedText = myLayoutCL(label, text, icon, paintViewR, paintIconR, paintTextR);

		if (icon != null) {
			icon.paintIcon(c, g, paintIconR.x, paintIconR.y);
		}

		if (text != null) {
			// Moves the top up one pixel while keeping the bottom edge: y 10 and height 12 become
			// y 9 and height 13, with the bottom at 22 either way.
			paintTextR.y--;
			paintTextR.height++;
			if (label.isEnabled()) {
				myPaintEnabledText(label, g, clippedText, paintTextR);
			}
			else {
				myPaintDisabledText(label, g, clippedText, paintTextR);
			}
		}
	}

	private String myLayoutCL(JLabel label, String text, Icon icon, Rectangle viewR, Rectangle iconR, Rectangle textR)
	{
		return AgSwingUtilities.layoutCompoundLabel(
		  label,
		  m_font, text, icon,
		  label.getVerticalAlignment(), label.getHorizontalAlignment(),
		  label.getVerticalTextPosition(), label.getHorizontalTextPosition(),
		  viewR, iconR, textR,
		  label.getIconTextGap(),
			m_flags);
	}

	private void myPaintEnabledText(JLabel label, Graphics g, String s, Rectangle textR)
	{
		int accentChar = label.getDisplayedMnemonic();

		// Any style other than 0, 1 or 2 draws no enabled text.
		switch (m_textStyle)
		{
			// regular
			case 0:
				m_font.drawString(g, null, label.getForeground(), null, s, textR, m_flags, accentChar);
				break;

			// drop shadow
			case 1:
			{
				// The shadow goes two pixels right and down, and the face is then drawn over it at
				// the laid-out spot.
				textR.translate(2, 2);

				//shadow
				m_font.drawString(g, null, m_textShadowColor, null, s, textR, m_flags, accentChar);

				textR.translate(-2, -2);

				m_font.drawString(g, null, label.getForeground(), null, s, textR, m_flags, accentChar);
				break;
			}

			// embedded
			case 2:
			{
				// The offsets run +1,+1 for the shadow, -1,-1 for the highlight, and back to 0,0
				// for the face, which is drawn last.
				textR.translate(1, 1);

				// shadow
				m_font.drawString(g, null, m_textShadowColor, null, s, textR, m_flags, accentChar);

				textR.translate(-2, -2);

				// highlight
				m_font.drawString(g, null, m_textHighlightColor, null, s, textR, m_flags, accentChar);

				textR.translate(1, 1);

				// face
				m_font.drawString(g, null, label.getForeground(), null, s, textR, m_flags, accentChar);
				break;
			}
		}
	}

	private void myPaintDisabledText(JLabel label, Graphics g, String s, Rectangle textR)
	{
		int accentChar = label.getDisplayedMnemonic();

		// Disabled text ignores the foreground: a brighter background copy at the spot, then a
		// darker one a pixel right and down.
		Color bg = label.getBackground();

		m_font.drawString(
		  g,
		  null,
		  bg.brighter(),
		  null,
		  s,
		  textR,
			m_flags,
		  accentChar);

		textR.translate(1, 1);

		m_font.drawString(
		  g,
		  null,
		  bg.darker(),
		  null,
		  s,
		  textR,
			m_flags,
		  accentChar);
	}

	private void updateFont(Font f)
	{
		// The font instance is rebuilt only when it is absent or equals reports a change.
		if (m_font == null || !m_font.equals(f)) {
			m_font = PvFontInstance.getFontInstance(f);
		}
	}

	public int getTextStyle()
	{
		return m_textStyle;
	}


	public void setTextStyle(int i)
	{
		m_textStyle = i;
	}


	public Color getTextShadowColor()
	{
		return m_textShadowColor;
	}


	public void setTextShadowColor(Color c)
	{
		m_textShadowColor = c;
	}


	public Color getTextHighlightColor()
	{
		return m_textHighlightColor;
	}


	public void setTextHighlightColor(Color c)
	{
		m_textHighlightColor = c;
	}


	public boolean getWordWrap()
	{
		return (m_flags & 0x40) != 0;
	}


	public void setWordWrap(boolean wordWrap)
	{
		if (wordWrap)
		{
			// Sets or clears both bits of 0x60 together, while getWordWrap tests only 0x40.
			m_flags |= 0x60;
		}
		else
		{
			m_flags &= ~0x60;
		}
	}


}
