package com.syrorio.rt.form;

import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.jform.PvMultiPaneHelperLight;
import com.syrorio.rt.util.Misc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

/**
 * A multi-pane form with Back, Next/Finish, Cancel and Help buttons.
 */
public class AgfWizard extends AgfForm {

	//---------------------------------------------------------------------------
	// CONSTANTS

	// a small integer passed to isButtonVisible(),showButton() to indicate
	// which button is to be examined
    public static final int CANCEL_BUTTON = 0;
    /**
     * Button indexes double as slots in m_button and m_buttonLabel, so they must stay within
     * FIRST_BUTTON..LAST_BUTTON.
     */
    public static final int BACK_BUTTON  = 1;
    public static final int NEXT_FINISH_BUTTON   = 2;
    public static final int HELP_BUTTON      = 3;
    // smallest integer value representing a button (for use in "for" loops)
    protected static final int FIRST_BUTTON = 0;
    // largest integer value representing a button (for use in "for" loops)
    protected static final int LAST_BUTTON = 3;

	// event id for notifications about added/removed/changed "panes"
	public static final int PANE_CHANGED = 15;
	/**
	 * Added and removed events carry the pane index as an Integer, while PANE_CHANGED carries an
	 * int array of old and new index.
	 */
	public static final int PANE_ADDED   = 16;
	public static final int PANE_REMOVED = 17;

	/**
	 * Event ids for subclasses start here, after the pane events.
	 */
	public static final int FIRST_EVENT = 18;

	//---------------------------------------------------------------------------
	// MEMBER VARIABLES

	// size of the button controls
    private static int m_maxButtonWidth = 70;
    /**
     * This static maximum is shared by every wizard and only grows, so one wizard with a larger
     * preferred button size widens the buttons of wizards laid out later.
     */
    private static int m_maxButtonHeight = AgfWizard.BUTTON_HEIGHT;

	// the wizard buttons
	protected AgcButtonRaw m_button[] = new AgcButtonRaw[LAST_BUTTON+1];
    private static final int BUTTON_WIDTH = 70;
    public static final int BUTTON_HEIGHT = 21;
    private static final int BUTTON_SPACING = 3;
	// line drawn above the panel buttons
	protected AgcRectangle m_rectangle;
    // stores the labels of the 4 buttons.  Only the name of the next/finish button can change (ever).
    private String m_buttonLabel[] = new String[LAST_BUTTON+1];

	// container for the "pages" in a multi-pane
    protected PvMultiPanelHelper m_multiPanel;
	// flag indicating whether the current dialog page is the last in the multi-pane
    private boolean m_lastPane;
    /**
     * Resource strings 0 to 4 supply the button labels: 0 Cancel, 1 Back, 2 Next, 3 Finish, 4
     * Help.
     */
    private PvIC m_ic = FormRsrc.getIC();

    public AgfWizard() {
        // initialize the text of the buttons
        m_buttonLabel[BACK_BUTTON] = m_ic.getString(1);
        m_buttonLabel[NEXT_FINISH_BUTTON] = m_ic.getString(2);
        m_buttonLabel[CANCEL_BUTTON] = m_ic.getString(0);
        m_buttonLabel[HELP_BUTTON] = m_ic.getString(4);

        // Labels must be set before the buttons are created, because createButtons reads
        // m_buttonLabel for each button's text.
        createButtons();
        setupDefaultCancelButtons(true);

        // hide the "Help" button
        showButton(HELP_BUTTON, false);

        // create the helper
        m_multiPanel = new PvMultiPaneHelperLight(this);

        // The helper must exist before these calls, since both ask it for the current pane and the
        // pane count.
        updateLastPaneState();
        adjustBackNextFinishButtons();
    }

    /**
     *  Overridden to add the "main buttons" to the tab order.
     *
     *  @param tabOrder  Array containing the new TabOrder.
     */
    public void setTabOrder(Component tabOrder[]) {
        if (tabOrder != null) {
            int len = tabOrder.length;
            // Four extra slots hold the wizard buttons after the caller's controls, in the order
            // Back, Next/Finish, Help, Cancel.
            Component newWorldTabOrder[] = new Component[len+4];

            System.arraycopy(tabOrder, 0, newWorldTabOrder, 0, len);
            newWorldTabOrder[len++] = m_button[AgfWizard.BACK_BUTTON];
            newWorldTabOrder[len++] = m_button[AgfWizard.NEXT_FINISH_BUTTON];
            newWorldTabOrder[len++] = m_button[AgfWizard.HELP_BUTTON];
            newWorldTabOrder[len++] = m_button[AgfWizard.CANCEL_BUTTON];

            tabOrder = newWorldTabOrder;
        }

        // A null tab order is passed on unchanged, without the buttons appended.
        super.setTabOrder(tabOrder);
    }

