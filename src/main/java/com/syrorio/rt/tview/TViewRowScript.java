package com.syrorio.rt.tview;

import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.DataCursor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
  * TViewRowScript extends TViewRow to implement script rendering capabilities.
  */

public class TViewRowScript extends TViewRow
{
	/**
	 * Cast from the band format passed to init; draw and reformat assume init ran first.
	 */
	private AgoBandFormatScript         m_bandformat;

	private String                      m_text;
	private PvFontInstance              m_font;
	private int                         m_width;
	private Color                       m_color;
	private Color                       m_highlightcolor;
	private Color                       m_shadowcolor;
	private boolean                     m_connected;
	private boolean                     m_haschildren;

	private boolean                     m_prevconnected;
	private boolean                     m_prevhaschildren;
	private int                         m_prevwidth;
	private int                         m_nextwidth;

	/**
	 * One slot per indent level, indexed by ancestor distance (0 = parent). A null slot means that
	 * ancestor draws no pipe through this row.
	 */
	private Color[]                     m_ancestorcolors;
	private Color[]                     m_ancestorhighlightcolors;
	private Color[]                     m_ancestorshadowcolors;

	/**
	 * Twistie offset relative to the row origin, recorded during draw and read by mousePressed;
	 * both stay 0 until a row with children is drawn.
	 */
	private int                         m_twistiex;
	private int                         m_twistiey;

	private static final int            PIPING_SPACE = 6;    // minimum space allocated for each piping
	private static final int            PIPING_SIZE = 6;    // shape of script piping
	private static final int            VSPACE = 10;          // vertical space allocated to linked
	                                                    // nodes
	private static final int            CARET_SIZE = 4;     // size of caret
	private static final int            TWISTIE_SIZE = 9;

	public TViewRowScript()
	{
		return;
	}

	/**
	  * Initialize the row (or reuse instance).
	  * @param viewdisplay The view display this row belongs to.
	  * @param bandformat The AgoBandFormatScript used to provide our rendering formats.
	  * @param datacursor The DataCursor for this row.
	  * @param indentlevel The indent level.
	  */
	public void init(TViewDisplay viewdisplay, AgoBandFormatBase bandformat,
	                 DataCursor datacursor, int indentlevel)
	{
		super.init(viewdisplay, bandformat, datacursor, indentlevel);

		// Throws ClassCastException if the row is given any other band format.
		m_bandformat = (AgoBandFormatScript)bandformat;

		setHeight(m_bandformat.getFixedRowHeight());

		// Rows at indent 0 keep null ancestor arrays; draw's ancestor loop never runs for them, so
		// none are read.
		if( indentlevel > 0 )
		{
			m_ancestorcolors = new Color[indentlevel];
			m_ancestorhighlightcolors = new Color[indentlevel];
			m_ancestorshadowcolors = new Color[indentlevel];
		}

		// The font must be set before reformat, since computeWidth measures text with it.
		m_font = GC.getFontManager().create(m_bandformat.getFont());

		reformat();
	}

	public void prepareForReuse()
	{
		m_text = null;
		m_font = null;
		m_color = null;
		m_highlightcolor = null;
		m_shadowcolor = null;
		m_ancestorcolors = null;
		m_ancestorhighlightcolors = null;
		m_ancestorshadowcolors = null;
		m_haschildren = false;
		m_connected = false;
		m_prevconnected = false;
		m_prevhaschildren = false;

		// Clears this class's state before the superclass so a reused row never carries over
		// colors or connection flags. Widths are overwritten by reformat.
		super.prepareForReuse();
	}

