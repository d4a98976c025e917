package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtChoice;
import com.syrorio.rt.atlas.AtHelper;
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
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class AgcChoice extends AtChoice
	implements TableDataStoreUser, AgiRowSetManager, AgiControl, AgiDisableCloseMessage
{
public static final String PROPNAME_VALUE			= "Value";

protected PvControlHelper m_helper = new PvControlHelper(this);
private boolean m_designmode;

public AgcChoice()
{
	enableEvents(AWTEvent.ITEM_EVENT_MASK);
}

public AgcChoice(String name, int x, int y, int width, int height)
{
	this();
	setName(name);
	setBounds(x, y, width, height);
}

public Component getComponent()
{
	return this;
}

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
	if(bounds != null && bounds.length == 4)
		setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
}

public Image getBackgroundImage()
{
	return null;
}

public void setBackgroundImage(Image backgroundimage)
{
	// ignored - not supported
}

public int getBackgroundImageMode()
{
	return 0;
}

public void setBackgroundImageMode(int mode)
{
	// ignored - not supported
}

public boolean getDesignMode()
{
	return m_designmode;
}

public void setDesignMode(boolean designmode)
{
	m_designmode = designmode;
}

public Dimension getMinimumSize()
{
	return new Dimension(-1, -1);		// no minimum size
}

public void start()
{
}

public void stop()
{
}

/**
Add a row to the Choice.
This method just calls {@link #addItem}.
*/
public void addRow(String title)
{
	addItem(title);
}

public void addItem(String title)
{
	add(title, null);
}

public void add(String title, Object value)
{
	insert(title, value, -1);
}

public void insert(String title, int index)
{
	insert(title, null, index);
}

public void insert(String title, Object value, int index)
{
	// Remove all the ones after this one, add this one, then add
	// the removed ones again.
	boolean resetSelection = (getSelectedIndex() == -1);
	// When the list had no selection before the insert, the current value is reapplied afterwards,
	// so an item that matches it becomes selected.
	int count = getItemCount();
	// Any index below 0 or at or past the end appends. For example, with 3 items and index 7, the
	// item goes in at 3 and after is 0.
	if(index < 0 || index >= count)
		index = count;
	// Removing and re-adding items can fire selection changes; _select ignores them while this
	// flag is set, and the finally block always clears it again.
	m_selectDisabled = true;
	int after = count - index;
	String[] save = null;
	try
	{
		// AWT Choice has no insert-at, so the items from index onward are saved and removed, the
		// new title is appended, then the saved titles are appended again.
		for(int i=0; i<after; i++)
		{
			if(i == 0)
				save = new String[after];
			save[i] = getItem(index);
			super.remove(index);
		}
		// The value vector is created lazily on the first non-null value. It is padded with nulls
		// for the existing items so its indexes stay aligned with the items.
		if(value != null && m_values == null)
		{
			m_values = new Vector<Object>();
			if(count > 0)
				m_values.setSize(count);
		}
		super.addItem(title);
		if(m_values != null)
			m_values.insertElementAt(value, index);
		for(int i=0; i<after; i++)
			super.addItem(save[i]);
	}
	finally
	{
		m_selectDisabled = false;
	}
	
	if(resetSelection)
		setValue(getValue());
}

public void addPropertyChangeListener(PropertyChangeListener listener)
{
	m_helper.addPropertyChangeListener(listener);
}

public void removePropertyChangeListener(PropertyChangeListener listener)
{
	m_helper.removePropertyChangeListener(listener);
}

private void fireValueChange(Object newvalue, int changeSource)
{
	if(!Misc.equals(m_currentvalue, newvalue))
	{
		Object oldvalue = m_currentvalue;
		m_currentvalue = newvalue;
		m_helper.firePropertyChangeEvent(PROPNAME_VALUE, oldvalue, newvalue, changeSource);
	}
}

public void removeRow(int index)
{
	remove(index);
}

