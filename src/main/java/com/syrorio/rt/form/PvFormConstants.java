/*
 * Defines plain int codes for form controls: image drawing modes, where a button's image sits,
 * button types, label alignment and style, border styles, and a no-limit marker. Values are
 * distinct inside each group but repeat across groups (0 is IMAGE_MODE_NORMAL, TYPE_PUSH,
 * JUSTIFY_LEFT, STYLE_NORMAL and BORDER_NONE), so a code only has meaning together with the
 * property it belongs to.
 */
package com.syrorio.rt.form;

public class PvFormConstants
{
    //====================================================================
    // transparent image modes
    //====================================================================
    public static final int IMAGE_MODE_NORMAL =              0;
    /**
     * Image modes run from 0 to 3 with no gaps.
     */
    public static final int IMAGE_MODE_CENTERED =            1;
    public static final int IMAGE_MODE_TILED =               2;
    public static final int IMAGE_MODE_STRETCH =             3;

    //====================================================================
    // image positions for buttons
    //====================================================================
    public static final int IMAGEPOSITION_ABOVE =            1;
    /**
     * Image positions start at 1, so 0 matches none of them.
     */
    public static final int IMAGEPOSITION_BELOW =            2;
    public static final int IMAGEPOSITION_BENEATH =          3;
    public static final int IMAGEPOSITION_LEFT =             4;
    public static final int IMAGEPOSITION_RIGHT =            5;

    //====================================================================
    // button types
    //====================================================================
    public static final int TYPE_PUSH =                      0;
    /**
     * Button types go up in steps of 8 rather than 1: TYPE_TOGGLE is 8 (1 << 3) and TYPE_RADIO is
     * 16 (1 << 4), while TYPE_PUSH, at 0, sets no bit.
     */
    public static final int TYPE_TOGGLE =                    8;
    public static final int TYPE_RADIO =                    16;

    //====================================================================
    // label justification modes
    //====================================================================
    public static final int JUSTIFY_LEFT =                   0;
    /**
     * Justification codes run from 0 to 2 in left, center, right order.
     */
    public static final int JUSTIFY_CENTER =                 1;
    public static final int JUSTIFY_RIGHT =                  2;

    //====================================================================
    // label styles
    //====================================================================
    public static final int STYLE_NORMAL =                   0;
    /**
     * Label styles run from 0 to 2, with 0 meaning no extra effect.
     */
    public static final int STYLE_DROP_SHADOW =              1;
    public static final int STYLE_EMBOSSED =                 2;

    //====================================================================
    // border styles
    //====================================================================
    public static final int BORDER_NONE =                    0;
    /**
     * Border codes run from 0 to 4, with 0 meaning no border.
     */
    public static final int BORDER_OUTLINE =                 1;
    public static final int BORDER_LOWERED =                 2;
    public static final int BORDER_RAISED =                  3;
    public static final int BORDER_GROOVED =                 4;

    //====================================================================
    // value limits
    //====================================================================
    public static final int NO_LIMIT =                       Integer.MAX_VALUE;
	
}   // end of PvFormConstants class
