/*
 * Reply content whose bytes are written elsewhere: it only keeps an optional declared length and a
 * running count of bytes written, while emit and emitChunk write nothing and return -1.
 */
package com.syrorio.srv.http;

import com.syrorio.rt.util.AgByteBuffer;

import java.io.IOException;
import java.io.OutputStream;

public class EmittedReplyContent implements ReplyContent
{
  /**
   * -1 means no length was declared, so hasContentLength returns false.
   */
  int m_len = -1;
  int m_bytesWritten = 0;

  public EmittedReplyContent(int len)
  {
    m_len = len;
  }

  public void addToBytesWritten(int bytes)
  {
    m_bytesWritten += bytes;
  }

  public int getBytesWritten()
  {
    return m_bytesWritten;
  }

  public boolean hasContentLength()
  {
    return m_len != -1;
  }

  public int getContentLength()
  {
    return m_len;
  }

  public String getEncoding()
  {
    return null;
  }

  public int emit(OutputStream os) throws IOException
  {
    return -1;
  }

  public int emitChunk(AgByteBuffer buf, int charCount) throws IOException
  {
    return -1;
  }

  public void close() throws IOException
  {
    // nothing to close by default
  }
}
