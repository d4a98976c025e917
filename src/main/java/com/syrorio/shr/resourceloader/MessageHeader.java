package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Vector;

/**
 * An instance of the Message Header class can be used to store sets of
 * key value pairs that originate in a java JAR Manifest file.
 */
public class MessageHeader {
    /**
     * keys, values and linenums are parallel arrays, and only the first nkeys slots are live.
     * linenums is allocated only when bDoLineNumbers is set, so it stays null otherwise.
     */
    private String[] keys;
    private String[] values;
    private int[] linenums;
    private int nkeys;
    private boolean bDoLineNumbers = false;
    private int nSectionStart;
    private int nSectionEnd;

    /**
     * Maximum number of UTF-8 bytes that print writes on one output line before wrapping.
     */
    private static final int MAX_LINE_BYTE_LEN = 70;

    /**
     * Construct a new, empty header.
     */
    public MessageHeader() {
        grow();
    }

     // this constructor is for use with Manifests
    MessageHeader( LineNumberReader reader )
            throws IOException,
                   EndOfReaderException,
                   MalformedManifestHeaderWarning {
        // m_warnings is declared at the bottom of the class but is initialized before this body
        // runs. parseHeader returns -1 both for an empty reader and for a malformed line; only
        // the latter leaves a warning in m_warnings.
        int result = parseHeader( reader );
        if ( result == -1 && m_warnings.size() == 0 )
            throw new EndOfReaderException();
        // MalformedManifestHeaderWarning -- These warnings
        // occur when non-key-value pairs are found in the manifest.
        if ( m_warnings.size() > 0 ) {
            StringBuffer buff = new StringBuffer();
            for (int it = 0; it < m_warnings.size(); it++) {
                buff.append( ((String) m_warnings.get( it )) + "\n" );
            }

            throw new MalformedManifestHeaderWarning( buff.toString() );
        }
    }

    // this constructor keeps the line number of every key/value pair
    MessageHeader( Vector lines, int displacement )
            throws IOException,
                   AgoException {
        // line numbers are enabled
        this.bDoLineNumbers = true;
        // Line numbers are offsets from displacement. For example, displacement 10 with 5 lines
        // gives pairs on lines 10 to 14 and an end value of 15.
        this.nSectionStart = displacement;
        this.nSectionEnd = nSectionStart + lines.size();

        // bDoLineNumbers must already be true here, so the first grow allocates linenums before
        // add stores into it.
        parseLines( lines );
    }

    /**
     * Reset the header to the empty state.
     */
    public void clear() {
        // The arrays are kept, and slots past nkeys are ignored by every reader.
        nkeys = 0;
    }

    /**
     * Find the value in this header corresponding to <code>key</code>.
     * Return <code>null</code> if there is no entry for <code>key</code>;
     * otherwise, return the first value for this key.
     */
    public String findValue( String key ) {
        // A null key matches only entries whose key is null. Otherwise matching ignores case.
        if ( key == null ) {
            for ( int i = 0; i < nkeys; i++ ) {
                if ( keys[i] == null ) {
                    return values[i];
                }
            }
        } else {
            for ( int i = 0; i < nkeys; i++ ) {
                if ( key.equalsIgnoreCase( keys[i] ) ) {
                    return values[i];
                }
            }
        }
        return null;
    }

    /**
     * returns the number of key/value pairs in the header
     */
    public int getKeyValuePairCount() {
        return nkeys;
    }

    /**
     * returns the key at a specific location in the header.
     * (The concept of a location is a policy of this class.)
     *
     * @param index - zero based index into the table of key/value pairs
     * @return - returns the key or null if the index is out of range
     * @see #getValue(int index)
     */
    public String getKey( int index ) {
        if ( index >= 0 && index < nkeys ) {
            return keys[index];
        }
        return null;
    }

    /**
     * returns the value at a specific location in the header.
     * (The concept of a location is a policy of this class.)
     *
     * @param index - zero based index into the table of key/value pairs
     * @return - returns the value or null if the index is out of range
     * @see #getKey(int index)
     */
    public String getValue( int index ) {
        if ( index >= 0 && index < nkeys ) {
            return values[index];
        }
        return null;
    }

    /**
     * returns the line number where the Key/Value pair is located
     * Returns -1 if there is no accurate line number
     */
    public int getKeyValuePairLineNumber( int index ) {
        if ( bDoLineNumbers == false || index < 0 || index >= nkeys ) {
            return -1;
        }
        return linenums[index];
    }