	//---------------------------------------------------------------------------
	// PROPERTIES
	//---------------------------------------------------------------------------

    /**
     *  Specifies whether the wizard action buttons are visible.
     *  <br>This method is only intended for use by AgfWizard subclasses.
     *
     *  @param button  Specifies which button to be examined. Use one of the
     *         constants:  BACK_BUTTON, NEXT_FINISH_BUTTON, CANCEL_BUTTON, HELP_BUTTON.
     *  @param show  Boolean value, true if the button is to be a made visible,
     *               false if the button is to be made invisible.
     */
    public void showButton(int button, boolean show) {
        // Indexes outside 0..3 are ignored instead of throwing.
        if (button >= CANCEL_BUTTON && button <= HELP_BUTTON) {
            // Hiding a button shifts the buttons to its left rightwards, because layoutWizard
            // packs only visible buttons.
            m_button[button].setVisible(show);

            // re-layout the remaining visible buttons
            layoutWizard();
        }
    }

    /**
     *  Determines whether the wizard action button is visible.
     *  <br>This method is only intended for use by AgfWizard subclasses.
     *
     *  @param button  Specifies which button to be examined. Use one of the
     *         constants:  BACK_BUTTON, NEXT_FINISH_BUTTON, CANCEL_BUTTON, HELP_BUTTON.
     *
     *  @return  boolean value, true if the button is visible, false if not.
     */
    public boolean isButtonVisible(int button) {
        if (button >= CANCEL_BUTTON && button <= HELP_BUTTON) {
            return m_button[button].isVisible();
        }
        return false;
    }

    /**
     *  Enables / disables the wizard action buttons.
     *  <br>This method is only intended for use by AgfWizard subclasses.
     *
     *  @param button  Specifies which button to be examined. Use one of the
     *         constants:  BACK_BUTTON, NEXT_FINISH_BUTTON, CANCEL_BUTTON, HELP_BUTTON.
     *  @param enable  Boolean value, true if the control is to be made active,
     *         false if the control is to be made inactive (grayed).
     */
    public void enableButton(int button, boolean enable) {
        if (button >= CANCEL_BUTTON && button <= HELP_BUTTON) {
            m_button[button].setEnabled(enable);
        }
    }

    /**
     *  Determines whether the wizard action button is enabled.
     *  <br>This method is only intended for use by AgfWizard subclasses.
     *
     *  @param button  Specifies which button to be examined. Use one of the
     *         constants:  BACK_BUTTON, NEXT_FINISH_BUTTON, CANCEL_BUTTON, HELP_BUTTON.
     *
     *  @return  boolean value, true if the button is enabled, false if not.
     */
    public boolean isButtonEnabled(int button) {
        if (button >= CANCEL_BUTTON && button <= HELP_BUTTON) {
            return m_button[button].isEnabled();
        }
        return false;
    }

	/** Specifies whether the current page is the last page of the dialog;
	 *   this affects the dialog's behavior and the label of the "Finish" button
	 * @param lastPane  boolean value, true if the current page is the last page
	 * of the dialog, false if the current page is not the last page
	 */
    public void setLastPane(boolean lastPane) {
        m_lastPane = lastPane;
        adjustBackNextFinishButtons();
    }
    /** Specifies whether the current page is the last page of the dialog;
	 *   this affects the dialog's behavior and the label of the "Finish" button
	 * @return  boolean value, true if the current page is the last page
	 * of the dialog, false if the current page is not the last page
	 */
    public boolean isLastPane() {
        return m_lastPane;
    }
    
	//---------------------------------------------------------------------------
	// METHODS
	//---------------------------------------------------------------------------
    /** Processes a click on the "Cancel" button */
    protected void wizardCancel() {
        closeDialog(null);
    }

