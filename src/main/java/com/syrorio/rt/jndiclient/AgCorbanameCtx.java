/*
 * Looks up, binds and unbinds names in a remote CORBA naming service through JNDI's Context
 * interface. Each of these operations first passes its name through parse, which splits a
 * corbaname, iiop or sssw URL into a naming-service address and a name inside that service. root
 * then resolves the address on the process's ORB, and the CosNaming call follows. CORBA failures
 * come back as NamingExceptions built by naming. Enumerating, renaming, subcontexts, name parsers
 * and getNameInNamespace throw OperationNotSupportedException.
 */
package com.syrorio.rt.jndiclient;

import com.syrorio.orb.util.AgoOrbSingleton;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.rmi.PortableRemoteObject;

import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * The URL context of the schemes corbaname ("corbaname:iiop:host:port#name"), iiop
 * ("iiop://host[:port]/name") and sssw ("sssw://host[:port]/RMI[:namingport]/name"), the naming
 * port defaulting to the server's: names in the CORBA naming service of a server, reached on
 * the process's ORB. Lookups give the object references, for PortableRemoteObject.narrow.
 */
public class AgCorbanameCtx implements Context
{
	private Hashtable m_env;

	public AgCorbanameCtx(Hashtable env)
	{
		// Cloning keeps later changes to the caller's table out of this context; a null
		// environment becomes an empty table.
		m_env = (env == null) ? new Hashtable() : (Hashtable) env.clone();
	}

	/** {naming service address as in a corbaname URL, name in it} of url. */
	static String[] parse(String url) throws NamingException
	{
		// A corbaname URL is already the address, and the text after '#' is the name. For example,
		// "corbaname:iiop:h:900#a/b" splits into "corbaname:iiop:h:900" and "a/b"; with no '#' the
		// name is empty.
		if (url.startsWith("corbaname:")) {
			int idx = url.indexOf('#');
			return (idx == -1) ? new String[] { url, "" }
				: new String[] { url.substring(0, idx), url.substring(idx + 1) };
		}
		if (url.startsWith("iiop://")) {
			String[] parts = url.substring(7).split("/", 2);
			int idx = parts[0].indexOf(':');
			return new String[] { AgoOrbSingleton.getOrbSingleton().getCorbanameUrl(
				(idx == -1) ? parts[0] : parts[0].substring(0, idx),
				(idx == -1) ? -1 : Integer.parseInt(parts[0].substring(idx + 1)), null),
				(parts.length == 2) ? parts[1] : "" };
		}
		if (url.startsWith("sssw://")) {
			String[] parts = url.substring(7).split("/", 3);
			if (parts.length == 3 && parts[1].toUpperCase().startsWith("RMI")) {
				String host = parts[0];
				if (host.indexOf(':') != -1)
					host = host.substring(0, host.indexOf(':'));
				int idx = parts[1].indexOf(':');
				int port = (idx == -1) ? -1 : Integer.parseInt(parts[1].substring(idx + 1));
				return new String[] { AgoOrbSingleton.getOrbSingleton().getCorbanameUrl(host, port, null),
					parts[2] };
			}
		}
		// Other schemes end here, and so do sssw URLs that lack a third segment or an RMI segment.
		throw new InvalidNameException(url);
	}

	private static NamingContextExt root(String address) throws NamingException
	{
		try {
			// ORB system exceptions raised while resolving or narrowing the address are
			// RuntimeExceptions, and they are turned into NamingExceptions here.
			return NamingContextExtHelper.narrow(
				AgoOrbSingleton.getOrbSingleton().getOrb().string_to_object(address));
		} catch (RuntimeException ex) {
			throw naming(address, ex);
		}
	}

	private static NamingException naming(String name, Exception ex)
	{
		// CosNaming NotFound and AlreadyBound map to their JNDI counterparts so callers can catch
		// them by type; anything else becomes a plain NamingException carrying the original text.
		NamingException ne = (ex instanceof NotFound) ? new NameNotFoundException(name)
			: (ex instanceof AlreadyBound) ? new NameAlreadyBoundException(name)
			: new NamingException(name + ": " + ex);
		ne.setRootCause(ex);
		return ne;
	}

