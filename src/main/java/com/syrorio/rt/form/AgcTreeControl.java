package com.syrorio.rt.form;

import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoColumnHierarchy;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.tview.TViewSelectionIdentifier;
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
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;
import com.syrorio.rt.util.TreeDataStore;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.util.Vector;

public class AgcTreeControl extends AgcView implements TableDataStoreUser, AgiRowSetManager, AgiHelpInfo,
		AgiDisableCloseMessage {
	public AgcTreeControl() {
		// With no font given, the default font is used, with 12 pixels of indent per level.
		this(null, 12, false);
	}

	AgcTreeControl(AgoFontIdentifier font, int indent, boolean inComboBox) {
		super();
		if (font != null) {
			m_fontIdentifier = font;
		} else if (m_fontIdentifier == null) {
			m_fontIdentifier = GC.getDefaultFontIdentifier();
		}
		setTransparent(false);
		setSearchable(true);
		m_tviewFormat = new AgoViewFormat();
		m_tviewFormat.setShowInitialSelection(false);
		if (inComboBox) {
			// In a combo box the caret follows the mouse hover.
			m_tviewFormat.setHoverCaretChange(true);
		}
		// ---- Add the four bands.
		String[] bandnames = { DEFAULTBAND, BOLDBAND, ITALICBAND, BOLDITALICBAND };
		for (int i = 0; i < bandnames.length; i++) {
			AgoBandFormat bandformat = new AgoBandFormat();
			bandformat.setName(bandnames[i]);
			bandformat.setTransparent(true);

			AgoColumnHierarchy cf = new AgoColumnHierarchy();
			cf.setFontIdentifier(m_fontIdentifier);
			cf.setPropertyName("Name");
			cf.setImageName("Image");
			cf.setImageWidth(0);
			cf.setImageHeight(0);
			cf.setIndentPixels(indent);
			cf.setAdjustWidthForContent(true);
			bandformat.appendColumnFormat(cf);
			m_tviewFormat.appendBandFormat(bandformat);
		}

		// The expanded state of each node is kept in this property.
		m_tviewFormat.setExpandedPropertyName(EXPANDED_PROP);
		// Each band has one hierarchy column, and methods such as setForeground and
		// setFontIdentifier rely on it sitting at column 0.
		m_tviewFormat.setResizable(false);
		setFontStyleFormats();

		suppressScrollbars(false);

		DataCursor cursor = createDataStore();

		// In a combo box the view starts without a data cursor; prepopup() binds it.
		if (inComboBox) {
			// Set the data store later, in prepopup().
			init(null, m_tviewFormat, 0, 0, 100, 100);
		} else {
			init(cursor, m_tviewFormat, 0, 0, 100, 100);
		}
		// The view is bound to the tree data store only outside a combo box. Until prepopup()
		// runs, selection is kept in m_selectedCursor and expansion in EXPANDED_PROP on the nodes.
		m_tviewInitialized = !inComboBox;
	}

	void prepopup() {
		if (!m_tviewInitialized) {
			// Runs once, on the first popup. It binds the view to the data store and moves any
			// selection made while unbound onto the view's caret.
			super.setRootDataCursor(m_dataStore.getCursor());
			if (m_selectedCursor != null) {
				super.setCaret(m_selectedCursor);
			} else {
				super.clearSelection();
			}
			m_tviewInitialized = true;
		}
	}

	public Dimension getPreferredSize() {
		// A width of -1 leaves the width to the layout. Only the height, a third of the screen at
		// most, is given.
		if (!m_tviewInitialized) {
			// Can't get the optimal when the tview isn't initialized, so
			// just return something to get us past the constructor.
			return new Dimension(-1, GC.screenSize().height / 3);
		} else {
			return new Dimension(-1, super.optimalHeight(GC.screenSize().height / 3));
		}
	}

	private DataCursor createDataStore() {
		m_dataStore = new TreeDataStore(null);
		return m_dataStore.getCursor();
	}

	// ---- Tree controls operate a bit differently than listboxes
	public AgoTreeControlNode add(AgoTreeControlNode relative, int relationship, String text) {
		return add(relative, relationship, text, null, null);
	}

	public AgoTreeControlNode add(AgoTreeControlNode relative, int relationship, String text, Object userData,
			Image image) {
		AgoTreeControlNode result = addInternal(relative, relationship, text, userData, image);
		return result;
	}

	AgoTreeControlNode addInternal(AgoTreeControlNode relative, int relationship, String text, Object userData,
			Image image) {
		if (text == null) {
			return null;
		}
		// Inserting through the cursor would otherwise raise view events while the node is half
		// built. The finally block clears the flag on every return path, including the early null
		// returns.
		m_eventsSuspended = true;
		try {
			try {
				DataCursor newCursor;
				if (relative == null) {
					newCursor = m_dataStore.getCursor();
					// With no relative node the new node always becomes a child of the store's
					// root, whatever relationship was passed.
					relationship = AgcTreeControl.CHILD;
				} else {
					newCursor = relative.getCursor().copyCursor();
				}
				switch (relationship) {
				case AgcTreeControl.CHILD:
					newCursor.appendChild();
					break;
				case AgcTreeControl.NEXT:
					newCursor.insertAfter();
					break;
				case AgcTreeControl.PREVIOUS:
					newCursor.insertBefore();
					break;
				case AgcTreeControl.LAST:
					// gotoLast moves the copied cursor to the last sibling. If it fails there is
					// nothing to insert after, so no node is added.
					if (!newCursor.gotoLast()) {
						// ---- Can't insert after something that doesn't
						// exist.
						return null;
					}
					newCursor.insertAfter();
					break;
				default:
					return null;
				}
				AgoTreeControlNode newNode = new AgoTreeControlNode(newCursor);
				newCursor.setProperty("Name", text);
				if (userData != null) {
					newCursor.setProperty("Identifier", userData);
				}
				if (image != null) {
					newCursor.setProperty("Image", image);
				}
				// ---- Select a newly added node whose value equals the
				// current value.
				if (!m_ignoreDataEvents && Misc.equals(m_currentvalue, getNodeValue(newNode))) {
					setSelectedNode(newNode);
				}
				return newNode;
			} // try
			catch (AgoException e) {
				// ---- Not expected for a cursor on the tree data store.
				Assert.condition("Should never get here!");
				return null;
			}
		} finally {
			m_eventsSuspended = false;
		}
	}

	public void remove(AgoTreeControlNode node) {
		m_eventsSuspended = true;
		node.getCursor().delete();
		m_eventsSuspended = false;
	}

	public void removeAll() {
		m_eventsSuspended = true;
		// Replacing the store drops every node. The view is rebound only when it is already bound;
		// otherwise prepopup() does it.
		DataCursor cursor = createDataStore();
		if (m_tviewInitialized) {
			super.setRootDataCursor(cursor);
		} else {
			m_selectedCursor = null;
		}
		m_eventsSuspended = false;
	}

	public AgoTreeControlNode getRootNode() {
		DataCursor cursor = m_dataStore.getCursor();
		// The store cursor starts at the root. Its first child is the first top-level node, or
		// null when the tree is empty.
		if (!cursor.gotoChildNT()) {
			return null;
		}
		return new AgoTreeControlNode(cursor);
	}

	public AgoTreeControlNode getSelectedNode() {
		if (!m_tviewInitialized) {
			if (m_selectedCursor != null) {
				return new AgoTreeControlNode(m_selectedCursor);
			}
			return null;
		}
		TViewSelectionIdentifier sel = selection();
		if (sel == null) {
			return null;
		}
		return new AgoTreeControlNode(sel.getDataCursor());
	}

	public void setSelectedNode(AgoTreeControlNode node) {
		_setSelectedNode(node, 2);
		// A programmatic selection fires a value change, not a selection
		// change.
		fireValueChange(getCurrentNodeValue(), 2);
	}

	public AgoNodeEnumerator getNodeSelection() {
		return new AgoNodeEnumerator(m_viewdisplay);
	}

	public void setNodeSelection(Vector nodes, boolean generateEvents) throws AgoException {
		if (nodes == null) {
			return;
		}
		int count = nodes.size();
		if (count == 0) {
			return;
		}
		// Several nodes can be selected only when bit 1 of the multi-select type is set.
		if (count > 1 && !((getMultiSelectType() & 1) != 0)) {
			throw new AgoException(FormRsrc.getIC(), 28);
		}

		for (int i = 0; i < count; i++) {
			AgoTreeControlNode treeNode = (AgoTreeControlNode) nodes.elementAt(i);
			if (generateEvents) {
				// With events on, each node also fires a value change. Without them only the caret
				// moves.
				setSelectedNode(treeNode);
			} else {
				_setSelectedNode(treeNode, 2);
			}
		}
	}

	public void expandNode(AgoTreeControlNode node) {
		if (!m_tviewInitialized) {
			// While the view is unbound, expansion is written straight into the property the view
			// format reads (setExpandedPropertyName).
			node.getCursor().setProperty(EXPANDED_PROP, Boolean.TRUE);
		} else {
			super.expand(node.getCursor());
		}
	}

	public void collapseNode(AgoTreeControlNode node) {
		if (!m_tviewInitialized) {
			node.getCursor().setProperty(EXPANDED_PROP, Boolean.FALSE);
		} else {
			super.collapse(node.getCursor());
		}
	}

	public AgoTreeControlNode findNode(String text, Object userData, boolean recurse) {
		return findNode(getRootNode(), text, userData, recurse);
	}

	private AgoTreeControlNode findNode(AgoTreeControlNode startNode, String text, Object userData, boolean recurse) {
		for (AgoTreeControlNode n = startNode; n != null; n = n.getNextNode()) {
			if ((userData == null || userData.equals(n.getUserData()))
					&& (text == null || text.equals(n.getText()))) {
				return n;
			}
			if (recurse) {
				AgoTreeControlNode child = n.getChildNode();
				if (child != null) {
					AgoTreeControlNode result = findNode(child, text, userData, true);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return null;
	}

	// ---- end of tree control specific methods.

	public void setFont(Font f) {
		// ---- Wrap the AWT font in a font identifier for the view format.
		setFontIdentifier(new AgoFontIdentifier(f));
	}

	public void setFontIdentifier(AgoFontIdentifier fontidentifier) {
		m_fontIdentifier = fontidentifier;
		if (m_tviewFormat != null) {
			// Only the default band (index 0) takes the font as given. The bold, italic and
			// bold-italic bands get styled clones from setFontStyleFormats.
			AgoBandFormat bandformat = (AgoBandFormat) m_tviewFormat.getBandFormat(0);
			AgoColumnHierarchy columnformat = (AgoColumnHierarchy) bandformat.getColumnFormat(0);
			columnformat.setFontIdentifier(m_fontIdentifier);
			setFontStyleFormats();
			super.reformat();
		}
	}

	public Font getFont() {
		AgoFontIdentifier fontid = getFontIdentifier();
		if (fontid != null) {
			return GC.getFontManager().create(fontid);
		} else {
			return super.getFont();
		}
	}

	public AgoFontIdentifier getFontIdentifier() {
		return m_fontIdentifier;
	}

	private void setFontStyleFormats() {
		// Each style works on a clone so that m_fontIdentifier, used by the default band, keeps
		// its own style.
		AgoFontIdentifier font = (AgoFontIdentifier) m_fontIdentifier.clone();
		font.setStyle(Font.BOLD);
		AgoBandFormat bandformat = (AgoBandFormat) m_tviewFormat.getBandFormat(BOLDBAND);
		AgoColumnHierarchy columnformat = (AgoColumnHierarchy) bandformat.getColumnFormat(0);
		columnformat.setFontIdentifier(font);

		font = (AgoFontIdentifier) m_fontIdentifier.clone();
		font.setStyle(Font.ITALIC);
		bandformat = (AgoBandFormat) m_tviewFormat.getBandFormat(ITALICBAND);
		columnformat = (AgoColumnHierarchy) bandformat.getColumnFormat(0);
		columnformat.setFontIdentifier(font);

		font = (AgoFontIdentifier) m_fontIdentifier.clone();
		font.setStyle(Font.BOLD | Font.ITALIC);
		bandformat = (AgoBandFormat) m_tviewFormat.getBandFormat(BOLDITALICBAND);
		columnformat = (AgoColumnHierarchy) bandformat.getColumnFormat(0);
		columnformat.setFontIdentifier(font);
	}

	public DataCursor dataCursor() {
		if (!m_tviewInitialized) {
			if (m_selectedCursor != null) {
				return m_selectedCursor;
			}
			DataCursor c = m_dataStore.getCursor();
			if (c.gotoChildNT()) {
				return c;
			}
			return null;
		}
		return super.dataCursor();
	}

	public AgoTreeControlNode dataCursorToTreeNode(DataCursor cursor) {
		return new AgoTreeControlNode(cursor);
	}

	public void setForeground(Color color) {
		if (m_tviewFormat != null) {
			int bandNum = m_tviewFormat.getBandCount();
			for (int i = 0; i < bandNum; i++) {
				AgoBandFormat bf = (AgoBandFormat) m_tviewFormat.getBandFormat(i);
				if (bf != null) {
					AgoColumnHierarchy cf = (AgoColumnHierarchy) bf.getColumnFormat(0);
					if (cf != null) {
						cf.setColor(color);
					}
				}
			}
			// ---- Reset the format so the change is shown.
			setAgoViewFormat(m_tviewFormat);
		}
	}

	public void setBackground(Color color) {
		if (m_tviewFormat != null) {
			m_tviewFormat.setBackgroundColor(color);
			// ---- Reset the format so the change is shown.
			setAgoViewFormat(m_tviewFormat);
		}
	}

	public Color getForeground() {
		Color textColor = null;
		if (m_tviewFormat != null) {
			AgoBandFormat bf = (AgoBandFormat) m_tviewFormat.getBandFormat(0);
			if (bf != null) {
				AgoColumnHierarchy cf = (AgoColumnHierarchy) bf.getColumnFormat(0);
				if (cf != null) {
					textColor = cf.getColor();
				}
			}
		}
		return textColor;
	}

	/***************************************************************************
	 * Moves and resizes the control, then revalidates its component.
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param width
	 *            width
	 * @param height
	 *            height
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		getComponent().validate();
	}

	/***************************************************************************
	 * Resizes the control, then revalidates its component.
	 * 
	 * @param width
	 *            Width of new size.
	 * @param height
	 *            Height of new size.
	 */
	public void setSize(int width, int height) {
		super.setSize(width, height);
		getComponent().validate();
	}

	public Object getValue() {
		return m_currentvalue;
	}

	private Object getCurrentNodeValue() {
		return getNodeValue(getSelectedNode());
	}

	private Object getNodeValue(AgoTreeControlNode node) {
		if (node == null) {
			return null;
		}
		// ---- Prefer the User Data over the text.
		Object v = node.getUserData();
		if (v == null) {
			v = node.getText();
		}
		return v;
	}

	public void setValue(Object value) {
		_setValue(value, 2);
	}

	private void _setValue(Object value, int changeSource) {
		AgoTreeControlNode node = null;
		if (value != null) {
			// ---- Search the nodes for the same value. A User Data match
			// wins; otherwise the last node with matching text is used.
			// The walk stops on reaching the parent of the root node.

			node = getRootNode();
			// A User Data match stops the walk at once. A text match is only remembered, and each
			// later text match replaces it, so the last one wins.
			AgoTreeControlNode textNode = null;
			AgoTreeControlNode root = null;

			if (node != null) {
				// This is the parent of the first top-level node. The upward climb ends when it
				// reaches that node, so the walk never leaves the loaded tree.
				root = node.getParentNode();
			}

			while (node != null) {
				Object o = node.getUserData();
				if (o != null && AgConvert.equals(value, o)) {
					break;
				}
				o = node.getText();
				if (o != null && AgConvert.equals(o, value)) {
					textNode = node;
				}
				// ---- Not found ... move on to the next: child to ...sibling
				// to ...parent to ...aunt/uncle and repeat process.
				AgoTreeControlNode next;
				next = node.getChildNode();
				if (next == null) {
					next = node.getNextNode();
				}
				if (next == null) {
					AgoTreeControlNode p = node;
					while (next == null) {
						next = p.getParentNode();
						p = next;
						if (next == null || next.equals(root)) {
							next = null;
							break;
						}
						if (next != null) {
							next = next.getNextNode();
						}
					}
				}
				node = next;
			}
			// No User Data match, so fall back to the last text match. This may be null, which
			// clears the selection.
			if (node == null) {
				node = textNode;
			}
		}
		// A null value clears the selection and still reports the null value.
		_setSelectedNode(node, changeSource);
		fireValueChange(value, changeSource);
	}

	void _setSelectedNode(AgoTreeControlNode node, int changeSource) {
		// ---- Suppress the events raised while the selection changes, so
		// ---- that handlers can't reenter this method.
		m_eventsSuspended = true;

		if (node != null) {
			if (!m_tviewInitialized) {
				m_selectedCursor = node.getCursor();
			} else {
				super.setCaret(node.getCursor());
			}
		} else {
			if (!m_tviewInitialized) {
				m_selectedCursor = null;
			} else {
				clearSelection();
			}
		}

		m_eventsSuspended = false;
	}

	protected void fireAgiViewEvent(int eventid, int modifiers, Object argument) {
		if (m_eventsSuspended) {
			return;
		}
		// Listeners always receive the selected tree node, whatever argument the caller passed.
		argument = getSelectedNode();
		super.fireAgiViewEvent(eventid, modifiers, argument);
		// Event id 1 is a double click. It is followed here by a value change because no selection
		// change comes before it.
		if (eventid == 1) {
			// ---- Double click doesn't get a Selection change before it.
			fireValueChange(getCurrentNodeValue(), 1);
		}
	}

	public boolean firePrivateEvent(int eventid, Object argument) {
		if (eventid == 12) {
			// ---- Pass the selected tree node as the argument.
			argument = getSelectedNode();
		}
		return super.firePrivateEvent(eventid, argument);
	}

	/**
	 * Selection changes reach listeners only as value changes, from setSelectedNode, _setValue and
	 * the double click path.
	 */
	protected void fireSelectionChange(int changeSource) {
		// Intentionally empty: selection changes are reported as value changes.
	}

	protected void fireValueChange(Object newvalue, int changeSource) {
		getSelectedNode();
		// A property change is fired only when the value really differs, so repeated selection of
		// the same value is silent.
		if (!Misc.equals(m_currentvalue, newvalue)) {
			Object oldvalue = m_currentvalue;
			m_currentvalue = newvalue;
			m_helper.firePropertyChangeEvent(PROPNAME_VALUE, oldvalue, m_currentvalue, changeSource);
		}
	}

	public void setDisplayExpression(int expNum) {
		m_displayExp = expNum;
	}

	public void setValueExpression(int expNum) {
		m_valueExp = expNum;
	}

	public void setAutomaticQuery(boolean autoQuery) {
		m_automaticQuery = autoQuery;
	}

	// ---------------------------------------------
	// TableDataStoreUser implementation
	// ---------------------------------------------
	public boolean usingTableDataStore() {
		// A display expression of -1 means the control is not bound to a table data store.
		return m_displayExp != -1;
	}

	public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource, String rowKeyPrefix)
			throws AgoException {
		// Without a display expression no data helper is created. Later query calls then throw,
		// and the calls that use m_dataHelper need it to exist.
		if (m_displayExp == -1) {
			return; // not using database (yet)
		}
		m_dataHelper = new AgcData();
		m_dataHelper.setForm(getForm());

		// ---- Set up the display expression and, if given, the value
		// ---- expression.
		if (m_valueExp == -1) {
			// ---- The value can come from the display
			m_dataHelper.setExpressionCount(1);
		} else {
			m_dataHelper.setExpressionCount(2);
			m_dataHelper.setExpression(1, m_valueExp, "val", -1);
		}
		m_dataHelper.setExpression(0, m_displayExp, "disp", -1);
		// An automatic query runs only when no explicit query has been given. Otherwise the stored
		// query is run below instead.
		if (m_automaticQuery && m_tdsQuery == null && m_pQuery == null) {
			m_dataHelper.setAutomaticQuery(true);
		}
		m_dataHelper.initTableDataStore(topLevel, dataSource, rowKeyPrefix);
		if (m_tdsQuery == null && m_pQuery == null) {
			if (m_automaticQuery) {
				reload(2);
			}
		} else {
			query(2);
		}
	}

	public void tableDataStoreQuery(String query, String orderby) throws AgoSecurityException,
			AgoTransientSystemException, AgoUnrecoverableSystemException {
		m_tdsQuery = query;
		// A null orderby keeps the previous ordering here. query(String, String) instead
		// overwrites it, even with null.
		if (orderby != null) {
			m_orderby = orderby;
		}
		query(2);
	}

	public TableDataStore getTableDataStore() {
		return m_dataHelper.getTableDataStore();
	}

	public String getTableDataStoreName() {
		return getName();
	}

	public String getTableDataStoreDatabase() {
		// ---- Use the form's database:
		return getForm().getTableDataStoreDatabase();
	}

	public Vector getTableDataStoreChildren() {
		return null;
	}

	public void fixupTableDataStoreException(Exception e) {
		// ---- Do nothing.
	}

	public void disableCloseMessage() {
		if (m_dataHelper != null) {
			m_dataHelper.disableCloseMessage();
		}
	}

	public void close() {
		if (m_dataHelper != null) {
			m_dataHelper.close();
		}
	}

	/**
	 * AgcTreeControl doesn't support change management.
	 */
	public boolean haveRowsChanged() {
		throw new AgoUnsupportedOperationException();
	}

	/**
	 * AgcTreeControl doesn't support updating.
	 */
	public void updateRows() throws AgoSecurityException, AgoTransientSystemException,
			AgoUnrecoverableSystemException, AgoInvalidDataException, AgoMissingDataException,
			AgoDataConcurrencyException {
		throw new AgoUnsupportedOperationException();
	}

	/**
	 * AgcTreeControl refreshRows refreshes the data and reloads the tree.
	 */
	public void refreshRows() throws AgoSecurityException, AgoTransientSystemException,
			AgoUnrecoverableSystemException {
		m_dataHelper.refreshRows();
		reload(2);
	}

	/**
	 * AgcTreeControl clearRows clears the data and reloads the tree.
	 */

	public void clearRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
		m_dataHelper.clearRows();
		reload(2);
	}

	public void query(String query, String orderBy) throws AgoSecurityException, AgoTransientSystemException,
			AgoUnrecoverableSystemException {
		m_pQuery = query;
		m_orderby = orderBy;
		query(2);
	}

	public void query(String query) throws AgoSecurityException, AgoTransientSystemException,
			AgoUnrecoverableSystemException {
		query(query, null);
	}

	private void query(int changeSource) throws AgoSecurityException, AgoTransientSystemException,
			AgoUnrecoverableSystemException {
		if (m_displayExp == -1) {
			throw new AgoApplicationException(null, FormRsrc.getIC(), 11);
		}
		// Before initTableDataStore has run, the query strings are only stored. They are applied
		// when initTableDataStore calls query(2).
		if (m_dataHelper != null) {
			// The table-data-store query and the programmatic query are combined into one query.
			m_dataHelper.tableDataStoreQuery(AgoData.combineQuery(m_tdsQuery, m_pQuery), m_orderby);
			reload(changeSource);
		}
	}

	public void loadFromRowCursor(AgiRowCursor rc, int displaycol, int valuecol) throws AgoSecurityException,
			AgoTransientSystemException, AgoUnrecoverableSystemException {
		loadFromRowCursor(rc, displaycol, valuecol, 2);
	}

	private void reload(int changeSource) throws AgoSecurityException, AgoTransientSystemException,
			AgoUnrecoverableSystemException {
		// ---- Get the value data from the first expression unless we have
		// a second expression.
		int value = -1;
		// Without a value expression, -1 makes each row's value equal its display text.
		if (m_valueExp != -1) {
			value = 1;
		}
		loadFromRowCursor(m_dataHelper, 0, value, changeSource);
	}

	private void loadFromRowCursor(AgiRowCursor rc, int displaycol, int valuecol, int source)
			throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
		// Both flags stay set for the whole rebuild, so the inserts neither fire view events nor
		// select matching nodes one by one.
		m_eventsSuspended = true;
		ignoreDataEvents(true);
		// ---- Save the value before rebuilding the data, so that it can be
		// reselected afterwards.
		Object lastValue = getValue();
		// A fresh store replaces the old one. Nodes obtained earlier still point into the old
		// store.
		DataCursor cursor = createDataStore();

		// ---- Copy the row cursor because we're going to move it around,
		// so as not to disturb the passed cursor.
		rc = rc.copy();
		// ---- Walk all the rows, and catch the too-many-rows exception.
		// Not every RowCursor throws the Too-many-rows exception.
		try {
			if (rc.gotoFirst()) {
				int i = 0;
				do {
					Object displayValue = rc.getProperty(displaycol);
					String display = AgConvert.toString(displayValue);
					// A null display becomes "" so the row is still added; addInternal adds
					// nothing for null text.
					if (display == null) {
						display = "";
					}
					Object value;
					if (valuecol == -1) {
						value = display;
					} else {
						value = rc.getProperty(valuecol);
					}
					// ---- Don't fire a selection change at this point.
					addInternal(null, LAST, display, value, null);
					i++;
				} while (rc.gotoNext());
			}
		} catch (AgoTooManyRowsException e) {
			// ---- Eliminate the exception, but keep the rows loaded so far.
		}

		if (m_tviewInitialized) {
			super.setRootDataCursor(cursor);
		}

		ignoreDataEvents(false);
		m_eventsSuspended = false;

		// This runs after both flags are cleared, so reselecting the saved value fires the value
		// change normally.
		_setValue(lastValue, source);
	}

	/**
	 * Sets whether a double click collapses or expands a node, for every band.
	 */
	public void setCollapseExpandOnDoubleClick(boolean collapseexpand) {
		int bandcount = m_tviewFormat.getBandCount();
		for (int i = 0; i < bandcount; i++) {
			AgoBandFormat bfmt = (AgoBandFormat) m_tviewFormat.getBandFormat(i);
			AgoColumnHierarchy cfmt = (AgoColumnHierarchy) bfmt.getColumnFormat(0);
			cfmt.setCollapseExpandOnDoubleClick(collapseexpand);
		}
	}

	/**
	 * Used to set the form that this control lives in, for later use by
	 * getForm().
	 */
	void setForm(AgfForm f) {
		m_form = f;
	}

	/**
	 * Used to get the form associated with this control.
	 */
	private AgfForm getForm() {
		if (m_form == null) {
			m_form = m_helper.findForm();
		}
		return m_form;
	}

	public void ignoreDataEvents(boolean ignore) {
		super.ignoreDataEvents(ignore);
		m_ignoreDataEvents = ignore;
	}

	public String getHelpInfo() {
		return m_helpString;
	}

	public void setHelpInfo(String helpInfo) {
		m_helpString = helpInfo;
	}

	// ---- Internals.

	private String m_helpString;

	private int m_displayExp = -1;
	private int m_valueExp = -1;
	private boolean m_automaticQuery;
	private AgcData m_dataHelper;
	private String m_tdsQuery;
	private String m_pQuery;
	private String m_orderby;

	private TreeDataStore m_dataStore;
	private AgoViewFormat m_tviewFormat;
	private AgoFontIdentifier m_fontIdentifier;
	private AgfForm m_form;

	private boolean m_ignoreDataEvents;
	private boolean m_tviewInitialized;

	private DataCursor m_selectedCursor; // cursor positioned on a selected item

	/**
	 * Per-node property read by the view to know whether that node is expanded.
	 */
	private static final String EXPANDED_PROP = "_TreeExp_";

	private Object m_currentvalue;
	AgoTreeControlNode m_currentnode;

	public static final String PROPNAME_VALUE = "Value";

	/**
	 * Relationship codes for add(): where the new node goes relative to the given node.
	 */
	public static final int CHILD = 1;
	public static final int NEXT = 2;
	public static final int PREVIOUS = 3;
	public static final int LAST = 4;

	/**
	 * Band names for the plain, bold, italic and bold-italic styles, in that order, created in the
	 * constructor.
	 */
	public static final String DEFAULTBAND = "_Default";
	public static final String BOLDBAND = "_Bold";
	public static final String ITALICBAND = "_Italic";
	public static final String BOLDITALICBAND = "_BoldItalic";
}
