package com.syrorio.rt.jndiclient.sssw;

import com.syrorio.rt.jndiclient.corbaname.corbanameURLContextFactory;

/**
 * Makes the URL context of sssw names, "sssw://host[:port]/RMI[:namingport]/name": the
 * server's naming service, as for corbaname names.
 */
public class ssswURLContextFactory extends corbanameURLContextFactory
{
}
