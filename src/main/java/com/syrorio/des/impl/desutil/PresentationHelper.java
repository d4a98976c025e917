package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.MetaDataParser;

import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;

/**
 * The PresentationHelper class provides a method to load a Presentation
 * and provide access to the presentation.
 *
 */
public class PresentationHelper
{
	private String				m_presentationTag;
	private Dimension			m_desiredSize;
	private Component			m_component;

	/**
	 * Instantiates a new presentation helper object. It loads
	 * the Presentation that is found at the URL
	 *
	 * @param presentationURL          A URL to a Presentation
	 *
	 */
	public PresentationHelper (URL presentationURL) throws Exception
	{
		String []	pieces;
		
		pieces = AgoURLHelper.splitWebbaseURL (presentationURL);
		// The third piece of the split URL becomes the presentation name inside the tag.
		m_presentationTag = "&Ag;presentation=" + pieces[2] + "&Ag;";
		initHelper (presentationURL);		
	}

	public PresentationHelper (URL baseURL, String presentationTag)  throws Exception
	{	
		if (!presentationTag.startsWith ("&Ag;presentation=")) {
			// Reports an invalid tag but does not return early; the substring below assumes the
			// prefix is present.
			Assert.condition ("Invalid presentation tag " + presentationTag);
		}
		m_presentationTag = presentationTag;
		// The rest of the tag after the prefix is resolved as a URL relative to the base.
		String u = presentationTag.substring ("&Ag;presentation=".length());
		initHelper (new URL (baseURL, u));
	}
	
	private void initHelper (URL presentationURL) throws Exception
	{	
		AgMetaData				meta;
		int []					bounds;
		
		meta = MetaDataParser.fromURL (presentationURL);
		// Bounds are left, top, right, bottom
		bounds = meta.getIntArrayValue ("Bounds");
		// Bounds must hold at least four values; for example 10,20,110,70 gives a size of 100 by
		// 50.
		m_desiredSize = new Dimension (bounds[2] - bounds[0], bounds[3] - bounds[1]);
	}
		
	public String getPresentationTag ()
	{
		return m_presentationTag;
	}
		
	public Component getComponent ()
	{
		// No code in this class assigns this, so it is always null here.
		return m_component;
	}
	
	public Dimension getSize ()
	{
		return getPreferredSize();
	}

	public Dimension getPreferredSize ()
	{
		return m_desiredSize;
	}

}
