package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoBandFormatBase;
import com.syrorio.rt.tview.AgoColumnBase;
import com.syrorio.rt.tview.AgoColumnText;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.tview.TView;
import com.syrorio.rt.tview.TViewRow;
import com.syrorio.rt.tview.TViewSelectionIdentifier;
import com.syrorio.rt.tview.TViewSelectionIdentifierColumnar;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgiRowCursorSort;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRowCursor;
import com.syrorio.rt.util.AgoRowCursorStore;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.DataStore;
import com.syrorio.rt.util.TableDataStoreUser;
import com.syrorio.rt.util.UtilStrings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;

/**
* <p>
* This is the base class for Web Client columnar views which is
* derived from a TView.
* </p>
*/


public class AgcView extends TView implements AgiGetNamedSubvalue, AgiControl
{
	/**
	 * The property name for the Selection property
	 */
	public static final String PROPNAME_SELECTION = "Selection";

    protected boolean m_eventsSuspended = false;
    private boolean initted = false;
    private AgfForm m_form = null;
    protected PvControlHelper m_helper = new PvControlHelper(this);
    private boolean m_designmode;
    private AgiRowCursor m_currentselection;

	public AgcView()
	{
		super();
	}

	public AgcView(String strName, int x, int y, int nWidth, int nHeight, DataCursor dc, AgoViewFormat vf)
	{
		this();
		init(strName, x, y, nWidth, nHeight, dc, vf);
	}

	public void init(String strName, int x, int y, int nWidth, int nHeight, DataCursor dc, AgoViewFormat vf)
	{
		init(strName, x, y, nWidth, nHeight, dc, vf, null);
	}

	public void init(String strName, int x, int y, int nWidth, int nHeight, DataCursor dc, AgoViewFormat vf, PvIC ic)
	{
		// View events are dropped while the TView sets itself up, and scrollbars are turned back
		// on only afterwards.
		m_eventsSuspended = true;
		setName(strName);
		init(dc, vf, x, y, nWidth, nHeight, ic);
		m_eventsSuspended = false;
		suppressScrollbars(false);
	}


	public void initView(AgiRowCursor rc, AgoViewFormat vf)
	{
        DataCursor dc = null;
        // A null cursor is refused until one initView call has completed. After that it only
        // reapplies the format: the given one, or the current one when vf is null.
        if(rc == null && !initted)
        {
            // a null cursor is only accepted once the view has been initialized
            throw new AgoApplicationException(null, FormRsrc.getIC(), 23);
        }
        else if(rc instanceof DataCursor)
        {
            dc = (DataCursor)((DataCursor) rc).copy();
			try
			{
				dc.gotoRoot();
			}
			catch(Exception e)
			{
            	throw new AgoApplicationException(e, FormRsrc.getIC(), 24);
			}

        }
        else if (rc instanceof AgiRowCursor)
        {
            rc = rc.copy();

			try
			{
				rc.gotoRoot();
			}
			catch(Exception e)
			{
            	throw new AgoApplicationException(e, FormRsrc.getIC(), 24);
			}

            // TView works on a DataCursor, so the generic cursor is wrapped in a row cursor store.
            dc = new AgoRowCursorStore(rc).getCursor();
        }

       	if(rc == null)
       	{
       		if(vf == null)
       		{
       			// Get the default format
       			vf = getAgoViewFormat();
       		}
       		setAgoViewFormat(vf);
       		return;
       	}

       	// Obtain IC to associate this Control with

		PvIC ic = null;
       	// The IC comes from the owning form when one is found; otherwise null is passed.
       	AgfForm frm = getForm();
       	if(frm != null)
       	{
       		ic = frm.getIC();
       	}

       	initTView(dc, vf, ic);
       	// This is set only after initTView returns, so a failed first call still refuses a null
       	// cursor.
       	initted = true;

		// if it is TableDataStore then register
		// a private listener.  The private listener
		// on the TableDataStore handles scrolling
		// the view for dataChanges/insert etc...

		if(rc instanceof TableDataStoreUser)
		{
			DataStore store = ((TableDataStoreUser) rc).getTableDataStore();

			store.addAgiPrivateListener(m_viewdisplay);
			m_viewdisplay.setFriendDataStore(store);
		}

        // applies "root / first first row / first non empty band to the view"
        scrollHome();
 	}


	private void initTView(DataCursor dc, AgoViewFormat vf, PvIC ic)
	{
       	Rectangle rcT = getBounds();

		// Suppress view events while initializing

		m_eventsSuspended = true;
		init(dc, vf, rcT.x, rcT.y, rcT.width, rcT.height, ic);
		m_eventsSuspended = false;
		suppressScrollbars(false);
	}

