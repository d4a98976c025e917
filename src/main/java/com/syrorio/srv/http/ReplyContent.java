/*
 * A reply body that reports its length and encoding, writes itself whole to a stream or in
 * character-counted chunks into a buffer, then closes.
 */
package com.syrorio.srv.http;

import com.syrorio.rt.util.AgByteBuffer;

import java.io.IOException;
import java.io.OutputStream;

public interface ReplyContent {
	public boolean hasContentLength();
	public int getContentLength();
	public String getEncoding();
	public int emit(OutputStream os)  throws IOException;
	public int emitChunk(AgByteBuffer buf, int charCount)  throws IOException;
	public void close() throws IOException;
}
