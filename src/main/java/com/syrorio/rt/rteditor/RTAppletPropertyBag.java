/*
 * Property bag for an Applet control. It overrides the description ID lookup and the editor title
 * resource, and refreshes programmable state using the custom tag's Name property. Property reads
 * go unchanged to the inherited bag.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyEditor;

/**
 * RTAppletPropertyBag.java
 *
 * This class descibes the property bag of an Applet control.
 */
public class RTAppletPropertyBag extends RTTagUnitPropertyBag {

    public RTAppletPropertyBag(RTEditor editor) {
        super(editor);
    }

    protected int getDescInfoID()
    {
        return getEditor().getEnvironment().getDescInfoID(16);
    }

	public String getPropertyEditorTitle() {
		return RTResources.getString(128);
	}

	public void updateControlState(PropertyEditor pe, Object objectToInspect)
	{
		updateProgrammable(pe, objectToInspect, (String) getEditor().getCustomTagProperty("Name"));
	}

	public Object getProperty(String name)
	{
		return super.getProperty(name);
	}
}
