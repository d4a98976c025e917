/*
 * Embeds a whole form as a live component inside a table-view cell. reformat loads the column's
 * form class, preferring the class loader of the nearest enclosing AgfForm. It then takes a cached
 * instance of that class, or creates one and sets it up as a popup form, and binds any AgiViewForm
 * to the row's data cursor and the column's user data. draw adds the form to the view display at
 * the cell bounds and keeps those bounds current. offScreen makes the form accept its values and
 * detaches it, and prepareForReuse then files it in a static cache keyed by form class.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgoObjectCache;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;

public class TViewCellForm extends TViewCell implements FocusListener
{		
	/**
	 * Null until reformat loads a form, again after prepareForReuse, and also when loading fails.
	 */
	private AgfForm 	m_form;
	/**
	 * Tracks focus events on the form itself; it is set even when the caret is not moved.
	 */
	private	boolean		m_haveFocus;



	public TViewCellForm(AgoColumnForm columnformat, TViewRowColumnar row, 
													int cellindex)
	{
		super(columnformat, row, cellindex);
	}

	public void prepareForReuse()
	{
		// offScreen runs first, so the form accepts its values and leaves the display before any
		// other cell can take it from the cache.
		if (m_form != null)
		{
			offScreen();
			addToCache(m_form);
			m_form = null;
		}
		super.prepareForReuse();
	}

	public void offScreen()
	{
		// Values are accepted before the form is hidden and detached, so edits in the form are
		// committed whenever the cell leaves the display.
		if (m_form == null) return;
		m_form.acceptValues();
		m_form.setVisible(false);
		m_form.removeFocusListener(this);
		if (m_form.getParent() != null) 
			row().viewDisplay().remove(m_form);
	}


	/**************************************************************************
	 *  Function: reformat                                                    *
	 *  Description: Loads the class listed in the column configuration and   *
	 *               creates a new instance of its form class.                *
	 *  Args: none                                                            *
	 **************************************************************************/
	public void reformat()
    {
    	// The form is loaded at most once per cell, but the AgiViewForm binding at the end runs on
    	// every reformat, so a cached or reused form is rebound to the current row.
    	AgoColumnForm columnformat = (AgoColumnForm) getColumnFormat();
		if (m_form == null)
	    {
		    // GET A POINTER TO THE FORM
			String  classname = columnformat.getFormClass();
		
		    try 
		    {
                // Use the parent form's class loader when there is one
                AgfForm parent = null;
                // Find the parent form
                Container c = row().viewDisplay().view();
                while (c != null && !(c instanceof AgfForm)) c = c.getParent();
                ClassLoader loader;
                // The nearest AgfForm found by walking up from the view becomes the new form's
                // parent and supplies its class loader; with none, this class's loader is used and
                // the parent stays null.
                if (c != null) 
                {
                    parent = (AgfForm) c;
                    loader = c.getClass().getClassLoader();
                }
                else
                {
			        // GET THE CLASSLOADER WHICH LOADED THIS CLASS
				    loader = getClass().getClassLoader();
                }
				Class formClass  = loader.loadClass(classname);
				// A cached instance of exactly this loaded class is reused as is and skips
				// initAsPopupForm, which ran when it was first created.
				m_form = getFromCache(formClass);
				
				if (m_form == null)
				{
				    // newInstance needs an accessible no-argument constructor. Any failure here or
				    // in loading, such as an unknown class name, lands in the catch below.
				    m_form = (AgfForm) formClass.newInstance();
				    m_form.initAsPopupForm(null, parent, null, null, null, null);
				}
		    }
		    catch (Exception ex)
		    {
			    // If loading fails, m_form stays null, and a later draw then draws nothing for
			    // this cell.
			    System.out.println("Unable to instantiate "+classname);
			    ex.printStackTrace();
			    return;
		    }
    	}

    	// Forms that do not implement AgiViewForm get no row or user data.
    	if (m_form instanceof AgiViewForm)
    	{
    		Object userData = columnformat.getUserData();
    		AgiRowCursor rowcursor = row().dataCursor();
    		((AgiViewForm)m_form).initViewForm(rowcursor, userData);
    	}
    }

	/***********************************************************************
		Function: refreshState()
		Description:
	***********************************************************************/
	public void refreshState()
	{
		super.refreshState();
		if (m_form != null)
		{
			// setFormEnabled runs only when the enabled state actually changes, which spares a
			// walk over the children on every refresh.
			boolean desiredState = !stateDisable();
			if (m_form.isEnabled() != desiredState) {
				setFormEnabled(desiredState);
			}
			m_form.setVisible(!stateHide());
		}
	}
	
	private void setFormEnabled(boolean enable) {
		// Enabling sets the form before its children and disabling sets it after them, so the form
		// is enabled while any child is being enabled. Only direct children change; deeper
		// components are left alone.
		if (enable) m_form.setEnabled(enable);
		
		int count = m_form.getComponentCount();
		for (int i = 0; i < count; i++)
		{
			Component control = m_form.getComponent(i);
			control.setEnabled(enable);
		}	

		if (!enable) m_form.setEnabled(enable);
	}

	/***********************************************************************
		Function: draw
		Description:
	***********************************************************************/
	public void draw(Graphics g, int x, int y, int height,
	       Rectangle boundingrect, boolean hidecaret)
	{
		AgoColumnForm	columnformat = (AgoColumnForm) getColumnFormat();
		// Without a form, for example after a failed load, the cell draws nothing.
		if (m_form == null) return;
		Container	parent = m_form.getParent();
		refreshState();
		Rectangle bounds = applyVerticalAlignment(boundingrect, m_form.getPreferredSize().height);
		// The first draw adds the form, shows it unless hidden and starts focus tracking, which
		// offScreen undoes. Later draws only move it, and revalidate only when the bounds changed.
		if (parent == null)
		{
			m_form.setBounds(bounds);
			row().viewDisplay().add(m_form);
			m_form.validate();
			m_form.setVisible(!stateHide());
			m_form.addFocusListener(this);
		}
		else
		{
			if (!m_form.getBounds().equals(bounds))
			{
				m_form.setBounds(bounds);
				m_form.validate();
			}
		}
	}

	/***********************************************************************
		Function: focusGained
		Description:
	***********************************************************************/
	public void focusGained(FocusEvent event)
	{
		m_haveFocus = true;
		
		// The focus flag is set before this check, so haveFocus holds even when the display turns
		// off internal tab processing and the caret stays put.
		if (row().viewDisplay().getNoInternalTabProcessing()) return;
        
		TViewRowColumnar	currentrow = row();
		
		currentrow.viewDisplay().setCaret(currentrow, new TViewSelectionIdentifierColumnar(currentrow.dataCursor(), currentrow.cellIndex(this)), true, false, false);
	}

	/***********************************************************************
		Function: focusLost
		Description:
	***********************************************************************/
	public void focusLost(FocusEvent event)
	{
		m_haveFocus = false;
	}

	/***********************************************************************
		Function: haveFocus
		Description:
	***********************************************************************/
	protected boolean haveFocus()
	{
		return m_haveFocus;
	}
	
	/***********************************************************************
		Function: height
		Description:
	***********************************************************************/
	public int height()
	{
		// The form's share of the height comes from the column configuration, not from the form's
		// preferred size.
		return super.height() + ((AgoColumnForm) getColumnFormat()).getHeight();
	}

	/***********************************************************************
		Function: getControl
		Description:
	***********************************************************************/
	public AgfForm getControl()
	{
		return m_form;
	}

	/***********************************************************************
		Function: addToCache
		Description:
	***********************************************************************/
	private void addToCache(AgfForm form)
	{
		// One cache per concrete form class, created the first time a form of that class is
		// returned. Since the key is getClass, classes of the same name from different loaders get
		// separate caches.
		AgoObjectCache cache = (AgoObjectCache) m_formCache.get(form.getClass());
		if (cache == null)
		{
			cache = new AgoObjectCache(10);
			m_formCache.put(form.getClass(), cache);
		}
	    cache.put(form);
	}
	
	/***********************************************************************
		Function: getFromCache
		Description:
	***********************************************************************/
	private AgfForm getFromCache(Class cl)
	{
		AgoObjectCache cache = (AgoObjectCache) m_formCache.get(cl);
		if  (cache != null) return (AgfForm) cache.get();
		return null;
	}


	/***********************************************************************
		Private Static Data:
	***********************************************************************/
	private static final HashMap		m_formCache = new HashMap(8);
}
