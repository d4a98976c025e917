/*
 * Creates a native COM object from the GUID a subclass supplies, keeps its IUnknown handle, and
 * casts it to other interfaces on request.
 */
package com.syrorio.rt.com;

/**
 * This is the abstract 'super' class for COM classes.
 *
 */
public abstract class AgCoClass
{
	public abstract AgGUID getGUID();

	private IUnknown m_unknown;

	public AgCoClass()
	{
		int hinterface;
		try
		{
			AgCOM.insurePerThreadInit();
			// getGUID runs here, inside the superclass constructor and before any subclass fields
			// are set, so it must not read them.
			hinterface = AgCOM.COMCreateInstance(this.getGUID().refByteArray(), IUnknown.GUID.refByteArray());
		}
		catch(ComException ex)
		{
			throw new ComException(COMResources.CREATE_FAILURE, getClass().getName(), ex.getMessage(), ex.getHResult());
		}

		m_unknown = new IUnknown(hinterface);
	}

	public AgCoInterface castTo(Class ifclass, AgGUID ifguid)
	{
		AgCOM.insurePerThreadInit();
		return m_unknown.castTo(ifclass, ifguid);
	}
}
