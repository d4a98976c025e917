package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An object input stream that resolves classes through a given class loader (e.g. the loader
 * of downloaded forms) before the default one.
 */
public class AgoObjectInputStream extends ObjectInputStream
{
	private ClassLoader m_loader;

	public AgoObjectInputStream(InputStream in, ClassLoader loader) throws IOException
	{
		super(in);
		m_loader = loader;
	}

	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
	{
		if (m_loader != null)
		{
			try
			{
				// The class is not initialized here; a class the loader lacks falls back to the
				// default resolution below.
				return Class.forName(desc.getName(), false, m_loader);
			}
			catch (ClassNotFoundException ex)
			{
			}
		}
		return super.resolveClass(desc);
	}
}
