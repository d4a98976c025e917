package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiValueChangingListener;
import com.syrorio.rt.util.AgiTabstopHandler;
import com.syrorio.rt.util.Misc;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** basic increment / decrement control panel
 * for spinner types of fields
 */
public class AgcSpinner extends PvBasePanel
	implements ActionListener, AgiTabstopHandler
{
	/** Construct a new AgcSpinner.
	 * @param vertical true to layout buttons vertically
	 */
	public AgcSpinner(boolean vertical)
	{
		m_vertical = vertical;
		// The numbers passed here are AgcButtonArrow orientation codes, so the up and down buttons
		// get different arrows for each layout.
		int orientation = vertical ? 3 : 1;
		m_up = new AgcButtonArrow(orientation, true);
		m_up.addActionListener(this);
		orientation = vertical ? 4 : 2;
		m_down = new AgcButtonArrow(orientation, true);
		m_down.addActionListener(this);
		if (m_vertical)
			setLayout(new GridLayout(2, 1));
		else
			setLayout(new GridLayout(1, 2));
		add(m_up);
		add(m_down);
	}
	/** This API allows you to selectively enable (or disable) the
	 * increment and decrement buttons.
	 * @param inc true to enable plus button, false to disable
	 * @param dec true to enable minus button, false to disable
	 */
	public void enableButtons(boolean inc, boolean dec)
	{
		// The buttons are touched only when a requested flag actually changes.
		if (inc != m_upEnabled || dec != m_downEnabled)
		{
			m_upEnabled = inc;
			m_downEnabled = dec;
			enableButtons();
		}
	}
	
	public void setEnabled(boolean v)
	{
		super.setEnabled(v);
		enableButtons();
	}

	private void enableButtons()
	{
		// A button is enabled only if its own flag and the panel itself are both enabled, so
		// setEnabled(true) does not re-enable a button switched off through enableButtons.
		m_up.setEnabled(m_upEnabled && isEnabled());
		m_down.setEnabled(m_downEnabled && isEnabled());
	}
	
	/** Overridden to support forwarding to internal components.
	  * @see java.awt.Component#setBounds(java.awt.Rectangle)
	  */
	public void setBounds(Rectangle r)
	{
		setBounds(r.x,r.y,r.width,r.height);
	}
	
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x,y,width,height);
		// The layout is redone right away so the arrow buttons are resized together with the
		// panel.
		getComponent().layout();
	}

	public void setDesignMode(boolean newMode)
	{
		super.setDesignMode(newMode);
		m_up.setDesignMode(newMode);
		m_down.setDesignMode(newMode);
	}
	/** @see java.awt.event.ActionListener#actionPerformed(ActionEvent) */
	public void actionPerformed(ActionEvent ae)
	{
		String cmd = ae.getActionCommand();
		int value = 0;
		// Only the PROGRESS command becomes +1 for up or -1 for down; any other command is
		// forwarded with 0.
		if ("PROGRESS".equals(cmd))
		{
			if (ae.getSource() == m_up)
				value = 1;
			else
				value = -1;
		}
		m_helper.fireValueChangingEvent(cmd, null, Misc.getInteger(value), 1);
	}

	/** Add an AgiValueChangingListener.  An AgcSpinner may notify it's listener that
	 *  either the increment or the decrement buttons have been clicked.
	 * @param ceil the listener.
	 */
	public void addAgiValueChangingListener(AgiValueChangingListener ceil)
	{
		m_helper.addValueChangingListener(ceil);
	}
	/** Remove an AgiValueChangingListener.
	 * @param ceil the listener.
	 */
	public void removeAgiValueChangingListener(AgiValueChangingListener ceil)
	{
		m_helper.removeValueChangingListener(ceil);
	}

	public java.awt.Component [] getTabOrder()
	{
		// Returning an empty array keeps the arrow buttons out of tab traversal.
		return g_notabstops;
	}

	// return the arrow buttons
	protected AgcButtonArrow _getUp()
	{
		return m_up;
	}
	protected AgcButtonArrow _getDown()
	{
		return m_down;
	}

	public void setToolTipText(String tip)
	{
		super.setToolTipText(tip);
		m_up.setToolTipText(tip);
		m_down.setToolTipText(tip);
	}

	// local data

	private boolean m_vertical;
	private boolean m_upEnabled = true;
	private boolean m_downEnabled = true;

	private AgcButtonArrow m_up;
	private AgcButtonArrow m_down;

	// empty tab order: the spinner has no tab stops
	private static Component [] g_notabstops = new Component[0];
}
