package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rts.rtsutil.Host;
import com.syrorio.rts.rtsutil.URLLocs;
import com.syrorio.rts.rtsutil.WebBase;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Provides helper methods for dealing with default objects,
 * which can be DES (of any type except for Ready DES) or Ready Html.
 */
public class DefaultObjectHelper {

    /**
     * Indeces for getDefault Arrays
     */
    public static final int INDEX_DEFAULT_OBJECT = 0;
    /**
     * Index into the arrays returned by getDefault: slot 0 is the default's relative URL, slot 1
     * the full URL of the object that actually serves it.
     */
    public static final int INDEX_SERVING_OBJECT = 1;

    /**
     * Compares the given DES object to the default of the host and/or
     * the WebBase to which the DES object belongs.
     * <P>
     * @param cursor The <A HREF="../util/DataCursor.html"><CODE>DataCursor</CODE></A> object 
     *					of the current the DES object.
     * @param bCompareHost Whether or not to compare against the host default
     * @param bCompareWebbase Whether or not to compare against the webbase default
     * @param type The type of DES object being considered.
     * @return <I>boolean</I> Whether or not the DES object serves as the default.
     * @exception AgoException 
     * @exception MalformedMetaDataException
     * @exception IOException 
     * @exception MalformedURLException 
     * @see #setDefault(WebBase, URL)
     * @see #getDefault(WebBase)
     */
    public static boolean servesDefault(DataCursor cursor, boolean bCompareHost, boolean bCompareWebbase, int type) throws AgoException, MalformedMetaDataException, IOException, MalformedURLException {
        boolean bRet = false;
        // A null cursor or a cursor missing either Name or URL yields false without any server
        // round trip.
        String relUrl = cursor != null ? (String) cursor.getProperty("Name") : null;
        URL objectUrl = cursor != null ? (URL) cursor.getProperty("URL") : null;
        if (relUrl != null && objectUrl != null) {
            // Both comparison bases are derived from the object's own URL, so the host and webbase
            // checked are always the ones the object lives in.
            URL serverUrl = AgoURLHelper.getServerURL(objectUrl);
            URL wbUrl = AgoURLHelper.getWebbaseURL(objectUrl);
            bRet = internalServesDefault(serverUrl, wbUrl, relUrl, bCompareHost, bCompareWebbase, type);
        }
        return bRet;
    }

    /**
     * Compares the given DES object to the default of the host and/or
     * the WebBase to which the DES object belongs.
     * <P>
     * @param host The Host object to which the WebBase belongs.
     * @param wb The <A HREF="../rtsutil/WebBase.html"><CODE>WebBase</CODE></A> object
     *			to which the DES object belongs.
     * @param relUrl The name of the DES object.
     * @param bCompareHost Whether or not to compare against the host default
     * @param bCompareWebbase Whether or not to compare against the webbase default
     * @param type The type of DES object being considered.
     * @return <I>boolean</I> Whether or not the DES object serves as the default.
     * @exception AgoException 
     * @exception MalformedMetaDataException
     * @exception IOException 
     * @exception MalformedURLException 
     * @see #setDefault(WebBase, URL)
     * @see #getDefault(WebBase)
     */
    public static boolean servesDefault(Host host, WebBase wb, String relUrl, boolean bCompareHost, boolean bCompareWebbase, int type) throws AgoException, MalformedMetaDataException, IOException, MalformedURLException {
        // Unlike the cursor overload, a null host or wb here throws NullPointerException.
        return internalServesDefault(host.getURL(), wb.getURL(), relUrl, bCompareHost, bCompareWebbase, type);
    }

    /**
     * Returns the default object for the host
     * <P>
     * @param host The Host object
     * @return String[] The array of values corresponding to the INDEX_ values for this class.
     * @exception AgoException 
     * @exception MalformedMetaDataException
     * @exception IOException 
     * @exception MalformedURLException 
     */
    public static String[] getDefault(Host host) throws AgoException, MalformedMetaDataException, IOException, MalformedURLException {
        return getDefault(host.getURL(), true);
    }

    /**
     * Returns the default object for the webbase
     * <P>
     * @param webbase The WebBase object
     * @return String[] The array of values corresponding to the INDEX_ values for this class.
     * @exception AgoException 
     * @exception MalformedMetaDataException
     * @exception IOException 
     * @exception MalformedURLException 
     */
    public static String[] getDefault(WebBase webbase) throws AgoException, MalformedMetaDataException, IOException, MalformedURLException {
        return getDefault(webbase.getURL(), false);
    }

