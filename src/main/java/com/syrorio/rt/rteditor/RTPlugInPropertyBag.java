/*
 * Property bag for plug-in tag units, built on RTTagUnitPropertyBag: it supplies an environment
 * description-info id and a resource-string editor title, and when controls are updated it passes
 * the custom tag's "Name" property to updateProgrammable.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyEditor;

// ----------------------------------------------------------------------------
// 
// class RTPlugInPropertyBag
// 
public class RTPlugInPropertyBag extends RTTagUnitPropertyBag
{

	public RTPlugInPropertyBag(RTEditor p_Editor)
	{
		super(p_Editor);		
	}
	
	protected int getDescInfoID()
	{
		return getEditor().getEnvironment().getDescInfoID(18);
	}

	public String getPropertyEditorTitle()
	{
		return RTResources.getString(130);
	}
			
	public void updateControlState(PropertyEditor p_Editor, Object p_HelpCookie)
	{
		String name = (String)getEditor().getCustomTagProperty("Name");
		updateProgrammable(p_Editor, p_HelpCookie, name);
	}

} // end of RTPlugInPropertyBag
