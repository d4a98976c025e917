package com.syrorio.srv.resources;

import com.syrorio.srv.api.AgiSession;

import java.io.Serializable;

/**
 * The business object of the client jobs' tests (kind Invoked): answers who invoked it with
 * what; the argument "fail" makes it throw.
 */
public class ClientJobsAgent
{
	public Serializable invoked(AgiSession session, Serializable arg)
	{
		// The argument "fail" throws, so tests can see an invocation that fails.
		if ("fail".equals(arg))
			throw new IllegalStateException("failed as asked");
		return session.getUserName() + " got " + arg;
	}
}