	/**
	* Update the cached format data.
	*/
	public void reformat()
	{
		// copy the cursor for use in retrieving our properties
		DataCursor       datacursor = dataCursor().copyCursor();

		String           textprop = m_bandformat.getTextProperty();

		if( textprop != null )
			m_text = (String)getProperty(textprop);

		m_width = computeWidth(m_text, datacursor);

		String           colorprop = m_bandformat.getColorProperty();

		m_color = getColorProperty(datacursor, colorprop, m_bandformat.getDefaultColor());

		String           hcolorprop = m_bandformat.getHighlightColorProperty();

		// Highlight and shadow fall back to shades of the main color, so m_color must be non-null
		// here.
		m_highlightcolor = getColorProperty(datacursor, hcolorprop, m_color.brighter());

		String           scolorprop = m_bandformat.getShadowColorProperty();

		m_shadowcolor = getColorProperty(datacursor, scolorprop, m_color.darker());

		Object           o;
		String           connprop = m_bandformat.getConnectionProperty();

		if( connprop != null && (o = datacursor.getProperty(connprop)) instanceof Boolean )
			m_connected = ((Boolean)o).booleanValue();

		// Any real child makes the twistie visible; step back to the parent so later reads still
		// refer to this row.
		if( datacursor.gotoChildNT() )
		{
			m_haschildren = true;
			datacursor.gotoParent();
		}

		// a true value of the children property also makes the twistie visible
		String           childrenprop = m_bandformat.getChildrenProperty();

		if( childrenprop != null && (o = datacursor.getProperty(childrenprop)) instanceof Boolean )
			if( ((Boolean)o).booleanValue() )
				m_haschildren = true;

		// Neighbour and ancestor data is only gathered when both connection and text properties
		// are configured.
		if( connprop != null && textprop != null )
		{
			String           text;

			// A connection to a missing next sibling is dropped so the bottom edge gets closed.
			if( datacursor.gotoNextNT() )
			{
				if( (text = (String)datacursor.getProperty(textprop)) != null )
					m_nextwidth = computeWidth(text, datacursor);

				// Return to this row before inspecting the previous sibling.
				datacursor.gotoPrevNT();
			}
			else
				m_connected = false;

			if( datacursor.gotoPrevNT() )
			{
				if( (o = datacursor.getProperty(connprop)) instanceof Boolean )
					m_prevconnected = ((Boolean)o).booleanValue();

				if( (text = (String)datacursor.getProperty(textprop)) != null )
					m_prevwidth = computeWidth(text, datacursor);

				if( datacursor.gotoChildNT() )
				{
					m_prevhaschildren = true;
					datacursor.gotoParent();
				}

				if( childrenprop != null && (o = datacursor.getProperty(childrenprop)) instanceof Boolean )
					if( ((Boolean)o).booleanValue() )
						m_prevhaschildren = true;
			}

			int              indent = indentLevel();

			// Walks up one parent per level; entry i belongs to the ancestor i+1 levels up. The
			// walk stops early if the cursor hits the root.
			for( int i = 0; i < indent && datacursor.gotoParent(); i++ )
				if( (o = datacursor.getProperty(connprop)) instanceof Boolean && ((Boolean)o).booleanValue() )
					if( datacursor.gotoNextNT() )
					{
						// An ancestor only pipes through this row if it is connected and really
						// has a next sibling. The cursor is restored to the ancestor to read its
						// colors.
						datacursor.gotoPrevNT();

						m_ancestorcolors[i] = getColorProperty(datacursor, colorprop, m_bandformat.getDefaultColor());

						if (m_ancestorcolors[i] != null)
						{
							m_ancestorhighlightcolors[i] = getColorProperty(datacursor, hcolorprop, m_ancestorcolors[i].brighter());

							m_ancestorshadowcolors[i] = getColorProperty(datacursor, scolorprop, m_ancestorcolors[i].darker());
						}
					}
		}
	}