/**
Remove the item at the given index.
This overrides AtChoice.remove 
*/
public void remove(int index)
{
	super.remove(index);
	// When the list becomes empty and the selection is tracked here, the tracked index is reset to
	// -1 so it does not point past the end.
	if(countItems() == 0)
	{
		if(fixup())
			m_selectedIndex = -1;
	}
	else if(fixup() && index <= m_selectedIndex)
		m_selectedIndex = (index == m_selectedIndex) ? -1 : m_selectedIndex - 1;
	// Keeps m_values aligned with the items after a removal.
	if(m_values != null)
		m_values.removeElementAt(index);
}

/**
Remove all items.
This method just calls {@link #removeAll}.
*/
public void removeAllRows()
{
	removeAll();
}

public void removeAll()
{
	super.removeAll();
	if(fixup())
		m_selectedIndex = -1;
	if(m_values != null)
		m_values.removeAllElements();
}

public int countRows()
{
	return getItemCount();
}

/**
Get the label for a row.
This is implemented to call {@link #getItem}.
*/
public String getRowText(int index)
{
	return getItem(index);
}

/**
Get the value for a row.
This is implemented to call {@link #getItemValue}.
*/
public Object getRowValue(int index)
{
	return getItemValue(index);
}

public Object getItemValue(int index)
{
	if(index < 0 || index >= getItemCount())
		return null;
	
	Object v = null;
	if(m_values != null)
	{
		// The value vector may be shorter than the item list, and a missing slot yields null.
		if(m_values.size() <= index)
			return null;
		v = m_values.elementAt(index);
	}
	// A null value, or an item with no value slot, falls back to the display text. super.getItem
	// is called directly to avoid any override of getItem.
	if(v == null)
		v = super.getItem(index);	// BYPASSING this.getItem()
	return v;
}

/**
Returns the current value.  This does not get the data item's value from the AtChoice.
*/
public Object getValue()
{
	return m_currentvalue;
}

/**
Set the Choice to the given value.
This method selects the first item whose value, or else whose display string, matches the given value.
If none match, the selection is put in a rest state.
*/
public void setValue(Object value)
{
	_setValue(value, 2);
}

private void _setValue(Object value, int changeSource)
{
	int index = -1;
	if(value != null)
	{
		int c = getItemCount();
		// Try the value strings first.
		// If not matched, try the display strings.
		if(m_values != null)
		{
			for(int i=0; i<m_values.size(); i++)
			{
				Object v = m_values.elementAt(i);

				if(AgConvert.equals(value, v))
				{
					index = i;
					break;
				}
			}
		}
		if(index == -1)
		{
			for(int i=0; i<c; i++)
			{
				String s = getItem(i);

				if(AgConvert.equals(value, s))
				{
					index = i;
					break;
				}
			}
		}
	}

	_select(index, changeSource);
}

public void processItemEvent(ItemEvent e)
{
	int index = getSelectedIndex();
	// Change source 1 marks a change made by the user, as opposed to 2 for one made by the
	// program.
	fireValueChange(getItemValue(index), 1);
	
	super.processItemEvent(e);
}

/**
The help string.
*/
private String m_helpString;

/**
Returns the help string.
*/
public String getHelpInfo()
{
	return m_helpString;
}

/**
Sets the help string.
@param helpInfo the help string
*/
public void setHelpInfo(String helpInfo)
{
	m_helpString = helpInfo;
}

/**
Returns the associated AgfForm.
*/
private AgfForm m_form;
private AgfForm getForm()
{
	if(m_form == null)
		m_form = m_helper.findForm();

	return m_form;
}

private int m_displayExp = -1;
private int m_valueExp = -1;
private boolean m_automaticQuery;

private AgcData m_dataHelper;
private String m_tdsQuery;
private String m_pQuery;
private String m_orderby;

/**
Sets the expression to use for the list.
*/
public void setDisplayExpression(int expNum)
{
	m_displayExp = expNum;
}

/**
Sets the expression to use for the value.
If not set, the display value will be used for the value.
*/
public void setValueExpression(int expNum)
{
	m_valueExp = expNum;
}

public void setAutomaticQuery(boolean autoQuery)
{
	m_automaticQuery = autoQuery;
}

