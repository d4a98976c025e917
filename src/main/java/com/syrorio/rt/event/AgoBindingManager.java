package com.syrorio.rt.event;

import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoValidationException;
import com.syrorio.rt.util.TableDataStoreUser;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * Validates the values of an owner's controls. For every control registered with
 * addValidationEvent, a change of the property is checked by the control (as an
 * AgiValidationControl) and by the owner's validationTest (as an AgiPropertyValidationListener);
 * then the owner hears valueChanged, or, on failure, validationFailed and, with automatic
 * validation UI, the message is shown. In find mode changes are criteria, not values, and are not
 * checked. Expression and link bindings are not kept: no form registers any.
 */
public class AgoBindingManager
{
	private AgiBindingManagerOwner m_owner;
	private boolean m_automaticUI, m_findMode;
	/** Per registered control: {control, property name, last value}. */
	private Vector m_validations = new Vector();

	public AgoBindingManager(AgiBindingManagerOwner owner)
	{
		m_owner = owner;
	}

	/** With automatic UI, failure messages are shown through the owner. */
	public void setAutomaticValidationUI(boolean automatic)
	{
		m_automaticUI = automatic;
	}

	public void addValidationEvent(Component control, final String propertyName)
	{
		// entry[2] keeps the property's last value for validateAll. It stays null until the
		// property changes.
		final Object[] entry = { control, propertyName, null };
		m_validations.addElement(entry);
		control.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				// Property names match regardless of case; the control's other properties are
				// ignored.
				if (!propertyName.equalsIgnoreCase(e.getPropertyName()))
					return;
				// Recorded even in find mode, so validateAll later checks the criterion typed.
				entry[2] = e.getNewValue();
				if (m_findMode)
					return;
				// A plain change is wrapped as coming from the user (change source 1).
				AgoPropertyChangeEvent event = e instanceof AgoPropertyChangeEvent ? (AgoPropertyChangeEvent) e
					: new AgoPropertyChangeEvent(e.getSource(), e.getPropertyName(), e.getOldValue(), e.getNewValue(), 1);
				if (validate(event) && m_owner instanceof AgiPropertyValidationListener)
					((AgiPropertyValidationListener) m_owner).valueChanged(event);
			}
		});
	}

	/** @return whether the change passed the control's and the owner's tests */
	private boolean validate(AgoPropertyChangeEvent event)
	{
		Object source = event.getSource();
		// The control's own check runs first. The owner's validationTest runs only when the
		// control returned no message.
		String message = source instanceof AgiValidationControl
			? ((AgiValidationControl) source).validateValue(event.getPropertyName(), event.getNewValue()) : null;
		try
		{
			if (message == null && m_owner instanceof AgiPropertyValidationListener)
				((AgiPropertyValidationListener) m_owner).validationTest(event);
		}
		catch (AgoValidationException e)
		{
			message = e.getMessage();
		}
		if (message == null)
			return true;
		try
		{
			if (m_owner instanceof AgiPropertyValidationListener)
				((AgiPropertyValidationListener) m_owner).validationFailed(event);
		}
		catch (AgoValidationException e)
		{
			message = e.getMessage();
		}
		// Without automatic UI, the failure shows only in the false result.
		if (m_automaticUI)
			m_owner.doValidationFailedUI(message);
		return false;
	}

	/** Checks every registered control's last value, then the owner as a whole. */
	public boolean validateAll()
	{
		for (int i = 0; i < m_validations.size(); i++)
		{
			Object[] entry = (Object[]) m_validations.elementAt(i);
			// Old and new are both the last value, with change source 0. The first failing control
			// stops the check.
			if (!validate(new AgoPropertyChangeEvent(entry[0], (String) entry[1], entry[2], entry[2], 0)))
				return false;
		}
		try
		{
			// Reached only when every control passed.
			m_owner.globalValidationTest();
			return true;
		}
		catch (AgoValidationException e)
		{
			String message = e.getMessage();
			try
			{
				m_owner.globalValidationFailed(new AgoPropertyChangeEvent(m_owner, null, null, null, 0));
			}
			catch (AgoValidationException e2)
			{
				message = e2.getMessage();
			}
			if (m_automaticUI)
				m_owner.doValidationFailedUI(message);
			return false;
		}
	}

	/** Starts find mode: control changes are taken as criteria and not validated. */
	public void beginFind()
	{
		m_findMode = true;
	}

	/** Ends find mode and queries the owner's rows anew. */
	public void doFind() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// Find mode ends before the query, so changes fired while querying are validated.
		m_findMode = false;
		if (m_owner instanceof TableDataStoreUser)
			((TableDataStoreUser) m_owner).tableDataStoreQuery(null, null);
	}

	/** Nothing to evaluate: no expression bindings are kept. */
	public void evaluateAllExpressions()
	{
	}

	/** @return false: no link bindings are kept */
	public boolean isLinkBound(Object control)
	{
		return false;
	}

	/** A primary data without columns of its own stands in for the proxy parent's. */
	public boolean mustProxy(AgiRowCursor data)
	{
		// Example: a cursor with 0 properties gives true when the owner has a proxy parent, and
		// false when it has none.
		return m_owner.getProxyParent() != null && data.getPropertyCount() == 0;
	}
}
