package com.syrorio.rt.jndiclient.iiop;

import com.syrorio.rt.jndiclient.corbaname.corbanameURLContextFactory;

/**
 * Makes the URL context of iiop names, "iiop://host[:port]/name": the naming service at
 * host:port, as for corbaname names.
 */
public class iiopURLContextFactory extends corbanameURLContextFactory
{
}