public boolean usingTableDataStore()
{
	// Data binding is active only once a display expression has been set.
	return (m_displayExp != -1);
}

public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource,
		String rowKeyPrefix) throws AgoException
{
	if(m_displayExp == -1)
		return;
	
	m_dataHelper = new AgcData();

	m_dataHelper.setForm(getForm());

	// Expression 0 always holds the display column. Expression 1 exists only when a value
	// expression was given, which matches the column numbers used by reload.
	if(m_valueExp == -1)
	{
		m_dataHelper.setExpressionCount(1);
	}
	else
	{
		m_dataHelper.setExpressionCount(2);
		m_dataHelper.setExpression(1, m_valueExp, "val", -1);
	}
	m_dataHelper.setExpression(0, m_displayExp, "disp", -1);
	// Automatic querying is switched on only when no explicit query is pending, because a pending
	// query is run right after initialisation.
	if(m_automaticQuery && m_tdsQuery == null && m_pQuery == null)
		m_dataHelper.setAutomaticQuery(true);
	
	m_dataHelper.initTableDataStore(topLevel, dataSource, rowKeyPrefix);

	// Run a pending query, or load the automatically queried rows.
	if(m_tdsQuery != null || m_pQuery != null)
		query(2);
	else if(m_automaticQuery)
		reload(2);
}

/**
Queries the table data store with the given query and order by and loads this
choice with items.
@param query A query string or null
@param orderby An order by string or null
*/
public void tableDataStoreQuery(String query, String orderby) throws AgoSecurityException,
	AgoTransientSystemException, AgoUnrecoverableSystemException
{	
	m_tdsQuery = query;
	// A null orderby keeps the previous ordering, whereas query(String, String) overwrites it.
	if(orderby != null)
		m_orderby = orderby;
	query(2);
}

public TableDataStore getTableDataStore()
{
	return m_dataHelper.getTableDataStore();
}

public Vector getTableDataStoreChildren()
{
	return null;
}

public String getTableDataStoreDatabase()
{
	return getForm().getTableDataStoreDatabase();
}

public String getTableDataStoreName()
{
	return getName(); 
}

public void fixupTableDataStoreException(Exception e)
{
}

/** 
Disables the close message that is normally issued when a rowcursor that has
not been closed manually is finalized.
 * <p>
 * From AgiDisableCloseMessage 
*/
public void disableCloseMessage()
{
	if(m_dataHelper != null)
		m_dataHelper.disableCloseMessage();
}

/**
Closes this data store.
*/
public void close()
{
	if(m_dataHelper != null)
		m_dataHelper.close();
}

public boolean haveRowsChanged()
{
	throw new AgoUnsupportedOperationException();
}

public void updateRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException, AgoInvalidDataException, AgoMissingDataException,
		AgoDataConcurrencyException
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

public void query(String query) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
{
	query(query, null);
}

public void query(String query, String orderBy) throws AgoSecurityException,
	AgoTransientSystemException, AgoUnrecoverableSystemException
{
	m_pQuery = query;
	m_orderby = orderBy;
	query(2);
}

private void query(int changeSource) throws AgoSecurityException,
	AgoTransientSystemException, AgoUnrecoverableSystemException
{
	// Querying without a display expression is an application error.
	if(m_displayExp == -1)
		throw new AgoApplicationException(null, FormRsrc.getIC(), 11);
	
	// Before initTableDataStore runs, only the query strings are stored; initialisation runs them
	// later.
	if(m_dataHelper != null) // not yet initialized otherwise
	{
		m_dataHelper.tableDataStoreQuery(AgoData.combineQuery(m_tdsQuery, m_pQuery), m_orderby);
		reload(changeSource);
	}
}

public void loadFromRowCursor(AgiRowCursor rc, int displaycol, int valuecol)
	throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
{
	loadFromRowCursor(rc, displaycol, valuecol, 2);
}

private void reload(int changeSource) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
{
	int value = -1;
	if(m_valueExp != -1)
		value = 1;
	loadFromRowCursor(m_dataHelper, 0, value, changeSource);
}

