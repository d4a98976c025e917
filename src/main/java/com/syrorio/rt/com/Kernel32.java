/*
 * Thin wrappers over the AgCOM DLL methods, plus one kernel32.dll handle taken when the class
 * initializes and used by getKernelProc for lookups.
 */
package com.syrorio.rt.com;

/**
 * Wrappers for loading libraries and looking up procedures,
 * including those of kernel32.dll.
 *
 */
public class Kernel32
{
	static private Class kernel32Class;
	static
	{
		// This runs before m_hmod is set, because static initializers run in textual order.
		AgCOM.LockClass(kernel32Class == null ? (kernel32Class = classForName("com.syrorio.rt.com.Kernel32")) : kernel32Class);
	}

	static private final int m_hmod = AgCOM.DLLGetHandle("kernel32.dll");

	public static int getKernelProc(String procname)
	{
		return Kernel32.GetProcAddress(m_hmod, procname);
	}

	public static int LoadLibrary(String libname)
	{
		// This is the same native call as DllLib.DLLGetHandle, so handles from either class can be
		// freed through either class.
		return AgCOM.DLLGetHandle(libname);
	}

	public static void FreeLibrary(int hlib)
	{
		AgCOM.DLLFreeHandle(hlib);
	}

	public static int GetProcAddress(int hmodule, String procname)
	{
		return AgCOM.DLLGetMethod(hmodule, procname);
	}

	static Class classForName(String clsname)
	{
		try
		{
			return Class.forName(clsname);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
