package com.syrorio.rt.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A parsed command line. Switches are single letters after a "-": flag switches stand alone
 * and may be grouped ("-vb"); a value switch takes the rest of its argument ("-c2MB") or else
 * the next argument ("-c 2MB"). Switches may come before, between or after the plain
 * arguments. Runtime options ("-AS_..." / "-SS_...") are skipped. An argument starting with an
 * unknown switch, and the plain arguments past the expected count, are the extra arguments
 * the program hands on to the application it runs.
 */
public class AgoCmdLine
{
	private final Hashtable m_switches = new Hashtable();
	private final Vector m_args = new Vector();
	private final Vector m_extra = new Vector();

	/** Parses argv with any number of plain arguments. */
	public static AgoCmdLine getCmdLine(String[] argv, String flagSwitches, String valueSwitches)
	{
		return getCmdLine(argv, flagSwitches, valueSwitches, -1);
	}

	/**
	 * Parses argv: flagSwitches and valueSwitches list the letters of each kind (null for
	 * none); argCount is the number of plain arguments the program takes (-1: any), the ones
	 * after it are extra arguments.
	 */
	public static AgoCmdLine getCmdLine(String[] argv, String flagSwitches, String valueSwitches, int argCount)
	{
		AgoCmdLine cmd = new AgoCmdLine();
		String flags = (flagSwitches == null) ? "" : flagSwitches;
		String values = (valueSwitches == null) ? "" : valueSwitches;
		for (int i = 0; argv != null && i < argv.length; i++)
		{
			String arg = argv[i];
			if (arg == null || AGC.isAnAgcArg(arg))
				continue;
			if (arg.length() < 2 || arg.charAt(0) != '-')
			{
				if (argCount < 0 || cmd.m_args.size() < argCount)
					cmd.m_args.addElement(arg);
				else
					cmd.m_extra.addElement(arg);
				continue;
			}
			char first = arg.charAt(1);
			if (flags.indexOf(first) < 0 && values.indexOf(first) < 0)
			{
				cmd.m_extra.addElement(arg);
				continue;
			}
			for (int j = 1; j < arg.length(); j++)
			{
				char c = arg.charAt(j);
				if (values.indexOf(c) >= 0)
				{
					String value = arg.substring(j + 1);
					if (value.length() == 0 && i + 1 < argv.length)
						value = argv[++i];
					cmd.m_switches.put(Character.valueOf(c), value);
					break;
				}
				cmd.m_switches.put(Character.valueOf(c), "");
			}
		}
		return cmd;
	}

	/** True when the switch was given. */
	public boolean hasSwitch(char c)
	{
		return m_switches.containsKey(Character.valueOf(c));
	}

	/** The value of a value switch, or null when it was not given. */
	public String getSwitchString(char c)
	{
		return (String) m_switches.get(Character.valueOf(c));
	}

	/** The number of plain arguments. */
	public int getArgCount()
	{
		return m_args.size();
	}

	/** The plain argument at index i, or null when there are not that many. */
	public String getArgString(int i)
	{
		return (i >= 0 && i < m_args.size()) ? (String) m_args.elementAt(i) : null;
	}

	/** The extra arguments, in their order on the command line. */
	public String[] getExtraArgs()
	{
		String[] extra = new String[m_extra.size()];
		m_extra.copyInto(extra);
		return extra;
	}
}
