package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiURLStreamHandlerFactory;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.util.MalformedJSDLineException;
import com.syrorio.shr.util.PathHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * This class manages the resource retrievers accross the current JVM
 * It keeps track of both jar and dir retrievers
 * In addition, it also checks the timestamps of jar files and forces
 * the reloading of retrievers when the jar files have changed
 */
public class PvResourceRetrieverCache
{
    /**
     * m_oldWay is never assigned here, so it stays false and setSkipTimeCheck always takes effect.
     */
    private static boolean m_oldWay;


    // this cache is a singleton - no outside obj needs to construct it
    private PvResourceRetrieverCache()
    {
    }

    ////////////////////////////////////////////////////////////////////////////
    // Public API
    ////////////////////////////////////////////////////////////////////////////

    /** This will try to either find or create a JarResourceRetriever from
      * the given JAR URL.
      *
      * @param a string representing the URL of the jar file
      * @return a JarResourceRetriever representing the JAR file with the
        closure info computed
      * @exception MalformedURLException it does not like the <B>jarURL</B> you gave it
      * @exception FileNotFoundException if the file does not exist
      * @exception IOException There was a problem reading the file
      */
    public static JarResourceRetriever getJarResourceRetriever(String jarURL)
        throws MalformedURLException, FileNotFoundException, IOException, AgoException
    {
        // The string is turned into an ag_http style URL first, so the lookup below matches jars
        // by file name just as the URL overload does.
        return getJarResourceRetriever(AgoURLHelper.createAgHttpURL(jarURL));
    }

    /** This will try to either find or create a JarResourceRetriever from
      * the given JAR URL.
      *
      * @param a file representing the JAR file (it can be a zip for bcc)
      * @return a JarResourceRetriever representing the JAR file with the
        closure info computed, or null if the file could not be converted to a URL
      * @exception FileNotFoundException if the file does not exist
      * @exception IOException There was a problem reading the file
      */
    public static JarResourceRetriever getJarResourceRetriever(File jarFile)
        throws FileNotFoundException, IOException
    {
        // Any AgoException from building the URL or loading the jar is dropped, so callers get
        // null rather than an exception.
        try
        { return getJarResourceRetriever(AGC.buildUrlFromFile(jarFile)); }
        catch (AgoException ex)
        {
        }
        return null;
    }


    /** This will try to either find or create a JarResourceRetriever from
      * the given JAR URL.
      *
      * @param a URL representing the JAR file to create a JarResourceRetriever for
      * @return a JarResourceRetriever representing the JAR file with the
        closure info computed
      * @exception FileNotFoundException if the file does not exist
      * @exception IOException There was a problem reading the file
      * @exception AgoException you are using a bcc app
        it is asking you for an ag file which was not in the expected location or
        is bad
      * @see JarResourceRetriever
      */
    public static JarResourceRetriever getJarResourceRetriever(URL jarURL)
        throws FileNotFoundException, IOException, AgoException
    {
        // A cached jar is matched by its file name alone, ignoring case, so two jars with the same
        // name in different directories share one retriever.
        JarResourceRetriever jrr  = m_cache.findJarRetriever(jarURL);
        if (jrr != null)
            return jrr;  // we found it - lets go home

        // we have to create it
        jrr = new JarResourceRetriever(jarURL);
        // Lookup and creation happen outside this lock, so two threads can both miss and each add
        // a retriever for the same jar; the first one found wins later lookups.
        synchronized (m_cache)
        {
            m_cache.add(jrr);
        }
        return jrr;
    }

