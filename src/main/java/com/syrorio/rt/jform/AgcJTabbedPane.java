package com.syrorio.rt.jform;

import com.syrorio.rt.form.AgiDesignEventFilter;
import com.syrorio.rt.form.AgiHelpInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JTabbedPane;

/**
 * A tabbed pane with configurable tab colors and design-time event filtering.
 */
public class AgcJTabbedPane extends JTabbedPane implements AgiDesignEventFilter, AgiHelpInfo {
public AgcJTabbedPane() {
    init();
}

/**
 * Construct an AgcJTabbedPane with the given tab placement.
 *
 *@param tabPlacement The placement of the tabs.
 */
public AgcJTabbedPane(int tabPlacement) {
    super(tabPlacement);
    init();
}

/**
 * Initialize the tabbed pane.
 */
private void init() {
    // The PvTabUI is kept so the color and inset calls can reach it; a later setUI call would
    // leave this field pointing at a UI no longer installed.
    m_tabUI = new PvTabUI();
    setUI(m_tabUI);
}


public void setColors(Color backgroundColor, Color lightHighlightColor, Color shadowColor,
    Color darkShadowColor, Color inactiveTabColor) {

    // A null background or inactive tab color leaves the current one in place; the three edge
    // colors always go to the tab UI as given.
    if (backgroundColor != null) {
        setBackground(backgroundColor);
    }
    m_tabUI.setColors(lightHighlightColor, shadowColor, darkShadowColor);
    if (inactiveTabColor != null) {
        m_inactiveTabColor = inactiveTabColor;
    }
    repaint();
}

/**
 * Get the tabs' shadow color.
 *
 *@return The shadow color.
 */
public Color getShadowColor() {
    return m_tabUI.getShadowColor();
}

/**
 * Get the tabs' dark shadow color.
 *
 *@return The dark shadow color.
 */
public Color getDarkShadowColor() {
    return m_tabUI.getDarkShadowColor();
}

/**
 * Get the tabs' highlight color.
 *
 *@return The highlight color.
 */
public Color getLightHighlightColor() {
    return m_tabUI.getLightHighlightColor();
}

/**
 * Get the tabs' inactive background color. Returns a default color
 * if an explicit one has not been set.
 *
 *@return The background color for the inactive tabs.
 */
public Color getInactiveTabColor() {
    return m_inactiveTabColor;
}
public Color getBackgroundAt(int tabIndex) {
    // Every tab except the selected one shows the inactive color, unless that color is null.
    if (tabIndex != getSelectedIndex() && m_inactiveTabColor != null) {
        return m_inactiveTabColor;
    }
    return super.getBackgroundAt(tabIndex);
}

public void setContentBorderInsets(Insets insets) {
    m_tabUI.setContentBorderInsets(insets);
}

public int filterMouseDownEvent(int x, int y, int modifiers, int clickCount) {

    // a click on a tab selects it and is handled here
    int tab = getUI().tabForCoordinate(this, x, y);
    // A click on any tab is handled (returns DESIGN) and selects that tab if it is not already
    // selected.
    if (tab >= 0) {
        if (tab != getSelectedIndex()) {
            setSelectedIndex(tab);
        }
        return DESIGN;
    }

    // a click inside the first component's bounds is handled as well
    Component c = getTabCount() > 0 ? getComponentAt(0) : null;
    if (c != null && c.getBounds().contains(x, y)) {
        return DESIGN;
    }
    else {
        return TRANSPARENT;
    }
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

public String getHelpString() {
    return m_helpString;
}

private String m_helpString;

private PvTabUI m_tabUI;
private Color m_inactiveTabColor = Color.lightGray;

}