	public void initTView(DataCursor dc, AgoViewFormat vf)
	{
		initTView(dc, vf, null);
	}


	public void setRootDataCursor(DataCursor dc)
	{
		super.setRootDataCursor(dc);
	}


	/**
	* Returns the embedded tview object.
	*/
	public TView getTView()
	{
		return this;
	}

	/**
	* Returns the AWT Component UI control.
	*/
	public Component getComponent()
	{
		return this;
	}

	/**
	* Get the AgoFontIdentifier of this control.
	* Use the real Java Font if you need to.<ul>
	* <li><code>getFont()
	* <li><code>setFont()
	* </ul>
	*/
	public AgoFontIdentifier getFontIdentifier()
	{
		return m_helper.getFontIdentifier();
	}

	/**
	* Set the AgoFontIdentifier of this control.<ul>
	* <li><code>getFont()
	* <li><code>setFont()
	* </ul>
	*/
	public void setFontIdentifier(AgoFontIdentifier fid)
	{
		m_helper.setFontIdentifier(fid);
	}

	/**
	* Get the backgroundColor of the control.
	*
	* @return Color The background color of this control.
	* @see setBackgroundColor
	*/
	public Color getBackgroundColor()
	{
		return getBackground();
	}

	/**
	* Set the background color of this control.
	*
	* @param aColor the new background color.
	* @see getBackgroundColor
	*/
	public void setBackgroundColor(Color aColor)
	{
		setBackground(aColor);
	}

	/**
	* Change the size and position of this control.
	*
	* @param newRect x, y, width and height
	* @see setBounds
	*/
	public void setBounds(int[] newRect)
	{
		if (null==newRect)
		{
			return;
		}
		// Anything other than exactly x, y, width and height is ignored without error.
		if (4!=newRect.length)
		{
			return;
		}

		setBounds(newRect[0],newRect[1],newRect[2],newRect[3]);
	}

    /**
     * Design time.
     * Get the design time mode of this control.
     */
    public boolean getDesignMode()
    {
        return m_designmode;
    }

    /**
     * Design time.
     * Set or remove design time mode for this control.
     */
    public void setDesignMode(boolean bValue)
    {
        m_designmode = bValue;
    }


    /**
     * Returns the minimum size this control can be in terms of
     * width and height before (if necessary) it changes its
     * appearance to accommodate a smaller size.
     */
    public Dimension getMinimumSize()
	{
		// Both dimensions are -1.
		return new Dimension(-1,-1);
	}

    public String getHelpInfo()
    {
        return AtHelper.getHelpInfo(this);
    }

    public void setHelpInfo(String helpInfo)
    {
        AtHelper.setHelpInfo(this, helpInfo);
    }

	public void start() { }
	public void stop() { }
	public void close() { }

	public void setVisible(boolean b)
	{
		// Suppress view events while changing visibility
		m_eventsSuspended = true;
		super.setVisible(b);
		m_eventsSuspended = false;
	}

	/**
	 * Sets the root of the view.
	 */
	public void setRootRowCursor(AgiRowCursor rootrc) {
		setRootDataCursor(new AgoRowCursorStore(rootrc).getCursor());
	}

	/**
	 * Returns the root of the view - this is all the data
	 * represented by the view.
	 */
	public AgiRowCursor getRootRowCursor() {
		return getRootDataCursor();
	}

	/**
	 * Returns the current selected cursor.
     * This method uses 'dataCursor()'
	 */
	public AgiRowCursor getSelectedRowCursor() {
		return dataCursor();
	}

	/**
	 * Returns the top of the view.
	 */
	public AgiRowCursor getTopRowCursor() {
		TViewRow tvr = getFirstVisibleRow();
		DataCursor dc = null;

		// This is null when no row is visible.
		if(tvr != null)
			dc = tvr.dataCursor();

		return dc;
	}

	/**
	 * Returns an enumeration of all selected items
	 */
	public AgoRowEnumerator getRowSelection()
	{
		return new AgoRowEnumerator(m_viewdisplay);
	}

	/**
	 * A null cursor, or any type other than these two, throws error 10.
	 */
	private DataCursor getDataCursor(AgiRowCursor rc) {
		DataCursor dc = null;

		if(rc instanceof DataCursor) {
			dc = (DataCursor) rc;
		} else if(rc instanceof AgoRowCursor) {
			AgoRowCursor ao = (AgoRowCursor) rc;
			dc = ao.getCursor();
		} else {
			throw new AgoApplicationException(null, FormRsrc.getIC(), 10);
		}

		return dc;
	}


