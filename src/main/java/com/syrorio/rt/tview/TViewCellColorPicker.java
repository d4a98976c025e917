/*
 * Shows a row's color in a table view through a color picker button pooled in a static cache
 * shared by all cells of this kind. reformat takes or creates the picker and loads the row value
 * into it; draw attaches it to the view display and listens for picks. offScreen and
 * prepareForReuse detach the picker and return it to the cache. Only an accepted pick writes to
 * the row, and a failed write restores the previous value and color.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.event.AgiPickerListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.form.AgcButtonColorPicker;
import com.syrorio.rt.util.AgoObjectCache;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;

public class TViewCellColorPicker extends TViewCell implements AgiPickerListener
{
	private Object m_value;
	private Color m_color;
	private int m_height;
	private AgcButtonColorPicker m_colorpicker;

	public TViewCellColorPicker(AgoColumnColorPicker columnformat, TViewRowColumnar row, int cellindex)
		{
		super(columnformat, row, cellindex);
		}

	public void prepareForReuse()
		{
		if (m_colorpicker != null)
			{
			// Detach first so the cached picker carries no listener or parent into its next cell.
			offScreen();
			m_controlCache.put(m_colorpicker);
			m_colorpicker = null;
			}
		super.prepareForReuse();
		}

	public void offScreen()
		{
		if (m_colorpicker == null)
			return;

		m_colorpicker.setVisible(false);
		m_colorpicker.removeAgiPickerListener(this);
		if (m_colorpicker.getParent() != null)
			{
			row().viewDisplay().remove(m_colorpicker);
			}
		}

	public void reformat()
		{
		AgoColumnColorPicker columnformat = (AgoColumnColorPicker) getColumnFormat();
		if (m_colorpicker == null)
			{
			m_colorpicker = (AgcButtonColorPicker) m_controlCache.get();
			if (m_colorpicker == null)
				{
				m_colorpicker = new AgcButtonColorPicker();
				}
			m_colorpicker.setVisible(false);
			}

		TViewValueDesc valuedesc;
		// Cleared on each reformat so a color from the previous row never lingers.
		m_color = null;
		if ((valuedesc = columnformat.getValueDesc()) != null)
			{
			m_value = valuedesc.getValue(row());
			// A non-Color value leaves m_color null.
			if (m_value instanceof Color)
				{
				m_color = (Color) m_value;
				}
			}
		else
			{
			m_value = null;
			}

		// Kept for height(), which adds it to the base cell height.
		m_height = m_colorpicker.getPreferredSize().height;

		// With no color known, the picker is cleared.
		m_colorpicker.setColor(m_color);
		}

	// Sets the enabled and visible state of the control.
	public void refreshState()
		{
		super.refreshState();
		if (m_colorpicker != null)
			{
			// Unlike the button cells, enabling here ignores the column's selectability and
			// follows only the cell state.
			m_colorpicker.setEnabled(!stateDisable());
			m_colorpicker.setVisible(!stateHide());
			}
		}

	public void draw(Graphics g, int x, int y, int height, Rectangle boundingrect, boolean hidecaret)
		{
		AgoColumnColorPicker columnformat = (AgoColumnColorPicker) getColumnFormat();
		// Null means the first draw since reformat or offScreen; only then is the picker added and
		// the listener registered, so neither happens twice.
		Container parent = m_colorpicker.getParent();

		refreshState();
		Rectangle bounds = applyVerticalAlignment(boundingrect, m_colorpicker.getPreferredSize().height);

		if (parent == null)
			{
			m_colorpicker.setBounds(bounds);
			row().viewDisplay().add(m_colorpicker);

			m_colorpicker.validate();
			m_colorpicker.setVisible(true);

			m_colorpicker.addAgiPickerListener(this);
			}
		else
			{
			if (!m_colorpicker.getBounds().equals(bounds))
				{
				m_colorpicker.setBounds(bounds);
				m_colorpicker.validate();
				}
			}
		}

	/**
	 * Intermediate picks are ignored; only pickerSelectionAccepted writes to the row.
	 */
	public void pickerSelectionChanged(AgoEvent event)
		{
		}

	public void pickerSelectionAccepted(AgoEvent event)
		{
		accept((Color) event.getArgument());
		}

	private void accept(Color color)
		{
		Object oldvalue = m_value;
		Color oldcolor = m_color;
		// A null pick keeps the old value, which is then written again; e.g. an old value of red
		// and a null pick writes red.
		if (color != null)
			{
			m_value = color;
			m_color = color;
			}
		TViewValueDesc valuedesc = ((AgoColumnColorPicker) getColumnFormat()).getValueDesc();
		boolean result;
		if (valuedesc instanceof TViewValueDescProperty)
			{
			result = ((TViewValueDescProperty) valuedesc).setValue(row(), m_value);
			}
		else
			{
			result = false;
			}
		// A non-property value or a rejected write restores the value, color and picker to their
		// state before the pick.
		if (!result)
			{
			// Action failed, revert to what we should be
			m_value = oldvalue;
			m_color = oldcolor;
			m_colorpicker.setColor(oldcolor);
			}
		}

	// Get the current value for this cell.
	public Object value()
		{
		return m_value;
		}

	public int height()
		{
		return super.height() + m_height;
		}

	public AgcButtonColorPicker getControl()
		{
		return m_colorpicker;
		}

	// Members for cache of objects.
	private static final AgoObjectCache m_controlCache = new AgoObjectCache(6);
	}
