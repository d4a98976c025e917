/*
 * Caches parsed jar meta data, keyed by the lower-cased URL string, together with the
 * modified-date string returned when it was fetched. The getJarMeta overloads build a URL either
 * from a name or from a webbase plus JARS_META_PATH, then consult the single static instance. On a
 * hit the entry is checked again with a conditional fetch that carries the stored date. On a miss
 * the meta data is fetched with its date and stored. HTTP-style status codes from the parser
 * decide whether cached data is returned or FileNotFoundException is raised; main and test form an
 * interactive console check.
 */
package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiURLStreamHandlerFactory;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoSystemException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataParser;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 *  Caches jar meta data by jar URL.
 */
public class PvJarMDCache
{   
    /**
     * The values are MetaDataResource holders; the map is reached only through the synchronized
     * findJarMeta and add.
     */
    private HashMap m_metaMap = new HashMap();
    
    /**
     * The single instance whose map serves every static getJarMeta call; it is created once in the
     * static initializer below.
     */
    private static final PvJarMDCache m_cache;      
   
    /**
     * Both paths are read from AGC when the class is initialized, so AGC must be able to supply
     * them by then.
     */
    public static String JARS_PATH = AGC.getJarsPath();            
    public static String JARS_META_PATH = AGC.getJarObjectsPath();
        
    /**
     * The private constructor keeps the static field the only instance.
     */
    private PvJarMDCache() {  /* static class */
    }
    
    static 
    {
        m_cache = new PvJarMDCache();
    }

    public static AgMetaData getJarMeta(String jarName) throws MalformedURLException,
                                                               MalformedMetaDataException,
                                                               IOException,
                                                               AgoSecurityException,
                                                               AgoUnrecoverableSystemException,
                                                               AgoException,
                                                               FileNotFoundException {        
        // The whole jarName is parsed as a URL, rather than being joined to a base path.
        URL url = AgoURLHelper.createAgHttpURL(jarName);
        return getJarMeta(url);                
    }

    public static AgMetaData getJarMeta(URL jarWebbase, String jarName) throws MalformedMetaDataException,
                                                                               IOException,
                                                                               FileNotFoundException,
                                                                               AgoSecurityException,
                                                                               AgoUnrecoverableSystemException,
                                                                               AgoException {
        // The result is JARS_META_PATH followed by the jar name, resolved relative to jarWebbase,
        // so the same name under two webbases gives two cache entries.
        URL webURL = AgoURLHelper.buildUrlWithRelative(jarWebbase, JARS_META_PATH + jarName);                                                   
        return PvJarMDCache.getJarMeta(webURL);        
    }

    public static AgMetaData getJarMeta(URL jarURL) throws MalformedMetaDataException,
                                                                                        IOException,
                                                                                        FileNotFoundException,
                                                                                        AgoSecurityException,
                                                                                        AgoUnrecoverableSystemException,
                                                                                        AgoException {        
        
        // The lookup and the add each lock the cache; concurrent misses may both fetch, and the
        // later add wins.
        AgMetaData md = m_cache.findJarMeta(jarURL);
        if (md != null) {
            return md;
        }
        try {
            // The parser returns the meta data at index 0 and its modified-date string at index 1,
            // and both are cached so the next lookup can make a conditional fetch.
            Object[] infoArray = MetaDataParser.fromURLWithDate(jarURL);
            // cache the meta data info
            m_cache.add(jarURL, (AgMetaData)infoArray[0], (String)infoArray[1]);
            return (AgMetaData)infoArray[0];
        } catch (AgoUnrecoverableSystemException e) {
            // Only a 404 status is turned into FileNotFoundException; any other status rethrows
            // the original exception.
            if (e.getStatus() == 404)
            {
                throw new FileNotFoundException(jarURL.toString());
            }
            else
                throw e;
        }
    }
    
