/*
 * Toggle button whose selection state and data values live in an AgoButtonModel that the full
 * constructor installs in place of the Swing default. Checked, unchecked and current values are
 * read and written through that model, and property-change listeners are registered with it once
 * it exists. Listeners added earlier go to the component itself, so removal tries both places.
 */
package com.syrorio.rt.jform;

import com.syrorio.rt.form.AgiHelpInfo;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * AgcJToggleButton mimics the awt java.awt.Checkbox.
 */
public class AgcJToggleButton extends JToggleButton implements AgiHelpInfo
{
    public static final String PROPNAME_VALUE = "Value";

    /**
     * @sssw.ignore
     */

    public AgcJToggleButton()
    {
        // Every constructor chains to the three-argument one, so each instance ends up with an
        // AgoButtonModel.
        this(null, null, false);
    }

    /**
     * @sssw.ignore
     */

    public AgcJToggleButton(Icon icon)
    {
        this(null, icon, false);
    }

    /**
     * @sssw.ignore
     */

    public AgcJToggleButton(Icon icon, boolean selected)
    {
        this(null, icon, selected);
    }

    /**
     * @sssw.ignore
     */

    public AgcJToggleButton(String text)
    {
        this(text, null, false);
    }

    /**
     * @sssw.ignore
     */

    public AgcJToggleButton(String text, boolean selected)
    {
        this(text, null, selected);
    }

    /**
     * @sssw.ignore
     */

    public AgcJToggleButton(String text, Icon icon)
    {
        this(text, icon, false);
    }

    /**
     * @sssw.ignore
     */
    public AgcJToggleButton(String text, Icon icon, boolean selected)
    {
        // The superclass applies selected to its own default model, which setModel then replaces;
        // the state is set again on the new model so the constructor argument is not lost.
        super(text, icon, selected);
        AgoButtonModel model = new AgoButtonModel(false);
        setModel(model);
        model.setSelected(selected);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // The superclass constructor can add listeners before the AgoButtonModel exists; those
        // go to the component instead of failing the cast.
        if ( getModel() instanceof AgoButtonModel )
        {
            // The button is passed along with the listener so the model can register it together
            // with this component.
            getAgoButtonModel().addPropertyChangeListener(this,listener);
        }
        else
        {
            super.addPropertyChangeListener(listener);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        // A listener may sit on the model or on the component, depending on whether it was added
        // before or after the model was installed, so it is removed from both.
        if ( getModel() instanceof AgoButtonModel )
        {
            getAgoButtonModel().removePropertyChangeListener(listener);
        }
        super.removePropertyChangeListener(listener);
    }


    // Property Access Methods

    public void setCheckedValue(Object checkedValue)      { getAgoButtonModel().setCheckedValue(checkedValue); }
    /**
     * These value accessors forward to the model and keep no state of their own.
     */
    public Object getCheckedValue()                       { return getAgoButtonModel().getCheckedValue(); }

    public void setUncheckedValue(Object uncheckedValue)  { getAgoButtonModel().setUncheckedValue(uncheckedValue); }
    public Object getUncheckedValue()                     { return getAgoButtonModel().getUncheckedValue(); }

    public void setValue(Object value)                    { getAgoButtonModel().setValue(value); }
    public Object getValue()                              { return getAgoButtonModel().getValue(); }

    /**
     * @sssw.ignore
     */
    public void setState(boolean state) { setSelected(state); }
    /**
     * @sssw.ignore
     */
    public boolean getState() { return isSelected(); }


    // Other stuff

    private AgoButtonModel getAgoButtonModel()
    {
        // The cast holds only after the constructor has installed the AgoButtonModel; during the
        // superclass constructor the model is still the default one and the cast would fail.
        return (AgoButtonModel) getModel();
    }


    // Interface to AgiHelpInfo

    public String getHelpInfo()
    {
        return m_helpString;
    }

    public void setHelpInfo(String helpString)
    {
        m_helpString = helpString;
    }

    public String getHelpString()
    {
        return m_helpString;
    }

    /**
     * Help text returned by both getHelpInfo and getHelpString.
     */
    private String m_helpString;
}
