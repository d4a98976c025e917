/*
 * Lets the user edit a palette of sixteen colors in a dialog form. init builds two rows of eight
 * color wells over the ColorsRect placeholder, and a split swatch over CurrentRect, then selects
 * well 0. Pressing a well selects it and copies its color into both halves of the swatch and into
 * the Red, Green and Blue spinners. Spinner value events pass through valueChanged to
 * colorModified, which writes the new color into the bottom swatch and the selected well. init
 * must run before painting or mouse input, because the wells, the swatches and m_refreshRect are
 * created only there.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.event.AgiPropertyValidationListener;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.gui.AgoColorManager;
import com.syrorio.rt.jform.AgcJIntegerSpinnerField;
import com.syrorio.rt.jform.AgcJLabel;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoValidationException;
import com.syrorio.rt.util.Assert;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Acts as its own listener for mouse presses on the wells, for the OK and Cancel buttons, and for
 * spinner property events.
 */
public class PvfCustomColors extends AgfForm implements AgiPropertyValidationListener, MouseListener, ActionListener
{
	public AgcJIntegerSpinnerField Green;
	public AgcJIntegerSpinnerField Blue;
	public AgcJIntegerSpinnerField Red;
	/**
	 * Filled by init in row-major order, so index = column + row * COLUMN_COUNT; for example, row
	 * 1, column 3 is index 11.
	 */
	private AgcColorWell m_colorWell[] = new AgcColorWell[COUNT];
	/**
	 * Index into m_colorWell of the well being edited; formPaint frames it and colorModified
	 * writes to it.
	 */
	private int m_selection;
	/**
	 * Holds the selected well's color as it was when selected; colorModified never changes it, so
	 * pressing it restores that color.
	 */
	private AgcColorWell m_selectedTop;
	/**
	 * Shows the color as currently edited; it has no mouse listener, so pressing it does nothing.
	 */
	private AgcColorWell m_selectedBottom;
	/**
	 * Area of all wells plus a one-pixel margin, marked damaged on each selection change so the
	 * old and new selection frames repaint.
	 */
	private Rectangle m_refreshRect;

	/**
	 * Eight wells 18 wide with 3 between need 8*18 + 7*3 = 165 pixels, and two rows need 12 + 3 +
	 * 12 = 27, which fits inside ColorsRect's 185 by 32 bounds.
	 */
	static final int SPACING = 3;
	static final int COLOR_WIDTH = 18;
	static final int COLOR_HEIGHT = 12;
	private static final int ROW_COUNT = 2;
	private static final int COLUMN_COUNT = 8;
	private static final int COUNT = ROW_COUNT * COLUMN_COUNT;

	public AgcButtonImage OK;
	public AgcButtonImage Cancel;
	public AgcJLabel Label1;
	public AgcJLabel Label2;
	public AgcJLabel Label3;
	public AgcJLabel Label4;
	public AgcRectangle ColorsRect;
	public AgcRectangle CurrentRect;
	public AgcRectangle ButtonRect;

// Implementation of MouseListener.
	public void mousePressed(MouseEvent me)
	{
		// Only the wells and m_selectedTop register this listener, but the instanceof test still
		// skips any other source.
		Component c = me.getComponent();
		if (c instanceof AgcColorWell)
		{
			// A linear search by identity; m_selectedTop is not in the array, so pressing it
			// leaves m_selection unchanged.
			for (int i = 0; i < COUNT; i++)
			{
				if (m_colorWell[i] == c)
				{
					setSelection(i);
					break;
				}
			}
			// Reverts the edit: the selected well, bottom swatch and spinners all take back the
			// color saved when the well was selected.
			if (c == m_selectedTop)
			{
				// Pick up the same color in the bottom.
				Color color = m_selectedTop.getColor();
				m_selectedBottom.setColor(color);
				Red.setValue(color.getRed());
				Green.setValue(color.getGreen());
				Blue.setValue(color.getBlue());
				m_colorWell[m_selection].setColor(color);
			}
		}
	}

