/*
 * Combines an ordered list of child resource retrievers (m_srcs) into one retriever that asks each
 * child in list order and returns the first answer. Class and resource lookups swallow any
 * exception from a child and move on to the next. If no child succeeds, the stream and contents
 * methods throw, while the URL and source-name lookups return null. Listing methods gather the
 * results of every child. Children come in through the add overloads, which resolve names via
 * PvResourceRetrieverCache, or through addRetriever and setRetrievers. The main and test methods
 * build a two-source instance from a directory URL and a jar URL and query it interactively.
 */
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

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Because this class is itself a PvResourceRetriever, an instance can be a child of another
 * instance; getRetrieverUrlsHelper recurses into such nested children.
 */
public class MultiSrcResourceRetriever extends PvResourceRetriever implements AgiResourceRetriever
{

  /**
   * Leaves m_srcs empty, so every lookup fails or returns null until children are added.
   */
  MultiSrcResourceRetriever()
  {
    super();
  }

  /**
   * Array order becomes search order; a repeated element is dropped by addRetriever and keeps its
   * first position.
   */
  MultiSrcResourceRetriever( AgiResourceRetriever [] retrievers)
  {
    setRetrievers(retrievers);
  }

  /**
   * Iteration order of the collection becomes search order, with the same duplicate rule as the
   * array constructor.
   */
  MultiSrcResourceRetriever(Collection retrievers)
  {
    setRetrievers(retrievers);
  }

  /**
   * For each name, gets a retriever from PvResourceRetrieverCache, using locations derived from
   * the other arguments, and links it to this instance. Null names or names that return no
   * retriever from the cache are skipped. With closureToo the found retriever adds its own closure
   * to this instance; otherwise it is appended at the end of the search order.
   */
  public void add(PvResourceRetriever retriever, File ajar, URL aURL, String [] names, boolean closureToo ) throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException, IOException, AgoException, MalformedMetaDataException
  {
    // Returns before any location is worked out, so an empty name list never touches the file
    // system.
    if ( Misc.isEmpty(names) )
      return;

    PvResourceRetriever srcRetriever;
    String dirUrl = null;
    String pathString = null;
    String jarUrl = null;
    String classUrl = null;
    URL retrieverURL;

    if ( retriever != null )
    {
      retrieverURL = retriever.getRetrieverUrl();
      // dirUrl is the directory part of the given retriever's URL, always ending in '/'.
      if (retrieverURL != null )
        dirUrl = StringMisc.addTrailingSeparator(AgoURLHelper.getUrlDirectory(retrieverURL), '/');
    }

    if ( aURL != null )
    {
      // The trailing '/' is added only when missing, so "base" and "base/" both give "base/", then
      // classUrl = "base/" + class path + "/" and jarUrl = "base/" + jars path.
      StringBuffer sb = new StringBuffer(StringMisc.addTrailingSeparator(aURL.toString(),'/'));
      classUrl = sb.toString() + AGC.getClassPath() + "/";
      jarUrl = sb.toString() + AGC.getJarsPath();
    }

    if ( ajar != null )
      pathString = ajar.getCanonicalPath();

    for ( int i=0; i<names.length; i++)
    {
      srcRetriever = (PvResourceRetriever) PvResourceRetrieverCache.getRetriever(names[i], pathString, dirUrl, aURL, jarUrl, classUrl);
      if (srcRetriever != null)
      {
        if ( closureToo )
          srcRetriever.addClosureToRetriever(this,ajar, aURL);
        else
          addRetriever(srcRetriever);
      }
    }
  }

  public void add(PvResourceRetriever retriever, File ajar, URL aURL, List names, boolean closureToo ) throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException, IOException, AgoException, MalformedMetaDataException
  {
    // Converts the list to a String[] and delegates; stringClass is loaded on first use and cached
    // in the static field.
    add(retriever, ajar, aURL, (String []) Misc.listToArray(names,(stringClass == null)? (stringClass = classForName("java.lang.String")) : stringClass), closureToo);
  }

  public void add(PvResourceRetriever retriever, File ajar, URL aURL, String name, boolean closureToo ) throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException, IOException, AgoException, MalformedMetaDataException
  {
    // Wraps the single name in a one-element array so all three overloads share one code path.
    add(retriever, ajar, aURL, new String[] {name}, closureToo);
  }

