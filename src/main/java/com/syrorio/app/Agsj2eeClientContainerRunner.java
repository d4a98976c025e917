/*
 * Launches a J2EE client container from the command line. It reads the server, database, client
 * class name, root directory and optional client certificate files from the arguments, sets up the
 * runtime and opens a server session. It then reads the client's metadata from the server to find
 * the client jar and the jars it uses. These jars are downloaded into root/lib; the main jar is
 * fetched only when the server copy is newer than the cached timestamp. The jars are registered
 * with a bean class loader, and the container's main is invoked by reflection with rewritten
 * arguments.
 */
package com.syrorio.app;

import com.syrorio.des.impl.bean.BeanLoader;
import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgiUserLogin;
import com.syrorio.rt.util.AgoClientPKCS12Info;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.zip.ZipException;

import javax.swing.JFrame;

/**
 * MAIN Class used when launching J2eeClients. This class is responsible for 
 * downloading the client jar and its associated jars and launching the client container.
 */
public class Agsj2eeClientContainerRunner {

    /**
     * Path segment placed between the database and a relative jar name: database "db" and jar
     * "a.jar" give "/db/SilverStream/Classes/Jars/a.jar".
     */
    private static final String JAR_LOC = "/SilverStream/Classes/Jars/";
    /**
     * Same role for a relative client class name when building the metadata URL.
     */
    private static final String META_LOC = "/SilverStream/Objectstore/Jars/";
    /**
     * Cache file in the lib directory that records, per jar name, the server's last-modified time
     * at the last download.
     */
    private static final String JAR_TEMP_DATE = "jarlastmod.meta";
    /**
     * Property key under each jar's cache entry that holds that timestamp.
     */
    private static final String META_JAR_MOD_DATE = "JAR_MOD_DATE";

