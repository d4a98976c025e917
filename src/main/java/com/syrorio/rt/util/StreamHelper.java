package com.syrorio.rt.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;

/**
 * Copying and reading of whole streams. Streams passed in are not closed.
 */
public final class StreamHelper
{
	private StreamHelper()
	{
	}

	/** Copies everything left in the input to the output. */
	public static void copyOut(InputStream in, OutputStream out) throws IOException
	{
		// This reads until the end of the stream. Neither stream is closed or flushed.
		in.transferTo(out);
	}

	public static void copyOut(Reader in, Writer out) throws IOException
	{
		in.transferTo(out);
	}

	/** Reads the stream to its end. */
	public static byte[] readFully(InputStream in) throws IOException
	{
		// This blocks until the end of the stream and holds the whole content in memory.
		return in.readAllBytes();
	}

	public static byte[] readFully(File file) throws IOException
	{
		return Files.readAllBytes(file.toPath());
	}

	public static byte[] readFully(URL url) throws IOException
	{
		// The URL's stream is opened here, so it is closed here, unlike streams passed in.
		try (InputStream in = url.openStream())
		{
			return in.readAllBytes();
		}
	}
}
