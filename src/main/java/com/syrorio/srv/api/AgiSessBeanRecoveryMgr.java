package com.syrorio.srv.api;

/**
 * Recovers failed stateful session bean instances.
 */
public interface AgiSessBeanRecoveryMgr
{
}
