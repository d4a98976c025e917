package com.syrorio.rt.inspector;

/**
 * Popup button cell drawn as a link.
 */
public class AgfFormLinkButton extends AgfButtonPopup
{
    protected void formLoaded()
    {
        // Once the form is loaded, the popup button is restyled as a link.
        setLinkLook();
    }
}