    /**
     * Downloads the client Jar named in the client's metadata from the server. Also downloads
     * the Jars that the client is dependent on, then runs the client container.
     */
    public static Integer runJ2EEClient(
        Boolean shouldDownload, String argv[])
    {

        // Any exception escaping this block, including the RuntimeException for missing arguments,
        // is printed and turned into a return value of -1. Some failures instead call System.exit.
        try {
            String server = null, database = null, classname = null, root = null;
            int serverArgIndex = -1;
            String pkcs12file = null, pkcs12pwd = null, x509file = null, pkcs8file = null, pkcs8pwd = null;
            // If the shared PKCS12 info is already set, every certificate option below is skipped.
            AgoClientPKCS12Info pkcs12info = AgoClientPKCS12Info.getClientPKCS12Info();
            boolean ifPKCS12Set = pkcs12info.ifSet();
            // The first three arguments not starting with '-' become server, database and class
            // name, in that order; later ones are ignored. serverArgIndex remembers the server's
            // slot so it can be replaced before launch. An empty argument makes charAt(0) throw,
            // which ends in -1.
            for (int i = 0; i < argv.length; i++) {

                if (argv[i].charAt(0) != '-') {
                    if (server == null) {
                        server = argv[i];
                        serverArgIndex = i;
                    } else if (database == null) {
                        database = argv[i];
                    } else if (classname == null) {
                        classname = argv[i];
                    }
                } else if(StringMisc.startsWithIgnoreCase(argv[i], "-AS_ROOT=")) {
                    root= argv[i].substring("-AS_ROOT=".length());
                } else if(StringMisc.startsWithIgnoreCase(argv[i], "-SS_ROOT=")) {
                    root= argv[i].substring("-SS_ROOT=".length());
                } else if(!ifPKCS12Set && (argv[i].startsWith("-as_pkcs12password") || argv[i].startsWith("-ss_pkcs12password"))) {
                    if(argv[i].indexOf("=") != -1) {
                        pkcs12pwd = argv[i].substring(argv[i].indexOf("=")+1,argv[i].length());
                    }
                } else if(!ifPKCS12Set && (argv[i].startsWith("-as_pkcs12file") || argv[i].startsWith("-ss_pkcs12file"))) {
                    if(argv[i].indexOf("=") != -1) {
                        pkcs12file= argv[i].substring((argv[i].indexOf("=") + 1), argv[i].length());
                    }
                } else if(!ifPKCS12Set && (argv[i].startsWith("-as_x509file") || argv[i].startsWith("-ss_x509file"))) {
                    if(argv[i].indexOf("=") != -1) {
                        x509file= argv[i].substring((argv[i].indexOf("=") + 1), argv[i].length());
                    }
                } else if(!ifPKCS12Set && (argv[i].startsWith("-as_pkcs8file") || argv[i].startsWith("-ss_pkcs8file"))) {
                    if(argv[i].indexOf("=") != -1) {
                        pkcs8file = argv[i].substring((argv[i].indexOf("=") + 1), argv[i].length());
                    }
                } else if(!ifPKCS12Set && (argv[i].startsWith("-as_pkcs8password") || argv[i].startsWith("-ss_pkcs8password"))) {
                    if(argv[i].indexOf("=") != -1) {
                        pkcs8pwd = argv[i].substring((argv[i].indexOf("=") + 1), argv[i].length());
                    }
                }  // end - else if
            }  // end - for
            // A PKCS12 file plus password wins. The X509/PKCS8 trio is used only when those two
            // are not both present. Each buffer is sized by available() and filled with a single
            // read.
            if((pkcs12file != null) && (pkcs12pwd != null)) {
                try {
                    FileInputStream fis = new FileInputStream(pkcs12file);
                    byte[] buf = new byte[fis.available()];
                    fis.read(buf);
                    pkcs12info.setPKCS12(buf,pkcs12pwd);
                }
                catch(Exception e) {
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                    System.exit(0);
                }
            } else if((x509file != null) && (pkcs8file != null) && (pkcs8pwd != null)) {
                try {
                    FileInputStream fisX509 = new FileInputStream(x509file);
                    byte[] bufX509 = new byte[fisX509.available()];
                    fisX509.read(bufX509);
                    FileInputStream fisPKCS8 = new FileInputStream(pkcs8file);
                    byte[] bufPKCS8 = new byte[fisPKCS8.available()];
                    fisPKCS8.read(bufPKCS8);
                    pkcs12info.setPKCS12(bufX509,bufPKCS8,pkcs8pwd);
                }
                catch(Exception e) {
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                    System.exit(0);
                }
            }  // end - else
            if ((server == null) || (database == null) || (classname == null)) {
                throw new RuntimeException(PvrApp.getString(13));
            }
            // With no root option, root is null and new File(null) throws NullPointerException, so
            // the method returns -1.
            AgRuntime.init(new File(root), argv, (AgiUserLogin)null, false);

            AgrServerSession sess = null;
            if (!server.toUpperCase().startsWith("HTTP")) {
                server =
                "http://" + server;
            }
            URL u = null;

            boolean https = false;
            if (server.substring(0, 5).equalsIgnoreCase("https")) {
                https = true;
                String ser = server.substring(8);
                ser = "http://" + ser;
                u = new URL(ser);

            } else {
                u = new URL(server);

            }

            try {
                // server becomes host or host:port. It is the fallback target for connect if
                // building the handler-backed URL throws MalformedURLException.
                server = u.getHost();
                if (u.getPort() != -1) {
                    server = server + ":" + u.getPort();
                }
                u = new URL((https ? "https" : "http"), u.getHost(), u.getPort(), u.getFile(), new com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory().createURLStreamHandler((https ? "https" : "http")));
                sess = AgRuntime.connect(u);
            } catch (MalformedURLException e) {
                sess = AgRuntime.connect(server);
            }
            URL metaurl = null;
            // A relative class name resolves under META_LOC: "MyClient" with database "db" gives
            // "/db/SilverStream/Objectstore/Jars/MyClient". A name with a leading slash is used
            // directly under the database.
            if (classname.charAt(0) != '/') {
                metaurl = new URL(
                    (https ? "https" : "http"),
                    sess.getServerHostName(),
                    sess.getServerPort(),
                    "/"
                        + database
                        +
                    META_LOC
                        +
                    classname
                        ,new com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory().createURLStreamHandler((https ? "https" : "http")));

            } else {
                metaurl =
                    new URL(
                    (https ? "https" : "http"),
                    sess.getServerHostName(),
                    sess.getServerPort(),
                    "/" + database + "/" + classname
                ,new com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory().createURLStreamHandler((https ? "https" : "http")));
            }

            AgMetaData car;
            String strJar;
            try {
                // Any failure reading the metadata or its ClientJarName shows an alert and exits
                // with status 1.
                car = com.syrorio.rt.util.MetaDataParser.fromURL(metaurl);
                strJar = car.getStringValue("ClientJarName", null);
            } catch (Exception e) {
                System.out.println(PvrApp.getIC().buildMessage(23, metaurl+"", null));
                JFrame frame = new JFrame();

                        AgfAlert.showException(
                    frame,
                    PvrApp.getString(11),
                    PvrApp.getIC().buildMessage(23,metaurl+"",null),
                    e);
                System.exit(1);
                return null;
            }
            URL url = null;
            // The client jar name follows the same rule as the class name, using JAR_LOC for
            // relative names.
            if (strJar.charAt(0) != '/') {
                url = new URL(
                    (https ? "https" : "http"),
                    sess.getServerHostName(),
                    sess.getServerPort(),
                    "/"
                        + database
                        +
                    JAR_LOC
                        +
                    strJar
                        ,new com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory().createURLStreamHandler((https ? "https" : "http")));

            } else {
                url = new URL(
                    (https ? "https" : "http"),
                    sess.getServerHostName(),
                    sess.getServerPort(),
                    "/" + database + "/" + strJar
                ,new com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory().createURLStreamHandler((https ? "https" : "http")));
            }

            // downloadJar returns null on any error, so new File(jar) then throws and the method
            // returns -1.
            String jar = downloadJar(root, url, strJar, shouldDownload.booleanValue());
            // The metadata is fetched again inside getAssocJars. On error it returns only the jars
            // copied so far.
            File[] ajars = getAssocJars(root, metaurl, shouldDownload.booleanValue(), database);
            File fJar = new File(jar);
            
            
             
            ClassLoader curloader = Thread.currentThread().getContextClassLoader(); 
            BeanLoader loader = BeanLoader.getBeanLoader(curloader);
            
             // A client jar that is not a valid zip is reported and marked for deletion when the
             // JVM exits, and the process exits with status 1.
             try {
                 loader.registerZipFile(fJar);
             } catch(ZipException ze) {
                 System.out.println(PvrApp.getIC().buildMessage(21,url+"",null));
                 AgfAlert.showException(
                         new JFrame(),
                            PvrApp.getString(11),
                            PvrApp.getIC().buildMessage(21,url+"",null),
                            ze);
                 fJar.deleteOnExit();
                 System.exit(1);
             } 
             
               
              // Dependency jars are registered after the client jar. Their exceptions go to the
              // outer catch.
              for(int k =0; k < ajars.length; k++) {
                  loader.registerZipFile(ajars[k]);
              }
               
            if (!fJar.exists())
                throw new RuntimeException(PvrApp.getString(15));

            // The loader is made the thread's context loader before the container is loaded and
            // invoked, so lookups through the context loader see the registered jars.
            Thread.currentThread().setContextClassLoader(loader);

            Class silverClientContainer = null;
            try {
                silverClientContainer =
                    loader.loadClass(
                        "com.syrorio.app.Agsj2eeClientContainer");
            } catch (ClassNotFoundException e) {
                System.out.println(e.getMessage());
                System.out.println(
                    "Current classloader: " + loader);
                throw e;
            }

            Class[] params = { argv.getClass()};
            Method m = silverClientContainer.getDeclaredMethod("main", params);
            // The copy has one extra slot. The server slot gets host:port from the session, e.g.
            // host "srv" and port 8080 give "srv:8080", and the last slot gets the naming-service
            // port option.
            String[] args = new String[argv.length + 1];
            for (int i = 0; i < argv.length; i++) {
                if (i == serverArgIndex)
                    args[i] = getRealServerName(sess);
                else
                    args[i] = argv[i];
            }
            args[argv.length] =
                "-AS_NAMESERVICEPORT=" + String.valueOf(sess.getServerNamingServicePort());

            Object[] o = new Object[] { args };
            // The session is closed before the container runs; the container receives only the
            // host:port string and the naming port.
            sess.close();
            // For a static main the first argument to invoke is ignored.
            m.invoke(m, o);

        } catch (Exception e) {
            System.err.println(e.getMessage());
            e.printStackTrace();
            return new Integer(-1);
        }
        return new Integer(0);
    };

