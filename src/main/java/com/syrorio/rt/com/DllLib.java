/*
 * Static helpers over AgCOM native methods. They load a DLL and find its functions, call a
 * function pointer with up to 16 int arguments, and allocate and free native blocks. They also
 * read and write values at a byte offset, and move strings and primitive arrays between Java and
 * native memory. Pointers and handles are plain ints. Each primitive element type passes its own
 * fixed code to copyToNative and copyFromNative, and fillArray, getPointer and both copy
 * directions use the same code for a given type.
 */
package com.syrorio.rt.com;

/**
 * This class provides some static utilities for interacting with
 * native code. These are wrappers around native methods
 * in com.syrorio.rt.com.AgCOM.
 * 
 *
 */
public class DllLib
{
	/*
	 * Loads a dll and returns its handle.
	 */
	public static int DLLGetHandle(String relpath)
	{
		// Pass the returned handle to DLLGetMethod to look up functions and to DLLFreeHandle when
		// done; Kernel32.LoadLibrary uses the same native method.
		return AgCOM.DLLGetHandle(relpath);
	}

	/*
	 * Frees a dll loaded with DLLGetHandle()
	 */
	public static int DLLFreeHandle(int hdll)
	{
		return AgCOM.DLLFreeHandle(hdll);
	}

	/*
	 * Gets a pointer to a named function in a dll handle that
	 * was previously loaded with DLLGetHandle()
	 */
	public static int DLLGetMethod(int hdll, String methname)
	{
		// Returns an int function pointer of the kind the call overloads below accept as pproc.
		return AgCOM.DLLGetMethod(hdll, methname);
	}

	/*
	 * The call() methods invoke a native function pointer
	 * with up to 16 int arguments.
	 */
	public static int call(int pproc)
	{
		// Each call overload passes pproc and its arguments straight through and returns the int
		// that AgCOM.call yields.
		return AgCOM.call(pproc);
	}

	public static int call(int pproc, int arg1)
	{
		return AgCOM.call(pproc, arg1);
	}

	public static int call(int pproc, int arg1, int arg2)
	{
		return AgCOM.call(pproc, arg1, arg2);
	}

	public static int call(int pproc, int arg1, int arg2, int arg3)
	{
		return AgCOM.call(pproc, arg1, arg2, arg3);
	}

	public static int call(int pproc, int arg1, int arg2, int arg3, int arg4)
	{
		return AgCOM.call(pproc, arg1, arg2, arg3, arg4);
	}

	public static int call(int pproc, int arg1, int arg2, int arg3, int arg4, int arg5)
	{
		return AgCOM.call(pproc, arg1, arg2, arg3, arg4, arg5);
	}

