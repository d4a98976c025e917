/*
 * Wraps a string as reply content and writes it to a stream, either all at once through emit or in
 * pieces through emitChunk, using the encoding given at construction. A byte length is reported
 * only for single-byte encodings, and m_chunkPos records how far chunked output has reached.
 */
package com.syrorio.srv.http;

import com.syrorio.rt.util.AgByteBuffer;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.srv.mail.AgoMIME;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class StringReplyContent implements ReplyContent {
	private String m_content;
	private String m_encoding;
	/**
	 * Set only when the encoding maps each character to one byte, so the character count can serve
	 * as the byte length.
	 */
	private boolean m_singleByte = false;
	private int m_chunkPos = 0;

	StringReplyContent(String content, String encoding) {
		m_content = content;
		m_encoding = encoding;
		if (AgoMIME.isSingleByteEncoding(encoding)) m_singleByte = true;
	}

	public boolean hasContentLength() {
		return m_singleByte;
	}

	public int getContentLength() {
		// Returns -1 for multi-byte encodings because the encoded byte count is not known before
		// writing.
		return (m_singleByte)? m_content.length() : -1;
	}

	public String getEncoding() {
		return m_encoding;
	}

	public int emit(OutputStream os) throws IOException {
		Writer osWriter = null;
		String encodingName = StringMisc.getEncodingName(m_encoding);
		try {
			osWriter = new OutputStreamWriter(os, encodingName);
		} catch (UnsupportedEncodingException e) {
			osWriter = new OutputStreamWriter(os);
		}

		osWriter.write(m_content);
		osWriter.flush();

		// Counts characters, not encoded bytes.
		return m_content.length();
	}

	public int emitChunk(AgByteBuffer buf, int charCount) throws IOException {
		Writer tempWriter = null;
		String encodingName = StringMisc.getEncodingName(m_encoding);
		ByteBufferOutputStream bbo = new ByteBufferOutputStream(buf);
		try {
			tempWriter = new OutputStreamWriter(bbo, encodingName);
		} catch (UnsupportedEncodingException e) {
			tempWriter = new OutputStreamWriter(bbo);
		}

		try {
			// Writes at most charCount characters from m_chunkPos; once the whole string is sent,
			// count and the return value are 0.
			int count = Math.min(charCount, m_content.length() - m_chunkPos);
			tempWriter.write(m_content, m_chunkPos, count);
			m_chunkPos += count;
			return count;
		}
		finally {
			// The flush in finally pushes the encoded bytes into buf even if the write throws.
			tempWriter.flush();
			tempWriter.close();
		}
	}

	public void close() throws IOException {
		m_content = null;
	}
}
