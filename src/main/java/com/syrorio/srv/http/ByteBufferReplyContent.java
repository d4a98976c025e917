package com.syrorio.srv.http;

import com.syrorio.rt.util.AgByteBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Reply body backed by a byte buffer, so its length is always known before sending.
 */
public class ByteBufferReplyContent implements ReplyContent {
    private AgByteBuffer m_buffer;

    ByteBufferReplyContent(AgByteBuffer buffer) {
        m_buffer = buffer;
    }


    public boolean hasContentLength() {
        return true;
    }


    public int getContentLength() {
        return m_buffer.size();
    }


    public String getEncoding() {
        return null;
    }


    public int emit(OutputStream os)
        throws IOException
    {
        m_buffer.writeTo(os);
        return m_buffer.size();
    }



    /**
     * Emit a portion of the ReplyContent to the output buffer provided
     * @param buf the output buffer to receive the data
     * @param charCount the maximum number of characters to be emitted
     * @return the number actually emitted
     * @exception IOException if an I/O error occurs
     */
    public int emitChunk(AgByteBuffer buf, int charCount)
        throws IOException
    {
        // Stops early when read returns -1, so the result can be less than charCount and is 0 once
        // the buffer is exhausted.
        int i = 0;

        for (i=0; i < charCount; i++) {
            int b = m_buffer.read();
            if (b == -1)
                break;
            buf.write(b);
        }

        return i;
    }



    public void close()
        throws IOException
    {
        // After close, every other method throws NullPointerException.
        m_buffer = null;
    }

}
