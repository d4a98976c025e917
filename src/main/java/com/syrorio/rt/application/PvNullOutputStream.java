/*
 * OutputStream whose three write overloads have empty bodies, so every byte written is silently
 * discarded.
 */
package com.syrorio.rt.application;

import java.io.IOException;
import java.io.OutputStream;

  class PvNullOutputStream extends OutputStream {

	public void write(int b) throws IOException {
	}

	public void write(byte[] bytes) throws IOException
	{
 	}

  	public void write(byte[] bytes, int off, int len)throws IOException
 	{
    	}
  }