    /**
     * Find the index of the first occurrence of the given key.
     * Return <code>-1</code> if there is no entry for <code>key</code>.
     */
    public int indexOf( String key ) {
        if ( key == null ) {
            for ( int i = 0; i < nkeys; i++ ) {
                if ( keys[i] == null ) {
                    return i;
                }
            }
        } else {
            for ( int i = 0; i < nkeys; i++ ) {
                if ( key.equalsIgnoreCase( keys[i] ) ) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Find the index of the last occurrence of the given key.
     * Return <code>-1</code> if there is no entry for <code>key</code>.
     */
    public int lastIndexOf( String key ) {
        if ( key == null ) {
            for ( int i = nkeys; --i >= 0; ) {
                if ( keys[i] == null ) {
                    return i;
                }
            }
        } else {
            for ( int i = nkeys; --i >= 0; ) {
                if ( key.equalsIgnoreCase( keys[i] ) ) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Remove a key and it's value from the header order-n or order 2*n, if
     * the key is found.
     *
     * @param key - Key to remove (comparison is case insensitive)
     *
     * @return returns true if the key/value pair was found & removed,
     *         false if the key was not found (NOTE: if there are multiple
     *         instances of the key, only the first will be removed.)
     * @see #remove(int index)
     * @see #remove(String key, String value)
     */
    public boolean remove( String key ) {
        boolean bRC = false;

        int index = indexOf( key );
        // Matching here ignores case, because the lookup goes through indexOf.
        if ( index != -1 && keys != null ) {
            removeKeyValuePair( index );
            bRC = true;
        }

        return bRC;
    }


    /**
     * Remove the key and its value at the given index in the header.
     *
     * @param index - The index of the key/value pair to remove
     *
     * @return - returns true if the key/value pair was found & removed
     *                false if the index is out of range.
     * @see #remove(String key)
     * @see #remove(String key, String value)
     */
    public boolean remove( int index ) {
        boolean bRC = false;

        if ( index >= 0 && index < nkeys ) {
            removeKeyValuePair( index );
            bRC = true;
        }
        return bRC;
    }

    /**
     * Remove a key and its specific value from the header.
     *
     * @param key - Key to remove (comparison is case sensitive)
     * @param value - Value to remove (comparison is case sensitive)
     *
     * @return returns true if the key/value pair was found & removed,
     *         false if the key/value pair was not found
     *         (NOTE: if there are multiple instances of the key/value,
     *         only the first will be removed).
     * @see #remove(int index)
     * @see #remove(String key)
     */
    public boolean remove( String key, String value ) {
        boolean bRC = false;

        for ( int i = 0; i < nkeys; i++ ) {
            // Unlike remove(String), both the key and the value are compared with equals, so case
            // matters. Null matches only null.
            if (/* key match */    (( key == null && keys[i] == null ) ||
                                   ( key != null && key.equals( keys[i] ))) &&
                 /* value match */((value == null && values[i] == null ) ||
                                   ( value != null && value.equals( values[i] )))
               ) {
                removeKeyValuePair( i );
                bRC = true;
                break;
            }
        }
        return bRC;
    }

    /**
     * Find the next value after the specified value corresponding to
     * <code>key</code>. Return <code>null</code> if there is no
     * next entry for <code>key</code> or if the specified value was not found.
     */
    public String findNextValue( String key, String value ) {
        // The value is matched by reference, so it has to be the same String instance stored in
        // this header. Only entries under the same key are considered.
        boolean foundit = false;
        if ( key == null ) {
            for ( int i = 0; i < nkeys; i++ ) {
                if ( keys[i] == null ) {
                    if ( foundit ) {
                        return values[i];
                    } else if ( values[i] == value ) {
                        foundit = true;
                    }
                }
            }
        } else {
            for ( int i = 0; i < nkeys; i++ ) {
                if ( key.equalsIgnoreCase( keys[i] ) ) {
                    if ( foundit ) {
                        return values[i];
                    } else if ( values[i] == value ) {
                        foundit = true;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Prints a standard attribute list for the current header contents.
     * This is especially useful when generating new Manifest subsections for
     * signing.  The lines in the MessageHeader are wrap at a length that
     * is valid for the manifest format.  The printed newline convention
     * in based on the lineseparator property.  The output placed in the
     * passed in PrintWriter is UTF-8 encoded.
     *
     * @param out - a PrintWriter which will be used to write the header attributes
     */
    public void print( PrintWriter out )
            throws UnsupportedEncodingException {

        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter( bufferStream, "UTF-8" );

        for ( int i = 0; i < nkeys; i++ ) {
            // Entries with a null key are not printed. A null value prints the key alone, without
            // ": ".
            if ( keys[i] == null ) {
                continue;
            }
            String valueStr = "";
            if ( values[i] != null ) {
                valueStr = ": " + values[i];
            }
            String data = keys[i] + valueStr;
            int start = 0;
            int length = data.length();
            for ( int l = 0; l < length; l++ ) {
                char c = data.charAt( l );
                try {
                    osw.write( c );
                    // The flush pushes the encoder's pending bytes into bufferStream, so its size
                    // reflects the encoded length so far.
                    osw.flush();
                    // wrap once the UTF-8 encoded line exceeds the maximum
                    // byte length; the continuation starts with a space
                    if ( bufferStream.size() > MAX_LINE_BYTE_LEN ) {
                        out.println( data.substring( start, l ) );
                        start = l;
                        out.print( ' ' );
                        bufferStream.reset();
                        osw.write( c );
                    }
                } catch ( IOException e ) {
                    System.out.println( "MessageHeader.print got exception " + e );
                    e.printStackTrace();
                }
            }
            out.println( data.substring( start ));
            bufferStream.reset();
        }
        // The blank line ends the attribute section.
        out.println();
        out.flush();
    }

    /**
     * Adds the <code>key</code> and <code>value</code> pair.
     */
    public void add( String key, String value ) {
        grow();
        keys[nkeys] = key;
        values[nkeys] = value;
        nkeys++;
    }

    /**
     * Adds the <code>key</code> and <code>value</code> pair. line number
     * will be saved and retrievable.
     */
    public void add( String key, String value, int lineNumber ) {
        // add calls grow first, so slot nkeys - 1 is the pair just stored.
        add( key, value );
        // save the line number associated with this pair
        if ( bDoLineNumbers ) {
            linenums[nkeys - 1] = lineNumber;
        }
    }

    /**
     * Adds the <code>key</code> and <code>value</code> pair at the
     * begining of the key value pair catagory.
     */
    public void prepend( String key, String value ) {
        // May need to grow
        grow();
        // /////////
        // shuffle
        // /////////
        for ( int i = nkeys; i > 0; i-- ) {
            // This shifts every entry up one slot, so the cost is proportional to nkeys.
            keys[i] = keys[i - 1];
            values[i] = values[i - 1];
        }
        // //////////////////////
        // copy new key & value
        // //////////////////////
        keys[0] = key;
        values[0] = value;
        nkeys++;
    }

    /**
     * Set the <code>key</code> and <code>value</code> pair in
     * the given position.
     */
    public void set( int position, String key, String value ) {
        // May need to grow
        grow();
        // grow has already ensured one free slot past nkeys. Positions at or above nkeys append at
        // the end.
        if ( position < 0 ) {
            return;
        } else if ( position >= nkeys ) {
            add( key, value );
        } else {
            keys[position] = key;
            values[position] = value;
        }
    }

    /**
     * increase the room for the tables
     */
    private void grow() {
        // Capacity grows by 4 slots only when the table is full, so n adds cost about n/4 copies
        // of the arrays.
        if ( keys == null || nkeys >= keys.length ) {
            String nkeys[] = new String[this.nkeys + 4];
            String nvalues[] = new String[this.nkeys + 4];
            int nlinenums[] = new int[this.nkeys + 4];
            if ( keys != null ) {
                System.arraycopy( keys, 0, nkeys, 0, this.nkeys );
            }
            if ( values != null ) {
                System.arraycopy( values, 0, nvalues, 0, this.nkeys );
            }
            if ( bDoLineNumbers && linenums != null ) {
                System.arraycopy( linenums, 0, nlinenums, 0, this.nkeys );
            }
            keys = nkeys;
            values = nvalues;
            if ( bDoLineNumbers ) {
                linenums = nlinenums;
            }
        }
    }

    /**
     * Replaces the value of the last entry for <code>key</code>,
     * or adds the pair if there is no such entry.
     */
    public void set( String key, String value ) {
        // The key must not be null, because equalsIgnoreCase is called on it. The search runs from
        // the end, so the last matching entry is replaced.
        for ( int i = nkeys; --i >= 0; ) {
            if ( key.equalsIgnoreCase( keys[i] ) ) {
                values[i] = value;
                return;
            }
        }
        add( key, value );
    }

    /**
     * Canonical form of an id: leading '<' characters, trailing '>'
     * characters and surrounding whitespace are stripped.
     */
    public static String canonicalID( String id ) {
        // A null id becomes an empty string.
        if ( id == null ) {
            return "";
        }

        int start = 0;
        int stop = id.length();
        char c;
        boolean dirty = false;
        // Characters at or below ' ' include control characters as well as spaces. For example, "
        // <id>  " becomes "id". When nothing is stripped, the same instance is returned.
        while ( start < stop && (( c = id.charAt( start ) ) == '<' ||
                                c <= ' ' )) {
            start++;
            dirty = true;
        }
        while ( start < stop && (( c = id.charAt( stop - 1 ) ) == '>' ||
                                c <= ' ' )) {
            stop--;
            dirty = true;
        }

        if ( dirty ) {
            return id.substring( start, stop );
        }

        return id;
    }

    protected int parseHeader( LineNumberReader reader )
            throws IOException {
        String line;
        int retValue = 0;

        // Skip leading empty lines; a section needs
        // at least one non-empty line.
        while (( line = reader.readLine() ) != null ) {
            if ( line.trim().length() > 0 ) {
                break;
            }
        }

        // Failed to read at least one non-empty line from
        // the Manifest entry
        if ( line == null ) {
            // -1 means the reader held no further non-empty line, and the constructor turns this
            // into EndOfReaderException.
            return( -1 );
        }

        AgoEditBuffer buff = new AgoEditBuffer();
        boolean more = true;

        do {
            int retCode = 0;

            // true if we found a name starting with leading space
            if ( line.startsWith( " " )) {
                // A line may be continued by starting the following
                // line with a single space character
                if ( buff.length() == 0 ) {
                    m_warnings.add( line );
                    retCode = -1;
                } else {
                    // Only the single leading space is dropped. For example, "Name: ab" followed
                    // by " cd" buffers "Name: abcd".
                    buff.append( line.substring( 1 ));
                }
            } else {
                // store the value in the header
                retCode = processNextLine( buff );

                // go to the next line
                buff.reset( line );
            }

            // A blank line or the end of input ends this section.
            if (( line = reader.readLine() ) == null ||
                line.trim().length() == 0 ) {
                more = false;
            }

            retValue = retCode;
        } while ( more );

        // now add the last key/value pair and fall out of this
        int retCode = processNextLine( buff );
        // Make sure we clear out the old buffer
        buff.setLength( 0 );
        if ( retCode < 0 ) {
            retValue = retCode;
        }

        return( retValue );
    }

    private int processNextLine( AgoEditBuffer buff ) {
        int retCode = 0;

        if ( buff.length() == 0 ) {
            return( retCode );
        }

        String value;
        String keyvalue = buff.toString();
        int colon = keyvalue.indexOf( ':' );
        // The key ends at the first colon; the value may hold more. A line with no colon is
        // reported as a warning rather than stored. Both key and value are trimmed.
        if ( colon == -1 ) {
            m_warnings.add( keyvalue );
            retCode = -1;
        } else {
            String key = keyvalue.substring( 0, colon ).trim();
            value = keyvalue.substring( colon + 1 ).trim();
            add( key, value );
        }

        return( retCode );
    }

    /**
     * forms a string of the form "{key: value}".
     */
    public String toString() {
        String str = super.toString() + "\n";

        // line numbers here are offsets from subsection beginning
        if ( bDoLineNumbers ) {
            str += "start line: " + this.nSectionStart + "\n";
        }

        for ( int i = 0; i < nkeys; i++ ) {
            str += "{";
            if ( bDoLineNumbers ) {
                str += (new Integer( linenums[i] )).toString() + ": ";
            }
            str += keys[i] + ": " + values[i] + "}";
        }

        // line numbers here are offsets from subsection beginning
        if ( bDoLineNumbers ) {
            str += "\nend line: " + this.nSectionEnd + "\n";
        }

        return str;
    }

    /**
     * The key lookup ignores case, and so does the comparison of the value with "True".
     */
    public boolean isJavaBean() {
        String bean;
        // true when the Java-Bean attribute is set to True
        bean = this.findValue( "Java-Bean" );
        if ( bean != null && bean.equalsIgnoreCase( "True" )) {
            return( true );
        }

        return( false );
    }

    public boolean isEnterpriseJavaBean() {
        String ebean;
        // true when the Enterprise-Bean attribute is set to True
        ebean = this.findValue( "Enterprise-Bean" );
        if ( ebean != null && ebean.equalsIgnoreCase( "True" )) {
            return( true );
        }

        return( false );
    }

    public int getStartLineNumber() {
        if ( bDoLineNumbers ) {
            return( this.nSectionStart );
        }

        return -1;
    }

    public int getEndLineNumber() {
        if ( bDoLineNumbers ) {
            return( this.nSectionEnd );
        }

        return -1;
    }


    /**
     * Later entries shift down one slot and keep their order. The arrays keep their length, and
     * only nkeys shrinks. Cost is proportional to the array length.
     */
    private void removeKeyValuePair( int index ) {
        String[] newkeys = new String[keys.length - 1];
        String[] newvalues = new String[keys.length - 1];

        if ( index != 0 ) {
            System.arraycopy( keys, 0, newkeys, 0, index );
            System.arraycopy( values, 0, newvalues, 0, index );
        }

        if ( index + 1 != keys.length ) {
            System.arraycopy( keys,
                              index + 1,
                              newkeys,
                              index,
                              keys.length - index - 1 );
            System.arraycopy( values,
                              index + 1,
                              newvalues,
                              index,
                              keys.length - index - 1 );
        }
        System.arraycopy( newkeys, 0, keys, 0, newkeys.length );
        System.arraycopy( newvalues, 0, values, 0, newvalues.length );

        if ( bDoLineNumbers ) {
            int[] newlinenums = new int[keys.length - 1];
            if ( index != 0 ) {
                System.arraycopy( linenums, 0, newlinenums, 0, index );
            }

            if ( index + 1 != keys.length ) {
                System.arraycopy( linenums,
                                  index + 1,
                                  newlinenums,
                                  index,
                                  keys.length - index - 1 );
            }
            System.arraycopy( newlinenums, 0, linenums, 0, newlinenums.length );
        }
        nkeys--;
    }


    private void parseLines( Vector lines ) throws AgoException {
        for ( int i = 0; i < lines.size(); ) {
            String line = ( String ) lines.elementAt( i );

            // ////////////////////
            // Find the first ':'
            // ////////////////////
            int cpos = line.indexOf( ":" );

            if ( cpos == -1 ) {
                String msg = Resources.getIC().
                    buildMessage( 1,
                                  line,
                                  null );

                // A line without a colon stops parsing of the whole section.
                throw new AgoException( msg );
            }

            String key = line.substring( 0, cpos ).trim();

            Object[] ret = getValue( lines, i, cpos );
            String value = (( String ) ret[0] ).trim();

            // The recorded line number is the line where the pair starts, even when its value
            // continues onto later lines.
            add( key, value, nSectionStart + i );
            // Jumps past any continuation lines consumed by getValue.
            i = (( Integer ) ret[1] ).intValue();
        }
    }

    // The return object holds:
    // 1. The string value associated with the key
    // 2. The position in the lines vector following the key value pair
    // The second position is needed in the event that the value
    // is multiple lines in length.
    private Object[] getValue( Vector lines, int at, int cpos ) {
        Object[] ret = new Object[ 2 ];

        String value = (( String ) lines.elementAt( at )).substring( cpos + 1 );

        boolean foundNonContinuation = false;

        while ( ! foundNonContinuation &&
                ( at < lines.size() )) {
            at++;

            if ( at >= lines.size() ) {
                foundNonContinuation = true;
                continue;
            }

            String next = ( String ) lines.elementAt( at );
            // A line shorter than 2 characters, such as an empty line or a lone space, ends the
            // value.
            if ( next.length() < 2 ) {
                foundNonContinuation = true;
                continue;
            }

            char[] nc = new char[ next.length() ];
            next.getChars( 0, next.length(), nc, 0 );

            // ////////////////////////////////////////////////////
            // Is it a valid continuation - must start with space
            // ////////////////////////////////////////////////////
            if ( nc[0] == ' ' ) {
                // //////////////////////////////////
                // all but that first character
                // that string is a continuation line
                // //////////////////////////////////
                String nextval = String.copyValueOf( nc, 1, nc.length - 1 );

                value = value + nextval;
            } else {
                foundNonContinuation = true;
            }
        }

        ret[0] = value;
        // This is the index of the first line not consumed. For example, with "A: x", " y", "B: z"
        // and at = 0, the value is " xy" and the index is 2.
        ret[1] = new Integer( at );

        return( ret );
    }

    private LinkedList m_warnings = new LinkedList();
}
