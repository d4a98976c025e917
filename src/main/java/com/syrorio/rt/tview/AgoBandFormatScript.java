/*
 * Describes a band that shows script rows: a fixed row height, a font, a default color and a caret
 * color. It also holds property-name strings for text, colors, connections and children, which
 * this class only stores and returns. createRow supplies TViewRowScript rows for the band.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.gui.AgoFontIdentifier;

import java.awt.Color;
import java.awt.Font;

/**
 * Band format for Script content.
 */
public class AgoBandFormatScript extends AgoBandFormatBase
{
	private int						m_rowheight;
	private Color					m_defaultcolor;
	private Color					m_caretcolor;
	private AgoFontIdentifier	m_fontid;
	private String					m_textproperty;
	private String					m_connectionproperty;
	private String					m_childrenproperty;
	private String					m_colorproperty;
	private String					m_highlightcolorproperty;
	private String					m_shadowcolorproperty;
	
	public AgoBandFormatScript(String name)
	{
		super(name);
		// The base constructor has already run this class's doDefaultFormat by this point; calling
		// it again resets the same defaults, and the property names stay null until they are set.
		doDefaultFormat();
	}
	
	/**
	 * Defaults are rows 25 high, 11-point plain Helvetica, a light gray default color and a fixed
	 * caret RGB color; the base part also resets the indent to 0 and the background to white.
	 */
	protected void doDefaultFormat()
	{
		super.doDefaultFormat();
		m_rowheight					= 25;
		m_fontid						= new AgoFontIdentifier("Helvetica", Font.PLAIN, 11);
		m_defaultcolor				= Color.lightGray;
		m_caretcolor				= new Color(168,182,203);
	}
	
	/**
	 * Kept separately from AgoBandFormat's row height, since this class does not extend it; unlike
	 * there, no flag says whether the height applies.
	 */
	public final int getFixedRowHeight()
	{
		return m_rowheight;
	}
	
	public void setFixedRowHeight(int rowheight)
	{
		m_rowheight = rowheight;
	}

	public final AgoFontIdentifier getFont()
	{
		return m_fontid ;
	}
	
	public final void setFont(AgoFontIdentifier fontid)
	{
		m_fontid = fontid;
	}

	public final Color getDefaultColor()
	{
		return m_defaultcolor;
	}
	
	public final void setDefaultColor(Color color)
	{
		m_defaultcolor = color;
	}

	public final Color getCaretColor()
	{
		return m_caretcolor;
	}
	
	public final void setCaretColor(Color color)
	{
		m_caretcolor = color;
	}

	public final String getTextProperty()
	{
		return m_textproperty;
	}
	
	public final void setTextProperty(String prop)
	{
		m_textproperty = prop;
	}

	public final String getColorProperty()
	{
		return m_colorproperty;
	}
	
	public final void setColorProperty(String prop)
	{
		m_colorproperty = prop;
	}

	public final String getHighlightColorProperty()
	{
		return m_highlightcolorproperty;
	}
	
	public final void setHighlightColorProperty(String prop)
	{
		m_highlightcolorproperty = prop;
	}

	public final String getShadowColorProperty()
	{
		return m_shadowcolorproperty;
	}
	
	public final void setShadowColorProperty(String prop)
	{
		m_shadowcolorproperty = prop;
	}

	public final String getConnectionProperty()
	{
		return m_connectionproperty;
	}
	
	public final void setConnectionProperty(String prop)
	{
		m_connectionproperty = prop;
	}

	public final String getChildrenProperty()
	{
		return m_childrenproperty;
	}
	
	public final void setChildrenProperty(String prop)
	{
		m_childrenproperty = prop;
	}

	public TViewRow createRow()
	{
		return new TViewRowScript();
	}
}