    /**
     * Sets the default object for the Host.
     * This is the host level equivalent of setDefault(WebBase, URL).
     * 
     * @param host The Host object
     * @param deesUrl The URL of the DES object whose default is to be set. This is used
     *					to get the object's relative URL.
     * @exception AgoException
     * @exception MalformedMetaDataException
     * @exception IOException
     * @exception MalformedURLException
     * @see #getDefault(Host)
     * @see #setDefault(WebBase, URL)
     */
    public static void setDefault(Host host, URL deesUrl) throws AgoException, MalformedMetaDataException, IOException, MalformedURLException {
        setDefault(true, true, host.getURL(), deesUrl);
    }

    /**
     * Sets the default object for the WebBase.
     * To clear (unset) the default, call unsetDefault(WebBase)
     * 
     * @param webbase The WebBase object
     * @param deesUrl The absolute URL of the DES object whose default is
     *					to be set. This is used to get the object's relative URL.
     * @exception AgoException
     * @exception MalformedMetaDataException
     * @exception IOException
     * @exception MalformedURLException
     * @see #getDefault(WebBase)
     * @see #setDefault(Host, URL)
     */
    public static void setDefault(WebBase webbase, URL deesUrl) throws AgoException, MalformedMetaDataException, IOException, MalformedURLException {
        setDefault(true, false, webbase.getURL(), deesUrl);
    }

    /**
     * Clears (unsets) the default object for the Host.
     * 
     * @param host The Host object
     * @exception AgoException
     * @exception MalformedMetaDataException
     * @exception IOException
     * @exception MalformedURLException
     * @see #setDefault(Host, URL)
     */
    public static void unsetDefault(Host host) throws AgoException, MalformedMetaDataException, IOException, MalformedURLException {
        internalSetDefault(false, true, host.getURL(), (String) null);
    }

    /**
     * Clears (unsets) the default object for the provided webbase.
     * 
     * @param webbase The WebBase object
     * @exception AgoException
     * @exception MalformedMetaDataException
     * @exception IOException
     * @exception MalformedURLException
     * @see #setDefault(WebBase, URL)
     */
    public static void unsetDefault(WebBase webbase) throws AgoException, MalformedMetaDataException, IOException, MalformedURLException {
        internalSetDefault(false, false, webbase.getURL(), (String) null);
    }

    /**
     * Sets the default object for the WebBase or Host
     * @param bHost True indicates this is the host's default, otherwise the WebBase's default
     * @param url The host or WebBase URL
     * @param relUrl The default object's relative URL.
     * @exception AgoException
     * @exception MalformedMetaDataException
     * @exception IOException
     * @exception MalformedURLException
     */
    public static void setDefault(boolean bHost, URL url, String relUrl) throws AgoException, MalformedMetaDataException, IOException, MalformedURLException {
        internalSetDefault(true, bHost, url, relUrl);
    }

    /**
     * Sets or clears the default object for the WebBase or Host
     * @param bSet True to set the default, false to clear it
     * @param bHost True indicates this is the host's default, otherwise the WebBase's default
     * @param url The host or WebBase URL
     * @param deesUrl The absolute URL of the default object.
     * @exception AgoException
     * @exception MalformedMetaDataException
     * @exception IOException
     * @exception MalformedURLException
     */
    public static void setDefault(boolean bSet, boolean bHost, URL url, URL deesUrl) throws AgoException, MalformedMetaDataException, IOException, MalformedURLException {
        String relUrl;
        // splitWebbaseURL yields segments where arr[1] is the webbase name and arr[2] the path
        // inside it; a host default must keep the webbase prefix, a webbase default must not. For
        // example, with segments "wb" and "a/b", host gives "/wb/a/b" and webbase gives "/a/b".
        String[] arr = AgoURLHelper.splitWebbaseURL(deesUrl);
        if (bHost) {
            relUrl = "/" + arr[1] + "/" + arr[2];
        } else {
            relUrl = "/" + arr[2];
        }
        internalSetDefault(bSet, bHost, url, relUrl);
    }

