package com.syrorio.srv.rm;

/**
 * A resource manager connection factory cannot be started.
 */
public class FactoryManagerException extends Exception {
}
