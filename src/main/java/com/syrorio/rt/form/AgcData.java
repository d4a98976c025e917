/*
 * An invisible form control that acts as a row cursor, row-set event source, sorter and table data
 * store user, forwarding nearly every call to one AgoData helper. The constructor builds that
 * helper and initialises it with nulls, and later calls re-initialise it with this control's name,
 * form and database before updating, refreshing or clearing rows. The owning form is found lazily
 * through getForm, which also hands it to the helper as its evaluator. invokeQuery runs an agent
 * through the form and, when the agent returns a store spec, builds or re-initialises the table
 * data store under the top-level form.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiRowCursorListener;
import com.syrorio.rt.event.AgiRowSetListener;
import com.syrorio.rt.event.AgoRowCursorSupport;
import com.syrorio.rt.event.AgoRowSetSupport;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiDisableCloseMessage;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgiRowCursorSort;
import com.syrorio.rt.util.AgiRowCursorViewSupport;
import com.syrorio.rt.util.AgiRowSetEventProducer;
import com.syrorio.rt.util.AgiRowSetManager;
import com.syrorio.rt.util.AgoData;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;

import java.util.Vector;

public class AgcData extends PvInvisibleControlBase implements
        AgiRowCursor, AgiRowCursorViewSupport, AgiRowSetEventProducer,
        AgiRowSetManager, AgiRowCursorSort, TableDataStoreUser,
        AgiDisableCloseMessage {

    /**
     * Shared delegate for all row, property and store operations; protected so subclasses can add
     * behaviour around the same helper.
     */
    protected AgoData m_dataHelper = null;
    /**
     * Cached owning form, filled by setForm or on the first getForm call.
     */
    private AgfForm m_form;

    public AgcData() {
        // Both support objects are given this control, and the helper is initialised with nulls
        // because name, form and database are not yet known at construction.
        m_dataHelper = new AgoData(new AgoRowSetSupport(this));
        m_dataHelper.setRowCursorSupport(new AgoRowCursorSupport(this));
        m_dataHelper.init(null, null, null);
    }

    public void setExpressionCount(int count) {
        m_dataHelper.setExpressionCount(count);
    }

    public void setExpression(int index, int type, String value, int opIndex) {
        m_dataHelper.setExpression(index, type, value, opIndex);
    }

    public void setAutomaticQuery(boolean autoQuery) {
        m_dataHelper.setAutomaticQuery(autoQuery);
    }

    public void setDataSource(String dataSource) {
        m_dataHelper.setDataSource(dataSource);
    }

    public void setPropertyName(int index, String name) {
        m_dataHelper.setPropertyName(index, name);
    }

    /**
     * Calls the agent named by the helper's data source through the form's agGeneral and
     * interprets the reply: a plain value is returned, an Exception is thrown, and a two-element
     * array carries a store spec plus the value to return.
     */
    public Object invokeQuery(Object args) throws Exception {
        String dataSource = m_dataHelper.getDataSource();
        Object result = getForm().agGeneral.invokeAgent(dataSource, args, true);
        Object returnValue;
        // A null or non-array reply leaves the table data store untouched; it is thrown when it is
        // an Exception and otherwise returned as is.
        if (result == null || !(result instanceof Object[]))
        {
            if (result instanceof Exception)
            {
                throw (Exception) result;
            } else
            {
                return result;
            }
        } else
        {
            // Array layout is [store spec String, return value]; a non-String first element fails
            // with a ClassCastException before anything else happens.
            Object results[] = (Object[]) result;
            String storeSpec = (String) results[0];
            returnValue = results[1];
            // An exception in the second slot is thrown before any store work, so the store keeps
            // its previous state.
            if (returnValue instanceof Exception)
            {
                throw (Exception) returnValue;
            }
            // walk up to the top-level form
            AgfForm rootForm = getForm();
            AgfForm parentForm;
            // Climbs getParentForm until it returns null, so rootForm ends at the outermost form;
            // for a form nested two levels deep the loop runs twice.
            for (; (parentForm = rootForm.getParentForm()) != null; rootForm = parentForm);
            try
            {
                m_dataHelper.setInvokedQuery();
                TableDataStore tableDataStore = m_dataHelper.getTableDataStore();
                // The first query builds the store hierarchy from the root form under this
                // control's name; later queries only re-initialise the existing store with the new
                // spec.
                if (tableDataStore == null)
                {
                    TableDataStore.initChildHierarchy(rootForm, this, getName(), storeSpec);
                } else
                {
                    tableDataStore.reInit(storeSpec);
                }
            }
            catch (AgoException e)
            {
                throw new AgoUnrecoverableSystemException(e, null);
            }
            return returnValue;
        }
    }

    public void addAgiRowCursorListener(AgiRowCursorListener l) {
        m_dataHelper.addAgiRowCursorListener(l);
    }

    public void removeAgiRowCursorListener(AgiRowCursorListener l) {
        m_dataHelper.removeAgiRowCursorListener(l);
    }

    public void addAgiRowSetListener(AgiRowSetListener l) {
        m_dataHelper.addAgiRowSetListener(l);
    }

    public void removeAgiRowSetListener(AgiRowSetListener l) {
        m_dataHelper.removeAgiRowSetListener(l);
    }

    /**
     * This control implements the producer interface itself, so it returns itself.
     */
    public AgiRowSetEventProducer getRowSetEventProducer() {
        return this;
    }

    public void initTableDataStore(TableDataStoreUser table,
            AgiDataSource dataSource, String tableName) throws AgoException {
        // The result is discarded; the call forces the lazy form lookup so the helper has its
        // evaluator before the store is initialised.
        getForm();
        m_dataHelper.initTableDataStore(table, dataSource, tableName);
    }

    public boolean usingTableDataStore() {
        return m_dataHelper.usingTableDataStore();
    }

    public void tableDataStoreQuery(String filter, String params)
            throws AgoSecurityException, AgoTransientSystemException,
            AgoUnrecoverableSystemException {
        m_dataHelper.tableDataStoreQuery(filter, params);
    }

    public TableDataStore getTableDataStore() {
        return m_dataHelper.getTableDataStore();
    }

    /**
     * The control's component name doubles as the table data store name.
     */
    public String getTableDataStoreName() {
        return getName();
    }

    public String getTableDataStoreDatabase() {
        // With a data source set this returns null, and only without one does it fall back to the
        // form's database; for example, a data source of "orders" gives null.
        return m_dataHelper.getDataSource() != null ? (String) null
                : getForm().getTableDataStoreDatabase();
    }

    public Vector getTableDataStoreChildren() {
        return m_dataHelper.getTableDataStoreChildren();
    }

    public void fixupTableDataStoreException(Exception exception) {
        m_dataHelper.fixupTableDataStoreException(exception);
    }

    public void query(String filter) throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        m_dataHelper.query(filter);
    }

    public void query(String filter, String params) throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        m_dataHelper.query(filter, params);
    }

    public boolean haveRowsChanged() {
        return m_dataHelper.haveRowsChanged();
    }

    public void updateRows() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException,
            AgoInvalidDataException, AgoMissingDataException,
            AgoDataConcurrencyException {
        // Re-initialising here picks up the name, form and database, which may not have been known
        // when the constructor passed nulls.
        m_dataHelper.init(getTableDataStoreName(), getForm(),
                getTableDataStoreDatabase());
        m_dataHelper.updateRows();
    }

    public void refreshRows() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        // Same re-initialisation as updateRows, needed before refreshing.
        m_dataHelper.init(getTableDataStoreName(), getForm(),
                getTableDataStoreDatabase());
        m_dataHelper.refreshRows();
    }

    public void clearRows() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        // Same re-initialisation as updateRows, needed before clearing.
        m_dataHelper.init(getTableDataStoreName(), getForm(),
                getTableDataStoreDatabase());
        m_dataHelper.clearRows();
    }

    public void rowCursorSort(String sort_name, String[] columnNames,
            boolean[] isAscending) throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        m_dataHelper.rowCursorSort(sort_name, columnNames, isAscending);
    }

    public Object getProperty(int index) {
        return m_dataHelper.getProperty(index);
    }

    public boolean setProperty(int index, Object obj) {
        return m_dataHelper.setProperty(index, obj);
    }

    public Object getProperty(String name) {
        return m_dataHelper.getProperty(name);
    }

    public boolean setProperty(String name, Object obj) {
        return m_dataHelper.setProperty(name, obj);
    }

    public int getPropertyCount() {
        return m_dataHelper.getPropertyCount();
    }

    public String getPropertyName(int index) {
        return m_dataHelper.getPropertyName(index);
    }

    public int getPropertyIndex(String name) {
        return m_dataHelper.getPropertyIndex(name);
    }

    public boolean gotoFirst() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        return m_dataHelper.gotoFirst();
    }

    public boolean gotoLast() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        return m_dataHelper.gotoLast();
    }

    public boolean gotoNext() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        return m_dataHelper.gotoNext();
    }

    public boolean gotoPrevious() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        return m_dataHelper.gotoPrevious();
    }

    public boolean allowsChildren() {
        return m_dataHelper.allowsChildren();
    }

    public boolean hasChildren() {
        return m_dataHelper.hasChildren();
    }

    public boolean gotoChild() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        return m_dataHelper.gotoChild();
    }

    public boolean gotoParent() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        return m_dataHelper.gotoParent();
    }

    public boolean gotoRoot() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        return m_dataHelper.gotoRoot();
    }

    public void delete() {
        m_dataHelper.delete();
    }

    public void insertBefore() {
        m_dataHelper.insertBefore();
    }

    public void insertAfter() {
        m_dataHelper.insertAfter();
    }

    public void appendChild() {
        m_dataHelper.appendChild();
    }

    public void makePrimaryVersion() {
        m_dataHelper.makePrimaryVersion();
    }

    public int getChildEntryCount() {
        return m_dataHelper.getChildEntryCount();
    }

    public int getDisplayEntryNumber() {
        return m_dataHelper.getDisplayEntryNumber();
    }

    public void setDisplayEntryNumber(int number) {
        m_dataHelper.setDisplayEntryNumber(number);
    }

    /**
     * The copy comes from the helper, not from this control.
     */
    public AgiRowCursor copy() {
        return m_dataHelper.copy();
    }

    public void stop() {
        m_dataHelper.stop();
    }

    public void start() {
        m_dataHelper.start();
    }

    public void disableCloseMessage() {
        m_dataHelper.disableCloseMessage();
    }

    /**
     * Any AgoException raised while closing the helper is swallowed, so close never reports a
     * failure to its caller.
     */
    public void close() {
        try
        {
            m_dataHelper.close();
        }
        catch (AgoException e)
        {
        }
    }

    public void setForm(AgfForm form) {
        // Setting the form also makes it the helper's expression evaluator; both must change
        // together.
        m_form = form;
        m_dataHelper.setEvaluator(m_form);
    }

    public AgfForm getForm() {
        // The lookup goes through the base class's m_helper; if findForm returns null, m_form
        // stays null and the next call tries again.
        if (m_form == null)
        {
            setForm(m_helper.findForm());
        }
        return m_form;
    }

}
