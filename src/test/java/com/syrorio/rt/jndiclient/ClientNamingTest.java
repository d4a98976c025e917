/*
 * Checks the client naming contexts. AgEnvCtx holds the java:comp/env entries, filled through init
 * and its add methods, and a plain InitialContext resolves java:comp names through them; each
 * environment test calls init first so it starts from a known table. One test binds an alias in an
 * AgCtx, and the last checks how AgCorbanameCtx.parse splits a server URL into a naming service
 * address and a name inside it.
 */
package com.syrorio.rt.jndiclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.ejb.AgoEJBHandleDelegate;
import com.syrorio.rt.jndi.AgCtx;
import com.syrorio.rt.jndi.AgNameClassPair;
import com.syrorio.rt.util.AgoClientDataSource;

import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.junit.Test;

/**
 * The client's names: java:comp with the environment a J2EE client binds, and the sssw, iiop
 * and corbaname names of a server's naming service.
 */
public class ClientNamingTest
{
	@Test
	public void environmentEntriesResolveUnderJavaComp() throws Exception
	{
		Hashtable env = new Hashtable();
		// The prefix is a corbaname address ending in '#', the separator between address and name,
		// as the parse test shows.
		env.put(AgEnvCtx.NAME_PREFIX, "corbaname:iiop:127.0.0.1:1#");
		AgEnvCtx.init(env);
		AgEnvCtx.add("greeting", "hello");
		AgEnvCtx.addURLResource("home", "http://127.0.0.1/");
		AgEnvCtx.addMailResource("mail", new Properties(), null);
		// jdbc is bound as a subcontext, so java:comp/env/jdbc/Sales resolves in two steps and
		// yields a data source once AgJDBCCtx has bound Sales.
		AgSubEnvCtx jdbc = new AgSubEnvCtx();
		AgEnvCtx.add("jdbc", jdbc);
		jdbc.add("Sales", new AgNameClassPair("Sales", "JDBC/Sales"));
		AgJDBCCtx.bind("Sales", "jdbc:postgresql://127.0.0.1/sales", "org.postgresql.Driver", "u", "p");

		Context ctx = new InitialContext();
		assertEquals("hello", ctx.lookup("java:comp/env/greeting"));
		assertEquals(new URL("http://127.0.0.1/"), ctx.lookup("java:comp/env/home"));
		assertTrue(ctx.lookup("java:comp/env/mail") instanceof Session);
		assertTrue(ctx.lookup("java:comp/env/jdbc/Sales") instanceof AgoClientDataSource);
		// Looking up java:comp/env itself gives a Context in which a relative name resolves like
		// the full name.
		assertEquals("hello", ((Context) ctx.lookup("java:comp/env")).lookup("greeting"));
		// HandleDelegate sits directly under java:comp, outside env, and is found without any add
		// call.
		assertTrue(ctx.lookup("java:comp/HandleDelegate") instanceof AgoEJBHandleDelegate);
	}

	@Test
	public void missingEnvironmentEntryIsNotFound() throws Exception
	{
		// An empty environment table, so any lookup under env must throw NameNotFoundException.
		AgEnvCtx.init(new Hashtable());
		try {
			new InitialContext().lookup("java:comp/env/noSuchEntry");
			fail("found java:comp/env/noSuchEntry");
		} catch (NameNotFoundException e) {
		}
	}

	@Test
	public void aliasEntryLooksUpTheNameItStandsFor() throws Exception
	{
		AgEnvCtx.init(new Hashtable());
		AgEnvCtx.add("greeting", "hello");
		AgCtx ctx = new AgCtx();
		// The pair's second part is a full java:comp name; looking up hi follows it to the
		// environment entry.
		ctx.bind("hi", new AgNameClassPair("hi", "java:comp/env/greeting"));
		assertEquals("hello", ctx.lookup("hi"));
	}

	@Test
	public void ssswNamesAreInTheServersNamingService() throws Exception
	{
		// Each parse returns the address and the name; the port after RMI: is used, so 8080 after
		// the host is dropped for 1234.
		assertArrayEquals(new String[] { "corbaname:iiop:srv:1234", "ejb/Orders" },
			AgCorbanameCtx.parse("sssw://srv:8080/RMI:1234/ejb/Orders"));
		// With no port after RMI, the parsed address gets port 54890.
		assertArrayEquals(new String[] { "corbaname:iiop:srv:54890", "SilverStream-Server" },
			AgCorbanameCtx.parse("sssw://srv/RMI/SilverStream-Server"));
		// A corbaname URL splits at '#', and an iiop URL keeps its own port.
		assertArrayEquals(new String[] { "corbaname:iiop:srv:1234", "a/b" },
			AgCorbanameCtx.parse("corbaname:iiop:srv:1234#a/b"));
		assertArrayEquals(new String[] { "corbaname:iiop:srv:1234", "ejb/Orders" },
			AgCorbanameCtx.parse("iiop://srv:1234/ejb/Orders"));
	}
}
