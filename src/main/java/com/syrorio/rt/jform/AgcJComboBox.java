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

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * This class implements Platform-functional ComboBox
 */
public class AgcJComboBox extends JComboBox implements AgiRowSetManager, TableDataStoreUser, AgiHelpInfo, AgiCloseControl, AgiDisableCloseMessage {
	public static final String PROPNAME_VALUE = "Value";

	public AgcJComboBox() {
	}

	public AgcJComboBox(ComboBoxModel model) {
		super(model);
	}

	public AgcJComboBox(Object[] items) {
		super(items);
	}

	public AgcJComboBox(Vector items) {
		super(items);
	}

	/**
	 * Fires the Value change only when the selection's user data differs from the last reported
	 * value.
	 */
	protected void selectedItemChanged() {
		super.selectedItemChanged();
		Object newObj = getSelectedItem();
		//
		// If the selected item is a String, and the current selected item is not null, and the objects are equal,
		// cancel this property change message.
		//
		if (newObj instanceof String && m_currentSelectedObject != null && 
			Misc.equals(newObj, m_currentSelectedObject.toString())) {
			return;
		}
		m_currentSelectedObject = newObj;
		firePropertyChange(AgoDisplayValue.extractUserData(newObj));
	}

	private void firePropertyChange(Object value) {
		// The property change fires only on a real change, and m_currentvalue is updated before
		// listeners run.
		if (!Misc.equals(m_currentvalue, value)) {
			// we should only queue an onPropertyChange when the value actually changes value
	   		Object oldval = m_currentvalue;
			m_currentvalue = value;

			firePropertyChange(PROPNAME_VALUE, oldval, value);
		}
    }

	public void addItem(String strDisplay, Object vValue) {
		Object ado = AgoDisplayValue.create(strDisplay, vValue);
		super.addItem(ado);
	}

	public void insertItemAt(String strDisplay, Object vValue, int index) {
		Object ado = AgoDisplayValue.create(strDisplay, vValue);
		super.insertItemAt(ado, index);
	}

	public Object getItemValue(int index) {
		ComboBoxModel cbm = getModel();
		Object elem = cbm.getElementAt(index);

		return elem != null ? AgoDisplayValue.extractUserData(elem) : null;
	}

	public Object getValue() {
		return m_currentvalue;
	}

	public void setValue(Object value) {
		// Setting an unknown value still fires a change. In that case find returns the value
		// itself, and it becomes the selected item.
		Object v = selectValue(value);

		// this is the logic we go through when the selected item changes for other reasons
		firePropertyChange(v);
	}

	/**
	 * selectValue()
	 * Given a value to set, locate the appropriate item and set as the selected item.
	 * Return the selected item's user data value.
	 */
	private Object selectValue(Object value) {
		ComboBoxModel cbm = getModel();
		Object obj = null;

		if (value != null) {
			obj = find(value);
		}

		cbm.setSelectedItem(obj);

		return AgoDisplayValue.extractUserData(obj);
	}

	private Object find(Object value) {
		ComboBoxModel cbm = getModel();
		int size = cbm.getSize();

		// The first pass matches user data. The second pass, for Strings, matches display titles,
		// so a value can be given either way.
		for (int i = 0; i < size; i++) {
			Object obj = cbm.getElementAt(i);
			Object val = AgoDisplayValue.extractUserData(obj);

			if (AgConvert.equals(val, value)) {
				return obj;
			}
		}
		//
		// second pass: match a String against the display titles
		//
		if (value instanceof String) {
			for (int i = 0; i < size; i++) {
				Object obj = cbm.getElementAt(i);
				if (obj instanceof AgoDisplayValue) {
					String s = ((AgoDisplayValue)obj).toString();
					if (value.equals(s)) {
						return obj;
					}
				}
			}
		}
		return value;
	}

	//
	// implement AgiRowSetManager
	//

	/**
	 * void setDisplayExpression()
	 */
	public void setDisplayExpression(int exp) {
		m_displayExp = exp;
	}

	/**
	 * void setValueExpression()
	 */
	public void setValueExpression(int exp) {
		m_valueExp = exp;
	}

	/**
	 * void setAutomaticQuery()
	 * Determine if we go to the database when initTableDataStore is called
	 */
	public void setAutomaticQuery(boolean query) {
		m_automaticQuery = query;
	}

	//
	// implement TableDataStoreUser
	//

	/**
	 * boolean usingTableDataStore()
	 */
	public boolean usingTableDataStore() {
		// -1 means that no display expression is set, so this combo box is not bound to data.
		return m_displayExp != -1;
	}

