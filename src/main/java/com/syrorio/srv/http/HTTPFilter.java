package com.syrorio.srv.http;

/**
 * Interface for a filter on an http server
 *
 */

public interface HTTPFilter
{
  /**
   * This method is called to lookup this request.  If the request is
   * rejected, the reason will be placed in the LookupResult and false
   * will be returned.  true will be returned otherwise.
   * @param lookupState A LookupState object that contains all the information
   *      needed to validate the request <b>before</b> going to the next
   *      ingoing filter on the chain.
   * @param lookupResult This object maintains the information about this
   *      lookup request.
   * @return boolean as to whether or not the request was authenticated
   * @throws HTTPException indicating a problem with the request.
  */
  boolean lookup(LookupState lookupState,
                 LookupResult lookupResult)
    throws HTTPException;

  /**
   * This is the first ingoing filter method that is called.  If the
   * request is rejected, the reply is returned.  Otherwise, null is
   * returned.
   * @param req The request
   * @param ingoingFilters an array of filters that are setup on the server.
   *      this call should be relayed to the other filters in the list
   *      by calling their ingoingFilter method.
   * @param nextFilterIndex the index into the array (0 based) to the
   *      next filter in the list to continue the ingoing chain.
   * @return A reply object, if the request was rejected, otherwise NULL.
   * @throws HTTPException indicating a problem with the request.
   */
  Reply ingoingFilter(Request req,
                      HTTPFilter[] ingoingFilters,
                      int nextFilterIndex)
    throws HTTPException;

  /**
   * This will be invoked once a request has been processed.  It will not
   * be called before a reply is generated or a request is in an error
   * state.
   * @param req The request
   * @param reply The reply that was handed back.
   * @param outgoingFilters an array of filters that are setup on the server.
   *      this call should be relayed to the other filters in the list
   *      by calling their outgoingFilter method.
   * @param nextFilterIndex the index into the array (0 based) to the
   *      next filter in the list to continue the outgoing chain.
   * @return A reply object.
   * @throws HTTPException indicating a problem with the request.
   */
  Reply outgoingFilter(Request req,
                       Reply reply,
                       HTTPFilter[] outgoingFilters,
                       int nextFilterIndex)
    throws HTTPException;
}
