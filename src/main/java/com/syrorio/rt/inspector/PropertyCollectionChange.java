/*
 * Replaces the child metadata of one type under m_meta as an undoable step. doIt saves a clone of
 * the current typed child, then sets the property through the bag. undo and redo both run
 * doAction, which swaps the live child for the saved clone and saves the replaced child, so each
 * call toggles between the two states.
 */
package com.syrorio.rt.inspector;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Undoable;

public class PropertyCollectionChange implements Undoable
{
	
	private AgiEditablePropertyBag m_propertybag;
	private AgMetaData m_meta;
	private String m_propertytype;
	private String m_name;
	private Object m_value;
	private AgMetaData m_oldvalue;
	private PropertyEditorHelper m_helper;
	
	public PropertyCollectionChange (AgiEditablePropertyBag bag, AgMetaData meta, String propertytype, String name, Object value, PropertyEditorHelper helper)
	{
		m_propertybag = bag;
		m_meta = meta;
		m_propertytype = propertytype;
		m_name = name;
		m_value = value;
		m_helper = helper;
	}
		
    /**
     * @see com.syrorio.rt.util.Undoable#doIt
     */
	public void doIt() throws AgoException
	{
		getOldValues();
		
		if (!m_propertybag.setProperty(m_name, m_value))
		{
			String msg = "Unable to set property " + m_name;
			// The value is added to the message only when it is a non-empty string.
			if (m_value instanceof String && ((String) m_value).length() > 0)
				msg = msg + ", " + m_value;
			throw new AgoException(msg);
		}
	}
	
    /**
     * @see com.syrorio.rt.util.Undoable#undo
     */
	public void undo() throws AgoException
	{
		doAction();
	}
		
    /**
     * @see com.syrorio.rt.util.Undoable#redo
     */
	public void redo() throws AgoException
	{
		doAction();
	}
	
	/**
	 * @see com.syrorio.rt.util.Undoable#combine
	 */
	public boolean combine(Undoable u)
	{
		return false;
	}
		
    /**
     * @see com.syrorio.rt.util.Undoable#recycle
     */
	public void recycle()
	{
	}
		
	private void doAction() throws AgoException
	{   
		// The earlier snapshot is taken before getOldValues overwrites it. Trace: doIt saves A and
		// sets B, undo removes B and restores A while saving B, and redo reverses that.
		AgMetaData meta = m_oldvalue;
		
		AgMetaData oldmeta = getOldValues();
		
		if (oldmeta!=null)
			oldmeta.remove();
		
		if (meta!=null)
			m_meta.addChild(meta);    
		
		m_propertybag.invalidateProperties();
		
		refreshUI();
	}
	
	private void refreshUI()
	{
		if(m_helper!=null)
            m_helper.updateProperties(true);
	}
	
	private AgMetaData getOldValues()
	{
		// Returns the live child for removal, while m_oldvalue keeps a clone that is not affected
		// by later edits to it.
		AgMetaData cmeta = m_meta.getTypedMetaData(m_propertytype, false);
		if(cmeta!=null)
		{
			m_oldvalue = (AgMetaData) cmeta.clone();
		}
		else
		{
			m_oldvalue = null;
		}
		return cmeta;
	}
	
}
