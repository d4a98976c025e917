package com.syrorio.rt.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A print stream writing to a ring of log files in a directory (ringbuffer0.log, ringbuffer1.log,
 * ...): when the current file reaches the size limit, output goes on in the next file, which is
 * emptied first; after the last file comes the first again.
 */
public class AgRingBuffer extends PrintStream
{
	/**
	 * @param maxLen the size limit of a file, in megabytes
	 * @param maxFiles the number of files in the ring
	 * @param dir the directory of the files
	 * @param mode "extend" to add to what the first file holds, otherwise it is emptied
	 */
	public AgRingBuffer(int maxLen, int maxFiles, String dir, String mode) throws FileNotFoundException
	{
		// Autoflush is on, so each println reaches the file at once.
		super(new Ring(maxLen, maxFiles, dir, "extend".equals(mode)), true);
	}

	private static final class Ring extends OutputStream
	{
		private final long m_maxBytes;
		private final int m_maxFiles;
		private final File m_dir;
		private int m_index;
		private long m_written;
		private FileOutputStream m_out;

		Ring(int maxLen, int maxFiles, String dir, boolean extend) throws FileNotFoundException
		{
			// Megabytes to bytes, at least one: 5 gives 5 * 1024 * 1024 = 5,242,880 bytes, and 0
			// or less is taken as 1.
			m_maxBytes = Math.max(1, maxLen) * 1024L * 1024L;
			m_maxFiles = Math.max(1, maxFiles);
			m_dir = new File(dir);
			File file = file(0);
			// When extending, the bytes already in the file count toward the limit.
			m_written = extend ? file.length() : 0;
			m_out = new FileOutputStream(file, extend);
		}

		private File file(int index)
		{
			return new File(m_dir, "ringbuffer" + index + ".log");
		}

		public synchronized void write(int b) throws IOException
		{
			write(new byte[] { (byte)b }, 0, 1);
		}

		public synchronized void write(byte[] b, int off, int len) throws IOException
		{
			// The limit is checked before writing, so a file can pass it by the length of one
			// write.
			if (m_written >= m_maxBytes)
			{
				m_out.close();
				m_index = (m_index + 1) % m_maxFiles;
				// The file is opened without append, so its old content is dropped.
				m_out = new FileOutputStream(file(m_index));
				m_written = 0;
			}
			m_out.write(b, off, len);
			m_written += len;
		}

		public synchronized void flush() throws IOException
		{
			m_out.flush();
		}

		public synchronized void close() throws IOException
		{
			m_out.close();
		}
	}
}
