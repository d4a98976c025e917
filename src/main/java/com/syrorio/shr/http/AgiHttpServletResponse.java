package com.syrorio.shr.http;

import javax.servlet.http.HttpServletResponse;

/**
 * The servlet view of a reply the server sends, as handed to loggers and servlets.
 */
public interface AgiHttpServletResponse extends HttpServletResponse
{
}