	public Object lookup(String name) throws NamingException
	{
		String[] url = parse(name);
		// The root is resolved before the empty-name check, so a bad address fails even a lookup
		// of the root.
		NamingContextExt ctx = root(url[0]);
		// The naming root itself is looked up as a JNDI context, as JNDI does for an empty name.
		if (url[1].length() == 0)
			return new AgCorbanameCtx(m_env);
		try {
			// resolve_str takes the stringified name, for example "a/b" for object b inside
			// context a.
			return ctx.resolve_str(url[1]);
		} catch (Exception ex) {
			throw naming(name, ex);
		}
	}

	public void bind(String name, Object obj) throws NamingException
	{
		put(name, obj, false);
	}

	public void rebind(String name, Object obj) throws NamingException
	{
		put(name, obj, true);
	}

	/** Remote objects are bound as their stubs. */
	private void put(String name, Object obj, boolean replace) throws NamingException
	{
		String[] url = parse(name);
		NamingContextExt ctx = root(url[0]);
		try {
			// CORBA objects pass unchanged and other Remote objects are replaced by their stub.
			// Any other object fails the cast below, which surfaces as a NamingException.
			if (obj instanceof Remote && !(obj instanceof org.omg.CORBA.Object))
				obj = PortableRemoteObject.toStub((Remote) obj);
			if (replace)
				ctx.rebind(ctx.to_name(url[1]), (org.omg.CORBA.Object) obj);
			else
				ctx.bind(ctx.to_name(url[1]), (org.omg.CORBA.Object) obj);
		} catch (Exception ex) {
			throw naming(name, ex);
		}
	}

	public void unbind(String name) throws NamingException
	{
		String[] url = parse(name);
		NamingContextExt ctx = root(url[0]);
		try {
			// to_name converts the string form into CosNaming name components. An invalid string
			// raises InvalidName, which also ends up as a NamingException.
			ctx.unbind(ctx.to_name(url[1]));
		} catch (NotFound ex) {
			// unbinding a name that is not bound succeeds
		} catch (Exception ex) {
			throw naming(name, ex);
		}
	}

	/**
	 * The Name forms go through toString, so they take the same URL syntax as the string forms.
	 */
	public Object lookup(Name name) throws NamingException
	{
		return lookup(name.toString());
	}

	public void bind(Name name, Object obj) throws NamingException
	{
		bind(name.toString(), obj);
	}

	public void rebind(Name name, Object obj) throws NamingException
	{
		rebind(name.toString(), obj);
	}

	public void unbind(Name name) throws NamingException
	{
		unbind(name.toString());
	}

	public Object lookupLink(String name) throws NamingException
	{
		return lookup(name);
	}

	public Object lookupLink(Name name) throws NamingException
	{
		return lookup(name);
	}

	public void rename(String oldName, String newName) throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void rename(Name oldName, Name newName) throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public NamingEnumeration list(String name) throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public NamingEnumeration list(Name name) throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public NamingEnumeration listBindings(String name) throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public NamingEnumeration listBindings(Name name) throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void destroySubcontext(String name) throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void destroySubcontext(Name name) throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public Context createSubcontext(String name) throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public Context createSubcontext(Name name) throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public NameParser getNameParser(String name) throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public NameParser getNameParser(Name name) throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	/**
	 * This is plain concatenation with no separator: prefix "corbaname:iiop:h#" and name "a" give
	 * "corbaname:iiop:h#a".
	 */
	public String composeName(String name, String prefix)
	{
		return prefix + name;
	}

	public Name composeName(Name name, Name prefix) throws NamingException
	{
		// The clone leaves prefix unchanged; addAll appends the components of name and returns
		// that clone.
		return ((Name) prefix.clone()).addAll(name);
	}

	public Object addToEnvironment(String propName, Object propVal)
	{
		return m_env.put(propName, propVal);
	}

	public Object removeFromEnvironment(String propName)
	{
		return m_env.remove(propName);
	}

	public Hashtable getEnvironment()
	{
		// Callers get a copy, so edits to it do not change this context.
		return (Hashtable) m_env.clone();
	}

	public void close()
	{
	}

	public String getNameInNamespace() throws NamingException
	{
		throw new OperationNotSupportedException();
	}
}
