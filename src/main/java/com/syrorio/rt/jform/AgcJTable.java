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
import com.syrorio.rt.util.AgoRowCursorTableModel;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUnsupportedOperationException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A select control with a multi-column table.
 * The value of the selected row in the value column (or of the selected
 * cell, if cell selection is enabled) is bound to the Value property.
 * This component can use a TableDataStore to load itself. Set the
 * DisplayExp and ValueExp properties of this component to load it
 * from the table data store. You can set the AutomaticQuery property to
 * true so that on initialization of the form, if nobody has set a query,
 * the data is loaded anyway.
 */
public class AgcJTable extends JTable implements AgiRowSetManager, TableDataStoreUser,
    ListSelectionListener, AgiHelpInfo, AgiCloseControl, AgiDisableCloseMessage {

/**
 * The name of the property that contains the value of the selection.
 * This name is PROPNAME_VALUE, or "Value".
 */
public static final String PROPNAME_VALUE = "Value";

/**
 * Create a default AgcJTable.
 */
public AgcJTable() {
    super();
}

/**
 * Create a table with the given dimensions.
 *
 *@param numRows The number of rows.
 *@param numColumns The number of columns.
 */
public AgcJTable(int numRows, int numColumns) {
    super(numRows, numColumns);
}

/**
 * Create a table with the given data and columns.
 *
 *@param rowData The data.
 *@param columnNames The names of the columns.
 */
public AgcJTable(Object[][] rowData, Object[] columnNames) {
    super(rowData, columnNames);
}

/**
 * Construct an AgcJTable with the given data model.
 *
 *@param dm The data model.
 */
public AgcJTable(TableModel dm) {
    super(dm);
}

/**
 * Construct an AgcJTable with the given table and column models.
 *
 *@param dm The data model.
 *@param cm The column model.
 */
public AgcJTable(TableModel dm, TableColumnModel cm) {
    super(dm, cm);
}

/**
 * Construct an AgcJTable with the given table models, and choose a
 * selection model.
 *
 *@param dm The data model.
 *@param cm The column model.
 *@param sm The selection/list model.
 */
public AgcJTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
    super(dm, cm, sm);
}

/**
 * Construct an AgcJTable with the given data vectors and column names.
 *
 *@param rowData A vector of vectors of row data.
 *@param columnNames A vector of column names.
 */
public AgcJTable(Vector rowData, Vector columnNames) {
    super(rowData, columnNames);
}


/**
 * Returns true if the cells can be edited.
 */
public boolean isEditable() {
    return m_editable;
}

/**
 * Set the jtable to be editable.
 */
public void setEditable(boolean editable) {
    m_editable = editable;
}

/**
 * Overridden to pass on our editable state.
 */
public boolean isCellEditable(int row, int column) {
    // Both this flag and the model must allow editing; the flag is false by default, so cells are
    // read-only until setEditable(true).
    return m_editable && super.isCellEditable(row, column);
}

/**
 * Declare the value column. By default, the selection is the
 * value column of the selected row. If cell selection is enabled,
 * it's the selected cell.
 */
public void setValueColumn(int column) {
    m_valueColumn = column;
}

/**
 * Get the value column.
 *
 *@return The zero-based value column.
 */
public int getValueColumn() {
    return m_valueColumn;
}


/**
 * Overridden to notify of Value property when the user changes
 * a row selection.
 */
public void valueChanged(ListSelectionEvent e) {
    // Row and column selection changes share one handler, so the Value property follows either.
    handleSelectionChanged(e);
    super.valueChanged(e);
}
/**
 * Overridden to notify of Value property when the user changes
 * a column selection.
 */
public void columnSelectionChanged(ListSelectionEvent e) {
    handleSelectionChanged(e);
    super.columnSelectionChanged(e);
}

/**
 * Get the selection value and send a property change.
 *
 *@param e The list selection change.
 */
private void handleSelectionChanged(ListSelectionEvent e) {
    // Fires only once the selection has settled, not during drags.
    if (!e.getValueIsAdjusting()) {
        firePropertyChange(getValueOfSelection());
    }
}
/**
 * Send a property change, saving the old value. Don't do
 * it if nothing's changed, though.
 *
 *@param newvalue The new selection
 */
