// Stand-in for the native Windows COM bridge (AgCOM): a host with no COM classes registered and no DLLs to load.
package com.syrorio.rt.com;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * The calls of the native COM library. Creating any COM object fails with REGDB_E_CLASSNOTREG, as
 * on a machine where no class is registered; libraries and procedures are never found; native
 * memory is a heap of Java blocks addressed by int pointers.
 */
public class AgCOM
{
	/** HRESULT REGDB_E_CLASSNOTREG. */
	public static final int CLASS_NOT_REGISTERED = 0x80040154;
	/** HRESULT E_POINTER. */
	public static final int INVALID_POINTER = 0x80004003;

	private static final TreeMap<Integer, byte[]> g_blocks = new TreeMap<Integer, byte[]>();
	private static int g_next = 0x10000;

	public static void insurePerThreadInit()
	{
	}

	public static void LockClass(Class cls)
	{
	}

	public static int COMCreateInstance(byte[] clsid, byte[] iid)
	{
		throw new ComException("Class not registered", CLASS_NOT_REGISTERED);
	}

	/** No object exists, so no interface is ever found (0). */
	public static int COMQueryInterface(int hinterface, byte[] iid)
	{
		return 0;
	}

	public static int COMRelease(int hinterface)
	{
		return 0;
	}

	/** A method call through an interface pointer: there is no object behind any pointer. */
	public static int COMDirectI(int hinterface, int vtoffset, String sig, Object[] args)
	{
		return INVALID_POINTER;
	}

	/** LoadLibrary: no library is found (0). */
	public static int DLLGetHandle(String path)
	{
		return 0;
	}

	public static int DLLFreeHandle(int hdll)
	{
		return 0;
	}

	public static int DLLGetMethod(int hdll, String name)
	{
		return 0;
	}

	public static int call(int pproc, int... args)
	{
		throw new ComException("No procedure at " + pproc, INVALID_POINTER);
	}

	public static long queryPerformanceFrequency()
	{
		return 1000000000L;
	}

	public static long queryPerformanceCounter()
	{
		return System.nanoTime();
	}

	public static synchronized int natAlloc(int nbytes, int kind)
	{
		int ptr = g_next;
		g_blocks.put(ptr, new byte[nbytes]);
		g_next += (nbytes + 15) & ~7;
		return ptr;
	}

	public static synchronized void natFree(int ptr, int kind)
	{
		g_blocks.remove(ptr);
	}

	public static int readN(int size, int base, int item)
	{
		ByteBuffer bb = at(base + item, size);
		return size == 1 ? bb.get() : size == 2 ? bb.getShort() : bb.getInt();
	}

	public static void writeN(int size, int base, int item, int val)
	{
		ByteBuffer bb = at(base + item, size);
		if (size == 1)
			bb.put((byte)val);
		else if (size == 2)
			bb.putShort((short)val);
		else
			bb.putInt(val);
	}

	public static int stringToPtr(String str, boolean unicode)
	{
		byte[] b = str.getBytes(charset(unicode));
		int ptr = natAlloc(b.length + (unicode ? 2 : 1), 67);
		at(ptr, b.length).put(b);
		return ptr;
	}

	public static String ptrToString(int ptr, boolean unicode)
	{
		if (ptr == 0)
			return null;
		ByteBuffer bb = at(ptr, 0);
		int w = unicode ? 2 : 1, n = 0;
		while (n + w <= bb.remaining() && (unicode ? bb.getShort(n) : bb.get(n)) != 0)
			n += w;
		byte[] b = new byte[n];
		bb.get(b);
		return new String(b, charset(unicode));
	}

	/** Copies n elements of a Java array (type: 'B','C','S','I','J'/'L','F','D') to native memory. */
	public static void copyToNative(Object arry, int elem, int ptr, int n, int type)
	{
		ByteBuffer bb = at(ptr, n * width(type));
		switch (type)
		{
			case 'B': bb.put((byte[])arry, elem, n); break;
			case 'C': bb.asCharBuffer().put((char[])arry, elem, n); break;
			case 'S': bb.asShortBuffer().put((short[])arry, elem, n); break;
			case 'I': bb.asIntBuffer().put((int[])arry, elem, n); break;
			case 'F': bb.asFloatBuffer().put((float[])arry, elem, n); break;
			case 'D': bb.asDoubleBuffer().put((double[])arry, elem, n); break;
			default: bb.asLongBuffer().put((long[])arry, elem, n);
		}
	}

	public static void copyFromNative(int ptr, Object arry, int elem, int n, int type)
	{
		ByteBuffer bb = at(ptr, n * width(type));
		switch (type)
		{
			case 'B': bb.get((byte[])arry, elem, n); break;
			case 'C': bb.asCharBuffer().get((char[])arry, elem, n); break;
			case 'S': bb.asShortBuffer().get((short[])arry, elem, n); break;
			case 'I': bb.asIntBuffer().get((int[])arry, elem, n); break;
			case 'F': bb.asFloatBuffer().get((float[])arry, elem, n); break;
			case 'D': bb.asDoubleBuffer().get((double[])arry, elem, n); break;
			default: bb.asLongBuffer().get((long[])arry, elem, n);
		}
	}

	private static int width(int type)
	{
		return type == 'B' ? 1 : (type == 'C' || type == 'S') ? 2 : (type == 'I' || type == 'F') ? 4 : 8;
	}

	private static Charset charset(boolean unicode)
	{
		return unicode ? StandardCharsets.UTF_16LE : Charset.defaultCharset();
	}

	/** The little-endian memory from addr to the end of its block, which must hold len bytes. */
	private static synchronized ByteBuffer at(int addr, int len)
	{
		Map.Entry<Integer, byte[]> e = g_blocks.floorEntry(addr);
		if (e == null || addr - e.getKey() + len > e.getValue().length)
			throw new ComException("Invalid pointer " + addr, INVALID_POINTER);
		ByteBuffer bb = ByteBuffer.wrap(e.getValue());
		bb.position(addr - e.getKey());
		return bb.slice().order(ByteOrder.LITTLE_ENDIAN);
	}
}
