package com.syrorio.des.impl.designer;

import com.syrorio.rts.exprbuild.NamedVariable;

import java.awt.Image;

/**
 * A node of a designer's variable tree: a named variable with its icon and shown name.
 */
public class NamedVarUI
{
	private NamedVariable m_variable;
	private GetNamedVarUI m_designer;
	private Image m_image;
	private String m_name;

	public NamedVarUI(NamedVariable variable, GetNamedVarUI designer, Image image, String name)
	{
		m_variable = variable;
		m_designer = designer;
		m_image = image;
		m_name = name;
	}

	/**
	 * Tree cells show toString, so the node appears under the given name, not the variable's.
	 */
	public String toString()
	{
		return m_name;
	}
}
