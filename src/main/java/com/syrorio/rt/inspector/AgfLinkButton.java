package com.syrorio.rt.inspector;

/**
 * Inspector cell with a link-style button, such as the "add new" entry of a property collection.
 */
public class AgfLinkButton extends AgfButton
{
    protected void formLoaded()
    {
        // Once the form is loaded, the button is restyled as a link.
        setLinkLook();
    }
}
