package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StreamHelper;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.util.ListFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Vector;

/**
 * Abstract class for implemented retrievers.
 */
public abstract class PvResourceRetriever implements AgiResourceRetriever
{
    protected URL m_resURL; // URL from which the resources were retrieved
    protected String[] m_classNames; // Cached names of classes
    protected String[] m_resourceNames; // Cached names of resources
    static Class stringClass; // Cached String class used for array conversions

    PvResourceRetriever()
    {
    }


    public PvResourceRetriever( String resourcesURL ) throws FileNotFoundException, IOException, AgoSecurityException, 
            AgoUnrecoverableSystemException
    {
        this( AgoURLHelper.createAgHttpURL( resourcesURL ) );
    }


    /**
     * Constructor for the retriever object
     * 
     * @param resourcesURL
     *            URL of the resources, may be null
     * @exception FileNotFoundException
     *                thrown if the given URL does not exist
     */
    public PvResourceRetriever( URL resourcesURL ) throws FileNotFoundException, IOException, AgoSecurityException, 
            AgoUnrecoverableSystemException
    {
        // A null URL is accepted and skips the existence check; a non-null URL must exist at
        // construction time.
        if ( resourcesURL != null && !AgoURLHelper.exists( resourcesURL ) )
        {
            throw new FileNotFoundException( resourcesURL.toString() );
        }
        this.m_resURL = resourcesURL;
    }


    /**
     * List of one element identifying the source that was used to obtain the
     * resources (full path to zip file or directory)
     * 
     * @return Source names.
     */
    public String[] getSourceNames()
    {
        return StringMisc.toStringArray( AgoURLHelper.getUrlFileName( m_resURL ) );
    }


    /**
     * Return a single string with the source names joined by the given
     * separator.
     * 
     * @return String containing the class path
     */
    public String getSourceNames( String separator )
    {
        return makeClasspath( getSourceNames(), separator );
    }


    public String getResourceSourceName( String resourceName )
    {
        if ( hasResource( resourceName ) )
        {
            // Every resource known to this retriever comes from the single m_resURL, so that URL
            // is the source name.
            return m_resURL.toString();
        }
        return null;
    }


    public String getClassSourceName( String className )
    {
        // The class name is mapped to its resource path, for example com.syrorio.shr.Animal to
        // com/syrorio/shr/Animal.class.
        return getResourceSourceName( StringMisc.packageNameToFilePath( className, '/' ) + ".class" );
    }


    /**
     * Reads the whole resource into memory. Both streams are closed in the finally block even when
     * the copy fails; a missing resource fails inside getResourceAsInputStream.
     */
    public byte[] getResourceContents( String resourceName ) throws java.lang.Exception
    {
        InputStream is = null;
        OutputStream os = null;

        try
        {
            is = getResourceAsInputStream( resourceName );
            os = new ByteArrayOutputStream();

            StreamHelper.copyOut( is, os );

            return ( ( ByteArrayOutputStream ) os ).toByteArray();
        }
        finally
        {
            if ( is != null )
            {
                is.close();
            }
            if ( os != null )
            {
                os.close();
            }
        }
    }


    /**
     * Like the getResourceAsStream(resourceName) method. The returned resource
     * will also contain information about creation date, last-modified date,
     * and the mime-type. This base class always returns null.
     * 
     * @param resourceName
     *            Name of the resource.
     * @return Resource description object.
     */
    public RetrieverResource getRetrieverResource( String resourceName ) 
        throws ResourceNotFoundException, AgoException, IOException, MalformedMetaDataException
    {
        return null;
    }


    /**
     * @param resourceName
     *            Resource whose mime-type is needed.
     * @return Mime-type or null if no resource description is available.
     */
    public String getResourceMimeType( String resourceName ) 
        throws AgoException, IOException, ResourceNotFoundException, MalformedMetaDataException
    {
        RetrieverResource retResource = getRetrieverResource( resourceName );
        if ( retResource != null )
        {
            return retResource.getMimeType();
        }
        return null;
    }


    public InputStream getClassAsInputStream( String className ) throws Exception
    {
        try
        {
            return getResourceAsInputStream( StringMisc.packageNameToFilePath( className, '/' ) + ".class" );
        }
        catch ( ResourceNotFoundException rnfe )
        {
            throw new ClassNotFoundException( rnfe.getResourceName() );
        }
    }


    /**
     * Translates the given resource name to a class name. The path is
     * converted to a package name and the extension is removed.
     * 
     * @param resourceName
     *            Resource name.
     * @return Class name.
     */
    public static String resourceNameToClassName( String resourceName )
    {
        return StringMisc.removeExtension( StringMisc.filePathToPackageName( resourceName ) );
    }


    /**
     * Convert a class name to a resource name. For example
     * com.syrorio.shr.Animal to com/syrorio/shr/Animal.class.
     * 
     * @param className
     *            Class name.
     * @return Resource name.
     */
    public static String classNameToResourceName( String className )
    {
        return StringMisc.packageNameToFilePath( className, '/' ) + ".class" ;
    }