    /** Processes a click on the "Back" button */
    protected void wizardBack() {
        int currentPane = getCurrentPane();

        // Back on the first pane does nothing.
        if (currentPane > 0)
            setCurrentPane(currentPane-1);
    }

    /** Processes a click on the "Next" button */
    protected void wizardNext() {
        int currentPane = getCurrentPane();

        // Next on the last pane does nothing; the Next/Finish button calls wizardFinish there
        // instead.
        if (currentPane < getPaneCount() - 1)
            setCurrentPane(currentPane+1);
    }

    /** Processes a click on the "Finish" button */
    protected void wizardFinish() {
        // Finish closes with Boolean.TRUE, while Cancel closes with null, so callers can tell the
        // two apart from the result.
        wizardClose(Boolean.TRUE);
    }

    /**
     * Closes the wizard with the given result.
     * If you just want to know how the wizard is closed, use wizardCancel(...), wizardFinish(...)
     */
    protected void wizardClose(Object result) {
        closeDialog(result);
    }

    protected void wizardHelp() {
    }

	/** Returns the index of the currently selected pane
	 *  @return  integer value, index of the currently selected pane
	 *  @see  #setCurrentPane
	 */
    public int getCurrentPane() {
        return m_multiPanel.getCurrentPane();
    }

	/** Specifies the currently selected pane (generates a PANE_CHANGED event)
	 *   and adjusts the action buttons.
	 *  @param pane  integer value, index of the pane to become selected
	 *  @see  #getCurrentPane
	 */
    public void setCurrentPane(int pane) {
        // Out-of-range indexes and the already current pane are ignored, so no PANE_CHANGED event
        // is fired for them.
        if (pane >= 0 && pane < getPaneCount() && pane != getCurrentPane())	{
            int oldpane = getCurrentPane();
            m_multiPanel.setCurrentPane(pane);

            // update the "page type" flags
            updateLastPaneState();

            // updateLastPaneState must run first, because the Next/Finish label is chosen from the
            // last-pane flag.
            adjustBackNextFinishButtons();

            // signal the change to the EM.
            int panes[] = new int[2];
            panes[0] = oldpane;
            panes[1] = pane;
            // The event argument is {oldPane, newPane}; moving from pane 1 to 2 sends {1, 2}.
            fireEvent(PANE_CHANGED, panes);
        }
    }

    /**  Adds a new "pane" to the end of the multi-pane.
     */
    public void addPane() {
        m_multiPanel.addPane();

        updateLastPaneState();
        adjustBackNextFinishButtons();

        // report the index of the new pane (at the end)
        fireEvent(PANE_ADDED, Misc.getInteger(getPaneCount()-1));
    }

    /** Removes one existing pane from the multi-pane
	 *  @param pane  integer value, index of the pane to become removed
	 */
    public void removePane(int pane) {
        checkPaneIndex(pane);
        m_multiPanel.removePane(pane);

        updateLastPaneState();
        adjustBackNextFinishButtons();

        fireEvent(PANE_REMOVED, Misc.getInteger(pane));
    }

	/**
	 *  Returns the number of "panes" (pages) of the multi-pane
	 *  @return  integer value, number of "panes" (pages) of the multi-pane
	 */
    public int getPaneCount() {
        return m_multiPanel.getPaneCount();
    }

	/**
	 *  Specifies the number of "panes" (pages) of the multi-pane
     *  @param count  integer value, new number of "panes" (pages) of the multi-pane
	 */
    public void setPaneCount(int count)  {
		// Zero is allowed and leaves the wizard with no panes.
		if (count < 0)	{
			throw new IndexOutOfBoundsException();
        }

		m_multiPanel.setPaneCount(count);

		updateLastPaneState();
		adjustBackNextFinishButtons();
	}

	/**
	 * Adds the specified child Component to <i>pane</i> of the 
	 * wizard intern multi-pane
	 * @param pane  the index of the "pane" this control is to be added to
	 * @param control  Component - the component to be added
	 * @see  #addControlAt
	 * @see  #removeControl
	 * @see  #getControl
	 * @see  #getControlCount
	 * @see  #setPaneCount
	 * @see  #addPane
	 */
	public void addControl(int pane, Component control)	{
		addControlAt(pane, control, -1);
	}
	
