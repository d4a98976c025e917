/*
 * A control placed in a page: it copies the given control description, notifies the page's
 * environment of the change, asks the environment to create the control on construction, and
 * passes drawing to the environment.
 */
package com.syrorio.rt.rteditor;

public class RTControl extends RTControlInfo
{

	public RTControlUnit m_ControlUnit = null;

	/**
	 * setProperties runs before instantiateControl, so the environment creates the control with
	 * its properties already copied.
	 */
	public RTControl(RTPage page, RTControlInfo control, RTControlUnit control_unit)
	{
		super(page);
		m_ControlUnit = control_unit;

		// m_Page is set by the superclass constructor before this call, which setProperties
		// requires.
		setProperties(control);
		m_Page.m_Environment.instantiateControl(this);
	}

	public void setProperties(RTControlInfo control)
	{
		copy(control);
		m_Page.m_Environment.onControlChanged(this);
	}

	public void draw(RTGraphics g, int x, int y, int w, int h)
	{
		m_Page.m_Environment.drawControl(this, g, x, y, w, h);
	}

	public String getSubstitution()
	{
		return m_Substitution;
	}
}
