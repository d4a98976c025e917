/*
 * Streams character content from a Reader into bytes in a named encoding, with no length known
 * ahead. emit drains the whole reader into an OutputStream, while emitChunk copies up to a given
 * number of characters into an AgByteBuffer, so repeated calls walk through the reader piece by
 * piece. Both share one char buffer, created on first use at the size given to the constructor;
 * close releases the reader and that buffer.
 */
package com.syrorio.srv.http;

import com.syrorio.rt.util.AgByteBuffer;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.rt.util.StringMisc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class ReaderReplyContent implements ReplyContent
{
    private Reader m_input;
    private char[] m_tempBuffer = null;
    private int m_bufsize;
    private String m_encoding;

    public ReaderReplyContent(Reader input,String encoding,int bufsize){
    	m_input = input;
    	m_encoding = encoding;
		m_bufsize = bufsize;
    }
    
    public boolean hasContentLength()
    {
    	return false;
    }
    
    public int getContentLength()
    {
    	// -1 stands for an unknown length, matching hasContentLength returning false.
    	return -1;
    }

    public String getEncoding()
    {
    	return m_encoding;
    }
    
    public int emit(OutputStream os)  throws IOException
    {
    	String encodingName = StringMisc.getEncodingName(m_encoding);
		
    	if(m_tempBuffer == null) m_tempBuffer = new char[m_bufsize];
		
		Writer osWriter = null;
		try {
			osWriter = new OutputStreamWriter(os, encodingName);
		} catch (UnsupportedEncodingException e) {
			// it won't happen, but.		
			osWriter = new OutputStreamWriter(os);
		}
		
		int got = 0;
		int written = 0;
		while((got = m_input.read(m_tempBuffer)) > 0){
			osWriter.write(m_tempBuffer,0,got);
			// The total counts characters read, not encoded bytes, so multi-byte encodings send
			// more bytes than this returns.
			written += got;
		}
		// OutputStreamWriter holds encoded bytes internally, so they must be flushed; the caller's
		// stream itself stays open.
		osWriter.flush();
		return written;
    }

    
    public int emitChunk(AgByteBuffer buf, int charCount)  throws IOException
    {
        String encodingName = StringMisc.getEncodingName(m_encoding);
		
    	if(m_tempBuffer == null) m_tempBuffer = new char[m_bufsize];     	
		
    	Writer tempWriter = null;
		ByteBufferOutputStream bbo = new ByteBufferOutputStream(buf);
		try {
			tempWriter = new OutputStreamWriter(bbo, encodingName);
		} catch (UnsupportedEncodingException e) {
			// it won't happen, but.		
			tempWriter = new OutputStreamWriter(bbo);
		}
		
		int i = 0;
		int got;
		while(i < charCount){
			// Each read is capped by both the characters still wanted and the buffer size, e.g.
			// charCount 10000 with bufsize 4096 asks for 4096, 4096, then 1808.
			int tryCount = Math.min(charCount - i, m_tempBuffer.length);
			got = 0;
			// the result will be based on how much was actually read
			if((got = m_input.read(m_tempBuffer, 0, tryCount)) < 0) break;
			tempWriter.write(m_tempBuffer,0, got);
			i += got;
		}
		
		tempWriter.flush();
		tempWriter.close();
        return i; 
    }

    
    public void close() throws IOException
    {
    	if(m_input != null) {
    		m_input.close();
    		m_input = null;
    	}
    	m_tempBuffer = null;
    }
}