    /**
     * Fetches whatever is on file as the default for the specified WebBase/Host
     * @param url The webbase or host url
     * @param bHost Whether url addresses the host or the webbase
     * @return String[] The default and serving object, or null if no default is set.
     * @exception AgoException
     * @exception MalformedMetaDataException
     * @exception IOException
     * @exception MalformedURLException
     */
    public static String[] getDefault(URL url, boolean bHost) throws AgoException, MalformedMetaDataException, IOException, MalformedURLException {
        String relUrl = null;
        // Results are cached per URL for the life of the class and never expire; changes made
        // outside internalSetDefault are not seen.
        String[] arr = (String[]) m_defaults.get(url );
        if (arr == null) {
            URL pageIndexUrl = new URL(url + "?access-mode=index");
            // Only the first line of the index response is read; a null first line means no
            // default is set.
            relUrl = AgoURLHelper.getStringsFromURL(pageIndexUrl, 1)[0];
            if (relUrl == null) {
                // An empty array is cached as the marker for "no default" so the server is not
                // asked again.
                arr = new String[] {
                };
            } else {
                arr = new String[] {
                    relUrl,
                    getServingObjectUrl(url, relUrl, bHost)
                };
            }
            m_defaults.put(url, arr);
            // Cache the value - even the emptiness
        }
        // The cached empty marker becomes null for callers, so a non-null result always has both
        // slots.
        if (arr.length == 0) {
            arr = null;
        }
        return arr;
    }

    /**
     * Returns the url to use for the styles default
     * @param wb The WebBase associated with the DES
     * @param relUrl The relative URL of the DES - can be null, indicating
     *					the DES is being created and has no relURL
     * @param objectName The object's name to use if the relurl is null
     * @param bInHost Whether or not this is to used by a HOST default object
     */
    public static String getDefaultStyleUrl(WebBase wb, String relUrl, String objectName, boolean bInHost) {
        String url;
        if (bInHost) {
            // A host default needs the webbase name in front of the path because it is resolved
            // relative to the host, not the webbase.
            url = "/" + wb.getName();
        } else {
            url = "";
        }
        if (relUrl == null) {
            // With no relative URL yet, the path is built from the pages folder plus the object's
            // name, e.g. "/" + PAGES_REL_PATH + "Home" for an object named Home.
            url += "/" + URLLocs.PAGES_REL_PATH + objectName;
        } else {
            url += relUrl.startsWith("/") ? relUrl : "/" + relUrl;
        }
        return url;
    }

    /**
     * Returns whether the relpath on the host is the default for
     * the webbase (or the host, if desired).
     * @param baseUrl The URL on which to base checks (host/ or webbase/)
     * @param relPath The relative path of the page for comparison
     * @param bHost Compare target to Host or Webbase default?
     * @return boolean Is relpath on the host webbase the default for given target?
     */
    public static boolean isCurrentDefault(URL baseUrl, String relPath, boolean bHost) throws IOException,
                                                                                             MalformedURLException,
                                                                                             MalformedMetaDataException,
                                                                                             AgoException {
        boolean ret = false;
        String[] current = getDefault(baseUrl, bHost);
        if (current != null) {
            // Compares against the stored default's relative URL (slot 0), not the serving object.
            ret = current[0].equals(relPath);
        }
        return ret;
    }

    private static boolean internalServesDefault(URL hostUrl, URL wbUrl, String relUrl, boolean bCompareHost, boolean bCompareWebbase, int type) throws AgoException, MalformedMetaDataException, IOException, MalformedURLException {
        String[] arr = null;
        String wbUrlPath = null;
        boolean bRet = false;
        if (bCompareHost) {
            arr = getDefault(hostUrl, true);
            // The match uses slot 1, the serving object, since the default entry itself may be
            // only an alias for the object that answers requests.
            bRet = arr == null ? false : match(wbUrl, relUrl, arr[1], type);
        }
        // The webbase default is consulted only if the host check was skipped or did not match.
        if (bCompareWebbase && !bRet) {
            arr = getDefault(wbUrl, false);
            bRet = arr == null ? false : match(wbUrl, relUrl, arr[1], type);
        }
        return bRet;
    }

    /**
     * Key is the host or WebBase URL, value is a String array
     */
    private static Hashtable m_defaults = new Hashtable();