	/**
	 * Adds the specified child Component to <i>pane</i> of the 
	 * wizard intern multi-pane
	 * @param pane  the index of the "pane" this control is to be added to
	 * @param control  Component - the component to be added
	 * @param constraints  an object expressing layout constraints for this component
	 * @see  #addControlAt
	 * @see  #removeControl
	 * @see  #getControl
	 * @see  #getControlCount
	 * @see  #setPaneCount
	 * @see  #addPane
	 */
	public void addControl(int pane, Component control, Object constraints) {
		addControlAt(pane, control, -1, constraints);
	}

	/**
	 * Adds the specified child Component to <i>pane</i> of the 
	 * wizard intern multi-pane.
	 * @param pane  the index of the "pane" this control is to be added to
	 * @param control	the component to be added.
	 * @param zPos	z-order position (currently not applied)
	 * @see  #addControl
	 * @see  #removeControl
	 * @see  #getControl
	 * @see  #getControlCount
	 * @see  #setPaneCount
	 * @see  #addPane
	 */
	public void addControlAt(int pane, Component control, int zPos)	{
		addControlAt(pane, control, zPos, null);
	}

	/**
	 * Adds the specified child Component to <i>pane</i> of the 
	 * wizard intern multi-pane.
     *
	 * @param pane  the index of the "pane" this control is to be added to
	 * @param control  the component to be added.
     * @param zPos	 z-order position (currently not applied)
     * @param constraints  an object expressing layout constraints for this component.
	 * @see  #addControl
	 * @see  #removeControl
	 * @see  #getControl
	 * @see  #getControlCount
	 * @see  #setPaneCount
	 * @see  #addPane
	 */
    public void addControlAt(int pane, Component control, int zPos, Object constraints) {
        // The current pane is remembered so that adding a control to another pane does not leave
        // that pane shown.
        int oldPane = getCurrentPane();

        // check index
        checkPaneIndex(pane);

        // add the control to the "pane"
        m_multiPanel.setCurrentPane(pane);
        try {
            m_multiPanel.addControl(pane, control, constraints);
                    // we'd like to do "m_multiPanel.addControlAt(z, comp)"
        }
        finally {
            // The previous pane is restored even when the add throws.
            m_multiPanel.setCurrentPane(oldPane);
        }
    }

    /**
     * Removes the specified child Component from <i>pane</i> of the wizard
     * intern multi-pane
     *
	 * @param pane  the index of the "pane" this control is to be removed from;
	 *              a negative value looks up the pane holding the control
	 * @param control  the component to be removed
     * @see  #addControl
     * @see  #addControlAt
     * @see  #getControl
	 * @see  #getControlCount
	 * @see  #setPaneCount
	 * @see  #addPane
     */
    public void removeControl(int pane, Component control) {
        // determine which pane the control is on
        if (pane < 0) {
            // A negative result means no pane holds the control, and the removal is skipped.
            pane = m_multiPanel.findPane(control);
        }

        if (pane >= 0) {
            m_multiPanel.removeControl(pane, control);
        }
    }

	/**
	 * Adds the specified child Component to the current pane of the 
	 * wizard intern multi-pane
	 * @param control  the component to be added to the current pane
	 * @see  #addControl
	 * @see  #addControlAt
	 * @see  #getControl
	 * @see  #getControlCount
	 */
    public void addControl(Component control) {
        addControl(getCurrentPane(), control);
    }

	/**
	 * Removes the specified child Component from whichever pane of the wizard
	 * intern multi-pane holds it
	 */
    public void removeControl(Component control) {
        removeControl(-1, control);
    }

	/**
	 * Returns one of the controls added to <i>pane</i> of the wizard
	 * intern multi-pane
	 */
    public Component getControl(int pane, int control) {
        checkPaneIndex(pane);

        return m_multiPanel.getControl(pane, control);
    }

	/**
	 * Returns the number of controls added to <i>pane</i> of the wizard
	 * intern multi-pane
	 */
    public int getControlCount(int pane) {
        checkPaneIndex(pane);

        return m_multiPanel.getControlCount(pane);
    }

	/** Switches design mode on/off at the GUI editor.
     * @param designMode boolean value, true if the editor is to be switched
	 *   into design mode, false otherwise
     * @see #isDesignMode
	 */
    public void setDesignMode(boolean designMode) {
        super.setDesignMode(designMode);

        // propagate the property to the helper
        m_multiPanel.setDesignMode(designMode);

		// update default and cancel buttons (only in test mode we want them)
		setupDefaultCancelButtons(!designMode);

        layoutWizard();
    }

