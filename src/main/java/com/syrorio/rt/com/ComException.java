/*
 * Passes a message id, text and detail to the application exception base and keeps a COM HRESULT
 * for getHResult. Every constructor ends in the four-argument form.
 */
package com.syrorio.rt.com;

import com.syrorio.rt.util.AgoApplicationException;

/**
 * Handles exceptions thrown by the com package
 *
 */
public class ComException extends AgoApplicationException
{
	private int m_hresult;

	public ComException(String msg, int hresult)
	{
		this(COMResources.FAILURE1, msg, null, hresult);
	}

	public ComException(String msg, String detail, int hresult)
	{
		this(COMResources.FAILURE2, msg, detail, hresult);
	}

	public ComException(int id, String msg, String detail)
	{
		// This form is used when no HRESULT is known, and it stores a fixed failure code instead.
		this(id, msg, detail, 0x80004005);
	}

	public ComException(int id, String msg, String detail, int hresult)
	{
		super(null, COMResources.getIC(), id, msg, detail);
		m_hresult = hresult;
	}

	public int getHResult()
	{
		return m_hresult;
	}
}
