/*
 * Holds what every band format shares: a name, an indent, a transparency flag and a background
 * color. It also gives default no-op hooks for sizing and column names, which AgoBandFormat
 * overrides, and leaves each subclass to supply its row type through createRow.
 */
package com.syrorio.rt.tview;

import java.awt.Color;

/**
 * Table display is by rows organized into bands (horizontal sections
 * of the window).
 */
public abstract class AgoBandFormatBase
{
	private String					m_name;
	private int						m_indent;
	private boolean				m_transparent;
	private Color					m_backgroundcolor;
	
	/**
	 * Public constructor
	 */
	public AgoBandFormatBase()
	{
		// doDefaultFormat is overridable, so a subclass version runs here before the subclass
		// constructor body; at this level it resets the indent to 0 and the background to white.
		doDefaultFormat();
	}

	/**
	 * Establishes a named table band.
	 */
	public AgoBandFormatBase(String name)
	{
		this();
		setName(name);
	}
	
	protected void doDefaultFormat()
	{
		m_indent					= 0;
		m_backgroundcolor = Color.white;
	}
	
	public void adjustToDisplayDimensions(int windowwidth, int windowheight, boolean forceResizeFixed)
	{
	}
	
	public void adjustToDisplayDimensions(int windowwidth, int windowheight)
	{
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public void setName(String name)
	{
		m_name = name;
	}
		
	public int getIndent()
	{
		return m_indent;
	}
	
	public void setIndent(int indent)
	{
		m_indent = indent;
	}
	
	public boolean getTransparent()
	{
		return m_transparent;
	}
	
	public void setTransparent(boolean transparent)
	{
		m_transparent = transparent;
	}
	
	public final Color getBackgroundColor()
	{
		return m_backgroundcolor;
	}	
	
	public void setBackgroundColor(Color backgroundcolor)
	{
		m_backgroundcolor = backgroundcolor;
	}		
	
	public boolean setColumnName(int index, String columnname)
	{
		// no-op in base class
		return false;
	}
	
	/**
	 * Returns null, which is what callers get from any band without named columns.
	 */
	public String getColumnName(int index)
	{
		// no-op in base class
		return null;
	}
	
	public abstract TViewRow createRow();
}
