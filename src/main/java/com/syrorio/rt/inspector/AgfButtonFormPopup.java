package com.syrorio.rt.inspector;

/**
 * Inspector cell with a button that opens the property's editor form itself, without asking the
 * property bag, and stores the form's result.
 */
public class AgfButtonFormPopup extends AgfButtonPopup
{
    protected void pressed()
    {
        PropertyValueEditorInfo info = newEditorInfo();
        // The editor is launched here rather than by the property bag. A null result leaves the
        // value unchanged.
        PropertyEditor.launchPropertyValueEditor(info);
        if (info.m_Result != null)
            m_prop.setValue(m_row, info.m_Result);
    }
}
