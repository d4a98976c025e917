/*
 * Holds the settings shared by every column in a columnar band: width mode and sizes, visibility,
 * alignment, selection and tab behavior, background, border and a state value description. A
 * column keeps a designed width (m_width) and a display width; AgoBandFormat reads the first and
 * writes the second when it fits a band to a window. The defaults here for control and
 * instantiateTViewCell are false and null.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.atlas.AtBorder;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.PvBorderLine;
import com.syrorio.rt.gui.PvBorderLine3D;

import java.awt.Color;
import java.awt.Font;

/**
 * Format for Columnar View Band.
 * Table displays are organized into columns within bands (Horizontal
 * sections of the window).
 * Columns currently sit in columnar view bands.
 */
public abstract class AgoColumnBase
{
	/**
	 * Horizontal values use 0 to 2 and vertical ones the separate bits 4 and 8, so one of each can
	 * be added: ALIGN_RIGHT plus ALIGN_BOTTOM is 10, and 0 means top-left.
	 */
	public static final int		ALIGN_TOP				= 0;
	public static final int		ALIGN_LEFT				= 0;
	public static final int		ALIGN_TOP_LEFT			= 0;
	public static final int		ALIGN_CENTER			= 1;
	public static final int		ALIGN_RIGHT				= 2;
	
	public static final int		ALIGN_VERT_CENTER		= 4;
	public static final int		ALIGN_BOTTOM			= 8;
	
	public static final int		STATE_HIDE				= 1;
	public static final int		STATE_DISABLE			= 2;
	
	public static final int 		BORDER_NONE		= 0,
											BORDER_LINE		= 1,
											BORDER_3D		= 2;
	
	/**
	 * Default designed width; while m_displaywidth is -1, the display width falls back to this
	 * value.
	 */
	private int					m_width = 50;
	private boolean			m_hidden;
	private int					m_displaywidth=-1;
	private int					m_alignment;
	private AgoFontIdentifier	m_titlefontid;
	private boolean				m_selectable;
	private Color				m_selectioncolor;
	private boolean				m_tabstop;
	private boolean				m_transparent;
	private Color				m_backgroundcolor ;
	private AtBorder				m_border;
	private TViewValueDesc		m_statevaluedesc;
	private boolean				m_resizable;
	private int					m_borderType;
	private boolean			m_widthIsFixed;
	
	/**
	 * Establishes a table column with default formatting.
	 */
	public AgoColumnBase()
	{
		// Only the title font and the selection color get defaults; the background stays null and
		// the border type stays 0, with no border object.
		m_titlefontid				= new AgoFontIdentifier("Helvetica", Font.PLAIN, 11);
		m_selectioncolor			= Color.lightGray;
	}
	
	public AgoColumnBase(int width, boolean visible, boolean transparent, Color backgroundcolor, int borderType)
	{
		this();
		// setWidth marks the column fixed, so a column built this way stays fixed until
		// setProportionalWidth is called.
		setWidth (width);
		setHidden(!visible);
		setTransparent(transparent);
		if (backgroundcolor != null)
			setBackgroundColor(backgroundcolor);
		// Runs after the background is set, because a 3D border takes its color from the
		// background.
		setBorderType(borderType);
	}
	
	public boolean getVisible()
	{
		return !m_hidden;
	}
	
	public void setVisible(boolean visible)
	{
		m_hidden = !visible;
	}

	public boolean getHidden()
	{
		return m_hidden;
	}
	
	public void setHidden(boolean hidden)
	{
		m_hidden = hidden;
	}
		
	public int getWidth()
	{
		return m_width;
	}
	
	public void setWidth(int width)
	{
		setFixedWidth(width);
	}
	
	public void setFixedWidth(int width)
	{
		m_displaywidth			= width;
		m_fixedWidth			= width;
		m_width					= width;
		
		setWidthIsFixed(true);
	}
	