	/**
	  * Draw the script row.
	  * @param g The graphics object to draw on.
	  * @param rcdamage The rectangle represents the damage being rendered.
	  * @param x The x coordinate where this row begins.
	  * @param y the y coordinate where this row begins.
	  * @param width The width of the row.
	  * @param hidecaret Flag indicating if we should paint ther caret.
	  */
	public void draw(Graphics g, Rectangle rcdamage, int x, int y, int width, boolean hidecaret)
	{
		if( g == null )
			return;

		int              i, xx;

		int              indent = indentLevel();
		int              height = getHeight();

		// Ancestor pipes are spaced 18 pixels apart, the outermost ancestor leftmost. For indent
		// 2, ancestor 1 is at x+6 and ancestor 0 at x+24.
		for( i = indent - 1; i >= 0; i-- )
			if( m_ancestorcolors[i] != null )
			{
				xx = x + ((indent - 1) - i) * 18 + PIPING_SPACE;
				drawPiping(g, xx, y, PIPING_SPACE, height, m_ancestorcolors[i], m_ancestorhighlightcolors[i], m_ancestorshadowcolors[i]);
			}

		xx = x + indent * 18 + PIPING_SPACE;
		// The row's own pipe starts below the VSPACE gap that separates it from the row above.
		drawPiping(g, xx, y + VSPACE, m_width + 1, height - VSPACE);

		int        tx = xx;
		// Vertical center of the pipe body. For height 30 that is y + 10 + 9 = y+19.
		int        yy = y + VSPACE + (height - VSPACE - 1)/2;

		if( m_haschildren )
		{
			tx = xx + PIPING_SPACE;
			int      ty = yy - CARET_SIZE;

			// Stored relative to the row so mousePressed can compare it with row-relative
			// coordinates.
			m_twistiex = tx - x;
			m_twistiey = ty - y;

			g.setColor(m_highlightcolor);
			g.drawLine(tx, ty, tx + TWISTIE_SIZE - 1, ty);
			g.drawLine(tx, ty, tx, ty + TWISTIE_SIZE - 1);

			g.setColor(m_shadowcolor);
			g.drawLine(tx + 1, ty + TWISTIE_SIZE, tx + TWISTIE_SIZE, ty + TWISTIE_SIZE);
			g.drawLine(tx + TWISTIE_SIZE, ty, tx + TWISTIE_SIZE, ty + TWISTIE_SIZE);

			g.drawLine(tx + 2, yy, tx + TWISTIE_SIZE - 3, yy);

			if( !getExpanded() )
				g.drawLine(tx + 4, ty + 2, tx + 4, ty + TWISTIE_SIZE - 3);

			// Text moves right of the twistie; computeWidth reserved room for this.
			tx = xx + PIPING_SPACE + TWISTIE_SIZE;
		}

		if( m_text != null )
		{
			// set color and font, center the text vertically
			g.setColor(Color.black);
			g.setFont(m_font);
			// Converts the center line into a baseline: it moves up half the font height, then
			// down by the ascent.
			yy = (yy - m_font.getHeight()/2) + m_font.getAscent();
			g.drawString(m_text, tx + PIPING_SPACE-1, yy);
		}

		// Top edge: an unconnected row gets a closed cap. A connected row joins the wider previous
		// pipe with a step, or simply continues it.
		if( !m_prevconnected )
		{
			g.setColor(m_color);
			g.drawLine(xx, y + VSPACE - 2, xx + m_width - 1, y + VSPACE - 2);
			g.drawLine(xx, y + VSPACE - 2, xx, y + VSPACE-1);

			g.setColor(m_highlightcolor);
			g.drawLine(xx + 1, y + VSPACE-1, xx + m_width - 1, y + VSPACE-1);
			g.setColor(m_shadowcolor);

			g.drawLine(xx + m_width, y + VSPACE-1, xx + m_width, y + VSPACE-1);
		}
		else if( m_prevconnected && (m_prevhaschildren || m_prevwidth < m_width) )
		{
			int      ww, yyy = y + VSPACE - 1;

			if( m_prevhaschildren )
				ww = PIPING_SPACE;
			else
				ww = m_prevwidth + 1;

			drawPiping(g, xx, y, ww, VSPACE);

			g.setColor(m_color);
			g.drawLine(xx + ww, yyy - 1, xx + m_width - 1, yyy - 1);
			g.drawLine(xx + (ww - 1), yyy, xx + (ww - 1), yyy);

			g.setColor(m_highlightcolor);
			g.drawLine(xx + ww, yyy, xx + m_width - 1, yyy);

			g.setColor(m_shadowcolor);
			g.drawLine(xx + m_width, yyy, xx + m_width, yyy);
		}
		else
		{
			drawPiping(g, xx, y, m_width + 1, VSPACE);
		}

		// Bottom edge mirrors the top, using the next sibling's width and this row's children.
		if( !m_connected )
		{
			g.setColor(m_shadowcolor);
			g.drawLine(xx + 1, y + height - 1, xx + m_width, y + height - 1);
		}
		else if( m_connected && (m_haschildren || m_nextwidth < m_width) )
		{
			int      ww, yyy = y + height - 1;

			if( m_haschildren )
				ww = PIPING_SPACE;
			else
				ww = m_nextwidth + 1;

			g.setColor(m_color);
			g.drawLine(xx, yyy, xx, yyy);
			g.drawLine(xx + 2, yyy, xx + (ww - 1), yyy);

			g.setColor(m_highlightcolor);
			g.drawLine(xx + 1, yyy, xx + 1, yyy);
			g.setColor(m_shadowcolor);
			g.drawLine(xx + ww - 1, yyy, xx + m_width, yyy);
		}
		else
		{
			drawPiping(g, xx, y + height - 1, m_width + 1, 1);
		}

		// draw the caret and/or selection here
		if( !hidecaret && getCaret() )
		{
			g.setColor(m_bandformat.getCaretColor());

			// Two filled triangles, one at each side of the row and each CARET_SIZE deep, are
			// joined by a horizontal line at their tips.
			int[]    ordx = new int[4];
			int[]    ordy = new int[4];

			int      xoff = x + 1;
			int      yoff = y;

			ordx[0] = xoff;
			ordy[0] = yoff;

			ordx[1] = ordx[0] + CARET_SIZE;
			ordy[1] = ordy[0] + CARET_SIZE;

			ordx[2] = ordx[0];
			ordy[2] = ordy[1] + CARET_SIZE;

			ordx[3] = ordx[0];
			ordy[3] = ordy[0];

			g.fillPolygon(ordx, ordy, 4);

			ordx[0] = x + width - 1;
			ordx[1] = ordx[0] - CARET_SIZE;
			ordx[2] = ordx[0];
			ordx[3] = ordx[0];
			g.fillPolygon(ordx, ordy, 4);

			g.drawLine(x + 1, ordy[1], x + width - 2, ordy[1]);
		}
	}