  /**
   * Get input stream to the resource.
   *
   * @param resName  resource name
   *
   * @exception  ResourceNotFoundException
   *   Could not locate resource name.
   */
  public InputStream getResourceAsInputStream(String resName) throws Exception
  {
    InputStream is;

    // The first child that does not throw wins; a child that returns null instead of throwing
    // still ends the search, and null is returned.
    for ( int i=0; i<m_srcs.size(); i++ )
    {
      try
      {
        is = ((AgiResourceRetriever)m_srcs.get(i)).getResourceAsInputStream(resName);
        return is;
      }
      catch(Exception e)
      {
      }
    }
    // If not found throw exception
    String [] names = getSourceNames();
    // Builds the message from all source names, for example {"a","b"} gives ",a,b", and
    // substring(1) trims this to "a,b"; with no sources the text is "".
    StringBuffer sb = new StringBuffer();
    for ( int i=0; i<names.length; i++ )
    {
      sb.append(',');
      sb.append(names[i]);
    }
    throw new ResourceNotFoundException(sb.length() > 0 ? sb.substring(1) : "",resName);
  }

  /**
   * Get input stream to the class file.
   *
   * @param className  class name
   *
   * @exception  ClassNotFoundException
   *   Could not locate class name.
   */
  public InputStream getClassAsInputStream(String className) throws Exception
  {
    // Same first-success order as getResourceAsInputStream; a child's failure is hidden and only a
    // ClassNotFoundException for the name is raised at the end.
    for ( int i=0; i<m_srcs.size(); i++ )
    {
      try
      {
        return ((AgiResourceRetriever)m_srcs.get(i)).getClassAsInputStream(className);
      }
      catch(Exception e)
      {
      }
    }
    // If not found throw exception
    throw new ClassNotFoundException(className);
  }

  /**
   * Get contents of class file.
   *
   * @param className  class name
   *
   * @return byte[] of contents of class file.
   *
   * @exception  ClassNotFoundException
   *   Could not locate class name.
   */
  public byte [] getClassContents(String className) throws Exception
  {
    // Uses the same search order as getClassAsInputStream, so both normally come from the same
    // child when that child succeeds for both calls.
    for ( int i=0; i<m_srcs.size(); i++ )
    {
      try
      {
        return ((AgiResourceRetriever)m_srcs.get(i)).getClassContents(className);
      }
      catch(Exception e)
      {
      }
    }
    // If not found throw exception
    throw new ClassNotFoundException(className);
  }

  /**
   * Get contents of resource.
   *
   * @param resName  resource name
   *
   * @return byte[] of contents of resource
   *
   * @exception  ResourceNotFoundException
   *   Could not locate resource name.
   */
  public byte [] getResourceContents(String resName) throws Exception
  {
    for ( int i=0; i<m_srcs.size(); i++ )
    {
      try
      {
        return ((AgiResourceRetriever)m_srcs.get(i)).getResourceContents(resName);
      }
      catch(Exception e)
      {
      }
    }
    // If not found throw exception
    String [] names = getSourceNames();
    // Same comma-joined list of source names as in getResourceAsInputStream.
    StringBuffer sb = new StringBuffer();
    for ( int i=0; i<names.length; i++ )
    {
      sb.append(',');
      sb.append(names[i]);
    }
    throw new ResourceNotFoundException(sb.length() > 0 ? sb.substring(1) : "",resName);
  }

  /**
   * Get source names.
   *
   * @return array of the names of sources for this retriever
   */
  public String [] getSourceNames()
  {
    Vector vec = new Vector();
    String [] names;

    // Unlike the lookups, an exception from a child's getSourceNames is not caught and ends this
    // method.
    for ( int i=0; i<m_srcs.size(); i++ )
    {
      names = ((AgiResourceRetriever)m_srcs.get(i)).getSourceNames();
      Misc.addArrayElementsToVector(vec,names);
    }
    return (String []) Misc.vectorToArray(vec,(stringClass == null)? (stringClass = classForName("java.lang.String")) : stringClass);
  }

  /**
   * Get source name of resource.
   *
   * @param resName resource name
   *
   * @return the name of the source of the specifed resource
   */
  public String getResourceSourceName(String resName)
  {
    for ( int i=0; i<m_srcs.size(); i++ )
    {
      // A null from a child means "not mine", and the next child is asked.
      String name = ((AgiResourceRetriever)m_srcs.get(i)).getResourceSourceName(resName);
      if (name != null)
        return name;
    }
    return null;
  }