    /**
     * Looks the resource up through the full search order of getRetriever, with no web base URL,
     * and returns a result only when it is a jar retriever.
     */
    public static JarResourceRetriever getJarResourceRetriever(String resName,
            File baseDir, URL ca)
        throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException,
               IOException, AgoException, MalformedMetaDataException, FileNotFoundException
    {
        String webBaseUrlStr = null;
        String jarsUrlStr = null;
        String classpathUrlStr = null;

        if (ca != null)
        {
            String urlstr = StringMisc.addTrailingSeparator(ca.toString(), '/');
            classpathUrlStr = urlstr + AGC.getClassPath() + "/";
            jarsUrlStr = urlstr + AGC.getJarsPath();
        }

        // The canonical path resolves "." and ".." so the baseDir + name probe in getRetriever
        // uses a real location.
        if (baseDir != null)
            webBaseUrlStr = (baseDir.getCanonicalPath());

        AgiResourceRetriever ar = getRetriever(resName, webBaseUrlStr, null, ca,
                                        jarsUrlStr, classpathUrlStr);

        // A directory retriever found for the name is dropped here, so callers receive null rather
        // than the wrong type.
        if (ar != null && ar instanceof JarResourceRetriever)
            return (JarResourceRetriever)ar;

        return null;
    }

    /** This will create a JarResourceRetriever from
      * the given InputStream representing a JAR file.
      *
      * @param a InputStream representing the JAR file to create a JarResourceRetriever for
      * @return a JarResourceRetriever containing the JAR's closure info
      * @exception IOException There was a problem reading the stream
      * @see JarResourceRetriever
      */
    public static JarResourceRetriever getJarResourceRetriever(InputStream is)
        throws IOException
    {
        // we have to create it
        JarResourceRetriever jrr = new JarResourceRetriever(is);
        // Retrievers built from a stream are cached but have no URL, so findJarRetriever never
        // returns them; they only matter to isJarLoaded.
        synchronized(m_cache)
        {
            m_cache.add(jrr);
        }
        return jrr;
    }

    /** Returns a MultiSrcResourceRetriever with the sources being
      * JarResourceRetriever's.  Each of the JarResourceRetriever's
      * have their closures calculated and consequently the MultiSrcResourceRetriever
      * as well
      * The closure sources are in the same directory as the root jar source
      * Other source closures can come from either the resloc path or the rel path
      * that can be relative to the root jar path (including ag_http://...) or
      * being relative to the ag_http/res and ag_http/res/lib dirs
      */
    public static MultiSrcResourceRetriever getJarClosureRetriever(String jarURL,
        File baseDir, URL ca)
            throws MalformedURLException, FileNotFoundException, IOException,
                   AgoSecurityException, AgoUnrecoverableSystemException,
                   AgoException, MalformedMetaDataException
    {
        // The string, File and URL overloads all end in the URL version, which goes through the
        // cache.
        return getJarClosureRetriever(AgoURLHelper.createAgHttpURL(jarURL),
                                      baseDir, ca);
    }

    /** Returns a MultiSrcResourceRetriever with the sources being
      * JarResourceRetriever's.  Each of the JarResourceRetriever's
      * have their closures calculated and consequently the MultiSrcResourceRetriever
      * as well
      * The closure sources are in the same directory as the root jar source
      * Other source closures can come from either the resloc path or the rel path
      * that can be relative to the root jar path (including ag_http://...) or
      * being relative to the ag_http/res and ag_http/res/lib dirs
      */
    public static MultiSrcResourceRetriever getJarClosureRetriever(File jarFile,
        File baseDir, URL ca)
            throws FileNotFoundException, IOException, AgoSecurityException,
                   AgoUnrecoverableSystemException, AgoException, MalformedMetaDataException
    {
        return getJarClosureRetriever(AGC.buildUrlFromFile(jarFile), baseDir, ca);
    }

    /** Returns a MultiSrcResourceRetriever with the sources being
      * JarResourceRetriever's.  Each of the JarResourceRetriever's
      * have their closures calculated and consequently the MultiSrcResourceRetriever
      * as well
      * The closure sources are in the same directory as the root jar source
      * Other source closures can come from either the resloc path or the rel path
      * that can be relative to the root jar path (including ag_http://...) or
      * being relative to the ag_http/res and ag_http/res/lib dirs
      */
    public static MultiSrcResourceRetriever getJarClosureRetriever(URL jarurl,
        File baseDir, URL ca)
            throws FileNotFoundException, IOException, AgoSecurityException,
                   AgoUnrecoverableSystemException, AgoException, MalformedMetaDataException
    {
        // The root jar comes from the cache, so repeated closure requests reuse its already parsed
        // retriever.
        return getJarResourceRetriever(jarurl).getClosureRetriever(baseDir, ca);
    }

