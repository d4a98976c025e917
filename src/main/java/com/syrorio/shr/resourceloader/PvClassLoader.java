/*
 * Loads classes and resources through a chain of retrievers held in a MultiSrcResourceRetriever,
 * whose in-memory byte retriever collects class bytes and resources that callers supply. A root
 * loader is created on first use and shared, and child loaders take it as both their Java parent
 * and m_parent. Most retriever-interface methods simply forward to the chain. setClassDefinition
 * and putLocalResource fill the byte retriever, and applyDefinition or applyDefinitions turn its
 * bytes into defined classes. loadClass searches this loader's chain before the parent and the
 * system loader, except for java. and javax. names; main and test drive an interactive console
 * check.
 */
package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiURLStreamHandlerFactory;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MalformedMetaDataException;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

/**
 *  Class loader that defines classes from a set of resource retrievers,
 *  including an in-memory byte retriever.
 */
public class PvClassLoader extends ClassLoader
                           implements AgiResourceRetriever {

    /**
     * Lock for the two-step lookup in loadClass, so that concurrent requests for the same name do
     * not both reach findClass and define the class twice in this loader.
     */
    private Object m_lock = null;

    /**
     * Shared by all instances; while true, debug() writes trace lines to standard error, and it
     * starts false.
     */
    private static boolean debug;

    /**
     * Shared root loader, returned by getClassLoader and used as the parent of every loader built
     * by createChildLoader.
     */
    private static PvClassLoader m_rootLoader = null;
    
    /**
     * Consulted by loadClass after this loader's own chain misses; it is null for loaders made
     * with the public constructor, whose misses go straight to the system loader.
     */
    private PvClassLoader m_parent;

    /**
     * Creates the root loader on the first call and returns the same instance afterwards.
     */
    public static PvClassLoader getClassLoader() {
        if (null == m_rootLoader) {
            m_rootLoader = new PvClassLoader();
        }
        return m_rootLoader;
    }
    
    /**
     * The byte retriever is the first in the retriever chain, so in-memory bytes are searched
     * before the retrievers added later.
     */
    public PvClassLoader() {
                
        if (m_lock == null) {
             m_lock = new Object();
        } 
        
        // m_retriever and m_byteRetriever are field initializers, which run before this body, so
        // both already exist when the byte retriever is added.
        m_retriever.addRetriever(m_byteRetriever); 
    }
    
    /**
     * Calls getClassLoader first, so the root loader exists before it becomes the parent of the
     * new loader.
     */
    public static PvClassLoader createChildLoader(AgiResourceRetriever retriever) {
        return new PvClassLoader(getClassLoader(), retriever);        
    }
    
    /**
     * The given retriever is appended before the byte retriever is added, and a null retriever
     * leaves the byte retriever as the only source.
     */
    protected PvClassLoader(PvClassLoader parent, AgiResourceRetriever retriever) {
        super(parent);
        if (m_lock == null) {
             m_lock = new Object();
        } 
        m_parent = parent;
        if (retriever != null) {
            addRetriever(retriever);
        }
        m_retriever.addRetriever(m_byteRetriever);
    }

    /**
     * Appends the retriever at the end of the chain, so it is searched after those already there.
     */
    public boolean addRetriever(AgiResourceRetriever retriever) 
    {   
        return addRetriever(retriever, MultiSrcResourceRetriever.SEARCH_RETRIEVER_LAST);
    }

    /**
     * where is one of MultiSrcResourceRetriever's position constants, and the boolean result comes
     * from that retriever unchanged.
     */
    public boolean addRetriever(AgiResourceRetriever retriever, int where) {   
        return m_retriever.addRetriever(retriever, where);
    }

    public void removeRetriever(AgiResourceRetriever retriever) {
        m_retriever.removeRetriever(retriever);
    }

    public AgiResourceRetriever getRetriever() {
        return m_retriever;
    }
       
    /**
     * Hands the chain a two-entry array, the given retriever followed by the byte retriever, so
     * classes and resources stored in memory stay reachable after the swap.
     */
    public void setRetriever(AgiResourceRetriever retriever) {
        AgiResourceRetriever[] retrievers = {retriever, m_byteRetriever};
        m_retriever.setRetrievers(retrievers);
    }

    // AgiResourceRetriever impl
    
	public String getResourceMimeType(String resourceName) throws AgoException, IOException, MalformedMetaDataException, ResourceNotFoundException {
        String mimeType = m_retriever.getResourceMimeType(resourceName);
        return mimeType;
    }
    
    
	public RetrieverResource getRetrieverResource(String resourceName) throws ResourceNotFoundException,
            AgoSecurityException, IOException, AgoUnrecoverableSystemException {
    	RetrieverResource res = m_retriever.getRetrieverResource(resourceName);
        return res;
    }

    // methods to add classes from byte[]
	public void setClassDefinition(String className, byte[] classData) {
        // Definitions are only stored here; they become classes when applyDefinition(s) runs, or
        // when loadClass finds their bytes through the chain.
        m_byteRetriever.setClassDefinition(className, classData);
    }

	/**
	 * The stream, file and URL overloads pass their source to the byte retriever to read, and any
	 * read failure propagates to the caller.
	 */
	public void setClassDefinition(String className, InputStream in) throws Exception {
        m_byteRetriever.setClassDefinition(className, in);
    }

	public void setClassDefinition(String className, File file) throws Exception {
        m_byteRetriever.setClassDefinition(className, file);
    }

	public void setClassDefinition(String className, URL url) throws Exception {
        m_byteRetriever.setClassDefinition(className, url);
    }

   
    /**
     * Defines the given classes, or all classes of the byte retriever
     * if the list is null.
     */
    public synchronized void applyDefinitions(Collection classList)
    {
        // applyDefinition returns null instead of throwing, so one bad class does not stop the
        // loop; only a failure while listing names or casting an element ends it, and that is
        // printed rather than thrown.
        try
        {
            if (classList == null)
            {
                // A null list means every class name the byte retriever currently holds.
                String[] classNames = m_byteRetriever.getClassNames();

                for (int ndx = 0; ndx < classNames.length; ndx++)
                {
                    debug("applydefinitions for class " + classNames[ndx]);
                    applyDefinition(classNames[ndx], true);
                }
            }
            else
            {
                Iterator iter = classList.iterator();
                while (iter.hasNext())
                {
                	// Each element must be a String class name; any other type raises
                	// ClassCastException, which is caught below and ends the loop.
                	applyDefinition((String) iter.next(), true);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }        
    }

    /**
     * applyDefinition
     * Adds a class definition to the local cache of the class loader.
     */
    public Class applyDefinition(String name, boolean resolve) {
        // Reads bytes only from the byte retriever, not the whole chain, after converting the
        // class name into its resource name; an Exception such as a missing entry yields null,
        // while an Error from defineClass, such as LinkageError for a second definition, is not
        // caught.
        try {
            byte[] buf = m_byteRetriever.getResourceContents(PvResourceRetriever.classNameToResourceName(name));
            // This defineClass form takes the class name from the bytes themselves, not from the
            // name argument.
            Class c = super.defineClass(buf, 0, buf.length);
            debug("applyDefinition.defineClass -> " + c);
            if (c != null && resolve)
                resolveClass(c);
            return c;
        } catch (Exception e) {
            return null;
		}

    }

    // ResourceRetriever impl
	public InputStream getResourceAsStream(String resourceName) {
        // Any failure, including a missing resource, is swallowed and reported as null.
        try {
            return getResourceAsInputStream(resourceName);
        }catch (Exception e) {}
        return null;
    }

	/**
	 * Searches only the one retriever registered under retrieverName; an unknown name or any
	 * exception gives null.
	 */
	public InputStream getResourceAsStream(String resourceName, String retrieverName) {
        try {
            AgiResourceRetriever retriever = m_retriever.findRetriever(retrieverName);
            if (retriever == null) {
                return null;
            }
            return retriever.getResourceAsInputStream(resourceName);
        }catch (Exception e) {}
        return null;
    }

	public InputStream getResourceAsInputStream(String resourceName) throws Exception {
        // system resources take precedence over retriever resources
        InputStream input = getSystemResourceAsStream(resourceName);
        // Only a miss on the system class path falls through to the chain, so a class-path
        // resource with the same name hides one held by the retrievers.
        if (input == null) {
            input = m_retriever.getResourceAsInputStream(resourceName);
        }
        return input;
    }
    
	public InputStream getClassAsInputStream(String className) throws Exception {
        InputStream stream = m_retriever.getClassAsInputStream(className);
        return stream;
    }
    
	/**
	 * Searches the whole chain, unlike applyDefinition, which reads only from the byte retriever.
	 */
	public byte[] getClassContents(String className) throws Exception {
        byte[] contents = m_retriever.getClassContents(className);
        return contents;
    }
    
	public byte[] getResourceContents(String resourceName) throws Exception {
        byte[] contents = m_retriever.getResourceContents(resourceName);
        return contents;
    }
    
	public String[] getSourceNames() {
        return m_retriever.getSourceNames();
    }
                
	public String getResourceSourceName(String resourceName) {
        return m_retriever.getResourceSourceName(resourceName);
    }
    
	public String getClassSourceName(String className) {
        return m_retriever.getClassSourceName(className);
    }    
    
    public String[] getClassNames() throws AgoSecurityException,
                                          IOException,
                                          AgoUnrecoverableSystemException {
        return m_retriever.getClassNames();
    }

    public String[] getResourceNames() throws AgoException,
                                              IOException,
                                              MalformedMetaDataException {
        return m_retriever.getResourceNames();
    }

    public String[] getResourceNames(String resourcePattern) throws AgoException,
                                                                    IOException,
                                                                    MalformedMetaDataException {
        return m_retriever.getResourceNames(resourcePattern);
    }
    
    public boolean hasResource(String resourceName) {
        return m_retriever.hasResource(resourceName);
    }

    public boolean hasClass(String className) {
        return m_retriever.hasClass(className);
    }

	public boolean isJarLoaded(String jarName) {
        return m_retriever.isJarLoaded(jarName);
    }
    
	public URL getSourceOfResource(String resourceName) {
        return m_retriever.getSourceOfResource(resourceName);
    }
    
	public URL getSourceOfClass(String className) {
        return m_retriever.getSourceOfClass(className);
    }    
    
	/**
	 * Returns the same chain object as getRetriever.
	 */
	public AgiResourceRetriever getResourceRetriever() {
        return m_retriever;
    }
   
    public MultiSrcResourceRetriever getClosureRetriever(File localRoot, URL webbaseURL)
                                               throws AgoUnrecoverableSystemException,
                                                      AgoSecurityException,
                                                      MalformedURLException,
                                                      AgoException,
                                                      IOException,
                                                      MalformedMetaDataException {
        return m_retriever.getClosureRetriever(localRoot, webbaseURL);
    }
    
    /**
     * loadZipFile
     * <br>
     * Add already-loaded contents from a ZIP file
     */
	public void loadZipFile(String jarName, InputStream is) throws Exception {
        // The stream is handed to the byte retriever to read, so its contents are found through
        // the chain like other in-memory data.
        m_byteRetriever.loadZipFile(is);
    }

    /**
     * putLocalResource
     * <br>
     * Add the given contents to the local cache
     * 
     * @param name - the resource name (e.g. "images/home.gif")
     * @param data - the resource contents
     */
	public void putLocalResource(String name, byte[] data, String mimeType) {
        // The MIME type is stored alongside the bytes and can later be read through
        // getResourceMimeType.
        m_byteRetriever.putResource(name, data, mimeType);
    }
    
	public void putLocalResource(String name, byte[] data) {
        m_byteRetriever.putResource(name, data);
    }
    
	public void putLocalResource(String name, File file) throws IOException {
        m_byteRetriever.putResource(name, file);
    }

	public void putLocalResource(String name, InputStream in) throws Exception {
        m_byteRetriever.putResource(name, in);
    }

	public long getLastModified(String resourceName) {
        return m_retriever.getLastModified(resourceName);
    }
    
    /**
     * Called by ClassLoader.getResource after the parent lookup misses, so resource URLs not found
     * by the parent come from the chain.
     */
    protected URL findResource(String resourceName)
    {
        return m_retriever.getResource(resourceName);
    }

    
    /**
     * Classes outside java. and javax. are searched in this loader's retrievers first and only
     * then by the parent loader, if any, and the system loader, which reverses the usual
     * parent-first order.
     */
    protected Class loadClass(String name, boolean resolve)
                                                         throws ClassNotFoundException {
        debug("PvClassLoader.loadclass (" + name + "," + resolve + ")");
                                
        Class cl = null;

        
        // Core names skip this loader's chain and go straight to the parent and system loader;
        // defineClass would reject a java. name with a SecurityException anyway.
        if (!name.startsWith("java.") && 
            !name.startsWith("javax.")) {
            // The first check is made without the lock for speed; a miss is checked again under
            // m_lock, so that a class defined by another thread in between is reused instead of
            // defined again.
            cl = findLoadedClass(name);            
            //look at all loaded classes
            if (cl == null) {
                synchronized (m_lock) {
                    cl = findLoadedClass(name);
                    // Check if class is in the loaded classes cache
                    if (cl == null) {
                        // Try to find this class using our findClass method
                        try {
                            // A miss here is swallowed so the search moves on to the parent;
                            // classes found here are always resolved, because findClass passes
                            // true whatever resolve says.
                            cl = findClass(name);
                        }
                        catch (ClassNotFoundException cnfe){}
                    }
                }
            }
        }
        // The parent runs this same method, so it searches its own chain first and then reaches
        // the system loader when its own m_parent is null.
        if (cl == null && m_parent != null) {
            try {
                cl = m_parent.loadClass(name, resolve);
            }
            catch (ClassNotFoundException cnfe) {}
        }
        if (cl == null) {
            try {
                // Loads through the system class loader after m_parent. If the system property is
                // true, a miss is retried through the thread's context class loader; otherwise the
                // ClassNotFoundException is rethrown.
                cl = findSystemClass(name);
            }
            catch (ClassNotFoundException cnfe) {
                // optionally fall back to the current thread's context class loader
                if (Boolean.getBoolean("PvClassLoader.contextclassloader.currentthread.formoorea") == true)
                    cl = Thread.currentThread().getContextClassLoader().loadClass(name);
                else
                    throw cnfe;
            }

            if (cl == null) {
                cl = super.loadClass(name, resolve);
            }
        }

        // Non-null here: each branch above either produced a class or threw
        // ClassNotFoundException.
        return cl;
    }

    // find and load the class
    protected Class findClass(String name) throws ClassNotFoundException {
        // Asks the whole chain for bytes; any Exception, whether a missing class or bytes that
        // fail to define, is turned into ClassNotFoundException naming the class.
        Class cl = null;
        debug("findClass(" + name + ")");
        if (m_retriever != null) {
            try {
                byte[] byteCodes = m_retriever.getClassContents(name);
                cl = applyDefinition(name, byteCodes, true);  
            }catch (Exception e) {
            }
        }
        
        if (cl == null) {
            debug("findClass(" + name + ") couldn't find class.");
            throw new ClassNotFoundException(name);
        }
        debug("findClass(" + name + ") found class.");
        return cl;
    }
    
    /**
     * Unlike the public overload, this one does not catch failures; findClass catches them,
     * including a NullPointerException when the chain returned no bytes.
     */
    private Class applyDefinition(String name, byte[] byteCodes, boolean resolve) {
        debug("applyDefinition(" + name + ")");
        // Create class from our class file
        Class c = super.defineClass(byteCodes, 0, byteCodes.length);
        debug("applyDefinition.defineClass -> " + c);
        if (c != null && resolve)
            resolveClass(c);     
        return c;
    }

    private void debug(String msg) {
        if (debug) 
            System.err.println("PvClassLoader(" + this + "):: " + msg);
    }
    
    /**
     * One per loader; it receives everything that setClassDefinition, putLocalResource and
     * loadZipFile supply.
     */
    private ByteResourceRetriever m_byteRetriever = new ByteResourceRetriever();
    /**
     * Protected so subclasses can search or extend the same chain that every forwarding method
     * uses.
     */
    protected MultiSrcResourceRetriever m_retriever = new MultiSrcResourceRetriever();

    
    ////////////////////////////////////////////    

    // Test main routine.
    public static void main(String args[])
    {
        try
        {
            // The URL stream handler factory is installed and AGC is initialized from the
            // arguments before any retriever URL is built.
            AgiURLStreamHandlerFactory factory = 
                (AgiURLStreamHandlerFactory)
                AGC.createObjectInstanceT("com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory",
                                          "com.syrorio.rt.util.AgiURLStreamHandlerFactory");
            AGC.setURLStreamHandlerFactory(factory);
            AGC.initFromApplication(null, null, args);

            AgoCmdLine cmdLine = AgoCmdLine.getCmdLine(args, "h", "");
    
            // Exactly two positional arguments are required; otherwise usage() prints help and
            // exits with status 1.
            if (cmdLine.hasSwitch('h') || cmdLine.getArgCount() != 2)
                usage();
                
            test(cmdLine.getArgString(0), 
                 cmdLine.getArgString(1));
                                                                                                  
        }
        catch(Exception e) {
            e.printStackTrace();
		}       
    }
    
    private static void usage()
    {
        System.out.println(
"Usage: jview com.syrorio.shr.classloader.PvClassLoader [-h] dirURL jarURL\n" +
"\n" +
"Sets up multiple sources to load classes in the following order:" +
"\n" +
"\tdirURL\\className (local or server URL)\n" +
"\tjarURL (local or server URL)\n" + 
"\nSwitches:\n" +
"    -h    prints this help message.\n");
        System.exit(1);
    }
    
    private static void test(String dir, String jarName) throws Exception
    {
        // The directory retriever comes before the jar retriever, so a class present in both is
        // read from the directory.
        AgiResourceRetriever[] srcs = 
            {
            PvResourceRetrieverCache.getDirResourceRetriever(dir, null, true),
            PvResourceRetrieverCache.getJarResourceRetriever(jarName)
            };

        MultiSrcResourceRetriever retriever = new MultiSrcResourceRetriever(srcs);

        PvClassLoader loader = PvClassLoader.getClassLoader();
        // The root loader returned above is replaced by a child wrapping the new retriever; adding
        // the child's byte retriever to that retriever as well puts in-memory classes inside the
        // nested chain too.
        loader = createChildLoader(retriever);
        retriever.addRetriever(loader.m_byteRetriever); 

        DataInputStream input = new DataInputStream(System.in);

        while (true)
        {
            System.out.print("Enter class name to add to byte retriever: ");
            String className = input.readLine();
            if (className.equals("done"))
                break;

            System.out.print("Enter class file: ");
            String classFileName = input.readLine();
            try
            {
                loader.setClassDefinition(className, new File(classFileName));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // These listings come from the whole chain, so they include the entries just added in
        // memory.
        String[] names = loader.getClassNames();
        System.out.println("Classes in retriever:");
        for (int ndx = 0; ndx < names.length; ndx++)
        {
            System.out.println("\t" + names[ndx]);
        }

        names = loader.getResourceNames();
        System.out.println("Resources in retriever:");
        for (int ndx = 0; ndx < names.length; ndx++)
        {
            System.out.println("\t" + names[ndx]);
        }

        // Load the specified files
        loader.applyDefinitions(null);

        // loadClass(name) enters the overridden loadClass with resolve false, so the search order
        // above applies.
        while (true)
        {
            try
            {
                System.out.print("Enter class name to load: ");
                String name = input.readLine();
                if (name.equals("done"))
                    break;

                Class cl = loader.loadClass(name);
                System.out.println("Loaded " + cl + " from loader " + cl.getClassLoader());
            }
            catch (ClassNotFoundException e)
            {
                System.out.println(e);
            }
        }

        while (true)
        {
            try
            {
                System.out.print("Enter resource name to locate: ");
                String name = input.readLine();
                if (name.equals("done"))
                    break;

                // getResourceAsStream tries the system class path first, while getResourceContents
                // below reads only the chain, so the two can report different sources.
                InputStream stream = loader.getResourceAsStream(name);
                System.out.println("getResourceAsStream() returns: " + stream);
                stream.close();

		        byte[] buf = loader.getResourceContents(name);
		        System.out.println("getResourceContents() returns: " + buf);
                
                System.out.println("getResourceMimeType() returns: " + loader.getResourceMimeType(name));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
}
