package com.syrorio.rt.jform;

import com.syrorio.rt.form.AgiHelpInfo;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * This class implements Platform-functional CheckBox or RadioButton
 */
public class AgcJCheckBox extends JCheckBox implements AgiHelpInfo {
    public static final String PROPNAME_VALUE = "Value";
	
    private String m_helpString;
	
    public AgcJCheckBox() {
        this(null, null, false);
    }

    public AgcJCheckBox(Icon icon) {
        this(null, icon, false);
    }

    public AgcJCheckBox(Icon icon, boolean selected) {
        this(null, icon, selected);
    }

    public AgcJCheckBox(String text) {
        this(text, null, false);
    }

    public AgcJCheckBox(String text, boolean selected) {
        this(text, null, selected);
    }

    public AgcJCheckBox(String text, Icon icon) {
        this(text, icon, false);
    }

    public AgcJCheckBox(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        setOpaque(false);
        // This replaces the model the super constructor installed, so the selection has to be
        // applied again on the new model.
        AgoButtonModel bm = new AgoButtonModel(false);
        setModel(bm);
        bm.setSelected(selected);
    }

	/**
	 * void addPropertyChangeListener(l);
	 * Add a PropertyChangeListener through the button model.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
        // Before the model is replaced, or with a foreign model, listeners go to the component.
        // This also happens for calls made during super construction.
        if (getModel() instanceof AgoButtonModel) {
            getAgoButtonModel().addPropertyChangeListener(this, l);
        } else {
            super.addPropertyChangeListener(l);
        }
    }

	/**
    * void removePropertyChangeListener()
    * Remove a PropertyChangeListener
    */
	public void removePropertyChangeListener(PropertyChangeListener l) {
        if (getModel() instanceof AgoButtonModel) {
            getAgoButtonModel().removePropertyChangeListener(l);
        }
        super.removePropertyChangeListener(l);
    }

	/**
	 * void setCheckedValue()
	 * Set the value to use when checkbox is selected
	 */
	public void setCheckedValue(Object checked) {
        // These accessors cast the model to AgoButtonModel and fail with ClassCastException if
        // setModel installed another type.
        getAgoButtonModel().setCheckedValue(checked);
    }

	/**
	 * Object getCheckedValue()
	 * Get the value to use when checkbox is selected
	 */
	public Object getCheckedValue() {
		return getAgoButtonModel().getCheckedValue();
    }

	/**
	 * void setUncheckedValue()
	 * Set the value to use when checkbox is unselected
	 */
	public void setUncheckedValue(Object unchecked) {
        getAgoButtonModel().setUncheckedValue(unchecked);
    }

	/**
	 * Object getUncheckedValue()
	 * Get the value to use when checkbox is unselected
	 */
	public Object getUncheckedValue() {
		return getAgoButtonModel().getUncheckedValue();
    }

	/**
	 * void setValue()
	 * Set the value of the checkbox.
	 */
	public void setValue(Object value) {
        getAgoButtonModel().setValue(value);
    }

	/**
	 * Object getValue()
	 * Get the current value of the checkbox.
	 */
	public Object getValue() {
		return getAgoButtonModel().getValue();
    }

	/**
	 * These are boolean aliases for selection, separate from the checked and unchecked values.
	 */
	public void setState(boolean state) {
        setSelected(state);
    }

	public boolean getState() {
		return isSelected();
    }

    private AgoButtonModel getAgoButtonModel() {
        return (AgoButtonModel)getModel();
    }

	/**
	 * String getHelpInfo()
	 * Returns the associated help string
	 */
	public String getHelpInfo() {
		return m_helpString;
    }

	/**
	 * void setHelpInfo(sHelpString)
	 * Sets the associated help string
	 */
	public void setHelpInfo(String sHelpString) {
		m_helpString = sHelpString;
    }


		/**
	 * String getHelpString()
	 * Returns the associated help string
	 */
	public String getHelpString() {
		return m_helpString;
    }


}
