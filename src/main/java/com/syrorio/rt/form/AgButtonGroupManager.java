/*
 * Groups radio buttons by their button group name, keeping one ButtonGroup per name that is
 * created when its first button is added. Buttons without a group name are ignored, and so are
 * non-radio buttons when adding.
 */
package com.syrorio.rt.form;

import java.util.Hashtable;

/**
 * Maintains the ButtonGroup objects, keyed by button group name, for
 * AgcButtonRaw objects that have the radio attribute set to true.
 */
public class AgButtonGroupManager {
    private Hashtable m_buttongroups;

    public AgButtonGroupManager() {
        m_buttongroups = new Hashtable();
    }

    public void addButton(AgcButtonRaw agcbutton) {
        if (!agcbutton.getRadio())
            return;

        String name = agcbutton.getButtonGroup();
        if (name == null)
            return;

        // A second button with the same group name finds the group stored here and joins it, so
        // both share one ButtonGroup.
        ButtonGroup buttongroup = (ButtonGroup)m_buttongroups.get(name);
        if (buttongroup == null) {
            buttongroup = new ButtonGroup(this);
            m_buttongroups.put(name, buttongroup);
        }

        buttongroup.addButton(agcbutton);
    }

    public void removeButton(AgcButtonRaw agcbutton) {
        if (agcbutton == null)
            return;

        String name = agcbutton.getButtonGroup();
        if (name == null)
            return;

        ButtonGroup buttongroup = (ButtonGroup)m_buttongroups.get(name);
        if (buttongroup != null)
            buttongroup.removeButton(agcbutton);
    }
}