    /** This will try to either find or create a ResourceRetriever from
      * the given dir URL.
      *
      * @param a string representing the URL of the root dir
      * @param a string representing the resource loc string
        This is relative to the root dir
      * @param boolean indicating whether to recursively look for resources
        or not
      * @return a ResourceRetriever representing the dir
      * @exception MalformedURLException it does not like the <B>dirURL</B> you gave it
      * @exception FileNotFoundException if the file does not exist
      * @exception IOException There was a problem reading the file
      */
    public static DirResourceRetriever getDirResourceRetriever(String dirURL,
        String resLoc, boolean recursive)
        throws MalformedURLException, FileNotFoundException, IOException,
            AgoSecurityException, AgoUnrecoverableSystemException
    {
        return getDirResourceRetriever(AgoURLHelper.createAgHttpURL(dirURL), resLoc, recursive);
    }

    /** This will try to either find or create a ResourceRetriever from
      * the given dir
      *
      * @param a File representing the root dir
      * @param a string representing the resource loc string
        This is relative to the root dir
      * @param boolean indicating whether to recursively look for resources
        or not
      * @return a ResourceRetriever representing the dir
      * @exception MalformedURLException it does not like the <B>dirURL</B> you gave it
      * @exception FileNotFoundException if the file does not exist
      * @exception IOException There was a problem reading the file
      */
    public static DirResourceRetriever getDirResourceRetriever(File dir,
        String resLoc, boolean recursive)
        throws MalformedURLException, FileNotFoundException, IOException,
            AgoSecurityException, AgoUnrecoverableSystemException
    {
        return getDirResourceRetriever(AGC.buildUrlFromFile(dir),
                                       resLoc, recursive);
    }

    /** This will try to either find or create a ResourceRetriever from
      * the given dir
      *
      * @param a URL representing the root dir
      * @param a string representing the resource loc string
        This is relative to the root dir
      * @param boolean indicating whether to recursively look for resources
        or not
      * @return a ResourceRetriever representing the dir
      * @exception MalformedURLException it does not like the <B>dirURL</B> you gave it
      * @exception FileNotFoundException if the file does not exist
      * @exception IOException There was a problem reading the file
      */
    public static DirResourceRetriever getDirResourceRetriever(URL dirURL,
        String resLoc, boolean recursive)
        throws MalformedURLException, FileNotFoundException, IOException,
            AgoSecurityException, AgoUnrecoverableSystemException
    {
        // A directory retriever is reused only when the URL name, the recursive flag and the
        // resLoc all match.
        DirResourceRetriever dirr  = m_cache.findDirRetriever(dirURL, resLoc,
                                                              recursive);
        if (dirr != null)
            return  dirr;  // we found it - lets go home

        // we have to create it
        dirr = new DirResourceRetriever(dirURL, resLoc, recursive);
        // As with jars, lookup and creation happen outside the lock, so a concurrent miss can add
        // a duplicate entry.
        synchronized (m_cache)
        {
            m_cache.add(dirr);
        }
        return  dirr;
    }

    /** This will return a new ByteResourceRetriever.
      * It is not kept in the cache.
      *
      * @return a new ByteResourceRetriever
      */
    public static ByteResourceRetriever getByteResourceRetriever()
    {
        // we have to create it
        return new ByteResourceRetriever();
    }

    /**
     * Creates a ResourceRetriever which has no source files.
     * @return a MultiSrcResourceRetriever with no sources
     */
    public static MultiSrcResourceRetriever getMultiSrcResourceRetriever()
    {
        // A new, uncached retriever is returned on each call, so callers may add sources without
        // affecting other callers.
        return new MultiSrcResourceRetriever();
    }

