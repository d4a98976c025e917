package com.syrorio.rt.util;

import java.io.Serializable;

/**
 * A universally unique identifier (a random java.util.UUID underneath).
 */
public final class UUID implements Serializable
{
	private final java.util.UUID m_uuid;

	private UUID(java.util.UUID uuid)
	{
		m_uuid = uuid;
	}

	/** Makes a new identifier. */
	public static UUID generate()
	{
		return new UUID(java.util.UUID.randomUUID());
	}

	public boolean equals(Object o)
	{
		// Equal only to another UUID wrapping an equal java.util.UUID; hashCode uses the same
		// value, so the two agree.
		return o instanceof UUID && ((UUID)o).m_uuid.equals(m_uuid);
	}

	public int hashCode()
	{
		return m_uuid.hashCode();
	}

	public String toString()
	{
		return m_uuid.toString();
	}
}
