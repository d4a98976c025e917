/*
 * Wraps an integer native interface handle. initialize sets the handle, release frees it and sets
 * it to zero, and castTo queries for another interface and builds its Java wrapper by reflection.
 * Equality and hashing use the handle alone.
 */
package com.syrorio.rt.com;

/**
 * This is the superclass for COM interfaces.
 *
 */
public class AgCoInterface extends AgCOM
{
	protected int m_hinterface;

	public void initialize(int hinterface)
	{
		m_hinterface = hinterface;
	}

	public int getUnknown()
	{
		return m_hinterface;
	}

	public void release()
	{
		COMRelease(m_hinterface);
		// Setting the handle to zero means the wrapper no longer holds the freed value, so equals
		// and hashCode now see 0.
		m_hinterface = 0;
	}

	static private Class agCoInterfaceClass;
	public AgCoInterface castTo(Class ifclass, AgGUID ifguid)
	{
		Class tst = agCoInterfaceClass == null ? (agCoInterfaceClass = classForName("com.syrorio.rt.com.AgCoInterface")) : agCoInterfaceClass;
		if ( tst.isAssignableFrom(ifclass) == false )
			throw new ComException(COMResources.NOT_AN_INTERFACE, ifclass.getName(), null);

		// This is reached only if ifclass extends AgCoInterface; a zero handle means the object
		// lacks the requested interface.
		int handle = COMQueryInterface(m_hinterface, ifguid.refByteArray());
		if ( handle == 0 )
			throw new ComException(COMResources.NO_INTERFACE, ifclass.getName(), this.getClass().getName());
		try
		{
			// This needs an accessible no-argument constructor, and any exception here is reported
			// as NOT_AN_INTERFACE below.
			AgCoInterface obj = (AgCoInterface)ifclass.newInstance();
			obj.initialize(handle);
			return obj;
		}
		catch(Exception ex)
		{
		}
		throw new ComException(COMResources.NOT_AN_INTERFACE, ifclass.getName(), null);
	}

	public boolean equals(Object obj)
	{
		if ( obj instanceof AgCoInterface == false )
			return false;

		return m_hinterface == ((AgCoInterface)obj).m_hinterface;

	}

	public int hashCode()
	{
		return m_hinterface;
	}

	static Class classForName(String clsname)
	{
		try
		{
			return Class.forName(clsname);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