    /**
     * Given the URL of the WebBase or host, sets the default to the
     * specified relative URL, or clears it.
     * @param bSet indicates whether you are setting or clearing the default.
     * @param bHost whether you are addressing the host's default or webbase's default
     * @param url The URL to set/clear
     * @param relUrl The relative URL of the serving object - the actual DES.
     */
    private static void internalSetDefault(boolean bSet, boolean bHost, URL url, String relUrl) throws AgoException, MalformedMetaDataException, IOException, MalformedURLException {
        // Null and "" both mean clearing; after this relUrl is never null.
        if (relUrl == null) {
            relUrl = "";
        }
        String toSend;
        if (bSet) {
            if (!"".equals(relUrl) && !relUrl.startsWith("/")) {
                relUrl = "/" + relUrl;
            }
            toSend = AgoHTTPHelper.escape(relUrl);
        } else {
            // Clearing always stores the empty marker whatever relUrl held.
            relUrl = ""; // Just in case it wasn't "" before.
            toSend = "";
        }
        // An empty index parameter tells the server to clear the default.
        URL dosUrl = new URL(url + "?index=" + toSend);
        AgoUpload upq = new AgoUpload(dosUrl, null, true, null);
        OutputStream outstream = upq.getOutputStream();
        // The upload has no body; the request is triggered by closing the stream and completing
        // the upload, in that order.
        outstream.close();
        outstream = null;
        upq.complete();
        String[] arr = null;
        // The cache is updated only after the server call succeeded, so a failed upload leaves the
        // old cached value in place.
        if ("".equals(relUrl)) {
            arr = new String[0];
        } else {
            arr = new String[2];
            arr[0] = relUrl;
            arr[1] = getServingObjectUrl(url, relUrl, bHost);
        }
        m_defaults.put(url, arr );
    }

    private static boolean match(URL wbUrl, String relUrl, String wbsUrl, int type) {
        boolean bRet = false;
        String path = null;
        String[] arr = AgoURLHelper.splitWebbaseURL(wbUrl);
        // Only types 4 and 3 are comparable: type 4 builds the full pages path under the webbase,
        // type 3 uses relUrl as is. Any other type never matches.
        if (type == 4) {
            path = "/" + arr[1] + "/" + URLLocs.PAGES_REL_PATH + relUrl;
        } else if (type == 3) {
            path = relUrl;
        }
        if (path != null) {
            bRet = path.equals(wbsUrl);
        }
        return bRet;
    }

    /**
     * Returns the full URL for the service object that handles requests for the given
     * relUrl. This object may or may not be the default. If no object is found,
     * null is returned.
     * @param baseUrl The host or webbase URL that will be the basis of this webbase/<relurl>
     * @param relUrl The relative URL to be used
     * @param bHost Whether baseUrl is a host URL; otherwise the webbase name is prefixed to relUrl.
     */
    private static String getServingObjectUrl(URL baseUrl, String relUrl, boolean bHost) throws MalformedMetaDataException, AgoException, IOException, MalformedURLException {
        String ret = null;
        String adminPath = AGC.getAdministrationPath();
        URL hostUrl = AgoURLHelper.getServerURL(baseUrl);
        // The query goes to the administration object on the server root, regardless of whether
        // baseUrl names a host or a webbase.
        URL urlQueryObject = AgoURLHelper.buildUrlWithRelative(hostUrl, adminPath + "?action=getServingObject");
        String[] relUrls = new String[1];
        if (!relUrl.startsWith("/")) {
            relUrl = "/" + relUrl;
        }
        if (bHost) {
            relUrls[0] = relUrl;
        } else {
            String[] components = AgoURLHelper.splitWebbaseURL(baseUrl);
            // For a webbase, the webbase name is prefixed so the server sees a host-relative path,
            // e.g. webbase "wb" and "/p" becomes "/wb/p".
            relUrls[0] = "/" + components[1] + relUrl;
        }
        AgMetaData smd = new AgMetaData();
        smd.setValue("URL", relUrls);
        AgoUpload auq = new AgoUpload(urlQueryObject, null, true, "text/x-silver-metadata", -1, null);
        OutputStream out = auq.getOutputStream();
        // The request body is the metadata with a single URL entry; the reply is read back from
        // the result metadata of the same upload.
        MetaDataStreamer.toStream(smd, out, null, 0);
        out.close();
        auq.completeWithMeta();
        smd = auq.getResultMeta();
        relUrls = smd.getStringArrayValue("URL");
        // An empty or missing URL list in the reply leaves the result null, which callers then
        // store as the serving slot.
        if (relUrls != null && relUrls.length > 0) {
            ret = relUrls[0];
        }
        return ret;
    }
}