    /**
     * If the given name contains at least two periods, every period before
     * the last one is converted to a slash. For example;
     * 
     * <pre>
     *      tn.htm -> tn.htm
     *      com/syrorio/shr/Animal.file -> com/syrorio/shr/Animal.file
     *      com.syrorio.shr.Animal.file -> com/syrorio/shr/Animal.file
     * </pre>
     * 
     * @param s
     *            String to modify.
     * @return The converted string, or the given string unmodified if it
     *         contains fewer than two periods.
     */
    public static String packageWithExtToResourceName( String s )
    {
        int firstExt = s.lastIndexOf( '.' );
        // Converts only when a period appears before the last one: "com.syrorio.shr.Animal.file" has
        // its last period at 19 and another before it, giving "com/syrorio/shr/Animal.file"; "tn.htm"
        // has no earlier period and is returned unchanged. A name starting with its only period
        // (firstExt 0) is also returned unchanged.
        if ( firstExt > 0 && s.lastIndexOf( '.', firstExt - 1 ) >= 0 )
        {
            String firstElement = s.substring( 0, firstExt ); // local.sample.MsgData
            return firstElement.replace( '.', '/' ) + s.substring( firstExt ); // local/sample/MsgData.tn
        }
        return s;
    }


    public static void classNamesToResourceNames( List fromList, List toList )
    {
        int size = fromList.size();
        for ( int i = 0; i < size; i++ )
        {
            toList.add( classNameToResourceName( ( String ) fromList.get( i ) ) );
        }
    }


    public static void resourceNamesToClassNames( List fromList, List toList )
    {
        int size = fromList.size();
        for ( int i = 0; i < size; i++ )
        {
            String s = ( String ) fromList.get( i );
            // Only entries ending in ".class", ignoring case, are converted; all other resources
            // are skipped, so toList may gain fewer entries than fromList has.
            if ( StringMisc.endsWithIgnoreCase( s, ".class" ) )
            {
                toList.add( resourceNameToClassName( s ) );
            }
        }
    }


    public static String guessMimeType( String resourceName, byte[] resource )
    {
        String mimeType = null;

        // Check manifest before calling guessContentTypeFromStream()
        if ( AgManifest.isManifestName( resourceName ) )
        {
            mimeType = "manifest/manifest";
        }
        if ( mimeType == null )
        {
            InputStream ris = new ByteArrayInputStream( resource );
            try
            {
                mimeType = guessContentTypeFromStream( ris );
            }
            catch ( java.io.IOException e )
            {
            }
            finally
            {
                try
                {
                    ris.close();
                }
                catch ( Exception ignore )
                {
                }
            }
        }
        // Any resource whose type cannot be guessed still gets a non-null type.
        if ( mimeType == null )
        {
            mimeType = "input-stream/input-stream";
        }
        return mimeType;
    }


    public byte[] getClassContents( String className ) throws java.lang.Exception
    {
        try
        {
            return getResourceContents( classNameToResourceName( className ) );
        }
        catch ( ResourceNotFoundException rnfe )
        {
            throw new ClassNotFoundException( rnfe.getResourceName() );
        }
    }


    public String[] getClassNames() throws IOException, AgoException, MalformedMetaDataException
    {
        String[] resourceNames = getResourceNames();
        Vector classNames = new Vector();
        for ( int i = 0; i < resourceNames.length; i++ )
        {
            if ( resourceNames[ i ].endsWith( ".class" ) )
            {
                // Drops the 6-character ".class" suffix before turning the path into a package
                // name, so "com/syrorio/shr/Animal.class" becomes "com.syrorio.shr.Animal". The match is
                // case-sensitive, unlike resourceNamesToClassNames.
                classNames.addElement( StringMisc.filePathToPackageName( resourceNames[ i ].substring( 0, resourceNames[ i ].length() - 6 ) ) );
            }
        }
        // The String class is looked up once and kept in stringClass so the element type of the
        // returned array is String.
        return ( String[] )Misc.vectorToArray( classNames, stringClass == null ? ( stringClass = classForName( "java.lang.String" 
            ) ) : stringClass );
    }


    public String[] getResourceNames( String mask ) throws AgoException, IOException, MalformedMetaDataException
    {
        // The cached names are not used here; getResourceNames is called afresh and the result
        // filtered by mask.
        return ( String[] )Misc.listToArray( ListFilter.filter( getResourceNames(), mask, true ), stringClass == null ? ( stringClass = classForName( 
            "java.lang.String" ) ) : stringClass );
    }


