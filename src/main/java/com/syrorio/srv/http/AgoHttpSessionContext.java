package com.syrorio.srv.http;

import com.syrorio.rt.util.AgoEmptyEnumeration;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

// ==========================================================================
//
// AgoHttpSessionContext is an HttpSessionContext.
//
// This is an empty context: it has no sessions and no session IDs.
// --------------------------------------------------------------------------
public class AgoHttpSessionContext implements HttpSessionContext
{

  /**
   * Returns no session. 
   */
  public HttpSession getSession(String id)
  {
	// No session is ever found for any id.
	return null;
  }


  /**
   * Returns session IDs. 
   */
  public Enumeration getIds()
  {
	// A fresh empty enumeration each call.
	return new AgoEmptyEnumeration();
  }

}

//-----------------------------------------------------------------------------
