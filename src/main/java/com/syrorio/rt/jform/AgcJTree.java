/*
 * Tree that publishes one "Value" property derived from its selection. Each selected node's user
 * object is passed through AgoDisplayValue.extractUserData. One selection gives that value,
 * several give an Object[], and none gives null; setValue does the reverse by selecting every node
 * whose value matches. Nodes are added by hand or loaded from a table data store configured
 * through display and value expression numbers. Each query or refresh rebuilds the tree as a flat
 * list under a "-" root and then restores the selection from m_currentvalue, the last value that
 * was fired.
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

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * JComponent that displays a value in a JTree.
 */
public class AgcJTree extends JTree implements AgiRowSetManager, TableDataStoreUser, TreeSelectionListener, AgiHelpInfo, AgiCloseControl, AgiDisableCloseMessage
{
    public static final String PROPNAME_VALUE = "Value";

    /**
     * @sssw.ignore
     */
    public AgcJTree()
    {
        // The default model has a DefaultMutableTreeNode root, which insertItemAt and
        // removeAllItems cast to.
        super(createDefaultModel());
        // Every constructor calls init so the tree hears about selection changes from the start.
        init();
    }

    /**
     * @sssw.ignore
     */
    public AgcJTree(Hashtable value)
    {
        super(value);
        init();
    }

    /**
     * @sssw.ignore
     */
    public AgcJTree(Object[] value)
    {
        super(value);
        init();
    }

    /**
     * @sssw.ignore
     */
    public AgcJTree(Vector value)
    {
        super(value);
        init();
    }

    /**
     * @sssw.ignore
     */
    public AgcJTree(TreeNode root)
    {
        super(root);
        init();
    }

    /**
     * @sssw.ignore
     */
    public AgcJTree(TreeNode root, boolean asksAllowsChildren)
    {
        super(root, asksAllowsChildren);
        init();
    }

    /**
     * @sssw.ignore
     */
    public AgcJTree(TreeModel treeModel)
    {
        super(treeModel);
        init();
    }

    private void init()
    {
        getSelectionModel().addTreeSelectionListener(this);
    }

    private static DefaultTreeModel createDefaultModel()
    {
        return new DefaultTreeModel(new DefaultMutableTreeNode("-"));
    }

    public void setSelectionModel(TreeSelectionModel selectionModel)
    {
        TreeSelectionModel oldmodel = getSelectionModel();
        // The listener is removed from the old model before it is added to the new one, so setting
        // the same model again leaves one registration rather than two.
        if ( oldmodel != null ) { oldmodel.removeTreeSelectionListener(this); }

        super.setSelectionModel(selectionModel);
        selectionModel.addTreeSelectionListener(this);
    }

    public void valueChanged(TreeSelectionEvent e)
    {
        // Each selection change recomputes the whole value; firePropertyChange fires only if it
        // differs from the cached one.
        firePropertyChange(getValueOfSelection());
    }

    private void firePropertyChange(Object newvalue)
    {
        // A multi-selection builds a fresh array each time, so valueHasChanged compares arrays
        // element by element instead of by reference.
        if ( valueHasChanged(m_currentvalue,newvalue) )
        {
            Object oldvalue = m_currentvalue;
            m_currentvalue = newvalue;
            firePropertyChange(PROPNAME_VALUE,oldvalue,newvalue);
        }
    }

    /**
     * Inserts an object as a child of the given parent node.  If parent is null,
     * the inserted node will be a child of the root node.  Returns the node that
     * was inserted into the tree.
     * @sssw.ignore
     */
    public DefaultMutableTreeNode insertItemAt(Object obj, DefaultMutableTreeNode parent)
    {
        if ( parent == null ) { parent = (DefaultMutableTreeNode) getModel().getRoot(); }
        // Taking the child count before add gives the new node's index as the last child; for
        // example, a parent with 3 children reports index 3 to nodesWereInserted.
        int newNodeIndex = parent.getChildCount();
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(obj);
        parent.add(newNode);
        // Assumes the model is a DefaultTreeModel and the nodes are DefaultMutableTreeNodes, as
        // with the default model and with loadFromRowCursor.
        DefaultTreeModel treeModel = (DefaultTreeModel) getModel();
        int [] indices = {newNodeIndex};
        treeModel.nodesWereInserted(parent,indices);
        return newNode;
    }

