package com.syrorio.des.impl.desutil;

import java.util.Enumeration;

/**
 * ArrayEnumeration is used to implement enumeration functionality when an
 * Object[] array is provided.
 */
public class ArrayEnumeration implements Enumeration {

    private Object[] m_array;

    private int m_ndx;

    /**
     * Constructor of object for Object array is provided.
     */
    public ArrayEnumeration(Object array[]) {
        m_array = array;
        m_ndx = 0;
    }

    /**
     * hasMoreElements returns true if there are more elements; false otherwise.
     */
    public boolean hasMoreElements() {
        // A null array makes this throw NullPointerException; an empty array is simply exhausted
        // from the start.
        return m_ndx < m_array.length;
    }

    /**
     * nextElement returns the next Object enumerated by the object.
     */
    public Object nextElement() {
        // Past the last element this throws ArrayIndexOutOfBoundsException rather than
        // NoSuchElementException, so callers must check hasMoreElements first.
        return m_array[m_ndx++];
    }
}