  /**
   * Get class names from all sources.
   *
   * @return array of all class names
   */
  public String [] getClassNames() throws AgoSecurityException, IOException, AgoUnrecoverableSystemException
  {
    Vector vec = new Vector();
    String [] names;

    for ( int i=0; i<m_srcs.size(); i++ )
    {
      try
      {
        // A child that throws is skipped, so the result can be a partial list instead of an error.
        names = ((AgiResourceRetriever)m_srcs.get(i)).getClassNames();
        for (int j=0; j<names.length; j++)
        {
          // Keeps only the first occurrence of a name in child order; Vector.contains is a linear
          // scan, so the cost grows with the square of the total name count.
          if (! vec.contains(names[j]) )
            vec.addElement(names[j]);
        }
      }
      catch(Exception e)
      {
      }
    }

    return (String []) Misc.vectorToArray(vec,(stringClass == null)? (stringClass = classForName("java.lang.String")) : stringClass);
  }

  /**
   * Get all resource names.
   *
   * @return array of all resource names
   */
  public String [] getResourceNames() throws AgoException, IOException, MalformedMetaDataException
  {
    Vector vec = new Vector();
    String [] names;

    for ( int i=0; i<m_srcs.size(); i++ )
    {
      try
      {
        // Children that throw are skipped here too; names are appended without the check that
        // getClassNames makes.
        names = ((AgiResourceRetriever)m_srcs.get(i)).getResourceNames();
        Misc.addArrayElementsToVector(vec,names);
      }
      catch(Exception e)
      {
      }
    }

    return (String []) Misc.vectorToArray(vec,(stringClass == null)? (stringClass = classForName("java.lang.String")) : stringClass);
  }

  /**
   * Check if a jar file is currently loaded.
   *
   * @param jarName name of the jar file
   *
   * @return true if jar is loaded
   */
  public boolean isJarLoaded(String jarName)
  {
    for ( int i=0; i<m_srcs.size(); i++ )
    {
      // True as soon as any child reports the jar; children after it are not asked.
      if ( ((AgiResourceRetriever)m_srcs.get(i)).isJarLoaded(jarName))
        return true;
    }
    return false;
  }

  /**
   * Get URL of source of resource.
   *
   * @param resName resource name
   *
   * @return URL of the source of the specifed resource.
   */
  public URL getSourceOfResource(String resName)
  {
    URL url;

    for ( int i=0; i<m_srcs.size(); i++ )
    {
      // Returns the URL from the first child in search order that knows the resource, which
      // matches the child that getResource would use.
      url = ((AgiResourceRetriever)m_srcs.get(i)).getSourceOfResource(resName);
      if ( url != null)
        return url;
    }
    return null;
  }

  /**
   * Get URL of source of class.
   *
   * @param className
   *
   * @return URL of the source of the specifed class name.
   */
  public URL getSourceOfClass(String className)
  {
    URL url;

    for ( int i=0; i<m_srcs.size(); i++ )
    {
      url = ((AgiResourceRetriever)m_srcs.get(i)).getSourceOfClass(className);
      if ( url != null)
        return url;
    }
    return null;
  }

  /**
   * Search the sources for a resource.
   *
   * @param resName the resource name
   *
   * @return a URL to the resource
   */
  public URL getResource(String resName)
  {
    URL url;

    for ( int i=0; i<m_srcs.size(); i++ )
    {
      // Returns the first non-null URL; null means no child has the resource.
      url = ((AgiResourceRetriever)m_srcs.get(i)).getResource(resName);
      if ( url != null)
        return url;
    }
    return null;
  }

  /**
   * Get a RetrieverResource object that contains the resource and the associated retriever object.
   *
   * @param resName the resource name
   */
  public RetrieverResource getRetrieverResource(String resName) throws ResourceNotFoundException, AgoSecurityException, IOException, AgoUnrecoverableSystemException
  {
    RetrieverResource retResource;

    for ( int i=0; i<m_srcs.size(); i++ )
    {
      try
      {
        // Any exception from a child is caught, so the checked exceptions that are declared do not
        // come from this loop; null is returned when every child fails or returns null.
        retResource = ((AgiResourceRetriever)m_srcs.get(i)).getRetrieverResource(resName);
        if (retResource != null)
          return retResource;
      }
      catch(Exception e )
      {
      }
    }
    return null;

  }

  /**
   * Set source retriever for this resource retriever.
   */
  public void setRetriever(AgiResourceRetriever src)
  {
    // Replaces the whole search list with the single source.
    m_srcs.clear();
    addRetriever(src);
  }

