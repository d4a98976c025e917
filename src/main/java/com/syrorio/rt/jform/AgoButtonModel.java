package com.syrorio.rt.jform;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.Misc;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;

/**
 * A replacement for JButtonModel that uses instance values.
 */
public class AgoButtonModel extends DefaultButtonModel
{
	public static final String PROPNAME_VALUE	= "Value";

	/**
	 * Creates a new ButtonModel
	 * @param radio Radio mode
	 */
	public AgoButtonModel(
	boolean radio)
	{
		m_radio	= radio;
	}

	public AgoButtonModel(
	boolean radio,
	String name)
	{
		m_radio	= radio;
		m_name	= name + ": ";
	}

	/**
	 * Set the checked value
	 *
	 * @param value Value
	 */
	public void setCheckedValue(Object value)
	{
		m_checkedvalue	= value;
	}

	/**
	 * Get the checked value
	 *
	 * @return Current value
	 */
	public Object getCheckedValue()
	{
		return m_checkedvalue;
	}

	/**
	 * Set the unchecked value
	 *
	 * @param value Value
	 */
	public void setUncheckedValue(Object value)
	{
		m_uncheckedvalue	= value;
	}

	/**
	 * Get the unchecked value
	 *
	 * @return Current value
	 */
	public Object getUncheckedValue()
	{
		return m_uncheckedvalue;
	}

	public Object getValue()
	{
		return m_value;
	}

	/**
	 * Accepts either the checkedValue or uncheckedValue objects
	 * and sets the selected property.
	 *
	 * @param value Object to be equality tested
	 */
	public void setValue(Object value)
	{
		// The button is selected only when the value equals the checked value; any other value,
		// including the unchecked one, leaves it cleared but still stores the value as given.
		setStateAndValue(AgConvert.equals(value, m_checkedvalue), value);
	}

	/**
	 * Sets the selected property to selected and the user data value to the specified value.
	 *
	 * @param selected New selected property
	 * @param value New user data
	 */
	private void setStateAndValue(boolean selected, Object value)
	{
		Object	oldvalue;

		// The value is stored before the selected state changes, so listeners notified by
		// super.setSelected already see the new value.
		oldvalue	= m_value;
		m_value	= value;
		super.setSelected(selected);
		// Value listeners and the other grouped buttons are told only on a real change; this also
		// stops the alerts from bouncing back and forth between buttons.
		if (!Misc.equals(oldvalue, value))
		{
			firePropertyChange(PROPNAME_VALUE, oldvalue, value);
			alertOtherButtons(value);
		}
	}