    /**
      * @param arr of AgiResourceRetrievers
      * @return a MultiSrcResourceRetriever created from the given Agi's
      */
    public static MultiSrcResourceRetriever getMultiSrcResourceRetriever(
            AgiResourceRetriever[] srcs)
    {
        return new MultiSrcResourceRetriever(srcs);
    }

    /**
      * Returns a MultiSrcResourceRetriever from the given root retriever
      * and resLocs.  The res reted can be for a single resource name or
      * a  collection of resources.
      *
      * @param the root retriever to base the retriever off
      * @param the base directory of the aghttp server root - This is
                used to check if retrievers should be created in the base
                dir, the res/lib, res/lib/ag_jars ....
      * @param the base url of the request - ie ag_http://localhost/aglds/ag_http
                to check if the root jar can be reded from there
                or 1 of the other urls just mentioned (lib, lib/ag_jars)
      * @param String[] of resLocs - can be static or dynamic
                ie this is the name of the resource which will be inside
                jars (or not)
      * @param boolean for whether the closures of the resource should
       be included
      * @return a MultiSrcResourceRetriever with the given sources added
      */
    public static MultiSrcResourceRetriever getMultiSrcResourceRetriever(
        PvResourceRetriever root, File webBaseDir, URL ca, String[] resLocs,
        boolean includeClosure )
            throws AgoUnrecoverableSystemException, AgoSecurityException,
                       MalformedURLException, IOException, AgoException,
                       MalformedMetaDataException
    {
        // Each call builds a new container; only the individual jar and dir sources found while
        // adding are cached.
        MultiSrcResourceRetriever allsrcs = getMultiSrcResourceRetriever();
        allsrcs.add(root, webBaseDir, ca, resLocs, includeClosure);
        return  allsrcs;
    }

    /**
      * Gets the closure string of sources needed to load up this resource
      * @param the classpath of the sources
      * @param the name of the root resource to base the closure off
      * @return the closure string, or null if it could not be built
      */
    public static String getClasspathClosureStr(String classpath, String rootRes)
    {
        // Any failure, including an unparsable classpath, gives null instead of an exception.
        try
        {
            MultiSrcResourceRetriever allsrcs = getClasspathRetriever(classpath, true);
            return allsrcs.getSourceNames(rootRes);
        }
        catch (Exception e){ }

        return null;
    }

    /**
      * @return a MultiSourceResourceRetriever with jar, zip and dir sources in it
        according to the given classpath
      * @param the classpath for the retrievers corresponding to the urls in the classpath
        separated by the path sep char
      * @param whether the closures of the sources should be included
      */
    public static MultiSrcResourceRetriever getClasspathRetriever(String classpath,
           boolean closures)
        throws AgoUnrecoverableSystemException, AgoSecurityException,
               MalformedURLException, IOException, AgoException,
               MalformedMetaDataException
    {
        MultiSrcResourceRetriever allsrcs = new MultiSrcResourceRetriever();
        ArrayList urls = new ArrayList();
        // The classpath is split on the platform separator, ';' on Windows and ':' elsewhere.
        StringMisc.split(classpath, File.pathSeparator, urls);

        // Null root, base dir and URL mean each classpath entry has to resolve by itself.
        allsrcs.add(null, null, null, urls, closures);
        return allsrcs;
    }


    public static JSDResourceRetriever getJSDResourceRetriever(String jsdLoc) 
        throws MalformedURLException, FileNotFoundException, IOException,
               AgoSecurityException, AgoUnrecoverableSystemException, 
               MalformedJSDLineException
    {
        return getJSDResourceRetriever(new File(jsdLoc));
    }
    