	/**
	 * void initTableDataStore()
	 */
	public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource db, String sDataItemKeyPrefix) throws AgoException {
		if (m_displayExp == -1) {
			return; 
		}

		m_dataHelper = new AgcData();

		m_dataHelper.setForm(getForm());

		// Column 0 always holds the display expression. Column 1 exists only when a separate value
		// expression is set, which reload() depends on.
		if (m_valueExp == -1) {
			// default count to 1
			m_dataHelper.setExpressionCount(1);
		} else {
			m_dataHelper.setExpressionCount(2);
			m_dataHelper.setExpression(1, m_valueExp, "val", -1);
       }
		m_dataHelper.setExpression(0, m_displayExp, "disp", -1);

		//
		// we will do a query on init, but only if no alternate query has been set
		//
		if (m_automaticQuery && m_tdsQuery == null && m_pQuery == null) {
			m_dataHelper.setAutomaticQuery(true);
		}

		m_dataHelper.initTableDataStore(topLevel, db, sDataItemKeyPrefix);
		
		if (m_tdsQuery == null && m_pQuery == null) {
			if (m_automaticQuery) {
				reload();
			}
		} else {
			query();
		}
	}

	/**
	 * void tableDataStoreQuery()
	 * Pass the query and orderby strings to the query manager
	 */
	public void tableDataStoreQuery(String sQuery, String orderBy) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
		m_tdsQuery = sQuery;
		if (orderBy != null) {
			m_orderby = orderBy;
		}

		query();
	}

	/**
	 * TableDataStore getTableDataStore()
	 * Return the TableDataStore object
	 */
	public TableDataStore getTableDataStore() {
		return m_dataHelper.getTableDataStore();
	}

	/**
	 * String getTableDataStoreName()
	 */
	public String getTableDataStoreName() {
		return this.getName();
	}

	/**
	 * String getTableDataStoreDatabase()
	 */
	public String getTableDataStoreDatabase() {
		return getForm().getTableDataStoreDatabase();
	}

	/**
	 * Vector getTableDataStoreChildren()
	 */
	public Vector getTableDataStoreChildren() {
		return null;
	}

	/**
	 * void fixupTableDataStoreException()
	 */
	public void fixupTableDataStoreException(Exception e) {
	}

	// 
	// AgiDisableCloseMessage Methods
	//
	public void disableCloseMessage() {	
	
		if (m_dataHelper != null) {
			m_dataHelper.disableCloseMessage();
		}
	}

	//
	// implement AgiCloseControl
	//

	/**
	 * void close()
	 */
	public void close() {
		if (m_dataHelper != null) {
			m_dataHelper.close();
		}
	}

	//
	// implement AgiRowSetManager
	//

	/**
	 * boolean haveRowsChanged()
	 *
	 * This method is not supported by ComboBoxManager
	 */
	public boolean haveRowsChanged() {
		throw new AgoUnsupportedOperationException();
    }

	/**
	 * void updateRows()
	 * Update database with any changed rows
	 *
	 * This method is not supported by ComboBoxManager
	 */
	public void updateRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException, AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException {
		throw new AgoUnsupportedOperationException();
   }

	/**
	 * void refreshRows()
	 * Refresh the rows and reload the list
	 */
	public void refreshRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
		// This requires initTableDataStore to have run first, otherwise m_dataHelper is null.
		m_dataHelper.refreshRows();
		reload();
	}

	public void clearRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
		
		m_dataHelper.clearRows();
		reload();
	}

	/**
	 * void query()
	 * Set the query and run it
	 */
	public void query(String sQuery) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
		query(sQuery, null);
	}

	/**
	 * void query()
	 * Set the query and order and run it
	 */
	public void query(String sQuery, String orderby) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
		m_pQuery = sQuery;
		m_orderby = orderby;
		query();
	}
	
	/**
	 * private void query()
	 * Combine the table data store query with the program query and run it
	 */
	private void query() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
		if (m_displayExp == -1) {
			// Querying without a display expression is an application error.
			throw new AgoApplicationException(null, FormRsrc.getIC(), 11);
		}
		if (m_dataHelper != null) {
			m_dataHelper.tableDataStoreQuery(AgoData.combineQuery(m_tdsQuery, m_pQuery), m_orderby);
			reload();
		}
	}

	private void reload() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
		int value = -1;
		if (m_valueExp != -1) {
			value = 1;
		}
		loadFromRowCursor(m_dataHelper, 0, value);
  	}

	/**
	 * loadFromRowCursor()
	 */
	public void loadFromRowCursor(AgiRowCursor rc, int displaycol, int valuecol) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
		DefaultComboBoxModel model = new DefaultComboBoxModel();

		// A copy is iterated so that the caller's cursor position is left unchanged.
		rc = rc.copy();

		try {
			if (rc.gotoFirst()) {
				do {
					Object displayValue;
					String display = AgConvert.toString(rc.getProperty(displaycol));
					if (display == null) {
						display = "";
					}

					displayValue = display;
					if (valuecol != -1) {
						// If the value column is missing or equals the display column, plain
						// Strings are stored, and the value is the display text.
						if (valuecol != displaycol) {
							Object value = rc.getProperty(valuecol);
							displayValue = new AgoDisplayValue(display, value);
				   		}
					}
					model.addElement(displayValue);
				} while (rc.gotoNext());
			}
		} catch (AgoTooManyRowsException e) {
			// no-op - just quit gotoNext'ing
		}

		setModel(model);
		// The previous value is selected again in the new list, and a change fires if it no longer
		// resolves the same way.
		setValue(m_currentvalue);
	}

	private AgfForm getForm() {
		if (m_form == null) {
			m_form = PvControlHelper.findForm(this);
		}
		return m_form;
	}

	public void setEnabled(boolean enable) {
		// setEnabled is skipped when the state is unchanged, which avoids needless events.
		if (isEnabled() != enable) {
			super.setEnabled(enable);
       }
	}

	/**
	 * String getHelpInfo()
	 * Returns the associated help string
	 */
	public String getHelpInfo() {
		return m_helpString;
    }

	/**
	 * void setHelpInfo(sHelpString)
	 * Sets the associated help string
	 */
	public void setHelpInfo(String sHelpString) {
		m_helpString = sHelpString;
    }


	/**
	 * String getHelpString()
	 * Returns the associated help string
	 */
	public String getHelpString() {
		return m_helpString;
    }

	private String m_helpString;
	private Object m_currentSelectedObject;

    //
	// AgiRowSetManager interface items
	//
	private int m_displayExp = -1;
	private int m_valueExp = -1;
	private boolean m_automaticQuery;
	private AgcData m_dataHelper;
	private String m_tdsQuery;
	private String m_pQuery;
	private String m_orderby;
	private AgfForm m_form;
	private Object m_currentvalue;
}
