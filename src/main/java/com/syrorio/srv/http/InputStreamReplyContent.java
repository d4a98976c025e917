/*
 * Wraps an InputStream as reply content, copying it either whole into an output stream or a
 * bounded number of bytes at a time into a byte buffer, and closes it when done.
 */
package com.syrorio.srv.http;

import com.syrorio.rt.util.AgByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputStreamReplyContent implements ReplyContent
{
  private boolean m_hasContentLength;
  private int m_contentLength;
  private InputStream m_input;
  private byte m_tempBuffer[] = null;
  private int m_bufsize;

    public InputStreamReplyContent (InputStream input, int contentLength, int bufsize)
      {
        m_contentLength = contentLength;
        // Only -1 means unknown length; any other value, even another negative one, counts as
        // known.
        m_hasContentLength = (m_contentLength != -1);

        m_input = input;
        m_bufsize = bufsize;
      }

    public boolean hasContentLength()
      {
        return m_hasContentLength;
      }

    public int getContentLength()
      {
        return m_contentLength;
      }

  public String getEncoding()
  {
    return null;
  }

    /**
     * Allocates the buffer on first use and copies until read returns 0 or -1, returning the bytes
     * written; a 10000-byte stream with bufsize 4096 takes reads of up to 4096 bytes, and bufsize
     * 0 writes nothing.
     */
    public int emit(OutputStream os)
      throws IOException
      {
        if (m_tempBuffer == null)
        {
          m_tempBuffer = new byte[m_bufsize];
        }
        int got     = 0;
        int written = 0;
        while( (got = m_input.read(m_tempBuffer)) > 0 )
        {
          os.write(m_tempBuffer, 0, got);
          written += got;
        }

        return written;
    }

    /**
     * Reads byte by byte and returns how many were copied, which is below charCount only when the
     * stream ended first.
     */
    public int emitChunk(AgByteBuffer buf, int charCount)
      throws IOException
      {
        int b;
        int i=0;

        for(i=0; i<charCount; i++)
          {
            if( (b = m_input.read()) != -1 )
              {
                buf.write(b);
              }
            else
              {
                break;
              }
          }

        return i;
    }

    /**
     * A second call finds m_input null and only clears the buffer again.
     */
    public void close()
      throws IOException
      {
        if( m_input != null )
          {
            m_input.close();
            m_input = null;
          }

          m_tempBuffer = null;
      }

}
