/*
 * Base class for the property bags of rich-text editor elements. It finds its descriptor file
 * through the editor's environment, lazily loads and caches the "Properties" metadata for the ID
 * each subclass supplies, and provides default hooks for the property inspector: URL picking, name
 * checks and enabling the Programmable control. The cache lasts until invalidateProperties clears
 * it, and propertyMetaDataHasChanged reports true until the next getPropertyMetaData call refills
 * it.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.form.AgoObjectPickerInfo;
import com.syrorio.rt.inspector.AgiEditablePropertyBag;
import com.syrorio.rt.inspector.PropertyEditor;
import com.syrorio.rt.inspector.PropertyEditorHelper;
import com.syrorio.rt.inspector.PropertyValueEditorInfo;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoDescFile;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Undoable;
import com.syrorio.rts.rtsutil.AgoIdentifierManager;

import java.util.Vector;

public abstract class RTPropertyBag extends AgoDescFile implements AgiEditablePropertyBag
{
	/**
	 * Picker kinds passed as editPropertyValue's type; only TYPE_IMAGE and TYPE_LINK have cases
	 * there, so TYPE_SOUND or any other value leaves the result null outside mode 0.
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_LINK = 2;
	public static final int TYPE_SOUND = 3;
	
	protected RTEditor m_Editor;
	/**
	 * Null means not loaded yet or invalidated.
	 */
	private AgMetaData m_Properties;

	public RTPropertyBag(RTEditor editor)
	{
		m_Editor = editor;
	}

    public RTEditor getEditor()
    {
		return m_Editor;
	}

	protected abstract int getDescInfoID();

	protected String getDescFileDirectory()
	{
		return m_Editor.getEnvironment().getDescFileDirectory();
	}

	protected String getDescFileName()
	{
		return m_Editor.getEnvironment().getDescFileName();
	}

	public AgMetaData getPropertyMetaData() throws AgoException
	{
		if (m_Properties != null)
			return m_Properties;
		m_Properties = findMetaData(getDescInfoID(), "Properties");
		// This Visibility change runs only when the cache is refilled, so it is applied once per
		// load, not on every call.
		if (m_Editor.getEnvironment().getEnvMode() == 0)
		{
			AgMetaData md = m_Properties.findChild("Property", "Storage",
				RTProperties.PROGRAMMABLE, true);
			if (md != null)
				md.setProperty("Visibility", Boolean.TRUE);
		}
		return m_Properties;
	}

	public void invalidateProperties()
	{
		m_Properties = null;
	}

	public boolean propertyMetaDataHasChanged()
	{
		return (m_Properties == null);
	}

    public String getPropertyEditorPluralTitle()
    {
        return getPropertyEditorTitle();
    }

    public String getPropertyEditorGenericTitle()
    {
        return null;
    }

    public Undoable getCustomUndoEvent(String propName, Object value, Vector propertyBags,
                                            PropertyEditorHelper helper)
    {
        return null;
    }

    /**
     * In mode 0 the type is ignored: the generic value editor runs and any result is turned from a
     * URL spec into a URL. Otherwise an RT event (16 for images, 17 for links) may supply the
     * value, and the dialog is only a fallback.
     */
    public void editPropertyValue(int type, String propertyName, PropertyValueEditorInfo edinfo)
    {
        String result = null;
        int mode = m_Editor.getEnvironment().getEnvMode();
        if (mode == 0)
        {
            PropertyEditor.launchPropertyValueEditor(edinfo);
            if (edinfo.m_Result != null)
            {
                String urlspec = (String)edinfo.m_Result;
                edinfo.m_Result = m_Editor.getURLFromSpec(urlspec);
            }
            return;
        }
		// give event listeners the first chance to pick a value before showing the dialog
		AgoObjectPickerInfo info = new AgoObjectPickerInfo(propertyName);
		switch (type)
		{
		case TYPE_IMAGE:
			if (m_Editor.fireRTEvent(16, info))
				result = info.getResult();
			else
				result = m_Editor.launchImageURLDialog();
			break;
		case TYPE_LINK:
			if (m_Editor.fireRTEvent(17, info))
				result = info.getResult();
			else
				result = m_Editor.launchLinkURLDialog();
			break;
		}
		edinfo.m_Result = result;
    }

    public void updateControlState(PropertyEditor editor, Object cookie)
    {
   	}

    public void updateProgrammable(PropertyEditor editor, Object cookie, String name)
    {
        // Null and empty names both disable the control.
        if ((name == null) || name.equals(""))
			editor.enableControl(cookie, RTProperties.PROGRAMMABLE, false);
		else
			editor.enableControl(cookie, RTProperties.PROGRAMMABLE, true);
	}

    public String getExtendedAttributeTag()
    {
        return null;
    }

    public boolean isReservedAttribute(String attrname)
    {
        return false;
    }

	/**
	 * The comparison ignores case; s and slist must not be null, and an empty list returns false.
	 */
	protected boolean isStringInList(String s, String[] slist)
	{
		for (int i = 0; i < slist.length; i++)
		{
			if (s.equalsIgnoreCase(slist[i]))
				return true;
		}
		return false;
	}

   /**
    * The used-name test runs first, and only the first failure is shown. A null or empty name
    * passes both tests, so it returns true.
    */
   public boolean checkName(String name)
    {
		int errorid = isUsedName(name);
		if (errorid != 0)
		{
			displayNameError(name, errorid);
			return false;
		}
		errorid = isValidName(name);
		if (errorid != 0)
		{
			displayNameError(name, errorid);
			return false;
		}
        return true;
    }

	private int isUsedName(String name)
	{
		if (name == null)
			return 0;
        if (name.length() == 0)
			return 0;
		if (m_Editor.isUsedName(name))
			return 1;
		return 0;
	}

	private int isValidName(String name)
	{
		if (name == null)
			return 0;
        if (name.length() == 0)
			return 0;
		return m_Editor.isValidName(name);
	}

	private boolean displayNameError(String name, int errorid)
	{
		AgoIdentifierManager.displayIdentifierError(m_Editor, name, errorid);
		return false;
	}
}