  /**
   * Set source retrievers for this resource retriever.
   */
  public void setRetrievers(AgiResourceRetriever [] retrievers)
  {
    // Clears first, so the new array fully replaces the old search order.
    m_srcs.clear();

    for ( int i=0; i<retrievers.length; i++ )
      addRetriever(retrievers[i]);
  }

  /**
   * Set source retrievers for this resource retriever.
   */
  public void setRetrievers(Collection retrievers)
  {
    m_srcs.clear();

    Iterator e = retrievers.iterator();
    while (e.hasNext())
      addRetriever((AgiResourceRetriever)e.next());
  }

  public Collection getRetrievers()
  {
    // Returns the live list, not a copy: changes made through it alter this retriever's search
    // order.
    return m_srcs;
  }

  /**
   * Get URLs of source retrievers for this resource retriever.
   */
  public URL [] getRetrieverUrls()
  {
    ArrayList l = new ArrayList();

    getRetrieverUrlsHelper(l);
    // URLs come out depth-first, in search order, with nested MultiSrcResourceRetriever children
    // flattened.
    return (URL []) Misc.listToArray(l,(urlClass == null)? (urlClass = classForName("java.net.URL")) : urlClass);
  }

  public String [] getRetrieverRelativeNames(String baseDir)
  {
    URL [] urls = getRetrieverUrls();
    String [] names = new String[urls.length];

    for ( int i=0; i<urls.length; i++ )
    {
      URL url = urls[i];
      // Uses the local file path when the URL maps to a file, and otherwise the name part of the
      // URL.
      File file = AGC.buildFileFromUrl(url);
      if ( file != null )
        names[i] = file.getPath();
      else
        names[i] = AgoURLHelper.getUrlName(url);
    }
    return names;
  }

  public boolean addRetriever(AgiResourceRetriever src)
  {
    return addRetriever(src, SEARCH_RETRIEVER_LAST);
  }

  public boolean addRetriever(AgiResourceRetriever src, int searchHint)
  {
   // contains uses equals, so a retriever already present is not moved, and false is returned.
   if (m_srcs.contains(src))
     return false;

   // SEARCH_RETRIEVER_FIRST inserts at index 0 so the source is asked before all others; any other
   // hint appends, for example a list of 3 gets index 3.
   int idx = (searchHint == SEARCH_RETRIEVER_FIRST)? 0: m_srcs.size();
   if ( src == null )
     Thread.dumpStack();
   m_srcs.add(idx,src);
   return true;
  }

  public void removeRetriever(AgiResourceRetriever src)
  {
    // Removes the first entry equal to src; nothing happens if it is absent.
    m_srcs.remove(src);
  }

  /**
   * Find and return the source retriever that sourced the named JAR.
   */
  public AgiResourceRetriever findRetriever(String jarName)
  {
    // search sources to see if the named jar is located in another resolver
    PvResourceRetriever retr;

    for ( int i=0; i<m_srcs.size(); i++ )
    {
      // The cast requires every child to be a PvResourceRetriever, since m_resURL is read
      // directly.
      retr = (PvResourceRetriever) m_srcs.get(i);
      // The match is case-insensitive on the URL's file name, so "Lib.JAR" matches a source whose
      // URL ends in "lib.jar"; nested retrievers are not searched.
      if ( (retr.m_resURL != null) && jarName.equalsIgnoreCase(AgoURLHelper.getUrlFileName(retr.m_resURL)) )
        return retr;
    }
    return null;
  }

  protected void getRetrieverUrlsHelper(List urlList)
  {
    URL url;
    PvResourceRetriever retr;
    int len = m_srcs.size();

    for ( int i=0; i<len; i++ )
    {
      retr = (PvResourceRetriever) m_srcs.get(i);
      // Recurses instead of calling getRetrieverUrl, so a nested composite adds its children's
      // URLs, not one of its own.
      if ( retr instanceof  MultiSrcResourceRetriever )
        ((MultiSrcResourceRetriever)retr).getRetrieverUrlsHelper(urlList);
      else
      {
        url = retr.getRetrieverUrl();
        // Children without a URL add nothing, so the result can be shorter than the child count.
        if ( url != null )
          urlList.add(url);
      }
    }
  }

  public void dump(PrintStream ps, int indentLevel)
  {
    ps.println(Misc.getIndent(indentLevel)+"MultiSrcRetriever:");
    for ( int i=0; i<m_srcs.size(); i++ )
      ((PvResourceRetriever)m_srcs.get(i)).dump(ps, indentLevel+1);
  }

