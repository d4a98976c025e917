package com.syrorio.rt.atlas;

import com.syrorio.rt.util.AgiTabstop;
import com.syrorio.rt.util.AgiTabstopHandler;
import com.syrorio.rt.util.Qsort;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.FocusManager;
import javax.swing.JComponent;

/**
 * Shared focus manager that orders tab stops by child position or by an AgiTabstopHandler's
 * explicit order, and also serves as the position comparator used to sort children.
 */
public class AtFocusManager extends FocusManager implements Comparator
{
    private static final boolean DEBUG = false;
    
    /**
     * Lazily created on first getManager call; the check-then-create has no synchronization, so
     * first use should happen on one thread.
     */
    private static AtFocusManager g_manager = null;
    /**
     * Lets findNextTabstop tell the starting container from a sibling, so a container that began
     * the traversal is entered rather than skipped.
     */
    private Component m_originalFocus; // When tab traversing, this is the component that first started (clears itself when traversal is done)
    
    public final static AtFocusManager getManager()
    {
        if (g_manager == null) 
            g_manager = new AtFocusManager();
        return g_manager;
    }
    
    private AtFocusManager()
    {
        super();
    }
    
    /**
     * Continue tree traversal forwards or backwards when the tab key is pressed.
     * 
     * PRECONDITION: 
     *   The AWT tree is valid and there is at least one root (top-level window).
     *
     * POSTCONDITION: 
     *   If a valid new focus candidate is found a focus grab is performed on the new focus. 
     */
    public void processKeyEvent(Component focusedComponent, KeyEvent event) 
    {
        // Key events that are not KEY_PRESSED return at the next check, so the KEY_RELEASED branch
        // further down is never reached.
        int id = event.getID();
        char keychar = event.getKeyChar();

    //-- GET OUT EARLY IF THIS ISN'T A VALID TRANSFER KEY
        if (id != KeyEvent.KEY_PRESSED || keychar != KeyEvent.VK_TAB)
            return;

    //-- NOW BEGIN EVALUATING MODIFIERS TO DETERMINE DIRECTION AND VALIDITY
        int modifiers = event.getModifiers();
        boolean forward = true;
        if (focusedComponent instanceof JComponent)
        {
            JComponent jc = (JComponent) focusedComponent;
            // A component that manages its own focus keeps plain Tab; only Ctrl+Tab (or
            // Ctrl+Shift+Tab) leaves it, and the Ctrl bit is removed so the checks below see only
            // Tab or Shift.
            if (jc.isManagingFocus())
            {
                if (0 == (InputEvent.CTRL_MASK & modifiers))
                    return;
                modifiers = modifiers - InputEvent.CTRL_MASK;
            }
        }

        // Any modifier set other than none or one that includes Shift leaves the event unconsumed
        // for other handlers.
        if (modifiers == 0)
        {
            forward = true;      // tab only - forwards
        }
        else if ((modifiers & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK)
        {
            forward = false;    // shift only - backwards
        }
        else // no dice, not shift only
        {
            return;
        }

        if (id == KeyEvent.KEY_RELEASED)
        {
            event.consume(); // key release - just swallow it
        }
        else // it's KEY_PRESSED, let's move
        {
            transferFocus(focusedComponent, forward);
            event.consume();
        }
    }
    
    /**
     * Continue tree traversal forwards when a focus is explicitly dispatched.
     * 
     * PRECONDITION: 
     *   The AWT tree is valid and there is at least one root (top-level window).
     *
     * POSTCONDITION: 
     *   If a valid new focus candidate is found a focus grab is performed on the new focus. 
     */
    public void focusNextComponent(Component aComponent) 
    {
        transferFocus(aComponent, true);
    }
    
    /**
     * Continue tree traversal backwards when a focus is explicitly dispatched.
     * 
     * PRECONDITION: 
     *   The AWT tree is valid and there is at least one root (top-level window).
     *
     * POSTCONDITION: 
     *   If a valid new focus candidate is found a focus grab is performed on the new focus. 
     */
    public void focusPreviousComponent(Component aComponent) 
    {
        transferFocus(aComponent, false);
    }
    
    /**
     * Identify the tab-order first of direct a child of the container. If there are no children that match the 
     * criteria, this will return null. 
     */
    public Component      getFirstComponent( Container aContainer )
    {
        Component retval = findTabstop(aContainer, null, true);
        return retval;
    }
    
    /**
     * Identify the tab-order last of direct children of the container. If there are no children that match the 
     * criteria, this will return null. 
     */
    public Component      getLastComponent( Container aContainer )
    {
        Component retval = findTabstop(aContainer, null, false);
        return retval;
    }
    
    /**
     * Given a child of a container, determine the next child of a container that matches the tabstop criteria. 
     * If there are no matches, null is returned.
     */
    public Component      getComponentAfter( Container aContainer, Component aComponent )
    {
        Component retval = findTabstop(aContainer, aComponent, true);
        return retval;
    }
    
    /**
     * Given a child of a container, determine the previous child of a container that matches the tabstop criteria. 
     * If there are no matches, null is returned.
     */
    public Component      getComponentBefore( Container aContainer, Component aComponent )
    {
        Component retval = findTabstop(aContainer, aComponent, false);
        return retval;
    }
    
    /**
     * Remembers the starting component while the traversal runs.
     */
    private void transferFocus(Component aComponent, boolean forward)
    {
        try
        {
            // Set before the traversal and always cleared afterwards, even on an exception, so a
            // stale start component never affects a later traversal.
            m_originalFocus = aComponent;
            transferFocusImpl(aComponent, forward);
        }
        finally
        {
            m_originalFocus = null;
        }
    }
    
    /**
     * Continue tree traversal forwards or backwards from the specified node. 
     * 
     * PRECONDITION: 
     *   The AWT tree is valid and there is at least one root (top-level window).
     *
     * POSTCONDITION: 
     *   If a valid new focus candidate is found a focus grab is performed on the new focus. 
     */

    private void transferFocusImpl(Component aComponent, boolean forward)
    {
        Component parent = null;
        Component current = aComponent;          // this may be null on initial pass
        Component found = null;
    
    //-- PHASE 1 - FIND A SUITABLE TABSTOP/CONTAINER CANDIDATE
        boolean doinginit = (aComponent instanceof Window);
        if (aComponent instanceof Window) // we were passed a Window to init from
        {
              current = null;
              parent = aComponent;
          }
          else // we were passed some other kind of component to init from
          {
              parent = aComponent.getParent();
          }

        while (null == found) 
        {
            // The cast assumes every parent reached is a Container, which holds because getParent
            // returns a Container.
            found = findTabstop((Container)parent, current, forward);
            
            if (null != found) // we found a suitable candidate - all done!
            {
                break;
            }
            else // discern what we should try next
            {
                // After the top-level window has no candidate past current, the search wraps by
                // restarting from the window with no current child, so Tab on the last stop goes
                // to the first one.
                if (parent instanceof Window)
                {
                    // reached the top-level window: unless we started from it, restart the
                    // search from the window itself, otherwise give up.
                    if (!doinginit)
                        transferFocus(parent, forward);
                    return;
                }
                else
                {
                    // keep traversing - any more parents?
                    current = parent;
                    if (current == null)
                    {
                        break; // no dice, we've reached the top of the tree
                    }
                    else
                    {
                        // No stop follows current in its parent, so the search moves up one level
                        // and continues after the parent among its own siblings.
                        parent = current.getParent();
                    }
                }
            }
        }
    
    //-- PHASE 2 - NOW THAT WE'VE FOUND A SUITABLE CANDIDATE (OR NOT), WE MIGHT GRAB FOCUS
        if (null != found)
        {
             // The chosen component gets focus first and is then asked to select its contents, in
             // that order.
             if (found instanceof AgiTabstop) // the component handles its own tabstop grab
             {
                 ((AgiTabstop)found).grabTabstopFocus();
             }
             else // it's not an agi tabstop - just grab focus
             {
                 // non-Swing components fall back to requestFocus
                 if (found instanceof JComponent)
                     ((JComponent)found).grabFocus();
                 else
                     found.requestFocus();
             }
             
             if (found instanceof AtiSelectAll)
                 ((AtiSelectAll)found).selectAll();
        }
    }
    
    /**
     *  Given an AWT Container get the next or previous Tabstop within.
     *
     * @param aContainer - the container holding the children
     * @param aComponent - an AWT Component within, or null
     * @param forward    - search in forwards direction (backwards = false)
     *   
     *    The semantics are as follows:
     *  - if (next) and (aComponent is null) return first tabstop
     *  - if (next) and (aComponent is not null) return tabstop following aComponent
     *  - if (prev) and (aComponent is null) return last tabstop
     *  - if (prev) and (aComponent is not null) return tabstop previous to aComponent
     */
    private Component findTabstop(Container aContainer, Component aComponent, boolean forward)
    {
        Component[] components = null;
        Component retval = null;
    
        try
        {
            // Indent depth for debug output grows on each nested search and is trimmed in the
            // finally, so it stays balanced when a search throws.
            INDENT(true);
        
    //-- PHASE 1 - GET THE CONTAINER'S ARRAY OF CHILDREN
            if (aContainer instanceof AgiTabstopHandler)
            {
                // An explicit tab order from the handler wins over the position sort used for
                // every other container.
                components = getTabstopChildren(aContainer);
            }
            else
            {
                components = getChildComponents(aContainer);
            }
            
            // Null only when the container is null or the handler gave no order; in either case
            // there is no candidate.
            if (components != null)
            {
    //-- PHASE 2 - FIND THE TABSTOP IF WE ACTUALLY GOT SOMETHING
                if (forward)
                {
                    retval = findNextTabstop(aContainer, aComponent, components);
                }
                else
                {
                    retval = findPrevTabstop(aContainer, aComponent, components);
                }
            }
    
        }
    
        finally
        {
            INDENT(false);
        }
        
        return retval;
    }
    
    /**
     * Get the tab stop order for this context. First see if there is an explicit tabstop order, and if
     * so, verify that the explicit order is valid for this particular container. If it is not, build
     * an ordering if it is a deeply nested context.
     *
     * @param aContainer the context for which we are finding the valid tab order
     */
    private static Component[] getTabstopChildren(Container aContainer)
    {
        Component[] retval = null;
        // Entries of the explicit order may be nested deeper than direct children; every entry
        // must be a direct child for the list to be used unchanged.
        AgiTabstopHandler p_handler = (AgiTabstopHandler) aContainer;
        retval = p_handler.getTabOrder();
        if ( retval != null )
        {
            // make sure that every component is a kid of this container
            boolean everyoneisakid = true;
            for (int i = 0; i < retval.length; i++)
            {
                // A null entry in the handler's order would throw here.
                if ( retval[i].getParent() != aContainer )
                {
                    everyoneisakid = false;
                    break;
                }
            }     
            if (everyoneisakid == false)
            {
                // this container is nested and does not have a valid ordering
                retval = getDerivedTabOrder( aContainer, retval );
            }
        }

        return retval;
    }

    /**
     * Take a set of components of which some might be nested, and convert it into a valid tab ordering
     * for a particular context.
     */
    private static Component[] getDerivedTabOrder( final Container aContainer, final Component[] aComponentArray )
    {
        ArrayList cleanlist = new ArrayList();
        
        // Slip through all the elements of the incoming array, 
        // going up the tree until you find the kid of the container.
        
        for (int i = 0; i < aComponentArray.length; i++)
        {
            Component curent = aComponentArray[i];

            while (null != curent)
            {
                Component parent = curent.getParent();
                if ( parent == aContainer )
                {
                    // Several nested entries inside the same child collapse to a single entry for
                    // that child, placed where the first of them appeared.
                    if (!cleanlist.contains( curent )) cleanlist.add( curent );
                    break;
                }
                else // parent != aContainer
                {
                    // An entry that is not inside aContainer at all walks up to a null parent and
                    // is dropped.
                    curent = parent;              // reset the walker
                }
            }
        }
        
        Object[] objarray = cleanlist.toArray();
        Component[] derivedorder = new Component[ objarray.length ];
        for (int i = 0; i < objarray.length; i++)
        {
            derivedorder[i] = (Component) objarray[i];
        }
        
        return derivedorder;
    }
    
    /**
     * Given an AWT Container get the next Tabstop
     */
    private Component findNextTabstop(Container aContainer, Component aComponent, Component[] components)
    {
        Component retval = null;
        
        int i = 0; // index var
        int len = components.length;
    
    //-- SPECIAL CONDITION - IF THE PASSED COMPONENT IS THE CONTAINER THAT STARTED THE TRAVERSAL,
    //   TRY TO GET INTO IT FIRST.
        if (null != aComponent && aComponent instanceof Container && aComponent == m_originalFocus)
        {
            // special "booster" case - we were passed the context of a container not its children
            retval = findTabstop( (Container) aComponent, null, true );
            if ( null != retval ) return retval;
        }
    //-- END SPECIAL CONDITION
    
        for (i = 0; i < len; i++)
        {
            Component comp = components[i];
            
            if (null != aComponent)
            {
                // Until the given child is reached, children are only skipped; children after it
                // are the candidates, and a null start scans from the first child.
                if (comp == aComponent)
                    aComponent = null; // flip the switch on 1st pass (this was the last child)
    
            }
            else // aComponent is null - on the 2nd pass - find the next tabstop
            {
                // Hidden or disabled children are skipped whole, including their descendants.
                if ( comp.isShowing() == false || comp.isEnabled() == false )
                {
                }
                else if (comp.isFocusTraversable())
                {
                    retval = comp;
                    break;
                }
                else if (comp instanceof Container)
                {
                    // Container is not focus traversable, we have to ask it to find the next one
                    retval = findTabstop( (Container) comp, null, true );
                    // A non-traversable container is searched for its own first stop; if it has
                    // none, the scan goes on with the next sibling.
                    if ( null != retval ) break; // we found something, don't try anymore others
                }
            }
        } // for
        
        return retval;
    }
    
    /**
     * Given an AWT Container get the previous Tabstop
     */
    public Component findPrevTabstop(Container aContainer, Component aContained, Component[] components)
    {
          Component retval = null;
    
        for (int i = components.length-1; i >= 0; i--)
          {
            Component comp = components[i];
    
            // Same two-stage scan as findNextTabstop, but from the end of the array toward the
            // front.
            if ( null != aContained )
            {
                // getThe predecessor
                if ( comp == aContained ) aContained = null;
            }
            else if ( null == aContained ) // now get the predecessor
            {
                if ( comp.isShowing() == false || comp.isEnabled() == false )
                {
                }
                else 
                {
                    // Backwards, a container's deepest last stop is preferred over the container
                    // itself, the mirror of forward order, where the container comes before its
                    // children.
                    if ( comp instanceof Container ) // go in...
                    {
                        Component cando = findTabstop( (Container) comp, null, false );
                        if ( null != cando )
                        {
                            retval = cando;
                            break;
                        }
                    }
 
                    if (comp.isFocusTraversable()) 
                    {
                        retval = comp;
                        break;
                    }
                }            
          }
        }

        // nothing found among the children - fall back to the container itself
        if (retval == null)
        {
            // When no earlier sibling has a stop, Shift+Tab moves up onto a traversable parent
            // before leaving it.
            if (aContainer.isFocusTraversable())
            {
                retval = aContainer;
            }
        }
        return retval;
    }

    //
    // Comparator interface
    //
    public int compare(Object a, Object b) 
    {
        Component ca = (Component)a;
        Component cb = (Component)b;
        // Rows are compared by y; components whose tops are less than 10 pixels apart count as one
        // row and are ordered by x. Example: y 100 and y 106 are one row, so x decides.
        int difx = ca.getY() - cb.getY();

        // This tolerance makes the order non-transitive (y 0, 8, 16 give a<b, b<c, but a and c
        // split by y), so the sort result can depend on the input order.
        if (Math.abs(difx) < 10) 
        { // if the components are almost vertically aligned, compare horizontally
            difx = ca.getX() - cb.getX();
        }
        
        return difx;
    }
    
    //-- Sort the container's children by position (top to bottom, then left to right)
    //   to form the tab order.
    public Component[] getChildComponents(Container aContainer)
    {
        Component[] retval = null;
        
        if (aContainer != null)
        {
            // The sort is applied to the array returned by getComponents.
            Component[] components = aContainer.getComponents();
            retval = components;
            Qsort.sort(components,false, this);
        }
        return retval;
    }
    
    /**
     * Debug label: the class name, followed by [name] when the component has one.
     */
    private static String CN(Component c)
    {
        String cn = null;
        String nm = null;
        if (c != null){
            nm = c.getName();
            cn = c.getClass().getName();
        }
        if (nm == null){
            return( cn );
        }else{
            return( cn + "[" + nm + "]");
        }
    }
    
    public interface AtiSelectAll
    {
        public void selectAll();
    }
    
    private static String INDENT = "";
    private static void INDENT (boolean uploaded)
    {
        // Each nesting level adds two characters, and the matching call removes exactly two.
        if (uploaded)
            INDENT += "|.";
        else
            INDENT = INDENT.substring(2);
    }
    
    private static void DP(String msg)
    {
        System.out.print(INDENT);
        System.out.println(msg);
    }
}
