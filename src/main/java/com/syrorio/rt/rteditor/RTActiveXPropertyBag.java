/*
 * Property bag for an ActiveX control. Only the description ID lookup, the editor title resource
 * and updateControlState differ from the inherited bag, and updateControlState passes the custom
 * tag's Name property.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyEditor;

/**
 * RTActiveXPropertyBag.java
 *
 * This class descibes the property bag of an ActiveX control.
 */
public class RTActiveXPropertyBag extends RTTagUnitPropertyBag {

    public RTActiveXPropertyBag(RTEditor editor) {
        super(editor);
    }

    protected int getDescInfoID()
    {
        return getEditor().getEnvironment().getDescInfoID(17);
    }

	public String getPropertyEditorTitle() {
		return RTResources.getString(129);
	}

	public void updateControlState(PropertyEditor pe, Object objectToInspect)
	{
		updateProgrammable(pe, objectToInspect, (String) getEditor().getCustomTagProperty("Name"));
	}
}
