package com.syrorio.srv.cl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the classes kept at one server location (a folder of the server's resources or of the
 * file system, or a jar).
 */
public class AgoBaseClassLoader extends URLClassLoader
{
	/**
	 * Loaders with an equal location load the same code; checkLoader compares it.
	 */
	private final String m_location;

	public AgoBaseClassLoader(String location, URL[] urls, ClassLoader parent)
	{
		super(urls, parent);
		m_location = location;
	}

	/**
	 * The object kept under name, or a copy of it made through the current thread's loader when
	 * that loader is a newer loader of the same location (its classes were loaded again).
	 */
	public static Object checkLoader(String name, Object obj)
	{
		// Only Serializable objects can be copied; the rest are returned as they are.
		if (!(obj instanceof Serializable))
			return obj;
		ClassLoader objLoader = obj.getClass().getClassLoader();
		final ClassLoader cur = Thread.currentThread().getContextClassLoader();
		// Copies only when both loaders are distinct AgoBaseClassLoaders of the same location.
		if (!(objLoader instanceof AgoBaseClassLoader) || !(cur instanceof AgoBaseClassLoader)
			|| objLoader == cur
			|| !((AgoBaseClassLoader) objLoader).m_location.equals(((AgoBaseClassLoader) cur).m_location))
			return obj;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bout);
			out.writeObject(obj);
			out.close();
			InputStream bin = new ByteArrayInputStream(bout.toByteArray());
			ObjectInputStream in = new ObjectInputStream(bin) {
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// The copy's classes come from the newer loader, without running their static
					// initializers.
					return Class.forName(desc.getName(), false, cur);
				}
			};
			return in.readObject();
		} catch (Exception e) {
			System.out.println("Session value " + name + " kept its old classes: " + e);
			// On failure the old object is returned, so the caller still gets a value.
			return obj;
		}
	}
}
