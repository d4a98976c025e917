package com.syrorio.des.impl.desutil;

/**
 * Enumeration of PRT patterns.
 */
public class DatePatterns {

    /**
     * DatePatterns Enumeration for DatePatterns.
     */
    public static final int DatePatterns = 0;
}
