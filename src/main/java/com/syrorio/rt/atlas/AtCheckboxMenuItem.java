/*
 * A checkbox menu item that reports each state change to its owner component as a menu command
 * carrying its fixed id. From addNotify to removeNotify it is registered with AtCommandStateMgr
 * under its owner and id. The manager can then enable or disable it, or send it text through
 * setGuiText.
 */
package com.syrorio.rt.atlas;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Menu;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class AtCheckboxMenuItem extends CheckboxMenuItem implements AtiCommandEmitter, ItemListener
	{
	private int m_id;
	private Component m_owner;

	public AtCheckboxMenuItem( String label, int id, Component owner)
		{
		super( label);
		
		m_id = id;
		m_owner = owner;
		
		this.addItemListener( this);
		}

	public void itemStateChanged(ItemEvent itemEvent)
		{
		// The new checked state is not passed along; only the owner and the id are dispatched.
		AtHelper.dispatchMenuCommand( m_owner, m_id);
		}

	public static CheckboxMenuItem add( Menu menu, String label, int id, Component owner)
		{
		AtCheckboxMenuItem item;
		menu.add( item = new AtCheckboxMenuItem( label, id, owner));
		return item;
		}

	/**
	 * @see com.syrorio.rt.atlas.AtiCommandEmitter#getID()
	 */
	public int getID()
		{
		return m_id;
		}

	public void addNotify()
		{
		super.addNotify();
		AtCommandStateMgr.register( m_owner, this, m_id);
		}

	/**
	 * @see java.awt.MenuComponent#removeNotify()
	 */
	public void removeNotify()
		{
		super.removeNotify();
		AtCommandStateMgr.unregister( m_owner, this, m_id);
		}

	/**
	 * @see com.syrorio.rt.atlas.AtiCommandEmitter#setGuiState(int,boolean)
	 */
	public void setGuiState(int cmdid, boolean enabled)
		{
		this.setEnabled( enabled);
		}

	/**
	 * @see com.syrorio.rt.atlas.AtiCommandEmitter#getGuiState(int)
	 */
	public boolean getGuiState(int cmdid)
		{
		return this.isEnabled();
		}


	/**
	 * @see com.syrorio.rt.atlas.AtiCommandEmitter#setGuiText(int,String)
	 */
	public void setGuiText(int cmdid, String text)
		{
		// The markers __checked and __unchecked, matched ignoring case, set the check state and
		// leave the label alone. Any other text replaces the label only when it differs, and a
		// null text would throw here.
		if ( text.equalsIgnoreCase( "__checked"))
			{
			this.setState( true);
			}
		else if ( text.equalsIgnoreCase( "__unchecked"))
			{
			this.setState( false);
			}
		else if ( !text.equals( this.getLabel()))
			{
			this.setLabel( text);
			}
		}
	}
