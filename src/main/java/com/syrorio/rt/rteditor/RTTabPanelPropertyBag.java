/*
 * Property bag for tab panels: it reuses the table property bag for reading and writing every
 * property, and differs from it only in its description id, its editor title and an extra argument
 * for the inactive tab background image.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyEditor;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

public class RTTabPanelPropertyBag extends RTTablePropertyBag
{
	public RTTabPanelPropertyBag(RTEditor editor)
	{
		super(editor);
	}

	protected int getDescInfoID()
	{
			return getEditor().getEnvironment().getDescInfoID(13);
	}
	

	public AgMetaData getPropertyMetaData()
			throws AgoException
	{
    	AgMetaData	pi= super.getPropertyMetaData();
			// TableInactiveBGImage gets the base URL and two TRUE flags, the same argument form
			// the image bag passes for image sources.
			Object[] arg= { m_Editor.getBaseWebbaseURL(), Boolean.TRUE, Boolean.TRUE };
			setPropertyArg(pi, "TableInactiveBGImage", arg);
		return pi;
	}
	
	
	

	public String getPropertyEditorTitle()
	{
		return	RTResources.getString(124);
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

	/**
	 * Tell whether or not the property meta data has changed
	 */
	public boolean propertyMetaDataHasChanged()
	{
		return false;
	}

}