private void firePropertyChange(Object newvalue) {
    // No event when the value is unchanged, and the stored value is updated before firing so
    // listeners calling getValue see the new value.
    if (!Misc.equals(m_currentvalue, newvalue)) {
        Object oldvalue = m_currentvalue;
        m_currentvalue = newvalue;
        firePropertyChange(AgcJTable.PROPNAME_VALUE, oldvalue, newvalue);
    }
}

/**
 * Get the last known (stored) value.
 *
 *@return The value from the last bind (null is acceptable).
 */
public Object getValue() {
    return m_currentvalue;
}

/**
 * Set the value of the control. This selects the cells of the
 * table that match the object chosen.
 *
 *@param value The value to use.
 */
public void setValue(Object value) {
    // Selection is set first; the property change is fired after, even when no row matched.
    setSelectionForValue(value);
    firePropertyChange(value);
}

/**
 * Selects the rows whose value column matches the given value. If
 * the value cannot be found, the selection is cleared.
 *
 *@param value The value to search for and select.
 */
private void setSelectionForValue(Object value) {
    // A null value leaves the current selection unchanged.
    if (value == null) return;

    TableModel model = getModel();

    // assemble set of cells which match
    Vector cells = new Vector(); // cells<[row, isselected]>
    boolean aCellIsSelected = false;
    model.getColumnCount();
    // find the value; null ok
    for (int row = 0, rows = model.getRowCount(); row < rows; row++) {
        Object obj = model.getValueAt(row, m_valueColumn);
        // Cells may hold display wrappers; comparison is made on the unwrapped user data.
        Object data = AgoDisplayValue.extractUserData(obj);
        if (AgConvert.equals(data, value)) {
            boolean cellIsSelected = isCellSelected(row, m_valueColumn);
            int[] cell = {row, cellIsSelected ? 1 : 0};
            cells.addElement(cell);
            if (cellIsSelected) {
                aCellIsSelected = true;
            }
        }
    }

    if (cells.size() == 0) {  // nothing matched -- clear the selection
        clearSelection();
    }
    else {  // there were matches -- set them
        for (int i = 0; i < cells.size(); i++) {
            int[] cell = (int[])cells.elementAt(i);

            // if there is a previously selected cell that matches, then
            // use only the selected cells that match
            if (cell[1] == 1 || !aCellIsSelected) {
                int row = cell[0];
                int column = m_valueColumn;
                setRowSelectionInterval(row, row);
                // With cell selection, the value column is selected too so the value cell itself
                // is highlighted.
                if (getCellSelectionEnabled()) {
                    setColumnSelectionInterval(column, column);
                }
            }
        }
    }
}

/**
 * Get the value of the selection. By default, get the
 * value of the selected row and the value column. If
 * cell selection is enabled, return the value of the
 * selected cell.
 *
 *@return The current selection.
 */
private Object getValueOfSelection() {
    TableModel model = getModel();
    int row = getSelectedRow();
    int column;
    // With cell selection, the value comes from the selected column rather than the value column.
    if (getCellSelectionEnabled()) {
        column = getSelectedColumn();
    }
    else {
        column = m_valueColumn;
    }
    return getItemValue(row, column);
}

/**
 * Get the value of the item at the given indices.
 * This unwraps the AgoDisplayValue.
 *
 *@param row The row.
 *@param column The column.
 */
private Object getItemValue(int row, int column) {
    TableModel model = getModel();
    // Out of range indices, including -1 when nothing is selected, give null.
    if (row >= 0 && column >= 0 && row < model.getRowCount()
        && column < model.getColumnCount()) {
        Object obj = model.getValueAt(row, column);
        return AgoDisplayValue.extractUserData(obj);
    }
    return null;
}

//--------------- these are properties for using a form-defined TableDataStore

/**
 * The expression number for the display column.
 *
 *@param expNum The expression number.
 */
public void setDisplayExpression(int expNum) {
    m_displayExp = expNum;
}

/**
 * The expression number for the value column.
 *
 *@param expNum The expression number.
 */
