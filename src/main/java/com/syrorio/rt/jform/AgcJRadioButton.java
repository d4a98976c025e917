package com.syrorio.rt.jform;

import com.syrorio.rt.form.AgiHelpInfo;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * Radio button whose property listeners and value are held by an AgoButtonModel.
 */
public class AgcJRadioButton extends JRadioButton
	implements AgiHelpInfo
{
	public static final String PROPNAME_VALUE	= "Value";

	public AgcJRadioButton()
	{
		this(null, null, false);
	}
	
	public AgcJRadioButton(Icon icon)
	{
		this(null, icon, false);
	}

	public AgcJRadioButton(Icon icon, boolean selected)
	{
		this(null, icon, selected);
	}

	public AgcJRadioButton(String text)
	{
		this(text, null, false);
	}

	public AgcJRadioButton(String text, boolean selected)
	{
		this(text, null, selected);
	}

	public AgcJRadioButton(String text, Icon icon)
	{
		this(text, icon, false);
	}

	public AgcJRadioButton(String text, Icon icon, boolean selected)
	{
		super(text, icon, selected);
		setOpaque(false);

		// The wrapper model replaces the default one, so the selected state is set again on it.
		AgoButtonModel bmWrapper = new AgoButtonModel(true);
		setModel(bmWrapper);
		bmWrapper.setSelected(selected);
	}
	
	  /**
	   * Registers the listener with the component's AgoButtonModel rather than
	   * with the component itself. Registers it with the component if the model is not an AgoButtonModel.
	   *
	   * @param listener the instance to notify when state of the model changes
	   * @see #isSelected
	   */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		if(getModel() instanceof AgoButtonModel)
			{getAgoButtonModel().addPropertyChangeListener(this, listener);}
		else
			{super.addPropertyChangeListener(listener);}
	}
	  
	  /**
	   * Removes a listener. See {@link #addPropertyChangeListener}.
	   *
	   * @param listener the instance to that no longer needs notifications
	   */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		if(getModel() instanceof AgoButtonModel)
			{getAgoButtonModel().removePropertyChangeListener(listener);}
		super.removePropertyChangeListener(listener);
	}
	
	/**
	 * Assigns the value that this button assigns to any bound expression
	 * when it is checked.
	 *
	 * @param value the value/object to assign, or null to assign no value
	 */
	public void setCheckedValue(Object value)
	{
		getAgoButtonModel().setCheckedValue(value);
	}

	/**
	 * Returns the value that will be assigned to the bound expression
	 * when this button is checked.
	 *
	 * @return the value/object to assign to the bound expression, or null if not assigned
	 */
	public Object getCheckedValue()
	{
		return getAgoButtonModel().getCheckedValue();
	}
	
	  /**
	   * Sets the value of the button's model.
	   *
	   * @param value an Object reference to set.
	   */
	  public void setValue(Object value)
	  {
		  getAgoButtonModel().setValue(value);
	  }
	  
	  public Object getValue()
	  {
		  return getAgoButtonModel().getValue();
	  }
	  

	/**
	 * Forces the radio button into a selected or unselected state.
	 *
	 * @param value true to check, false to uncheck
	 */
	public void setState(boolean value)
	{
		setSelected(value);
	}

	/**
	 * Reports whether the radio button is selected.
	 *
	 * @return true if the button is selected, false otherwise.
	 */
	public boolean getState()
	{
		return isSelected();
	}
	
	/**
	 * @return the group name defined for this radio button.
	 */
	public String getButtonGroup()
	{
		return m_buttongroup;
	}

	/**
	 * Sets the group name for this radio button.
	 */
	public void setButtonGroup(String name)
	{
		m_buttongroup = name;
	}
	
	/**
	 * Throws a ClassCastException if setModel installed a model other than AgoButtonModel.
	 */
	private AgoButtonModel getAgoButtonModel()
	{
		return (AgoButtonModel)getModel();
	}

	public String getHelpInfo()
	{
		return m_helpString;
	}
	
	public void setHelpInfo(String s)
	{
		m_helpString = s;
	}
	/** Returns the help string, as getHelpInfo does.*/
	public String getHelpString()
	{
		return m_helpString;
	}
		
	private String m_helpString;
	private String	m_buttongroup;
	
}
