/*
 * Declares the common type that getForm returns; its init seeds any form with a store, a name and
 * a value.
 */
package com.syrorio.rt.rtcontrol;

import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.rteditor.RTAttributeStore;

/**
 *  Base class for RTfSpecifyAttribute.
 */
public abstract class RTfSpecifyAttributeBase extends AgfForm
{
    public abstract void init(RTAttributeStore attrstore, String attribute, String value);
}