    /**
     * Reads the usesJars list from the metadata and walks its "el" entries. Each entry's
     * AgXMLValue is a location in one of three forms: a path under the database, a full URL, or a
     * bare name under JAR_LOC. Every entry is copied into root/lib with no timestamp check.
     */
    private static File[] getAssocJars(
        String rootdir,
        URL metaurl,
        boolean shouldDownLoadGetJar,
        String database) {
        ArrayList files = new ArrayList();
        try {

            AgMetaData car = com.syrorio.rt.util.MetaDataParser.fromURL(metaurl);
            AgMetaData uses = car.getTypedMetaData("usesJars", true);
            AgMetaData current = uses.getTypedMetaData("el", false);
            while (current != null) {
                String loc = current.getStringValue("AgXMLValue");
                URL curjar;
                String jarname = null;
                // jarname keeps the leading slash, e.g. "/lib/x.jar" gives "/x.jar". Joined after
                // the separator, it still lands directly in lib.
                if (loc.startsWith("/")) {
                    curjar = new URL(metaurl.getProtocol(), metaurl.getHost(),
                        metaurl.getPort(), "/" + database + loc
                        ,new com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory().createURLStreamHandler(metaurl.getProtocol()));
                    jarname = loc.substring(loc.lastIndexOf("/"));
                } else if (loc.indexOf("://") != -1) {
                    curjar = new URL(loc);
                    curjar =
                        new URL(
                            curjar.getProtocol(),
                            curjar.getHost(),
                            curjar.getPort(),
                            curjar.getFile()
                    ,new com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory().createURLStreamHandler(curjar.getProtocol()));
                    jarname = loc.substring(loc.lastIndexOf("/"));
                } else {
                    curjar =
                        new URL(
                            metaurl.getProtocol(),
                            metaurl.getHost(),
                            metaurl.getPort(),
                            "/"
                                + database
                                +
                            JAR_LOC
                                +
                            loc
                    ,new com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory().createURLStreamHandler(metaurl.getProtocol()));
                    // A bare name is used as is. fileInLibDir rejects a name that resolves outside
                    // lib by throwing IOException, which stops the whole loop.
                    jarname = loc;
                }
                File fjar = fileInLibDir(rootdir + File.separator + "lib", jarname);
                AgoURLHelper.copyToFile(curjar, fjar);
                files.add(fjar);
                current = current.getNextMetaData();
            }

        } catch (Exception e) {
            System.err.println(e.getMessage());
            e.printStackTrace();
        }
        File[] ret = new File[files.size()];
        files.toArray(ret);
        return ret;

    };

