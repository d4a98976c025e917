package com.syrorio.rt.application;

import com.syrorio.rt.util.AgiMessageDisplay;

import java.net.URL;

/**
 * Interface to show a document given a URL.
 *
 * Note that target and frame can be interchanged.  Also, "window" will
 * be treated the same as "frame".
 */
public interface AgiShowDocument
{
    /**
     * @param url The URL to open.
     * @param msgDisplay Used to display any warnings to the user.
     *    Can be null.
     */
    void showDocument(
        URL url,
        AgiMessageDisplay msgDisplay);

    /**
     * @param url The URL to open.
     * @param appTarget How the URL is targeted.  One of <code>null</code>,
     *    "_blank", "_self", "_parent", "_top", or any valid frame name.
     *    The frame can be a special frame reserved by the implementing
     *    object.  Case insensitive.
     * @param msgDisplay Used to display any warnings to the user.
     *    Can be null.
     */
    void showDocument(
        URL url,
        String appTarget,
        AgiMessageDisplay msgDisplay);
    
} // end interface
