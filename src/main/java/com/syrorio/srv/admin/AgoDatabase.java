package com.syrorio.srv.admin;

import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.busobj.PvBusinessObject;
import java.io.Serializable;

/**
 * A database of the server as a session sees it; business objects are invoked in it for the
 * session.
 */
class AgoDatabase implements AgiDatabase
{
	private final AgoServer m_server;
	private final String m_name;

	AgoDatabase(AgoServer server, String name)
	{
		m_server = server;
		m_name = name;
	}

	public Serializable invokeBusinessObject(String name) throws Exception
	{
		return invokeBusinessObject(name, null);
	}

	public Serializable invokeBusinessObject(String name, Serializable param) throws Exception
	{
		return PvBusinessObject.invokeBusinessObject(AgWebbaseMgr.lookup(m_name),
			m_server.getSession(), name, param, false);
	}

	public Serializable invokeDataSourceObject(String name, Serializable param) throws Exception
	{
		return PvBusinessObject.invokeBusinessObject(AgWebbaseMgr.lookup(m_name),
			m_server.getSession(), name, param, true);
	}
}