    /** This will try to either find or create a JSDResourceRetriever from
      * the given JSD file
      * @exception MalformedURLException it does not like the <B>dirURL</B> you gave it
      * @exception IOException There was a problem reading the file
      */
    public static JSDResourceRetriever getJSDResourceRetriever(File jsdFile)
        throws MalformedURLException, IOException, AgoSecurityException, 
               AgoUnrecoverableSystemException, MalformedJSDLineException
    {
        return getJSDResourceRetriever(AGC.buildUrlFromFile(jsdFile));
    }
    
    /** This will try to either find or create a JSDResourceRetriever from
      * the given JSD url
      * @exception FileNotFoundException if the file does not exist
      * @exception IOException There was a problem reading the file
      */
    public static JSDResourceRetriever getJSDResourceRetriever(URL jsd)
        throws FileNotFoundException, IOException, AgoSecurityException, 
               AgoUnrecoverableSystemException, MalformedJSDLineException
    {
        // Unlike the jar path, a cached JSD retriever gets no timestamp check and is never
        // reloaded.
        JSDResourceRetriever jsdr = m_cache.findJSDRetriever(jsd);
        if (jsdr != null)
            return jsdr;  //we found it - lets go home

        // we have to create it
        jsdr = new JSDResourceRetriever(jsd);
        // This add is not synchronized on m_cache, unlike the jar and dir paths.
        m_cache.add(jsdr);
        return jsdr;
    }
    
    /**
     * @return true if the given name is JAR loaded by any
     * one of the current ResourceRetrievers
     *
     * @param the vm name (jar name)
     *
     */
    public static boolean isJarLoaded(String name)
    {
        // The size is read once, without the lock, so a retriever added during the loop is not
        // seen.
        int size = m_cache.m_retrievers.size();
        for (int i=0; i<size; i++)
        {
            // Entries whose soft reference was cleared by the collector give null and are skipped;
            // they are never taken out of the list.
            PvResourceRetriever rr = (PvResourceRetriever)
            ((SoftReference)m_cache.m_retrievers.get(i)).get();

            if (rr != null && rr.isJarLoaded(name))
                return true;
        }

        return false;
    }

    /**
     * Flushes only the retriever whose jar file name matches; with no match nothing happens. The
     * lookup may itself reload the jar when its timestamp changed.
     */
    public static void updateJarRetrievers(URL jarURL) 
        throws AgoException, IOException
    {
        JarResourceRetriever jrr  = m_cache.findJarRetriever(jarURL);
        if (jrr != null)
        {
            jrr.flush();
        }
    }

    // skips checking the time stamps of the cached jar sources from now on
    public static void setSkipTimeCheck()
    {
        // The flag is never cleared again, so from here on cached jars are returned even if
        // changed on disk.
        if (!m_oldWay)
            m_skipTimeCheck = true;
    }

    private static boolean m_skipTimeCheck;

    /* find the matching jar retriever for the given jar file
     * this will also validate to make sure that the file has not
     * been modified since the last time it was downloaded.
     * If it has been modifed, the retriever is reloaded
     *
     * @param a URL pointing to the jar we want
     */
    private JarResourceRetriever findJarRetriever(URL jarURL)
    {
        // Only the file name part is compared, so the directory in the URL plays no part in a
        // match.
        String jarname = AgoURLHelper.getUrlFileName(jarURL);
        //get all JarResourceRetrievers

        int size = m_retrievers.size();
         for (int i=0; i<size; i++)
         {
             PvResourceRetriever rr = (PvResourceRetriever)
             ((SoftReference)m_retrievers.get(i)).get();

            if (rr != null && rr instanceof JarResourceRetriever &&
                rr.getURL() != null)
            {
                // check the name of the jar files
                if (AgoURLHelper.getUrlFileName(rr.getURL()).equalsIgnoreCase(
                                     jarname))
                {
                    JarResourceRetriever jar = (JarResourceRetriever)rr;

                    // The time check is made against the requested URL, not the URL the cached jar
                    // was loaded from.
                    if (!m_skipTimeCheck)
                    {
                        // we found a match of the jar file
                        // now lets validate that the timestamp is the same
                        // if not, force a reloading of the jar                        
                        long lastMod = 0;   
                        // If the time cannot be read, lastMod stays 0, no reload happens and the
                        // cached jar is returned.
                        try
                        {
                            // if the time cannot be read, just return the jar itself
                            lastMod = AgoURLHelper.getLastModified(jarURL);
                        }
                        catch (Exception e) {}

                        long jarlast = jar.getLastModified();

                        // Only a strictly newer time causes a reload; an older file on disk keeps
                        // the cached data.
                        if (lastMod > jarlast)
                        {
                            //we have a new lastMod time - reload the jar data
                            try
                            { jar.reload(); }
                            catch (Exception e) 
                            {
                                // A failed reload gives null, so the caller builds a new retriever
                                // and adds a second entry for the same jar name.
                                return null;
                            }
                        }
                    }
                    // return this
                    return jar;
                }
            }
        }
        return null;
    }