	public void mouseReleased(MouseEvent me)
	{
	}

	public void mouseClicked(MouseEvent me)
	{
	}

	public void mouseEntered(MouseEvent me)
	{
	}

	public void mouseExited(MouseEvent me)
	{
	}

	/**
	  * Constructor.
	  */
	public PvfCustomColors()
	{
		try
		{
			// Initialize the form.
			setTransparent(false);
			setBackground(AgoColorManager.getColor(224, 224, 224));
			setBackgroundImageMode(2);
			agData.setDataMode(3);
			agDataMgr.setAutomaticValidationUI(true);
			setName("PvfCustomColors");
			setBounds(10, 10, 390, 145);

			// Create and initialize the controls.
			{
				Green = new AgcJIntegerSpinnerField();
				Green.setName("Green");
				Green.setBounds(322, 55, 51, 22);
				Green.setFont(new Font("SansSerif", 0, 12));
				Green.setEditable(true);
				Green.setForeground(Color.black);
				Green.setBackground(Color.white);
				// NO_LIMIT on both ends lets the spinners hold values outside 0..255;
				// colorModified ignores those instead of building a Color from them.
				Green.setMaxValue(AgcJIntegerSpinnerField.NO_LIMIT);
				Green.setMinValue(AgcJIntegerSpinnerField.NO_LIMIT);
				Green.setIncrement(1);
				Green.setValue(0);

				Blue = new AgcJIntegerSpinnerField();
				Blue.setName("Blue");
				Blue.setBounds(322, 83, 51, 22);
				Blue.setFont(new Font("SansSerif", 0, 12));
				Blue.setEditable(true);
				Blue.setForeground(Color.black);
				Blue.setBackground(Color.white);
				Blue.setMaxValue(AgcJIntegerSpinnerField.NO_LIMIT);
				Blue.setMinValue(AgcJIntegerSpinnerField.NO_LIMIT);
				Blue.setIncrement(1);
				Blue.setValue(0);

				Red = new AgcJIntegerSpinnerField();
				Red.setName("Red");
				Red.setBounds(322, 27, 51, 22);
				Red.setFont(new Font("SansSerif", 0, 12));
				Red.setEditable(true);
				Red.setForeground(Color.black);
				Red.setBackground(Color.white);
				Red.setMaxValue(AgcJIntegerSpinnerField.NO_LIMIT);
				Red.setMinValue(AgcJIntegerSpinnerField.NO_LIMIT);
				Red.setIncrement(1);
				Red.setValue(0);

				OK = new AgcButtonImage();
				OK.setName("OK");
				OK.setBounds(270, 125, 50, 21);
				OK.setText("OK");
				OK.setFont(new Font("Helvetica", 1, 16));
				OK.setHoverMode(true);
				OK.setBezeled(false);
				OK.setTransparent(true);

				Cancel = new AgcButtonImage();
				Cancel.setName("Cancel");
				Cancel.setBounds(320, 125, 70, 21);
				Cancel.setText("Cancel");
				Cancel.setFont(new Font("Helvetica", 1, 16));
				Cancel.setHoverMode(true);
				Cancel.setBezeled(false);
				Cancel.setTransparent(true);

				Label1 = new AgcJLabel();
				Label1.setName("Label1");
				Label1.setBounds(15, 65, 155, 52);
				Label1.setText("Select a color and adjust its value");
				Label1.setOpaque(false);
				Label1.setTextStyle(0);
				Label1.setForeground(AgoColorManager.getColor(140, 173, 198));
				Label1.setTextShadowColor(Color.darkGray);
				Label1.setTextHighlightColor(Color.gray);
				Label1.setBackground(Color.lightGray);
				Label1.setHorizontalAlignment(0);
				Label1.setVerticalAlignment(0);
				Label1.setHorizontalTextPosition(2);
				Label1.setVerticalTextPosition(0);
				Label1.setWordWrap(true);
				Label1.setFont(new Font("Helvetica", 1, 16));

				Label2 = new AgcJLabel();
				Label2.setName("Label2");
				Label2.setBounds(272, 30, 44, 16);
				Label2.setText("Red:");
				Label2.setOpaque(false);
				Label2.setTextStyle(0);
				Label2.setForeground(Color.black);
				Label2.setTextShadowColor(Color.darkGray);
				Label2.setTextHighlightColor(Color.gray);
				Label2.setBackground(Color.lightGray);
				Label2.setHorizontalAlignment(0);
				Label2.setVerticalAlignment(0);
				Label2.setHorizontalTextPosition(2);
				Label2.setVerticalTextPosition(0);
				Label2.setWordWrap(false);
				Label2.setFont(new Font("Helvetica", 0, 11));

				Label3 = new AgcJLabel();
				Label3.setName("Label3");
				Label3.setBounds(272, 85, 44, 16);
				Label3.setText("Blue:");
				Label3.setOpaque(false);
				Label3.setTextStyle(0);
				Label3.setForeground(Color.black);
				Label3.setTextShadowColor(Color.darkGray);
				Label3.setTextHighlightColor(Color.gray);
				Label3.setBackground(Color.lightGray);
				Label3.setHorizontalAlignment(0);
				Label3.setVerticalAlignment(0);
				Label3.setHorizontalTextPosition(2);
				Label3.setVerticalTextPosition(0);
				Label3.setWordWrap(false);
				Label3.setFont(new Font("Helvetica", 0, 11));

				Label4 = new AgcJLabel();
				Label4.setName("Label4");
				Label4.setBounds(272, 57, 44, 16);
				Label4.setText("Green:");
				Label4.setOpaque(false);
				Label4.setTextStyle(0);
				Label4.setForeground(Color.black);
				Label4.setTextShadowColor(Color.darkGray);
				Label4.setTextHighlightColor(Color.gray);
				Label4.setBackground(Color.lightGray);
				Label4.setHorizontalAlignment(0);
				Label4.setVerticalAlignment(0);
				Label4.setHorizontalTextPosition(2);
				Label4.setVerticalTextPosition(0);
				Label4.setWordWrap(false);
				Label4.setFont(new Font("Helvetica", 0, 11));

				ColorsRect = new AgcRectangle();
				ColorsRect.setName("ColorsRect");
				ColorsRect.setBounds(16, 27, 185, 32);
				ColorsRect.setColor(Color.lightGray);
				ColorsRect.setBorderStyle(0);
				ColorsRect.setText("");
				ColorsRect.setFont(new Font("Helvetica", 0, 12));
				ColorsRect.setForeground(Color.black);
				ColorsRect.setTransparent(true);

				CurrentRect = new AgcRectangle();
				CurrentRect.setName("CurrentRect");
				CurrentRect.setBounds(216, 27, 43, 42);
				CurrentRect.setColor(Color.lightGray);
				CurrentRect.setBorderStyle(2);
				CurrentRect.setText("");
				CurrentRect.setFont(new Font("Helvetica", 0, 12));
				CurrentRect.setForeground(Color.black);
				CurrentRect.setTransparent(true);

				ButtonRect = new AgcRectangle();
				ButtonRect.setName("ButtonRect");
				ButtonRect.setBounds(0, 124, 390, 21);
				ButtonRect.setColor(AgoColorManager.getColor(165, 182, 198));
				ButtonRect.setBorderStyle(0);
				ButtonRect.setText("");
				ButtonRect.setFont(new Font("Helvetica", 0, 12));
				ButtonRect.setForeground(Color.black);
				ButtonRect.setTransparent(false);

			}
		}
		catch (Exception _ex)
		{
			AGC.printStackTrace(_ex);
		}

		// Add all the components in the form.
		addControls();

		// Add bindings between data and controls.
		addBindings();

		// Tab order covers only the buttons and spinners; the labels and placeholder rectangles
		// are left out.
		Component tab_controls[] = {OK, Cancel, 
			Red, Blue, Green 
		};
		setUserDefinedTabOrder(tab_controls);
		setDefaultButton(OK);
		setCancelButton(Cancel);

		// Runs after addControls, so ButtonRect, OK and Cancel exist when the dialog system colors
		// are applied.
		formLoaded();
	}

