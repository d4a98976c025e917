/*
 * Holds one AWT component and does shared work for it: getting and setting its font through font
 * identifiers, finding the enclosing AgfForm by walking up the parent chain, and keeping two
 * listener lists that send AgoPropertyChangeEvent objects whose source is the held component. The
 * static repackage methods copy key, mouse and focus events onto a new source component, so an
 * event received by one component can be passed on as if aimed at another. Both listener lists
 * stay null until the first add call, which is why the remove and fire methods test for null
 * before using them.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiValueChangingListener;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class PvControlHelper
{
    //=========================================================================================
    // the control
    //=========================================================================================
    protected Component m_control;

    //=========================================================================================
    // the event listeners (created on demand)
    //=========================================================================================
    private Vector m_pclisteners;
    /**
     * Value-changing listeners are kept apart from the property listeners and fired only by
     * fireValueChangingEvent; unlike that list, adding a listener that is already present moves it
     * to the end.
     */
    private Vector m_vmlisteners;

    //=========================================================================================
    // constructor
    //=========================================================================================
    public PvControlHelper(Component control)
    {
	    m_control = control;
    }

    //=========================================================================================
    // getFontIdentifier()
    //=========================================================================================
    public AgoFontIdentifier getFontIdentifier()
    {
	    // A new identifier is built from the control's current font on every call, so later font
	    // changes are not reflected in one already returned.
	    return new AgoFontIdentifier(m_control.getFont());
    }

    //=========================================================================================
    // setFontIdentifier()
    //=========================================================================================
    public void setFontIdentifier(AgoFontIdentifier fid)
    {
        // The font manager turns the identifier back into a Font; the repaint makes the control
        // redraw with it right away.
        m_control.setFont(GC.getFontManager().create(fid));
	    m_control.repaint();
	}

    //=========================================================================================
    // findForm()
    //=========================================================================================
	public AgfForm findForm()
	{
		// The search starts at the held control itself, so a control that is itself an AgfForm
		// returns itself.
		return findForm(m_control);
	}

    //=========================================================================================
    // findForm()
    //=========================================================================================
    public static AgfForm findForm(Component c)
    {
    	// find the containing AgfForm object, if any
    	while (c != null)
    	{
    		// The component is tested before its parents, so the nearest enclosing form wins; a
    		// null argument or a chain that ends without a form gives null.
    		if (c instanceof AgfForm) {
				return (AgfForm) c;
			}

    		c = c.getParent();
    	}

    	// not found
		return null;
    }

    //=========================================================================================
    // addPropertyChangeListener()
    //=========================================================================================
	protected void addPropertyChangeListener(PropertyChangeListener listener)
	{
        // The list is created lazily on the first add, so a helper with no listeners carries no
        // Vector.
        if (m_pclisteners == null) {
			m_pclisteners = new Vector();
		}

        // A duplicate add is ignored and the listener keeps its first position, so it is called
        // once per event; contains compares with equals.
        if (!m_pclisteners.contains(listener)) {
	        m_pclisteners.addElement(listener);
	    }
	}

    //=========================================================================================
    // removePropertyChangeListener()
    //=========================================================================================
	protected void removePropertyChangeListener(PropertyChangeListener listener)
	{
        // Removing before any add, or removing a listener that was never added, does nothing.
        if (m_pclisteners != null) {
            m_pclisteners.removeElement(listener);
	    }
	}

    //=========================================================================================
    // firePropertyChangeEvent()
    //=========================================================================================
	protected void firePropertyChangeEvent(String name, Object oldval,
		Object newval, int flags)
	{
        if (m_pclisteners != null)
        {
	    	// A copy of the list is taken once, so listeners added or removed during dispatch do
	    	// not change this round.
	    	Vector listeners = (Vector) m_pclisteners.clone();
	    	int i, count = listeners.size();
	    	// With an empty list no event object is built at all.
	    	if (count > 0)
	    	{
	    		// One event object is shared by every listener in this round, so a change a
	    		// listener makes to it is seen by those after it.
	    		AgoPropertyChangeEvent evt = new AgoPropertyChangeEvent(
						m_control, name, oldval, newval, flags);
	    		for (i = 0; i < count; i++)
	    		{
					PropertyChangeListener l =
		    			(PropertyChangeListener) listeners.elementAt(i);
					// A listener that throws stops the loop, and the listeners after it are not
					// called for this event.
					l.propertyChange(evt);
	    		}
	    	}
	    }
	}

    //=========================================================================================
    // addValueChangingListener()
    //=========================================================================================
	protected void addValueChangingListener(AgiValueChangingListener listener)
	{
        if (m_vmlisteners == null) {
			m_vmlisteners = new Vector();
		}
        // Removing first and then adding moves an existing listener to the end: with [A, B],
        // adding A gives [B, A], so A is called last.
        m_vmlisteners.removeElement(listener);
        m_vmlisteners.addElement(listener);
	}

    //=========================================================================================
    // removeValueChangingListener()
    //=========================================================================================
	protected void removeValueChangingListener(AgiValueChangingListener listener)
	{
        if (m_vmlisteners != null) {
            m_vmlisteners.removeElement(listener);
	    }
	}

    //=========================================================================================
    // fireValueChangingEvent()
    //=========================================================================================
	protected void fireValueChangingEvent(String name, Object oldval,
		Object newval, int flags)
	{
        if (m_vmlisteners != null)
        {
	    	// The same copy is taken here as in firePropertyChangeEvent.
	    	Vector listeners = (Vector) m_vmlisteners.clone();
	    	int i, count = listeners.size();
	    	if (count > 0)
	    	{
	    		// Value-changing listeners receive the same AgoPropertyChangeEvent type as
	    		// property listeners, built from the same arguments.
	    		AgoPropertyChangeEvent evt = new AgoPropertyChangeEvent(
						m_control, name, oldval, newval, flags);
	    		for (i = 0; i < count; i++)
	    		{
					AgiValueChangingListener l =
		    			(AgiValueChangingListener) listeners.elementAt(i);
					l.valueChanging(evt);
	    		}
	    	}
	    }
	}

    //===========================================================================
    // repackage events
    //===========================================================================
    public static KeyEvent repackageKeyEvent(KeyEvent evt, Component target)
    {
        // Only the ID, time, modifiers, key code and key char are copied onto the new event, with
        // target as its source.
        return new KeyEvent(target, evt.getID(), evt.getWhen(), 
			evt.getModifiers(), evt.getKeyCode(), evt.getKeyChar());
    }

    public static MouseEvent repackageMouseEvent(MouseEvent evt, Component target)
    {
        // The x and y values are copied unchanged, so they stay in the original source's
        // coordinates and are not translated into the target's.
        return new MouseEvent(target, evt.getID(), evt.getWhen(),
            evt.getModifiers(), evt.getX(), evt.getY(), evt.getClickCount(),
            evt.isPopupTrigger());
    }

    public static FocusEvent repackageFocusEvent(FocusEvent evt, Component target)
    {
        // Only the ID and the temporary flag carry over to the new focus event.
        return new FocusEvent(target, evt.getID(), evt.isTemporary());
    }

    
}	// end of PvControlHelper class
