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
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.util.DirectoryWalker;
import com.syrorio.shr.util.DirectoryWalkerListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
* This class represents a directory and returns information about
* files in a locatable directory in the context of a class loader.
* 
* <PRE CLASS="ReferenceStrong"> 1 public class DirResourceRetriever 
* extends PvResourceRetriever implements AgiResourceRetriever, 
* DirectoryWalkerListener </PRE>
* 
* This class provides a description about class and resource files in the 
* context of a local directory or directory in an HTTP server. It also 
* provides the files' content on demand. Constructors are package-private, 
* as instances of this class are obtained via the  <CODE>
* <A HREF="PvResourceRetrieverCache.html">PvResourceRetrieverCache</A>
* </CODE> class.
*/
public class DirResourceRetriever
    extends PvResourceRetriever
    implements AgiResourceRetriever, DirectoryWalkerListener
{

    //--------------------------------------------------------------------------
    // protected/private members
    //--------------------------------------------------------------------------
    protected String      m_rootDirStr;
    /**
     * Subdirectory relative to the root as given by the caller; may be null, meaning the root
     * itself is the base.
     */
    protected String      m_baseDirStr;
    /**
     * Root plus base directory with its trailing slash removed; listing starts here, but names are
     * made relative to the root.
     */
    protected String      m_newBaseDirStr;
    protected boolean     m_recursive;
    protected boolean     m_local;

    /**
     * Cleared at the start of every getNames call, so a single instance is not safe for concurrent
     * listings.
     */
    private Vector  	  m_fileList = new Vector(); // List of entry names
    /**
     * Read by addName during a listing; set by getNames before the directory walk begins.
     */
    private boolean 	  m_getClassResources;      // True if getting classes,
                                                // false if resources

    //==========================================================================
    /* Constructor. (package-private, accessed via PvResourceRetrieverCache)
    *
    * @param  rootUrl java.lang.String - root HTTP url
    * @param  baseDir java.lang.String - initial subdir, from root
    * @param  recursive boolean - true says search recursively
    */
    DirResourceRetriever(String rootUrl, String baseDir, boolean recursive)
		throws
			MalformedURLException, FileNotFoundException,
			IOException, AgoSecurityException,
			AgoUnrecoverableSystemException
    {
    	// The string is turned into the package's HTTP URL first, so every remote root ends up in
    	// the URL constructor.
    	this(AgoURLHelper.createAgHttpURL(rootUrl), baseDir, recursive);
    }

    //==========================================================================
    /* Constructor. (package-private, accessed via PvResourceRetrieverCache)
    *
    * @param  rootFile java.io.File - root local dir
    * @param  baseDir java.lang.String - initial subdir, from root
    * @param  recursive boolean - true says search recursively
    */
    DirResourceRetriever(File rootFile, String baseDir, boolean recursive)
		throws
			MalformedURLException, FileNotFoundException,
			IOException, AgoSecurityException,
			AgoUnrecoverableSystemException
    {
    	// A local directory becomes a file URL, which the URL constructor detects by its protocol.
    	this(AGC.buildUrlFromFile(rootFile), baseDir, recursive);
    }

    //==========================================================================
    /* Constructor. (package-private, accessed via PvResourceRetrieverCache)
    *
    * @param  url java.net.URL - URL for resource
    * @param  baseDir java.lang.String - initial subdir, from root
    * @param  recursive boolean - true says search recursively
    */
    DirResourceRetriever(URL url, String baseDir, boolean recursive)
		throws
			MalformedURLException, FileNotFoundException,
			IOException, AgoSecurityException,
			AgoUnrecoverableSystemException
    {
        super(url);
        m_recursive = recursive;
        // Only the "file" protocol counts as local; any other protocol is listed through server
        // directory metadata.
        if (url.getProtocol().equals("file"))
        {
            m_local = true;
            // Absolute path, so that its length matches the prefix of the absolute paths produced
            // by detectedFile.
            m_rootDirStr = new File(url.getFile()).getAbsolutePath();
        }
        else
        {
			// Trailing slash removed so that appending "/" plus a name never yields a double
			// slash.
			m_rootDirStr = StringMisc.removeTrailingSlash(url.toString());
        }
        m_baseDirStr = baseDir;

        if (baseDir == null)
        {
            // With no base directory, listing starts at the root, as the test's "null" argument
            // requests.
            m_newBaseDirStr = m_rootDirStr;
        }
        else
        {
            // For a root "/r" and base "sub/", the local result is "/r" + separator + "sub".
            m_newBaseDirStr = new StringBuffer(m_rootDirStr)
                .append(m_local ? File.separator : "/")
                .append(StringMisc.removeTrailingSlash(baseDir)).toString();
        }
	}



//*****************************************************************************
/**
* This method returns the contents of a named resource as a stream 
* in the context of the source instance.
*
* @param name java.lang.String - The name of the resource
*
* @returns java.io.InputStream - An <CODE>InputStream</CODE> instance 
* on the resource
*/
public InputStream getResourceAsInputStream(String name) throws Exception
{
    // Resource paths resolve against the root, not the base directory.
    return AgoURLHelper.openStream(getResource(name));
}

//*****************************************************************************
/**
* This method returns an array of Strings representing the names of 
* the classes in the source instance.
*
* @returns java.lang.String[] - An array of class names
*/
public String [] getClassNames()
	throws IOException, AgoException, MalformedMetaDataException
{
    return getNames(true);
}

//*****************************************************************************
/**
* This method returns an array of Strings representing the names of 
* the resources in the source instance.
*
* @returns java.lang.String[] - An array of resource names
*/
public String [] getResourceNames()
	throws AgoException, IOException, MalformedMetaDataException
{
    return getNames(false);
}

//*****************************************************************************
/**
* This method returns the URL for a named resource in this source instance.
*
* @param path java.lang.String - the resource name
*
* @returns java.net.URL - URL identifying the resource (a <CODE>file</CODE>
*                         URL for a local directory, otherwise an HTTP URL);
*                         null if the HTTP URL is malformed
*/
public URL getResource(String path)
{
    URL url = null;
    if (m_local)
    {
        // Names use '/' inside the package; on a local disk they are converted to the platform
        // separator.
        String relativePath = path.replace('/', File.separatorChar);
        url = AGC.buildUrlFromFile(
            new File(new StringBuffer(m_rootDirStr)
                        .append(File.separator).append(relativePath)
                        .toString()));
    }
    else
    {
        try
        {
            url = AgoURLHelper.createAgHttpURL(
                new StringBuffer(m_rootDirStr).append("/").append(path)
                    .toString());
        }
        catch (MalformedURLException ignore)
        {
        }
    }
    // Null for a remote path whose URL cannot be formed.
    return url;
}

//*****************************************************************************
/**
 * Tests if a specified file should be included in a file list.
 * 
 * <PRE CLASS="Reference"> 1 public boolean accept(File dir, String name)
 * </PRE>
 * 
 * @param dir java.io.File
 * @param name java.lang.String
 * @returns boolean
 */
public boolean accept(File dir, String name)
{
	// Accepts every entry; filtering happens later in addName.
	return true;
}

//*****************************************************************************
public void detectedFile(File fileObj)
{
    // The path is normalised to '/' so that the same prefix stripping in addName applies locally
    // and remotely.
    addName(
        fileObj.getAbsolutePath().replace(File.separatorChar, '/'));
}

//*****************************************************************************
public void detectedDirectory(File dir)
{
}

//--------------------------------------------------------------------------
// package private members
//--------------------------------------------------------------------------

//*****************************************************************************
boolean isRecursive()
{
    return m_recursive;
}

//*****************************************************************************
String getBaseDirStr()
{
    return m_baseDirStr;
}

//--------------------------------------------------------------------------
// private members
//--------------------------------------------------------------------------
//*****************************************************************************
//*****************************************************************************
private String [] getNames(boolean classResources)
	throws MalformedMetaDataException, AgoException, IOException, 
			MalformedURLException
{
    // The list is reset and the mode is set before walking, because the callbacks add to this
    // shared list.
    m_fileList.removeAllElements();
    m_getClassResources = classResources;

    if (m_local)
    {
        File baseDir = new File(m_newBaseDirStr);
        if (m_recursive)
        {
            DirectoryWalker.walk(baseDir, this);
        }
        else
        {
            // listFiles returns null when the base is not a readable directory, and the loop then
            // yields no names.
            File [] fileList = baseDir.listFiles();
            for (int i = 0; fileList != null && i < fileList.length; i++)
            {
                // Subdirectories are handed to detectedFile too; in resource mode their names are
                // listed as entries.
                detectedFile(fileList[i]);
            }
        }
    }
    else
    {
        // Remote names start from the base URL, yet are still made relative to the root.
        getServerFileNames(m_newBaseDirStr);
    }

    return (String[])Misc.vectorToArray(m_fileList,
    	m_stringClass);
}

//*****************************************************************************
private void getServerFileNames(String urlStr)
	throws MalformedMetaDataException, AgoException, IOException, 
			MalformedURLException
{
    AgMetaData dirMd = getServerDirEntriesFromURLStr(urlStr);
    AgMetaData fileMd;

    // Walks the children of the directory metadata that the server returns for this URL.
    for (fileMd = dirMd.getFirstChild();
        fileMd != null;
        fileMd = fileMd.getNextMetaData())
    {
        String contentType = fileMd.getStringValue("Content-Type", "");
        String name = fileMd.getStringValue("Name", null);

        // Entries without a name cannot be turned into a URL and are skipped.
        if (name == null)
        {
            continue;
        }

        String newUrlStr = new StringBuffer(urlStr)
            .append("/").append(name).toString();

        // These content types mark subdirectories; they are descended into only when recursive,
        // and never listed themselves.
        if (contentType.equalsIgnoreCase("text/x-silver-package") ||
        	contentType.equalsIgnoreCase("text/x-silver-dir"))
        {
            if (m_recursive)
            {
                getServerFileNames(newUrlStr);
            }
        }
        else
        {
            addName(newUrlStr);
        }
    }
}

//*****************************************************************************
private AgMetaData getServerDirEntriesFromURLStr(String urlStr)
	throws MalformedURLException, MalformedMetaDataException, AgoException, 
			IOException
{
	return getServerDirEntriesFromURL(AgoURLHelper.createAgHttpURL(urlStr));
}

//*****************************************************************************
private AgMetaData getServerDirEntriesFromURL(URL url)
	throws MalformedMetaDataException, AgoException, IOException
{
    AgMetaData md = new AgMetaData();
    MetaDataParser.fromURL(url, md);

    return md;
}

//*****************************************************************************
private void addName(String name)
{
    if (!m_getClassResources || name.endsWith(".class"))
    {
        // Strips the root and the separator after it; "/r/a/B.class" with root "/r" gives
        // "a/B.class".
        String relName = name.substring(m_rootDirStr.length() + 1);
        if (m_getClassResources)
        {
            // Removing the 6 characters of ".class" leaves "a/B", which becomes the package-style
            // class name.
            relName = StringMisc.filePathToPackageName(relName.substring(0,
                relName.length() - 6));
        }

        m_fileList.addElement(relName);
    }
}

//*****************************************************************************
public static void main(String args[])
{
    try
    {
        AGC.setURLStreamHandlerFactory((AgiURLStreamHandlerFactory)
			AGC.createObjectInstanceT(
										 "com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory",
										 "com.syrorio.rt.util.AgiURLStreamHandlerFactory"));

        AGC.initFromApplication(null, null, args);

        AgoCmdLine cmdLine = AgoCmdLine.getCmdLine(args, "h", "");

        // usage exits the process, so test runs only with exactly three arguments.
        if (cmdLine.hasSwitch('h') || cmdLine.getArgCount() != 3)
        {
            usage();
        }

        test(cmdLine.getArgString(0),
            cmdLine.getArgString(1), cmdLine.getArgString(2));
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
}

//*****************************************************************************
private static void usage()
{
    System.out.println(
		"Usage: jview com.syrorio.shr.classloader.DirResourceRetriever " +
		"[-h] rootDirURL subDirStr|null recurse=true|false\n\n" +
		"Switches:\n" +
		"    -h    prints this help message.\n");
    System.exit(1);
}

//*****************************************************************************
private static void test(String rootUrl, String baseDir, String recurseStr)
    throws Exception
{
	try
	{
		boolean recurse = recurseStr.equalsIgnoreCase("true");

		// The literal "null" on the command line stands for a missing base directory.
		if (baseDir.equalsIgnoreCase("null"))
		{
			baseDir = null;
		}

		DirResourceRetriever dr = new DirResourceRetriever(
			rootUrl, baseDir, recurse);

		DataInputStream dis = new DataInputStream(System.in);

		String classNames[] = dr.getClassNames();
		System.out.println("Class names:");
		for (int i = 0; i < classNames.length; i++)
		{
			System.out.println("\t" + i + " " + classNames[i]);
		}
		String resourceNames[] = dr.getResourceNames();
		System.out.println("Resource names:");
		for (int i = 0; i < resourceNames.length; i++)
		{
			System.out.println("\t" + i + " " + resourceNames[i]);
		}

		for (;;)
		{
			try
			{
				System.out.print("Enter class name to locate: ");
				String className = dis.readLine();
				// end of input also ends the loop
				if (className == null || className.equals("done"))
				{
					break;
				}
				InputStream is = dr.getClassAsInputStream(className);
				System.out.println("getClassAsInputStream() returns: " +
					is);
				is.close();

				byte [] classContents = dr.getClassContents(className);
				System.out.println("getClassContents() returns: " +
					classContents);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

	static Class classForName(String className)
	{
	  try
		{
		  return Class.forName(className);
		}
	  catch (ClassNotFoundException ex)
		{
		  // Turns the checked exception into an error so the method can be used in static
		  // initialisers.
		  throw new NoClassDefFoundError(ex.getMessage());
		}
	}

//*****************************************************************************
// Data
//*****************************************************************************
	private static java.lang.Class	m_stringClass	= classForName("java.lang.String");

}
