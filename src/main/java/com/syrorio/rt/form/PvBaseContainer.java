/*
 * Container for form controls that adds child management, button-group membership, bindable value
 * acceptance, tab order lookup and lifecycle cascading to the base panel. Each AgcButtonRaw added,
 * or removed by index, is registered with or dropped from an AgButtonGroupManager that is created
 * on first use. start and stop reach direct AgiControl children after the panel's own call, while
 * close walks the component tree first and closes the panel last. Tab order comes from this
 * container's own list, then from the nearest ancestor PvBaseContainer's list, then from the focus
 * manager.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtFocusManager;
import com.syrorio.rt.event.AgiBindable;
import com.syrorio.rt.util.AgiTabstopHandler;

import java.awt.Component;
import java.awt.Container;

/**
<p align="left">
This class represents a container of AgiControl-
implementing objects.
</p>
*/
public class PvBaseContainer extends PvBasePanel
implements AgiControlContainer, AgiBindable, AgiTabstopHandler
{
    public static final int BEYOND_PLUTO = 9999999;

    /**
     * User-defined tab order; null means none has been set, which makes getTabOrder look further
     * up the parent chain.
     */
    private Component m_tabOrder[];

    private AgButtonGroupManager m_buttongroupmanager;

    public void addControl(Component target)
    {
        // Index -1 appends the control at the end, as in AWT's add.
        addImpl(target, null, -1);
    }

    public void addControlAt(Component target, int pos)
    {
        addImpl(target, null, pos);
    }

    /**
     * addControl, addControlAt and AWT's add all land here, so button registration happens after
     * the superclass has added the child.
     */
    protected void addImpl(Component target, Object constraints, int index)
    {
        super.addImpl(target, constraints, index);

        if (target instanceof AgcButtonRaw)
        {
            getButtonGroupManager().addButton((AgcButtonRaw) target);
        }
        repaint();
    }

	// an invisible container is shown and hidden once after its peer is created
	public void addNotify()
	{
		super.addNotify();
		if (!isVisible())
		{
			setVisible(true);
			setVisible(false);
		}
	}

    public void removeControl(Component target)
    {
        // A null target is ignored; otherwise the removal is followed by validate so that the
        // layout is redone.
        if (null != target)
        {
            remove(target);
            validate();
        }
    }

    public void remove(int index)
    {
        // The child is fetched before super.remove so it can still be dropped from its button
        // group; an out-of-range index already fails here.
        Component target = getComponent(index);
        if (target instanceof AgcButtonRaw) 
        {
            getButtonGroupManager().removeButton((AgcButtonRaw) target); 
        }
        super.remove(index);
        repaint();
    } 

    /**
     * Created lazily, so a container that never holds a button never allocates a manager.
     */
    private AgButtonGroupManager getButtonGroupManager()
    {
        if (m_buttongroupmanager == null)
        {
            m_buttongroupmanager = new AgButtonGroupManager();
        }

        return m_buttongroupmanager;
    }

    public int getControlCount()
    {
        return super.getComponentCount();
    }

    public Component getControl(int index)
    {
        return getComponent(index);
    }

    /**
     * Only direct AgiBindable children are told; a nested child is reached only if its parent
     * forwards the call in turn.
     */
    public void acceptValues()
    {
        int count = getComponentCount();

        for(int i = 0; i < count; ++i)
        {
            Component target = getComponent(i);
            if (target instanceof AgiBindable)
            {
                ((AgiBindable) target).acceptValues();
            }
        }
    }

    /**
     * Returns null for every property and value.
     */
    public String validateValue(String propertyName, Object object)
    {
        return null;
    }
    
    protected Component[] getUserDefinedTabOrder()
    {
        return m_tabOrder;
    }

    public void setUserDefinedTabOrder(Component[] values)
    {
        setTabOrder(values);
    }
    
    public void setTabOrder(Component values[])
    {
        m_tabOrder = values;
    }

    public Component[] getTabOrder()
    {
        Component c = this;
        Component tabList[] = getUserDefinedTabOrder();

        // fall back on the nearest ancestor's user-defined tab order,
        // then on the focus manager's child list
        while (null == tabList && (null != c))
        {
            // Example: a container without a list inside a parent holding {a, b} returns {a, b};
            // if no ancestor has a list, the loop ends once getParent returns null.
            c = c.getParent();
            if (c instanceof PvBaseContainer)
            {
                tabList = ((PvBaseContainer) c).getUserDefinedTabOrder();
            }
        }

        if (null == tabList)
        {
            tabList = 
                AtFocusManager.getManager().getChildComponents(this);
        }

        return tabList;
    }

    public void start()
    {
        super.start();

        int count = getComponentCount();

        for(int i = 0; i < count; ++i)
        {
            // Only direct children are started; a nested PvBaseContainer starts its own children
            // through this same method.
            Component target = getComponent(i);
            if (target instanceof AgiControl)
            {
                ((AgiControl) target).start();
            }
        }
    }

    public void stop()
    {
        // Unlike close, the panel's own stop runs before its children's.
        super.stop();

        int count = getComponentCount();

        for(int i = 0; i < count; ++i)
        {
            Component target = getComponent(i);
            if (target instanceof AgiControl)
            {
                ((AgiControl) target).stop();
            }
        }
    }

    public void close()
    {
        // walk the tree of parent-children, cascading Close
        // the tree is as deep is the tree of parent-children of
        // all the components in this container.
        // There's an assumption as well, no cycles of children.
        closeChildren(this);
        // The panel itself closes only after every descendant has been handled.
        super.close();
    }

    /**
     * Recursion stops at each AgiControl or AgiCloseControl, since such a child is closed and left
     * to close its own children, as a PvBaseContainer does; only other containers are descended
     * into here.
     */
    private static void closeChildren(Container parent)
    {
        int count = parent.getComponentCount();

        for(int i = 0; i < count; ++i)
        {
            Component target = (Component) parent.getComponent(i);
            if (target instanceof AgiControl)
            {
                ((AgiControl) target).close();
            }
            else if (target instanceof AgiCloseControl)
            {
                ((AgiCloseControl) target).close();
            }
            else if (target instanceof Container)
            {
                // processes untracked containers, which may hold
                // closeable components
                closeChildren((Container) target);
            }
        }
    }
}
