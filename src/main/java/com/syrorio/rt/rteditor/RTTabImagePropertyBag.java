/*
 * Exposes the properties of the image currently selected in the editor to a property editor, keyed
 * by the property names in PropTable. getProperty reads fields straight from the editor's
 * RTImageInfo. setProperty copies that info, changes the one field the name selects and hands the
 * copy to the editor as a command, then blocks until the command has run. updateControlState
 * enables the width and height controls only when the image carries an explicit size.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyEditor;
import com.syrorio.rt.inspector.PropertyValueEditorInfo;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

import java.util.Hashtable;

public class RTTabImagePropertyBag extends RTPropertyBag
{
	public static final int IMAGE_NAME_ID= 0;
	public static final int IMAGE_SOURCE_ID= 1;
	public static final int IMAGE_LINKURL_ID= 2;
	public static final int IMAGE_LINKFRAME_ID= 3;
	public static final int IMAGE_ALIGNMENT_ID= 4;
	public static final int IMAGE_BORDERSIZE_ID= 5;
	public static final int IMAGE_HORIZSPACE_ID= 6;
	public static final int IMAGE_VERTSPACE_ID= 7;
	public static final int IMAGE_SPECIFYSIZE_ID= 8;
	public static final int IMAGE_WIDTH_ID= 9;
	public static final int IMAGE_HEIGHT_ID= 10;
	public static final int IMAGE_EXTENDEDATTR_ID= 11;
	public static final int IMAGE_PROGRAMMABLE_ID= 12;
	public static final int IMAGE_MOUSEOVERSRC_ID= 13;
	public static final int IMAGE_SELECTED_ID= 14;

	/**
	 * Maps each property name string to its IMAGE_*_ID code; getProperty and setProperty both look
	 * names up here first and reject any name that is missing.
	 */
	private static Hashtable PropTable= new Hashtable();

	static
	{
		PropTable.put("Name", new Integer(IMAGE_NAME_ID));
		PropTable.put("Programmable", new Integer(IMAGE_PROGRAMMABLE_ID));
		PropTable.put("ImageSource", new Integer(IMAGE_SOURCE_ID));
		PropTable.put("ImageLinkURL", new Integer(IMAGE_LINKURL_ID));
		PropTable.put("ImageLinkFrame", new Integer(IMAGE_LINKFRAME_ID));
		PropTable.put("ImageAlignment", new Integer(IMAGE_ALIGNMENT_ID));
		PropTable.put("ImageBorderSize", new Integer(IMAGE_BORDERSIZE_ID));
		PropTable.put("ImageHorizSpace", new Integer(IMAGE_HORIZSPACE_ID));
		PropTable.put("ImageVertSpace", new Integer(IMAGE_VERTSPACE_ID));
		PropTable.put("ImageSpecifySize", new Integer(IMAGE_SPECIFYSIZE_ID));
		PropTable.put("ImageWidth", new Integer(IMAGE_WIDTH_ID));
		PropTable.put("ImageHeight", new Integer(IMAGE_HEIGHT_ID));
		PropTable.put("ImageExtendedAttr", new Integer(IMAGE_EXTENDEDATTR_ID));
		PropTable.put("ImageMouseOverSrc", new Integer(IMAGE_MOUSEOVERSRC_ID));
		PropTable.put("ImageSelected", new Integer(IMAGE_SELECTED_ID));
	}

	
	public RTTabImagePropertyBag(RTEditor editor)
	{
		super(editor);
	}

	protected int getDescInfoID()
	{
		RTiEnvironment		env= m_Editor.getEnvironment();
		return env.getDescInfoID(21);
	}

	public AgMetaData getPropertyMetaData()
			throws AgoException
	{
		AgMetaData	pi= super.getPropertyMetaData();
		// ImageSource and ImageSelected get the same argument array: the editor's base URL
		// followed by two TRUE flags.
		Object[] arg= { m_Editor.getBaseWebbaseURL(), Boolean.TRUE, Boolean.TRUE };
		setPropertyArg(pi, "ImageSource", arg);
		setPropertyArg(pi, "ImageSelected", arg);
		return pi;
	}

	public Object getProperty(String name)
	{
		// Yields null when no image is selected or when the name is unknown; names that are in the
		// table but have no case below, such as ImageLinkURL, also fall through to null.
		if (m_Editor.isImageInfoAvailable())
		{
			RTImageInfo info= m_Editor.getImageInfo();

			Integer intcode= (Integer)PropTable.get(name);
			if (intcode==null)
				return null;

			int code= intcode.intValue();

			Object retobj;
			switch (code)
			{
			case IMAGE_NAME_ID:
				retobj= info.m_Name;
				break;
			case IMAGE_SOURCE_ID:
				retobj= info.m_URL;
				break;
			case IMAGE_ALIGNMENT_ID:
				int alignment= info.m_Alignment;
				if (alignment==0)
				{
					alignment= 0;
				}
				retobj= new Integer(alignment);
				break;
			case IMAGE_BORDERSIZE_ID:
				retobj= new Integer(info.m_BorderThickness);
				break;
			case IMAGE_HORIZSPACE_ID:
				retobj= new Integer(info.m_HorizontalSpacing);
				break;
			case IMAGE_VERTSPACE_ID:
				retobj= new Integer(info.m_VerticalSpacing);
				break;
			case IMAGE_SPECIFYSIZE_ID:
				retobj= new Boolean(info.m_SpecifySize);
				break;
			case IMAGE_WIDTH_ID:
				retobj= new Integer(info.m_Width);
				break;
			case IMAGE_HEIGHT_ID:
				retobj= new Integer(info.m_Height);
				break;
			case IMAGE_EXTENDEDATTR_ID:
				RTAttributeStore	customattributes;
				// When the image has no custom attribute tag, a new empty store is returned; in
				// either case the store is bound to this bag before it is handed out.
				if (info.m_CustomAttributes!=null)
					customattributes= info.m_CustomAttributes.getAttributeStore();
				else
					customattributes= new RTAttributeStore();
				customattributes.setPropertyBag(this);
				retobj= customattributes;
				break;
			case IMAGE_SELECTED_ID:
				retobj= info.m_SelectedSrc;
				break;
			default:
				retobj= null;
				break;
			}

			return retobj;
		}

		return null;
	}

	

	public boolean setProperty(String name, Object value)
	{
		PropertyValueEditorInfo		edinfo=	null;

		boolean	handled= true;
		boolean	forceupdate= false;

		// A fresh info is filled from the current image when one exists, so the command receives a
		// full snapshot in which only one field differs.
		RTImageInfo			info= new RTImageInfo();

		if (m_Editor.isImageInfoAvailable())
			info.copyFrom(m_Editor.getImageInfo());

		Integer intcode= (Integer)PropTable.get(name);
		// Unknown names are rejected before any command is issued.
		if (intcode==null)
			return false;

		int code= intcode.intValue();

		if (value instanceof PropertyValueEditorInfo)
			edinfo=	(PropertyValueEditorInfo)value;

		if (edinfo!=null)
		{
			// An editor request for ImageSelected opens the same value editor as ImageSource by
			// passing IMAGE_SOURCE_ID, but keeps its own name.
			if (code==IMAGE_SOURCE_ID || code==IMAGE_SELECTED_ID)
			{
				editPropertyValue(IMAGE_SOURCE_ID, name, edinfo);
				return true;
			}
			else if (code==IMAGE_LINKURL_ID)
			{
				editPropertyValue(IMAGE_LINKURL_ID, name, edinfo);
				return true;
			}
		}

		switch (code)
		{
		case IMAGE_NAME_ID:
			// Setting the current name again issues no command and still reports success; a name
			// that fails checkName is refused with false.
			if (RTPage.equalStrings((String)value, info.m_Name))
			{
				System.out.println("internal error, setProperty invoked with identical value");
				return true;
			}
			if (!checkName((String)value))
				return false;
			info.m_Name= (String)value;
			break;
		case IMAGE_SOURCE_ID:
			String	imageurl;

			imageurl=	(String)value;

			// A null or empty URL string clears the source to null rather than storing an empty
			// string.
			if (imageurl!=null && imageurl.length()>0)
				info.m_URL= imageurl;
			else
			{
				info.m_URL= null;
			}
			break;
		case IMAGE_ALIGNMENT_ID:
			// Numeric properties expect an Integer value and ImageSpecifySize expects a Boolean;
			// any other type throws ClassCastException here.
			info.m_Alignment= ((Integer)value).intValue();
			break;
		case IMAGE_BORDERSIZE_ID:
			info.m_BorderThickness= ((Integer)value).intValue();
			break;
		case IMAGE_HORIZSPACE_ID:
			info.m_HorizontalSpacing= ((Integer)value).intValue();
			break;
		case IMAGE_VERTSPACE_ID:
			info.m_VerticalSpacing= ((Integer)value).intValue();
			break;
		case IMAGE_SPECIFYSIZE_ID:
			info.m_SpecifySize= ((Boolean)value).booleanValue();
			forceupdate= true;
			break;
		case IMAGE_WIDTH_ID:
			info.m_Width= ((Integer)value).intValue();
			break;
		case IMAGE_HEIGHT_ID:
			info.m_Height= ((Integer)value).intValue();
			break;
		case IMAGE_EXTENDEDATTR_ID:
			RTTag	customattributes;

			customattributes=	new RTTag();
			// The new tag keeps the previous tag's name and takes the attribute store it is given.
			if (info.m_CustomAttributes!=null)
				customattributes.setName(info.m_CustomAttributes.getName());
			customattributes.setAttributeStore((RTAttributeStore)value);
			info.m_CustomAttributes= customattributes;
			break;
		case IMAGE_SELECTED_ID:
			info.m_SelectedSrc= (String)value;
			break;
		default:
			handled=	false;
			break;
		}

		if (handled)
		{
			int cmd;
			// Changing ImageSpecifySize dispatches command 1304, and every other handled property
			// dispatches 1803.
			if (forceupdate)
				cmd= 1304;
			else
				cmd= 1803;

			int cmdid= m_Editor.doCommand(cmd, 0, 0, info);
			// Blocks on the id that doCommand returned, so the change has been applied before
			// handled is returned.
			m_Editor.waitForCommand(cmdid);
		}

		return handled;
	}


	public void updateControlState(PropertyEditor editor, Object cookie)
	{
		if (!m_Editor.isImageInfoAvailable())
			return;

		RTImageInfo	info= m_Editor.getImageInfo();

		// When no image info is available, the controls are left as they are.
		if (!info.m_SpecifySize)
		{
			editor.enableControl(cookie, "ImageWidth", false);
			editor.enableControl(cookie, "ImageHeight", false);
		}
		else
		{
			editor.enableControl(cookie, "ImageWidth", true);
			editor.enableControl(cookie, "ImageHeight", true);
		}
	}


	public String getPropertyEditorTitle()
	{
		return	RTResources.getString(6);
	}


	public String getExtendedAttributeTag()
	{
		return "IMG";
	}


	public boolean isReservedAttribute(String attrname)
	{
		// Attribute names in RTTag.m_ReservedImageAttributes count as reserved for the IMG tag.
		return isStringInList(attrname, RTTag.m_ReservedImageAttributes);
	}

	/**
	 * Tell whether or not the property meta data has changed
	 */
	public boolean propertyMetaDataHasChanged()
	{
		return false;
	}

}