    private void setupDefaultCancelButtons(boolean enable) {
        if (enable) {
            // make the "Finish"/"Next" button the default button
            setDefaultButton(m_button[NEXT_FINISH_BUTTON]);

            // make the "Cancel" button the cancel button
            setCancelButton(m_button[CANCEL_BUTTON]);
        }
        else {
            // remove both buttons, so no default/cancel actions keys exist
            setDefaultButton(null);
            setCancelButton(null);
        }
    }

	/**
     *  creates the buttons at the bottom of the wizard
	 */
    private void createButtons()
    {
        // Buttons and the separator are added straight to the form's own component, not to the
        // multi-pane, so they stay visible on every page.
        Container c = (Container) getComponent();

        for (int index = 0; index <= LAST_BUTTON; index++) {
            // create an agile button
            AgcButtonRaw button = new AgcButtonRaw();
            // add the buttons to the array
            m_button[index] = button;

            // set the button properties
            button.setText(m_buttonLabel[index]);

            // add this as action listener
            button.addActionListener(this);

            button.setBezeled(false);
            button.setHoverMode(true);
            button.setTransparent(true);
            button.setFont(GC.getFontManager().create("Helvetica", Font.BOLD, 16));

            // Every button must be created before any layout runs, because layoutWizard reads
            // m_button for all four indexes.
            agDialog.setDialogSystemColors(null, button, null);

            // query the preferred size of the button
            Dimension dim = button.getPreferredSize();

            // save button dimensions for layout
            m_maxButtonWidth = Math.max(m_maxButtonWidth, dim.width);
            m_maxButtonHeight = Math.max(m_maxButtonHeight, dim.height);

            // add the button
            c.add(m_button[index]);

        }

        // now create the rectangle
        m_rectangle = new AgcRectangle();
        m_rectangle.setTransparent(false);
        m_rectangle.setBorderStyle(0);
        // add the rectangle
        c.add(m_rectangle);
        agDialog.setDialogSystemColors(m_rectangle, null, null);
    }

	/** Enables the "Back" button unless the first pane is shown and sets
	 *  the label of the "Next/Finish" button depending on the last-pane flag
	 */
    protected void adjustBackNextFinishButtons() {
        String newButtonLabel;

        // adjust the "Back" button
        enableButton(BACK_BUTTON, getCurrentPane() != 0);

        // adjust the "Next/Finish" button
        if (isLastPane()) {
            newButtonLabel = m_ic.getString(3);
        }
        else {
            newButtonLabel = m_ic.getString(2);
        }

        // The label is compared first so setText runs only when Next and Finish actually swap.
        if (!newButtonLabel.equals(m_buttonLabel[NEXT_FINISH_BUTTON])) {
            m_buttonLabel[NEXT_FINISH_BUTTON] = newButtonLabel;
            m_button[NEXT_FINISH_BUTTON].setText(newButtonLabel);
        }
    }

	/** Updates the "is this the last pane" flag by querying the helper */
    private void updateLastPaneState() {
        // With no panes the current pane would have to be -1 for this to be true, so the flag
        // depends on what the helper returns for an empty multi-pane.
        m_lastPane = getCurrentPane() == getPaneCount()-1;
    }

