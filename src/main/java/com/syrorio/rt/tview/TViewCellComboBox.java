/*
 * Shows a table-view cell whose value is edited through a combo box placed as a live Swing
 * component on the view display. reformat reads the cell value from the column's value descriptor.
 * On first use it takes a combo box from a static cache shared by all such cells, or builds one
 * with a text editor, and fills its model from the children of a list cursor. draw positions that
 * box over the cell or, for columns that edit only while selected, hides it and paints text when
 * the cell lacks the caret. "Value" property events and focus loss go to accept, which writes
 * through the descriptor and resets the control if the write is refused; prepareForReuse gives the
 * box back to the cache.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.gui.GC;
import com.syrorio.rt.jform.AgcJComboBox;
import com.syrorio.rt.jform.AgoDisplayValue;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgoObjectCache;
import com.syrorio.rt.util.Misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class TViewCellComboBox extends TViewCellText
			implements PropertyChangeListener, FocusListener
{		
	/**
	 * Value last read from the column's value descriptor or taken from the combo box in accept;
	 * put back to its earlier value when a write is refused.
	 */
	private Object				m_value;
	/**
	 * Preferred height of the combo box, measured in each reformat and added to the inherited
	 * height; zero until the first reformat.
	 */
	private int						m_height;
	private AgcJComboBox	 	m_combobox;
	private	boolean				 		m_editWhenSelected;
	/**
	 * Set while accept writes through the descriptor, so calls that the write itself triggers
	 * return at once instead of nesting.
	 */
	private boolean							m_inAccept;
	/**
	 * Read only in getDisplayValue, and only together with m_editWhenSelected.
	 */
	private boolean							m_showDisplayValueWhenInactive;

	public TViewCellComboBox(AgoColumnComboBox columnformat, 
								TViewRowColumnar row, int cellindex)
	{
		super(columnformat, row, cellindex);
		m_editWhenSelected = 
			((AgoColumnComboBox) getColumnFormat()).getEditWhenSelected();
		m_showDisplayValueWhenInactive = 
			((AgoColumnComboBox) getColumnFormat()).getShowDisplayValueWhenInactive();
	}

	public void prepareForReuse()
	{
		// The box is detached and its listener removed before it enters the shared cache, so the
		// next cell that takes it from reformat starts from a box off the display.
		if (m_combobox != null)
		{
			offScreen();
			m_controlCache.put(m_combobox);
		    m_combobox = null;
		}
		super.prepareForReuse();
	}

	public void offScreen()
	{
		hideComboBox();
	}

	private void hideComboBox()
	{
		if (m_combobox == null) return;
		
		m_combobox.setVisible(false);
		// A cached box can later serve another cell, so this cell must stop hearing its "Value"
		// events before giving it up.
		m_combobox.removePropertyChangeListener(this);
		// The parent check skips the remove when draw never added the box to the display.
		if (m_combobox.getParent() != null) 
			row().viewDisplay().remove(m_combobox);
	}

	/**
	 * Editor for editable boxes that shows an item as its toString text and returns the raw text
	 * from getItem. On focus loss it pushes that text into the combo box as its value.
	 */
	static class TextComboBoxEditor extends JTextField implements ComboBoxEditor, FocusListener 
    {
		private AgcJComboBox m_cmb;
        private final TViewCellComboBox cell;

        public TextComboBoxEditor(TViewCellComboBox cell, AgcJComboBox cmb)
        {
        	super();
            this.cell = cell;
        	m_cmb = cmb;
        	addFocusListener(this);
        	setBorder(null);
        }

        public void setItem(Object anObject) {
            // A null item shows as empty text.
            if(anObject!=null) 
                setText(anObject.toString());
            else
                setText("");
        }

        public Component getEditorComponent() {
            return this;
        }

        public void removeActionListener(ActionListener l) {
            super.removeActionListener(l);
        }

        public Object getItem() {
            return getText();
        }

        public void selectAll() {
            super.selectAll();
        }

        public void addActionListener(ActionListener l) {
            super.addActionListener(l);
        }

        public void insertString(int offs, String text, AttributeSet attr)
                throws BadLocationException {
            getDocument().insertString(offs, text, attr);
        }

        public void focusGained(FocusEvent e)
        { 
        }

        public void focusLost(FocusEvent e)
        {
        	// setValue runs only when the text differs from the current value, so leaving the
        	// field without an edit does not set the value again.
        	if (!getText().equals(m_cmb.getValue()))
        	{
        		m_cmb.setValue(getText());
        	}
        }
    }
	/***********************************************************************
		Function: reformat
		Description:
	***********************************************************************/
	public void reformat()
	{
		// Refreshes the value on every call, but builds the list model only when the cell has just
		// acquired a combo box. A cell that already holds a box keeps its existing items, and the
		// call ends by syncing value and enabled or visible state.
		super.reformat();
		AgoColumnComboBox	columnformat = (AgoColumnComboBox) getColumnFormat();
		TViewValueDesc	valuedesc;
		// With no value descriptor the cell value is null.
		if ((valuedesc = columnformat.getValueDesc()) != null)
			m_value = valuedesc.getValue(row());
		else
			m_value = null;
		if (m_combobox == null)
		{
			// A box from the cache keeps the editor it was built with; only a newly built box gets
			// a TextComboBoxEditor bound to itself.
			m_combobox = (AgcJComboBox) m_controlCache.get();
		    if (m_combobox == null)
		    {
				m_combobox = new AgcJComboBox();
				m_combobox.setEditor( new TextComboBoxEditor(this, m_combobox) );
		    }
		    
			// Font, editability and border are reapplied to each acquired box, since the static
			// cache can hand over a box last used by a cell of another column.
			m_combobox.setBackground(Color.white);
			m_combobox.setFont(GC.getFontManager().create(columnformat.getFontIdentifier()));
			m_combobox.setEditable(columnformat.getEditable());
			m_combobox.setBorder(new BasicBorders.FieldBorder(
			        				Color.darkGray, Color.black, Color.lightGray, Color.white));
			
			AgiRowCursor	listcursor = null;
			
			if ((valuedesc = columnformat.getListValueDesc()) != null)
			{
				Object	value = valuedesc.getValue(row());
				// Only an AgiRowCursor value yields items; any other value, or no list descriptor,
				// leaves the model empty.
				if (value instanceof AgiRowCursor)
			        listcursor = (AgiRowCursor) ((AgiRowCursor) value).copy();
			}

			try
			{
				Vector<AgoDisplayValue> v = new Vector<AgoDisplayValue>();
				if (listcursor != null)
				{
					// Each child becomes one AgoDisplayValue pairing its "Msg" text with its
					// "Value", in cursor order. For example, children ("Red", 1) and ("Blue", 2)
					// give two items. With no children the model is empty.
					if (listcursor.gotoChild())
					{
				        // THERE EXISTS A CHILD
					    do
					    {
					    	String itemText = (String) listcursor.getProperty("Msg");
					    	Object itemValue = listcursor.getProperty("Value");
					    	AgoDisplayValue displayValue = new AgoDisplayValue(itemText, itemValue);
					    	v.addElement(displayValue);
					    } while (listcursor.gotoNext());
					}
				}
				// Any exception while reading children, such as a non-String "Msg" failing the
				// cast, skips this setModel, so the box keeps the model it had.
				DefaultComboBoxModel m = new DefaultComboBoxModel(v);
				m_combobox.setModel(m);
			}
			catch (Exception ex)
			{
				System.out.println("TVCCB got exception on get prop");
				ex.printStackTrace();	
			}
		}
		// Measured again on every reformat, because the font applied above changes the preferred
		// size.
		m_height = m_combobox.getPreferredSize().height;

		setControlValue();
		refreshState();
	}

	/***********************************************************************
		Function: refreshState
		Description:
	***********************************************************************/
	public void refreshState()
	{
		// Carries the cell's disable and hide states onto the combo box. Before the first reformat
		// there is no box, and only the inherited state is refreshed.
		super.refreshState();
		if (m_combobox != null)
		{
			m_combobox.setEnabled(!stateDisable());
			m_combobox.setVisible(!stateHide());
		}
	}

	/***********************************************************************
		Function: draw
		Description:
	***********************************************************************/
	public void draw(Graphics g, int x, int y, int height,
	       Rectangle boundingrect, boolean hidecaret)
	{
		AgoColumnComboBox	columnformat = (AgoColumnComboBox) getColumnFormat();
		
		// A column that edits only while selected paints a cell without the caret as plain text
		// through the superclass and takes the box off the display. In every other case the live
		// box paints itself, and this method only places it.
		if (!getCaret() && m_editWhenSelected)
		{
			hideComboBox();
			super.draw(g, x, y, height, boundingrect, hidecaret);
			return;
		}
		refreshState();
		Container	parent = m_combobox.getParent();
		// Fits the box's preferred height into the cell rectangle by the column's vertical
		// alignment.
		Rectangle bounds = applyVerticalAlignment(boundingrect, m_combobox.getPreferredSize().height);
		
		// The first draw after a hide or reuse adds, validates, shows and listens to the box.
		// Later draws only move it, and revalidate only when the bounds changed, which avoids a
		// layout on every paint.
		if (parent == null)
		{
			m_combobox.setBounds(bounds);
			row().viewDisplay().add(m_combobox);
			m_combobox.validate();
			m_combobox.setVisible(true);
			m_combobox.addPropertyChangeListener(this);
		}
		else
		{
			if (!m_combobox.getBounds().equals(bounds))
			{
				m_combobox.setBounds(bounds);
				m_combobox.validate();
			}
		}
	}

	/***********************************************************************
		Function: focusGained
		Description:
	***********************************************************************/
	public void focusGained(FocusEvent event)
	{
		TViewRowColumnar	currentrow = row();
		
		// Moves the view's caret to this cell, identified by the row's data cursor and this cell's
		// index in the row.
		currentrow.viewDisplay().setCaret(currentrow, new TViewSelectionIdentifierColumnar(currentrow.dataCursor(), currentrow.cellIndex(this)), true, false, false);
	}

	/***********************************************************************
		Function: focusLost
		Description:
	***********************************************************************/
	public void focusLost(FocusEvent event)
	{
		// Losing focus commits the combo box's current value, the same path a "Value" change
		// takes.
		accept();
	}
	
	/***********************************************************************
		Function: propertyChange
		Description:
	***********************************************************************/
	public void propertyChange(PropertyChangeEvent event)
	{
    	String prop = event.getPropertyName();
    	// Only the "Value" property commits; other property changes on the box are ignored.
    	if ("Value".equals(prop))
    	{
    		accept();
    	}
	}
	
	/***********************************************************************
		Function: accept
		Description:
	***********************************************************************/
	private void accept()
	{
		Object	oldvalue = m_value;
		// oldvalue is taken before the guard so that a refused write can restore it below.
		if (m_inAccept) return;
		m_inAccept = true;
		m_value = m_combobox.getValue();
		boolean	result;
		TViewValueDesc	valuedesc = ((AgoColumnComboBox) getColumnFormat()).getValueDesc();
		// Only a TViewValueDescProperty can store a value. Any other descriptor, or none, counts
		// as a refused write, so a chosen item snaps back to the previous value.
		if (valuedesc instanceof TViewValueDescProperty)
			result = ((TViewValueDescProperty) valuedesc).setValue(row(), m_value);
		else 
			result = false;
		// The guard is cleared before the reset below, so the reset itself goes through the
		// control normally.
		m_inAccept = false;
		if (!result)
		{
			m_value = oldvalue;
			setControlValue();
		}
	}

	/***********************************************************************
		Function: value
		Description:
	***********************************************************************/
	public Object value()
	{
		return m_value;
	}

	/***********************************************************************
		Function: height
		Description:
	***********************************************************************/
	public int height()
	{
		// Inherited text height plus the combo box height measured in reformat.
		return super.height() + m_height;
	}

	/***********************************************************************
		Function: getControl
		Description:
	***********************************************************************/
	public AgcJComboBox getControl()
	{
		return m_combobox;
	}

	/***********************************************************************
		Function: setControlValue
		Description:
	***********************************************************************/
	private void setControlValue()
	{
		// Without a combo box, before the first reformat or after reuse, the value stays only in
		// m_value.
		if (m_combobox != null) m_combobox.setValue(m_value);
	}

	/***********************************************************************
		Function: getDisplayValue
		Description:
			Overrides super and returns what should be the cell value
	***********************************************************************/
	protected String getDisplayValue(Object value, AgoColumnBase columnformat)
	{
		// List text replaces the inherited formatting only for columns that both edit when
		// selected and show display values while inactive. In that case the item whose "Value"
		// equals the cell value supplies its "Msg": value 2 with items ("Red", 1) and ("Blue", 2)
		// paints "Blue". No match falls back to the inherited text.
		if (m_showDisplayValueWhenInactive && m_editWhenSelected)
		{
			String displayValue = getComboDisplayValueFor(value);
			if (displayValue == null)
			{
				return super.getDisplayValue(value, columnformat);
			}
			else
			{
				return displayValue;
			}
		}
		else
		{
			return super.getDisplayValue(value, columnformat);
		}
	}
	
	/***********************************************************************
		Function: getComboDisplayValueFor
		Description:
	***********************************************************************/
	private String getComboDisplayValueFor(Object value)
	{
		// Walks the list cursor's children on every call, not the combo model, and returns the
		// first "Msg" whose "Value" matches by Misc.equals. It returns null for no list, no
		// children, no match or an exception. The mismatch message is printed only for a
		// non-editable box.
		AgoColumnComboBox	columnformat = (AgoColumnComboBox)getColumnFormat();
		AgiRowCursor		listcursor = null;
		TViewValueDesc		valuedesc;
		
		if ((valuedesc = columnformat.getListValueDesc()) != null)
		{
			Object listvalue = valuedesc.getValue(row());
			if (listvalue instanceof AgiRowCursor)
				listcursor = (AgiRowCursor) ((AgiRowCursor) listvalue).copy();
		}

		try 
		{
			if (listcursor != null)
			{
				if (listcursor.gotoChild())
				{
			        // THERE EXISTS A CHILD
				    do
				    {
				    	String itemText = (String) listcursor.getProperty("Msg");
				    	Object itemValue = listcursor.getProperty("Value");
				    	if (Misc.equals(value, itemValue)) return itemText;
				    } while (listcursor.gotoNext());
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println("TViewCellComboBbox got exception on gotoChild");
			ex.printStackTrace();	
		}
		if (m_combobox != null && !m_combobox.isEditable())
		{
			System.out.println("TViewCellComboBbox couldn't find matching display value for item " + value);
		}
		return null;
	}
	
	/***********************************************************************
		Private Static Data:
	***********************************************************************/
	private static final AgoObjectCache		m_controlCache = new AgoObjectCache(12);
	

}
