package com.syrorio.srv.api;

/**
 * The request statistics of the HTTP server.
 */
public interface AgiHttpdStatistics
{
}
