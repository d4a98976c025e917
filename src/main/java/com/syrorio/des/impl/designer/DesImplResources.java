/*
 * Hands out the designer's images by id from one resource manager, which is created on first use
 * over the designer package's resource path.
 */
package com.syrorio.des.impl.designer;

import com.syrorio.rt.util.AgoRsrcMgr;

import java.awt.Image;

/**
 * Resources (images) of the designer.
 */
public class DesImplResources
{
	private static AgoRsrcMgr m_IC;

	public static Image getImage(int id)
	{
		return getIC().getImage(id);
	}

	public static AgoRsrcMgr getIC()
	{
		if (m_IC == null)
			m_IC = new AgoRsrcMgr("com/syrorio/des/impl/designer/", "DesImplResources%1.123");
		return m_IC;
	}
}