	/** Processes button clicks and then passes the event on to the
	 * superclass.
	 *
	 * @param e the received event
	 */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof AgcButtonRaw) {
            buttonPushed((AgcButtonRaw)e.getSource());
        }
        // The event always reaches the superclass, even after a wizard button has handled it.
        super.actionPerformed(e);
    }

    /**
     * Sets the bounds of this component, then lays out the multi-pane,
     * the separator rectangle and the buttons.
     *
     * @param x  new left of the component
     * @param y  new top of the component
     * @param w  new width
     * @param h  new height
     */
    public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, y, w, h);

        layoutWizard();
    }

    /** @see #setBounds(int,int,int,int)  */
    public void setBounds(java.awt.Rectangle rect)
    {
        setBounds(rect.x, rect.y, rect.width, rect.height);
    }


    public void setBounds(int bounds[])
    {
        // Arrays of any length other than 4 are ignored.
        if (bounds != null && bounds.length == 4) {
            setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
        }
    }

    /** Layout the wizard. */
    private void layoutWizard() {
        Rectangle bounds = getBounds();

        Dimension dim = null;
        // The first button's left edge leaves BUTTON_SPACING at the right; with width 300 and
        // buttons 70 wide this gives 300-3-70 = 227.
        int xBtn = bounds.width - AgfWizard.BUTTON_SPACING - m_maxButtonWidth;
        // The button row takes m_maxButtonHeight at the bottom; with height 200 and buttons 21
        // high the multi-pane gets 0..179.
        int yBtn = bounds.height - m_maxButtonHeight;

        // layout the multi-panel above the button row
        if (m_multiPanel != null) {
            m_multiPanel.setBounds(0, 0, bounds.width, yBtn );
        }

        // layout the rectangle and then the buttons from right to left
        m_rectangle.setBounds(0, yBtn, bounds.width, AgfWizard.m_maxButtonWidth);
        // Buttons start one pixel below the top of the separator.
        yBtn++;

        // Buttons are placed from right to left in the order Help, Cancel, Next/Finish, Back, each
        // step moving left by width plus spacing, for example 227, 154, 81.
        if (isButtonVisible(AgfWizard.HELP_BUTTON)) {
            // get the preferred size
            dim = m_button[AgfWizard.HELP_BUTTON].getPreferredSize();
            m_button[AgfWizard.HELP_BUTTON].setBounds(xBtn, yBtn, AgfWizard.m_maxButtonWidth, AgfWizard.m_maxButtonHeight);
            xBtn -= AgfWizard.BUTTON_SPACING + AgfWizard.m_maxButtonWidth;
        }

        if (isButtonVisible(AgfWizard.CANCEL_BUTTON)) {
            dim = m_button[AgfWizard.CANCEL_BUTTON].getPreferredSize();
            m_button[AgfWizard.CANCEL_BUTTON].setBounds(xBtn, yBtn, AgfWizard.m_maxButtonWidth, AgfWizard.m_maxButtonHeight);
            xBtn -= AgfWizard.BUTTON_SPACING + AgfWizard.m_maxButtonWidth;
        }

        if (isButtonVisible(AgfWizard.NEXT_FINISH_BUTTON)) {
            dim = m_button[AgfWizard.NEXT_FINISH_BUTTON].getPreferredSize();
            m_button[AgfWizard.NEXT_FINISH_BUTTON].setBounds(xBtn, yBtn, AgfWizard.m_maxButtonWidth, AgfWizard.m_maxButtonHeight);
            xBtn -= AgfWizard.BUTTON_SPACING + AgfWizard.m_maxButtonWidth;
        }

        if (isButtonVisible(AgfWizard.BACK_BUTTON)) {
            dim = m_button[AgfWizard.BACK_BUTTON].getPreferredSize();
            m_button[AgfWizard.BACK_BUTTON].setBounds(xBtn, yBtn, AgfWizard.m_maxButtonWidth, AgfWizard.m_maxButtonHeight);
            xBtn -= AgfWizard.BUTTON_SPACING + AgfWizard.m_maxButtonWidth;
        }
    }

    public void setLayout(java.awt.LayoutManager layout)
    {
        // The form itself always uses absolute positioning, because layoutWizard places its parts;
        // the requested layout goes to the multi-pane instead.
        super.setLayout(null);

        if (m_multiPanel != null) {
            m_multiPanel.setLayout(layout);
        }
    }

    void buttonPushed(AgcButtonRaw button) {
        if (button == m_button[CANCEL_BUTTON]) {
            wizardCancel();
        }
        else if (button == m_button[BACK_BUTTON]) {
            wizardBack();
        }
        else if (button == m_button[NEXT_FINISH_BUTTON]) {
            // The same button acts as Finish on the last pane and as Next elsewhere.
            if (isLastPane())
                wizardFinish();
            else
                wizardNext();
        }
        else if (button == m_button[HELP_BUTTON]) {
            wizardHelp();
        }
    }

	/**
	 * Throws an IndexOutOfBoundsException, if the given <i>pane</i> is
	 * not in the allowed range
	 */
	private void checkPaneIndex(int pane)   {
		if(pane >= 0 && pane < getPaneCount())	{
			return;
        }
		throw new IndexOutOfBoundsException();
    }
}
