package com.syrorio.rt.atlas;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The command state rule menus and tool buttons rest on: an emitter is enabled exactly when a
 * control on its owner's chain enables its command.
 */
public class AtCommandStateMgrTest
{
	/** An emitter that keeps the state it is given. */
	private static class Emitter implements AtiCommandEmitter
	{
		/**
		 * Starts true so the test can see update() turn it false.
		 */
		boolean m_state = true;

		public void setGuiState(int id, boolean state) { m_state = state; }
		public void setGuiText(int id, String label) { }
		public boolean getGuiState(int id) { return m_state; }
	}

	/** A panel that enables one command. */
	private static class Panel extends AtPanel
	{
		private int m_cmd;

		Panel(int cmd) { m_cmd = cmd; }

		public void enableAtCommands(AtCommandStateMgr mgr) { mgr.enableAtCommand(m_cmd); }
	}

	@Test
	public void emittersFollowTheCommandsOfTheirOwnersChain()
	{
		// The inner panel enables 501 and the outer one 500. No panel enables 502.
		Panel outer = new Panel(500);
		Panel inner = new Panel(501);
		outer.add(inner);
		Emitter e500 = new Emitter(), e501 = new Emitter(), e502 = new Emitter(), o501 = new Emitter();
		AtCommandStateMgr.register(inner, e500, 500);
		AtCommandStateMgr.register(inner, e501, 501);
		AtCommandStateMgr.register(inner, e502, 502);
		AtCommandStateMgr.register(outer, o501, 501);
		try
		{
			AtCommandStateMgr.update();
			assertTrue(e500.m_state);
			assertTrue(e501.m_state);
			assertFalse(e502.m_state);
			// The outer panel's chain does not reach the inner one.
			assertFalse(o501.m_state);

			// An unregistered emitter is left alone.
			AtCommandStateMgr.unregister(inner, e502, 502);
			e502.m_state = true;
			AtCommandStateMgr.update();
			assertTrue(e502.m_state);
		}
		finally
		{
			// Registration is static, so every registration must be undone here to keep it out of
			// other tests.
			AtCommandStateMgr.unregister(inner, e500, 500);
			AtCommandStateMgr.unregister(inner, e501, 501);
			AtCommandStateMgr.unregister(outer, o501, 501);
		}
	}
}
