package com.syrorio.rt.atlas;

import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ABC version is a flyweight for AWT MenuItem. reason: to avoid the mess with actionListener anonymous classes.
 * this MenuItem will encapsulate the actionPerformed() and have an id as well as
 * a reference to the component containing it. It will dispatch the command to its owner, and the owner
 * will be responsible for reading the command and executing. Its like a flyweight because the encapsulating
 * menuitem doesn't hold anything nor does it implement anything, it's just a helper interface for the menu items.
 */
public class AtMenuItem extends MenuItem implements AtiCommandEmitter, ActionListener
{
    //=================================================================================================================
    // VARIABLES
    //=================================================================================================================
    private int         m_id;
    /**
     * Receives the command id when the item is chosen, and is the key the item is registered under
     * in AtCommandStateMgr.
     */
    private Component   m_owner;

    //=================================================================================================================
    // API
    //=================================================================================================================
    public AtMenuItem(String label, int id, Component owner)
    {
        super(label);
        
        m_id = id;
        m_owner = owner;

        // The item listens to itself, so each item carries its own command without a separate
        // listener class.
        addActionListener(this);
    }
    
    //=================================================================================================================
    // LISTENERS
    //=================================================================================================================
    public void actionPerformed(ActionEvent e)
    {
        AtHelper.dispatchMenuCommand(m_owner, m_id);
    }

    //=================================================================================================================
    // FACTORY METHODS
    //=================================================================================================================
    /**
     * Convenient function to do menu.add(new AtMenuItem(label, id, owner)); returns the new item.
     */
    public static MenuItem add(Menu menu, String label, int id, Component owner)
    {
        AtMenuItem item;
        menu.add(item = new AtMenuItem(label, id, owner));
        return item;
    }
    
    //=================================================================================================================
    // AGIATCOMMANDEMITTER
    //=================================================================================================================
    public int getID() 
    {
        return m_id;
    }

    //=====================================
    // REGISTER
    //=====================================
    public void addNotify()
    {
        // register with the command state manager once the peer exists
        super.addNotify();

        // Registration follows the peer's lifetime: added in addNotify and removed in
        // removeNotify, so an item is registered only while it has a peer.
        AtCommandStateMgr.register(m_owner, this, m_id);
    }

    public void removeNotify()
    {
        super.removeNotify();
        
        AtCommandStateMgr.unregister(m_owner, this, m_id);
    }
    
    //=====================================
    // API
    //=====================================
    // In the context of the menuitem, we can bet that if the owner is interested in registering this menuitem, it must be for a good reason,
    // most likely because it wants to do something like a setGuiState() regarding this menuitem. well, we know whats the deal  - we need to
    // pass the baby to the owner and go on with our docile lives.
    
    // PLEASE NOTE: commandid is ignored here as the owner knows which command to handle.
    
    public void setGuiState(int commandid, boolean value)
    {
        // The command id is ignored; the state is the item's own enabled flag.
        setEnabled(value);
    }
    
    public boolean getGuiState(int commandid)
    {
        return isEnabled();
    }
    
    // commandid picks the shortcut that is set before the label is changed.
    public void setGuiText(final int commandid, final String value)
    {
        // An unchanged label leaves the item alone. A null value throws here.
        if( !value.equals( getLabel() ) )
        {
            // Items without a shortcut get one before relabeling, chosen by their command id; an
            // item that already has a shortcut is relabeled directly.
            if (commandid == 324 && getShortcut() == null)
                setShortcut(new MenuShortcut('G', true));
            else if (commandid == 325 && getShortcut() == null)
                setShortcut(new MenuShortcut('T', true));
            else if (commandid == 330 && getShortcut() == null)
                setShortcut(new MenuShortcut('D', true));
            else if (commandid == 342 && getShortcut() == null)
                setShortcut(new MenuShortcut('R', true));
            else if (commandid == 341 && getShortcut() == null)
                setShortcut(new MenuShortcut('H', true));
            else if (commandid == 434 && getShortcut() == null)
                setShortcut(new MenuShortcut('T', true));
            else if (commandid == 435 && getShortcut() == null)
                setShortcut(new MenuShortcut('T', true));
            else if (commandid == 344 && getShortcut() == null)
                setShortcut(new MenuShortcut('L', true));
            else if (commandid == 343 && getShortcut() == null)
                setShortcut(new MenuShortcut('F', true));
            else if (commandid == 346 && getShortcut() == null)
                setShortcut(new MenuShortcut('L', true));
            else if (commandid == 345 && getShortcut() == null)
                setShortcut(new MenuShortcut('J', true));
            else if (commandid == 349 && getShortcut() == null)
                setShortcut(new MenuShortcut('M', true));
            else if( getShortcut() == null )
            {
                // An item with no shortcut and a command id not listed above is never relabeled;
                // the exception fires before setLabel.
                throw new RuntimeException("You have made a call that will try to call setLabel on a MenuItem without a shortcut.  It is a known bug that if you do this on Linux you will get a NullPointer.  We currently  set a shortcut for the hide/show menu and gallery items.  \n From AtMenuItem.setGuiText() line 96.\n You tried to set commandid "+commandid+" and label "+value);
            }
            setLabel(value);
        }
    }
}
