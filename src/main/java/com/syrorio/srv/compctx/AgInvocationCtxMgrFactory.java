package com.syrorio.srv.compctx;

/**
 * Gives the manager of component invocation contexts (the context of the EJB or servlet
 * call a thread runs). No component container of this server binds such contexts, so no
 * context is ever active.
 */
public class AgInvocationCtxMgrFactory {
	private static final AgInvocationCtxMgrFactory g_mgr = new AgInvocationCtxMgrFactory();
	private static int g_debug = 0;

	public static AgInvocationCtxMgrFactory getInvocationContextMgr() {
		return g_mgr;
	}

	public static void setInvCtxDebug(int level) {
		g_debug = level;
	}

	/** The invocation context of the current thread, or null. */
	public AgiInvocationContext getActiveInvocationContext() {
		// Levels above 1 trace each lookup; the result is null whatever the level.
		if (g_debug > 1)
			System.out.println("[INVCTX] no active invocation context on " + Thread.currentThread().getName());
		return null;
	}
}
