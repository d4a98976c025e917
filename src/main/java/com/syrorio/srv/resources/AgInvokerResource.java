package com.syrorio.srv.resources;

/**
 * The Invoker ("SilverStream/Invoker"), through which clients call business objects and
 * servlets; the server requires it at start and hands it to servlet requests.
 */
public class AgInvokerResource extends HTTPResource {
}
