/*
 * Property bag for the layout dialog. It leaves every property read, write and control update to
 * the table property bag, and supplies only its own description id and title string. Its
 * metadata-changed check always returns false.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyEditor;

/**
 * This class provides a property bag suitable for displaying layout dialog
 * properties.
 */
public class RTLayoutPropertyBag extends RTTablePropertyBag
{

	public RTLayoutPropertyBag(RTEditor editor)
	{
		super(editor);
	}

	protected int getDescInfoID()
	{
		return getEditor().getEnvironment().getDescInfoID(11);
	}

	public String getPropertyEditorTitle()
	{
		return RTResources.getString(121);
	}

	public Object getProperty(String name)
	{
		return super.getProperty(name);
	}

	public boolean setProperty(String name, Object value)
	{
		return super.setProperty(name, value);
	}

	public void updateControlState(PropertyEditor editor, Object cookie)
	{
		super.updateControlState(editor, cookie);

	}

	public boolean propertyMetaDataHasChanged()
	{
		return false;
	}

}
