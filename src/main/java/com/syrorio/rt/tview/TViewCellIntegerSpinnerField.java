/*
 * Places a live integer spinner control over one cell of a columnar row and writes user edits back
 * to the row. reformat takes a spinner from the shared static cache, or builds one, and loads its
 * value, minimum, maximum and increment from the column format's descriptors. draw attaches it to
 * the row's view display on the first draw and afterwards only moves it. A "Value" property change
 * or a focus loss calls accept, which stores the spinner value through a property descriptor and
 * reloads the spinner from the model when that store fails. prepareForReuse returns the spinner to
 * the cache, so reformat has to run again before the next draw.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.gui.GC;
import com.syrorio.rt.jform.AgcJIntegerSpinnerField;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgoObjectCache;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This class builds the layout for a TView cell containing an integer spinner field.
 * It extends from TViewCellText to compute its size relative to other cells
 */

public class TViewCellIntegerSpinnerField extends TViewCellText
    implements PropertyChangeListener, FocusListener 
{
    /**
     * Field initializers such as the edit-when-selected flag run right after this superclass
     * constructor call returns.
     */
    public TViewCellIntegerSpinnerField(AgoColumnIntegerSpinnerField columnformat,
        TViewRowColumnar row, int cellindex)
    {
        super(columnformat, row, cellindex);
    }

    /**
     * The spinner is detached from the display and listeners first, so a cached control keeps no
     * link back to this cell; then the superclass clears its own text state.
     */
    public void prepareForReuse()
    {
        if (m_spinner != null)
        {
            offScreen();
            m_controlCache.put(m_spinner);
            m_spinner = null;
        }
        super.prepareForReuse();
    }

    public void offScreen()
    {
        hideSpinner();
    }

    private void hideSpinner()
    {
        if (m_spinner == null)
            return;
        m_spinner.setVisible(false);
        m_spinner.removePropertyChangeListener(this);
        m_spinner.removeFocusListener(this);
        // The spinner is removed from the view display only when it is attached, since a spinner
        // that was never drawn has no parent.
        if (m_spinner.getParent() != null)
            row().viewDisplay().remove(m_spinner);
    }

    public void reformat()
    {
        // The superclass runs first and sets up the text font, display value and text height that
        // height() builds on.
        super.reformat();

        AgoColumnIntegerSpinnerField columnformat =
	    (AgoColumnIntegerSpinnerField)getColumnFormat();

        TViewValueDesc valuedesc;
        if ((valuedesc = columnformat.getValueDesc()) != null)
            m_value = valuedesc.getValue(row());
        else
            m_value = null;

        // if the field doesn't exist, create one and set the attributes
        if (m_spinner == null)
        {
            // use the spinner in the recycle bin
            m_spinner = (AgcJIntegerSpinnerField)m_controlCache.get();
            // if not in the recycle bin, create a new one
            if (m_spinner == null)
                m_spinner = new AgcJIntegerSpinnerField();

            // A new or recycled spinner stays hidden until draw has added it to the display.
            m_spinner.setVisible(false);

            m_spinner.setFont(
            GC.getFontManager().create(columnformat.getFontIdentifier()));
            m_spinner.setForeground(columnformat.getColor());
        }

        if ((valuedesc = columnformat.getValueDesc()) != null)
        {
            m_value = valuedesc.getValue(row());
            m_int = AgConvert.toPrimitiveInteger(m_value);
        }
        else
        {
            m_value = null;
            m_int = 0;
        }

        // With no minimum or maximum descriptor the range is left open at Integer.MIN_VALUE or
        // Integer.MAX_VALUE.
        if ((valuedesc = columnformat.getMinValueDesc()) != null)
            m_min = AgConvert.toPrimitiveInteger(valuedesc.getValue(row()));
        else
            m_min = Integer.MIN_VALUE;
        
        if ((valuedesc = columnformat.getMaxValueDesc()) != null)
            m_max = AgConvert.toPrimitiveInteger(valuedesc.getValue(row()));
        else
            m_max = Integer.MAX_VALUE;

        m_increment = columnformat.getIncrement();
        // A zero or negative increment from the column, for example -5, is replaced by 1.
        if (m_increment <= 0)
            m_increment = 1;

        // This preferred height is added to the text height in height().
        m_height = m_spinner.getPreferredSize().height;

        m_spinner.setValue(m_int);
        m_spinner.setMinValue(m_min);
        m_spinner.setMaxValue(m_max);
        m_spinner.setIncrement(m_increment);
    }

    public void refreshState()
    {
        super.refreshState();
        if (m_spinner != null)
        {
            m_spinner.setEnabled(!stateDisable());
            m_spinner.setVisible(!stateHide());
        }
    }

    public void draw(Graphics g, int x, int y, int valheight,
	Rectangle boundingrect, boolean hidecaret)
    {
        AgoColumnIntegerSpinnerField columnformat =
            (AgoColumnIntegerSpinnerField)getColumnFormat();

        // In edit-when-selected mode a cell without the caret detaches its spinner and is painted
        // as plain text by the superclass.
        if (!getCaret() && m_editWhenSelected)
        {
            // just use edit wrapper for non-edit mode
            hideSpinner();
            super.draw(g, x, y, valheight, boundingrect, hidecaret);
            return;
        }

        refreshState();

        Container parent = m_spinner.getParent();

        // The spinner keeps its preferred height and is placed vertically inside the bounding
        // rectangle by the cell's alignment.
        Rectangle bounds = applyVerticalAlignment(boundingrect,
            m_spinner.getPreferredSize().height);

        // On the first draw after attaching, bounds are set before the add, and listeners are
        // added only once the spinner is visible.
        if (parent == null)
        {
            m_spinner.setBounds(bounds);

            row().viewDisplay().add(m_spinner);

            m_spinner.validate();
            m_spinner.setVisible(true);

            m_spinner.addPropertyChangeListener(this);
            m_spinner.addFocusListener(this);
        }

        else if (!m_spinner.getBounds().equals(bounds))
        {
            m_spinner.setBounds(bounds);
            m_spinner.validate();
        }
    }

    /**
     * Moves the view's caret to this cell, using the row's data cursor and this cell's index,
     * whenever the spinner gains focus.
     */
    public void focusGained(FocusEvent e)
    {
        TViewRowColumnar currentrow = row();
        currentrow.viewDisplay().setCaret(
            currentrow, 
            new TViewSelectionIdentifierColumnar(
                currentrow.dataCursor(), 
                currentrow.cellIndex(this)),
            true, false, false);

        // When the event source is not the spinner, focus is passed on to the spinner.
        if (!e.getSource().equals(m_spinner))
            m_spinner.requestFocus();
    }

    public void focusLost(FocusEvent e)
    {
        accept();
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        // Write the new spinner value back when the Value property changes
        String prop = event.getPropertyName();
        if ("Value".equals(prop))
            accept();
    }

    private void accept()
    {
        boolean result;
        TViewValueDesc valuedesc;

        m_int = m_spinner.getValue();
        m_value = new Integer(m_int);

        AgoColumnIntegerSpinnerField columnformat =
            (AgoColumnIntegerSpinnerField)getColumnFormat();

        valuedesc = columnformat.getValueDesc();
        // Only a property descriptor can take the new value; any other descriptor counts as a
        // failed store.
        if (valuedesc instanceof TViewValueDescProperty)
            result = ((TViewValueDescProperty)valuedesc).setValue(row(), 
                m_value);
        else
            result = false;

        if (!result)
        {
            // On failure the model value is read back, so the spinner shows what the row really
            // holds.
            if (valuedesc != null)
                m_value = valuedesc.getValue(row());

            // The reloaded model value is converted as in reformat; with no descriptor it is
            // the value just built from the spinner.
            m_int = AgConvert.toPrimitiveInteger(m_value);
            m_spinner.setValue(m_int);
        }
    }

    public Object value()
    {
	return m_value;
    }

    public int height()
    {
	// Total height is the text height plus the spinner height from the last reformat.
	return super.height() + m_height;
    }

    public AgcJIntegerSpinnerField getControl()
    {
	return m_spinner;
    }

    private Object m_value;
    private int m_increment = 1;
    private int m_int;
    private int m_min;
    private int m_max;
    private int m_height;

    private AgcJIntegerSpinnerField m_spinner;
    private boolean m_editWhenSelected = 
        ((AgoColumnIntegerSpinnerField)getColumnFormat()).getEditWhenSelected();

    /**
     * One cache shared by all spinner cells holds released spinners for reuse by later reformat
     * calls.
     */
    private static final AgoObjectCache m_controlCache = 
	new AgoObjectCache(6);
}
