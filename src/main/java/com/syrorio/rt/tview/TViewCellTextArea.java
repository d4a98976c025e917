/*
 * Shows a cell's formatted text in an editable text area placed over the cell and commits the
 * user's edits back to the row model. reformat creates a PvTextArea for this cell and loads the
 * display string computed by the superclass. draw attaches the area to the row's view display on
 * the first draw and afterwards only moves it. "Value" and "Text" property changes call accept,
 * which fires a vetoable "CellValue" change on the view and applies any corrected value and format
 * canonicalization. It then stores the result through the value descriptor and restores the old
 * text on veto, parse failure or a failed store.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.jform.AgcJTextArea;
import com.syrorio.rt.util.AgFormatDesc;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgoObjectCache;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.ParseException;

/**
 * This class builds the layout for a TView cell containing a text area field.
 * It extends from TViewCellText to compute its size relative to other cells
 */

public class TViewCellTextArea extends TViewCellText
    implements PropertyChangeListener, FocusListener 
{
    public TViewCellTextArea(AgoColumnTextArea columnformat,
        TViewRowColumnar row, int cellindex)
    {
        super(columnformat, row, cellindex);
    }

    /**
     * The area is hidden first, which also asks it to accept pending values and detaches
     * listeners, before it goes into the shared cache.
     */
    public void prepareForReuse()
    {
        if (m_textArea != null)
        {
            offScreen();
            m_controlCache.put(m_textArea);
            m_textArea = null;
        }
        super.prepareForReuse();
    }

    public void offScreen()
    {
        hideTextArea();
    }

    private void hideTextArea()
    {
        if (m_textArea == null)
            return;
        // Pending values are accepted while this cell is still registered as a listener, before
        // the listeners are removed.
        m_textArea.acceptValues();
        m_textArea.setVisible(false);
        m_textArea.removePropertyChangeListener(this);
        m_textArea.removeFocusListener(this);
        if (m_textArea.getParent() != null)
            row().viewDisplay().remove(m_textArea);
    }

    public void reformat()
    {
        super.reformat();

        // if the field doesn't exist, create one and set the attributes
        if (m_textArea == null)
        {
            m_textArea = new PvTextArea(this);
            m_textArea.setVisible(false);
        }

        AgoColumnTextArea columnformat =
            (AgoColumnTextArea)getColumnFormat();
        m_textArea.setFont(GC.getFontManager().create(
            columnformat.getFontIdentifier()));
        m_textArea.setForeground(columnformat.getColor());

        // Loads the superclass display string, which is null when the cell has no value.
        m_textArea.setText(getValue());
    }

    public void refreshState()
    {
        super.refreshState();
        if (m_textArea != null)
        {
            // setEnabled is called only when the state actually changes.
            boolean desiredEnabledState = !stateDisable();
            if (desiredEnabledState != m_textArea.isEnabled())
                m_textArea.setEnabled(desiredEnabledState);
            m_textArea.setVisible(!stateHide());
        }
    }

    public void draw(Graphics g, int x, int y, int valheight,
	Rectangle boundingrect, boolean hidecaret)
    {
        AgoColumnTextArea columnformat =
            (AgoColumnTextArea)getColumnFormat();

        // A cell without the caret clears the area's selection but, unlike the spinner cell, keeps
        // its control on screen.
        if (!getCaret())
        {
            m_textArea.select(0,0);
        }

        refreshState();

        Container parent = m_textArea.getParent();

        // The area fills the whole bounding rectangle, with no vertical alignment.
        Rectangle bounds = boundingrect;

        if (parent == null)
        {
            m_textArea.setBounds(bounds);

            row().viewDisplay().add(m_textArea);

            m_textArea.setVisible(true);

            m_textArea.addPropertyChangeListener(this);
            m_textArea.addFocusListener(this);
        }

        else if (!m_textArea.getBounds().equals(bounds))
        {
            m_textArea.setBounds(bounds);
            m_textArea.validate();
        }
    }

    /**
     * Height is the larger of the text height and the control height. Before reformat has created
     * the area, a temporary area with the column font is measured. For example, text 16 and
     * control 22 gives 22.
     */
    public int height()
    {
        int parentheight = super.height();
        int fieldheight;

        if (m_textArea == null)
        {
            PvTextArea tempTextArea = new PvTextArea(this);
            tempTextArea.setFont(GC.getFontManager().create(
                ((AgoColumnText)getColumnFormat()).getFontIdentifier()));
            fieldheight = tempTextArea.getPreferredSize().height;
        }
        else
            fieldheight = m_textArea.getMinimumSize().height;

        if (fieldheight > parentheight)
            parentheight = fieldheight;

        return parentheight;
    }

    public void accept()
    {
        // Called when the field transfers its value; the value is
        // validated and then set back into the model.

        boolean result = false;

        String oldValue = getValue();
        String newValue = m_textArea.getText();
        TViewRowColumnar currentrow = row();

        // Unchanged text returns at once; a null old value always goes through validation.
        if (oldValue != null && oldValue.equals(newValue))
            return; // no change

        try
        {
            AgiRowCursor rowcursor = currentrow.dataCursor();
            TView tview = currentrow.viewDisplay().view();
            // propertychange
            AgoPropertyChangeEvent event =
                tview.fireVetoableChange(
                    "CellValue",
                    oldValue,
                    newValue,
                    1, // firing state: set new value
                    rowcursor,
                    currentrow.cellIndex(this));

            // data should be validated to match the format
            Object newnewvalue = newValue;
            // A listener may return no event or no corrected value, and then the typed text is
            // kept.
            if (event != null)
            {
                if (event.getCorrectedValue() != null)
                    newnewvalue = event.getCorrectedValue();
            }
            AgFormatDesc formatdesc = null;
            // A corrected value that is not a String leaves result false, so the old value is
            // restored below.
            if (newnewvalue instanceof String)
            {
                // Look up format
                AgoColumnText columnformat =
                    (AgoColumnText)getColumnFormat();
                if (columnformat != null
                    && (formatdesc = columnformat.getFormatDesc()) != null)
                {
                    // A parse failure restores the text and returns before the cell value was
                    // changed.
                    try
                    {
                        newValue = formatdesc.canonicalize((String)newnewvalue);
                    }
                    catch (ParseException pe)
                    {
                        // Reset value display
                        m_textArea.setText(oldValue);
                        // Don't change
                        return;
                    }
                }
                else
                    newValue = (String)newnewvalue;
                // Use corrected & canonicalized value.
                setValue(newValue);
                // Attempt to set new value back in model
                TViewValueDesc valuedesc = columnformat.getValueDesc();
                // Property and getValue descriptors write to the model; any other descriptor,
                // including none, counts as success and keeps the new display string.
                if (valuedesc instanceof TViewValueDescProperty)
                    result = ((TViewValueDescProperty)valuedesc).setValue(
                        currentrow, 
                        getValue());

                else if (valuedesc instanceof TViewValueDescGetValue)
                    result = ((TViewValueDescGetValue)valuedesc).setValue(
                        currentrow,
                        getValue());
                else
                    result = true; // nothing to do anyway
            }
        }
        catch (PropertyVetoException pve)
        {
            // rejected
        }

        // A veto or a failed store puts back both the cell's string and the displayed text.
        if (!result)
        {
            // reset value to what was there
            setValue(oldValue);
            // Reset value display
            m_textArea.setText(oldValue);
        }
    }

    /**
     * Throws away unaccepted edits by reloading the area from the cell's last accepted string.
     */
    protected void cancel()
    {
        // This is called when the field is escaped and the value
        // should be replaced with the value from the model

        // Reset value display
        if (m_textArea != null)
            m_textArea.setText(getValue());
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        // Write the new value back when the Value or Text property changes
        String prop = event.getPropertyName();
        if ("Value".equals(prop)
        ||  "Text".equals(prop))
            accept();
    }

    /**
     * Moves the view's caret to this cell; unlike the spinner cell it does not pass focus on.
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
    }

    /**
     * Losing focus commits nothing here; edits are committed through propertyChange or when the
     * area is hidden.
     */
    public void focusLost(FocusEvent e)
    {
    }

    /**
     * Tab handling is left to the view display, which decides what the key press does.
     */
    boolean tabPressed(KeyEvent event)
    {
        return row().viewDisplay().tabPressed(event);
    }

    public AgcJTextArea getControl()
    {
	return m_textArea;
    }

    private PvFontInstance m_font;
    private PvTextArea m_textArea;
    /**
     * One cache shared by all text area cells holds the areas released by prepareForReuse.
     */
    private static final AgoObjectCache m_controlCache = 
	new AgoObjectCache(2);
}