	/**
	 * Sends a change value message to all buttons with which it shares a ButtonGroup
	 *
	 * @param value New user data
	 */
	private void alertOtherButtons(Object value)
	{
		if (group != null)
		{
			Enumeration elements;
			Object		element;

			for(elements=group.getElements();elements.hasMoreElements();)
			{
				element	= elements.nextElement();
				if (element instanceof AgcJRadioButton)
				{
					AgcJRadioButton button;

					button	= (AgcJRadioButton)element;
					if (button.getModel() != this)
					{
						// Reference comparison: an equal but distinct object still gets pushed,
						// and the receiver's own equality check then stops the chain.
						if (button.getValue() != value)
						{
							button.setValue(value);
						}
					}
				}
				else
				if (element instanceof AgcJToggleButton)
				{
					AgcJToggleButton button;

					button	= (AgcJToggleButton)element;
					if (button.getModel() != this)
					{
						if (button.getValue() != value)
						{
							button.setValue(value);
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the state of a two-state button.
	 * If the button has a state variable associated with it,
	 * the state of the associated variable will change accordingly.
	 * If the value does not change the event to listeners.
	 *
	 * @param selected	a boolean value that indicates the new state
	*/
	public void setSelected(
	boolean selected)
	{
		// In radio mode a click on an unselected button must not clear it, so only this case is
		// dropped; any other call always sets both state and value.
		if (m_radio && selected == false && isSelected() == false)
		{
			// In radio mode, deselecting an unselected button is ignored
		}
		else
		{
			setStateAndValue(selected, selected ? m_checkedvalue : m_uncheckedvalue);
		}
	}

	/**
	 * Marks the model as pressed. In UP and DOWN mode only copes
	 * from leaving the armed state when DOWN. In DOWN state can
	 * not be deselected.
	 *
	 * @param pressed <code>true</code> to mark the button
	 *                as pressed; <code>false</code> to mark
	 *                it as not pressed
	 */
	public void setPressed(
	boolean pressed)
	{
		// The state flips only on release while armed; a selected radio button keeps its state, so
		// it cannot be cleared by clicking it.
		if ((m_radio && isSelected())
		||	pressed || !isArmed())
		{
			//fall through
		}
		else
		{
			// Flip the state
			setSelected(!isSelected());
		}
		// The flip happens before super.setPressed so the new state is in place before the base
		// model fires its own events.
		super.setPressed(pressed);
	}

	/**
	 * Sets the <code>ButtonGroup</code> of this button.
	 *
	 * @param group <code>ButtonGroup</code> that this button belongs to
	 */
	public void setGroup(
	ButtonGroup group)
	{
		super.setGroup(group);

		// Only a button still holding the default checked value is renumbered; a value set earlier
		// by setCheckedValue is kept.
		if (m_checkedvalue == Boolean.TRUE)
		{
			if (group != null)
			{
				Enumeration		elements;
				int				count;

				// The count includes this button, which super.setGroup has already added, so the
				// first button gets 1, the second 2, and so on.
				for(elements=group.getElements(), count=0;elements.hasMoreElements();)
				{
					count++;
					elements.nextElement();
				}
				// The checked value becomes the button's position in the group
				m_checkedvalue	= Misc.getInteger(count);
			}
		}
	}

	/**
	 * Add a PropertyChangeListener to the listener list.
	 * The listener is registered for all properties.
	 *
	 * @param source Source to reference in the log
	 * @param listener The PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(
	Object source,
	PropertyChangeListener listener)
	{
		// The source is captured only on the first call; later sources are ignored.
		if (m_propertyChangeSupport == null)
		{
			m_propertyChangeSupport	= new PropertyChangeSupport(source);
		}
		m_propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Remove a PropertyChangeListener for a specific property.
	 *
	 * @param listener The PropertyChangeListener to be removed
	 */
	public void removePropertyChangeListener(
	PropertyChangeListener listener)
	{
		if (m_propertyChangeSupport != null)
		{
			m_propertyChangeSupport.removePropertyChangeListener(listener);
		}
	}

	private void firePropertyChange(
	String propertyName,
	Object oldValue,
	Object newValue)
	{
		// With no listener ever added nothing is fired.
		if (m_propertyChangeSupport != null)
		{
			m_propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/**
	 * Stores the checked state of the button. For radio button,
	 * contains the index of the button.
	 * NOTE: can not be null
	 */
	private Object					m_checkedvalue		= Boolean.TRUE;
	/**
	 * Stores the unchecked state of the button.
	 * NOTE: can not be null
	 */
	private Object					m_uncheckedvalue	= Boolean.FALSE;

	/**
	 * Stores the current state of the button.
	 * For multi-state buttons this can return a string,
	 * otherwise this will not be null;
	 */
	private Object					m_value				= Boolean.FALSE;

	/**
	 * Stores the radio state of the button.
	 */
	private boolean					m_radio				= false;

	/**
	 * Stores any listeners who contact us
	 */
	private PropertyChangeSupport	m_propertyChangeSupport;

	/**
	 * Name passed to us
	 */
	private String					m_name				= "";

	/**
	 * Each line is prefixed with the name given to the constructor, which is empty when none was
	 * given.
	 */
	private void println(
	String s)
	{
		System.out.println(m_name + s);
	}
}
