package com.syrorio.srv.http;

import com.syrorio.rt.util.AgByteBuffer;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.rt.util.CharBuffer;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.srv.mail.AgoMIME;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class CharBufferReplyContent implements ReplyContent {
    private CharBuffer m_buffer;
    private String     m_encoding;
    private boolean    m_singleByte = false;

    /**
     * For single-byte encodings the character count equals the byte count, so the length is known
     * up front. Otherwise getContentLength returns -1.
     */
    CharBufferReplyContent(CharBuffer buffer, String encoding) {
        m_buffer = buffer;
        m_encoding = encoding;
		// the content length is only known up front for single byte encodings
		if (AgoMIME.isSingleByteEncoding(encoding))
			m_singleByte = true;
    }



    public boolean hasContentLength() {
        return m_singleByte;
    }



    public int getContentLength() {
        if (m_singleByte)
            return m_buffer.size();
        else
            return -1;
    }



    public String getEncoding() {
        return m_encoding;
    }



    public int emit(OutputStream os)
        throws IOException
    {
        String encodingName = StringMisc.getEncodingName(m_encoding);
        Writer osWriter = null;

        try {
            // An unsupported encoding falls back to the platform default charset while getEncoding
            // still reports m_encoding.
            osWriter = new OutputStreamWriter(os, encodingName);
        } catch (UnsupportedEncodingException e) {
            osWriter = new OutputStreamWriter(os);
        }

        m_buffer.writeTo(osWriter);
        osWriter.flush();
        // Returns a character count, which equals the bytes written only for single-byte
        // encodings.
        return m_buffer.size();
    }



    /**
     * Emit a portion of the ReplyContent to the output buffer provided
     * @param buf the output buffer to receive the data
     * @param count the maximum amount to be emitted
     * @return the amount actually emitted
     * @exception IOException if an I/O error occurs
     */
    public int emitChunk(AgByteBuffer buf, int count)
        throws IOException
    {
        String encodingName = StringMisc.getEncodingName(m_encoding);
        Writer tempWriter = null;
        // Encoded bytes land directly in buf. count limits characters, not bytes, so a multi-byte
        // encoding can add more than count bytes.
        ByteBufferOutputStream bbo = new ByteBufferOutputStream(buf);

        try {
            tempWriter = new OutputStreamWriter(bbo, encodingName);
        } catch (UnsupportedEncodingException e) {
            tempWriter = new OutputStreamWriter(bbo);
        }

        try {
            return m_buffer.writeTo(tempWriter, count);
        } finally {
            // Flush before close so the writer's buffered bytes reach buf. A fresh writer per
            // chunk means no encoder state carries between chunks.
            tempWriter.flush();
            tempWriter.close();
        }
    }



    public void close()
        throws IOException
    {
        m_buffer = null;
    }

}
