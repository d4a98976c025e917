/*
 * Wraps a native enumerator interface. Each method packs its arguments into an Object array with a
 * leading null slot and passes them, with a signature string, to COMDirectI at a fixed offset on
 * the stored handle. castFrom gets an instance from any interface or COM class by querying for
 * GUID.
 */
package com.syrorio.rt.com;

import com.syrorio.rt.util.Misc;

/**
 * Java implementation of COM interface IEnumVariant
 *
 */
public class IEnumVariant extends AgCoInterface
{
	public static final AgGUID GUID = new AgGUID(0x20404, 0x0, 0x0, 0xc0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x46);

	//
	// Methods
	//
	public int Next(int celt, Variant[] rgVar, /* [out] */ int[] pceltFetched)
	{
		Object[] args = new Object[] { null, Misc.getInteger(celt), rgVar, pceltFetched };
		String sig = "IiIi[XoI";
		// The offsets step by 4 in declaration order: 12 for Next, then 16, 20 and 24.
		return COMDirectI(m_hinterface, 12, sig, args);
	}

	public int Skip(int celt)
	{
		Object[] args = new Object[] { null, Misc.getInteger(celt) };
		String sig = "IiI";
		return COMDirectI(m_hinterface, 16, sig, args);
	}

	public int Reset()
	{
		// Reset takes no arguments, so args is null and the signature is a single character.
		Object[] args = null;
		String sig = "I";
		return COMDirectI(m_hinterface, 20, sig, args);
	}

	public int Clone(/* [out] */ IEnumVariant[] ppEnum)
	{
		Object[] args = new Object[] { null, ppEnum };
		String sig = "IoP";
		return COMDirectI(m_hinterface, 24, sig, args);
	}

	//
	// Static conversion methods
	//
	static private Class iEnumVariantClass;
	static public IEnumVariant castFrom(AgCoInterface coif)
	{
		// The class object is looked up once and cached in the static field, and both castFrom
		// overloads share it.
		return (IEnumVariant)coif.castTo(iEnumVariantClass == null ? (iEnumVariantClass = classForName("com.syrorio.rt.com.IEnumVariant")) : iEnumVariantClass, GUID);
	}

	static public IEnumVariant castFrom(AgCoClass coclass)
	{
		return (IEnumVariant)coclass.castTo(iEnumVariantClass == null ? (iEnumVariantClass = classForName("com.syrorio.rt.com.IEnumVariant")) : iEnumVariantClass, GUID);
	}

	public IEnumVariant(int handle)
	{
		// Sets the handle directly; castTo uses the no-argument constructor below and then calls
		// initialize.
		m_hinterface = handle;
	}

	public IEnumVariant()
	{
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
