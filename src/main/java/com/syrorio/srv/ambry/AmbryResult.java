package com.syrorio.srv.ambry;

/**
 * Settings of the buffers that hold query results while they are sent to clients.
 */
public class AmbryResult
{
	/**
	 * 20 until set; the value is not checked for range.
	 */
	private static int g_bufferCount = 20;

	/** How many result buffers the server keeps (com.syrorio.srv.ambry.Result.Buffers). */
	public static void setBufferCount(int count)
	{
		g_bufferCount = count;
	}

	public static int getBufferCount()
	{
		return g_bufferCount;
	}
}