	/**
	 * Sets the current selection to the specified row.
	 */
	public void setSelection(AgiRowCursor selection) {
		DataCursor dc = null;
		dc = getDataCursor(selection);
		try {
			// A setCaret failure goes to Assert.exception. The thrown error 10 carries no cause.
			setCaret(dc);
			fireSelectionChange(2);
		} catch(Exception e) {
			Assert.exception(e, "TView setCaret failed.");
			throw new AgoApplicationException(null, FormRsrc.getIC(), 10);
		}
	}

	/**
	 * Returns the bandname if the AgiRowCursor represents a row.
	 * Otherwise returns null.
	 */
	public String getCursorBandName(AgiRowCursor selection) {
		DataCursor dc = null;
		Object bandname = null;
		dc = getDataCursor(selection);
		// A missing or non-String band name gives null.
		bandname = dc.getProperty("[Bandname]");
		if (bandname instanceof String)
		{
			return (String)bandname;
		}else
		{
			return null;
		}
	}

	/**
	 * Expands the specified node.
	 */
	public void expandNode(AgiRowCursor selection) {
		DataCursor dc = null;
		dc = getDataCursor(selection);
		try {
			expand(dc);
		} catch(Exception e) {
			Assert.exception(e, "TView expand failed.");
			throw new AgoApplicationException(null, FormRsrc.getIC(), 10);
		}

	}

	/**
	 * Collapses the specified node.
	 */
	public void collapseNode(AgiRowCursor selection) throws AgoException{
		DataCursor dc = null;
		dc = getDataCursor(selection);
		try {
			collapse(dc);
		} catch(Exception e) {
			Assert.exception(e, "TView collapse failed.");
			throw new AgoApplicationException(null, FormRsrc.getIC(), 10);
		}
	}

	/**
   	 * Determine the current selected column.
     *
     * This method returns -1 if the current selection is not columnar.
     *
     * @return int index to the column selected.
     */
    public int getSelectedColumnIndex()
    {
    	TViewSelectionIdentifier selectionId = selection();
    	if (null != selectionId && selectionId instanceof TViewSelectionIdentifierColumnar)
    	{
    		// Only a columnar selection has a column. Any other selection, or none, gives -1.
    		return ((TViewSelectionIdentifierColumnar) selectionId).firstSelectedCell();
    	}else
    	{
    		return -1;
    	}
    }

	/**
	 * Returns the value of the specified substitution (String), if it can be found.
	 * This is the value in the specified column the current selected row.
	 * If the column cant be found or there is no current selection, null is returned.
	*/
	public Object getNamedSubvalue(String sName)
	{
		return getColumnValue(sName);
	}