private void loadFromRowCursor(AgiRowCursor rc, int displaycol, int valuecol, int source)
	throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
{
	// copy the row cursor - we don't want to interrupt this.m_dataHelper

	Object lastValue = getValue();
	if(lastValue == null)
		lastValue = m_currentvalue;	
	
	boolean wasVisible = isVisible();
	// The control stays hidden while it is rebuilt, and the finally block restores visibility only
	// if it was visible before.
	hide();
	try
	{
		removeAll();
		// The reload walks a copy of the row cursor, so the position of the data helper itself is
		// left untouched.
		rc = rc.copy();
		try
		{
			if(rc.gotoFirst())
			{
				int i=0; 
				do
				{
					Object displayValue = rc.getProperty(displaycol);
					Object value = null;
					if(valuecol != -1)
						value = rc.getProperty(valuecol);

					String disp = AgConvert.toString(displayValue);
					if(disp == null)
						disp = "";			// must convert NULL to blank
					insert(disp, value, -1);
					
					i++;
				} while(rc.gotoNext());
			}
		}
		catch(AgoTooManyRowsException e)
		{
			// do nothing - ignore this
		}

		_setValue(lastValue, source);
	}
	finally
	{	
		if(wasVisible)
			show();
	}
}

/**
Returns whether we should track the selection ourselves.
*/
private static boolean fixup()
{
	// Selection is tracked in m_selectedIndex unless UI flag 32 is set or the toolkit is Motif; in
	// those cases the AWT Choice is used directly.
	return (!AtHelper.getUIFlag(32)
		&& !isMotif());
}

/**
Returns whether the default Toolkit is the Motif toolkit.
*/
private static boolean isMotif()
{
	return (Toolkit.getDefaultToolkit().getClass().getName().equals("sun.awt.motif.MToolkit"));
}

/**
Selection tracking state.
*/
private int m_selectedIndex = -1;
private Vector m_values;
private Object m_currentvalue;
private boolean m_selectDisabled;

/**
Returns the selected item, using the selected index kept in a member var.
*/
public synchronized String fixupGetSelectedItem()
{
	return (m_selectedIndex >= 0) 
		? getItem(m_selectedIndex)
		: null;
}

/**
Returns the selected objects, using the selected index kept in a member var.
*/
public synchronized Object[] fixupGetSelectedObjects()
{
	if(m_selectedIndex >= 0)
	{
		Object items[] = new Object[1];
		items[0] = getItem(m_selectedIndex);
		return items;
	}
	else
		return null;
}

/**
Returns the selected index kept in a member var.
*/
public int fixupGetSelectedIndex()
{	
	return m_selectedIndex;
}

/**
Keeps track of the selected index in a member var and selects it in the peer.
*/
public void fixupSelect(int pos)
{
	// With no items the call does nothing, so the tracked index never refers to a missing item.
	if(countItems() > 0)
	{
		// only select when there are items
		m_selectedIndex = pos;

		if(pos >= 0 && pos < countItems())
			super.select(pos);
	}
}

public synchronized String getSelectedItem()
{
	if(fixup())
		return fixupGetSelectedItem();
	else
		return super.getSelectedItem();
}

public synchronized Object[] getSelectedObjects()
{
	if(fixup())
		return fixupGetSelectedObjects();
	else
		return super.getSelectedObjects();
}

public int getSelectedIndex()
{
	if(fixup())
		return fixupGetSelectedIndex();
	else
		return super.getSelectedIndex();
}

public void select(int pos)
{
	_select(pos, 2);
}

public synchronized void _select(int pos, int changeSource)
{
	// don't go below 0 on motif
	if(pos < 0 && isMotif())
		pos = 0;
	if(!m_selectDisabled)
	{
		if(fixup())
			fixupSelect(pos);
		else
			super.select(pos);
		// This always reports change source 2, whatever changeSource was passed, and fires only
		// when the value actually differs.
		fireValueChange(getItemValue(pos), 2);
	}
}
}
