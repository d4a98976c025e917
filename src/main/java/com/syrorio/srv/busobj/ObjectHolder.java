package com.syrorio.srv.busobj;

import com.syrorio.srv.api.AgiSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The business objects of the server that listen to one kind of event ("Invoked",
 * "Server", "Cluster", ...). An event is a method name: each listener that has a public
 * method of that name taking the event's arguments (optionally after the session) is
 * called with them.
 */
public class ObjectHolder {
	/**
	 * A newer holder of the same name replaces the older one in lookups.
	 */
	private static Hashtable g_holders = new Hashtable();   // name -> last holder made

	private String m_name;
	private Vector m_listeners = new Vector();              // Object[] { database name, object }

	public ObjectHolder(String name) {
		m_name = name;
		g_holders.put(name, this);
	}

	/** The holder of that kind, or null. */
	static ObjectHolder getHolder(String name) {
		return (ObjectHolder) g_holders.get(name);
	}

	void add(String database, Object listener) {
		m_listeners.addElement(new Object[] { database, listener });
	}

	/** Drops the listeners of a database. */
	synchronized void removeAll(String database) {
		// Runs backwards, so removing an element does not skip the next one.
		for (int i = m_listeners.size(); --i >= 0; ) {
			if (database.equals(((Object[]) m_listeners.elementAt(i))[0]))
				m_listeners.removeElementAt(i);
		}
	}

	/** The listener of that class in a database, or null. */
	synchronized Object find(String database, String className) {
		for (int i = 0; i < m_listeners.size(); i++) {
			Object[] l = (Object[]) m_listeners.elementAt(i);
			if (database.equals(l[0]) && l[1].getClass().getName().equals(className))
				return l[1];
		}
		return null;
	}

	/**
	 * Tells the listeners of an event; arg is the argument, or an Object[] of arguments.
	 * @return false when a listener refused it (returned false or failed).
	 */
	public boolean fireEvent(AgiSession session, String event, Object arg) {
		// An Object[] arg is spread into several arguments; to pass an array as one argument, wrap
		// it in another Object[].
		Object[] args = (arg instanceof Object[]) ? (Object[]) arg : new Object[] { arg };
		// Works on a copy, so listeners added or removed while firing do not disturb the loop.
		Object[] listeners = m_listeners.toArray();
		boolean ok = true;
		for (int i = 0; i < listeners.length; i++) {
			try {
				Object r = call(((Object[]) listeners[i])[1], session, event, args);
				// Only Boolean.FALSE refuses; a void method or any other result counts as
				// acceptance.
				if (Boolean.FALSE.equals(r))
					ok = false;
			} catch (NoSuchMethodException e) {
				// this listener does not listen to that event
			} catch (Exception e) {
				System.out.println(m_name + " listener failed on " + event + ": " + e);
				// A failing listener counts as a refusal, and the remaining listeners still get
				// the event.
				ok = false;
			}
		}
		return ok;
	}

	/** Calls the public method of that name taking args, or (session, args). */
	static Object call(Object target, AgiSession session, String name, Object[] args) throws Exception {
		// getMethods gives the public methods, inherited ones included; the first that fits in the
		// array's order is called.
		Method[] ms = target.getClass().getMethods();
		for (int i = 0; i < ms.length; i++) {
			if (!ms[i].getName().equals(name))
				continue;
			Class[] p = ms[i].getParameterTypes();
			Object[] a = args;
			// The session-first form is tried when the method takes one more parameter whose first
			// type accepts the session; a null session never matches.
			if (p.length == args.length + 1 && p[0].isInstance(session)) {
				a = new Object[p.length];
				a[0] = session;
				System.arraycopy(args, 0, a, 1, args.length);
			}
			if (p.length != a.length)
				continue;
			boolean fits = true;
			for (int j = 0; j < p.length; j++)
				fits &= (a[j] == null) ? !p[j].isPrimitive() : p[j].isInstance(a[j]);
			if (!fits)
				continue;
			try {
				return ms[i].invoke(target, a);
			} catch (InvocationTargetException e) {
				// Unwraps, so callers see the listener's own exception; an Error stays inside the
				// InvocationTargetException.
				throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
			}
		}
		// fireEvent takes this to mean the listener ignores the event; a NoSuchMethodException
		// thrown by the listener itself is treated the same.
		throw new NoSuchMethodException(target.getClass().getName() + "." + name);
	}
}
