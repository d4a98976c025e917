/*
 * Status bar variant that passes its three arguments to StatusBar, then restyles the inherited
 * label.
 */
package com.syrorio.rt.application;

import java.awt.Color;

import javax.swing.border.BevelBorder;

public class DebugStatusBar
	extends StatusBar
{
public DebugStatusBar(String metastatus, int vw, int vh)
{
	super(metastatus, vw, vh);

	m_label.setBorder(new BevelBorder(BevelBorder.LOWERED));
	m_label.setTextColor(Color.black);
}
}
