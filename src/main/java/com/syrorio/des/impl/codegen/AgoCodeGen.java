package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoDescFile;
import com.syrorio.rt.util.AgoException;

import java.io.PrintStream;

/**
 * Base of the code generators of designer objects: each names the entry of its description file
 * that describes its object's properties, and writes the Java code that initializes them.
 */
public abstract class AgoCodeGen extends AgoDescFile
{
	/** The Id of the object's entry in the description file. */
	protected abstract int getDescInfoID();

	/** A copy of the "Properties" of the object's entry in the description file. */
	public AgMetaData getPropertyInfo() throws AgoException
	{
		// The Id comes from the subclass on every call, so each generator need only return its own
		// entry's Id.
		return findMetaData(getDescInfoID(), "Properties");
	}

	/** Writes the code that initializes the property name of the object parentName. */
	public abstract void outputPropertyInit(String indent, String parentName, String name, PrintStream out);
}
