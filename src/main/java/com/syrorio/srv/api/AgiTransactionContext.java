package com.syrorio.srv.api;

/**
 * The beans an EJB container holds for one transaction.
 */
public interface AgiTransactionContext
{
}
