/*
 * Builds a combo box from a text field and an arrow button placed side by side, with a tree
 * control shown in a popup as the list. The Value property lives in m_currentvalue and only
 * changes through fireValueChange, which fires a property change only when the value really
 * differs. m_valueIsFromList records whether that value matches a tree node. Typing and popup
 * browsing fire only value-changing events; the value is committed when the text field reports a
 * CHILD property change or when a popup selection is accepted. Data-loading calls go to the tree
 * control, and afterwards any node it selected is copied into the text and the value.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiButtonListener;
import com.syrorio.rt.event.AgiPopupListener;
import com.syrorio.rt.event.AgiValueChangingListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.tview.TView;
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
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * The text field's key, mouse and focus events are received here and dispatched again as events of
 * this panel, so listeners attached to the combo box see them as coming from it.
 */
public class AgcComboBox
    extends PvBasePanel
    implements AgiTViewSupplier,
        TableDataStoreUser,
        AgiRowSetManager,
        AgiButtonListener,
        AgiPopupListener,
        KeyListener,
        MouseListener,
        MouseMotionListener,
        FocusListener,
        TextListener,
        PropertyChangeListener,
        AgiTabstopHandler,
        AgiDisableCloseMessage
{
    /*
        Static constants
    */

    public static final int CHILD = 1;
    /**
     * Change-source codes sent with value events. CHILD marks changes from the inner text field or
     * the popup, and NEXT marks changes made through this control's own methods.
     */
    public static final int NEXT = 2;
    public static final int PREVIOUS = 3;
    public static final int LAST = 4;

    /**
     * Property name used for both the value-changing and the property-change events.
     */
    public static final String PROPNAME_VALUE = "Value";


    /*
        Constructors
    */

    public AgcComboBox()
    {
        setTransparent(true);
        // With a null layout the two children are placed by hand in doLayout.
        setLayout(null);

        m_textField = new AgcTextField();
        // Registers this panel on the text field so its text, key, mouse, focus and property
        // events reach the handlers below.
        m_textField.addTextListener(this);
        m_textField.addKeyListener(this);
        m_textField.addMouseListener(this);
        m_textField.addMouseMotionListener(this);
        m_textField.addFocusListener(this);
        m_textField.addPropertyChangeListener(this);
        add (m_textField);

        // Only the text field is a tabstop, so tabbing skips the arrow button.
        m_tabstops = new Component[1];
        m_tabstops[0] = m_textField;

        m_button = new AgcButtonArrow(4, false);
        // Keeps a click on the arrow from taking focus away from the text field.
        m_button.setRequestFocusEnabled(false);
        m_button.addAgiButtonListener(this);
        add (m_button);

        // The tree control starts with the text field's font so the list matches the edit text.
        m_treeControl = new AgcTreeControl(m_textField.getFontIdentifier(), 8, true);

        // The popup gets this panel as its TView supplier, and getTView hands out the tree
        // control's view.
        m_popup = new AgTViewPopup(this);
        m_popup.addAgiPopupListener(this);

        // Calling these again after the tree control exists pushes the colours down to the
        // children; the overrides skip that step while m_treeControl is still null.
        setBackground(getBackground());
        setForeground(getForeground());

        // Now do a layout to resize the two box parts.
        doLayout();
    }

    public void doLayout()
    {
        // Layout is skipped until both children exist, because a call can arrive before the
        // constructor has created them.
        if (m_textField != null && m_button != null)
        {
            Rectangle r = bounds();

            // The button is at most 12 pixels wide and at most 40% of the width. For width 100 it
            // gets min(12, 40) = 12; for width 20 it gets min(12, 8) = 8, and the text field takes
            // the rest.
            int buttonWidth = (int)Math.min(12, r.width * 0.40);

            m_textField.setBounds(0, 0, r.width - buttonWidth, r.height);
            // The button is inset by one pixel at the top and bottom.
            m_button.setBounds(r.width - buttonWidth, 1, buttonWidth, r.height -2 /*margin*/);
        }
    }

    /*
        Swing overrides
    */

    // Overridden from Component
    public boolean isFocusTraversable()
    {
        // Because we have tabstops, we really cannot be focus traversable,
        // or focus traversal will not work correctly.
        return false;
    }

    // Overridden from Component
    public void requestFocus()
    {
        // Focus is passed to the text field's own component, so the caret lands in the edit area.
        if (isRequestFocusEnabled())
        {
            // Shunt the focus to our text field.
            m_textField.getComponent().requestFocus();
        }
    }

    // Implements AgiTabstopHandler.
    public Component[] getTabOrder()
    {
        // Returns the field array itself, not a copy.
        return m_tabstops;
    }

    // Overridden from JComponent
    public String getToolTipText()
    {
        // The tooltip is read from the button; setToolTipText gives both children the same text.
        return m_button.getToolTipText();
    }

    // Overridden from JComponent
    public void setToolTipText(String text)
    {
        m_button.setToolTipText(text);
        m_textField.setToolTipText(text);
    }

    // Overridden from JComponent
    public Dimension getPreferredSize()
    {
        // Sizes come from the text field alone; doLayout then takes the button's width out of that
        // width.
        return m_textField.getPreferredSize();
    }

    // Overridden from JComponent
    public Dimension getMinimumSize()
    {
        return m_textField.getMinimumSize();
    }

    // Overridden from JComponent
    public void setEnabled(boolean enable)
    {
        // Override our default behavior so we can pass the enable flag down
        // to our peers.

        m_textField.setEnabled(enable);
        // Only the children change their enabled state.
        m_button.setEnabled(enable);

        // Do not call base-class as this will be our state.
    }

    /*
        TEXT CONTROL
    */

    public boolean getEditable()
    {
        return m_textField.getEditable();
    }

    public void setEditable(boolean editable)
    {
        m_textField.setEditable(editable);
    }

    public String getText()
    {
        return m_textField.getText();
    }

    public void setText(String text)
    {
        // The text is shown first, then looked up as an exact node label. The value becomes that
        // node's value, or the raw text when no node matches, and is reported with source NEXT.
        m_textField.setText(text);

        setValueWithText(text, NEXT);
    }

    public void setForeground(Color color)
    {
        super.setForeground(color);

        // Guards calls made before the tree control exists; the constructor repeats the call once
        // it does.
        if (m_treeControl != null)
        {
            m_treeControl.setForeground(color);
            m_textField.setForeground(color);
        }
    }

    public void setBackground(Color color)
    {
        super.setBackground(color);

        if (m_treeControl != null)
        {
            m_treeControl.setBackground(color);
            m_textField.setBackground(color);
        }
    }

    /*
        EVENT LISTENERS
    */

    public void addAgiValueChangingListener(AgiValueChangingListener listener)
    {
        // Listeners are kept by m_helper, which also delivers the value events fired below.
        m_helper.addValueChangingListener(listener);
    }

    public void removeAgiValueChangingListener(AgiValueChangingListener listener)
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
     * Reports a proposed value with m_currentvalue as the old value, but leaves m_currentvalue
     * unchanged.
     */
    private void fireModifiedEvent(Object value, int changeSource)
    {
        // Pass on the event, toplevel handler will make the decision.
        m_helper.fireValueChangingEvent(PROPNAME_VALUE, m_currentvalue, value, changeSource);
    }

    private void fireValueChange(Object value, int changeSource)
    {
        // Setting the same value twice fires only once. m_currentvalue is updated before firing,
        // so listeners calling getValue see the new value.
        if (Misc.equals(value, m_currentvalue))
            return;

        Object oldvalue = m_currentvalue;

        m_currentvalue = value;

        m_helper.firePropertyChangeEvent(PROPNAME_VALUE, oldvalue, m_currentvalue, changeSource);
    }

    /*
        TField
    */

    public AgoFontIdentifier getFontIdentifier()
    {
        return m_textField.getFontIdentifier();
    }

    public void setFontIdentifier(AgoFontIdentifier fontidentifier)
    {
        m_textField.setFontIdentifier(fontidentifier);
        // The tree control gets the same font so the popup list matches the text.
        m_treeControl.setFontIdentifier(fontidentifier);
    }

    /*
        TREE CONTROL
    */

    public AgoTreeControlNode add(AgoTreeControlNode relative, int relationship, String text)
    {
        return add (relative, relationship, text, null, null);
    }

    public AgoTreeControlNode add(AgoTreeControlNode relative, int relationship, String text, Object userData, Image image)
    {
        // -2 marks the cached popup height as stale; engagePopup measures it again on the next
        // opening.
        m_treeControlHeight = -2;

        AgoTreeControlNode result = m_treeControl.add (relative, relationship, text, userData, image);

        // If a node arriving now matches the current value, by user data or by label, the value is
        // applied again so the node becomes selected. Example: value 42 set before loading, then a
        // node with user data 42 is added and gets selected. This is skipped while data events are
        // ignored.
        if (!m_ignoreDataEvents && m_currentvalue != null)
        {
            if (AgConvert.equals(m_currentvalue, result.getUserData()))
            {
                setValue(m_currentvalue);
            }
            else if (result.getText() != null && AgConvert.equals(result.getText(), m_currentvalue))
            {
                setValue(m_currentvalue);
            }
        }

        doLayout();

        return result;
    }

    public void remove(AgoTreeControlNode node)
    {
        m_treeControlHeight = -2;

        // Compared before removal, while the tree still holds its selection.
        boolean removedSelected = node.equals(m_treeControl.getSelectedNode());

        if (removedSelected)
        {
            // Set an empty string in the text field:
            m_textField.setText ("");
        }

        if (removedSelected)
            m_valueIsFromList = false;

        m_treeControl.remove (node);

        // Removing the selected node sets the value to the empty string, while removeAll sets it
        // to null.
        if (removedSelected)
            fireValueChange ("", NEXT);

        doLayout();
    }

    public void removeAll()
    {
        m_treeControlHeight = -2;

        // Text, list flag, tree and value are all cleared, and listeners get null as the new
        // value.
        m_textField.setText(null);

        m_valueIsFromList = false;

        m_treeControl.removeAll();

        fireValueChange (null, NEXT);

        doLayout();
    }

    public AgoTreeControlNode getRootNode()
    {
        return m_treeControl.getRootNode();
    }

    /**
     * When the value was typed rather than chosen, the tree's selection is hidden and null is
     * returned.
     */
    public AgoTreeControlNode getSelectedNode()
    {
        // Give back a selected node only if the value is from the list.
        if (m_valueIsFromList)
            return m_treeControl.getSelectedNode();

        // Otherwise, give back nothing.
        return null;
    }

    public void setSelectedNode(AgoTreeControlNode node)
    {
        _setSelectedNode(node, NEXT);
    }

    private void _setSelectedNode(AgoTreeControlNode node, int changeSource)
    {
        // Selects the node, shows its label (or an empty string for null) and marks the value as
        // from the list, even when the node is null. It then fires the node's value; a null node
        // gives null.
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
        // Expanding or collapsing changes the tree's height, so the cached popup height is marked
        // stale.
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
        // Passes the search to the tree control; this public overload differs from the private
        // findNode(Object, node) below.
        return m_treeControl.findNode(text, userData, recurse);
    }

    /*
        TREE CONTROL AND/OR TEXT FIELD
    */

    public Object getValue()
    {
        return m_currentvalue;
    }

    public void setValue(Object value)
    {
        // Values set through the public method are reported with source NEXT.
        _setValue(value, NEXT);
    }

    private void _setValue(Object value, int changeSource)
    {
        // Set the value in the tree control, which will cause that
        // control to do some bookkeeping.
        m_treeControl.setValue(value);

        // Did this produce a selected node?
        AgoTreeControlNode node = m_treeControl.getSelectedNode();

        // The tree control matches the value first; if it selected a node, that path sets text and
        // flag. Otherwise the value is free: it is shown as text only when the field is editable,
        // so a read-only box shows empty text but still reports the value.
        if (node != null)
        {
            // YES - we're from the list.
            // Pass the work to our internal private method.
            _setSelectedNode(node, changeSource);
        }
        else
        {
            // NO - we're not from the list.
            m_valueIsFromList = false;

            // Because we are not from the list, we might be an editable field,
            // so set the value in the textfield.
            // Do not set the text to null!

            // If the combo box is editable, then put whatever they set in the
            // text buffer.
            if (value != null && getEditable())
                m_textField.setText(value.toString());
            else
                m_textField.setText("");

            // Because we did not get a selected node, we know that the value
            // is not from the list, so assume it is one they've just made up.
            fireValueChange(value, changeSource);
        }
    }

    private void setValueWithText(String text, int changeSource)
    {
        // A null text selects nothing and yields null. Example: "Red" matching a node with user
        // data 3 gives value 3; an unmatched "Rd" gives value "Rd".
        AgoTreeControlNode node = selectNodeWithText(text);
        Object value = (node == null ? text : getValueFromNode(node));

        // Tell the world about the new value.
        fireValueChange(value, changeSource);
    }

    public void setMessageDisplay(AgiMessageDisplay messageDisplay)
    {
        // Passed to the popup helper each time the popup window is created.
        m_messageDisplay = messageDisplay;
    }

    /*
        TVIEW SUPPLIER
    */

    public TView getTView()
    {
        return m_treeControl.getTView();
    }

    /*
        INTERNALS
    */

    private AgoTreeControlNode findNodeWithText(String text, AgoTreeControlNode node)
    {
        // Depth-first, pre-order search: check the node, then its whole child subtree, then move
        // to the next sibling. The first exact, case-sensitive label match wins. text must not be
        // null.
        while (node != null)
        {
            if (text.equals(node.getText()))
            {
                return node;
            }

            AgoTreeControlNode node2 = findNodeWithText(text, node.getChildNode());
            if (node2 != null)
                return node2;

            node = node.getNextNode();
        }

        return null;
    }

    /**
     * Same traversal as findNodeWithText, comparing user data with equals; value must not be null.
     */
    private AgoTreeControlNode findNode(Object value, AgoTreeControlNode node)
    {
        while (node != null)
        {
            if (value.equals(node.getUserData()))
                return node;

            AgoTreeControlNode node2 = findNode(value, node.getChildNode());
            if (node2 != null)
                return node2;

            node = node.getNextNode();
        }

        return null;
    }


    public int getSelectionStart()
    {
        // Selection positions refer to characters in the text field, not to tree nodes.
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
        EVENT PROCESSORS
    */

    public void propertyChange(PropertyChangeEvent event)
    {
        // Only CHILD-sourced changes from the text field are resolved into a value. The event is
        // cast to read its change source, and the current text goes through the same node lookup
        // as setText.
        if (event.getSource() == m_textField && ((AgoPropertyChangeEvent)event).getChangeSource() == CHILD)
        {
            setValueWithText(getText(), CHILD);
        }
    }

    public void textValueChanged(TextEvent event)
    {
        // Every keystroke reports only a value-changing event; m_currentvalue stays the same until
        // propertyChange commits.
        fireModifiedEvent(getText(), CHILD);
    }

    public void keyPressed(KeyEvent e)
    {
        // Alt+Down opens the popup only when none is open, and the key is forwarded either way.
        if (e.getKeyCode() == KeyEvent.VK_DOWN && e.isAltDown() && m_popupwindow == null)
        {
            engagePopup();
        }

        // Repackaged with this panel as source before going through the base class's key
        // processing.
        super.processKeyEvent(PvControlHelper.repackageKeyEvent(e, this));
    }

    public void keyTyped(KeyEvent e)
    {
        super.processKeyEvent(PvControlHelper.repackageKeyEvent(e, this));
    }

    public void keyReleased(KeyEvent e)
    {
        super.processKeyEvent(PvControlHelper.repackageKeyEvent(e, this));
    }

    public void mousePressed(MouseEvent e)
    {
        // Mouse events are forwarded the same way, with this panel as the source.
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseReleased(MouseEvent e)
    {
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseClicked(MouseEvent e)
    {
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseEntered(MouseEvent e)
    {
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseExited(MouseEvent e)
    {
        super.processMouseEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseMoved(MouseEvent e)
    {
        // Motion events use the motion path so motion listeners on the panel receive them.
        super.processMouseMotionEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void mouseDragged(MouseEvent e)
    {
        super.processMouseMotionEvent(PvControlHelper.repackageMouseEvent(e, this));
    }

    public void focusGained(FocusEvent e)
    {
        // Focus changes of the text field appear as focus changes of the combo box.
        super.processFocusEvent(PvControlHelper.repackageFocusEvent(e, this));
    }

    public void focusLost(FocusEvent e)
    {
        super.processFocusEvent(PvControlHelper.repackageFocusEvent(e, this));
    }

    private Object getValueFromNode(AgoTreeControlNode node)
    {
        // If the userdata is nil, we really want to get back the text string.

        Object value = null;

        // A node's value is its user data, or its label when the user data is null. Example: label
        // "Red" with user data 3 gives 3; with no user data it gives "Red"; a null node gives
        // null.
        if (node != null)
        {
            value = node.getUserData();
            if (value == null)
                value = node.getText();
        }

        return value;
    }

    public void popupSelectionChanged(AgoEvent event)
    {
        // The text from before browsing is saved only once per popup session, so popupCancelled
        // can restore it.
        if (m_prevText == null)
            m_prevText = m_textField.getText();

        // Transfer the text from the selected node into our text field.
        AgoTreeControlNode node = m_treeControl.getSelectedNode();
        // Shows the highlighted node's label as a preview and fires only a value-changing event.
        if (node != null)
            m_textField.setText (node.getText());

        // We now have a new value.
        fireModifiedEvent(getValueFromNode(m_treeControl.getSelectedNode()), CHILD);
    }

    public void popupSelectionAccepted(AgoEvent event)
    {
        AgoTreeControlNode node;
        // The argument is either a TView selection identifier, which is mapped back through its
        // data cursor, or a node.
        Object argument = event.getArgument();

        // See if we were passed a TView selection identifier.
        if (argument instanceof TViewSelectionIdentifier)
        {
            // Then unpackage back to base node.
            node = m_treeControl.dataCursorToTreeNode(((TViewSelectionIdentifier)argument).getDataCursor());
        }
        else
        {
            // Otherwise, just cast it back to a node.
            node = (AgoTreeControlNode)argument;
        }

        // Popup state is cleared before committing, so the saved text and node are not used to
        // restore after acceptance.
        disengagePopup();

        m_prevText = null;
        m_prevNode = null;

        // Commits with source CHILD; a property change fires only if the node's value differs from
        // the current one.
        _setSelectedNode(node, CHILD);
    }

    public void popupCancelled(AgoEvent event)
    {
        // If we got a previous value, restore it:
        if (m_prevText != null)
        {
            // Puts back the text that was there before browsing started.
            m_textField.setText (m_prevText);
            m_prevText = null;
        }

        // If we got a previous node, restore that too.
        if (m_prevNode != null)
        {
            // Restores the tree's own selection directly, which does not fire a value change here
            // because m_currentvalue never moved while browsing.
            m_treeControl._setSelectedNode(m_prevNode, NEXT);
            m_prevNode = null;
        }

        disengagePopup();
    }


    /*
        BUTTON HANDLER
    */

    public void buttonPushed(AgoEvent event)
    {
        // Nothing to do here - the popup trigger handles the button.
    }

    public void buttonPopupTrigger(AgoEvent event)
    {
        // The arrow toggles the popup: it opens when closed; when open, the window is told to
        // cancel and the state is cleared.
        if (m_popupwindow == null)
            engagePopup();
        else
        {
            m_popupwindow.popupCancelled();
            disengagePopup();
        }
    }

    public void buttonDoubleClick(AgoEvent event)
    {
        // Nothing to do here - the popup trigger handles the button.
    }

    private AgoTreeControlNode selectNodeWithText (String text)
    {
        // For null text the tree selection and m_valueIsFromList are left as they were.
        AgoTreeControlNode node = null;

        if (text != null)
        {
            node = findNodeWithText(text, getRootNode());
            m_treeControl.setSelectedNode(node);
            m_valueIsFromList = ( node != null );
        }

        return node;
    }

    /**
     * Compares against m_time, set in disengagePopup. Example: hidden at 1000 ms, a trigger at
     * 1030 is ignored, and one at 1060 opens the popup.
     */
    protected void engagePopup()
    {
        // Ignore calls that come within 50 ms of the popup being hidden.
        if (System.currentTimeMillis() - m_time < 50)
            return;

        if (m_popupwindow == null)
        {
            // Prepared before measuring, so the preferred height reflects the current content.
            m_treeControl.prepopup();

            Rectangle r = getBounds();
            // The measured height is reused on later openings until a change to the tree sets it
            // back to -2.
            if (m_treeControlHeight == -2)
                m_treeControlHeight = m_treeControl.getPreferredSize().height;

            // The list is placed directly below this control, with the same width.
            m_treeControl.setBounds (r.x, r.y + r.height, r.width, m_treeControlHeight);

            m_popupwindow = PvPopupHelper.getPopupWindow (getComponent(), m_popup, m_messageDisplay);
            m_popupwindow.engage (0);

            // The selection at opening is recorded so popupCancelled can put it back.
            m_prevNode = m_treeControl.getSelectedNode();
        }
    }

    private void disengagePopup()
    {
        // Clearing the window reference lets the next trigger open a new popup; the arrow button
        // is reset to its released state.
        m_popupwindow = null;
        m_button.setState (false);
        m_prevNode = null;

        // Remember when the popup was hidden.
        m_time = System.currentTimeMillis();
    }

    public void setDisplayExpression (int expNum)
    {
        // Expression choices and automatic query are handled by the tree control.
        m_treeControl.setDisplayExpression (expNum);
    }

    public void setValueExpression (int expNum)
    {
        m_treeControl.setValueExpression (expNum);
    }

    public void setAutomaticQuery(boolean autoQuery)
    {
        m_treeControl.setAutomaticQuery (autoQuery);
    }

    public boolean usingTableDataStore()
    {
        return m_treeControl.usingTableDataStore();
    }

    public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource, String rowKeyPrefix) throws AgoException
    {
        // Finds the form first, so the tree control has it before loading, then copies any node
        // the load selected into text and value.
        getForm();
        m_treeControl.initTableDataStore(topLevel, dataSource, rowKeyPrefix);
        AgoTreeControlNode node = m_treeControl.getSelectedNode();
        if (node != null)
            _setSelectedNode (node, NEXT);
    }

    public void tableDataStoreQuery(String query, String orderby) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        // After each load the tree may have selected a node; copying it here keeps text, flag and
        // value in step. The same follows query and loadFromRowCursor.
        m_treeControl.tableDataStoreQuery(query, orderby);
        AgoTreeControlNode node = m_treeControl.getSelectedNode();
        if (node != null)
            _setSelectedNode (node, NEXT);
    }

    public TableDataStore getTableDataStore()
    {
        return m_treeControl.getTableDataStore();
    }

    public String getTableDataStoreName()
    {
        // The data store is named after this component.
        return getName();
    }

    public String getTableDataStoreDatabase()
    {
        // getForm finds the form once, caches it and passes it to the tree control.
        return getForm().getTableDataStoreDatabase();
    }

    /**
     * Reports no child data stores.
     */
    public Vector getTableDataStoreChildren() { return null; }

    public void fixupTableDataStoreException(Exception e)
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

    public boolean haveRowsChanged()
    {
        // Row change tracking and updates are not supported; both methods throw
        // AgoUnsupportedOperationException.
        throw new AgoUnsupportedOperationException();
    }

    public void updateRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException, AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException
    {
        throw new AgoUnsupportedOperationException();
    }

    public void refreshRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        // The value is captured before refreshing, since the refresh rebuilds the rows. A selected
        // node gives its value, otherwise the free value is kept. It is then applied again,
        // selecting a matching new node or staying free.
        AgoTreeControlNode node = getSelectedNode();
        Object v = (node != null ? getValueFromNode(node) : m_currentvalue);
        m_treeControl.refreshRows();
        _setValue(v,NEXT);
    }

    public void clearRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        // Only the tree's rows are cleared; the text and value stay as they were.
        m_treeControl.clearRows();
    }

    public void query(String query) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        query (query, null);
    }

    public void query(String query, String orderby) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        m_treeControl.query(query, orderby);
        AgoTreeControlNode node = m_treeControl.getSelectedNode();
        if (node != null)
            _setSelectedNode (node, NEXT);
    }

    public void loadFromRowCursor(AgiRowCursor rc, int displaycol, int valuecol) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        m_treeControl.loadFromRowCursor(rc, displaycol, valuecol);
        AgoTreeControlNode node = m_treeControl.getSelectedNode();
        if (node != null)
            _setSelectedNode (node, NEXT);
    }

    /*
        SUN
    */

    public void setBounds(int x, int y, int width, int height)
    {
        // Validating after a resize makes doLayout run again with the new width.
        super.setBounds(x, y, width, height);

        getComponent().validate();
    }

    public void setSize(int width, int height)
    {
        super.setSize(width, height);

        getComponent().validate();
    }

    /*
        PACKAGE
    */

    protected AgcTextField _getTextField()
    {
        // Give subclasses in this package access to the inner parts.
        return m_textField;
    }

    protected AgcButtonArrow _getButton()
    {
        return m_button;
    }

    protected AgcTreeControl _getTreeControl()
    {
        return m_treeControl;
    }

    /*
        INTERNALS
    */

    private AgfForm getForm()
    {
        if (m_form == null)
        {
            m_form = m_helper.findForm();
            m_treeControl.setForm(m_form);
        }

        return m_form;
    }

    public void ignoreDataEvents(boolean ignore)
    {
        // While ignoring is on, add no longer applies the current value again to new nodes.
        m_treeControl.ignoreDataEvents(ignore);

        m_ignoreDataEvents = ignore;
    }

    /**
     * Help text is stored here only.
     */
    public String getHelpInfo() { return m_helpString; }
    public void setHelpInfo(String helpInfo) { m_helpString = helpInfo; }

    /*
        PRIVATE DATA
    */

    private String                  m_helpString;

    private AgfForm                 m_form;
    private AgcTextField            m_textField;
    private AgcButtonArrow          m_button;
    private AgcTreeControl          m_treeControl;
    private AgiPopup                m_popup;
    /**
     * Non-null only while the popup is open.
     */
    private AgiPopupWindow          m_popupwindow;
    private AgiMessageDisplay       m_messageDisplay;
    /**
     * -2 means the popup height must be measured again.
     */
    private int                     m_treeControlHeight = -2;
    private boolean                 m_ignoreDataEvents;
    private AgoTreeControlNode      m_currentnode;
    /**
     * The committed Value property, changed only by fireValueChange.
     */
    private Object                  m_currentvalue;
    protected long                  m_time;                 // time of hiding popup

    /**
     * Text and node from before popup browsing; both are reset once the popup closes.
     */
    private String                  m_prevText;
    private AgoTreeControlNode      m_prevNode;

    // To set up states that we can remember, especially to track if our
    // current Value property is an item in the list, or not.
    private boolean                 m_valueIsFromList;

    // Tabstops
    private Component[] m_tabstops;
}
