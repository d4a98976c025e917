/*
 * Describes one ORB platform of the process-wide ORB. It holds the platform's protocol name and
 * ORB properties, serves as its own query object, and keeps one AgoOrbInit that starts and stops
 * AgoOrbSingleton's ORB.
 */
package com.syrorio.orb.util;

import com.syrorio.orb.api.AgiOrbInit;
import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.orb.api.AgiOrbQuery;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;
import javax.rmi.PortableRemoteObject;
import javax.rmi.CORBA.PortableRemoteObjectDelegate;

/**
 * An ORB platform run on the process's ORB (AgoOrbSingleton).
 */
class AgoOrbPlatform implements AgiOrbPlatform, AgiOrbQuery
{
	private final String m_protocol;
	private final Properties m_props;
	private final AgoOrbInit m_init = new AgoOrbInit();

	AgoOrbPlatform(String protocol, Properties props)
	{
		m_protocol = protocol;
		m_props = props;
	}

	public AgiOrbInit getOrbInit()
	{
		return m_init;
	}

	public Properties getProps()
	{
		// Cloned so that callers can add properties without changing the platform's own set.
		return (Properties) m_props.clone();
	}

	public AgiOrbQuery getOrbQuery()
	{
		return this;
	}

	public String getProtocolName()
	{
		return m_protocol;
	}

	/** Objects exported through a POA are withdrawn from it; the rest go to RMI-IIOP. */
	public PortableRemoteObjectDelegate getOrbPortableRemoteObject()
	{
		// A new delegate is made on every call, and apart from unexportObject each method forwards
		// to the matching static PortableRemoteObject method.
		return new PortableRemoteObjectDelegate() {
			public void exportObject(Remote obj) throws RemoteException {
				PortableRemoteObject.exportObject(obj);
			}
			public Remote toStub(Remote obj) throws NoSuchObjectException {
				return PortableRemoteObject.toStub(obj);
			}
			public void unexportObject(Remote obj) throws NoSuchObjectException {
				// Only when AgoOrbSingleton's unexport returns false is the object unexported
				// through PortableRemoteObject instead.
				if (!AgoOrbSingleton.getOrbSingleton().unexportObject(obj))
					PortableRemoteObject.unexportObject(obj);
			}
			public Object narrow(Object obj, Class c) {
				return PortableRemoteObject.narrow(obj, c);
			}
			public void connect(Remote target, Remote source) throws RemoteException {
				PortableRemoteObject.connect(target, source);
			}
		};
	}
}
