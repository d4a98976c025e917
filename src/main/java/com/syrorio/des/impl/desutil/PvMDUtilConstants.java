package com.syrorio.des.impl.desutil;

/**
 * The PvMDUtilConstants class contains meta data constants.
 *
 */


public class PvMDUtilConstants {

    /**
     * Holds only this single constant.
     */
    public static final String META_DISTINCT = "Distinct";
}
