package com.syrorio.rt.form;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * Keeps the radio buttons of one group sharing the same value: a change to one button's "Value" is
 * copied to all the others.
 */
class ButtonGroup implements PropertyChangeListener
{
    // the radio buttons of this group; their "Value" property is kept
    // in sync through a PropertyChangeListener on each button
    private Vector m_buttonlist; 
    private AgButtonGroupManager m_manager; 

    private int m_buttonIdCount;

    public ButtonGroup(AgButtonGroupManager manager) 
    {
        m_manager = manager;
        m_buttonlist = new Vector();
    }

    public void addButton(AgcButtonRaw radio)
    {
        // only radio buttons join the group
        if (!radio.getRadio()) return;
        
        m_buttonlist.addElement(radio);
        
        // A boolean TRUE checked value would be the same for every button, so it is replaced by a
        // number from 1 upward; the value then tells which button is checked.
        if (radio.getCheckedValue() == Boolean.TRUE)
        {
            // replace the boolean checked value with a unique ID to use as 
            // its value thereafter. Increment the count so the next button 
            // will have a different value 
            radio.setCheckedValue(new Integer(++m_buttonIdCount));
        }
        

        // let me know when the value property changes on any button so I can 
        // maintain the same value across all buttons in the group
        radio.addPropertyChangeListener(this);
    }

    public void removeButton(AgcButtonRaw radio) 
    { 
        if (radio == null) return; 
     
        // The listener is removed only when the button was in the list, so removing a stranger or
        // the same button twice does nothing.
        boolean result = m_buttonlist.removeElement(radio); 
     
        if (result == true) 
        { 
            radio.removePropertyChangeListener(this); 
        } 
    } 

    public void propertyChange(PropertyChangeEvent event) {
        AgcButtonRaw source =(AgcButtonRaw) event.getSource();
        if ("Value".equals(event.getPropertyName())) {
            setGroupValue(source,event.getNewValue());
        }
    }

    private void setGroupValue(AgcButtonRaw source, Object value) {
        int size = m_buttonlist.size();
        for (int i=0;i<size;i++) {
            AgcButtonRaw button =(AgcButtonRaw) m_buttonlist.elementAt(i);
            // The source is skipped because it already holds the value, and setting it again would
            // fire another change event.
            if (button != source) {
                button.setValue(value);
            }
        }       
    }
}