  /**
   * Search hints for addRetriever: FIRST puts a source at the front, and LAST or any other value
   * puts it at the back.
   */
  public static final int SEARCH_RETRIEVER_FIRST = 0;
  public static final int SEARCH_RETRIEVER_LAST = 1;

  /**
   * Ordered children; index 0 is searched first.
   */
  protected ArrayList m_srcs = new ArrayList();
  protected ArrayList m_closureNames = new ArrayList();

  /**
   * Filled by classForName on first use and then reused by every array conversion.
   */
  static Class stringClass;    // defer loading until needed
  static Class urlClass;    // defer loading until needed

  public static void main(String [] args)
  {
    AgoCmdLine cmdLine;

    try
    {
      // setup agi resource loader
      AGC.setURLStreamHandlerFactory(
        (AgiURLStreamHandlerFactory)AGC.createObjectInstanceT(
          "com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory",
          "com.syrorio.rt.util.AgiURLStreamHandlerFactory"
        )
      );
      AGC.initFromApplication(null, null, args);

      cmdLine = AgoCmdLine.getCmdLine(args,"h","");
      // usage calls System.exit(1), so test runs only with exactly two arguments and no -h switch.
      if (cmdLine.hasSwitch('h') || cmdLine.getArgCount() != 2)
        usage();

      test(cmdLine.getArgString(0), cmdLine.getArgString(1));
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private static void usage()
  {
    System.out.println(
      "Usage: jview com.syrorio.shr.classloader.MultiSrcResourceRetriever [-h] dirURL jarURL\n" + "\n" +
      "Sets up multiple sources to search for class file in the following order:\n" +
      "\tdir\\className (URL can be local or server URL)\n" +
      "\tjarURL\\className (URL can be local or server URL)\n" +
      "\nSwitches:\n"+
      "    -h    prints this help message.\n"
    );
    System.exit(1);
  }

  private static void test(String dir, String jar) throws Exception
  {
    int idx;
    String resName;
    InputStream is;
    String [] names;
    byte [] bytes;
    DataInputStream in = new DataInputStream(System.in);
    // The directory retriever is placed first and the jar retriever second, so a class present in
    // both is served from the directory.
    MultiSrcResourceRetriever msrr = PvResourceRetrieverCache.getMultiSrcResourceRetriever(
      new AgiResourceRetriever [] {
        PvResourceRetrieverCache.getDirResourceRetriever(dir, null, true), PvResourceRetrieverCache.getJarResourceRetriever(jar)
      }
    );

    while ( true )
    {
      try
      {
        System.out.print("Enter class name to locate: ");
        // Typing "done" ends this loop and moves on to resource lookups.
        resName = in.readLine();

        if ( resName.equals("done") )
          break;

        is = msrr.getClassAsInputStream(resName);
        System.out.println("getClassAsInputStream() returns: " + is);
        // The stream is closed before the contents are fetched again through getClassContents.
        is.close();

        bytes = msrr.getClassContents(resName);
        // Prints the array reference, not its bytes, then the URL of the child that supplied the
        // class.
        System.out.println("getClassContents() returns: " + bytes);
        System.out.println("\tretrieved from: " + msrr.getSourceOfClass(resName));
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
        continue;
      }
    }

    while ( true )
    {
      try
      {
        System.out.print("Enter resource name to locate: ");
        resName = in.readLine();

        if ( resName.equals("done") )
          break;

        is = msrr.getResourceAsInputStream(resName);
        System.out.println("getResourceAsInputStream() returns: " + is);
        is.close();

        bytes = msrr.getResourceContents(resName);
        System.out.println("getResourceContents() returns: " + bytes);
        System.out.println("\tretrieved from: " + msrr.getSourceOfResource(resName));
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
        continue;
      }
    }

    // Lists the source names of both children after the two lookup loops end.
    names = msrr.getSourceNames();
    System.out.println("Source names: ");
    for ( idx=0; idx<names.length; idx++ )
      System.out.println("\t"+ names[idx]);

    while ( true )
    {
      try
      {
        System.out.print("Enter name to find retriever for: ");
        resName = in.readLine();

        if ( resName.equals("done") )
          break;

        // findRetriever expects a jar file name, matched case-insensitively against each child's
        // URL.
        AgiResourceRetriever retr = msrr.findRetriever(resName);
        System.out.println("retriever = " + retr);
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

/**
 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lazy-loading ternary
 * expressions need no try block.
 */
static Class classForName(String name)
{
  try
  {
    return Class.forName(name);
  }
  catch(ClassNotFoundException ex)
  {
    throw new NoClassDefFoundError(ex.getMessage());
  }
}

}
