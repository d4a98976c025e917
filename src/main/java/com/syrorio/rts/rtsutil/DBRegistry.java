package com.syrorio.rts.rtsutil;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The registry of database logins and polled mail accounts, read from the system properties:
 * DBRegistry.DefaultUser and DBRegistry.DefaultPasswd, DBRegistry.&lt;database&gt;.User and
 * .Passwd, and DBRegistry.MailUsers, a comma separated list of user:password@host.
 */
public class DBRegistry
{
	private static final String PREFIX = "DBRegistry.";

	private static String g_defaultUser = null;
	private static String g_defaultPwd = null;
	private static Vector g_mailUsers = new Vector();

	/** Reads the registry. */
	public static synchronized void initialize()
	{
		g_defaultUser = System.getProperty(PREFIX + "DefaultUser");
		g_defaultPwd = System.getProperty(PREFIX + "DefaultPasswd");
		Vector users = new Vector();
		// A missing property gives no tokens, so the mail list is empty.
		StringTokenizer st = new StringTokenizer(System.getProperty(PREFIX + "MailUsers", ""), ",");
		while (st.hasMoreTokens()) {
			String a = st.nextToken().trim();
			// The last '@' splits off the host and the first ':' splits off the user, so the
			// password may hold either character: "bob:p@ss@mail" gives bob, p@ss, mail.
			int at = a.lastIndexOf('@');
			int colon = a.indexOf(':');
			// Skipped: no '@', no ':', an empty user, or a ':' only after the host separator.
			if (at <= 0 || colon <= 0 || colon > at)
				continue;
			users.addElement(new POP3User(a.substring(0, colon), a.substring(colon + 1, at),
				a.substring(at + 1)));
		}
		// The list is assigned only once it is complete.
		g_mailUsers = users;
	}

	public static String getDefaultUser()
	{
		return g_defaultUser;
	}

	public static String getDefaultPwd()
	{
		return g_defaultPwd;
	}

	/** The login {user, password} registered for the database; either may be null. */
	public static String[] getDBUserPass(String database)
	{
		return new String[] {
			System.getProperty(PREFIX + database + ".User"),
			System.getProperty(PREFIX + database + ".Passwd")
		};
	}

	/** The mail accounts to poll (POP3User). */
	public static Vector getMailUsers()
	{
		// Returns a copy, so callers cannot change the registry's list.
		return (Vector) g_mailUsers.clone();
	}
}
