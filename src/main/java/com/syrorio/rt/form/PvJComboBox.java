/*
 * A drop-down combo box built from an editable text field, an arrow button and a tree control that
 * is shown in a popup window below the field. Typed text or a chosen tree node is turned into a
 * value: the node's user data, else its text, else the raw typed text. Edits in progress raise
 * value-changing events, while a committed value raises a property change only when it differs
 * from the last one announced. Key, mouse and focus events from the text field are repackaged and
 * re-dispatched as coming from this panel. Loading rows is delegated to the tree control, whose
 * resulting selection is then pushed into the text field and value.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiButtonListener;
import com.syrorio.rt.event.AgiPopupListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.jform.AgcJTextField;
import com.syrorio.rt.tview.TViewSelectionIdentifier;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiDisableCloseMessage;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgiRowSetManager;
import com.syrorio.rt.util.AgiTabstopHandler;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUnsupportedOperationException;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class PvJComboBox extends PvBasePanel implements AgiTViewSupplier,
													   TableDataStoreUser,
													   AgiRowSetManager,
													   AgiButtonListener,
                                                       AgiPopupListener, KeyListener, MouseListener, MouseMotionListener, FocusListener
													   , javax.swing.event.DocumentListener
													   , java.beans.PropertyChangeListener
													   , AgiTabstopHandler
													   , AgiDisableCloseMessage
{
	/**
	 * Relationship codes for add; NEXT also serves as the change source for programmatic changes,
	 * while user-driven changes pass the literal 1.
	 */
	public final static int CHILD = 1;
	public final static int NEXT = 2;
	public final static int PREVIOUS = 3;
	public final static int LAST = 4;
	/**
	 * Property name used for both the value-changing and the property-change events.
	 */
	public final static String PROPNAME_VALUE = "Value";
	/**
	 * Cached popup height; -2 marks it stale, set by every add, remove, expand and collapse, and
	 * recomputed from the tree's preferred size in engagePopup.
	 */
	private int m_treeControlHeight = -2;
	/**
	 * While true, add does not re-apply the current value to newly added nodes.
	 */
	private boolean m_ignoreDataEvents;
	private AgoTreeControlNode m_currentnode;
	/**
	 * Last value announced by fireValueChange; compared against to suppress repeated events and
	 * returned by getValue.
	 */
	private Object m_currentvalue;
	private String m_helpString;	
	/**
	 * Snapshots taken while the popup is open so popupCancelled can restore the text and tree
	 * selection from before browsing.
	 */
	private String m_prevText;
	private AgoTreeControlNode m_prevNode;
	
	private Component [] m_tabstops;
	private AgfForm m_form;
	private AgcJTextField m_textField;
	private AgcButtonArrow m_button;
	private AgcTreeControl m_treeControl;
	private AgiPopup m_popup;
	private AgiPopupWindow m_popupwindow;
	private AgiMessageDisplay m_messageDisplay;

	/**
	 * Time the popup was last closed; engagePopup ignores requests within 50 ms of it.
	 */
	protected long  m_time;
    /**
     * True only when the shown value corresponds to a tree node; getSelectedNode returns null
     * otherwise, even if the tree still holds a selection.
     */
    private boolean m_valueIsFromList;
	public PvJComboBox()
	{
		setTransparent(true);
		// Null layout: children are placed only by doLayout.
		setLayout(null);
		
		m_textField = new AgcJTextField();
		// All text-field events come back to this object, which re-fires them as the combo box's
		// own.
		m_textField.getDocument().addDocumentListener(this);
		m_textField.addKeyListener(this);
		m_textField.addMouseListener(this);
		m_textField.addMouseMotionListener(this);
		m_textField.addFocusListener(this);
		m_textField.addPropertyChangeListener(this);		
		add(m_textField);

		// Only the text field is a tab stop, so keyboard traversal skips the arrow button.
		m_tabstops = new Component[1];
		m_tabstops[0] = m_textField;
		
		m_button = new AgcButtonArrow(4, false);
		m_button.setRequestFocusEnabled(false); // don't get focus during combobox traversal
		m_button.addAgiButtonListener(this);
		add(m_button);
		
		m_treeControl = new AgcTreeControl(new AgoFontIdentifier(m_textField.getFont().getFamily()
															   ,m_textField.getFont().getStyle()
															   ,m_textField.getFont().getSize())
                                         , 8
                                         , true);

		m_popup = new AgTViewPopup(this);
		m_popup.addAgiPopupListener(this);
		
		// Re-applies the panel colours now that the tree control exists; the colour overrides skip
		// the children while m_treeControl is still null.
		setBackground(getBackground());
		setForeground(getForeground());
		doLayout();		
	}

	/*
	 * Overrides
	 */
	public void doLayout()
	{
		// doLayout can be reached before the constructor has created the children.
		if (m_textField == null || m_button == null)
			return;
		
		Rectangle r = bounds();
		// Button width is 40% of the width capped at 12 px: width 100 gives a 12 px button and an
		// 88 px field; width 20 gives 8 and 12. The button is inset 1 px top and bottom.
		int buttonWidth = (int)Math.min(12.0, r.width * 0.4);
		m_textField.setBounds(0, 0, r.width - buttonWidth, r.height);
		m_button.setBounds(r.width - buttonWidth, 1, buttonWidth, r.height - 2);
	}
	
	public boolean isFocusTraversable()
	{
		// The panel itself takes no focus; focus goes to the inner text field through getTabOrder
		// and requestFocus.
		return false;	
	}
	
	public void requestFocus()
	{
		if (isRequestFocusEnabled())
			m_textField.requestFocus();
	}
	
	public Component[] getTabOrder()
	{
		return m_tabstops;
	}

	public String getToolTipText()
	{
		return m_button.getToolTipText();
	}

	public void setToolTipText(String text)
	{
		m_button.setToolTipText(text);
		m_textField.setToolTipText(text);
	}
	
	public Dimension getPreferredSize()
	{
		return m_textField.getPreferredSize();
	}
	
	public Dimension getMinimumSize()
	{
		return m_textField.getMinimumSize();
	}
	
	public void setEnabled(boolean enable)
	{
		m_textField.setEnabled(enable);
		m_button.setEnabled(enable);
	}
	
	public boolean getEditable()
	{
		return m_textField.isEditable();
	}
	
	public void setEditable(boolean editable)
	{
		m_textField.setEditable(editable);
	}
	
	public java.lang.String getText()
	{
		return m_textField.getText();
	}
	
	public void setText(String text)
	{
		// The text is set first, then resolved against the tree; the value becomes the matching
		// node's value or the raw text, fired with source NEXT.
		m_textField.setText(text);
		setValueWithText(text, NEXT);
	}

	public void setForeground(Color color)
	{
		super.setForeground(color);
		
		if (m_treeControl != null) {					
			m_treeControl.setForeground(color);			
			m_textField.setForeground(color);
		}
	}
	
	public void setBackground(Color color)
	{
		super.setBackground(color);
		
		if (m_treeControl != null){
			m_treeControl.setBackground(color);						 	
			m_textField.setBackground(color);			
		}
	}
	
	public void addAgiValueChangingListener(com.syrorio.rt.event.AgiValueChangingListener listener)
	{
		m_helper.addValueChangingListener(listener);
	}
	
	public void removeAgiValueChangingListener(com.syrorio.rt.event.AgiValueChangingListener listener)
	{
		m_helper.removeValueChangingListener(listener);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		m_helper.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		m_helper.removePropertyChangeListener(listener);
	}

	/**
	 * Announces a pending value without updating m_currentvalue; used for each document edit and
	 * each popup browse step.
	 */
	private void fireModifiedEvent(Object value, int changeSource)
	{
		m_helper.fireValueChangingEvent(PROPNAME_VALUE, m_currentvalue, value, changeSource);
	}

	private void fireValueChange(Object value, int changeSource)
	{
		if (com.syrorio.rt.util.Misc.equals(value, m_currentvalue))
			return;

		// m_currentvalue is updated before firing so listeners calling getValue see the new value.
		Object oldvalue = m_currentvalue;
		m_currentvalue = value;
		m_helper.firePropertyChangeEvent(PROPNAME_VALUE, oldvalue, m_currentvalue, changeSource);
	}
	
	public java.awt.Font getFont()
	{
		if (m_textField != null)
			return m_textField.getFont();
		return null;
	}
	
	public void setFontIdentifier(Font fontidentifier)
	{
		m_textField.setFont(fontidentifier);
        m_treeControl.setFont(fontidentifier);
    }

	public AgoTreeControlNode add(AgoTreeControlNode relative, int relationship, String text)
	{
		return add(relative, relationship, text, null, null);
	}
	
	public AgoTreeControlNode add(AgoTreeControlNode relative, int relationship, String text,
								  Object userData, Image image)
	{
		// After adding, a value set before its node existed is re-applied when the new node's user
		// data or text matches it. Example: setValue("B") on an empty list leaves unmatched text
		// "B"; adding a node with text "B" then selects it.
		m_treeControlHeight = -2;	
		AgoTreeControlNode result = m_treeControl.add(relative, relationship, text, userData, image);

		if (!m_ignoreDataEvents && m_currentvalue != null){
			if (AgConvert.equals(m_currentvalue, result.getUserData())){
				setValue(m_currentvalue);
			}
			else if (result.getText() != null && AgConvert.equals(result.getText(), m_currentvalue)){
				setValue(m_currentvalue);
			}
		}
		
		doLayout();
		return result;
	}
	
	public void remove(AgoTreeControlNode node)
	{
		m_treeControlHeight = -2;	
		// Text and value are cleared only when the removed node was the selected one; the value
		// then becomes "" (removeAll uses null instead).
		boolean removedSelected = node.equals(m_treeControl.getSelectedNode());
		
		if (removedSelected)
			m_textField.setText("");

		if (removedSelected)
			m_valueIsFromList = false;
		m_treeControl.remove(node);
		
		if (removedSelected)
			fireValueChange("", NEXT);

		doLayout();
	}
	
	public void removeAll()
	{
		m_treeControlHeight = -2;	
		m_textField.setText(null);
		m_valueIsFromList = false;
		m_treeControl.removeAll();
		
		fireValueChange(null, NEXT);
		doLayout();
	}
	
	public AgoTreeControlNode getRootNode()
	{
		return m_treeControl.getRootNode();
	}
	
	public AgoTreeControlNode getSelectedNode()
	{
		if (m_valueIsFromList)
			return m_treeControl.getSelectedNode();
		
		return null;
	}
	
	public void setSelectedNode(AgoTreeControlNode node)
	{
		_setSelectedNode(node, NEXT);
	}
	
	private void _setSelectedNode(AgoTreeControlNode node, int changeSource)
	{
		// The tree selection changes first so the text and value follow it; a null node clears the
		// text, still sets m_valueIsFromList, and yields a null value.
		m_treeControl.setSelectedNode(node);

		if (node != null)
			m_textField.setText(node.getText());			
		else
			m_textField.setText("");
		
		m_valueIsFromList = true;
		fireValueChange(getValueFromNode(node), changeSource);
	}
	
	public void expandNode(AgoTreeControlNode node)
	{
		m_treeControlHeight = -2;	
		m_treeControl.expandNode(node);
	}
	
	public void collapseNode(AgoTreeControlNode node)
	{
		m_treeControlHeight = -2;	
		m_treeControl.collapseNode(node);
	}
	
	public AgoTreeControlNode findNode(String text, Object userData, boolean recurse)
	{
		return m_treeControl.findNode(text, userData, recurse);
	}

	public Object getValue()
	{
		return m_currentvalue;
	}

	public void setValue(Object value)
	{
		_setValue(value, NEXT);
	}
	
	private void _setValue(Object value, int changeSource)
	{
		// The tree is asked to select the node matching the value. With no match, a non-editable
		// box shows empty text while m_currentvalue still takes the unmatched value.
		m_treeControl.setValue(value);
		AgoTreeControlNode node = m_treeControl.getSelectedNode();
		if (node != null)
			_setSelectedNode(node, changeSource);
		else {
			m_valueIsFromList = false;
			if (value != null && getEditable())
                m_textField.setText(value.toString());
            else
                m_textField.setText("");
            fireValueChange(value, changeSource);
		}
	}

	private void setValueWithText(String text, int changeSource)
	{
		// Text matching no node becomes the value itself; a match yields the node's user data or
		// text.
		AgoTreeControlNode node = selectNodeWithText(text);
		Object value = (node == null) ? text : getValueFromNode(node);
		fireValueChange(value, changeSource);
	}
	
	public void setMessageDisplay(AgiMessageDisplay messageDisplay)
	{
		m_messageDisplay = messageDisplay;
	}
	
	/*
	 * AgiTViewSupplier
	 */
	public com.syrorio.rt.tview.TView getTView()
	{
		return m_treeControl.getTView();
	}

	// ****************************************************************
	// Implementation-specific methods
	// ****************************************************************
	private AgoTreeControlNode findNodeWithText(String text, AgoTreeControlNode node)
	{
		// Depth-first pre-order search: each node is tested, then its children, then its following
		// siblings, so the first match in display order wins. Callers pass non-null text.
		AgoTreeControlNode result;
		
		while (node != null) {
			if (text.equals(node.getText()))
				return node;
	
			result = findNodeWithText(text, node.getChildNode());
			if (result != null)
				return result;
	
			node = node.getNextNode();
		}
		
		return null;
	}

	private AgoTreeControlNode findNode(Object value, AgoTreeControlNode node)
	{
		// Same traversal as findNodeWithText, matching on user data instead of text.
		AgoTreeControlNode result;
		
		while (node != null) {
			if (value.equals(node.getUserData()))
				return node;
	
			result = findNode(value, node.getChildNode());
			if (result != null)
				return result;
	
			node = node.getNextNode();
		}
		
		return null;
	}
	
	public int getSelectionStart()
	{
		return m_textField.getSelectionStart();
	}

	public int getSelectionEnd()
	{
		return m_textField.getSelectionEnd();
	}
	
	public String getSelectedText()
	{
		return m_textField.getSelectedText();
	}
	
	public void select(int start, int end)
	{
		m_textField.select(start, end);
	}
	
	public void selectAll()
	{
		m_textField.selectAll();
	}

	/*
	 * PropertyChangeListener
	 */
	public void propertyChange(java.beans.PropertyChangeEvent event) {
		// Only changes from this box's own text field with change source 1 (direct entry) commit
		// the typed text as a value.
		if (event instanceof AgoPropertyChangeEvent && event.getSource() == m_textField) {
			if (((AgoPropertyChangeEvent)(event)).getChangeSource() == 1) // change was due to text being directly entered
				setValueWithText(getText(), 1);
		}
    }
	
	/*
	 * DocumentListener
	 */
	public void changedUpdate(javax.swing.event.DocumentEvent evt) {
		// Every document edit announces the current text as a pending value; the committed value
		// changes only through propertyChange or a selection.
		fireModifiedEvent(getText(), 1);
	}

	public void insertUpdate(javax.swing.event.DocumentEvent evt) {
		fireModifiedEvent(getText(), 1);		
	}
	
	public void removeUpdate(javax.swing.event.DocumentEvent evt) {
		fireModifiedEvent(getText(), 1);		
	}

	/*
	 * KeyListener
	 */
	public void keyPressed(KeyEvent e) {
		// Alt+Down opens the popup when it is closed; every key event is then re-dispatched so
		// listeners on the combo box see it.
		if ((e.getKeyCode() == KeyEvent.VK_DOWN) && e.isAltDown() && (m_popupwindow == null))
			engagePopup();
		
		super.processKeyEvent(PvControlHelper.repackageKeyEvent(e, this));		
	}
	
	public void keyTyped(KeyEvent e) {
		super.processKeyEvent(PvControlHelper.repackageKeyEvent(e, this));		
	}
	
	public void keyReleased(KeyEvent e) {
		super.processKeyEvent(PvControlHelper.repackageKeyEvent(e, this));		
	}

	/*
	 * MouseListener
	 */
	public void mousePressed(MouseEvent e) {
		// Mouse events are re-targeted to this panel so its own listeners receive them.
		super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
	}
	
	public void mouseReleased(MouseEvent e) {
		super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
	}
	
	public void mouseClicked(MouseEvent e) {
		super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
	}
	
	public void mouseEntered(MouseEvent e) {
		super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));		
	}
	
	public void mouseExited(MouseEvent e) {
		super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));		
	}
	
	/*
	 * MouseMotionListener
	 */
	public void mouseMoved(MouseEvent e) {
		super.processMouseMotionEvent(PvControlHelper.repackageMouseEvent(e, this));
	}

	public void mouseDragged(MouseEvent e) {
		super.processMouseMotionEvent(PvControlHelper.repackageMouseEvent(e, this));		
	}

	/*
	 * FocusListener
	 */
	public void focusGained(FocusEvent e) {
		super.processFocusEvent(PvControlHelper.repackageFocusEvent(e, this));		
	}

	public void focusLost(FocusEvent e) {
		super.processFocusEvent(PvControlHelper.repackageFocusEvent(e, this));		
	}


	/*
	 * Field element handling:
	 */
	private Object getValueFromNode(AgoTreeControlNode node)
	{
		// User data is preferred over the display text; a null node gives a null value.
		Object value = null;
		if (node != null) {
			value = node.getUserData();
			if (value == null)
				value = node.getText();
		}
		
		return value;
	}
	
	/*
	 * AgiPopupListener
	 */
	public void popupSelectionChanged(AgoEvent event)
	{
		// Text is saved only on the first browse step of a popup session, so cancelling restores
		// the text from before any browsing.
		if (m_prevText == null) {
		    m_prevText = m_textField.getText();
		}

		AgoTreeControlNode node = m_treeControl.getSelectedNode();		
		if (node != null) {
			m_textField.setText(node.getText());
		}
		
		// Browsing updates the text live but raises only a value-changing event; the committed
		// value waits for acceptance.
		fireModifiedEvent(getValueFromNode(m_treeControl.getSelectedNode()), 1);
	}
	
	public void popupSelectionAccepted(AgoEvent event)
	{
		Object argument = event.getArgument();
		AgoTreeControlNode node;
		
		// The accepted argument is either a TView selection, mapped back to a node through its
		// data cursor, or the node itself.
		if (argument instanceof TViewSelectionIdentifier) {
			node = m_treeControl.dataCursorToTreeNode(((TViewSelectionIdentifier)argument).getDataCursor());
		}
		else
			node = (AgoTreeControlNode)argument;
		
		disengagePopup();
		// Snapshots are cleared before committing so no later cancel can roll back an accepted
		// selection.
		m_prevText = null;
		m_prevNode = null;
		_setSelectedNode(node, 1);
		
	}
	
	public void popupCancelled(AgoEvent event)
	{
		// Restores the pre-popup text and tree selection; no property change is fired because
		// m_currentvalue was never changed while browsing.
		if (m_prevText != null) {
		    m_textField.setText(m_prevText);
		    m_prevText = null;
		}
		if (m_prevNode != null) {
			m_treeControl._setSelectedNode(m_prevNode, NEXT);
			m_prevNode = null;
		}
		disengagePopup();
	}

	/*
	 * AgiButtonListener
	 */
	public void buttonPushed(AgoEvent event)
	{
	}

	public void buttonPopupTrigger(AgoEvent event)
	{
		// The button toggles the popup: opening it when closed, otherwise cancelling through the
		// window and then clearing local popup state.
		if (m_popupwindow == null) {
			engagePopup();
		}
		else {
			m_popupwindow.popupCancelled();
			disengagePopup();
		}
		
	}

	public void buttonDoubleClick(AgoEvent event)
	{
	}
	
	private AgoTreeControlNode selectNodeWithText(String text)
	{
		AgoTreeControlNode node = null;

		// Null text leaves the tree selection and m_valueIsFromList untouched; otherwise the tree
		// selects the match or is cleared.
		if (text != null)
		{
			node = findNodeWithText(text, getRootNode());
			m_treeControl.setSelectedNode(node);
			m_valueIsFromList = (node != null);
		}		
		return node;			
	}

	protected void engagePopup() {

		// Requests within 50 ms of the last close are ignored.
		if ((System.currentTimeMillis() - m_time) < 50)
			return;
		
		if (m_popupwindow == null) {
			m_treeControl.prepopup();

			Rectangle r = getBounds();
			// Height is measured only when stale, then the tree is placed directly below this box,
			// as wide as it.
			if (m_treeControlHeight == -2)
				m_treeControlHeight = m_treeControl.getPreferredSize().height;
			m_treeControl.setBounds(r.x, r.y + r.height, r.width, m_treeControlHeight); 
			m_popupwindow = PvPopupHelper.getPopupWindow(getComponent(), m_popup, m_messageDisplay);

			m_popupwindow.engage(0);
			// The selection in effect when the popup opens is kept for popupCancelled.
			m_prevNode = m_treeControl.getSelectedNode();
		}
	}
	
	private void disengagePopup() {
		// Clearing m_popupwindow marks the popup closed for keyPressed and buttonPopupTrigger; the
		// timestamp feeds the 50 ms guard in engagePopup.
		m_popupwindow = null;
		m_button.setState(false);
		m_prevNode = null;
		m_time = System.currentTimeMillis();		
	}

	public void setDisplayExpression(int expNum)
	{
		m_treeControl.setDisplayExpression(expNum);
	}

	public void setValueExpression(int expNum)
	{
		m_treeControl.setValueExpression(expNum);
	}

	public void setAutomaticQuery(boolean autoQuery)
	{
		m_treeControl.setAutomaticQuery(autoQuery);
	}
	
	/*
	 * TableDataStoreUser implementation
	 */
	public boolean usingTableDataStore()
	{
		return m_treeControl.usingTableDataStore();
	}
	
	public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource, String rowKeyPrefix)
		throws AgoException
	{
		// Looks up the form first so the tree control has it before initialising its data store;
		// afterwards any selected node is pushed into the text and value.
		getForm();		
		m_treeControl.initTableDataStore(topLevel, dataSource, rowKeyPrefix);
		AgoTreeControlNode node = m_treeControl.getSelectedNode();
		if (node != null)
			_setSelectedNode(node, NEXT);
	}

	public void tableDataStoreQuery(String query, String orderby)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		m_treeControl.tableDataStoreQuery(query, orderby);
		AgoTreeControlNode node = m_treeControl.getSelectedNode();
		if (node != null)
			_setSelectedNode(node, NEXT);
	}

	public TableDataStore getTableDataStore()
	{
		return m_treeControl.getTableDataStore();
	}

	public String getTableDataStoreName()
	{
		// The store is named after this component.
		return getName();
	}

	public String getTableDataStoreDatabase()
	{
		return getForm().getTableDataStoreDatabase();
	}
	
	public Vector getTableDataStoreChildren()
	{
		// This control has no child data stores.
		return null;
	}

	public void fixupTableDataStoreException(Exception exception)
	{
	}
	
	public void disableCloseMessage()
	{
		m_treeControl.disableCloseMessage();		
	}

	public void close()
	{
		m_treeControl.close();
	}
	
	/*
	 * AgiRowSetManager implementation
	 */
	public boolean haveRowsChanged()
	{
		//
		// Not supported
		//
		throw new AgoUnsupportedOperationException();
	}

	public void updateRows()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException,
			   AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException
	{
		//
		// Not supported
		//
		throw new AgoUnsupportedOperationException();
	}

	public void refreshRows()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// The value is captured before reloading and re-applied afterwards, so the selection is
		// kept by value; if no reloaded node matches, the value stays unmatched.
		AgoTreeControlNode node = getSelectedNode();
		Object v = (node == null) ? m_currentvalue : getValueFromNode(node);
		
		m_treeControl.refreshRows();
		_setValue(v, NEXT);
	}

	public void clearRows()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		m_treeControl.clearRows();
	}
	
	public void query(String query)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		query(query, null);
	}
	
	public void query(String query, String orderby)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// After querying, a node selected by the tree becomes the displayed value; with no
		// selection the previous text and value stay.
		m_treeControl.query(query, orderby);
		AgoTreeControlNode node = m_treeControl.getSelectedNode();
		if (node != null)
			_setSelectedNode(node, NEXT);
	}
	
	public void loadFromRowCursor(AgiRowCursor rc, int displaycol, int valuecol)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		m_treeControl.loadFromRowCursor(rc, displaycol, valuecol);
		AgoTreeControlNode node = m_treeControl.getSelectedNode();
		if (node != null)
			_setSelectedNode(node, NEXT);
	}
	
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Validating after a resize makes the layout rerun so the field and button follow the new
		// size.
		getComponent().validate();
	}
	
	public void setSize(int width, int height) {
	    super.setSize(width, height);
		getComponent().validate();
	}
    
	// ****************************************************************
	// Protected members
	// ****************************************************************
	protected AgcJTextField _getTextField() {
		return m_textField;
	}
	
	protected AgcButtonArrow _getButton() {
		return m_button;
	}
	
	protected AgcTreeControl _getTreeControl() {
		return m_treeControl;
	}
	
    private AgfForm getForm() {

    	// The form is looked up once, cached, and handed to the tree control on first use.
    	if (m_form == null) {
	    	m_form = m_helper.findForm();
			m_treeControl.setForm(m_form);
    	}
    	return m_form;
	}
    
    /**
     * The flag is kept here as well as in the tree control because add reads it to decide whether
     * to re-apply the current value.
     */
    public void ignoreDataEvents(boolean ignore) {
        m_treeControl.ignoreDataEvents(ignore);
        m_ignoreDataEvents = ignore;
    }
    
    public String getHelpInfo(){
    	return m_helpString;
    }
    	
    public void setHelpInfo(String helpInfo){
    	m_helpString = helpInfo;
    }    
}
