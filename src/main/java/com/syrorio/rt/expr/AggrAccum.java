/*
 * Holds a fixed number of objects by index, sized at construction; an index outside that range
 * throws.
 */
package com.syrorio.rt.expr;

public final class AggrAccum {

	private Object[] m_objects;

	public AggrAccum(int i) {
		m_objects = new Object[i];
	}

	public void setObject(int index, Object object) {
		m_objects[index] = object;
	}

	public Object getObject(int index) {
		return m_objects[index];
	}

}
