package com.syrorio.shr.resourceloader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

/**
    An InputStream for a zip entry which never reads past
    the size of that entry.
*/

public class ZipBugInputStream extends FilterInputStream {

    /** create a new ZipBugInputStream limited to the size of the entry

        @param is - the stream
        @param ze - the corresponding ZipEntry
    */
    public ZipBugInputStream(InputStream is, ZipEntry ze) {
        super(is);
        // getSize returns -1 when the size is unknown, and the stream is then not limited.
        // Sizes over 2 GB overflow the int cast.
        m_length = ze.getSize() < 0 ? Integer.MAX_VALUE : (int)ze.getSize();
    }


    /**
        Reads the next byte of data from the input stream. The
        value byte is returned as an int in the range 0 to 255.
        If no byte is available because the end of the stream has
        been reached, the value -1 is returned.
        This method blocks until input data is available, the end
        of the stream is detected, or an exception is thrown.

        @exception IOException - if there is an I/O error.
    */
    public int read() throws IOException {
        if (m_pos < m_length) {
            int n = super.read();
            if (n < 0)
                return -1;
            m_pos += 1;
            return n;
        }
        return -1; // eof
    }

    /**
        Reads some number of bytes from the input stream and
        stores them into the buffer array b. The number of bytes
        actually read is returned as an integer. This method blocks
        until input data is available, end of file is detected,
        or an exception is thrown.

        @param b - the buffer into which the data is read.
        @param off - the start offset of the data.
        @param len - the maximum number of bytes read.
        @exception IOException - if there is an I/O error.
    */
    public int read(byte[] b, int off, int len) throws IOException {
        // The request is cut to the bytes left in the entry, e.g. with 100 left a request for 4096
        // reads at most 100.
        if (m_pos + len > m_length)
            len = m_length-m_pos;
        int n = super.read(b, off, len);
        // A zero-length read also reports -1 here, so once the entry is used up the caller sees
        // end of stream.
        if (n <= 0)
            return -1;
        m_pos += n;
        return n;
    }

    /**
        Skips over and discards n bytes of data from the input stream,
        at most up to the end of the entry.

        @param n - the number of bytes to be skipped.
        @exception IOException - if an I/O error occurs.
    */
    public long skip(long n) throws IOException {
        if (m_pos + n > m_length)
            n = m_length-m_pos;
        // m_pos moves by the requested count, not by what super.skip really skipped, so a short
        // skip puts the count ahead of the stream.
        super.skip(n);
        m_pos += n;
        return n;
    }

    /**
        Returns the number of bytes that can be read
        (or skipped over) from this input stream without blocking
        by the next caller of a method for this input stream.
        The next caller might be the same thread or or another thread.

        @exception IOException - if an I/O error occurs.
    */
    public int available() throws IOException {
        int a = super.available();
        // The result is capped so that bytes beyond the entry are not reported.
        if (m_pos + a > m_length)
            a = m_length-m_pos;
        return a;
    }

    private int m_length;
    private int m_pos;
}
