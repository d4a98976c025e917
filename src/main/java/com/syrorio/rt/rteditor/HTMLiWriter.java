/*
 * Gives an environment and a base URL, and takes a string through setValue.
 */
package com.syrorio.rt.rteditor;

import java.net.URL;

public abstract interface HTMLiWriter {
    public abstract HTMLiEnvironment getEnvironment();

    public abstract URL getContextBase();

    public abstract void setValue(String value);
}