public void setValueExpression(int expNum) {
    m_valueExp = expNum;
}

/**
 * Query on form initialization if nothing else has queried.
 *
 *@param autoQuery True to query the table data store.
 */
public void setAutomaticQuery(boolean autoQuery) {
    m_automaticQuery = autoQuery;
}


//--------------- methods for the table data store interface here:

public boolean usingTableDataStore() {
    // A display expression of -1 means no TableDataStore is in use.
    return m_displayExp != -1;
}

public void initTableDataStore(TableDataStoreUser topLevel,
    AgiDataSource dataSource, String rowKeyPrefix)
    throws AgoException {

    if (m_displayExp == -1) {   // sanity check
        return;
    }

    m_dataHelper = new AgcData();
    // The form has to be set before the expressions are set.
    m_dataHelper.setForm(getForm()); // must be set before setting expressions.

    // Display is always expression 0; the value expression, when given, is expression 1, which
    // reload relies on.
    if (m_valueExp == -1) {
        m_dataHelper.setExpressionCount(1);
    }
    else {
        m_dataHelper.setExpressionCount(2);
        // value column is second property
        m_dataHelper.setExpression(1, m_valueExp, "val", -1);
    }
    // display will always exist -- put it first
    m_dataHelper.setExpression(0, m_displayExp, "disp", -1);

    // Automatic query applies only when neither a TableDataStore query nor a program query has
    // been set.
    if (m_automaticQuery && m_tdsQuery == null && m_pQuery == null) {
        m_dataHelper.setAutomaticQuery(true);
    }

    m_dataHelper.initTableDataStore(topLevel, dataSource, rowKeyPrefix);

    // no query set yet
    if (m_tdsQuery == null && m_pQuery == null) {
        if (m_automaticQuery) {
            reload();
        }
    }
    else {
        // query/reload.
        query();
    }
}

public void tableDataStoreQuery(String query, String orderby) throws AgoSecurityException,
    AgoTransientSystemException, AgoUnrecoverableSystemException {
    m_tdsQuery = query;
    // A null order-by keeps the previous one, unlike query(String, String), which always replaces
    // it.
    if (orderby != null) {
        m_orderby = orderby;
    }
    query();
}

public TableDataStore getTableDataStore() {
    return m_dataHelper.getTableDataStore();
}

public String getTableDataStoreName() {
    return getName();
}

public String getTableDataStoreDatabase() {
    return getForm().getTableDataStoreDatabase();
}

public Vector getTableDataStoreChildren() {
    // no children
    return null;
}

public void fixupTableDataStoreException(Exception e) {
}

public void disableCloseMessage() {
    if (m_dataHelper != null)
        m_dataHelper.disableCloseMessage();
}

public void close() {
    if (m_dataHelper != null)
        m_dataHelper.close();
}

public boolean haveRowsChanged() {
    // This table is read-only through the row set interface, so change tracking and updates are
    // unsupported.
    throw new AgoUnsupportedOperationException();
}

public void updateRows()
    throws AgoSecurityException, AgoTransientSystemException,
    AgoUnrecoverableSystemException, AgoInvalidDataException,
    AgoMissingDataException, AgoDataConcurrencyException {
    throw new AgoUnsupportedOperationException();
}

public void refreshRows()
    throws AgoSecurityException, AgoTransientSystemException,
    AgoUnrecoverableSystemException {
    // delegate to row cursor
    m_dataHelper.refreshRows();
    reload();
}

public void clearRows()
    throws AgoSecurityException, AgoTransientSystemException,
    AgoUnrecoverableSystemException {
    // delegate to row cursor
    m_dataHelper.clearRows();
    reload();
}

public void query(String query)
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
    query(query, null);
}

public void query(String query, String orderby)
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
    // The program query is combined with the TableDataStore query, not a replacement for it.
    m_pQuery = query;
    m_orderby = orderby;
    query();
}

/**
 * Requery the table data store and reload the model.
 * Throws an exception if no display expression is set.
 */