	/*
	 * Returns the value of the specified column name
	 */
    public Object getColumnValue(String columnName)
    {
    	Object value = null;
    	String bandName = null;

        // Get column's properties and values
     	DataCursor rc = dataCursor();

     	if (rc == null)
        {
        	return null;
        }
     	// columnName must hold at least one dot, or substring(0, -1) throws. For
     	// "Orders.Lines.Qty", lastDot is 12, the property is "Qty", str is "Orders.Lines" and the
     	// band is "Lines". For "Lines.Qty", bandNameDot is -1 and the band is "Lines".
     	int lastDot = columnName.lastIndexOf('.');
     	String propertyName = columnName.substring(lastDot + 1);

		String str = columnName.substring(0, lastDot);
     	int bandNameDot = str.lastIndexOf('.');
     	bandName = columnName.substring(bandNameDot + 1, lastDot);

		// This climbs from the selected row through its parents until a row's band matches. It
		// yields null when a row has no band name or the top is reached without a match.
		while (true) {

    		// See what band we're in; do properties match?
    		String rcBandName = (String)rc.getProperty("[Bandname]");

    		if (rcBandName == null)
    			break;

    		if (rcBandName.equals(bandName))
    		{
    			value = rc.getProperty(propertyName);
    			break;
    		}

    		if (!rc.gotoParent())
    			break;
    	}

    	return value;
    }

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		m_helper.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		m_helper.removePropertyChangeListener(pcl);
	}

	protected void fireSelectionChange(int how) {
		AgiRowCursor rc = getSelectedRowCursor();

		// Both null, or the same object, is no change. Otherwise equals() decides, so a listener
		// hears only real changes, with the old and new cursors.
		if(m_currentselection == rc)
			return;

		if(rc != null && m_currentselection != null) {
			if(rc.equals(m_currentselection))
				return;
		}

		AgiRowCursor oldselection = m_currentselection;
		m_currentselection = rc;
		m_helper.firePropertyChangeEvent(
			PROPNAME_SELECTION, oldselection, m_currentselection, how);
	}

	protected void fireAgiViewEvent(int what, int column, Object val)
	{
		// While suspended, even the superclass handling is skipped. Only event 1 is also reported
		// as a selection change.
		if (m_eventsSuspended)
		{
			return;
		}
		super.fireAgiViewEvent(what, column, val);
		if(what == 1) {
			fireSelectionChange(1);
		}
	}

    public void clearSelection()
    {
        if(m_viewdisplay != null)
            m_viewdisplay.clearSelection();
    }

    public void removeSelection(TViewSelectionIdentifier selectID)
    {
        if(m_viewdisplay != null)
            m_viewdisplay.removeSelection(selectID);
    }

	public void setMultiSelectType(int iValue)
	{
		super.setMultiSelect(iValue);
	}

	public int getMultiSelectType()
	{
		return super.getMultiSelect();
	}

	public void sort(int column, boolean ascending) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
		sort(null, new int[] {column}, new boolean[] {ascending});
	}

	public void sort(String name, int[] columns, boolean[] ascendings) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
      	DataCursor dc = getRootDataCursor();

      	if(dc == null) {
			throw new AgoApplicationException(null, UtilStrings.getIC(), 59, null, null);
      	}

	    AgoViewFormat vf = getAgoViewFormat();
	    int count = vf.getBandCount();
	    AgoBandFormatBase bf = null;
	    AgoBandFormat bandformat = null;

	    // A named band must exist in the format; with no name the first band is used. An empty
	    // format or an unknown name gives error 60.
	    if(name != null) {
		    for(int i = 0; i < count; i++) {
			    bf = vf.getBandFormat(i);

			    if(name.equals(bf.getName())) {
	    			break;
	    		}

	    		bf = null;
	    	}
	    } else if(count > 0) {
	    	bf = vf.getBandFormat(0);
	    }

	    if(bf == null || !(bf instanceof AgoBandFormat)) {
			throw new AgoApplicationException(null, UtilStrings.getIC(), 60, null, null);
	    }

	    bandformat = (AgoBandFormat) bf;
	    String[] pnames = null;
	    // Each index must name an AgoColumnText with a property name, otherwise error 27 reports
	    // the index. With null columns, pnames stays null and is passed on as is.
	    if(columns != null) {
	    	pnames = new String[columns.length];
	    	for(int i = 0; i < columns.length; i++) {
		    	AgoColumnBase cb = bandformat.getColumnFormat(columns[i]);

		    	if(!(cb instanceof AgoColumnText)) {
					throw new AgoApplicationException(null, FormRsrc.getIC(), 27, Integer.toString(columns[i]), null);
		    	}

		    	AgoColumnText ct = (AgoColumnText) cb;
	    		String pname = ct.getPropertyName();

	    		if(pname == null) {
					throw new AgoApplicationException(null, FormRsrc.getIC(), 27, Integer.toString(columns[i]), null);
	    		}

	    		pnames[i] = pname;
	    	}
	    }

	    DataStore store = dc.getStore();

	    if(!(store instanceof AgoRowCursorStore)) {
			throw new AgoApplicationException(null, UtilStrings.getIC(), 59, null, null);
	    }

	    // walk down the chain of row cursor stores until a sortable source is found

	    for(;;) {
	      	AgiRowCursor rc = ((AgoRowCursorStore) store).getSource();

	      	if(rc instanceof AgiRowCursorSort) {
	    		((AgiRowCursorSort) rc).rowCursorSort(name, pnames, ascendings);
	    		return;
	      	} else if(rc instanceof AgoRowCursor) {
	      		store = ((AgoRowCursor) rc).getCursor().getStore();

	      		if(!(store instanceof AgoRowCursorStore)) {
	    			throw new AgoApplicationException(null, UtilStrings.getIC(), 59, null, null);
	      		}
			} else {
    			throw new AgoApplicationException(null, UtilStrings.getIC(), 59, null, null);
			}
		}
	}

	/**
	 * Returns the form owning the view.
	 */
	private AgfForm getForm() {
		// Only a found form is cached, so a null result is looked up again on the next call.
		if (m_form == null) {
			m_form = m_helper.findForm();
		}
		return m_form;
	}
}