	public static int call(int pproc, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6)
	{
		return AgCOM.call(pproc, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public static int call(int pproc, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7)
	{
		return AgCOM.call(pproc, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
	}

	public static int call(int pproc, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8)
	{
		return AgCOM.call(pproc, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
	}

	public static int call(int pproc, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9)
	{
		return AgCOM.call(pproc, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
	}

	public static int call(int pproc, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9, int arg10)
	{
		return AgCOM.call(pproc, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
	}

	public static int call(int pproc, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int arg11)
	{
		return AgCOM.call(pproc, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11);
	}

	public static int call(int pproc, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int arg11, int arg12)
	{
		return AgCOM.call(pproc, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12);
	}

	public static int call(int pproc, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int arg11, int arg12, int arg13)
	{
		return AgCOM.call(pproc, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13);
	}

	public static int call(int pproc, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int arg11, int arg12, int arg13, int arg14)
	{
		return AgCOM.call(pproc, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14);
	}

	public static int call(int pproc, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int arg11, int arg12, int arg13, int arg14, int arg15)
	{
		return AgCOM.call(pproc, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14, arg15);
	}

	public static int call(int pproc, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int arg11, int arg12, int arg13, int arg14, int arg15, int arg16)
	{
		return AgCOM.call(pproc, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14, arg15, arg16);
	}

	/*
	 * Methods for allocating and freeing native pointers.
	 */

	// Allocate from the global heap.
	public static int allocHGlobal(int nbytes)
	{
		// Free a block from allocHGlobal with freeHGlobal, and a block from allocCoTaskMem with
		// freeCoTaskMem, because each pair passes the same allocator code to natAlloc and natFree.
		return AgCOM.natAlloc(nbytes, 71);
	}

	public static void freeHGlobal(int ptr)
	{
		AgCOM.natFree(ptr, 71);
	}

	// Allocate using CoTaskMemAlloc.
	public static int allocCoTaskMem(int nbytes)
	{
		return AgCOM.natAlloc(nbytes, 67);
	}

	public static void freeCoTaskMem(int ptr)
	{
		AgCOM.natFree(ptr, 67);
	}

	/*
	 * These methods are used to manipulate native pointers.
	 */

	public static byte read1(int ptr, int offset)
	{
		// The narrowing cast keeps only the low byte of the int that readN returns, so a value of
		// 255 comes back as -1.
		return (byte)AgCOM.readN(1, ptr, offset);
	}

	public static short read2(int ptr, int offset)
	{
		// Likewise, only the low 16 bits are kept, so 0xFFFF reads as -1.
		return (short)AgCOM.readN(2, ptr, offset);
	}

	public static int read4(int ptr, int offset)
	{
		return AgCOM.readN(4, ptr, offset);
	}

	public static void write1(int ptr, int offset, byte val)
	{
		// val is widened to int with sign extension, so (byte)-1 is passed as the int -1 along
		// with size 1.
		AgCOM.writeN(1, ptr, offset, val);
	}

	public static void write2(int ptr, int offset, short val)
	{
		AgCOM.writeN(2, ptr, offset, val);
	}

	public static void write4(int ptr, int offset, int val)
	{
		AgCOM.writeN(4, ptr, offset, val);
	}

	// For strings.
	public static int stringToPtrUni( String str )
	{
		// The boolean selects the character width: true for the Unicode forms and false for the
		// ANSI ones, and ptrToString uses the same flag.
		return AgCOM.stringToPtr(str, true);
	}

	public static int stringToPtrAnsi( String str )
	{
		return AgCOM.stringToPtr(str, false);
	}

	public static String ptrToStringAnsi(int ptr)
	{
		return AgCOM.ptrToString(ptr, false);
	}

	public static String ptrToStringUni(int ptr)
	{
		return AgCOM.ptrToString(ptr, true);
	}

	public static StringBuffer ptrToStringBufferAnsi(int ptr, StringBuffer sb)
	{
		// Clears and refills the caller's buffer and returns that same buffer, so one StringBuffer
		// can be reused across reads.
		sb.setLength(0);
		sb.append(AgCOM.ptrToString(ptr, false));
		return sb;
	}

	public static StringBuffer ptrToStringBufferUni(int ptr, StringBuffer sb)
	{
		sb.setLength(0);
		sb.append(AgCOM.ptrToString(ptr, true));
		return sb;
	}

	public static void fillArray(byte[] arry, int ptr)
	{
		// A null array or a zero pointer makes this a no-op; otherwise it copies exactly
		// arry.length elements from ptr, so the native block must hold at least that many.
		if ( arry == null || ptr == 0 )
			return;
		AgCOM.copyFromNative(ptr, arry, 0, arry.length, 66);
	}

	public static void fillArray(char[] arry, int ptr)
	{
		if ( arry == null || ptr == 0 )
			return;
		AgCOM.copyFromNative(ptr, arry, 0, arry.length, 67);
	}

	public static void fillArray(short[] arry, int ptr)
	{
		if ( arry == null || ptr == 0 )
			return;
		AgCOM.copyFromNative(ptr, arry, 0, arry.length, 83);
	}

	public static void fillArray(int[] arry, int ptr)
	{
		if ( arry == null || ptr == 0 )
			return;
		AgCOM.copyFromNative(ptr, arry, 0, arry.length, 73);
	}

	public static void fillArray(long[] arry, int ptr)
	{
		if ( arry == null || ptr == 0 )
			return;
		AgCOM.copyFromNative(ptr, arry, 0, arry.length, 76);
	}

	public static void fillArray(float[] arry, int ptr)
	{
		if ( arry == null || ptr == 0 )
			return;
		AgCOM.copyFromNative(ptr, arry, 0, arry.length, 70);
	}

	public static void fillArray(double[] arry, int ptr)
	{
		if ( arry == null || ptr == 0 )
			return;
		AgCOM.copyFromNative(ptr, arry, 0, arry.length, 68);
	}

	/*
	 * Allocates native memory with CoTaskMemAlloc and copies
	 * the array into it.
	 */
	public static int getPointer(byte[] arry)
	{
		// Returns 0 for a null array; otherwise the caller owns the new CoTaskMem block and must
		// free it with freeCoTaskMem.
		if ( arry == null )
			return 0;
		// For bytes, the byte count equals the element count, so nbytes serves as both the
		// allocation size and the copy length.
		int nbytes = arry.length;
		int ptr = allocCoTaskMem(nbytes);
		AgCOM.copyToNative(arry, 0, ptr, nbytes, 66);
		return ptr;
	}

	public static int getPointer(char[] arry)
	{
		if ( arry == null )
			return 0;
		// The allocation is sized in bytes at 2 per char, but copyToNative takes an element count:
		// a 5-char array allocates 10 bytes and copies 5 elements.
		int nbytes = arry.length * 2;
		int ptr = allocCoTaskMem(nbytes);
		AgCOM.copyToNative(arry, 0, ptr, arry.length, 67);
		return ptr;
	}

	public static int getPointer(short[] arry)
	{
		if ( arry == null )
			return 0;
		int nbytes = arry.length * 2;
		int ptr = allocCoTaskMem(nbytes);
		AgCOM.copyToNative(arry, 0, ptr, arry.length, 83);
		return ptr;
	}

	public static int getPointer(int[] arry)
	{
		if ( arry == null )
			return 0;
		// The size is 4 bytes per int here and per float below, and 8 per long and per double.
		int nbytes = arry.length * 4;
		int ptr = allocCoTaskMem(nbytes);
		AgCOM.copyToNative(arry, 0, ptr, arry.length, 73);
		return ptr;
	}

	public static int getPointer(long[] arry)
	{
		if ( arry == null )
			return 0;
		int nbytes = arry.length * 8;
		int ptr = allocCoTaskMem(nbytes);
		AgCOM.copyToNative(arry, 0, ptr, arry.length, 76);
		return ptr;
	}

	public static int getPointer(float[] arry)
	{
		if ( arry == null )
			return 0;
		int nbytes = arry.length * 4;
		int ptr = allocCoTaskMem(nbytes);
		AgCOM.copyToNative(arry, 0, ptr, arry.length, 70);
		return ptr;
	}

	public static int getPointer(double[] arry)
	{
		if ( arry == null )
			return 0;
		int nbytes = arry.length * 8;
		int ptr = allocCoTaskMem(nbytes);
		AgCOM.copyToNative(arry, 0, ptr, arry.length, 68);
		return ptr;
	}

	/*
	 * Copies the java array 'arry' starting at the elem'th element
	 * to memory pointed to by 'ptr' for nelems.
	 */
	public static void copy(byte[] arry, int elem, int ptr, int nelems)
	{
		// In the Java-to-native direction the array comes first and the pointer second. elem is a
		// starting index into the array and nelems an element count, and no bounds check is made
		// here.
		AgCOM.copyToNative(arry, elem, ptr, nelems, 66);
	}

	public static void copy(char[] arry, int elem, int ptr, int nelems)
	{
		AgCOM.copyToNative(arry, elem, ptr, nelems, 67);
	}

	public static void copy(short[] arry, int elem, int ptr, int nelems)
	{
		AgCOM.copyToNative(arry, elem, ptr, nelems, 83);
	}

	public static void copy(int[] arry, int elem, int ptr, int nelems)
	{
		AgCOM.copyToNative(arry, elem, ptr, nelems, 73);
	}

	public static void copy(long[] arry, int elem, int ptr, int nelems)
	{
		AgCOM.copyToNative(arry, elem, ptr, nelems, 76);
	}

	public static void copy(float[] arry, int elem, int ptr, int nelems)
	{
		AgCOM.copyToNative(arry, elem, ptr, nelems, 70);
	}

	public static void copy(double[] arry, int elem, int ptr, int nelems)
	{
		AgCOM.copyToNative(arry, elem, ptr, nelems, 68);
	}

	/*
	 * Copies 'nelems' element starting at memory 'ptr' to the
	 * java array 'arry' starting at the elem'th element.
	 */
	public static void copy(int ptr, byte[] arry, int elem, int nelems)
	{
		// In the native-to-Java direction, these overloads differ from those above only by taking
		// the pointer first.
		AgCOM.copyFromNative(ptr, arry, elem, nelems, 66);
	}

	public static void copy(int ptr, char[] arry, int elem, int nelems)
	{
		AgCOM.copyFromNative(ptr, arry, elem, nelems, 67);
	}

	public static void copy(int ptr, short[] arry, int elem, int nelems)
	{
		AgCOM.copyFromNative(ptr, arry, elem, nelems, 83);
	}

	public static void copy(int ptr, int[] arry, int elem, int nelems)
	{
		AgCOM.copyFromNative(ptr, arry, elem, nelems, 73);
	}

	public static void copy(int ptr, long[] arry, int elem, int nelems)
	{
		AgCOM.copyFromNative(ptr, arry, elem, nelems, 76);
	}

	public static void copy(int ptr, float[] arry, int elem, int nelems)
	{
		AgCOM.copyFromNative(ptr, arry, elem, nelems, 70);
	}

	public static void copy(int ptr, double[] arry, int elem, int nelems)
	{
		AgCOM.copyFromNative(ptr, arry, elem, nelems, 68);
	}

	// pointer arithmetic
	public static void writeN(int size, int base, int item, int val)
	{
		// item is a byte offset from base, like the offset of read4/write4.
		AgCOM.writeN(size, base, item, val);
	}

	// pointer arithmetic
	public static int readN(int size, int base, int item)
	{
		// Uses the same byte-offset convention as writeN; size sets how many bytes are read, as
		// read1, read2 and read4 show with 1, 2 and 4.
		return AgCOM.readN(size, base, item);
	}
}
