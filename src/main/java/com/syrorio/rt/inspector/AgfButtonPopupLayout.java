package com.syrorio.rt.inspector;

/**
 * Popup button cell whose button keeps its preferred width at the left of the cell instead of
 * filling it.
 */
public class AgfButtonPopupLayout extends AgfButtonPopup
{
    public void doLayout()
    {
        // The button is never wider than the cell. A preferred width of 90 in a 160 cell gives 90,
        // and a preferred width of 200 gives 160.
        Button.setSize(Math.min(getSize().width, Button.getPreferredSize().width), getSize().height);
    }
}
