package com.syrorio.rt.jform;

import com.syrorio.rt.form.PvBasePanel;
import com.syrorio.rt.form.PvControlHelper;

import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.SwingConstants;

/**
 * A spinner made of two arrow buttons.
 * Listen for action events with a command of UpTick, DownTick, UpPushed, and
 * DownPushed. The "Pushed" actions occur when the user just pushes the
 * button. The "Tick" actions mean that the repeating button signaled a
 * "tick" to indicate that it was time to spin again.
 */
public class AgcJSpinner extends PvBasePanel implements ActionListener {
/**
 * An action command indicating a repeated "tick" of the up button.
 */
public static final String UP_TICK = "UpTick";

/**
 * An action command indicating a repeated "tick" of the down button.
 */
public static final String DOWN_TICK = "DownTick";

/**
 * An action indicating that the up button was pushed.
 */
public static final String UP_PUSHED = "UpPushed";

/**
 * An action indicating that the down button was pushed.
 */
public static final String DOWN_PUSHED = "DownPushed";
/**
 * Construct an AgcJSpinner.
 *
 *@param vertical If true, the up and down buttons are stacked vertically.
 *       Otherwise, they are side by side.
 */
public AgcJSpinner(boolean vertical) {
    m_vertical = vertical;
    // Up arrow points north when stacked and west when side by side; the down arrow gets the
    // opposite direction below.
    int direction = vertical ? SwingConstants.NORTH : SwingConstants.WEST;
    m_up = new AgcJArrowButton(direction, true);
    m_up.addActionListener(this);
    // Each button gets its own Mousey so presses on either arrow reach this panel's
    // processMouseEvent in panel coordinates.
    m_up.addMouseListener(new Mousey());
    direction = vertical ? SwingConstants.SOUTH : SwingConstants.EAST;
    m_down = new AgcJArrowButton(direction, true);
    m_down.addActionListener(this);
    m_down.addMouseListener(new Mousey());

    // Layout follows the orientation: two rows of one cell when vertical, one row of two cells
    // otherwise; up is added first so it sits on top or at the left.
    if (m_vertical) {
        setLayout(new GridLayout(2, 1));
    }
    else {
        setLayout(new GridLayout(1, 2));
    }
    add(m_up);
    add(m_down);
}



/**
 * Enable either of the two buttons.
 *
 *@param up True if the up button can be pressed.
 *@param down True if the down button can be pressed.
 */
public void enableButtons(boolean up, boolean down) {
    // Skip the work when neither flag changes, so repeated calls with the same values do not touch
    // the buttons.
    if (up != m_upEnabled || down != m_downEnabled) {
        m_upEnabled = up;
        m_downEnabled = down;
        enableButtons();
    }
}

/**
 * Enable or disable the component.
 *
 *@param enable True to enable the component.
 */
public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    enableButtons();
}

/**
 * Enable or disable the buttons.
 */
private void enableButtons() {
    // A button is enabled only when its own flag is set and the whole spinner is enabled, so
    // disabling the spinner overrides both flags without losing them.
    m_up.setEnabled(m_upEnabled && isEnabled());
    m_down.setEnabled(m_downEnabled && isEnabled());
}



/**
 * Set the bounds of this component and lay it out again.
 *
 *@param rect The bounds to set.
 */
public void setBounds(Rectangle rect) {
    // Routes the Rectangle form through the int form so the relayout below happens for both.
    setBounds(rect.x, rect.y, rect.width, rect.height);
}

/**
 * Set the bounds of this component and lay it out again.
 *
 *@param x The left coordinate.
 *@param y The upper coordinate.
 *@param width The new width.
 *@param height The new height.
 */
public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);

    // Lays out again at once after the bounds change.
    getComponent().layout();
}


/**
 * A listener for the buttons. Events with the command PROGRESS come
 * from the repeating button and are resent as ticks; all others are
 * resent as pushes.
 *
 *@param e The event from one of the buttons.
 */
public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    // determine ticks vs. button pushes
    String newCommand;
    // Only the exact command "PROGRESS" counts as a repeat; any other command, including null,
    // becomes a push.
    if ("PROGRESS".equals(command)) {
        // button repeated
        newCommand = e.getSource() == m_up? UP_TICK : DOWN_TICK;
    }
    else {
        // initial button push
        newCommand = e.getSource() == m_up? UP_PUSHED : DOWN_PUSHED;
    }
    // Listeners see this spinner as the source and the original event's modifier keys.
    fireActionPerformed(newCommand, e.getModifiers());
}

/**
 * Fire an ActionPerformed with the given action command string.
 *
 *@param actionCommand The command.
 *@param modifiers the modifier keys.
 */
private void fireActionPerformed(String actionCommand, int modifiers) {
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                    actionCommand, modifiers);
    // Listeners are called in the order they were added; one added twice is called twice, and
    // removeActionListener drops only one copy.
    for (int i = 0; i < m_listeners.size(); i++) {
        ActionListener listener = (ActionListener)m_listeners.elementAt(i);
        listener.actionPerformed(e);
    }
}

/**
 * listen for push button pushes or ticks.
 *
 *@param l The listener to add.
 */
public void addActionListener(ActionListener l) {
    m_listeners.addElement(l);
}

/**
 * Remove a listener.
 *
 *@param l The listener to remove.
 */
public void removeActionListener(ActionListener l) {
    m_listeners.removeElement(l);
}

/**
 * Process mouse events.
 *
 *@param e The mouse event passed to this component.
 *@see com.syrorio.rt.form.PvControlHelper#repackageMouseEvent
 */
protected void processMouseEvent(MouseEvent e) {
    // Kept so the repackaged presses from Mousey enter the normal mouse event processing of this
    // panel.
    super.processMouseEvent(e);
}

/**
 * Get the up button.
 *
 *@return The up button.
 */
protected AgcJArrowButton _getUp() {
    return m_up;
}

/**
 * Get the down button.
 *
 *@return The down button.
 */
protected AgcJArrowButton _getDown() {
    return m_down;
}

/**
 * Forward mouse events to our processMouseEvent method, converting coordinates
 * to our own internal coordinates.
 */
private class Mousey extends MouseAdapter {
    public Mousey() {}
    public void mousePressed(MouseEvent e) {
        MouseEvent repackaged = PvControlHelper.repackageMouseEvent(e, AgcJSpinner.this);
        processMouseEvent(repackaged);
    }
}

private boolean m_vertical;
private AgcJArrowButton m_up;   /* The up button. */
private AgcJArrowButton m_down;   /* The down button. */
private boolean m_upEnabled = true;
private boolean m_downEnabled = true;
private Vector m_listeners = new Vector();
}
