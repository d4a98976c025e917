package com.syrorio.shr.page;

/**
 * A server page as a session's page manager hands it out; the page classes of an application
 * extend it.
 */
public class AgpPage
{
}
