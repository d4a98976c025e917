/*
 * An AtPanel subclass that adds no members of its own.
 */
package com.syrorio.rt.atlas;

public class AtCanvas extends AtPanel
	{
	}
