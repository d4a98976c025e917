package com.syrorio.rt.util;

import java.util.Enumeration;

/**
 * The server sessions a client (or a server thread acting as client) holds, keyed by
 * "host" or "host:port".
 */
public interface AgiRemoteServerSessionList
{
	/**
	 * Keys are "host" when the port is the default (-1), else "host:port".
	 */
	void addServerSession(String serverKey, AgrServerSession session);

	AgrServerSession getServerSession(String serverKey);

	void removeServerSession(String serverKey);

	/**
	 * All sessions of the list (AgrServerSession objects).
	 */
	Enumeration getRemoteServerSessions();
}
