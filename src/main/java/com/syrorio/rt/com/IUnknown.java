/*
 * Wraps the base COM interface that every object exposes. AgCoClass builds one from the handle it
 * creates, and castFrom queries any wrapper or COM class for it.
 */
package com.syrorio.rt.com;

/**
 * Java implementation of COM interface IUnknown
 *
 */
public class IUnknown extends AgCoInterface
{
	public static final AgGUID GUID = new AgGUID(0x0, 0x0, 0x0, 0xc0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x46);

	//
	// constructors
	//
	public IUnknown()
	{
	}

	/**
	 * Package-private, so only code in this package can wrap a raw handle; other callers use the
	 * public constructor through castTo.
	 */
	IUnknown(int handle)
	{
		initialize(handle);
	}

	//
	// Static conversion methods
	//
	static private Class iUnknownClass;
	static public IUnknown castFrom(AgCoInterface coif)
	{
		return (IUnknown)coif.castTo(iUnknownClass == null ? (iUnknownClass = classForName("com.syrorio.rt.com.IUnknown")) : iUnknownClass, GUID);
	}

	static public IUnknown castFrom(AgCoClass coclass)
	{
		return (IUnknown)coclass.castTo(iUnknownClass == null ? (iUnknownClass = classForName("com.syrorio.rt.com.IUnknown")) : iUnknownClass, GUID);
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