private void query()
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
    if (m_displayExp == -1) {
        // Querying without a display expression is an application error.
        throw new AgoApplicationException(null, FormRsrc.getIC(), 11);
    }

    // Before initTableDataStore the query is only stored; it runs during initialization.
    if (m_dataHelper != null) {
        m_dataHelper.tableDataStoreQuery(AgoData.combineQuery(m_tdsQuery,
                m_pQuery), m_orderby);
        reload();
    }
}

/**
 * Reset the model based on the current form expressions.
 */
private void reload()
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
    // first property is always display.

    int value = 0;
    if (m_valueExp != -1) {
        // Value is column 1, matching the expression order set in initTableDataStore; otherwise
        // the display column 0 serves as the value column.
        value = 1; // it's always the second column
    }
    m_dataHelper.getPropertyCount();

    // reuse the columns saved by the last load
    loadFromRowCursor(m_dataHelper, m_displayablecols, m_editablecols, value);
}

/**
 * Load the columns represented by the given row cursor. This
 * uses an AgoRowCursorTableModel to encapsulate the data from
 * the row cursor.
 * This calls loadFromRowCursor with a null columnnames.
 *
 *@param rc The row cursor that supplies the data for the grid.
 *@param displaycols The indices into the row cursor's properties
 *necessary to display one or more columns of information in this grid.
 *@param editablecols The displaycol[] indices that should be editable.
 *@param valuecol The value column.
 */
public void loadFromRowCursor(AgiRowCursor rc, int[] displaycols,
    int[] editablecols, int valuecol)
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
    loadFromRowCursor(rc, displaycols, editablecols, valuecol, null);
}

/**
 * Load the columns represented by the given row cursor. This
 * uses an AgoRowCursorTableModel to encapsulate the data from
 * the row cursor.
 *
 *@param rc The row cursor that supplies the data for the grid.
 *@param displaycols The indices into the row cursor's properties
 *necessary to display one or more columns of information in this grid.
 *@param editablecols The displaycol[] indices that should be editable.
 *@param valuecol The value column.
 *@param columnnames The user-specified column names, or null.
 */
public void loadFromRowCursor(AgiRowCursor rc, int[] displaycols,
    int[] editablecols, int valuecol,
    String[] columnnames)
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
    TableModel model = null;

    // Saved before building the model so reload can pass the same columns again.
    m_editablecols = editablecols;
    m_displayablecols = displaycols;
    try {
        model = new AgoRowCursorTableModel(rc, displaycols, editablecols, columnnames);
    } catch (AgoException agx) {
        // The three declared exception types are rethrown as they are; any other AgoException is
        // wrapped as unrecoverable.
        if (agx instanceof AgoSecurityException)
            throw (AgoSecurityException) agx;
        if (agx instanceof AgoTransientSystemException)
            throw (AgoTransientSystemException) agx;
        if (agx instanceof AgoUnrecoverableSystemException)
            throw (AgoUnrecoverableSystemException) agx;
        throw new AgoUnrecoverableSystemException(agx, "");
    }

    // The model is replaced before the value column is set, and the value held before is selected
    // again in the new rows; replacing the model drops the old selection.
    Object previousvalue = m_currentvalue;
    setModel(model);
    m_valueColumn = valuecol;
    setSelectionForValue(previousvalue);
}

/**
 * Find the form we're on.
 *
 *@return Our form.
 */
private AgfForm getForm() {
    // The form is looked up once and cached.
    if (m_form == null) {
        m_form = PvControlHelper.findForm(this);
    }
    return m_form;
}
public String getHelpInfo() {
    return m_helpString;
}

public void setHelpInfo(String helpInfo) {
    m_helpString = helpInfo;
}
/**
 * Returns the context-sensitive help string associated with this object.
 *
 *@return the help string.
 */

public String getHelpString(){
    return m_helpString;
}

private String m_helpString;
private int m_displayExp = -1;
private int m_valueExp = -1;
private boolean m_automaticQuery;
private AgcData m_dataHelper;
private String m_tdsQuery;
private String m_pQuery;
private String m_orderby;
private AgfForm m_form;
private Object m_currentvalue; // last known value
private int m_valueColumn;
private boolean m_editable;
// these two are set on load to save the columns for requery.
private int[] m_editablecols;
private int[] m_displayablecols;
}