     /* find the matching dir retriever for the given directory URL,recursive
      * flag and starting resLoc
      *
      * @param a URL pointing to the directory we want
      * @param String for the resLoc string - this is the starting url to begin the
                resource retrieval
      * @param boolean for whether we are retrieving only directory entries (not
      * recursing into sub dirs !recursive) or all entries (recursive)
      */
    private DirResourceRetriever findDirRetriever(URL url, String resLoc,
                                                  boolean recursive)
    {
        // Source names are compared to this file name ignoring case, the same name rule as for
        // jars.
        String url1 = AgoURLHelper.getUrlFileName(url);

        //get all DirResourceRetrievers
        int size = m_retrievers.size();
        for (int i=0; i<size; i++)
        {
            AgiResourceRetriever rr = (AgiResourceRetriever)
            ((SoftReference)m_retrievers.get(i)).get();

            if (rr != null && rr instanceof DirResourceRetriever)
            {
                // check the names
                DirResourceRetriever dir = null;
                String[] names = rr.getSourceNames();
                for (int j=0; j<names.length; j++)
                {
                    String url2 = names[j];
                    if (url2.equalsIgnoreCase(url1))
                    {
                        dir = (DirResourceRetriever)rr;
                        // now lets validate that the resLocs match
                        if (dir.isRecursive() == recursive)
                        {
                            // check the baseDirStr
                            String baseDirStr = dir.getBaseDirStr();
                            // A null resLoc matches only a null base dir string, and a non-null
                            // one only an equal string ignoring case; mixing null and non-null
                            // never matches.
                            if (baseDirStr == null && resLoc == null)
                                return dir; // match

                            if (baseDirStr != null && resLoc != null)
                            {
                                if (baseDirStr.equalsIgnoreCase(resLoc))
                                    return dir;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
      * find the matching JSDResourceRetriever for the given jsd url
      * @param a URL pointing to the jsd we want
      * @return a JSD resource retriever for this url or null if no retriever matches
      */
    private JSDResourceRetriever findJSDRetriever(URL url)
    {
        String jsd = AgoURLHelper.getUrlFileName(url);
        //get all JSDResourceRetrievers
        int size = m_retrievers.size();
        for (int i=0; i<size; i++)
        {
            AgiResourceRetriever rr = (AgiResourceRetriever)
                ((SoftReference)m_retrievers.get(i)).get();

            if (rr != null && rr instanceof JSDResourceRetriever)
            {
                // check the names
                String[] names = rr.getSourceNames();
                for (int j=0; j<names.length; j++)
                {
                    String url2 = names[j];
                    if (url2.equalsIgnoreCase(jsd))
                    {                        
                        // we found a match of the jsd res
                        return (JSDResourceRetriever)rr;
                    }
                }
            }
        }
        return null;
    }
    
    /**
      * Adds a retriever to the cache, held by a soft reference
      */
    private void add(AgiResourceRetriever pvrr)
    {
        // Soft references let the collector drop retrievers under memory pressure, and the next
        // lookup then rebuilds them.
        m_retrievers.add(new SoftReference(pvrr));
    }

    /**
      * Makes a retriever from the given dir and res loc
      * @param a string representing the dir to create the retriever from
        For all retrievers except byte ones, the base dir will be applied to
        the name so that if we try to find the resource at <baseDir>/<resName>
        and it is not found there, then do it again without the baseDir
        Be careful, if both do exist, then the baseDir one is used
      * @param a string representing the base dir
      * @param String of the url for the base of the web request
      * @param The url used to look up the jar by its base file name
      * @param url passed in as an absolute url for the jars dir
      * @param url passed in as an absolute url for the classpath dir
      * @return an AgiResourceRetriever
      */
     static AgiResourceRetriever getRetriever(String dir, String baseDir,
         String base, URL jarUrl, String libUrl, String classURL)

     throws AgoUnrecoverableSystemException, AgoSecurityException,
            MalformedURLException, IOException, AgoException,
            MalformedMetaDataException
     {
          // The search order is baseDir/dir, then dir alone, then the base name under base, next
          // to jarUrl, under the jars path, and last under the classpath dir. The first hit wins.
          AgiResourceRetriever rr = null;

          if (baseDir != null)
          {
              // If both baseDir/dir and dir exist, the baseDir one is used because it is tried
              // first.
              File dirtry = new File(baseDir + File.separator + dir);
              rr = getRetriever(AGC.buildUrlFromFile(dirtry));
          }

          if (rr == null)
              rr = getRetriever(AGC.buildUrlFromFile(new File(dir)));

         if (rr == null)
         {
              // the given name dir might not be a dir - maybe just a jar name
            // grab the last component and check for that one in the jars path
            dir = PathHelper.getBaseFileName(dir, false)  ;

            // the resource can be in the web based root url space
            if (base != null)
                rr = getRetriever(new URL(base + dir));

            // look for the jar relative to the given jar url
            try
            {
                if (rr == null && jarUrl != null)
                    rr = getJarResourceRetriever(
                        AgoURLHelper.getJarURL(jarUrl, dir, false));
            }
            catch (Exception e) {}

            // lets check the jars path at the server with the dir name and see
            // if we get anything from there that we can use
            if (rr == null)
            {
                try
                {
                    boolean agHttp = false;
                    // A colon after the first character marks an ag_http style name, and the part
                    // before it is cut off, e.g. "x:foo.jar" becomes "foo.jar".
                    int ind = dir.indexOf(':');
                    if (ind > 0)
                    {
                        // its an ag_http path
                        dir = dir.substring(ind+1);
                        agHttp = true;
                    }

                    // The jars path is tried only for ag_http names, or when there is no jar URL
                    // to look next to.
                    if ((agHttp || jarUrl == null) && libUrl != null)
                    {
                        rr = getJarResourceRetriever(
                            AgoURLHelper.createAgHttpURL(libUrl+dir));
                    }
                } catch (Exception e){}
            }

            // lastly try the classpath dir
            if (rr == null && classURL != null)
            {
                try
                {
                    // The classpath candidate is always made as a recursive directory retriever
                    // with no resLoc.
                    rr = getDirResourceRetriever(
                        AgoURLHelper.createAgHttpURL(classURL+ dir),
                        null, true);
                } catch (Exception e){}
            }
         }

          return rr;
     }

    /**
      * Returns the matching resource retriever for the given url
      * first tries as a jar res, then a dir res
      * @param url This must be a single jar, dir or file from
        which to retrieve data from.This might be remote or from a local file system
      * @return an AgiResourceRetriever, or null if neither could be made
      */
     private static AgiResourceRetriever getRetriever(URL url)
     {
          // A jar is tried first; any failure falls back to a recursive directory, and if both
          // fail the result is null.
          PvResourceRetriever ar = null;
          try
          { ar = getJarResourceRetriever(url); }
          catch (Exception e)
          {
               try
               {  ar = getDirResourceRetriever(url, null, true); }
             catch (Exception e2)
               { }
          }

          return ar;
     }

    /**
      * An array of soft references to the cached retrievers
      */
    private ArrayList m_retrievers = new ArrayList();

    /**
      * The cache of prev created resource retrievers
      */
    private final static PvResourceRetrieverCache m_cache = new PvResourceRetrieverCache();


    /**
     * main test for the cache and other resource loading using it
     */
    public static void main(String[] argv)
    {
        try
        {
            AgiURLStreamHandlerFactory fact = (AgiURLStreamHandlerFactory)AGC.
            createObjectInstanceT("com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory",
                "com.syrorio.rt.util.AgiURLStreamHandlerFactory");

            AGC.setURLStreamHandlerFactory(fact);

            AGC.initFromApplication(null, null, argv);

            // Any -h switch prints the usage text and exits before the tests run.
            AgoCmdLine cmd = AgoCmdLine.getCmdLine(argv, "h", "");
            if (cmd.hasSwitch( 'h' ))
                usage();

            test();
        }
        catch (Exception e){ e.printStackTrace();}
    }

    private static void usage()
    {
        System.out.println(
        "Usage: jview com.syrorio.shr.classloader.PvResourceRetrieverCache [-h]\n" +
        "\n" +
        "Sets up multiple sources to load classes\n" +
        "\n" +
        "Switches:\n" +
        "    -h    prints this help message.\n" );
        // The exit code 1 ends the process even though help was asked for.
        System.exit(1);
    }

    private static void test()
        throws Exception
    {
        // DataInputStream.readLine is used for console input; a null result at end of input makes
        // ans.equals throw, which the loops catch and print, so they then keep prompting.
        DataInputStream in = new DataInputStream(System.in);
        String ans = null;

        while (true)
        {
            try
            {
                System.out.print("Enter jar URL: ");
                ans = in.readLine();
                // Typing "done" ends each interactive stage.
                if (ans.equals("done"))
                    break;

                PvResourceRetriever a = getJarResourceRetriever(ans);
                System.out.println("got jar res = " + a);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

         while (true)
         {
              try
              {
                   System.out.print("Enter dir URL: ");
                   ans = in.readLine();
                   if (ans.equals("done"))
                        break;

                   PvResourceRetriever a = getDirResourceRetriever(ans, null, true);
                   System.out.println("got dir res = " + a);
              }
              catch (Exception e)
              {
                   e.printStackTrace();
              }
        }

        while (true)
        {
             try
             {
                 System.out.print("Enter base jar name: ");
                ans = in.readLine();
                if (ans.equals("done"))
                    break;

                boolean a = isJarLoaded(ans);
                System.out.println("jar " + ans + " loaded? " + a);
             }
             catch (Exception e)
             {
                e.printStackTrace();
             }
        }

        System.out.print("Enter webbaseURL to check for jars in: ");
        ans = in.readLine();
        URL ca = AgoURLHelper.createAgHttpURL(ans);

         while (true)
         {
              System.out.print("Enter name of jar to find: ");
             ans = in.readLine();
             if (ans.equals("done"))
                 break;

             MultiSrcResourceRetriever allsrcs = getMultiSrcResourceRetriever(null, null, ca, new String[] { ans }, true);
             Misc.printArray( "Resources:", allsrcs.getResourceNames(), 0 );
             Misc.printArray( "Closure URLS:", allsrcs.getRetrieverUrls(), 0 );
            Misc.printArray("Relative URL names:", allsrcs.getRetrieverRelativeNames(null), 0);
         }

         System.out.print("Enter classpath: ");
         ans = in.readLine();
         if (!ans.equals("done"))
         {
                   MultiSrcResourceRetriever allsrcs = getClasspathRetriever(ans, true);
                   System.out.println("Got jar res = " + allsrcs);
            Misc.printArray("Closure sources are:", allsrcs.getSourceNames(), 0);
         }
    }
}
