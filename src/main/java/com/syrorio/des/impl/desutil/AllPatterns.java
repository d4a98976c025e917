package com.syrorio.des.impl.desutil;

/**
 * Enumeration of PRT patterns.
 */
public class AllPatterns {

    /**
     * AllPatterns Enumeration for AllPatterns.
     */
    public static final int AllPatterns = 0;
}
