/*
 * Describes how one text column of a view is shown: its font, point-size range, colour, alignment
 * and width, plus a value descriptor that says where each cell's text comes from. That descriptor
 * is either a per-row property or a constant string used as header text, and m_propertyname caches
 * the name or text taken from it. Formatting comes from an AgFormatDesc, whose pattern, style and
 * datatype are copied into fields when it is set; applyFormat uses it, or falls back to toString.
 * A colour descriptor, when present, gives each row its own colour in place of the fixed one, and
 * instantiateTViewCell builds the TViewCellText cells bound to this column.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.util.AgFormatDesc;

import java.awt.Color;

public class AgoColumnText extends AgoColumnBase {

	/**	display text on multiple lines */
	public static final int MULTILINE = 0x00000020;

	/** use word-wrapping instead of break at end of line */
	public static final int WORDBREAK = 0x00000040;

	private AgoFontIdentifier m_fontid;
	private int m_minpointsize;
	private int m_maxpointsize;

	private Color m_color;



	/**
	 * Defaults: width 50, Helvetica at size 11, a point-size range of 11 to 24, black text and
	 * alignment 0.
	 */
	public AgoColumnText() {
		setWidth(50);
		m_fontid = new AgoFontIdentifier("Helvetica", 0, 11);
		m_minpointsize = 11;
		m_maxpointsize = 24;
		m_color = Color.black;
		m_alignment = 0;
	}



	/**
	 * Layout arguments go to the base constructor; the text defaults are the same as in the
	 * no-argument constructor.
	 */
	public AgoColumnText(int width, boolean visible, boolean transparent, Color backgroundColor, int border) {
		super(width, visible, transparent, backgroundColor, border);

		m_fontid = new AgoFontIdentifier("Helvetica", 0, 11);
		m_minpointsize = 11;
		m_maxpointsize = 24;

		m_color = Color.black;
		m_alignment = 0;
	}



	/**
	 * A null name, font or colour keeps the current setting, but the alignment is always applied.
	 * The name ends up as a per-row property descriptor.
	 */
	public void initColumnTextProperty(String propertyname, AgoFontIdentifier fontid, Color color,
		int alignment) {
		if (propertyname != null) {
			setValueDesc(new TViewValueDescProperty(propertyname));
			setPropertyName(propertyname);
		}
		if (fontid != null) {
			setFontIdentifier(fontid);
		}
		if (color != null) {
			setColor(color);
		}
		setAlignment(alignment);
	}



	/**
	 * Binds the column to a constant descriptor, so getColumnName then returns this text.
	 */
	public void initColumnTextHeader(String columnname, AgoFontIdentifier fontid, Color color,
		int alignment) {
		if (columnname != null) {
			setValueDesc(new TViewValueDescConstant(columnname));
			m_propertyname = columnname;
		}
		if (fontid != null) {
			setFontIdentifier(fontid);
		}
		if (color != null) {
			setColor(color);
		}
		setAlignment(alignment);
	}



	public final AgoFontIdentifier getFontIdentifier() {
		return m_fontid;
	}



	public final void setFontIdentifier(AgoFontIdentifier fontid) {
		m_fontid = fontid;
	}



	public final int getMinPointSize() {
		return m_minpointsize;
	}



	public final void setMinPointSize(int size) {
		m_minpointsize = size;
	}



	public final int getMaxPointSize() {
		return m_maxpointsize;
	}



	public final void setMaxPointSize(int maxsize) {
		m_maxpointsize = maxsize;
	}



	public final Color getColor() {
		return m_color;
	}



	/**
	 * With a colour descriptor set, its value for the row is cast to Color, so a non-Color value
	 * throws ClassCastException; otherwise the fixed colour is returned.
	 */
	public final Color getColor(TViewRow cellowner) {
		if (m_colorValuedesc == null) {
			return m_color;
		} else {
			return ((Color)m_colorValuedesc.getValue(cellowner));
		}
	}



	public final void setColor(Color c) {
		m_color = c;
	}



	public final boolean getAdjustWidthForContent() {
		return m_adjustwidthforcontent;
	}



	/**
	 * Enabling fixes the width and sets the display width to 1. Disabling only clears the flag and
	 * leaves those width settings as they are.
	 */
	public final void setAdjustWidthForContent(boolean flag) {
		m_adjustwidthforcontent = flag;
		if (flag) {
			setWidthIsFixed(true);
			setDisplayWidth(1);
		}
	}



	public final void setPropertyName(String attName) {
		m_valuedesc = new TViewValueDescProperty(attName);
		m_propertyname = attName;
	}



	public final String getPropertyName() {
		return m_propertyname;
	}



	public final TViewValueDesc getValueDesc() {
		return m_valuedesc;
	}



	/**
	 * For property and constant descriptors, getValue(null) yields the name or text to cache. Any
	 * other kind of descriptor keeps the previously cached name.
	 */
	public final void setValueDesc(TViewValueDesc valuedesc) {

		m_valuedesc = valuedesc;
		if (m_valuedesc instanceof TViewValueDescProperty
			|| m_valuedesc instanceof TViewValueDescConstant) {
			m_propertyname = (String) m_valuedesc.getValue(null);
		}
	}



	public final AgFormatDesc getFormatDesc() {
		return m_formatdesc;
	}



	/**
	 * formatdesc must be non-null. Its pattern, style and datatype are read once here, so the
	 * getters report what the descriptor held when it was set.
	 */
	public final void setFormatPatternValueDesc(AgFormatDesc formatdesc) {
		m_formatdesc = formatdesc;

		m_pattern = m_formatdesc.getPattern();
		m_style = m_formatdesc.getStyle();
		m_datatype = m_formatdesc.getDatatype();
	}



	/**
	 * columnformat is cast, so it must be an AgoColumnText or a subclass of it.
	 */
	public TViewCell instantiateTViewCell(AgoColumnBase columnformat, TViewRowColumnar row,
		int column) {
		return new TViewCellText((AgoColumnText) columnformat, row, column);
	}



	public final TViewValueDesc getColorValueDesc() {
		return m_colorValuedesc;
	}



	public final void setColorValueDesc(TViewValueDesc colorValuedesc) {
		m_colorValuedesc = colorValuedesc;
	}



	public final void setFormatPattern(String pattern, char type) {
		AgFormatDesc formatdesc = new AgFormatDesc(pattern, type);
		setFormatPatternValueDesc(formatdesc);
	}



	public final String getFormatPattern() {
		return m_pattern;
	}



	public final void setFormatStyle(int style, char type) {
		AgFormatDesc formatdesc = new AgFormatDesc(style, type);
		setFormatPatternValueDesc(formatdesc);
	}



	public final int getFormatStyle() {
		return m_style;
	}



	public final int getDatatype() {
		return m_datatype;
	}



	/**
	 * Renames only a column that has no descriptor or a constant one. A property-bound column is
	 * left unchanged and false is returned.
	 */
	public final boolean setColumnName(String colname) {
		/*
		 *	was a constant, may now change.
		 */
		if (m_valuedesc == null || m_valuedesc instanceof TViewValueDescConstant) {
			m_valuedesc = new TViewValueDescConstant(colname);
			m_propertyname = colname;
			return true;
		}
		return false;
	}



	/**
	 * Returns null for a property-bound column or one with no descriptor.
	 */
	public final String getColumnName() {
		return (m_valuedesc instanceof TViewValueDescConstant) ?
			(String) m_propertyname : null;
	}



	/**
	 * Without a format descriptor, value.toString() is called, so a null value throws
	 * NullPointerException.
	 */
	public final String applyFormat(Object value) {
		if (m_formatdesc != null) {
			return m_formatdesc.format(value);
		} else {
			return value.toString();
		}
	}



	/**
	 * When non-null, this overrides m_color in getColor(TViewRow).
	 */
	private TViewValueDesc m_colorValuedesc = null;

	private int m_alignment;
	private boolean m_adjustwidthforcontent;

	private TViewValueDesc m_valuedesc;
	private AgFormatDesc m_formatdesc;

	/**
	 * Holds the property name or the constant header text, depending on the kind of m_valuedesc.
	 */
	private String m_propertyname = null;

	private String m_pattern = null;
	private int m_style = 0;
	private char m_datatype;
}