	/**
	  * Mouse press handler for row.
	  * @param me The mouse event.
	  * @param x The x coordinate of the mouse press within the row.
	  * @param y The y coordinate of the mouse press within the row.
	  */
	public boolean mousePressed(MouseEvent me, int x, int y)
	{
		// Any press moves the caret to this row. Only a press inside the twistie box, edges
		// included, toggles expansion.
		viewDisplay().setCaret(this);

		if(x >= m_twistiex && x <= (m_twistiex + TWISTIE_SIZE) &&
			y >= m_twistiey && y <= (m_twistiey + TWISTIE_SIZE) )
		{
			try
			{
				viewDisplay().toggleExpandCollapse(this);
				return true;
			}
			catch( AgoException ex )
			{
				// A failed toggle reports the press as unhandled.
				return false;
			}
		}
		else
			return false;
	}

	/**
	 * Returns the default when no property is named or the value is not a Color.
	 */
	private Color getColorProperty(DataCursor datacursor, String propname, Color defaultcolor)
	{
		if( propname == null )
			return defaultcolor;
		else
		{
			Object         o = datacursor.getProperty(propname);

			if( o instanceof Color )
				return (Color)o;
			else
				return defaultcolor;
		}
	}

	// compute approximate width of text
	private int computeWidth(String text, DataCursor datacursor)
	{
		// Rows with no text get a fixed 50-pixel width.
		int              w = 50;

		if( text != null )
			w = PIPING_SPACE + m_font.stringWidth(text) + PIPING_SPACE;

		boolean    haschildren = false;
		Object         o;

		if( datacursor.gotoChildNT() )
		{
			datacursor.gotoParent();
			haschildren = true;
		}

		String           childrenprop = m_bandformat.getChildrenProperty();

		if( childrenprop != null && (o = datacursor.getProperty(childrenprop)) instanceof Boolean )
		{
			if( ((Boolean)o).booleanValue() )
				haschildren = true;
		}

		// room for the twistie
		if( haschildren )
			w += 17;

		return w;
	}

	// draw a pipe within bounds x, y, w, h. lines are drawn on the edges.
	private void drawPiping(Graphics g, int x, int y, int w, int h, Color color, Color highlightcolor, Color shadowcolor)
	{
		g.setColor(color);
		g.drawLine(x, y, x, y + h - 1);

		// The fill covers the first edge line, so only the highlight and shadow lines stay
		// visible.
		g.fillRect(x, y, w, h);

		g.setColor(highlightcolor);

		g.drawLine(x + 1, y, x + 1, y + h - 1);

		g.setColor(shadowcolor);
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
	}

	// draw a pipe within bounds x, y, w, h using this row's colors.
	private void drawPiping(Graphics g, int x, int y, int w, int h)
	{
		drawPiping(g, x, y, w, h, m_color, m_highlightcolor, m_shadowcolor);
	}
}
