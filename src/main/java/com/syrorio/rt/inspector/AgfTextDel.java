package com.syrorio.rt.inspector;

/**
 * Inspector cell with an editable text and a delete button (the popup button is not shown).
 */
public class AgfTextDel extends AgfTextPopupDel
{
    protected void formLoaded()
    {
        super.formLoaded();
        // Only the popup button is hidden. The delete button stays.
        PopupButton.setVisible(false);
    }

    public void doLayout()
    {
        super.doLayout();
        // The text widens to the delete button's x, taking the hidden popup button's room.
        DisplayText.setSize(DeleteButton.getX(), DisplayText.getHeight());
    }
}
