/*
 * A table-view cell that edits its text through a pooled Swing text field. reformat takes a field
 * from a static cache shared by all such cells, or builds one, and loads it with the column's
 * font, color, enabled state and the cell value. setCaret and draw attach the field to the view
 * display and keep it over the cell rectangle. addControl registers this cell for the field's
 * property and focus events, and hideTextfield removes them. Edits reach accept through
 * propertyChange: accept fires a vetoable "CellValue" change, canonicalizes the text and writes it
 * back, and restores the old value on any failure. prepareForReuse detaches the field and returns
 * it to the cache.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.jform.AgcJTextField;
import com.syrorio.rt.util.AgFormatDesc;
import com.syrorio.rt.util.AgoObjectCache;
import com.syrorio.rt.util.DataCursor;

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

import javax.swing.text.Caret;

public class TViewCellTextEditor extends TViewCellText implements PropertyChangeListener, FocusListener {
    /**
     * The edit-when-selected flag is read once here; it decides whether the field exists on screen
     * only while the cell has the caret, or stays attached whenever the cell is drawn.
     */
    public TViewCellTextEditor(AgoColumnTextEditor column, TViewRowColumnar row, int cellindex) {
        super(column, row, cellindex);
        AgoColumnTextEditor columnformat = (AgoColumnTextEditor)getColumnFormat();
        m_editWhenSelected = columnformat.getEditWhenSelected();
    }

    /**
     * Nulling the reference after the put keeps this cell from touching a field that another cell
     * may now take from the cache.
     */
    public void prepareForReuse() {
        if (m_textfield != null) {
            offScreen();
            m_controlCache.put(m_textfield);
            m_textfield = null;
        }
        super.prepareForReuse();
    }

    public void offScreen() {
        hideTextfield();
    }

    /**
     * acceptValues runs before the field is hidden and detached, and the listeners are dropped so
     * a cached field no longer reports to this cell.
     */
    void hideTextfield() {
        if (m_textfield == null)
            return;
        m_textfield.acceptValues();
        m_textfield.setVisible(false);
        m_textfield.removePropertyChangeListener(this);
        m_textfield.removeFocusListener(this);
        Container parent = m_textfield.getParent();
        if (parent != null) {
            parent.remove(m_textfield);
        }
    }

    /**
     * When called from setCaret, the field is detached first so setCaret finds no parent and
     * re-adds it; the listeners were removed, so addControl registers them only once.
     */
    public void reformat() {
        super.reformat();
        if (inSetCaret) {
            hideTextfield();
        }
        if (m_textfield == null) {
            // Cached fields are PvTextField instances that are rebound to this cell with
            // setEditor; a fetched or new field starts hidden.
            m_textfield = (PvTextField)m_controlCache.get();
            if (m_textfield == null) {
                m_textfield = new PvTextField(this);
            }
            else
                ((PvTextField)m_textfield).setEditor(this);

            m_textfield.setVisible(false);
        }
        AgoColumnTextEditor columnformat = (AgoColumnTextEditor) getColumnFormat();
        m_textfield.setFont(GC.getFontManager().create(columnformat.getFontIdentifier()));
        m_textfield.setForeground(columnformat.getColor());
        m_textfield.setEnabled(columnformat.getSelectable());
        // This overwrites any text typed but not yet accepted with the cell's stored value.
        m_textfield.setText(getValue());
    }

    public void refreshState() {
        super.refreshState();
        if (m_textfield != null) {
            AgoColumnTextEditor columnformat = (AgoColumnTextEditor) getColumnFormat();
            boolean enable;
            // The field is enabled only when the column is selectable and the cell state is not
            // disabled; setEnabled is called only when the value actually changes.
            if (! columnformat.getSelectable())
                enable = false;
            else
                enable = !stateDisable();
            if (enable != m_textfield.isEnabled())
                m_textfield.setEnabled(enable);
            m_textfield.setVisible(! stateHide());
            // In always-attached mode every drawn cell has a live field, so the caret and
            // selection highlight are shown only in the field that has focus and is not hidden.
            if (! m_editWhenSelected) {
                boolean showcaret = haveFocus() && !stateHide();
                Caret caret = m_textfield.getCaret();
                caret.setVisible(showcaret);
                caret.setSelectionVisible(showcaret);
            }
        }
    }

    /**
     * This does nothing unless edit-when-selected is on and a field exists; any
     * NullPointerException is swallowed.
     */
    public void grabFocus() {
        if (! m_editWhenSelected)
            return;

        if (m_textfield == null)
            return;
        
        try {
            m_textfield.grabFocus();
            // Setting position 0 and then the text length leaves the caret at the end with no
            // selection, for example at 3 for "abc".
            m_textfield.setCaretPosition(0);
            m_textfield.setCaretPosition(m_textfield.getText().length());
        } catch (NullPointerException ignoreex) {
            // ignored
        }
    }

    public void setCaret(boolean caret) {
        // Focus is grabbed even when the caret is already set, so re-selecting the cell focuses it
        // again before the early return.
        if (caret)
            grabFocus();

        if (caret == getCaret())
            return;

        super.setCaret(caret);
        if (caret) {
            inSetCaret = true;
            reformat();
            inSetCaret = false;
            // Zero bounds are only a placeholder; draw later moves the field onto the cell
            // rectangle.
            if (m_textfield.getParent() == null) {
                // give the control an initial location and size
                m_textfield.setBounds(0,0,0,0);
                addControl();
                m_textfield.setVisible(true);
            }
            grabFocus();
        }
        else {
            // On losing the caret, edit-when-selected mode removes the field; always-attached mode
            // keeps it and only clears the selection.
            if (m_editWhenSelected)
                hideTextfield();
            else {
                // deselect all text
                m_textfield.select(0, 0);
            }
        }

        refreshState();
    }

    /**
     * In edit-when-selected mode without the caret, the cell paints as plain text; otherwise the
     * field is the visible content, and this method only sizes and places it.
     */
    public void draw(Graphics g, int xoffset, int yoffset, int width, Rectangle rect, boolean print) {
        if (m_editWhenSelected) {
            if (getCaret() == false) {
                // draw borders etc
                super.draw(g, xoffset, yoffset, width, rect, print);
                return;
            }
        }

        refreshState();

        // The field is aligned vertically inside the cell at its preferred height.
        rect = applyVerticalAlignment(rect, m_textfield.getPreferredSize().height);

        if (m_textfield.getParent() == null) {
            m_textfield.setBounds(rect);
            if (m_editWhenSelected == false)
                addControl();
        }
        else {
            // make sure we are in the correct place
            if (!m_textfield.getBounds().equals(rect)) {
                m_textfield.setBounds(rect);
                m_textfield.validate();
            }
        }
    }

    /**
     * The height is the larger of the text height and the field height. With no field, a temporary
     * field set to the column font is measured at its preferred height and then discarded. For
     * example, text 14 and field 20 give 20.
     */
    public int height() {
        int iSuperHeight = super.height();
        int iEditHeight;
        if (m_textfield == null) {
            // we have to create one in order to query it
            m_textfield = new PvTextField(this);
            m_textfield.setFont(GC.getFontManager().create(((AgoColumnText) getColumnFormat()).getFontIdentifier()));
            iEditHeight = m_textfield.getPreferredSize().height;
            m_textfield = null;
        }
        else
            iEditHeight = m_textfield.getMinimumSize().height;

        return iEditHeight > iSuperHeight ? iEditHeight : iSuperHeight;
    }

    public void accept() {
        boolean success = false;
        String oldvalue = getValue();
        String newvalue = m_textfield.getText();
        TViewRowColumnar r = row();

        // An unchanged value returns early, so repeated property events cost nothing.
        if (oldvalue != null && oldvalue.equals(newvalue))
            return;

        try {
            DataCursor dc = r.dataCursor();
            AgoPropertyChangeEvent changeev = r.viewDisplay().view().fireVetoableChange("CellValue", oldvalue, newvalue, 1, dc, r.cellIndex(this));
            // A listener may supply a corrected value, which replaces the typed text.
            Object correctedvalue = changeev != null && changeev.getCorrectedValue() != null ? changeev.getCorrectedValue() :
                                    newvalue;

            DataCursor datacursor = null;
            // if value is String, canonicalize and set it into the cell
            if (correctedvalue instanceof String) {
                AgoColumnText columnformat = (AgoColumnText)getColumnFormat();
                String value;
                if (columnformat != null) {
                    AgFormatDesc formatdesc = columnformat.getFormatDesc();
                    if (formatdesc != null) {
                        try {
                            // If the text cannot be canonicalized, the field shows the old value
                            // again and the cell is left unchanged.
                            value = formatdesc.canonicalize((String)correctedvalue);
                        } catch (ParseException pe) {
                            m_textfield.setText(oldvalue);
                            return;
                        }
                    }
                    else
                        value = (String)correctedvalue;
                }
                else
                    value = (String)correctedvalue;

                setValue(value);

                // if valuedesc supports an updateable property, then update it
                TViewValueDesc valuedesc = columnformat.getValueDesc();
                // The value is written through the column's value descriptor; with neither
                // descriptor type, the cell update alone counts as success.
                if (valuedesc instanceof TViewValueDescProperty) {
                    success = ((TViewValueDescProperty)valuedesc).setValue(r, getValue());
                }

                // if valuedesc supports a setValue(), then update it
                else if (valuedesc instanceof TViewValueDescGetValue) {
                    success = ((TViewValueDescGetValue)valuedesc).setValue(r, getValue());
                }
                else {
                    success = true;
                }
            }
        } catch (PropertyVetoException pve) {
            ;
        }

        // A veto, a failed write-back or a corrected value that is not a String all leave success
        // false, so both the cell and the field roll back to the old value.
        if (!success) {
            setValue(oldvalue);
            m_textfield.setText(oldvalue);
        }
    }

    /**
     * Discards typed edits by reloading the cell's stored value.
     */
    protected void cancel() {
        if (m_textfield != null)
            m_textfield.setText(getValue());
    }

    public void propertyChange(PropertyChangeEvent pcevent) {
        String property = pcevent.getPropertyName();
        if ("Value".equals(property) || "Text".equals(property))
            accept();
    }

    /**
     * Unless the display turns off internal tab processing, focusing the field moves the view's
     * caret onto this cell.
     */
    public void focusGained(FocusEvent focusevent) {
        m_haveFocus = true;

        if (row().viewDisplay().getNoInternalTabProcessing())
            return;

        // move the view's caret to this cell
        TViewRowColumnar r = row();
        TViewDisplay dsp = r.viewDisplay();
        TViewSelectionIdentifier rowid = new TViewSelectionIdentifierColumnar(r.dataCursor(), r.cellIndex(this));
        dsp.setCaret(r, rowid, true, false, false);
    }

    public void focusLost(FocusEvent focusevent) {
        m_haveFocus = false;
    }

    boolean tabPressed(KeyEvent keyevent) {
        return row().viewDisplay().tabPressed(keyevent);
    }

    /**
     * Must stay paired with hideTextfield, which removes these same listeners.
     */
    private void addControl() {
        row().viewDisplay().add(m_textfield);
        m_textfield.addPropertyChangeListener(this);
        m_textfield.addFocusListener(this);
    }

    public AgcJTextField getControl() {
        return m_textfield;
    }

    protected boolean haveFocus() {
        return m_haveFocus;
    }


    private AgcJTextField m_textfield;
    private boolean m_editWhenSelected;
    /**
     * A static cache of capacity 20, shared by every editor cell, which hands fields between cells
     * as they are reused.
     */
    private static final AgoObjectCache m_controlCache = new AgoObjectCache(20);

    /**
     * True only while setCaret runs reformat.
     */
    private boolean inSetCaret = false;

    /**
     * Set by the focus listener methods and read by refreshState to decide whether to show the
     * caret.
     */
    private boolean m_haveFocus;

    private PvFontInstance m_font;
}