	protected void addAllFormControls()
	{
		add(Green);
		add(Blue);
		add(Red);
		add(OK);
		OK.addActionListener(this);
		add(Cancel);
		Cancel.addActionListener(this);
		add(Label1);
		add(Label2);
		add(Label3);
		add(Label4);
		add(ColorsRect);
		add(CurrentRect);
		add(ButtonRect);
	}

	protected void addBindings()
	{
		// Registers the Value property of each spinner with the data manager; valueChanged expects
		// its events from these three controls.
		agDataMgr.addValidationEvent(Green, "Value");
		agDataMgr.addValidationEvent(Blue, "Value");
		agDataMgr.addValidationEvent(Red, "Value");

		// Add expression bindings.
		addExpDependencies();
	}

	/**
	  * Action handler.
	  */
	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();
		if (source == Cancel)
		{
			handle_Cancel_actionPerformed(evt);
			return;
		}
		if (source == OK)
		{
			handle_OK_actionPerformed(evt);
			return;
		}
		super.actionPerformed(evt);
	}

	// event handler
	private void handle_OK_actionPerformed(ActionEvent evt)
	{
		// Builds a new array in well index order, so the caller gets one color per well, laid out
		// as init received them.
		Color colors[] = new Color[COUNT];
		for (int i = 0; i < COUNT; i++)
		{
			colors[i] = m_colorWell[i].getColor();
		}
		closeDialog(colors);
	}

	// event handler
	private void handle_Cancel_actionPerformed(ActionEvent evt)
	{
		// A null result tells the caller that nothing was chosen; OK always passes a full array of
		// COUNT colors.
		closeDialog(null);
	}

	/**
	  * Call after form components have been loaded and initialized.
	  */
	protected void formLoaded()
	{
		agDialog.setDialogSystemColors(ButtonRect, OK, Cancel);
	}

	/**
	  * Paint the form.
	  */
	protected void formPaint(Graphics g)
	{
		g.setColor(Color.gray);
		// drawRect(x, y, w, h) covers w+1 by h+1 pixels, so an 18x12 well at (17,28) gets a frame
		// from (16,27) to (35,40), one pixel outside the well.
		Rectangle r = m_colorWell[m_selection].getBounds();
		g.drawRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
	}

	/**
	  * Initialize form with colors.
	  */
	public void init(Color colors[])
	{
		// Precondition: exactly COUNT (16) colors; a null array fails here with an exception
		// before any well is built.
		Assert.isTrue(colors.length == COUNT,
			"Must have " + COUNT + " colors, not " + colors.length);

		// Create the top rows of colors.
		Rectangle r = ColorsRect.getBounds();
		ColorsRect.setVisible(false); // placeholder only; replaced by the color wells
		// Wells start one pixel inside the placeholder. With ColorsRect at (16,27), well 0 sits at
		// (17,28) and well 9 (row 1, column 1) at (17+21, 28+15) = (38,43).
		int y = r.y + 1;
		for (int row = 0; row < ROW_COUNT; row++)
		{
			int x = r.x + 1;
			for (int column = 0; column < COLUMN_COUNT; column++)
			{
				int i = column + (row * COLUMN_COUNT);

				AgcColorWell well = new AgcColorWell();
				well.addMouseListener(this);
				well.setBounds(x, y, COLOR_WIDTH, COLOR_HEIGHT);
				well.setColor(colors[i]);
				well.setInvisibleColor(getBackgroundColor(), Color.white);
				addControl(well);
				m_colorWell[i] = well;

				// Move X for next color well.
				x += COLOR_WIDTH + SPACING;
			}

			// Move Y for next row of color wells.
			y += COLOR_HEIGHT + SPACING;
		}

		// Get rectangle of color wells for refresh.
		m_refreshRect = r;
		// From (16,27,185,32) this gives (15,26,187,34), which also covers the one-pixel frame
		// formPaint draws around the edge wells.
		m_refreshRect.grow(1, 1);

		// Create the current color rectangle.
		r = CurrentRect.getBounds();
		CurrentRect.setVisible(false); // placeholder only; replaced by the current color wells
		// With CurrentRect at 43x42, h = (42-2)/2 = 20: the top half sits at y 28 and the bottom
		// half at y 48, each 41 wide.
		int h = (r.height - 2) / 2;
		m_selectedTop = new AgcColorWell();
		m_selectedTop.addMouseListener(this);
		m_selectedTop.setBounds(r.x + 1, r.y + 1, r.width - 2, h);
		addControl(m_selectedTop);
		m_selectedBottom = new AgcColorWell();
		m_selectedBottom.setBounds(r.x + 1, r.y + h + 1, r.width - 2, h);
		addControl(m_selectedBottom);

		// Set selection to first color.
		setSelection(0);
	}

	/**
	  * Set the selection to a different color.
	  */
	private void setSelection(int i)
	{
		// Change the color selection.
		m_selection = i;
		// Damages the whole well area rather than single wells, so the frame around the previous
		// selection is erased without tracking its index.
		AtHelper.addDamageRect(getComponent(), m_refreshRect);

		// Update the current color.
		Color color = m_colorWell[i].getColor();
		m_selectedTop.setColor(color);
		m_selectedBottom.setColor(color);
		Red.setValue(color.getRed());
		Green.setValue(color.getGreen());
		Blue.setValue(color.getBlue());
	}

	private void colorModified()
	{
		int r = Red.getValue();
		int g = Green.getValue();
		int b = Blue.getValue();
		// A value outside 0..255 in any spinner is ignored; for example, Red = 300 leaves the well
		// and swatch unchanged until all three are back in range.
		if (r >= 0 && r <= 255 && g >= 0 && g <= 255 && b >= 0 && b <= 255)
		{
			Color color = new Color(r, g, b);
			// m_selectedTop is not updated here, so it keeps the color to revert to.
			m_selectedBottom.setColor(color);
			m_colorWell[m_selection].setColor(color);
		}
	}

	// event handler
	private void handle_Red_valueChanged(AgoPropertyChangeEvent evt)
	{
		colorModified();
	}

	// event handler
	private void handle_Green_valueChanged(AgoPropertyChangeEvent evt)
	{
		colorModified();
	}

	// event handler
	private void handle_Blue_valueChanged(AgoPropertyChangeEvent evt)
	{
		colorModified();
	}

	/**
	  * Receives property change events for data bound to controls on
	  * this form.
	  */
	public void valueChanged(AgoPropertyChangeEvent evt)
	{
		Object source = evt.getSource();
		// Dispatches by identity of the event source; events from any other source are ignored.
		if (source == Green)
		{
			handle_Green_valueChanged(evt);
			return;
		}
		if (source == Red)
		{
			handle_Red_valueChanged(evt);
			return;
		}
		if (source == Blue)
		{
			handle_Blue_valueChanged(evt);
			return;
		}
	}

	/**
	  * Receives primary veto validation queries for controls and custom
	  * data bindings (entry point).
	  */
	public void validationTest(AgoPropertyChangeEvent evt) throws AgoValidationException
	{}

	/**
	  * Receives secondary confirmation validation queries for controls
	  * and custom data bindings (exit point).
	  */
	public void validationFailed(AgoPropertyChangeEvent evt) throws AgoValidationException
	{}

}   // end of class