    /**
     * Inserts an object as a child of the given parent node.  If parent is null,
     * the inserted node will be a child of the root node.  Returns the node that
     * was inserted into the tree.
     */
    public DefaultMutableTreeNode insertItemAt(String title, Object value, DefaultMutableTreeNode parent)
    {
        // The node shows the title, while getItemValue passes its user object through
        // AgoDisplayValue.extractUserData when reading the value back.
        Object obj = AgoDisplayValue.create(title,value);
        return insertItemAt(obj,parent);
    }

    /**
     * Adds an object as a child of the tree root.
     */
    public DefaultMutableTreeNode addItem(String title, Object value)
    {
        return insertItemAt(title,value,null);
    }

    /**
     * Adds an object as a child of the tree root.
     */
    public DefaultMutableTreeNode addItem(Object obj)
    {
        return insertItemAt(obj,null);
    }

    /**
     * Removes all child items.
     */
    public void removeAllItems()
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        root.removeAllChildren();
        DefaultTreeModel treeModel = (DefaultTreeModel) getModel();
        // nodeStructureChanged tells the view to rebuild everything below the root in a single
        // notification.
        treeModel.nodeStructureChanged(root);
    }


    // Interface to App

    public Object getValue()
    {
        // Returns the cached last fired value; it is not recomputed from the selection.
        return m_currentvalue;
    }

    public void setValue(Object value)
    {
        // Changing the selection fires through valueChanged first. The explicit fire then makes
        // getValue return the given value even when no node matched and the selection ended up
        // empty.
        setSelectionForValue(value);
        firePropertyChange(value);
    }


    // Utilities

    private void setSelectionForValue(Object value)
    {
        TreeModel treeModel = getModel();
        TreePath path = new TreePath(treeModel.getRoot());
        // A hidden root cannot be selected, so it is left out of matching while its descendants
        // are still searched.
        boolean skip = ! isRootVisible();

        Vector selectedPaths = new Vector();
        findValue(selectedPaths,treeModel,path,value,skip);

        TreePath [] selectedPathsArray = new TreePath[selectedPaths.size()];
        selectedPaths.copyInto(selectedPathsArray);
        TreeSelectionModel sm = getSelectionModel();
        sm.setSelectionPaths(selectedPathsArray);

        // Only the first match is scrolled into view; the others just have their parents expanded,
        // so the view does not jump past the first selection.
        for ( int i = 0; i < selectedPathsArray.length; i++ )
        {
            if ( i == 0 )
            {
                scrollPathToVisible(selectedPathsArray[i]);
            }
            else
            {
                makeVisible(selectedPathsArray[i]);
            }
        }
    }

    private void findValue(Vector selectedPaths, TreeModel treeModel, TreePath path, Object value, boolean skip)
    {
        // The search visits the tree depth first in pre-order, so matches are collected in display
        // order. An Object[] value tests each element separately; a node equal to two elements is
        // therefore added twice.
        if ( ! skip )
        {
            Object data = getItemValue(path);
            if ( value instanceof Object [] )
            {
                Object [] valuelist = (Object []) value;
                for ( int i = 0; i < valuelist.length; i++ )
                {
                    findOneValue(selectedPaths,path,data,valuelist[i]);
                }
            }
            else
            {
                findOneValue(selectedPaths,path,data,value);
            }
        }

        Object node = path.getLastPathComponent();
        int c = treeModel.getChildCount(node);
        for ( int i = 0; i < c; i++ )
        {
            Object child = treeModel.getChild(node,i);
            TreePath childPath = path.pathByAddingChild(child);
            // Descendants are never skipped; only the root can be excluded.
            findValue(selectedPaths,treeModel,childPath,value,false);
        }
    }

    private void findOneValue(Vector selectedPaths, TreePath path, Object data, Object value)
    {
        // Matching goes through AgConvert.equals rather than Object.equals.
        if ( AgConvert.equals(data,value) )
        {
            selectedPaths.addElement(path);
        }
    }

    private Object getValueOfSelection()
    {
        TreeSelectionModel sm = getSelectionModel();
        if ( sm.isSelectionEmpty() )
        {
            return null;
        }
        else
        {
            // With paths holding values 3 and 7, the result is Object[]{3, 7}, in the order
            // getSelectionPaths returns them; a single path yields the bare value, not a
            // one-element array.
            TreePath [] paths = sm.getSelectionPaths();
            int count = paths.length;
            if ( count == 1 )
            {
                return getItemValue(paths[0]);
            }

            Object [] values = new Object[count];
            for ( int i = 0; i < count; i++ )
            {
                values[i] = getItemValue(paths[i]);
            }
            return values;
        }
    }

    private Object getItemValue(TreePath path)
    {
        Object node = path.getLastPathComponent();
        Object obj;
        // Nodes from a custom TreeModel that are not DefaultMutableTreeNodes are used directly as
        // the user object.
        if ( node instanceof DefaultMutableTreeNode )
        {
            obj = ((DefaultMutableTreeNode)node).getUserObject();
        }
        else
        {
            obj = node;
        }
        return AgoDisplayValue.extractUserData(obj);
    }


    private boolean valueHasChanged(Object oldvalue, Object newvalue)
    {
        // Examples: old {1,2} and new {1,2} give false; new {2,1} gives true because order counts;
        // old "a" and new {"a"} give true because one is an array and the other is not.
        if ( oldvalue == newvalue ) { return false; }

        if ( oldvalue == null || newvalue == null ) { return true; }

        boolean oldisarray = oldvalue instanceof Object [];
        boolean newisarray = newvalue instanceof Object [];
        if ( oldisarray != newisarray ) { return true; }

        if ( oldisarray )
        {
            Object [] oldarray = (Object []) oldvalue;
            Object [] newarray = (Object []) newvalue;
            if ( oldarray.length != newarray.length ) { return true; }

            for ( int i = 0; i < oldarray.length; i++ )
            {
                if ( ! Misc.equals(oldarray[i],newarray[i]) ) { return true; }
            }

            return false;
        }
        else
        {
            return ! Misc.equals(oldvalue,newvalue);
        }
    }



    // Interface to Form Objects Handler

    public void setDisplayExpression(int expNum) { m_displayExp = expNum; }
    public void setValueExpression(int expNum) { m_valueExp = expNum; }
    public void setAutomaticQuery(boolean autoQuery) { m_automaticQuery = autoQuery; }

    /**
     * An expression number of -1 means unset, and the table data store is used only once a display
     * expression has been assigned.
     */
    public boolean usingTableDataStore() { return m_displayExp != -1; }

    /**
     * @sssw.ignore
     */
    public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource, String rowKeyPrefix)
    throws AgoException
    {
        // Without a display expression the tree stays a hand-filled tree and no helper is created.
        if ( m_displayExp == -1 ) { return; }

        m_dataHelper = new AgcData();
        m_dataHelper.setForm(getForm());
        // The display expression always goes to column 0; the value expression, when present, goes
        // to column 1, which reload relies on.
        if ( m_valueExp == -1 )
        {
            m_dataHelper.setExpressionCount(1);
        }
        else
        {
            m_dataHelper.setExpressionCount(2);
            m_dataHelper.setExpression(1,m_valueExp,"val",-1);
        }
        m_dataHelper.setExpression(0,m_displayExp,"disp",-1);

        // Automatic querying is given to the helper only when no explicit query is pending,
        // because a pending query is run below instead.
        if ( m_automaticQuery && m_tdsQuery == null && m_pQuery == null )
        {
            m_dataHelper.setAutomaticQuery(true);
        }

        m_dataHelper.initTableDataStore(topLevel,dataSource,rowKeyPrefix);

        // query() returns early while m_dataHelper is null, so queries stored before this point
        // are executed only here.
        if ( m_tdsQuery != null || m_pQuery != null )
        {
            query();
        }
        else if ( m_automaticQuery )
        {
            reload();
        }
    }

    /**
     * @sssw.ignore
     */
    public void tableDataStoreQuery(String query, String orderby)
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        m_tdsQuery = query;
        // A null orderby keeps the previous ordering, unlike query(query, orderby), which stores
        // null.
        if ( orderby != null )
        {
            m_orderby = orderby;
        }
        query();
    }

    /**
     * @sssw.ignore
     */
    public TableDataStore getTableDataStore()
    {
        // Requires initTableDataStore to have created the helper; before that m_dataHelper is
        // null. The same holds for refreshRows, clearRows and reload.
        return m_dataHelper.getTableDataStore();
    }

    /**
     * @sssw.ignore
     */
    public String getTableDataStoreName() { return getName(); }
    /**
     * @sssw.ignore
     */
    public String getTableDataStoreDatabase() { return getForm().getTableDataStoreDatabase(); }
    /**
     * @sssw.ignore
     */
    public Vector getTableDataStoreChildren() { return null; }
    /**
     * @sssw.ignore
     */
    public void fixupTableDataStoreException(Exception e) {}

    /**
     * @sssw.ignore
     */
    public void disableCloseMessage()
    {
        if ( m_dataHelper != null )
        {
            m_dataHelper.disableCloseMessage();
        }
     }

    /**
     * @sssw.ignore
     */
    public void close()
    {
        if ( m_dataHelper != null )
        {
            m_dataHelper.close();
        }
    }

    /**
     * @sssw.ignore
     */
    public boolean haveRowsChanged() { throw new AgoUnsupportedOperationException(); }
    /**
     * @sssw.ignore
     */
    public void updateRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException, AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException { throw new AgoUnsupportedOperationException(); }

    /**
     * @sssw.ignore
     */
    public void refreshRows()
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        m_dataHelper.refreshRows();
        reload();
    }

    /**
     * @sssw.ignore
     */
    public void clearRows()
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        m_dataHelper.clearRows();
        reload();
    }

    /**
     * @sssw.ignore
     */
    public void query(String query)  throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        query(query, null);
    }

    /**
     * @sssw.ignore
     */
    public void query(String query, String orderby) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        // m_pQuery is kept separate from m_tdsQuery, and query() combines the two through
        // AgoData.combineQuery.
        m_pQuery = query;
        m_orderby = orderby;
        query();
    }


    private void query()
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        // Querying without a display expression is an error (message 11), while querying before
        // initialization is silently deferred.
        if ( m_displayExp == -1 ) { throw new AgoApplicationException(null,FormRsrc.getIC(),11); }
        if ( m_dataHelper == null ) { return; }

        m_dataHelper.tableDataStoreQuery(AgoData.combineQuery(m_tdsQuery,m_pQuery),m_orderby);

        reload();
    }

    private void reload()
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        int value = -1;
        // Column 1 holds the value only when a value expression was configured, matching the
        // expression layout set in initTableDataStore.
        if ( m_valueExp != -1 ) { value = 1; }
        loadFromRowCursor(m_dataHelper,0,value);
    }

    /**
     * @sssw.ignore
     */
    public void loadFromRowCursor(AgiRowCursor rc, int displaycol, int valuecol)
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("-");
        // Rows are read from the copy returned by rc.copy(), not from the cursor that was passed
        // in.
        rc = rc.copy();
        try
        {
            if ( rc.gotoFirst() )
            {
                do
                {
                    String display = AgConvert.toString((rc.getProperty(displaycol)));
                    // A null display becomes "" so every row still gets a node. A value column
                    // equal to the display column adds no AgoDisplayValue wrapper.
                    if ( display == null ) { display = ""; }
                    Object displayValue = display;
                    if ( valuecol != -1 && valuecol != displaycol )
                    {
                        Object value = rc.getProperty(valuecol);
                        displayValue = new AgoDisplayValue(display,value);
                    }
                    DefaultMutableTreeNode n = new DefaultMutableTreeNode(displayValue);
                    root.add(n);
                } while ( rc.gotoNext() );
            }
        }
        catch (AgoTooManyRowsException e) { }

        DefaultTreeModel treeModel = new DefaultTreeModel(root);
        // Replacing the model drops the old selection; it is restored from the value held before.
        Object previousvalue = m_currentvalue;
        setModel(treeModel);

        setSelectionForValue(previousvalue);
    }

    /**
     * The form is looked up once through PvControlHelper and then cached.
     */
    private AgfForm getForm()
    {
        if ( m_form == null )
        {
            m_form = PvControlHelper.findForm(this);
        }
        return m_form;
    }


    // Interface to AgiHelpInfo

    public String getHelpInfo()
    {
        return m_helpString;
    }

    public void setHelpInfo(String helpInfo)
    {
        m_helpString = helpInfo;
    }


    // Data

    private int m_displayExp = -1;
    /**
     * Both expression numbers default to -1 (unset), which usingTableDataStore, query and reload
     * test.
     */
    private int m_valueExp = -1;
    private boolean m_automaticQuery;
    private AgcData m_dataHelper;
    private String m_tdsQuery;
    /**
     * The query passed to query(); it is combined with m_tdsQuery, the one set by
     * tableDataStoreQuery.
     */
    private String m_pQuery;
    private String m_orderby;

    private String m_helpString;
    private Object m_currentvalue;
    private AgfForm m_form;
}