	public void setProportionalWidth(int width)
	{
		setProportionalWidth(width, -1, -1);
	}
	
	public void setProportionalWidth(int percent, int minwidth, int maxwidth)
	{
		// The same field holds a percent here and pixels in fixed mode, and isWidthFixed tells
		// which; setting m_fixedWidth to -1 records that there is no fixed pixel width.
		m_displaywidth			= percent;
		m_width						= percent;
		m_fixedWidth			= -1;
		
		setWidthIsFixed(false);
	}
	
	public boolean isWidthFixed()
	{
		return m_widthIsFixed;
	}

	protected void setWidthIsFixed(boolean widthIsFixed)
	{
		m_widthIsFixed = widthIsFixed;
	}
	
	public int getDisplayWidth()
	{
		// A value of -1 means no display width was assigned; for example, right after the default
		// constructor this returns 50.
		return (m_displaywidth == -1) ? m_width : m_displaywidth;
	}
	
	public void setDisplayWidth(int width)
	{
		m_displaywidth = width;
	}
	
	public final int getAlignment()
	{
		return m_alignment;
	}
	
	public final void setAlignment(int alignment)
	{
		m_alignment = alignment;
	}
	
	public boolean getSelectable()
	{
		return m_selectable;
	}
	
	public void setSelectable(boolean selectable)
	{
		// Selection and tab stop change together here, while setTabstop(false) leaves
		// selectability as it was.
		m_selectable = selectable;
		m_tabstop = selectable;
	}
	
	public boolean getTabstop()
	{
		return m_tabstop;
	}
	
	public void setTabstop(boolean tabstop)
	{
		m_tabstop = tabstop;
		if (tabstop)
			m_selectable = true;
	}


	public boolean getTransparent()
	{
		return m_transparent;
	}
	
	public void setTransparent(boolean transparent)
	{
		m_transparent = transparent;
	}
	
	public Color getBackgroundColor()
	{
		return m_backgroundcolor;
	}
	
	public void setBackgroundColor(Color backgroundcolor)
	{
		m_backgroundcolor = backgroundcolor;
	}
	
	public AtBorder getBorder()
	{
		return m_border;
	}
	
	public void setBorder(AtBorder border)
	{
		m_border = border;
	}
	
	public int getBorderType()
	{
		return m_borderType;
	}
	
	public void setBorderType(int borderType)
	{
		AtBorder border;
		
		// Out-of-range types become BORDER_3D, so 7 gives a 3D border. The border is rebuilt only
		// when the type changes, so a later background change does not recolor an existing 3D
		// border, and setting BORDER_NONE on a new column keeps the null border.
		if (borderType < BORDER_NONE ||
		    borderType > BORDER_3D)
		{
			borderType = BORDER_3D;
		}
		
		if (m_borderType != borderType)
		{
			m_borderType = borderType;
			border = null;
		
			switch (borderType)
			{
				case BORDER_NONE:
					break;
				case BORDER_LINE:
					border = new PvBorderLine(Color.black);
					break;
				case BORDER_3D:
					Color color = Color.gray;
					if (m_backgroundcolor != null)
						color = m_backgroundcolor;
					border = new PvBorderLine3D(color);
					break;
				}
				setBorder(border);
		}
	}
	
	public boolean control()
	{
		return false;
	}
	
	public TViewValueDesc getStateValueDesc()
	{
		return m_statevaluedesc;
	}

	public void setStateValueDesc(TViewValueDesc statevaluedesc)
	{
		m_statevaluedesc = statevaluedesc;
	}

	public TViewCell instantiateTViewCell(AgoColumnBase columnformat, TViewRowColumnar rowformat, int columnindex)
	{
		return null;
	}
	
	public void setResizable(boolean resizable)
	{
		m_resizable = resizable;
	}
	
	public boolean getResizable()
	{
		return m_resizable;
	}

	private int m_fixedWidth = -1;
	
}
