package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.event.AgiValueChangingListener;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.util.Misc;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;

/** Slider form component.
 */
public class AgcSlider  extends PvBaseCanvas
{
	public static final String PROPNAME_VALUE = "Value";
	// ********************************************** Property Set/Get

	/** Add an AgiValueChangingListener.
	 * @param ceil the listener.
	 */
	public void addAgiValueChangingListener(AgiValueChangingListener ceil)
	{
		m_helper.addValueChangingListener(ceil);
	}
	/** Remove an AgiValueChangingListener.
	 * @param ceil the listener.
	 */
	public void removeAgiValueChangingListener(AgiValueChangingListener ceil)
	{
		m_helper.removeValueChangingListener(ceil);
	}
	/** Add an PropertyChangeListener.
	 * @param ceil the listener.
	 */
	public void addPropertyChangeListener(PropertyChangeListener ceil)
	{
		m_helper.addPropertyChangeListener(ceil);
	}
	/** Remove an PropertyChangeListener.
	 * @param ceil the listener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener ceil)
	{
		m_helper.removePropertyChangeListener(ceil);
	}
	// strategic place to change the value
	private void _setValue(int v, int whychanged, boolean temp)
	{
		_setValue(Misc.getInteger(v), whychanged, temp);
	}
	// strategic place to change the value
	private void _setValue(Integer newval, int whychanged, boolean temp)
	{
		// only do something if the value has changed
		if (!Misc.equals(newval,m_value))
		{
			// record the old value
			Integer oldval = m_value;
			// change the value
			m_value = newval;
			// redraw
			repaint();
			// do appropriate event
			if (temp)
				m_helper.fireValueChangingEvent(PROPNAME_VALUE, m_predragvalue, m_value, 1);
			else
				m_helper.firePropertyChangeEvent(PROPNAME_VALUE, oldval, m_value, 1);
		}
	}
	public int getValue()
	{
		return ((m_value == null) ? 0 : m_value.intValue());
	}
	public void setValue(int v)
	{
		_setValue(v,2,false);
	}
	public Integer getIntegerValue()
	{
		return (m_value);
	}
	public void setIntegerValue(Integer v)
	{
		_setValue(v,2,false);
	}
	public int getMinValue()
	{
		return (m_lowerlimit);
	}
	public void setMinValue(int v)
	{
		m_lowerlimit = v;
		repaint();
	}
	public int getMaxValue()
	{
		return (m_upperlimit);
	}
	public void setMaxValue(int v)
	{
		m_upperlimit = v;
		repaint();
	}
	
	public boolean isFocusTraversable ()
	{
		return !getDesignMode();
	}

	// *******************************************************************************

	public AgcSlider()
	{
		setTransparent(true);
		enableEvents(AWTEvent.KEY_EVENT_MASK + AWTEvent.MOUSE_EVENT_MASK + AWTEvent.MOUSE_MOTION_EVENT_MASK);
		m_lowerlimit = 0;
		m_upperlimit = 100;
		m_value = Misc.ZERO;
	}

	public AgcSlider(String name, int x, int y, int width, int height)
	{
		this();
		super.init(name, x, y, width, height);
	}

	public void processKeyEvent(KeyEvent e)
	{
		if (e.getID() == KeyEvent.KEY_PRESSED && isEnabled())
		{
			int x = getValue();
			int keyc = e.getKeyCode();
			if (keyc == KeyEvent.VK_LEFT)
			{
				if (x > m_lowerlimit)
				{
					// The old thumb position must be damaged before the value changes, because
					// getSliderPosition will return the new position afterwards.
					damageMe(getSliderPosition());
					_setValue(x - 1, 1,false);
					AtHelper.addDamageRect(this);
				}
			}
			else if (keyc == KeyEvent.VK_RIGHT)
			{
				if (x < m_upperlimit)
				{
					damageMe(getSliderPosition());
					_setValue(x + 1, 1,false);
					AtHelper.addDamageRect(this);
				}
			}
		}
		super.processKeyEvent(e);
	}

	public void clientPaint(Graphics g)
	{
		Rectangle b = bounds();
		int my = b.height / 2;
		drawBar(g, 0, my - 2, b.width - 1, my + 1);
		int helpPos = getSliderPosition();
		drawSlider(g, helpPos, 0, helpPos + SLIDER_WIDTH - 1, b.height - 1);
		if (AtHelper.getCurrentFocus() == this)
			GC.drawFocusRect(g, 0, 0, b.width, b.height, this);
	}

	private void drawBar(Graphics g, int x, int y, int x2, int y2)
	{
		// draw the top and left gray lines, and the right and bottom white lines
		g.setColor(Color.gray);
			g.drawLine(x, y, x2, y);
			g.drawLine(x, y, x, y2);
		g.setColor(Color.white);
			g.drawLine(x2, y, x2, y2);
			g.drawLine(x, y2, x2, y2);
		// fill in the black area
		g.setColor(Color.black);
		g.drawLine(x + 1, y + 1, x2 - 2, y + 1);
		// gray in the bottom and right one pixel in
		g.setColor(GC.OurLightGray1);
		g.drawLine(x + 1, y2 - 1, x2 - 1, y2 - 1);
		g.drawLine(x2 - 1, y + 1, x2 - 1, y2 - 1);
	}

	private void drawSlider(Graphics g, int x, int y, int x2, int y2)
	{
		int midx = (x + x2) / 2;
		int chopup = (x2 - x) / 2;
		int bsy = y2 - chopup;

		// draw the white outer top and left edges
		g.setColor(Color.white);
			g.drawLine(x, y, x2, y);
			g.drawLine(x, y, x, bsy);
			g.drawLine(x, bsy, midx, y2);
		// light gray top and left one pixel in
		g.setColor(GC.OurLightGray1);
		g.drawLine(x + 1, y + 1, x2 - 1, y + 1);
		g.drawLine(x + 1, y + 1, x + 1, bsy);
		g.drawLine(x + 1, bsy, midx, y2 - 1);
		// black outer right edge
		g.setColor(Color.black);
		g.drawLine(x2, y, x2, bsy);
		g.drawLine(x2, bsy, midx, y2);
		// gray pixel to right side
		g.setColor(Color.gray);
		g.drawLine(x2 - 1, y + 1, x2 - 1, bsy);
		g.drawLine(x2 - 1, bsy, midx, y2 - 1);
		int[] xpoints = new int[]{x+2,x2-1,x2-1,midx,x+2};
		int[] ypoints = new int[]{y+2,y+2,bsy,y2-2,bsy};
		// fill the face of the slider
		if (isEnabled())
			g.setColor(Color.lightGray);
		else
			g.setColor(GC.OurLightGray2);
		g.fillPolygon(xpoints, ypoints, 5);
	}

	public void setEnabled(boolean v)
	{
		super.setEnabled(v);
		repaint();
	}

	public void processFocusEvent(FocusEvent e)
	{
		repaint();
		super.processFocusEvent(e);
	}

	public void processMouseEvent(MouseEvent e)
	{
		doMouseEvent(e);
		super.processMouseEvent(e);
	}

	public void processMouseMotionEvent(MouseEvent e)
	{
		doMouseEvent(e);
		super.processMouseMotionEvent(e);
	}

	private void doMouseEvent(MouseEvent e)
	{
		if (!isEnabled())
			return;
		int eid = e.getID();
		int thex = e.getX();
		if (eid == MouseEvent.MOUSE_PRESSED)
		{
			if (!getDesignMode())
				requestFocus();
			int helpPos = getSliderPosition();
			// Only a press strictly inside the 11-pixel thumb starts a drag; a press on the bar
			// alone does nothing.
			if (thex > helpPos && thex < helpPos + SLIDER_WIDTH)
			{
				m_dragging = true;
				m_predragvalue = m_value;
				// The offset of the grab point inside the thumb is kept so the thumb does not jump
				// under the cursor while it is dragged.
				m_mouseOffset = thex - helpPos;
				m_prevpos = helpPos;
			}
		}
		else if (eid == MouseEvent.MOUSE_DRAGGED)
		{
			if (m_dragging)
			{
				setSliderFromMouseClick(thex - m_mouseOffset, true);
				damageMe(getSliderPosition());
			}
		}
		else if (eid == MouseEvent.MOUSE_RELEASED)
		{
			if (m_dragging)
			{
				setSliderFromMouseClick(thex - m_mouseOffset, false);
				damageMe(getSliderPosition());
				m_dragging = false;
			}
		}
	}

	private void damageMe(int newpos)
	{
		Dimension d = getSize();
		AtHelper.addDamageRect(this, newpos, 0, SLIDER_WIDTH, d.height);
		AtHelper.addDamageRect(this, m_prevpos, 0, SLIDER_WIDTH, d.height);
		m_prevpos = newpos;
	}

	private void setSliderFromMouseClick(int sliderPosition, boolean temp)
	{
		// calc the new value
		int r = (int)((double)sliderPosition * (m_upperlimit - m_lowerlimit) / (bounds().width - SLIDER_WIDTH)) + m_lowerlimit;
		// clip if necessary
		if (r < m_lowerlimit)
			r = m_lowerlimit;
		if (r > m_upperlimit)
			r = m_upperlimit;
		// Restoring the pre-drag value before the final set makes the release fire a property
		// change from the pre-drag value, even if a drag step already reached r.
		if (!temp)
			m_value = m_predragvalue;
		_setValue(r, 1,temp);
	}

	private int m_prevpos;
	private boolean m_dragging;
	private int m_mouseOffset;
	private Integer m_predragvalue;

	private int getSliderPosition()
	{
		int v = getValue();
		if (v < m_lowerlimit)
			return (0);
		int width = getSize().width;
		// special case where the mins and maxes are equal
		if (m_upperlimit <= m_lowerlimit)
			return ((width - SLIDER_WIDTH) / 2);
		// if value greater than upper limit, then place all the way over
		if (v > m_upperlimit)
			return (width - SLIDER_WIDTH);
		// For example, value 25 in the range 0 to 100 with width 111 gives 0.25 × 100 = 25 pixels.
		return ((int)((double)(v - m_lowerlimit) / (m_upperlimit - m_lowerlimit) * (width - SLIDER_WIDTH)));
	}

	public String getHelpInfo()
	{
		return (m_helpString);
	}

	public void setHelpInfo(String s)
	{
		m_helpString = s;
	}

	// ************* start of local implementation ********

	// Help string for slider.
	private String m_helpString;
	// width of the slider
	private static final int SLIDER_WIDTH = 11;
	// the min and max
	private int m_upperlimit;
	private int m_lowerlimit;
	// the value
	private Integer m_value;
	// flag that says we are in designmode
	private boolean m_designmode;
}
