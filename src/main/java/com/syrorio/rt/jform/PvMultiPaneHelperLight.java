package com.syrorio.rt.jform;

import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.form.PvBaseContainer;
import com.syrorio.rt.form.PvMultiPanelHelper;

import java.awt.BorderLayout;

/**
 * A version of the multi pane helper which overrides methods to create a lightweight
 * panel on top of another lightweight panel to support pure lightweight panel environments.
 *
 */
public class PvMultiPaneHelperLight extends PvMultiPanelHelper
{

	public PvMultiPaneHelperLight(AtPanel parent)
	{
		super(parent);
	}

	/**
	 * Creates a lightweight form.
	 *
	 * @return Returns a lightweight form based for use as panes within a multipane control.
	 */
	protected PvBaseContainer getHeavyweight()
	{
		// Despite the name this returns a transparent lightweight container, so a pane is
		// lightweight all the way down.
		PvBaseContainer	f = new PvBaseContainer();

		f.setOpaque(false);

		return f;
	}

	/**
	 * Adds a new pane to the multipane and sets the hidden flag if not the current panel.
	 *
	 * @return Returns the new lightweight panel
	 */
	public PvBaseContainer addPane()
	{
		PvBaseContainer	parent;
		PvBaseContainer	child;

		parent = getHeavyweight();
		parent.setLayout(new BorderLayout());

		// add parent panel to ControlBase
		m_parent.add(parent, 0);

		// create child panel
		child = getLightweight(m_parent);

		// hide it if not current pane
		if (m_panels.size() != m_currentPane)
		{
			parent.setVisible(false);
		}

		// add it to internal panel table
		m_panels.addElement(child);

		// add the layout to the child panel
		child.setLayout(m_layout);

		// add the child panel to the parent panel
		parent.add (child, BorderLayout.CENTER, 0);

		// transfer bounds from original FormControl
		parent.setBounds(m_bounds.x, m_bounds.y, m_bounds.width, m_bounds.height);

		// return the child as the parent container
		return child;
	}

}
