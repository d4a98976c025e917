/*
 * Opens a jar or zip archive given as a URL, a file or an input stream, and serves its entries as
 * byte arrays, streams, names, manifest data and bean resources. Remote URLs are downloaded
 * through a compile cache into a local file, local file URLs are opened in place, and streams are
 * copied to a temporary file; every path ends with a ZipFile in m_jarFile. Lookups go through a
 * lazily built map from lower-cased entry names to real names, so resource names match regardless
 * of case. The manifest and name map are cached until close(), and checkJarLoaded() calls reload()
 * whenever no ZipFile is open. The closure step adds the manifest Class-Path jars and, for remote
 * jars, the jars listed in runtime metadata.
 */
package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiURLStreamHandlerFactory;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StreamHelper;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.Host;
import com.syrorio.shr.util.CompileCache;
import com.syrorio.shr.util.ReferencedFile;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JarResourceRetriever extends PvResourceRetriever
    implements AgiResourceRetriever
{

    //
    // Construction, retrieval and deletion of this jar resource retriever 
    // 
    
    /**
     * Create a jar resource retriever for the given URL.
     * Here's where we get clever and determine if the
     * jar is local or remotely available.
     */
    JarResourceRetriever( String jarURL )
        throws MalformedURLException, FileNotFoundException, IOException,
               AgoException
    {
        // The string is made into a URL by createAgHttpURL and passed to the URL constructor,
        // which chooses between the local and remote paths.
        this(AgoURLHelper.createAgHttpURL(jarURL));
    }

    /**
     * Create a jar resource retriever for the given file
     */
    JarResourceRetriever( File jarFile )
        throws FileNotFoundException, IOException, AgoException
    {
        // The file becomes a URL, so it takes the same file-URL path through reload() as any local
        // jar.
        this(AGC.buildUrlFromFile(jarFile));
    }

    /**
     * Create a jar resource retriever for the given URL.
     * Here's where we get clever and determine if the
     * jar is local or remotely available.
     */
    JarResourceRetriever( URL jarURL )
        throws FileNotFoundException, IOException,
               AgoException
    {
        super(jarURL);

        // Remote jars are downloaded through a compile cache.
        if(!AgoURLHelper.isFileUrl(jarURL))
        {
            // The cache is keyed by the jar's web base URL and host name and must exist before
            // reload(), which downloads through it; for file URLs it is never created and
            // m_compileCache stays null.
            URL webBaseUrl = AgoURLHelper.getWebbaseURL(jarURL);
            m_compileCache =
                new CompileCache(webBaseUrl, Host.nameFromURL(webBaseUrl));
        }
        // reload() does the actual opening: a download for remote URLs, direct file access for
        // file URLs.
        reload();
    }

    /**
     * Create a jar resource retriever for the jar read from the given
     * input stream, which is copied to a temporary file.
     */
    JarResourceRetriever( InputStream jarInput )
        throws IOException
    {
        // A non-null m_inputStream marks the retriever as stream-backed: reload() returns at once,
        // getSourceNames() reports an input stream, isJarLoaded() returns false and not-found
        // errors append "<InputStream>".
        m_inputStream = jarInput; 
        // Here the cache is used only to supply a temporary directory for the copy.
        m_compileCache = new CompileCache("jarcache");
        m_tempFile =
            File.createTempFile(
                "ResRet",
                ".jar",
                new File(m_compileCache.getTempDirectory()));
        // The temporary copy is removed when the JVM exits, not when the retriever is closed.
        m_tempFile.deleteOnExit();
        BufferedOutputStream fout = new BufferedOutputStream(
                        new FileOutputStream(m_tempFile) );
        // The finally block closes the output even if copying fails, so the ZipFile opened below
        // reads a fully flushed file; the input stream itself stays open until loadJar(true)
        // closes it.
        try
        {
            StreamHelper.copyOut(m_inputStream, fout);
        }
        finally
        {
            fout.close();
        }
        // The local file is the temporary copy, and m_lastModified stays 0 for stream-backed
        // retrievers.
        m_localFile = m_tempFile;
        m_jarFile = new ZipFile(m_localFile);
    }

    //
    // AgiResourceRetriever Methods 
    //

    public byte[] getResourceContents(String resName)
        throws ResourceNotFoundException, IOException, 
               MalformedMetaDataException, AgoException
    {
        ZipEntry jarEntry = null;
        String jarName = getJarResourceName(resName);
        // getJarResourceName returns null when no entry matches case-insensitively, so a name such
        // as "meta-inf/manifest.mf" still finds an entry stored as "META-INF/MANIFEST.MF".
        if(jarName != null) {
            jarEntry = m_jarFile.getEntry(jarName);
        }
        if( jarEntry == null ) {
            String jarFileName =
                m_resURL + ((m_inputStream != null) ? "<InputStream>" : "");
            throw new ResourceNotFoundException(jarFileName, resName);
        }
        // The whole entry is read into memory before returning.
        return getJarEntryBytes(jarEntry);
    }

    public InputStream getResourceAsInputStream(String resName)
        throws AgoException, IOException, MalformedMetaDataException, 
               ResourceNotFoundException
    {
        ZipEntry jarEntry = null;
        String jarName = getJarResourceName(resName);
        if(jarName != null) {
            jarEntry = m_jarFile.getEntry(jarName);
        }
        if( jarEntry == null ) {
            String jarFileName =
                m_resURL + ((m_inputStream != null) ? "<InputStream>" : "");
            throw new ResourceNotFoundException(jarFileName, resName);
        }
        // The stream comes from the shared ZipFile, so the caller must close it, and it becomes
        // unusable once close(), flush() or reload() closes the ZipFile.
        return m_jarFile.getInputStream(jarEntry);
    }

    public String[] getSourceNames()
    {
        // Without a URL there is no real source name, so a single placeholder is returned.
        if(m_inputStream != null || m_resURL == null) {
            return StringMisc.toStringArray( "<java.io.InputStream>" );
        }
        return super.getSourceNames();
    }

    public String[] getResourceNames() 
        throws AgoException, IOException, MalformedMetaDataException
    {
        // Reopens the jar if close() or flush() left no ZipFile.
        checkJarLoaded();
        // The name array and the lower-case map are built together on first use and cleared
        // together by close().
        if(m_resourceNames == null)
        {
            ArrayList names = new ArrayList();
            m_resNameMap = new HashMap();
            ZipEntry entry;
            String name;
            Enumeration entries = m_jarFile.entries();
            while(entries.hasMoreElements())
            {
                entry = (ZipEntry)entries.nextElement();
                name = entry.getName();
                names.add(name);
                // This mapping of resource name we got out of the
                // jar to lower case name is used in getJarResourceName()
                m_resNameMap.put(name.toLowerCase(), name);
            }
            // The String class is looked up once and cached in stringClass so the list can be
            // turned into a typed String array.
            m_resourceNames =
                (String[])Misc.listToArray(names,
                    (stringClass == null
                         ? (stringClass =
                                classForName("java.lang.String"))
                         : stringClass));
        }
        return m_resourceNames;
    }

    public void loadJar(boolean fromStream)
        throws AgoException, IOException
    {
        // With fromStream true, the source stream is closed, since the jar was already copied to
        // the temporary file; m_inputStream itself is left set.
        if(fromStream && m_inputStream != null) {
            m_inputStream.close();
        }
        checkJarLoaded();
    }

    public AgManifest getManifest()
        throws AgoException, IOException
    {
        checkJarLoaded();
        // m_gotManifest is set before reading, so a missing or malformed manifest is not retried
        // and m_manifest stays null until close() resets both fields.
        if(!m_gotManifest)
        {
            m_gotManifest = true;
            try
            {
                java.io.InputStream fin =
                    getResourceAsInputStream("META-INF/MANIFEST.MF");
                m_manifest = new AgManifest(fin);
                fin.close();
            }
            catch(ResourceNotFoundException rnfe) {
                // there's no manifest
            }
            catch(MalformedMetaDataException e) {
                // a malformed manifest is ignored here
            }
        }
        return m_manifest;
    }

    public RetrieverResource getRetrieverResource(String resName)
        throws ResourceNotFoundException, 
               AgoException, IOException, 
               MalformedMetaDataException
    {
        // may throw ResourceNotFoundException...
        byte[] contents = getResourceContents(resName);
        // The MIME type is guessed from both the name and the bytes.
        RetrieverResource resource =
            new RetrieverResource(
                resName, guessMimeType(resName, contents), contents);
        // Now mark it as a bean if it is according to our manifest
        AgManifest manifest = getManifest();
        // The bean flag comes only from the manifest; without a manifest no resource is marked.
        if((manifest != null) && manifest.isJavaBean(resName)) {
            resource.markAsBean();
        }
        return resource;
    }

    public RetrieverResource[] getBeanResources()
        throws AgoException, IOException, MalformedMetaDataException
    {
        AgManifest manifest = getManifest();
        if(manifest != null)
        {
            String[] beanNames = manifest.getBeanResourceNames();
            if(!Misc.isEmpty(beanNames))
            {
                ArrayList beans = new ArrayList(beanNames.length);
                // Each bean named in the manifest is fetched in turn; names with no entry in the
                // jar are reported and skipped, so the result can be shorter than the manifest
                // list.
                for(int ii=0; ii<beanNames.length; ii++)
                {
                    try 
                    {
                        beans.add(getRetrieverResource(beanNames[ii]));
                    }
                    catch(ResourceNotFoundException rnfe)
                    {
                        // The beans to be loaded were specified 
                        // incorrectly in the manifest.
                        System.out.println(
                            "JarResourceRetriever.getBeanResources warning: "+
                            "skipping bean " + beanNames[ii] +
                            ".  Not found in jar!");
                    }
                }
                // The RetrieverResource class is cached in a static field the same way as
                // stringClass, to build a typed array.
                return ((RetrieverResource[])Misc.listToArray(beans,
                            (retrieverResourceClass == null
                                 ? (retrieverResourceClass =
                                        classForName("com.syrorio."+
                                            "shr.resourceloader."+
                                            "RetrieverResource"))
                                 : retrieverResourceClass)));
            }
        }
        // No manifest or no bean names yields an empty array, not null.
        return (new RetrieverResource[0]);
    }

    public boolean isJarLoaded(String jarFileName)
    {
        // Stream-backed retrievers never match; otherwise the argument is compared exactly with
        // AgoURLHelper.getUrlName of this retriever's URL, so callers must pass the name in that
        // form.
        if(m_inputStream != null || m_resURL == null) return false;
        return jarFileName.equals(
                   AgoURLHelper.getUrlName(this.m_resURL));
    }

    //
    // Interface to Manifest Classpath 
    //
    
    /**
     * Get the ${Class-Path:} jars for a jar
     * @param jarurl The jar's url
     */
    public static String[] getManifestClasspath(String jarurl)
    {
        try
        {
            // An IOException while reading the manifest from the URL gives null, the same result
            // as a jar with no Class-Path.
            return getManifestClasspath(new AgManifest(jarurl));
        }
        catch (IOException ie)
        {
            return null;
        }
    }

    /**
     * Get the ${Class-Path:} jars for a manifest.
     * @param manifest an AgManifest instance, possibly null.
     */
    public static String[] getManifestClasspath(AgManifest manifest)
    {
        if( manifest != null )
        {
            // The Class-Path value is split on spaces, so "a.jar lib/b.jar" gives {"a.jar",
            // "lib/b.jar"}.
            String cplist = manifest.getClasspath();
            if( cplist != null )
                return StringMisc.split(cplist, " ");
        }
        // null means no manifest or no Class-Path header.
        return null;
    }

    //
    // Misc 
    //
    public File getLocalFile()
    {
        return m_localFile;
    }

    // ----------
    // PROTECTED
    // ----------

    protected boolean addClosureToRetriever(
        MultiSrcResourceRetriever closureRetriever, 
        File targetDir, 
        URL jarCacheUrl )
        throws AgoUnrecoverableSystemException, 
               AgoSecurityException, 
               MalformedURLException, AgoException, 
               IOException, MalformedMetaDataException
    {
        // Add this resource retriever and the jar's ${classpath:} to the
        // closure...
        if(!super.addClosureToRetriever(closureRetriever, targetDir, jarCacheUrl))
        {
            // When the superclass does not add this retriever, neither the Class-Path jars nor the
            // metadata jars are added, and false is passed on.
            return false;
        }
        try
        {
            // Reads this jar's cached manifest, loading the jar first if needed.
            String[] cplist = getManifestClasspath();
            if(cplist != null)
            {
                closureRetriever.add(
                    this, targetDir, jarCacheUrl, cplist, true);
            }
            // Also add the jars listed in the jar's runtime metadata,
            // but only if this jar is not a local jar
            URL thisJarUrl = getRetrieverUrl();
            // Runtime metadata is consulted only for remote jars; file URLs stop after the
            // Class-Path step.
            if(thisJarUrl != null && !AgoURLHelper.isFileUrl(thisJarUrl))
            {
                // The jar's metadata is fetched from PvJarMDCache by a jar URL rebuilt from the
                // web base and name, and getRuntimeMetaData picks the nested EJB runtime section
                // when deployment info is present.
                AgMetaData runtimeMetaData =
                    getRuntimeMetaData(
                        PvJarMDCache.getJarMeta(
                            AgoURLHelper.getJarURL(
                                AgoURLHelper.getWebbaseURL(thisJarUrl),
                                AgoURLHelper.getUrlName(thisJarUrl),
                                true)));
                if(runtimeMetaData != null)
                {
                    String[] jarsUsed =
                        runtimeMetaData.getStringArrayValue("UsesJars");
                    closureRetriever.add(
                        this, targetDir, jarCacheUrl, jarsUsed, true);
                }
            }
        }
        catch(FileNotFoundException dontcare)
        {
        }
        // A FileNotFoundException from either step ends the closure quietly; jars already added
        // stay added and the method still reports success.
        return true;
    }

    //
    // Jar reload 
    //

    /**
     * Get the last modified time of the local jar file.
     */
    long getLastModified()
    {
        // For remote jars the value comes from the compile cache, for file URLs from the file
        // itself; flush() resets it to 0 and stream-backed retrievers keep 0.
        return m_lastModified;
    }

    /**
     * Flush this retriever and load the jar again, downloading
     * it through the compile cache if it is remote.
     */
    void reload()
        throws IOException, AgoException
    {
        // A stream-backed jar was already opened from its temporary copy, so there is nothing to
        // reload.
        if(m_inputStream != null) return;
        if(m_resURL == null) {
            throw new IOException("jar read from a stream cannot be loaded again once closed");
        }
        // Flushing first closes the old ZipFile and evicts the cached download, so the jar is
        // fetched fresh.
        flush();
        
        if(!AgoURLHelper.isFileUrl(m_resURL))
        {
            URL base = AgoURLHelper.getWebbaseURL(m_resURL);
            // Built the same way as in flush(), so both methods refer to the same cache entry.
            ReferencedFile rf =
                new ReferencedFile(
                    2,
                    base,
                    AgoURLHelper.getUrlName(m_resURL));
            // The one-element list is reused across reloads and cleared so only this jar is
            // downloaded.
            m_downloadList.clear();
            m_downloadList.add(rf);
            m_compileCache.downloadReferencedFiles(m_downloadList, 0);
    
            // After the download, rf.file holds the local copy's location.
            m_localFile = rf.file;
            m_lastModified = m_compileCache.getModifiedDate(m_localFile);
        }
        else
        {
            m_localFile = AGC.buildFileFromUrl(m_resURL);
            m_lastModified = m_localFile.lastModified();
        }
        // The ZipFile is opened last; if the download or open throws, m_jarFile stays null and the
        // next checkJarLoaded() tries again.
        m_jarFile = new ZipFile(m_localFile);
    }

    /**
     * Close the jar and, if it is remote, flush its entry
     * from the compile cache.
     */
    void flush()
    {
        // Closing first releases the ZipFile before its cache entry is flushed.
        close();
        m_lastModified = 0;
        // Only remote jars have a cache entry; a null URL or a file URL has nothing to flush.
        if(m_resURL != null && !AgoURLHelper.isFileUrl(m_resURL))
        {
            URL base = AgoURLHelper.getWebbaseURL(m_resURL);
            ReferencedFile rf =
                new ReferencedFile(
                    2,
                    base,
                    AgoURLHelper.getUrlName(m_resURL));
            m_compileCache.flushReferencedFile(rf);
        }
    }

    /**
     * Closes the jar and clears internal data structures.
     */
    void close()
    {
        // A failure while closing is printed and ignored so the fields below are still cleared.
        if(m_jarFile != null)
        {
            try
            {
                m_jarFile.close();
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }
        }
        m_jarFile = null;
        m_gotManifest = false;
        m_manifest = null;
        // After this, the retriever no longer looks stream-backed; a later reload() of a jar read
        // from a stream finds no m_resURL and throws an IOException.
        m_inputStream = null;
        m_resNameMap = null;
        m_resourceNames = null;
        // Only the reference is dropped; the temporary file itself is removed by deleteOnExit.
        m_tempFile = null;
        m_localFile = null;
    }

    //
    // Internal methods 
    //

    private void checkJarLoaded()
        throws AgoException, IOException
    {
        if(m_jarFile == null) {
            reload();
        }
    }

    /**
     * This is used to get the bytes of a given jar entry.
     */
    private byte[] getJarEntryBytes(ZipEntry jarEntry)
        throws IOException
    {
        // The finally block closes the entry stream and swallows close errors, so a read error is
        // the one that reaches the caller.
        InputStream jis = m_jarFile.getInputStream(jarEntry);
        try
        {
            return StreamHelper.readFully(jis);
        }
        finally
        {
            if(jis != null)
            {
                try {
                    jis.close();
                } catch(Exception e) {
                }
            }
        }
    }

    private String getJarResourceName(String resName)
        throws MalformedMetaDataException, AgoException, IOException
    {
        // Called for its side effect of building m_resNameMap on first use.
        getResourceNames();
        return (String)m_resNameMap.get(resName.toLowerCase());
    }

    private static AgMetaData getRuntimeMetaData(AgMetaData jarMD)
    {
        // With deployment info, runtime metadata is the EJBRuntimeInfo section inside EJBInfo, or
        // null if EJBInfo has no typed section; otherwise the whole jar metadata is used.
        if(hasDeploymentInfo(jarMD))
        {
           AgMetaData ejbInfo = jarMD.getTypedMetaData("EJBInfo", false);
           if ( ejbInfo == null ) 
               return null;
           return ejbInfo.getTypedMetaData("EJBRuntimeInfo", false);
        }
        return jarMD;
    }    

    private static boolean hasDeploymentInfo(AgMetaData jarMD)
    {
        AgMetaData ejbImplInfo =
            jarMD.findChild("EJBInfo", null, null);
        if(ejbImplInfo == null) {
            return false;
        }
        // Deployment info counts as present only when an EJBInfo child exists and its
        // EJBImplementationInfoOnly flag is not true; a missing flag defaults to false.
        return !(ejbImplInfo.getBooleanValue("EJBImplementationInfoOnly", false));
    }
    
    private String[] getManifestClasspath()
        throws AgoException, IOException
    {
        // The instance form works on this jar's cached manifest rather than reading it from a URL.
        return getManifestClasspath(getManifest());
    }

    //
    // Main method for testing only 
    //

    public static void main(String[] args)
    {
        // An HTTP stream handler factory is installed first so http jar URLs can be opened.
        try
        {
            // supports http urls...
            AGC.setURLStreamHandlerFactory(
                (AgiURLStreamHandlerFactory)
                    AGC.createObjectInstanceT(
                        "com.syrorio.shr.aghttp."+
                        "AgoURLStreamHandlerFactory",
                        "com.syrorio.rt.util."+
                        "AgiURLStreamHandlerFactory"));
            
            AGC.initFromApplication(null, null, args);
            AgoCmdLine cl = AgoCmdLine.getCmdLine(args, "h", "");
            // A -h switch or any argument count other than one prints usage and exits with status
            // 1.
            if(cl.hasSwitch('h') || cl.getArgCount() != 1)
                usage();
            String jarURL = cl.getArgString(0);
            test(jarURL);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    private static void usage()
    {
        System.out.println(
            "Usage: jview com.syrorio.shr.classloader."
            +"JarResourceRetriever [-h] jarURL\n"
            + "\n"
            + "Switches:\n"
            + "    -h    prints this help message.\n");
        System.exit(1);        
    }

    private static void test(String jarURL)
        throws Exception
    {
        try
        {
            DataInputStream din = new DataInputStream(System.in);
            // First test JarResourceRetriever with an http url
            JarResourceRetriever jarRet =
                (JarResourceRetriever)PvResourceRetrieverCache.
                    getJarResourceRetriever(jarURL);
            System.out.println("Manifest is " + jarRet.getManifest());
            if(jarRet.getManifest() != null)
            {
                jarRet.getManifest().stream(System.out, null);
            }
                    
            MultiSrcResourceRetriever full = 
                jarRet.getClosureRetriever(null, null);
            String[] cnames = full.getSourceNames();
            System.out.println("Closure retrievers:");
            for(int ii=0; ii<cnames.length; ii++)
            {
                System.out.println("\t" + cnames[ii]);
            }
            cnames = jarRet.getClassNames();
            System.out.println("Class names:");
            for(int ii=0; ii<cnames.length; ii++)
            {
                System.out.println("\t" + ii + " " + cnames[ii]);
            }
            String[] rnames = jarRet.getResourceNames();
            System.out.println("Resource names (mimetype, bean?):");
            for(int ii=0; ii<rnames.length; ii++)
            {
                RetrieverResource res =jarRet.getRetrieverResource(rnames[ii]);
                System.out.println(
                    "\t" + ii + " " + rnames[ii] +
                    "(" + res.getMimeType() + ", " + res.isBean() + ")");
            }
            // Each loop runs until "done" or end of input; exceptions are printed per entry so the
            // loop keeps going.
            while(true)
            {
                try
                {
                    System.out.print("Enter class name to locate: ");
                    String cname = din.readLine();
                    if(cname == null || cname.equals("done")) break;
                    java.io.InputStream fin =
                        full.getClassAsInputStream(cname);
                    System.out.println(
                        "getClassAsInputStream() returns: " + fin);
                    fin.close();
                    byte[] classBytes = full.getClassContents(cname);
                    System.out.println(
                        "getClassContents() returns: " + classBytes);
                }
                catch(Exception ee)
                {
                    ee.printStackTrace();
                }
            }
            while(true)
            {
                try
                {
                    System.out.print("Resource name to locate: ");
                    String resName = din.readLine();
                    if(resName == null || resName.equals("done")) break;
                    java.io.InputStream fin =
                        full.getResourceAsInputStream(resName);
                    System.out.println(
                        "getResourceAsInputStream() returns: " + fin);
                    fin.close();
                }
                catch(Exception ee)
                {
                    ee.printStackTrace();
                }
            }                    

            System.out.println("Creating jar from inputstream...");
            JarResourceRetriever jarRet2;

            // Now test JarResourceRetriever again with the jar's http URL
            URL jarUrl = AgoURLHelper.createAgHttpURL(jarURL);
            AgoURLHelper.createAgHttpURL(AgoURLHelper.getUrlDirectory(jarUrl));
            jarRet2 =
                (JarResourceRetriever)PvResourceRetrieverCache.
                    getJarResourceRetriever(jarUrl);
                
            System.out.println("Manifest is " + jarRet2.getManifest());
            if(jarRet2.getManifest() != null)
            {
                jarRet2.getManifest().stream(System.out, null);
            }
                    
            full = jarRet2.getClosureRetriever(null, null);
            cnames = full.getSourceNames();
            System.out.println("Closure retrievers:");
            for(int ii=0; ii<cnames.length; ii++)
            {
                System.out.println("\t" + cnames[ii]);
            }
            cnames = jarRet2.getClassNames();
            System.out.println("Class names:");
            for(int ii=0; ii<cnames.length; ii++)
            {
                System.out.println("\t" + ii + " " + cnames[ii]);
            }
            rnames = jarRet2.getResourceNames();
            System.out.println("Resource names (mimetype, bean?):");
            for(int ii=0; ii<rnames.length; ii++)
            {
                RetrieverResource res =jarRet2.getRetrieverResource(rnames[ii]);
                System.out.println(
                    "\t" + ii + " " + rnames[ii] +
                    "(" + res.getMimeType() + ", " + res.isBean() + ")");
            }
            RetrieverResource[] beanres = jarRet2.getBeanResources();
            System.out.println("Bean names:");
            for(int ii=0; ii<beanres.length; ii++)
            {
                System.out.println("\t" + beanres[ii].getName());
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }
    
    /**
     * A missing class is reported as NoClassDefFoundError rather than a checked exception.
     */
    static Class classForName(String arg)
    {
        try {
            return (Class.forName(arg));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    //
    // Static & Member data 
    //
    protected ZipFile m_jarFile;
    /**
     * The file the ZipFile was opened from: the cache copy, the file behind a file URL, or the
     * temporary copy.
     */
    protected File m_localFile;
    protected long m_lastModified;
    /**
     * Null for local file URLs; set by the URL constructor for remote jars and by the stream
     * constructor.
     */
    private CompileCache m_compileCache;
    /**
     * A single-element list reused for each download in reload().
     */
    private ArrayList m_downloadList = new ArrayList(1);
    private File m_tempFile;
    /**
     * Built lazily together with m_resNameMap and cleared by close().
     */
    protected String[] m_resourceNames;
    protected HashMap m_resNameMap;
    protected AgManifest m_manifest;
    /**
     * True once reading the manifest was attempted, even if none was found.
     */
    protected boolean m_gotManifest;
    /**
     * Non-null marks a stream-backed retriever until close() clears it.
     */
    private InputStream m_inputStream;
    /**
     * Cached Class objects used only as element types for typed arrays.
     */
    static Class stringClass;
    static Class retrieverResourceClass;

}
