package com.syrorio.rt.util;

/**
 * Gives the class loader that loads beans.
 */
public interface AgiBeanLoader
{
	ClassLoader getBeanLoader();
}