    public boolean hasResource( String resourceName )
    {
        // Names are read once and cached. If getResourceNames throws, the cache stays null, the
        // call answers false, and the next call tries again. Names added to the source afterwards
        // are not seen once the cache is filled.
        if ( m_resourceNames == null ) // Cache resource names
        {
            try
            {
                m_resourceNames = getResourceNames();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        return m_resourceNames != null ? ( Misc.contains( m_resourceNames, resourceName ) ) : false;
    }


    public boolean hasClass( String className )
    {
        // Same caching rule as hasResource: a failed lookup leaves m_classNames null, returns
        // false and is retried on the next call.
        if ( m_classNames == null ) // Cache class names
        {
            try
            {
                m_classNames = getClassNames();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        return m_classNames != null ? ( Misc.contains( m_classNames, className ) ) : false;
    }


    public boolean isJarLoaded( String jarName )
    {
        return false;
    }


    public URL getRetrieverUrl()
    {
        return m_resURL;
    }


    public URL getSourceOfResource( String resourceName )
    {
        if ( hasResource( resourceName ) )
        {
            return m_resURL;
        }
        return null;
    }


    public URL getSourceOfClass( String className )
    {
        if ( hasClass( className ) )
        {
            return m_resURL;
        }
        return null;
    }


    /**
     * Obtain direct URL pointing to the resource. This base class always
     * returns null.
     * 
     * @param resourceName
     *            Resource name to retrieve.
     */
    public URL getResource( String resourceName )
    {
        return null;
    }


    /**
     * Retrieve the closure for the resources and classes managed by this class
     * as a new multi-source retriever.
     * 
     * @return Retriever containing the closure.
     */
    public MultiSrcResourceRetriever getClosureRetriever( File workingDir, URL startURL ) 
        throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException, AgoException, IOException, MalformedMetaDataException
    {
        MultiSrcResourceRetriever closureRetriever = new MultiSrcResourceRetriever();
        addClosureToRetriever( closureRetriever, workingDir, startURL );
        return closureRetriever;
    }


    protected boolean addClosureToRetriever( MultiSrcResourceRetriever msrr, File workingDir, URL startURL ) 
        throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException, AgoException, IOException, MalformedMetaDataException
    {
        // By default only this retriever is added; the result is whatever addRetriever reports.
        return msrr.addRetriever( this );
    }


    /**
     * Obtain last modified timestamp for given resource. If the resource was
     * not located zero will be returned.
     * 
     * @param resourceName
     *            Resource to check.
     * @return Timestamp or zero.
     */
    public long getLastModified( String resourceName )
    {
        try
        {
            // getResource returns null in this class, so this gives 0 unless a subclass supplies a
            // URL. Any failure while reading the timestamp also gives 0.
            URL url = getResource( resourceName );
            if ( url == null )
            {
                return 0;
            }
            return AgoURLHelper.getLastModified( url );
        }
        catch ( Exception e )
        {
            return 0;
        }
    }


    /**
     * Print this retriever and its first source name.
     * @param stream Print stream.
     * @param indent Indentation level.
     */
    public void dump( PrintStream stream, int indent )
    {
        String[] sources = getSourceNames();
        // Only the first source name is printed; getSourceNames must return at least one element.
        stream.println( Misc.getIndent( indent ) + this + " " + sources[ 0 ] );
    }


    /**
     * Last modified info of URL.
     */
    long getLastModified()
    {
        return 0;
    }


    /**
     * Returns the url used to retrieve entries.
     */
    URL getURL()
    {
        return m_resURL;
    }


    // Falls back to detecting the Java serialization stream magic number
    private static String guessContentTypeFromStream( InputStream is ) throws java.io.IOException
    {
        // URLConnection.guessContentTypeFromStream needs a stream that supports mark/reset; the
        // ByteArrayInputStream passed in by guessMimeType does, and it leaves the position
        // unchanged when it returns null.
        String contentType = URLConnection.guessContentTypeFromStream( is );
        if ( contentType == null )
        {
            // mark(10) covers the six bytes read below, so reset() can rewind the stream. The
            // bytes are read only to check the first two; a short stream just yields -1 and fails
            // the test.
            is.mark( 10 );
            int first = is.read();
            int second = is.read();
            is.read();
            is.read();
            is.read();
            is.read();
            is.reset();
            // Serialization stream magic 0xACED
            if ( first == 0xAC && second == 0xED )
            {
                contentType = "application/java-serialized-object";
            }
        }

        return contentType;
    }


    /**
     * Helper method that will construct a class path string out of multiple
     * strings, joined by the specified separator.
     * 
     * @param resourceNames
     *            Source names.
     * @param separator
     *            Separator string.
     * @return Joined class path, without leading separator.
     */
    private static String makeClasspath( String[] resourceNames, String separator )
    {
        int nsize = resourceNames.length;
        StringBuffer sb = new StringBuffer();

        for ( int i = 0; i < nsize; i++ )
        {
            sb.append( separator );
            sb.append( StringMisc.removeTrailingFileSeparator( resourceNames[ i ] ) );
        }
        // Every name is preceded by the separator, so the leading one is cut off: names {"a","b"}
        // with ";" build ";a;b" and return "a;b". An empty array builds "", and substring then
        // throws StringIndexOutOfBoundsException unless the separator is empty.
        return sb.substring( separator.length() );
    }


    static Class classForName( String s )
    {
        try
        {
            return Class.forName( s );
        }
        catch ( ClassNotFoundException e )
        {
            // A missing core class such as java.lang.String is treated as a fatal error rather
            // than a checked exception.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

}
