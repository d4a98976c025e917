/*
 * Shows a row value as a check box inside a table view, using check box controls pooled in a
 * static cache shared by all cells of this kind. reformat takes or creates the control, styles it
 * from the column format and sets its state by comparing the column's checked value with the row's
 * value. draw must follow reformat, since it uses the control and puts it on the view display the
 * first time. A click writes the checked or unchecked value back through the column's value
 * property and rereads the row if that fails. offScreen detaches the control and prepareForReuse
 * hands it back to the cache.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.gui.GC;
import com.syrorio.rt.jform.AgcJCheckBox;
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

public class TViewCellButtonCheck extends TViewCell implements ActionListener, FocusListener
{
	private Object m_value;
	private boolean m_checked;
	private String m_text;
	private int m_height;
	private AgcJCheckBox m_buttoncheck;
	private boolean m_haveFocus;

	public TViewCellButtonCheck(AgoColumnButtonCheck columnformat, TViewRowColumnar row, int cellindex)
		{
		super(columnformat, row, cellindex);
		}

	public void prepareForReuse()
		{
		if (m_buttoncheck != null)
			{
			// offScreen runs first so the cached control carries no listeners, no parent and only
			// the plain TRUE/FALSE checked pair into its next cell.
			offScreen();
			m_controlCache.put(m_buttoncheck);
			m_buttoncheck = null;
			}
		super.prepareForReuse();
		}

	public void offScreen()
		{
		if (m_buttoncheck != null)
			{
			m_buttoncheck.setVisible(false);
			TViewRowColumnar row = row();
			m_buttoncheck.setCheckedValue(Boolean.TRUE);
			m_buttoncheck.setUncheckedValue(Boolean.FALSE);
			m_buttoncheck.removeActionListener(this);
			m_buttoncheck.removeFocusListener(this);
			// Only a control that draw has added has a parent to be removed from.
			if (m_buttoncheck.getParent() != null)
				{
				row.viewDisplay().remove(m_buttoncheck);
				}
			}
		}

	public void reformat()
		{
		if (m_buttoncheck == null)
			{
			// get() can give null when the cache is empty, and then a new control is made; either
			// way it stays hidden until draw shows it.
			m_buttoncheck = (AgcJCheckBox) m_controlCache.get();
			if (m_buttoncheck == null)
				{
				m_buttoncheck = new AgcJCheckBox();
				}
			m_buttoncheck.setVisible(false);
			}

		AgoColumnButtonCheck columnformat = (AgoColumnButtonCheck) getColumnFormat();
		m_buttoncheck.setFont(GC.getFontManager().create(columnformat.getFontIdentifier()));
		m_buttoncheck.setForeground(columnformat.getColor());
		m_buttoncheck.setEnabled(columnformat.getSelectable());

		TViewValueDesc valuedesc;
		TViewValueDesc pushedvaluedesc;
		// Both descriptors are needed; e.g. a checked value "Y" and a row value "Y" mark the box
		// checked if matchesValue counts them a match, while a missing descriptor leaves it
		// unchecked with no value.
		if ((valuedesc = columnformat.getValueDesc()) != null && (pushedvaluedesc = columnformat.getCheckedValueDesc()) != null)
			{
			Object value = pushedvaluedesc.getValue(row());
			m_value = valuedesc.getValue(row());
			m_checked = matchesValue(value, m_value);
			}
		else
			{
			m_value = null;
			m_checked = false;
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
		m_height = m_buttoncheck.getPreferredSize().height;
		m_buttoncheck.setState(m_checked);
		m_buttoncheck.setText(m_text);
		}

	public void draw(Graphics g, int x, int y, int height, Rectangle boundingrect, boolean hidecaret)
		{
		AgoColumnButtonCheck columnformat = (AgoColumnButtonCheck) getColumnFormat();
		// Read before any change: a null parent marks the first draw since reformat or offScreen.
		Container parent = m_buttoncheck.getParent();

		refreshState();
		Rectangle bounds = applyVerticalAlignment(boundingrect, m_buttoncheck.getPreferredSize().height);

		if (parent == null)
			{
			m_buttoncheck.setBounds(bounds);
			row().viewDisplay().add(m_buttoncheck);

			m_buttoncheck.validate();
			m_buttoncheck.setVisible(true);

			// Listeners are added only on this first attach, so repeated draws never register them
			// twice; offScreen removes them.
			m_buttoncheck.addActionListener(this);
			m_buttoncheck.addFocusListener(this);
			}
		else
			{
			// Bounds are reset and revalidated only when the aligned rectangle has moved, so
			// steady redraws do no layout work.
			if (!m_buttoncheck.getBounds().equals(bounds))
				{
				m_buttoncheck.setBounds(bounds);
				m_buttoncheck.validate();
				}
			}
		}

	// Sets the enabled and visible state of the control.
	public void refreshState()
		{
		super.refreshState();
		if (m_buttoncheck != null)
			{
			// A non-selectable column keeps the box disabled whatever the cell state says.
			if (!((AgoColumnButtonCheck) getColumnFormat()).getSelectable())
				{
				m_buttoncheck.setEnabled(false);
				}
			else
				{
				m_buttoncheck.setEnabled(!stateDisable());
				}
			m_buttoncheck.setVisible(!stateHide());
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
		// Clicks on a non-selectable column change nothing in the row.
		if (((AgoColumnButtonCheck) getColumnFormat()).getSelectable())
			{
			TViewRow row = row();

			m_checked = m_buttoncheck.getState();
			// This Boolean is replaced by the column's checked or unchecked value when the value
			// is a writable property.
			m_value = Misc.getBoolean(m_checked);

			TViewValueDesc valuedesc = ((AgoColumnButtonCheck) getColumnFormat()).getValueDesc();
			boolean result;
			if (valuedesc instanceof TViewValueDescProperty)
				{
				AgoColumnButtonCheck columnformat = (AgoColumnButtonCheck) getColumnFormat();
				// A box that just became checked writes the checked value, and one that became
				// unchecked writes the unchecked value.
				TViewValueDesc pushedvaluedesc = (m_checked) ? columnformat.getCheckedValueDesc() : columnformat.getUncheckedValueDesc();
				m_value = pushedvaluedesc.getValue(row);
				result = ((TViewValueDescProperty) valuedesc).setValue(row(), m_value);
				}
			else
				{
				result = false;
				}
			// A value that is not a property, or a rejected write, counts as failure, and the box
			// is reset from the row's current value.
			if (!result)
				{
				// Failed, so we revert back to what we should be
				m_value = valuedesc.getValue(row());
				TViewValueDesc checkeddesc = ((AgoColumnButtonCheck) getColumnFormat()).getCheckedValueDesc();
				Object checkedvalue = (checkeddesc != null) ? checkeddesc.getValue(row()) : null;
				// The reread value is compared with the checked value the same way reformat does.
				m_checked = matchesValue(checkedvalue, m_value);
				m_buttoncheck.setState(m_checked);
				}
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

	public AgcJCheckBox getControl()
		{
		return m_buttoncheck;
		}

	protected boolean haveFocus()
		{
		return m_haveFocus;
		}

	// Members for cache of objects.
	private static final AgoObjectCache m_controlCache = new AgoObjectCache(8);
	}
