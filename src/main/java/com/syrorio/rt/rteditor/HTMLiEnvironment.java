package com.syrorio.rt.rteditor;

import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.ByteBufferOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Interface methods an environment must implement to support
 * XTransform HTML functions.
 */
public interface HTMLiEnvironment {
    /**
     * Return the URL of the app, as a URL.
     * @return      The URL of the application object.
     */
    public URL getAppURL();

    /**
     * Given an app relative URL return the URL into which it maps.
     * @param what  The relative URL, relative to this application.
     * @return      The appropriate within application URL.
     */
    public URL computeAppRelativeURL(String what);

    /**
     * Given a URL and a spec, determine the absolute URL, relative
     * to the base URL.  If spec is itself an absolute URL this function can
     * just return a URL created from that string.
     * @param base  If present a base URL to calculate absolute URL from.
     * @param spec  An absolute or relative URL.  If an absolute URL can be
     *              ignored, otherwise it should be appended to base to calculate
     *              the absolute URL.
     * @return      The absolute URL.
     */
    public URL computeAbsoluteURL(URL base, String spec);

    /**
     * This routine retrieves the URL.
     * @param page  The XTransform page object.
     * @param url   The URL to retrieve.
     * @return      An open stream to the URL.
     */
    public InputStream getResource(RTPage page, URL url) throws IOException, AgoUnrecoverableSystemException,
            AgoSecurityException;

    /**
     * This routine requests that the URL be made available.
     * @param page  The XTransform page object.
     * @param url   The URL to put.
     * @param typ   The mime-type.
     * @param bos   The byteoutputstream from which the data for the URL can be retrieved.
     * @return      true on success, false on failure.
     */
    public boolean putResource(RTPage page, URL url, String typ, ByteBufferOutputStream bos)
            throws AgoHTTPStatusException, IOException;
}
