package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtList;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiDisableCloseMessage;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgiRowSetManager;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoData;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTooManyRowsException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUnsupportedOperationException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * List Selection Control
 *
 * A ListBox is a box within which there are list items for the user to
 * choose from. The ListBox framework is designed so that it can be easily
 * extended to handle many different fonts and types of lists.
 * <P>Unlike the ChoiceBox, the ListBox can have multiple choices highlighted
 * at the same time. In this case, <code>getValue()</code> returns an
 * <code>Object[]</code> with the array elements containing the choices that are
 * highlighted.
 *
 */
public class AgcList extends AtList
implements
	AgiRowSetManager,
	TableDataStoreUser,
	AgiControl,
	AgiDisableCloseMessage
{
	public static final String PROPNAME_VALUE = "Value";

	protected PvControlHelper m_helper;
	private boolean m_designmode;
	private String m_helpString;

	/**
	 * This list runs parallel to the items by index. It stays null until some item is given a
	 * value, and after that it must stay the same length as the item list.
	 */
	private Vector m_values;             // list values stored as Vector of Object

	private AgfForm m_form;

    /** Currently selected value. List cannot be changed while
     *  a change event is being generated, so we can store the value to avoid
     *  recomputing the new selection.
     */
    private Object m_currentvalue;

    /** Flag indicating that the list is being modified, and hence
     *  ITEM_STATE_CHANGED events are spurious
     */
    private boolean m_changeinprogress;
    
	/**
	 * Creates an AgcList box.
	 */
	public AgcList()
	{
		// Have control respond to item events.
		enableEvents(AWTEvent.ITEM_EVENT_MASK);
		m_helper = new PvControlHelper(this);
	}

	/**
	 * Creates an instance of AgcList with the specified name and size.
	 * Size and shape for this control typcially is oblong (width is
	 * significantly greater than height).
	 *
	 * @param name String to be used for the name of the control
	 * @param left left edge of control
	 * @param top top edge of control
	 * @param width width of the control
	 * @param height height of the control
	 */
	public AgcList(String name, int left, int top, int width, int height)
	{
		this();
		// Save some retyping!
		init(name, left, top, width, height);
	}

	public void init(String name, int left, int top, int width, int height)
	{
		setName(name);
		setBounds(left, top, width, height);
	}

	/**
	 * Item event handler. Fires a value change when the selection changes.
	 *
	 * @param e EventObject which caused control to process.
	 */
	public void processItemEvent(ItemEvent e)
	{
        // If a new item was selected, report the change to the user
        if (e.getID() == ItemEvent.ITEM_STATE_CHANGED)
        {
            // In single mode only SELECTED events are reported, because one selection change
            // produces a DESELECTED event for the old item and a SELECTED event for the new one.
            if (isMultipleMode() || e.getStateChange() == ItemEvent.SELECTED)
            {
        		// Source 1 marks the change as coming from the user; program calls use 2.
        		fireValueChange(1);
            }
        }
		super.processItemEvent(e);
	}

	/**
	 * Returns a pointer to the AWT Component comprising the host control.
	 *
	 * @return The java.awt.Component for this control.
	 */
	public Component getComponent()
	{
		return this;	// for java.awt.Components etc.
	}

    // ==== AgiControl Interface

    /**
     * Get the current font used to draw the items in the AgcList
     * @return the current font being used for the AgcList
     */
   public AgoFontIdentifier getFontIdentifier()
   {
       return m_helper.getFontIdentifier();
   }
   
   public void setFontIdentifier(AgoFontIdentifier fontidentifier)
   {
       m_helper.setFontIdentifier(fontidentifier);
   }
   
	public Color getBackgroundColor()
	{
		return getBackground();
	}
	public void setBackgroundColor(Color backgroundcolor)
	{
		setBackground(backgroundcolor);
	}
	public void setBounds(int[] bounds)
	{
		// Arrays that are null or not exactly four long are ignored without error.
		if (bounds != null && bounds.length == 4)
		{
			setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
		}
	}
	
	public Image getBackgroundImage() { return null; }
	public void setBackgroundImage(Image backgroundimage) { }
	public int getBackgroundImageMode() { return 0; }
	public void setBackgroundImageMode(int mode) { }

	/**
	 * Returns true if the component is in design mode, in which
	 * event handling is not in effect.
	 */
	public boolean getDesignMode() { return (m_designmode); }
	public void setDesignMode(boolean designmode) { m_designmode = designmode; }

	/**
	 * The minumum size for a list box is undefined.
	 */
	public Dimension getMinimumSize()
	{
		return new Dimension(-1,-1);
	}

	public void start() {}

	public void stop() {}

    public void addPropertyChangeListener( PropertyChangeListener listener) {
		m_helper.addPropertyChangeListener(listener);
	}

    public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_helper.removePropertyChangeListener(listener);
	}

    private void fireValueChange(int changeSource)
    {
		if (m_changeinprogress)
{
			return; //don't fire now
}

		Object newvalue = getValueOfSelection();
		fireValueChange(newvalue, changeSource);
    }

    private void fireValueChange(Object newvalue, int changeSource)
    {
		if (m_changeinprogress)
{
			return; //don't fire now
}

		// Equal values do not fire an event, even when the selection itself was redone.
		if (!valueHasChanged(m_currentvalue, newvalue))
{
			return;
}

		Object oldvalue = m_currentvalue;
		m_currentvalue = newvalue;
        m_helper.firePropertyChangeEvent(PROPNAME_VALUE, oldvalue, newvalue, changeSource);
    }

    /**
     * Add a row to the end of a list box.
     * @param title The title of the row that will be added at the end of the list
     */
	public void addRow(String title)
	{
		insert(title, null, -1);
	}

    /**
     * Add an item to an already existing list where the newly
     * added item is located at the specified position. All items
     * beginning at origin with an index equal to or greater than
     * the specified location will be moved down 1 index position.
     * @param item the item to be added
     * @param index the position to add the item
     */
    public void addItem(String item, int index)
    {
        insert(item, null, index);
    }

    /**
     * Inserts the specified item to this list at the specified position.
     * Shifts the element currently at that position (if any) and any
     * subsequent elements to the right (adds one to their indices).
     * @param index index at which the specified element is to be inserted.
     * @param item element to be inserted.
     */
    public void insert(String item, int index)
    {
        insert(item, null, index);
    }
	
	/**
	 * Like insert(), but allows a value to be associated with the item. The
	 * value can later be retrieved with getItemValue().
	 * @param item element to be inserted.
	 * @param value actual or logical value associated with the item
	 */
	public void add(String item, Object value)
	{
		insert(item, value, -1);
	}

	/**
	 * Like insert(), but allows a value to be associated with the item. The
	 * value can later be retrieved with getItemValue().
	 */
	public void insert(String item, Object value, int index)
	{
		try {
			m_changeinprogress = true;
			int items = getItemCount();
			// Any index past the end becomes -1, which means append, so the item list and the
			// value list stay in line.
			if (index >= items)
			{
				index = -1;
			}

			// Add the item to the underlying list
			super.addItem(item, index);

			// Insert the item's value into the value list, too
			if (value != null)
{
				// The count taken before the insert is used so that earlier items get null
				// placeholders; for example 3 items before the first value give a list of size 3,
				// and the new value then takes index 3.
				initValues(items);
}

			if (m_values != null)
			{

				if (index < 0)
				{
					m_values.addElement(value);
				}
				else
				{
					m_values.insertElementAt(value, index);
				}
			}
		}
		finally
		{
			// Restoring the selection inside finally puts back the logical selection by value even
			// if the edit throws, since the selected row may have moved to another index.
			setSelectionForValue(m_currentvalue);
			m_changeinprogress = false;
		}
	}

	private void initValues(int items)
	{
		// If this is the first item with a value, then
			// create the value list
			if (m_values == null)
			{
				m_values = new Vector();
				if (items > 0)
				{
					// The fact that a value was specified implies there were also items
					// prior to this new one. The 'values' list must be 'sized' to include
					// the new item, even though items before it don't (yet) have
					// values.
					m_values.setSize(items);
				}
			}
	}

	/**
	 * Delete a row in a list box.
	 * @param rownum The row number to delete
	 */
	public void removeRow(int rownum)
	{
        delItem(rownum);
	}

	/**
	 * Delete an item in a list box.
	 * @param rownum The row number to delete
	 */
	public void delItem(int rownum)
	{
        try {
            m_changeinprogress = true;
            getSelectedIndex();
            super.delItem(rownum);
			if (m_values != null)
			{
            	// A null value list means no values were ever set, and then there is nothing to
            	// keep in step.
            	m_values.removeElementAt(rownum);
			}
        } finally {
            setSelectionForValue(m_currentvalue);
            m_changeinprogress = false;
        }
    }

	/**
	 * Replace an existing row with new text
	 * @param newTitle The new row title
	 * @param rownum The row number to replace
	 */
	public void replaceRow(String newTitle, int rownum)
	{
        replaceItem(newTitle, rownum);
    }

	/**
	 * Replace an existing row with new text
	 * @param newTitle The new row title
	 * @param index The row number to replace
	 */
	public void replaceItem(String newTitle, int index)
	{
		replaceItem(newTitle, getItemValue(index), index);
	}

	/**
	 * Like replaceItem(), but also lets you change the item's value.
	 * @param index the number of the item.
	 * @param newValue new value to be associated with the listitem
	 * @param newTitle new String to replace at the index
	 */
	public void replaceItem(String newTitle, Object newValue, int index)
	{
		try {
			m_changeinprogress = true;
			getSelectedIndex();

			super.replaceItem(newTitle, index);

			// Replace the value in the value list
			if (newValue != null)
{
				// Replacing gives placeholders for all current items, so setElementAt at a valid
				// index stays inside the list.
				initValues(getItemCount());
}

			if (m_values != null)
			{
				m_values.setElementAt(newValue, index);
			}
		}
		finally
		{
			setSelectionForValue(m_currentvalue);
			m_changeinprogress = false;
		}
	}
	
    /**
     * Deletes all items from this list.
     */
    public void removeAllRows()
    {
		clear();
    }

    /**
     * Deletes all items from this list, together with their values.
     */
    public final void clear()
    {
    	// The flag is not reset in a finally block, so an exception from super.clear would leave
    	// later change events suppressed.
    	m_changeinprogress = true;

		super.clear();
		if (m_values != null)
{
			m_values.removeAllElements();
}

    	m_changeinprogress = false;
    }

	/**
	 * returns the number of Rows in the list
	 */
	public int countRows()
	{
		return(getItemCount());
	}

	public String getRowText(int rownum) { return super.getItem(rownum); }
	public final Object getRowValue(int rownum) { return getItemValue(rownum); }

	public Object getItemValue(int index)
	{
		// A missing or null value falls back to the item text, so an out-of-range index is the
		// only case that returns null.
		if (index >= 0 && index < getItemCount())
		{
			Object v = null;
			if (m_values != null)
{
				v = m_values.elementAt(index);
}
			if (v == null)
{
				// Text items added without a value therefore report their own text as their value.
				v = super.getItem(index);
}
			return(v);
		}
		return(null);
	}

	/**
	 * Selects an item in a list.
	 * @param rownum The index of the row to select.
	 */
	public void select(int rownum)
	{
		super.select(rownum);
		fireValueChange(2);
	}

	/**
	 * Deselect an item in a list.
	 * @param rownum The index of the row to deselect.
	 */
	public void deselect(int rownum)
	{
		super.deselect(rownum);
		fireValueChange(2);
	}

	/**
	 * Gets the value associated with the currently selected item in the ListBox.
	 * returns the currently selected Java <code>Object</code>reference
	 * associated with the row. The class of the <code>Object</code> depends
	 * on the data that it is representing. For a <code>StringList</code> object, the
	 * class is a <code>String</code>
	 * @return The currently selected Java Object reference
	 */
	public Object getValue()
	{
		return m_currentvalue;
	}

    /**
     * Sets the currently selected item to the one associated with the passed
	 * <code>Object</code> Reference.
	 * For example, for a StringList object, the object passed would be
	 * a  String object and the reference to the
 	 * corresponding String object is deselected and the correspondingly matching string is
	 * selected in the list.
     * @param value the value to select. If multiple mode, note that 'value' can also be
	 * the array of values to select.
     */
    public void setValue(Object value)
    {
        setSelectionForValue(value);
		fireValueChange(value, 2);
    }
	
    private void setSelectionForValue(Object value)
    {
		// Every current selection is cleared first so that setting a value replaces the selection
		// rather than adding to it.
		if (isMultipleMode())
		{
	        int[] indexes = getSelectedIndexes();
			if (indexes != null)
{
				for(int i=0; i<indexes.length; i++)
				{
					super.deselect(indexes[i]);
				}
}
		}
		else
		{
	        int index = getSelectedIndex();
			if (index >= 0)
{
				super.deselect(index);
}
		}

		// An Object[] selects every element it matches, and a null or unmatched value leaves
		// nothing selected.
		if (value instanceof Object[])
		{
			Object[] array = (Object[]) value;
			for(int i=0; i<array.length; i++)
			{
				selectValue(array[i]);
			}
        }
		else
		{
			selectValue(value);
		}
    }


    private void selectValue(Object value)
    {
		if (value == null)
{
			return;
}

        int items = getItemCount();

		// Stored values are searched before item text, and the first match wins, so duplicate
		// values or texts select only the earliest row.
		if (m_values != null)
		{
			// Look through values, where available. The nth
			// cannot be accurately used to set the selection!
			for(int i=0; i<m_values.size(); i++)
			{
				Object v = m_values.elementAt(i);
				if (AgConvert.equals(value, v))
				{
					super.select(i);
					return;
				}
			}
		}

		for (int i = 0; i < items; i++)
{
			String s = getItem(i);
			// The text search runs even when a value list exists, so a value may match an item's
			// text.
			if (AgConvert.equals(s, value))
{
            	super.select(i);
                return;
}
		}
    }

    private Object getValueOfSelection()
    {
		int index;

		if (isMultipleMode())
		{
			int[] indexes = getSelectedIndexes();
			// Several selections give an Object[], one selection gives a single value, and no
			// selection gives null. Single mode with nothing selected passes -1 to getItemValue,
			// which returns null.
			if (indexes == null || indexes.length == 0)
			{
				return(null);
			}
			else if (indexes.length != 1)
			{
				Object[] value = new Object[indexes.length];

				for(int i=0; i<indexes.length; i++)
				{
					index = indexes[i];
					value[i] = getItemValue(index);
				}
				return(value);
			}
			else
			{
				index = indexes[0];
			}
		}
		else
		{
			index = getSelectedIndex();
		}
		return(getItemValue(index));
    }

    private boolean valueHasChanged(Object oldvalue, Object newvalue)
    {
		if (oldvalue == newvalue)
{
			return(false);
}
		if (oldvalue == null || newvalue == null)
{
			return(true);
}


		boolean oldisarray = oldvalue instanceof Object[];
		boolean newisarray = newvalue instanceof Object[];
		// A change between an array and a single value always counts as a change; arrays are
		// compared element by element and in order.
		if (oldisarray != newisarray)
{
			return(true);
}

		if (oldisarray)
		{
			Object[] oldarray = (Object[]) oldvalue;
			Object[] newarray = (Object[]) newvalue;
			if (oldarray.length != newarray.length)
{
				return(true);
}

			for (int i=0; i<oldarray.length; i++)
			{
				if (!Misc.equals(oldarray[i], newarray[i]))
{
					return(true);
}
			}
			return(false);
		}
		else
		{
			boolean changed = !Misc.equals(oldvalue, newvalue);
			return(changed);
		}
    }

	/**
	 * set the expression to use for the "text" of the filler. Needs to be called before "query" is ever called
	 * @param expNum expression number to use
	 */
	public void setDisplayExpression(int expNum)
	{
		m_displayExp = expNum;
	}

	/**
	 * set the expression to use for the "value" (i.e.- potential GROUPBY) of the filler.
	 * Needs to be called before "query" is ever called
	 * @param expNum expression number to use
	 */
	public void setValueExpression(int expNum)
	{
		m_valueExp = expNum;
	}

	/**
	 * set whether the rows are loaded automatically or only after a query
	 * @param automatic flag specifying if we should do "automatic" query
	 */
	public void setAutomaticQuery(boolean automatic)
	{
		m_automaticQuery = automatic;
	}

	//----------------------------------------
	// support for 'table-data-store' stuff
	//----------------------------------------

	/**
	 * implementing this saves us having to export class TableDataStoreUserDefaultBehavior
	 * @return boolean indicating if we are presently using a table data store
	 */
	public boolean usingTableDataStore()
	{
		// A display expression of -1 means no table data store is in use; this also sets the
		// precondition that query checks.
		return m_displayExp != -1;
	}

	/**
	 * Sets up the data helper and loads the rows if a query is pending or automatic query is on.
	 */
	public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource, String rowKeyPrefix) throws AgoException
	{
		if (!usingTableDataStore())
{
			return;
}

		m_dataHelper = new AgcData();

		m_dataHelper.setForm(getForm());
		
		// keep a copy on the data helper of the expressions in the Filler
		if (m_valueExp == -1)		// s/b "-1" if wasn't set
		{
			// Expression 0 is always the display text and expression 1 is the value, when there is
			// one; reload depends on these same column numbers.
			m_dataHelper.setExpressionCount(1);
		}
		else
		{
			m_dataHelper.setExpressionCount(2);
			m_dataHelper.setExpression(1, m_valueExp, "val", -1);
		}
		m_dataHelper.setExpression(0, m_displayExp, "disp", -1);

		// The helper loads on its own only when no explicit query is pending; otherwise the query
		// below runs it.
		if (m_automaticQuery && m_tdsQuery == null && m_pQuery == null)
		{
			m_dataHelper.setAutomaticQuery(true);
		}

		m_dataHelper.initTableDataStore(topLevel, dataSource, rowKeyPrefix);
		if (m_tdsQuery != null || m_pQuery != null)
		{
			query(2);
		}
		else if (m_automaticQuery)
		{
			reload(2);
		}
	}

	/**
	 * Implement AgiRowSetManager method. Problem is that we don't have a notion of the tds query
	 * so we need to get our own copy of it
	 */
	public void tableDataStoreQuery(String query, String orderby) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		m_tdsQuery = query;
		if (orderby != null)
			m_orderby = orderby;
		query(2);
	}

	/**
	 * Required by AgiRowSetManager
	 */
	public TableDataStore getTableDataStore() { return m_dataHelper.getTableDataStore(); }
	public String getTableDataStoreName() { return getName(); }
	public String getTableDataStoreDatabase() { return getForm().getTableDataStoreDatabase(); }
	public Vector getTableDataStoreChildren() { return null; }

	public void fixupTableDataStoreException(Exception e)
	{
	}
	
	public void disableCloseMessage()
	{
		if (m_dataHelper != null)
		{
			m_dataHelper.disableCloseMessage();
		}
	}

	public void close()
	{
		if (m_dataHelper != null)
		{
			m_dataHelper.close();
		}
	}

	// --- implementation of the AgiRowSetManager interface. Delegate most directly to the table dataStore ---
	public boolean haveRowsChanged()
	{
		throw new AgoUnsupportedOperationException();
	}

	public void updateRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException, AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException
	{
		throw new AgoUnsupportedOperationException();
	}

	public void refreshRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		m_dataHelper.refreshRows();
		reload(2);
	}

	public void clearRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		m_dataHelper.clearRows();
		reload(2);
	}
	// ---

    /**
    * Do a DB query for the items to add to the ListBox, without ordering.
    * @param pquery SQL query
    */
	public void query(String pquery) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		query(pquery, null);
	}

	/**
 	* Do a DB query for the items to add to the ListBox.
    * @param orderby parameter to order the result set
    * @param pquery SQL query
   */
   public void query(String pquery, String orderby) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
   {
		m_pQuery = pquery;
		m_orderby = orderby;

		query(2);
	}

	/**
 	* Do a DB query for the items to add to the ListBox.
   */
   private void query(int changeSource) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
   {
		if (m_displayExp == -1)
{
			// A query without a display expression is an application error.
			throw new AgoApplicationException(null, FormRsrc.getIC(), 11);
}

		// Before initTableDataStore has run there is no helper, and the query is only stored, to
		// be run when the store is set up.
		if (m_dataHelper != null)
		{
			String query = AgoData.combineQuery(m_tdsQuery, m_pQuery);
			m_dataHelper.tableDataStoreQuery(query, m_orderby);
			reload(changeSource);						
		}
    }

	public void loadFromRowCursor(AgiRowCursor rc, int displaycol, int valuecol) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		loadFromRowCursor(rc, displaycol, valuecol, 2);
	}

	// --- helper functions - lift rows out of data store and into list ---
	private void reload(int changeSource) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		int valuecol = -1;
		if (m_valueExp != -1)
{
			valuecol = 1;
}

		loadFromRowCursor(m_dataHelper, 0, valuecol, changeSource);
	}

	private void loadFromRowCursor(AgiRowCursor rc, int displaycol, int valuecol, int changeSource) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// clear sets the change flag only while it runs, so each add during the load still
		// restores the selection on its own.
		clear();

		// avoid requirement that loading table data store requires the row-iterator
		rc = rc.copy();

		try
		{
			if (rc.gotoFirst())
			{
				int row=0;
				do
				{
					// extract the basic info for the item: basic text and the value.
					// Note the table datastore is 0-based, thankfully!
					Object displayValue = rc.getProperty(displaycol);
					Object value = null;
					if (valuecol != -1)
			{
						value = rc.getProperty(valuecol);
			}
					String disp = AgConvert.toString(displayValue);
					if (disp == null)				// if needed to use "blank", same value is inserted into the "dataValues" collection
			{
						// A null display value becomes an empty item, so every row keeps its index
						// in step with the value list.
						disp = "";
			}
					add(disp, value);
					row ++;
				} while (rc.gotoNext());
			}
		}
		catch (AgoTooManyRowsException e)	// keep the rows loaded so far
		{
		}
		// The selection is taken back from the cached value, which may be null and then leaves
		// nothing selected; no change event is fired here.
		setSelectionForValue(m_currentvalue);	// note that it may be intentionally NULL
	}
	private AgfForm getForm()
	{
		if (m_form == null)
{
			m_form = m_helper.findForm();
}
		return m_form;
	}
	
	public String getHelpInfo() { return m_helpString; }
	public void setHelpInfo(String helpInfo) { m_helpString = helpInfo; }

	private int m_displayExp = -1;
	private int m_valueExp = -1;
	private boolean m_automaticQuery;
	private AgcData m_dataHelper;
	private String m_tdsQuery;
	private String m_pQuery;
	private String m_orderby;
}
