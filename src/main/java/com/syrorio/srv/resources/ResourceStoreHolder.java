package com.syrorio.srv.resources;

/**
 * Something that uses a resource store; the store manager tells it when the store closes.
 */
public interface ResourceStoreHolder {
	/** The store is closing (server shutdown); its resources are not to be used any more. */
	void notifyStoreShutdown(ResourceStore store);
}