    /**
     * Returns the local path root/lib/jar, or null on error. When shouldDownLoadGetJar is false,
     * nothing is fetched or checked, and the path is returned whether or not the file exists.
     */
    private static String downloadJar(
        String rootdir,
        URL url,
        String jar,
        boolean shouldDownLoadGetJar) {
        try {

            AgMetaData meta = new AgMetaData();
            String libDir =
                rootdir + File.separator + "lib";
            // Called only to reject jar names that resolve outside lib; its result is discarded.
            fileInLibDir(libDir, jar);
            if (shouldDownLoadGetJar) {
                // A missing or unreadable cache file leaves meta empty, so the jar is treated as
                // never downloaded.
                try {
                    meta =
                        com.syrorio.rt.util.MetaDataParser.fromFile(
                            libDir + File.separator + JAR_TEMP_DATE);
                } catch (Exception e) {
                }
                boolean shouldGetJar = true;
                AgMetaData jarMeta = meta.getTypedMetaData(jar, true);
                Long lastMod = (Long) jarMeta.getProperty(META_JAR_MOD_DATE);
                long srvLastMod = AgoURLHelper.getLastModified(url);
                // The download is skipped only when the cached time is at least the server's.
                // Cached 1000 and server 1000 skips it; server 1200 downloads.
                if (lastMod != null) {
                    long llastMod = lastMod.longValue();
                    if (llastMod >= srvLastMod) {
                        shouldGetJar = false;
                    }
                }
                if (shouldGetJar) {
                    File jarFile = new File(libDir + File.separator + jar);
                    // Parent directories are created because the jar name may contain path
                    // segments.
                    jarFile.getParentFile().mkdirs();
                    try{
                        AgoURLHelper.copyToFile(url, jarFile);
                    }
                    catch(FileNotFoundException fnfe) {
                        JFrame frame = new JFrame();
                        System.out.println(PvrApp.getIC().buildMessage(22,jarFile+"",null));
                        AgfAlert.showException(
                         frame,
                            PvrApp.getString(11),
                            PvrApp.getIC().buildMessage(22,jarFile+"",null),
                          fnfe);
                       System.exit(1);
                    }
                    catch (AgoUnrecoverableSystemException ause) {
                        System.out.println(PvrApp.getIC().buildMessage(23,url+"",null));
                        JFrame frame = new JFrame();
                           AgfAlert.showException(
                            frame,
                            PvrApp.getString(11),
                            PvrApp.getIC().buildMessage(23,url+"",null),
                            ause);
                          System.exit(1);
                    }
                    // The new timestamp is recorded only after a successful copy. The cache is
                    // written back even when nothing was downloaded.
                    jarMeta.setProperty(META_JAR_MOD_DATE, new Long(srvLastMod));
                }
                MetaDataStreamer.toFile(
                    meta,
                    libDir
                        + File.separator
                        + JAR_TEMP_DATE);
            }
            return libDir + File.separator + jar;
        } catch (Exception e) {
            System.err.println(e.getMessage());
            e.printStackTrace();
            return null;
        }

    };

    /**
     * Both paths are canonicalized, and the result must start with the base path plus a separator.
     * "../x.jar" resolves beside lib and throws, and an empty name resolves to lib itself, which
     * also fails the check.
     */
    private static File fileInLibDir(String libDir, String name) throws IOException {
        File base = new File(libDir).getCanonicalFile();
        File f = new File(libDir + File.separator + name);
        if (!f.getCanonicalPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Jar path outside of lib directory: " + name);
        }
        return f;
    }

    private static String getRealServerName(AgrServerSession sess) {
        String host = sess.getServerHostName();
        int port = sess.getServerPort();
        // A port of -1 means none was given, so only the bare host is returned.
        if (port != -1) {
            host = host + ":" + Integer.toString(port);
        }
        return host;
    }
}
