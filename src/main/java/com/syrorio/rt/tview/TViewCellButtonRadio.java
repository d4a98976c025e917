/*
 * Shows a row value as a radio button inside a table view, with controls pooled in a static cache
 * shared by all cells of this kind. reformat takes or creates the control, styles it from the
 * column format and marks it pushed when the column's pushed value matches the row value. draw
 * then attaches it to the view display, to the column's button group and to the row's group
 * manager on first draw. Selecting the button writes the pushed value back through the column's
 * value property. offScreen undoes the attachment and prepareForReuse returns the control to the
 * cache.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.gui.GC;
import com.syrorio.rt.jform.AgcJRadioButton;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgoObjectCache;
import com.syrorio.rt.util.Misc;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class TViewCellButtonRadio extends TViewCell implements ActionListener, FocusListener
{
	private boolean m_pushed;
	private String m_text;
	private int m_height;
	private AgcJRadioButton m_buttonradio;
	private boolean m_haveFocus;

	public TViewCellButtonRadio(AgoColumnButtonRadio columnformat, TViewRowColumnar row, int cellindex)
		{
		super(columnformat, row, cellindex);
		}

	public void prepareForReuse()
		{
		if (m_buttonradio != null)
			{
			// Detach first so the cached button carries no listeners, group or parent into its
			// next cell.
			offScreen();
			m_controlCache.put(m_buttonradio);
			m_buttonradio = null;
			}
		super.prepareForReuse();
		}

	public void offScreen()
		{
		if (m_buttonradio != null)
			{
			m_buttonradio.setVisible(false);
			TViewRowColumnar row = row();
			m_buttonradio.setCheckedValue(Boolean.TRUE);
			m_buttonradio.removeActionListener(this);
			m_buttonradio.removeFocusListener(this);
			// Group and manager links are made in draw together with adding to the display, so
			// they are undone only when the control has a parent.
			if (m_buttonradio.getParent() != null)
				{
				row.viewDisplay().remove(m_buttonradio);
				m_buttonradio.setButtonGroup(null);
				row.removeFromButtonGroupManager(m_buttonradio);
				}
			}
		}

	public void reformat()
		{
		if (m_buttonradio == null)
			{
			// get() can give null when the cache is empty, so a new button is made; it stays
			// hidden until draw shows it.
			m_buttonradio = (AgcJRadioButton) m_controlCache.get();
			if (m_buttonradio == null)
				{
				m_buttonradio = new AgcJRadioButton();
				}
			m_buttonradio.setVisible(false);
			}

		AgoColumnButtonRadio columnformat = (AgoColumnButtonRadio) getColumnFormat();
		m_buttonradio.setFont(GC.getFontManager().create(columnformat.getFontIdentifier()));
		m_buttonradio.setForeground(columnformat.getColor());
		m_buttonradio.setEnabled(columnformat.getSelectable());

		TViewValueDesc valuedesc;
		TViewValueDesc pushedvaluedesc;
		if ((valuedesc = columnformat.getValueDesc()) != null && (pushedvaluedesc = columnformat.getPushedValueDesc()) != null)
			{
			Object value = pushedvaluedesc.getValue(row());
			Object value2 = valuedesc.getValue(row());
			// E.g. a pushed value 3 and a row value 3 push this button if matchesValue counts them
			// a match.
			m_pushed = matchesValue(value, value2);
			}
		if ((valuedesc = columnformat.getTextValueDesc()) != null)
			{
			m_text = AgConvert.toString(valuedesc.getValue(row()));
			}
		else
			{
			m_text = null;
			}

		// Kept for height(), which adds it to the base cell height.
		m_height = m_buttonradio.getPreferredSize().height;
		m_buttonradio.setState(m_pushed);
		m_buttonradio.setText(m_text);
		}

	public void draw(Graphics g, int x, int y, int height, Rectangle boundingrect, boolean hidecaret)
		{
		AgoColumnButtonRadio columnformat = (AgoColumnButtonRadio) getColumnFormat();
		// Captured before refreshState; null means the first draw since reformat or offScreen.
		Container parent = m_buttonradio.getParent();

		refreshState();
		Rectangle bounds = applyVerticalAlignment(boundingrect, m_buttonradio.getPreferredSize().height);

		if (parent == null)
			{
			m_buttonradio.setBounds(bounds);
			row().viewDisplay().add(m_buttonradio);

			m_buttonradio.validate();
			m_buttonradio.setVisible(true);

			m_buttonradio.addActionListener(this);
			m_buttonradio.addFocusListener(this);
			// The group comes from the column format rather than the row, and the row's manager
			// also tracks the button; offScreen undoes both links.
			m_buttonradio.setButtonGroup(columnformat.getGroup());
			row().addToButtonGroupManager(m_buttonradio);
			}
		else
			{
			// Only a moved rectangle resets bounds and revalidates, so steady redraws do no layout
			// work.
			if (!m_buttonradio.getBounds().equals(bounds))
				{
				m_buttonradio.setBounds(bounds);
				m_buttonradio.validate();
				}
			}
		}

	// Sets the enabled and visible state of the control.
	public void refreshState()
		{
		super.refreshState();
		if (m_buttonradio != null)
			{
			// A non-selectable column keeps the button disabled whatever the cell state says.
			if (!((AgoColumnButtonRadio) getColumnFormat()).getSelectable())
				{
				m_buttonradio.setEnabled(false);
				}
			else
				{
				m_buttonradio.setEnabled(!stateDisable());
				}
			m_buttonradio.setVisible(!stateHide());
			}
		}

	public void focusGained(FocusEvent event)
		{
		m_haveFocus = true;
		TViewRowColumnar currentrow = row();
		// Taking focus moves the view's caret to this cell, found by the row's data cursor and
		// this cell's index.
		currentrow.viewDisplay().setCaret(currentrow, new TViewSelectionIdentifierColumnar(currentrow.dataCursor(), currentrow.cellIndex(this)), true, false, false);
		}

	public void focusLost(FocusEvent event)
		{
		m_haveFocus = false;
		}

	public void actionPerformed(ActionEvent event)
		{
		pushed();
		}

	private void pushed()
		{
		m_pushed = m_buttonradio.getState();
		// Deselection writes nothing; only a button that became pushed stores the column's pushed
		// value.
		if (m_pushed)
			{
			TViewRow row = row();

			TViewValueDesc valuedesc = ((AgoColumnButtonRadio) getColumnFormat()).getValueDesc();
			boolean result;
			if (valuedesc instanceof TViewValueDescProperty)
				{
				AgoColumnButtonRadio columnformat = (AgoColumnButtonRadio) getColumnFormat();
				TViewValueDesc pushedvaluedesc = columnformat.getPushedValueDesc();
				Object value = pushedvaluedesc.getValue(row);
				result = ((TViewValueDescProperty) valuedesc).setValue(row, value);
				}
			else
				{
				result = false;
				}
			// A value that is not a property, or a rejected write, unpushes the button instead of
			// rereading the row.
			if (!result)
				{
				// Failed, so we revert back to what we should be
				m_pushed = false;
				m_buttonradio.setState(m_pushed);
				}
			}
		}

	// Get the current value for this cell.
	public Object value()
		{
		// Reports the pushed state as a Boolean, not the row's stored value.
		return Misc.getBoolean(m_pushed);
		}

	public int height()
		{
		return super.height() + m_height;
		}

	public AgcJRadioButton getControl()
		{
		return m_buttonradio;
		}

	protected boolean haveFocus()
		{
		return m_haveFocus;
		}

	// Members for cache of objects.
	private static final AgoObjectCache m_controlCache = new AgoObjectCache(14);
	}
