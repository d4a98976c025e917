package com.syrorio.rt.inspector;

/**
 * Inspector cell that shows the value read-only, with a popup button that opens its editor.
 */
public class AgfLabelPopup extends AgfTextPopup
{
    protected void formLoaded()
    {
        super.formLoaded();
        // This runs after super.formLoaded(), so the text stays read-only whatever the parent set.
        DisplayText.setEditable(false);
    }
}
