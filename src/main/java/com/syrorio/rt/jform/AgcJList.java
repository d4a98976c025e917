/*
 * Extends a Swing list so its current selection is exposed as a single bound "Value" property. The
 * list is filled either by the add and insert methods or from a row cursor driven by an AgcData
 * helper. Selection events are turned into a plain value, an Object[] or null. That result is
 * compared with the cached m_currentvalue, and a property change fires only when it differs. Query
 * text from two sources is stored and combined. It runs only once initTableDataStore has created
 * the helper. Each run rebuilds the model and reselects the cached value.
 */
package com.syrorio.rt.jform;

import com.syrorio.rt.form.AgcData;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.form.AgiCloseControl;
import com.syrorio.rt.form.AgiHelpInfo;
import com.syrorio.rt.form.FormRsrc;
import com.syrorio.rt.form.PvControlHelper;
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
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AgcJList extends JList
	implements AgiRowSetManager, TableDataStoreUser, ListSelectionListener, AgiHelpInfo, AgiCloseControl, AgiDisableCloseMessage
{
	public static final String PROPNAME_VALUE	= "Value";

	public AgcJList()
	{
		super(new DefaultListModel());
		init();
	}

	public AgcJList(ListModel dataModel)
	{
		super(dataModel);
		init();
	}
	
	public AgcJList(final Object[] listData)
	{
		super(listData);
		init();
	}

	public AgcJList(final Vector listData)
	{
		super(listData);
		init();
	}

	/**
	 * Every constructor ends here, so the list hears its own selection changes and can turn them
	 * into Value property changes.
	 */
	private void init()
	{
		enableEvents(AWTEvent.ITEM_EVENT_MASK);
		getSelectionModel().addListSelectionListener(this);
	}

	/**
	 * Moves this listener from the old selection model to the new one, so events arrive only from
	 * the installed model; m must not be null.
	 */
	public void setSelectionModel(ListSelectionModel m)
	{
		ListSelectionModel oldmodel = getSelectionModel();
		if(oldmodel != null)
			{oldmodel.removeListSelectionListener(this);}
		
		super.setSelectionModel(m);
		m.addListSelectionListener(this);
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Events fired during an adjustment, including those inside setSelectionForValue, are
		// skipped; the value is worked out once the adjustment ends.
		if(!e.getValueIsAdjusting())
			{firePropertyChange(getValueOfSelection());}
	}

	private void firePropertyChange(Object newvalue)
	{
		// m_currentvalue is updated before firing, so a listener that calls getValue already sees
		// the new value.
		if(valueHasChanged(m_currentvalue, newvalue))
		{
			Object oldvalue = m_currentvalue;
			m_currentvalue = newvalue;
			firePropertyChange(PROPNAME_VALUE, oldvalue, newvalue);
		}
	}

	/**
	 * These model methods cast to DefaultListModel, so they work only when the no-argument
	 * constructor or the caller supplied one; the array and Vector constructors install a
	 * different model.
	 */
	public void addItem(Object obj)
	{
		DefaultListModel model = (DefaultListModel)getModel();
		model.addElement(obj);
	}

	public void insertItemAt(Object obj, int i)
	{
		DefaultListModel model = (DefaultListModel)getModel();
		model.insertElementAt(obj, i);
	}
	
	public void addItem(String item, Object obj)
	{
		Object disp = AgoDisplayValue.create(item, obj);
		addItem(disp);
	}

	public void insertItemAt(String item, Object obj, int i)
	{
		Object disp = AgoDisplayValue.create(item, obj);
		insertItemAt(disp, i);
	}

	public void removeItemAt(int i)
	{
		DefaultListModel model = (DefaultListModel)getModel();
		model.removeElementAt(i);
	}
	
	public void removeAllItems()
	{
		DefaultListModel model = (DefaultListModel)getModel();
		model.removeAllElements();
	}

	public String getItemAt(int i)
	{
		ListModel model = getModel();
		Object obj = model.getElementAt(i);
		if(obj == null)
			{return null;}
		else
			{return obj.toString();}
	}

	public Object getItemValue(int i)
	{
		ListModel model = getModel();
		Object obj = model.getElementAt(i);
		if(obj == null)
			{return null;}
		else
			{return AgoDisplayValue.extractUserData(obj);}
	}

	public int getItemCount()
	{
		ListModel model = getModel();
		return model.getSize();
	}

	public Object getValue()
	{
		return m_currentvalue;
	}

	/**
	 * Selects the matching rows, then reports obj itself even if no row matched; for example,
	 * setValue("X") with no "X" row leaves the selection empty, yet getValue returns "X".
	 */
	public void setValue(Object obj)
	{
		setSelectionForValue(obj, true);
		firePropertyChange(obj);
	}

	/**
	 * Only moves the selection; any Value change comes through the selection listener.
	 */
	public void setSelectedValue(Object obj, boolean b)
	{
		setSelectionForValue(obj, b);
	}

	/**
	 * Clearing and reselecting inside one adjustment lets listeners see one settled selection
	 * instead of one event per step; an Object[] selects a row for each element.
	 */
	private void setSelectionForValue(Object value, boolean scroll)
	{
		setValueIsAdjusting(true);
		clearSelection();
		
		if(value instanceof Object[])
		{
			Object values[] = (Object[])value;
			for(int i=0; i<values.length; i++)
				{selectValue(values[i], scroll);}
		}
		else
			{selectValue(value, scroll);}

		setValueIsAdjusting(false);
		repaint();
	}

	/**
	 * Selects only the first row whose extracted value AgConvert.equals the target; a null target
	 * selects nothing.
	 */
	private void selectValue(Object value, boolean scroll)
	{
		if(value == null)
			{return;}
		
		ListModel model = getModel();
		int count = model.getSize();
		for(int i=0; i<count; i++)
		{
			Object rowval = model.getElementAt(i);
			Object cmpval = AgoDisplayValue.extractUserData(rowval);
			if(AgConvert.equals(cmpval, value))
			{
				addSelectionInterval(i, i);
				if(scroll)
					{ensureIndexIsVisible(i);}
				break;
			}
		}
	}

	/**
	 * Example: with rows 1 and 3 selected, min and max differ, so this returns a two-element array
	 * in index order.
	 */
	private Object getValueOfSelection()
	{
		ListModel model = getModel();
		if(isSelectionEmpty())
		{
			return null;
		}
		else if(getMinSelectionIndex() == getMaxSelectionIndex())
		{
			int i = getMinSelectionIndex();
			return getItemValue(i);
		}
		else
		{
			Vector v = new Vector<>();
			int count = getModel().getSize();
			for(int i=0; i<count; i++)
			{
				if(isSelectedIndex(i))
					{v.addElement(getItemValue(i));}
			}
			
			Object[] ret = new Object[v.size()];
			v.copyInto(ret);
			return ret;
		}
	}

	/**
	 * Arrays are compared element by element, so reselecting the same rows into a fresh array does
	 * not refire; {1,2} against {1,2} is unchanged, while "a" against {"a"} is changed.
	 */
	private boolean valueHasChanged(Object oldvalue, Object newvalue)
	{
		if(oldvalue==newvalue)
			{return false;}
		else if((oldvalue==null) || (newvalue==null))
			{return true;}
		else
		{
			boolean oldarray = oldvalue instanceof Object[];
			boolean newarray = newvalue instanceof Object[];
			if(oldarray != newarray)
				{return true;}
			else if(oldarray)
			{
				Object[] olda = (Object[])oldvalue;
				Object[] newa = (Object[])newvalue;
				if(olda.length != newa.length)
					{return true;}
				for(int i=0; i<olda.length; i++)
				{
					if(!Misc.equals(olda[i], newa[i]))
						{return true;}
				}
				return false;
			}
			else
			{
				return !Misc.equals(oldvalue, newvalue);
			}
		}
	}

	public void setDisplayExpression(int val)
	{
		m_displayExp = val;
	}
	
	public void setValueExpression(int val)
	{
		m_valueExp = val;
	}
	
	public void setAutomaticQuery(boolean val)
	{
		m_automaticQuery = val;
	}
	
	public boolean usingTableDataStore()
	{
		return m_displayExp != -1;
	}

	public void initTableDataStore(TableDataStoreUser topLevelParent, AgiDataSource tds, String rowsetkeyPrefix)
		throws AgoException
	{
		// No display expression= not a table data store list.
		if(m_displayExp == -1)
			{return;}

		// The data helper holds the display expression and, if set, the value expression.
		m_dataHelper = new AgcData();
		m_dataHelper.setForm(getForm());
		
		// Slot 0 always holds the display expression, and slot 1 holds the value expression when
		// one is set; reload reads fields in this layout.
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

		if(m_automaticQuery && (m_tdsQuery==null) && (m_pQuery==null))
			{m_dataHelper.setAutomaticQuery(true);}

		// query() does nothing while m_dataHelper is null, so a query stored before this call is
		// run by the branch below once the helper exists.
		m_dataHelper.initTableDataStore(topLevelParent, tds, rowsetkeyPrefix);

		// Rerun the query if present.
		if((m_tdsQuery==null) && (m_pQuery==null))
		{
			if(m_automaticQuery)
				{reload();}
		}
		else
			{query();}
	}

	/**
	 * A null orderby keeps the earlier ordering, whereas query(String, String) always overwrites
	 * it.
	 */
	public void tableDataStoreQuery(String query, String orderby)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		m_tdsQuery = query;
		if(orderby != null)
			{m_orderby = orderby;}
		query();
	}

	public TableDataStore getTableDataStore()
	{
		return m_dataHelper.getTableDataStore();
	}

	public String getTableDataStoreName()
	{
		return getName();
	}

	public String getTableDataStoreDatabase()
	{
		return getForm().getTableDataStoreDatabase();
	}

	public Vector getTableDataStoreChildren()
	{
		return null;
	}

	public void fixupTableDataStoreException(Exception e)
	{
	
	}

	public void disableCloseMessage()
	{
		if(m_dataHelper != null)
			{m_dataHelper.disableCloseMessage();}
	}

	public void close()
	{
		if(m_dataHelper != null)
			{m_dataHelper.close();}
	}

	public boolean haveRowsChanged()
	{
		throw new AgoUnsupportedOperationException();
	}

	public void updateRows() throws
		AgoSecurityException,
		AgoTransientSystemException,
		AgoUnrecoverableSystemException,
		AgoInvalidDataException,
		AgoMissingDataException,
		AgoDataConcurrencyException
	{
		throw new AgoUnsupportedOperationException();
	}

	/**
	 * Both refreshRows and clearRows need m_dataHelper from initTableDataStore, and both rebuild
	 * the model afterwards.
	 */
	public void refreshRows()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		m_dataHelper.refreshRows();
		reload();
	}

	public void clearRows()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		m_dataHelper.clearRows();
		reload();
	}

	public void query(String query) throws
		AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		query(query, null);
	}

	public void query(String query, String orderby) throws
		AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		m_pQuery = query;
		m_orderby = orderby;
		query();
	}

	/**
	 * Throws when there is no display expression; before initTableDataStore it only keeps the
	 * stored text.
	 */
	private void query() throws
		AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		if(m_displayExp == -1)
			{throw new AgoApplicationException(null, FormRsrc.getIC(), 11);}

		if(m_dataHelper != null)
		{
			m_dataHelper.tableDataStoreQuery(AgoData.combineQuery(m_tdsQuery, m_pQuery), m_orderby);
			reload();
		}
	}

	private void reload()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// The display is field 0; the value is field 1 only when a value expression exists,
		// otherwise -1, which stores plain display strings.
		int valexp = -1;
		if(m_valueExp != -1)
			{valexp = 1;}
		loadFromRowCursor(m_dataHelper, 0, valexp);
	}

	/**
	 * Builds a new model from the object returned by rc.copy() and installs it only after reading
	 * ends, so the old rows stay visible until then.
	 */
	public void loadFromRowCursor(AgiRowCursor rc, int dispfield, int valfield)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		DefaultListModel model = new DefaultListModel();
		rc = rc.copy();
		try
		{
			if(rc.gotoFirst())
			{
				do
				{
					String disp = AgConvert.toString(rc.getProperty(dispfield));
					// Null display text becomes an empty row, not a null element.
					if(disp == null)
						{disp = "";}
						
					Object userval = disp;
					// A distinct value field stores a display/value pair; otherwise the display
					// string is also the row's value.
					if(valfield != -1 && valfield != dispfield)
					{
						Object val = rc.getProperty(valfield);
						userval = new AgoDisplayValue(disp, val);
					}
					model.addElement(userval);
				}
				while(rc.gotoNext());
			}
		}
		catch (AgoTooManyRowsException exc)
		{
			// keep the rows loaded so far
		}

		// Begins an adjustment so that swapping the model fires no intermediate Value change;
		// setSelectionForValue ends it and reselects the cached value in the new rows.
		setValueIsAdjusting(true);
		setModel(model);
		setSelectionForValue(m_currentvalue, true);
	}

	/**
	 * Finds the enclosing form once and caches it.
	 */
	private AgfForm getForm()
	{
		if(m_form == null)
			{m_form = PvControlHelper.findForm(this);}
		return m_form;
	}

	public boolean isMultipleMode()
	{
		return getSelectionMode() != ListSelectionModel.SINGLE_SELECTION;
	}

	public String getHelpInfo()
	{
		return m_helpString;
	}
	
	public void setHelpInfo(String s)
	{
		m_helpString = s;
	}

	/**
	 * -1 in either expression field means none is set; a -1 display expression turns off all
	 * data-store behaviour.
	 */
	private int m_displayExp		= -1;
	private int m_valueExp			= -1;
	private boolean m_automaticQuery;
	private AgcData	m_dataHelper;
	private String m_tdsQuery;
	private String m_pQuery;
	private String m_orderby;
	private Object m_currentvalue;
	private AgfForm m_form;
	private String m_helpString;
}
