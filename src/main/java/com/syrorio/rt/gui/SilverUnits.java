/*
 * Returns a scale factor of 1.0 whatever fonts and dims hold.
 */
package com.syrorio.rt.gui;

import java.util.Vector;

public class SilverUnits {

    public static double getScaleFactor(Vector fonts, Vector dims) {
        return 1.0;
    }
}
