package com.syrorio.des.impl.desutil;

/**
 * The types of patterns that may exist for integer types.
 */
public class IntegerPatterns {
    
    /**
     * Holds only this single constant.
     */
    public static final int IntegerPatterns = 0;
    
}
