/*
 * Constructing an AgCoClass subclass whose GUID is not registered fails in the constructor with a
 * ComException. The exception carries the class-not-registered HRESULT and names the subclass in
 * its message.
 */
package com.syrorio.rt.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AgCoClassTest
{
	/** A COM class that no machine here has registered. */
	static class Shell extends AgCoClass
	{
		public AgGUID getGUID()
		{
			return new AgGUID(0x13709620, 0xc279, 0x11ce, 0xa4, 0x9e, 0x44, 0x45, 0x53, 0x54, 0x00, 0x00);
		}
	}

	@Test
	public void creatingAnUnregisteredClassReportsIt()
	{
		try
		{
			new Shell();
			// Reached only if the constructor returned, which the test treats as a failure.
			fail("created a COM object");
		}
		catch (ComException ex)
		{
			assertEquals(AgCOM.CLASS_NOT_REGISTERED, ex.getHResult());
			assertTrue(ex.getMessage(), ex.getMessage().contains(Shell.class.getName()));
		}
	}
}
