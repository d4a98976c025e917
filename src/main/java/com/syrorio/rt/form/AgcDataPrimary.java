/*
 * A form's primary data control that gates navigation, editing and updates on form validation and
 * can forward all of them to another data control. The constructor binds it to a form, registers
 * it as the helper's query navigator and turns expressions off. Each cursor and edit call first
 * asks getDataProxy for a target, which is either an explicit proxy or the parent form's data
 * control when nothing in this form needs its own data; if there is one, the call is forwarded.
 * Otherwise the form is validated, but only once m_validRecord shows a record has been reached,
 * and the inherited behaviour runs. Property access stays hidden until a property name is set, and
 * rowQuery turns a query-by-example table into a filter expression for the helper.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiBindingManagerOwner;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiRowQuery;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;

import java.awt.Component;
import java.awt.Container;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class AgcDataPrimary extends AgcData implements AgiRowQuery {

    public AgcDataPrimary(AgfForm form) {
        setForm(form);
        m_dataHelper.setQueryNavigator(this);
        m_dataHelper.setUseExpressions(false);
    }

    /**
     * Read only by initTableDataStore, which branches on values 1, 2 and 3; the default 0 matches
     * none of those branches.
     */
    public void setDataMode(int dataMode) {
        m_dataMode = dataMode;
    }

    /**
     * Stored locally instead of being passed to the helper, and consulted only in data mode 3.
     */
    public void setAutomaticQuery(boolean val) {
        m_autoQuery = val;
    }

    public void setPropertyName(int index, String name) {
        // Setting any property name switches on data access, which the property getters and
        // usingTableDataStore check first.
        m_dataAccessAllowed = true;
        super.setPropertyName(index, name);
    }

    public boolean usingTableDataStore() {
        return m_dataAccessAllowed && super.usingTableDataStore();
    }

    public void initTableDataStore(TableDataStoreUser dataStoreUser,
            AgiDataSource tdsECI, String tableDataStoreName)
            throws AgoException {
        super.initTableDataStore(dataStoreUser, tdsECI, tableDataStoreName);
        // Mode 1 with data access makes the store insert-only and adds a row through insertAfter,
        // wrapping any failure in an AgoException; mode 3 with data access and automatic query
        // moves to the first row; mode 2 begins a find whether or not data access is on.
        if (m_dataAccessAllowed && m_dataMode == 1) {
            getTableDataStore().insertOnly(true);
            try {
                insertAfter();
            } catch (Exception ex) {
                throw new AgoException(ex, FormRsrc.getIC(), 22, null, null);
            }
        } else if (m_dataAccessAllowed && m_dataMode == 3 && m_autoQuery) {
            // Calls the inherited gotoFirst to bypass proxy checks and validation, and records
            // whether a row was reached.
            m_validRecord = super.gotoFirst();
        } else if (m_dataMode == 2) {
            getForm().agDataMgr.beginFind();
        }
    }

    public boolean gotoFirst() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        // Forwarding happens before validation, so a proxied control never validates its own form
        // here.
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            return proxy.gotoFirst();
        }
        if (!validateForm()) {
            return false;
        }
        // The assignment both returns the result and records it, so reaching no first row clears
        // the valid-record flag.
        return m_validRecord = super.gotoFirst();
    }

    public boolean gotoLast() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            return proxy.gotoLast();
        }
        if (!validateForm()) {
            return false;
        }
        return m_validRecord = super.gotoLast();
    }

    public boolean gotoNext() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            return proxy.gotoNext();
        }
        if (!validateForm()) {
            return false;
        }
        boolean retval = super.gotoNext();
        // gotoNext can only raise the flag; a failed move past the last row keeps an earlier true
        // value.
        m_validRecord = m_validRecord || retval;
        return retval;
    }

    public boolean gotoPrevious() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            return proxy.gotoPrevious();
        }
        if (!validateForm()) {
            return false;
        }
        // Unlike first, last and next, moving back leaves the valid-record flag unchanged.
        return super.gotoPrevious();
    }

    public boolean allowsChildren() {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            return proxy.allowsChildren();
        }
        return super.allowsChildren();
    }

    public boolean hasChildren() {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            return proxy.hasChildren();
        }
        return super.hasChildren();
    }

    public boolean gotoChild() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            return proxy.gotoChild();
        }
        if (!validateForm()) {
            return false;
        }
        return super.gotoChild();
    }

    public boolean gotoParent() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            return proxy.gotoParent();
        }
        if (!validateForm()) {
            return false;
        }
        return super.gotoParent();
    }

    public boolean gotoRoot() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            return proxy.gotoRoot();
        }
        if (!validateForm()) {
            return false;
        }
        return super.gotoRoot();
    }

    public void delete() {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            proxy.delete();
            return;
        }
        // Deletion is not validated, unlike insertions and navigation.
        super.delete();
    }

    public void insertBefore() {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            proxy.insertBefore();
            return;
        }
        if (!validateForm()) {
            return;
        }
        super.insertBefore();
        // After an insert the flag is true, so the next navigation runs full form validation.
        m_validRecord = true;
    }

    public void insertAfter() {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            proxy.insertAfter();
            return;
        }
        if (!validateForm()) {
            return;
        }
        super.insertAfter();
        m_validRecord = true;
    }

    public void appendChild() {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            proxy.appendChild();
            return;
        }
        if (!validateForm()) {
            return;
        }
        super.appendChild();
        m_validRecord = true;
    }

    public void makePrimaryVersion() {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            proxy.makePrimaryVersion();
            return;
        }
        // Field values are accepted into the data before validation so the newest input is what
        // gets checked.
        getForm().acceptValues();
        if (!validateForm()) {
            return;
        }
        super.makePrimaryVersion();
    }

    public String getPropertyName(int index) {
        // With no property name set, the three property lookups report nothing: null, -1 and 0.
        if (!m_dataAccessAllowed) {
            return null;
        }
        return super.getPropertyName(index);
    }

    public int getPropertyIndex(String name) {
        if (!m_dataAccessAllowed) {
            return -1;
        }
        return super.getPropertyIndex(name);
    }

    public int getPropertyCount() {
        if (!m_dataAccessAllowed) {
            return 0;
        }
        return super.getPropertyCount();
    }

    public boolean haveRowsChanged() {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            return proxy.haveRowsChanged();
        }
        // Pending field edits are accepted first so they count when the store's dirty state is
        // checked.
        getForm().acceptValues();
        return TableDataStore.isDataStoreDirty(getForm());
    }

    public void updateRows() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException,
            AgoInvalidDataException, AgoMissingDataException,
            AgoDataConcurrencyException {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            proxy.updateRows();
            return;
        }
        getForm().acceptValues();
        if (!validateForm()) {
            return;
        }
        // The form is validated before the whole store is written, and nothing is written if
        // validation fails.
        TableDataStore.update(getForm());
    }

    public void updateTransactionally(AgcData[] agData)
            throws AgoSecurityException, AgoTransientSystemException,
            AgoUnrecoverableSystemException, AgoInvalidDataException,
            AgoMissingDataException, AgoDataConcurrencyException {
        // Delegates straight to the store with no proxy check or validation.
        TableDataStore.updateTransactionally(agData);
    }

    public void refreshRows() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        AgcData proxy = getDataProxy();
        if (proxy != null) {
            proxy.refreshRows();
            return;
        }
        // Without data access the refresh is skipped silently.
        if (!m_dataAccessAllowed) {
            return;
        }
        // The refresh flag is set only while the store refreshes, and is cleared even if refresh
        // throws.
        getForm().m_inRefresh = true;
        try {
            TableDataStore.refresh(getForm());
        } finally {
            getForm().m_inRefresh = false;
        }
        // After the refresh the cursor moves to the first row through the inherited call, and the
        // flag records whether one exists.
        m_validRecord = super.gotoFirst();
    }

    public void beginFind() {
        getForm().agDataMgr.beginFind();
    }

    public void doFind() throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        getForm().agDataMgr.doFind();
    }

    public boolean validateForm() {
        // Until a record has been reached there is nothing to validate, so the check passes; after
        // that the form's validateAll decides, and any exception it throws counts as a failure.
        if (!m_validRecord) {
            return true;
        }
        try {
            if (getForm().agDataMgr.validateAll()) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    public AgcData getDataProxy() {
        // An explicitly set proxy always wins; otherwise the parent form's agData is used when
        // shouldProxy approves this form, and null is returned when there is no parent form.
        if (m_dataProxy != null) {
            return m_dataProxy;
        }
        if (shouldProxy(getForm())) {
            AgfForm form = getForm().getParentForm();
            return form != null ? form.agData : null;
        } else {
            return null;
        }
    }

    public void setDataProxy(AgcData dataProxy) {
        m_dataProxy = dataProxy;
    }

    // Proxying is refused as soon as the container holds a view or a
    // non-primary data control anywhere in its component tree.
    private boolean shouldProxy(Container container) {
        boolean shouldProxy = true;
        // A binding manager owner decides first, and a false answer skips the component scan
        // entirely.
        if (container instanceof AgiBindingManagerOwner) {
            shouldProxy =
                    ((AgiBindingManagerOwner) container).
                    getAgoBindingManager().mustProxy(this);
        }
        if (shouldProxy) {
            // The loop stops at the first refusal and recurses into nested containers; other
            // primary data controls, including this one, do not block proxying.
            for (int i = 0; shouldProxy && i < container.getComponentCount(); i++) {
                Component component = container.getComponent(i);
                if (component instanceof AgcView) {
                    shouldProxy = false;
                } else if (component instanceof AgcData &&
                        !(component instanceof AgcDataPrimary)) {
                    shouldProxy = false;
                } else if (component instanceof Container) {
                    shouldProxy = shouldProxy((Container) component);
                }
            }
        }
        return shouldProxy;
    }

    /**
     * Builds an and-joined filter from column-to-value pairs, runs it through the helper and
     * reports whether a valid record resulted.
     */
    public boolean rowQuery(Hashtable qbeTable) throws AgoSecurityException,
            AgoTransientSystemException, AgoUnrecoverableSystemException {
        String expr = null;
        for (Enumeration e = qbeTable.keys(); e.hasMoreElements();) {
            String columnName = (String) e.nextElement();
            Object columnValue = qbeTable.get(columnName);
            char columnType;
            try {
                // An unknown column name yields index -1, which is rejected with an unrecoverable
                // exception naming the column and the store.
                int index = getPropertyIndex(columnName);
                if (index < 0)
                    throw new AgoUnrecoverableSystemException("No column " + columnName + " in " + getTableDataStore().getName());
                columnType = getTableDataStore().getColumnType(index);
            } catch (AgoException ex) {
                // The three declared exception types are rethrown unchanged, and any other
                // AgoException is wrapped as unrecoverable.
                if (ex instanceof AgoSecurityException) {
                    throw (AgoSecurityException) ex;
                } else if (ex instanceof AgoTransientSystemException) {
                    throw (AgoTransientSystemException) ex;
                } else if (ex instanceof AgoUnrecoverableSystemException) {
                    throw (AgoUnrecoverableSystemException) ex;
                } else {
                    throw new AgoUnrecoverableSystemException(ex, null);
                }
            }
            columnValue = AgConvert.toType(columnValue, columnType);
            String defaultValueString = null;
            // Column types 'D', 't' and 'T' are rendered with Date.toString, and all other types
            // are formatted with AgConvert using Locale.US and GMT.
            if (columnType == 'D' || columnType == 't' || columnType == 'T') {
                defaultValueString = ((Date) columnValue).toString();
            } 
            else {
                defaultValueString = AgConvert.toString(columnValue,
                        Locale.US, "GMT");
            }
            // Values that format to an empty string add no clause, so that column places no limit
            // on the query.
            if (StringMisc.isEmpty(defaultValueString)) {
                continue;
            }
            String column = columnName;
            String query;
            // Strings become prefix matches and numbers and booleans exact matches; for example,
            // name "Smi" and age 30 give (name like "Smi%") and (age=30), though Hashtable key
            // order decides the clause order.
            if (columnValue instanceof String) {
                query = new StringBuffer().append(column).
                        append(" like \"").
                        append(StringMisc.javaEscape(defaultValueString)).
                        append("%\"").toString();
            } else if (columnValue instanceof Number) {
                query = new StringBuffer().append(column).append("=").
                        append(defaultValueString).toString();
            } else if (columnValue instanceof Boolean) {
                query = new StringBuffer().append(column).append("=").
                        append(defaultValueString).toString();
            } else if (columnValue instanceof java.sql.Date ||
                    columnValue instanceof Time ||
                    columnValue instanceof Timestamp) {
                query = new StringBuffer().append(column).append("=\"").
                        append(defaultValueString).append("\"").toString();
            } else {
                // Any other converted value type is rejected, with the class name passed into the
                // error.
                throw new AgoUnrecoverableSystemException(null,
                        FormRsrc.getIC(), 13,
                        columnValue.getClass().getName(),
                        null);
            }
            // The first clause starts the expression and each later clause is appended with " and
            // "; when no clause is built, expr stays null and is passed to the helper as null.
            if (expr == null) {
                expr = new StringBuffer().append("(").append(query).
                        append(")").toString();
                continue;
            }
            expr = new StringBuffer().append(expr).
                    append(" and (").
                    append(query).append(")").toString();
        }

        // The flag is cleared before the query, so the result is true only if something run during
        // internalQuery sets it again.
        m_validRecord = false;
        m_dataHelper.internalQuery(expr);
        return m_validRecord;
    }
    private int m_dataMode = 0;
    private boolean m_dataAccessAllowed;
    private boolean m_validRecord;
    private AgcData m_dataProxy;
    /**
     * Defaults to true, so data mode 3 queries automatically unless it is turned off.
     */
    private boolean m_autoQuery = true;
}
