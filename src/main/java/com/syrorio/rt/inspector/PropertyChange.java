/*
 * Applies one new value for a named property to a Vector of property bags as an undoable step, and
 * keeps each bag's previous value by position. doIt reads the old values only when the caller
 * supplied none, then sets the new value and refreshes the editor through the helper. undo writes
 * the saved values back, and redo writes the new value again.
 */
package com.syrorio.rt.inspector;

import com.syrorio.rt.util.AgiPropertyBag;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Undoable;

import java.util.Enumeration;
import java.util.Vector;

public class PropertyChange implements Undoable
{
    
    protected Vector m_propertyBags;
    private String m_propertyName;
    private Object m_newValue;
    private Vector m_oldValues;
    protected PropertyEditorHelper m_helper;
    
    public PropertyChange(AgiPropertyBag propertyBag, String propertyName,
    Object newValue, Object oldValue, PropertyEditorHelper helper)
    {
        // A null old value becomes a one-element vector holding null, so doIt will not read old
        // values, and undo writes null back.
        this(buildVector(propertyBag), propertyName, newValue,
        buildVector(oldValue), helper);
    }
    
    public PropertyChange(Vector propertyBags, String propertyName,
    Object newValue, Vector oldValues, PropertyEditorHelper helper)
    {
        m_propertyBags = propertyBags;
        m_propertyName = propertyName;
        m_newValue = newValue;
        m_oldValues = oldValues;
        m_helper = helper;
    }
    
    public void doIt() throws AgoException
    {
        // The old values must be read before doAction runs, otherwise they would already hold the
        // new value.
        if (m_oldValues == null)
            getOldValues();
        
        doAction();
        
        refreshUI();
    }
    
    public void undo() throws AgoException
    {
        undoAction();
        
        refreshUI();
    }
    
    public void redo() throws AgoException
    {
        doAction();
        
        refreshUI();
    }
    
    protected void doAction() throws AgoException
    {
        AgiPropertyBag propBag;
        for (Enumeration bags = m_propertyBags.elements();
            bags.hasMoreElements();)
        {
            propBag = (AgiPropertyBag)bags.nextElement();
            
            // Stops at the first bag that refuses the value; bags earlier in the vector keep the
            // new value.
            if (!propBag.setProperty(m_propertyName, m_newValue))
            {
                throw new AgoException("Unable to set property " + m_propertyName +
                " to " + m_newValue);
            }
        }
    }
    
    protected void undoAction() throws AgoException
    {
        Object value;
        AgiPropertyBag propBag;
        int i = 0;
        for (Enumeration bags = m_propertyBags.elements();
            bags.hasMoreElements();)
        {
            propBag = (AgiPropertyBag)bags.nextElement();
            // The i-th old value belongs to the i-th bag, so a vector shorter than m_propertyBags
            // throws from elementAt.
            value = m_oldValues.elementAt(i++);
            
            if (!propBag.setProperty(m_propertyName, value))
            {
                throw new AgoException("Unable to set property " + m_propertyName +
                " to " + value);
            }
        }
    }
    
    public boolean combine(Undoable u)
    {
        return false;
    }
    
    public void recycle()
    {
    }
    
    protected void refreshUI()
    {
        // The refresh is skipped when no helper was given.
        if (m_helper != null)
            m_helper.updateProperties(true);
    }
    
    private void getOldValues()
    {
        m_oldValues = new Vector(m_propertyBags.size());
        
        AgiPropertyBag propBag;
        for (Enumeration bags = m_propertyBags.elements();
            bags.hasMoreElements();)
        {
            propBag = (AgiPropertyBag)bags.nextElement();
            m_oldValues.addElement(propBag.getProperty(m_propertyName));
        }
    }
    
    private static Vector buildVector(Object o)
    {
        Vector v = new Vector();
        v.addElement(o);
        return v;
    }
    
}
