package com.syrorio.rt.inspector;

import com.syrorio.rt.atlas.AtHelper;

/**
 * Inspector cell with a button that opens the property's value editor (its DialogClass). The
 * property bag receives the editor request and launches it; a result becomes the new value.
 */
public class AgfButtonPopup extends AgfButton
{
    protected PropertyValueEditorInfo newEditorInfo()
    {
        PropertyValueEditorInfo info = new PropertyValueEditorInfo();
        // Argument2 names the editor class and Property names the property being edited.
        info.m_EditorClassName = (String)m_properties.get("Argument2");
        info.m_PropertyName = (String)m_properties.get("Property");
        info.m_InitialValue = m_prop.getValue(m_row);
        info.m_Arg = m_properties.get("Argument");
        info.m_ParentFrame = AtHelper.getWindow(getComponent());
        return info;
    }

    protected void pressed()
    {
        PropertyValueEditorInfo info = newEditorInfo();
        // Setting the info object as the value is the request to the property bag. The bag
        // launches the editor and fills m_Result, and only a non-null result replaces the value.
        m_prop.setValue(m_row, info);
        if (info.m_Result != null)
            m_prop.setValue(m_row, info.m_Result);
    }
}
