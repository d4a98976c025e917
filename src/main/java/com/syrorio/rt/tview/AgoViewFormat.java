/*
 * Holds the view-wide display settings, such as caret and background colours and several behaviour
 * flags, together with the view's band formats. Bands are kept twice and in step: in a Vector for
 * order and index lookup, and in a Hashtable keyed by band name. appendBandFormat names unnamed
 * bands and replaces any band with the same name. adjustToDisplayDimensions passes the display
 * size and the adjust flag to the header band and then to each band in order.
 */
package com.syrorio.rt.tview;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

public final class AgoViewFormat {



	private Color m_caretcolor;
	private Color m_backgroundcolor;
	private String m_backgroundimagespec;

	/**
	 * These flags start false because doDefaultFormat does not set them.
	 */
	private boolean m_nocaret;
	private boolean m_transparent;
	private boolean m_initiallyexpanded;

	private boolean m_hovercaretchange;

	/**
	 * Stored negated so that the default false means the initial selection is shown;
	 * getShowInitialSelection returns true until it is changed.
	 */
	private boolean m_noshowinitialselection;
	private boolean m_adjusttodisplaydimensions;
	private boolean m_resizable;
	private boolean m_alwaysHighlightWholeRow;

	private AgoBandFormatBase m_headerbandformat;

	private Vector m_bandlist;
	private Hashtable m_bandtable;

	private String m_expandedpropertyname;
	/**
	 * Counter for generated band names. It is only ever incremented, so numbers already used are
	 * not reused after a band is removed.
	 */
	private int m_bandnumber;





	/**
	 * Starts with caret colour RGB 184/203/215, a white background and resizing on, and with empty
	 * band collections.
	 */
	public AgoViewFormat() {
		doDefaultFormat();
		m_bandlist = new Vector();
		m_bandtable = new Hashtable();
	}



	private void doDefaultFormat() {
		m_caretcolor = new Color(184, 203, 215);
		m_backgroundcolor = Color.white;
		m_resizable = true;
	}



	/**
	 * The header band comes first, then the bands by index. The m_adjusttodisplaydimensions flag
	 * is passed along even when false, so each band receives it with the size.
	 */
	public void adjustToDisplayDimensions(int displaywidth, int displayheight) {
		if (m_headerbandformat != null) {
			m_headerbandformat.adjustToDisplayDimensions(displaywidth, displayheight,
				m_adjusttodisplaydimensions);
		}
		int ibandformat = 0;
		int nbandformats = getBandCount();
		for (; ibandformat < nbandformats; ibandformat++) {
			AgoBandFormatBase bandformat = getBandFormat(ibandformat);
			bandformat.adjustToDisplayDimensions(displaywidth, displayheight,
				m_adjusttodisplaydimensions);
		}
	}



	public final Color getCaretColor() {
		return m_caretcolor;
	}



	public void setCaretColor(Color c) {
		m_caretcolor = c;
	}



	public final Color getBackgroundColor() {
		return m_backgroundcolor;
	}



	public void setBackgroundColor(Color c) {
		m_backgroundcolor = c;
	}



	public final String getBackgroundImageSpec() {
		return m_backgroundimagespec;
	}



	public void setBackgroundImageSpec(String imagename) {
		m_backgroundimagespec = imagename;
	}



	public final boolean getHoverCaretChange() {
		return m_hovercaretchange;
	}



	public void setHoverCaretChange(boolean b) {
		m_hovercaretchange = b;
	}



	public final boolean getNoCaret() {
		return m_nocaret;
	}



	public void setNoCaret(boolean b) {
		m_nocaret = b;
	}



	public final boolean getTransparent() {
		return m_transparent;
	}



	public void setTransparent(boolean b) {
		m_transparent = b;
	}



	public final boolean getShowInitialSelection() {
		return !m_noshowinitialselection;
	}



	public void setShowInitialSelection(boolean b) {
		m_noshowinitialselection = !b;
	}



	public final boolean getAlwaysHighlightWholeRow() {
		return m_alwaysHighlightWholeRow;
	}



	public void setAlwaysHighlightWholeRow(boolean b) {
		m_alwaysHighlightWholeRow = b;
	}



	public final boolean getInitiallyExpanded() {
		return m_initiallyexpanded;
	}



	public void setInitiallyExpanded(boolean b) {
		m_initiallyexpanded = b;
	}



	public final String getExpandedPropertyName() {
		return m_expandedpropertyname;
	}



	public void setExpandedPropertyName(String s) {
		m_expandedpropertyname = s;
	}



	public final boolean getAdjustToDisplayDimensions() {
		return m_adjusttodisplaydimensions;
	}



	public void setAdjustToDisplayDimensions(boolean b) {
		m_adjusttodisplaydimensions = b;
	}



	public final boolean getResizable() {
		return m_resizable;
	}



	public void setResizable(boolean b) {
		m_resizable = b;
	}





	public final int getBandCount() {
		return m_bandlist.size();
	}



	public final AgoBandFormatBase getBandFormat(int i) {
		// An index past the end gives null, while a negative index makes Vector.elementAt throw
		// ArrayIndexOutOfBoundsException.
		return i < m_bandlist.size() ? (AgoBandFormatBase) m_bandlist.elementAt(i) : null;
	}



	public final AgoBandFormatBase getBandFormat(String name) {
		// An unknown name gives null, and a null name makes Hashtable.get throw
		// NullPointerException.
		return (AgoBandFormatBase) m_bandtable.get(name);
	}



	/**
	 * An unnamed band is named with resource string 1 followed by the counter, so the third
	 * unnamed band gets that string plus "3", and the name is written back to the band. A band
	 * with the same name is removed first, so the new one goes to the end of the order instead of
	 * taking the old one's place.
	 */
	public void appendBandFormat(AgoBandFormatBase bandformat) {
		String bandname = bandformat.getName();
		if (bandname == null) {
			m_bandnumber++;
			bandname = TViewRsrc.getString(1) +
				m_bandnumber;
			bandformat.setName(bandname);
		}
		AgoBandFormatBase existingband;
		if ((existingband = (AgoBandFormatBase) m_bandtable.get(bandname)) != null) {
			removeBandFormat(existingband);
		}
		// Because any same-named band was removed first, the list and table hold one entry per
		// name.
		m_bandlist.addElement(bandformat);
		m_bandtable.put(bandname, bandformat);
	}



	public void removeBandFormat(AgoBandFormatBase bandformat) {
		// Does nothing when the band's name is not registered in the table.
		if (m_bandtable.get(bandformat.getName()) != null) {
			m_bandlist.removeElement(bandformat);
			m_bandtable.remove(bandformat.getName());
		}
	}



	public AgoBandFormatBase getHeaderBandFormat() {
		return m_headerbandformat;
	}



	public void setHeaderBandFormat(AgoBandFormatBase headerbandformat) {
		// The header band is kept apart from the list and table, so getBandCount and the index and
		// name lookups do not include it.
		m_headerbandformat = headerbandformat;
	}
}
