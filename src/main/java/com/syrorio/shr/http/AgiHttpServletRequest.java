package com.syrorio.shr.http;

import javax.servlet.http.HttpServletRequest;

/**
 * The servlet view of a request the server received, as handed to loggers and servlets.
 */
public interface AgiHttpServletRequest extends HttpServletRequest
{
}
