package com.syrorio.rt.util;

/**
 * The name of a principal with the realm and the kind of principal ("CERT" for one known by
 * its certificate) it belongs to.
 */
public class AgoPrincipalName implements java.io.Serializable
{
	private final String m_name;
	private final String m_realm;
	private final String m_type;

	public AgoPrincipalName(String name, String realm, String type)
	{
		m_name = name;
		m_realm = realm;
		m_type = type;
	}

	/** "type:realm\name", leaving out the parts that are null. */
	public String getQualifiedNameString()
	{
		return ((m_type == null) ? "" : m_type + ":") + ((m_realm == null) ? "" : m_realm + "\\") + m_name;
	}

	public String toString()
	{
		return getQualifiedNameString();
	}
}
