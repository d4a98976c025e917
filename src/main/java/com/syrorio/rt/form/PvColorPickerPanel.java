package com.syrorio.rt.form;

import com.syrorio.rt.application.AgaDialog;
import com.syrorio.rt.atlas.AtButton;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.event.AgiPopupListener;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.MetaDataParser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Popup panel showing a fixed 16 by 14 grid of colors read from metadata, plus an optional 8 by 2
 * row of custom colors beside a button that edits them. Clicking a swatch accepts it through the
 * popup manager; clicking elsewhere cancels.
 */
class PvColorPickerPanel extends AtPanel
	   implements AgiPopup, ActionListener
{
	//====================================================================
	// the popup support object
	//====================================================================
    private AgoPopupSupport m_popupsupport = new AgoPopupSupport(this);

	//====================================================================
	// constant definitions
	//====================================================================
	private static final int WIDTH = 204;
	/**
	 * With a 7 pixel margin each side, the 16 small columns take 16*10 + 15*2 = 190 pixels, which
	 * fills the 204 pixel width exactly.
	 */
	private static final int HEIGHT = 162;
	static final int MARGIN = 7;				// margin on all four sides
	static final int SPACING = 2;				// space between color boxes
	static final int SMALL_COLOR_WIDTH = 10;
	static final int SMALL_COLOR_HEIGHT = 7;
	static final int LARGE_COLOR_WIDTH = 15;
	static final int LARGE_COLOR_HEIGHT = 10;
	/**
	 * The small grid is 14*7 + 13*2 = 124 pixels tall, ending at y 131; the button row starts at
	 * 162 - 7 - 22 = 133, leaving the 2 pixel spacing.
	 */
	static final int SMALL_ROW_COUNT = 14;		// number of rows of regular colors
	static final int SMALL_COLUMN_COUNT = 16;	// number of columns of regular colors
	/**
	 * Two custom rows take 2*10 + 2 = 22 pixels, the same as BUTTON_HEIGHT, so the custom swatches
	 * line up with the button.
	 */
	static final int LARGE_ROW_COUNT = 2;		// number of rows of custom colors
	/**
	 * Eight custom columns start at x 7 + 54 + 2 = 63 and span 8*15 + 7*2 = 134 pixels, ending at
	 * 197, which is WIDTH minus MARGIN.
	 */
	static final int LARGE_COLUMN_COUNT = 8;	// number of columns of custom colors
	private static final int BUTTON_WIDTH = 54;
	private static final int BUTTON_HEIGHT = 22;

	//====================================================================
	// member variables
	//====================================================================
	private AgiPopupMgr m_popupmgr;
	private AtButton m_button;
	/**
	 * Indexed as [column][row], unlike m_customColors, which is a flat array in row-major order.
	 */
	private Color[][] m_colors;
	private Color[] m_customColors;
	/**
	 * Used both as the initial selection and as the color that gets the focus highlight during
	 * painting.
	 */
	private Color m_currentColor;
	private boolean m_engaged;
	/**
	 * Reset on every paint so that only the first swatch matching m_currentColor gets a highlight,
	 * even when the same color appears more than once.
	 */
	private boolean m_highlightDrawn;

	//====================================================================
	// lookup tooltip support
	//====================================================================
	private Color m_lastTooltipColor;
	private String m_lastTooltipText;

	//====================================================================
	// AgiPopup implementation
	//====================================================================
    public void addAgiPopupListener(AgiPopupListener listener) {
        m_popupsupport.addPopupListener(listener);
	}

    public void removeAgiPopupListener(AgiPopupListener listener) {
        m_popupsupport.removePopupListener(listener);
	}

    public void firePopupEvent(int id, Object object) {
        m_popupsupport.firePopupEvent( id, object );
	}

	//====================================================================
	// constructor
	//====================================================================
    PvColorPickerPanel(boolean showCustomColors, Color[] customColors)
		throws Exception
	{
		// When customColors is non-null it is kept as given, and initColors then skips reading the
		// custom colors from metadata.
		m_customColors = customColors;

		// set up the color grid
		initColors(showCustomColors);

		// set the current color (which is the initial color and the tracking color)
		m_currentColor = Color.gray;

		// size the panel, adding the custom colors button if needed
		if (!showCustomColors) {
			// Without custom colors the panel drops the button row and the spacing above it, so it
			// is 138 pixels tall.
			resize(WIDTH, HEIGHT - BUTTON_HEIGHT - SPACING);
		} else {
			resize(WIDTH, HEIGHT);
			// The button sits at the bottom-left; actionPerformed opens the custom colors dialog
			// from it.
			m_button = new AtButton(FormRsrc.getString(5));
			m_button.setFont(new Font("Helvetica", Font.PLAIN, 10));
			m_button.reshape(MARGIN, HEIGHT - MARGIN - BUTTON_HEIGHT,
				BUTTON_WIDTH, BUTTON_HEIGHT);
			m_button.addActionListener(this);
			add(m_button);
		}

		// set up the tooltips
		setToolTipText("");
	}

	//====================================================================
	// getCustomColors()
	//====================================================================
	Color[] getCustomColors()
	{
		// return the list of custom colors used by the panel
		return m_customColors;
	}

	//====================================================================
	// setColor()
	//====================================================================
	public void setColor(Color color)
	{
		// set the new current color, to be used as the inital color and tracking color
		m_currentColor = color;
	}

	//====================================================================
	// processKeyEvent()
	//====================================================================
    @Override
    public void processKeyEvent(KeyEvent e)
	{
		// handle the escape key
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// m_popupmgr is set only between engage and disengage; a key event outside that window
			// would dereference null here.
			m_popupmgr.popupCancelled();
		}

		// let the proper handlers do their thing with the key event
		super.processKeyEvent(e);
	}

	//=================================================================
	// handleMouseEvent()
	//=================================================================
    @Override
    public boolean handleMouseEvent(MouseEvent e, Component target, int x, int y)
	{
		// make sure this event is really for me
		if (target != this) {
			// Events for child components, such as the button, are left for them to handle.
			return false;
		}

		int id = e.getID();
		// Selection happens on release, not press. A release outside every swatch, including in
		// the margins or gaps, cancels the popup.
		if (id == MouseEvent.MOUSE_RELEASED)
		{
			// get the clicked color and save it as the current color
			Color color = pointToColor(x, y);
			if (color != null) {
				m_currentColor = color;
				m_popupmgr.popupAccepted(color);
			} else {
				m_popupmgr.popupCancelled();
			}
			return true;
		}

		// pass it on
		return false;
	}

	//====================================================================
	// acceptCurrentSelection()
	//====================================================================
	public void acceptCurrentSelection() {
		// This accepts m_currentColor even if the user never clicked a swatch, so it may be the
		// initial color.
		m_popupmgr.popupAccepted(m_currentColor);
	}

	//====================================================================
	// engage()
	//====================================================================
	// AgiPopup implementation
    public Component engage(AgiPopupMgr popupmgr) throws Exception
	{
		// The manager stays held until disengage; the key, mouse and button handlers all call
		// through it.
		m_popupmgr = popupmgr;
		m_engaged = true;
		return this;
	}

	// disengage()
    public void disengage() {
		m_engaged = false;
		m_popupmgr = null;
	}

	// can't dismiss
    public void dismiss()
	{
	}

	// can't autoscroll
    public void handleAutoScroll(int view)
	{
	}

	// is the popup engaged
    public boolean isEngaged() {
		return m_engaged;
	}

	// do we have the focus
    public boolean haveFocus()
	{
		return AtHelper.getCurrentFocus() == this;
	}

	//====================================================================
	// actionPerformed()
	//====================================================================
    @Override
    public void actionPerformed(ActionEvent e)
	{
		// set up the custom colors form
		PvfCustomColors form = new PvfCustomColors();
		// The dialog is seeded with the current custom colors, whether they were passed in or read
		// from metadata.
		form.init(m_customColors);

		// start the modal dialog and get the result
		m_popupmgr.beginSubDialog();
		// beginSubDialog and endSubDialog bracket the modal dialog so the popup manager knows a
		// nested dialog is active. An exception from showFormModally would skip endSubDialog.
		Color[] result = (Color[]) AgaDialog.showFormModally(
			AtHelper.getWindow(this), form, FormRsrc.getString(26));
		m_popupmgr.endSubDialog();

		// if not cancelled, update the custom colors
		if (result != null) {
			// A null result means the dialog was cancelled, and the existing custom colors are
			// kept.
			m_customColors = result;
			repaint();
		}
	}

	//====================================================================
	// layout()
	//====================================================================
    @Override
    public void layout()
	{
		// nothing to lay out; the button is positioned explicitly
	}

	//====================================================================
	// getToolTipText()
	//====================================================================
    public String getToolTipText(MouseEvent me)
	{
		// see if the tooltip text is for a color swatch
		Color color = pointToColor(me.getX(), me.getY());
		// A point over no swatch returns the last tooltip text that was built, which is null until
		// a swatch has been hovered.
		if (color != null && !color.equals(m_lastTooltipColor))
		{
			m_lastTooltipColor = color;
			String[] parms = new String[3];
			parms[0] = Integer.toString(color.getRed());
			parms[1] = Integer.toString(color.getGreen());
			parms[2] = Integer.toString(color.getBlue());
			// Message 25 is formatted with the decimal red, green and blue values as its three
			// parameters.
			m_lastTooltipText = FormRsrc.getIC().buildMessage(25, parms);
		}
		return m_lastTooltipText;
	}

	//====================================================================
	// initColors()
	//====================================================================
	private void initColors(boolean showCustomColors) throws Exception
	{
		// use the specified colors file, or the default one
		String metafile = AGC.getStringFromIni("Form.ColorPicker.Meta");
		// The ini setting can name another metadata resource; the default is ColorPicker.mdb.
		if (metafile == null) {
			metafile = "ColorPicker.mdb";
		}

		// get the first row of the main colors
		AgMetaData mColors = MetaDataParser.fromResource(
			FormRsrc.getIC(), metafile);
		// The first child is the first data row. Rows are then walked as siblings: 14 regular
		// rows, followed directly by the custom rows.
		mColors = mColors.getFirstChild();

		// create the array of swatches
		m_colors = new Color[SMALL_COLUMN_COUNT][SMALL_ROW_COUNT];

		// for each color
		mColors = readColors(mColors);

		// if we're supposed to use custom colors, also get the custom color data
		if (showCustomColors && m_customColors == null) {
			// 8 here equals LARGE_COLUMN_COUNT, which is the stride readCustomColors uses when
			// indexing.
			m_customColors = new Color[8 * LARGE_ROW_COUNT];
			readCustomColors(mColors);
		}
	}

	/**
	 * Reads 14 rows of 16 colors named Color1 through Color16 and returns the node after the last
	 * row read, which may be null. A missing row or color fails through Assert.
	 */
	private AgMetaData readColors(AgMetaData mColors)
	{
		// for each color
		for (int r = 0; r < SMALL_ROW_COUNT; r++) {

			// make sure we have a row of color
			Assert.isNonNull(mColors, "Not enough rows in color picker data");

			// for each column
			for (int c = 0; c < SMALL_COLUMN_COUNT; c++)
			{
				// get the color value
				Color color = mColors.getColorValue("Color" + (c + 1), null);
				Assert.isNonNull(color, "Could not read color " + (c + 1));
				m_colors[c][r] = color;
			}

			// move on to get the next row of colors
			mColors = mColors.getNextMetaData();
		}
		// The caller continues from this node to read the custom color rows.
		return mColors;
	}

	/**
	 * Reads two rows of Color1 through Color8 into m_customColors in row-major order. The array
	 * must already hold at least 16 entries.
	 */
	private void readCustomColors(AgMetaData mColors)
	{
		// for each color
		for (int r = 0; r < LARGE_ROW_COUNT; r++) {

			// make sure we have a row of color
			Assert.isNonNull(mColors, "Not enough rows in custom color picker data");

			// for each column
			for (int c = 0; c < LARGE_COLUMN_COUNT; c++)
			{
				// get the color value
				Color color = mColors.getColorValue("Color" + (c + 1), null);
				Assert.isNonNull(color, "Could not read custom color " + (c + 1));
				m_customColors[r * LARGE_COLUMN_COUNT + c] = color;
			}

			// move on to get the next row of colors
			mColors = mColors.getNextMetaData();
		}
	}

	//====================================================================
	// clientPaint()
	//====================================================================
    public void clientPaint(Graphics g, Rectangle damagerect)
	{
		// draw the border and background first
		Rectangle b = bounds();
		// This fills the whole panel with white first, so any swatch that is not repainted is
		// cleared.
		drawBorder(g, b);

		// clear the highlight flag (that ensures only one highlight is drawn)
		m_highlightDrawn = false;

		// draw all the colors
		Rectangle r = new Rectangle(MARGIN, MARGIN,
			SMALL_COLOR_WIDTH, SMALL_COLOR_HEIGHT);
		// The swatch layout here must match pointToColor, or clicks will select a different color
		// than the one drawn.
		for (int yc = 0; yc < SMALL_ROW_COUNT; yc++) {
			r.x = MARGIN;
			for (int xc = 0; xc < SMALL_COLUMN_COUNT; xc++)
			{
				drawColor(g, m_colors[xc][yc], r.x, r.y, r.width, r.height);
				r.x += (SMALL_COLOR_WIDTH + SPACING);
			}
			r.y += (SMALL_COLOR_HEIGHT + SPACING);
		}
		// At this point r.y is the top of the row just past the small grid, 7 + 14*9 = 133, the
		// same as the button's top.
		if (m_customColors != null) {
			r.width = LARGE_COLOR_WIDTH;
			r.height = LARGE_COLOR_HEIGHT;
			for (int yc = 0; yc < LARGE_ROW_COUNT; yc++) {
				// custom colors sit to the right of the button
				r.x = MARGIN + BUTTON_WIDTH + SPACING;
				for (int xc = 0; xc < LARGE_COLUMN_COUNT; xc++)
				{
					drawColor(g, m_customColors[yc * LARGE_COLUMN_COUNT + xc],
						r.x, r.y, r.width, r.height);
					r.x += (LARGE_COLOR_WIDTH + SPACING);
				}
				r.y += (LARGE_COLOR_HEIGHT + SPACING);
			}
		}
	}

	//========================================================================
	// drawColor()
	//========================================================================
	private void drawColor(Graphics g, Color color, int x, int y, int w, int h)
	{
		// draw the color
		g.setColor(color);
		// Every entry must be non-null; color.equals below would throw on a null swatch.
		g.fillRect(x, y, w, h);

		// if the color is white (assumed background) draw an outline
		if (color.equals(Color.white)) {
			g.setColor(Color.lightGray);
			g.drawRect(x, y, w - 1, h - 1);
		}

		// if we haven't drawn a highlight yet, and the color matches, then draw the highlight
		if (color.equals(m_currentColor) && !m_highlightDrawn) {
			// The focus rectangle sits one pixel outside the swatch, inside the 2 pixel spacing.
			GC.drawFocusRect(g, x - 1, y - 1, w + 2, h + 2, this);
			m_highlightDrawn = true;
		}
	}

	//========================================================================
	// drawBorder()
	//========================================================================
	private void drawBorder(Graphics g, Rectangle r)
	{
		// fill the area with white
		g.setColor(Color.white);
		// The border is five nested one-pixel rectangles, each inset by one pixel, drawn over the
		// white fill.
		g.fillRect(r.x, r.y, r.width, r.height);

		// draw the rectangular border - it's 5 pixels deep
		drawTwoToneRect(g, r.x, r.y, r.width, r.height, Color.lightGray, Color.gray);
		drawTwoToneRect(g, r.x + 1, r.y + 1, r.width - 2, r.height - 2, Color.white, Color.lightGray);
		drawTwoToneRect(g, r.x + 2, r.y + 2, r.width - 4, r.height - 4, GC.OurLightGray2, GC.OurLightGray2);
		drawTwoToneRect(g, r.x + 3, r.y + 3, r.width - 6, r.height - 6, Color.lightGray, Color.white);
		drawTwoToneRect(g, r.x + 4, r.y + 4, r.width - 8, r.height - 8, Color.gray, GC.OurLightGray2);
	}

	//========================================================================
	// drawTwoToneRect()
	//========================================================================
	private void drawTwoToneRect(Graphics g, int x, int y, int width, int height,
		Color color1, Color color2)
	{
		// get the max x and y
		int mx = x + width - 1;
		int my = y + height - 1;

		// draw the rectangle
		g.setColor(color1);
		// color1 draws the left and top edges and color2 the bottom and right, giving a raised or
		// sunken look depending on the colors passed.
		g.drawLine(x, y, x, my);
		g.drawLine(x, y, mx, y);
		g.setColor(color2);
		// Starting at x + 1 and y + 1 keeps color2 from overwriting the corners that color1
		// already drew.
		g.drawLine(x + 1, my, mx, my);
		g.drawLine(mx, y + 1, mx, my);
	}

	//========================================================================
	// pointToColor()
	//========================================================================
	private Color pointToColor(int x, int y)
	{
		// for each color
		Rectangle r = new Rectangle(MARGIN - 1, MARGIN - 1,
			SMALL_COLOR_WIDTH + 2, SMALL_COLOR_HEIGHT + 2);
		for (int yc = 0; yc < SMALL_ROW_COUNT; yc++) {

			// see if we're inside this row
			r.x = MARGIN - 1;
			for (int xc = 0; xc < SMALL_COLUMN_COUNT; xc++)
			{
				if (r.inside(x, y)) {
					// The small grid is checked first and the first containing box wins.
					return m_colors[xc][yc];
				}
				r.x += (SMALL_COLOR_WIDTH + SPACING);
			}
			r.y += (SMALL_COLOR_HEIGHT + SPACING);
		}

		if (m_customColors != null) {
			// for each custom color
			r.width = LARGE_COLOR_WIDTH + 2;
			r.height = LARGE_COLOR_HEIGHT + 2;
			for (int yc = 0; yc < LARGE_ROW_COUNT; yc++) {

				// see if we're inside this row
				r.x = MARGIN + BUTTON_WIDTH + SPACING - 1;
				for (int xc = 0; xc < LARGE_COLUMN_COUNT; xc++)
				{
					if (r.inside(x, y)) {
						return m_customColors[yc * LARGE_COLUMN_COUNT + xc];
					}
					r.x += (LARGE_COLOR_WIDTH + SPACING);
				}
				r.y += (LARGE_COLOR_HEIGHT + SPACING);
			}
		}

		// didn't match anything
		return null;
	}

}   // end of PvColorPickerPanel class
