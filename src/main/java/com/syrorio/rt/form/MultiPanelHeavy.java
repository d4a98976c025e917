package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtPanelHeavy;
import com.syrorio.rt.util.AgiTabstopHandler;

import java.awt.Component;

// a crude single-tabstop handler: only the most recently added child 
// is reported in the tab order
class MultiPanelHeavy extends AtPanelHeavy implements AgiTabstopHandler 
{ 
    /**
     * One slot only: each add overwrites it, so the tab order always holds just the last added
     * child, or null before any add.
     */
    Component tablist[] = new Component[1]; 

    protected void addImpl(Component comp, Object constraints, int index)
    {
        tablist[0] = comp;
        super.addImpl(comp, constraints, index);
    }
    
    public Component[] getTabOrder() 
    { 
        return tablist; 
    } 
}
