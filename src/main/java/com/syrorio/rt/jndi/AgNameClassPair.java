package com.syrorio.rt.jndi;

import javax.naming.NameClassPair;

/**
 * A name bound to the JNDI name of the object it stands for (held as the class name); looking
 * it up looks up that JNDI name.
 */
public class AgNameClassPair extends NameClassPair
{
	public AgNameClassPair(String name, String jndiName)
	{
		// The JNDI name is carried in NameClassPair's class-name slot.
		super(name, jndiName);
	}
}
