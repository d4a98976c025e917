package com.syrorio.srv.busobj;

/**
 * The holder of the business objects that act as data sources for clients' queries.
 */
public class DSOObjectHolder extends ObjectHolder {
	public DSOObjectHolder(String name) {
		// Registers itself under name, replacing any earlier holder of that name.
		super(name);
	}
}
