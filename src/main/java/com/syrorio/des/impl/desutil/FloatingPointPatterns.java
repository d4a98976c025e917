package com.syrorio.des.impl.desutil;

/**
 * The types of patterns that may exist for floating point types.
 */
public class FloatingPointPatterns {

    /**
     * Holds only this single constant.
     */
    public static final int FloatingPointPatterns = 0;

}