    /**
     * findJarMeta
     *
     * @param   url
     * @return  AgMetaData - object representing the jar meta
     */
    private synchronized AgMetaData findJarMeta(URL url) throws 
                                             MalformedMetaDataException,
                                             AgoException,
                                             IOException,
                                             FileNotFoundException {
        String key = url.toString().toLowerCase();
        MetaDataResource mdRes = (MetaDataResource)m_metaMap.get(key);
        if (mdRes != null) {
            // no cached meta: drop the entry and return null
            if (mdRes.getMeta() == null) {
                m_metaMap.remove(key);
                return null;
            }
            // else check modified date
            try {    
                // The stored date is sent with the request, and a non-null meta at index 0 means
                // the resource changed; this fetch runs while the cache lock is held, so other
                // lookups and adds wait for it.
                Object[] infoArray = MetaDataParser.fromURLWithInfo(url, null, mdRes.getModifiedDateStr());
                if(infoArray[0] != null) {
                    // the resource has changed, so update 
                    mdRes.setMeta((AgMetaData)infoArray[0]);
                    mdRes.setModifiedDateStr((String)infoArray[1]);
                }
            } catch (AgoSystemException ase) {
                // 304 -- resource hasn't changed, return cached meta;
                // 404 -- don't throw exception, return cached meta
                if (ase.getStatus() != 304 && ase.getStatus() != 404) {
                    // Any status other than 304 or 404 leaves the entry in place but reports the
                    // URL as not found.
                    throw new FileNotFoundException(url.toString());
                }
            }
            
            // Returns the refreshed meta if the fetch found a change, otherwise the meta cached
            // before.
            return mdRes.getMeta();
        }
        return null;
    }
    
    /**
     * add
     * Caches the meta data together with its modified date.
     */
    private synchronized void add(URL url, AgMetaData meta, String mDate) {        
        // Uses the same lower-cased key as findJarMeta and replaces any existing entry for that
        // key.
        m_metaMap.put(url.toString().toLowerCase(), new MetaDataResource(meta, mDate));
    }
    
    ////////////////////////////////////////////    
    // Test main routine.
    public static void main(String args[])
    {
        try 
        {
            AgiURLStreamHandlerFactory factory = 
                (AgiURLStreamHandlerFactory)
                AGC.createObjectInstanceT("com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory",
                                            "com.syrorio.rt.util.AgiURLStreamHandlerFactory");
            AGC.setURLStreamHandlerFactory(factory);
    
            AGC.initFromApplication(null, null, args);
                
            AgoCmdLine cmdLine = AgoCmdLine.getCmdLine(args, "h", "");
    
            // Only the -h switch is checked; usage() prints help and exits with status 1.
            if (cmdLine.hasSwitch('h'))
                usage();
                
            test();                                                                                                         
        }
        catch(Exception e) {
            e.printStackTrace();
        }       
    }
    
    private static void usage()
    {
        System.out.println(
"Usage: jview com.syrorio.shr.classloader.PvJarMDCache [-h]\n" +
"\n" +
"Sets up multiple sources to load classes\n" +
"\n" +
"Switches:\n" +
"    -h    prints this help message.\n");
        System.exit(1);
    }
    
    private static void test() throws Exception
    {
        AgMetaData metaData;
        DataInputStream input = new DataInputStream(System.in);
        
        System.out.print("Enter jar webbase URL: ");
        String webbaseUrlText = input.readLine();
        // Typing "done" at the first prompt ends the test before any URL is built.
        if (webbaseUrlText.equals("done"))
            return;
        URL webbaseUrl = AgoURLHelper.createAgHttpURL(webbaseUrlText);

        while (true)
        {
            try
            {
                System.out.print("Enter jar name: ");
                String name = input.readLine();
                if (name.equals("done"))
                    break;
                    
                // Entering the same jar name again hits the cache and goes through the conditional
                // check in findJarMeta.
                metaData = PvJarMDCache.getJarMeta(webbaseUrl, name);
                System.out.println("got jar meta = " + metaData);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
    }
        
} // PvJarMDCache
