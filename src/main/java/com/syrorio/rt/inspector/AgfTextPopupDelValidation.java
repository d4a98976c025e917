/*
 * Variant of AgfTextPopupDel for values made of a first line plus a tail after a newline: the
 * field shows and edits only the first line, and saving keeps the stored tail or adds a default
 * one.
 */
package com.syrorio.rt.inspector;

/**
 * Class to edit a String Property
 */
public class AgfTextPopupDelValidation extends AgfTextPopupDel
{
	protected void displayValue(Object value)
	{
		try
		{
			m_inSetDisplay = true;
			if (value == null)
			{
				DisplayText.setText("");
				return;
			}
			String v = (String)value;
			// "abc\nxyz" shows as "abc"; null shows as empty.
			int i = v.indexOf('\n');
			if (i < 0)
			{
				DisplayText.setText(v);
				return;
			}
			DisplayText.setText(v.substring(0,i));
		}
		finally
		{
			m_inSetDisplay = false;
		}
	}

	protected void typedValue()
	{
		if (m_deleted)
        	return;
        String t = DisplayText.getText();
        String oldValue = (String)agData.getProperty(0);
        int i = -1;
        if (oldValue != null)
        	i = oldValue.indexOf('\n');
        // Typing "new" over "abc\nrest" stores "new\nrest"; without a stored newline the tail
        // becomes a newline plus PvrInspector.getString(18).
        if (oldValue == null || oldValue.length() == 0 || i < 0)
        	agData.setProperty(0,t+"\n"+PvrInspector.getString(18));
        else
        	agData.setProperty(0,t+oldValue.substring(i));
	}

    public String getInitialValue()
    {
        String initValue = (String)agData.getProperty(0);
        int i = -1;
        if (initValue != null)
        	i = initValue.indexOf('\n');
        // Null and no-newline values are replaced by that default tail alone.
        if (initValue == null || i < 0)
        	initValue =  "\n"+PvrInspector.getString(18);
        return initValue;
	}
}
